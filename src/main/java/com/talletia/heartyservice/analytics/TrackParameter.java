/*
 * Holds the string constants used to build analytics event bundles: key names, event names and the
 * values that go with them. ZteTrackManager puts OWNER_NAME with VALUE_OWNER_NAME and EVENT_NAME
 * with the caller's name into each bundle it builds from a name. Its map overload also uses
 * ACTION_TYPE, ACTION_VALUE, REPORT_INTERVAL and VALUE_NULL. Every member is a public static final
 * String set from a literal, so each is a compile-time constant copied into the classes that read
 * it, and changing one means recompiling those classes.
 */
package com.talletia.heartyservice.analytics;

@SuppressWarnings("JavaDoc")
public class TrackParameter {
    // owner
    public static final String OWNER_NAME                       = "owner_name";
    /**
     * Equals the root package of these classes and is written under OWNER_NAME for every event
     * that ZteTrackManager builds from a name.
     */
    public static final String VALUE_OWNER_NAME                 = "com.talletia.heartyservice";

    // event
    public static final String EVENT_TYPE                       = "event_type";
    /**
     * Bundle key for the event name; its value is whatever string the caller passes to the
     * name-taking sendEvent overloads, usually one of the event-name constants below.
     */
    public static final String EVENT_NAME                       = "event_name";

    public static final String VALUE_OPTIMIZE                   = "optimize";
    public static final String VALUE_ALERT                      = "alert";
    /**
     * Differs from VALUE_OPTIMIZE only in letter case, so any receiver that compares strings
     * case-sensitively treats the two as separate values.
     */
    public static final String VALUE_MAIN                       = "Optimize";

    /**
     * Key name, not a value: the constants without a VALUE_ or event prefix, such as this one and
     * ROM_SIZE, are bundle keys.
     */
    public static final String START_DATE   = "start_date";
    public static final String ROM_SIZE                         = "rom_size";
    public static final String FREE_SPACE_SIZE                  = "free_space_size";

    public static final String DATA_SIZE                        = "data_size";
    /**
     * Event-name strings start with "SE_", but their casing does not always follow the constant
     * name (EVENT_SE_DEEP_CLEAR_APPDATA sends "SE_deep_clear_AppData"), so copy the exact string
     * when matching events elsewhere.
     */
    public static final String EVENT_SE_DEEP_CLEAR_CLICK             = "SE_deep_clear_click";
    public static final String EVENT_SE_QQ_CLEAR_CLICK             = "SE_QQ_clear_click";
    public static final String EVENT_SE_WECHAT_CLEAR_CLICK             = "SE_wechat_clear_click";

    public static final String EVENT_SE_QUICK_CLEAR_CLICK             = "SE_quick_clear_click";
    public static final String EVENT_SE_RECOMMEND_STATUS     = "SE_recommend_status";
    public static final String VALUE_LARGEFILES                     = "LargeFiles";
    public static final String VALUE_UNINSTALL                       ="uninstall";
    public static final String VALUE_APPMANAGER                      = "Appmanager";
    /**
     * This is the four-letter word "null", not a null reference; ZteTrackManager puts it in place
     * of an empty or null map value so the value list keeps one word per key.
     */
    public static final String VALUE_NULL                           = "null";
    public static final String VALUE_ADD                            = "add";

    public static final String EVENT_SE_DEEP_CLEAR_APPDATA             = "SE_deep_clear_AppData";
    public static final String EVENT_SE_DEEP_CLEAR_PHOTO             = "SE_deep_clear_photo";
    public static final String VALUE_APPDATA                      = "Appdata";
    public static final String VALUE_PERMISSION                        = "permission";
    public static final String VALUE_APKMANAGER                       = "APKmanager";
    public static final String VALUE_PHOTOS                           = "photos";
    public static final String VALUE_GALLERY                         = "gallery";
    public static final String VALUE_TRASH                          = "trash";

    public static final String EVENT_SE_DEEP_CLEAR_UNUSEDAPP             = "SE_deep_clear_UnusedApp";
    public static final String EVENT_SE_DEEP_CLEAR_LARGEFILE             = "SE_deep_clear_LargeFile";
    public static final String EVENT_SE_AUTO_CLEAR_SWITCH               = "SE_auto_clear_switch";
    public static final String VALUE_FLOW                                 = "flow";
    public static final String VALUE_UNUSEDAPP                       = "UnusedApp";
    public static final String VALUE_TOOLS                       = "Tools";
    public static final String VALUE_SETTINGS                       = "Settings";
    public static final String VALUE_DAILY                         = "daily";
    public static final String VALUE_UNLIMITED                     = "unlimited";
    /**
     * VALUE_UNSET, VALUE_DAILY, VALUE_UNLIMITED and VALUE_MONTHLY are plain lowercase values,
     * while others such as VALUE_TOOLS are capitalised; the receiver sees the exact text.
     */
    public static final String VALUE_UNSET                            = "unset";
    public static final String EVENT_SE_JUNK_NOTIFY               = "SE_junk_notify";

    public static final String VALUE_CACHE                          ="cache";
    public static final String VALUE_VIDEO                           = "Video";
    public static final String VALUE_AUDIO                          ="Audio";
    public static final String VALUE_QQ                                = "QQ";
    public static final String VALUE_WECHAT                            = "Wechat";
    public static final String VALUE_PRIVATE                           = "Private";
    public static final String VALUE_OTHER                            ="Other";
    public static final String VALUE_DELETE                               = "delete";
    public static final String VALUE_CLOSE                               = "close";
    public static final String EVENT_SE_JUNK_WHITELIST             = "SE_junk_whitelist";
    public static final String EVENT_SE_AUTO_CLEAR               = "SE_auto_clear";
    public static final String EVENT_SE_OPTIMIZE_SETTINGS              = "SE_optimize_settings";
    /**
     * A lowercase string with no VALUE_ or event prefix in its constant name; go by the string
     * itself when deciding how it is used.
     */
    public static final String SWITCH_ON  = "switch_on";
    public static final String VALUE_CLEANER                 = "cleaner";
    public static final String VALUE_ANTIVIRUS  = "antivirus";
    public static final String EVENT_SE_OPTIMIZE_RESULT           = "SE_optimize_result";

    /**
     * Constants starting with SE_ but lacking the EVENT_ prefix still hold event-name strings in
     * the same "SE_" form as the EVENT_SE_ constants.
     */
    public static final String SE_BLOCK_SETTING   = "SE_block_setting";
    public static final String VALUE_BLOCKER   = "blocker";

    public static final String SE_BLOCK_NOTIFICATION   = "SE_block_notification";
    public static final String VALUE_FREEZING   = "freezing";
    public static final String SE_DISABLE_TEMPORARY   = "SE_disable_temporary";
    public static final String SE_DISABLE_SHORTCUT   = "SE_disable_shortcut";

    public static final String SE_DISABLE_SETTINGS   = "SE_disable_settings";
    public static final String SE_DISABLE_ENABLED   = "SE_disable_enabled";
    public static final String SE_INTERCEPT_SWITCH   = "SE_intercept_switch";
    public static final String VALUE_MONTHLY   = "monthly";
    public static final String EVENT_SE_ACCELERATOR_SETTINGS   = "SE_accelerator_settings";

    /**
     * The sent string contains "flow", which the constant name leaves out, so search by string
     * value as well as by name.
     */
    public static final String EVENT_SE_REALTIME_SWITCH_STATUS   = "SE_realtime_flow_switch_status";
    public static final String EVENT_SE_FLOW_USED_INFO   = "SE_flow_used_info";

    public static final String SE_DATA_CONTROL   = "SE_data_control";
    public static final String VALUE_NETWORK   = "Network";
    public static final String EVENT_SE_LOW_STORAGE_ALERT_NOTIFICATION   = "SE_low_storage_alert_notification";
    public static final String EVENT_SE_AUTO_UPDATE_SWITCH_STATUS   = "SE_auto_update_switch_status";

    public static final String EVENT_SE_PACKAGE_MANUAL_SETTING   = "SE_package_manual_setting";

    public static final String EVENT_SE_MAIN_FUNCTION   = "SE_main_function";
    public static final String VALUE_FINDDEVICE    = "FindDevice";
    public static final String EVENT_SE_NETWORK_SPEED_SWITCH   = "SE_network_speed_switch";

    /**
     * ZteTrackManager's map overload stores all map keys, joined by single spaces, under this key,
     * and the matching values in the same order under ACTION_VALUE; for example {mode=, type=x}
     * iterated in that order gives "mode type" and "null x".
     */
    public static final String ACTION_TYPE   = "action_type";
    public static final String ACTION_VALUE   = "action_value";

    public static final String VALUE_POWER                               ="power";
    public static final String VALUE_ACCELERATOR                         ="accelerator";
    public static final String VALUE_LOCK                                ="Lock";

    /**
     * The VALUE_OP_ group shares the "op_" prefix in its strings.
     */
    public static final String VALUE_OP_AUTO_CLEAN   = "op_auto_clean";
    public static final String VALUE_OP_CLEANER   = "op_cleaner";
    public static final String VALUE_OP_BLOCK_MSG   = "op_block_msg";

    public static final String VALUE_OP_BLOCK_UNKNOW   = "op_block_unkown";
    public static final String VALUE_OP_SET_DATA   = "op_set_data";

    public static final String VALUE_OP_FIND_DEVICE   = "op_find_device";

    public static final String VALUE_OP_AUTO_START   = "op_auto_start";
    public static final String VALUE_OP_ANTIVIRUS   = "op_antivirus";
    public static final String VALUE_OP_CACHE   = "op_cache";

    /**
     * Event name whose constant, like the other SE_ constants here, lacks the EVENT_ prefix.
     */
    public static final String SE_AUTO_FILL   = "SE_auto_fill";
    public static final String VALUE_DEFAULTAPP   = "defaultapp";
    public static final String VALUE_DATAUSAGE   = "DataUsage";

    public static final String SE_DATA_MONITOR   = "SE_data_monitor";
    public static final String SE_DATA_SAVER   = "SE_data_saver";
    public static final String SE_BLOCK_REPEAT_CALLS   = "SE_block_repeat_calls";
    public static final String SE_INTERCEPT_STATUS   = "SE_intercept_status";

    public static final String SE_SERVICE_TERMS_ACCEPT   = "SE_service_terms_accept";
    public static final String EVENT_SE_SET_FLOW_IDLE_SWITCH_STATUS   = "SE_set_flow_idle_switch_status";

    public static final String EVENT_SE_FLOW_LIMIT_IGNORE   = "SE_flow_limit_ignore";
    public static final String SE_DATA_CONTROL_CLOSED   = "SE_data_control_closed";

    public static final String SE_THERSHOLD_OVERRUN_STATUS   = "SE_thershold_overrun_status";
    public static final String SE_THERSHOLD_WARNING_STATUS   = "SE_thershold_warning_status";
    public static final String SE_CALL_BLOCK   = "SE_call_block";
    public static final String SE_MSG_BLOCK   = "SE_msg_block";

    public static final String SE_ANTIVIRUS_CHECKING            = "SE_antivirus_checking";

    public static final String EVENT_SE_JUNK_ALERT   = "SE_junk_alert";

    public static final String EVENT_SE_ACCELERATOR_WIDGET   = "SE_accelerator_widget";
    public static final String SE_SUPPLEMENT_DATA   = "SE_supplement_data";

    public static final String EVENT_SE_FLOW_LIMIT_CLOSED   = "SE_flow_limit_closed";

    /**
     * Four event names sharing the "SE_mark_" prefix and the "_switch" suffix.
     */
    public static final String SE_MARK_AGENCY_SWITCH  = "SE_mark_agency_switch";
    public static final String SE_MARK_ADS_SWITCH  = "SE_mark_ads_switch";
    public static final String SE_MARK_CRANK_SWITCH  = "SE_mark_crank_switch";
    public static final String SE_MARK_FRAUD_SWITCH  = "SE_mark_fraud_switch";

    // event of quick fix
    public static final String JUNK_SIZE                        = "junk_size";
    public static final String EVENT_SE_QQ_CLEAR                = "SE_QQ_clear";
    public static final String EVENT_SE_WECHAT_CLEAR            = "SE_wechat_clear";

    // event of auto clear
    public static final String REPORT_INTERVAL                  = "report_interval";
    /**
     * RESULT_LIST, TYPE_LIST and SIZE_LIST are key names; nothing in this class defines the format
     * of their values.
     */
    public static final String RESULT_LIST                      = "result_list";
    public static final String TYPE_LIST                        = "type_list";
    public static final String SIZE_LIST                        = "size_list";

    /**
     * VALUE_DIGITAL, VALUE_AUTOSTART, VALUE_SIM1 and VALUE_SIM2 are capitalised values.
     */
    public static final String VALUE_DIGITAL                       = "Digital";
    public static final String VALUE_AUTOSTART                        = "AutoStart";
    public static final String VALUE_SIM1                            = "SIM1";
    public static final String VALUE_SIM2                            = "SIM2";

    public static final String  SIM  = "SIM";

    // event of delete
    public static final String PATH                             = "path";
    public static final String PACKAGE_NAME                     = "package_name";
    public static final String CATEGORY                         = "category";
    public static final String SIZE                             = "size";
    public static final String TIME                             = "time";
    public static final String OVER_OPERATION                   = "over_operation";
    public static final String CLEAR_SIZE                       = "clear_size";

    // event of deep clear
    public static final String EVENT_SE_DEEP_CLEAR_AUDIO            = "SE_deep_clear_audio";
    public static final String EVENT_SE_DEEP_CLEAR_VIDEO            = "SE_deep_clear_video";

    // event of kill apps
    public static final String FUNCTION_NAME                    = "function_name";
    public static final String PROCESS                          = "process";

}
