/*
 * Holds the settings for a device personalization step: the device name, the admin and user PINs
 * with their maximum retry counts, and a file creation rights value. It is a plain holder with no
 * Parcel support, and its arrays are stored by reference.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 设备个性化初始化信息结构体
 */

public class ZytPersonalInitInfo {
    private byte[] devName;                 //个性化设备名称
    private byte[] adminPin;                //个性化管理员密钥
    private byte[] userPin;                //用户密钥
    private int adminPinMaxRetries;          //管理员重试次数
    private int userPinMaxRetries;          //用户重试次数
    /**
     * Not set by either constructor; only setCreateFileRights assigns it.
     */
    private int createFileRights;

    /**
     * Lists every field except createFileRights.
     */
    @Override
    public String toString() {
        return "ZytPersonalInitInfo{" +
                "devName=" + Arrays.toString(devName) +
                ", adminPin=" + Arrays.toString(adminPin) +
                ", userPin=" + Arrays.toString(userPin) +
                ", adminPinMaxRetries=" + adminPinMaxRetries +
                ", userPinMaxRetries=" + userPinMaxRetries +
                '}';
    }

    /**
     * Each PIN is followed by its retry limit: adminPin, adminPinMaxRetries, userPin,
     * userPinMaxRetries. This differs from the field order. createFileRights is not set here and
     * stays 0.
     */
    public ZytPersonalInitInfo(byte[] devName, byte[] adminPin, int adminPinMaxRetries, byte[] userPin, int userPinMaxRetries) {
        this.devName = devName;
        this.adminPin = adminPin;
        this.userPin = userPin;
        this.adminPinMaxRetries = adminPinMaxRetries;
        this.userPinMaxRetries = userPinMaxRetries;
    }

    public ZytPersonalInitInfo() {
    }

    public int getCreateFileRights() {
        return createFileRights;
    }

    public void setCreateFileRights(int createFileRights) {
        this.createFileRights = createFileRights;
    }

    public byte[] getDevName() {
        return devName;
    }

    public void setDevName(byte[] devName) {
        this.devName = devName;
    }

    public byte[] getAdminPin() {
        return adminPin;
    }

    public void setAdminPin(byte[] adminPin) {
        this.adminPin = adminPin;
    }

    public byte[] getUserPin() {
        return userPin;
    }

    public void setUserPin(byte[] userPin) {
        this.userPin = userPin;
    }

    public int getAdminPinMaxRetries() {
        return adminPinMaxRetries;
    }

    public void setAdminPinMaxRetries(int adminPinMaxRetries) {
        this.adminPinMaxRetries = adminPinMaxRetries;
    }

    /**
     * These accessors use a lowercase user, getuserPinMaxRetries and setuserPinMaxRetries, unlike
     * the admin pair.
     */
    public int getuserPinMaxRetries() {
        return userPinMaxRetries;
    }

    public void setuserPinMaxRetries(int userPinMaxRetries) {
        this.userPinMaxRetries = userPinMaxRetries;
    }
}
