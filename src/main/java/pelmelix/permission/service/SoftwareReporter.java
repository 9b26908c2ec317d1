/*
 * Decides when to upload the installed-app list and the collected statistics, and runs each upload
 * as a thread-pool task. Each check sets a static volatile busy flag before scheduling its task.
 * The flag is cleared at the end of the task, or at once when the check decides not to report, so
 * a call made while an upload is running does nothing. Upload times go through ActionStatsManager:
 * the app-list time advances on success or non-network failure, and the stats time only on
 * success. Request items are sent separately through reportRequests.
 */
package pelmelix.permission.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.common.ErrorCode;
import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.software.AppEntity;
import pelmelix.common.module.software.SoftwareManager;
import pelmelix.common.utils.EnvUtil;
import pelmelix.common.utils.Log;
import pelmelix.common.utils.NetworkUtil;
import pelmelix.common.utils.StringUtil;

public class SoftwareReporter
{
  private static SoftwareReporter sInstance;
  private static volatile boolean isReportingAppList = false;
  private static volatile boolean isReportingInfo = false;
  /**
   * Taken once from ReportManager in the constructor and used for every stats and request send.
   */
  private ReportChannel dataManager = null;

  private SoftwareReporter()
  {
    this.dataManager = ManagerCreatorC.getManager(ReportManager.class).getChannel();
  }

  /**
   * Copies each item field by field into a RequestRecord, passing the string fields through
   * StringUtil.assertNotNullString. Network name and type come from the device's current network
   * when the request is built, not from the item.
   */
  private RequestReport buildRequest(List<RequestItem> items)
  {
    RequestReport report = new RequestReport();
    report.records = new ArrayList();
    Iterator iterator = items.iterator();
    while (iterator.hasNext())
    {
      RequestItem item = (RequestItem)iterator.next();
      RequestRecord record = new RequestRecord();
      record.name = StringUtil.assertNotNullString(item.name);
      record.version = StringUtil.assertNotNullString(item.version);
      record.kindCode = item.kindCode;
      record.size = item.size;
      record.kind = item.kind;
      record.errorCode = item.errorCode;
      record.certMd5 = StringUtil.assertNotNullString(item.certMd5);
      record.fileName = StringUtil.assertNotNullString(item.fileName);
      record.priority = item.priority;
      record.extraInfo = StringUtil.assertNotNullString(item.extraInfo);
      record.retryCount = item.retryCount;
      record.networkName = NetworkUtil.getNetworkName();
      record.networkType = NetworkUtil.getNetworkType().value();
      record.netType = item.netType;
      record.resultCode = item.resultCode;
      record.startTime = item.startTime;
      record.endTime = item.endTime;
      record.state = item.state;
      record.flag = item.flag;
      record.url = StringUtil.assertNotNullString(item.url);
      record.count = item.count;
      report.records.add(record);
    }
    return report;
  }

  private void checkReportAppList(boolean force)
  {
    if (isReportingAppList)
    {
      Log.i("checkReportApplist", "XX try to report Applist: is busy");
      return;
    }
    isReportingAppList = true;
    final ActionStatsManager statsManager = ActionStatsManager.getInstance();
    long lastReportTime = statsManager.getLastReportAppListTime();
    boolean onWifi;
    if (NetworkUtil.getNetworkType() == ConnectionType.WIFI)
      onWifi = true;
    else
      onWifi = false;
    // The interval 604800000 ms is seven days. For example, if the last report was two days ago
    // and the device is on mobile data, the non-Wi-Fi check holds and less than a week has passed,
    // so nothing is sent unless forced.
    boolean needReport = true;
    // Skipped unless forced, a week has passed, or a new day has started on that network
    if ((DateUtils.isSameDay(new Date(), new Date(lastReportTime)) || !onWifi) && System.currentTimeMillis() - lastReportTime < 604800000L && !force)
      needReport = false;
    StringBuilder message = new StringBuilder();
    message.append("checkReportApplist() isNeedReportApplist: ");
    message.append(needReport);
    Log.i("Chord", message.toString());
    final boolean shouldReport = needReport;
    if (needReport)
      ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
      {
        @Override
        public void run()
        {
          if (shouldReport)
          {
            ReportManager reportManager = ManagerCreatorC.getManager(ReportManager.class);
            SoftwareManager softwareManager = ManagerCreatorC.getManager(SoftwareManager.class);
            ArrayList installedApps = softwareManager.getInstalledApp(121, 2);
            AtomicReference answer = new AtomicReference();
            ArrayList messages = new ArrayList();
            int result = reportManager.reportAppList(SoftwareReporter.toAppInfoList(installedApps), answer, messages);
            // On a network error the time is left unchanged, so the next check tries again. On any
            // other failure the time is advanced, so the list waits for the normal interval just
            // as after a success.
            if (result != 0)
            {
              if (ErrorCode.judgeErrorCode(result) == 0)
              {
                Log.e("checkReportApplist", "network error");
              }
              else
              {
                Log.e("checkReportApplist", "runtime error");
                statsManager.setLastReportAppListTime(System.currentTimeMillis());
              }
            }
            else
            {
              Log.i("checkReportApplist", "success");
              statsManager.setLastReportAppListTime(System.currentTimeMillis());
            }
          }
          SoftwareReporter.isReportingAppList = false;
        }
      }
      , null, 0L);
    else
      isReportingAppList = false;
  }

  /**
   * Returns true only when an upload task was scheduled. It returns false when another upload is
   * busy or when the store already shows a report today.
   */
  private boolean checkReportInfo(boolean force)
  {
    if (isReportingInfo)
    {
      Log.i("checkReportInfo", "XX try to report ActionInfo: is busy");
      return false;
    }
    isReportingInfo = true;
    long lastReportTime = ActionStatsManager.getInstance().getLastReportTime();
    boolean needReport = true;
    // At most once a day unless forced
    if (DateUtils.isSameDay(new Date(), new Date(lastReportTime)) && !force)
      needReport = false;
    StringBuilder message = new StringBuilder();
    message.append("checkReportInfo() isNeedReportSoftUsageInfo: ");
    message.append(needReport);
    Log.i("Chord", message.toString());
    final boolean shouldReport = needReport;
    if (needReport)
      ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
      {
        @Override
        public void run()
        {
          if (shouldReport)
          {
            Log.i("Chord", "checkReportInfo() report begin");
            // Runs before the collection so the root-status switch and usage entries it writes are
            // included in this same report.
            SoftwareReporter.this.reportRootStatus();
            ArrayList entries = new ArrayList();
            ActionStatsManager statsManager = ActionStatsManager.getInstance();
            ArrayList actionEntries = statsManager.collectActionEntries();
            if (actionEntries != null)
              entries.addAll(actionEntries);
            ArrayList switchEntries = statsManager.collectSwitchEntries();
            if (switchEntries != null)
              entries.addAll(switchEntries);
            ArrayList patternEntries = statsManager.collectPatternEntries();
            if (patternEntries != null)
              entries.addAll(patternEntries);
            ArrayList multiEntries = statsManager.collectMultiEntries();
            if (multiEntries != null)
              entries.addAll(multiEntries);
            ArrayList usageEntries = statsManager.collectUsageEntries();
            if (usageEntries != null)
              entries.addAll(usageEntries);
            // The action and multi stores are cleared only when sendReport returns 0. On failure
            // the data stays and is sent again with the next report.
            if (SoftwareReporter.this.sendReport(entries) == 0)
            {
              statsManager.cleanAllActionStantsData();
              statsManager.cleanMultiStats();
              statsManager.setLastReportTime(System.currentTimeMillis());
            }
            Log.i("Chord", "checkReportInfo() report end");
          }
          SoftwareReporter.isReportingInfo = false;
        }
      }
      , null, 0L);
    else
      isReportingInfo = false;
    return shouldReport;
  }

  public static synchronized SoftwareReporter getInstance()
  {
    if (sInstance == null)
      sInstance = new SoftwareReporter();
    return sInstance;
  }

  /**
   * A non-zero root status records switch 120031 and any other status clears it. Status 1 records
   * switch 120032 and any other status clears it. Usage 120033 is set to 2 on every call.
   */
  private void reportRootStatus()
  {
    int rootStatus = EnvUtil.getRootStatus();
    int j;
    boolean bool;
    if (rootStatus != 0)
      j = 1;
    else
      j = 0;
    if (rootStatus == 1)
      bool = true;
    else
      bool = false;
    if (j != 0)
      ActionStatsManager.recordSwitch(120031);
    else
      ActionStatsManager.clearSwitch(120031);
    if (bool)
      ActionStatsManager.recordSwitch(120032);
    else
      ActionStatsManager.clearSwitch(120032);
    ActionStatsManager.recordUsage(120033, 2);
  }

  /**
   * Returns -6 without sending when there are no entries. Otherwise it returns the channel's send
   * result, which checkReportInfo treats as success only when it is 0.
   */
  private int sendReport(ArrayList<StatItem> entries)
  {
    if ((entries == null) || (entries.size() <= 0))
      return -6;
    ReportRequest request = ReportRequests.create(268435458);
    HashMap data = new HashMap(2);
    data.put("suikey", this.dataManager.getStatsKey());
    data.put("vecsui", entries);
    request.data = data;
    return this.dataManager.send(request);
  }

  /**
   * Each app goes through toAppInfo, so a null element in the input becomes a null element in the
   * result.
   */
  public static List<AppInfo> toAppInfoList(List<AppEntity> apps)
  {
    ArrayList appInfos = new ArrayList();
    Iterator iterator = apps.iterator();
    while (iterator.hasNext())
      appInfos.add(toAppInfo((AppEntity)iterator.next()));
    return appInfos;
  }

  public void checkAndReport(boolean force)
  {
    checkReportAppList(force);
    checkReportInfo(force);
  }

  public void checkAndReportDefault()
  {
    checkAndReport(false);
  }

  /**
   * The null or empty check runs inside the task, so the call always schedules work. The send
   * result is not used.
   */
  public void reportRequests(final List<RequestItem> items)
  {
    ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
    {
      @Override
      public void run()
      {
        if ((items != null) && (items.size() > 0))
        {
          ReportRequest request = ReportRequests.create(268435457);
          HashMap data = new HashMap(3);
          data.put("phonetype", SoftwareReporter.this.dataManager.getPhoneType());
          data.put("userinfo", SoftwareReporter.this.dataManager.getUserInfo());
          data.put("req", SoftwareReporter.this.buildRequest(items));
          request.data = data;
          SoftwareReporter.this.dataManager.send(request);
        }
      }
    }
    , null, 0L);
  }

  /**
   * Null strings become empty strings. The signature MD5 is read from getCertMD5 as well, so it
   * always equals certMd5. isSystem is 1 or 0, and extraInfo is always empty.
   */
  public static AppInfo toAppInfo(AppEntity app)
  {
    if (app == null)
      return null;
    AppInfo info = new AppInfo();
    String packageName;
    if (app.getPackageName() == null)
      packageName = "";
    else
      packageName = app.getPackageName();
    info.packageName = packageName;
    String appName;
    if (app.getAppName() == null)
      appName = "";
    else
      appName = app.getAppName();
    info.name = appName;
    String version;
    if (app.getVersion() == null)
      version = "";
    else
      version = app.getVersion();
    info.version = version;
    info.versionCode = app.getVersionCode();
    String certMd5;
    if (app.getCertMD5() == null)
      certMd5 = "";
    else
      certMd5 = app.getCertMD5();
    info.certMd5 = certMd5;
    String signatureMd5;
    if (app.getCertMD5() == null)
      signatureMd5 = "";
    else
      signatureMd5 = app.getCertMD5();
    info.signatureMd5 = signatureMd5;
    info.isSystem = app.isSystemApp() ? 1 : 0;
    info.size = ((int)app.getSize());
    info.extraInfo = "";
    return info;
  }
}
