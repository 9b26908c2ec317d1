/*
 * Decides when to upload the installed-app list and the collected statistics, and sends request
 * details, all through a ReportChannel obtained from ReportManager. checkAndReport runs two
 * independent checks: each reads its last-report time from ActionStatsManager, decides whether
 * enough time has passed, and if so queues the upload on ThreadPoolManager. Two static volatile
 * flags mark an upload as in progress; they are set before queuing and cleared at the end of the
 * queued task, or at once when nothing is queued. A successful statistics upload clears the action
 * and multi stores and saves the time.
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
  /**
   * Created on the first getInstance call, under the class lock.
   */
  private static SoftwareReporter sInstance;
  /**
   * Set while an app-list check or upload is in progress; volatile so the pool thread's reset is
   * seen by later callers.
   */
  private static volatile boolean isReportingAppList = false;
  /**
   * Same role as isReportingAppList, for the statistics upload.
   */
  private static volatile boolean isReportingInfo = false;
  /**
   * Channel used for every send and for the stats key, phone type and user info placed in
   * requests.
   */
  private ReportChannel dataManager = null;

  private SoftwareReporter()
  {
    this.dataManager = ManagerCreatorC.getManager(ReportManager.class).getChannel();
  }

  /**
   * Copies each item into a RequestRecord in list order, passing string fields through
   * StringUtil.assertNotNullString. networkName and networkType come from the current network when
   * the report is built, not from the item.
   */
  private RequestReport buildRequest(List<RequestItem> paramList)
  {
    RequestReport localReport = new RequestReport();
    localReport.records = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      RequestItem localRequestItem = (RequestItem)localIterator.next();
      RequestRecord localRecord = new RequestRecord();
      localRecord.name = StringUtil.assertNotNullString(localRequestItem.name);
      localRecord.version = StringUtil.assertNotNullString(localRequestItem.version);
      localRecord.kindCode = localRequestItem.kindCode;
      localRecord.size = localRequestItem.size;
      localRecord.kind = localRequestItem.kind;
      localRecord.errorCode = localRequestItem.errorCode;
      localRecord.certMd5 = StringUtil.assertNotNullString(localRequestItem.certMd5);
      localRecord.fileName = StringUtil.assertNotNullString(localRequestItem.fileName);
      localRecord.priority = localRequestItem.priority;
      localRecord.extraInfo = StringUtil.assertNotNullString(localRequestItem.extraInfo);
      localRecord.retryCount = localRequestItem.retryCount;
      localRecord.networkName = NetworkUtil.getNetworkName();
      localRecord.networkType = NetworkUtil.getNetworkType().value();
      localRecord.netType = localRequestItem.netType;
      localRecord.resultCode = localRequestItem.resultCode;
      localRecord.startTime = localRequestItem.startTime;
      localRecord.endTime = localRequestItem.endTime;
      localRecord.state = localRequestItem.state;
      localRecord.flag = localRequestItem.flag;
      localRecord.url = StringUtil.assertNotNullString(localRequestItem.url);
      localRecord.count = localRequestItem.count;
      localReport.records.add(localRecord);
    }
    return localReport;
  }

  /**
   * paramBoolean forces the upload whatever the last report time is.
   */
  private void checkReportAppList(boolean paramBoolean)
  {
    if (isReportingAppList)
    {
      Log.i("checkReportApplist", "XX try to report Applist: is busy");
      return;
    }
    isReportingAppList = true;
    final ActionStatsManager localActionStatsManager = ActionStatsManager.getInstance();
    long l1 = localActionStatsManager.getLastReportAppListTime();
    boolean bool1;
    if (NetworkUtil.getNetworkType() == ConnectionType.WIFI)
      bool1 = true;
    else
      bool1 = false;
    // Example: a last upload two days ago is skipped on mobile data until 7 days (604800000 ms = 7
    // × 24 × 3600 × 1000) have passed, while on Wi-Fi it goes ahead as soon as the calendar day
    // differs.
    boolean bool2 = true;
    // Skipped unless forced, a week has passed, or a new day has started on that network
    if ((DateUtils.isSameDay(new Date(), new Date(l1)) || !bool1) && System.currentTimeMillis() - l1 < 604800000L && !paramBoolean)
      bool2 = false;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("checkReportApplist() isNeedReportApplist: ");
    localStringBuilder.append(bool2);
    Log.i("Chord", localStringBuilder.toString());
    // bool2 is reassigned, so a final copy is needed for the anonymous Runnable to capture.
    final boolean bool3 = bool2;
    if (bool2)
      ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
      {
        @Override
        public void run()
        {
          if (bool3)
          {
            ReportManager localReportManager = ManagerCreatorC.getManager(ReportManager.class);
            SoftwareManager localSoftwareManager = ManagerCreatorC.getManager(SoftwareManager.class);
            ArrayList localArrayList = localSoftwareManager.getInstalledApp(121, 2);
            AtomicReference localAtomicReference = new AtomicReference();
            ArrayList localArrayList1 = new ArrayList();
            int i = localReportManager.reportAppList(SoftwareReporter.toAppInfoList(localArrayList), localAtomicReference, localArrayList1);
            if (i != 0)
            {
              // When ErrorCode.judgeErrorCode gives 0, the old time is kept so the next check
              // tries again. Any other failure, and success, store the current time, so the next
              // upload waits for the throttle.
              if (ErrorCode.judgeErrorCode(i) == 0)
              {
                Log.e("checkReportApplist", "network error");
              }
              else
              {
                Log.e("checkReportApplist", "runtime error");
                localActionStatsManager.setLastReportAppListTime(System.currentTimeMillis());
              }
            }
            else
            {
              Log.i("checkReportApplist", "success");
              localActionStatsManager.setLastReportAppListTime(System.currentTimeMillis());
            }
          }
          // Runs after every outcome of the attempt above, so later checks are not left blocked.
          SoftwareReporter.isReportingAppList = false;
        }
      }
      , null, 0L);
    else
      isReportingAppList = false;
  }

  /**
   * Returns true when an upload was queued. It returns false when one is already in progress, or
   * when the last report fell on the same day and the call is not forced.
   */
  private boolean checkReportInfo2(boolean paramBoolean)
  {
    if (isReportingInfo)
    {
      Log.i("checkReportInfo", "XX try to report ActionInfo: is busy");
      return false;
    }
    isReportingInfo = true;
    long l = ActionStatsManager.getInstance().getLastReportTime();
    boolean bool2 = true;
    // At most once a day unless forced
    if (DateUtils.isSameDay(new Date(), new Date(l)) && !paramBoolean)
      bool2 = false;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("checkReportInfo() isNeedReportSoftUsageInfo: ");
    localStringBuilder.append(bool2);
    Log.i("Chord", localStringBuilder.toString());
    final boolean bool3 = bool2;
    if (bool2)
      ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
      {
        @Override
        public void run()
        {
          if (bool3)
          {
            Log.i("Chord", "checkReportInfo() report begin");
            // Root status is written into the switch and usage stores first, so the collection
            // below includes it.
            SoftwareReporter.this.reportRootStatus();
            ArrayList localArrayList = new ArrayList();
            ActionStatsManager localActionStatsManager = ActionStatsManager.getInstance();
            // Categories are appended in a fixed order (action, switch, pattern, multi, usage),
            // and a null result is skipped.
            ArrayList localArrayList1 = localActionStatsManager.collectActionEntries();
            if (localArrayList1 != null)
              localArrayList.addAll(localArrayList1);
            ArrayList localArrayList2 = localActionStatsManager.collectSwitchEntries();
            if (localArrayList2 != null)
              localArrayList.addAll(localArrayList2);
            ArrayList localArrayList3 = localActionStatsManager.collectPatternEntries();
            if (localArrayList3 != null)
              localArrayList.addAll(localArrayList3);
            ArrayList localArrayList4 = localActionStatsManager.collectMultiEntries();
            if (localArrayList4 != null)
              localArrayList.addAll(localArrayList4);
            ArrayList localArrayList5 = localActionStatsManager.collectUsageEntries();
            if (localArrayList5 != null)
              localArrayList.addAll(localArrayList5);
            // Only on a result of 0 are the action and multi stores cleared and the time saved; on
            // failure the data stays and the next check retries, since no same-day time was
            // stored. Switch, pattern and usage stores are not cleared here, so their current
            // values go into later uploads too.
            if (SoftwareReporter.this.sendReport(localArrayList) == 0)
            {
              localActionStatsManager.cleanAllActionStantsData();
              localActionStatsManager.cleanMultiStats();
              localActionStatsManager.setLastReportTime(System.currentTimeMillis());
            }
            Log.i("Chord", "checkReportInfo() report end");
          }
          SoftwareReporter.isReportingInfo = false;
        }
      }
      , null, 0L);
    else
      isReportingInfo = false;
    return bool3;
  }

  public static synchronized SoftwareReporter getInstance()
  {
    if (sInstance == null)
      sInstance = new SoftwareReporter();
    return sInstance;
  }

  /**
   * Maps EnvUtil.getRootStatus into two switch records: any non-zero status sets 120031, exactly 1
   * also sets 120032, and an unmet condition clears its record. Example: status 2 records 120031
   * and clears 120032, and status 0 clears both. Usage id 120033 is then reset to the single value
   * 2.
   */
  private void reportRootStatus()
  {
    int i = EnvUtil.getRootStatus();
    int j;
    boolean bool;
    if (i != 0)
      j = 1;
    else
      j = 0;
    if (i == 1)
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

  private int sendReport(ArrayList<StatItem> paramArrayList)
  {
    // Returns -6 for a null or empty list without contacting the channel; otherwise it returns the
    // channel's send result, with 0 for success.
    if ((paramArrayList == null) || (paramArrayList.size() <= 0))
      return -6;
    ReportRequest localRequest = ReportRequests.create(268435458);
    HashMap localHashMap = new HashMap(2);
    localHashMap.put("suikey", this.dataManager.getStatsKey());
    localHashMap.put("vecsui", paramArrayList);
    localRequest.data = localHashMap;
    int i = this.dataManager.send(localRequest);
    if (i == 0)
      return 0;
    return i;
  }

  /**
   * Keeps list order; a null element becomes a null entry because toAppInfo returns null for it.
   */
  public static List<AppInfo> toAppInfoList(List<AppEntity> paramList)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
      localArrayList.add(toAppInfo((AppEntity)localIterator.next()));
    return localArrayList;
  }

  /**
   * The app-list check runs first; both checks use the same force flag and each queues its own
   * task, so neither waits for the other.
   */
  public void checkAndReport(boolean paramBoolean)
  {
    checkReportAppList(paramBoolean);
    checkReportInfo2(paramBoolean);
  }

  public void checkAndReportDefault()
  {
    checkAndReport(false);
  }

  /**
   * Queues the send and returns at once; a null or empty list is checked inside the task and sends
   * nothing, and the send result is not examined.
   */
  public void reportRequests(final List<RequestItem> paramList)
  {
    ManagerCreatorC.getManager(ThreadPoolManager.class).addTask(new Runnable()
    {
      @Override
      public void run()
      {
        if ((paramList != null) && (paramList.size() > 0))
        {
          ReportRequest localRequest = ReportRequests.create(268435457);
          HashMap localHashMap = new HashMap(3);
          localHashMap.put("phonetype", SoftwareReporter.this.dataManager.getPhoneType());
          localHashMap.put("userinfo", SoftwareReporter.this.dataManager.getUserInfo());
          localHashMap.put("req", SoftwareReporter.this.buildRequest(paramList));
          localRequest.data = localHashMap;
          SoftwareReporter.this.dataManager.send(localRequest);
        }
      }
    }
    , null, 0L);
  }

  /**
   * A null entity gives null; each null string from the entity becomes "", and the certificate MD5
   * fills both certMd5 and signatureMd5.
   */
  public static AppInfo toAppInfo(AppEntity paramAppEntity)
  {
    if (paramAppEntity == null)
      return null;
    AppInfo localAppInfo = new AppInfo();
    String str1;
    if (paramAppEntity.getPackageName() == null)
      str1 = "";
    else
      str1 = paramAppEntity.getPackageName();
    localAppInfo.packageName = str1;
    String str2;
    if (paramAppEntity.getAppName() == null)
      str2 = "";
    else
      str2 = paramAppEntity.getAppName();
    localAppInfo.name = str2;
    String str3;
    if (paramAppEntity.getVersion() == null)
      str3 = "";
    else
      str3 = paramAppEntity.getVersion();
    localAppInfo.version = str3;
    localAppInfo.versionCode = paramAppEntity.getVersionCode();
    String str4;
    if (paramAppEntity.getCertMD5() == null)
      str4 = "";
    else
      str4 = paramAppEntity.getCertMD5();
    localAppInfo.certMd5 = str4;
    String str5;
    if (paramAppEntity.getCertMD5() == null)
      str5 = "";
    else
      str5 = paramAppEntity.getCertMD5();
    localAppInfo.signatureMd5 = str5;
    localAppInfo.isSystem = paramAppEntity.isSystemApp() ? 1 : 0;
    localAppInfo.size = ((int)paramAppEntity.getSize());
    localAppInfo.extraInfo = "";
    return localAppInfo;
  }
}
