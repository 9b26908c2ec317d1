/*
 * Posts and cancels the app's notifications, one slot per notification type. Every public
 * sendNotification overload ends in the private six-argument one. That method checks the type and
 * text, picks a channel, icon and tap intent, builds the Notification, applies type-specific
 * flags, layout and style, creates the channel and posts. The post id is a fixed base plus the
 * type, so a new notification of a type replaces the previous one, and cancelNotification rebuilds
 * the same id and tag to remove it. getInstance lazily builds one instance on the application
 * context.
 */
package com.talletia.heartyservice.indicator;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

/**
 * 通知栏管理类
 */
@SuppressLint("NewApi")
public class HSNotificationManager {

    private static final String TAG = "HSNotificationManager";
    
    private Context mContext;
    private NotificationManager mNotificationManager;
    private static HSNotificationManager mInstance;

    /**
     * Default tag; it is only compared against NOTIFY_TAG_MFV_9 and never passed to notify, so
     * these notifications are posted without a tag.
     */
    private static final String NOTIFY_TAG = "MFV_ONGOING_EVENT";
    public static final String CHANNEL_ID = "com.talletia.heartyservice";
    /**
     * Tag for the traffic-info notification on MFV 9.0 and up; a tagged notification is cancelled
     * only with the same tag and id, so cancelNotification passes it too.
     */
    private static final String NOTIFY_TAG_MFV_9 = "CELL_PHONE_DATA";//mfv 9.0
    public static final String CHANNEL_ID_NO_SOUND = "com.talletia.heartyservice.no.sound";
    public static final String CHANNEL_ID_NO_SOUND_LOCK_SCREEN_FILTER = "com.talletia.heartyservice.no.sound.lock.screen.filter";
    public static final String CHANNEL_ID_NO_SOUND_NEW = "com.talletia.heartyservice.no.sound.new";

    public static final String CHANNEL_ID_NO_SOUND_NEW_CLEAR = "com.talletia.heartyservice.no.sound.new.clear";
    
    /**
     * Upper bound of valid types: sendNotification accepts 1 through 18 and rejects TYPE_BASE.
     */
    private static final int TYPE_MAX = 18;
    public static final int TYPE_BASE = 0;               // 基数
    public static final int TYPE_INTERCEPT_MMS = 1;      // 拦截短信
    public static final int TYPE_INTERCEPT_PHONE = 2;    // 拦截电话
    public static final int TYPE_PRIVACY_SPACE = 3;      // 私密空间
    public static final int TYPE_VIRUS = 4;              // 杀毒
    public static final int TYPE_PERMISSION_MANAGER = 5; // 权限管理
    public static final int TYPE_PERMISSION_SENSITIVE = 6; // 敏感权限
    public static final int TYPE_VERSION_UPDATE = 7;     // 版本更新
    public static final int TYPE_NET_TRAFFIC_EXCESS = 8; // 流量用量信息
    public static final int TYPE_INTERCEPT_AD = 9;       // 拦截广告通知
    public static final int TYPE_AUTO_LAUNCH_APP = 10;   // 拦截自动启动应用通知
    public static final int TYPE_NET_TRAFFIC_INFO = 11;  // 流量信息通知
    public static final int TYPE_SPEED_UP = 12;              // 加速
    public static final int TYPE_AUTO_LAUNCH_APP_RELATED = 13;   //关联启动应用通知
    public static final int TYPE_CLEAR = 14;              // 清理提示	
    public static final int TYPE_NET_TRAFFIC_SCREEN_LOCK = 15; // 流量提示（锁屏）
    public static final int TYPE_NET_TRAFFIC_DAY_WARN = 16; // 流量日提醒
    public static final int TYPE_NET_TRAFFIC_OFF_PEEK_WARN = 17; // 流量闲时提醒
    public static final int TYPE_LEFT_ROM_SPACE = 18;    // 清理剩余空间 

    public HSNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static HSNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSNotificationManager(HeartyServiceApp.getDefault());
        }
        return mInstance;
    }


    /**
     * send notification by the notification bean 
     *
     * @param notificationItem  NotificationItem
     */
    public void sendNotification(NotificationItem notificationItem) {
        // Passes the item's own sound flag; the shorter public overloads below always send without
        // sound.
        int notificationType = notificationItem.getNotificationType();
        String title = notificationItem.getTitle();
        String content = notificationItem.getContent();
        PendingIntent pendingIntent = notificationItem.getPendingIntent();
        int number = notificationItem.getNumber();
        boolean needSound = notificationItem.isShowSound();
        sendNotification(notificationType, title, content, pendingIntent, number, needSound);
    }
    
    public void sendNotification(int notificationType, String title, String content) {
        // A null intent and a zero count mean the main-activity intent is used and no count is
        // shown.
        sendNotification(notificationType, title, content, null, 0);
    }

    public void sendNotification(int notificationType, String title, String content,
                                        PendingIntent pendingIntent) {
        sendNotification(notificationType, title, content, pendingIntent, 0);
    }

    public void sendNotification(int notificationType, String title, String content,
                                        PendingIntent pendingIntent, int number) {
        sendNotification(notificationType, title, content, pendingIntent, number, false);
    }

    /**
     * send notification by the function module 
     * @param notificationType  int
     * @param title  String
     * @param content  String
     * @param pendingIntent  PendingIntent
     * @param number  int
     * @param needSound  boolean
     */
    @SuppressWarnings("deprecation")
    private void sendNotification(int notificationType, String title, String content,
                                         PendingIntent pendingIntent, int number, boolean needSound) {

        Log.i(TAG, "sendNotification____notificationType=" + notificationType);

        // Example: type 0 or 19 throws, type 18 is accepted. These checks run before the try, so
        // they reach the caller, while failures in building or posting are only logged.
        if (notificationType <= TYPE_BASE || notificationType > TYPE_MAX) {
            throw new IllegalArgumentException("ERR: HeartyService Notification type is error!!!");
        }

        if (title == null) {
            throw new IllegalArgumentException("ERR: HeartyService Notification title is null!!!");
        }

        if (content == null) {
            throw new IllegalArgumentException("ERR: HeartyService Notification content is null!!!");
        }

        // A caller's intent wins; otherwise every type gets the same main-activity intent.
        if (pendingIntent == null) {
            pendingIntent = getPendingIntentByType(notificationType);
        }

        try {
            Notification.Builder notifyBuilder;
            int smallIconResId = getSmallIconResId(notificationType);

            String tag = NOTIFY_TAG;
            // TYPE_CLEAR gets its own channel, the permission-manager and related-auto-launch
            // types share the lock-screen-filter channel, and every other type uses the general
            // no-sound channel.
            String channelId = CHANNEL_ID_NO_SOUND_NEW;
            String channelName = mContext.getString(R.string.notification_type_normal);
            if (notificationType == TYPE_CLEAR) {
                channelId = CHANNEL_ID_NO_SOUND_NEW_CLEAR;
                channelName = mContext.getString(R.string.clear_space);
            } else if (notificationType == TYPE_PERMISSION_MANAGER
                    || notificationType == TYPE_AUTO_LAUNCH_APP_RELATED) {
                channelId = CHANNEL_ID_NO_SOUND_LOCK_SCREEN_FILTER;
                channelName = mContext.getString(R.string.notification_type_lock_screen_filter);
            }
            Log.i(TAG, "sendNotification____notify Builder channelId = " + channelId);
            notifyBuilder = new Notification.Builder(mContext, channelId);
            notifyBuilder.setSmallIcon(smallIconResId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            // Zero or a negative count shows no content info; a count of 3 shows "3".
            if (number > 0) {
                notifyBuilder.setContentInfo("" + number);
            }

            Notification notify;
            // build() is used from API 17 on; below that the older getNotification is called.
            if (Build.VERSION.SDK_INT >= 17) {
                notify = notifyBuilder.build();
            } else {
                notify = notifyBuilder.getNotification();
            }
            if (needSound) {
                // Sets the defaults to sound only; without needSound the defaults from build() are
                // kept.
                notify.defaults = Notification.DEFAULT_SOUND;
            }
            if (notificationType == TYPE_NET_TRAFFIC_INFO) {
                Log.i(TAG, "SysInfo.isMFV5_0UP=" + SysInfo.isMFV5_0UP());
                if (SysInfo.isMFV5_0UP()) {
                    // Assigning the field replaces every flag build() set, including auto-cancel,
                    // so clear-all does not remove this notification and tapping it no longer
                    // dismisses it; the extra bit depends on the MFV version.
                    notify.flags = Notification.FLAG_NO_CLEAR | 0x10000000;
                } else {
                    notify.flags = Notification.FLAG_NO_CLEAR | 0x80000000;
                }
                if (SysInfo.isMFV9_0UP()) {
                    notifyBuilder.setStyle(null).setShowWhen(false);
                    RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.net_traffic_notification_layout);
                    String msg;
                    // Example: content "12MB/30MB/18MB/x" becomes "12MB  30MB  18MB"; parts after
                    // the third are dropped, and content without a slash is shown whole.
                    String[] messages = content.split("/");
                    StringBuilder sb = new StringBuilder();
                    if (messages.length > 0) {
                        sb.append(messages[0]);
                    }
                    if (messages.length > 1) {
                        sb.append("  ").append(messages[1]);
                    }
                    if (messages.length > 2) {
                        sb.append("  ").append(messages[2]);
                    }
                    msg = sb.toString();
                    remoteViews.setTextViewText(R.id.message1, msg);
                    notifyBuilder.setContent(remoteViews);
                    // Switching the tag marks this notification for the rebuild below and for a
                    // tagged post.
                    tag = NOTIFY_TAG_MFV_9;
                }
            }
            if (notificationType == TYPE_LEFT_ROM_SPACE) {
                if (SysInfo.isMFV5_0UP()) {
                    // Same flag replacement as the traffic-info case, so the low-space notice also
                    // can't be cleared by the user.
                    notify.flags = Notification.FLAG_NO_CLEAR | 0x10000000;
                } else {
                    notify.flags = Notification.FLAG_NO_CLEAR | 0x80000000;
                }
            }
            
            // BigTextStyle for the daily traffic warning
            if (notificationType == TYPE_NET_TRAFFIC_DAY_WARN){
                Log.i(TAG, "sendBigTextStyleNotification____notify");
                // The expanded view repeats the title and shows the full content text.
                Notification.BigTextStyle style = new Notification.BigTextStyle();

                style.setBigContentTitle(title);
                style.bigText(content);
                notifyBuilder.setStyle(style).setShowWhen(false);
            }
            // The layout and style above were set after build(), so build again and keep flags.
            if (notificationType == TYPE_NET_TRAFFIC_DAY_WARN || NOTIFY_TAG_MFV_9.equals(tag)) {
                Notification rebuilt = notifyBuilder.build();
                // Copies flags and sound defaults from the first build so they survive the
                // rebuild.
                rebuilt.flags = notify.flags;
                rebuilt.defaults = notify.defaults;
                notify = rebuilt;
            }
            Log.i(TAG, "sendNotification____notify channelId = " + channelId);
            // Created on every send; for a channel id that already exists, the system keeps the
            // existing importance and the user's settings.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
            if (NOTIFY_TAG_MFV_9.equals(tag)) {
                // A tagged and an untagged notification with the same id are separate slots, so
                // type 11 on MFV 9.0 is removed only by the tagged cancel.
                mNotificationManager.notify(tag, 2130838197 + notificationType, notify);
            } else {
                mNotificationManager.notify(2130838197 + notificationType,
                        notify); // will cover the same notification
            }
        } catch (Exception e) {
            // Any build or post failure, such as a missing resource, is only logged and the caller
            // is not told.
            Log.d(TAG, "test notification exception=" + e);
        }
    }

    /**
     * cancel notification 
     * @param notificationType int
     */
    public void cancelNotification(int notificationType) {
        Log.i(TAG, "cancelNotification____notificationType=" + notificationType);
        String tag = NOTIFY_TAG;
        // Mirrors the tag choice in sendNotification: only the traffic-info type on MFV 9.0 and up
        // is tagged, and the two places must change together.
        if (notificationType == TYPE_NET_TRAFFIC_INFO
                && SysInfo.isMFV9_0UP()) {
            tag = NOTIFY_TAG_MFV_9;
        }
        if (NOTIFY_TAG_MFV_9.equals(tag)) {
            mNotificationManager.cancel(tag, 2130838197 + notificationType);//mfv9.0
        } else {
            mNotificationManager.cancel(2130838197 + notificationType);
        }
    }

    /**
     * Deleting a channel that sendNotification still uses re-creates it on the next send of a type
     * mapped to it.
     */
    public void deleteNotificationChannel(String notificationChannel){
        mNotificationManager.deleteNotificationChannel(notificationChannel);
    }

    public NotificationChannel getNotificationChannel(String notificationChannelId){
        return mNotificationManager.getNotificationChannel(notificationChannelId);
    }


    //get the small icon of notification
    private int getSmallIconResId(int notificationType){
        // Types without a case below, such as 7, 9 and 12, keep this default icon.
        int resId = R.drawable.account_circle;
        switch (notificationType) {
            case TYPE_INTERCEPT_MMS:
                resId = R.drawable.sms_disturb;
                break;
            case TYPE_INTERCEPT_PHONE:
                resId = R.drawable.phone_disturb;
                break;
            case TYPE_PRIVACY_SPACE:
                resId = R.drawable.privacy;
                break;
            case TYPE_VIRUS:
                resId = R.drawable.virus_scan;
                break;
            case TYPE_PERMISSION_MANAGER:
            case TYPE_PERMISSION_SENSITIVE:
                resId = R.drawable.permission;
                break;
            case TYPE_NET_TRAFFIC_EXCESS:
            case TYPE_NET_TRAFFIC_INFO:
            case TYPE_NET_TRAFFIC_SCREEN_LOCK:
            case TYPE_NET_TRAFFIC_DAY_WARN:
            case TYPE_NET_TRAFFIC_OFF_PEEK_WARN:
                resId = R.drawable.data_manager;
                break;
            case TYPE_AUTO_LAUNCH_APP:
            case TYPE_AUTO_LAUNCH_APP_RELATED:
                resId = R.drawable.auto_start_apps_manager;
                break;
            case TYPE_CLEAR:
            case TYPE_LEFT_ROM_SPACE:
                resId = R.drawable.clean;
            default:
                break;
        }
        return resId;
    }

    // get the PendingIntent of notification which will start a Activity
    private PendingIntent getPendingIntentByType(int notificationType) {
        // The type argument is not read: every type gets this same intent.
        Intent intent = new Intent();

        // start in a new task and clear the activities above the target
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setAction(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Together with CLEAR_TOP, a running main activity at the top is reused and gets the
        // intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setComponent(new ComponentName(mContext,
                            HeartyServiceMainActivity.class));

        // The fixed request code together with FLAG_UPDATE_CURRENT reuses the PendingIntent from
        // the previous call, so notifications built with that earlier default intent still
        // open the main activity.
        return PendingIntent.getActivity(mContext, R.drawable.notification_icon, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
