/*
 * Tracks a registry of installer objects (the constructor registers one) and drives them in two
 * flows. needInstallOrUpdate must run first: it rebuilds the pending list that
 * isUserSetAgreeDownload, startApkInstall and removeApkInstallObject act on. For reporting,
 * getApkInstallList gathers the package names of installers whose state is 1, then
 * recordSendToServer moves those states to 2, gated on that gathered list being non-empty. The two
 * lists are static, so every construction replaces them.
 */
package com.talletia.heartyservice.main;

import android.content.Context;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.ApkInstallInfo;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import java.util.ArrayList;
import java.util.List;

public class ApkInstallManager {

    private static ApkInstallManager instance = null;

    /**
     * Every registered installer, scanned by both the install flow and the report flow.
     */
    private static List<IApkInstall> allApkkInstallList; // 所有需要的安装播放的对象

    /**
     * Subset of the registry rebuilt by needInstallOrUpdate; it stays empty until that call.
     */
    private static List<IApkInstall> needApkInstallList; // 需要安装播放的对象

    private NetTrafficSettingDatas netSettingDatas;

    private static final String TAG = "installapk";
    
    /**
     * The same instance is returned by every getApkInstallList call and cleared on the next one,
     * so callers must not keep it across calls.
     */
    private ArrayList<ApkInstallInfo> apkList = null; // 记录安装或更新APK信息

    public ApkInstallManager(Context context) {
        allApkkInstallList = new ArrayList<IApkInstall>();
        needApkInstallList = new ArrayList<IApkInstall>();
        AliveUpdateApkInstall aliveupdateapkInstall = AliveUpdateApkInstall.getInstance(context);
        allApkkInstallList.add(aliveupdateapkInstall);
        netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        apkList =new ArrayList<ApkInstallInfo>();
    }

    // 单实例
    public static ApkInstallManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkInstallManager(context);
        }
        return instance;
    }

    /**
     * 有进程需要安装，则遍历所有的安装对象--需要安装播放的对象放入缓存列表needApkInstallList中
     * 
     * @return allNoInstall 有进程需要安装true 否则 false
     */
    public boolean needInstallOrUpdate() {
        // Despite the name, ends true when at least one installer needs work, e.g. one of one
        // reporting true gives size 1 and returns true.
        boolean allNoInstall = false;
        needApkInstallList.clear();
        for (int i = 0; i < allApkkInstallList.size(); i++) {

            if (allApkkInstallList.get(i).needInstallOrUpdate()) {
                needApkInstallList.add(allApkkInstallList.get(i));
            }
        }
        if (needApkInstallList.size() > 0) {
            allNoInstall = true;
        }
        Log.d(TAG, "ApkInstallManager needInstallOrUpdate size = " + needApkInstallList.size());
        return allNoInstall;
    }

    public boolean isUserSetAgreeDownload() {
        // Starts true, so an empty pending list counts as agreed.
        boolean allSet = true;
        for (int i = 0; i < needApkInstallList.size(); i++) {

            if (!needApkInstallList.get(i).isUserSetAgreeDownload()) {
                allSet = false;
                break;
            }
        }
        return allSet;
    }

    /**
     * 执行安装操作
     */
    public void startApkInstall() {
        for (int i = 0; i < needApkInstallList.size(); i++) {
            needApkInstallList.get(i).startApkInstall();
        }
    }

    /**
     * 移除安装对象
     * 
     * @param iApkInstall
     */
    public void removeApkInstallObject(IApkInstall iApkInstall) {
        try {
            if (needApkInstallList.contains(iApkInstall)) {
                needApkInstallList.remove(iApkInstall);
            }
        } catch (Exception e) {
            Log.e(TAG, "removeApkInstallObject e=" + e.getMessage());
        }
    }

    /**
     * 获取安装或更新APK的列表
     */
    public List<ApkInstallInfo> getApkInstallList(){
        apkList.clear();
        for (int i = 0; i < allApkkInstallList.size(); i++) {
            // State 1 marks an entry awaiting a report; recordSendToServer turns it into 2, which
            // this check then skips.
            if(allApkkInstallList.get(i).getDataToServerState()==1){
                Log.d(TAG, "DATA_TO_SERVER_KEY=" + allApkkInstallList.get(i).
                        getDataToServerState());
                ApkInstallInfo apkInstallInfo = new ApkInstallInfo();
                apkInstallInfo.setPackageName(allApkkInstallList.get(i).getApkPackageName());
                apkList.add(apkInstallInfo);
            }
        }
        Log.d(TAG, "DATA_TO_SERVER_KEY apkList size=" + apkList.size());
        return apkList;
    }
    
    /**
     * 上报成功,将状态设置为2
     */
    public void recordSendToServer(){
        // If the last gathered list was empty nothing changes; otherwise every installer at state
        // 1 now becomes 2, including one that reached 1 after the list was built.
        if (apkList.size() > 0) {
            for (int i = 0; i < allApkkInstallList.size(); i++) {
                if (allApkkInstallList.get(i).getDataToServerState() == 1) {
                    Log.d(TAG, "DATA_TO_SERVER_KEY=" + allApkkInstallList.get(i).getDataToServerState());
                    allApkkInstallList.get(i).setDataToServerState(2);
                }
            }
        }
    }
}
