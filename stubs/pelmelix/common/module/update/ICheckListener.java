// Stand-in for the security-engine SDK's listener of an engine update check.
package pelmelix.common.module.update;

public interface ICheckListener {
    void onCheckStarted();

    void onCheckFinished(CheckResult result);

    void onCheckEvent(int errorCode);

    void onCheckCanceled();
}
