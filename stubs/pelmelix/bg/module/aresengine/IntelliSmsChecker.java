// Stand-in for the security-engine SDK's message checker (charging and spam messages). The maker's SMS model is not available: no message is found to be a charging one.
package pelmelix.bg.module.aresengine;

import pelmelix.common.module.aresengine.IntelliSmsCheckResult;
import pelmelix.common.module.aresengine.SmsEntity;

public class IntelliSmsChecker {
    public IntelliSmsCheckResult check(SmsEntity sms) {
        return new IntelliSmsCheckResult(IntelliSmsCheckResult.SUGGESTION_NONE);
    }

    public boolean isChargingSms(SmsEntity sms) {
        return false;
    }
}
