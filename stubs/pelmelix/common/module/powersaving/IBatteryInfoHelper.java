// Stand-in for the security-engine SDK's battery estimates (hours of use left by kind of use).
package pelmelix.common.module.powersaving;

public interface IBatteryInfoHelper {
    double getMaxPowerUseHours();

    double getCallRemainHours();

    double getContinueRemainHours();

    double getStayRemainHours();
}
