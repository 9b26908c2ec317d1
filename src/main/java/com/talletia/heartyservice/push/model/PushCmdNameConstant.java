package com.talletia.heartyservice.push.model;

/**
 * @ClassName: PushCmdNameConstant
 * @Description: Here is definition of pre command name name content, define static field here everything ok
 *
 */
public class PushCmdNameConstant {
    
    private static final String TAG = "PushCmdUtil";
    
    // origin command , the push message content is not use json, then take the content as an original command, the command name is "T_O_"
    public static final String CMD_NAME_TYPE_ORG = "T_O_";
    // filter type command , the name is "T_F_"
    public static final String CMD_NAME_TYPE_FILTER = "T_F_";
    // filter of versionCode, the name is "T_F_V_C"
    public static final String CMD_NAME_TYPE_FILTER_VERSIONCODE = "T_F_V_C";
    // norm type command , the name is "T_N_"
    public static final String CMD_NAME_TYPE_NORM = "T_N_";
    // permission manage, name is "T_N_PERM"
    public static final String CMD_NAME_TYPE_PERMISSION = "T_N_PERM";
    // application lock, name "T_N_A_L"
    public static final String CMD_NAME_TYPE_APP_LOCK = "T_N_A_L";
    // antivirus, name "T_N_A_V"
    public static final String CMD_NAME_TYPE_NORM_ANTIVIRUS = "T_N_A_V";
    // noti stratigy, name "T_N_S_T"
    public static final String CMD_NAME_TYPE_NORM_STRATIGY = "T_N_S_T";
    // noti privacy, name "T_N_P_V"
    public static final String CMD_NAME_TYPE_PRIVACY = "T_N_P_V";
    
    // filter key "IMEI" : if present, the device imei must equal its content for the filter to match
    public static final String SUB_FILTER_KEY_IMEI = "IMEI";
    // filter key of "P_M_I" mean productModel_i, the command content is Build.PRODUCT, match the field editions is match
    public static final String SUB_FILTER_KEY_P_MODEL_I = "P_M_I";
    // filter key of "P_VC" mean platFromVersionCode, the command content is Build.VERSION.SDK_INT, match the field editions is match
    public static final String SUB_FILTER_KEY_P_VC = "P_VC";
    // filter key of "HS_VC" mean heartyService_versionCode, the command content is heartyService Current edition, match the field editions is match
    public static final String SUB_FILTER_KEY_HS_VC = "HS_VC";
    // filter key of "DO_W_M" mean doWhile matching , the command, if false, not do the command, if true or not existed, then go on do
    public static final String SUB_FILTER_KEY_DO_WHILE_MATCHING = "DO_W_M";
    
}
