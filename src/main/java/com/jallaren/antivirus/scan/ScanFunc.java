/*
 * Java side of a native antivirus engine. The static block loads the shared library, and the
 * native methods load the engine, check files, update and merge databases and read the last virus
 * name, description and nickname. The Handle methods forward engine events to the current
 * IScanFuncObserver and do nothing while none is set; the observer can be given to the constructor
 * or replaced later.
 */
package com.jallaren.antivirus.scan;

public class ScanFunc
 {
 	IScanFuncObserver mObserver = null;
 	
 	public ScanFunc(IScanFuncObserver observer)
 	{
 		mObserver = observer;
 	}
 
 	public  static native float nativeVersion();
 
 
 	public  native int avEngineCheckFile(String s0, String s1,String s2,int localFlag);
  
 
 	public  native int avEngineLoad(String s0, String s1,String s2,String s3,String s4, int packageSize);
 
 	public  native int avEngineUpdateDB(String s0);
  
 
 	public  native int avEngineMergeDB(String s0, String s1);
 
 
 	public  native String avEngineVirusName();
  
 
 	public  native String avEngineVirusDescription();
 
 
 	public  native String avEngineVirusNickName();
 
 
 	public  native int avEngineSetTempDirInfo(int Type ,int size);
  
 	public  native int avEngineEnd(int s0);

 	public  native int isAvEngineLoad(int s0);
 
 	public  native int avEngineGetCertInfo(String s0);

 	public  native int avRefreshFileMap(int s0);
  
 	
 	 static {  
     	// If the library cannot be loaded, initializing the class throws UnsatisfiedLinkError and
     	// later uses of ScanFunc fail as well.
     	System.loadLibrary("netqinantivirus");  
     } 
 	
 	public void setIScanFuncObserver(IScanFuncObserver observer)
 	{
 		mObserver = observer;
 	}
 	
 	public void HandleUpdateDBCount(int count)
 	{
 		if (mObserver != null)
 		{
 			mObserver.onUpdateDBCount(count);
 		}
 	}
 	
 	/**
 	 * id goes into the observer's first parameter, named totalFile, and currentFile into the
 	 * second; this method's totalFile argument is not passed on.
 	 */
 	public void HandleUpdateDBProgress(int id, int currentFile, int totalFile)
 	{
 		if (mObserver != null)
 		{
 			mObserver.onUpdateDBProgress(id, currentFile);
 		}
 	}
 	
 	public void HandleScanSubFile(String filepath)
 	{
 		if (mObserver != null)
 		{
 			mObserver.onScanSubFile(filepath);
 		}
 	}
 	
 	public void HandleDecompressedSubFile(String filepath)
 	{
 		if (mObserver != null)
 		{
 			mObserver.onDecompressedSubFile(filepath);
 		}
 	}
 }
