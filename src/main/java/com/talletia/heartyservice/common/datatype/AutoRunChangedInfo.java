/*
 * Records which auto-run related data sets have changed, as boolean flags read from Intent extras
 * or merged from other instances. The changed_all extra or flag forces all four specific flags to
 * true. As long as the fields are set only through these methods, a true isChangedAll therefore
 * implies every other flag is true. join ORs incoming flags into the existing ones and never
 * clears any; only reset returns everything to false. isChanged reports whether any flag is set,
 * and the getInstance overloads build an empty, Intent-based or copied instance.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Intent;

public class AutoRunChangedInfo {

    public boolean isChangedAll = false;

    public boolean isAutoLaunchActionChanged = false;

    public boolean isBlackServiceChanged = false;

    public boolean isLoadFlagChanged = false;

    public boolean isAppInfoChanged = false;

    public AutoRunChangedInfo() {

    }

    /**
     * A null intent leaves every flag false, the same as the no-argument constructor.
     */
    public AutoRunChangedInfo(Intent intent) {
        if (null != intent) {
            isChangedAll = intent.getBooleanExtra("changed_all", false);
            if (isChangedAll) {
                isAutoLaunchActionChanged = true;
                isBlackServiceChanged = true;
                isLoadFlagChanged = true;
                isAppInfoChanged = true;
            } else {
                isAutoLaunchActionChanged = intent.getBooleanExtra("auto_launch_action",
                        false);
                isBlackServiceChanged = intent.getBooleanExtra("black_service", false);
                isLoadFlagChanged = intent.getBooleanExtra("load_flag", false);
                isAppInfoChanged = intent.getBooleanExtra("app_info", false);
            }
        }
    }

    public void join(AutoRunChangedInfo changedInfo) {
        if (null != changedInfo) {
            // Once isChangedAll is true it stays true, so every later join sets all four flags
            // again.
            isChangedAll = isChangedAll || changedInfo.isChangedAll;
            if (isChangedAll) {
                isAutoLaunchActionChanged = true;
                isBlackServiceChanged = true;
                isLoadFlagChanged = true;
                isAppInfoChanged = true;
            } else {
                // Logical OR, so a flag already true stays true even when the incoming one is
                // false; for example, true joined with false stays true, and false joined with
                // true becomes true.
                isAutoLaunchActionChanged = isAutoLaunchActionChanged || changedInfo.isAutoLaunchActionChanged;
                isBlackServiceChanged = isBlackServiceChanged || changedInfo.isBlackServiceChanged;
                isLoadFlagChanged = isLoadFlagChanged || changedInfo.isLoadFlagChanged;
                isAppInfoChanged = isAppInfoChanged || changedInfo.isAppInfoChanged;
            }
        }
    }

    public void join(Intent intent) {
        if (null != intent) {
            // Same merge as join(AutoRunChangedInfo), reading each flag from the extra named as in
            // the Intent constructor; a missing extra counts as false.
            isChangedAll = isChangedAll || intent.getBooleanExtra("changed_all", false);
            if (isChangedAll) {
                isAutoLaunchActionChanged = true;
                isBlackServiceChanged = true;
                isLoadFlagChanged = true;
                isAppInfoChanged = true;
            } else {
                isAutoLaunchActionChanged = isAutoLaunchActionChanged
                        || intent.getBooleanExtra("auto_launch_action", false);
                isBlackServiceChanged = isBlackServiceChanged
                        || intent.getBooleanExtra("black_service", false);
                isLoadFlagChanged = isLoadFlagChanged
                        || intent.getBooleanExtra("load_flag", false);
                isAppInfoChanged = isAppInfoChanged
                        || intent.getBooleanExtra("app_info", false);
            }
        }
    }

    public void reset() {
        isChangedAll = false;
        isAutoLaunchActionChanged = false;
        isBlackServiceChanged = false;
        isLoadFlagChanged = false;
        isAppInfoChanged = false;
    }

    public boolean isChanged(){
        return isChangedAll || isAutoLaunchActionChanged
                || isBlackServiceChanged
                || isLoadFlagChanged
                || isAppInfoChanged;
    }

    @Override
    public String toString() {
        return "isChangedAll=" + isChangedAll
                + ",isAutoLaunchActionChanged=" + isAutoLaunchActionChanged
                + ",isBlackServiceChanged=" + isBlackServiceChanged
                + ",isLoadFlagChanged=" + isLoadFlagChanged
                + ",isAppInfoChanged=" + isAppInfoChanged;
    }

    public static AutoRunChangedInfo getInstance() {
        return new AutoRunChangedInfo();
    }

    public static AutoRunChangedInfo getInstance(Intent intent) {
        return new AutoRunChangedInfo(intent);
    }

    public static AutoRunChangedInfo getInstance(AutoRunChangedInfo changedInfo) {
        // Copies field by field into a fresh instance, so later joins on the copy leave the source
        // unchanged; a null argument yields an all-false instance.
        AutoRunChangedInfo newChangedInfo = new AutoRunChangedInfo();
        if (null != changedInfo) {
            newChangedInfo.isChangedAll = changedInfo.isChangedAll;
            newChangedInfo.isAutoLaunchActionChanged = changedInfo.isAutoLaunchActionChanged;
            newChangedInfo.isBlackServiceChanged = changedInfo.isBlackServiceChanged;
            newChangedInfo.isLoadFlagChanged = changedInfo.isLoadFlagChanged;
            newChangedInfo.isAppInfoChanged = changedInfo.isAppInfoChanged;
        }
        return newChangedInfo;
    }
}
