/*
 * Copies the bundled databases and data files into the app's private storage the first time they
 * are missing, so files already present are never overwritten. The resources are read as classpath
 * streams under "/res/raw/" rather than through Android's Resources, and each one goes through
 * copyResource. The two databases go to a "databases" folder beside the files directory, and the
 * five .dat files go into the files directory itself.
 */
package com.jallaren.antispam;

import android.content.Context;

import com.jallaren.NqLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataFileInstaller {
	public static void initDatabases(Context context) throws IOException{
		DataFileInstaller dfSaver = new DataFileInstaller();
    	// The parent of getFilesDir is the app's data directory, so this resolves to its
    	// "databases" subfolder.
    	String destPath = context.getFilesDir().getParentFile() + "/databases/" 
		  		          + "nq_public_blackwhite.db";
		File destFile = new File(destPath);
		if (!destFile.exists()) {
			// FileOutputStream cannot create missing folders, so the folder is made here; the
			// second database is written into the same folder.
			destFile.getParentFile().mkdirs();
			dfSaver.copyResource(context,"/res/raw/" + "nq_public_blackwhite.db", destFile);
		}
		destPath = context.getFilesDir().getParentFile() + "/databases/" 
		  		          + "regions.db";
		destFile = new File(destPath);
		if (!destFile.exists()) {
			dfSaver.copyResource(context,"/res/raw/" + "regions.db", destFile);
		}
	}
	
	/**
	 * Every file is checked and copied on its own, so a single missing file is restored without
	 * touching the others.
	 */
	public static void initDataFiles(Context context) throws IOException{
		DataFileInstaller dfSaver = new DataFileInstaller();
		String dirtyFilePath = context.getFilesDir() + "/" + "dirty.dat";
		File dirtyFile = new File(dirtyFilePath);
		if(!dirtyFile.exists()){
			dfSaver.copyResource(context, "/res/raw/" + "dirty.dat", dirtyFile);
		}
		
		String initFilePath = context.getFilesDir() + "/" + "init.dat";
		File initFile = new File(initFilePath);
		if(!initFile.exists()){
			dfSaver.copyResource(context, "/res/raw/" + "init.dat", initFile);
		}

		String specialFilePath = context.getFilesDir() + "/" + "special.dat";
		File specialFile = new File(specialFilePath);
		if(!specialFile.exists()){
			dfSaver.copyResource(context, "/res/raw/" + "special.dat", specialFile);
		}

		String generalFilePath = context.getFilesDir() + "/" + "general.dat";
		File generalFile = new File(generalFilePath);
		if(!generalFile.exists()){
			dfSaver.copyResource(context, "/res/raw/" + "general.dat", generalFile);
		}

		String exceptionFilePath = context.getFilesDir() + "/" + "exception.dat";
		File exceptionFile = new File(exceptionFilePath);
		if(!exceptionFile.exists()){
			dfSaver.copyResource(context, "/res/raw/" + "exception.dat", exceptionFile);
		}
	}

	/**
	 * Errors during the copy are printed, not thrown, and only close errors can escape. The
	 * destination is created before reading and removed if the copy fails, so later installs retry it.
	 */
	public void copyResource(Context context,String inFileName, File destFile)
			throws IOException {
	    InputStream myInput = null;
	    FileOutputStream myOutput = null;
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    
		try {
		    // The leading slash makes the path resolve from the classpath root, not relative to
		    // this class's package.
		    myInput = getClass().getResourceAsStream(inFileName);
		    
		    // Both branches only log, and the copy is tried in either case.
		    if (myInput == null)
		    {
		    	NqLog.d("getResourceAsStream = null " + inFileName);	
		    }
		    else
		    {
		    	NqLog.d("getResourceAsStream ！= null " + inFileName);	
		    }
		    
		    in = new BufferedInputStream(myInput);
		    myOutput = new FileOutputStream(destFile);
		    out = new BufferedOutputStream(myOutput);
		    // The last read may be partial; a 12000-byte file reads as 5120, 5120 and 1760, and
		    // only len bytes are written each time.
		    byte[] buf = new byte[5 * 1024];
		    int len;
		    while((len = in.read(buf)) != -1){	
		    NqLog.d("read len =  " + len + " " + inFileName);
		    	out.write(buf, 0, len);
		    }
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			destFile.delete();
		} finally {
			 // Closing the buffered wrappers also closes the streams they wrap, and closing out
			 // flushes anything still buffered.
			 if (in != null) in.close();
		     if (out != null) out.close();
		     if (myOutput != null) myOutput.close();
		     if (myInput != null) myInput.close();
		}
	}
}
