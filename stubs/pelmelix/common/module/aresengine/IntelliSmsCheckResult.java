// Stand-in for the security-engine SDK's verdict on a message from the blocking engine's SMS checker: no finding, or a charging message.
package pelmelix.common.module.aresengine;

public class IntelliSmsCheckResult {
    public static final int SUGGESTION_NONE = 0;
    public static final int SUGGESTION_CHARGING = 1;

    public final int suggestion;

    public IntelliSmsCheckResult(int suggestion) {
        this.suggestion = suggestion;
    }

    @Override
    public String toString() {
        return "IntelliSmsCheckResult{suggestion=" + suggestion + "}";
    }
}
