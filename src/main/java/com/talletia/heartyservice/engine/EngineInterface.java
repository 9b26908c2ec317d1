/*
 * Abstract entry point for the security engine, shared as one lazily created TencentEngine that is
 * initialized with the application as soon as it is built. It declares Wi-Fi security checks
 * through WifiCheckManager, fake base station monitoring, SMS fraud checks and reporting, and
 * phone number location lookup. It also hands out a TrafficCorrection object that is held only
 * weakly and is rebuilt when it has been collected.
 */
package com.talletia.heartyservice.engine;

import android.app.Application;

import com.talletia.heartyservice.engine.tencent.TencentEngine;
import com.talletia.heartyservice.engine.tencent.traffic.TrafficCorrection;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 腾讯引擎的入口类
 *
 */
public abstract class EngineInterface {

    /**
     * Created and initialized together inside the synchronized getInstance, so no caller ever sees
     * an engine whose init has not run.
     */
    private static EngineInterface sInstance = null;

    /**获取引擎实例
     * 
     * @return 引擎
     */
    public synchronized static EngineInterface getInstance() {
        if (sInstance == null) {
            sInstance = new TencentEngine();
            sInstance.init(HeartyServiceApp.getApplication());
        }
        return sInstance;
    }

    // ///////////WIFI安全/////////////////////
    public interface WifiCheckManager {
        /**
         * Values repeat across groups: 1 means NETWORK_AVAILABLE, KEY_NONE and ARP_OK alike. A
         * result can only be read against the item that was checked.
         */
        public static final int NETWORK_NOT_AVAILABLE_APPROVE = 0x0003;
        public static final int NETWORK_NOT_AVAILABLE = 0x0002;
        public static final int NETWORK_AVAILABLE = 0x0001;
        public static final int KEY_NONE = 0x0001;
        public static final int WEP_KEY = 0x0002;
        public static final int PSK_KEY = 0x0003;
        public static final int EAP_KEY = 0x0004;
        public static final int ARP_OK = 0x0001;
        public static final int ARP_FAKE = 0x0002;
        public static final int ARP_ERROR = 0x0003;

        /**
         * Cloud check results run from 1 to 4, separate from the local check codes above.
         */
        public static final int CLOUD_CHECK_NETWORK_ERROR = 1;
        public static final int CLOUD_CHECK_NO_FAKE = 2;
        public static final int CLOUD_CHECK_DNS_FAKE = 3;
        public static final int CLOUD_CHECK_FISHING_FAKE = 4;

        /**
         * These are distinct single bits, so they can be OR-ed into a checkStateMask; for example,
         * NETWORK_STATE | DNS_STATE gives 0x5.
         */
        public static final int NETWORK_STATE = 0x00000001;
        public static final int KEY_STATE = 0x00000002;
        public static final int DNS_STATE = 0x00000004;
        public static final int ARP_STATE = 0x00000008;

        // 释放单次独立资源
        void free();
        
        /**
         * 本地判断网络安全
         * 
         * @param checkStateMask
         *            请根据需求，填入待判断项 (例如：若同时进行网络类型检查和DNS检查，可
         *            设置NETWORK_STATE | DNS_STATE)
         * @return 见NETWORK_AVAILABLE/NETWORK_NOT_AVAILABLE等定义值
         */
        public int checkWifiSecurity(int checkStateMask);
    }

    /**
     * 返回绑定的BSSID安全类
     */
    public abstract WifiCheckManager getWifiCheckManager();

    /**
     * Held weakly, so the correction object can be collected once no caller keeps a strong
     * reference to it.
     */
    private WeakReference<TrafficCorrectionAPI> mTrafficCorrectionAPI
            = new WeakReference<TrafficCorrectionAPI>(null);

    /**
     * When the weak reference has been cleared, a new TrafficCorrection is created and stored. The
     * method returns a strong reference so the object stays alive while the caller uses it.
     */
    public synchronized TrafficCorrectionAPI getTrafficCorrection() {
        TrafficCorrectionAPI correction = mTrafficCorrectionAPI.get();
        if (correction == null) {
            correction = new TrafficCorrection();
            this.mTrafficCorrectionAPI = new WeakReference<TrafficCorrectionAPI>(correction);
        }
        return correction;
    }

   /**
    * 启动假基站监控
    */
   public abstract void startFakeBSMonitor();
   
   public abstract boolean checkFakeBS();
   /**
    * 停止假基站监控
    */
   public abstract void stopFakeBSMonitor();
   
   /**
    * Pairs a sender number with its message body. It is the element type of the list passed to
    * reportSms.
    */
   public static class SMSInfo{
       public String num;
       public String body;
       public SMSInfo(String num,String body){
           this.num=num;
           this.body=body;
       }
   }
    /**
     * 判断是否是基站类短信
     * @param num 短信号码
     * @param message 短信内容
     * @return bool型，是否是疑似欺诈信息
     */
    public abstract boolean isFakeBSSms(String num,String message);
     /**
      * 短信上报接口
      * @param smsList 要上报的短信列表
      * @return bool型，上报是否成功
      */
     public abstract boolean reportSms(List<SMSInfo> smsList);
   
    /**
     * 电话号码归属地查询
     * 
     * @param num 待查找的号码
     * @return 电话号码归属地
     */
    public abstract String getLocation(String num);

    /**
    * 初始化引擎
    */
    public abstract void init(Application mApp);

   public abstract int intelliCheckSms(String num, String message, boolean isReject);
}
