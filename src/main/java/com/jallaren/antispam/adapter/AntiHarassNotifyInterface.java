/*
 * Callback through which the service reports a notification, identified by one of the two ids
 * below.
 */
package com.jallaren.antispam.adapter;

public interface AntiHarassNotifyInterface {
	public static final int SPAM_SMS_NOTIFICATION = 432567891;
	public static final int HANGUP_CALL_NOTIFICATION = 432567892;

	public void onNotification(int notificationId);
}
