/*
 * Finds leftover and cleanable storage folders by matching local data against a rule database
 * through SQLite. PortingMain looks up rule rows for the given apps with getPkgList, expands each
 * app's path ids into existing folders with getDirList, and hands the result to LangqueryUtils.
 * getUninstallApkFile works from the disk side instead. It hashes folder names from the top two
 * levels of internal and external storage into the shared static dirMaprealdir, asks the database
 * which of those folders belong to packages, and drops folders whose owning package is still
 * installed. It then resolves display names and alerts in three follow-up queries and returns
 * sorted AppFileInfo entries. dirMaprealdir is built once and reused while it is non-empty.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.common.utils.MD5Util;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.speedup.SpeedupConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortingMain {
	
	
	private static final boolean DEBUG=false;
	
	private static final String TAG ="PortingMain";
	
    private static List<String> realdirfind = new ArrayList<String>();
    /**
     * Maps a folder-name hash key to the absolute paths of every folder with that name, joined by
     * ';'. A top-level folder's key is one hash; a second-level folder's key is the parent's hash
     * followed by its own. AllFirstRealdirMapDir fills it and getUninstallApkFile reads it.
     */
    public static Map<String, String> dirMaprealdir = new HashMap<String, String>();
    

    /**
     * Builds the scan result for the given apps. Each package row from getPkgList gets the
     * existing folders of its path ids attached. Packages whose ids resolve to no folder never
     * have setPathList called. LangqueryUtils.outputScanResult then turns the whole list into
     * AppFileInfo entries.
     */
    public static List<AppFileInfo> PortingMain(List<AppFileInfo> appinfos){
    	
    	realdirfind.clear();
        List<PkgUtils> pkgUtilsList=getPkgList(appinfos);
        for(PkgUtils pkgutils:pkgUtilsList){
         	List<PathUtils> pathList =getDirList(pkgutils.getDirs());
        	if(pathList!=null&&pathList.size()>0){
        		pkgutils.setPathList(pathList);
        	}
        }
        final List<AppFileInfo> appFileInfos=LangqueryUtils.outputScanResult(pkgUtilsList);
        return appFileInfos;
    }
    
    /**
     * Lists folders whose owning package is not installed, or that a repkgs pattern ties to
     * another installed package. Only folders whose hash key is in dirMaprealdir are sent to the
     * database, and only rows with a non-empty pkgs value produce entries.
     */
    public static List<AppFileInfo> getUninstallApkFile(){
    	List<PathUtils> pathUtilsList=new ArrayList<PathUtils>();
    	String dirlist="";//for example:  x'123',x'234',
    	// The folder map is built only when it is empty, so later calls reuse it and do not see
    	// folders created after the first build.
    	if(dirMaprealdir.size() == 0) {
    	    Log.d(TAG,"getUninstallApkFile  dirMaprealdir");
		    File externalsd = SDUtils.getExternalSD();
		    File intersd = SDUtils.getInternalSD();
		    // Recursion starts at depth 0 and stops at 2, so only first- and second-level folders
		    // are visited.
		    int deep=0;
		    if(intersd != null) {
		    	
		    	AllFirstRealdirMapDir(intersd.toString(), deep); 
		    }
		    if(externalsd != null) {
		    	
		    	AllFirstRealdirMapDir(externalsd.toString(), deep);
		    	
		    }
    	}
   	
    	Set<String> dirMd5List=dirMaprealdir.keySet();
    	// Each key becomes an SQLite blob literal; for example, keys a1 and b2 give x'a1',x'b2',,
    	// and the trailing comma is cut below.
    	for (String dir : dirMd5List) {
    		dirlist=dirlist+"x"+"'"+dir+"',";
    	}
    	
    	if(dirlist.endsWith(",")){
    		dirlist=dirlist.substring(0,dirlist.length()-1);
    	}
    	
    	//查询dirquery表，删除主框架包名无效的记录
    	  String dirid_list="";
  	      String sql=String.format(SqlConstants.Pkgquery.pkgquery_sql_unisntall_apkfile, dirlist);
          SqlUtils sqlUtils=new SqlUtils(sql,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
          Cursor cursor = null;
          SQLiteDatabase db = null;
          try {
        	  db = StandardInterfaceUtils.queryDB(sqlUtils) ;
        	  cursor = db.rawQuery(sqlUtils.getSql(), null);
        	   
        	  while (cursor != null && cursor.moveToNext()) {
        		
        		  String dirid=cursor.getString(cursor.getColumnIndex("dirid"));
        		  String dirs=cursor.getString(cursor.getColumnIndex("dirs"));
        		  String pkgs=cursor.getString(cursor.getColumnIndex("pkgs"));
        		  String queryresult=cursor.getString(cursor.getColumnIndex("queryresult"));
        		  String repkgs=cursor.getString(cursor.getColumnIndex("repkgs"));
        		 
        		  String repkgs_new="";
        		  // repkgs holds a one-element list written as a bracketed, quoted string. Each
        		  // pair of backslashes becomes one and the brackets and quotes are stripped, so
        		  // ["abc"] gives abc, used below as a regular expression. Values of four
        		  // characters or fewer leave repkgs_new empty.
        		  if(!TextUtils.isEmpty(repkgs)&&repkgs.length()>4){
        			  repkgs_new=repkgs.replace("\\\\", "\\").replace("[\"", "").replace("\"]", "");
        		  }
        		  
        		  String cleantype=cursor.getString(cursor.getColumnIndex("cleantype"));
        		  String dir1=cursor.getString(cursor.getColumnIndex("dir1"));
        		  
        		  
        		  boolean isInstallApk=false;
        		  // These keys are compared with the lower-case hex pkg values from pkgquery; the
        		  // map's values are matched as package names further down.
        		  Set<String> pkglist=PkgUtils.getPackagename_map_pkg().keySet();
        		  String packagename="";
        		  // Every entry for a row is added inside this branch, so a row with empty pkgs
        		  // adds nothing.
        		  if(!TextUtils.isEmpty(pkgs)){
        			  //查询pkgquery表,查询dirid,langquery表，删除主框架包名无效的记录
        			  if(!TextUtils.isEmpty(pkgs)){
        				  // pkgs is inserted into the IN clause as it is, so it must already be a
        				  // comma-separated list of pkgid values.
        				  String pkgsql="select lower(hex(pkg)) as pkg from pkgquery where pkgid in (%s);";
        				  pkgsql=String.format(pkgsql, pkgs);
        				  Cursor cursor_pkg = null;
        				  SQLiteDatabase db_pkgid = null;
        		          try {
        		        	  SqlUtils pkgSqlutils=new SqlUtils(pkgsql,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
        		        	  db_pkgid = StandardInterfaceUtils.queryDB(pkgSqlutils) ;
        		        	  cursor_pkg = db_pkgid.rawQuery(pkgSqlutils.getSql(), null);
        		        	
        		        	  while (cursor_pkg != null && cursor_pkg.moveToNext()) {
        		        		  String pkg=cursor_pkg.getString(cursor_pkg.getColumnIndex("pkg"));
        		        		  // One installed owner is enough to treat the folder as still in
        		        		  // use.
        		        		  if(pkglist.contains(pkg)){
        		        			  isInstallApk=true;
        		        			  break;
        		        		  }
        		        	  }
        		        	  
        		          } catch (Exception e) {
    		                e.printStackTrace();
    		            }  finally {
    		                if (cursor_pkg != null) {
    		                    cursor_pkg.close();
    		                }
    		                if (db_pkgid != null) {
    		                	db_pkgid.close();
    		                	db_pkgid = null;
    		                  }
    		            }
        		          //主框架已安装，跳过该记录
        		          if(isInstallApk){
        		        	  continue;
        		          }
        			  }
        			  
        			  //如果主框架没有安装，查询是否有指定的redirs包
        		      if(!TextUtils.isEmpty(repkgs_new)){
        		    	  Collection<String> packagenamelist=PkgUtils.getPackagename_map_pkg().values();
					   	 for (String pkgname : packagenamelist) {
						  	  // An invalid pattern throws here. The outer catch then ends the
						  	  // whole row loop, keeping only the entries added before it.
						  	  Pattern p = Pattern.compile(repkgs_new);
							  Matcher m = p.matcher(pkgname);
							  while (m.find()) {
								  Log.d(TAG,m.group());
								  packagename=m.group();
								  isInstallApk=true;
							      }
							   }
        		      }else if(!TextUtils.isEmpty(dirs)){//查询dirs对应的dir
            			  String dirssql="select lower(hex(dir)) as dir from dirquery where dirid in (%s)";
            			  dirssql=String.format(dirssql, dirs);
            			  Cursor cursor_dir = null;
            			  SQLiteDatabase db_dir = null;
            	          try {
            	        	  SqlUtils dirsSqlutils=new SqlUtils(dirssql,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
            	        	  db_dir = StandardInterfaceUtils.queryDB(dirsSqlutils) ;
            	        	  cursor_dir = db_dir.rawQuery(dirsSqlutils.getSql(), null);
            	        	
            	        	  while (cursor_dir != null && cursor_dir.moveToNext()) {
            	        		  String dir=cursor_dir.getString(cursor_dir.getColumnIndex("dir"));
            	        	  }
            	        	  
            	          } catch (Exception e) {
		                	e.printStackTrace();
		            	}  finally {
		                	if (cursor_dir != null) {
		                		cursor_dir.close();
		                	}
		                	if (db_dir != null) {
		                		db_dir.close();
		                		db_dir = null;
		                  }
		            	}
            		}
        			  // Orphaned folder: one entry is added for each real path under dir1's key,
        			  // with the row's own cleantype and no package name. dir1 must be one of the
        			  // keys sent in dirlist; a missing key throws here and the outer catch stops
        			  // the row loop.
        			  if(!isInstallApk){
    	        		  String[] realdirArray=dirMaprealdir.get(dir1).split(";");//获取该dirs所对应的realdir
    	        		  for(String realdir:realdirArray){
    	        			  PathUtils pathUtils=new PathUtils(dirid,cleantype,realdir);
          		              // The dirid is appended once per path, so it can repeat, which an IN
          		              // list tolerates.
          		              dirid_list=dirid_list+dirid+",";
          		              pathUtilsList.add(pathUtils);
    	        		  }
    	        		  continue;
    	        	  }
        			  
        			  // Reached only when a repkgs pattern matched an installed package name.
        			  String[] realdirArray=dirMaprealdir.get(dir1).split(";");//获取该dirs所对应的realdir
        			  for(String realdir:realdirArray){
        				  PathUtils pathUtils=new PathUtils(dirid,cleantype,realdir);
        				  dirid_list=dirid_list+dirid+",";
        				  // A non-empty match ties the entry to that package and reclassifies it
        				  // as advanced clean; an empty match keeps the row's cleantype.
        				  if(!TextUtils.isEmpty(packagename)){
        					  pathUtils.setPackagename(packagename);
        					  pathUtils.setCleantype(SpeedupConstant.TYPE_ADVANCED_JUNK_CLEAN);
        				  }
        				  pathUtilsList.add(pathUtils);
        			  }
        		  }
        		  
        	  }
        	  
        	  // Cuts the trailing comma so dirid_list is a valid IN list for the langquery query.
        	  if(dirid_list.endsWith(",")){
        		  dirid_list=dirid_list.substring(0, dirid_list.length()-1);
           	  }
              
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
              if (db != null) {
                  db.close();
                  db = null;
              }
          }
          
        //查询langquery表中，dirid对应的langnamealter
          String sql_langnamealert="SELECT dirid,langnamealert FROM langquery where dirid in (%s);";
          sql_langnamealert=String.format(sql_langnamealert, dirid_list);
          SqlUtils langSqlutils=new SqlUtils(sql_langnamealert,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
          cursor = null;
          Map<String,String> diridMapName=new HashMap<String,String>();
          Map<String,String> diridMapAlert=new HashMap<String,String>();
          String nameList="";
          String alertList="";
          try {
      		  db = StandardInterfaceUtils.queryDB(langSqlutils);
      		  cursor = db.rawQuery(langSqlutils.getSql(), null);
      		  while (cursor != null && cursor.moveToNext()) {
      		  
      			  String dirid=cursor.getString(cursor.getColumnIndex("dirid"));
      			  String langnamealert=cursor.getString(cursor.getColumnIndex("langnamealert"));
      			  if(!TextUtils.isEmpty(langnamealert)){
      				  // Returns two ids for the current language. Index 0 is looked up in
      				  // langqueryname and index 1 in langqueryalert by the queries below.
      				  String[] lang=LangqueryUtils.getCurrentLangString(langnamealert);
      				  String name=lang[0];
      				  String alert=lang[1];
      				  
      				  // Only rows with a name id are kept. The alert id is stored even when empty,
      				  // but only non-blank ids go into the id lists.
      				  if(!TextUtils.isEmpty(name)){
      					  diridMapName.put(dirid, name);
    					  diridMapAlert.put(dirid, alert);
    					  if(!TextUtils.isEmpty(name.trim())){
    						  nameList=nameList+name.trim()+",";
    					  }
    					  if(!TextUtils.isEmpty(alert.trim())){
    						  alertList=alertList+alert.trim()+",";
    					  }
      				  }
      			  } 
      			 
      		  }
      		  
      		  // A path whose dirid had no usable langquery row gets a null name and alert, so it
      		  // resolves to no name later and is dropped.
      		  for(PathUtils pathUtils:pathUtilsList){
      			  
      			pathUtils.setName(diridMapName.get(pathUtils.getDirid()));
      			pathUtils.setAlert(diridMapAlert.get(pathUtils.getDirid()));
      		  }
      		  
      		  if(dirid_list.endsWith(",")){
      			  dirid_list=dirid_list.substring(0, dirid_list.length()-1);
      		  }
            
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
              if (db != null) {
                  db.close();
                  db = null;
              }
          }
          
          
          // Cuts the trailing commas so both id lists can go straight into IN clauses.
          if(nameList.endsWith(",")){
        	  nameList=nameList.substring(0, nameList.length()-1);
          }
          if(alertList.endsWith(",")){
        	  alertList=alertList.substring(0, alertList.length()-1);
          }
          
        //查询langqueryname表中，_id对应的name(3)
          String namesql="SELECT _id,name FROM langqueryname where _id in (%s);";
          namesql=String.format(namesql, nameList);
          SqlUtils nameSqlutils=new SqlUtils(namesql,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
          cursor = null;
          Map<String,String> nameMapId=new HashMap<String,String>();
      
          try {
      		  db = StandardInterfaceUtils.queryDB(nameSqlutils);
      		  cursor = db.rawQuery(nameSqlutils.getSql(), null);
      		  while (cursor != null && cursor.moveToNext()) {
      			  String _id=cursor.getString(cursor.getColumnIndex("_id"));
      			  String name=cursor.getString(cursor.getColumnIndex("name"));
      	
      			  // Keyed by _id read as text, so the ids kept on each PathUtils can be looked up
      			  // directly.
      			  nameMapId.put(_id, name);
      		  }
               
          } catch (Exception e) {
                e.printStackTrace();
          } finally {
                if (cursor != null) {
                cursor.close();
                }
                if (db != null) {
                 db.close();
                 db = null;
                }
          }
          
        //查询langqueryalert表中，_id对应的alert(4)
          Map<String,String> alertMapId=new HashMap<String,String>();
          String alertsql="SELECT _id,alert FROM langqueryalert where _id in (%s);";
          alertsql=String.format(alertsql, alertList);
          SqlUtils alertSqlutils=new SqlUtils(alertsql,SqlConstants.Pkgquery.DB_RAW_ID,SqlConstants.Pkgquery.DB_FILE);
          cursor = null;
          
          try {
        	  db = StandardInterfaceUtils.queryDB(alertSqlutils);
        	  cursor = db.rawQuery(alertSqlutils.getSql(), null);
        	  while (cursor != null && cursor.moveToNext()) {
        		  String _id=cursor.getString(cursor.getColumnIndex("_id"));
        		  String alert=cursor.getString(cursor.getColumnIndex("alert"));
        		  alertMapId.put(_id, alert);
        	  }
                
          } catch (Exception e) {
                e.printStackTrace();
                
          } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                db.close();
                }
          }
          
          List<AppFileInfo> appFileInfos=new ArrayList<AppFileInfo>();
          for(PathUtils pathUtils:pathUtilsList){
        	  AppFileInfo appFileInfo=new AppFileInfo();
        	  appFileInfo.setCleantype(pathUtils.getCleantype());
        	  // Four type codes come from whether a package name is set and whether cleantype is
        	  // quick clean. Without a package, quick gives 203 and anything else 206; with a
        	  // package, 204 and 205. A repkgs match sets cleantype to advanced, so such an entry
        	  // gets 205 unless that equals the quick type.
        	  if(TextUtils.isEmpty(pathUtils.getPackagename())){
        		  if(TextUtils.equals(pathUtils.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)){
        			  appFileInfo.type=203;
        		  }else{
        			  appFileInfo.type=206;
        		  }
        	  }else{
        		  if(TextUtils.equals(pathUtils.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)){
        			  appFileInfo.type=204;
        		  }else{
        			  appFileInfo.type=205;
        		  }
        	  }
        	  appFileInfo.name=nameMapId.get(pathUtils.getName());
        	  appFileInfo.lable=alertMapId.get(pathUtils.getAlert());
        	  appFileInfo.path=pathUtils.getRealdir();
        	  appFileInfo.packagename = pathUtils.getPackagename();
        	  // Entries whose name id did not resolve are dropped, and a missing alert falls back
        	  // to the name.
        	  if(!TextUtils.isEmpty(appFileInfo.name)){
                  if(TextUtils.isEmpty(appFileInfo.lable)){
                      appFileInfo.lable=appFileInfo.name;
                  }
        	      // A size failure is ignored, so the entry is still added with fileSize left
        	      // unset.
        	      try {
                      appFileInfo.fileSize=FileHelper.getFileSize(new File(appFileInfo.path));
                  } catch (Exception e){ }
        	      appFileInfos.add(appFileInfo);
        	  }
          }
           // Ordering follows AppFileInfo's own compareTo.
           Collections.sort(appFileInfos);
    	return appFileInfos;
    }
    
    
    /*
     * 查询pathquery表，获取pathid对应的目录、清理类型及描述。
     */
    private static List<PathUtils> getDirList(String pathidlist) {
    	
    	Cursor result = null;
    	List<PathUtils> pathUtilsList=new ArrayList<PathUtils>();
		SQLiteDatabase db = null;
		
		try {
			// pathidlist goes into the IN clause as it is. Each matching pathid row is joined to
			// its stored directory through pathquerydir and to its description through langquery.
			String sql = "select pathquerydir.dir,pathquery.cleantype,pathquery.contenttype,pathquery.pathid,langquery.langnamedesc from pathquery,pathquerydir,langquery where pathquery.pathid in (%s) and pathquery.path = pathquerydir._id and pathquery.pathid = langquery.pathid;";
		    sql = String.format(sql, pathidlist);
			// Reads the Pkgcache database, unlike getUninstallApkFile, which reads Pkgquery.
			SqlUtils sqlUtils = new SqlUtils(sql, SqlConstants.Pkgcache.DB_RAW_ID,SqlConstants.Pkgcache.DB_FILE);
			db = StandardInterfaceUtils.queryDB(sqlUtils);
			result = db.rawQuery(sqlUtils.getSql(), null);
			
			while (result != null && result.moveToNext()) {
				  String dir = result.getString(result.getColumnIndex("dir"));
                  int contenttype = result.getInt(result.getColumnIndex("contenttype"));
                  String cleantype =  result.getString(result.getColumnIndex("cleantype"));
                  String pathid =  result.getString(result.getColumnIndex("pathid"));
                  String langnamedesc = result.getString(result.getColumnIndex("langnamedesc"));
	  		      
	  		      // One stored dir can expand to zero or many existing folders. Each copies the
	  		      // row's cleantype, description and content type.
	  		      List<PathUtils> pathList=DirUtils.getAllExistDir(dir);
	  		      for(PathUtils pathutils:pathList){
	  		    	  pathutils.setCleantype(cleantype);
	  		    	  pathutils.setLangnamedesc(langnamedesc);
	  		    	  pathutils.setContenttype(contenttype);
	  		    	  pathUtilsList.add(pathutils);
	  		      }
			}
		} catch (Exception e) {
			// On failure, the entries gathered so far are returned.
			e.printStackTrace();
		}finally {
			  if (result != null) {
					result.close();
			  }
			  if (db != null) {
					db.close();
			  }
		}
		return pathUtilsList;
	}
    
	/*
	 * 获取包名，查询pkgcache表。
	 */
    private static List<PkgUtils> getPkgList(List<AppFileInfo> appFileInfoList){
    	
        Cursor result = null;
		List<PkgUtils> pkgUtilsList=new ArrayList<PkgUtils>();
		SQLiteDatabase db = null;
		
		try {
			// Packages are matched by comparing lower(hex(pkg)) with the list from
			// PkgUtils.getAllPkgList. The left joins keep packages that have only dirs or only
			// redirs.
			String sql = "select pkgquery.pkgid,pkgquerydirs.dirs,pkgqueryredirs.redirs,lower(hex(pkgquery.pkg)) as pkg from pkgquery left join pkgquerydirs on pkgquery.pkgid = pkgquerydirs.pkg left join pkgqueryredirs on pkgquery.pkgid =pkgqueryredirs.pkg where (dirs not null or redirs not null) and pkgquery.pkg in (%s) ;";
			String localallpkgmd5 = PkgUtils.getAllPkgList(appFileInfoList);	
			sql = String.format(sql, localallpkgmd5);
			SqlUtils sqlUtils = new SqlUtils(sql, SqlConstants.Pkgcache.DB_RAW_ID,SqlConstants.Pkgcache.DB_FILE);
			db = StandardInterfaceUtils.queryDB(sqlUtils);
			result = db.rawQuery(sqlUtils.getSql(), null);
			
			while (result != null && result.moveToNext()) {
				String pkgid = result.getString(result.getColumnIndex("pkgid"));
				String dirs = result.getString(result.getColumnIndex("dirs"));
				String redirs = result.getString(result.getColumnIndex("redirs"));
				String pkg = result.getString(result.getColumnIndex("pkg"));
				// The SQL rules out only nulls. Empty strings are filtered here, so each PkgUtils
				// keeps at least one of dirs or redirs.
				if(TextUtils.isEmpty(dirs)&&TextUtils.isEmpty(redirs)){
					  continue;
				}
				PkgUtils pkgUtils=new PkgUtils(pkgid,dirs,redirs,pkg);
				pkgUtilsList.add(pkgUtils);
	        		 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (result != null) {
				result.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.d("test_xyz", "getPkgList,localPkgUtils.size="+pkgUtilsList.size());
		return pkgUtilsList;
     }
    
    /**
     * Records each folder under path, down to two levels, in dirMaprealdir. For a/Foo/Bar, Foo at
     * deep 0 is keyed by the hash of foo, and Bar at deep 1 by the hash of foo followed by the
     * hash of bar. Files are ignored and names are lowercased before hashing.
     */
    public static void AllFirstRealdirMapDir(String path, int deep) {
		if (deep == 2) {
			return;
		}
		File file = new File(path);
		// listFiles returns null for an unreadable path or a non-directory, and such a path is
		// skipped.
		File[] fileArr = file.listFiles();
		if (fileArr != null) {
			for (File f : fileArr) {
				String filestring = "";
				if (!f.isFile()) {
					String[] splitpath = f.toString().split("/");
					String lastpath = splitpath[splitpath.length - 1];
					String pathMd5 = MD5Util
							.getPkgnameMD5(lastpath.toLowerCase());

					if (deep == 1) {
						// At depth 1 the second-to-last path segment is the parent folder's name,
						// which prefixes the key.
						lastpath = splitpath[splitpath.length - 2];
						pathMd5 = MD5Util.getPkgnameMD5(lastpath.toLowerCase())
								+ pathMd5;
					}

					filestring = f.toString();
					// A key already present, such as the same folder name on both internal and
					// external storage, gets the new path appended after ';'.
					if (dirMaprealdir.containsKey(pathMd5)) {

						String firstRealdir = dirMaprealdir.get(pathMd5);
						dirMaprealdir.remove(pathMd5);
						String newRealdir = firstRealdir + ";" + filestring;
						dirMaprealdir.put(pathMd5, newRealdir);
					} else {
						dirMaprealdir.put(pathMd5, filestring);
					}
					
					AllFirstRealdirMapDir(f.toString(), deep + 1);
				}
			}
		}
	}
    
   
}
