/*
 * Turns scan hits into AppFileInfo records that can be shown, by resolving the language ids
 * carried in each path's langnamedesc string against the bundled pkgcache_show_zte database.
 * outputScanResult first parses every path with getCurrentLangString and stores the name and
 * description ids back on its PathUtils. It then resolves all ids in one batch per table through
 * getaAllnameList and getaAlldescList, and finally builds one record per path from those maps.
 * Each query opens and closes its own database handle, and query errors are printed rather than
 * thrown, so unresolved ids come out as null names or labels.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.speedup.SpeedupConstant;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LangqueryUtils {
	public static final String TAG = "LangqueryUtils";
	public static final String default_lang = "en";
	public static final String default_overseas_lang = "en";

    /**
     * Expects segments such as "en:12,34|fr:56,78". The segment for otherCleanLang is preferred,
     * otherwise the first "en" found is used, and the text after its colon up to the next "|" is
     * cut at the first comma into a name id and a description id; with "en" that example gives
     * {"12","34"}. Empty input, or input with neither language, gives two empty strings, and a
     * segment without a comma makes substring(0, -1) throw.
     */
    public static String[] getCurrentLangString(String langnamedesc) {
        String langname;
        String langdesc;
        String[] s;
        if (langnamedesc.length()==0) {
            s = new String[]{"", ""};
        }else {
            int index_start, index_end;
            langdesc = langnamedesc;
            index_start = langdesc.indexOf(SpeedupSettingUtils.otherCleanLang);

            if (index_start != -1) {
                langdesc = langdesc.substring(index_start,langdesc.length());

            } else {

                // indexOf matches the first occurrence anywhere in the string, not only at the
                // start of a segment.
                index_start = langdesc.indexOf(default_lang);
                if (index_start == -1) {
                    return new String[]{"", ""};
                }
                langdesc = langdesc.substring(index_start,langdesc.length());

            }
            // With no colon, indexOf returns -1, the start index becomes 0 and the whole segment
            // is kept.
            index_start = langdesc.indexOf(":") + 1;
            langdesc = langdesc.substring(index_start, langdesc.length());
            index_end = langdesc.indexOf("|");
            if (index_end == -1) {
                index_end = langdesc.length();
            }
            langdesc = langdesc.substring(0, index_end);

            int index = langdesc.indexOf(",");
            if (langdesc.contains("|")) {
                int index2 = langdesc.indexOf("|");
                langname = langdesc.substring(0, index);
                langdesc = langdesc.substring(index+1,index2);
            } else {
                langname = langdesc.substring(0, index);
                langdesc = langdesc.substring(index + 1, langdesc.length());
            }
            s = new String[]{langname, langdesc};
        }
        return s;

    }
	/**
	 * The first pass overwrites name and lable on every PathUtils with the parsed ids, and the
	 * second pass reads them back as lookup keys, so both loops must walk the same list.
	 */
	public static List<AppFileInfo> outputScanResult(List<PkgUtils> pkgUtilsList){
		List<String> namelsit = new ArrayList<String>();
		List<String> desclsit = new ArrayList<String>();
		for (PkgUtils pkgUtils : pkgUtilsList) {
			for (PathUtils pathUtils : pkgUtils.getPathList()) {
				String langnamedesc = pathUtils.getLangnamedesc();
				String langname;
				String langdesc;
                String[] s = getCurrentLangString(langnamedesc);
                langname = s[0];
                langdesc = s[1];
				pathUtils.setName(langname);
				pathUtils.setLable(langdesc);
				namelsit.add(langname);
				desclsit.add(langdesc);
			}
		}
		// Empty name ids are dropped, so names "12", "" and "5" become the IN list "12,5".
		String namelsitstr = "";
		for (String name : namelsit) {
			if (name.length() > 0) {
				namelsitstr += name +",";
			}
		}
		if (namelsitstr.endsWith(",")) {
			namelsitstr = namelsitstr.substring(0, namelsitstr.length() - 1);
		}
		Map<String, String> nameMapId = getaAllnameList(namelsitstr);  // 一次性验证所有name
		String descliststr = "";
		// A comma is added only after a non-empty string that does not already end in one, so
		// empty descriptions add nothing: "34", "" and "56" build "34", then "34,", then "34,56".
		for (String desc : desclsit) {
			if (descliststr.length()>0 && !descliststr.endsWith(",")) {
				descliststr += ",";
			}
			descliststr += desc;
		}
		if (descliststr.endsWith(",")) {
			descliststr = descliststr.substring(0, descliststr.length() - 1);
		}
		Map<String, String> descMapdescId_value = new HashMap<String, String>();
		descMapdescId_value = getaAlldescList(descliststr);
		List<AppFileInfo> appFileInfos = new ArrayList<AppFileInfo>();
		for (PkgUtils pkgUtils : pkgUtilsList) {
			for (PathUtils pathUtils : pkgUtils.getPathList()) {
				AppFileInfo appFileInfo = new AppFileInfo();
				appFileInfo.setCleantype(pathUtils.getCleantype());
				// Quick junk clean paths get type 204 and all others get 205; content type 12
				// replaces either one further down.
				if(TextUtils.equals(pathUtils.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)){
					appFileInfo.type = 204;
				}else{
					appFileInfo.type = 205;
				}
				try{
					// If the size lookup fails, the error is printed and fileSize keeps whatever
					// value it had.
					File f=new File(pathUtils.getRealdir());
					appFileInfo.fileSize = FileHelper.getFileSize(f);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Both lookups use the ids stored in the first pass; an id with no resolved row
				// yields null.
				appFileInfo.lable = descMapdescId_value.get(pathUtils.getLable());
				appFileInfo.langnamedesc = pathUtils.getLangnamedesc();
				appFileInfo.name = nameMapId.get(pathUtils.getName());
				appFileInfo.packagename = pkgUtils.getPackageName();
				appFileInfo.path = pathUtils.getRealdir();
				Log.d(TAG, "outputScanResult, localAppFileInfo.path=" + appFileInfo.path + ",pathUtils.getContenttype() =" + pathUtils.getContenttype());
				if(pathUtils.getContenttype() == 12){
					appFileInfo.type = pathUtils.getContenttype();
				}
				appFileInfos.add(appFileInfo);
			}
		}

		return appFileInfos;
	}
	
	/**
	 * The comma list goes straight inside IN(...), so it must already be a list of ids; each row
	 * maps its id to its name, and an error keeps whatever rows were read before it.
	 */
	public static Map<String, String> getaAllnameList(String namelist){
		Cursor result = null;
	    SQLiteDatabase db = null;
		Map<String, String> nameMapId = new HashMap<String, String>();
		String sql = "SELECT _id,name FROM langqueryname where _id in(%s);";
		sql = String.format(sql, namelist);
		try {
			SqlUtils sqlUtils = new SqlUtils(sql, R.raw.pkgcache_show_zte, "pkgcache_show_zte.db");
			db = StandardInterfaceUtils.queryDB(sqlUtils);
		    result = db.rawQuery(sqlUtils.getSql(),null);
			   while ((result != null) && (result.moveToNext())) {
				   String _id = result.getString(result.getColumnIndex("_id"));
				   String name = result.getString(result.getColumnIndex("name"));
				   nameMapId.put(_id, name);
			   }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
	        if (result != null) {
	          result.close();
	        }
	        if (db != null)
	          db.close();
	      }
		return nameMapId;
	}


    /**
     * 利用原desc定位到去重的desc id(唯一id值)
     * 形成多个desc id 集合
     * 利用集合查到去重的格式化描述、描述参数及参数id
     * 形成多个参数id的集合
     * @param desclist 原desc的组串
     * @return _id为value的map
     */
    public static Map<String, String> getaAlldescList(String desclist){
		// Runs three queries in a fixed order, descriptions, then format strings, then parameters,
		// because each later IN list is built from columns read by the query before it; the desc
		// column serves as a format-string id and params as a comma list of parameter ids.
		Cursor result = null;
		Cursor formatdescCursor = null ;
	    SQLiteDatabase db = null;
        Map<String,String> descMapdescId_value = new HashMap<String, String>();
	    Map<String, String> descMapdescId = new HashMap<String,String>();
        Map<String, String> paramMapdescId = new HashMap<String,String>();
		String sql,sqlformatdesc;
		sql = "SELECT _id,desc,params FROM langquerydesc where _id in(%s);";
		String formatdesclist = "";
	    String paramslist = "";
		sql = String.format(sql, desclist);
		try {
			SqlUtils sqlUtils = new SqlUtils(sql, R.raw.pkgcache_show_zte, "pkgcache_show_zte.db");
			db = StandardInterfaceUtils.queryDB(sqlUtils);
		    result = db.rawQuery(sqlUtils.getSql(),null);
			   while ((result != null) && (result.moveToNext())) {
				   String _id = result.getString(result.getColumnIndex("_id"));
				   String desc = result.getString(result.getColumnIndex("desc"));
				   String params = result.getString(result.getColumnIndex("params"));
                   descMapdescId.put(_id,desc);
                   formatdesclist += desc + ",";
                   paramMapdescId.put(_id,params);
                   if(params !=null && !params.isEmpty()){
                       paramslist += params + ",";
                   }
			   }
               if (formatdesclist.endsWith(",")) formatdesclist = formatdesclist.substring(0,formatdesclist.length() - 1);
               if (paramslist.endsWith(",")) paramslist = paramslist.substring(0,paramslist.length() -1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
	        if (result != null) {
	          result.close();
	        }
	        if (db != null) {
	          db.close();
	          // Clearing the handle stops the next finally block from closing this one a second
	          // time if opening the next database fails.
	          db = null;
	        }
	      }

        String sqlparam;
        Map<String, String> formatdescMapdesc = new HashMap<String, String>();
        try {
            sqlformatdesc = "SELECT _id,formatdesc FROM langqueryformatdesc where _id in (%s);";
            sqlformatdesc = String.format(sqlformatdesc,formatdesclist);
            SqlUtils sqlUtils = new SqlUtils(sqlformatdesc, R.raw.pkgcache_show_zte, "pkgcache_show_zte.db");
            db = StandardInterfaceUtils.queryDB(sqlUtils);
            formatdescCursor = db.rawQuery(sqlUtils.getSql(), null);
            while ((formatdescCursor != null) && (formatdescCursor.moveToNext())) {
                String _id = formatdescCursor.getString(formatdescCursor.getColumnIndex("_id"));
                String formatdesc = formatdescCursor.getString(formatdescCursor.getColumnIndex("formatdesc"));
                formatdescMapdesc.put(_id,formatdesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (formatdescCursor != null) {
                formatdescCursor.close();
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }

        Cursor paramResult = null;
        Map<String, String> paramMapParamId = new HashMap<String, String>();
        try {
            // With no parameter ids the third query is skipped and the parameter map stays empty.
            if(!paramslist.isEmpty()) {
                sqlparam = "SELECT _id,param FROM langquerydescparam where _id in(%s);";
                sqlparam = String.format(sqlparam, paramslist);
                SqlUtils sqlUtils = new SqlUtils(sqlparam, R.raw.pkgcache_show_zte, "pkgcache_show_zte.db");
                db = StandardInterfaceUtils.queryDB(sqlUtils);
                paramResult = db.rawQuery(sqlUtils.getSql(),null);
                while ((paramResult != null) && (paramResult.moveToNext())) {
                    String _id = paramResult.getString(paramResult.getColumnIndex("_id"));
                    String param = paramResult.getString(paramResult.getColumnIndex("param"));
                    paramMapParamId.put(_id, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (paramResult != null) {
                paramResult.close();
            }
            if (db != null)
                db.close();
        }

        // Each description becomes its format string filled with at most two parameter texts, and
        // ids after the second are not used. Example: description 34 with desc 7 and params "3,9",
        // format 7 "%s in %s", param 3 "cache" and param 9 "app" gives "cache in app" under key
        // 34.
        for(String desc_id : descMapdescId.keySet()){
            String descvalue = formatdescMapdesc.get(descMapdescId.get(desc_id));
            String paramsid = paramMapdescId.get(desc_id);
            // 无参数的描述直接使用格式化描述
            String[] paramsvaluelist = TextUtils.isEmpty(paramsid) ? new String[0] : paramsid.split(",");
            if (paramsvaluelist.length == 0){
                descMapdescId_value.put(desc_id,descvalue);
            }else if(paramsvaluelist.length == 1){
                descMapdescId_value.put(desc_id,String.format(descvalue,paramMapParamId.get(paramsvaluelist[0])));
            }else {
                descMapdescId_value.put(desc_id,String.format(descvalue,paramMapParamId.get(paramsvaluelist[0]),paramMapParamId.get(paramsvaluelist[1])));
            }

        }
		return descMapdescId_value;
	}

}
