/*
 * Keeps one process-wide binding to a remote network proxy service and forwards synchronous and
 * asynchronous requests to it. All state is static. getInstance(Context) starts a new bind while
 * no binder is connected, and the binder arrives later through the connection callback, so the
 * request methods need that callback to have run first.
 */
package com.talletia.statistics.sdk.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talletia.zms.INetProxy;

import java.util.Map;

public class SendProxy {
	/**
	 * Set in onServiceConnected and cleared on disconnect or destroy.
	 */
	private static INetProxy myBinder;
	
	private static Context mCtx;
	 private static SendProxy mInstance;
	
	private static ServiceConnection serviceConnection = new ServiceConnection() {  
		 @Override
	        public void onServiceDisconnected(ComponentName name) {
			 myBinder = null;
	        }  
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	myBinder = INetProxy.Stub.asInterface(service);
	        }
	    };
	    
	    public static synchronized SendProxy getInstance(Context mContext){
	    	// Binding completes asynchronously, so each call made before onServiceConnected
	    	// creates another instance and binds again.
	    	if (myBinder == null) {
	    		// Unbinds the old context before switching to a different one. A repeat call with
	    		// the same context binds again without unbinding.
	    		if (mCtx != null && mCtx != mContext) {
	    			mInstance.destroy();
	    		}
	    		mCtx = mContext;
	    		mInstance = new SendProxy(mContext);
	    	}
	    	return mInstance;
	    }
	    
	    public INetProxy getMyBinder(){
	    	return myBinder;
	    }
	    
		/**
		 * Returns null until getInstance(Context) has run.
		 */
		public static SendProxy getInstance(){
			return mInstance;
		}

		public Map syncRequst(String appID, String reqAddr, String method, Map params, byte[] datas)
				throws RemoteException {
			return myBinder.syncRequst(appID, reqAddr, method, params, datas);
		}
		
		public int asyncRequst(String callBackPkg, String appID, String reqAddr, boolean dish,
				String method, Map params, byte[] postData, String callback, String
				 userData, String verfiy)  throws RemoteException {
			return myBinder.asyncRequst(callBackPkg, appID, reqAddr, dish, method, params, postData, callback, userData, verfiy);
		}
	    
	    /**
	     * BIND_AUTO_CREATE starts the service if needed. A failure here is only printed, which
	     * leaves myBinder null.
	     */
	    private SendProxy(Context context) {
			Intent intent = new Intent();
	        
			intent.setClassName("com.talletia.aliveupdate", "com.talletia.zms.netproxy.NetProxyAidlBinder");
			try {
				context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	    
		/**
		 * Does nothing once mCtx is null, so a second call is harmless. Unbind errors are ignored
		 * so that the state is still cleared.
		 */
		public void destroy() {  
	        if (null != mCtx) {  
	            try{  
	            	mCtx.unbindService(serviceConnection);  
	            } catch (Exception e) {  
	            }  
	            mCtx = null;
	            myBinder = null;
	        }  
	    }    
}
