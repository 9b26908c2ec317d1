/*
 * Decides which packages to leave out of a freeze list by running a package name through a
 * pipeline of Filter checks, where true means exclude. The no-level constructor installs all three
 * checks. The level constructor installs only those whose flag bits are set. filter returns true
 * as soon as any check does. The checks read the enabled setting and launch intent from
 * PackageManager and consult StandardInterfaceUtils lists.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class FrozenPackageFilter {
    
    /**
     * Bit flags OR'ed into the level constructor's argument; for example, FLAG_NEVER_SHOW |
     * FLAG_SPECIAL = 5 installs those two checks.
     */
    public static final int FLAG_NEVER_SHOW = 1;//永远不冻结的应用程序
    public static final int FLAG_LAUNCHER = 1 << 1;//不是在launcher界面显示的应用程序
    public static final int FLAG_SPECIAL = 1 << 2;//特殊需要过滤的包名
    
    /**
     * Returns true when the package should be excluded.
     */
    interface Filter {
        boolean filter(String packageName);
    }

    private PackageManager packageManager;
    private Context context;

    private List<Filter> pipeline;

    public FrozenPackageFilter(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();

        pipeline = new ArrayList<FrozenPackageFilter.Filter>();
        pipeline.add(new NeverShowFilter());
        pipeline.add(new LauncherFilter());
        pipeline.add(new SpecialPkgFilter());
    }
    
    /**
     * A level of 6 installs the launcher and special checks. A level of 0 installs none, so filter
     * always returns false.
     */
    public FrozenPackageFilter(Context context , int level) {
        this.context = context;
        packageManager = context.getPackageManager();

        pipeline = new ArrayList<FrozenPackageFilter.Filter>();
        if ((level & FLAG_NEVER_SHOW) == FLAG_NEVER_SHOW) {
            pipeline.add(new NeverShowFilter());
        }
        if ((level & FLAG_LAUNCHER) == FLAG_LAUNCHER) {
            pipeline.add(new LauncherFilter());
        }
        if ((level & FLAG_SPECIAL) == FLAG_SPECIAL) {
            pipeline.add(new SpecialPkgFilter());
        }
    }

    /**
     * 默认的filter方法
     */
    public boolean filter(String packageName) {
        // Checks run in insertion order, and the first true ends the loop.
        for (Filter filter : pipeline) {
            if (filter.filter(packageName)) {
                return true;
            }
        }

        return false;
    }

    /*
     * Disabled states map to FORMAL_FROZE_STATE, enabled and default states
     * to ALL_FROZE_STATE, anything else to -1.
     */
    private int isFrozenPackageInfo(int enableState) {
        int frozen = FrozenApp.ALL_FROZE_STATE;
        switch (enableState) {
        case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
        case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            frozen = FrozenApp.FORMAL_FROZE_STATE;
            break;
        case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
        case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            frozen = FrozenApp.ALL_FROZE_STATE;
            break;
        default:
            frozen = -1;
        }
        return frozen;
    }

    class LauncherFilter implements Filter {
        @Override
        public boolean filter(String packageName) {
            // Play services always pass this check, and NFC is always excluded, whatever their
            // launcher entries.
            if ("com.google.android.gms".equals(packageName)) {
                return false;
            }
            if ("com.android.nfc".equals(packageName)) {
                return true;
            }

            boolean result = true;

            ApplicationInfo appInfo;
            try {
                // A lookup failure, such as an unknown package name, counts as excluded through
                // the catch below.
                appInfo = packageManager.getApplicationInfo(packageName, 0);
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // enabled packages without a launcher entry are filtered out
                if (intent == null && appInfo.enabled) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                return true;
            }
            return result;
        }
    }

    class NeverShowFilter implements Filter {
        @Override
        public boolean filter(String packageName) {
            boolean result = true;
            if ("com.android.nfc".equals(packageName)) {
            	return true;
            }
            int enableState = packageManager.getApplicationEnabledSetting(packageName);
            // Excluded only when the package is on the special list and its setting maps to
            // ALL_FROZE_STATE (enabled or default); a disabled special package stays in.
            result = (StandardInterfaceUtils.isSpecialFrozenPackageInfo(packageName) 
                    && isFrozenPackageInfo(enableState) == FrozenApp.ALL_FROZE_STATE);

            return result;
        }
    }

    class SpecialPkgFilter implements Filter {
        @Override
        public boolean filter(String packageName) {
            boolean result = true;
            int enableState = packageManager.getApplicationEnabledSetting(packageName);
            // Same rule as the never-show check, but tested against the system list.
            result = (StandardInterfaceUtils.isSystemFrozenPackageInfo(packageName) 
                    && isFrozenPackageInfo(enableState) == FrozenApp.ALL_FROZE_STATE);
            return result;
        }
    }
}
