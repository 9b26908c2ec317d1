/*
 * Resolves directory ids from the bundled pkgcache_zte database into real folders on the external
 * and internal storage roots. Folder names found on disk are lowercased and hashed with MD5Util,
 * then matched against the digest the database keeps for each id. Two ids joined by "+" name a
 * first-level and a second-level folder, and a "//" marker lets the next segment be matched as a
 * regular expression. All lookups share static maps that fill lazily and last for the process;
 * getAllExistDir loads both maps before it translates an id chain and probes each root.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talletia.heartyservice.common.utils.MD5Util;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirUtils {
	private static final String dirsplit = "/";
	/**
	 * Maps each database id to its digest as lowercase hex text; callers reload it only while it
	 * is empty.
	 */
	public static Map<String, String> pathquerydirmd5_Map = new HashMap<String, String>();
	//全部的path数据
	private static Map<String, String> MD5id_map_path = new HashMap<String, String>();
	//全部id的集合
	public static Map<String, String> allLocalMD5id = new HashMap<String, String>();
	//全部目录的集合
	public static Map<String, String> allMD5List = new HashMap<String, String>();
	/**
	 * Root path length plus one separator, set again on each depth-0 call of getAllfiles and used
	 * there to strip the root from child paths.
	 */
	private static int baseLength = 0 ;
    //有路径的Map
    static Map<String, String> RealdirMapdir = new HashMap<String, String>();
	
	/**
	 * Once the map holds anything it is returned as is, so later changes on storage are not seen.
	 * Otherwise folders one and two levels below each root are keyed by the digest of their
	 * lowercase name, and the first spelling seen for a digest is kept.
	 */
	public static Map<String, String> AllPathMd5MapPath(){
		if (MD5id_map_path.size() > 0) {
			return MD5id_map_path;
		}
		File intersdfile = SDUtils.getExternalSD() ;
		File[] rootFiles = intersdfile != null ? intersdfile.listFiles() : null;
		if (rootFiles != null) {
			for (File f :  rootFiles) {
				if (f.isFile()) {
					continue;
				}
				String[] splitpath = f.toString().split(dirsplit);
				String lastpath = splitpath[splitpath.length - 1];
				String pathMd5 =  MD5Util.getPkgnameMD5(lastpath.toLowerCase());
				f.toString();
				if (!MD5id_map_path.containsKey(pathMd5)) {
					MD5id_map_path.put(pathMd5, lastpath);
				}
				File[] File2Arr = f.listFiles();
				if (File2Arr != null) {
					for (File f2 : File2Arr) {
						if (f2.isFile()) {
							continue;
						}
						String[] splitpath2 = f2.toString().split(dirsplit);
						String lastpath2 = splitpath2[splitpath2.length - 1];
						String path2Md5 =  MD5Util.getPkgnameMD5(lastpath2.toLowerCase());
						f2.toString();
						if (!MD5id_map_path.containsKey(path2Md5)) {
							MD5id_map_path.put(path2Md5, lastpath2);
						} 
							
					}
				}
			}
		}
		intersdfile = SDUtils.getInternalSD() ;
		rootFiles = intersdfile != null ? intersdfile.listFiles() : null;
		if (rootFiles != null) {
			for (File f :  rootFiles) {
				if (f.isFile()) {
					continue;
				}
				String[] splitpath = f.toString().split(dirsplit);
				String lastpath = splitpath[splitpath.length - 1];
				String pathMd5 =  MD5Util.getPkgnameMD5(lastpath.toLowerCase());
				f.toString();
				if (!MD5id_map_path.containsKey(pathMd5)) {
					MD5id_map_path.put(pathMd5, lastpath);
				}
				File[] File2Arr = f.listFiles();

				if (File2Arr != null) {
					for (File f2 : File2Arr) {
						if (f2.isFile()) {
							continue;
						}
						String[] splitpath2 = f2.toString().split(dirsplit);
						String lastpath2 = splitpath2[splitpath2.length - 1];
						String path2Md5 =  MD5Util.getPkgnameMD5(lastpath2.toLowerCase());
						f2.toString();
						if (!MD5id_map_path.containsKey(path2Md5)) {
							MD5id_map_path.put(path2Md5, lastpath2);
						} 
							
					}
				}
			}
		}
		return MD5id_map_path;
	}

	private static String transiteDirmd5ToDir(String dir) {
		String realdir = "";
		String endstr = dir;
		int index1, index2;
		for (int i = 0; i < 2; i++) {
			if (TextUtils.isEmpty(endstr)) {
				break;
			}
			index1 = endstr.indexOf("+");
			index2 = endstr.indexOf("//");
			String str;
			if (i == 1 && index2 != -1) {
				str = endstr.substring(0, index2);
				endstr = endstr.substring(index2 + 1);
			} else if (index1 == -1) { // 一位数字的情况
				str = endstr;
				endstr = "";
			} else {
				str = endstr.substring(0, index1);
				endstr = endstr.substring(index1 + 1);
			}
			String strMd5 = pathquerydirmd5_Map.get(str);
			if (MD5id_map_path.containsKey(strMd5)) {
				String path = MD5id_map_path.get(strMd5);
				realdir += path;
				if (i == 0) {
					realdir += "/";
				} else {
					if (endstr.length()>0) {
						realdir += "/" + endstr;
					}
				}
			}else {
				if (i <= 1) {
					return "";
				}
				realdir += "/" + endstr;
			}
		}
		return realdir;

	}
	/**
	 * Returns up to two entries, one per root where the translated path resolves, each carrying
	 * the id chain and the absolute path; a chain that cannot be translated gives an empty list.
	 */
	public static List<PathUtils> getAllExistDir(String dir){
		List<PathUtils> pathList = new ArrayList<PathUtils>();
		if (MD5id_map_path.size()==0) {
			AllPathMd5MapPath();
		}
		if (pathquerydirmd5_Map.size()==0) {
			get_pathquerydirmd5();
		}
		String realdir = transiteDirmd5ToDir(dir);
		if (realdir.length() >0) {
			File sdfile = SDUtils.getExternalSD();
			if (sdfile != null) {
				PathUtils pathutils = getRealDirByDir(sdfile, dir, realdir);
				if (pathutils != null) {
					pathList.add(pathutils);
				}
					
			}
			sdfile = SDUtils.getInternalSD();
			if (sdfile != null) {
				PathUtils pathutils = getRealDirByDir(sdfile, dir, realdir);
				if (pathutils != null) {
					pathList.add(pathutils);
				}
			}
		}
		return pathList;
	}

	private static PathUtils getRealDirByDir(File sdfile,String dir, String realdir) {
		PathUtils pathutils = null;
		String myPath1 = sdfile.toString() + "/" + realdir;
		File f1 = new File(myPath1);
		if (f1.exists()) {
			String s = f1.toString();
			pathutils = new PathUtils("", "", dir, "", s);
			RealdirMapdir.put(f1.toString(), dir);
		} else {
			if (myPath1.contains("//")) {
				int index1 = myPath1.indexOf("//");
				String beginF = myPath1.substring(0, index1);
				String endF = myPath1.substring(index1 + 2,
						myPath1.length());
				index1 = endF.indexOf("/");
				String patternStr;
				if (index1 != -1) {
					patternStr = endF.substring(0, index1);
					endF = endF.substring(index1);
				} else {
					patternStr = endF;
					endF = "";
				}
				File beginD = new File(beginF);
				File[] fileArr = beginD.listFiles();
				if (fileArr != null) {
					for (File tempf : fileArr) {
						String[] splitStr = tempf.toString().split("/");
						String RealPatternStr = splitStr[splitStr.length - 1];
						if (RealPatternStr.matches(patternStr)) {
							String s;
							String s1 = s = tempf.toString() + endF;
							pathutils = new PathUtils("", "", dir, "", s);
							RealdirMapdir.put(s1, dir);
							break;
						}
					}
				} else {
					pathutils = null;
				}
			}
			
		}
		return pathutils;
	}

	
	/**
	 * The scan works by side effect on the shared maps, and the map returned is the same
	 * MD5id_map_path instance.
	 */
	public static Map<String, String> getAllPathMD5List(){
		File intersdfile = SDUtils.getExternalSD() ;
		if (intersdfile != null) {
			getAllfiles(intersdfile.toString(), "", "", 0);
			
		}
		intersdfile = SDUtils.getInternalSD() ;
		if (intersdfile != null) {
			getAllfiles(intersdfile.toString(), "", "", 0);
			
		}
		return MD5id_map_path;
	}
	//拼装全部路径
	public static void getAllfiles(String root, String root_md5,String root_md5id,int deep) {
		// Follows only folders whose lowercase-name digest has a database id, recording each one
		// with its digests and ids chained by "+", such as "id1+id2", the form transiteDirmd5ToDir
		// reads back. Each depth-0 call clears allLocalMD5id, so after getAllPathMD5List scans
		// both roots it holds only the internal root's folders, while allMD5List keeps growing.
		if (pathquerydirmd5_Map.size() ==0) {
			get_pathquerydirmd5();
		}
		if (deep == 0) {
			baseLength = root.length() + 1;
			allLocalMD5id.clear();
		}else {
			if (!allLocalMD5id.containsKey(root_md5id)) {
				allLocalMD5id.put(root_md5id,root);
			}
			if (!allMD5List.containsValue(root)) {
				allMD5List.put(root_md5, root);
			}
		}
		File file = new File(root);
		File[] fileArr = file.listFiles();
		if (fileArr == null) {
			return;
		}
		if (file.isDirectory() && fileArr.length ==0) {
			if (!allLocalMD5id.containsKey(root_md5id)) {
				allLocalMD5id.put(root_md5id,root);
			}
			if (!allMD5List.containsKey(root)) {
				allMD5List.put(root_md5, root);
			}
		}else {
			
			for (File f : fileArr) {
				if (f.isDirectory()) {
					f.toString().toLowerCase();
					String mfile_suf1 = f.toString().substring(baseLength);
					String[] mfile_suf_arr = mfile_suf1.split("/");
					mfile_suf1 = mfile_suf_arr[mfile_suf_arr.length-1];
					String mfile_suf = mfile_suf1.toLowerCase();
					// At depth 2 this test fails, so recursion stops two levels below the root.
					if (deep < 2 ) {
						String mfile_suf_md5 = MD5Util
								.getPkgnameMD5(mfile_suf);
						
						String mfile_suf_md5_id = getIdByDirmd5(mfile_suf_md5);
						if (mfile_suf_md5_id !=null && mfile_suf_md5_id.length() != 0) {
							if (!MD5id_map_path.containsKey(mfile_suf_md5)) {
								MD5id_map_path.put(mfile_suf_md5,mfile_suf1);
							}
							if (root_md5id.length() > 0) {
								mfile_suf_md5_id = root_md5id + "+" + mfile_suf_md5_id;
							}
							if (root_md5.length() > 0) {
								mfile_suf_md5 = root_md5 + "+" + mfile_suf_md5;
							}
							getAllfiles(f.toString(), mfile_suf_md5, mfile_suf_md5_id, deep+1);
						}
					}
				} 
			}
			
		}
	}
	

	/**
	 * Reverse lookup by a linear scan of the map; when digests repeat, whichever entry the
	 * iteration reaches first wins, and null means the name is unknown.
	 */
	private static String getIdByDirmd5(String dirmd5) {
		for (Map.Entry<String, String> entry : pathquerydirmd5_Map.entrySet()) {
			if (dirmd5.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static void get_pathquerydirmd5()
	 {
	    Cursor result = null;
	    SQLiteDatabase db = null;
	    try {
		      // hex() and lower() turn the stored digest into lowercase text so it can be compared
		      // as a string.
		      String PATHQUERYDIRMD5_SQL = "SELECT _id,lower(hex(dirmd5)) as dirmd5 FROM pathquerydirmd5;";
		      SqlUtils sqlUtils = new SqlUtils(PATHQUERYDIRMD5_SQL, R.raw.pkgcache_zte, "pkgcache_zte.db");
              db = StandardInterfaceUtils.queryDB(sqlUtils);
              result = db.rawQuery(sqlUtils.getSql(),null);
		      while ((result != null) && (result.moveToNext()))
		      {
		    	String dirmd5 = result.getString(result.getColumnIndex("dirmd5"));
		    	String _id = result.getString(result.getColumnIndex("_id"));
		        pathquerydirmd5_Map.put(_id, dirmd5);
		      }
	    }
	    catch (Exception e)
	    {
	      // Errors are only printed, and rows read before them stay in the map; because callers
	      // reload only when the map is empty, a partial load is not retried.
	      e.printStackTrace();
	    }
	    finally {
	      if (result != null) {
	        result.close();
	      }
	      if (db != null)
	        db.close();
	    }
	 }

}
