/*
 * Integer codes for the crypt operation a caller selects; SDKManager passes the value on as the
 * request's crypt type and switches on it in getAlgorithm.
 */
package android.app.filecrypt.zyt.zytencrypt;

/**
 * 加密类型
 *  HARD_AES = 101;
 *  HARD_SM2 = 102;
 *  HARD_SM3 = 103;
 *  SOFT_AES = 201;
 *  SOFT_DES = 202;
 *  SOFT_RSA = 203;
 *  UPDATA = 301;
 *  BOOTMODE = 302;
 *  SN = 303;
 *  VERSION = 304;
 *  RESET = 305;
 */
public class CryptType {
    public static final int HARD_AES = 101;  // 硬件加密
    public static final int HARD_SM2 = 102;  // 国密硬件加密
    public static final int HARD_SM3 = 103;
    public static final int HARD_RSA = 105;
    /**
     * This code sits outside the 1xx run of the other hardware codes; getAlgorithm still maps it
     * to a hardware name, or to software AES when hardware is unavailable.
     */
    public static final int HARD_SM4 = 1025;


    public static final int SOFT_AES = 201;  // 软件加密
    public static final int SOFT_DES = 202;
    public static final int SOFT_RSA = 203;

    /**
     * getAlgorithm matches none of the 3xx codes, so for them it returns an empty string.
     */
    public static final int UPDATA = 301;  //CCM
    public static final int BOOTMODE = 302;
    public static final int SN = 303;
    public static final int VERSION = 304;
    public static final int RESET = 305;
}
