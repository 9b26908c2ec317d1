/*
 * Snapshot of one counter-signature: the constructor wraps the entry's signer certificate in a new
 * TTSignatureCertificate and keeps its signing time, which orders instances.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.CounterSignatureEntry;

import java.util.Date;

/**
 * 一个数字签名的信息：签名者证书和签名时间；按签名时间排序，无签名时间的在前
 */
public class TTCounterSignatureInfo implements Comparable<TTCounterSignatureInfo> {
    private TTSignatureCertificate signerCertificate;

    private Date signingTime;

    public TTCounterSignatureInfo(CounterSignatureEntry entry) {
        this.signerCertificate = new TTSignatureCertificate(entry.getSignerCertificate());
        this.signingTime = entry.getSigningTime();
    }

    /** 数字签名者证书 */
    public TTSignatureCertificate getSignerCertificate() {
        return signerCertificate;
    }

    /** 签名时间，可能为空 */
    public Date getSigningTime() {
        return signingTime;
    }

    @Override
    public int compareTo(TTCounterSignatureInfo other) {
        // A missing time counts as 0, the epoch, so it ties with a signature made exactly then;
        // e.g. null versus 1000 ms gives Long.compare(0, 1000) = -1.
        long mine = signingTime == null ? 0 : signingTime.getTime();
        long theirs = other.signingTime == null ? 0 : other.signingTime.getTime();
        return Long.compare(mine, theirs);
    }
}
