package com.jallaren.ap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A set of download ids. Each id is stored as a key (its decimal string) with itself as the value.
 * The preferences are loaded once, from the first caller's context, under a lock shared by all
 * instances.
 */
public class DownloadIdStore
{
  private static Object lock = new Object();
  private static SharedPreferences prefs;

  public void recordDownloadId(Context ct, long id)
  {
    synchronized (lock)
    {
      if (prefs == null) {
        prefs = ct.getSharedPreferences("download_manager_downid_list_preference", Context.MODE_PRIVATE);
      }

      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(String.valueOf(id), id);
      // commit writes synchronously while the lock is still held.
      editor.commit();
    }
  }

  public boolean hasDownloadId(Context ct, long id) {
    synchronized (lock)
    {
      if (prefs == null) {
        prefs = ct.getSharedPreferences("download_manager_downid_list_preference", Context.MODE_PRIVATE);
      }

      return prefs.contains(String.valueOf(id));
    }
  }

  public void removeDownloadId(Context ct, long id) {
    synchronized (lock)
    {
      if (prefs == null) {
        prefs = ct.getSharedPreferences("download_manager_downid_list_preference", Context.MODE_PRIVATE);
      }

      SharedPreferences.Editor editor = prefs.edit();
      editor.remove(String.valueOf(id));
      editor.commit();
    }
  }
}
