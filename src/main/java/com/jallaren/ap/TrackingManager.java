package com.jallaren.ap;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AvPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Trackings are buffered by type in static lists. flush appends them to softLog.dat. The report
 * merges the pending lists with lines read back from that file.
 */
public class TrackingManager
{
  public static List<APTracking> clickTrackings = new ArrayList();
  public static List<APTracking> showTrackings = new ArrayList();
  public static List<APTracking> installTrackings = new ArrayList();
  public static StringBuilder savedShowLog = new StringBuilder();
  public static StringBuilder savedClickLog = new StringBuilder();
  public static StringBuilder savedInstallLog = new StringBuilder();
  private static boolean lastWriteFailed = false;

  /**
   * Fields are joined by "-". eventId, position and time are skipped when empty or -1. source is
   * skipped when it is "a" in any case. Example: id 7, uid u, event "1", position -1, time t,
   * result 0, source "a" gives "7-u-1-t-0".
   */
  private static String formatTracking(Context context, APTracking tracking, String prefix, String suffix) {
    String androidId = AvPreferences.getUid(context);
    StringBuffer logBuffer = new StringBuffer();
    logBuffer.append(prefix);
    logBuffer.append(tracking.getTrackingId()).append("-");
    logBuffer.append(androidId).append("-");
    if (!TextUtils.isEmpty(tracking.getPackageName())) {
      logBuffer.append(tracking.getPackageName()).append("-");
    }
    if (tracking.getStatus() != -1) {
      logBuffer.append(tracking.getStatus()).append("-");
    }
    if (!TextUtils.isEmpty(tracking.getTrackTime())) {
      logBuffer.append(tracking.getTrackTime()).append("-");
    }
    logBuffer.append(tracking.getState());
    if (!tracking.getChannel().equalsIgnoreCase("a")) {
      logBuffer.append("-").append(tracking.getChannel());
    }
    logBuffer.append(suffix);
    return logBuffer.toString();
  }

  /**
   * Clears the pending lists, the saved text and the file.
   */
  public static void clearLogs(Context context) {
    installTrackings.clear();
    clickTrackings.clear();
    showTrackings.clear();
    savedClickLog.setLength(0);
    savedShowLog.setLength(0);
    savedInstallLog.setLength(0);
    File f = new File(getLogDir(context) + "softLog.dat");
    if (f.exists())
      f.delete();
  }

  private static void writeLog(Context context, boolean append)
  {
    String formattedLog = buildPendingXml(context);
    File dirFile = new File(getLogDir(context));
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }

    FileOutputStream fos = null;
    lastWriteFailed = false;
    try {
      fos = new FileOutputStream(getLogDir(context) + "softLog.dat", append);
      if (!TextUtils.isEmpty(formattedLog)) {
        byte[] bytes = formattedLog.getBytes("utf-8");
        fos.write(bytes);
      }

      fos.flush();
    } catch (Exception e) {
      lastWriteFailed = true;
      e.printStackTrace();
    } finally {
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Type 0 is click, 1 is show and 2 is install. Any other type, a null, or a non-APTracking
   * object is dropped without notice.
   */
  public static void addTracking(Object tracking)
  {
    if ((tracking == null) || (!(tracking instanceof APTracking))) {
      return;
    }

    APTracking t = (APTracking)tracking;
    switch (t.getTrackType()) {
    case 0:
      clickTrackings.add(t);
      break;
    case 1:
      showTrackings.add(t);
      break;
    case 2:
      installTrackings.add(t);
    }

  }

  public static void flush(Context context)
  {
    // With nothing pending, the file is not touched.
    if ((installTrackings.size() == 0) && (clickTrackings.size() == 0) && (showTrackings.size() == 0))
    {
      return;
    }

    // Appends so earlier flushed entries survive. The lists are cleared only when the write
    // succeeded; otherwise they stay pending.
    writeLog(context, true);
    if (lastWriteFailed) {
      return;
    }

    installTrackings.clear();
    clickTrackings.clear();
    showTrackings.clear();
  }

  /**
   * The server did not take the report: the pending entries go to the file and are sent again
   * with the next report.
   */
  public static void markUploadFailed(Context context) {
    flush(context);
  }

  /**
   * The server took the report: the sent entries are dropped.
   */
  public static void markUploadSucceeded(Context context) {
    clearLogs(context);
  }

  public static String getReportXml(Context context)
    throws Exception
  {
    return buildFullXml(context);
  }

  private static String getLogDir(Context context) {
    return context.getFilesDir().getAbsolutePath() + "/NqStoreLog/";
  }

  private static String buildPendingXml(Context context) {
    StringBuffer logBuffer = new StringBuffer();
    for (APTracking item : showTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<ShowTrackingInfo>", "</ShowTrackingInfo>\n"));
    }

    for (APTracking item : clickTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<ClickTrackingInfo>", "</ClickTrackingInfo>\n"));
    }

    for (APTracking item : installTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<InstallTrackingInfo>", "</InstallTrackingInfo>\n"));
    }

    return logBuffer.toString();
  }

  private static String buildFullXml(Context context) throws Exception
  {
    StringBuffer logBuffer = new StringBuffer();
    loadSavedLog(context);
    logBuffer.append(buildReportBody(context));
    return logBuffer.toString();
  }

  /**
   * Each list holds the pending entries first, then the saved ones, in the order show, click,
   * install. No root element is added.
   */
  private static String buildReportBody(Context context) {
    StringBuilder logBuffer = new StringBuilder();
    logBuffer.append("\t<ShowTrackingInfoList>\n");
    for (APTracking item : showTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<ShowTrackingInfo>", "</ShowTrackingInfo>\n"));
    }
    if (savedShowLog.length() != 0) {
      logBuffer.append(savedShowLog.toString());
    }
    logBuffer.append("\t</ShowTrackingInfoList>\n");

    logBuffer.append("\t<ClickTrackingInfoList>\n");
    for (APTracking item : clickTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<ClickTrackingInfo>", "</ClickTrackingInfo>\n"));
    }

    if (savedClickLog.length() != 0) {
      logBuffer.append(savedClickLog.toString());
    }
    logBuffer.append("\t</ClickTrackingInfoList>\n");

    logBuffer.append("\t<InstallTrackingInfoList>\n");
    for (APTracking item : installTrackings) {
      logBuffer.append(formatTracking(context, item, "\t\t<InstallTrackingInfo>", "</InstallTrackingInfo>\n"));
    }

    if (savedInstallLog.length() != 0) {
      logBuffer.append(savedInstallLog.toString());
    }
    logBuffer.append("\t</InstallTrackingInfoList>\n");
    return logBuffer.toString();
  }

  private static void loadSavedLog(Context context)
    throws Exception
  {
    // A missing file returns before the saved buffers are cleared, so they keep whatever the last
    // load put there.
    File f = new File(getLogDir(context) + "softLog.dat");
    if (!f.exists()) {
      return;
    }

    FileInputStream is = new FileInputStream(f);
    InputStreamReader reader = new InputStreamReader(is);
    BufferedReader buffer = new BufferedReader(reader);
    String line = null;

    savedClickLog.setLength(0);
    savedShowLog.setLength(0);
    savedInstallLog.setLength(0);

    while ((line = buffer.readLine()) != null)
    {
      // Lines are sorted by substring, tested as Show, then Click, then Install. Every kept line
      // gets a further "\t\t" prefix.
      if (line.contains("ShowTrackingInfo"))
      {
        savedShowLog.append("\t\t").append(line).append("\n");
      }
      else if (line.contains("ClickTrackingInfo"))
      {
        savedClickLog.append("\t\t").append(line).append("\n");
      }
      else if (line.contains("InstallTrackingInfo"))
      {
        savedInstallLog.append("\t\t").append(line).append("\n");
      }
    }

    is.close();
    reader.close();
    buffer.close();
  }
}
