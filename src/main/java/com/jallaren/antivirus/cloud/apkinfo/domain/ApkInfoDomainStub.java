/*
 * Empty public class in the domain package; it declares no fields or methods.
 */
package com.jallaren.antivirus.cloud.apkinfo.domain;

public class ApkInfoDomainStub {
}
