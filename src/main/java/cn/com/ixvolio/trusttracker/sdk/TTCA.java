/*
 * Wraps a CaCollectionEntry and exposes its name and X.509 certificate by delegating each call to
 * it; a null entry makes both getters throw NullPointerException.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.CaCollectionEntry;

import java.security.cert.X509Certificate;

/**
 * 证书注册机构信息
 */
public class TTCA {
    private CaCollectionEntry entry;

    public TTCA(CaCollectionEntry entry) {
        this.entry = entry;
    }

    /** 注册机构名称 */
    public String getName() {
        return entry.getName();
    }

    public X509Certificate getCertificate() {
        return entry.getCertificate();
    }
}
