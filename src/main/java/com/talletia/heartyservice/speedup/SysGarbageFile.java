/*
 * Collects files into three groups: temporary system files, app log files and blank files. It
 * keeps a running byte total for the first two groups. Callers fill the groups through the add
 * methods, and showAll writes each group and its total to the debug log.
 */
package com.talletia.heartyservice.speedup;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SysGarbageFile {
	long  tmpSysFileSize;
	long  appLogFileSize;
	List<File> tmpSysFileList;
	List<File> appLogFileList;
	List<File> blankFileList;
	
	
	SysGarbageFile()
	{
		// Both totals start at zero and change only through addTmpSysFile and addAppLogFile.
		tmpSysFileSize =  appLogFileSize =  0;
		tmpSysFileList = null;
		appLogFileList = null;
		blankFileList = null;
		tmpSysFileList = new ArrayList<File>();
		appLogFileList = new ArrayList<File>();
		blankFileList = new ArrayList<File>();
	}
	
	void addTmpSysFile(File path)
	{
		tmpSysFileList.add(path);
		// The length is read once, when the file is added, so later changes to the file do not
		// update the total; a missing file adds 0.
		tmpSysFileSize += path.length();
	}
	
	void addAppLogFile(File path)
	{
		appLogFileList.add(path);
		appLogFileSize += path.length();
	}
	
	void addBlankFile(File path)
	{
		// Blank files are only listed; no byte total is kept for them, so showAll prints no size
		// for this group.
		blankFileList.add(path);
	}
	
	void showAll()
	{
		Log.d("TMP", "======================================");
		for(int i=0; i<tmpSysFileList.size(); i++)
		{
			Log.d("TMP", tmpSysFileList.get(i).toString());
		}
		Log.d("TMP", " size ="+ tmpSysFileSize);
		
		Log.d("LOG", "======================================");
		for(int i=0; i<appLogFileList.size(); i++)
		{
			Log.d("LOG", appLogFileList.get(i).toString());
		}
		Log.d("LOG", " size ="+ appLogFileSize);
		
		Log.d("BLANK", "======================================");
		for(int i=0; i<blankFileList.size(); i++)
		{
			Log.d("BLANK", blankFileList.get(i).toString());
		}
	}
	
}
