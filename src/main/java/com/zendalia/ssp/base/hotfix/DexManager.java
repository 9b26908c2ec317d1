/*
 * Process-wide singleton that keeps the application context and one upgrade listener. It hands out
 * a new AdController for each request and starts the update-switch and module-version checks by
 * running a new processor on each call.
 */
package com.zendalia.ssp.base.hotfix;

import android.content.Context;

import com.zendalia.ssp.base.core.AdController;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.hotfix.updata.DexUpdateProcessor;
import com.zendalia.ssp.base.hotfix.updata.ModuleUpdateProcessor;
import com.zendalia.ssp.sdk.inf.AdUpgradeListener;

import java.lang.ref.WeakReference;

/**
 * 热更新管理：检查更新开关与模块版本，并提供广告控制实现。
 */
public class DexManager {

    private static DexManager sInstance;
    private Context mContext;
    private AdUpgradeListener mAdUpgradeListener;

    private DexManager(Context context) {
        // Keeping the application context stops the singleton from holding an Activity; a null
        // context is stored as null.
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls ignore their argument.
     */
    public static synchronized DexManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DexManager(context);
        }
        return sInstance;
    }

    /**
     * The ad control for one ad; a new AdController bound to the ad's context.
     */
    public IAdControl getAdControl(WeakReference<Context> contextWeak) {
        // Builds a new controller on every call with no caching, so each ad gets its own.
        return new AdController(contextWeak);
    }

    public void setmAdUpgradeListener(AdUpgradeListener listener) {
        mAdUpgradeListener = listener;
    }

    public AdUpgradeListener getmAdUpgradeListener() {
        return mAdUpgradeListener;
    }

    /**
     * 请求服务器的热更新开关，结果存入 dex_update_switch
     */
    public void checkUpdateSwitch() {
        new DexUpdateProcessor().process();
    }

    /**
     * 请求新的模块版本
     */
    public void checkUpdate() {
        new ModuleUpdateProcessor().process();
    }

    /**
     * Clears only the listener; the singleton and its context stay.
     */
    public void release() {
        mAdUpgradeListener = null;
    }
}
