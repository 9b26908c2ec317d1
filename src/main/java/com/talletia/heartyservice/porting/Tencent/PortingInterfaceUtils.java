/*
 * Connects the pelmelix engine to the app's virus-engine interface. engineAppInit sets up the
 * engine context and the blocking engine. Package scans turn scanner reports into VirusScanResult
 * records that are stored through VirusDBUtils. Unread blocked calls and messages are read back
 * for notifications. Black and white list changes go through ContactDao: each add removes the
 * number from the other list and reloads the cached list. Traffic correction attaches a callback
 * to the incoming_sms interceptor. trafficCorrectionStart, trafficCorrectionStop and
 * SIUgetInterceptedPhoneAndMsgList do no engine work until engineAppInit has set the engine
 * manager.
 */
package com.talletia.heartyservice.porting.Tencent;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.antivirus.Tencent.IVirusScanService;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.common.utils.SMSContentObserver;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Tencent.CallLogDao;
import com.talletia.heartyservice.intercept.Tencent.CallLogx;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.SMSDao;
import com.talletia.heartyservice.engine.tencent.TencentEngineService;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.intercept.Tencent.ZTEBlackWhiteListActivity;
import com.talletia.heartyservice.intercept.Tencent.ZTEInterceptActivity;
import com.talletia.heartyservice.intercept.Tencent.ZTEAresEngineFactor;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.Tencent.TrafficCorrection;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;
import com.talletia.heartyservice.porting.All.VirusDBEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.aresengine.AresEngineManager;
import pelmelix.bg.module.aresengine.DataHandler;
import pelmelix.common.IDualPhoneInfoFetcher;
import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.aresengine.SmsEntity;
import pelmelix.common.module.aresengine.TelephonyEntity;
import pelmelix.common.module.location.LocationManager;
import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.qscanner.QScanListenerV2;
import pelmelix.fg.module.qscanner.QScannerManagerV2;

/**
 * Engine state lives per instance: mAresEnginManager is set only by engineAppInit, and mCallback
 * only by the constructor. The init, start/stop and intercepted-list calls must therefore reach
 * the same object.
 */
public class PortingInterfaceUtils extends VirusDBEngine {

    private static final String TAG = "PortingInterfaceUtils";
    public static ArrayList<SMSContentObserver.SMSInfo> sInteceptNotDealList= new ArrayList<SMSContentObserver.SMSInfo>();
    public static ArrayList<SMSContentObserver.SMSInfo> sInteceptNotDealList2= new ArrayList<SMSContentObserver.SMSInfo>();
    /**
     * Null until engineAppInit runs. Until then, the traffic-correction start/stop methods and the
     * intercepted-list query skip their engine work.
     */
    private AresEngineManager mAresEnginManager;
    /**
     * Built once in the constructor. Start and stop pass this same object, so removeCallback can
     * detach exactly what addCallback attached.
     */
    private DataHandler.DataHandlerCallback mCallback;
    public static DataHandlerCallback mCallback1 = null;
    private IVirusScanService mVirusScanService;
    /**
     * Action shared by both single-target scan methods. Each pairs it with setPackage, so the
     * service intent resolves only inside this app's package.
     */
    private static final String VIRUS_SCAN_ACTION = "com.talletia.heartyservice.intent.action.startService.VIRUSSCAN";

    public PortingInterfaceUtils() {
        // The interceptor calls this for incoming SMS. It passes the sender number and body to
        // traffic correction and ignores the notice and filter types.
        mCallback = new DataHandler.DataHandlerCallback() {

            @Override
            public void onCallback(TelephonyEntity data, int noticeType, int filterType, Object... datas) {
                // The SmsLog test comes first because it also carries a subscription. The body is
                // read through an SmsEntity cast, so this branch relies on SmsLog objects also
                // being SmsEntity instances.
                if (data instanceof SmsLog) {
                    // The corrector comes from whichever engine is current, not from this
                    // instance. getTrafficCorrection here builds a new corrector on every call, so
                    // each message gets a fresh one.
                    TrafficCorrectionAPI tc =  StandardInterfaceUtils.getCurrentVirusDBEngine().getTrafficCorrection();
                    tc.trafficCorrectionWithConfig(data.phonenum, ((SmsEntity) data).body, ((SmsLog) data).subscription);

                } else if (data instanceof SmsEntity) {
                    // A plain SmsEntity has no subscription, so the static corrector is called
                    // with only the number and body.
                    TrafficCorrection.trafficCorrection(data.phonenum, ((SmsEntity) data).body);
                }
            }

        };
        mEngineName = "Tencent";
    }

    /**
     * VIP mode has no effect with this engine; both toggles return at once.
     */
    @Override
    public void turnOnVipMode() {
        // do nothing.
    }

    @Override
    public void turnOffVipMode() {
        // do nothing.
    }

    /**
     * Copies rows from the nq_calllog and nq_sms tables of the nq_antiharass.db file into this
     * app's pimcalllog and smslog tables, then deletes the file. If the file does not exist,
     * nothing happens.
     */
    private void loadLogs() {
        SQLiteDatabase db = null;
        Cursor cursor_call = null;
        Cursor cursor_sms = null;
        try {
            File dbf = HeartyServiceApp.getDefault().getDatabasePath("nq_antiharass.db");
            // Without the file there is nothing to copy, and the method only runs its finally
            // block.
            if(dbf.exists()) {
                // Opened read-only because rows are only read from it. The file is later removed
                // with File.delete, not through the database.
                db = SQLiteDatabase.openDatabase(dbf.getPath(),null,SQLiteDatabase.OPEN_READONLY);
                if(db!=null) {
                     cursor_call = db.query("nq_calllog", null, null, null, null, null, null);
                     DBHelper dbHelper = DBHelper.getInstance();
                     // moveToFirst returns false for an empty table, so an empty call table skips
                     // straight to the message table.
                     if(cursor_call!=null&&cursor_call.moveToFirst()) {
                         int numIndex = cursor_call.getColumnIndex("address");
                         int dateIndex = cursor_call.getColumnIndex("date");
                         int durationIndex = cursor_call.getColumnIndex("duration");
                         int typeIndex = cursor_call.getColumnIndex("type");
                         int nameIndex = cursor_call.getColumnIndex("name");
                         int readIndex = cursor_call.getColumnIndex("read");
                         do {
                             String num = cursor_call.getString(numIndex);
                             // Rows with a null or empty address are skipped, so they are never
                             // copied.
                             if(!TextUtils.isEmpty(num)) {
                                    int type = cursor_call.getInt(typeIndex);
                                    // A stored type of 0 becomes Calls.MISSED_TYPE (3). For
                                    // example, a source row with type 0 is inserted with type 3,
                                    // while type 1 passes through unchanged.
                                    if(type==0) {
                                        type = Calls.MISSED_TYPE;
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("number",num);
                                    values.put("date",cursor_call.getLong(dateIndex));
                                    values.put("duration",cursor_call.getLong(durationIndex));
                                    values.put("type",type);
                                    values.put("name",cursor_call.getString(nameIndex));
                                    // The source table has no number type, label, tag or private
                                    // flag, so these fields get fixed defaults.
                                    values.put("numbertype",0);
                                    values.put("numberlabel", "");
                                    values.put("tagnew",0);
                                    values.put("privateflag",0);
                                    // The source read flag is kept in read_extend.
                                    values.put("read_extend",cursor_call.getInt(readIndex));
                                    dbHelper.insert("pimcalllog", "id", values);
                             }

                         } while (cursor_call.moveToNext());
                     }
                     // The message table is read from the same open database after the call rows
                     // are copied.
                     cursor_sms = db.query("nq_sms", null, null, null, null, null, null);
                     if(cursor_sms!=null&&cursor_sms.moveToFirst()) {
                         int numIndex = cursor_sms.getColumnIndex("address");
                         int dateIndex = cursor_sms.getColumnIndex("date");
                         int typeIndex = cursor_sms.getColumnIndex("type");
                         int nameIndex = cursor_sms.getColumnIndex("name");
                         int readIndex = cursor_sms.getColumnIndex("read");
                         int bodyIndex = cursor_sms.getColumnIndex("body");
                         do {
                             String num = cursor_sms.getString(numIndex);
                             if(!TextUtils.isEmpty(num)) {

                                 ContentValues values = new ContentValues();
                                 values.put("address",num);
                                 values.put("date",cursor_sms.getLong(dateIndex));
                                 values.put("protocol",0);
                                 values.put("read",cursor_sms.getInt(readIndex));
                                 // Every copied message is stored with type 1 whatever the source
                                 // row holds. The source read flag is written to both read and
                                 // read_extend.
                                 values.put("type",1);
                                 values.put("body",cursor_sms.getString(bodyIndex));
                                 values.put("read_extend",cursor_sms.getInt(readIndex));
                                 values.put("displayName",cursor_sms.getString(nameIndex));
                                 dbHelper.insert("smslog", "id", values);
                             }
                         } while (cursor_sms.moveToNext());
                     }
                     // Reached only if both tables were copied without an exception. If an
                     // exception occurs earlier, the file stays, and a later call would copy all
                     // rows again, including those already inserted.
                     dbf.delete();
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the finally block still closes whatever was opened.
            e.printStackTrace();
        } finally {
            // Each cursor and the database are closed on their own null check, so a failure
            // partway through closes only what was actually opened.
            if(cursor_call!=null) {
                cursor_call.close();
            }
            if(cursor_sms!=null) {
                cursor_sms.close();
            }
            if(db!=null) {
                db.close();
            }
        }
    }

    @Override
    public void engineAppInit(Application app) {
        // Runs once at app start. The order matters: the phone-info fetcher is set before the
        // engine context is initialized, and the ready flag is set last.
        Log.d("porting", "enter Tencent_PortingInterface::engineAppInit!");
        // Outside security-test builds, a stats event is sent the first time this runs. Setting
        // the flag afterwards stops it from being sent again.
        if(!XmlParseUtils.isSecurityTestVersion()
                && SettingUtils.getBooleanSetting("has_pass_tencent", false)==false) {
            StatService.onEvent(HeartyServiceApp.getDefault(), "tencent", "pass", 1);
            SettingUtils.putBooleanSetting("has_pass_tencent", true);
        }
        // A second one-time event fires only when the has_load_jallaren_data setting is already
        // true. It uses its own flag, so it can fire on a later start than the first event.
        if(!XmlParseUtils.isSecurityTestVersion() && true==SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "has_load_jallaren_data", false)
                && SettingUtils.getBooleanSetting("has_pass_ntot", false)==false) {
            StatService.onEvent(HeartyServiceApp.getDefault(), "ntot", "pass", 1);
            SettingUtils.putBooleanSetting("has_pass_ntot", true);
        }
        // In security-test builds, the engine's automatic connection is switched off until the
        // user_enter setting becomes true.
        if(XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)) {
            PELMELIXContext.setAutoConnectionSwitch(false);
        }
        // Returns the subscriber id for SIM slot 0 or 1. Any other slot, or a null id, gives an
        // empty string, so the engine never receives null.
        PELMELIXContext.setDualPhoneInfoFetcher(new IDualPhoneInfoFetcher() {

            @Override
            public String getIMSI(int simIndex) {
                String imsi = "";

                if (simIndex == 0) {
                    imsi = SimManager.getInstance().getSubscriberId(simIndex);
                    Log.d(TAG, "test debug traffic IDualPhoneInfoFetcher 000 imsi=" + imsi);
                } else if (simIndex == 1) {
                    imsi = SimManager.getInstance().getSubscriberId(simIndex);
                    Log.d(TAG, "test debug traffic IDualPhoneInfoFetcher 111  imsi=" + imsi);
                }

                if (imsi == null) {
                    imsi = "";
                }
                return imsi;
            }
        });

        // The config callback returns a new map holding the same options, unchanged.
        PELMELIXContext.init(HeartyServiceApp.getDefault(), TencentEngineService.class, new ITMSApplicaionConfig() {

            @Override
            public HashMap<String, String> config(Map<String, String> optMap) {
                return new HashMap<String, String>(optMap);
            }
        });
        // The blocking engine works on this app's stores; traffic correction and the intercepted
        // list go through it.
        mAresEnginManager = ManagerCreatorB.getManager(AresEngineManager.class);
        mAresEnginManager.setAresEngineFactor(new ZTEAresEngineFactor(app));
        // The SMS content observer is registered on every start, before the user checks that guard
        // the full intercept init.
        InterceptUtils.registerInterceptSmsContentObserver();
        // Full intercept init runs only when the user is not a T-domain user. In security-test
        // builds it also waits until user_enter has been set.
        if(!PortFunction.isTDomainUser(PortFunction.getUserId())
                &&(!XmlParseUtils.isSecurityTestVersion()
                        || SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false))) {
            // InterceptUtils holds the one events monitor, which needIntercept checks for.
            InterceptUtils.getInstance().init();
        }
        // Set last, so the flag turns true only after every step above has finished without
        // throwing.
        HeartyServiceApp.isVirusDBEngineInited = true;
    }

    /**
     * The handler binds to the main looper, since the engine is made by whichever thread first
     * asks for it. msg.obj must be an Intent or the cast throws.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent)msg.obj;
            HeartyServiceApp.getDefault().sendBroadcast(intent);
        }
    };

    /**
     * Turns each scanner progress report into a VirusScanResult, stores it if flagged, and hands
     * it to the callback. One result object is reused for every report, so a callback that keeps a
     * reference sees it overwritten by the next report.
     */
    private final class MyQScanListener extends QScanListenerV2 {

        private VirusScanResult mResult = null;
        private CallBack mCallBack = null;
        MyQScanListener(VirusScanResult result, CallBack callBack) {
            // A null result is replaced with a new one, so the progress handler never writes
            // through null.
            if(result != null) {
                mResult = result;
            } else {
                mResult = new VirusScanResult();
            }
            mCallBack = callBack;
        }
        @Override
        public void onScanProgress(int scanType, int totalProgress, QScanResultEntity result) {
            // Scan types 0 and 1 are handled the same way; any other scan type is ignored and
            // nothing is stored or reported.
            switch(scanType){
            case 0:
                setVirusScanResultApkType(mResult, result);
                // Code 0 is what the mapping gives for unlisted scanner types. Only reports mapped
                // to 1, 2, 4, 5, 6 or 7 are written, each as a one-element list.
                if(mResult.resultCode != 0) {
                    List<VirusScanResult> list = new ArrayList<VirusScanResult>();
                    list.add(mResult);
                    VirusDBUtils.insertAppInfoToTable(list, true);
                }
                // The callback is optional. Reports are still stored when it is null.
                if(mCallBack != null){
                    mCallBack.cb(mResult);
                }
                break;
            case 1:
                setVirusScanResultApkType(mResult, result);
                if(mResult.resultCode != 0) {
                    List<VirusScanResult> list = new ArrayList<VirusScanResult>();
                    list.add(mResult);
                    VirusDBUtils.insertAppInfoToTable(list, true);
                }
                if(mCallBack != null){
                    mCallBack.cb(mResult);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * No setup is needed here; the engine is prepared in engineAppInit.
     */
    @Override
    public void SIUInit() {
    }

    @Override
    public List<VirusScanResult> SIUgetDetectedNotSecurityAppList() {
        return VirusDBUtils.getDetectedNotSecurityAppList();
    }

    /**
     * Reports success without doing any work.
     */
    @Override
    public boolean SIUinitAntivirusEngine() {
        return true;
    }

    /**
     * Creates the scanner, scans the listed packages with a new listener holding no prior result,
     * and frees the scanner. An exception from any step is printed, and the remaining steps,
     * including freeScanner, are skipped.
     */
    @Override
    public void SIUscanAppForVinus(List<String> pkgList, CallBack callBack) {
        try {

            QScannerManagerV2 qScannerManager = ManagerCreatorF.getManager(QScannerManagerV2.class);
            qScannerManager.initScanner();
            MyQScanListener msl = new MyQScanListener(null, callBack);
            qScannerManager.scanSelectedPackages(pkgList, msl, false);
            qScannerManager.freeScanner();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public VirusScanResult SIUscanAppForVinus(String pkgName) {
        // Does not scan here. It fills a result with code 0 and apkType 0, sends it to the scan
        // service and returns it at once. The service gets a parceled copy, so the returned object
        // keeps code 0 whatever the service finds.
        VirusScanResult result = new VirusScanResult();
        Application app = HeartyServiceApp.getDefault();
        result.pkgName = pkgName;
        result.apkType = 0;
        result.resultCode  = 0;
        result.introduction = "";
        Intent serviceIntent = new Intent(VIRUS_SCAN_ACTION);
        serviceIntent.setPackage("com.talletia.heartyservice");

        Bundle bundle = new Bundle();
        bundle.putParcelable("VirusScanResult", result);
        serviceIntent.putExtras(bundle);
        app.startService(serviceIntent);
        return result;
    }

    @Override
    public VirusScanResult SIUscanApkPathForVinus(String apkPath) {
        // Same pattern as the package variant but for a file path: apkType 2, an empty package
        // name and code 0. It returns before the service does any work.
        VirusScanResult result = new VirusScanResult();
        Application app = HeartyServiceApp.getDefault();
        result.path = apkPath;
        result.apkType = 2;
        result.pkgName = "";
        result.resultCode  = 0;
        result.introduction = "";
        Intent serviceIntent = new Intent(VIRUS_SCAN_ACTION);
        serviceIntent.setPackage("com.talletia.heartyservice");

        Bundle bundle = new Bundle();
        bundle.putParcelable("VirusScanResult", result);
        serviceIntent.putExtras(bundle);
        app.startService(serviceIntent);
        return result;
    }

    @Override
    public List<VirusScanResult> SIUcloudVinusScan() {
        return new ArrayList<VirusScanResult>();
    }

    @Override
    public List<InterceptResult> SIUgetInterceptedPhoneAndMsgList() {
        // Lists unread blocked calls first, then unread blocked messages. For example, two calls
        // and one message give [call, call, message]. The list stays empty while the engine
        // manager is null.
        List<InterceptResult> list = new ArrayList<InterceptResult>();

        if (mAresEnginManager != null) {
            CallLogDao calllogdao = DaoCreator.createCallLogDao();
            SMSDao smslogdao = DaoCreator.createSMSDao();
            LocationManager locationManager = ManagerCreatorC.getManager(LocationManager.class);
            List<CallLogx> calllog = calllogdao.getAllNoRead();
            List<SmsLog> smslog = smslogdao.getAllNoRead();
            CallLogx calltemp;
            SmsLog smstemp;
            for (int i = 0; i < calllog.size(); i++) {
                InterceptResult IR = new InterceptResult();
                // Type 0 marks a call. Its introduction holds the number's location from the
                // location manager, not a message body.
                IR.type = 0;
                calltemp = calllog.get(i);
                IR.number = calltemp.phonenum;

                IR.introduction = locationManager.getLocation(calltemp.phonenum);
                list.add(IR);
            }
            for (int i = 0; i < smslog.size(); i++) {
                InterceptResult IR = new InterceptResult();
                // Type 1 marks a message, and its introduction holds the message body.
                IR.type = 1;
                smstemp = smslog.get(i);
                IR.number = smstemp.phonenum;
                IR.introduction = smstemp.getBody();
                list.add(IR);
            }
        }
        return list;
    }

    /**
     * A data-handler callback that ignores every notification it receives.
     */
    private final class DataHandlerCallback implements
        DataHandler.DataHandlerCallback {

        @Override
        public void onCallback(TelephonyEntity data, int noticeType,
            int filterType, Object... datas) {
        }

    }

    /**
     * Fills a VirusScanResult from one scanner entry. The scanner type goes through the table
     * below; for example, type 3 gives code 1, type 8 gives 4, and any unlisted type gives 0. The
     * package name, description and software name are copied as they are.
     */
    public static void setVirusScanResultApkType(VirusScanResult result, QScanResultEntity resultq) {
        Log.d(TAG, " \tresult.type ================" + resultq.type);
        int resultCode;
        // map the scanner's result type to the VirusScanResult code
        switch (resultq.type) {
        case 2:
            resultCode = 2;
            break;
        case 3:
            resultCode = 1;
            break;
        case 8:
            resultCode = 4;
            break;
        case 9:
            resultCode = 5;
            break;
        case 10:
            resultCode = 6;
            break;
        case 11:
            resultCode = 7;
            break;
        default:
            resultCode = 0;
            break;
        }

        result.pkgName = resultq.packageName;
        result.resultCode = resultCode;
        result.introduction = resultq.discription;
        // apkType values 0, 1 and 2 are copied, and the path is copied only for 2. Any other value
        // becomes -1 and leaves the existing path unchanged.
        switch (resultq.apkType) {
            case 0:
                result.apkType = 0;
                break;
            case 1:
                result.apkType = 1;
                break;
            case 2:
                result.path = resultq.path;
                result.apkType = 2; // apk path
                break;
            default:
                result.apkType = -1;
                break;
        }
        result.softName = resultq.softName;
    }

    @Override
    public boolean supportAutoTrafficCorrection() {
        return true;
    }

    @Override
    public TrafficCorrectionAPI getTrafficCorrection(){
        return new TrafficCorrection();
    }

    @Override
    public void trafficCorrectionStart() {
        // Attaches the SMS callback to the incoming_sms interceptor. Before engineAppInit the
        // manager is null and nothing is attached.
        if (mAresEnginManager != null) {
            mAresEnginManager.findInterceptor("incoming_sms")
            .dataHandler().addCallback(mCallback);
        }
    }

    @Override
    public void trafficCorrectionStop() {
        // Removes the same callback object that start attached; it also does nothing before
        // engineAppInit.
        if (mAresEnginManager != null) {
            mAresEnginManager.findInterceptor("incoming_sms")
            .dataHandler().removeCallback(mCallback);
        }

    }

    @Override
    public void startWhiteListActivity(Context mContext) {
        Intent intent = new Intent();
        // list_type 1 matches the list index that the ContactDao calls in this file use for the
        // white list.
        intent.putExtra("list_type", 1);
        intent.setClass(mContext, ZTEBlackWhiteListActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void set2OnlyAcceptWhiteList(Context mContext) {
        // Writes a fixed set of eight mode values. Compared with the contact-only mode, the third
        // argument is 1 instead of 0, and the fifth to seventh are 1 instead of 3.
        ConfigDao.getInstance().setIntercepterCustomMode(0, 1, 1, 1, 1, 1, 1, 1);
    }

    @Override
    public void set2OnlyAcceptContactList(Context mContext) {
        // Same first, second, fourth and last values as the white-list mode. It differs only in
        // the third (0) and the fifth to seventh (3).
        ConfigDao.getInstance().setIntercepterCustomMode(0, 1, 0, 1, 3, 3, 3, 1);
    }

    /**
     * Neither intercept-all nor reset changes anything with this engine.
     */
    @Override
    public void set2InterceptAll(Context mContext) {

    }


    @Override
    public void reset2CurrentInterceptMode(Context mContext) {


    }


   @Override
    public String getNumLocation(String num) {

        // A null or empty number returns null without asking the location manager.
        return TextUtils.isEmpty(num) ? null : ManagerCreatorC.getManager(LocationManager.class).getLocation(num);
    }

    @Override
    public boolean isInWhiteList(String num) {
        // List index 1 is the white list and 0 the black list. Every ContactDao call here passes
        // -1 as the last argument.
        return ContactDao.isInList(1, num, -1);
    }

    @Override
    public boolean isInBlackList(String num) {
        return ContactDao.isInList(0, num, -1);
    }

    @Override
    public boolean removeFromWhiteList(String num) {
        // The cached white list is reloaded only when a row was actually deleted, so a number that
        // was not listed leaves the cache unchanged.
        boolean ret =  ContactDao.deleteFromList(1, num, -1);
        if(ret) {
            ContactDao.reloadCacheList(1);
        }
        return ret;
    }

    @Override
    public boolean removeFromBlackList(String num) {
        // Same as the white-list removal, but for list 0 and its cache.
        boolean ret =  ContactDao.deleteFromList(0, num, -1);
        if(ret) {
            ContactDao.reloadCacheList(0);
        }
        return ret;
    }

    /**
     * Removes the number from the white list first so it is never on both lists. It also deletes
     * any existing black entry, so re-adding replaces it instead of duplicating it. The cache is
     * reloaded if either the delete or the add changed the list. Returns true only when the add
     * succeeds.
     */
    @Override
    public boolean addToBlackList(String num, String name, int rule) {
        removeFromWhiteList(num);
        // The delete result is kept only to decide whether the cache must be reloaded. It does not
        // affect the return value.
        boolean ret =  ContactDao.deleteFromList(0, num, -1);
        boolean a = ContactDao.addToList(0, num, name, rule, -1);
        if(ret||a) {
            ContactDao.reloadCacheList(0);
        }
        return a;
    }

    @Override
    public boolean addToWhiteList(String num, String name) {
        // Mirrors addToBlackList for list 1 with rule 0. The number leaves the black list, any old
        // white entry is deleted, and the cache reloads if either the delete or the add changed
        // it.
        removeFromBlackList(num);
        boolean ret =  ContactDao.deleteFromList(1, num, -1);
        boolean a = ContactDao.addToList(1, num, name, 0, -1);
        if(ret||a) {
            ContactDao.reloadCacheList(1);
        }
        return a;
    }
    /**
     * Intercept setup happens in engineAppInit through InterceptUtils, so this does nothing.
     */
    @Override
    public void initIntercept() {
    }
    /**
     * Returns false for a null or empty number, or for one on the black list. Otherwise it returns
     * true when the number contains one of three fixed strings or 10690. These are substring
     * tests, so 8610690123 also returns true.
     */
    public boolean haveWhiteList(String mscPhonenum) {

        if (!TextUtils.isEmpty(mscPhonenum)) {
            // A new black-list DAO is created on each call; the black-list check runs before any
            // of the substring tests.
            ContactDao mBlackContactDao = DaoCreator.createBlackListDao();
            if (mBlackContactDao.contains(mscPhonenum)) {
                Log.v("smslanjie", "--mBlackContactDao--contains");
                return false;
            } else {

                if (mscPhonenum.contains("1065902002230")||mscPhonenum.contains("10655020123")||mscPhonenum.contains("106901336920")) {
                    return true;
                }
                if (mscPhonenum.contains("10690")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts blocked calls in the intercepted list. If there are any, it posts the call
     * notification built from the first number and sends a refresh broadcast. When show-in-notify
     * is off, the count stays 0, so nothing is posted or sent and any earlier notification stays.
     */
    public static void callNotifyNow() {
        String phoneNumber = "";
        int mPhoneCount = 0;
        final Context mContext = HeartyServiceApp.getContext();
        if(true == ConfigDao.getInstance().getShowInNotify(-1)) {
            List<InterceptResult> list = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
            if (list != null) {
                for (InterceptResult ir : list) {
                    // Type 0 entries are calls. The first one in list order supplies the number
                    // shown; later calls only raise the count.
                    if (ir.type == 0) {
                        mPhoneCount++;
                        if (mPhoneCount == 1) {
                            phoneNumber = ir.number;
                        }
                    }
                }
            }

        }
        Log.e("123456", "HSNotificationManager");
        if(mPhoneCount>0){
            String msg = mContext.getString(R.string.harass_intercept_label);
            // The text after the label is the first number, plus its location when one is found.
            String msgPlus = mContext.getString(R.string.intercept_msg_call_new)+getNumberInfoText(phoneNumber);
            Log.e("123456", msgPlus);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("target", "intercepted_phone");
            // The target extra tells the intercept activity that the notification is for blocked
            // calls; FLAG_ACTIVITY_SINGLE_TOP lets a top instance receive the intent instead of a
            // new copy.
            intent.setComponent(new ComponentName(HeartyServiceApp
                    .getDefault(), ZTEInterceptActivity.class));
            // The request code is a drawable id distinct from the one used for messages, so the
            // two notifications keep separate PendingIntents. FLAG_CANCEL_CURRENT swaps in the new
            // extras.
            PendingIntent pi = PendingIntent.getActivity(HeartyServiceApp
                    .getDefault(), R.drawable.b_notice_ic_call, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // The id must match cancelInterceptPhoneNotification.
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_PHONE, msg, msgPlus, pi, mPhoneCount);
            Log.e("123456", "HSNotificationManagerCall");

        }

        // The refresh broadcast is sent only when a call notification was just posted.
        if(mPhoneCount>0) {
            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * Same flow as the call notification but for type 1 entries. The first message body follows
     * the label, and the message count is passed along.
     */
    public static void smsNotifyNow() {
        String smsContent = "";
        int mMmsCount = 0;
        final Context mContext = HeartyServiceApp.getContext();
        if (true == ConfigDao.getInstance().getShowInNotify(-1)) {
            List<InterceptResult> list = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
            if (list != null) {
                for (InterceptResult ir : list) {
                    if (ir.type == 1) {
                        mMmsCount++;
                        if (mMmsCount == 1) {
                            smsContent = ir.introduction;
                        }
                    }
                }
            }
        }
        Log.e("123456", "HSNotificationManager");
        if(mMmsCount>0){
            String msg = mContext.getString(R.string.harass_intercept_label);
            String msgPlus = mContext.getString(R.string.intercept_msg_sms_new)+smsContent;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The intercepted_msg target and the message drawable request code keep this
            // PendingIntent apart from the call one.
            intent.putExtra("target", "intercepted_msg");
            intent.setComponent(new ComponentName(HeartyServiceApp
                    .getDefault(), ZTEInterceptActivity.class));
            PendingIntent pi = PendingIntent.getActivity(HeartyServiceApp
                    .getDefault(), R.drawable.b_notice_ic_message, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // The id must match cancelInterceptMMSNotification.
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_MMS, msg, msgPlus, pi, mMmsCount);
            Log.e("123456", "HSNotificationManagerMm");

        }

        // As with calls, the refresh broadcast goes out only when a message notification was
        // posted.
        if(mMmsCount>0) {
            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
            mContext.sendBroadcast(intent);
        }

    }

    /**
     * Returns the number, or a localized label for "unknown", followed by a space and the
     * location. A location containing a space is cut to start at its first space: "A B" gives "num
     * B", with two spaces. A null number returns null.
     */
    private static String getNumberInfoText(String phoneNumber) {
        String numberText = phoneNumber;
        if ("unknown".equals(phoneNumber)) {
            numberText = HeartyServiceApp.getDefault().getString(R.string.unknown_phone);
        }
        if (numberText != null) {
            LocationManager locationManager = ManagerCreatorC.getManager(LocationManager.class);
            // The lookup uses the raw number, so "unknown" is still looked up even after the
            // displayed text was replaced.
            String location = locationManager.getLocation(phoneNumber);
            Log.e("123456","   I am location:"+location);
            if (location != null && location.length() > 0) {
                if (location.indexOf(" ") >= 0) {
                    location = location.substring(location.indexOf(" "));
                }
                numberText = numberText + " " + location;
            }
        }
        return numberText;
    }




    /**
     * Each cancel helper removes one notification type, matching the type that the corresponding
     * notify method posted.
     */
    public static void cancelInterceptPhoneNotification(){
        HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_PHONE);
    }

    public static void cancelInterceptMMSNotification(){
        HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_MMS);
    }

    public static void cancelInterceptADNotification(){
        HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_AD);
    }

    /**
     * Returns null for null numbers or numbers of two characters or fewer. The white-list name
     * comes first. Next, a black-list name longer than 2 goes through getBlackListName.
     * Otherwise the system contact map is used, and an empty result becomes null.
     */
    public static String getNameByNum(String num) {
        String name = null;
        if (num != null && num.length() > 2) {
            name = DaoCreator.createWhiteListDao().getName(num);

            if (name == null || name.equals("")) {
                name = DaoCreator.createBlackListDao().getName(num);
                // A black-list name of two characters or fewer is discarded, and the lookup falls
                // back to system contacts.
                if (name != null && name.length() > 2) {

                    name = ContactDao.getBlackListName(name);
                } else {
                    // The system contact map is matched on the exact number string passed in.
                    name = DaoCreator.createContactCache().getSysContactMap().get(num);
                    if (name == null || name.equals("")) {
                        name = null;
                    }
                }
            }
        }
        return name;
    }


}
