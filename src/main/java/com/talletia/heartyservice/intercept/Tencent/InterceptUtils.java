/*
 * Decides, for each incoming call or SMS, whether it should be blocked. It resolves a SIM index,
 * then applies per-SIM checks in a fixed order: settings read from ConfigDao, a night
 * do-not-disturb window, white and black lists, contact lookups, number-segment prefixes stored in
 * a content provider, keyword rules, and engine or number-recognition results. It also registers
 * the SMS and MMS content observers on their own handler threads and ends calls through three
 * hang-up paths. Intercept settings and the segment list are backed up to and restored from XML
 * files on worker threads, and analytics events are sent. One lazily built singleton holds the
 * recognition helper, the mark-block support flag and the events monitor.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.velroto.basic.model.RecognitionTelephone;
import com.velroto.basic.model.TelephoneFlag;
import com.talletia.comp.ServiceMap;
import com.talletia.comp.TelecomManagerComp;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.MMSContentObserver;
import com.talletia.heartyservice.common.utils.SMSContentObserver;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SwitchTools;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.intercept.Common.CallEventMonitor;
import com.talletia.heartyservice.intercept.Common.NumSectionInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.ServiceTimerStartReceiver;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacyHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * For intercept calls and short messages from stranger and blacklist.
 *
 */
public class InterceptUtils {
    private static final String            TAG                 = "InterceptUtils";             // 定义日志打印TAG

    /** Ad interception (interceptad/): the global on/off view instead of per-app blocking; root available; -1 until its screen first checked root. */
    public static boolean showNewInterceptAdView = false;
    public static boolean interceptAdRoot = false;
    public static int firstInterceptAdRoot = -1;
    public static final int                TYPE_BLACK          = 0;
    public static final int                TYPE_WHITE          = 1;
    public static final byte               SMS_READ            = 1;
    public static final byte               SMS_UNREAD          = 0;

    /**
     * Static so register and unregister share it; non-null means registered, and its handler
     * thread is kept in mSMSObserverThread so unregistration can quit that thread.
     */
    private static SMSContentObserver      mSMSContentObserver = null;
	/**
	 * Created once by init; needIntercept treats null as meaning the service side has not started
	 * yet and declines to block.
	 */
	private EventsMonitor mEventsMonitor;
    private static MMSContentObserver      mMMSContentObserver = null;
    private static HandlerThread           mSMSObserverThread = null;
    private static HandlerThread           mMMSObserverThread = null;
    /**
     * Built on first getInstance call with the application context and never replaced afterwards.
     */
    private static InterceptUtils          mInstance           = null;

    /**
     * Mark types are bit positions, not masks; the *_FLAG constants below shift 1 by them, and
     * MARK_TYPE_COUNT (8) bounds the backup and restore loops, which run j from 1 to 7.
     */
    public static final int                MARK_TYPE_MANUAL_INPUT = 0;
    public static final int                MARK_TYPE_CRANK_CALL = 1;
    public static final int                MARK_TYPE_PROMOTE    = 2;
    public static final int                MARK_TYPE_INTERMEDIARY = 3;
    public static final int                MARK_TYPE_EXPRESS_DELIVERY = 4;
    public static final int                MARK_TYPE_SUSPECTED_FRAUD = 5;
    public static final int                MARK_TYPE_RECRUITING_HEADHUNTERS = 6;
    public static final int                MARK_TYPE_TAXI_DRIVER = 7;
    public final static int                MARK_TYPE_COUNT = 8;
    public static final int                MARK_MIN_NUMBER   = 1;

    /**
     * Example: MARK_TYPE_SUSPECTED_FRAUD is 5, so its flag is 1<<5 = 32; checkCall tests a
     * recognized flag id the same way, with (1<<flagId) & markFlags.
     */
    public static final int                MARK_TYPE_MANUAL_INPUT_FLAG = 0x1<<MARK_TYPE_MANUAL_INPUT;
    public static final int                MARK_TYPE_CRANK_CALL_FLAG = 0x1<<MARK_TYPE_CRANK_CALL;
    public static final int                MARK_TYPE_PROMOTE_FLAG    = 0x1<<MARK_TYPE_PROMOTE;
    public static final int                MARK_TYPE_INTERMEDIARY_FLAG = 0x1<<MARK_TYPE_INTERMEDIARY;
    public static final int                MARK_TYPE_EXPRESS_DELIVERY_FLAG = 0x1<<MARK_TYPE_EXPRESS_DELIVERY;
    public static final int                MARK_TYPE_SUSPECTED_FRAUD_FLAG = 0x1<<MARK_TYPE_SUSPECTED_FRAUD;
    public static final int                MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG = 0x1<<MARK_TYPE_RECRUITING_HEADHUNTERS;
    public static final int                MARK_TYPE_TAXI_DRIVER_FLAG = 0x1<<MARK_TYPE_TAXI_DRIVER;


    /**
     * Values stored in interceptType when a message or call is blocked; intelliCheckSMS stores the
     * engine's returned type as is, and checkCall stores the recognition flag id itself.
     */
    public static final int                INTERCEPT_TYPE_ADS             = 3;
    public static final int                INTERCEPT_TYPE_FRAUD           = 4;
    public static final int                INTERCEPT_TYPE_12590           = 5;
    public static final int                INTERCEPT_TYPE_SEX             = 6;
    public static final int                INTERCEPT_TYPE_LEGAL_ORGANIZATION = 7;
    public static final int                INTERCEPT_TYPE_MO_CHARGE      = 8;
    public static final int                INTERCEPT_TYPE_MT_CHARGE      = 9;
    public static final int                INTERCEPT_TYPE_EVIL_SOFT     = 10;  //带木马病毒的短信
    public static final int                INTERCEPT_TYPE_BLACK_LIST      = 1000; // Black list
    public static final int                INTERCEPT_TYPE_ANONYMOUS       = 0x3EA;  //1002    Anonymity number
    public static final int                INTERCEPT_TYPE_STRANGER       = 0x3E9;   // 1001 Stranger call 
    public static final int                INTERCEPT_TYPE_KEY_WORD        = 0x3EB; //1003  Key Word
    public static final int                INTERCEPT_TYPE_NUMBER_SEGMENT = 0x3EC; //1004    NUMBER SEGMENT
    public static final int                INTERCEPT_TYPE_NOT_DISTURB      = 0x3ED;//1005     set Not disturb mode
    public static final int            INTERCEPT_TYPE_PSEUDO_BASE_STATION = 0x3EE;//1006 fake base station for receive sms
    public static final int            INTERCEPT_TYPE_OTHER          = 0x3ef; //1007


    /**
     * Mode bits in the per-SIM call and SMS flag words read from ConfigDao; for example, flags 6
     * (0b110) enable the black-list and stranger rules only.
     */
    public static final int            INTELLI_MODE                = 0x1<<0;
    public static final int            INTERCEPT_BLACK_LIST_MODE      = 0x1<<1;
    public static final int            INTERCEPT_STRANGER_MODE          = 0x1<<2;
    public static final int            INTERCEPT_ANONYMOUS_MODE          = 0x1<<3;
    public static final int            INTERCEPT_KEY_WORD_MODE           = 0x1<<4;
    public static final int            INTERCEPT_NUMBER_SEGMENT_MODE  = 0x1<<5;
    
    /**
     * Bit 12 sits in the mark-flag word above the eight mark-type bits, so checkCall and
     * needIntercept read it from getCallMarkModeFlags rather than from the intercept mode flags.
     */
    public static final int            MARK_TYPE_REPEAT_CALL_NOT_WARNING_FLAG = 0x1<<12;

    /**
     * 180 * 1000 ms is three minutes; the repeat-call lookup asks whether the number called since
     * now minus this interval.
     */
    private static final long REPEATED_CALL_INTERVAL = 180 * 1000;

    /**
     * Matched case-insensitively by containKeyWord; an SMS body containing any of these words
     * skips the engine's intelligent check.
     */
    private static final String[] TRUST_KEY_WORKS = new String[]{"zte"};

    /**
     * Created in the constructor and used by the call checks to look up how often a number has
     * been marked.
     */
    private VelrotoHelper   mHelper             = null;

    /**
     * Computed once in the constructor, so a later install or update of the framework package has
     * no effect until the process restarts.
     */
    private boolean mSupportMarkBlock = false;

    private static final String apiKey = "YOUR_API_KEY";
    private static final String apiSecret = "YOUR_API_SECRET";
    /**
     * True only while the restore worker thread runs, so callers of isRestoreSettings can tell
     * that settings are being rewritten.
     */
    private boolean mIsRestoreSettings = false;

    private InterceptUtils(Context context){
        mHelper = new VelrotoHelper(context);
        mSupportMarkBlock = getSupportMarkBlock();
    }

    /**
     * Synchronized so concurrent first callers cannot create two instances.
     */
    public static synchronized InterceptUtils getInstance() {
        if (mInstance == null) {
            mInstance = new InterceptUtils(HeartyServiceApp.getContext());
        }
        return mInstance;
    }

    /**
     * For a T-domain user nothing is started: no events monitor, no SMS observers and no call
     * monitor. Repeat calls are harmless because the monitor is created only when null, and
     * observer registration has its own null guards.
     */
    public void init() {
        Log.i(TAG, "init");
        if (!PortFunction.isTDomainUser(PortFunction.getUserId())) {
			if (mEventsMonitor == null) {
                mEventsMonitor = new EventsMonitor(HeartyServiceApp.getDefault());
                mEventsMonitor.startMonitor();
            }
            registerInterceptSmsContentObserver();
            CallEventMonitor.checkMonitor();
        }
    }

    /**
     * Get all stored number segments.
     *
     * @return
     */
    public List<CommonListItem> getAllNumSegments() {
        // Reads every row of the segment table with no selection or sort order and maps each row
        // to a NumSectionInfo; a null cursor or an empty table gives an empty list, never null.
        final ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        final Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment");
        List<CommonListItem> list = new ArrayList<CommonListItem>();
        Cursor cursor = resolver.query(uri, null, null, null,
                null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NumSectionInfo numSectionInfo = new NumSectionInfo();
                    numSectionInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    numSectionInfo.setNumSegmeng(cursor.getString(cursor
                            .getColumnIndex("num_section")));
                    numSectionInfo.setSubId(cursor.getString(cursor
                            .getColumnIndex("sub_id")));
                    numSectionInfo.setType(cursor.getInt(cursor
                            .getColumnIndex("type")));
                    
                    numSectionInfo.setExt2(cursor.getString(cursor
                            .getColumnIndex("ext2")));
                    numSectionInfo.setExt3(cursor.getString(cursor
                            .getColumnIndex("ext3")));
                    numSectionInfo.setExt4(cursor.getString(cursor
                            .getColumnIndex("ext4")));

                    Log.d(TAG, numSectionInfo.toString());
                    list.add(numSectionInfo);
                }
            }
            // Close failures are logged rather than thrown, so the list already built is still
            // returned.
            try {
                cursor.close();
            } catch (Exception e) {
                Log.i(TAG, "getAllNumSegments failed:" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Get the number segments of the given sim and type.
     *
     * @return
     */
    public List<CommonListItem> getAllNumSegments(int simId, int type) {
        // Filtered by SIM and by type as string arguments; for example simId -1 and type 1 selects
        // rows whose sub_id is "-1" and type is 1. The SMS checks ask for type 0 and the call
        // checks for type 1.
        final ContentResolver resolver = HeartyServiceApp.getDefault()
                .getContentResolver();
        final Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment");
        List<CommonListItem> list = new ArrayList<CommonListItem>();
        Cursor cursor = resolver.query(
                uri,
                null,
                "sub_id=? AND "
                        + "type=?"
                        ,
                new String[] { simId + "",
                        type + "" }, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NumSectionInfo numSectionInfo = new NumSectionInfo();
                    numSectionInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    numSectionInfo.setNumSegmeng(cursor.getString(cursor
                            .getColumnIndex("num_section")));
                    numSectionInfo.setSubId(cursor.getString(cursor
                            .getColumnIndex("sub_id")));
                    numSectionInfo.setType(cursor.getInt(cursor
                            .getColumnIndex("type")));
                    numSectionInfo.setExt2(cursor.getString(cursor
                            .getColumnIndex("ext2")));
                    numSectionInfo.setExt3(cursor.getString(cursor
                            .getColumnIndex("ext3")));
                    numSectionInfo.setExt4(cursor.getString(cursor
                            .getColumnIndex("ext4")));
                    Log.d(TAG, numSectionInfo.toString());
                    list.add(numSectionInfo);
                }
            }
            try {
                cursor.close();
            } catch (Exception e) {
                Log.i(TAG, "getAllNumSegments failed:" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Returns the provider's deleted-row count; a backup of the whole list is then started on a
     * worker thread, whether or not any row was deleted.
     */
    public int deleteNumSegment(int segmentId) {
        final ContentResolver resolver = HeartyServiceApp.getDefault()
                .getContentResolver();
        final Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment");
        int result = resolver.delete(uri, "id=?", new String[]{segmentId + ""});
        backupNumsegList();
        return result;
    }

    /**
     * Inserts one segment; the backup runs only when the provider returns a URI, and the new row
     * id is taken from that URI's last path segment.
     */
    public int addNumSegment(NumSectionInfo numSegment) {
        final ContentResolver resolver = HeartyServiceApp.getDefault()
                .getContentResolver();
        final Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment");
        ContentValues values = new ContentValues();
        values.put("num_section",
                numSegment.getNumSegmeng());
        values.put("sub_id",
                numSegment.getSubId());
        values.put("type",
                numSegment.getType());
        values.put("ext2", numSegment.getExt2());
        values.put("ext3", numSegment.getExt3());
        values.put("ext4", numSegment.getExt4());

        Uri uri1 = resolver.insert(uri, values);
        if (null != uri1) {
            Log.d(TAG, "uri1=" + uri1.toString());
            backupNumsegList();
            String uriStr = uri1.toString();
            // Example: ".../num_segment/12" yields "12" and the method returns 12; a non-numeric
            // last segment makes Integer.parseInt throw NumberFormatException out of this method.
            String index = uriStr.substring(uriStr.lastIndexOf("/") + 1);
            if(StringUtils.hasText(index)){
                return Integer.parseInt(index);
            }
        }
        return -1;
    }

    /**
     * Get the intercept log list.
     *
     * @return
     */
    public static List<InterceptResult> SIUgetInterceptedPhoneAndMsgList(){

        // Stays null on a security test version until the "user_enter" setting is true; otherwise
        // the list holds unread intercepted calls first, then unread intercepted SMS.
        List<InterceptResult> list = null;
        if(XmlParseUtils.isSecurityTestVersion()&&!SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(),
                "user_enter", false)){
            // user has not entered yet, the list stays null
        }else{
            list = new ArrayList<InterceptResult>();        

             // missed calls
             CallLogDao calllogdao = DaoCreator.createCallLogDao();
             SMSDao smslogdao = DaoCreator.createSMSDao();
             
           // The casts require both DAOs to return ArrayList instances; any other List type would
           // throw ClassCastException here.
           ArrayList<CallLogx> calllog = (ArrayList<CallLogx>) calllogdao.getAllNoRead();
           ArrayList<SmsLog>   smslog = (ArrayList<SmsLog>) smslogdao.getAllNoRead();
            if(calllog != null) {
                Log.i(TAG, "calllog all: " + calllog.size());
                for (int i = 0; i < calllog.size(); i ++) {
                    InterceptResult IR = new InterceptResult();
                    // Type 0 marks a call entry whose introduction is the engine's location text
                    // for the number; SMS entries below use type 1 and carry the message body
                    // instead.
                    IR.type = 0;
                    IR.number = calllog.get(i).phonenum;
                    IR.introduction = EngineInterface.getInstance().getLocation(calllog.get(i).phonenum);
                    IR.subscription = calllog.get(i).subscription;
                    list.add(IR);
                }
            }
            if(smslog != null) {
                Log.i(TAG, "smslog all: " + smslog.size());
                for (int i = 0; i < smslog.size(); i ++) {
                    InterceptResult IR = new InterceptResult();
                    IR.type = 1;
                    IR.number = smslog.get(i).phonenum;
                    IR.introduction = smslog.get(i).getBody();
                    IR.subscription = smslog.get(i).subscription;
                    list.add(IR);
                }
            }
        }
        return list;

    }

    /**
     * Must run in the service process. Each observer gets its own HandlerThread so change
     * callbacks run off the main thread. The SMS observer watches the SMS URI and the MMS observer
     * watches both the SMS and MMS URIs, all with descendant notifications on. Synchronized so two
     * callers cannot both see a null observer and register twice.
     */
    public static synchronized void registerInterceptSmsContentObserver() {

        Log.i(TAG, "registerInterceptSmsContentObserver");
        HeartyServiceApp.checkInServiceProcess();
        if (mSMSContentObserver == null) {
            // The thread is started before its looper is requested, because getLooper only returns
            // a looper once the thread is running.
            HandlerThread mObserverThread = new HandlerThread("observer");
            mObserverThread.start();
            mSMSObserverThread = mObserverThread;
            Handler mObserverHandler = new Handler(mObserverThread.getLooper());
            mSMSContentObserver = new SMSContentObserver(mObserverHandler);
			HeartyServiceApp.getDefault().getContentResolver()
                    .registerContentObserver(Telephony.Sms.CONTENT_URI, true,
                            mSMSContentObserver);
        }
        if (mMMSContentObserver== null) {
            HandlerThread mObserverThread = new HandlerThread("observer");
            mObserverThread.start();
            mMMSObserverThread = mObserverThread;
            Handler mObserverHandler = new Handler(mObserverThread.getLooper());
            mMMSContentObserver = new MMSContentObserver(mObserverHandler);
			HeartyServiceApp.getDefault().getContentResolver()
                    .registerContentObserver(Telephony.Sms.CONTENT_URI, true,
                            mMMSContentObserver);
            HeartyServiceApp.getDefault().getContentResolver()
                    .registerContentObserver(Telephony.Mms.CONTENT_URI, true,
                            mMMSContentObserver);
        }
    }
    /**
     * Undoes registerInterceptSmsContentObserver: each observer is unregistered, its thread quit
     * and both fields reset to null, so a later register call creates fresh observers and threads.
     */
    public static void unRegisterInterceptSmsContentObserver() {
        Log.i(TAG, "unRegisterInterceptSmsContentObserver");
        if (mSMSContentObserver != null) {
			HeartyServiceApp.getDefault().getContentResolver()
                    .unregisterContentObserver(mSMSContentObserver);
            mSMSContentObserver = null;
            if (mSMSObserverThread != null) {
                mSMSObserverThread.quit();
                mSMSObserverThread = null;
            }
        }
        if (mMMSContentObserver != null) {
            HeartyServiceApp.getDefault().getContentResolver()
                    .unregisterContentObserver(mMMSContentObserver);
            mMMSContentObserver = null;
            if (mMMSObserverThread != null) {
                mMMSObserverThread.quit();
                mMMSObserverThread = null;
            }
        }
    }

public static boolean checkSMS(SmsLog smslog){
        // SIM index rules: -1 on a single-SIM device; on a multi-SIM device the message's
        // subscription when cards are managed separately, else 0 so both cards share slot 0's
        // settings.
        int simid = -1;
        if(SimManager.getInstance().isMultiSim()){
        	if(ConfigDao.getInterceptSetingIsMitiCard()){
        		simid = smslog.subscription;
        	}else{
        		simid=0;
        	}
        }

        Log.i(TAG, "checkSMS____subscription=" + simid);
    	// When interception is off for this SIM nothing is blocked, not even by do-not-disturb,
    	// which is checked after this.
    	boolean isOpen = ConfigDao.getInterceptOpen(simid);
    	
    	if(!isOpen){
    		Log.i(TAG, "sim " + simid + " is not open  return false");
    		return false;
    	}

        // All later SMS checks use the normalized address, so an email-style sender "abc@host" is
        // compared as "abc".
        final String address = getRealAddress(smslog.phonenum);

        // Do-not-disturb is checked before the white list, but it consults the white list itself
        // for rules 0 and 1, so white-listed numbers are blocked only under rule 2.
        if (isBlockedByDoNotDisturb(address, simid)) {
            smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_NOT_DISTURB;
            return true;
        }
    	boolean haveWhiteList = ContactDao.isInWhiteList(address, simid);
    	if(haveWhiteList){
        	Log.v(TAG, "-haveWhiteList-info.mAddress=" + address);
        	Log.i(TAG, "WhiteList return false");
    		return false;
    	}

        //针对每张卡，进行单独的管理。
        final int interceptFlags = ConfigDao.getSMSInterceptModeFlags(simid);
        // Looked up once and reused by the stranger, keyword, segment and intelligent rules; -1
        // means the address matches no contact.
        long contacId = PrivacyHelper.getContactIdByNumber(address);  
        Log.i(TAG, "checkSMS   subscription=" + simid + "___interceptFlags=" + interceptFlags + "___contacId=" + contacId);
        //执行拦截逻辑
        if((interceptFlags & InterceptUtils.INTERCEPT_BLACK_LIST_MODE) != 0 && ContactDao.isInBlackList(address, simid)){
            Log.i(TAG, "isInBlackList return true");
            smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_BLACK_LIST;
            return true;
        }
        // Without READ_CONTACTS the stranger rule is skipped and checking falls through to the
        // later rules.
        if ((interceptFlags & InterceptUtils.INTERCEPT_STRANGER_MODE) != 0){ //拦截陌生人拦截
            String[] permissins = {"android.permission.READ_CONTACTS"};
            if (StandardInterfaceUtils.hasNeedPermissions(HeartyServiceApp.getDefault(), permissins)) {
                if(contacId == -1) {
                    Log.i(TAG, "stranger return true");
                    smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_STRANGER;
                    return true;
               }
            } else {
                Log.i(TAG, "need permissins:" + permissins[0]);
            }
        }
        // Anonymous here means the normalized address is empty, which includes a null sender and
        // an address such as "@host" whose part before '@' is empty.
        if ((interceptFlags & InterceptUtils.INTERCEPT_ANONYMOUS_MODE) != 0 && TextUtils.isEmpty(address)) {
            Log.i(TAG, "anonymous return true");
            smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_ANONYMOUS;
            return true;
        }
        // Spaces are removed from both body and keyword before a case-sensitive contains test; for
        // example keyword "free gift" and body "Get a freegift now" compare "freegift" with
        // "Getafreegiftnow" and match. Contacts are never blocked by keywords.
        if((interceptFlags & InterceptUtils.INTERCEPT_KEY_WORD_MODE) != 0) {
            if(contacId == -1) {
                List<ContentValues> list = InterceptKeyWordRuleUtil.getInstance().getInterceptKeyWord(simid);
                String body = smslog.body.replace(" ", "");
                for (ContentValues value : list) {
                    String key_word = value.get("key_word").toString();
                    key_word = key_word.replace(" ", "");
                    if(body.contains(key_word)){
                        Log.i(TAG, "contains key word return true");
                        smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_KEY_WORD;
                        return true;
                    }
                }
            }else{
                Log.i(TAG, "in key words, is contact, not intercept.");
            }
        }
        // Segments are prefixes: a leading "+86" is removed first, so "+8617012345678" is tested
        // as "17012345678" and matches a stored segment "170". Contacts are exempt.
        if((interceptFlags & InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE) != 0 && !TextUtils.isEmpty(address)) {
            if(contacId == -1) {
                // sms segments are stored with type 0
                List<CommonListItem> list = InterceptUtils.getInstance().getAllNumSegments(simid, 0);
                String num = address;
                if(!TextUtils.isEmpty(num) && num.startsWith("+86")){
                    num = num.substring("+86".length());
                }
                if(!TextUtils.isEmpty(num)) {
                    for (CommonListItem item : list) {
                        final NumSectionInfo info = (NumSectionInfo) item;
                        if(num.startsWith(info.getNumSegmeng())){
                            Log.i(TAG, "in number segment return true");
                            smslog.interceptType = InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT;
                            return true;
                        }
                    }
                }
            }else{
                Log.i(TAG, "in number segment, is contact, not intercept.");
            }
        }


        // The intelligent engine check runs only for non-contacts with the INTELLI bit set and
        // sets interceptType itself. The fake base station check runs whenever that branch does
        // not return true, so it also applies to contacts and when the INTELLI bit is off.
        if(((interceptFlags & InterceptUtils.INTELLI_MODE) != 0) && contacId == -1 && intelliCheckSMS(smslog)) {
            Log.i(TAG, "intell return true");
            return true;
        } else if(EngineInterface.getInstance().isFakeBSSms(address, smslog.body)){
            smslog.interceptType = INTERCEPT_TYPE_PSEUDO_BASE_STATION;
            Log.i(TAG, "isFakeBSSms return true");
            return true;
        }

        Log.i(TAG, "return false");
        return false;
    }
    
    /**
     * Night do-not-disturb of the SIM: while the switch is on and the time of day is inside the
     * SIM's saved window (which may cross midnight), rule 0 lets only the white list through, rule 1
     * the white list and contacts, rule 2 nobody. The settings screens keep the switch under one
     * key for all cards ("do_not_disturb_switch").
     */
    private static boolean isBlockedByDoNotDisturb(String number, int simid) {
        // The switch is read from the power-manager preferences with
        // SwitchTools.DEF_DoNotDisturbSwitch as default, while the window and rule are read per
        // SIM.
        if (!SettingUtils.getSharedPreferences(PowerManagerSharePreferences.POWER_MANAGER).getBoolean(
                "do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch)) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Time of day in minutes since midnight, for example 23:30 gives 1410.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = PowerManagerSharePreferences.getDoNotDisturbFromHour(simid) * 60
                + PowerManagerSharePreferences.getDoNotDisturbFromMinute(simid);
        int to = PowerManagerSharePreferences.getDoNotDisturbToHour(simid) * 60
                + PowerManagerSharePreferences.getDoNotDisturbToMinute(simid);
        // Example: from 22:00 (1320) to 07:00 (420) crosses midnight, so 23:30 (1410) and 06:00
        // (360) are inside and 12:00 (720) is not. The end minute is excluded, and equal start and
        // end give an empty window.
        boolean inWindow = from <= to ? (minute >= from && minute < to) : (minute >= from || minute < to);
        if (!inWindow) {
            return false;
        }
        int rule = PowerManagerSharePreferences.getDoNotDisturbSetting(simid);
        // Rule 2 returns before the white-list lookup, so it blocks every number, white-listed
        // ones included.
        if (rule == 2) {
            return true;
        }
        if (ContactDao.isInWhiteList(number, simid)) {
            return false;
        }
        // Rule 0 blocks every number not white-listed; any other rule value, such as 1, blocks
        // only numbers that are not contacts.
        return rule == 0 || PrivacyHelper.getContactIdByNumber(number) == -1;
    }

    /**
     * check if sms key words is contain trust key word.
     * @param body sms body
     * @return true for contain trust key word.
     */
    private static boolean containKeyWord(String body){
        boolean rst = false;
        // Lower-casing both sides makes "ZTE" or "Zte" in the body match the lower-case trust
        // word.
        String key = body.toLowerCase();
        for (int i = 0; i < TRUST_KEY_WORKS.length; i ++){
            if(key.contains(TRUST_KEY_WORKS[i].toLowerCase())){
                rst = true;
                break;
            }
        }
        return rst;
    }
    /**
     * A trusted-word body is never blocked. Otherwise the engine classifies the normalized address
     * and body: a negative result means not blocked, and a result of zero or more is stored as the
     * SMS intercept type.
     */
    private static boolean intelliCheckSMS(SmsLog smslog){
        //红名单是指自定义的包含有指定关键字段的短信，不拦截；
        boolean isIntercepted = false;
        if(containKeyWord(smslog.body)){
            Log.i(TAG, "body contains trust key word, return false.");
        } else {
            String address = getRealAddress(smslog.phonenum);
            int type = EngineInterface.getInstance().intelliCheckSms(address, smslog.body, false);
            if (type >= 0) {
                isIntercepted = true;
                smslog.interceptType = type;
            }
        }
        return isIntercepted;
    }
    
    private static String getRealAddress(String address) {
        String realAddress = "";
        if (address == null || address.length() == 0) {
            realAddress = "";
        } else {
            realAddress = address;
            if(address.contains("@")) {
                // keep only the part before '@'
                String []ary = address.split("@");
                if(ary != null && ary.length > 0){
                    realAddress = ary[0];
                }
            }
            Log.i(TAG, "realAddress-->" + realAddress);
        }
        return realAddress;
    }

    /**
     * Unlike checkSMS, nothing is blocked until the "user_enter" setting is true, and the
     * empty-number rule is applied before the per-SIM open check. An anonymous call can therefore
     * be blocked even while interception is off for that SIM. Matching rules write interceptType
     * on the call log.
     */
    public static boolean checkCall(CallLogx calllog){
    	if(!SettingUtils.getBooleanSetting(HeartyServiceApp.getContext(),
                "user_enter", false)){
            Log.i(TAG, "PREF_USER_ENTER_FLAG is false, return false");
            return false;
        }
        int simid = -1;
        if(SimManager.getInstance().isMultiSim()){
        	if(ConfigDao.getInterceptSetingIsMitiCard()){
        		simid = calllog.subscription;
        	}else{
        		simid=0;
        	}
        }
        final int interceptFlags = ConfigDao.getCallInterceptModeFlags(simid);
        long contacId = PrivacyHelper.getContactIdByNumber(calllog.phonenum);
        Log.i(TAG, "checkCall   subscription=" + simid + "___interceptFlags=" + interceptFlags + "___contacId=" + contacId);
        //执行拦截逻辑
        if(TextUtils.isEmpty(calllog.phonenum)){
            if((interceptFlags & INTERCEPT_ANONYMOUS_MODE) != 0){//是匿名的时候拦截
                Log.i(TAG, "anonymous return true");
                calllog.interceptType = InterceptUtils.INTERCEPT_TYPE_ANONYMOUS;
                return true;
            }else{
                Log.i(TAG, "return false");
                return false;
            }
        }
        // The remaining rules apply only when interception is on for this SIM; the call checks use
        // the raw phonenum rather than the '@'-normalized address used for SMS.
        boolean isOpen = ConfigDao.getInterceptOpen(simid);
    	if(!isOpen){
    		Log.i(TAG, "sim " + simid + " is not open  return false");
    		return false;
    	}
        if (isBlockedByDoNotDisturb(calllog.phonenum, simid)) {
            calllog.interceptType = InterceptUtils.INTERCEPT_TYPE_NOT_DISTURB;
            return true;
        }
    	boolean haveWhiteList = ContactDao.isInWhiteList(calllog.phonenum, simid);
    	if(haveWhiteList){
        	Log.i(TAG, "WhiteList return false");
    		return false;
    	}

        // If the black-list mode is on but the number is not listed, the condition is false and
        // the else-if still evaluates the stranger rule, so the two rules behave as sequential
        // checks.
        if((interceptFlags & InterceptUtils.INTERCEPT_BLACK_LIST_MODE) != 0 && ContactDao.isInBlackList(calllog.phonenum, simid)){
            Log.i(TAG, "isInBlackList return true");
            calllog.interceptType = InterceptUtils.INTERCEPT_TYPE_BLACK_LIST;
            return true;
        } else if ((interceptFlags & InterceptUtils.INTERCEPT_STRANGER_MODE) != 0){ //拦截陌生人拦截
            String[] permissins = {"android.permission.READ_CONTACTS"};
            if (StandardInterfaceUtils.hasNeedPermissions(HeartyServiceApp.getDefault(), permissins)) {
                if(contacId == -1) {
                    Log.i(TAG, "stranger return true");
                    calllog.interceptType = InterceptUtils.INTERCEPT_TYPE_STRANGER;
                    return true;
               }
            } else {
                Log.i(TAG, "need permissins:" + permissins[0]);
            }
        }

        // Same prefix test as for SMS, but against call segments (type 1); the "+86" prefix is
        // stripped into a local copy, so calllog.phonenum itself is unchanged.
        if((interceptFlags & INTERCEPT_NUMBER_SEGMENT_MODE) != 0 && !TextUtils.isEmpty(calllog.phonenum)){
            if(contacId == -1){
            // call segments are stored with type 1
            List<CommonListItem> list = InterceptUtils.getInstance().getAllNumSegments(simid, 1);
            String num = calllog.phonenum;
            if(!TextUtils.isEmpty(num) && num.startsWith("+86")){
                num = num.substring("+86".length());
            }
            if(!TextUtils.isEmpty(num)){
                for (CommonListItem item : list) {
                    final NumSectionInfo info = (NumSectionInfo) item;
                    if(num.startsWith(info.getNumSegmeng())){
                        Log.i(TAG, "in number segment return true");
                        calllog.interceptType = InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT;
                        return true;
                    }
                }
              }
            }else{
                Log.i(TAG, "in number segment, is contact, not intercept.");
            }
        }//截取号段

        // Mark-based blocking needs the framework support flag and the INTELLI bit. Disabled mark
        // types are pruned and saved first. A repeat call within three minutes skips the lookup
        // when the repeat flag is set. Otherwise the number is blocked when its recognized mark
        // type is enabled and its mark count exceeds that type's threshold. Any exception is
        // logged and the call is not blocked.
        if (getInstance().supportMarkBlock() && ((interceptFlags & InterceptUtils.INTELLI_MODE) != 0)) {
            int markFlags = ConfigDao.getCallMarkModeFlags(simid);
            markFlags = closeNotUseMarkFlags(markFlags, simid);
            Log.i(TAG, "markFlags=" + markFlags);

            try {
                Boolean repeatedNotWarning = (markFlags & InterceptUtils.MARK_TYPE_REPEAT_CALL_NOT_WARNING_FLAG) != 0;
                boolean isRepeadCall = false;
                if(repeatedNotWarning){//重复来电不拦截
                    isRepeadCall = CallLogDao.getInstance().isRepeadCall(calllog.phonenum, System.currentTimeMillis() - REPEATED_CALL_INTERVAL);
                }
                Log.i(TAG, "isRepeadCall=" + isRepeadCall);
                Log.i(TAG, "repeatedNotWarning=" + repeatedNotWarning + "___isRepeadCall=" + isRepeadCall + "  calllog.phonenum: " + calllog.phonenum);

                if(repeatedNotWarning && isRepeadCall){
                    // repeated call, not intercepted
                }else{
                    RecognitionTelephone recognitionTelephone = getInstance().mHelper.queryNumberInfoFromOther(calllog.phonenum, 1);
                    if(recognitionTelephone != null){
                        TelephoneFlag flag = recognitionTelephone.getFlag();
                        if(flag != null){
                            Log.i(TAG, flag.toString());
                        }else{
                            Log.i(TAG, "flag = null");
                        }
                        // Example: flag id 2 (promotion) with markFlags 6 gives (1<<2) & 6 = 4,
                        // non-zero, so the count is compared. A threshold of 10 blocks at 11 marks
                        // but not at 10.
                        if(flag != null && ((1<<flag.getFlagId()) & markFlags) != 0){
                            int threshold = ConfigDao.getCallMarkModeNumbers(simid, flag.getFlagId());
                            if(flag.getNum() > threshold){
                                Log.i(TAG, "INTELLI_MODE," + flag.getType() + " threshold=" + threshold + "___number=" + flag.getNum());
                                calllog.interceptType = flag.getFlagId();
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }

        boolean isIntercepted = false;
        Log.i(TAG, "return " + isIntercepted);
        return isIntercepted;
    }

    /**
     * Clears the taxi, headhunter and express-delivery bits from the returned word and writes each
     * cleared bit back to ConfigDao for this SIM. XOR only runs when the bit is set, so it always
     * clears. Example: 150 (128+16+4+2) loses 128 and 16 and returns 6.
     */
    private static int closeNotUseMarkFlags(int markFlags, int simid) {
        if ((markFlags & InterceptUtils.MARK_TYPE_TAXI_DRIVER_FLAG) == InterceptUtils.MARK_TYPE_TAXI_DRIVER_FLAG) {

            markFlags ^= InterceptUtils.MARK_TYPE_TAXI_DRIVER_FLAG;
            ConfigDao.updateCallMarkModeFlags(simid, InterceptUtils.MARK_TYPE_TAXI_DRIVER_FLAG,
                    false);
        }

        if ((markFlags & InterceptUtils.MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG) == InterceptUtils.MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG) {

            markFlags ^= InterceptUtils.MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG;
            ConfigDao.updateCallMarkModeFlags(simid,
                    InterceptUtils.MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG, false);
        }

        if ((markFlags & InterceptUtils.MARK_TYPE_EXPRESS_DELIVERY_FLAG) == InterceptUtils.MARK_TYPE_EXPRESS_DELIVERY_FLAG) {

            markFlags ^= InterceptUtils.MARK_TYPE_EXPRESS_DELIVERY_FLAG;
            ConfigDao.updateCallMarkModeFlags(simid, InterceptUtils.MARK_TYPE_EXPRESS_DELIVERY_FLAG,
                    false);
        }

        return markFlags;
    }

    /*
     * Decides whether an incoming call on the given slot should be blocked.
     */
    public static boolean needIntercept(String phonenum, int slotid) {
    	// Gives the same decision as checkCall for a raw number and slot, but writes no intercept
    	// type and adds gates. Until the events monitor exists it broadcasts to
    	// ServiceTimerStartReceiver and declines. T-domain users and privacy contacts are never
    	// blocked. There is no do-not-disturb check. The stranger rule does not test
    	// READ_CONTACTS.
    	Log.i(TAG, "needIntercept___slotid=" + slotid);
        if(!SettingUtils.getBooleanSetting(HeartyServiceApp.getContext(),
                "user_enter", false)){
            Log.i(TAG, "PREF_USER_ENTER_FLAG is false, return false");
            return false;
        }

        // The first call in a process where init has not run only wakes the service through the
        // broadcast and lets the call through.
        if(getInstance().mEventsMonitor == null){
        	HeartyServiceApp.getDefault()
            .sendBroadcast(new Intent(HeartyServiceApp.getDefault(),
                ServiceTimerStartReceiver.class));
        	Log.i(TAG, "mEventsMonitor == null, return false  and  start process service");
        	return false;
        }
        if(PortFunction.isTDomainUser(PortFunction.getUserId())){
            Log.i(TAG, "isTDomainUser, return false");
        	return false;
        }

        int simid = -1;
        if(SimManager.getInstance().isMultiSim()){
        	if(ConfigDao.getInterceptSetingIsMitiCard()){
        		simid = slotid;
        	}else{
        		simid=0;
        	}
        }
        final int interceptFlags = ConfigDao.getCallInterceptModeFlags(simid);
        long contacId = PrivacyHelper.getContactIdByNumber(phonenum);
        Log.i(TAG, "needIntercept   simId=" + simid + "___interceptFlags=" + interceptFlags + "___contacId=" + contacId);
        //执行拦截逻辑
        if(TextUtils.isEmpty(phonenum)){
            if((interceptFlags & INTERCEPT_ANONYMOUS_MODE) != 0){//是匿名的时候拦截
                Log.i(TAG, "anonymous return true");
                return true;
            }else{
                Log.i(TAG, "return false");
                return false;
            }
        }
        
        // Privacy contacts are let through before the open, white-list and black-list checks, so
        // even a black-listed privacy contact is not blocked here.
        if (PrivacyFacade.isPrivacyContact(phonenum)) {
            Log.i(TAG, "isPrivacyContact, return false");
            return false;
        }
        Log.i(TAG, "needIntercept___simId="+simid);
        boolean isOpen = ConfigDao.getInterceptOpen(simid);
    	if(!isOpen){
    		Log.i(TAG, "sim " + simid + " is not open  return false");
    		return false;
    	}
    	boolean haveWhiteList = ContactDao.isInWhiteList(phonenum, simid);
    	if(haveWhiteList){
        	Log.i(TAG, "WhiteList return false");
    		return false;
    	}

        if((interceptFlags & InterceptUtils.INTERCEPT_BLACK_LIST_MODE) != 0 && ContactDao.isInBlackList(phonenum, simid)){
            Log.i(TAG, "isInBlackList return true");
            return true;
        } else if ((interceptFlags & InterceptUtils.INTERCEPT_STRANGER_MODE) != 0){ //拦截陌生人
            if(contacId == -1) {
                Log.i(TAG, "stranger return true");
                return true;
           }
        }

        if((interceptFlags & INTERCEPT_NUMBER_SEGMENT_MODE) != 0 && !TextUtils.isEmpty(phonenum)){
            if(contacId == -1){
            // call segments are stored with type 1
            List<CommonListItem> list = InterceptUtils.getInstance().getAllNumSegments(simid, 1);
            // The parameter itself is reassigned, so when this branch runs, the repeat-call check
            // and the recognition lookup below receive the number without "+86".
            if(phonenum.startsWith("+86")){
                phonenum = phonenum.substring("+86".length());
            }
            for (CommonListItem item : list) {
                final NumSectionInfo info = (NumSectionInfo) item;
                if(phonenum.startsWith(info.getNumSegmeng())){
                    Log.i(TAG, "in number segment return true");
                    return true;
                }
            }
              }else{
                  Log.i(TAG, "in number segment, is contact, not intercept.");
              }
        }//截取号段

        if (getInstance().supportMarkBlock() && ((interceptFlags & InterceptUtils.INTELLI_MODE) != 0)) {
            int markFlags = ConfigDao.getCallMarkModeFlags(simid);
            markFlags = closeNotUseMarkFlags(markFlags, simid);
            Log.i(TAG, "markFlags=" + markFlags);

            Boolean repeatedNotWarning = (markFlags & InterceptUtils.MARK_TYPE_REPEAT_CALL_NOT_WARNING_FLAG) != 0;
            boolean isRepeadCall = false;
            if(repeatedNotWarning){//重复来电不拦截
                isRepeadCall = CallLogDao.getInstance().isRepeadCall(phonenum, System.currentTimeMillis() - REPEATED_CALL_INTERVAL);
            }
            Log.i(TAG, "repeatedNotWarning=" + repeatedNotWarning + "___isRepeadCall=" + isRepeadCall + "  phonenum: " + phonenum);

            // isRepeadCall can only be true when the repeat flag is set, so this test matches
            // checkCall's combined condition.
            if(!isRepeadCall){
                try {
                    RecognitionTelephone recognitionTelephone = getInstance().mHelper.queryNumberInfoFromOther(phonenum, 1);
                    if(recognitionTelephone != null){
                        TelephoneFlag flag = recognitionTelephone.getFlag();
                        if(flag != null){
                            Log.i(TAG, flag.toString());
                            if(((1<<flag.getFlagId()) & markFlags) != 0){
                                int threshold = ConfigDao.getCallMarkModeNumbers(simid, flag.getFlagId());
                                if(flag.getNum() > threshold){
                                    Log.i(TAG, "INTELLI_MODE," + flag.getType() + " threshold=" + threshold + "___number=" + flag.getNum());
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        boolean isIntercepted = false;
        Log.i(TAG, "return " + isIntercepted);
        return isIntercepted;
    }

    /**
     * Broadcasts the END_CALL action first, then tries up to three hang-up paths, each only when
     * the previous one returned false or threw. On multi-SIM devices the first is the reflective
     * endCallForSubscriber; next comes the reflective endCall; last is the telecom service's
     * endCall. Returns the last result obtained.
     */
    public static boolean hangup(int slotId) {

        Log.i(TAG, "hangup");
        Intent intent = new Intent("com.talletia.heartyservice.END_CALL");
        HeartyServiceApp.getDefault().sendBroadcast(intent);

        boolean result = false;
        Class<?> c = TelephonyManager.class;
        TelephonyManager telMgr = (TelephonyManager) HeartyServiceApp
                .getDefault().getSystemService(Context.TELEPHONY_SERVICE);
        if (SimManager.getInstance().isMultiSim()) {
            try {
                // getITelephony is a hidden TelephonyManager method, so it is looked up with
                // getDeclaredMethod and made accessible before invoking.
                Method getITelephonyMethod = c.getDeclaredMethod(
                        "getITelephony", (Class[]) null);
                getITelephonyMethod.setAccessible(true);
                Log.i(TAG, "endCallForSubscriber start");
                ITelephony iTelephony = (ITelephony) getITelephonyMethod
                        .invoke(telMgr, (Object[]) null);
                
                Method getEndCallForSubscriberMethod = ITelephony.class
                        .getMethod("endCallForSubscriber", new Class[] {int.class});
                getITelephonyMethod.setAccessible(true);
                
                Object[] obj = new Object[1];
                // The slot index is mapped to the system subscription id that endCallForSubscriber
                // expects.
                obj[0] = SimManager.getInstance().getSysSimId(slotId);
                Log.i(TAG, "getEndCallForSubscriberMethod=" + getEndCallForSubscriberMethod + "____subId=" + obj[0]);
                result = (Boolean) getEndCallForSubscriberMethod.invoke(iTelephony, obj);
                Log.i(TAG, "endCallForSubscriber result=" + result);
            } catch (Exception e) {
                Log.e(TAG, "Fail to answer ring call.", e);
            }
        }
        if (!result) {
            try {
                Method getITelephonyMethod = c.getDeclaredMethod(
                        "getITelephony", (Class[]) null);
                getITelephonyMethod.setAccessible(true);
                Log.i(TAG, "End call start");
                ITelephony iTelephony = (ITelephony) getITelephonyMethod
                        .invoke(telMgr, (Object[]) null);
                Method endCallMethod = ITelephony.class.getMethod(
                        "endCall");
                endCallMethod.setAccessible(true);
                result = (Boolean) endCallMethod.invoke(iTelephony);
                Log.i(TAG, "ITelephony End call result=" + result);
            } catch (Exception e) {
                Log.e(TAG, "Fail to answer ring call.", e);
            }
        }

        // The telecom service's result is returned as is, whether true or false.
        if (!result) {
            TelecomManagerComp telecomManager = (TelecomManagerComp) ServiceMap
                    .getService(Context.TELECOM_SERVICE);
            result = telecomManager.endCall();
            Log.i(TAG, "TelecomManager endCall result=" + result);
        }

        return result;
    }

    /**
     * One preference per number, keyed "refused_ringtone" plus the number, so "12345" is stored
     * under "refused_ringtone12345"; commit writes synchronously before returning.
     */
    public static void setRefusedRingtoneId(String number, int id){
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt("refused_ringtone" + number, id);
		edit.commit();
	
    }
    public static int getRefusedRingtoneId(String number){
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		// Returns -1 when no ringtone id has been stored for this number.
		return sharedPreferences.getInt("refused_ringtone" + number, -1);
    }

    /**
     * Broadcasts the command that initializes the intercept engine.
     */
    public static void sendInitInterceptEngineCommand() {
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.INIT_INTERCEPT_ENGINE");
        HeartyServiceApp.getApplication().sendBroadcast(intent);
    }

    public  boolean supportMarkBlock() {
            // Reads the singleton's cached value, which is this same object whenever it was
            // obtained through getInstance.
            return getInstance().mSupportMarkBlock;
    }
    
    /**
     * True only when the framework package is installed and its version code is from 50 to 10099
     * or is 20100 and above. For example 49 and 15000 give false, while 50, 10099 and 20100 give
     * true.
     */
    public boolean getSupportMarkBlock() {
           String velrotoPackageName = "com.velroto.framework";
           PackageInfo packageInfo = InstalledPackages.getPackageInfo(velrotoPackageName);
           if (packageInfo!=null) {
        	   Log.i(TAG,"packageInfo=" + packageInfo + "___versionCode=" + packageInfo.versionCode+"___versionName="+packageInfo.versionName);
        	   if((packageInfo.versionCode >= 50 && packageInfo.versionCode < 10100)||packageInfo.versionCode >= 20100){
        		   return true;
        	   }else{
        		   return false;
        	   }
           } else {
                return false;
           }
       }
    
    /**
     * Snapshots settings for slots 0 and 1 on a worker thread, whatever the number of SIMs, with
     * every value stored as a string. The backup holds 25 keys, the same set generateKeyList
     * expects on restore.
     */
    public void backupSettings(){
        Log.i(TAG, "backupSettings");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "backupSettings___run");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("preference_intercept_setting_is_muti_card", ConfigDao.getInterceptSetingIsMitiCard() + "");
                map.put("intercept_open" + 0, ConfigDao.getInterceptOpen(0) + "");
                map.put("intercept_open" + 1, ConfigDao.getInterceptOpen(1) + "");
                map.put("preference_intercept_sms_mode_flags" + 0, ConfigDao.getSMSInterceptModeFlags(0) + "");
                map.put("preference_intercept_sms_mode_flags" + 1, ConfigDao.getSMSInterceptModeFlags(1) + "");
                map.put("preference_intercept_call_mode_flags" + 0, ConfigDao.getCallInterceptModeFlags(0) + "");
                map.put("preference_intercept_call_mode_flags" + 1, ConfigDao.getCallInterceptModeFlags(1) + "");
                map.put("show_in_notify" + 0, ConfigDao.getShowInNotify(0) + "");
                map.put("show_in_notify" + 1, ConfigDao.getShowInNotify(1) + "");
                map.put("preference_mark_call_mode_flags" + 0, ConfigDao.getCallMarkModeFlags(0) + "");
                map.put("preference_mark_call_mode_flags" + 1, ConfigDao.getCallMarkModeFlags(1) + "");
                for(int i=0;i<2;i++){
                    for(int j=1;j<InterceptUtils.MARK_TYPE_COUNT;j++){
                        // String concatenation, not addition: i = 0 and j = 3 give the key
                        // "preference_mark_call_mode_numbers03".
                        map.put("preference_mark_call_mode_numbers" + i+j, ConfigDao.getCallMarkModeNumbers(i, j) + "");
                    }
                }

                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "intercept_settings.xml");
                RestoreDataModel.getInstance().backupData(file, map);
            }
        }).start();
    }

    public  boolean isRestoreSettings(){
        return mIsRestoreSettings;
    }

    /**
     * Rewrites intercept settings from the restore directory on a worker thread and sets
     * mIsRestoreSettings for its duration. A missing numeric key makes Integer.valueOf throw,
     * which the catch logs, leaving the later settings unrestored. A missing boolean key is read
     * as false by Boolean.valueOf.
     */
    public void reStoreSettings(){
        Log.i(TAG, "reStoreSettings");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "reStoreSettings___run");
                mIsRestoreSettings = true;
                File file = new File(RestoreDataModel.getInstance().getRestoreDir(), "intercept_settings.xml");
                List<String> generateKeyList = generateKeyList();
                try {
                    HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(file, generateKeyList);
                    if(map != null){
                        ConfigDao.setInterceptSetingIsMitiCard(Boolean.valueOf(map.get("preference_intercept_setting_is_muti_card")));
                        // The multi-card flag is restored first, then each SIM slot in turn, 0
                        // before 1.
                        reStoreSettings(map, 0);
                        reStoreSettings(map, 1);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "reStoreSettings failed: " + e.getMessage());
                }
                // Reset after a failure as well as after success, because the catch does not
                // return.
                mIsRestoreSettings = false;
            }
        }).start();
    }

    /**
     * Mirrors the backup keys: one multi-card key plus, for each of the two slots, five setting
     * keys and seven threshold keys, 25 in all.
     */
    private List<String> generateKeyList(){
        List<String> list = new ArrayList<String>();
        list.add("preference_intercept_setting_is_muti_card");
        for(int i=0;i<2;i++){
            list.add("intercept_open" + i);
            list.add("preference_intercept_sms_mode_flags" + i);
            list.add("preference_intercept_call_mode_flags" + i);
            list.add("show_in_notify" + i);
            list.add("preference_mark_call_mode_flags" + i);
            for(int j=1;j<InterceptUtils.MARK_TYPE_COUNT;j++){
                list.add("preference_mark_call_mode_numbers" + i+j);
            }
        }
        return list;
    }
    /**
     * Restores one slot. After the saved mark flags are written, the taxi, headhunter and
     * express-delivery types are switched off, as closeNotUseMarkFlags would do on the next call
     * check.
     */
    private void reStoreSettings(HashMap<String, String> map, int simid){
        ConfigDao.setInterceptOpen(Boolean.valueOf(map.get("intercept_open" + simid)), simid);
        ConfigDao.setSMSInterceptModeFlags(simid, Integer.valueOf(map.get("preference_intercept_sms_mode_flags" + simid)));
        ConfigDao.setCallInterceptModeFlags(simid, Integer.valueOf(map.get("preference_intercept_call_mode_flags" + simid)));
        ConfigDao.setShowInNotify(Boolean.valueOf(map.get("show_in_notify" + simid)), simid);
        int callModeFlags = Integer.valueOf(map.get("preference_mark_call_mode_flags" + simid));
        ConfigDao.setCallMarkModeFlags(simid, callModeFlags);
        // these three mark types are always switched off
        ConfigDao.updateCallMarkModeFlags(simid, InterceptUtils.MARK_TYPE_TAXI_DRIVER_FLAG, false);
        ConfigDao.updateCallMarkModeFlags(simid, InterceptUtils.MARK_TYPE_RECRUITING_HEADHUNTERS_FLAG, false);
        ConfigDao.updateCallMarkModeFlags(simid, InterceptUtils.MARK_TYPE_EXPRESS_DELIVERY_FLAG, false);
        for(int j=1;j<InterceptUtils.MARK_TYPE_COUNT;j++){
            ConfigDao.setCallMarkModeNumbers(simid, j, Integer.valueOf(map.get("preference_mark_call_mode_numbers" + simid+j)));
        }
    }

    /**
     * Serializes the whole segment table into one string and writes it on a worker thread. Each
     * add, delete and restore calls this, so the file follows the current table.
     */
    public void backupNumsegList(){
        Log.i(TAG, "backupNumsegList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "backupNumsegList___run");
                String listStr = getNumsegListStr();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("num_seg_key_list", listStr);
                Log.i(TAG, "listStr=" + listStr);

                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "intercept_num_seg_list.xml");
                RestoreDataModel.getInstance().backupData(file, map);
            }
        }).start();
    }

    /**
     * Builds "segment:subId:type" entries joined by ';'. Rows ("170", "-1", 0) and ("171", "1", 1)
     * give ";170:-1:0;171:1:1", and replaceFirst drops the leading ';'. An empty table gives "".
     */
    private String getNumsegListStr(){
        String listStr = "";
        List<CommonListItem> list = getInstance().getAllNumSegments();
        for (CommonListItem item : list) {
            final NumSectionInfo info = (NumSectionInfo) item;
            listStr += ";"+info.getNumSegmeng()+":"+info.getSubId()+":"+info.getType();
        }
        listStr = listStr.replaceFirst(";", "");
        return listStr;
    }

    /**
     * Replaces the whole segment table from the restore file. All rows are deleted, the entries
     * are parsed and de-duplicated, then inserted in one batch. An entry with fewer than three
     * ':'-separated parts throws out of the thread before the batch runs. Without a readable,
     * non-empty list the table is left as it was.
     */
    public void restoreNumsegList(){
        Log.i(TAG, "restoreNumsegList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "restoreNumsegList   run");
                File file = new File(RestoreDataModel.getInstance().getRestoreDir(), "intercept_num_seg_list.xml");
                List<String> list = new ArrayList<String>();
                list.add("num_seg_key_list");
                HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(file, list);
                Log.i(TAG, "hashMap="+map);
                if(map != null) {
                    String numsegList_str = map.get("num_seg_key_list");
                    if(!TextUtils.isEmpty(numsegList_str)) {
                        final ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
                        resolver.delete(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment"), null, null);
                        String[] numseg_array = numsegList_str.split(";");
                        HashSet<String> set_numsegs = new HashSet<String>();
                        // Read after the delete, so the set mostly guards against duplicate
                        // entries inside the restored string itself.
                        List<CommonListItem> list_current = getInstance().getAllNumSegments();
                        for (CommonListItem item : list_current) {
                            final NumSectionInfo info = (NumSectionInfo) item;
                            set_numsegs.add(info.getNumSegmeng()+":"+info.getSubId()+":"+info.getType());
                        }
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        for (int i = 0; i < numseg_array.length; i++) {
                            String[] numseg_str = numseg_array[i].split(":");
                            final NumSectionInfo numseg = new NumSectionInfo();
                            
                            // On a single-SIM device every restored entry gets sub_id "-1",
                            // matching the -1 SIM index the checks query; "170:1:0" becomes
                            // "170:-1:0".
                            if(!SimManager.getInstance().isMultiSim()){
                            	numseg_str[1]="-1";
                            	numseg_array[i]=numseg_str[0]+":"+numseg_str[1]+":"+numseg_str[2];
                            }
                            Log.i(TAG, "numseg_array["+i+"]="+numseg_array[i]);
                            if (!set_numsegs.contains(numseg_array[i])) {
                                set_numsegs.add(numseg_array[i]);
                                numseg.setNumSegmeng(numseg_str[0]);
                                numseg.setSubId(numseg_str[1]);
                                numseg.setType(Integer.valueOf(numseg_str[2]));
                                ContentValues values = new ContentValues();
                                values.put("num_section",
                                        numseg.getNumSegmeng());
                                values.put("sub_id",
                                        numseg.getSubId());
                                values.put("type",
                                        numseg.getType());
                                final Uri segmentUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/num_segment");

                                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(segmentUri);
                                builder.withValues(values);
                                final ContentProviderOperation currentOperation = builder.build();
                                operations.add(currentOperation);
                            }
                        }

                        final ContentResolver resolver2 = HeartyServiceApp.getDefault().getContentResolver();
                        try {
                            // The authority must match the provider of the segment URI; a failing
                            // batch is only logged, leaving the table emptied by the delete above.
                            resolver2.applyBatch("com.talletia.heartyservice.zteintercept.provider", operations);
                        } catch (Exception e) {
                            Log.i(TAG, "restoreNumsegList failed!" + e.toString());
                        }
                    }
                }
                // Runs even when nothing was restored, rewriting the backup file from the table as
                // it now stands.
                backupNumsegList();
            }
        }).start();
    }

    //notice: track sim 1 only
    public void trackEventStatus(){
        // The "intercept" value is the negation of the open setting. The masks are INTELLI_MODE
        // (1) on the call mode flags, and bits 32 (fraud), 2 (crank), 4 (promotion) and 8
        // (intermediary) on the mark flags.
        Map<String, String> map = new HashMap<String, String>();
        int mSimid = getSimId();
        Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
        map.put("intercept", (!isChecked)+"");

        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        int markFlags = ConfigDao.getCallMarkModeFlags(mSimid);
        map.put("labeled_unknown", getCallMarkInterceptMode(flags, 1));
        map.put("fraud", getCallMarkInterceptMode(markFlags, 32));
        map.put("crank", getCallMarkInterceptMode(markFlags, 2));
        map.put("ads", getCallMarkInterceptMode(markFlags, 4));
        map.put("agency", getCallMarkInterceptMode(markFlags, 8));
        map.put("sim","SIM"+mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_intercept_status", map);
    }

    /**
     * Status is sent negated, as in trackEventStatus; "seperate" means each card has its own
     * intercept settings.
     */
    public void trackEventTimes(Boolean isChecked) {
        Bundle bundle = new Bundle();
        bundle.putString("status", (!isChecked)+"");
        bundle.putString(
                "item_selected",
                ConfigDao.getInterceptSetingIsMitiCard() ? "seperate" : "same");

        int mSimid = getSimId();

        bundle.putString(
                "sim","SIM"+mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_block_setting", bundle);
    }

    private String getCallMarkInterceptMode(int flags, int mode) {
        // Yields the string "true" or "false"; for example flags 6 with mode 4 gives "true".
        return ((flags & mode) != 0) + "";
    }

    public void trackEventForBlockNotify() {
        int mSimid = getSimId();
        // Only the notification setting of getSimId's slot is reported in the event.
        Boolean isChecked = ConfigDao.getShowInNotify(mSimid);
        if (!ConfigDao.getInterceptSetingIsMitiCard()) {
            ConfigDao.getShowInNotify(1);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", isChecked+"");
        ZteTrackManager.getInstance().sendEvent("SE_block_notification", map);
    }

    /**
     * Reports each call intercept mode bit of the tracked slot as a "true" or "false" string under
     * its own event key.
     */
    public void trackEventCallInterceptMode() {
        int mSimid = getSimId();
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        Map<String, String> map = new HashMap<String, String>();
        Boolean isChecked = (flags & InterceptUtils.INTERCEPT_BLACK_LIST_MODE) !=0;
        map.put("blacklist", isChecked+"");
        isChecked = (flags & InterceptUtils.INTERCEPT_STRANGER_MODE) !=0;
        map.put("unknown", isChecked + "");
        isChecked = (flags & InterceptUtils.INTELLI_MODE) !=0;
        map.put("labeled_unkown", isChecked+"");
        isChecked =(flags & InterceptUtils.INTERCEPT_ANONYMOUS_MODE)!=0;
        map.put("not_shown", isChecked+"");
        isChecked =(flags & InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE)!=0;
        map.put("number_section", isChecked+"");
        map.put("sim","SIM"+mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_call_block", map);
    }

    /**
     * Same as the call version but for the SMS mode flags, which also carry the keyword bit.
     */
    public void trackEventSMSInterceptMode() {
        int mSimid = getSimId();
        int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
        Map<String, String> map = new HashMap<String, String>();
        Boolean isChecked = (flags & InterceptUtils.INTELLI_MODE) !=0;
        map.put("auto_mode", isChecked+"");
        isChecked = (flags & InterceptUtils.INTERCEPT_BLACK_LIST_MODE) !=0;
        map.put("blacklist", isChecked + "");
        isChecked = (flags & InterceptUtils.INTERCEPT_STRANGER_MODE) !=0;
        map.put("unknown", isChecked+"");
        isChecked =(flags & InterceptUtils.INTERCEPT_KEY_WORD_MODE)!=0;
        map.put("key_word", isChecked + "");
        isChecked =(flags & InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE)!=0;
        map.put("number_section", isChecked+"");
        map.put("sim","SIM"+mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_msg_block", map);
    }

    private int getSimId() {
        // -1 on a single-SIM device and 0 otherwise, so events always describe the first card's
        // settings.
        int mSimid = -1;
        if (SimManager.getInstance().isMultiSim()) {
            mSimid = 0;
        }
        return mSimid;
    }

}
