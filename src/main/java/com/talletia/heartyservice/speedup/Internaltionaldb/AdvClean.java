/*
 * Builds a sorted list of advertisement-folder entries for a cleanup screen by looking up known
 * directory keys in the bundled advclean.db SQLite database. A first query on advfolder maps each
 * real directory from PortingMain.dirMaprealdir to either an English description or an id. For
 * other languages, a second query resolves those ids to text in advfolder_describeinfo. Each real
 * path then becomes an AppFileInfo with its size on disk, and the result depends on the shared
 * static SpeedupSettingUtils.advCleanLang.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.speedup.SpeedupConstant;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvClean {

    /**
     * Stored as the packagename of every returned entry, so callers can tell advertisement entries
     * apart from app files.
     */
    public static final String AdvCleanTAG = "ADVERTISEMENT";

    /**
     * Joins the keys of DirUtils.allMD5List into a quoted, comma-separated SQL list, for example
     * keys a and b give 'a','b'; an empty map gives an empty string.
     */
    private static String getAdvPathList() {
        String advPathList = "";
        Set keySets = DirUtils.allMD5List.keySet();
        for (Iterator i = keySets.iterator(); i.hasNext();) {
            String key = (String) i.next();
            advPathList += "'"+key+"',";
        }
        if (advPathList.endsWith(",")) {
            advPathList = advPathList.substring(0, advPathList.length() - 1);
        }
        return advPathList;
    }

    /**
     * Get advertisement file list
     *
     * @return advertisement file list
     */
    public static List<AppFileInfo> getAdvAppFileList() {
        String sql = "SELECT path,srsid,describeinfo FROM advfolder where path in (%s);";
        Cursor c = null;
        SQLiteDatabase db = null;

        // Keyed by real directory string; the value is the English description when the language
        // is "en", otherwise an id that the second query turns into text.
        Map<String, String> realdirMapsisid = new HashMap<String, String>();
        String srsidList = "";
        try {
            String pathlist = "";
            Set pathset = PortingMain.dirMaprealdir.keySet();
            for (Iterator i = pathset.iterator(); i.hasNext();) {
                String entry = (String)i.next();
                // Keys longer than 32 characters are stored in the table as two 32-character
                // halves joined by "+", so a 64-character key is quoted as first32+last32.
                if (entry.length() <= 32) {
                    pathlist += "'"+entry+"',";
                } else {
                    pathlist += "'"+entry.substring(0, 32) + "+" + entry.substring(32, 64)+"',";
                }
            }
            // Drops the trailing comma so the IN clause is valid; with no keys the list stays
            // empty.
            if (pathlist.endsWith(",")) {
                pathlist = pathlist.substring(0, pathlist.length() - 1);
            }

            sql=String.format(sql, pathlist);

            SqlUtils sqlUtils = new SqlUtils(sql, R.raw.advclean, "advclean.db");
            db = StandardInterfaceUtils.queryDB(sqlUtils);

            c = db.rawQuery(sqlUtils.getSql(), null);

            while (null != c && c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("path"));
                String srsid = c.getString(c.getColumnIndex("srsid"));
                String describeinfo = c.getString(c.getColumnIndex("describeinfo"));
                // Removing the "+" restores the form of the key used in dirMaprealdir, so the
                // lookup below finds the real directory.
                path = path.replace("+", "");
                if (TextUtils.equals(SpeedupSettingUtils.advCleanLang, "en")) {
                    realdirMapsisid.put(PortingMain.dirMaprealdir.get(path), describeinfo);
                } else {
                    realdirMapsisid.put(PortingMain.dirMaprealdir.get(path), srsid);
                }
                // Collects every srsid for the second query's IN clause, whatever the language.
                srsidList += srsid + ",";

            }
            if (srsidList.endsWith(",")) {
                srsidList = srsidList.substring(0, srsidList.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }

        Map<String, String> sisidMapvalue = new HashMap<String, String>();
        try {
            String lang = SpeedupSettingUtils.advCleanLang;
            // Only rows for the current language are read, so ids with no translation leave the
            // name null later.
            sql = "SELECT id,value FROM advfolder_describeinfo where lang='" + lang + "' and id in (%s);";
            getAdvPathList();
            sql=String.format(sql, srsidList);

            SqlUtils sqlUtils = new SqlUtils(sql, R.raw.advclean, "advclean.db");
            db = StandardInterfaceUtils.queryDB(sqlUtils);

            c = db.rawQuery(sqlUtils.getSql(), null);

            while (null != c && c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                String value = c.getString(c.getColumnIndex("value"));
                sisidMapvalue.put(id, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }


        List<AppFileInfo> appFileInfoList = new ArrayList<AppFileInfo>();

        Iterator<String> iter = realdirMapsisid.keySet().iterator();
        while (iter.hasNext()) {
            String realdir = iter.next();
            // One map value can hold several real paths separated by ";", and each path becomes
            // its own entry sharing the same name.
            String[] realdirList = realdir.split(";");
            for (int k = 0; k < realdirList.length; k++) {
                AppFileInfo appFileInfo = new AppFileInfo();
                appFileInfo.setCleantype(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN);
                String srsid = realdirMapsisid.get(realdir);
                if (TextUtils.equals(SpeedupSettingUtils.advCleanLang, "en")) {
                    appFileInfo.name = srsid;
                } else {
                    appFileInfo.name = sisidMapvalue.get(srsid);
                }
                appFileInfo.type = SpeedupConstant.ChildJunkType.TYPE_STANDARD_INSTALLED_APK_FILE;
                appFileInfo.path = realdirList[k];
                appFileInfo.packagename = AdvCleanTAG;
                // A path whose size cannot be read still appears in the list, keeping the default
                // fileSize.
                try {
                    appFileInfo.fileSize = FileHelper.getFileSize(new File(appFileInfo.path));
                } catch (Exception e){

                }

                appFileInfoList.add(appFileInfo);
            }
        }
        // Sorting uses the natural ordering that AppFileInfo defines as a Comparable.
        Collections.sort(appFileInfoList);
        return appFileInfoList;
    }
}
