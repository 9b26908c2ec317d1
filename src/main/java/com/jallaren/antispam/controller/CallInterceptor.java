/*
 * Decides whether an incoming call is blocked and, if so, ends it while the ringer is silenced.
 * filterCall records the ringer mode and applies the scene mode from SpamSettings, using
 * isAddressBlocked for the list-based modes. It then calls endCallForSim, which takes a single-SIM
 * path through TelecomManagerComp or a multi-SIM path through reflection. Both end-call paths mute
 * first, start a thread that restores originalRingerMode 500 ms later, and set the static
 * callEndSucceeded that filterCall reads right afterwards. logCall stores a call-log row through
 * AntiHarassHandler and broadcasts the refresh action with the outcome.
 */
package com.jallaren.antispam.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.jallaren.NqLog;
import com.talletia.comp.TelecomManagerComp;
import com.jallaren.antispam.broadcast.BroadcastSender;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antivirus.common.CommonMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallInterceptor {
	
	private static CallInterceptor instance = null;
	
	private Context        context = null;
	private SpamSettings   settings;
	private AntiHarassHandler harassHandler;
	
	private ITelephony telephony = null;
    private AudioManager audioManager = null;
    private int originalRingerMode;
    /**
     * Volatile because the delayed restore thread clears it while filterCall reads it on the
     * caller's thread.
     */
    private volatile boolean ringerMuted = false;
    /**
     * Static, and written only by endCallSingle and endCallMulti; it starts true, and a run that
     * skips both assignments leaves the previous outcome in place.
     */
    private static boolean callEndSucceeded = true;
    
    /**
     * Lazily creates one shared instance; the context of the first call is kept and later
     * arguments are ignored.
     */
    public static synchronized CallInterceptor getInstance(Context ctx) {
        if (instance == null) {
            instance = new CallInterceptor(ctx);
        }

        return instance;
    }
    
    private CallInterceptor(Context ctx) {
        context = ctx;   

        settings = new SpamSettings(context);
        harassHandler = AntiHarassHandler.getInstance(context);       

        // Used only as a null check in endCallSingle; the call itself is ended through
        // TelecomManagerComp.
        telephony = ITelephony.Stub
                .asInterface(ServiceManager.getService("phone"));

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // filterCall overwrites this before every decision unless the ringer is still muted for an
        // earlier blocked call, so the ringer is restored to the user's mode.
        originalRingerMode = audioManager.getRingerMode();

    }
	
	 
    /**
     * Broadcasts the refresh action carrying whether the last record was stored, always sent with
     * the instance's own context.
     */
    private void sendRefreshBroadcast(Context context, boolean result) {
        BroadcastSender.sendOperationResult(this.context, "com.jallaren.antiharass.refresh", result);
    }





    /**
     * 
     * @param address
     * @param bBlackCall
     * @param subscription
     */
    private boolean logCall(String address, boolean bBlackCall, int subscription){
        boolean bRet = true;
        Calllog call = new Calllog();

        long lRet = 0;

        try{
	        call.setAddress(address);
	        call.setName(resolveCallerName(address));
	        call.setDate(System.currentTimeMillis());
	        // Type 1 is the default and a black call overrides it to 0, so rows from
	        // rejectStrangeCall get 0 and rows from recordBlockedCall get 1.
	        call.setType(1);
	        call.setSubscription(subscription);
	        if(bBlackCall)
	        	call.setType(0);
	        
			// Any exception leaves lRet at 0, so the broadcast below still fires, but with false,
			// and the method returns false.
			lRet = harassHandler.insertOneCallLogRecord(call);
			
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        sendRefreshBroadcast(context, lRet > 0);
    	
        // Only a positive row id counts as success; an insert returning 0 or -1 yields false.
        if (lRet <= 0){
        	bRet = false;
        }        
        
        return bRet;
    }
	
	/**
     * Obtain the contact name for an address in black/white list and the system contact data
     * 
     * @param address
     * @return
     */
    private String resolveCallerName(String address) {
        // Prefers the name saved in the black/white list over the system contact name; an empty
        // string from either source is skipped, and null is returned when both are empty.
        String name = null;

        name = harassHandler.getUserNameInBlackWhiteList(address);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        name = harassHandler.getContactsNameByPhone(address);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return null;
    }
    
    /**
     * Re-fetches AudioManager if it is missing, and sets ringerMuted before silencing so
     * filterCall stops overwriting originalRingerMode until restoreRinger runs.
     */
    private void muteRinger(){    	    
        if(audioManager == null){
        	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);            
        }
        ringerMuted = true;
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);                	        
    }
    
    
    /**
     * CommonMethod.isMultiSim selects the reflection path, which is the only path that uses the
     * subscription.
     */
    private void endCallForSim(int subscription){    	    
    	if(CommonMethod.isMultiSim()){
    		endCallMulti(subscription);
    	}else{
    		endCallSingle();
    	}			
    } 
    
    /**
     * Runs on the delayed thread; clearing ringerMuted afterwards lets the next filterCall capture
     * a fresh ringer mode.
     */
    private void restoreRinger(){
    	
    	audioManager.setRingerMode(originalRingerMode);
    	ringerMuted = false;
                
    }
    
    public void endCallSingle() {
    	
    	NqLog.d("endCallSignle");
    	
		// When telephony is null nothing is muted or ended, and callEndSucceeded keeps its
		// previous value.
		if (telephony != null) {
			try {		
				muteRinger();
			    new TelecomManagerComp(context).endCall();
			    callEndSucceeded = true;   			
			} catch (Exception e) {
				e.printStackTrace();
				callEndSucceeded = false;
			}finally{		
				// Started in finally so the ringer is restored 500 ms later whether or not endCall
				// threw; an interrupt only shortens the wait.
				Thread delayedMuteThread = new Thread() {
					@Override
					public void run() {
						
						try{
							Thread.sleep(500);	
						}catch(InterruptedException e){
							e.printStackTrace();
						}
				
						restoreRinger();
					}
				};
		
				delayedMuteThread.start();
			}		
		}		
	}
    
    
    public void endCallMulti(int subscription) {
    	
    	NqLog.d("endCallMuli" );    	
    	    	
		try {	
			muteRinger();
			Class<?> mTelephonyClass = null;
			Object mTelephony = null;
			Class<?>[] mSubClazz= null;
			Method getCallState = null;
			
	        // Looks up the nested Stub class of the multi-SIM telephony interface by name and
	        // binds it to the phone_msim service through asInterface.
	        mTelephonyClass = Class.forName("com.android.internal.telephony.msim.ITelephonyMSim");  
	        mSubClazz  = mTelephonyClass.getDeclaredClasses(); 
	        
	       
	        Class<?> mSubClass = null;
	        for(Class<?> subClass : mSubClazz){	            
	        	if (subClass.getSimpleName().equals("Stub")) {
	        		mSubClass = subClass;
	        		break;
	        	}
	        }
	        
        
	        // If no Stub class is found, no call is ended, yet callEndSucceeded is still set true
	        // below.
	        if (mSubClass != null) {
	        	
	        	Method asInterfaceMethod = mSubClass.getDeclaredMethod("asInterface", Class
	                    .forName("android.os.IBinder"));

	        	mTelephony = asInterfaceMethod.invoke(null, ServiceManager.getService("phone_msim"));	        
					        
				getCallState = mTelephony.getClass().getMethod("getCallState",int.class);
		        
		        Object state = getCallState.invoke(mTelephony, Integer.valueOf(subscription));
		        
		        Log.d("AresEngineFactor", "qa test getCallStateMethod state:" + state);
				// The call is ended only while the given subscription is ringing; any other state
				// also counts as success.
				if(((Integer)state).intValue()== TelephonyManager.CALL_STATE_RINGING){
		        
		        
		        Method endCall = mTelephony.getClass().getMethod("endCall",int.class);
		        endCall.invoke(mTelephony, Integer.valueOf(subscription));
				}
						
	        }	        
		     callEndSucceeded = true;
	    } catch (InvocationTargetException e) {
	    	// Unwraps the exception thrown inside the reflected method for logging; both catch
	    	// blocks report failure to filterCall.
	    	e.getTargetException().printStackTrace();
	    	callEndSucceeded = false;
	    } catch (Exception e) {
			e.printStackTrace();
			callEndSucceeded = false;
		}finally{
			Thread delayedMuteThread = new Thread() {
				@Override
				public void run() {													
					try{
						Thread.sleep(500);	
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			
					restoreRinger();
				}
			};
		
	        delayedMuteThread.start();
		}			
	}

	/**
	 * 根据当前拦截模式判断是否拦截该号码
	 * 
	 * @param address
	 *            来电号码
	 * @return boolean 是否拦截
	 */
	public boolean isAddressBlocked(String address) {
		// hasFound starts true, so each branch only clears it when the address should pass.
		boolean hasFound = true;

		// An empty address is never blocked. Modes 0 and 1 block only rule-2 blacklist matches,
		// mode 2 blocks anything not whitelisted, and mode 4 blocks only strange addresses. Mode 5
		// and unknown modes block nothing, and mode 3 uses the custom bit mask below.
		int mode = settings.getSceneMode();
		if (TextUtils.isEmpty(address)) {
			hasFound = false;
		} else if (mode == 0) {
			if (!harassHandler.isInBlackListByRule(address, 2)) {
				hasFound = false;
			}
		} else if (mode == 1) {
			if (!harassHandler.isInBlackListByRule(address, 2)) {
				hasFound = false;
			}
		} else if (mode == 2) {
			if (harassHandler.isInWhiteList(address)) {
				hasFound = false;
			}
		} else if (mode == 4) {
			if (!harassHandler.isStrangeAddress(address)) {
				hasFound = false;
			}
		} else if (mode == 5) {
			hasFound = false;
		} else if (mode == 3) {
			int conditionValue = 0;
			// The custom mask is checked bit by bit, and the first decisive rule ends the block.
			// Bit 1 exempts whitelisted numbers and bit 2 blocks rule-2 blacklist matches. With
			// bit 4 set, non-strange numbers pass; with it clear, they are blocked. Bit 8 exempts
			// numbers in the outgoing call log.
			intentFilter: {
				conditionValue = settings.getCustomMode();

				// 白名单电话免拦截
				if ((conditionValue & 1) != 0) {
					if (harassHandler.isInWhiteList(address)) {
						hasFound = false;
						break intentFilter;
					}
				}

				// 是否拦截黑名单
				if ((conditionValue & 2) != 0) {
					if (harassHandler.isInBlackListByRule(address, 2)) {
						break intentFilter;
					}
				}

				// 是否拦截陌生号码
				boolean strangeAddress = harassHandler.isStrangeAddress(address);
				if ((conditionValue & 4) != 0) {
					if (!strangeAddress) {
						hasFound = false;
						break intentFilter;
					}
				} else if (!strangeAddress) {
					break intentFilter;
				}

				// 外发电话白名单免拦截
				if ((conditionValue & 8) != 0) {
					if (harassHandler.isNumberInOutgoingCalllog(address)) {
						hasFound = false;
						break intentFilter;
					}
				}

				// 通话记录
				if ((conditionValue & 0x80) != 0 || !strangeAddress) {
					// Only strange addresses reach this check, so the call passes exactly when bit
					// 0x80 is set. Example: mask 5 with a strange, non-whitelisted number gives
					// blocked, while mask 0x85 gives allowed.
					hasFound = false;
				}
			}
		} else {
			hasFound = false;
		}

		return hasFound;

	}

	public boolean filterCall(String callNo, int subscription) {
		boolean bRet = true;

		NqLog.d( "filterCall");
		
		// Captured only while no blocked call has the ringer muted, so restoreRinger brings back the user's mode.
		if (!ringerMuted) {
			originalRingerMode = audioManager.getRingerMode();
		}
		
		// The fixed unknown-number string is decided only by the hang-up-unknown setting,
		// regardless of scene mode.
		if (callNo.equals("*00000000")) {
			bRet = settings.isHangupUnknownPhone();
		} else
		{
			int sceneMode = settings.getSceneMode();

			// Mode 5 lets every call through and mode 6 blocks every call, without consulting any
			// list.
			if (sceneMode == 5){
				bRet = false;
			}
			else if (sceneMode == 6){						
				bRet = true;
			}
			else {
				try {	
					NqLog.d( "isInterceptPhoneByAddress");
					bRet = isAddressBlocked(callNo);
				} catch (Exception e) {
					// A failing lookup lets the call through rather than ending it.
					e.printStackTrace();
					bRet = false;
				}
			}
		}
		
		if (bRet){
			NqLog.d("endCall()");
			endCallForSim(subscription);		
			// A true result means the call was both selected and ended; if ending failed the
			// method returns false, although the ringer was still muted and is restored by the
			// delayed thread.
			if(!callEndSucceeded){
				bRet = callEndSucceeded;
			}				
		}
		
		return bRet;
	}

	/**
     * Check if the incoming call should be blocked to make records for strange address in call log menu(NQ call
     * log)
     * 
     * @param address
     * @param subscription
     * @return
     */
    public boolean rejectStrangeCall(String address, int subscription) {
        boolean bBlackCall = true;

		// Only strange addresses are logged, as type 0 rows; the return value says whether the
		// address was strange, not whether logging worked.
		if (harassHandler.isStrangeAddress(address) == false) {
			bBlackCall = false;
		} else {
			logCall(address, bBlackCall, subscription);
		}
        
		return bBlackCall;
	}

	/**
	 * Record a blocked incoming call in the call log
	 * 
	 * @param address
	 *            The incoming address
	 * @param subscription
	 *            The SIM subscription of the call
	 * @return boolean Always true
	 */
	public boolean recordBlockedCall(String address, int subscription) {
		boolean bBlackCall = true;
		// Logged as type 1; logCall's result is discarded, so this returns true even when the
		// insert fails.
		logCall(address, false, subscription);

		return bBlackCall;
	}
	
}
