/*
 * Holds two permission names as compile-time string constants in the android.permission namespace.
 */
package com.talletia.heartyservice.common.contant;

public class Permission {

	public static final String ZTE_HEARTYSERVICE_MANAGEMENT = "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT";
	public static final String ZTE_MANAGE_NOTIFICATION = "android.permission.ZTE_MANAGE_NOTIFICATION";
}
