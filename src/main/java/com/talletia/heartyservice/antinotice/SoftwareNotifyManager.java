/*
 * Lists the installed non-system apps in an expandable list, split into apps whose notifications
 * are allowed and apps whose notifications are not. The activity builds a flat list of NotifyGroup
 * rows in this order: a title row for the allowed section, one row per allowed package, then a
 * title row for the other section and its packages. The package list is gathered into a shared
 * field under a lock and then filtered by asking AppNotificationManager for each package's
 * notification permission. Each resume starts a background task that rebuilds the rows and an
 * adapter, and the adapter is attached to the list on the UI thread.
 */
package com.talletia.heartyservice.antinotice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SoftwareNotifyManager extends ZTEMiFavorActivity implements View.OnClickListener
{
	/**
	 * One row of the flat list. When isTitle is set, only titleName is filled. Otherwise the row
	 * is an app row carrying its package, notification messages and description text. isPermission
	 * tells which section the row belongs to.
	 */
	public static class NotifyGroup
	{
		public boolean isTitle = false;
		public boolean isPermission = false;
		public ArrayList<AppNotificationManager.NotifyMessage> notifyInfo = new ArrayList<AppNotificationManager.NotifyMessage>();
		public String titleName = null;
		public String des = null;
		public PackageInfo pkgInfo = null;
		
	}
	
	private ExpandableListView list;
	private LinearLayout title_bar = null;
	private LinearLayout setting_icon = null;
	private Context mContext;
	/**
	 * Filled on first use by getEnableNotifyPackages and then reused, so it keeps the packages
	 * found at that first fill for the life of this activity.
	 */
	private ArrayList<PackageInfo> enableNotifyPackages = null;
	/**
	 * Guards the rebuild of enableNotifyPackages, which can run on the UI thread from onCreate or
	 * on a pool thread from LoadingAppsTask.
	 */
	private final Object sLock = new Object();
	private NotifyGroupAdapter listAdapter = null;
	private AppNotificationManager mAppNotificationManager;
	private String TAG = "SoftwareNotifyManager";
	private ArrayList<NotifyGroup> mGroups = null;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_notify_manager);
		initTitleBar();
		list = (ExpandableListView) this.findViewById(R.id.list);	
		list.setGroupIndicator(null);
		mGroups = new ArrayList<NotifyGroup>();
		mContext = this;
		// Builds the rows synchronously on the UI thread, which also fills enableNotifyPackages;
		// the task started from onResume later replaces mGroups.
		mGroups = getNotifyGroup();
        mAppNotificationManager = new AppNotificationManager();
		
	}
	
	private void initTitleBar()
	{
		title_bar = (LinearLayout) this.findViewById(R.id.manager_back_icon);
		title_bar.getBackground().setAlpha(38);
		title_bar.setOnClickListener(this);
		setting_icon = (LinearLayout) this.findViewById(R.id.manager_setting_icon);
	    setting_icon.getBackground().setAlpha(38);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();     
       loadData();
	}
	
	public void loadData()
	{
		// Runs on the thread pool executor so the load does not queue behind other AsyncTasks on
		// the default serial executor.
		new LoadingAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
    /**  
     * Closes the screen when the back icon is tapped.
     */  
     @Override
     public void onClick(View v) 
     {
    	 // Only the back icon is registered with this listener; setting_icon gets no click handler
    	 // here.
    	 if(v == title_bar)
    	 {
    		 finish();
    	 }
     }

 	  public boolean deleteItem(int groupPostion, int childPosition)
 	  {
 			
 		return true;
 	  }
 	  
      /**
       * Each title count comes from separate filtering passes. getPermissionNotifyNum filters
       * twice and the loop filters once more, and the other section repeats this, so every
       * package's permission is queried six times per build; with 10 packages that is 60 lookups.
       */
      private ArrayList<NotifyGroup> getNotifyGroup() 
      {
    	  ArrayList<NotifyGroup> groups = new ArrayList<NotifyGroup>();
          NotifyGroup group = new NotifyGroup(); 
          group.isTitle = true;
          group.isPermission = true;
          group.titleName = getResources().getString(R.string.notify_permission_title, getPermissionNotifyNum());
          groups.add(group);
          for(PackageInfo pkg: getPermissionNotify())
          {
        	  NotifyGroup tempGroup = new NotifyGroup();
        	  tempGroup.isTitle = false;
        	  tempGroup.isPermission = true;
        	  tempGroup.pkgInfo = pkg; 
        	  tempGroup.notifyInfo = AppNotificationManager.getNotification(pkg);
        	  tempGroup.des = getResources().getString(R.string.recent_notify_message_num, (getRecentNotices(pkg)));
        	  groups.add(tempGroup);
          }
          NotifyGroup group1 = new NotifyGroup(); 
          group1.isTitle = true;
          group1.isPermission = false;
          group1.titleName = getResources().getString(R.string.notify_not_permission_title, getNotPermissionNotifyNum());
          groups.add(group1);
          for(PackageInfo pkg: getNotPermissionNotify())
          {
        	  NotifyGroup tempGroup = new NotifyGroup();
        	  tempGroup.isTitle = false;
        	  tempGroup.isPermission = false;
        	  tempGroup.pkgInfo = pkg; 
        	  tempGroup.notifyInfo = AppNotificationManager.getNotification(pkg);
        	  tempGroup.des = getResources().getString(R.string.recent_notify_message_num, (getRecentNotices(pkg)));
        	  groups.add(tempGroup);
          }          
          return groups;
      }
      
      private int getRecentNotices(PackageInfo pkg)
      {
    	  return 0;
      }
      
      private int getPermissionNotifyNum()
      {
    	  // getPermissionNotify always returns a new list, never null, so the null branch is not
    	  // taken and the list is built twice here.
    	  return (getPermissionNotify() == null ? 0 : getPermissionNotify().size());
      }
      
      private int getNotPermissionNotifyNum()
      {
      	  return (getNotPermissionNotify() == null ? 0 : getNotPermissionNotify().size());
      }
      
      private ArrayList<PackageInfo> getPermissionNotify()
      {
    	  ArrayList<PackageInfo> permissionNotify = new ArrayList<PackageInfo>();
    	  if(enableNotifyPackages == null)
    	  {
    		  getEnableNotifyPackages();
    	  }
    	  
    	  // After the null check this field has been set by getEnableNotifyPackages, so the loop
    	  // walks the full filtered package list; the read happens outside sLock.
    	  for(PackageInfo pkg : enableNotifyPackages)
    	  {
    		  if(isPermission(pkg))
    		  {
    			  permissionNotify.add(pkg);
    		  }
    	  }
    	  return permissionNotify;
      }
      
      private ArrayList<PackageInfo> getNotPermissionNotify()
      {
    	  ArrayList<PackageInfo> notPermissionNotify = new ArrayList<PackageInfo>();
    	  if(enableNotifyPackages == null)
    	  {
    		  getEnableNotifyPackages();
    	  }
    	  
    	  for(PackageInfo pkg : enableNotifyPackages)
    	  {
    		  // Exact complement of the test in getPermissionNotify, so a package lands in one
    		  // section as long as its permission answer is the same in both passes.
    		  if(!isPermission(pkg))
    		  {
    			  notPermissionNotify.add(pkg);
    		  }
    	  }    	  
    	  return notPermissionNotify;
      }
      
      boolean isPermission(PackageInfo pkg)
      {
    	  return AppNotificationManager.getPkgNotifyPermission(mContext, pkg.packageName);
      }
      
  	private void getEnableNotifyPackages()
	{
	
    	synchronized (sLock) 
    	{
			// Flags 0 asks only for basic package info, which is enough for the applicationInfo
			// checks below.
			List<PackageInfo> sourcePackages = getPackageManager()
					.getInstalledPackages(0);

			 enableNotifyPackages = new ArrayList<PackageInfo>();
			
			// skip system apps, this app, the bundled QQ app and the built-in package
			for (PackageInfo pi : sourcePackages)
			{
				// A set FLAG_SYSTEM bit marks a preinstalled system app, which is left out of both
				// sections.
				if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
				{
					continue;
				}
				if ("com.talletia.heartyservice".equals(pi.applicationInfo.packageName))
				{
					continue;
				}
				if ("com.tencent.android.qqplaza4zte".equals(pi.applicationInfo.packageName))
				{
					continue;
				}

				if (StringUtils.stringEquals(pi.applicationInfo.packageName, HeartyServiceIntent.BUILT_IN_PACKAGE))
				{
					continue;
				}
				enableNotifyPackages.add(pi);
			}	
    	}
	}
 
  	private class LoadingAppsTask extends AsyncTask<Void, Integer, NotifyGroupAdapter>  
  	{
  		private Context mContext = null;
  
  		private LoadingAppsTask(Context cxt)
  		{
  			mContext = cxt;

  		}
  
  		private void getApps()
  		{		
  			// onCreate normally fills the list first, so after that this check does nothing.
  			if (enableNotifyPackages == null)
  			{    				
  				getEnableNotifyPackages();
  			}
  			
  		}
  		
  		@Override
  		protected void onPreExecute() 
  		{  
  			super.onPreExecute();
  		}

  		@Override
  		protected NotifyGroupAdapter doInBackground(Void... unused) 
  		{
  			getApps();
  			// The groups are rebuilt on each load so permission changes show on resume.
  			mGroups = getNotifyGroup();
  			// The adapter is built off the UI thread from the fresh rows and is attached only in
  			// onPostExecute.
  			listAdapter = new NotifyGroupAdapter(SoftwareNotifyManager.this, mGroups);
  			return listAdapter;			
  		}
  		
  		@Override
  		protected void onPostExecute(NotifyGroupAdapter adapter)
  		{
  			super.onPostExecute(adapter);
  			// Runs on the UI thread, the only place the task touches the list view.
  			list.setAdapter(adapter);
  		}	
  	}
}
