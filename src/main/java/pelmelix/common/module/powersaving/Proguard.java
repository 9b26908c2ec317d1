/*
 * Calls setPowerSavingConfig with a null config and false, then three battery-helper getters, so
 * these members are referenced from code; every result is ignored.
 */
package pelmelix.common.module.powersaving;

import pelmelix.common.creator.ManagerCreatorC;

public final class Proguard {

	public void callAllMethods() {
		PowerSavingManager manager = ManagerCreatorC
				.getManager(PowerSavingManager.class);
		manager.setPowerSavingConfig(null, false);

		IBatteryInfoHelper batteryInfoHelper = manager.getBatteryInfoHelper();
		batteryInfoHelper.getMaxPowerUseHours();
		batteryInfoHelper.getCallRemainHours();
		batteryInfoHelper.getContinueRemainHours();
	}
}
