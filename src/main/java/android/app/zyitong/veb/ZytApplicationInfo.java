/*
 * Mutable holder for one application's description: a type value, a name as raw bytes, and the
 * maximum counts of asymmetric key pair containers and certificates. Values come in through the
 * constructor, update or the setters, and toString prints the name bytes as numbers via
 * Arrays.toString.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 有关应用的基本信息
 *
 */
public class ZytApplicationInfo  {

    /**
     * 本应用的所有片上存储空间类型的聚合
     */
    private int applicationType;
    /**
     *应用名称
     */
    private byte[] applicationName;
    /**
     *应用分配的非对称密钥对容器最大数量
     */
    private int asymKeyPairNum;
    /**
     *应用分配的证书对象最大数量
     */
    private int certNum;

    public ZytApplicationInfo() {
    }

    public ZytApplicationInfo(int applicationType, byte[] applicationName, int asymKeyPairNum, int certNum) {
        this.applicationType = applicationType;
        // The array is stored by reference, so later changes to the caller's array show through
        // here.
        this.applicationName = applicationName;
        this.asymKeyPairNum = asymKeyPairNum;
        this.certNum = certNum;
    }

    /**
     * Replaces all four fields in one call, so an existing object can be refilled without
     * allocating a new one.
     */
    public void update(int applicationType, byte[] applicationName, int asymKeyPairNum, int certNum) {
        this.applicationType = applicationType;
        this.applicationName = applicationName;
        this.asymKeyPairNum = asymKeyPairNum;
        this.certNum = certNum;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(int applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(byte[] applicationName) {
        this.applicationName = applicationName;
    }

    public int getAsymKeyPairNum() {
        return asymKeyPairNum;
    }

    public void setAsymKeyPairNum(int asymKeyPairNum) {
        this.asymKeyPairNum = asymKeyPairNum;
    }

    public int getCertNum() {
        return certNum;
    }

    public void setCertNum(int certNum) {
        this.certNum = certNum;
    }

    @Override
    public String toString() {
        // A null name prints as null.
        return "ZytApplicationInfo{" +
                "applicationType=" + applicationType +
                ", applicationName=" + Arrays.toString(applicationName) +
                ", asymKeyPairNum=" + asymKeyPairNum +
                ", certNum=" + certNum +
                '}';
    }
}
