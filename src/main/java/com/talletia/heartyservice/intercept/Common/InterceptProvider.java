/*
 * Content provider that forwards each query, insert, update, delete and type request to an
 * engine-specific VirusEngineAPI implementation loaded by reflection. The implementation class is
 * found from the engine name, instantiated and initialised, and kept only if its init reports
 * success. While no engine is kept, each request retries loading, but only once the "user_enter"
 * setting is true. With no engine, requests return default values. The write operations and query
 * enforce the auth permission before anything else.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class InterceptProvider extends ContentProvider {
    private static final String TAG = "InterceptProvider";

    public static final int INTERCEPT_CALL = 1;
    public static final int INTERCEPT_SMS = 2;

    public static final int TYPE_BLACK = 0;
    public static final int TYPE_WHITE = 1;
	public static final int TYPE_KEYWORD = 2;

	 /**
	  * Set only after a successful init; volatile so the unsynchronised null checks in each
	  * request see an engine published by the synchronized loader.
	  */
	 private volatile VirusEngineAPI api=null;
	@Override
	public boolean onCreate() {
		// Tries to load the engine at startup; if this leaves api null, later requests can retry.
		return initVirusEngineAPI();
	}

	// Loads the engine-specific provider implementation by reflection
	private synchronized boolean initVirusEngineAPI(){
		// Stays true when loading or instantiation throws, so the method returns false only when
		// the engine's own init returns false.
		boolean bRet=true;
		// Checked under the lock so concurrent callers do not create a second engine.
		if(api!=null)
			return true;
		
		// For an engine name "X" this resolves to
		// com.talletia.heartyservice.intercept.X.InterceptProviderAPI; newInstance needs an
		// accessible no-argument constructor.
		String sClassName = "com.talletia.heartyservice.intercept."
                + StandardInterfaceUtils.getVirusDBEngineName() +".InterceptProviderAPI";
		try
		{
	     	Class<?> clazz2=getContext().getClassLoader().loadClass(sClassName);
	     	VirusEngineAPI engine=(VirusEngineAPI)clazz2.newInstance();  
	     	
	     	Log.d("InterceptProvider","InterceptProviderAPI init : " +sClassName);
	     	bRet=engine.init(getContext());
	     	// A failed init leaves api null, so a later request can try again.
	     	if(bRet)
	     		api=engine;
		}catch(Exception e){
			Log.w("InterceptProvider","InterceptProviderAPI init failed, has no " +sClassName,e);
		}
		return bRet;
	}

	@Override
	public String getType(Uri uri) {
	        
	      String sRet=null;
	          
	      try{
	              // Retries loading only when the "user_enter" boolean setting (default false) is
	              // true; otherwise a missing engine yields null. Unlike the other methods,
	              // getType makes no permission check.
	              if(api==null&&
	                              SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))
	              {
	                      initVirusEngineAPI();
	              }
	      
	              if(api!=null)
	                  sRet=api.getType(uri);
	      }catch(Exception e){
	          Log.e(TAG, "getType failed",e);
	      }
	      
	      return sRet;
	}

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.i(TAG, "delete");
        
        int nRet = 0;
        try {
            // An exception from this check or from the engine is caught below, logged, and 0
            // returned.
            StandardInterfaceUtils.enforceAuthPermission();
            if(api==null&&
                            SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))
            {
                    initVirusEngineAPI();
            }

            if(api!=null)
                nRet=api.delete(uri, selection, selectionArgs);
    	}catch(Exception e){
    	    Log.e(TAG, "delete failed",e);
    	}

    	return nRet ;
	}

	@Override
    public Uri insert(Uri uri, ContentValues values) {
		Log.i(TAG, "insert");
        
    	// Preset to the argument, so the caller gets it back when no engine is loaded or an
    	// exception is caught.
    	Uri retUri = uri;
    	
    	try {
    	    StandardInterfaceUtils.enforceAuthPermission();
    	    if(api==null&&
                             SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))
             {
                     initVirusEngineAPI();
             }

    	    if(api!=null)
    	        retUri=api.insert(uri, values);
    	}catch(Exception e){
    	    Log.e(TAG, "insert failed",e);
    	}

    	return retUri;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Log.i(TAG, "query");
        
        // Stays null when there is no engine or the call fails.
        Cursor cur = null;
        try{
        	StandardInterfaceUtils.enforceAuthPermission();
        	if(api==null&&
                            SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))
            {
                    initVirusEngineAPI();
            }
        	
        	if(api!=null){
        		cur=api.query(uri, projection, selection, selectionArgs, sortOrder);
        	}
        }catch(Exception e){
        	Log.e(TAG, "query failed",e);
        }
    	
    	return cur; 
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Log.i(TAG, "update");
        
        // Same order as delete: permission, lazy load, then delegate; any failure returns 0.
        int nRet = 0;
        
        try{
        	StandardInterfaceUtils.enforceAuthPermission();
        	if(api==null&&
                            SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))
            {
                    initVirusEngineAPI();
            }
        	
        	if(api!=null){
        		nRet=api.update(uri, values, selection, selectionArgs);
        	}
        }catch(Exception e){
        	Log.e(TAG, "update failed",e);
        }
    	
        return nRet;
    }

    /**
     * Contract for each engine's InterceptProviderAPI class. init runs before the engine is
     * stored, and only an engine whose init returns true receives the other calls.
     */
    public interface VirusEngineAPI{
		public boolean  init(Context context);
		public int delete(Uri uri, String selection,
				String[] selectionArgs);
		public Uri insert(Uri uri, ContentValues values);
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder);
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs);
		public String getType(Uri uri);
    }
    
}
