// Stand-in for the security-engine SDK's fake-base-station monitor. The detection needs the maker's radio-side engine and cloud, which are not available: no fake station is ever seen and every message is "unknown".
package pelmelix.common.module.optimus;

import android.content.Context;

import pelmelix.common.SmsEntity;
import pelmelix.common.creator.BaseManagerC;

public class OptimusManager extends BaseManagerC {
    @Override
    public void onCreate(Context context) {
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public SMSCheckerResult checkSms(SmsEntity sms, boolean useCloud) {
        return new SMSCheckerResult();
    }

    /** When a fake base station was last seen, 0 for never. */
    public long getFakeBSLastTime() {
        return 0L;
    }
}
