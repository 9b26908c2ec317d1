package com.talletia.heartyservice;

public final class R {

	public static final class attr {
		public static final int action = 0x7f010012;
		public static final int cellHeight = 0x7f010014;
		public static final int cellWidth = 0x7f010013;
		public static final int circleBackgroundColor = 0x7f010020;
		public static final int circleProgressColor = 0x7f010021;
		public static final int circleProgressWidth = 0x7f010023;
		public static final int circleStyle = 0x7f010029;
		public static final int circleWidth = 0x7f010022;
		public static final int textColor = 0x7f010024;

		public static final int container = 0x7f010019;
		public static final int drawableSrc = 0x7f010007;
		public static final int flingable = 0x7f01000b;
		public static final int gapAngle = 0x7f010027;
		public static final int heightGap = 0x7f010016;
		public static final int icon = 0x7f01001d;
		public static final int index = 0x7f01001f;
		public static final int intentAction = 0x7f010018;
		public static final int max = 0x7f010026;
		public static final int maxGap = 0x7f010017;
		public static final int maxHeight = 0x7f01000f;
		public static final int maxWidth = 0x7f010011;
		public static final int minHeight = 0x7f01000e;
		public static final int minWidth = 0x7f010010;
		public static final int pressedDrawable = 0x7f010004;
		public static final int screen = 0x7f01001a;
		public static final int selectionDivider = 0x7f01000c;
		public static final int selectionDividerHeight = 0x7f01000d;
		public static final int showPercentText = 0x7f010028;
		public static final int solidColor = 0x7f01000a;
		public static final int text = 0x7f01002a;
		public static final int text1 = 0x7f010005;
		public static final int text2 = 0x7f010006;
		public static final int textOff = 0x7f010008;
		public static final int textOn = 0x7f010009;
		public static final int textSize = 0x7f010025;
		public static final int title = 0x7f01001e;
		public static final int txtColor1 = 0x7f010000;
		public static final int txtColor2 = 0x7f010001;
		public static final int txtSize1 = 0x7f010002;
		public static final int txtSize2 = 0x7f010003;
		public static final int vpiIconPageIndicatorStyle = 0x7f01002b;
		public static final int vpiTabPageIndicatorStyle = 0x7f01002c;
		public static final int widthGap = 0x7f010015;
		public static final int x = 0x7f01001b;
		public static final int y = 0x7f01001c;
	}
 

	public static final class color {
		public static final int acc_btn_text_color = 0x7f08005a;

		public static final int action_bar_select_color = 0x7f080069;

		public static final int actionbar_menu_text_color = 0x7f080091;
		public static final int actionbar_menu_text_color2 = 0x7f080092;


		public static final int actionbar_second_line = 0x7f080008;

		public static final int actionbar_tab_color = 0x7f080044;

		public static final int agree_check_text_color = 0x7f080050;

		public static final int agreement_link_color = 0x7f080093;

		public static final int app_title_hint = 0x7f080073;

		public static final int background = 0x7f080075;

		public static final int bg_color = 0x7f08007a;

		public static final int big_divider = 0x7f08001b;

		public static final int black = 0x7f080007;


		public static final int btn_3_0_color1 = 0x7f080041;

		public static final int btn_color_2_0 = 0x7f080022;

		public static final int btn_shadowColor = 0x7f080021;

		public static final int btn_text_color = 0x7f080067;

		public static final int btn_text_color_selector = 0x7f080094;
		public static final int btn_text_disable_color = 0x7f080068;
		public static final int btn_text_unchecked_color = 0x7f080049;
		public static final int call_mark_dialog_bg = 0x7f080051;
		public static final int charging_half_light_gray = 0x7f08006e;

		public static final int chartview_background = 0x7f080062;

		public static final int check_btn_text_color = 0x7f080095;

		public static final int circle_progress_bg = 0x7f080082;

		public static final int circle_progress_high = 0x7f080083;

		public static final int circle_progress_last_low = 0x7f080086;

		public static final int circle_progress_low = 0x7f080085;

		public static final int circle_progress_middle = 0x7f080084;
		public static final int color_main_bg_brown = 0x7f080070;

		public static final int color_main_bg_yellow = 0x7f080071;
		public static final int custom_preference_item_selector = 0x7f080096;

		public static final int dark = 0x7f080009;


		public static final int deep_gray = 0x7f08000a;


		public static final int dialog_text_normal = 0x7f080074;

		public static final int divider_bold_color = 0x7f080036;

		public static final int divider_color = 0x7f080035;
		public static final int empty_text_color = 0x7f080023;
		public static final int errorMessageTextColor = 0x7f080076;
		public static final int exam_item_title_color = 0x7f080043;
		public static final int exam_result_red = 0x7f080002;

		public static final int exam_result_yellow = 0x7f080001;
		public static final int exam_state_text_color = 0x7f080042;
		public static final int floatview_tip_txt_color = 0x7f08006c;
		public static final int folder_target_hover_tint = 0x7f08007c;
		public static final int gray = 0x7f080032;
		public static final int green = 0x7f08000c;
		public static final int green_mf_3_0 = 0x7f080065;
		public static final int green_shadow = 0x7f080004;
		public static final int green_text = 0x7f08003f;
		public static final int grey = 0x7f08000b;
		public static final int grid_item_text_color = 0x7f080097;
		public static final int hearty_black = 0x7f080027;

		public static final int hearty_green = 0x7f080028;

		public static final int hearty_red = 0x7f08002a;

		public static final int hearty_seconditem = 0x7f080029;
		public static final int home_button_text_color = 0x7f080098;
		public static final int icon_text_selector = 0x7f080099;
		public static final int intercept_grey = 0x7f080024;

		public static final int item_press_bg_color = 0x7f080045;
		public static final int item_press_bg_color_top = 0x7f080046;
		public static final int light_dark = 0x7f080030;
		public static final int light_dark2 = 0x7f080031;

		public static final int light_grey = 0x7f080037;
		public static final int light_grey2 = 0x7f080038;


		public static final int light_grey3 = 0x7f080039;

		public static final int light_grey4 = 0x7f08003a;

		public static final int light_grey5 = 0x7f080072;
		public static final int line_color = 0x7f080019;
		public static final int link_blue = 0x7f08004e;
		public static final int link_blue_pressed = 0x7f08004f;

		public static final int list_separator_background_color = 0x7f08006a;

		public static final int list_separator_text_color = 0x7f08006b;


		public static final int lockline_green = 0x7f08000d;

		public static final int lockline_red = 0x7f08000e;

		public static final int log_white = 0x7f08001f;

		public static final int main_arc_color = 0x7f08005b;

		public static final int main_bg_color = 0x7f080033;

		public static final int main_divider_color = 0x7f080040;

		public static final int main_grid_bg_color = 0x7f080052;
		public static final int main_shortcut_color_s10 = 0x7f080034;
		public static final int main_symmary_blue = 0x7f08004d;

		public static final int main_text_color = 0x7f080053;

		public static final int main_text_shadow_color = 0x7f080054;

		public static final int main_ui_bg = 0x7f080079;

		public static final int main_ui_dark = 0x7f08002f;

		public static final int main_ui_grey = 0x7f08002e;

		public static final int medium_color = 0x7f08003c;

		public static final int medium_text = 0x7f08009a;

		public static final int men_press_bg_color = 0x7f080047;
		public static final int mid_blue = 0x7f08001c;

		public static final int net_traffic_normal = 0x7f080005;

		public static final int net_traffic_over = 0x7f080006;


		public static final int notice_light_red = 0x7f08004a;

		public static final int notification_pressed = 0x7f08001d;
		public static final int notification_text_color_green = 0x7f08002d;

		public static final int over_warning_red = 0x7f08004c;

		public static final int possible_result_points = 0x7f080055;

		public static final int primary_color = 0x7f08003e;

		public static final int primary_text = 0x7f08009b;

		public static final int progressBar = 0x7f080077;

		public static final int red = 0x7f080015;


		public static final int remote_connect_text = 0x7f080063;

		public static final int remote_disconnect_text = 0x7f080064;

		public static final int result_green = 0x7f080003;

		public static final int result_red = 0x7f080000;

		public static final int result_view = 0x7f080056;

		public static final int scan_describe = 0x7f080025;

		public static final int scan_powered = 0x7f080026;

		public static final int secondary_color = 0x7f08003d;

		public static final int secondary_text = 0x7f08009c;

		public static final int shortcut_container_bg = 0x7f08007e;

		public static final int shortcut_item_bg = 0x7f08007f;
		public static final int shortcut_item_bg_pressed = 0x7f080080;

		public static final int shortcut_item_text_color = 0x7f080081;

		public static final int shortcut_tip_txt_color = 0x7f08006d;

		public static final int sl_txt_closed = 0x7f080060;

		public static final int sl_txt_gray = 0x7f080061;

		public static final int sl_txt_selected = 0x7f08005f;

		public static final int sl_txt_unselected = 0x7f08005e;
		public static final int sms_send_bg = 0x7f08002b;

		public static final int speed_dial_text = 0x7f08007b;
		public static final int speed_green = 0x7f080020;
		public static final int speedup_color = 0x7f08001a;

		public static final int subtransparent = 0x7f080018;

		public static final int sw_blue = 0x7f08005d;
		public static final int sw_green = 0x7f08005c;

		public static final int transparent = 0x7f080017;
		public static final int traffic_data_bar = 0x7f080014;

		public static final int traffic_pool_level_red = 0x7f080011;
		public static final int traffic_pool_level_orange = 0x7f080010;
		public static final int traffic_pool_level_green = 0x7f08000f;
		public static final int traffic_pool_bg = 0x7f080012;
		public static final int text_list_item_close = 0x7f08001e;

		public static final int sw_main_arc_bg_gray = 0x7f08006f;

		public static final int switch_txt_color = 0x7f08002c;

		public static final int traffic_wifi_bar = 0x7f080013;

		public static final int tab_title_color = 0x7f08009d;
		public static final int tab_title_gray = 0x7f08009e;
		public static final int theme_blue = 0x7f080087;
		public static final int theme_blue_disable = 0x7f080089;
		public static final int theme_blue_press = 0x7f080088;
		public static final int theme_green = 0x7f08008a;
		public static final int viewfinder_frame = 0x7f080057;
		public static final int viewfinder_laser = 0x7f080058;
		public static final int viewfinder_mask = 0x7f080059;
		public static final int vpi__background_holo_dark = 0x7f08008b;
		public static final int vpi__background_holo_light = 0x7f08008c;
		public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f08008f;
		public static final int vpi__bright_foreground_disabled_holo_light = 0x7f080090;
		public static final int vpi__bright_foreground_holo_dark = 0x7f08008d;
		public static final int vpi__bright_foreground_holo_light = 0x7f08008e;
		public static final int vpi__dark_theme = 0x7f08009f;
		public static final int vpi__light_theme = 0x7f0800a0;
		public static final int white = 0x7f080066;
		public static final int white_main_ui = 0x7f080078;
		public static final int white_translucent = 0x7f08003b;
		public static final int widget_text_color = 0x7f080048;
		public static final int widget_text_color_selector = 0x7f0800a1;
		public static final int widget_text_normal = 0x7f08004b;

		public static final int workspace_icon_text_color = 0x7f08007d;

		public static final int yellow = 0x7f080016;
	}

	public static final class bool {
		public static final int config_mifavor_3_0_enable = 0x7f0b0001;
		public static final int security_custom_level_default_xml = 0x7f0b0000;
	}

	public static final class anim {
		public static final int doing_anim = 0x7f040006;
		public static final int shake = 0x7f040017;
		public static final int push_bottom_in = 0x7f040013;
		public static final int push_bottom_out = 0x7f040014;
		public static final int cycle_7 = 0x7f040005;
		public static final int popup_enter = 0x7f040010;
		public static final int popup_exit = 0x7f040011;
		public static final int progress_white_anim = 0x7f040012;
		public static final int shortcut_onekey = 0x7f04001e;
		public static final int shortcut_anim1 = 0x7f040018;
		public static final int shortcut_anim2 = 0x7f040019;
		public static final int shortcut_anim3 = 0x7f04001a;
		public static final int shortcut_anim4 = 0x7f04001b;
		public static final int shortcut_anim5 = 0x7f04001c;
		public static final int shortcut_anim6 = 0x7f04001d;
		public static final int slide_in_right = 0x7f04001f;
		public static final int slide_out_left = 0x7f040020;
		public static final int summary_arrow_view1 = 0x7f040021;
		public static final int summary_arrow_view2 = 0x7f040022;
		public static final int summary_tmp_view1 = 0x7f040023;
		public static final int summary_view1 = 0x7f040025;
		public static final int summary_view2 = 0x7f040026;
		public static final int anticlockwise = 0x7f040002;
		public static final int boat_translate = 0x7f040003;
		public static final int clockwise = 0x7f040004;
		public static final int exam_rotate_anim = 0x7f040007;
		public static final int exam_translate_anim = 0x7f040008;
		public static final int exam_view = 0x7f040009;
		public static final int floatview_shortcut_navi_left_in = 0x7f04000a;
		public static final int floatview_shortcut_navi_left_out = 0x7f04000b;
		public static final int floatview_shortcut_navi_right_in = 0x7f04000c;
		public static final int floatview_shortcut_navi_right_out = 0x7f04000d;
		public static final int listitem_translate_anim = 0x7f04000e;
		public static final int main_bg_anim = 0x7f04000f;
		public static final int rock_boat = 0x7f040015;
		public static final int scanning_anim = 0x7f040016;
		public static final int anim_enter = 0x7f040000;
		public static final int anim_exit = 0x7f040001;
		public static final int summary_tmp_view2 = 0x7f040024;
	}

	public static final class array {
		public static final int abnormal_event = 0x7f07001f;
		public static final int account_type = 0x7f070008;
		public static final int add_contact = 0x7f07001b;
		public static final int add_mode = 0x7f070001;
		public static final int add_type = 0x7f07000a;
		public static final int add_white_mode = 0x7f070002;
		public static final int appfileinfo_longpress_option = 0x7f070025;
		public static final int cm_filter_args = 0x7f07000c;
		public static final int delete_contact_mode = 0x7f07000f;
		public static final int delete_mode = 0x7f07000e;
		public static final int disguise_add_mode = 0x7f07000d;
		public static final int entryvalues_2 = 0x7f070003;
		public static final int filter_mode_entries_1 = 0x7f070004;
		public static final int filter_mode_entries_2 = 0x7f070005;
		public static final int filter_mode_entries_3 = 0x7f070006;
		public static final int filter_mode_entries_4 = 0x7f070007;
		public static final int intercept_log_option = 0x7f070021;
		public static final int intercept_log_option_anonymous_call = 0x7f070020;
		public static final int intercept_sms_log_option = 0x7f070022;
		public static final int memory_level_entries = 0x7f070026;
		public static final int memory_level_values = 0x7f070027;
		public static final int password_feedback_type = 0x7f07001e;
		public static final int password_type = 0x7f07001d;
		public static final int power_mode = 0x7f070019;
		public static final int power_mode_widget = 0x7f07001a;
		public static final int privacy_handle_encrypted_item = 0x7f070011;
		public static final int privacy_other_files_btn = 0x7f070012;
		public static final int privacy_picture_video_btn = 0x7f070010;
		public static final int qa_category_title = 0x7f070023;
		public static final int reject_type = 0x7f070009;
		public static final int security_questions = 0x7f070024;
		public static final int select_mode = 0x7f070000;
		public static final int set_password_type = 0x7f07001c;
		public static final int shortcut_ations = 0x7f070013;
		public static final int shortcut_ations_new1 = 0x7f070014;
		public static final int shortcut_ations_new2 = 0x7f070015;
		public static final int shortcut_ations_new3 = 0x7f070016;
		public static final int shortcut_ations_new4 = 0x7f070017;
		public static final int shortcut_ations_new5 = 0x7f070018;
		public static final int sim_info_preset_cities = 0x7f07000b;
		public static final int statics_type = 0x7f070028;
		public static final int status_bar_showing_setting = 0x7f07002b;
		public static final int timeout_array = 0x7f070029;
		public static final int timeout_array_value = 0x7f07002a;
	}
}
