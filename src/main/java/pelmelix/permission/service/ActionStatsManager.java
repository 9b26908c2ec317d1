/*
 * Keeps per-id statistics in six named key-value stores and turns them into StatItem lists for
 * upload. The static record methods reach the shared instance and write to the stores. Action
 * calls append timestamped counts, switch calls keep one record per id, and usage calls keep one
 * value per id. Entries are keyed by the id's decimal text. Time and count records are written by
 * serializeRecords and read back by parseRecords. The collect methods walk the id lists in
 * ActionRecord and read those keys, converting records through toEntries or building list entries
 * directly. The caller clears the action and multi stores after a successful upload.
 */
package pelmelix.permission.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import pelmelix.common.PELMELIXContext;
import pelmelix.common.utils.Log;

public class ActionStatsManager
{
  private static ActionStatsManager sInstance;
  /**
   * Only gates the per-record log lines at the end of each collect method; the returned lists are
   * the same either way.
   */
  private boolean debugEnabled = false;
  /**
   * Set once by the constructor from the application context and passed to every store lookup.
   */
  private Context mContext;

  private ActionStatsManager(Context context)
  {
    this.mContext = context;
  }

  /**
   * Each getter resolves its store by name on every call instead of caching it. Renaming a store
   * string would point reads at a different store, and data written under the old name would no
   * longer be reported.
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
  private ArrayList<Integer> parseIntList(KeyValueStore store, String key)
  {
    // The null default makes an absent key return null rather than an empty list, and
    // buildMultiEntry and buildUsageEntry rely on that null to drop the id.
    String stored = store.getString(key, null);
    ArrayList values = null;
    if (stored != null)
    {
      values = new ArrayList();
      int i = 0;
      try
      {
        // For example, "3|x|5" yields [3], and "x" yields an empty list rather than null.
        String[] parts = stored.split("\\|");
        int j = parts.length;
        while (i < j)
        {
          values.add(Integer.valueOf(parts[i]));
          i++;
        }
      }
      catch (NumberFormatException e)
      {
      }
    }
    return values;
  }

  /**
   * Id 42 is stored under key "42", and collectActionEntries reads the same key. Only ids listed
   * in ActionRecord.typeIds are ever collected; others are stored but never reported.
   */
  public static void recordAction(int id)
  {
    StringBuilder key = new StringBuilder();
    key.append("");
    key.append(id);
    getInstance().addActionRecord(id, key.toString());
  }

  /**
   * Replaces any earlier switch record for the id with a single fresh record stamped with the
   * current time.
   */
  public static void recordSwitch(int id)
  {
    StringBuilder key = new StringBuilder();
    key.append("");
    key.append(id);
    getInstance().recordSwitchValue(id, key.toString());
  }

  /**
   * Removing the key makes the id absent from the next collectSwitchEntries result.
   */
  public static void clearSwitch(int id)
  {
    StringBuilder key = new StringBuilder();
    key.append("");
    key.append(id);
    getInstance().clearSwitchRecord(id, key.toString());
  }

  /**
   * Stores value as the only usage value for the id and discards earlier values.
   */
  public static void recordUsage(int id, int value)
  {
    getInstance().saveUsage(id, value);
  }

  private void addActionRecord(int id, String key)
  {
    // A record is merged only when it has exactly the current millisecond; otherwise a new record
    // with count 1 is appended. For example, with "1000&2;" stored, a call at 1000 gives "1000&3;"
    // and a call at 1001 gives "1000&2;1001&1;". The string keeps growing until
    // cleanAllActionStantsData clears the store.
    long now = System.currentTimeMillis();
    ArrayList records = parseRecords(getActionStatsStore().getString(key, null), id);
    boolean merged = false;
    int i = 0;
    while (i < records.size())
    {
      if (now == ((ActionRecord)records.get(i)).time)
      {
        ActionRecord record = (ActionRecord)records.get(i);
        record.count = (1 + record.count);
        merged = true;
        break;
      }
      i++;
    }
    if (!merged)
    {
      ActionRecord record = new ActionRecord();
      record.type = id;
      record.time = now;
      record.count = 1;
      records.add(record);
    }
    getActionStatsStore().putString(key, serializeRecords(records));
  }

  /**
   * The time is the moment of collection in seconds narrowed to int, not when the values were
   * recorded, and the count is always "1".
   */
  private StatItem buildMultiEntry(int id)
  {
    StatItem item = new StatItem();
    item.setId(id);
    StringBuilder key = new StringBuilder();
    key.append("");
    key.append(id);
    item.setValues(parseIntList(getMultiDataStore(), key.toString()));
    if (item.getValues() == null)
      return null;
    item.setCount("1");
    item.setTime((int)(System.currentTimeMillis() / 1000L));
    return item;
  }

  /**
   * Works like buildMultiEntry but reads the usage store.
   */
  private StatItem buildUsageEntry(int id)
  {
    StatItem item = new StatItem();
    item.setId(id);
    StringBuilder key = new StringBuilder();
    key.append("");
    key.append(id);
    item.setValues(parseIntList(getUsageDataStore(), key.toString()));
    if (item.getValues() == null)
      return null;
    item.setCount("1");
    item.setTime((int)(System.currentTimeMillis() / 1000L));
    return item;
  }

  /**
   * Clearing before appending is what leaves exactly one value. For example, recordUsage(5, 2)
   * then recordUsage(5, 7) leaves "7" under key "5" rather than "2|7".
   */
  private void saveUsage(int id, int value)
  {
    StringBuilder clearKey = new StringBuilder();
    clearKey.append("");
    clearKey.append(id);
    clearUsageRecord(id, clearKey.toString());
    KeyValueStore store = getUsageDataStore();
    StringBuilder appendKey = new StringBuilder();
    appendKey.append("");
    appendKey.append(id);
    appendIntToList(store, appendKey.toString(), value);
  }

  private void recordSwitchValue(int id, String key)
  {
    // The stored result is always a single "now&1;" record, whatever was there before.
    long now = System.currentTimeMillis();
    clearSwitchRecord(id, key);
    ArrayList records = new ArrayList();
    ActionRecord record = new ActionRecord();
    record.type = id;
    record.time = now;
    record.count = 1;
    records.add(record);
    getSwitchStatsStore().putString(key, serializeRecords(records));
  }

  private void clearSwitchRecord(int id, String key)
  {
    getSwitchStatsStore().remove(key);
  }

  private void clearUsageRecord(int id, String key)
  {
    getUsageDataStore().remove(key);
  }

  /**
   * An absent key stores the bare number; otherwise the value is appended after a bar. For
   * example, "4" plus 7 becomes "4|7".
   */
  private void appendIntToList(KeyValueStore store, String key, int value)
  {
    String stored = store.getString(key, null);
    if (stored == null)
    {
      store.putString(key, String.valueOf(value));
      return;
    }
    StringBuilder list = new StringBuilder();
    list.append(stored);
    list.append("|");
    list.append(String.valueOf(value));
    store.putString(key, list.toString());
  }

  // Records are stored as "time&count[&errorCode];" entries
  private ArrayList<ActionRecord> parseRecords(String stored, int type)
  {
    ArrayList records = new ArrayList();
    if (stored != null)
    {
      // "1000&3;2000&1&5;" gives records (time 1000, count 3) and (time 2000, count 1, error 5),
      // both of the given type.
      String rest = stored;
      while (true)
      {
        // The loop ends when no ';' remains, so text after the last ';' is ignored. A non-numeric
        // time, count or error code throws NumberFormatException out of this method and out of
        // whichever caller is parsing.
        int i = rest.indexOf(";");
        if (i == -1)
          break;
        ActionRecord record = new ActionRecord();
        String segment = rest.substring(0, i);
        // A segment without '&' carries no count and is skipped without adding a record.
        if (segment.indexOf("&") != -1)
        {
          record.type = type;
          record.time = Long.parseLong(segment.substring(0, segment.indexOf("&")));
          // A stored time of zero is replaced by the parse-time clock, so such records report the
          // moment of collection.
          if (record.time == 0L)
            record.time = System.currentTimeMillis();
          String countPart = segment.substring(1 + segment.indexOf("&"));
          if (countPart.indexOf("&") != -1)
          {
            record.count = Integer.parseInt(countPart.substring(0, countPart.indexOf("&")));
            record.errorCode = Integer.parseInt(countPart.substring(1 + countPart.indexOf("&")));
          }
          else
          {
            record.count = Integer.parseInt(countPart);
          }
          records.add(record);
        }
        if (i != rest.length())
          rest = rest.substring(i + 1);
        else
          return records;
      }
    }
    return records;
  }

  /**
   * Each loader appends to the caller's list, so a collect method accumulates every id's records
   * into one list in typeId order.
   */
  private void loadActionRecords(ArrayList<ActionRecord> records, String key, int type)
  {
    records.addAll(parseRecords(getActionStatsStore().getString(key, null), type));
  }

  private void loadPatternRecords(ArrayList<ActionRecord> records, String key, int type)
  {
    records.addAll(parseRecords(getPatternStatsStore().getString(key, null), type));
  }

  private void loadSwitchRecords(ArrayList<ActionRecord> records, String key, int type)
  {
    records.addAll(parseRecords(getSwitchStatsStore().getString(key, null), type));
  }

  /**
   * Synchronized so concurrent first calls create only one instance. The first call needs
   * PELMELIXContext to supply an application context.
   */
  public static synchronized ActionStatsManager getInstance()
  {
    if (sInstance == null)
      sInstance = new ActionStatsManager(PELMELIXContext.getApplicationContext());
    return sInstance;
  }

  /**
   * Records with a count of zero or below are dropped. Milliseconds become whole seconds: a time
   * of 1500999 ms gives 1500. A non-zero error code becomes the entry's single value, and a zero
   * code leaves values unset.
   */
  public ArrayList<StatItem> toEntries(ArrayList<ActionRecord> records)
  {
    if (records == null)
      return null;
    ArrayList entries = new ArrayList();
    Iterator iterator = records.iterator();
    while (iterator.hasNext())
    {
      ActionRecord record = (ActionRecord)iterator.next();
      if (record.count <= 0)
        continue;
      StatItem item = new StatItem();
      item.setId(record.type);
      StringBuilder countText = new StringBuilder();
      countText.append("");
      countText.append(record.count);
      item.setCount(countText.toString());
      item.setTime((int)(record.time / 1000L));
      if (record.errorCode != 0)
      {
        item.values = new ArrayList();
        item.values.add(Integer.valueOf(record.errorCode));
      }
      entries.add(item);
    }
    return entries;
  }

  /**
   * Only the action store is cleared; the switch, pattern and usage stores keep their data across
   * reports.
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
   * Reads the action store once per id in ActionRecord.typeIds and converts the combined records
   * through toEntries.
   */
  public ArrayList<StatItem> collectActionEntries()
  {
    ArrayList records = new ArrayList();
    int[] typeIds = ActionRecord.typeIds;
    int i = typeIds.length;
    for (int j = 0; j < i; j++)
    {
      int typeId = typeIds[j];
      StringBuilder key = new StringBuilder();
      key.append("");
      key.append(typeId);
      loadActionRecords(records, key.toString(), typeId);
    }
    if (this.debugEnabled)
      for (int k = 0; k < records.size(); k++)
      {
        StringBuilder message = new StringBuilder();
        message.append(" action stats - actionType ");
        message.append(((ActionRecord)records.get(k)).type);
        message.append(" actionTime ");
        message.append(((ActionRecord)records.get(k)).time);
        message.append(" actionCount ");
        message.append(((ActionRecord)records.get(k)).count);
        message.append(" action ErrorCode ");
        message.append(((ActionRecord)records.get(k)).errorCode);
        Log.i("ActionStatsManager", message.toString());
      }
    return toEntries(records);
  }

  /**
   * Ids with no stored list are left out, and each remaining id gives one entry carrying its whole
   * parsed list.
   */
  public ArrayList<StatItem> collectMultiEntries()
  {
    ArrayList entries = new ArrayList();
    int[] typeIds = ActionRecord.typeIds;
    int i = typeIds.length;
    for (int j = 0; j < i; j++)
    {
      StatItem item = buildMultiEntry(typeIds[j]);
      if (item != null)
        entries.add(item);
    }
    if (this.debugEnabled)
      for (int k = 0; k < entries.size(); k++)
      {
        String valuesText = "";
        if (((StatItem)entries.get(k)).values != null)
        {
          Iterator iterator = ((StatItem)entries.get(k)).values.iterator();
          while (iterator.hasNext())
          {
            StringBuilder valuesBuilder = new StringBuilder();
            valuesBuilder.append(valuesText);
            valuesBuilder.append(((Integer)iterator.next()).intValue());
            valuesBuilder.append(",");
            valuesText = valuesBuilder.toString();
          }
          // Drops the trailing comma, so values 1 and 2 log as "1,2".
          valuesText = valuesText.substring(0, -1 + valuesText.length());
        }
        StringBuilder message = new StringBuilder();
        message.append("multi value - id:");
        message.append(((StatItem)entries.get(k)).id);
        message.append(", time ");
        message.append(((StatItem)entries.get(k)).time);
        message.append(", desc:");
        message.append(((StatItem)entries.get(k)).desc);
        message.append(", values:");
        message.append(valuesText);
        message.append(", param:");
        message.append(((StatItem)entries.get(k)).param);
        Log.i("ActionStatsManager", message.toString());
      }
    return entries;
  }

  /**
   * Walks every group in ActionRecord.patternTypeIds and loads the pattern store for each id in
   * each group, in group order.
   */
  public ArrayList<StatItem> collectPatternEntries()
  {
    ArrayList records = new ArrayList();
    int[][] patternGroups = ActionRecord.patternTypeIds;
    int i = patternGroups.length;
    for (int j = 0; j < i; j++)
    {
      int[] group = patternGroups[j];
      int k = group.length;
      for (int m = 0; m < k; m++)
      {
        int typeId = group[m];
        StringBuilder key = new StringBuilder();
        key.append("");
        key.append(typeId);
        loadPatternRecords(records, key.toString(), typeId);
      }
    }
    if (this.debugEnabled)
      for (int i1 = 0; i1 < records.size(); i1++)
      {
        StringBuilder message = new StringBuilder();
        message.append("pattern stats - patternType ");
        message.append(((ActionRecord)records.get(i1)).type);
        message.append(" actionTime ");
        message.append(((ActionRecord)records.get(i1)).time);
        message.append(" actionCount ");
        message.append(((ActionRecord)records.get(i1)).count);
        message.append(" action ErrorCode ");
        message.append(((ActionRecord)records.get(i1)).errorCode);
        Log.i("ActionStatsManager", message.toString());
      }
    return toEntries(records);
  }

  public ArrayList<StatItem> collectSwitchEntries()
  {
    ArrayList records = new ArrayList();
    int[] typeIds = ActionRecord.typeIds;
    int i = typeIds.length;
    for (int j = 0; j < i; j++)
    {
      int typeId = typeIds[j];
      StringBuilder key = new StringBuilder();
      key.append("");
      key.append(typeId);
      loadSwitchRecords(records, key.toString(), typeId);
    }
    if (this.debugEnabled)
      for (int k = 0; k < records.size(); k++)
      {
        StringBuilder message = new StringBuilder();
        message.append("switch stats - switchType ");
        message.append(((ActionRecord)records.get(k)).type);
        message.append(" actionTime ");
        message.append(((ActionRecord)records.get(k)).time);
        message.append(" actionCount ");
        message.append(((ActionRecord)records.get(k)).count);
        message.append(" action ErrorCode ");
        message.append(((ActionRecord)records.get(k)).errorCode);
        Log.i("ActionStatsManager", message.toString());
      }
    return toEntries(records);
  }

  public ArrayList<StatItem> collectUsageEntries()
  {
    ArrayList entries = new ArrayList();
    int[] typeIds = ActionRecord.typeIds;
    int i = typeIds.length;
    for (int j = 0; j < i; j++)
    {
      StatItem item = buildUsageEntry(typeIds[j]);
      if (item != null)
        entries.add(item);
    }
    if (this.debugEnabled)
      for (int k = 0; k < entries.size(); k++)
      {
        String valuesText = "";
        if (((StatItem)entries.get(k)).values != null)
        {
          Iterator iterator = ((StatItem)entries.get(k)).values.iterator();
          while (iterator.hasNext())
          {
            StringBuilder valuesBuilder = new StringBuilder();
            valuesBuilder.append(valuesText);
            valuesBuilder.append(((Integer)iterator.next()).intValue());
            valuesBuilder.append(",");
            valuesText = valuesBuilder.toString();
          }
          valuesText = valuesText.substring(0, -1 + valuesText.length());
        }
        StringBuilder message = new StringBuilder();
        message.append("usage value - id:");
        message.append(((StatItem)entries.get(k)).id);
        message.append(", time ");
        message.append(((StatItem)entries.get(k)).time);
        message.append(", desc:");
        message.append(((StatItem)entries.get(k)).desc);
        message.append(", values:");
        message.append(valuesText);
        message.append(", param:");
        message.append(((StatItem)entries.get(k)).param);
        Log.i("ActionStatsManager", message.toString());
      }
    return entries;
  }

  /**
   * SoftwareReporter stores these times as System.currentTimeMillis values and compares them
   * against day and week windows.
   */
  public long getLastReportAppListTime()
  {
    return getActionConfigStore().getLong("last_report_applist_time");
  }

  public long getLastReportTime()
  {
    return getActionConfigStore().getLong("last_report_time");
  }

  public void setLastReportAppListTime(long time)
  {
    getActionConfigStore().putLong("last_report_applist_time", time);
  }

  public void setLastReportTime(long time)
  {
    getActionConfigStore().putLong("last_report_time", time);
  }

  /**
   * Writes the format parseRecords reads. An error code of zero is omitted and parses back as
   * zero. For example, (1000, 3, 0) and (2000, 1, 5) become "1000&3;2000&1&5;".
   */
  private String serializeRecords(ArrayList<ActionRecord> records)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < records.size(); i++)
    {
      buffer.append(records.get(i).time);
      buffer.append("&");
      buffer.append(records.get(i).count);
      if (records.get(i).errorCode != 0)
      {
        buffer.append("&");
        buffer.append(records.get(i).errorCode);
      }
      buffer.append(";");
    }
    return buffer.toString();
  }
}
