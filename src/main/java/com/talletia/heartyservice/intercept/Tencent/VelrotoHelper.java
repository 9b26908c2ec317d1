package com.talletia.heartyservice.intercept.Tencent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.velroto.basic.IVelrotoEngine;
import com.velroto.basic.model.Attribution;
import com.velroto.basic.model.Flag;
import com.velroto.basic.model.RecognitionTelephone;
import com.velroto.basic.model.TagTelephone;
import com.velroto.helper.AbsVelrotoHelper;

import java.util.List;

public class VelrotoHelper extends AbsVelrotoHelper<IVelrotoEngine> {

	public VelrotoHelper(Context context) {
		super(context);
	}
	
    @Override
    protected Intent asIntent(){
    	Log.i("VelrotoHelper", "asIntent");
        // Setting the package makes this an explicit service intent, which bindService requires on
        // current Android.
        Intent intent = new Intent("com.velroto.basic.BIND");
        intent.setPackage("com.velroto.framework");
        return intent;
    }

    @Override
    protected IVelrotoEngine onRemoteServiceConnected(ComponentName cn, IBinder binder) {
    	Log.i("VelrotoHelper", "onRemoteServiceConnected");
        // This wraps the raw binder in the engine's AIDL proxy.
        return IVelrotoEngine.Stub.asInterface(binder);
    }
    
    /**
     * Each engine call binds through synchronizedBindService. When no engine is returned or the
     * call throws, the method returns its fallback (null or false) instead of failing.
     */
    public List<RecognitionTelephone> decodeDataAll() {
        try {
			IVelrotoEngine instance = synchronizedBindService();
			if (instance != null) {
				return	instance.decodeDataAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    
    public TagTelephone getNumberTag(String telNum) {
        try {
			IVelrotoEngine instance = synchronizedBindService();
			if (instance != null) {
				return	instance.getNumberTag(telNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    
    public boolean flagTelNumber(String number, String content, int tag){
        try {
        	Flag flag = new Flag();
        	// The tag becomes the flag's id, and content becomes its name.
        	flag.setId(tag);
        	flag.setName(content);
			IVelrotoEngine instance = synchronizedBindService();
			if (instance != null) {
				return instance.flagTelNumber(number, flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }

    public boolean cancelTelNumberFlag(String telNum){
        try {
			IVelrotoEngine instance = synchronizedBindService();
			if (instance != null) {
				return	instance.cancelTelNumberFlag(telNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
    /**
     * query number attribution(including province, cityname, operator)
     * 
     * @param number, phone number needs query
     * 
     * @return string composed of the non-empty province, city (when it differs
     *           from the province) and operator names, or null when no
     *           attribution is available
     */
    public String queryNumberLocation(String number) {
        // For example, province "P", city "C" and operator "O" give "PCO"; if the city is also
        // "P", the result is "PO". A non-null attribution with all names empty yields "", not
        // null.
        String result = null;
        Attribution att = queryAttributionByNumber(number);
        if(att != null){
            String province = att.getProvinceName();
            String city = att.getCityName();
            String operator = att.getOperatorName();
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(province)) {
                builder.append(province);
            }
            if(!TextUtils.isEmpty(city) && !city.equals(province)){
                builder.append(city);
            }
            if(!TextUtils.isEmpty(operator)){
                builder.append(operator);
            }                
            result = builder.toString();  
        } 
        return result;
    }

    /**
     * query attribution(include province, city, operator) of 'number'
     *
     * @param number, phone number needing query
     *
     * @return object contains attribution of the source number
     *          Note: null object is return when error occurs  
     */
    private Attribution queryAttributionByNumber(String number) {
        try {
            IVelrotoEngine instance = synchronizedBindService();
            if (instance != null) {
                return instance.queryAttributionByNumber(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * query information of 'number'
     *
     * @param number, phone number needing query
     * @param netWorkReleaseType, query option passed to the engine
     *
     * @return object contains information of 'number'
     *          Note: null object is return when error occurs  
     */
    public RecognitionTelephone queryNumberInfoFromOther(String number, int netWorkReleaseType){
        try {
            IVelrotoEngine instance = synchronizedBindService();
            if (instance != null) {
                return instance.queryNumberInfoFromOther(number, netWorkReleaseType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
