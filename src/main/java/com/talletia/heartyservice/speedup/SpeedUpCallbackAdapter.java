/*
 * Gives every ISpeedUpCallBack method an empty body, so a subclass overrides only the updates it
 * wants and ignores the rest. As a Stub it is also a Binder, so an instance can be passed straight
 * to registerCallBack.
 */
package com.talletia.heartyservice.speedup;

import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SysGarbageFileInfo;

import java.util.List;

public class SpeedUpCallbackAdapter extends ISpeedUpCallBack.Stub {
    @Override
    public void UpdateRunningProcessList(List<RunningProcessInfo> mRunningProcessList,
            long freeMemory, int what) throws RemoteException {
    }

    @Override
    public void UpdateAutoRunAppList(List<AutoRunAppInfo> autoRunList) throws RemoteException {
    }

    @Override
    public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {
    }

    @Override
    public void UpdateAppDataList(List<AppCacheInfo> appDataList) throws RemoteException {
    }

    @Override
    public void UpdateBackgroundAutoRunAppList(
            List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList) throws RemoteException {
    }

    /**
     * An update left without an override, such as scan progress here, is dropped without any
     * effect.
     */
    @Override
    public void UpdateScanProgress(int scanTyoe, String content, long scanSize, int scanCount)
            throws RemoteException {
    }

    @Override
    public void UpdateAppFileList(List<AppFileInfo> appFileList, int what) throws RemoteException {
    }

    /**
     * Declaring RemoteException keeps these signatures identical to the interface; the empty
     * bodies never throw it.
     */
    @Override
    public void UpdateSysGarbageFile(List<SysGarbageFileInfo> sysGarbageFileList)
            throws RemoteException {
    }
}
