// Stand-in for the security-engine SDK's listener of a traffic correction; each callback does nothing unless overridden.
package pelmelix.bg.module.network;

public abstract class ITrafficCorrectionListener {
    public void onProfileNotify(int simIndex, ProfileInfo profileInfo) {
    }

    /** The host app is to send queryCode by SMS to queryPort and hand the reply to analysisSMS. */
    public void onNeedSmsCorrection(int simIndex, String queryCode, String queryPort) {
    }

    public void onTrafficInfoNotify(int simIndex, int trafficClass, int subClass, long kBytes) {
        onTrafficInfoNotify(simIndex, trafficClass, subClass, (int) kBytes);
    }

    public void onTrafficInfoNotify(int simIndex, int trafficClass, int subClass, int kBytes) {
    }

    public void onCorrectionResult(int simIndex, int ret) {
    }

    public void onError(int simIndex, int errorCode) {
    }

    public void onVerifyPhoneNumber(int simIndex, int resultCode) {
    }
}
