/*
 * Parcelable value object describing one file job: source and destination paths, crypt type,
 * direction, business ID, priority, and whether the source is deleted afterwards. BaseCryptService
 * reads isEncrypt to choose the buffer hook and wraps the instance in a CryptTask. Because equals
 * is not overridden, cancelling and callback lookup find a job only through the same instance.
 * Parcel fields are written and read in one fixed order.
 */
package android.app.filecrypt.zyt.services;

import android.app.filecrypt.zyt.BusinessIDConfig;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件加解密的任务项，提供基本信息
 *
 */
public class CryptWork implements Parcelable {

    /**
     * 源文件，包括绝对路径+名称
     */
    private String srcPath = null;
    /**
     * 目标文件，包括绝对路径+名称
     */
    private String dstPath = null;

    /**
     * Field defaults apply to the no-argument constructor: type from BusinessIDConfig, decrypt,
     * business ID 102, priority 0 and delete source true; the short path constructors use priority
     * 1 instead.
     */
    private int cryptType = BusinessIDConfig.DEFAULT_CRYPT_TYPE;
    /**
     * 是否为加密，默认为解密
     */
    private boolean isEncrypt = false;
    /**
     * 业务号
     */
    private int businessId = 102;
    /**
     * 优先级
     */
    private int priority = 0;

    /**
     * 加解密完成后是否删除源文件
     */
    private boolean isDeleteSrc = true;

    /**
     * 普通构造函数
     */
    public CryptWork() {
    }

    /**
     * Parcelable反序列化
     */
    protected CryptWork(Parcel in) {
        // Reads must follow writeToParcel's order exactly: two strings, then type, direction flag,
        // business ID, priority and delete flag. A flag becomes true only when the int read is 1.
        srcPath = in.readString();
        dstPath = in.readString();
        cryptType = in.readInt();
        isEncrypt = in.readInt() == 1;
        businessId = in.readInt();
        priority = in.readInt();
        isDeleteSrc = in.readInt() == 1;
    }

    /**
     * Parcelable序列化
     */
    public static final Creator<CryptWork> CREATOR = new Creator<CryptWork>() {
        @Override
        public CryptWork createFromParcel(Parcel in) {
            return new CryptWork(in);
        }

        @Override
        public CryptWork[] newArray(int size) {
            return new CryptWork[size];
        }
    };

    /**
     * 加解密完成后删除源文件
     *
     * @param srcPath     源文件
     * @param dstPath     目标文件
     * @param cryptType   加解密类型
     * @param isEncrypt   是否为加密
     * @param businessId  业务号
     * @param priority    任务优先级
     */
    public CryptWork(String srcPath, String dstPath, int cryptType, boolean isEncrypt,
                     int businessId, int priority) {
        // The six-argument form always sets the source to be deleted; use the seven-argument form
        // to keep the source.
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.cryptType = cryptType;
        this.isEncrypt = isEncrypt;
        this.businessId = businessId;
        this.priority = priority;
        this.isDeleteSrc = true;
    }

    /**
     * @param srcPath      源文件
     * @param dstPath      目标文件
     * @param cryptType    加解密类型
     * @param isEncrypt    是否为加密
     * @param businessId   业务号
     * @param priority     任务优先级
     * @param isDeleteSrc  加解密完成后是否删除源文件
     */
    public CryptWork(String srcPath, String dstPath, int cryptType, boolean isEncrypt,
                     int businessId, int priority, boolean isDeleteSrc) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.cryptType = cryptType;
        this.isEncrypt = isEncrypt;
        this.businessId = businessId;
        this.priority = priority;
        this.isDeleteSrc = isDeleteSrc;
    }

    /**
     * @param srcPath     源文件
     * @param dstPath     目标文件
     * @param isEncrypt   是否为加密
     */
    public CryptWork(String srcPath, String dstPath, boolean isEncrypt) {
        // Fixed defaults: type from BusinessIDConfig, business ID 102, priority 1 and delete
        // source true.
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.cryptType = BusinessIDConfig.DEFAULT_CRYPT_TYPE;
        this.isEncrypt = isEncrypt;
        this.businessId = 102;
        this.priority = 1;
        this.isDeleteSrc = true;
    }

    /**
     * @param srcPath      源文件
     * @param dstPath      目标文件
     * @param isEncrypt    是否为加密
     * @param isDeleteSrc  是否删除源文件
     */
    public CryptWork(String srcPath, String dstPath, boolean isEncrypt, boolean isDeleteSrc) {
        // Same defaults as the three-argument form, except that deleting the source is the
        // caller's choice.
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.cryptType = BusinessIDConfig.DEFAULT_CRYPT_TYPE;
        this.isEncrypt = isEncrypt;
        this.businessId = 102;
        this.priority = 1;
        this.isDeleteSrc = isDeleteSrc;
    }

    /**
     * 获取源文件
     */
    public String getSrcPath() {
        return srcPath;
    }

    /**
     *  设置源文件
     */
    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    /**
     * 获取目标文件
     */
    public String getDstPath() {
        return dstPath;
    }

    /**
     * 设置目标文加
     */
    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    /**
     * 获取加解密类型
     */
    public int getCryptType() {
        return cryptType;
    }

    /**
     * 设置加解密类型
     */
    public void setCryptType(int cryptType) {
        this.cryptType = cryptType;
    }

    /**
     * 获取文件为加密类型
     */
    public boolean isEncrypt() {
        return isEncrypt;
    }

    /**
     * 设置改文件是加密类型
     */
    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * 获取业务号
     */
    public int getBusinessId() {
        return businessId;
    }

    /**
     * 设置业务号
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    /**
     * 获取优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 获取是否删除原文件状态
     */
    public boolean isDeleteSrc() {
        return isDeleteSrc;
    }

    /**
     * 设置是否删除原文件状态
     */
    public void setIsDeleteSrc(boolean isDeleteSrc) {
        this.isDeleteSrc = isDeleteSrc;
    }

    /**
     * Parcelable函数
     */
    @Override
    public int describeContents() {
        // No file descriptors are carried, so 0.
        return 0;
    }

    /**
     * Parcelable序列号写出函数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null path is written as "", so after a round trip it comes back as an empty string
        // rather than null.
        dest.writeString(srcPath != null ? srcPath : "");
        dest.writeString(dstPath != null ? dstPath : "");
        dest.writeInt(cryptType);
        dest.writeInt(isEncrypt ? 1 : 0);
        dest.writeInt(businessId);
        dest.writeInt(priority);
        dest.writeInt(isDeleteSrc ? 1 : 0);
    }
}
