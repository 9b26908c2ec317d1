package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class PrivacyHelper {
	public static final String PREF_PRAVACY_FINGER_PRINT_PASSWORD = "finger_print_verify";
	
	public static final String PRIVACY_PASSWORD_TYPE = "privacy_password_type";
	public static final String PRIVACY_PATTERN_FEEDBACK = "privacy_pattern_feedback";
	public static final String PRIVACY_BACKUP = "privacy_backup";
	public static final String PRIVACY_RESTORE = "privacy_restore";
	
	public static final String PRIVACY_BACKUP_NOTICE = "privacy_backup_notice";
	public static final String PRIVACY_FINDBACK = "privacy_findback";
	public static final String EXIT_PRICACSPACE_CHIP_ERROR_BROADCAST = "PRIVACY.EXIT_PRICACSPACEY_CHIP_ERROR_BROADCAST";
	public static final String INTENT_FROM_OUTER = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER";
	public static final String INTENT_FROM_SKYEYE = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_SKYEYE";
	public static final String ACTION_PRIVACY_RETRIEVE_SET = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_RETRIEVE_SET";
	public static final int GIF_COMPRESS_SIZE = 150;
	public static final int PIC_VIDEO_COMPRESS_SIZE = 250;
	public static final String SHARED_EXTEND = "_share";
	public static final String THUMBNAME_EXTEND = "_tb";
	public static final String RECOVERY_FILE_PREFIX = "recovery_file";
	protected final static String SENT_SMS_ACTION = "PRIVACY.SENT_SMS_ACTION";
	protected final static String DELIVERED_SMS_ACTION = "PRIVACY.DELIVERED_SMS_ACTION";
	protected static final String[] SMS_MODE_NAME = { "sim_id", "sub_id", "phone_id" };
	protected static final String[] CALL_LOG_MODE_NAME = { "simid", "mode_id", "sub_id", "subscription_id" };
	protected static final String[] CALL_LOG_SUBSCRIPTION_ID = { "subscription_id" };
	protected static final Object waitUpdateMaxHandledSmsId = new Object();
	protected static final Object waitUpdateMaxHandledCallId = new Object();
	protected static final Map<String, Object> sSendSmsMap = new HashMap<String, Object>();
	private final static int MAX_NUMBER_LENGTH = 7;
	private final static String QUESTION1 = "QUESTION1";
	private final static String QUESTION2 = "QUESTION2";
	public static final String EXIT_PRICACYSPACE_BROADCAST = "PRIVACY.EXIT_PRICACYSPACE_BROADCAST";
	public static final String EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST = "PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST";
	public static final int BUFFERSIZE = 1024;
	private final static String TAG = "PrivacyCommTag";
	private final static String ROOTUSBNAME = "/storage/";
	protected final static byte[] IV = new byte[] { 19, 2, 55, 4, 5, 1, 106, 8, 26, 127, 53, 43, 10, 2, 119, 24 };
	private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();
	public static boolean encrypSigleFile(FilesActivity.FileType fileType,int privacyNumber,File item,UpdateProgressBar mUpdateProgressBar) throws DataSpaceException {
		boolean result = false;
		if (item.length() > 0) {
			switch (fileType) {
			case IMAGE:
				result = encryFile(privacyNumber, item.getAbsolutePath(),
						3, "2",mUpdateProgressBar);

				Log.d(TAG, "IMAGE result=" + result);
				break;

			case VIDEO:
				result = encryFile(privacyNumber, item.getAbsolutePath(),
						6, "2",mUpdateProgressBar);

				Log.d(TAG, "VIDEO result=" + result);
				break;

			case FILE:
				if (item.isDirectory()) {
					result = false;
				} else {
					result = encryFile(privacyNumber, item.getAbsolutePath(),
							7, "1",mUpdateProgressBar);
					Log.d(TAG, "FILE result=" + result);
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
	public static String tmpDecodeFile(EncryItem encryItem,UpdateProgressBar cb){
		String filePath = null;
		Log.d(TAG,"tmpDecodeFile name="+encryItem.name+" nn="+encryItem.nn+" op="+encryItem.op);
		String privacyDataPath = SDUtils.getPDPath(encryItem.op, encryItem.version);
		if (privacyDataPath != null) {
			File file = new File(privacyDataPath, encryItem.nn);
			cb.updatePDMsg(1, "0%", encryItem.name);
			
			if (StringUtils.hasText(encryItem.name)
					&& encryItem.name.contains(".")) {
				File newFile = new File(file.getAbsolutePath()
						+ encryItem.name.substring(encryItem.name
								.lastIndexOf(".")));
				boolean renameResult = file.renameTo(newFile);
				Log.d(TAG, "file renameResult=" + renameResult);
				file = newFile;
			}
			
			Log.d(TAG, "file====" + file.getAbsolutePath() +", version = " + encryItem.version);
			RandomAccessFile raf = null;
			try {
				cb.updatePDMsg(1, "30%", encryItem.name);
				raf = new RandomAccessFile(file, "rw");
				
				// old version set
				encryItem.version = encryItem.version == 0 ? (file.getAbsolutePath().contains("/.privacy/v3")?3:2) : encryItem.version ;
				
				cb.updatePDMsg(1, "60%", encryItem.name);
				if(!encryItem.isFileDecrypt()){
					decryptFile(raf, encryItem.version);
					encryItem.setFileDecrypt(true);
				}
				cb.updatePDMsg(1, "100%", encryItem.name);
				
				filePath = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "tmpDecodeFile failure because FileNotFoundException " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "tmpDecodeFile failure because raf read error " + e.getMessage());
			} finally {
				close(raf);
			}
		}
		return filePath;
	}
	public static boolean tmpEncodeFile(EncryItem encryItem) {
		Log.d(TAG,"tmpEncodeFile name="+encryItem.checkingFileName);
		boolean result = false;
		File file = new File(encryItem.checkingFileName);
		if (encryItem.checkingFileName.contains(".")) {
			File newFile = new File(encryItem.checkingFileName.substring(0,encryItem.checkingFileName.lastIndexOf(".")));
			boolean renameResult = file.renameTo(newFile);
			Log.d(TAG, "file renameResult=" + renameResult);
			file = newFile;
			if(!renameResult){
				return result;
			}
		}
		Log.d(TAG, "file====" + file.getAbsolutePath() +", version = " + encryItem.version);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			if(encryItem.isFileDecrypt()){
				// old version set
				encryItem.version = encryItem.version == 0 ? (file.getAbsolutePath().contains("/.privacy/v3")?3:2) : encryItem.version ;
				encodeFile(raf, encryItem.version);
				encryItem.setFileDecrypt(false);
			}
			result = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "tmpEncodeFile failure because FileNotFoundException " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "tmpEncodeFile failure because raf read error " + e.getMessage());
		} finally {
			close(raf);
		}
		return result;
	}
	
	public static boolean decryptFile(int privacyNumber,EncryItem encryItem,UpdateProgressBar cb) {
		boolean result = false;
		Log.d(TAG,"decryptFile name="+encryItem.name+" nn="+encryItem.nn+" op="+encryItem.op);
		String privacyDataPath = SDUtils.getPDPath(encryItem.op, encryItem.version);
		if (privacyDataPath == null) {
			return result;
		}
		File file = new File(privacyDataPath, encryItem.nn);
		Log.d(TAG, "file====" + file.getAbsolutePath());
		RandomAccessFile raf = null;
		try {
			cb.updatePDMsg(privacyNumber, "5%", encryItem.name);
			raf = new RandomAccessFile(file, "rw");
			result = decryptFile(raf,encryItem.version);
			if (!result) {
				Log.e(TAG, "decryptFile failure!");
				sendExitPrivacySpaceChipErrBroadcast();
				return result;
			}else{
				cb.updatePDMsg(privacyNumber, "45%", encryItem.name);
				File destFile = new File(encryItem.op);
				result = moveFile(privacyNumber, file, destFile,cb);
				setModifyTime(destFile, encryItem.ot);
				if (!result) {
					Log.e(TAG, "file move failure!");
					return result;
				}
				Log.d(TAG, "file decrypt success!");
			}
			cb.updatePDMsg(privacyNumber, "65%", encryItem.name);
			//delete from db
			ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + encryItem.id);
			result = resolver.delete(uri, null, null) == 1 ? true : false;
			// delete Error
			if (!result) {
				throw new DatabaseException("save to database error");
			}
			cb.updatePDMsg(privacyNumber, "80%", encryItem.name);
			//delete thumb
			File file2 = new File(file.getAbsolutePath() + THUMBNAME_EXTEND);
			if (file2.exists()) {
				deleteFile(file2);
			}
			Log.d(TAG, "decrypt end");
			cb.updatePDMsg(privacyNumber, "100%", encryItem.name);
			HSFileUtils.scanFileAsync(encryItem.op);
		} catch (FileNotFoundException e) {
			result = false;
			Log.e(TAG, "decrypt0 cancel because FileNotFoundException " + e.getMessage());
		} catch (IOException e) {
			result = false;
			Log.e(TAG, "decrypt1 cancel because raf read error " + e.getMessage());
		} catch (DatabaseException e) {
			result = false;
			Log.e(TAG,
					"decrypt2 database failure: " + e.getMessage());

			Log.e(TAG, "delete2 targetFile is" + encryItem.op);
			deleteFile(encryItem.op);
		} finally {
			close(raf);
		}
		return result;
	}
	public static boolean decryptFile(RandomAccessFile raf,int version) throws IOException {
		return FileEncryptStrategy.getInstance().decryptFile(raf,version);
	}
	
	public static void setModifyTime(File file,long time){
		boolean result = file.setLastModified(time);
		Log.d(TAG, "setModifyTime result="+result);
	}
	
}
