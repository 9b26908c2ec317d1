/*
 * Five constants with no fields or methods; ordinal() follows declaration order.
 */
package com.talletia.heartyservice.common.datatype;

public enum SpeedType {
	ONKEYSPEED, RUNNINGAPP, GARBAGECLEARED, AUTORUNAPP, BACKGROUNDAUTORUNAPP;

}
