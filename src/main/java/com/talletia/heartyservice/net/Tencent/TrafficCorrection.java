/*
 * Connects the app's traffic-correction settings to a TrafficCorrectionManager taken from a
 * manager factory. It validates and pushes region, carrier and brand configs, starts corrections,
 * and receives the manager's results through one listener. Listener callbacks carry the manager's
 * SIM index, which is converted to the app's subscription value and passed to a Handler; the
 * Handler computes monthly usage, stores it and updates the notification, or shows an error toast.
 * Config pushes and corrections all go through AsyncTask.SERIAL_EXECUTOR, so they run one after
 * another in call order. After a successful push the SIM serial number is recorded, which is how
 * isLastConfigSim tells whether the manager still holds this SIM's config. Per-subscription values
 * live in NetTrafficSettingDatas, and an SMS command table is parsed from an XML resource on first
 * use.
 */
package com.talletia.heartyservice.net.Tencent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.CodeNameItem;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;
import com.talletia.heartyservice.net.TrafficCorrectionReceiver;

import java.util.ArrayList;
import java.util.List;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.network.CodeName;
import pelmelix.bg.module.network.ITrafficCorrectionListener;
import pelmelix.bg.module.network.ProfileInfo;
import pelmelix.bg.module.network.TrafficCorrectionManager;

public final class TrafficCorrection extends TrafficCorrectionAPI {

    private static final String TAG = "TrafficCorrection";
    private static final int TRAFFIC_UPDATE_INFO_MSG = 100;
    private static final int TRAFFIC_NEED_THRESHOLD_MSG = 101;
    private static final int TRAFFIC_MONTHLY_USED_MSG = 102;
    private static final int TRAFFIC_RESULT_ERR_MSG = 103;

    /**
     * Delay in milliseconds before a traffic-info message is handled. Each info callback removes
     * the pending message before posting its own, so a burst of callbacks within 500 ms produces
     * one update, for the subscription reported last.
     */
    private static final int TRAFFIC_UPDATE_DELAY_TIME = 500;

    private Context mAppContext;
    private TrafficCorrectionManager mTcMgr;
    /**
     * Parsed SMS command table. It stays null until the first getSmsRef call with non-null
     * arguments, then is reused.
     */
    public ArrayList<Setting> mSimInfoReferList;

    /**
     * Error codes the manager can report through onError; postTrafficErrorDelay shows the same
     * toast for these as for any other code.
     */
    public final static int ERR_CORRECTION_FEEDBACK_UPLOAD_FAIL = -2002;
    public final static int ERR_CORRECTION_BAD_SMS = -2003;
    public final static int ERR_CORRECTION_PROFILE_UPLOAD_FAIL = -2004;
    public final static int ERR_CORRECTION_TEMPLATE_FETCH_FAIL = -2005;
    public final static int ERR_PROFILE = -2006;
    /**
     * Most recently constructed instance. The static trafficCorrection and resetListener methods
     * act only on it.
     */
    private static TrafficCorrection sInstance = null;
    /**
     * Values stored as the per-subscription config flag; hasSavedConfig is true only for
     * SET_CONFIG_SUCCESS.
     */
    public static final String SET_CONFIG_SUCCESS = "SET_CONFIG_SUCCESS";
    public static final String SET_CONFIG_FAILED = "SET_CONFIG_FAILED";

    /**
     * Province and carrier lists are cached after the first fetch that returns a list. City and
     * brand lists depend on a parent code and are fetched on every call.
     */
    private List<CodeNameItem> mProvincesList = null;
    private List<CodeNameItem> mCarriersList = null;
    /**
     * Listener handed to the manager. It is created lazily by registerListener, replaced by
     * setTrafficCorrectionListener and cleared by unRegisterListener.
     */
    ITrafficCorrectionListener mTrafficCorrectionListener;

    /**
     * The previous instance's listener is detached from its manager before this instance takes
     * over sInstance. The manager is looked up by class through ManagerCreatorB.
     */
    public TrafficCorrection() {
        if (TrafficCorrection.sInstance != null) {
            TrafficCorrection.sInstance.unRegisterListener();
        }
        sInstance = this;
        mAppContext = HeartyServiceApp.getContext();
        mTcMgr = (TrafficCorrectionManager) ManagerCreatorB
                .getManager(TrafficCorrectionManager.class);
    }

    /**
     * Detaches the current instance's listener, if there is one. The field is then null, so the
     * next registerListener builds a fresh listener.
     */
    public static void resetListener() {
        if(TrafficCorrection.sInstance != null) {
            TrafficCorrection.sInstance.unRegisterListener();
        }
    }

    public void unRegisterListener() {
        Log.d(TAG, "test debug traffic unRegisterListener  is called,mTrafficCorrectionListener=" + mTrafficCorrectionListener);
        mTcMgr.setTrafficCorrectionListener(null);
        mTrafficCorrectionListener = null;
    }

    /**
     * A listener is created only on first use or after unRegisterListener; otherwise the same
     * object is handed to the manager again. That includes a listener stored earlier through
     * setTrafficCorrectionListener.
     */
    public void registerListener() {
        if (mTrafficCorrectionListener == null) {
            createListener();
        }
        Log.d(TAG, "test debug traffic registerListener  is called,mTrafficCorrectionListener=" + mTrafficCorrectionListener);
        mTcMgr.setTrafficCorrectionListener(mTrafficCorrectionListener);
    }

    private void createListener() {
        mTrafficCorrectionListener = new ITrafficCorrectionListener() {

            @Override
            public void onProfileNotify(int simIndex, ProfileInfo profileInfo) {
                Log.e(TAG, "onProfileNotify");
                Log.e(TAG, "imsi=" + profileInfo.imsi +
                        "___carry=" + profileInfo.carry +
                        "___brand=" + profileInfo.brand +
                        "___province=" + profileInfo.province +
                        "___city=" + profileInfo.city);

                // A profile without a carrier is ignored: no config is pushed, no serial is
                // recorded and no flag is written.
                if (!TextUtils.isEmpty(profileInfo.carry)) {
                    try {
                        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
                        // Runs synchronously on the callback thread. The closing day is read under
                        // the app's subscription key, which is -1 on single-SIM devices.
                        mTcMgr.setConfig(
                                simIndex,
                                "" + profileInfo.province,
                                "" + profileInfo.city,
                                "" + profileInfo.carry,
                                "" + profileInfo.brand,
                                nSetting.getCorrectionConfigClosingDay(convertTC2Default(simIndex)));
                        // As in the config tasks, the serial is keyed by the manager's index, e.g.
                        // index 0 is stored under SIM_INFO_SERIAL_NUM_0.
                        setConfigSim(simIndex);

                        int subscription = convertTC2Default(simIndex);
                        // A profile-derived config is flagged SET_CONFIG_FAILED. hasSavedConfig
                        // reports true only for SET_CONFIG_SUCCESS, which saveConfig and the region
                        // setting write, so switchConfig will not replay this config.
                        nSetting.setSimConfigFlag(subscription, SET_CONFIG_FAILED);
                    } catch (Exception e) {
                        Log.e(TAG, "error", e);
                    }
                }
            }

            @Override
            public void onNeedSmsCorrection(int simIndex, String queryCode, String queryPort) {
                int subscription = convertTC2Default(simIndex);
                Log.d(TAG, "test debug traffic intListener onNeedSmsCorrection subscription=" + subscription + ",queryCode=" + queryCode + ",queryPort=" + queryPort);
                TrafficCorrectionAPI.sendSms(
                        queryPort,
                        queryCode,
                        subscription);
            }

            @Override
            public void onTrafficInfoNotify(int simIndex, int trafficClass, int subClass, int kBytes) {
                int subscription = convertTC2Default(simIndex);
                Log.d(TAG, "test debug traffic intListener  onTrafficInfoNotify subscription =" + subscription + ",trafficClass=" + trafficClass + ",subClass=" + subClass + ",kBytes" + kBytes);
                mHandler.removeMessages(TRAFFIC_UPDATE_INFO_MSG);
                NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
                nSetting.saveTrafficInfo(subscription, trafficClass, subClass, kBytes);
                Message message = new Message();
                message.what = TRAFFIC_UPDATE_INFO_MSG;
                message.arg1 = subscription;
                mHandler.sendMessageDelayed(message, TRAFFIC_UPDATE_DELAY_TIME);
            }

            @Override
            public void onError(int simIndex, int errorCode) {
                int subscription = convertTC2Default(simIndex);
                Log.d(TAG, "test debug traffic intListener onError subscription=" + subscription + ",errorCode=" + errorCode);

                // Errors are posted with no delay but still go through the handler, so the toast
                // is shown on the handler's thread. A newer error replaces one still pending.
                mHandler.removeMessages(TRAFFIC_RESULT_ERR_MSG);
                Message message = new Message();
                message.what = TRAFFIC_RESULT_ERR_MSG;
                message.arg1 = subscription;
                message.arg2 = errorCode;
                mHandler.sendMessageDelayed(message, 0);
            }
        };
    }

    /**
     * Converts the app subscription to the manager's index and returns the manager's parse result
     * unchanged.
     */
    public int analysisSMS(int simIndex, String queryCode, String queryPort, String smsBody) {
        return mTcMgr.analysisSMS(convertDefault2TC(simIndex), queryCode, queryPort, smsBody);
    }

    public static void trafficCorrection(String phonenum, String msg) {}

    /**
     * Static entry point for a received reply. With no instance it only logs. Converting twice
     * gives the same index, because both branches of convertDefault2TC are idempotent.
     */
    public static void trafficCorrection(String queryCode, String queryPort, String msg, int subscription) {
        if (sInstance != null) {
            sInstance.analysisSMS(convertDefault2TC(subscription),
                    queryCode,
                    queryPort,
                    msg);
        }
        Log.d(TAG, "test debug traffic trafficCorrection queryPort =" + queryPort + ",queryCode =" + queryCode + ",msg=" + msg + ",subscription=" + subscription);
    }

    @Override
    public synchronized void trafficCorrectionWithConfig(String phonenum, String msg, int subscription) {
        if (!isLastConfigSim(subscription)) {
            boolean success = resetConfig(subscription);
            if (!success) {
                return;
            }
        }
        Log.d(TAG, "test debug traffic trafficCorrectionWithConfig phonenum =" + phonenum + ",msg =" + msg + ",subscription=" + subscription);
        trafficCorrectionTask task = new trafficCorrectionTask(subscription, phonenum, msg);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Maps an app subscription to the manager's SIM index: unchanged on multi-SIM devices, always
     * 0 otherwise. Example: on a single-SIM device, -1 becomes 0.
     */
    private static int convertDefault2TC(int simIndex) {
        if (!SimManager.getInstance().isMultiSim()) {
            simIndex = 0;
        }
        return simIndex;
    }

    /**
     * Maps a manager index to the app's subscription value: unchanged on multi-SIM devices, always
     * -1 otherwise. Example: 0 becomes -1. The result is the key used for NetTrafficSettingDatas
     * and sendSms.
     */
    private static int convertTC2Default(int simIndex) {
        if (!SimManager.getInstance().isMultiSim()) {
            simIndex = -1;
        }
        return simIndex;
    }

    /**
     * Stores the listener without giving it to the manager. It takes effect on the next
     * registerListener call, which reuses it because the field is no longer null.
     */
    public void setTrafficCorrectionListener(ITrafficCorrectionListener listener) {
        mTrafficCorrectionListener = listener;
    }

    /**
     * Queued on the serial executor, after any config replay that trafficCorrectionWithConfig
     * started. Its fields hold the manager's index, the number and the message.
     */
    private class trafficCorrectionTask extends AsyncTask<Void, Void, Void> {

        private String phoneNum;
        private String msg;
        private int mSubscription = -1;

        public trafficCorrectionTask(int subscription, String phonenum, String msg) {
            mSubscription = convertDefault2TC(subscription);
            phoneNum = phonenum;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Runs on the handler after the delay. It acts only while TrafficCorrectionReceiver reports a
     * correction in progress; the info was already saved by the callback either way.
     */
    private void postTrafficInfoUpdateDelay(int simIndex) {
        Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay ---000 simIndex=" + simIndex);

        if (TrafficCorrectionReceiver.IsInTrafficCorrecting()) {
            // 0 普通流量 1免费流量 2 G4流量
            // 剩余   已用    总共
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            // Nine values as reported in kBytes: left, used, total for common, then free, then 4G
            // traffic. -1 means unknown.
            int[] trafficInfo = nSetting.getTrafficInfo(simIndex);
            int commonLeft = trafficInfo[0];
            int commonUsed = trafficInfo[1];
            int commonTotal = trafficInfo[2];
            int freeLeft = trafficInfo[3];
            int freeUsed = trafficInfo[4];
            int freeTotal = trafficInfo[5];
            int g4Left = trafficInfo[6];
            int g4Used = trafficInfo[7];
            int g4Total = trafficInfo[8];

            // common traffic plus 4G traffic, where the 4G part is known (-1 means unknown)
            int left = commonLeft;
            if (g4Left != -1) {
                left += g4Left;
            }
            int used = commonUsed;
            if (g4Used != -1) {
                used += g4Used;
            }
            int total = commonTotal;
            if (g4Total != -1) {
                total += g4Total;
            }
            Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 000 commonLeft=" + commonLeft + ",commonUsed=" + commonUsed + ",commonTotal=" + commonTotal +
                    ",freeLeft=" + freeLeft + ",freeUsed=" + freeUsed + ",freeTotal=" + freeTotal +
                    ",g4Left=" + g4Left + ",g4Used=" + g4Used + ",g4Total=" + g4Total + "simIndex=" + simIndex);
            Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 000 left=" + left + ",used=" + used + ",total=" + total);
            // -1 means no usable figure, and the value stays negative unless a branch below sets
            // it.
            double usedTraffic = -1.0;
            // A known total becomes the monthly threshold in MB by integer division, e.g. 3145728
            // / 1024 = 3072. Used is converted with a fractional part kept.
            if (total >= 0) {
                NetTrafficSettingDatas.getInstance(mAppContext).setMonthThreshold(simIndex, total / 1024);
                if (used >= 0) {
                    usedTraffic = used / 1024.0;
                }
            } else if (used >= 0 && left >= 0) {
                NetTrafficSettingDatas.getInstance(mAppContext).setMonthThreshold(simIndex, (used + left) / 1024);

                usedTraffic = used / 1024.0;
                Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 001 usedTraffic=" + usedTraffic);
            }

            // These cases run after the threshold step and can overwrite usedTraffic. Known used
            // with unknown left gives used in MB. Known left with unknown used is subtracted from
            // the threshold read through NetTrafficUtils, e.g. 2048 MB minus 524288 KB (512 MB)
            // gives 1536 MB.
            if (used >= 0 && left == -1) {
                usedTraffic = used / 1024.0;
                Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 111 usedTraffic=" + usedTraffic);
            } else if (used == -1 && left >= 0) {
                long mMonthThreshold = NetTrafficUtils.getInstance(mAppContext)
                        .getTrafficMonthThreshold(simIndex);
                usedTraffic = mMonthThreshold - left / 1024.0;
                Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 222 usedTraffic=" + usedTraffic + ",mMonthThreshold=" + mMonthThreshold);
            }
            try {
                // A negative value, including the case where used and left are both unknown, asks
                // the user for a monthly threshold and stores no usage.
                if (usedTraffic < 0) {
                    Toast.makeText(mAppContext, mAppContext.getString(R.string.need_month_threshold), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 333 usedTraffic=" + usedTraffic);
                } else {
                    // Stores the adjusted usage, sets the notification title's click event type to
                    // 6 with the used amount in the title, then broadcasts the finish action.
                    NetTrafficSettingDatas.getInstance(mAppContext).setStatsAdj(simIndex, usedTraffic);
                    double usedTrafficAdj = usedTraffic;
                    Notifier.getInstance().setTitleClickEventType(6);
                    Notifier.getInstance().setTitle(mAppContext.getString(R.string.adjust_monthly_used, usedTrafficAdj));
                    Intent intent = new Intent("com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH");
                    mAppContext.sendBroadcast(intent);
                }
            } catch (Exception e) {
                Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 333 e=" + e);
            } finally {
                // The receiver is closed on every path. Later info callbacks skip this block until
                // the receiver again reports a correction in progress.
                TrafficCorrectionReceiver.closeReceiver();
                Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay 444");
            }

        }
    }

    /**
     * Shows the same error toast for every code, listed or not, then closes the receiver as the
     * success path does.
     */
    private void postTrafficErrorDelay(int simIndex, int errorCode) {
        Log.d(TAG, "test debug traffic postTrafficInfoUpdateDelay ---000 simIndex=" + simIndex + ",errorCode=" + errorCode);
        switch (errorCode) {
            case ERR_CORRECTION_FEEDBACK_UPLOAD_FAIL:
            case ERR_CORRECTION_BAD_SMS:
            case ERR_CORRECTION_PROFILE_UPLOAD_FAIL:
            case ERR_CORRECTION_TEMPLATE_FETCH_FAIL:
            case ERR_PROFILE:
                Toast.makeText(mAppContext, mAppContext.getString(R.string.traffic_correction_error), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(mAppContext, mAppContext.getString(R.string.traffic_correction_error), Toast.LENGTH_LONG).show();
                break;
        }
        TrafficCorrectionReceiver.closeReceiver();
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs this object, and that thread must have one. Listener callbacks reach toasts and
     * the notification only through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRAFFIC_UPDATE_INFO_MSG:
                    postTrafficInfoUpdateDelay(msg.arg1);
                    break;
                case TRAFFIC_RESULT_ERR_MSG:
                    postTrafficErrorDelay(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Linear search by code. An empty or null code, a null list or no match gives null; with
     * duplicate codes the first entry wins.
     */
    private static CodeNameItem getCodeNameItem(List<CodeNameItem> list,String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        } else if(list != null){
            for(CodeNameItem mItem : list){
                if(code.equals(mItem.mCode)){
                    return mItem;
                }
            }
        }
        return null;
    }

    @Override
    public CodeNameItem checkItemCode(int type, String Code, String arg) {

        List<CodeNameItem> list = null;
        list = getCodeNameList(type,arg);
        CodeNameItem item = getCodeNameItem(list, Code);

        return item;
    }

    @Override
    public boolean setConfig(int subscription,
            CodeNameItem province,
            CodeNameItem city,
            CodeNameItem carrier,
            CodeNameItem brand) {
        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
        return setConfig(
                subscription,
                province,
                city,
                carrier,
                brand,
                nSetting.getCorrectionConfigClosingDay(subscription));
    }

    @Override
    public boolean setConfig(int subscription,
            CodeNameItem province,
            CodeNameItem city,
            CodeNameItem carrier,
            CodeNameItem brand,
            int closingDay) {

        if (checkItemCode(0, province.mCode,"") == null) {
            return false;
        }

        if (checkItemCode(1, city.mCode,province.mCode) == null) {
            return false;
        }

        if (checkItemCode(2, carrier.mCode,"") == null) {
            return false;
        }

        if (checkItemCode(3, brand.mCode,carrier.mCode) == null) {
            return false;
        }

        // Clearing first makes isLastConfigSim false until the background push succeeds and
        // setConfigSim records the serial again.
        cleanConfigSim(subscription);
        SetConfigTask task = new SetConfigTask(subscription);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                new TrafficCorrectionConfig(
                        province.mCode,
                        city.mCode,
                        carrier.mCode,
                        brand.mCode,
                        closingDay));
        return true;
    }

    /**
     * Pushes one config on the serial executor. The constructor converts the subscription to the
     * manager's index, so the serial recorded on success is keyed by that index.
     */
    private class SetConfigTask extends AsyncTask<TrafficCorrectionConfig, Void, Integer> {

        private int mSubscription = -1;

        public SetConfigTask(int subscription) {
            mSubscription = convertDefault2TC(subscription);
        }

        @Override
        protected Integer doInBackground(TrafficCorrectionConfig... params) {
            // Stays -1 if the manager throws, which onPostExecute treats as failure.
            Integer ret = -1;
            TrafficCorrectionConfig config = params[0];
            try {
                ret = mTcMgr.setConfig(mSubscription,
                        config.mProvinceId,
                        config.mCityId,
                        config.mCarryId,
                        config.mBrandId,
                        config.mClosingDay);
            } catch (Exception e) {
                Log.e(TAG, "error", e);
                Log.d(TAG, "test debug traffic SetConfigTask doInBackground 111 e=" + e);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "test debug traffic SetConfigTask onPostExecute 111 result=" + result);
            // Any non-zero manager result counts as failure and leaves the serial cleared, so the
            // next trafficCorrectionWithConfig replays the stored config.
            if (result != 0) {
                Toast.makeText(mAppContext, mAppContext.getString(R.string.save_sim_info_error), Toast.LENGTH_SHORT).show();
            } else {
                setConfigSim(mSubscription);
            }
        }
    }

    @Override
    public List<CodeNameItem> getCodeNameList(int type, String arg) {
        ArrayList<CodeName> list = null;
        switch (type) {
            case 0:
                if(mProvincesList != null){
                    return mProvincesList;
                } else {
                    list = mTcMgr.getAllProvinces();
                }
                break;
            case 1:
                list = mTcMgr.getCities(arg);
                break;
            case 2:
                if(mCarriersList != null){
                    return mCarriersList;
                } else {
                    list = mTcMgr.getCarries();
                }
                break;
            case 3:
                list = mTcMgr.getBrands(arg);
                break;
        }

        ArrayList<CodeNameItem> retList = new ArrayList<CodeNameItem>();
        if (list != null) {
            // Each CodeName is copied into a new CodeNameItem with its code and name.
            for (CodeName item : list) {
                retList.add(new CodeNameItem(item.mCode, item.mName));
            }
            switch (type) {
                case 0:
                    mProvincesList = retList;
                    break;
                case 2:
                    mCarriersList = retList;
                    break;
            }
        }
        return retList;
    }

    @Override
    public void requestProfile(int subscription) {
        Log.e(TAG, "requestProfile___subscription=" + subscription);
        registerListener();
        mTcMgr.requestProfile(convertDefault2TC(subscription));
    }

    @Override
    public void startCorrection(int subscription) {
        CorrectingTask task = new CorrectingTask(subscription);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        Toast.makeText(mAppContext, mAppContext.getString(R.string.calibrating), Toast.LENGTH_SHORT).show();
    }

    private class CorrectingTask extends AsyncTask<Void, Void, Integer> {

        private int mSubscription = -1;

        public CorrectingTask(int subscription) {
            mSubscription = convertDefault2TC(subscription);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int result = -1;
            try {
                Log.d(TAG, "test debug traffic CorrectingTask startCorrection 000 simIndex=" + mSubscription);
                NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
                // Traffic info stored under the manager's index is cleared, and the listener
                // registered, before the manager starts.
                nSetting.clearTrafficInfo(mSubscription);
                registerListener();
                // Stays -1 if anything above throws, and onPostExecute then shows the error toast.
                result = mTcMgr.startCorrection(mSubscription);
            } catch (Exception e) {
                Log.d(TAG, "test debug traffic CorrectingTask startCorrection 111 simIndex=" + mSubscription + ",e=" + e);
                Log.e(TAG, "error", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "test debug traffic onPostExecute result =" + result);

            // Result -10006 clears the recorded serial and broadcasts the profile-illegal action
            // instead of a toast. Any other non-zero result shows the error toast, and 0 shows
            // nothing here.
            if (result == -10006) {
                cleanConfigSim(mSubscription);
                Intent i = new Intent("com.talletia.heartyservice.TRAFFIC_CORRECTION_PROFILE_ILLEGAL");
                mAppContext.sendBroadcast(i);
            } else if (result != 0) {
                Toast.makeText(mAppContext,
                        mAppContext.getString(R.string.traffic_correction_error),
                        Toast.LENGTH_LONG).show();
            }

            if (!isLastConfigSim(mSubscription)) {
                Log.d(TAG, "test debug traffic onPostExecute isLastConfigSim false =");
            }
        }
    }

    @Override
    public CodeNameItem getCurCodeNameItem(int subscription, int type) {
        CodeNameItem item = null;
        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);

        switch (type) {
            case 0:
                item = checkItemCode(type,nSetting.getCorrectionConfigProvice(subscription),"");
                break;
            case 1:
                item = checkItemCode(type,nSetting.getCorrectionConfigCity(subscription), nSetting.getCorrectionConfigProvice(subscription));
                break;
            case 2:
                item = checkItemCode(type,nSetting.getCorrectionConfigCarrier(subscription),"");
                break;
            case 3:
                item = checkItemCode(type,nSetting.getCorrectionConfigBrand(subscription), nSetting.getCorrectionConfigCarrier(subscription));
                break;
        }
        return item;
    }

    @Override
    public void setConfigSim(int subscription) {
        String simSerialNum = SimManager.getInstance().getSimSerialNumber(subscription);
        Log.d(TAG, "test debug traffic  000 setConfigSim simSerialNum =" + simSerialNum);
        if (!TextUtils.isEmpty(simSerialNum)) {
            Log.d(TAG, "test debug traffic 111 setConfigSim simSerialNum =" + simSerialNum);
            NetTrafficSettingDatas.getInstance(mAppContext).setSimInfo(
                    "SIM_INFO_SERIAL_NUM_" + subscription, simSerialNum);
        }
    }

    @Override
    public void cleanConfigSim(int subscription) {
        NetTrafficSettingDatas.getInstance(mAppContext).setSimInfo(
                "SIM_INFO_SERIAL_NUM_" + subscription, null);
    }

    @Override
    public boolean isLastConfigSim(int subscription) {
        String simSerialNum = SimManager.getInstance().getSimSerialNumber(subscription);
        Log.d(TAG, "test debug traffic  000 isLastConfigSim simSerialNum =" + simSerialNum);
        if (!TextUtils.isEmpty(simSerialNum)
                && simSerialNum.equals(
                NetTrafficSettingDatas.getInstance(mAppContext).getSimInfo("SIM_INFO_SERIAL_NUM_" + subscription))) {
            Log.d(TAG, "test debug traffic  111 isLastConfigSim  is config true simSerialNum =" + simSerialNum);
            return true;
        } else {
            Log.d(TAG, "test debug traffic  222 isLastConfigSim  is config false simSerialNum =" + simSerialNum +
                    ",configed=" + NetTrafficSettingDatas.getInstance(mAppContext).getSimInfo("SIM_INFO_SERIAL_NUM_" + subscription));
        }
        return false;
    }

    @Override
    public boolean switchConfig(int subscription) {
        // Only a config the user saved (saveConfig, the region setting) is replayed. The return
        // value says whether the replay was queued.
        if (hasSavedConfig(subscription)) {
            return resetConfig(subscription);
        }
        return false;
    }

    @Override
    public void saveConfig(int subscription,
            CodeNameItem province,
            CodeNameItem city,
            CodeNameItem carrier,
            CodeNameItem brand) {
        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
        saveConfig(subscription, province, city, carrier, brand, nSetting.getCorrectionConfigClosingDay(subscription));
    }

    @Override
    public void saveConfig(int subscription,
            CodeNameItem province,
            CodeNameItem city,
            CodeNameItem carrier,
            CodeNameItem brand,
            int closingDay) {
        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
        nSetting.setCorrectionConfigProvice(subscription, province.mCode);
        nSetting.setCorrectionConfigCity(subscription, city.mCode);
        nSetting.setCorrectionConfigCarrier(subscription, carrier.mCode);
        nSetting.setCorrectionConfigBrand(subscription, brand.mCode);
        nSetting.setCorrectionConfigClosingDay(subscription, closingDay);
        nSetting.setSimConfigFlag(subscription, SET_CONFIG_SUCCESS);
        Log.d(TAG, "test debug traffic saveConfig subscription=" + subscription + ",province=" + province
                + ",city=" + city + ",carrier=" + carrier + ",brand=" + brand + ",closingDay=" + closingDay);
        // The table is matched by carrier code against its carrierName column and by province
        // name. Only SMS fields that read null are filled, so values already set are kept.
        Setting setting = getSmsRef(carrier.mCode, province.mName);
        if (setting != null) {
            if (nSetting.getCorrectionConfigSMSAddress(subscription) == null)
                nSetting.setCorrectionConfigSMSAddress(subscription, setting.carrierAddress);

            if (nSetting.getCorrectionConfigSMSCall(subscription) == null)
                nSetting.setCorrectionConfigSMSCall(subscription, setting.smsCall);

            if (nSetting.getCorrectionConfigSMSNet(subscription) == null)
                nSetting.setCorrectionConfigSMSNet(subscription, setting.smsNet);

            if (nSetting.getCorrectionConfigSMSCharge(subscription) == null)
                nSetting.setCorrectionConfigSMSCharge(subscription, setting.smsCharge);
        }
    }

    /**
     * Unlike saveConfig, overwrites all four SMS fields from the table. Returns the matched row,
     * or null with nothing written.
     */
    public Setting resetCorrectionConfigSMSAll(int subscription, String carrierName, String province) {
        Setting setting = getSmsRef(carrierName, province);
        if(setting != null){
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            nSetting.setCorrectionConfigSMSAddress(subscription, setting.carrierAddress);
            nSetting.setCorrectionConfigSMSCall(subscription, setting.smsCall);
            nSetting.setCorrectionConfigSMSNet(subscription, setting.smsNet);
            nSetting.setCorrectionConfigSMSCharge(subscription, setting.smsCharge);
        }
        return setting;
    }

    /**
     * Overwrites just the address field and returns the table value; if no row matches, returns
     * null and writes nothing.
     */
    public String resetCorrectionConfigSMSAddress(int subscription, String carrierName, String province) {
        Setting setting = getSmsRef(carrierName, province);
        String carrierAddress = null;
        if(setting != null){
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            nSetting.setCorrectionConfigSMSAddress(subscription, setting.carrierAddress);
            carrierAddress = setting.carrierAddress;
        }
        return carrierAddress;
    }

    /**
     * Same pattern as the address reset, for smsCall.
     */
    public String resetCorrectionConfigSMSCall(int subscription, String carrierName, String province) {
        Setting setting = getSmsRef(carrierName, province);
        String smsCall = null;
        if(setting != null){
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            nSetting.setCorrectionConfigSMSCall(subscription, setting.smsCall);
            smsCall = setting.smsCall;
        }
        return smsCall;
    }

    /**
     * Same pattern as the address reset, for smsNet.
     */
    public String resetCorrectionConfigSMSNet(int subscription, String carrierName, String province) {
        Setting setting = getSmsRef(carrierName, province);
        String smsNet = null;
        if(setting != null){
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            nSetting.setCorrectionConfigSMSNet(subscription, setting.smsNet);
            smsNet = setting.smsNet;
        }
        return smsNet;
    }

    /**
     * Same pattern as the address reset, for smsCharge.
     */
    public String resetCorrectionConfigSMSCharge(int subscription, String carrierName, String province) {
        Setting setting = getSmsRef(carrierName, province);
        String smsCharge = null;
        if(setting != null){
            NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
            nSetting.setCorrectionConfigSMSCharge(subscription, setting.smsCharge);
            smsCharge = setting.smsCharge;
        }
        return smsCharge;
    }

    /**
     * Null arguments return null before the table is loaded. The table is parsed once; if the
     * parse stops on an exception, the rows read so far are kept and never reparsed. Both
     * carrierName and province must match exactly, and the first matching row wins.
     */
    public Setting getSmsRef(String carrierName, String province) {
        if (carrierName == null || province == null)
            return null;

        if (mSimInfoReferList == null) {
            mSimInfoReferList = parseSimFile(R.xml.carrier_cmd);
        }
        for (Setting setting : mSimInfoReferList) {
            if (setting != null
                    && carrierName.equals(setting.carrierName)
                    && province.equals(setting.province)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Walks carrier elements, province elements inside them and cmdcontents elements inside those.
     * Each cmdcontents gives one row built from the carrier's name and num attributes, the
     * province's name attribute and the element's text. Parsing is synchronized on the application
     * context.
     */
    private ArrayList<Setting> parseSimFile(int id) {
        ArrayList<Setting> list = new ArrayList<Setting>();
        synchronized (mAppContext) {
            XmlResourceParser xpp = null;
            try {
                Resources res = mAppContext.getResources();
                xpp = res.getXml(id);
                // Moves past the document start, so the loop begins at the first element.
                xpp.next();
                int eventType = xpp.getEventType();
                // tag is refreshed after every next(). The inner loops stop at the next event
                // named province or carrier, which is normally the closing tag of the element
                // being read.
                String tag = xpp.getName();
                String dataTemp;
                String dataTempHead;
                Log.d("ChangeSettings", "test debug xml parseSimFile 000,eventType=" + eventType);
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        if (tag.equals("carrier")) {
                            dataTempHead = xpp.getAttributeValue(null, "name");
                            dataTempHead += "," + xpp.getAttributeValue(null, "num");
                            eventType = xpp.next();
                            tag = xpp.getName();
                            while (!"carrier".equals(tag)) {
                                if (eventType == XmlResourceParser.START_TAG) {
                                    if (tag.equals("province")) {
                                        dataTemp = dataTempHead;
                                        dataTemp += "," + xpp.getAttributeValue(null, "name");
                                        eventType = xpp.next();
                                        tag = xpp.getName();
                                        while (!"province".equals(tag)) {
                                            if (eventType == XmlResourceParser.START_TAG) {
                                                if (tag.equals("cmdcontents")) {
                                                    // nextText reads the element's text. Example: name
                                                    // X, num 100, province Y and text a,b,c give
                                                    // X,100,Y,a,b,c, six fields.
                                                    String tail = "," + xpp.nextText();

                                                    // name,num,province,call,net,charge
                                                    Setting setting = new Setting();
                                                    String[] dataTotal = (dataTemp + tail).split(",");
                                                    // The text must hold exactly three comma-separated
                                                    // values, and the attributes no commas. split drops
                                                    // trailing empty strings, so a text ending in a
                                                    // comma also gives a length other than 6, and the
                                                    // row is skipped.
                                                    if (dataTotal != null && dataTotal.length == 6) {
                                                        setting.carrierName = dataTotal[0];
                                                        setting.carrierAddress = dataTotal[1];
                                                        setting.province = dataTotal[2];
                                                        setting.smsCall = dataTotal[3];
                                                        setting.smsNet = dataTotal[4];
                                                        setting.smsCharge = dataTotal[5];
                                                        list.add(setting);
                                                    }

                                                }
                                            }
                                            eventType = xpp.next();
                                            tag = xpp.getName();
                                        }
                                    }
                                }
                                eventType = xpp.next();
                                tag = xpp.getName();
                            }
                        }
                    }
                    eventType = xpp.next();
                    tag = xpp.getName();
                }
                xpp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("ChangeSettings", "test debug xml parseSimFile 111111,ex=" + ex);
                xpp.close();
            }
            return list;
        }
    }

    /**
     * A missing flag compares false, so a subscription never configured has nothing to replay.
     */
    @Override
    public boolean hasSavedConfig(int subscription) {
        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
        String configSave = nSetting.getSimConfigFlag(subscription);
        return SET_CONFIG_SUCCESS.equals(configSave);
    }

    @Override
    public boolean resetConfig(int subscription) {
        boolean ret = false;
        String provinceId = null;
        String cityId = null;
        String carryId = null;
        String brandId = null;
        int closingDay = -1;

        NetTrafficSettingDatas nSetting = NetTrafficSettingDatas.getInstance(mAppContext);
        provinceId = nSetting.getCorrectionConfigProvice(subscription);
        cityId = nSetting.getCorrectionConfigCity(subscription);
        carryId = nSetting.getCorrectionConfigCarrier(subscription);
        brandId = nSetting.getCorrectionConfigBrand(subscription);
        // The closing day is passed on without a check.
        closingDay = nSetting.getCorrectionConfigClosingDay(subscription);

        if (checkItemCode(0, provinceId,"") == null) {
            return ret;
        }

        if (checkItemCode(1, cityId,provinceId) == null) {
            return ret;
        }

        if (checkItemCode(2, carryId,"") == null) {
            return ret;
        }

        if (checkItemCode(3, brandId,carryId) == null) {
            return ret;
        }

        Log.d(TAG, "test debug traffic adjustTraffic 000 resetConfig=");
        cleanConfigSim(subscription);
        SwitchConfigTask task = new SwitchConfigTask(subscription);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                new TrafficCorrectionConfig(
                        provinceId,
                        cityId,
                        carryId,
                        brandId,
                        closingDay));
        ret = true;
        return ret;
    }

    /**
     * Same push as SetConfigTask, used for replays. On success it records the serial under the
     * manager's index; on failure it shows the save error and the serial stays cleared.
     */
    private class SwitchConfigTask extends AsyncTask<TrafficCorrectionConfig, Void, Integer> {

        private int mSubscription;

        public SwitchConfigTask(int subscription) {
            mSubscription = convertDefault2TC(subscription);
        }

        @Override
        protected Integer doInBackground(TrafficCorrectionConfig... params) {
            // Stays -1 if the manager throws, and onPostExecute reports that as failure.
            Integer ret = -1;
            TrafficCorrectionConfig config = params[0];
            try {
                Log.d(TAG, "test debug traffic SwitchConfigTask 000 resetConfig");
                ret = mTcMgr.setConfig(mSubscription,
                        config.mProvinceId,
                        config.mCityId,
                        config.mCarryId,
                        config.mBrandId,
                        config.mClosingDay);
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i(TAG, "SetConfig return " + result);
            if (result != 0) {
                Toast.makeText(mAppContext, mAppContext.getString(R.string.save_sim_info_error), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "test debug traffic SwitchConfigTask onPostExecute 111 ");
            } else {
                Log.d(TAG, "test debug traffic SwitchConfigTask onPostExecute 222 ");
                setConfigSim(mSubscription);
            }
        }
    }

    /**
     * One row of the SMS command table. toString joins the six fields in the same order
     * parseSimFile splits them.
     */
    public static class Setting{
        public String carrierName;
        public String carrierAddress;
        public String province;
        public String smsCall;
        public String smsNet;
        public String smsCharge;

        public Setting(String carrierName,String carrierAddress ,String province,String smsCall, String smsNet, String smsCharge){
            this.carrierName = carrierName;
            this.carrierAddress  = carrierAddress;
            this.province = province;
            this.smsCall = smsCall;
            this.smsNet = smsNet;
            this.smsCharge = smsCharge;
        }

        /**
         * Used by parseSimFile, which fills the fields only after the split check passes.
         */
        public Setting(){
        }

        @Override
        public String toString(){
            return carrierName + "," + carrierAddress + "," +
                province + "," +
            smsCall + "," + smsNet + "," + smsCharge;
        }
    }
}
