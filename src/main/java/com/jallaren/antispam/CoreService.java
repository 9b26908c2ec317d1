/*
 * Runs the anti-spam background work for a hosting service. init builds the settings, the
 * harassment controller and handler, the shared RequestManager and an empty value document, copies
 * the bundled data files, then schedules the policy alarm. When the service is started with an
 * "action" extra equal to the policy alarm action, handleStart runs UpdateThread, which submits
 * the database update and yellow-page download once the stored next-link time has passed and then
 * books the next alarm seven days ahead. Network results come back through the handler, which
 * cancels requests, chains the configuration update or moves the request queue on. init must run
 * before handleStart, because it creates the settings, values and dataManager that the other
 * methods use.
 */
package com.jallaren.antispam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jallaren.antispam.adapter.AntiHarassNotifyInterface;
import com.jallaren.antispam.adapter.AntiSpamAdapter;
import com.jallaren.antispam.common.CommonHelper;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.update.ConfigUpdateThread;
import com.jallaren.antispam.controller.AntiHarassController;
import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.net.RequestManager;
import com.jallaren.antispam.xml.LoggedXmlDocument;
import com.jallaren.antispam.prefs.SpamSettings;

import java.io.IOException;

public class CoreService
{
  /**
   * Static, so the last computed policy time is shared by every CoreService instance.
   */
  private static long policyTime = 0;
  private long spamRequestId = -1;
  private long yellowPageRequestId = -1;
  private static RequestManager dataManager;
  private SpamSettings settings;
  private Context context;
  private LoggedXmlDocument values;
  private static long lastTime = 0;
  private Intent intent;
  private AntiHarassNotifyInterface notifyCallback;
  /**
   * Built without a Looper, so it is bound to the thread that constructs this CoreService and runs
   * its callbacks there.
   */
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case Value.NET_MSG_VALUE: 
        {
          // request type 5 is the one started by the update thread
          int type = msg.arg1;
          int data = msg.arg2;
          if (type == Value.NET_DBUPDATE)
          {
            if (data == Value.SEND_SMS_MSG_TYPE)
            { dataManager.cancelRequest(yellowPageRequestId); }
            else if (data == Value.PROMPT_MSG_TYPE)
            { dataManager.cancelRequest(yellowPageRequestId); }
          }
          else if (data == Value.PROMPT_MSG_TYPE)
          { dataManager.cancelRequest(spamRequestId); }
          break;
        }
        // After a yellow-page download, a ConfigUpdateThread is started with this same handler, so
        // its completion comes back as YELLOW_PAYE_UPDATE_FINISH below.
        case Value.YELLOW_PAYE_DOWNLOAD_FINISH: 
        {
          new ConfigUpdateThread(context, settings, handler).start();
          break;
        }
        case Value.YELLOW_PAYE_UPDATE_FINISH: 
        {
          // trigger application configuration update
          CommonHelper.applyUpdateConfig(context, values, -1, true);
          break;
        }
        // Lets the request manager start its next queued request.
        case Value.WAP_CHECK_FINISH: {
          dataManager.proceedNext();
          break;
        }
      }
    }
  };

  
  public CoreService(Context ctx, Intent service, AntiHarassNotifyInterface callback) {
	  this.notifyCallback = callback;
	  this.context = ctx;
	  this.intent = service;
  }

  private class UpdateThread extends Thread
  {
    @Override
    public void run()
    {
      // If the stored next-link time is still ahead, nothing is submitted and the alarm is left as
      // it is.
      if (CommonHelper.currentMillis() >= settings.getPolicyNextLinkMillis())
      {
        Log.e("CoreService", "start NET_DBUPDATE");
        if(AntiSpamAdapter.getAntiSpamAdapter()!=null && AntiSpamAdapter.getAntiSpamAdapter().canConnectToServer()){
        	yellowPageRequestId = dataManager.submit(Value.NET_DBUPDATE, handler, values, true);
        	Log.e("CoreService","start updateYellowPage" ); 
        	startYellowPageDownload();
        }

        // Reached whether or not a connection was allowed, so a blocked run still pushes the next
        // attempt seven days out.
        policyTime = CommonHelper.timeAfterDaysAt(7, getPolicyKey());
        scheduleAlarm(AntiSpamAdapter.ALARM_ACTION_POLICY, policyTime);
      }
    }
  }

  private void scheduleAlarm(String action, long triggerAtTime)
  {
    // Only the policy action is saved to settings, so refreshPolicyTime and UpdateThread see the
    // same time after a restart.
    if (AntiSpamAdapter.ALARM_ACTION_POLICY.equals(action))
    {
      settings.setNextLinkMillis(triggerAtTime);
    }

    // With no intent, only the setting is saved and no alarm is set.
    if (intent != null) {
      intent.putExtra("action", action);
      PendingIntent pendingIntent = PendingIntent.getService(context, 0,
          intent, 0);
      AlarmManager alarmMg = (AlarmManager) context
          .getSystemService(Context.ALARM_SERVICE);
      // Request code 0 and the same intent give the same PendingIntent each time, so cancelling
      // first leaves a single pending alarm.
      alarmMg.cancel(pendingIntent);
      alarmMg.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
    }

  }

  private void startYellowPageDownload()
  {
	// When auto-update of region data is off, neither the flag nor the request is set.
	if (!settings.isAutoUpdateRegionData()) return;
	
    // The flag is written into the value document that is shared with the database update request
    // just submitted.
    values.values.put("isDownLoad", true);
    dataManager.submit(Value.NET_YELLOW_PAGES_UPDATE, handler, values, true);
  }

  private String getPolicyKey()
  {
    // Used as the time-of-day argument to timeAfterDaysAt when the next policy run is computed.
    return CommonHelper.randomTimeString(9, 21);
  }

  private void refreshPolicyTime()
  {
    // Zero means no time has been stored yet, so a first time seven days ahead is picked and
    // saved; otherwise the stored time is reused even if it has already passed.
    if (settings.getPolicyNextLinkMillis() == 0)
    {
      policyTime = CommonHelper.timeAfterDaysAt(7, getPolicyKey());
      settings.setNextLinkMillis(policyTime);
    }
    else
    {
      policyTime = settings.getPolicyNextLinkMillis();
    }
    scheduleAlarm(AntiSpamAdapter.ALARM_ACTION_POLICY, policyTime);
  }

  public void init()
  {
    settings = new SpamSettings(context);
    
    new AntiHarassController(context, notifyCallback);
    
    AntiHarassHandler.getInstance(context); 
    
    values = new LoggedXmlDocument(new ContentValues());
    CoreService.dataManager = RequestManager.getInstance(context);

    // An IOException is only printed, so init still goes on to schedule the policy alarm.
    try {
      DataFileInstaller.initDataFiles(context);
      DataFileInstaller.initDatabases(context);
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    
    refreshPolicyTime();
  }

  public void handleStart(Intent intent, int startId)
  {
    if (intent != null)
    {
      Bundle pebundle = intent.getExtras();
      // Starts without extras are ignored; only the policy action starts an UpdateThread, and any
      // other action does nothing.
      if (pebundle != null)
      {
        Log.e("CoreServixe", "intent.getExtra = "
            + pebundle.getString("action"));
        if (pebundle.getString("action").equals(
            AntiSpamAdapter.ALARM_ACTION_POLICY))
        {
          new UpdateThread().start();
        }
      }
    }
  }
  
  public void destroy() {

  }
}
