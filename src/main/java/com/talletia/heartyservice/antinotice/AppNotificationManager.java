package com.talletia.heartyservice.antinotice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers for notification data. Only the per-package permission pair stores anything, in
 * settings keyed by package name.
 */
public class AppNotificationManager
{

		/**
		 * the user defined struct for app's notification message
		 *
		 */
		static class NotifyMessage
		{
			//the title of app's notification message
			public String content_title;
			//the text of app's notification message
			public String content_text;
			//the app's icon 
			public Drawable icon;
			//the time about the notification recieved time
			public String receive_time;
			//the function about user select an app's notification message
			public void openThisMessage()
			{
				
			}
		}
		
	    /**  
	     * AppNotificationManager
	     *  
	     */  
	     AppNotificationManager ()
	     {
	    	 
	     }

		 /** 
		 * get an app's notifications
		 * @param pkg the app
		 * @return all the notifications 
		 */ 
		public static ArrayList<NotifyMessage> getNotification(PackageInfo pkg)
		{
			// Each call returns a new list, so callers may modify it freely.
			ArrayList<NotifyMessage> notification = new ArrayList<NotifyMessage>();
			
			return notification;			
		} 
		
	    /** 
			 * get the recent notifications
			 * @return recent notifications 
			 */ 
		public static ArrayList<NotifyMessage> getRecentNotification() 
		{
			ArrayList<NotifyMessage> recent_notificaion = new ArrayList<NotifyMessage>();
			
			return recent_notificaion;				
		}
		
	    /** 
			 * get the recent notifications before the given time
			 * @param time the given time
			 * @return  recent notifications before the given time
			 */ 
		public static ArrayList<NotifyMessage> getRecentNotification(Date time) 
		{
			ArrayList<NotifyMessage> recent_notificaion = new ArrayList<NotifyMessage>();
			
			return recent_notificaion;				
		}
		
	    /** 
		 * get the number of the recent notifications
		 * @return  the number of the recent notifications
		 */ 
		public static String getRecentNotificationNum() 
		{
			
			// The recent count is returned as a String, while the intercepted count is an int.
			return String.valueOf(getRecentNotification().size());
		}
		
		/** 
		 * get the notifications that were intercepted
		 * @return  the notifications that were intercepted
		 */
		public static ArrayList<NotifyMessage> getInterceptNotification()
		{
			ArrayList<NotifyMessage> intercept_notification = new ArrayList<NotifyMessage>();
			
			return intercept_notification;
		}
		
		/** 
		 * get the the notifications be intercepted before the given time
		 * @param time the given time
		 * @return  the notifications be intercepted before the given time
		 */
		public static ArrayList<NotifyMessage> getInterceptNotification(Date time)
		{
			ArrayList<NotifyMessage> intercept_notification = new ArrayList<NotifyMessage>();
			
			return intercept_notification;
		}
		
		/** 
		 * get the number of the intercepted notifications
		 * @return  the number of the intercepted notifications
		 */
		public static int getInterceptNotificationNum()
		{
			
			return getInterceptNotification().size();
		}
		
		/** 
		 * set the state of whether an app can receive notification
		 *@param bOpen false for canot receive notification,and true for can receive notification 
		 *@param pkg an app
		 */
		public static void setNotificationEnable(boolean bOpen, PackageInfo pkg)
		{
			setPkgNotifyPermission(HeartyServiceApp.getDefault(), bOpen, pkg.packageName);
		}
		
		/** 
		 * delete the notifications of an app 
		 */
		public static boolean deleteNotification()
		{
			
			return true;
		}
		
		 /** 
		 * set the state of whether the app's notification can receive
		 *@param bPermission true or false
		 */
		public static void setPkgNotifyPermission(Context mContext, boolean bPermission, String pkgName)
		{
			// The key is the package name with "anti_notice" appended, for example
			// "com.example.appanti_notice". getPkgNotifyPermission must build the same key.
			String queryStr = pkgName + "anti_notice";		
			SettingUtils.putBooleanSetting(mContext, queryStr, bPermission);
		}
		
		 /** 
		 * get  the state of whether the app's notification can receive
		 * @return true or false
		 */
		public static boolean getPkgNotifyPermission(Context mContext, String pkgName)
		{
			// apps may post notifications unless the setting says otherwise
			String queryStr = pkgName + "anti_notice";
			// A package with no stored value is allowed.
			return SettingUtils.getBooleanSetting(mContext, queryStr, true);		
		}
		

}
