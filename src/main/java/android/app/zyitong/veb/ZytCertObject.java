/*
 * Holds one certificate: a type code, the encoded bytes and a length. The length is stored
 * separately and never checked against certBuffer.length, and the buffer is kept by reference.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 证书
 *
 */
public class ZytCertObject {

    /**
     *  证书类型
     */
    private int certType;

    /**
     * 证书内容
     */
    private byte[] certBuffer;
    /**
     * 证书长度
     */
    private int certLength;

    public ZytCertObject() {
    }

    @Override
    public String toString() {
        // Prints the certificate bytes as a decimal list via Arrays.toString, which grows long for
        // real certificates.
        return "ZytCertObject{" +
                "certType=" + certType +
                ", certBuffer=" + Arrays.toString(certBuffer) +
                ", certLength=" + certLength +
                '}';
    }


    public ZytCertObject(int certType, byte[] certBuffer, int certLength) {
        this.certType = certType;
        this.certBuffer = certBuffer;
        this.certLength = certLength;
    }

    public int getCertType() {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public byte[] getCertBuffer() {
        return certBuffer;
    }

    public void setCertBuffer(byte[] certBuffer) {
        this.certBuffer = certBuffer;
    }

    public int getCertLength() {
        return certLength;
    }

    public void setCertLength(int certLength) {
        this.certLength = certLength;
    }
}
