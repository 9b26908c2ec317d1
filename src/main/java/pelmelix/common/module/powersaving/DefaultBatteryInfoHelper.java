/*
 * Fallback battery estimator that reports 0 hours for every estimate.
 */
package pelmelix.common.module.powersaving;

class DefaultBatteryInfoHelper implements IBatteryInfoHelper {

	@Override
	public double getMaxPowerUseHours() {
		return 0;
	}

	@Override
	public double getCallRemainHours() {
		return 0;
	}

	@Override
	public double getContinueRemainHours() {
		return 0;
	}

	@Override
	public double getStayRemainHours() {
		return 0;
	}

}
