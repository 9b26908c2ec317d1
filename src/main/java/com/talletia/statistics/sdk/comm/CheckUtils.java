package com.talletia.statistics.sdk.comm;

import com.talletia.statistics.sdk.GlobalInfo;

public class CheckUtils {

	public static boolean isEmpStr(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Waits up to 3 s (6 x 500 ms) for ZTEStatistics.init to finish; true once it has.
	 */
	public static boolean waitInitFin() {
		for (int i = 0; i < 6 && !GlobalInfo.initialized; i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		return GlobalInfo.initialized;
	}
}
