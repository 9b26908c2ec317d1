/*
 * Treats one package's app cache as a deletable trash entry. deleteFile asks the package manager
 * to clear that package's cache and blocks on a binder observer until the callback arrives or 10
 * seconds pass. Only a reported success sets mIsDeleted, and deleteFileDB checks that flag before
 * removing the package's row from app_system_cache. addTrashToWhiteList records the entry in the
 * whitelist, marks it deleted and then prunes the whole trash tree from its root.
 */
package com.talletia.heartyservice.engine;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AppCacheTrashInfo extends TrashInfo{
    private static final String TAG = "AppCacheTrashInfo";
    
	public AppCacheTrashInfo(String pkg, long size) {
    	mType= 0;
    	mPkg = pkg;
    	mName = "系统缓存";
    	mSize = size;
    }
    
    
    
    
    @Override
	public String getSuggestion() {
    	Context context=HeartyServiceApp.getApplication();
		String tmpStr = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, context, getSize());
		return tmpStr +", "+context.getString(R.string.suggest_clear);
	}
    
    
    
    
    
    
    
    
    @Override
    public void addTrashToWhiteList(){
    	if(mIsDeleted){
    		return;
    	}
    	// This needs a parent, because the parent's name is stored with the whitelist record.
    	ClearDBHelper.insertTrashToWhiteList(mType, mPkg, mParent.mName, getName());
    	mIsDeleted = true;
    	// The entry is marked deleted first, then mParent links are followed to the topmost node
    	// so that pruning starts at the top of the tree.
    	TrashInfo rot = this;
    	while(rot.mParent != null) {
    		rot = rot.mParent;
    	}
    	rot.removeNotExist();
    }
    
    @Override
    public void deleteFile(){
        Log.i(TAG, "deleteFile" + mPkg);
        try{
        	PackageDataObserver observer= new PackageDataObserver();
        	// The call is made while holding the observer's monitor. onRemoveCompleted also locks
        	// the observer, so it cannot notify before wait releases the lock, and the signal is
        	// not lost.
        	synchronized (observer) {
        		HeartyServiceApp.getApplication().getPackageManager().deleteApplicationCacheFiles(mPkg, observer);            
        		// wait up to 10 seconds for the removal callback
        		observer.wait(10000L);
        		// On a timeout isDone is still false, so mIsDeleted stays false and deleteFileDB
        		// keeps the row.
        		if(observer.isDone() && observer.succeededFlag){
        			mIsDeleted = true;
        		}
			}
        }catch(Exception e){
        	Log.e(TAG,"",e);
        }
    }
    
    @Override
    public void deleteFileDB(SQLiteDatabase db){
    	if(mIsDeleted){
    		try{
    			db.delete("app_system_cache", "pkg=?", new String[]{mPkg});
    		}catch(Exception e){
    			Log.e(TAG,"",e);
    		}
    	}
    }
    
    class PackageDataObserver extends IPackageDataObserver.Stub {
        private boolean doneFlag = false;
        private boolean succeededFlag = false;
        @Override
        public void onRemoveCompleted(final String packageName, boolean succeeded) throws RemoteException {
        	synchronized(this) {            
	        	succeededFlag = succeeded;
	        	doneFlag = true;
	            notifyAll();
        	}
        }
        public boolean isDone() {
            return doneFlag;
        }
    }
    
}
