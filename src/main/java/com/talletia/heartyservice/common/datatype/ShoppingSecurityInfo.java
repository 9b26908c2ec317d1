/*
 * Mutable holder of three public strings: package name, app name, md5.
 */
package com.talletia.heartyservice.common.datatype;

public class ShoppingSecurityInfo {
	public String packageName;
	public String appName;
	public String md5;
}
