package com.talletia.heartyservice.indicator;

import android.app.PendingIntent;

/**
 * One notification for HSNotificationManager.sendNotification: its type (a TYPE_ value), texts,
 * the intent it opens (null for the main screen), the count shown and whether it sounds.
 */
public class NotificationItem {
    private int notificationType;
    private String title;
    private String content;
    private PendingIntent pendingIntent;
    private int number;
    private boolean showSound;

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public int getNumber() {
        return number;
    }

    public boolean isShowSound() {
        return showSound;
    }

    public void setShowSound(boolean showSound) {
        this.showSound = showSound;
    }
}
