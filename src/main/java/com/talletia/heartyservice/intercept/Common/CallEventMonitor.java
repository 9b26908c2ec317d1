/*
 * Watches phone-state and outgoing-call broadcasts and shows a draggable floating overlay with the
 * call number's location and a mark label. onReceive records the number and posts a delayed SHOW
 * to mHandler. The SHOW case looks up the mark and the location, then calls showReal or hideReal.
 * The mark comes from the owner's mark database, then the marker manager's local data, then an
 * asynchronous cloud query. Cloud replies come back as NET_MARK_RESULT on the same handler and
 * change the open overlay only if the 2-second NET_MARK_OUTTIME message has not fired first. One
 * registered instance is held in sCallEventMonitor, created or dropped by checkMonitor and
 * stopMonitor from two booleans in the "settings" preferences, which also store the overlay
 * position.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdk.util.SignUtil;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.CallsSelectActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.numbermarker.INumQueryRetListener;
import pelmelix.common.module.numbermarker.NumMarkerManager;
import pelmelix.common.module.numbermarker.NumQueryReq;
import pelmelix.common.module.numbermarker.NumQueryRet;

public class CallEventMonitor extends BroadcastReceiver {
    private static final String TAG = "CallEventMonitor";
	public static final String PREF_CALL_LOCATION_SHOW = "call_location_show";
	public static final String PREF_MARK_INCOMING_SHOW = "mark_incoming_show";
	
	// 是否使用 ZDWS 号码标记
	public static boolean isUseZDWS = false;
    /**
     * The single receiver registered by checkMonitor; show() returns early on any other instance,
     * so only this object ever posts SHOW.
     */
    private static CallEventMonitor sCallEventMonitor = null;
    private static final String PREF_FLOATER_X = "call_location_floater_x";
    private static final String PREF_FLOATER_Y = "call_location_floater_y";
    
	Context mContext;
	/**
	 * Current call number with all whitespace stripped; set from NEW_OUTGOING_CALL or the RINGING
	 * extra, reused by the OFFHOOK branch, and cleared by hide().
	 */
	private String mNumber = null;
	private String mLocation = null;
	private String mMark = null;					//打电话时来电号码标记
	NumQueryRet info = null;
	private NumMarkerManager mNumMarkerManager = ManagerCreatorC.getManager(NumMarkerManager.class);		//腾讯管家
	
	/**
	 * Same "settings" file the static preference accessors open, so drag positions and the two
	 * monitor switches live together.
	 */
	private SharedPreferences mSp = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    /**
     * Touch-down offset inside the view plus the latest raw screen position; updateViewPosition
     * subtracts one from the other so the grab point stays under the finger.
     */
    private float mTouchStartX, mTouchStartY, mInScreenX, mInScreenY;
    /**
     * True only after addView succeeded and until hideReal; also gates late cloud results and the
     * no-mark label.
     */
    private boolean mIsShow = false;
    /**
     * Set true by RINGING and false by NEW_OUTGOING_CALL; only incoming calls start a cloud query
     * or get the not-marked label.
     */
    private boolean mIsInComming = false;
	private static final int SHOW = 0;
    private static final int HIDE = 1;
    private static final int NET_MARK_RESULT = 2;	//取得腾讯管家标记信息
    private static final int NET_MARK_OUTTIME = 3;
    private View mLayout = null;
    private TextView mLocationTextView = null;
    private TextView mCallMarkTextView = null;
	/**
	 * Set by the delayed NET_MARK_OUTTIME message and reset in getMarkFromNet; once true, any
	 * NET_MARK_RESULT that arrives afterwards is ignored.
	 */
	private boolean mGetMarkOuttime=false;			//是否取腾讯管家超时
	MarkDataBaseAdapter m_MarkLocalDataBaseAdapter_1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW:
            	// Clears the previous call's mark so a stale label cannot carry over to this
            	// number.
            	mMark=null;
        		if(isMarkMonitorEnable())
        			getMarkInfo();
                if (!TextUtils.isEmpty(mNumber)) {
                	// The overlay needs a location or a mark; it is then shown if a mark exists or
                	// the location preference is on. Example: mark found, location preference off
                	// → showReal, which hides the location row and shows only the mark.
                	mLocation = StandardInterfaceUtils.getCurrentVirusDBEngine().getNumLocation(mNumber);
                	if (!TextUtils.isEmpty(mLocation) || mMark != null) {
                		Log.d(TAG, " \tisMonitorEnable() ====="+isMonitorEnable() );
                		if (mMark != null || isMonitorEnable()) {
                			showReal();
                		}else{
                			hideReal();
                		}
                	}else{
                		hideReal();
                	}
                }else{
                	hideReal();
                }
                break;
            case HIDE:
                hideReal();
                break;
            case NET_MARK_RESULT:
            	Log.i(TAG, "mGetmarkOuttime=" + mGetMarkOuttime);
            		// Only the first result is used, and only while the overlay is up and before
            		// the timeout; a zero tagType takes the showNomark path, and a non-zero tag
            		// with an empty name changes nothing.
            		if(mIsShow && !mGetMarkOuttime) {
            			List<NumQueryRet> retList = (List<NumQueryRet>) msg.obj;
            			if (retList != null && retList.size() > 0) {
            				NumQueryRet item = retList.get(0);
            				if(item.tagType != 0){
            					mMark=mNumMarkerManager.getTagName(item.tagType);
            					Log.i(TAG, "handleMessage tagType="+item.tagType);
            					if(!TextUtils.isEmpty(mMark)){
            						Log.i(TAG, "handleMessage mark="+mMark);
            						mCallMarkTextView.setVisibility(View.VISIBLE);
            						mCallMarkTextView.setText(mMark);
            					}
            				}else{
            					showNomark();
            				}
            			}
            		}
                break;
            case NET_MARK_OUTTIME:
            	// Messages queued after this point, such as a slow cloud reply, are dropped by the
            	// NET_MARK_RESULT check.
            	mGetMarkOuttime=true;
            	break;

            }
        }
    };

    /**
     * 去除字符串中空格和换行
     */
	 private String replaceBlank(String str) {  
	        String dest = null;  
	        if (str != null) {  
	            // The pattern also matches empty runs, but replaceAll still strips every
	            // whitespace character. Example: "1 2\t3\n" → "123"; null input returns null.
	            Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
	            Matcher m = p.matcher(str);  
	            dest = m.replaceAll("");  
	        }  
	        return dest;  
	    } 	

    /**
     *  获得号码标记信息
     */
    private void getMarkInfo(){
    	//获取号码的标记信息
		if(!CallEventMonitor.isUseZDWS){
			// A contact name means no mark lookup at all. The cloud query runs only for incoming
			// calls with nothing found locally, and when isSecurityTestVersion() is true only once
			// user_enter is set; it leaves mMark null for now.
			if(isStrangerCall()){//采用从本地取号码，如果本地数据库没有取不到再从腾讯取 
		    	mMark=getMarkFromLocalDatabase();
				if(mMark==null)
			    	mMark=getMarkFromTencentLocalDatabase();
				if(mMark==null&&mIsInComming){
					if(!XmlParseUtils.isSecurityTestVersion()||SettingUtils.getBooleanSetting(mContext,"user_enter",false))
						getMarkFromNet(mNumber);//如果腾讯管家本地库也没有信息，则去腾讯管家取标记信息
				}
			}
		}else{
			// With isUseZDWS set, a mark string is always built from the SignUtil result and none
			// of the other lookups run.
			String sign = SignUtil.searchSign(mContext, mNumber);
			mMark = mContext.getResources().getString(R.string.mark_number_by_ZDWS, sign);
		}
		//过滤掉特殊的号码
		if(CallsSelectActivity.isSpecialNumber(mNumber))
			mMark=null;
    }
    
    /**
     * 从本地的标记数据库去取号码标记信息
     */
    private String getMarkFromLocalDatabase(){
    	String mName=null;
    	mMark=null;
    	// A fresh adapter per lookup; it is opened in the try and closed in finally on both the
    	// success and SQLException paths.
    	m_MarkLocalDataBaseAdapter_1 = new MarkDataBaseAdapter(mContext.getApplicationContext()); 
    	try {
			m_MarkLocalDataBaseAdapter_1.open();				
			Cursor cur = m_MarkLocalDataBaseAdapter_1.fetchData(mNumber);				
			int miCount = cur.getCount();
			if(miCount>0){
				// If several rows match, the last one wins.
				cur.moveToLast();
				// The "num" column holds an integer tag type, translated to a name through the
				// marker manager's tag-name map.
				int nameColumn = cur.getColumnIndex("num");
				int type = cur.getInt(nameColumn);	
				if(mNumMarkerManager == null){
					mNumMarkerManager = ManagerCreatorC.getManager(NumMarkerManager.class);
					if(mNumMarkerManager == null)
						return mMark;
				}
				Map<Integer,String>mMap=mNumMarkerManager.getTagNameMap();
				mName = mMap.get(type);   
				if(type==-521){		//代表是被信任了，所以用户手动将他加到了白名单
					mName=mContext.getResources().getString(R.string.mark_trust);				
				}
				// The result is also left in mMark, so callers can read either the return value or
				// the field.
				mMark = mContext.getResources().getString(R.string.mark_number_by_ower,mName);
			}
			cur.close();
		} catch (SQLException e) {
			e.printStackTrace();
			mMark=null;
		}finally {
			m_MarkLocalDataBaseAdapter_1.close();
		}
    	
		return mMark;
    }
    
    private String getMarkFromTencentLocalDatabase() {
		mMark=null;
		// Local data only; the count is included in the text unless it is above 500. Example: 120
		// tags → mark_number with 120 and the name; 600 → mark_number_over with the name alone.
		info = mNumMarkerManager.localFetchNumberInfo(mNumber);
		if(info!=null){
	  		if(info.tagCount>500)
	  			mMark=mContext.getResources().getString(R.string.mark_number_over,info.name);
	  		else
	  			mMark=mContext.getResources().getString(R.string.mark_number,info.tagCount,info.name);
		}
		
		return mMark;
    }
    
    private boolean isStrangerCall(){
    	// A caller counts as a stranger when no contact name is found for mNumber.
    	String tname = StandardInterfaceUtils.getNumberName(mNumber);
    	if (tname == null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * 从腾讯管家的网络服务器取号码标记信息
     * @param number
     */
    private void getMarkFromNet(String number){
    	Log.i(TAG, "getMarkFromNet number ");
    	// The timeout is posted before the query thread starts, and its flag is reset here; the
    	// handler runs the timeout later, so the reset cannot undo it.
    	Message outMsg = mHandler.obtainMessage(NET_MARK_OUTTIME);
    	mHandler.sendMessageDelayed(outMsg, 2000);
    	mGetMarkOuttime=false;
    	new Thread() {
    	    public void run() {
    	    	List<NumQueryReq> numbers = new ArrayList<NumQueryReq>();	
    	    	NumQueryReq queryInfo = new NumQueryReq(number, 18);
    	    	numbers.add(queryInfo);
    	    	// The listener may be called on another thread, so it only forwards the results to
    	    	// mHandler, where the views are touched.
    	    	mNumMarkerManager.cloudFetchNumberInfo(numbers, new INumQueryRetListener() {
    	    		@Override
    	    		public void onResult(int errCode, List<NumQueryRet> results) {
    	    			mHandler.obtainMessage(NET_MARK_RESULT, errCode, 0, results).sendToTarget();
    	    			//发送消息放到后台查询线程中，有可能出现弹窗时，已经处于关闭状态，所以加入isShow判断
    	    		}
    	    	});
    	    }
    	 }.start();   	
    }
    
    private void showNomark(){
    	// Checked again because the reply may arrive after the call ended and the overlay was
    	// removed.
    	if(mIsInComming&&(!XmlParseUtils.isSecurityTestVersion()||SettingUtils.getBooleanSetting(mContext,"user_enter",false))	
    			&&(mIsShow)){			// 再次判断一次不然挂了后，还是有可能会弹出
    		if(isStrangerCall()){
    			mMark=mContext.getResources().getString(R.string.number_not_mark);
    			mCallMarkTextView.setVisibility(View.VISIBLE);
    			mCallMarkTextView.setText(mMark);
    		}
    	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		// Kept for resource lookups and settings reads done later on the handler.
		mContext = context;
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action:" + action);
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // The incoming number is shown after the 1-second SHOW delay.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                   String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                   mIsInComming = true;
                   show(number);	//来电显示时获取这个消息
                   
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            		// Keeps showing the number already recorded, from RINGING or
            		// NEW_OUTGOING_CALL; the HIDE posted right after removes the overlay 8 s into
            		// the call.
            		show(mNumber);
            		//在通话的时候没有弹窗内容，所以8秒后去隐藏通话号码和所属地，避免遮挡
            		mHandler.sendEmptyMessageDelayed(HIDE, 8000);
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    hide();
                }
            } else if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
            	// This broadcast comes before OFFHOOK, which then calls show() with the number
            	// recorded here.
            	mNumber = replaceBlank(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            	mIsInComming = false;
            }
        }
    }

    private void show(String number) {
    	//去除双卡一个号码先后出现的情况
    	if((mIsShow||mHandler.hasMessages(SHOW))&&(mNumber!=null)&&(mNumber.equals(number))&&!mHandler.hasMessages(HIDE))
    		return;
        mNumber = replaceBlank(number);	//去除此号码的空格
    	if(sCallEventMonitor!=this||TextUtils.isEmpty(mNumber))
    		return;
        // A pending SHOW is not pushed back by a second event; any pending HIDE is dropped so the
        // overlay is not closed under a new ring.
        if (!mHandler.hasMessages(SHOW))	//对于双卡显示号码
        	mHandler.sendEmptyMessageDelayed(SHOW, 1000);
        mHandler.removeMessages(HIDE);
    }
    
    private void hide() {
        // Clearing mNumber and cancelling queued messages before posting HIDE keeps a late SHOW
        // from reopening the overlay after the call ends.
        mNumber = null;
        mHandler.removeMessages(SHOW);
        mHandler.removeMessages(HIDE);
        mHandler.sendEmptyMessage(HIDE);
    }

    private void showReal() {
		// When needMarkFunction() is false, neither showReal nor hideReal does anything.
		if(!XmlParseUtils.needMarkFunction())
				return;	
        Context context = HeartyServiceApp.getDefault();
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // Params are built once and reused. Default position: display 1080x1920, width 600 → x =
        // 540 − 300 = 240, y = 5760 / 7 = 822 by integer division, unless a dragged position was
        // saved.
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            mParams.format = PixelFormat.RGBA_8888;
            mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.width = context.getResources().getDimensionPixelSize(R.dimen.call_location_view_width);
            
            //初始高度
            if (mMark==null||TextUtils.isEmpty(mLocation)||!isMonitorEnable()||!isMarkMonitorEnable())
            	mParams.height = context.getResources().getDimensionPixelSize(R.dimen.call_location_view_height);
            else 
            	mParams.height=context.getResources().getDimensionPixelSize(R.dimen.call_location_view_height)*2;
            
            mParams.alpha = 0.6f;
            Point point = new Point();
            mWindowManager.getDefaultDisplay().getSize(point);

            // default floating window position: horizontally centered
            mParams.x = mSp.getInt(PREF_FLOATER_X, (point.x / 2) - (mParams.width / 2));
            mParams.y = mSp.getInt(PREF_FLOATER_Y, (point.y * 3) / 7);
        }
        
        // Inflated once and reused across calls; touches drag the window and the final position is
        // saved on finger up.
        if (mLayout == null) {
        	mLayout = LayoutInflater.from(context).inflate(R.layout.call_location_layout, null);
        	mLocationTextView = (TextView) mLayout.findViewById(R.id.location);
        	mCallMarkTextView = (TextView) mLayout.findViewById(R.id.call_mark);
            mLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            mInScreenX = event.getRawX();
                            mInScreenY = event.getRawY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            mInScreenX = event.getRawX();
                            mInScreenY = event.getRawY();
                            updateViewPosition();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            mSp.edit().putInt(PREF_FLOATER_X, mParams.x).putInt(PREF_FLOATER_Y, mParams.y).commit();
                            break;
                        }
                    }
                    // Every touch is consumed, so the overlay never passes gestures through.
                    return true;
                }
            });
        }
        //调整通话高度
        if (mMark!=null&&!TextUtils.isEmpty(mLocation)&&isMonitorEnable()&&isMarkMonitorEnable())
        	mParams.height=context.getResources().getDimensionPixelSize(R.dimen.call_location_view_height)*2;
        else 
        	mParams.height=context.getResources().getDimensionPixelSize(R.dimen.call_location_view_height);
        if (!mIsShow) {
            try {
                // Errors from addView are swallowed, and mIsShow is set only when the view was
                // added. hideReal then calls removeView, which has its own catch.
                mWindowManager.addView(mLayout, mParams);
                mIsShow = true;
            } catch (Exception e) {
            }
        }
        // Both rows start hidden and each is turned back on only if its data exists and its
        // preference is on.
        mLocationTextView.setVisibility(View.GONE);	
        mCallMarkTextView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mLocation) && isMonitorEnable()) {
        	mLocationTextView.setVisibility(View.VISIBLE);	
        	mLocationTextView.setText(mLocation);
        }
        
        if (mMark!=null&&isMarkMonitorEnable()) {
        	mCallMarkTextView.setVisibility(View.VISIBLE);
        	mCallMarkTextView.setText(mMark);
        }
    }
    
    private void hideReal() {
		if(!XmlParseUtils.needMarkFunction())
				return;
		Log.e(TAG, "ACTION_PHONE_STATE=OFFHOOK,mIsShow="+mIsShow);
        if (mIsShow) {
            try {
                mWindowManager.removeView(mLayout);
            } catch (Exception e) {
            	Log.e(TAG,"",e);
            }
            mIsShow = false;
        }
    }

    private void updateViewPosition() {
        // Example: touch-down 30 px inside the view and finger now at raw x 400 → mParams.x = 370.
        mParams.x = (int) (mInScreenX - mTouchStartX);
        mParams.y = (int) (mInScreenY - mTouchStartY);
        try {
            mWindowManager.updateViewLayout(mLayout, mParams);
        } catch (Exception e) {
        }
    }

    /**
     * Registers when either switch is on and unregisters when both are off; the null check stops a
     * second registration.
     */
    public static void checkMonitor() {
        if (!isMonitorEnable()&&!isMarkMonitorEnable()) {
        	stopMonitor();
        } else {
            if (sCallEventMonitor == null) {
                sCallEventMonitor = new CallEventMonitor();
                IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
                HeartyServiceApp.getDefault().registerReceiver(sCallEventMonitor, filter);
            }
        }
    }

    public static void stopMonitor() {
        if (sCallEventMonitor != null) {
            HeartyServiceApp.getDefault().unregisterReceiver(sCallEventMonitor);
            // After unregistering, hide() posts HIDE so an open overlay is still removed.
            sCallEventMonitor.hide();
            sCallEventMonitor = null;
        }
    }

    /**
     * Commits the switch and re-runs checkMonitor, so the receiver follows the setting at once.
     */
    public static void setMonitor(boolean enable) {
        SharedPreferences sp = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_CALL_LOCATION_SHOW, enable).commit();
        checkMonitor();
    }

    public static boolean isMonitorEnable() {
		SharedPreferences sp = HeartyServiceApp.getDefault()
				.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getBoolean(PREF_CALL_LOCATION_SHOW, false);
	}
    
    /**
     * Like setMonitor, but for the mark switch, which checkMonitor also reads.
     */
    public static void setMarkMonitor(boolean enable) {
        SharedPreferences sp = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_MARK_INCOMING_SHOW, enable).commit();
        checkMonitor();
    }

    /**
     * The default value depends on the build. If isSecurityTestVersion() is true and user_enter is
     * not set, an unset preference reads as false; otherwise it reads as true.
     */
    public static boolean isMarkMonitorEnable() {
		SharedPreferences sp = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// 测试版本且用户未进入时默认关闭，否则默认打开
		return (XmlParseUtils.isSecurityTestVersion()&&!SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(),"user_enter",false))?
				sp.getBoolean(PREF_MARK_INCOMING_SHOW, false):sp.getBoolean(PREF_MARK_INCOMING_SHOW, true);
	}
}
