// Stand-in for the security-engine SDK's smart SMS check. The maker's SMS model and cloud are not available: no message is found to be blocked.
package pelmelix.common.module.intelli_sms;

import android.content.Context;

import pelmelix.common.SmsEntity;
import pelmelix.common.creator.BaseManagerC;

public class IntelliSmsManager extends BaseManagerC {
    @Override
    public void onCreate(Context context) {
    }

    public void init() {
    }

    public IntelliSmsCheckResult checkSms(SmsEntity sms, boolean useNetwork) {
        return new IntelliSmsCheckResult(false, IntelliSmsCheckResult.CONTENT_TYPE_UNKNOWN);
    }

    public void destroy() {
    }
}
