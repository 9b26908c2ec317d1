/*
 * Builds a package record from a command parameter map: the package name read under a given key,
 * whether AutoRunUtil reports it installed, and whether it is a system app.
 */
package com.talletia.heartyservice.push.model;

import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.push.util.PushCmdUtil;

import java.util.HashMap;

/**
 * @ClassName: PkgCmdInfo
 * @Description: pkgName command info, includ pkgName and packgeName is or not install on device and is or not system app
 *  
 * 
 */
public class PkgCmdInfo {
    
    public String pkgName ;
    boolean isInstall ;
    boolean isSystemApp ;

    @Override
    public String toString() {
        return "PkgCmdInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", isInstall=" + isInstall +
                ", isSystemApp=" + isSystemApp +
                '}';
    }

    /**
     * Returns null when extractMapInfo yields null, that is when the key is missing or maps to
     * null. isSystemAppPkg is only queried for an installed package; otherwise isSystemApp is set
     * to false without a lookup.
     */
    public static PkgCmdInfo extractPkgNameCmdInfo (String key, HashMap<String, Object> cmdParamMap) {
        
        String pgkName = PushCmdUtil.extractMapInfo(key, cmdParamMap);
        PkgCmdInfo pkgCmdInfo = null;
        if (pgkName != null) {
            pkgCmdInfo = new PkgCmdInfo();
            pkgCmdInfo.pkgName = pgkName;
            pkgCmdInfo.isInstall = AutoRunUtil.isInstalledPkg(HeartyServiceApp.getContext(), pkgCmdInfo.pkgName);
            if (pkgCmdInfo.isInstall) {
                pkgCmdInfo.isSystemApp = AutoRunUtil.isSystemAppPkg(HeartyServiceApp.getContext(), pkgCmdInfo.pkgName);
            } else {
                pkgCmdInfo.isSystemApp = false ;
            }
        } 
        return pkgCmdInfo;
    }
}
