/*
 * Reports an encryption or decryption that has stopped. It carries the source and destination
 * paths, the direction, a numeric reason code and an optional extra object, all fixed at
 * construction and read back through getters.
 */
package android.app.filecrypt.zyt.filesdk;

/**
 * 加解密过程中的异常，意味着加解密操作已经终止
 */
public class CryptException extends Exception {

	public static final int RemoteServerOfflineError = 1;
	public static final int NoSuchAlgorithmException = 2;
	public static final int NoSuchPaddingException = 3;
	public static final int IllegalBlockSizeException = 4;
	public static final int BadPaddingException = 5;
	public static final int InvalidKeyException = 6;
	public static final int UnknownError = 7;
	public static final int DeletingDataFlagException = 8;
	public static final int FileIsWritingNowException = 9;
	public static final int SRC_FILE_NOT_FOUND = 100; // 加密时源文件不存在,解密时待解密文件不存在/被损坏
	public static final int MOVE_TO_TEMP_ERROR = 101; // 移动文件到临时目录发生错误
	public static final int TEMP_FILE_NOT_FOUND = 102; // 移动完的临时文件不存在了
	public static final int TEMP_TO_DST_IO_ERROR = 103; // 对临时目录的解密文件操作过程发生错误，比如IO错误
	public static final int Low_Memory = 104; // 剩余内存不足
	public static final int NOT_SUPPORT_FILE_TYPE_ERROR = 105; // 不支持的文件类型
	public static final int USER_CANCEL = 106; // 用户终止了加解密流程

	private String srcPath;
	private String dstPath;
	private boolean isEncrypt; // 是否是加密过程
	private int type; // 操作类型
	private String message;
	private Object extData;

	/**
	 * Nothing is checked here: type may be any int, not just one of the constants above, and the
	 * message is not handed to Exception's constructor.
	 */
	public CryptException(String srcPath, String dstPath, boolean encrpyt, int type,
			String message, Object extData) {
		this.srcPath = srcPath;
		this.dstPath = dstPath;
		this.isEncrypt = encrpyt;
		this.type = type;
		this.message = message;
		this.extData = extData;
	}

	/**
	 * 加密文件时原始文件路径<br>
	 * 解密文件时临时文件路径
	 * 
	 * @return
	 */
	public String getSrcPath() {
		return srcPath;
	}

	/**
	 * 加密文件时临时文件路径<br>
	 * 解密文件时原始文件路径
	 * 
	 * @return
	 */
	public String getDstPath() {
		return dstPath;
	}
	
	/**
	 * 该异常是否由加密过程产生
	 * @return 
	 */
	public boolean isEncrypt() {
		return isEncrypt;
	}
	
	/**
	 * 获取具体异常类型
	 * @return 异常类型，即本类中定义的常量之一
	 */
	public int getType() {
		return type;
	}

	/**
	 * Because the message never reaches Exception, this override is what supplies it; Throwable's
	 * getLocalizedMessage and toString both go through getMessage.
	 */
	@Override
	public String getMessage() {
		return message;
	}
	
	/**
	 * 获取附加信息
	 * @return
	 */
	public Object getExtData() {
		return extData;
	}
}
