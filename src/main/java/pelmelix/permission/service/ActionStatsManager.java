/*
 * Keeps per-id statistics in six named key-value stores and turns them into StatItem lists for
 * upload. The static entry points (recordAction, recordSwitch, clearSwitch, recordUsage) all go
 * through the lazily created singleton. Action and switch data are kept as record strings that
 * parseRecords and serializeRecords convert in both directions. Multi and usage data are
 * pipe-separated integer lists. Every key is the decimal text of an id, and the collect methods
 * walk ActionRecord.typeIds (or patternTypeIds) to read the keys back. A config store holds the
 * last report times that SoftwareReporter uses to throttle uploads.
 */
package pelmelix.permission.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import pelmelix.common.PELMELIXContext;
import pelmelix.common.utils.Log;

/**
 * One shared instance, created on the first getInstance call; each private accessor asks
 * StoreFactory for its store again on every use rather than caching it.
 */
public class ActionStatsManager
{
  /**
   * Created lazily under the class lock in getInstance.
   */
  private static ActionStatsManager sInstance;
  /**
   * Gates the per-record Log.i output in the collect methods; it starts false.
   */
  private boolean debugEnabled = false;
  /**
   * Application context from PELMELIXContext, handed to StoreFactory for every store lookup.
   */
  private Context mContext;

  private ActionStatsManager(Context paramContext)
  {
    this.mContext = paramContext;
  }

  /**
   * Holds the last report timestamps in milliseconds, read and written by the get/setLastReport
   * methods.
   */
  private KeyValueStore getActionConfigStore()
  {
    return StoreFactory.getStore(this.mContext, "actionConfig");
  }

  private KeyValueStore getActionStatsStore()
  {
    return StoreFactory.getStore(this.mContext, "actionStats");
  }

  private KeyValueStore getMultiDataStore()
  {
    return StoreFactory.getStore(this.mContext, "mulDataStats");
  }

  /**
   * Read by collectPatternEntries, keyed by each id in ActionRecord.patternTypeIds.
   */
  private KeyValueStore getPatternStatsStore()
  {
    return StoreFactory.getStore(this.mContext, "patternStats");
  }

  private KeyValueStore getSwitchStatsStore()
  {
    return StoreFactory.getStore(this.mContext, "switchStats");
  }

  private KeyValueStore getUsageDataStore()
  {
    return StoreFactory.getStore(this.mContext, "usgDataStats");
  }

  // Values are stored as "1|2|3"; parsing stops at the first bad number
  private ArrayList<Integer> parseIntList(KeyValueStore paramStore, String paramString)
  {
    // Returns null only when the key is absent; a present value always yields a list, possibly
    // empty. For example "4|x|6" gives [4] because the exception from "x" ends the loop, and a
    // stored "" gives an empty list.
    String str = paramStore.getString(paramString, null);
    ArrayList localArrayList = null;
    if (str != null)
    {
      localArrayList = new ArrayList();
      int i = 0;
      try
      {
        String[] arrayOfString = str.split("\\|");
        int j = arrayOfString.length;
        while (i < j)
        {
          localArrayList.add(Integer.valueOf(arrayOfString[i]));
          i++;
        }
      }
      catch (NumberFormatException localNumberFormatException)
      {
      }
    }
    return localArrayList;
  }

  /**
   * Uses the id's decimal text as the store key, e.g. 120031 becomes "120031"; every static entry
   * point and collect method converts ids the same way, so the keys match.
   */
  public static void recordAction(int paramInt)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(paramInt);
    getInstance().addActionRecord(paramInt, localStringBuilder.toString());
  }

  public static void recordSwitch(int paramInt)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(paramInt);
    getInstance().recordSwitchValue(paramInt, localStringBuilder.toString());
  }

  /**
   * Removes the id's switch record entirely, so collectSwitchEntries no longer reports that id.
   */
  public static void clearSwitch(int paramInt)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(paramInt);
    getInstance().clearSwitchRecord(paramInt, localStringBuilder.toString());
  }

  /**
   * Replaces the stored usage list for the first id with a list holding only the second argument.
   */
  public static void recordUsage(int paramInt1, int paramInt2)
  {
    getInstance().saveUsage(paramInt1, paramInt2);
  }

  /**
   * Adds one occurrence to the id's action history: a record with exactly the current millisecond
   * gets its count raised, otherwise a new record with count 1 is appended. Example: stored
   * "1000&2;" with now=1000 becomes "1000&3;", and with now=1500 it becomes "1000&2;1500&1;". The
   * whole string is rewritten each time, so it grows by one entry per distinct millisecond until
   * cleanAllActionStantsData clears the store.
   */
  private void addActionRecord(int paramInt, String paramString)
  {
    long l = System.currentTimeMillis();
    ArrayList localArrayList = parseRecords(getActionStatsStore().getString(paramString, null), paramInt);
    boolean bool = false;
    int i = 0;
    while (i < localArrayList.size())
    {
      if (l == ((ActionRecord)localArrayList.get(i)).time)
      {
        ActionRecord localRecord = (ActionRecord)localArrayList.get(i);
        localRecord.count = (1 + localRecord.count);
        bool = true;
        break;
      }
      i++;
    }
    if (!bool)
    {
      ActionRecord localRecord = new ActionRecord();
      localRecord.type = paramInt;
      localRecord.time = l;
      localRecord.count = 1;
      localArrayList.add(localRecord);
    }
    getActionStatsStore().putString(paramString, serializeRecords(localArrayList));
  }

  /**
   * Builds one StatItem from the id's multi-data list, or returns null when nothing is stored
   * under that id, which is how collectMultiEntries drops unused ids. Count is fixed at "1", and
   * time is the current time, not the time the values were written.
   */
  private StatItem buildMultiEntry(int paramInt)
  {
    StatItem localItem = new StatItem();
    localItem.setId(paramInt);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(paramInt);
    localItem.setValues(parseIntList(getMultiDataStore(), localStringBuilder.toString()));
    if (localItem.getValues() == null)
      return null;
    localItem.setCount("1");
    // Dividing by 1000 before the int cast keeps seconds within int range, where current
    // milliseconds would overflow.
    localItem.setTime((int)(System.currentTimeMillis() / 1000L));
    return localItem;
  }

  /**
   * Same as buildMultiEntry but reads the usage-data store.
   */
  private StatItem buildUsageEntry(int paramInt)
  {
    StatItem localItem = new StatItem();
    localItem.setId(paramInt);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(paramInt);
    localItem.setValues(parseIntList(getUsageDataStore(), localStringBuilder.toString()));
    if (localItem.getValues() == null)
      return null;
    localItem.setCount("1");
    localItem.setTime((int)(System.currentTimeMillis() / 1000L));
    return localItem;
  }

  /**
   * The key is removed first, so appendIntToList (provided the store reflects the removal) finds
   * no previous value and stores just paramInt2. Usage therefore holds one latest value per id
   * instead of a growing list; e.g. recordUsage(120033, 2) leaves "2" under "120033".
   */
  private void saveUsage(int paramInt1, int paramInt2)
  {
    StringBuilder localStringBuilder1 = new StringBuilder();
    localStringBuilder1.append("");
    localStringBuilder1.append(paramInt1);
    clearUsageRecord(paramInt1, localStringBuilder1.toString());
    KeyValueStore localStore = getUsageDataStore();
    StringBuilder localStringBuilder2 = new StringBuilder();
    localStringBuilder2.append("");
    localStringBuilder2.append(paramInt1);
    appendIntToList(localStore, localStringBuilder2.toString(), paramInt2);
  }

  /**
   * Switch data keeps one record per id: the old entry is removed and replaced by a single record
   * with count 1 and the current time, so repeated calls only move the timestamp forward.
   */
  private void recordSwitchValue(int paramInt, String paramString)
  {
    long l = System.currentTimeMillis();
    clearSwitchRecord(paramInt, paramString);
    ArrayList localArrayList = new ArrayList();
    ActionRecord localRecord = new ActionRecord();
    localRecord.type = paramInt;
    localRecord.time = l;
    localRecord.count = 1;
    localArrayList.add(localRecord);
    getSwitchStatsStore().putString(paramString, serializeRecords(localArrayList));
  }

  private void clearSwitchRecord(int paramInt, String paramString)
  {
    getSwitchStatsStore().remove(paramString);
  }

  private void clearUsageRecord(int paramInt, String paramString)
  {
    getUsageDataStore().remove(paramString);
  }

  /**
   * Pipe-joins an integer onto an existing value, e.g. "3|5" plus 7 becomes "3|5|7". An absent key
   * starts the list with the bare number, so no leading separator appears and parseIntList reads
   * it back cleanly.
   */
  private void appendIntToList(KeyValueStore paramStore, String paramString, int paramInt)
  {
    String str = paramStore.getString(paramString, null);
    if (str == null)
    {
      paramStore.putString(paramString, String.valueOf(paramInt));
      return;
    }
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(str);
    localStringBuilder.append("|");
    localStringBuilder.append(String.valueOf(paramInt));
    paramStore.putString(paramString, localStringBuilder.toString());
  }

  // Records are stored as "time&count[&errorCode];" entries
  private ArrayList<ActionRecord> parseRecords(String paramString, int paramInt)
  {
    // Walks the string one semicolon-terminated segment at a time. Text after the last ';' is
    // ignored, and a segment without '&' is skipped without a record. Example with type 7:
    // "1000&2;2000&1&5;" yields (7, 1000, count 2, error 0) and (7, 2000, count 1, error 5). A
    // non-numeric time, count or error code throws NumberFormatException out of this method, and
    // so out of addActionRecord and the collect methods.
    ArrayList localArrayList = new ArrayList();
    if (paramString != null)
    {
      String str1 = paramString;
      while (true)
      {
        int i = str1.indexOf(";");
        if (i == -1)
          break;
        ActionRecord localRecord = new ActionRecord();
        String str2 = str1.substring(0, i);
        if (str2.indexOf("&") != -1)
        {
          localRecord.type = paramInt;
          localRecord.time = Long.parseLong(str2.substring(0, str2.indexOf("&")));
          // A stored time of 0 is replaced by the parse time, so such a record is reported as
          // happening now.
          if (localRecord.time == 0L)
            localRecord.time = System.currentTimeMillis();
          // Everything after the first '&' holds the count and, when a second '&' is present, the
          // error code after it.
          String str3 = str2.substring(1 + str2.indexOf("&"));
          if (str3.indexOf("&") != -1)
          {
            localRecord.count = Integer.parseInt(str3.substring(0, str3.indexOf("&")));
            localRecord.errorCode = Integer.parseInt(str3.substring(1 + str3.indexOf("&")));
          }
          else
          {
            localRecord.count = Integer.parseInt(str3);
          }
          localArrayList.add(localRecord);
        }
        // i is always the index of a ';' inside the string, so this takes the remainder after it;
        // once the remainder is empty, indexOf returns -1 and the loop ends.
        if (i != str1.length())
          str1 = str1.substring(i + 1);
        else
          return localArrayList;
      }
    }
    return localArrayList;
  }

  /**
   * Appends rather than replaces, so a collect method can gather several ids into one list;
   * records get the given type because the stored text does not carry it.
   */
  private void loadActionRecords(ArrayList<ActionRecord> paramArrayList, String paramString, int paramInt)
  {
    paramArrayList.addAll(parseRecords(getActionStatsStore().getString(paramString, null), paramInt));
  }

  private void loadPatternRecords(ArrayList<ActionRecord> paramArrayList, String paramString, int paramInt)
  {
    paramArrayList.addAll(parseRecords(getPatternStatsStore().getString(paramString, null), paramInt));
  }

  private void loadSwitchRecords(ArrayList<ActionRecord> paramArrayList, String paramString, int paramInt)
  {
    paramArrayList.addAll(parseRecords(getSwitchStatsStore().getString(paramString, null), paramInt));
  }

  /**
   * Synchronized so concurrent first calls create only one instance; it is built from the
   * application context in PELMELIXContext, not from any caller's context.
   */
  public static synchronized ActionStatsManager getInstance()
  {
    if (sInstance == null)
      sInstance = new ActionStatsManager(PELMELIXContext.getApplicationContext());
    return sInstance;
  }

  /**
   * Converts records to StatItems: id from type, count as decimal text, and time from milliseconds
   * to seconds (5000 ms gives 5). A one-element values list holding the error code is added only
   * when errorCode is non-zero. Records with count 0 or below are dropped, and a null list gives
   * null, which SoftwareReporter checks for.
   */
  public ArrayList<StatItem> toEntries(ArrayList<ActionRecord> paramArrayList)
  {
    if (paramArrayList == null)
      return null;
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext())
    {
      ActionRecord localRecord = (ActionRecord)localIterator.next();
      if (localRecord.count <= 0)
        continue;
      StatItem localItem = new StatItem();
      localItem.setId(localRecord.type);
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("");
      localStringBuilder.append(localRecord.count);
      localItem.setCount(localStringBuilder.toString());
      localItem.setTime((int)(localRecord.time / 1000L));
      if (localRecord.errorCode != 0)
      {
        localItem.values = new ArrayList();
        localItem.values.add(Integer.valueOf(localRecord.errorCode));
      }
      localArrayList.add(localItem);
    }
    return localArrayList;
  }

  /**
   * Clears only the action store; the switch, pattern, usage, multi and config stores are left as
   * they are.
   */
  public void cleanAllActionStantsData()
  {
    getActionStatsStore().clear();
    Log.i("", " ActionStatsManager cleanAllActionStantsData ");
  }

  public void cleanMultiStats()
  {
    getMultiDataStore().clear();
  }

  /**
   * Reads the action history of every id in ActionRecord.typeIds into one list, in id order, and
   * converts it through toEntries; ids with no stored value add nothing.
   */
  public ArrayList<StatItem> collectActionEntries()
  {
    ArrayList localArrayList = new ArrayList();
    int[] arrayOfInt1 = ActionRecord.typeIds;
    int i = arrayOfInt1.length;
    for (int j = 0; j < i; j++)
    {
      int m = arrayOfInt1[j];
      StringBuilder localStringBuilder2 = new StringBuilder();
      localStringBuilder2.append("");
      localStringBuilder2.append(m);
      loadActionRecords(localArrayList, localStringBuilder2.toString(), m);
    }
    if (this.debugEnabled)
      for (int k = 0; k < localArrayList.size(); k++)
      {
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append(" action stats - actionType ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).type);
        localStringBuilder1.append(" actionTime ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).time);
        localStringBuilder1.append(" actionCount ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).count);
        localStringBuilder1.append(" action ErrorCode ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).errorCode);
        Log.i("ActionStatsManager", localStringBuilder1.toString());
      }
    return toEntries(localArrayList);
  }

  /**
   * Builds at most one entry per id in ActionRecord.typeIds from the multi-data store. It returns
   * the items directly, without toEntries, because they carry value lists rather than records.
   */
  public ArrayList<StatItem> collectMultiEntries()
  {
    ArrayList localArrayList = new ArrayList();
    int[] arrayOfInt = ActionRecord.typeIds;
    int i = arrayOfInt.length;
    for (int j = 0; j < i; j++)
    {
      StatItem localItem = buildMultiEntry(arrayOfInt[j]);
      if (localItem != null)
        localArrayList.add(localItem);
    }
    if (this.debugEnabled)
      for (int k = 0; k < localArrayList.size(); k++)
      {
        String str = "";
        if (((StatItem)localArrayList.get(k)).values != null)
        {
          Iterator localIterator = ((StatItem)localArrayList.get(k)).values.iterator();
          while (localIterator.hasNext())
          {
            StringBuilder localStringBuilder2 = new StringBuilder();
            localStringBuilder2.append(str);
            localStringBuilder2.append(((Integer)localIterator.next()).intValue());
            localStringBuilder2.append(",");
            str = localStringBuilder2.toString();
          }
          // Drops the trailing comma added by the loop, so values [4, 9] log as "4,9".
          str = str.substring(0, -1 + str.length());
        }
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append("multi value - id:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).id);
        localStringBuilder1.append(", time ");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).time);
        localStringBuilder1.append(", desc:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).desc);
        localStringBuilder1.append(", values:");
        localStringBuilder1.append(str);
        localStringBuilder1.append(", param:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).param);
        Log.i("ActionStatsManager", localStringBuilder1.toString());
      }
    return localArrayList;
  }

  /**
   * patternTypeIds is a two-dimensional table; every id in every row is read, and the results are
   * flattened into one record list in row order.
   */
  public ArrayList<StatItem> collectPatternEntries()
  {
    ArrayList localArrayList = new ArrayList();
    int[][] arrayOfInt = ActionRecord.patternTypeIds;
    int i = arrayOfInt.length;
    for (int j = 0; j < i; j++)
    {
      int[] arrayOfInt1 = arrayOfInt[j];
      int k = arrayOfInt1.length;
      for (int m = 0; m < k; m++)
      {
        int n = arrayOfInt1[m];
        StringBuilder localStringBuilder2 = new StringBuilder();
        localStringBuilder2.append("");
        localStringBuilder2.append(n);
        loadPatternRecords(localArrayList, localStringBuilder2.toString(), n);
      }
    }
    if (this.debugEnabled)
      for (int i1 = 0; i1 < localArrayList.size(); i1++)
      {
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append("pattern stats - patternType ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(i1)).type);
        localStringBuilder1.append(" actionTime ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(i1)).time);
        localStringBuilder1.append(" actionCount ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(i1)).count);
        localStringBuilder1.append(" action ErrorCode ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(i1)).errorCode);
        Log.i("ActionStatsManager", localStringBuilder1.toString());
      }
    return toEntries(localArrayList);
  }

  /**
   * Each id adds at most one record, because recordSwitchValue keeps a single entry per key.
   */
  public ArrayList<StatItem> collectSwitchEntries()
  {
    ArrayList localArrayList = new ArrayList();
    int[] arrayOfInt1 = ActionRecord.typeIds;
    int i = arrayOfInt1.length;
    for (int j = 0; j < i; j++)
    {
      int m = arrayOfInt1[j];
      StringBuilder localStringBuilder2 = new StringBuilder();
      localStringBuilder2.append("");
      localStringBuilder2.append(m);
      loadSwitchRecords(localArrayList, localStringBuilder2.toString(), m);
    }
    if (this.debugEnabled)
      for (int k = 0; k < localArrayList.size(); k++)
      {
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append("switch stats - switchType ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).type);
        localStringBuilder1.append(" actionTime ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).time);
        localStringBuilder1.append(" actionCount ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).count);
        localStringBuilder1.append(" action ErrorCode ");
        localStringBuilder1.append(((ActionRecord)localArrayList.get(k)).errorCode);
        Log.i("ActionStatsManager", localStringBuilder1.toString());
      }
    return toEntries(localArrayList);
  }

  /**
   * Same flow as collectMultiEntries over the usage-data store; values written through saveUsage
   * give each item a single value.
   */
  public ArrayList<StatItem> collectUsageEntries()
  {
    ArrayList localArrayList = new ArrayList();
    int[] arrayOfInt = ActionRecord.typeIds;
    int i = arrayOfInt.length;
    for (int j = 0; j < i; j++)
    {
      StatItem localItem = buildUsageEntry(arrayOfInt[j]);
      if (localItem != null)
        localArrayList.add(localItem);
    }
    if (this.debugEnabled)
      for (int k = 0; k < localArrayList.size(); k++)
      {
        String str = "";
        if (((StatItem)localArrayList.get(k)).values != null)
        {
          Iterator localIterator = ((StatItem)localArrayList.get(k)).values.iterator();
          while (localIterator.hasNext())
          {
            StringBuilder localStringBuilder2 = new StringBuilder();
            localStringBuilder2.append(str);
            localStringBuilder2.append(((Integer)localIterator.next()).intValue());
            localStringBuilder2.append(",");
            str = localStringBuilder2.toString();
          }
          str = str.substring(0, -1 + str.length());
        }
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append("usage value - id:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).id);
        localStringBuilder1.append(", time ");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).time);
        localStringBuilder1.append(", desc:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).desc);
        localStringBuilder1.append(", values:");
        localStringBuilder1.append(str);
        localStringBuilder1.append(", param:");
        localStringBuilder1.append(((StatItem)localArrayList.get(k)).param);
        Log.i("ActionStatsManager", localStringBuilder1.toString());
      }
    return localArrayList;
  }

  /**
   * Milliseconds as stored by setLastReportAppListTime; SoftwareReporter compares it with the
   * current day and a seven-day limit.
   */
  public long getLastReportAppListTime()
  {
    return getActionConfigStore().getLong("last_report_applist_time");
  }

  /**
   * Milliseconds as stored by setLastReportTime after a successful stats upload; SoftwareReporter
   * allows one upload per calendar day against it.
   */
  public long getLastReportTime()
  {
    return getActionConfigStore().getLong("last_report_time");
  }

  public void setLastReportAppListTime(long paramLong)
  {
    getActionConfigStore().putLong("last_report_applist_time", paramLong);
  }

  public void setLastReportTime(long paramLong)
  {
    getActionConfigStore().putLong("last_report_time", paramLong);
  }

  /**
   * Inverse of parseRecords: each record becomes "time&count;", or "time&count&errorCode;" when
   * errorCode is non-zero. For example, (1000, 2, 0) and (2000, 1, 5) give "1000&2;2000&1&5;".
   * Every entry ends with ';' because parseRecords only reads segments terminated by one.
   */
  private String serializeRecords(ArrayList<ActionRecord> paramArrayList)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      localStringBuffer.append(((ActionRecord)paramArrayList.get(i)).time);
      localStringBuffer.append("&");
      localStringBuffer.append(((ActionRecord)paramArrayList.get(i)).count);
      if (((ActionRecord)paramArrayList.get(i)).errorCode != 0)
      {
        localStringBuffer.append("&");
        localStringBuffer.append(((ActionRecord)paramArrayList.get(i)).errorCode);
      }
      localStringBuffer.append(";");
    }
    return localStringBuffer.toString();
  }
}
