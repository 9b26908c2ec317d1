package com.talletia.heartyservice;

public final class R {  
      
    public static final class raw {  
        
        public static final int advclean=2131099648;
        
        public static final int app_permissions=2131099649;
        
        public static final int intent=2131099650;
        
        public static final int rocket=2131099651;
        
        public static final int shopping_security=2131099652;
        
        public static final int su=2131099653;
        
        public static final int trace=2131099654;
        
        public static final int used=2131099655;
        
        public static final int validate=2131099656;
        
        public static final int zte_service_info=2131099657;
        
    }  
      
    public static final class string {  
        public static final int update_md5_error=2131361973;
        
        public static final int update_message1=2131361962;
        
        public static final int update_network_error=2131361965;
        
        public static final int update_notice=2131361961;
        
        public static final int update_notice_summary=2131363360;
        
        public static final int update_notice_title=2131363359;
        
        public static final int update_parse_error=2131361964;
        
        public static final int update_server_error=2131361966;
        
        public static final int update_virus_db_title=2131362585;
        
        public static final int updating=2131361948;
        
        public static final int upgrade=2131362256;
        
        public static final int url_safe=2131361817;
        
        public static final int url_safe_des=2131363237;
        
        public static final int url_safe_downloading=2131363242;
        
        public static final int url_safe_info=2131363238;
        
        public static final int url_safe_install=2131363243;
        
        public static final int url_safe_option=2131363236;
        
        public static final int urlchecktype_cockhorse=2131363387;
        
        public static final int urlchecktype_default_cheat=2131363388;
        
        public static final int urlchecktype_game_hang=2131363394;
        
        public static final int urlchecktype_make_money=2131363395;
        
        public static final int urlchecktype_money_cheat=2131363389;
        
        public static final int urlchecktype_msg_blog=2131363400;
        
        public static final int urlchecktype_msg_reactionary=2131363398;
        
        public static final int urlchecktype_msg_shadiness=2131363399;
        
        public static final int urlchecktype_msg_timeout=2131363402;
        
        public static final int urlchecktype_msg_unknown=2131363401;
        
        public static final int urlchecktype_private_service=2131363397;
        
        public static final int urlchecktype_sex=2131363396;
        
        public static final int urlchecktype_sp_service=2131363390;
        
        public static final int urlchecktype_steal_account=2131363391;
        
        public static final int urlchecktype_tips_cheat=2131363392;
        
        public static final int urlchecktype_tips_default=2131363393;
        
        public static final int urlchecktype_regular=2131363386;
        
        public static final int used_mem_PSS=2131363830;
        
        public static final int used_mem_ratio=2131363831;
        
        public static final int useless_apk_junk_hint=2131363782;
        
        public static final int useless_apk_scan=2131361829;
        
        public static final int useless_apks=2131363592;
        
        public static final int uselss_file=2131362713;
        
        public static final int valide_time=2131363511;
        
        public static final int version=2131362148;
        
        public static final int version_title=2131363858;
        
        public static final int version_update_toast=2131363067;
        
        public static final int video_check=2131361832;
        
        public static final int view=2131362457;
        
        public static final int vinus_has_been_cleared=2131362406;
        
        public static final int vinus_scan_cancel=2131362293;
        
        public static final int vinus_scan_cancel_stop=2131362294;
        
        public static final int vip_quit_alert_message=2131362604;
        
        public static final int vip_quit_alert_message2=2131362605;
        
        public static final int vip_quit_alert_message3=2131362606;
        
        public static final int vip_quit_alert_title=2131362603;
        
        public static final int virus=2131362266;
        
        public static final int virus_bd_time=2131362258;
        
        public static final int virus_bd_title=2131362257;
        
        public static final int virus_check=2131361892;
        
        public static final int virus_check_label=2131361890;
        
        public static final int virus_check_progress_tip=2131361895;
        
        public static final int virus_info=2131363438;
        
        public static final int virus_lib_need_update=2131362349;
        
        public static final int virus_lib_need_update_with_interval_days=2131362589;
        
        public static final int virus_log_label=2131361893;
        
        public static final int virus_set_label=2131361894;
        
        public static final int virus_update_failure=2131362358;
        
        public static final int virus_update_start=2131362359;
        
        public static final int virus_update_success=2131362357;
        
        public static final int virusdb_autoupdate_onlywifi=2131362352;
        
        public static final int virusdb_autoupdate_onlywifi_summary=2131362353;
        
        public static final int virusdb_autoupdate_summary=2131362594;
        
        public static final int virusdb_update_alert_message=2131362593;
        
        public static final int virusupdate_notification_message=2131362583;
        
        public static final int virusupdate_notification_title=2131362584;
        
        public static final int voltage=2131363838;
        
        public static final int waiting=2131361902;
        
        public static final int warn_resume_system_tip=2131362493;
        
        public static final int warn_switch_on=2131362083;
        
        public static final int warning_dialog_title=2131362038;
        
        public static final int wed=2131362688;
        
        public static final int white_list_remove=2131363877;
        
        public static final int whitelist_memory_boost_summery=2131363795;
        
        public static final int whitelist_no_item=2131362932;
        
        public static final int whitelist_setting=2131361818;
        
        public static final int whitelist_setting_summary=2131362699;
        
        public static final int whitelist_setting_title=2131362698;
        
        public static final int whitelist_task_hint=2131363777;
        
        public static final int widget_clear_result=2131362028;
        
        public static final int widget_general_mode=2131363031;
        
        public static final int widget_introduction=2131363266;
        
        public static final int widget_long_standby_mode=2131363030;
        
        public static final int widget_memoryview_radius=2131361793;
        
        public static final int widget_memoryview_size=2131361792;
        
        public static final int widget_name_1=2131363038;
        
        public static final int widget_name_2=2131363039;
        
        public static final int widget_name_3=2131363040;
        
        public static final int widget_name_4=2131363041;
        
        public static final int widget_text_default=2131362903;
        
        public static final int widget_title_1=2131362029;
        
        public static final int widget_title_2=2131362030;
        
        public static final int widget_ultimate_mode=2131363032;
        
        public static final int wifi=2131362218;
        
        public static final int wifi_awake=2131363112;
        
        public static final int wifi_fail_toast=2131363852;
        
        public static final int wifi_state=2131363765;
        
        public static final int wifi_summary_off=2131362171;
        
        public static final int wifi_summary_on=2131362170;
        
        public static final int wlan_all_data=2131363297;
        
        public static final int wlan_traffic_stats=2131363308;
        
        public static final int wlan_traffic_stats_text=2131363310;
        
        public static final int word_password=2131362980;
        
        public static final int yes=2131363642;
        
        public static final int yesterday=2131362987;
        
        public static final int zip_check=2131361835;
        
        public static final int zte_activity_intercept=2131362253;
        
        public static final int zte_activity_scanner=2131362250;
        
        public static final int zte_edittext_feedback_message_forced=2131362761;
        
        public static final int zte_feedback_title=2131362760;
        
        public static final int zte_service_center_default_city=2131361794;
        
        public static final int zteswitch_lm=2131361796;
        
        public static final int zteswitch_textsize=2131361795;
        
        public static final int zteswitch_tm=2131361797;
    }  
    
    public static final class menu {
        public static final int add_menu=2131689472;
        
        public static final int delete_menu=2131689473;
        
        public static final int operation_menu=2131689474;
        
        public static final int privacy_call_menu=2131689475;
        
        public static final int privacy_menu=2131689476;
        
        public static final int privacy_password_protector_menu=2131689477;
        
        public static final int region_choose_menu=2131689478;
        
        public static final int save_cancel_menu=2131689479;
        
        public static final int save_menu=2131689480;
        
        public static final int selected_group_ignore_menu=2131689481;
        
        public static final int sim_info_setting_menu=2131689482;
        
        public static final int speed_menu=2131689483;
    }
    
    public static final class layout {  
        public static final int abnormal_pkg_item=2130903040;
        
        public static final int acc_animation=2130903041;
        
        public static final int acc_short_activity=2130903042;
        
        public static final int acc_short_activityv2=2130903043;
        
        public static final int actionbar_two_buttons=2130903044;
        
        public static final int activity_offerwall_empty=2130903045;
        
        public static final int agreement_layout=2130903046;
        
        public static final int anti_unload_pattern_lock_view=2130903047;
        
        public static final int anti_unload_text_lock_view=2130903048;
        
        public static final int antieavesdrop_toast_layout=2130903049;
        
        public static final int apks_actionbar_customview=2130903050;
        
        public static final int apks_manager_list_item=2130903051;
        
        public static final int apks_package_manager_list_item=2130903052;
        
        public static final int app_lock_item=2130903053;
        
        public static final int app_lock_layout=2130903054;
        
        public static final int app_storage_info=2130903055;
        
        public static final int app_unlock_layout=2130903056;
        
        public static final int arrow_head_right=2130903057;
        
        public static final int at_night_do_not_disturb=2130903058;
        
        public static final int autoclean_toast_layout=2130903059;
        
        public static final int battery_consumption_info_layout=2130903060;
        
        public static final int battery_list_item=2130903061;
        
        public static final int battery_top=2130903062;
        
        public static final int battery_top_listitem=2130903063;
        
        public static final int black_white_activity=2130903064;
        
        public static final int bottom_bar_button=2130903065;
        
        public static final int brightness_dialog=2130903066;
        
        public static final int btn_item=2130903067;
        
        public static final int btn_list=2130903068;
        
        public static final int buttonbar_add=2130903069;
        
        public static final int cache_detail_dialog=2130903070;
        
        public static final int call_location_layout=2130903071;
        
        public static final int camera=2130903072;
        
        public static final int check_alert_dialog=2130903073;
        
        public static final int checkbox_preference=2130903074;
        
        public static final int choose_cycle_content_layout=2130903075;
        
        public static final int clear_app_settings_layout=2130903076;
        
        public static final int common_blank_content=2130903077;
        
        public static final int common_check_layout=2130903078;
        
        public static final int common_image_text_item=2130903079;
        
        public static final int common_list_dialog_view=2130903080;
        
        public static final int contact_selector_activity=2130903081;
        
        public static final int counter_signature_fragment=2130903082;
        
        public static final int counter_signature_list_item=2130903083;
        
        public static final int custom_preference=2130903084;
        
        public static final int default_actionbar_custom_unseleced=2130903085;
        
        public static final int default_set_item=2130903086;
        
        public static final int default_soft_view=2130903087;
        
        public static final int detail=2130903088;
        
        public static final int dialog_lockscreen_clean=2130903089;
        
        public static final int dialog_power_mode_choose_item=2130903090;
        
        public static final int dialog_radio_btn_layout=2130903091;
        
        public static final int dialog_residual_notify=2130903092;
        
        public static final int disguise_contact_delete_dialog=2130903093;
        
        public static final int disguise_host_layout=2130903094;
        
        public static final int disguise_password_protector_fragment=2130903095;
        
        public static final int dropdown_item=2130903096;
        
        public static final int edit_shortcut_layout=2130903097;
        
        public static final int edit_shortcut_list_item=2130903098;
        
        public static final int empty_view=2130903099;
        
        public static final int entry_item=2130903100;
        
        public static final int exam_one_key=2130903101;
        
        public static final int exam_one_key_item=2130903102;
        
        public static final int favorite_item=2130903103;
        
        public static final int file_browse_item=2130903104;
        
        public static final int file_explorer=2130903105;
        
        public static final int file_explorer_list=2130903106;
        
        public static final int file_list_item=2130903107;
        
        public static final int file_manager_actionbar=2130903108;
        
        public static final int file_path_list_item=2130903109;
        
        public static final int file_text_editor=2130903110;
        
        public static final int floater=2130903111;
        
        public static final int floating_shortcut_navi_left=2130903112;
        
        public static final int floating_shortcut_navi_right=2130903113;
        
        public static final int floatsmall=2130903114;
        
        public static final int foldersetview=2130903115;
        
        public static final int fragment_pager=2130903116;
        
        public static final int front_cover_agreement=2130903117;
        
        public static final int front_cover_four=2130903118;
        
        public static final int front_cover_layout=2130903119;
        
        public static final int front_cover_one=2130903120;
        
        public static final int front_cover_three=2130903121;
        
        public static final int front_cover_two=2130903122;
        
        public static final int gallay_bucket_item_view=2130903123;
        
        public static final int gallay_view=2130903124;
        
        public static final int garbage_list_item=2130903125;
        
        public static final int garbage_sublist_item=2130903126;
        
        public static final int general_settings=2130903127;
        
        public static final int grid_child_item=2130903128;
        
        public static final int grid_group_item=2130903129;
        
        public static final int grid_item=2130903130;
        
        public static final int grid_item2=2130903131;
        
        public static final int grid_item_mark_num=2130903132;
        
        public static final int grid_junk_layout=2130903133;
        
        public static final int gridview=2130903134;
        
        public static final int group_item=2130903135;
        
        public static final int hs_main_layout=2130903136;
        
        public static final int image_video_grid_item=2130903137;
        
        public static final int information_dialog=2130903138;
        
        public static final int install_permissions_list=2130903139;
        
        public static final int install_permissions_list_items=2130903140;
        
        public static final int installed_soft_view_fragment=2130903141;
        
        public static final int installed_soft_view_sys_fragment=2130903142;
        
        public static final int installed_sorftware_layout=2130903143;
        
        public static final int instruction_layout=2130903144;
        
        public static final int intercept_add_keyword=2130903145;
        
        public static final int intercept_func_list_item=2130903146;
        
        public static final int intercept_log=2130903147;
        
        public static final int intercept_log_list_item=2130903148;
        
        public static final int intercept_mode_list_item=2130903149;
        
        public static final int intercept_setting=2130903150;
        
        public static final int intercept_setting_select_item_view=2130903151;
        
        public static final int intercept_sms_call_restor_dlg=2130903152;
        
        public static final int item_grid=2130903153;
        
        public static final int junk_advance_clean=2130903154;
        
        public static final int junk_common_clean=2130903155;
        
        public static final int junk_scanning_list_item=2130903156;
        
        public static final int launch_accessibility_dialog=2130903157;
        
        public static final int launch_accessibility_setting=2130903158;
        
        public static final int layout_sim_info_setting=2130903159;
        
        public static final int list_item_bwlist=2130903160;
        
        public static final int list_item_check=2130903161;
        
        public static final int list_item_delete_vius=2130903162;
        
        public static final int list_item_keywordlist=2130903163;
        
        public static final int listview_item_title=2130903164;
        
        public static final int main_apks_manager_view=2130903165;
        
        public static final int main_pager1_layout=2130903166;
        
        public static final int main_pager2_layout=2130903167;
        
        public static final int main_privacy_protect=2130903168;
        
        public static final int main_ui_bar=2130903169;
        
        public static final int main_ui_draglayer=2130903170;
        
        public static final int main_ui_entry=2130903171;
        
        public static final int main_ui_guide=2130903172;
        
        public static final int main_ui_hearty_service=2130903173;
        
        public static final int main_ui_no_exam=2130903174;
        
        public static final int main_ui_shortcut=2130903175;
        
        public static final int mark_num_dlg_ii=2130903176;
        
        public static final int mem_speed=2130903177;
        
        public static final int mem_widget_layout=2130903178;
        
        public static final int memory_clean_layout=2130903179;
        
        public static final int memory_clear_item=2130903180;
        
        public static final int mode_detail_fragment=2130903181;
        
        public static final int mode_info_activity=2130903182;
        
        public static final int monitor_resource_layout=2130903183;
        
        public static final int move_soft_item=2130903184;
        
        public static final int move_soft_view=2130903185;
        
        public static final int music_list=2130903186;
        
        public static final int net_idle_hours_setting=2130903187;
        
        public static final int net_set_dialog2=2130903188;
        
        public static final int net_set_dialog3=2130903189;
        
        public static final int net_stats_list_item=2130903190;
        
        public static final int net_traffic_ctl=2130903191;
        
        public static final int net_traffic_setting=2130903192;
        
        public static final int net_traffic_stats_layout=2130903193;
        
        public static final int net_traffic_stats_of_day=2130903194;
        
        public static final int net_traffic_tabhost=2130903195;
        
        public static final int netq_progressbardialog=2130903196;
        
        public static final int new_dialog_edit_layout=2130903197;
        
        public static final int new_dialog_layout=2130903198;
        
        public static final int new_software_dialog_input=2130903199;
        
        public static final int new_software_layout=2130903200;
        
        public static final int notification_battery_layout=2130903201;
        
        public static final int notification_net_traffic=2130903202;
        
        public static final int notification_p3_layout=2130903203;
        
        public static final int notification_shopping_security=2130903204;
        
        public static final int over_limit_alert=2130903205;
        
        public static final int package_installer_layout=2130903206;
        
        public static final int package_item=2130903207;
        
        public static final int package_share_item=2130903208;
        
        public static final int package_share_main=2130903209;
        
        public static final int password_protector_activity=2130903210;
        
        public static final int password_record_detail_activity=2130903211;
        
        public static final int password_record_editor_activity=2130903212;
        
        public static final int percent_item=2130903213;
        
        public static final int period_setting_fragment=2130903214;
        
        public static final int perm_toast_layout=2130903215;
        
        public static final int permission_list_control_apps=2130903216;
        
        public static final int permission_list_control_perms=2130903217;
        
        public static final int permission_list_item_app=2130903218;
        
        public static final int permission_list_item_app_3_choose=2130903219;
        
        public static final int permission_list_item_child_perm=2130903220;
        
        public static final int permission_list_item_child_perm_3_choose=2130903221;
        
        public static final int permission_list_item_group_app=2130903222;
        
        public static final int permission_list_item_log=2130903223;
        
        public static final int permission_list_item_perm=2130903224;
        
        public static final int permission_list_item_perm_title=2130903225;
        
        public static final int permission_list_logs=2130903226;
        
        public static final int permission_list_select_all=2130903227;
        
        public static final int permission_tab_host=2130903228;
        
        public static final int phone_power_activity=2130903229;
        
        public static final int phone_speedup_layout=2130903230;
        
        public static final int popup_background_process=2130903231;
        
        public static final int popupwindow_3_choose=2130903232;
        
        public static final int power_mode_detail_info_layout=2130903233;
        
        public static final int power_notification_icon=2130903234;
        
        public static final int power_widget_layout=2130903235;
        
        public static final int preference_bottom=2130903236;
        
        public static final int preference_checkbox=2130903237;
        
        public static final int preference_full=2130903238;
        
        public static final int preference_normal=2130903239;
        
        public static final int preference_top=2130903240;
        
        public static final int privacy_actionbar_customview=2130903241;
        
        public static final int privacy_add_contact_dlg=2130903242;
        
        public static final int privacy_call_list_item=2130903243;
        
        public static final int privacy_calllog_delete_dlg=2130903244;
        
        public static final int privacy_calllog_list=2130903245;
        
        public static final int privacy_calllog_list_item=2130903246;
        
        public static final int privacy_callog_list_item=2130903247;
        
        public static final int privacy_contact_add_dlg=2130903248;
        
        public static final int privacy_contact_delete_dlg=2130903249;
        
        public static final int privacy_contact_list_item=2130903250;
        
        public static final int privacy_contacts_fragment_view=2130903251;
        
        public static final int privacy_contacts_select=2130903252;
        
        public static final int privacy_empty_layout=2130903253;
        
        public static final int privacy_enter_setting=2130903254;
        
        public static final int privacy_files=2130903255;
        
        public static final int privacy_host_layout=2130903256;
        
        public static final int privacy_image_video=2130903257;
        
        public static final int privacy_login=2130903258;
        
        public static final int privacy_message_list=2130903259;
        
        public static final int privacy_message_list_item=2130903260;
        
        public static final int privacy_sms_calllog_fragment_view=2130903261;
        
        public static final int privacy_sms_delete_dlg=2130903262;
        
        public static final int privacy_sms_list_item=2130903263;
        
        public static final int privacy_view_encrypt_delete_layout=2130903264;
        
        public static final int privacy_view_remind_dlg=2130903265;
        
        public static final int process_detail_dialog=2130903266;
        
        public static final int process_monitor_sort_layout=2130903267;
        
        public static final int progress_dialog_layout_new=2130903268;
        
        public static final int pwrecord_list_item=2130903269;
        
        public static final int qa_activity_layout=2130903270;
        
        public static final int qa_child_item=2130903271;
        
        public static final int qa_group_item=2130903272;
        
        public static final int qrcode_download=2130903273;
        
        public static final int recycle_bin_software_fragment=2130903274;
        
        public static final int region_list=2130903275;
        
        public static final int region_list_group_item=2130903276;
        
        public static final int region_list_item=2130903277;
        
        public static final int right_of_actionbar=2130903278;
        
        public static final int right_of_actionbar2=2130903279;
        
        public static final int rocket_boat=2130903280;
        
        public static final int scan_log=2130903281;
        
        public static final int scan_setting=2130903282;
        
        public static final int scan_setting_list_item=2130903283;
        
        public static final int scanning_activity=2130903284;
        
        public static final int screenlock_monitor=2130903285;
        
        public static final int screenlock_monitor_item=2130903286;
        
        public static final int scroll_divider=2130903287;
        
        public static final int security_level_dialog_layout=2130903288;
        
        public static final int security_level_item=2130903289;
        
        public static final int security_level_layout=2130903290;
        
        public static final int security_page2=2130903291;
        
        public static final int seekbar_setting_fragment_lock_clean=2130903292;
        
        public static final int select_setting_fragment=2130903293;
        
        public static final int server_control_activity=2130903294;
        
        public static final int setting_custom_list_item=2130903295;
        
        public static final int settings_app_switch_item=2130903296;
        
        public static final int settings_header_switch_item=2130903297;
        
        public static final int settings_host_layout=2130903298;
        
        public static final int settings_junk_switch_item=2130903299;
        
        public static final int settings_monitor_resource_item=2130903300;
        
        public static final int settings_singlechoice=2130903301;
        
        public static final int shortcut_grid_item=2130903302;
        
        public static final int shortcut_pop_item=2130903303;
        
        public static final int shortcut_pop_min=2130903304;
        
        public static final int shortcut_popup=2130903305;
        
        public static final int shortcut_popup_mem_tips=2130903306;
        
        public static final int shortcut_popup_process_tips=2130903307;
        
        public static final int signature_info_activity=2130903308;
        
        public static final int simple_spinner_item=2130903309;
        
        public static final int sms_explorer_listview_title=2130903310;
        
        public static final int software_actionbar_custom_unseleced=2130903311;
        
        public static final int software_clean_fragment=2130903312;
        
        public static final int software_clean_list_item=2130903313;
        
        public static final int software_clean_type=2130903314;
        
        public static final int sorftware_clean=2130903315;
        
        public static final int speed_autorun_app_item=2130903316;
        
        public static final int speed_background_autorun_app=2130903317;
        
        public static final int speed_background_autorun_app_item=2130903318;
        
        public static final int speed_clear_info=2130903319;
        
        public static final int speed_garbage_clear_item=2130903320;
        
        public static final int speed_one_key=2130903321;
        
        public static final int speed_one_key_item=2130903322;
        
        public static final int speed_running_app_item=2130903323;
        
        public static final int speedup_container=2130903324;
        
        public static final int statics_fragment_new=2130903325;
        
        public static final int storage_list_layout=2130903326;
        
        public static final int sub_model_srollview_item=2130903327;
        
        public static final int sys_apks_manager_list_item=2130903328;
        
        public static final int sys_app_clean_fragment=2130903329;
        
        public static final int sys_app_clean_list_item=2130903330;
        
        public static final int tab_layout=2130903331;
        
        public static final int text_picker=2130903332;
        
        public static final int textinput_dialog=2130903333;
        
        public static final int time_amount_show_layout=2130903334;
        
        public static final int timing_save_electricity_layout=2130903335;
        
        public static final int traffic_adjustment_dlg=2130903336;
        
        public static final int traffic_widget_layout=2130903337;
        
        public static final int two_text_in_tow_line=2130903338;
        
        public static final int unselect_shortcut_list_item=2130903339;
        
        public static final int update_dialog_layout=2130903340;
        
        public static final int virus_scan=2130903341;
        
        public static final int virus_update_dialog_layout=2130903342;
        
        public static final int whole_widget_layout=2130903343;
    }
    
}
