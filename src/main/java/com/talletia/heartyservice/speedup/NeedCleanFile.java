/*
 * Groups a system garbage-file record, an app-file list and an app-cache list, set once by the
 * package-private constructor and read through package-visible fields.
 */
package com.talletia.heartyservice.speedup;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;

import java.util.List;

public class NeedCleanFile {
	SysGarbageFile mSysGarbageFile = null;
	List<AppFileInfo> mListAppFile = null;
	List<AppCacheInfo> mAppCacheList = null;
	/**
	 * Stores the given references as they are, so a null argument leaves its field null.
	 */
	NeedCleanFile(SysGarbageFile sysGarbageFile, List<AppFileInfo> listAppFile, List<AppCacheInfo> appCacheList )
	{
		mSysGarbageFile = sysGarbageFile;
		mListAppFile = listAppFile;
		mAppCacheList = appCacheList;
	}

}
