/*
 * Sets the contract that every antivirus and call/message intercept engine fills in. This covers
 * start-up, scanning apps by package list, package name or APK path, and cloud scanning. It also
 * covers number location lookup, editing the black and white lists, and switching intercept modes.
 * VIP mode, traffic correction and the cloud scan switch have default bodies, so an engine
 * overrides them only when it supports them.
 */
package com.talletia.heartyservice.porting.All;

import android.app.Application;
import android.content.Context;

import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;

import java.util.List;

/**
 * Base class for an antivirus/intercept engine. mEngineName is joined into class names by the
 * porting classes, so it must equal the engine's package segment, for example "JallaRen".
 */
public abstract class VirusDBEngine {
    /**
     * Stays null unless a subclass assigns it. If it is left null, string joining puts the segment
     * "null" into the built class names.
     */
    protected String mEngineName = null;

    public String getEngineName() {
        return mEngineName;
    }

    public abstract void engineAppInit(Application app);

    public abstract void SIUInit();

    public abstract boolean SIUinitAntivirusEngine();

    public abstract List<VirusScanResult> SIUgetDetectedNotSecurityAppList();

    public abstract List<InterceptResult> SIUgetInterceptedPhoneAndMsgList();

    /**
     * This default reports cloud scanning as on and ignores the context.
     */
    public boolean SIUgetOpenCloudScan(Context context){
        return true;
    }

    /**
     * Returns nothing, so results for a package list can only reach the caller through the
     * callback. The single-package overload below returns its result directly.
     */
    public abstract void SIUscanAppForVinus(List<String> pkgList,
            CallBack callback);

    public abstract VirusScanResult SIUscanAppForVinus(String pkgName);

    public abstract VirusScanResult SIUscanApkPathForVinus(String apkPath);

    public abstract List<VirusScanResult> SIUcloudVinusScan();

    public abstract void startWhiteListActivity(Context context);

    public abstract void set2OnlyAcceptWhiteList(Context context);

    public abstract void set2OnlyAcceptContactList(Context context);

    public abstract void set2InterceptAll(Context context);

    public abstract void reset2CurrentInterceptMode(Context context);

    public abstract String getNumLocation(String num);

    public abstract boolean isInBlackList(String num);

    public abstract boolean isInWhiteList(String num);

    public abstract boolean removeFromBlackList(String num);

    public abstract boolean removeFromWhiteList(String num);

    public abstract boolean addToWhiteList(String num, String location);

    public abstract boolean addToBlackList(String num, String location, int type);
    
    public void turnOnVipMode(){}
    public void turnOffVipMode(){}
    public boolean supportAutoTrafficCorrection(){return false;}
    /**
     * This default builds a new TrafficCorrectionAPI on each call, so callers never get the same
     * instance twice.
     */
    public TrafficCorrectionAPI getTrafficCorrection(){return new TrafficCorrectionAPI();}
    public void trafficCorrectionStart(){}
    public void trafficCorrectionStop(){}
    
    public abstract void initIntercept();
    
}
