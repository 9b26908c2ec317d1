/*
 * Lets the user query call, data or balance information from their mobile carrier by sending a
 * command SMS and showing the carrier's reply on screen. The intent extra picks one of three query
 * types, and that type chooses which command, cached reply and stored setting every method reads
 * or writes. updateUI rebuilds a per-SIM SimInfo cache from TrafficCorrectionAPI and
 * NetTrafficSettingDatas, then fills the views. A query goes through startQuerySMS and
 * sendQuerySms, and then startReceiver. From then on, mSmsReceiver waits for a reply from the same
 * address until the reply arrives or a 15-minute timeout fires. Registration state is shared
 * between the receiver, the handler and the posted runnables under sLock.
 */
package com.talletia.heartyservice.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.CodeNameItem;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.SimInfoSettingActivity;
import com.talletia.heartyservice.net.Tencent.TrafficCorrection;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;

import java.util.HashMap;

import com.talletia.heartyservice.net.NetTrafficUtils;
public class ChargeQureyActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private static final String TAG = "ChargeQureyActivity";
    
    /**
     * Request codes passed to startActivityForResult, and the result code that makes
     * onActivityResult reload the data.
     */
    public static final int REQUEST_CODE_QUERY = 102;
    public static final int REQUEST_CODE_DIRECT = 101;
    public static final int REQUEST_OK = 100;
    
    /**
     * Extras sent to SimInfoSettingActivity so it knows it was opened from here and which SIM
     * index to edit.
     */
    public static String IS_START_FROM_QUERY_KEY = "isStartedFromQuery";
    public static String CURRENT_SIM_KEY = "currentSim";
    
    /**
     * Intent extra read in onCreate; unknown values fall back to the call-query behaviour in every
     * switch below.
     */
    public static String QUERY_TYPE_KEY = "query_type";
    public static final int QUERY_TYPE_CALL = 0;
    public static final int QUERY_TYPE_NET = 1;
    public static final int QUERY_TYPE_CHARGE = 2;
    private int mQureyType = QUERY_TYPE_CALL;
    
    /**
     * Action and data scheme of the sent-status broadcast; sendQuerySms builds a URI with this
     * scheme, and startReceiver filters on the same action and scheme.
     */
    public static String SENT_SMS_ACTION = " com.talletia.heartyservice.charge.SENT_SMS_ACTION";
    public static String SMS_INFO_SCHEME = "SMS_INFO";
    public static String SENT_SMS_NUM = "number";
    public static String SENT_SMS_MSG = "message";
    
    private boolean mAllSimReady = false;
    /**
     * SIM index used as the key into mSimInfoMap and passed as the subscription to the SMS and
     * settings calls; it stays -1 on single-SIM devices.
     */
    private int mCurrentSim = -1;
    private View mSimSwitchLayout;
    private RadioGroup mSimSwitch;
    private RadioButton mSim1;
    private RadioButton mSim2;
    private TextView mScanCarrier;
    private TextView mScanCity;
    private View mChargeInfoFrame;
    private View mChargeCmdFrame;
    private TextView mCmdEdit;
    private TextView mCmdDetail;
    private View mCmdDetailFrame;
    private Button mQueryBtn;
    private Button mResetBtn;
    private ImageView mCallImg;
    private ImageView mNetImg;
    private ImageView mChargeImg;
    private static final int CLOSE_RECEIVER = 0;
    /**
     * -1 before any query, 0 while a reply is awaited (set in startReceiver), 1 once a matching
     * reply arrives; only 0 shows the timeout toast.
     */
    private int mResult = -1;
    /**
     * Tracks whether mSmsReceiver is registered so startReceiver registers it once, and posted
     * replies are shown only while it is active.
     */
    private boolean isSmsReceiverRegistered = false;
    /**
     * Number the last query was sent to; incoming SMS from any other sender are ignored.
     */
    private String mQueryAddress;
    /**
     * Guards the registration flag and the timeout message across startReceiver, closeReceiver and
     * showDetailAndCloseReceiver.
     */
    private final Object sLock = new Object();
    // timeout for waiting on the query reply, in milliseconds
    private static final long WORK_TIME = 900000L;
    /**
     * 900000 ms is 15 minutes; that is how long startReceiver keeps listening before
     * CLOSE_RECEIVER fires.
     */
    private SimManager mSimManager;
    private TrafficCorrectionAPI mTC;
    NetTrafficSettingDatas mNetTrafficSettingDatas;
    
    /**
     * Runs on the thread that created the activity. A CLOSE_RECEIVER message is the query timeout:
     * it warns the user only when no reply came (mResult still 0), then unregisters the receiver.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_RECEIVER:
                    if(mResult == 0) {
                        Toast.makeText(ChargeQureyActivity.this, getString(R.string.charge_scan_charge_timeout), Toast.LENGTH_SHORT).show();
                    }
                    closeReceiver();
                    break;
                default:
                    break;
            }
        }};
        
    /**
     * Restarts the timeout on every call, so a second query extends listening by a full WORK_TIME
     * instead of keeping the first deadline. The receiver is registered for both the sent-status
     * broadcast and incoming SMS, and only when it is not already registered, so repeated queries
     * never register it twice.
     */
    public synchronized void startReceiver() {
        synchronized (sLock) {
            if (mHandler.hasMessages(CLOSE_RECEIVER)) {
                mHandler.removeMessages(CLOSE_RECEIVER);
            }
            
            if (!isSmsReceiverRegistered) {
                IntentFilter smsSendFilter = new IntentFilter(SENT_SMS_ACTION);
                smsSendFilter.addDataScheme(SMS_INFO_SCHEME);
                registerReceiver(mSmsReceiver, smsSendFilter);
                IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(mSmsReceiver, smsFilter);
                isSmsReceiverRegistered = true;
            }
            mResult = 0;//set a invalid value when reset receiver
            mHandler.sendEmptyMessageDelayed(CLOSE_RECEIVER, WORK_TIME);
        }
    }
    
    /**
     * Unregistering a receiver that is not registered throws, and that is swallowed here, so this
     * method can be called repeatedly, for example from the timeout, a reply and onDestroy. The
     * pending timeout is removed so it cannot fire after the reply has already closed the
     * receiver.
     */
    private void closeReceiver() {
        synchronized (sLock) {
            try {
                unregisterReceiver(mSmsReceiver);
            } catch (Exception e) {}
            
            isSmsReceiverRegistered = false;
            if (mHandler.hasMessages(CLOSE_RECEIVER)) {
                mHandler.removeMessages(CLOSE_RECEIVER);
            }
        }
    }
 
    /**
     * Any result of REQUEST_OK, whatever the request code, reloads the SIM data, because the
     * settings screen may have changed the carrier, city or commands.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG,"test debug adjustBtn onActivityResult requestCode ="+requestCode+
                ",resultCode="+resultCode);
        if(resultCode == REQUEST_OK) {
            updateUI();
        }
    } 
    
    /**
     * initView must run before initMSimState because the latter sets the SIM switch visibility and
     * calls updateUI, which writes into the views.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.chargingquery_main);
        
        try {
            mQureyType = getIntent().getIntExtra(QUERY_TYPE_KEY, QUERY_TYPE_CALL);
        } catch (Exception e) {}
        initView();
        initMSimState();
        
        // The query type picks the action bar title and which of the three icons is set to its
        // highlighted image.
        switch (mQureyType) {
            case QUERY_TYPE_CALL:
                initActionBar(getString(R.string.charge_call_qurey), null);
                mCallImg.setImageResource(R.drawable.charging_query_call_nor);
                break;

            case QUERY_TYPE_NET:
                initActionBar(getString(R.string.charge_flow_qurey), null);
                mNetImg.setImageResource(R.drawable.charging_query_flow_nor);
                break;

            case QUERY_TYPE_CHARGE:
                initActionBar(getString(R.string.charge_feed_qurey), null);
                mChargeImg.setImageResource(R.drawable.charging_query_inter_nor);
                break;

            default:
                initActionBar(getString(R.string.charge_call_qurey), null);
                mCallImg.setImageResource(R.drawable.charging_query_call_nor);
                break;
        }
    }
 
    /**
     * Binds views and listeners. A SIM radio label is replaced by its custom SIM name only when
     * that name is non-null and non-empty. The reply detail area starts hidden until a reply or
     * cached detail is shown.
     */
    private void initView() {
        mChargeInfoFrame = findViewById(R.id.charge_info_frame);
        mSimSwitchLayout = findViewById(R.id.msim_switch_layout);
        mSimSwitch = (RadioGroup) findViewById(R.id.msim_switch);
        mSimSwitch.setOnCheckedChangeListener(mSimListener);
        mSim1 = (RadioButton)findViewById(R.id.sim0);
        String sim1Name = NetTrafficUtils.getSimNameStr(HeartyServiceApp.getContext(), "default_sim1_name");
        if(sim1Name != null && !"".equals(sim1Name)){
            mSim1.setText(sim1Name);
        }
        mSim2 = (RadioButton)findViewById(R.id.sim1);
        String sim2Name = NetTrafficUtils.getSimNameStr(HeartyServiceApp.getContext(), "default_sim2_name");
        if(sim2Name !=null && !"".equals(sim2Name)){
            mSim2.setText(sim2Name);
        }
        
        mScanCarrier = (TextView)findViewById(R.id.charge_scan_carrier);
        mScanCity = (TextView)findViewById(R.id.charge_scan_query_city);
        mChargeInfoFrame = findViewById(R.id.charge_info_frame);
        mChargeCmdFrame = findViewById(R.id.charge_cmd_frame);
        mCmdEdit = (TextView)findViewById(R.id.charge_scan_query_cmd_edit);
        mCmdDetail = (TextView)findViewById(R.id.charge_cmd_detail);
        mCmdDetailFrame = findViewById(R.id.charge_cmd_detail_frame);
        mQueryBtn = (Button)findViewById(R.id.query_btn);
        mResetBtn = (Button)findViewById(R.id.reset_btn);
        mCallImg = (ImageView) findViewById(R.id.charging_call);
        mNetImg = (ImageView) findViewById(R.id.charging_flow);
        mChargeImg = (ImageView) findViewById(R.id.charging_inter);
        mChargeInfoFrame.setOnClickListener(this);
        mChargeCmdFrame.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);
        mCmdDetailFrame.setVisibility(View.GONE);
    }
    
    /**
     * Routes clicks: Query sends the command SMS; Reset hides the old reply and reloads the
     * default command; the info frame opens the SIM settings screen; the command frame opens the
     * edit dialog with the current command.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_btn:
                startQuerySMS();
                break;
            case R.id.reset_btn:
                hideDetailFrame();
                resetCorrectionConfigSMS();
                break;
            case R.id.charge_info_frame:
                StartSimInfoActivity(REQUEST_CODE_DIRECT);
                break;
            case R.id.charge_cmd_frame:
                showCmdEditDialog(mCmdEdit.getText());
                break;
            default:
            break;
        } 
    }
    
    /**
     * Chooses the initial SIM. With several SIMs all ready, the user gets the radio switch,
     * starting on SIM 0. With only some ready, the first ready one is used and no switch is shown.
     * On a single-SIM device mCurrentSim keeps its -1 default.
     */
    private void initMSimState() {
        mSimManager = SimManager.getInstance();
        if (mSimManager.isMultiSim()) {
            mAllSimReady = mSimManager.isAllSimReady();
            if(mAllSimReady) { 
                mSimSwitchLayout.setVisibility(View.VISIBLE);
                // check() can trigger mSimListener, which also sets mCurrentSim and calls
                // updateUI; the explicit assignment and the updateUI below still cover the case
                // where the listener does not fire.
                mSimSwitch.check(R.id.sim0);
                mCurrentSim = 0;
            } else {
                mSimSwitchLayout.setVisibility(View.GONE);
                mCurrentSim = mSimManager.getFirstReadyId();
            }
        } else { 
            mSimSwitchLayout.setVisibility(View.GONE);
        }
        updateUI();
    }
    
    /**
     * Switching SIMs changes the key used by every cache and settings lookup, so updateUI reloads
     * that SIM's carrier, command and any cached reply.
     */
    private RadioGroup.OnCheckedChangeListener mSimListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.sim0:
                mCurrentSim = 0;
                updateUI();
                break;
            case R.id.sim1:
                mCurrentSim = 1;
                updateUI();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Per-SIM cache keyed by SIM index. Entries are reused across refreshes, so replies stored in
     * the detail fields survive updateUI calls.
     */
    private HashMap<Integer, SimInfo> mSimInfoMap = new HashMap<Integer, SimInfo>();
    
    /**
     * Lazily fetches the correction engine and settings store, then refreshes one SIM's entry.
     * Every unset value becomes the localized "not set" string, which later checks compare
     * against. An existing SimInfo is updated in place so its cached replies are kept.
     */
    private void updateSimInfo(int subScription) {
        if (mTC == null) {
            mTC = StandardInterfaceUtils.getCurrentVirusDBEngine().getTrafficCorrection();
        }
        if (mNetTrafficSettingDatas == null) {
            mNetTrafficSettingDatas = NetTrafficSettingDatas.getInstance(this);
        }
        SimInfo simInfo = mSimInfoMap.get(subScription);
        if (simInfo == null) {
            simInfo = new SimInfo();
        } 
        // attribute index: 0 province, 1 city, 2 carrier, 3 brand
        CodeNameItem province = mTC.getCurCodeNameItem(subScription, 0);
        CodeNameItem city = mTC.getCurCodeNameItem(subScription, 1);
        CodeNameItem carrier = mTC.getCurCodeNameItem(subScription, 2);
        CodeNameItem brand = mTC.getCurCodeNameItem(subScription, 3);
        String callSMSAddress = mNetTrafficSettingDatas.getCorrectionConfigSMSAddress(subScription);
        String callSMSCall = mNetTrafficSettingDatas.getCorrectionConfigSMSCall(subScription);
        String callSMSNet = mNetTrafficSettingDatas.getCorrectionConfigSMSNet(subScription);
        String callSMSCharge = mNetTrafficSettingDatas.getCorrectionConfigSMSCharge(subScription);
        String notSetStr = getString(R.string.charge_scan_not_set);
        
        // Whether carrier is null decides for all five location fields at once: with no carrier,
        // province, city, carrier, code and brand all read "not set".
        simInfo.province = carrier == null ? (notSetStr) :province.mName;
        simInfo.city = carrier == null ? (notSetStr) : city.mName;
        simInfo.carrier = carrier == null ? (notSetStr) : carrier.mName;
        simInfo.carrierCode = carrier == null ? (notSetStr) : carrier.mCode;
        simInfo.brand = carrier == null ? (notSetStr) : brand.mName;
        simInfo.carrierAddress = callSMSAddress == null ? (notSetStr) : callSMSAddress;
        // With no stored SMS address but a known carrier code, the address falls back to that
        // carrier's service number. For example, a null address and code "CMCC" give "10086".
        if (simInfo.carrierAddress.equals(notSetStr)) {
            if (!notSetStr.equals(simInfo.carrierCode)){
                simInfo.carrierAddress = getDefaultCarrierAddress(simInfo.carrierCode);
            }
        }
        
        simInfo.callSMSCall = callSMSCall == null ? (notSetStr) : callSMSCall;
        simInfo.callSMSNet= callSMSNet == null ? (notSetStr) : callSMSNet;
        simInfo.callSMSCharge = callSMSCharge == null ? (notSetStr) : callSMSCharge;
        mSimInfoMap.put(subScription, simInfo);

        Log.d(TAG,"test debug adjustBtn updateSimInfo subscription ="+subScription+
                ",info="+simInfo);
    }

    /**
     * Maps the three carrier codes to their service numbers; any other code, including the "not
     * set" string, returns "not set", so startQuerySMS will refuse to send.
     */
    private String getDefaultCarrierAddress(String carrierCode) {
        String resultStr = getString(R.string.charge_scan_not_set);
        if ("UNICOM".equals(carrierCode)) {
            resultStr = "10010";
        } else if ("CMCC".equals(carrierCode)) {
            resultStr = "10086";
        } else if ("TELECOM".equals(carrierCode)) {
            resultStr = "10001";
        }
        return resultStr;
    }

    /**
     * Stores a received reply in the detail field that matches the current query type, so it can
     * be shown later. It is displayed at once only if the reply's SIM is the one on screen;
     * otherwise it appears when the user switches to that SIM.
     */
    private void showDetailFrame(int subScription, String message) {
        Log.d(TAG,"test debug adjustBtn onReceive  333 message ="+message);
        SimInfo simInfo = mSimInfoMap.get(subScription);
        if(simInfo != null) {
            switch (mQureyType) {
                case QUERY_TYPE_CALL:
                    simInfo.callSMSCallDetail =  message;
                    break;

                case QUERY_TYPE_NET:
                    simInfo .callSMSNetDetail = message;
                    break;

                case QUERY_TYPE_CHARGE:
                    simInfo .callSMSChargeDetail = message;
                    break;

                default:
                    simInfo .callSMSCallDetail = message;
                    break;
            }
            
            if (mCurrentSim == subScription) {
                mCmdDetailFrame.setVisibility(View.VISIBLE);
                mCmdDetail.setText(message);
            }
        }
    }
    
    /**
     * Restores the cached reply for the visible SIM and query type. The detail area is hidden when
     * there is no cache entry or no reply yet. Calls for a SIM other than the current one change
     * nothing.
     */
    private void showDetailFrame(int subScription) {
        Log.d(TAG,"test debug adjustBtn onReceive  333 message =");
        if (mCurrentSim == subScription) {
            SimInfo simInfo = mSimInfoMap.get(subScription);
            if(simInfo == null) {
                mCmdDetailFrame.setVisibility(View.GONE);
            } else {
                String tempStr = null;
                switch (mQureyType) {
                    case QUERY_TYPE_CALL:
                        tempStr = simInfo.callSMSCallDetail;
                        break;
            
                    case QUERY_TYPE_NET:
                        tempStr = simInfo.callSMSNetDetail;
                        break;
            
                    case QUERY_TYPE_CHARGE:
                        tempStr = simInfo.callSMSChargeDetail;
                        break;
            
                    default:
                        tempStr = simInfo.callSMSCallDetail;
                        break;
                }
                if(TextUtils.isEmpty(tempStr)) {
                    mCmdDetailFrame.setVisibility(View.GONE);
                } else {
                    mCmdDetailFrame.setVisibility(View.VISIBLE);
                    mCmdDetail.setText(tempStr);
                }
            }
        }
    }

    /**
     * Clears both visibility and text so a stale reply is not shown after the command is reset.
     */
    private void hideDetailFrame() {
        mCmdDetailFrame.setVisibility(View.GONE);
        mCmdDetail.setText(null);
    }
    
    /**
     * Called from the broadcast receiver; the work is posted to mHandler so the view updates run
     * on the handler's thread. The registered check inside the runnable drops a reply if the
     * receiver was closed, for example by the timeout, before the runnable ran. The receiver is
     * closed either way.
     */
    public void showDetailAndCloseReceiver(final int subScription, final String message) {
        synchronized (sLock) {
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isSmsReceiverRegistered) {
                            showDetailFrame(subScription, message);
                        }
                        closeReceiver();
                    }
                });
            } catch (Exception e) {}
        }
    }
    
    /**
     * Applies a command the user typed: it updates the visible text, the SimInfo cache, and the
     * persisted setting for the current SIM and query type. mNetTrafficSettingDatas is already set
     * here because updateUI ran in onCreate.
     */
    private void updateCorrectionConfigSMS(String newCmdTxt) {
        mCmdEdit.setText(newCmdTxt);
        updateCachedCmd(newCmdTxt);
        Log.d(TAG,"test debug adjustBtn updateCorrectionConfigSMS mCmdEdit newCmdTxt="+newCmdTxt);
        switch (mQureyType) {
            case QUERY_TYPE_CALL:
                mNetTrafficSettingDatas.setCorrectionConfigSMSCall(mCurrentSim, newCmdTxt);
                break;

            case QUERY_TYPE_NET:
                mNetTrafficSettingDatas .setCorrectionConfigSMSNet(mCurrentSim, newCmdTxt);
                break;

            case QUERY_TYPE_CHARGE:
                mNetTrafficSettingDatas .setCorrectionConfigSMSCharge(mCurrentSim, newCmdTxt);
                break;

            default:
                mNetTrafficSettingDatas .setCorrectionConfigSMSCall(mCurrentSim, newCmdTxt);
                break;
        }
    }
    
    /**
     * Keeps the cache in step with the edited or reset command so startQuerySMS sends the new
     * text; it does nothing when the current SIM has no cache entry.
     */
    private void updateCachedCmd(String cmdTxt) {
        SimInfo simInfo = mSimInfoMap.get(mCurrentSim);
        if (simInfo == null) {
            return;
        }
        switch (mQureyType) {
            case QUERY_TYPE_NET:
                simInfo.callSMSNet = cmdTxt;
                break;
            case QUERY_TYPE_CHARGE:
                simInfo.callSMSCharge = cmdTxt;
                break;
            default:
                simInfo.callSMSCall = cmdTxt;
                break;
        }
    }

    /**
     * Checks the data before sending: the SIM needs a known carrier and an address, and the
     * command must be non-empty, not "not set", and not the localized "not supported" marker. Each
     * failure shows its own toast. When mTC is null or is not a TrafficCorrection, nothing is sent
     * and no message is shown.
     */
    private void startQuerySMS() {
        SimInfo simInfo = mSimInfoMap.get(mCurrentSim);
        String notSetStr = getString(R.string.charge_scan_not_set);
        if (simInfo == null || notSetStr.equals(simInfo.carrier) || notSetStr.equals(simInfo.carrierAddress)) {
            Toast.makeText(this, getString(R.string.charge_scan_charge_info_null), Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mTC instanceof TrafficCorrection) {
            TrafficCorrection mTC = (TrafficCorrection)this.mTC;
            String cmdStr = null;
            switch (mQureyType) {
                case QUERY_TYPE_CALL:
                    cmdStr = simInfo.callSMSCall;
                    break;
    
                case QUERY_TYPE_NET:
                    cmdStr = simInfo.callSMSNet;
                    break;
    
                case QUERY_TYPE_CHARGE:
                    cmdStr = simInfo.callSMSCharge;
                    break;
    
                default:
                    cmdStr = simInfo.callSMSCall;
                    break;
            }
            if (TextUtils.isEmpty(cmdStr) || notSetStr.equals(cmdStr)) {
                Toast.makeText(this, getString(R.string.charge_scan_charge_cmd_notice), Toast.LENGTH_SHORT).show();
            } else if(cmdStr.equals(getString(R.string.charge_query_not_support))) { 
                Toast.makeText(this, getString(R.string.charge_query_not_support_notice), Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG,"test debug adjustBtn startQuerySMS carrierAddress="+simInfo.carrierAddress+
                        ",callSMSCall="+simInfo.callSMSCall+",mCurrentSim = "+mCurrentSim);
                sendQuerySms(simInfo.carrierAddress, cmdStr, mCurrentSim);
            }
        }
    }
    
    /**
     * The URI embeds number and message, so the intent matches startReceiver's data-scheme filter,
     * and queries to different numbers or with different text get distinct PendingIntents. With
     * flags 0, an identical earlier PendingIntent is reused. The query address is recorded before
     * sending so the receiver can match the reply. startReceiver then begins listening and the
     * timeout starts.
     */
    private void sendQuerySms(String phoneNumber, String message, int subScription) {
        SmsManager smsManager = SmsManager.getDefault();
        Intent siIntent = new Intent(SENT_SMS_ACTION, Uri.parse(SMS_INFO_SCHEME+":" + phoneNumber+"/"+message));
        siIntent.putExtra(SENT_SMS_NUM, phoneNumber);
        siIntent.putExtra(SENT_SMS_MSG, message);
        
        PendingIntent sentPI = PendingIntent.getBroadcast(HeartyServiceApp.getDefault(), 0,
                siIntent, 0);
        mQueryAddress = phoneNumber;
        SimManager.getInstance().sendTextMessage(phoneNumber, null, message, sentPI, null,subScription);
        startReceiver();
    }
    
    /**
     * Asks TrafficCorrection for the default command for this SIM's carrier code and province; a
     * null result becomes "not set". Only the view and cache are updated; this method itself
     * writes nothing to mNetTrafficSettingDatas.
     */
    private void resetCorrectionConfigSMS() {
        SimInfo simInfo = mSimInfoMap.get(mCurrentSim);
        if (simInfo == null) {
            Toast.makeText(this, getString(R.string.charge_scan_charge_info_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mTC instanceof TrafficCorrection) {
            TrafficCorrection mTC = (TrafficCorrection)this.mTC;
            String newCmdTxt = null;
            Log.d(TAG,"test debug adjustBtn updateCorrectionConfigSMS mCmdEdit newCmdTxt="+newCmdTxt);
            switch (mQureyType) {
                case QUERY_TYPE_CALL:
                    newCmdTxt = mTC.resetCorrectionConfigSMSCall(mCurrentSim,
                            simInfo.carrierCode, simInfo.province);
                    break;

                case QUERY_TYPE_NET:
                    newCmdTxt = mTC .resetCorrectionConfigSMSNet(mCurrentSim,
                            simInfo.carrierCode, simInfo.province);
                    break;

                case QUERY_TYPE_CHARGE:
                    newCmdTxt = mTC .resetCorrectionConfigSMSCharge(mCurrentSim,
                    simInfo.carrierCode, simInfo.province);
                    break;

                default:
                    newCmdTxt = mTC.resetCorrectionConfigSMSCall(mCurrentSim,
                            simInfo.carrierCode, simInfo.province);
                    break;
            }
            if(newCmdTxt == null) {
                newCmdTxt = getString(R.string.charge_scan_not_set);
            }
            mCmdEdit.setText(newCmdTxt);
            updateCachedCmd(newCmdTxt);
        }
    }
    
    /**
     * Refreshes the cache for the current SIM first, then fills carrier, city and the command for
     * the active query type. Any null becomes "not set". Finally it restores the matching cached
     * reply, or hides the reply area.
     */
    private void updateUI() {
        updateSimInfo(mCurrentSim);
        String notSetStr = getString(R.string.charge_scan_not_set);
        SimInfo simInfo = mSimInfoMap.get(mCurrentSim);
        if (simInfo == null) {
            mScanCarrier.setText(notSetStr);
            mScanCity.setText(notSetStr);
            mCmdEdit.setText(notSetStr);
        } else { 
            mScanCarrier.setText(simInfo.carrier != null ? simInfo.carrier : notSetStr);
            mScanCity.setText(simInfo.city != null ? simInfo.city : notSetStr);
            switch (mQureyType) {
                case QUERY_TYPE_CALL:
                    mCmdEdit.setText(simInfo.callSMSCall != null ? simInfo.callSMSCall : notSetStr);
                    break;

                case QUERY_TYPE_NET:
                    mCmdEdit.setText(simInfo.callSMSNet != null ? simInfo.callSMSNet : notSetStr);
                    break;

                case QUERY_TYPE_CHARGE:
                    mCmdEdit.setText(simInfo.callSMSCharge != null ? simInfo.callSMSCharge : notSetStr);
                    break;

                default:
                    mCmdEdit.setText(simInfo.callSMSCall != null ? simInfo.callSMSCall : notSetStr);
                    break;
            }
        }
        showDetailFrame(mCurrentSim);
    }
    
    /**
     * Opened for a result so onActivityResult can reload the data after the user edits the carrier
     * settings.
     */
    protected void StartSimInfoActivity(int requestCode) {
        Log.d(TAG,"test debug adjustBtn StartSimInfoActivity");
        Intent intent = new Intent();
        intent.putExtra(IS_START_FROM_QUERY_KEY, true);
        intent.putExtra(CURRENT_SIM_KEY, mCurrentSim);
        intent.setClass(this, SimInfoSettingActivity.class);
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * Prefills the dialog with the current command and places the cursor at its end. An empty
     * entry on OK only shows a toast; otherwise the text is applied and persisted through
     * updateCorrectionConfigSMS. Cancel does nothing.
     */
    protected void showCmdEditDialog(CharSequence orgCmdText ) {
        View view = LayoutInflater.from(this).inflate(R.layout.common_edit_layout, null);
        TextView noticeTextView = (TextView)view.findViewById(R.id.notice);
        noticeTextView.setText(HeartyServiceApp.getContext().getResources().getString(R.string.charge_scan_change_cmd_notice));
        final EditText editText = (EditText)view.findViewById(R.id.edit);
        editText.setText(orgCmdText);
        if(!TextUtils.isEmpty(orgCmdText)) {
            editText.setSelection(orgCmdText.length());
        }
        int dlgTitleTexId = 0;
        switch (mQureyType) {
            case QUERY_TYPE_CALL:
                dlgTitleTexId = R.string.charge_call_qurey;
                break;

            case QUERY_TYPE_NET:
                dlgTitleTexId = R.string.charge_flow_qurey;
                break;

            case QUERY_TYPE_CHARGE:
                dlgTitleTexId = R.string.charge_feed_qurey;
                break;

            default:
                dlgTitleTexId = R.string.charge_call_qurey;
                break;
        }

       final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dlgTitleTexId)
                .setView(view)
                .setPositiveButton(R.string.change_level_ok, new DialogInterface.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CharSequence newCmdTxt = editText.getText();
                        if (TextUtils.isEmpty(newCmdTxt)) {
                            Toast.makeText(ChargeQureyActivity.this,
                                    getString(R.string.charge_scan_change_cmd_null), Toast.LENGTH_SHORT).show();
                        } else { 
                            updateCorrectionConfigSMS(newCmdTxt.toString());
                        }
                    }
               }).setNegativeButton(R.string.change_level_cancel, new DialogInterface.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
               }).create();
        dialog.show();
        // Set after show() so that tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        DialogActivity.setCustomAlertDialogStyle(dialog);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Unregisters the receiver and drops any pending timeout so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        closeReceiver();
        super.onDestroy();
    }

    /**
     * Handles two broadcasts: the sent status of our own SMS, where success shows a toast with the
     * number and text from the extras, and incoming SMS, which are matched against the query
     * address.
     */
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "onReceive: intent == null");
                return;
            }
            String action = intent.getAction();
            Log.d(TAG,"test debug adjustBtn onReceive  000 action ="+action);
            if (SENT_SMS_ACTION.equals(action)) {
                Log.d(TAG,"test debug adjustBtn onReceive  111 action ="+action);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        String number = intent.getStringExtra(SENT_SMS_NUM);
                        String message = intent.getStringExtra(SENT_SMS_MSG);
                        Toast.makeText(context, context.getString(R.string.sent_sms_ok, number, message), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
                Log.d(TAG,"test debug adjustBtn onReceive  222 action ="+action);
                // A long reply can arrive as several PDUs; their bodies are joined in order, and
                // the sender is taken from the first part.
                Bundle bundle = intent.getExtras();
                Object[] pdus = null;
                SmsMessage[] messages = null;
                StringBuilder msg = new StringBuilder();
                pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    msg.append(messages[i].getMessageBody());
                }
                String sender = messages[0].getOriginatingAddress();
                // PhoneNumberUtils.compare tolerates formatting differences such as a country
                // prefix, so a reply from "10086" still matches a query sent to "10086". Messages
                // from other senders leave the wait and the timeout running.
                if (!PhoneNumberUtils.compare(sender, mQueryAddress)) {
                    return;
                }
                // Marking the result before closing keeps the timeout toast from appearing. The
                // SIM that received the reply decides which cache entry stores it, for example
                // "10086:" followed by the reply body.
                mResult = 1;
                int subScription = SimManager.getInstance().getSmsSubscription(intent);
                showDetailAndCloseReceiver(subScription, sender + ":" + msg.toString());
            }
        }
    };
    
    /**
     * Per-SIM snapshot of carrier data, the three commands, and the last reply received for each
     * query type. Unset values hold the localized "not set" text, not null, once updateSimInfo has
     * run. toString is used only for logging and leaves out the reply fields.
     */
    public static class SimInfo {
         String province;
         String city;
         String carrier;
         String carrierCode;
         String carrierAddress;
         String brand;
         
         String callSMSCall;
         String callSMSNet;
         String callSMSCharge;
         
         String callSMSCallDetail;
         String callSMSNetDetail;
         String callSMSChargeDetail;
         @Override
        public String toString() {
            return province+","+city+","+carrier+","+carrierCode+","+
                    carrierAddress+","+brand+","+
                    callSMSCall+","+callSMSNet+","+callSMSCharge;
        }
    }
}
