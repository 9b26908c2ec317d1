/*
 * Lists the ad sources the app tells apart, one constant each.
 */
package com.talletia.heartyservice.ads;

public enum AdEnum {
	INMOBI, DRARINO, YITONG, JC_INTER,
}
