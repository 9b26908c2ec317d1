/*
 * Holds one installed package's display data together with the signature-check results that are
 * filled in afterwards. The constructor copies the label, icon, version and first install time
 * from the PackageInfo. loadRsaData then reads the signature block from the package's archive, and
 * the setters record the counter-signature state, the verification result and the signer
 * certificates. The counter-signature state starts at -1 until a check runs, and setting it to 1
 * also sets the detail code to "-127".
 */
package cn.com.ixvolio.trusttracker.installed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureInfo;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureTracker;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地已安装程序信息
 * 
 */
public final class InstalledApp {
    /** 程序名称 */
    private String label;

    /** 程序版本号 */
    private String versionName;

    /** 应用安装时间 */
    private long installTime;

    /** 包信息 */
    private PackageInfo packageInfo;

    /** RSA文件信息 */
    private byte[] rsaData;

    /**
     * 是否有数字签名 -1:数字签名状态未探测,0:数字签名不存在 1:数字签名存在，-2:RSA文件非法，无法判定是不是数字签名
     */
    private int counterSignatureState = -1;

    /**
     * 校验状态说明，类似于-127等状态码，默认为空字符串
     */
    private String detailCode = "";

    /**
     * 程序Icon
     */
    private Drawable icon;

    /**
     * 签名者证书列表
     */
    private List counterSignatureInfos;

    /**
     * 校验过的结果
     */
    private int verified = -1;

    /** 错误信息 */
    private String errorMessage;

    /** 校验状态 */
    private int verifyStatus;

    /**
     * 构造器
     * 
     * @param packageInfo
     */
    public InstalledApp(PackageInfo packageInfo, Context context) {
        this.packageInfo = packageInfo;
        // The icon and label are resolved through the context's package manager once, here, so
        // later reads need no context.
        this.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
        this.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        this.versionName = packageInfo.versionName;
        // firstInstallTime is the value InstallTimeComparator orders by.
        this.installTime = packageInfo.firstInstallTime;
    }

    /**
     * 加载RSA Data
     * 
     * @throws InvalidRSADataException
     */
    public final void loadRsaData() throws InvalidRSADataException {
        // Reads the first .RSA or .DSA entry from the archive at sourceDir; if that throws, the
        // assignment never happens and rsaData keeps its previous value.
        rsaData = TTCounterSignatureTracker.readRSAFile(packageInfo.applicationInfo.sourceDir);
    }

    /**
     * 数字签名状态
     * 
     * @param counterSignatureState
     */
    public final void setCounterSignatureState(int counterSignatureState) {
        // A state of 1 (counter-signature present) forces the detail code to "-127"; any other
        // state leaves the detail code as it was, empty by default.
        if (1 == counterSignatureState) {
            this.detailCode = "-127";
        }
        this.counterSignatureState = counterSignatureState;
    }

    /**
     * 校验状态说明
     * 
     * @param detailCode
     */
    public final void setDetailCode(String detailCode) {
        this.detailCode = detailCode;
    }

    /**
     * 设置数字签名者证书
     * 
     * @param counterSignatureInfos 数字签名证书
     */
    public final void setSignerCertificates(List counterSignatureInfos) {
        // 排序
        Collections.sort(counterSignatureInfos);
        // 添加到数据结构
        this.counterSignatureInfos = new LinkedList();
        // The caller's list is sorted in place first, so its elements must be mutually comparable;
        // then only each entry's signer certificate is kept, in that sorted order.
        Iterator it = counterSignatureInfos.iterator();
        while (it.hasNext()) {
            TTCounterSignatureInfo counterSignatureInfo = (TTCounterSignatureInfo) it.next();
            this.counterSignatureInfos.add(counterSignatureInfo.getSignerCertificate());
        }

    }

    /**
     * 校验过的结果
     * 
     * @param verified
     */
    public final void setVerified(int verified) {
        this.verified = verified;
    }

    /**
     * 错误信息
     * 
     * @param errorMessage
     */
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 校验状态
     * 
     * @param verifyStatus
     */
    public final void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * 获得软件图标
     */
    public final Drawable getIcon() {
        return icon;
    }

    /**
     * 获得RSA
     */
    public final byte[] getRsaData() {
        return rsaData;
    }

    /**
     * 获得包信息
     */
    public final PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * 获得程序名字
     */
    public final String getLabel() {
        return label;
    }

    /**
     * 获得软件版本名字
     */
    public final String getVersionName() {
        return versionName;
    }

    /**
     * 获得安装时间
     */
    public final long getInstallTime() {
        return installTime;
    }

    /**
     * 获得数字签名状态
     */
    public final int getCounterSignatureState() {
        // In this code the values are -1 not yet checked, 0 absent, 1 present, and -2 signature
        // block unreadable.
        return counterSignatureState;
    }

    /**
     * 获得校验状态说明编码
     */
    public final String getDetailCode() {
        return detailCode;
    }

    /**
     * 获得签名者证书
     */
    public final List getSignerCertificates() {
        // Holds certificates, not TTCounterSignatureInfo objects, and stays null until
        // setSignerCertificates is called.
        return counterSignatureInfos;
    }

    /**
     * 获得校验结果
     */
    public final int getVerified() {
        // Stays -1 until setVerified runs; InstalledAppList sets 1 or 0.
        return verified;
    }

    /**
     * 获得错误信息
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获得校验状态
     */
    public final int getVerifyStatus() {
        return verifyStatus;
    }

}
