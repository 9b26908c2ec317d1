// Stand-in for the security-engine SDK's call and message blocking manager: it keeps the host app's factory, one named interceptor (with its data handler) per kind of traffic, and the SMS checker.
package pelmelix.bg.module.aresengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.HashMap;
import java.util.Map;

import pelmelix.bg.creator.BaseManagerB;
import pelmelix.common.module.aresengine.IEntityConverter;
import pelmelix.common.module.aresengine.SmsEntity;

public class AresEngineManager extends BaseManagerB {
    public static final String INCOMING_SMS = "incoming_sms";

    /** One kind of traffic ("incoming_sms", "incoming_call", ...). */
    public static class Interceptor {
        private final DataHandler mDataHandler = new DataHandler();

        public DataHandler dataHandler() {
            return mDataHandler;
        }
    }

    private final Map<String, Interceptor> mInterceptors = new HashMap<String, Interceptor>();
    private final IntelliSmsChecker mSmsChecker = new IntelliSmsChecker();
    private Context mContext;
    private volatile AresEngineFactor mFactor;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public void setAresEngineFactor(AresEngineFactor factor) {
        mFactor = factor;
    }

    public IntelliSmsChecker getIntelligentSmsChecker() {
        return mSmsChecker;
    }

    public synchronized Interceptor findInterceptor(String name) {
        Interceptor interceptor = mInterceptors.get(name);
        if (interceptor == null) {
            interceptor = new Interceptor();
            mInterceptors.put(name, interceptor);
            if (INCOMING_SMS.equals(name)) {
                listenForSms(interceptor.dataHandler());
            }
        }
        return interceptor;
    }

    /** Hands every received message, as the host app's record when it has a converter, to the handler. */
    private void listenForSms(final DataHandler handler) {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (messages == null || messages.length == 0 || messages[0] == null) {
                    return;
                }
                StringBuilder body = new StringBuilder();
                for (SmsMessage message : messages) {
                    body.append(message.getMessageBody());
                }
                SmsEntity sms = new SmsEntity();
                sms.phonenum = messages[0].getOriginatingAddress();
                sms.body = body.toString();
                sms.date = messages[0].getTimestampMillis();
                sms.type = 1;
                AresEngineFactor factor = mFactor;
                IEntityConverter converter = factor == null ? null : factor.getEntityConverter();
                SmsEntity data = converter == null ? sms : converter.<SmsEntity>convert(sms);
                handler.sendData(data, 0, 0);
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }
}
