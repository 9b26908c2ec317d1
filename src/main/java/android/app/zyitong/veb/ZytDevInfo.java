/*
 * Describes a crypto device: byte arrays for version, manufacturer, issuer, label, serial number
 * and a reserved area, plus strings naming the supported symmetric, asymmetric and hash
 * algorithms. It is filled by the nine-argument constructor, update or the setters, all of which
 * store arrays by reference. A separate Version object holds a major and a minor byte; it is
 * created with the object and cannot be replaced.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 设备信息定义
 */
public class ZytDevInfo {

    /**
     * Distinct from the Version field below despite the similar name: this one is a byte array set
     * through the constructor and setters.
     */
    private byte[] version;// 设备版本
    private byte[] manufacturer;// 制造商名称
    private byte[] issuer;// 发行商名称
    private byte[] label;// 设备标签
    private byte[] serialNumber;// 序列号
    private String algSymCap;// 支持的分组加密算法标识
    private String algAsymCap;// 支持的非对称算法标识
    private String algHashCap;// 支持的杂凑算法标识
    private byte[] reserved;  // 保留扩展
    /**
     * Final and created eagerly, so it is never null; its bytes start at 0, nothing in this class
     * changes them, and only code inside this class can name its type.
     */
    public final IZytVersion Version = new IZytVersion(); // 设备硬件版本号

    public ZytDevInfo() {
    }

    public ZytDevInfo(byte[] version, byte[] manufacturer, byte[] issuer, byte[] label, byte[] serialNumber, String algSymCap, String algAsymCap, String algHashCap, byte[] reserved) {
        this.version = version;
        this.manufacturer = manufacturer;
        this.issuer = issuer;
        this.label = label;
        this.serialNumber = serialNumber;
        this.algSymCap = algSymCap;
        this.algAsymCap = algAsymCap;
        this.algHashCap = algHashCap;
        this.reserved = reserved;
    }

    /**
     * Replaces all nine fields at once and leaves the final Version object as it is.
     */
    public void update(byte[] version, byte[] manufacturer, byte[] issuer, byte[] label, byte[] serialNumber, String algSymCap,
                       String algAsymCap, String algHashCap, byte[] reserved) {
        this.version = version;
        this.manufacturer = manufacturer;
        this.issuer = issuer;
        this.label = label;
        this.serialNumber = serialNumber;
        this.algSymCap = algSymCap;
        this.algAsymCap = algAsymCap;
        this.algHashCap = algHashCap;
        this.reserved = reserved;
    }

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public byte[] getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(byte[] manufacturer) {
        this.manufacturer = manufacturer;
    }

    public byte[] getIssuer() {
        return issuer;
    }

    public void setIssuer(byte[] issuer) {
        this.issuer = issuer;
    }

    public byte[] getLabel() {
        return label;
    }

    public void setLabel(byte[] label) {
        this.label = label;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAlgSymCap() {
        return algSymCap;
    }

    public void setAlgSymCap(String algSymCap) {
        this.algSymCap = algSymCap;
    }

    public String getAlgAsymCap() {
        return algAsymCap;
    }

    public void setAlgAsymCap(String algAsymCap) {
        this.algAsymCap = algAsymCap;
    }

    public String getAlgHashCap() {
        return algHashCap;
    }

    public void setAlgHashCap(String algHashCap) {
        this.algHashCap = algHashCap;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        // Version prints through Object.toString, so it shows a class name and hash code rather
        // than the major and minor bytes.
        return "ZytDevInfo{" +
                "version=" + Arrays.toString(version) +
                ", manufacturer=" + Arrays.toString(manufacturer) +
                ", issuer=" + Arrays.toString(issuer) +
                ", label=" + Arrays.toString(label) +
                ", serialNumber=" + Arrays.toString(serialNumber) +
                ", algSymCap='" + algSymCap + '\'' +
                ", algAsymCap='" + algAsymCap + '\'' +
                ", algHashCap='" + algHashCap + '\'' +
                ", reserved=" + Arrays.toString(reserved) +
                ", Version=" + Version +
                '}';
    }

    /**
     * A non-static inner class, so each instance is tied to the ZytDevInfo that created it.
     */
    private class IZytVersion {
        public byte major, minor;
    }
}
