package com.talletia.heartyservice;

public final class R {

    public static final class styleable {

        public static final int[] CellLayout = {
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017
        };
        public static final int CellLayout_cellHeight = 1;
        public static final int CellLayout_cellWidth = 0;
        public static final int CellLayout_heightGap = 3;
        public static final int CellLayout_maxGap = 4;
        public static final int CellLayout_widthGap = 2;
        public static final int[] CircleDrawableView = {
                0x7f010007
        };
        public static final int CircleDrawableView_drawableSrc = 0;
        public static final int[] CircleProgressBar = {
                0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
                0x7f010028, 0x7f010029
        };
        public static final int CircleProgressBar_circleBackgroundColor = 0;
        public static final int CircleProgressBar_circleProgressColor = 1;
        public static final int CircleProgressBar_circleProgressWidth = 3;
        public static final int CircleProgressBar_circleStyle = 9;
        public static final int CircleProgressBar_circleWidth = 2;
        public static final int CircleProgressBar_gapAngle = 7;
        public static final int CircleProgressBar_max = 6;
        public static final int CircleProgressBar_showPercentText = 8;
        public static final int CircleProgressBar_textColor = 4;
        public static final int CircleProgressBar_textSize = 5;
        public static final int[] CircleView = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int CircleView_pressedDrawable = 4;
        public static final int CircleView_text1 = 5;
        public static final int CircleView_text2 = 6;
        public static final int CircleView_txtColor1 = 0;
        public static final int CircleView_txtColor2 = 1;
        public static final int CircleView_txtSize1 = 2;
        public static final int CircleView_txtSize2 = 3;
        public static final int[] Favorite = {
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        public static final int Favorite_container = 1;
        public static final int Favorite_icon = 5;
        public static final int Favorite_index = 7;
        public static final int Favorite_intentAction = 0;
        public static final int Favorite_screen = 2;
        public static final int Favorite_title = 6;
        public static final int Favorite_x = 3;
        public static final int Favorite_y = 4;
        public static final int[] FloatView = {
                0x7f010012
        };
        public static final int FloatView_action = 0;
        public static final int[] NumberTextView = {
                0x7f01002a
        };
        public static final int NumberTextView_text = 0;
        public static final int[] TextPicker = {
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
                0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        public static final int TextPicker_flingable = 1;
        public static final int TextPicker_maxHeight = 5;
        public static final int TextPicker_maxWidth = 7;
        public static final int TextPicker_minHeight = 4;
        public static final int TextPicker_minWidth = 6;
        public static final int TextPicker_selectionDivider = 2;
        public static final int TextPicker_selectionDividerHeight = 3;
        public static final int TextPicker_solidColor = 0;
        public static final int[] ViewPagerIndicator = {
                0x7f01002b, 0x7f01002c
        };
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 1;
        public static final int[] ZTESwitch = {
                0x7f010008, 0x7f010009
        };
        public static final int ZTESwitch_textOff = 0;
        public static final int ZTESwitch_textOn = 1;
    }

    public static final class string {

        public static final int HUI_FU_TONG_XUN_JI_LU = 2131362328;
        public static final int BEN_DI_SAO_MIAO_WAN_CHENG = 2131362278;
        public static final int FA_XIAN_FENG_XIAN = 2131362280;
        public static final int WEI_FA_XIAN_FENG_XIAN = 2131362279;
        public static final int QUE_DING_HUI_FU_LIAN_XI_REN = 2131362329;
        public static final int CHENG_GONG_HUI_FU = 2131362332;
        public static final int DE_SUO_YOU_TONG_XUN_JI_LU = 2131362330;
        public static final int TIAO_TONG_XUN_JI_LU = 2131362333;
        public static final int BAI_MING_DAN = 2131362308;
        public static final int HEI_MING_DAN = 2131362309;
        public static final int MO_SHENG_REN_LAI_DIAN = 2131362318;
        public static final int LJ_HEI_MING_DAN = 2131362312;
        public static final int KE_YI = 2131362321;
        public static final int WEI_MING_MING = 2131362346;
        public static final int XI_TONG_LIAN_XI_REN = 2131362313;
        public static final int JS_BAI_MING_DAN = 2131362311;
        public static final int MO_SHENG_REN_DUAN_XIN = 2131362317;
        public static final int ZHI_NENG_LAN_JIE = 2131362316;
        public static final int GUAN_JIAN_ZI_LAN_JIE = 2131362315;
        public static final int JIN_QI_BO_CHU_HAO_MA = 2131362314;
        public static final int Parse_error_dlg_title = 2131362797;
        public static final int Parse_error_dlg_text = 2131362798;
        public static final int allow_source_dlg_title = 2131362804;
        public static final int allow_source_dlg_text = 2131362805;
        public static final int SD_memery = 2131362388;
        public static final int SD_not_mounted = 2131362389;
        public static final int SD_not_exit = 2131362571;
        public static final int SD_space_not_enough = 2131362577;
        public static final int SEND_RECEIVE_ERROR = 2131362587;
        public static final int add = 2131362255;
        public static final int account_description_not_null = 2131362459;
        public static final int account_description = 2131362450;
        public static final int accept_white_only_note = 2131362975;
        public static final int add_immediately = 2131362976;
        public static final int add_records_success = 2131362602;
        public static final int add_blacklist_when_mark = 2131363220;
        public static final int add_to_blacklist = 2131362599;
        public static final int add_to_whitelist = 2131362600;
        public static final int add_white_confirm = 2131362601;
        public static final int add_password_record = 2131362448;
        public static final int added_favorite = 2131363608;
        public static final int added_shortcut_label = 2131361911;
        public static final int am_unit = 2131362248;
        public static final int after_sales_network = 2131362468;
        public static final int after_sales_phone = 2131362473;
        public static final int action_grant = 2131362424;
        public static final int action_refuse = 2131362423;
        public static final int action_prohibit = 2131361929;
        public static final int app_name = 2131361880;
        public static final int app_name_label = 2131361881;
        public static final int anti_eavesdrop_settings = 2131361809;
        public static final int add_destop_shortcut_cancel = 2131362638;
        public static final int app_name_dialog_title = 2131363006;
        public static final int add_num_to_blacklist = 2131363001;
        public static final int accessibility_dlg_msg = 2131363494;
        public static final int acc_add_shortcut_summary = 2131361983;
        public static final int acc_add_shortcut_title = 2131361982;
        public static final int apks_delete_positive = 2131362114;
        public static final int apks_not_installed = 2131362110;
        public static final int apks_selected = 2131362107;
        public static final int app_chinese_name = 2131363523;
        public static final int app_cache_clean_hint = 2131363778;
        public static final int advanced_scan_notification_context = 2131363346;
        public static final int android_system_version = 2131363827;
        public static final int agreement_txt1 = 2131363135;
        public static final int agreement_txt2 = 2131363136;
        public static final int agreement_download_browser = 2131363456;
        public static final int agreement_download_market = 2131363455;
        public static final int anti_eavesdrop_no_support = 2131362666;
        public static final int all_permissions_info = 2131362821;
        public static final int already_cleaned = 2131363774;
        public static final int answer = 2131363458;
        public static final int anti_unload_summary_on = 2131363449;
        public static final int add_privacy_contact_message = 2131363069;
        public static final int about_emmagee_intro = 2131363859;
        public static final int apk_check = 2131361836;
        public static final int apk_empyt_text = 2131363034;
        public static final int about_project_address = 2131363861;
        public static final int about = 2131363856;
        public static final int activity_not_found = 2131361843;
        public static final int add_destop_shortcut = 2131362636;
        public static final int action_settings = 2131363558;
        public static final int action_unlock = 2131362719;
        public static final int anti_eavesdrop = 2131362663;
        public static final int anti_eavesdrop_call_safeguard = 2131362665;
        public static final int anti_eavesdrop_close = 2131362669;
        public static final int anti_eavesdrop_main_intro = 2131362664;
        public static final int anti_eavesdrop_now_is_close = 2131362668;
        public static final int anti_eavesdrop_now_is_open = 2131362667;
        public static final int anti_eavesdrop_toast_title = 2131362670;
        public static final int anti_unload = 2131363448;
        public static final int anti_unload_settings = 2131361820;
        public static final int anti_unload_dilog_message = 2131363451;
        public static final int anti_unload_summary_off = 2131363450;
        public static final int add_number_to_blacklist = 2131363102;
        public static final int add_number_to_blacklist_success = 2131363106;
        public static final int add_number_to_whitelist = 2131363103;
        public static final int add_number_to_whitelist_success = 2131363107;
        public static final int advanced_scan_notification_title = 2131363344;
        public static final int apks_installed_new_version = 2131362109;
        public static final int app_group_des_short = 2131362435;
        public static final int apks_del_dialog_message = 2131362113;
        public static final int app_disable_warning_dialog_text = 2131363304;
        public static final int app_enable = 2131363302;
        public static final int anti_unload_input_prompt = 2131363454;
        public static final int agreement_btn = 2131363137;
        public static final int UE_improve = 2131363341;
        public static final int about_team = 2131363860;
        public static final int add_acc_shortcut = 2131361805;
        public static final int ad_intercept_title = 2131362909;
        public static final int add_destop_shortcut_ok = 2131362637;
        public static final int ad_notice_text = 2131363053;
        public static final int ad_intercept_summary = 2131362910;
        public static final int ad_uninstall = 2131362911;
        public static final int ad_blocked = 2131362915;
        public static final int ad_intercept_label = 2131362940;
        public static final int anti_eavesdrop_title = 2131362941;
        public static final int ad_empyt_text = 2131363020;
        public static final int add_num_to_blacklist_msg = 2131363002;
        public static final int app_name_preset_ct = 2131361798;
        public static final int adjust_monthly_used = 2131362625;
        public static final int adv_junk_tips_1 = 2131363584;
        public static final int adv_junk_tips_2 = 2131363585;
        public static final int adv_junk_tips_3 = 2131363586;
        public static final int adv_junk_tips_4 = 2131363587;
        public static final int adv_total_size_s = 2131363605;
        public static final int all_apks_label = 2131362103;
        public static final int all_installed_apks_label = 2131362105;
        public static final int all_unerected_apks_label = 2131362104;
        public static final int apks_all = 2131362106;
        public static final int apks_installed = 2131362108;
        public static final int apks_operate_delete = 2131362112;
        public static final int apks_operate_install = 2131362111;
        public static final int apks_delete_negative = 2131362115;
        public static final int app_exit = 2131361810;
        public static final int app_disable_negative_button = 2131363306;
        public static final int app_english_name = 2131363524;
        public static final int app_disable_warning_dialog_title = 2131363303;
        public static final int app_manager = 2131363354;
        public static final int app_disable = 2131363301;
        public static final int app_disable_positive_button = 2131363305;
        public static final int app_lock = 2131362715;
        public static final int app_lock_sub = 2131362716;
        public static final int app_lock_no_support = 2131362724;
        public static final int app_log = 2131362712;
        public static final int app_exit_warring_msg = 2131361981;
        public static final int app_exit_title = 2131361979;
        public static final int app_exit_summary = 2131361980;
        public static final int app_exit_widget_summary = 2131363318;
        public static final int app_group_des = 2131362433;
        public static final int allow = 2131362779;
        public static final int RF_ImageThumbnails = 2131363600;
        public static final int CA_name = 2131363509;
        public static final int DeepCleanJunkFiles = 2131363572;
        public static final int RF_GroupItem_BigFiles = 2131363589;
        public static final int RF_GroupItem_TempFiles = 2131363591;
        public static final int UE_tips = 2131363342;
        public static final int UE_tips_open = 2131363343;
        public static final int apk_file_subhead_1 = 2131362703;
    }

    public static final class xml {

        public static final int anti_unload_admin = 2131034112;
        public static final int auto_clean_reminder = 2131034113;
        public static final int carrier_cmd = 2131034114;
        public static final int cid_config = 2131034115;
        public static final int clear_sdk_config = 2131034116;
        public static final int junk_clean_setting = 2131034117;
        public static final int main_ui_bestsoftware_shortcuts = 2131034118;
        public static final int privacy_settings_preferences = 2131034119;
        public static final int scan_settings = 2131034120;
        public static final int security_custom_level_default = 2131034121;
        public static final int security_level = 2131034122;
        public static final int settings_headers = 2131034123;
        public static final int settings_headers_foreign = 2131034125;
        public static final int settings_headers_cm = 2131034124;
        public static final int settings_headers_pct = 2131034126;
        public static final int settings_software = 2131034131;
        public static final int settings_softw_headers = 2131034127;
        public static final int settings_softw_headers_bestsoftware = 2131034128;
        public static final int settings_softw_headers_foreign = 2131034129;
        public static final int settings_softw_headers_pct = 2131034130;
        public static final int speedup_widget_info = 2131034132;
        public static final int zte_tel_info_headers = 2131034133;
    }

    public static final class style {

        public static final int all_speeding = 2131623968;
        public static final int checkbox_2_0 = 2131623938;
        public static final int custom_bar_all_txt_2_0 = 2131624013;
        public static final int empty_text_style = 2131624011;
        public static final int emptyview_text = 2131624014;
        public static final int main_layout_style = 2131623965;
        public static final int main_privacy_img1 = 2131624012;
        public static final int main_privacy_style1 = 2131624009;
        public static final int main_privacy_txt1 = 2131624010;
        public static final int main_speeding_body_item = 2131623966;
        public static final int net_setting_main_view = 2131623971;
        public static final int red_20dp = 2131624008;
        public static final int speeding_body = 2131623967;
        public static final int textDialogCheckContent = 2131624096;
        public static final int white_20sp = 2131623942;
        public static final int white_13sp = 2131623943;
        public static final int grey_17sp = 2131623945;
        public static final int green_16sp = 2131623944;
        public static final int grey_13sp = 2131623946;
        public static final int grey_12sp = 2131623947;
        public static final int light_grey_14sp = 2131623948;
        public static final int dark_18sp = 2131623949;
        public static final int dark_16sp = 2131623950;
        public static final int dark_13sp = 2131623951;
        public static final int notice_16sp = 2131623952;
        public static final int notice_red_12sp = 2131623953;
        public static final int notice_11sp = 2131623954;
        public static final int white_18sp = 2131623955;
        public static final int white_17sp = 2131623956;
        public static final int grey_14sp = 2131623957;
        public static final int white_12sp = 2131623958;
        public static final int white_11sp = 2131623959;
        public static final int white_10sp = 2131623960;
        public static final int white_16sp = 2131623961;
        public static final int white_16sp_gree = 2131623962;
        public static final int white_16sp_white = 2131623963;
        public static final int white_15sp = 2131623964;
        public static final int split_bar_style = 2131624061;
        public static final int light_dark2_13sp = 2131624060;
        public static final int widget_light_grey_13sp = 2131624062;
        public static final int widget_light_grey_10sp = 2131624063;
        public static final int Heraty_popmenu_2 = 2131624044;
        public static final int listview_item_style = 2131623970;
        public static final int listview_style = 2131623969;
        public static final int tab_title_grey = 2131624070;
        public static final int tab_title = 2131624069;
        public static final int light_dark_13sp = 2131624068;
        public static final int main_white_26sp = 2131624067;
        public static final int main_dark_15sp = 2131624066;
        public static final int main_grey_13sp = 2131624054;
        public static final int main_dark2_16sp_for_fhd = 2131624052;
        public static final int main_dark_17sp = 2131624065;
        public static final int main_grey_11sp = 2131624055;
        public static final int main_dark_18sp = 2131624064;
        public static final int main_grey_15sp = 2131624053;
        public static final int main_dark_16sp = 2131624051;
        public static final int self_actionbar_secondline_textstyle_2_0 = 2131624049;
        public static final int self_actionbar_spinner_textstyle_2_0 = 2131624050;
        public static final int light_grey_10sp = 2131624057;
        public static final int light_grey_12sp = 2131624058;
        public static final int light_grey_13sp = 2131624059;
        public static final int light_grey_11sp = 2131624056;
        public static final int HeartyService_editTextStyle = 2131624041;
        public static final int PrivacyActionBarStyle = 2131624045;
        public static final int PrivacyTitleStyle = 2131624046;
        public static final int self_actionbar_textstyle_2_0 = 2131624048;
        public static final int PrivacySubtitleStyle = 2131624047;
        public static final int checkbox_green = 2131623940;
        public static final int checkbox_custom = 2131623939;
        public static final int checkbox_agree_cover = 2131623941;
        public static final int charge_frame_style = 2131624085;
        public static final int float_shortcut_txt_style = 2131624086;
        public static final int FileViewOperationButtonStytle = 2131624089;
        public static final int BottomButton_Right = 2131624090;
        public static final int BottomButton_Left = 2131624091;
        public static final int BottomButtonBar = 2131624092;
        public static final int BottomButton = 2131624093;
        public static final int HS_Button = 2131624079;
        public static final int HS_Negative_Button = 2131624080;
        public static final int HS_Positive_Button = 2131624081;
        public static final int HS_BottomBarStyle = 2131624082;
        public static final int HS_BottomBarButtonStyle = 2131624083;
        public static final int HS_BottomBarButtonNegativeStyle = 2131624084;
        public static final int hearty_white_60dp = 2131624087;
        public static final int hearty_white_20dp = 2131624088;
        public static final int custom_progress_style = 2131624077;
        public static final int new_black_dialog_title_style = 2131624076;
        public static final int new_dialog_title_style = 2131624075;
        public static final int new_dialog_style_1 = 2131624074;
        public static final int new_dialog_style = 2131624073;
        public static final int heartyService_listSeparatorTextViewStyle = 2131624072;
        public static final int hearty_black_18dp = 2131623994;
        public static final int hearty_black_20dp = 2131623993;
        public static final int hearty_black_24dp = 2131623992;
        public static final int hearty_black_13dp_constant = 2131623991;
        public static final int notification_icon_title = 2131623990;
        public static final int textPickerInputText = 2131623989;
        public static final int textPickerDownButton = 2131623988;
        public static final int textPickerUpButton = 2131623987;
        public static final int TextAppearance_EditEvent_Spinner = 2131623985;
        public static final int TextAppearance_EditEvent_SpinnerButton = 2131623984;
        public static final int powerSpinner = 2131623982;
        public static final int power_black_14dp = 2131623981;
        public static final int myCheckBoxPreference = 2131623980;
        public static final int myPreferenceCategory = 2131623979;
        public static final int Theme_FloatActivity = 2131623978;
        public static final int ShowDialogStyleNoAnimation = 2131623976;
        public static final int ShowDialogStyle = 2131623975;
        public static final int MyTheme = 2131623973;
        public static final int MyTheme_CustomDialog = 2131623974;
        public static final int MyTheme_CustomDialogNoDim = 2131623977;
        public static final int hearty_black_16dp = 2131623996;
        public static final int hearty_black_15dp = 2131624002;
        public static final int hearty_black_13dp = 2131624003;
        public static final int hearty_red_15dp = 2131624004;
        public static final int hearty_red_13dp = 2131624005;
        public static final int intercept_grey_14dp = 2131624006;
        public static final int intercept_grey_13dp = 2131624007;
        public static final int hearty_black_12dp = 2131623998;
        public static final int hearty_seconditem_18dp = 2131623995;
        public static final int hearty_seconditem_13dp = 2131624000;
        public static final int hearty_seconditem_12dp = 2131623999;
        public static final int hearty_black_10dp = 2131624001;
        public static final int hearty_seconditem_16dp = 2131623997;
        public static final int MyTheme_BrightnessDialog = 2131623983;
        public static final int privacy_radio_dlg = 2131624015;
        public static final int password_record_text_label = 2131624019;
        public static final int password_record_text = 2131624020;
        public static final int edit_password_record_model = 2131624018;
        public static final int privacy_radio_dlg_txt = 2131624017;
        public static final int privacy_radio_dlg_3 = 2131624016;
        public static final int Theme_HeartyService2 = 2131624031;
        public static final int HeartyService2Green = 2131624032;
        public static final int Theme_HeartyService2_Dialog = 2131624038;
        public static final int Theme_HeartyService2_NoActionBar = 2131624033;
        public static final int TextAppearance_HeartyService2_DialogWindowTitle = 2131624029;
        public static final int HeartyService2_DialogWindowTitle = 2131624030;
        public static final int ZAnimBottom = 2131624037;
        public static final int Theme_HeartyService2_actionMenuTextApperence = 2131624036;
        public static final int Theme_HeartyService2_Dialog_AppLockDialog = 2131624071;
        public static final int Theme_HeartyService2_Dialog_Alert_BG = 2131624043;
        public static final int Theme_HeartyService2_Dialog_Alert = 2131624039;
        public static final int TextAppearance_HeartyService2_Medium = 2131624024;
        public static final int TextAppearance_HeartyService2_Small_Inverse = 2131624028;
        public static final int TextAppearance_HeartyService2_Medium_Inverse = 2131624027;
        public static final int TextAppearance_HeartyService2_Large_Inverse = 2131624026;
        public static final int TextAppearance_HeartyService2_Inverse = 2131624022;
        public static final int TextAppearance_HeartyService2_Large = 2131624023;
        public static final int Theme_HeartyService2_NoTitle = 2131624035;
        public static final int Theme_HeartyService_Holo = 2131624097;
        public static final int Theme_HeartyService_Holo_Splash = 2131624098;
        public static final int TextAppearance_HeartyService2_Small = 2131624025;
        public static final int TextAppearance_HeartyService2 = 2131624021;
        public static final int HeartyService_buttonBarStyle = 2131624042;
        public static final int HeartyService_buttonBarButtonStyle = 2131624040;
        public static final int MyTheme_CustomDialog1 = 2131623986;
        public static final int opreator_hint_sperator = 2131624095;
        public static final int listview_childitem_style = 2131624094;
        public static final int ActionBarSplitStyle = 2131624034;
        public static final int StyledIndicators = 2131624099;
        public static final int PopupAnimation = 2131624078;
        public static final int WorkspaceIcon = 2131623936;
        public static final int WorkspaceIcon_Portrait = 2131623937;
        public static final int CustomTabPageIndicator = 2131624100;
        public static final int StyledIndicatorsLight = 2131624101;
        public static final int Widget_IconPageIndicator = 2131624108;
        public static final int Widget = 2131624105;
        public static final int TextAppearance_TabPageIndicator = 2131624107;
        public static final int CustomTabPageIndicatorLight = 2131624102;
        public static final int CustomTabPageIndicator_Text = 2131624103;
        public static final int Widget_TabPageIndicator = 2131624106;
        public static final int Theme_PageIndicatorDefaults = 2131624104;
        public static final int actionMenuTextAppearance_2_0 = 2131623972;
    }
}
