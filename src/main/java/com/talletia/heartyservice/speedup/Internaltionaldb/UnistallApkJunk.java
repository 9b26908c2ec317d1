/*
 * On construction, passes the internal and then the external SD root path to DirUtils.getAllfiles
 * at depth 0 with empty second and third arguments, skipping any root that SDUtils returns as
 * null.
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import com.talletia.heartyservice.common.utils.SDUtils;

import java.util.HashMap;
import java.util.Map;

public class UnistallApkJunk {

	Map<String, String> realdirMapdir = new HashMap<String, String>();

	public UnistallApkJunk() {

		//init search tree
		if(SDUtils.getInternalSD() != null){
			DirUtils.getAllfiles(SDUtils.getInternalSD().toString(), "","", 0);
		}
		// Checked on its own, so the external root is still scanned when no internal root exists.
		if(SDUtils.getExternalSD() != null){
			DirUtils.getAllfiles(SDUtils.getExternalSD().toString(), "","", 0);
		}


	}
	
	public static void getAllfiles(String  root, String root_md5,String root_md5_id, int deep) {
	}





}
