/*
 * Binds the generic virus-engine interface to the JallaRen antivirus and anti-harassment SDKs,
 * converting their scan and log items into VirusScanResult and InterceptResult objects. Startup
 * runs through engineAppInit: it sets up the location and traffic SDK on the calling thread, then,
 * on a worker thread, initialises the antivirus engine, starts AntivirusService and starts
 * InterceptService. The static sInitInterceptFlag is shared state: the intercepted-list query
 * returns nothing until initIntercept has started the service. The scene-mode setters and
 * reset2CurrentInterceptMode share the filter_mode key in the intercept_setting preferences, which
 * keeps the mode that was in force before the first override.
 */
package com.talletia.heartyservice.porting.JallaRen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.jallaren.ISmsObserver;
import com.jallaren.antispam.adapter.AntiSpamAdapter;
import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.Sms;
import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.AntiVirusScanAdapter;
import com.jallaren.security.adapter.AntiVirusUnSafeItem;
import com.talletia.heartyservice.antivirus.JallaRen.AntivirusService;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.JallaRen.InterceptService;
import com.talletia.heartyservice.intercept.JallaRen.ZTEBlackWhiteListActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.Tencent.TrafficCorrection;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;
import com.talletia.heartyservice.porting.All.VirusDBEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.location.LocationManager;

/**
 * JallaRen binding for VirusDBEngine. Antivirus calls go to the JallaRen adapters and intercept calls
 * to AntiHarassHandler. Traffic correction and number location use the TMS SDK.
 */
public class PortingInterfaceUtils extends VirusDBEngine {
    /**
     * Guards initTMS so the SDK context is initialised at most once per instance of this class.
     */
    private boolean hasInitTMS = false;
    /**
     * Static, so it is shared by every instance in the process; it turns true only after
     * InterceptService has been started, and the intercepted-list query reads it to decide whether
     * to touch the SDK at all.
     */
    private static boolean sInitInterceptFlag = false;
    /**
     * Non-null once trafficCorrectionStart has registered it, which stops a second registration on
     * repeated starts.
     */
    private ISmsObserver mObserver = null;

    /**
     * Sets the inherited engine name that identifies this binding.
     */
    public PortingInterfaceUtils() {
        mEngineName = "JallaRen";
    }

    @Override
    public void engineAppInit(final Application app) {
        // The statistics event fires only once per install, since the has_pass_jallaren flag is
        // set right after it, and never in the security test version.
        Log.d("porting", "enter JallaRen_PortingInterface::engineAppInit!");
        if (!XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting("has_pass_jallaren", false)) {
            StatService.onEvent(HeartyServiceApp.getDefault(), "jallaren", "pass", 1);
            SettingUtils.putBooleanSetting("has_pass_jallaren", true);
        }
        // Runs synchronously before the worker thread, so the SDK context exists before any
        // service started below can use it.
        initTMS();
        // The antivirus engine is initialised before AntivirusService starts, so the service finds
        // a ready engine; the heavy work stays off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                SIUinitAntivirusEngine();
                app.startService(new Intent(app, AntivirusService.class));
                initIntercept();
            }
        }.start();
    }

    @Override
    public void SIUInit() {
    }

    @Override
    public boolean SIUinitAntivirusEngine() {
        Context context = HeartyServiceApp.getContext();
        return AntiVirusScanAdapter.initAntivirusEngine(context);
    }

    @Override
    public List<VirusScanResult> SIUgetDetectedNotSecurityAppList() {
        Context context = HeartyServiceApp.getContext();
        List<AntiVirusUnSafeItem> tmps = AntiVirusAdapter.getDetectedNotSecurityAppList(context);
        List<VirusScanResult> results = new ArrayList<VirusScanResult>();
        for (AntiVirusUnSafeItem item : tmps) {
            VirusScanResult res = new VirusScanResult();
            res.pkgName = item.pkgName;
            Log.d("lmj-nq", "getDetectedNotSecurityAppList:: pkg is: " + res.pkgName);
            // item type 1 is an apk file, reported by its path
            if (item.type == 1) {
                // For a file item the pkgName field carries the file path, so it is copied into
                // path; for other types path and apkType keep their defaults.
                res.path = item.pkgName;
                res.apkType = 2;
            }
            res.resultCode = item.resultCode;
            res.introduction = item.introduction;
            results.add(res);
        }
        return results;
    }

    @Override
    public void SIUscanAppForVinus(List<String> pkgNames, CallBack cb) {
        for(String pkgName : pkgNames) {
            VirusScanResult result = SIUscanAppForVinus(pkgName);
            // A non-zero result code marks an unsafe app and triggers a REFRESH_NOTIFICATION
            // broadcast tagged from=antivirus, once per unsafe package.
            if (result.resultCode != 0) {
                List<VirusScanResult> list = new ArrayList<VirusScanResult>();
                list.add(result);
                Intent intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
                intent.putExtra("from", "antivirus");
                HeartyServiceApp.getDefault().sendBroadcast(intent);
            }
            if (cb != null) {
                cb.cb(result);
            }
        }
    }

    @Override
    public VirusScanResult SIUscanAppForVinus(String pkgName) {
        Context context = HeartyServiceApp.getContext();
        AntiVirusScanAdapter scanAdapter = new AntiVirusScanAdapter(context);
        AntiVirusUnSafeItem item = scanAdapter.scanAppForVirus(pkgName);
        VirusScanResult res = new VirusScanResult();
        res.pkgName = item.pkgName;
        res.resultCode = item.resultCode;
        res.introduction = item.introduction;
        return res;
    }

    @Override
    public VirusScanResult SIUscanApkPathForVinus(String pkgName) {
        Context context = HeartyServiceApp.getContext();
        AntiVirusScanAdapter scanAdapter = new AntiVirusScanAdapter(context);
        AntiVirusUnSafeItem item = scanAdapter.scanFileForVirus(pkgName);
        VirusScanResult res = new VirusScanResult();
        res.pkgName = item.pkgName;
        res.resultCode = item.resultCode;
        res.introduction = item.introduction;
        return res;
    }

    @Override
    public List<VirusScanResult> SIUcloudVinusScan() {
        return new ArrayList<VirusScanResult>();
    }

    @Override
    public List<InterceptResult> SIUgetInterceptedPhoneAndMsgList() {
        Context context = HeartyServiceApp.getContext();
        List<InterceptResult> resList = new ArrayList<InterceptResult>();

        if (sInitInterceptFlag) {
            AntiHarassHandler antiHarassHandler = AntiHarassHandler.getInstance(context);
            // getCalllogByRead is called with 0; either SDK list may be null, which is skipped
            // rather than treated as an error.
            List<Calllog> list = antiHarassHandler.getCalllogByRead(0);
            if (list != null) {
                for (Calllog item : list) {
                    InterceptResult res = new InterceptResult();
                    res.type = 0;
                    res.number = item.getAddress();
                    resList.add(res);
                }
            }
            List<Sms> smsList = antiHarassHandler.getUnreadSms();
            if (smsList != null) {
                for (Sms item : smsList) {
                    InterceptResult res = new InterceptResult();
                    res.type = 1;
                    res.number = item.getAddress();
                    resList.add(res);
                }
            }
        }
        return resList;
    }

    @Override
    public boolean SIUgetOpenCloudScan(Context context) {
        return AntiVirusAdapter.getOpenCloudScan(context);
    }

    @Override
    public boolean supportAutoTrafficCorrection() {
        return true;
    }

    private void initTMS() {
        if (!hasInitTMS) {
            // In the security test version auto connection is switched off before init, since the
            // switch is set ahead of the init call.
            if (XmlParseUtils.isSecurityTestVersion()) {
                PELMELIXContext.setAutoConnectionSwitch(false);
            }
            // init tms
            PELMELIXContext.init(HeartyServiceApp.getDefault(), TMService.class, new ITMSApplicaionConfig() {
                @Override
                public HashMap<String, String> config(Map<String, String> src) {
                    // Passes the SDK's configuration through unchanged, copied into a new HashMap.
                    return new HashMap<String, String>(src);
                }
            });
            hasInitTMS = true;
        }
    }

    @Override
    public TrafficCorrectionAPI getTrafficCorrection() {
        return new TrafficCorrection();
    }

    @Override
    public void trafficCorrectionStart() {
        if (mObserver == null) {
            mObserver = new ISmsObserver() {
                @Override
                public boolean OnReceivedSms(final String number, final String msg, long timeStamp, final int subscription) {
                    // Correction runs on a new thread so the SDK callback returns at once; the
                    // engine is looked up when each message arrives, so it uses whichever engine
                    // is current then.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            TrafficCorrectionAPI tc = StandardInterfaceUtils.getCurrentVirusDBEngine().getTrafficCorrection();
                            tc.trafficCorrectionWithConfig(number, msg, subscription);
                        }
                    }.start();
                    return false;
                }
                @Override
                public boolean OnSentSms(long msgId, String number, String msg, int subscription) {
                    return false;
                }

                @Override
                public int getPriority() {
                    // Priority passed to the SDK with this observer; it is a fixed value.
                    return 120;
                }
            };
            AntiSpamAdapter.addSmsObserver(HeartyServiceApp.getContext(), mObserver);
        }
    }

    @Override
    public void trafficCorrectionStop() {
    }

    @Override
    public void startWhiteListActivity(Context context) {
        // Opens the black/white list screen with extra_group set to 0.
        context.startActivity(new Intent(context, ZTEBlackWhiteListActivity.class).putExtra("extra_group", 0));
    }

    @Override
    public void set2OnlyAcceptWhiteList(Context context) {
        int mFilterMode;
        AntiHarassHandler mAntiHarassHandler = AntiHarassHandler.getInstance(context);
        SharedPreferences setting = context.getSharedPreferences("intercept_setting", Context.MODE_PRIVATE);
        mFilterMode = setting.getInt("filter_mode", -100);
        if (-100 == mFilterMode) {
            // if SceneMode loss, try to get SceneMode from SDK
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }
        mAntiHarassHandler.setSceneMode(2);
    }

    @Override
    public void set2OnlyAcceptContactList(Context context) {
        int mFilterMode;
        AntiHarassHandler mAntiHarassHandler = AntiHarassHandler.getInstance(context);
        SharedPreferences setting = context.getSharedPreferences("intercept_setting", Context.MODE_PRIVATE);
        mFilterMode = setting.getInt("filter_mode", -100);
        if (-100 == mFilterMode) {
            // if SceneMode loss, try to get SceneMode from SDK
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }
        mAntiHarassHandler.setSceneMode(4);
    }

    @Override
    public void set2InterceptAll(Context context) {
        int mFilterMode;
        AntiHarassHandler mAntiHarassHandler = AntiHarassHandler.getInstance(context);
        SharedPreferences setting = context.getSharedPreferences("intercept_setting", Context.MODE_PRIVATE);
        mFilterMode = setting.getInt("filter_mode", -100);
        if (-100 == mFilterMode) {
            // if SceneMode loss, try to get SceneMode from SDK
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }
        mAntiHarassHandler.setSceneMode(6);
    }

    @Override
    public void reset2CurrentInterceptMode(Context context) {
        AntiHarassHandler mAntiHarassHandler = AntiHarassHandler.getInstance(context);
        SharedPreferences setting = context.getSharedPreferences("intercept_setting", Context.MODE_PRIVATE);
        int mFilterMode = setting.getInt("filter_mode",
                mAntiHarassHandler.getSceneMode());
        mAntiHarassHandler.setSceneMode(setting.getInt("filter_mode", mFilterMode));
        setting.edit().putInt("filter_mode", mFilterMode).commit();
    }

    @Override
    public String getNumLocation(String num) {
        // Null or empty numbers return null without calling the location manager.
        return TextUtils.isEmpty(num) ? null :
                ManagerCreatorC.getManager(LocationManager.class).getLocation(num);
    }

    @Override
    public boolean isInWhiteList(String num) {
        return AntiHarassHandler.getInstance(HeartyServiceApp.getDefault()).isInWhiteList(num);
    }

    @Override
    public boolean isInBlackList(String num) {
        return AntiHarassHandler.getInstance(HeartyServiceApp.getDefault()).isInBlackList(num);
    }

    @Override
    public boolean removeFromBlackList(String num) {
        AntiHarassHandler.getInstance(HeartyServiceApp.getDefault()).deleteOneBlackWhiteList(num);
        return true;
    }

    @Override
    public boolean removeFromWhiteList(String num) {
        AntiHarassHandler.getInstance(HeartyServiceApp.getDefault()).deleteOneBlackWhiteList(num);
        return true;
    }

    @Override
    public boolean addToBlackList(String num, String name, int rule) {
        AntiHarassHandler antiHarassHandler = AntiHarassHandler.getInstance(HeartyServiceApp.getDefault());
        // Deleting first means a number ends up with one entry; the third argument is 1 here and 0
        // in addToWhiteList, and the insert result is returned.
        antiHarassHandler.deleteOneBlackWhiteList(num);
        return antiHarassHandler.insertBlackWhiteList(num, name, 1, rule);
    }

    @Override
    public boolean addToWhiteList(String num, String name) {
        AntiHarassHandler antiHarassHandler = AntiHarassHandler.getInstance(HeartyServiceApp.getDefault());
        antiHarassHandler.deleteOneBlackWhiteList(num);
        return antiHarassHandler.insertBlackWhiteList(num, name, 0, 0);
    }

    @Override
    public void initIntercept() {
        if (XmlParseUtils.isForeignVersion()) {
            return ;
        }
        if (!sInitInterceptFlag) {
            Application app = HeartyServiceApp.getDefault();
            if (!XmlParseUtils.isSecurityTestVersion() || SettingUtils.getBooleanSetting(app, "user_enter", false)) {
                app.startService(new Intent(app, InterceptService.class));
                sInitInterceptFlag = true;
            }
        }
    }
}
