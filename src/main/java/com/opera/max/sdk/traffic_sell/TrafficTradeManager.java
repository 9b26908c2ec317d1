/*
 * Connects to a remote traffic-selling service and gives the record screen and other callers one
 * main-thread listener for its results. bindService binds by explicit package and class. On
 * connection the stub is stored and a remote listener is registered, and only from then on do
 * fetchProducts, buyTraffic and fetchHistory reach the service. Each remote callback and each
 * connect or disconnect is posted to the main looper and then passed to mTradeListener.
 * setListener must therefore be called before binding, because the posted runnables call
 * mTradeListener directly.
 */
package com.opera.max.sdk.traffic_sell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

class TrafficTradeManager {
    private static final String TAG = "TrafficTradeManager";

    /**
     * This is non-null only between onServiceConnected and onServiceDisconnected. isServiceBound
     * tests this field, not mBound.
     */
    private ITrafficSellService mService;
    private TradeListener mTradeListener;
    private static final String TRAFFIC_SELL_SERVICE_INTENT_ACTION = "com.opera.max.sdk.traffic_sell.TrafficSellService";
    private static final String TRAFFIC_SELL_SERVICE_CLASS_NAME = "com.opera.max.sdk.traffic_sell.TrafficSellService";
    private final Context mAppContext;
    private String mServicePackage;
    /**
     * Set when bindService succeeds, which can be before the connection arrives. unbindService
     * therefore releases the binding even if the service never connected, and only once.
     */
    private boolean mBound;

    /**
     * Remote callbacks arrive on binder threads, and posting to this main-looper handler lets
     * listeners update views.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public TrafficTradeManager(Context context) {
        mAppContext = context;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected name=" + name.getClassName());
            // Events are handled only for the expected service class name. Other names are only
            // logged.
            if (name.getClassName().equals(TRAFFIC_SELL_SERVICE_CLASS_NAME)) {
                mService = ITrafficSellService.Stub.asInterface(service);
                try {
                    // A failed registration is only logged. Connection is still reported, but no
                    // result callbacks will come from this service.
                    mService.registerSellListener(mRemoteListener);
                } catch (RemoteException e) {
                    Log.e(TAG, "" + e.getMessage());
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTradeListener.onServiceConnected();
                    }
                });

            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected name=" + name.getClassName());
            if (name.getClassName().equals(TRAFFIC_SELL_SERVICE_CLASS_NAME)) {
                try {
                    mService.unregisterSellListener(mRemoteListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mService = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTradeListener.onServiceDisconnected();
                    }
                });
            }
        }
    };

    public void setListener(TradeListener listener) {
        mTradeListener = listener;
    }

    public boolean isServiceBound() {
        Log.i(TAG, "isServiceBound___mService=" + mService);
        return (mService != null);
    }


    public String getServicePackage() {
        return mServicePackage;
    }

    /**
     * Returns true without binding again once connected. Binding uses BIND_AUTO_CREATE. Both a
     * false return from the context and any thrown exception give false and leave mServicePackage
     * and mBound unchanged.
     */
    public boolean bindService(String targetPackage) {
        Log.i(TAG, "bindService___targetPackage=" + targetPackage);
        boolean result = true;
        if (!isServiceBound()) {
            try {
                if (!mAppContext.bindService(getSavingServiceIntent(targetPackage), mConnection, Context.BIND_AUTO_CREATE)) {
                    Log.e(TAG, "bindSavingService failed");
                    result = false;
                } else {
                    mServicePackage = targetPackage;
                    mBound = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "bindSavingService failed with exception");
                result = false;
            }
        }
        Log.i(TAG, "bindService____result=" + result);
        return result;
    }

    public void unbindService() {
        if (mBound) {
            mAppContext.unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Both action and explicit component are set, so only the named class in the target package
     * can match.
     */
    private Intent getSavingServiceIntent(String targetPackage) {
        Intent intent = new Intent(TRAFFIC_SELL_SERVICE_INTENT_ACTION);
        intent.setClassName(targetPackage,TRAFFIC_SELL_SERVICE_CLASS_NAME);
        return intent;
    }

    private ISellListener mRemoteListener = new ISellListener.Stub() {
        @Override
        public void onFetchProducts(final int err_code,final ProductList product_list) throws RemoteException {
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   mTradeListener.onFetchProducts(err_code, product_list);
               }
           });
        }

        @Override
        public void onBuy(final int err_code,final String trade_no) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTradeListener.onBuy(err_code);
                }
            });
        }

        @Override
        public void onFetchHistory(final int err_code,final HistoryOrderList history_order_list) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTradeListener.onFetchHistory(err_code, history_order_list);
                }
            });
        }
    };

    /**
     * Returns false when no service is connected or the remote call throws. Otherwise it returns
     * the service's own answer, and the products themselves arrive later through onFetchProducts.
     */
    public boolean fetchProducts(String phoneNo) {
        Log.i(TAG, "fetchProducts_____phone=" + phoneNo);
        boolean result = false;
        if (isServiceBound()) {
            try {
               result = mService.fetchProducts(phoneNo);
            } catch (RemoteException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns false when no service is connected or the remote call throws. Otherwise it returns
     * the service's answer, and the outcome is later sent to the listener's onBuy.
     */
    public boolean buyTraffic(String phone,String pay_type,int flowType,String flowPeriod, double flowNum) {
        boolean result = true;
        if (!isServiceBound()){
            result = false;
        } else {
            try {
                result = mService.buyTraffic(phone,pay_type,flowType,flowPeriod,flowNum);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * When no service is connected this does nothing, so no onFetchHistory callback results from
     * the call. A remote failure is only printed.
     */
    public void fetchHistory(){
        if (isServiceBound()){
            try {
                mService.fetchHistory();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public interface TradeListener {
        void onServiceConnected();

        void onServiceDisconnected();

        void onFetchProducts(int err_code, ProductList product_list);

        void onFetchHistory(int err_code, HistoryOrderList history_order_list);

        void onBuy(int status);
    }


    /**
     * Result codes passed to listener callbacks. The record screen treats only SUCCESS as success.
     */
    public static class ErrCode{
        public static final int SUCCESS = 1000;
        public static final int FAILED = 1002;
        public static final int PAY_ONGOING = 2000;
        public static final int PAY_FAILED = 2001;
        public static final int PAY_CANCELED = 2002;
    }

    /**
     * Order status codes. The record list gives FINISHED and CLOSED their own status colours.
     */
    public static class OrderCode{
        public static final int ORDER_STATUS_WAITING_PAY = 100; //等待支付
        public static final int ORDER_STATUS_PAYING = 101;// 支付进行中
        public static final int ORDER_STATUS_WAITING_RECHARGE = 200;//等待充值
        public static final int ORDER_STATUS_RECHARGING = 201;//充值进行中
        public static final int ORDER_STATUS_WAITING_REFUND = 300;//等待退款
        public static final int ORDER_STATUS_REFUNDING = 301;//退款进行中
        public static final int ORDER_STATUS_FINISHED = 400;//交易完成
        public static final int ORDER_STATUS_CLOSED = 401;//交易关闭
    }

    public static class Constant{
        public static String ALIPAY = "alipay";
        public static String WXPAY = "weixin";
    }
}
