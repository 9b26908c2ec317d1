/*
 * Assigns a fixed integer id to each app category, with the Chinese comment on each constant
 * naming its category. Regular categories use 1 to 31, special protection uses 0 and anything
 * uncategorised uses 0xFF (255). Code that stores or compares an app type can use these names in
 * place of raw numbers.
 */
package com.talletia.heartyservice.strategy;

/**
 * Holds only constants. The values 9, 11 and 26 equal APP_TYPE_NET_BUY_LOTTERY_FUND, APP_TYPE_BANK
 * and APP_TYPE_NET_PAY in DefaultStrategyProviderSettings.TypesinfoStrategy, so renumbering one
 * side alone makes the two sets disagree.
 */
public class AppTypeId {

    /** 聊天通讯   */
    public static final int CHAT_COMMUNICATION = 1;
    /** 音乐电台   */
    public static final int MUSIC_RADIO = 2;
    /** 视频播放   */
    public static final int VIDEO_PLAYBACK = 3;
    /** 安全省电   */
    public static final int SAFE_SAVING = 4;
    /** 浏览器   */
    public static final int BROWSER = 5;
    /** 输入法一键换行，一键转码，语音输入   */
    public static final int TYPEWRITING = 6;
    /** 相机拍照   */
    public static final int CAMERA_SHOOTING = 7;
    /** 照片美化   */
    public static final int PHOTO_BEAUTIFICATION = 8;
    /** 网络购彩理财   */
    public static final int ONLINE_LOTTERY_FUND = 9;
    /** 工具   */
    public static final int TOOL = 10;
    /** 银行   */
    public static final int BANK = 11;
    /** 日历提醒   */
    public static final int CALENDAR_SNOOZE = 12;
    /** 天气   */
    public static final int WEATHER = 13;
    /** 医疗健康   */
    public static final int MEDICAL_HEALTH = 14;
    /** 运动健身   */
    public static final int SPORTS_FITNESS = 15;
    /** 壁纸主题   */
    public static final int WALLPAPER_THEME = 16;
    /** 新闻周刊   */
    public static final int JOURNALISM = 17;
    /** 漫画电子书   */
    public static final int COMIC_EBOOK = 18;
    /** 地图导航   */
    public static final int MAP_NAVIGATION = 19;
    /** 旅游订票   */
    public static final int TRAVEL_TICKET_HOTEL = 20;
    /** 咨询计算   */
    public static final int CONSULT_CALCULATION = 21;
    /** 游戏   */
    public static final int GAME = 22;
    /** 股票看盘   */
    public static final int STOCK_KANPAN = 23;
    /** 网络传输   */
    public static final int NETWORK_TRANSMISSION = 24;
    /** 论坛社区   */
    public static final int FORUM_COMMUNITY = 25;
    /** 网络支付   */
    public static final int NETWORK_PAYMENT = 26;
    /** 手电筒   */
    public static final int FLASHLIGHT = 27;
    /** 剪辑录制编辑   */
    public static final int EDITING_RECORD_EXAMINATION = 28;
    /** 红包特权   */
    public static final int GRAB_RED_ENVELOPE = 29;
    /** 行业定制   */
    public static final int INDUSTRY_CUSTOMIZATION = 30;

    /** 内测工具  */
    public static final int TEST_TOOL = 31;

    /** 特殊保护  */
    public static final int SPECIAL_PROTECTION = 0;
    /** 其它   */
    public static final int OTHER = 0xFF;

}
