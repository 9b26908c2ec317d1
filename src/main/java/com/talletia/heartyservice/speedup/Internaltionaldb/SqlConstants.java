/*
 * Holds, for each bundled SQLite database, the raw resource id and file name that SqlUtils needs
 * to open it. It also holds query templates whose %s is filled with String.format before running.
 * The nested classes only group these constants by database and are referenced as, for example,
 * SqlConstants.Pkgquery.DB_FILE.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import com.talletia.heartyservice.R;

public class SqlConstants {
	
	/**
	 * Pkgcache holds the package-to-path database. PortingMain's getPkgList and getDirList run
	 * queries with the same text as pkgcache_sql1 and pkgcache_sql2.
	 */
	public class Pkgcache {
		//pkgcache的db资源ID及文件名
		public static final int DB_RAW_ID = R.raw.pkgcache_zte;
		public static final String DB_FILE = "pkgcache_zte.db";
		
		/*
		 *SELECT _id,lower(hex(dirmd5)) as dirmd5 FROM pathquerydirmd5;
		 */
		public static final String PATHQUERYDIRMD5_SQL = "SELECT _id,lower(hex(dirmd5)) as dirmd5 FROM pathquerydirmd5;";
		
		/*
		 * 查询pkgquery表中，pkgid，dirs,redirs
		 */
		public static final String pkgcache_sql1 = "select pkgquery.pkgid,pkgquerydirs.dirs,pkgqueryredirs.redirs,lower(hex(pkgquery.pkg)) as pkg from pkgquery "
				+ "left join pkgquerydirs on pkgquery.pkgid = pkgquerydirs.pkg left join pkgqueryredirs on pkgquery.pkgid =pkgqueryredirs.pkg "
				+ "where (dirs not null or redirs not null) and pkgquery.pkg in (%s) ;";

		/*
		 * 查询pathquery表，获取pathid对应的目录、清理类型及描述。
		 */
		public static final String pkgcache_sql2 = "select pathquerydir.dir,pathquery.cleantype,pathquery.contenttype,pathquery.pathid,langquery.langnamedesc" +
				   		" from pathquery,pathquerydir,langquery where pathquery.pathid in (%s) " +
				   		"and pathquery.path = pathquerydir._id and pathquery.pathid = langquery.pathid;";
		
		/*
	     * 查询pkgquerypath表中，pkgid对应的dirs
	     */
	    public static final String pkgcache_sql5_8_8 = "select pkgquery.pkgid,pkgquerypath.dirs,lower(hex(pkgquery.pkg)) as pkg from pkgquery "
					+ "left join pkgquerypath on pkgquery.pkgid = pkgquerypath.pkg  "
					+ "where (dirs not null) and pkgquery.pkg in (%s) ;";

	}
	
	/**
	 * Pkgquery holds the folder-to-package database used by getUninstallApkFile. Its dirquery
	 * template selects dir as lower(hex(dir)) AS dir1, the form PortingMain's cache keys must
	 * match.
	 */
	public class Pkgquery {
		//pkgquery的db资源ID及文件名
		public static final int DB_RAW_ID = R.raw.pkgquery_zte;
		public static final String DB_FILE = "pkgquery_zte.db";
		
		 /*
	     * 查询langquery表中，dirid对应的langnamealert
	     */
	    public static final String pkgquery_sql2 = "select dirid,langnamealert from langquery where dirid in (%s);";
	    
	    /*
	     * 未卸载apk安装的文件
	     */
	    public static final String pkgquery_sql_unisntall_apkfile = "SELECT dirid,cleantype,queryresult,dirs,pkgs,repkgs,lower(hex(dir)) as dir1"
	    		                                                    +" FROM dirquery where dir in (%s);";
	    
	}
	
	/**
	 * Pkgcache_show holds only the resource id and file name.
	 */
	public class Pkgcache_show {
		//pkgcache_show的db资源ID及文件名
		public static final int DB_RAW_ID = R.raw.pkgcache_show_zte;
		public static final String DB_FILE = "pkgcache_show_zte.db";
		
	}
	
	/**
	 * AdvClean holds only the resource id and file name.
	 */
	public class AdvClean {
		//advclean的db资源ID及文件名
		public static final int DB_RAW_ID = R.raw.advclean;
		public static final String DB_FILE = "advclean.db";
		
	}
}
