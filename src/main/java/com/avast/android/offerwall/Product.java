package com.avast.android.offerwall;

/**
 * This enum represents all possible product the given offerwall instance can have set inside it.
 */
public enum Product {

	AMS(15),
	ABS(30),
	AGF(17),
	ASL(18),
	UNKNOWN(Integer.MAX_VALUE);

	/**
	 * Must match the codes in valueOf(int), or the lookup and the constants will disagree.
	 */
	public final int mIPMCode;

	Product(int ipmCode) {
		mIPMCode = ipmCode;
	}

	/**
	 * Any code that is not listed, including UNKNOWN's own code, maps to UNKNOWN.
	 */
	public static Product valueOf(int IPMCode) {
		Product resultProduct;
		switch (IPMCode) {
			case 15:
				resultProduct = AMS;
				break;
			case 30:
				resultProduct = ABS;
				break;
			case 17:
				resultProduct = AGF;
				break;
			case 18:
				resultProduct = ASL;
				break;
			default:
				resultProduct = UNKNOWN;
				break;
		}

		return resultProduct;
	}
}
