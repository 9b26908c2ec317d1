// Stand-in for the security-engine SDK's listener of a Wi-Fi DNS and phishing check.
package pelmelix.bg.module.wifidetect;

public interface IWifiDetectListener {
    void onResult(int result);
}
