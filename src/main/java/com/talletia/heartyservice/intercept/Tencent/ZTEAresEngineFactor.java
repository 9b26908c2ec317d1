/*
 * Supplies the ares engine with its data-access objects, an entity converter and a phone device
 * controller. The black list, white list, call log and SMS getters return objects from DaoCreator,
 * while the private SMS, private call log and private list getters return null. EntityConverter
 * turns incoming SMS and call-log entities into SmsLog and CallLogx records and fills in a display
 * name looked up from the white list, then the black list, then the system contact cache.
 * CustomPhoneDeviceController wraps the controller built by the superclass and forwards each call
 * only when that controller is non-null; its hangup first broadcasts an end-call intent and tries
 * to end a ringing call on slot 1 by reflection. The context given to the constructor is kept only
 * for the keyword DAO.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import pelmelix.bg.module.aresengine.AresEngineFactor;
import pelmelix.bg.module.aresengine.PhoneDeviceController;
import pelmelix.common.module.aresengine.AbsSysDao;
import pelmelix.common.module.aresengine.CallLogEntity;
import pelmelix.common.module.aresengine.ContactEntity;
import pelmelix.common.module.aresengine.ICallLogDao;
import pelmelix.common.module.aresengine.IContactDao;
import pelmelix.common.module.aresengine.IEntityConverter;
import pelmelix.common.module.aresengine.IKeyWordDao;
import pelmelix.common.module.aresengine.ILastCallLogDao;
import pelmelix.common.module.aresengine.ISmsDao;
import pelmelix.common.module.aresengine.SmsEntity;
import pelmelix.common.module.aresengine.TelephonyEntity;

public final class ZTEAresEngineFactor extends AresEngineFactor {
	public static final String TAG = "AresEngineFactor";
	private Context mContext = null;

	public ZTEAresEngineFactor(Context context) {
		mContext = context;
	}

    public final static class EntityConverter implements IEntityConverter {

		/**
		 * Returns null when the number is null or has two characters or fewer, or when no lookup
		 * finds a name; an empty white-list or contact-cache result counts as missing.
		 */
		public static String getEntityName(TelephonyEntity telelogEntity,
				boolean updataCache) {
			
			String name = null;
			String number = telelogEntity.phonenum;
			// For example, the number "12" skips every lookup and yields null.
			if (number != null && number.length() > 2) {
				name = DaoCreator.createWhiteListDao()
						.getName(number);
				if (name == null || name.equals("")) {
					name = DaoCreator.createBlackListDao().getName(number);
					// A black-list name of two characters or fewer is treated as no name and falls
					// through to the contact cache. Any other black-list name goes through
					// ContactDao.getBlackListName.
					if (name == null || name.length() <= 2) {
						name = DaoCreator.createContactCache().getSysContactMap().get(number);
						if (name == null || name.equals("")) {
							// Turns an empty contact name into null, so callers get a single "no
							// name" value.
							name = null;
						}
					} else {
						name = ContactDao
								.getBlackListName(name);
					}
				}
			}
			
			return name;
		}

		@Override
		public <T extends SmsEntity> T convert(SmsEntity entity) {
			SmsLog smsLog = new SmsLog(entity);
			smsLog.id = -1;
			smsLog.name = getEntityName(entity, false);
			// The record's date is the time of conversion, not a time carried by the entity.
			smsLog.date = (new Date()).getTime();
			// An entity of type 2 gets read_extend 1; any other type copies the read value that
			// SmsLog took from the entity.
			smsLog.read_extend = (entity.type == 2) ? 1 : smsLog.read;
			return (T) smsLog;
		}

		@Override
		public <T extends CallLogEntity> T convert(CallLogEntity calllogEntity) {
			CallLogx callLog = new CallLogx(calllogEntity);
			callLog.name = getEntityName(calllogEntity, false);
			callLog.read_extend = 0;
			// The name lookup above has already used the original number, so the "unknown"
			// placeholder never reaches getEntityName.
			if(TextUtils.isEmpty(callLog.phonenum)){
				callLog.phonenum = "unknown";
			}
			// For a type 3 entry with no duration, the time elapsed since the entity's date
			// becomes the duration; 10,999 ms elapsed gives 10.999 after division and 10 after the
			// cast.
			if(callLog.type == 3 && callLog.duration == 0){
				callLog.duration = System.currentTimeMillis() - calllogEntity.date;
				// milliseconds to seconds
				callLog.duration = (long) (callLog.duration / 1000.0);
			}
			return (T) callLog;
		}
	}

	@Override
	public IContactDao<? extends ContactEntity> getBlackListDao() {
		return DaoCreator.createBlackListDao();
	}

	@Override
	public IContactDao<? extends ContactEntity> getWhiteListDao() {
		return DaoCreator.createWhiteListDao();
	}

	/**
	 * The private SMS, private call log and private list getters each hand the engine null instead
	 * of a DAO.
	 */
	@Override
	public ISmsDao<? extends SmsEntity> getPrivateSmsDao() {
        return null;
	}

	@Override
	public ICallLogDao<? extends CallLogEntity> getCallLogDao() {
		return DaoCreator.createCallLogDao();
	}

	@Override
	public ICallLogDao<? extends CallLogEntity> getPrivateCallLogDao() {
	    return null;
	}

	@Override
	public ISmsDao<? extends SmsEntity> getSmsDao() {
		return DaoCreator.createSMSDao();
	}

	@Override
	public IContactDao<? extends ContactEntity> getPrivateListDao() {
		return null;
	}

	@Override
	public AbsSysDao getSysDao() {
		return SysDao.getInstance();
	}

    @Override
    public ILastCallLogDao getLastCallLogDao() {
        return LastCallLogDao.getInstance();
    }

    @Override
    public IEntityConverter getEntityConverter() {
        // Each call returns a new converter; the converter holds no state.
        return new EntityConverter();
    }

    @Override
    public IKeyWordDao getKeyWordDao() {
        return KeyWordDao.getInstance(mContext);
    }
    
    @Override
    public PhoneDeviceController getPhoneDeviceController() {
	    // The superclass controller may be null; the wrapper's null checks turn each forwarded
	    // call into a no-op in that case.
	    return new CustomPhoneDeviceController(super.getPhoneDeviceController());
	}
	
	private class CustomPhoneDeviceController extends PhoneDeviceController {

		PhoneDeviceController mController;

		public CustomPhoneDeviceController(PhoneDeviceController controller) {
			this.mController = controller;
		}

		@Override
		public void cancelMissCall() {
			if (mController != null) {
				mController.cancelMissCall();
			}
		}

		@Override
		public void disableRingVibration(int flag) {
			if (mController != null) {
				mController.disableRingVibration(flag);
			}
		}

		@Override
		public boolean hangup() {
			// The broadcast is sent first and unconditionally, whether or not the steps below
			// succeed.
			Intent mIntent = new Intent("com.talletia.heartyservice.END_CALL");
			HeartyServiceApp.getDefault().sendBroadcast(mIntent);
			// End a ringing call on the second SIM through the hidden multi-SIM telephony service
	        final Class<?> serviceManagerClass;
	        try {
	            serviceManagerClass = Class.forName("android.os.ServiceManager");
	            final Method getServiceMethod = serviceManagerClass.getMethod("getService",
	                    String.class);
	            final Object phoneService = getServiceMethod.invoke(null, "phone_msim");
	            
	            Class<?> subclass=null;
	            Class<?> subclassArray[] = null;
	    		// The Stub class is looked up under two package names; if the first fails, the
	    		// failure is only printed and the second name is tried.
	    		try {
					subclassArray = Class.forName("com.android.internal.telephony.ITelephonyMSim").getDeclaredClasses();
					for(Class<?> entity : subclassArray) {
						if(entity.getSimpleName().equals("Stub")) {
							subclass = entity;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	            if(subclass == null) {
					// If this second class is missing too, the ClassNotFoundException skips the
					// rest of the reflection and goes straight to delegation.
					subclassArray = Class.forName("com.android.internal.telephony.msim.ITelephonyMSim").getDeclaredClasses();
					for(Class<?> entity : subclassArray) {
						if(entity.getSimpleName().equals("Stub")) {
							subclass = entity;
							break;
						}
					}
	            }
	            if(subclass != null) {
	            	final Class<?> iBinderClass = Class.forName("android.os.IBinder");
		            final Method asInterfaceMethod = subclass.getDeclaredMethod("asInterface", iBinderClass);		   
		            final Object iTelephony = asInterfaceMethod.invoke(null, phoneService);		            
		            final Method getCallStateMethod = iTelephony.getClass().getDeclaredMethod("getCallState", int.class);
					// Queries the call state of slot 1, and endCall below is invoked only when
					// that slot is ringing.
					Object obj = getCallStateMethod.invoke(iTelephony, 1);
					Log.d(TAG, "liuji test getCallStateMethod state:"+obj);
					if((Integer)obj == TelephonyManager.CALL_STATE_RINGING){
						Method m = iTelephony.getClass().getDeclaredMethod(
								"endCall", int.class);
						m.invoke(iTelephony, 1);
					}
	            }
	            
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        } catch (NullPointerException e) {
	            e.printStackTrace();
	        }
			
			if (mController != null) {
				Log.d(TAG, "liuji debug mController.hangup");
				// Below API level 23 the thread waits 200 ms before delegating.
				if (Build.VERSION.SDK_INT < 23) {
					delay(200);
				}
				// The result comes only from the wrapped controller; the broadcast and the
				// reflective endCall do not affect it.
				return mController.hangup();
			} else {
				Log.e(TAG, "liuji debug mController == null");
				return false;
			}
		}

		private void delay(int millis){
	        try {  
	            Thread.currentThread();  
	            Thread.sleep(millis);
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	            // Restores the interrupt flag that sleep cleared, so the caller can still see the
	            // interruption; the wait ends early.
	            Thread.currentThread().interrupt();  
	        }  
	    }
		@Override
		public void blockSms(Object... smsObject) {
			if (mController != null) {
				mController.blockSms(smsObject);
			}
		}

		@Override
		public void unBlockSms(SmsEntity entity, Object... args) {
			if (mController != null) {
				mController.unBlockSms(entity, args);
			}
		}

		@Override
		public void hangup(int slot) {
			if (mController != null) {
				mController.hangup(slot);
			}
		}
	}   
}
