package com.talletia.extres;

public final class R {
    public static final class styleable {
        public static final int AlertDialog_bottomBright = 13;

        public static final int AlertDialog_bottomDark = 9;

        public static final int AlertDialog_bottomMedium = 14;

        public static final int AlertDialog_buttonPanelSideLayout = 1;

        public static final int AlertDialog_centerBright = 12;

        public static final int AlertDialog_centerDark = 8;

        public static final int AlertDialog_centerMedium = 15;

        public static final int AlertDialog_fullBright = 10;

        public static final int AlertDialog_fullDark = 6;

        public static final int AlertDialog_horizontalProgressLayout = 18;

        public static final int AlertDialog_layout = 16;

        public static final int AlertDialog_listItemLayout = 5;

        public static final int AlertDialog_listLayout = 2;

        public static final int AlertDialog_multiChoiceItemLayout = 3;

        public static final int AlertDialog_needsDefaultBackgrounds = 19;

        public static final int AlertDialog_progressLayout = 17;

        public static final int AlertDialog_singleChoiceItemLayout = 4;

        public static final int AlertDialog_topBright = 11;

        public static final int AlertDialog_topDark = 7;

        public static final int[] AlertDialog = {
                16842994, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
                2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
                2130772044, 2130772045, 2130772046, 2130772047, 2130772048
        };

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 7;

        public static final int CardView_cardUseCompatPadding = 6;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 12;

        public static final int CardView_contentPaddingLeft = 9;

        public static final int CardView_contentPaddingRight = 10;

        public static final int CardView_contentPaddingTop = 11;

        public static final int[] CardView = {
                16843071, 16843072, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055,
                2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061
        };

        public static final int CheckBox_android_color = 0;

        public static final int[] CheckBox = {
                16843173
        };

        public static final int CheckBoxPreference_android_disableDependentsState = 2;

        public static final int CheckBoxPreference_android_summaryOff = 1;

        public static final int CheckBoxPreference_android_summaryOn = 0;

        public static final int[] CheckBoxPreference = {
                16843247, 16843248, 16843249
        };

        public static final int DatePicker_calendarSelectedTextColor = 15;

        public static final int DatePicker_calendarTextColor = 14;

        public static final int DatePicker_calendarViewShown = 4;

        public static final int DatePicker_datePickerMode = 16;

        public static final int DatePicker_dayOfWeekBackground = 7;

        public static final int DatePicker_dayOfWeekTextAppearance = 8;

        public static final int DatePicker_endYear = 2;

        public static final int DatePicker_firstDayOfWeek = 0;

        public static final int DatePicker_headerBackground = 17;

        public static final int DatePicker_headerDayOfMonthTextAppearance = 10;

        public static final int DatePicker_headerMonthTextAppearance = 9;

        public static final int DatePicker_headerSelectedTextColor = 20;

        public static final int DatePicker_headerYearTextAppearance = 11;

        public static final int DatePicker_internalLayout = 18;

        public static final int DatePicker_legacyLayout = 19;

        public static final int DatePicker_maxDate = 6;

        public static final int DatePicker_minDate = 5;

        public static final int DatePicker_spinnersShown = 3;

        public static final int DatePicker_startYear = 1;

        public static final int DatePicker_yearListItemTextAppearance = 12;

        public static final int DatePicker_yearListSelectorColor = 13;

        public static final int[] DatePicker = {
                2130771984, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113,
                2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121,
                2130772122, 2130772123, 2130772199, 2130772200, 2130772432, 2130772435
        };

        public static final int DialogPreference_android_dialogIcon = 2;

        public static final int DialogPreference_android_dialogLayout = 5;

        public static final int DialogPreference_android_dialogMessage = 1;

        public static final int DialogPreference_android_dialogTitle = 0;

        public static final int DialogPreference_android_negativeButtonText = 4;

        public static final int DialogPreference_android_positiveButtonText = 3;

        public static final int[] DialogPreference = {
                16843250, 16843251, 16843252, 16843253, 16843254, 16843255
        };

        public static final int ListPreference_android_entries = 0;

        public static final int ListPreference_android_entryValues = 1;

        public static final int[] ListPreference = {
                16842930, 16843256
        };

        public static final int MenuDrawer_headerBackground = 11;

        public static final int MenuDrawer_internalLayout = 12;

        public static final int MenuDrawer_mdActiveIndicator = 3;

        public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;

        public static final int MenuDrawer_mdContentBackground = 0;

        public static final int MenuDrawer_mdDrawOverlay = 17;

        public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 16;

        public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 15;

        public static final int MenuDrawer_mdDropShadow = 7;

        public static final int MenuDrawer_mdDropShadowColor = 6;

        public static final int MenuDrawer_mdDropShadowEnabled = 4;

        public static final int MenuDrawer_mdDropShadowSize = 5;

        public static final int MenuDrawer_mdMaxAnimationDuration = 10;

        public static final int MenuDrawer_mdMenuBackground = 1;

        public static final int MenuDrawer_mdMenuSize = 2;

        public static final int MenuDrawer_mdPosition = 18;

        public static final int MenuDrawer_mdSlideDrawable = 14;

        public static final int MenuDrawer_mdTouchBezelSize = 8;

        public static final int MenuDrawer_state_selected = 13;

        public static final int[] MenuDrawer = {
                2130772188, 2130772189, 2130772190, 2130772191, 2130772192, 2130772193, 2130772194,
                2130772195, 2130772196, 2130772197, 2130772198, 2130772199, 2130772200, 2130772201, 2130772202,
                2130772203, 2130772204, 2130772205, 2130772206
        };

        public static final int MultiSelectListPreference_android_entries = 0;

        public static final int MultiSelectListPreference_android_entryValues = 1;

        public static final int[] MultiSelectListPreference = {
                16842930, 16843256
        };

        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;

        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;

        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;

        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;

        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;

        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;

        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;

        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;

        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;

        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;

        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;

        public static final int[] PagerSlidingTabStrip = {
                2130772212, 2130772213, 2130772214, 2130772215, 2130772216, 2130772217,
                2130772218, 2130772219, 2130772220, 2130772221, 2130772222
        };

        public static final int PreferenceActivity_android_layout = 0;

        public static final int PreferenceActivity_headerLayout = 1;

        public static final int PreferenceActivity_headerRemoveIconIfEmpty = 2;

        public static final int[] PreferenceActivity = {
                16842994, 2130772225, 2130772226
        };

        public static final int PreferenceCategory_android_color = 0;

        public static final int[] PreferenceCategory = {
                16843173
        };

        public static final int PreferenceFragment_android_layout = 0;

        public static final int[] PreferenceFragment = {
                16842994
        };

        public static final int PreferenceFrameLayout_Layout_layout_removeBorders = 0;

        public static final int[] PreferenceFrameLayout_Layout = {
                2130772231
        };

        public static final int PreferenceFrameLayout_borderBottom = 1;

        public static final int PreferenceFrameLayout_borderLeft = 2;

        public static final int PreferenceFrameLayout_borderRight = 3;

        public static final int PreferenceFrameLayout_borderTop = 0;

        public static final int[] PreferenceFrameLayout = {
                2130772227, 2130772228, 2130772229, 2130772230
        };

        public static final int PreferenceGroup_android_orderingFromXml = 0;

        public static final int[] PreferenceGroup = {
                16843239
        };

        public static final int PreferenceHeader_android_breadCrumbShortTitle = 6;

        public static final int PreferenceHeader_android_breadCrumbTitle = 5;

        public static final int PreferenceHeader_android_fragment = 4;

        public static final int PreferenceHeader_android_icon = 0;

        public static final int PreferenceHeader_android_id = 1;

        public static final int PreferenceHeader_android_summary = 3;

        public static final int PreferenceHeader_android_title = 2;

        public static final int[] PreferenceHeader = {
                16842754, 16842960, 16843233, 16843241, 16843491, 16843523, 16843524
        };

        public static final int Preference_android_defaultValue = 12;

        public static final int Preference_android_dependency = 11;

        public static final int Preference_android_enabled = 2;

        public static final int Preference_android_fragment = 14;

        public static final int Preference_android_icon = 0;

        public static final int Preference_android_isIndicator = 4;

        public static final int Preference_android_key = 7;

        public static final int Preference_android_layout = 3;

        public static final int Preference_android_order = 9;

        public static final int Preference_android_persistent = 1;

        public static final int Preference_android_selectable = 6;

        public static final int Preference_android_shouldDisableView = 13;

        public static final int Preference_android_summary = 8;

        public static final int Preference_android_title = 5;

        public static final int Preference_android_widgetLayout = 10;

        public static final int[] Preference = {
                16842754, 16842765, 16842766, 16842994, 16843079, 16843233, 16843238, 16843240,
                16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491
        };

        public static final int RadioButton_android_color = 0;

        public static final int[] RadioButton = {
                16843173
        };

        public static final int RingtonePreference_android_ringtoneType = 0;

        public static final int RingtonePreference_android_showDefault = 1;

        public static final int RingtonePreference_android_showSilent = 2;

        public static final int[] RingtonePreference = {
                16843257, 16843258, 16843259
        };

        public static final int SeekBar_android_color = 0;

        public static final int[] SeekBar = {
                16843173
        };

        public static final int SeekBarDialogPreference_android_color = 0;

        public static final int[] SeekBarDialogPreference = {
                16843173
        };

        public static final int SeekBarPreference_android_color = 1;

        public static final int SeekBarPreference_android_layout = 0;

        public static final int[] SeekBarPreference = {
                16842994, 16843173
        };

        public static final int Switch_android_color = 0;

        public static final int[] Switch = {
                16843173
        };

        public static final int SwitchPreference_android_disableDependentsState = 2;

        public static final int SwitchPreference_android_summaryOff = 1;

        public static final int SwitchPreference_android_summaryOn = 0;

        public static final int SwitchPreference_android_switchTextOff = 4;

        public static final int SwitchPreference_android_switchTextOn = 3;

        public static final int[] SwitchPreference = {
                16843247, 16843248, 16843249, 16843627, 16843628
        };

        public static final int TextAppearance_android_numStars = 4;

        public static final int TextAppearance_android_textSize = 0;

        public static final int[] TextAppearance = {
                16842901, 16842902, 16842903, 16842904, 16843076, 16843105, 16843106, 16843107,
                16843108, 2130772049
        };

        public static final int TextView_android_numStars = 1;

        public static final int TextView_android_textSize = 0;

        public static final int[] TextView = {
                16842901, 16843076
        };

        public static final int TextViewAppearance_android_textAppearance = 0;

        public static final int[] TextViewAppearance = {
                16842804
        };

        public static final int Theme_ZTE_actionBarHomeMarginRight = 0;

        public static final int Theme_ZTE_actionMenuDrawableAtTop = 5;

        public static final int Theme_ZTE_alertDialogStyle = 6;

        public static final int Theme_ZTE_cardbuttonStyle = 21;

        public static final int Theme_ZTE_checkBoxPreferenceStyle = 32;

        public static final int Theme_ZTE_checkboxStyle = 14;

        public static final int Theme_ZTE_dialogCustomTitleDecorLayout = 18;

        public static final int Theme_ZTE_dialogPreferenceStyle = 25;

        public static final int Theme_ZTE_dialogTitleBackground = 1;

        public static final int Theme_ZTE_dialogTitleDecorLayout = 7;

        public static final int Theme_ZTE_dialogTitleIconsDecorLayout = 19;

        public static final int Theme_ZTE_editTextPreferenceStyle = 41;

        public static final int Theme_ZTE_gestureOverlayViewStyle = 8;

        public static final int Theme_ZTE_numberPickerStyle = 20;

        public static final int Theme_ZTE_preferenceActivityStyle = 26;

        public static final int Theme_ZTE_preferenceCategoryStyle = 23;

        public static final int Theme_ZTE_preferenceFragmentListStyle = 28;

        public static final int Theme_ZTE_preferenceFragmentPaddingSide = 38;

        public static final int Theme_ZTE_preferenceFragmentStyle = 27;

        public static final int Theme_ZTE_preferenceFrameLayoutStyle = 9;

        public static final int Theme_ZTE_preferenceHeaderPanelStyle = 30;

        public static final int Theme_ZTE_preferenceInformationStyle = 35;

        public static final int Theme_ZTE_preferenceLayoutChild = 37;

        public static final int Theme_ZTE_preferenceListStyle = 31;

        public static final int Theme_ZTE_preferencePanelStyle = 29;

        public static final int Theme_ZTE_preferenceScreenStyle = 24;

        public static final int Theme_ZTE_preferenceStyle = 22;

        public static final int Theme_ZTE_quickContactBadgeOverlay = 10;

        public static final int Theme_ZTE_radioButtonStyle = 15;

        public static final int Theme_ZTE_resolveItemBackground = 4;

        public static final int Theme_ZTE_ringtonePreferenceStyle = 33;

        public static final int Theme_ZTE_searchDialogTheme = 11;

        public static final int Theme_ZTE_seekBarPreferenceStyle = 34;

        public static final int Theme_ZTE_seekBarStyle = 16;

        public static final int Theme_ZTE_spinnerHeight = 2;

        public static final int Theme_ZTE_stackViewStyle = 12;

        public static final int Theme_ZTE_switchPreferenceStyle = 40;

        public static final int Theme_ZTE_switchStyle = 13;

        public static final int Theme_ZTE_textColorPrimaryActivated = 42;

        public static final int Theme_ZTE_textColorSecondaryActivated = 43;

        public static final int Theme_ZTE_timePickerStyle = 17;

        public static final int Theme_ZTE_toastFrameBackground = 39;

        public static final int Theme_ZTE_volumePanelDrawable = 3;

        public static final int Theme_ZTE_yesNoPreferenceStyle = 36;

        public static final int[] Theme_ZTE = {
                2130772388, 2130772389, 2130772390, 2130772391, 2130772392, 2130772393, 2130772394,
                2130772395, 2130772396, 2130772397, 2130772398, 2130772399, 2130772400, 2130772401, 2130772402,
                2130772403, 2130772404, 2130772405, 2130772406, 2130772407, 2130772408, 2130772409, 2130772410,
                2130772411, 2130772412, 2130772413, 2130772414, 2130772415, 2130772416, 2130772417, 2130772418,
                2130772419, 2130772420, 2130772421, 2130772422, 2130772423, 2130772424, 2130772425, 2130772426,
                2130772427, 2130772428, 2130772429, 2130772430, 2130772431
        };

        public static final int TimePicker_amPmBackgroundColor = 9;

        public static final int TimePicker_amPmSelectedBackgroundColor = 10;

        public static final int TimePicker_amPmTextColor = 8;

        public static final int TimePicker_headerAmPmTextAppearance = 3;

        public static final int TimePicker_headerBackground = 0;

        public static final int TimePicker_headerSelectedTextColor = 5;

        public static final int TimePicker_headerTimeTextAppearance = 4;

        public static final int TimePicker_internalLayout = 1;

        public static final int TimePicker_legacyLayout = 2;

        public static final int TimePicker_numbersBackgroundColor = 7;

        public static final int TimePicker_numbersSelectorColor = 11;

        public static final int TimePicker_numbersTextColor = 6;

        public static final int TimePicker_timePickerMode = 12;

        public static final int[] TimePicker = {
                2130772199, 2130772200, 2130772432, 2130772433, 2130772434, 2130772435, 2130772436,
                2130772437, 2130772438, 2130772439, 2130772440, 2130772441, 2130772442
        };

        public static final int VolumePreference_android_color = 0;

        public static final int VolumePreference_android_streamType = 1;

        public static final int[] VolumePreference = {
                16843173, 16843273
        };
    }
}
