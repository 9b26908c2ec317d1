/*
 * Public-field holder for one list group, with its child items, a checked flag, a total size and
 * integer kind codes.
 */
package com.talletia.heartyservice.speedup;

import java.util.List;

public class GarbageListItem {

    public int grouptype;
    public boolean isChecked; 
    public String name;
    public String subhead;
    public List<GarbageChildItem> items;
    public long groupsize;
    public int type;

    /** Group kinds of the quick clean result list (GarbageClearedActivity). */
    public static final int TYPE_CACHE = 0;
    public static final int TYPE_DELETED_APK_FILE = 1;
    public static final int TYPE_INSTALLED_APK_FILE = 2;
    
    public static final int AUTORUN_TYPE_BOOT_RUN = 1;
    public static final int AUTORUN_TYPE_BACKGROUND_RUN = 2;
    /**
     * Boot and background are separate bits, so BOTH is 1 | 2 = 3 and either flag can be tested
     * with a bitwise AND.
     */
    public static final int AUTORUN_TYPE_BOTH_RUN = AUTORUN_TYPE_BOOT_RUN | AUTORUN_TYPE_BACKGROUND_RUN;
}
