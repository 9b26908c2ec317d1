/*
 * A content provider whose query switches on the exact selection string, answering with a
 * MatrixCursor built on each call. "p" returns key/value rows of app status, settings and device
 * build data; "b" returns one JSON row combining caller-supplied download records with the
 * installed packages; "r" returns stored download records as one JSON row each. Any other or null
 * selection yields a null cursor. delete resets the counters i10 to i32 and removes download
 * records, while insert, update and getType do nothing.
 */
package com.talletia.heartyservice.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.common.datatype.AppDownloadInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.CallEventMonitor;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talletia.heartyservice.privacy.PrivacyFacade;
public class SystemContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true with no setup; every value the provider reports is read from
        // HeartyServiceApp at call time.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri and selection are ignored. The loop resets the 23 keys i10 through i32, the same
        // range query "p" reports as p10 to p32, before download records are removed using
        // selectionArgs.
        for (int i = 10; i <= 32; i++) {
            String key = "i" + i;
            HeartyServiceApp.getDefault().reset(key);
        }

        HeartyServiceApp.getAppDownloadInfoSQLiteOpenHelper().deleteRecords(selectionArgs);

        // Returns 0 whatever was reset or deleted, so callers cannot learn a row count from it.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are not supported; values are discarded and null is returned.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The cursor stays null unless selection equals "p", "b" or "r" exactly (case-sensitive),
        // so callers must handle a null result.
        MatrixCursor m_cursor = null;
        if (selection != null) {
            if (selection.equals("p")) {
                // Each row is one pair: pN holds the key and vN the value, mostly as text.
                m_cursor = new MatrixCursor(new String[] {
                        "pN", "vN"
                });
                // The method name is decoded from a Base64 literal and invoked by reflection on
                // the application object with no arguments; the cast throws ClassCastException if
                // the result is a non-null object other than a String.
                String p2MethodName = new String(Base64.decode(
                        "Z2V0TW5hbWU=".getBytes(), Base64.NO_WRAP));
                String p2Value = (String) LoadMethodEx.invokeTargetMethod(
                        HeartyServiceApp.getDefault(), p2MethodName, null);

                m_cursor.addRow(new Object[] {
                        "p2", p2Value
                });

                String virusDBEngineName = StandardInterfaceUtils.getVirusDBEngineName();
                m_cursor.addRow(new Object[] {
                        "p3", virusDBEngineName
                });

                // 51 is the fallback when looking up the app's own package fails; the
                // NameNotFoundException is swallowed so the row is always added.
                int versionCode = 51;
                try {
                    PackageInfo pi = (HeartyServiceApp.getDefault().getPackageManager())
                            .getPackageInfo(HeartyServiceApp.getDefault().getPackageName(), 0);
                    versionCode = pi.versionCode;
                } catch (PackageManager.NameNotFoundException nnfe) {
                }

                m_cursor.addRow(new Object[] {
                        "p4", String.valueOf(versionCode)
                });

                long mask = StandardInterfaceUtils.getMask();
                m_cursor.addRow(new Object[] {
                        "p5", String.valueOf(mask)
                });

                m_cursor.addRow(new Object[] {
                        "p6", String.valueOf(HeartyServiceApp.getDefault().find("i6"))
                });

                m_cursor.addRow(new Object[] {
                        "p7", String.valueOf(HeartyServiceApp.getDefault().find("i7"))
                });

                // Emits p10 to p32 from i10 to i32; for example i = 15 produces the row ("p15",
                // value of "i15").
                for (int i = 10; i <= 32; i++) {
                    String pKey = "p" + i;
                    String iKey = "i" + i;

                    m_cursor.addRow(new Object[] {
                            pKey, String.valueOf(HeartyServiceApp.getDefault().find(iKey))
                    });
                }

                // p50 is the numeric SDK level and p51 the release string, both from
                // Build.VERSION.
                m_cursor.addRow(new Object[] {
                        "p50", String.valueOf(Build.VERSION.SDK_INT)
                });

                m_cursor.addRow(new Object[] {
                        "p51", Build.VERSION.RELEASE
                });

                // Another method name decoded from Base64 and invoked reflectively, following the
                // same pattern as p2.
                String p53MethodName = new String(Base64.decode(
                        "dGVzdA==".getBytes(), Base64.NO_WRAP));

                String p53Value = (String) LoadMethodEx.invokeTargetMethod(HeartyServiceApp.getDefault(),
                        p53MethodName, null);
                m_cursor.addRow(new Object[] {
                        "p53", p53Value
                });

                // Unlike the other rows, the value is added without String.valueOf, so the column
                // holds whatever isWidgetOnScreen returns.
                m_cursor.addRow(new Object[] {
                        "p54", StandardInterfaceUtils.isWidgetOnScreen()
                });

                // 1: incoming call monitor enabled, 0: disabled
                m_cursor.addRow(new Object[] {
                        "p55", CallEventMonitor.isMonitorEnable() ? "1" : "0"
                });

                // 1: battery notice shown, 0: not shown
                m_cursor.addRow(new Object[] {
                        "p56",
                        SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(),
                                "show_battery_notice", false) ? "1" : "0"
                });

                m_cursor.addRow(new Object[] {
                        "p57", String.valueOf(StandardInterfaceUtils
                                .getRetrieveStatus())
                });

                // backup time
                m_cursor.addRow(new Object[] {
                        "p58", String.valueOf(PrivacyFacade.getLastBackupTime())
                });

                // backup size
                long backupSize = 0;
                // The size stays 0 when the path is null or when computing the size throws.
                String pdPath = SDUtils.getPDPath();
                if(pdPath != null) {
                    try {
                        backupSize = FileHelper.getFileSize(new File(pdPath));
                    } catch(Exception ex) {
                        
                    }
                }

                m_cursor.addRow(new Object[] {
                        "p59", String.valueOf(backupSize)
                });

                // p60 and p61 hold the monthly thresholds for indexes 0 and 1; p62 is "1" when the
                // floater is open.
                m_cursor.addRow(new Object[] {
                        "p60", String.valueOf(NetTrafficSettingDatas.getInstance(
                        HeartyServiceApp.getDefault()).getMonthThreshold(0))
                });

                m_cursor.addRow(new Object[] {
                        "p61", String.valueOf(NetTrafficSettingDatas.getInstance(
                        HeartyServiceApp.getDefault()).getMonthThreshold(1))
                });

                m_cursor.addRow(new Object[] {
                        "p62", NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                        .getFloaterOpen() ? "1" : "0"
                });

                // 来电和短信
                m_cursor.addRow(new Object[] {
                        "p63", CallEventMonitor.isMarkMonitorEnable() ? "1" : "0"
                });

                // String.valueOf turns a null Build.DISPLAY into the text "null" rather than a
                // null cell.
                final String BUILD_DISPLAY_ID = "p64";

                String buildDisplay = Build.DISPLAY;

                m_cursor.addRow(new Object[] {
                        BUILD_DISPLAY_ID, String.valueOf(buildDisplay)
                });
            } else if (selection.equals("b")) {
                // A single column "b" holding one row with the whole JSON document.
                m_cursor = new MatrixCursor(new String[] {
                    "b"
                });

                final String key_a = "a";
                final String key_v = "v";
                final String key_p = "p";
                final String key_t = "t";
                final String key_d = "d";
                final String key_m = "m";

                JSONObject jo_main = new JSONObject();
                JSONArray ja_d = new JSONArray();

                // Each entry is parsed as JSON; an entry that fails to parse or lacks a field is
                // skipped silently. For example
                // {"packageName":"x","appName":"X","versionCode":"3","downloadType":"1","time":1000}
                // becomes {"p":"x","a":"X","v":"3","d":"1","t":1000}.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    for (String data : selectionArgs) {
                        try {
                            JSONObject jo_data = new JSONObject(data);
                            JSONObject jo_d = new JSONObject();
                            jo_d.put(key_p, jo_data.getString("packageName"));
                            jo_d.put(key_a, jo_data.getString("appName"));
                            jo_d.put(key_v, jo_data.getString("versionCode"));
                            jo_d.put(key_d, jo_data.getString("downloadType"));
                            jo_d.put(key_t, jo_data.getLong("time"));
                            ja_d.put(jo_d);
                        } catch (Exception e) {

                        }
                    }
                }

                // The "d" key is set only when at least one entry was valid, so its absence means
                // no usable records.
                if (ja_d.length() > 0) {
                    try {
                        jo_main.put(key_d, ja_d);
                    } catch (Exception e) {

                    }
                }

                PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
                JSONArray ja_p = new JSONArray();
                // Flags 0 request basic package information only.
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                if (packages != null && packages.size() > 0) {
                    for (PackageInfo packInfo : packages) {
                        JSONObject jo_p = new JSONObject();
                        try {
                            jo_p.put(key_p, packInfo.packageName);
                            jo_p.put(key_a, pm.getApplicationLabel(packInfo.applicationInfo));
                            jo_p.put(key_v, packInfo.versionCode);
                            jo_p.put(key_m, StandardInterfaceUtils.calcAppMask(packInfo.packageName));
                            // The value from getN is passed to getT, and the bundle's "t" long
                            // gives the time; Bundle.getLong returns 0 when the key is absent.
                            String n = StandardInterfaceUtils.getN(packInfo.packageName);
                            Bundle b = StandardInterfaceUtils.getT(n);
                            long t = b.getLong("t");
                            jo_p.put(key_t, t);

                            // The object is appended last, so a package whose fields throw is
                            // logged and left out instead of being added half filled.
                            ja_p.put(jo_p);
                        } catch(Exception ex) {
                            Log.e("20140219", ex.toString());
                        }
                    }
                }

                if (ja_p.length() > 0) {
                    try {
                        // The literal "p" matches key_p, holding the installed-package array.
                        jo_main.put("p", ja_p);
                    } catch (Exception e) {

                    }
                }

                // A row is always added; with no valid entries and no packages it holds "{}".
                m_cursor.addRow(new Object[] {
                    jo_main.toString()
                });

            } else if (selection.equals("r")) {
                // A single column "r", with one JSON row per stored download record.
                m_cursor = new MatrixCursor(new String[] {
                    "r"
                });

                List<AppDownloadInfo> downloadInfos = HeartyServiceApp.getAppDownloadInfoSQLiteOpenHelper()
                        .getAllRecords();

                // Field names match those that selection "b" reads from selectionArgs, plus "_id".
                for (AppDownloadInfo info : downloadInfos) {
                    final String key__id = "_id";
                    final String key_packageName = "packageName";
                    final String key_app = "appName";
                    final String key_versionCode = "versionCode";
                    final String key_downloadType = "downloadType";
                    final String key_downloadTime = "time";

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put(key__id, info._id);
                        jo.put(key_packageName, info.packageName);
                        jo.put(key_app, info.appName);
                        jo.put(key_versionCode, info.versionCode);
                        jo.put(key_downloadType, info.downloadType);
                        jo.put(key_downloadTime, info.time);

                        // The row is added inside the try, so a record whose puts throw produces
                        // no row.
                        m_cursor.addRow(new Object[] {
                            jo.toString()
                        });
                    } catch (Exception e) {

                    }
                }

            }
        }

        return m_cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and always report 0 rows changed.
        return 0;
    }

}
