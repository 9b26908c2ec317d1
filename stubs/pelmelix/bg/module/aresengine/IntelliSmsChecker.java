// Stand-in for the security-engine SDK's message checker (charging messages). The maker's SMS model and rule set are not here: a message is read as a charging one when its text names both a sum of money and a fee or subscription; any other text is no finding.
package pelmelix.bg.module.aresengine;

import java.util.regex.Pattern;

import pelmelix.common.module.aresengine.IntelliSmsCheckResult;
import pelmelix.common.module.aresengine.SmsEntity;

public class IntelliSmsChecker {
    /** A sum of money: a number with a currency sign before it or a currency after it. */
    private static final Pattern SUM = Pattern.compile(
            "[¥$€£]\\s*\\d|\\d\\s*(元|角|(yuan|rmb|usd|eur|dollars?|euros?)(?![a-z]))", Pattern.CASE_INSENSITIVE);
    /** A word of charging or subscribing. */
    private static final Pattern CHARGE = Pattern.compile(
            "扣费|资费|信息费|收费|订购|定制|包月|charge|fee|billed|deducted|subscri", Pattern.CASE_INSENSITIVE);

    public IntelliSmsCheckResult check(SmsEntity sms) {
        return new IntelliSmsCheckResult(isChargingSms(sms)
                ? IntelliSmsCheckResult.SUGGESTION_CHARGING : IntelliSmsCheckResult.SUGGESTION_NONE);
    }

    public boolean isChargingSms(SmsEntity sms) {
        String body = sms == null ? null : sms.body;
        return body != null && SUM.matcher(body).find() && CHARGE.matcher(body).find();
    }
}
