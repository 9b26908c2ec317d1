/*
 * Hides media and files by copying them into a private data folder, encrypting the copy in place
 * through FileEncryptStrategy and recording it in a database, and reverses that on restore;
 * previews briefly decrypt a private file in place and encrypt it again. Other methods move
 * matching SMS and call-log rows from the system providers into the private database, and track
 * the highest handled _id so later passes scan only newer rows. The rest covers AES and RSA key
 * handling with one shared IV, phone number normalisation used to match contacts, broadcasts and
 * notifications, and small UI helpers. Shared state lives in PrivacyFacade and PrivacyModel, in
 * the static map and locks declared here, and in each EncryItem's decrypted flag, which must be
 * switched in step with the file's actual state.
 */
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
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.UUID;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.msim.SimManager;
import java.security.PrivateKey;
import java.util.HashSet;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.indicator.NotificationItem;
import com.talletia.heartyservice.intercept.Tencent.CallLogUtil;
import java.util.ArrayList;
import java.util.List;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.EditText;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.FileTypeUtils;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.TimeUtils;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PrivacyHelper {
	/**
	 * Same key as the literal "finger_print_verify" used by setFingerPrintVerifyPassword and
	 * getFingerPrintVerifyPassword, so the constant and those literals must stay equal for both
	 * sides to read the same entry.
	 */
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
	/**
	 * Target size handed to DecodeUtils.decodeThumbnail when createThumbnail2File builds a
	 * thumbnail for a source path ending in ".gif".
	 */
	public static final int GIF_COMPRESS_SIZE = 150;
	/**
	 * Thumbnail size for every other image, and both the width and the height of video thumbnails,
	 * in createThumbnail2File.
	 */
	public static final int PIC_VIDEO_COMPRESS_SIZE = 250;
	/**
	 * Suffix for share files; createShareFile writes the literal "_share" itself, so both must
	 * change together.
	 */
	public static final String SHARED_EXTEND = "_share";
	/**
	 * Suffix of the encrypted thumbnail kept beside each private image or video. Several methods
	 * here write the literal "_tb" instead, including the filter in recoveryFiles, so a change
	 * must reach all of them.
	 */
	public static final String THUMBNAME_EXTEND = "_tb";
	/**
	 * Prefix of the names recoveryFiles gives to the files it registers again; that method writes
	 * the same text as a literal.
	 */
	public static final String RECOVERY_FILE_PREFIX = "recovery_file";
	/**
	 * Action of the sent-status PendingIntent built in sendSms, which spells out the same string.
	 */
	protected final static String SENT_SMS_ACTION = "PRIVACY.SENT_SMS_ACTION";
	protected final static String DELIVERED_SMS_ACTION = "PRIVACY.DELIVERED_SMS_ACTION";
	/**
	 * Candidate column names for the SIM of an SMS row, tried in this order by getDBColumnIndex;
	 * the first one present in the cursor is read.
	 */
	protected static final String[] SMS_MODE_NAME = { "sim_id", "sub_id", "phone_id" };
	/**
	 * Candidate columns for the SIM of a call-log row, tried in order. subscription_id is last, so
	 * it is used only when none of the others exists.
	 */
	protected static final String[] CALL_LOG_MODE_NAME = { "simid", "mode_id", "sub_id", "subscription_id" };
	/**
	 * Read separately from CALL_LOG_MODE_NAME so the subscription id string can be stored even
	 * when an earlier column supplied the SIM id.
	 */
	protected static final String[] CALL_LOG_SUBSCRIPTION_ID = { "subscription_id" };
	/**
	 * Monitors held by updateMaxHandledSmsId and updateMaxHandledCallId, so two threads cannot
	 * query and store the maximum handled id at the same time.
	 */
	protected static final Object waitUpdateMaxHandledSmsId = new Object();
	protected static final Object waitUpdateMaxHandledCallId = new Object();
	/**
	 * Pending resends from doMoveSms, keyed by the normalized address followed by the body, e.g.
	 * an AC "x" and body "hi" give "xhi". An entry is added when sendSms succeeds on KitKat or
	 * later and removed when the matching sent row appears in a later incremental pass, so that
	 * row is deleted rather than inserted a second time.
	 */
	protected static final Map<String, Object> sSendSmsMap = new HashMap<String, Object>();
	/**
	 * Same length that getNumberFormat keeps as its literal 7.
	 */
	private final static int MAX_NUMBER_LENGTH = 7;
	/**
	 * Preference keys for the two password questions in the "settings" file; getQuestion1,
	 * getQuestion2 and setNewQuestion use the same literals.
	 */
	private final static String QUESTION1 = "QUESTION1";
	private final static String QUESTION2 = "QUESTION2";
	public static final String EXIT_PRICACYSPACE_BROADCAST = "PRIVACY.EXIT_PRICACYSPACE_BROADCAST";
	public static final String EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST = "PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST";
	public static final int BUFFERSIZE = 1024;
	private final static String TAG = "PrivacyCommTag";
	private final static String ROOTUSBNAME = "/storage/";
	/**
	 * Shared 16-byte IV, one AES block, passed to every AES/CBC cipher in this class. Anything
	 * encrypted here can be read back only with these exact bytes, so the array must not change
	 * while encrypted data or stored keys exist.
	 */
	protected final static byte[] IV = new byte[] { 19, 2, 55, 4, 5, 1, 106, 8, 26, 127, 53, 43, 10, 2, 119, 24 };
	/**
	 * Application object taken when the class is loaded; the broadcasts, media-store deletes and
	 * queries below go through it.
	 */
	private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();
	/**
	 * Dispatches one file by kind to encryFile. Images and videos are stored with a thumbnail and
	 * the image/video root folder id, plain files with ROOT_FOLDER_UUID; directories of kind FILE
	 * and any unlisted kind give false. DataSpaceException from encryFile reaches the caller.
	 */
	public static boolean encrypSigleFile(FilesActivity.FileType fileType,int privacyNumber,File item,UpdateProgressBar mUpdateProgressBar) throws DataSpaceException {
		boolean result = false;
		// File.length reports 0 both for an empty file and for a missing one, and either returns
		// false without any change.
		if (item.length() > 0) {
			switch (fileType) {
			case IMAGE:
				result = encryFile(privacyNumber, item.getAbsolutePath(),
						PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP, PrivacySQLiteOpenHelper.ROOT_IMAGE_VIDEO_UUID,mUpdateProgressBar);

				Log.d(TAG, "IMAGE result=" + result);
				break;

			case VIDEO:
				result = encryFile(privacyNumber, item.getAbsolutePath(),
						PrivacySQLiteOpenHelper.ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP, PrivacySQLiteOpenHelper.ROOT_IMAGE_VIDEO_UUID,mUpdateProgressBar);

				Log.d(TAG, "VIDEO result=" + result);
				break;

			case FILE:
				// A directory is never encrypted as a single file, so the result stays false.
				if (item.isDirectory()) {
					result = false;
				} else {
					result = encryFile(privacyNumber, item.getAbsolutePath(),
							PrivacySQLiteOpenHelper.ENCRY_TYPE_FILE, PrivacySQLiteOpenHelper.ROOT_FOLDER_UUID,mUpdateProgressBar);
					Log.d(TAG, "FILE result=" + result);
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
	/**
	 * Decrypts a private file in place so it can be opened, and returns its path or null. The file
	 * is first renamed to carry the extension of the original name so a viewer can tell its type;
	 * tmpEncodeFile later strips that extension and encrypts again.
	 */
	public static String tmpDecodeFile(EncryItem encryItem,UpdateProgressBar cb){
		String filePath = null;
		Log.d(TAG,"tmpDecodeFile name="+encryItem.name+" nn="+encryItem.nn+" op="+encryItem.op);
		// The private data folder depends on the original path and the stored version; a null
		// folder ends the method with a null result and no progress message.
		String privacyDataPath = SDUtils.getPDPath(encryItem.op, encryItem.version);
		if (privacyDataPath != null) {
			File file = new File(privacyDataPath, encryItem.nn);
			// Progress here always goes out under privacy number 1, as 0, 30, 60 and 100 percent,
			// whatever number the caller uses elsewhere.
			cb.updatePDMsg(1, "0%", encryItem.name);
			
			// For name "a.b.jpg" and private name "uuid", only the text from the last dot is
			// appended, so the file becomes "uuid.jpg". A name with no dot leaves the file
			// unrenamed.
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
				// Opened read-write because decryption rewrites the file's own bytes.
				raf = new RandomAccessFile(file, "rw");
				
				// old version set
				encryItem.version = encryItem.version == 0 ? (file.getAbsolutePath().contains("/.privacy/v3")?3:2) : encryItem.version ;
				
				cb.updatePDMsg(1, "60%", encryItem.name);
				// The item flag records whether the file is currently plain. Checking it keeps a
				// second call from applying the transform to a file that is already decrypted; the
				// flag is set only after decryptFile returns without throwing.
				if(!encryItem.isFileDecrypt()){
					decryptFile(raf, encryItem.version);
					encryItem.setFileDecrypt(true);
				}
				cb.updatePDMsg(1, "100%", encryItem.name);
				
				// The returned path is the renamed one, which tmpEncodeFile must later receive as
				// checkingFileName to undo the rename.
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
	/**
	 * Reverses tmpDecodeFile: the extension is cut from checkingFileName at its last dot, e.g.
	 * "/p/uuid.jpg" becomes "/p/uuid", and the file is encrypted again in place when the item flag
	 * says it is plain. An already encrypted item returns true without a change.
	 */
	public static boolean tmpEncodeFile(EncryItem encryItem) {
		Log.d(TAG,"tmpEncodeFile name="+encryItem.checkingFileName);
		boolean result = false;
		File file = new File(encryItem.checkingFileName);
		if (encryItem.checkingFileName.contains(".")) {
			File newFile = new File(encryItem.checkingFileName.substring(0,encryItem.checkingFileName.lastIndexOf(".")));
			boolean renameResult = file.renameTo(newFile);
			Log.d(TAG, "file renameResult=" + renameResult);
			file = newFile;
			// When the rename fails the file is not encrypted, the caller sees false and the item
			// flag stays as it was.
			if(!renameResult){
				return result;
			}
		}
		Log.d(TAG, "file====" + file.getAbsolutePath() +", version = " + encryItem.version);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// Encrypting is skipped when the flag is already false, which keeps a file that is
			// still encrypted from being transformed twice.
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
	
	/**
	 * Restores one private file. The private copy is decrypted in place, copied to op, given the
	 * stored modify time, its record is deleted through the provider, and then the private file
	 * and its thumbnail are removed and op is scanned. Progress runs 5, 45, 65, 80 and 100
	 * percent. Any failure returns false.
	 */
	public static boolean decryptFile(int privacyNumber,EncryItem encryItem,UpdateProgressBar cb) {
		boolean result = false;
		Log.d(TAG,"decryptFile name="+encryItem.name+" nn="+encryItem.nn+" op="+encryItem.op);
		// Null means the private folder for this path and version cannot be found; nothing is
		// touched.
		String privacyDataPath = SDUtils.getPDPath(encryItem.op, encryItem.version);
		if (privacyDataPath == null) {
			return result;
		}
		File file = new File(privacyDataPath, encryItem.nn);
		Log.d(TAG, "file====" + file.getAbsolutePath());
		RandomAccessFile raf = null;
		try {
			cb.updatePDMsg(privacyNumber, "5%", encryItem.name);
			// A FileNotFoundException here, for example when the private file is gone, returns
			// false without the chip error broadcast.
			raf = new RandomAccessFile(file, "rw");
			// Decryption happens on the private file itself, before any copy. A false result also
			// sends the chip error broadcast so the privacy space is left.
			result = decryptFile(raf,encryItem.version);
			if (!result) {
				Log.e(TAG, "decryptFile failure!");
				sendExitPrivacySpaceChipErrBroadcast();
				return result;
			}else{
				cb.updatePDMsg(privacyNumber, "45%", encryItem.name);
				// op is the path the decrypted file is copied back to.
				File destFile = new File(encryItem.op);
				result = moveFile(privacyNumber, file, destFile,cb);
				// The item's ot is applied right after the copy, before its result is checked, so
				// the restored file keeps the time stored with the record.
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
			// Every restore and delete in this class uses this provider path with the record id;
			// exactly one removed row counts as success.
			Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + encryItem.id);
			result = resolver.delete(uri, null, null) == 1 ? true : false;
			// delete Error
			if (!result) {
				throw new DatabaseException("save to database error");
			}
			cb.updatePDMsg(privacyNumber, "80%", encryItem.name);
			// moveFile copies, so the private copy (decrypted in place) is removed with its thumbnail.
			deleteFile(file);
			//delete thumb
			File file2 = new File(file.getAbsolutePath() + THUMBNAME_EXTEND);
			if (file2.exists()) {
				deleteFile(file2);
			}
			Log.d(TAG, "decrypt end");
			cb.updatePDMsg(privacyNumber, "100%", encryItem.name);
			// Asks the media scanner to index the restored file so galleries list it again.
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
			// After a database failure the copy at op is removed, so the file exists only in the
			// private folder while its record remains.
			deleteFile(encryItem.op);
		} finally {
			close(raf);
		}
		return result;
	}
	/**
	 * Delegates to FileEncryptStrategy; the version picks the scheme, so the value passed must be
	 * the one the file was encrypted with.
	 */
	public static boolean decryptFile(RandomAccessFile raf,int version) throws IOException {
		return FileEncryptStrategy.getInstance().decryptFile(raf,version);
	}
	
	/**
	 * The result of setLastModified is only logged, so a failure never stops the caller.
	 */
	public static void setModifyTime(File file,long time){
		boolean result = file.setLastModified(time);
		Log.d(TAG, "setModifyTime result="+result);
	}

    /** 加密指定文件 */
    public static boolean encryFile(int num, String srcFile, int fileType, String folderUuid, UpdateProgressBar cb) throws DataSpaceException {
        // Hides one file in four ordered stages: copy into the private folder under a random name,
        // build an encoded thumbnail for images and videos, encrypt the copy in place, then insert
        // the record. The source is deleted only after the record is saved, so an earlier failure
        // leaves the original in place. Handled failures return false; only DataSpaceException
        // leaves the method.
        int version;
        // 支持芯片加密时使用版本3，否则使用版本2
        if (ZytChipManager.isSurportZyt() && PrivacyFacade.isEnableChipEncrypt()) {
            version = 3;
        } else {
            version = 2;
        }

        RandomAccessFile raf = null;
        File efile = null;
        File file = null;
        Log.d("PrivacyCommTag", "encryFile encry begin, version = " + version);

        try {
            // The target is the data folder for this source plus a random UUID; a null or blank
            // result returns false before any file is touched.
            String encryFile = getEncryFilePath(srcFile, version);
            Log.d("PrivacyCommTag", "srcFile=" + srcFile + "\nencryFile:" + encryFile);

            if (!StringUtils.hasText(encryFile)) {
                return false;
            }

            efile = new File(encryFile);
            file = new File(srcFile);
            // The EXIF rotation is read from the plain source now, because the private copy will
            // be encrypted; it is stored with the record as the last insertRecord argument.
            int angel = PrivacyHelper.getRotateAngle(srcFile);
            Log.d("PrivacyCommTag", "angle = " + angel);
            // The check returns false when there is not enough room for a file of this length; the
            // thrown exception reaches the caller.
            if (!PrivacyFacade.checkIsSDSpaceNotEnoughAndShowToast(file.length())) {
                throw new DataSpaceException("SD space not enough");
            }

            cb.updatePDMsg(num, "10%", file.getName());

            // The modify time is taken before copying, since the copy gets a fresh time. It is
            // stored with the record, and decryptFile applies the item's ot after copying back.
            long lastModified = file.lastModified();//最后修改时间
            Log.d("PrivacyCommTag", "file move start! " + lastModified);
            // moveFile copies, so the source still exists here and is removed only by
            // deleteTargetFile once the record is saved.
            boolean move = moveFile(num, file, efile, cb);
            if (!move) {
                Log.e("PrivacyCommTag", "file move failure!");
                return false;
            }
            Log.d("PrivacyCommTag", "file move success! " + lastModified);

            cb.updatePDMsg(num, "60%", file.getName());

            // Only the two with-bitmap types get a thumbnail; plain files go straight to
            // encryption.
            if (fileType == PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP || fileType == PrivacySQLiteOpenHelper.ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP) {
                //生成缩略图
                boolean result = createThumbnail2File(srcFile, efile, fileType, version);
                if (!result) {
                    // The copy is not encrypted yet, so it is written back without decrypting,
                    // with identify false.
                    recoveryFile(efile, file, false, version);
                    return false;
                }

                cb.updatePDMsg(num, "80%", file.getName());

            }

            cb.updatePDMsg(num, "80%", file.getName());
            // The cipher works on the private copy in place through this read-write handle.
            raf = new RandomAccessFile(efile, "rw");
            boolean encodefile = encodeFile(raf, version);//加密原始文件
            if (!encodefile) {
                Log.e("PrivacyCommTag", "encode failed!");
                // An encryption failure is reported with the chip error broadcast and returns
                // false; the source still exists because it is deleted only at the end.
                PrivacyHelper.sendExitPrivacySpaceChipErrBroadcast();
                return false;
            }

            cb.updatePDMsg(num, "95%", file.getName());
            PrivacySQLiteOpenHelper sql = PrivacyFacade.getPrivacySQLiteOpenHelper();
            // Passes the source file name, the source path, the UUID file name in the private
            // folder, the source modify time, 0, the folder id, the type, the encryption version
            // and the rotation angle. Later readers rely on the stored version to choose the
            // decryption scheme.
            boolean insertRecord = sql.insertRecord(file.getName(), srcFile, efile.getName(), lastModified, 0, folderUuid, fileType, version, angel);
            if (insertRecord) {
                cb.updatePDMsg(num, "100%", file.getName());
                // Removes the source from the media-store tables as well as from disk, so
                // galleries stop listing it.
                deleteTargetFile(srcFile);
                Log.d("PrivacyCommTag", "encryFile encry end deleteTargetFile");
                return true;
            }

            // Reached only when insertRecord returns false; the handler below decrypts the copy
            // and writes it back.
            throw new DatabaseException("save to database error");

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "encry0 cancel because FileNotFoundException " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "encry1 cancel because raf read error " + e.getMessage());
            close(raf);
            // An I/O failure is treated as happening before encryption, so the copy is written
            // back unchanged.
            recoveryFile(efile, file, false, version);
            return false;
        } catch (DatabaseException e) {
            Log.e("PrivacyCommTag", "encry2 database failure: " + e.getMessage());
            close(raf);
            // A database failure comes after encryption has finished, so recoveryFile decrypts the
            // copy before writing it back over the original.
            recoveryFile(efile, file, true, version);
            return false;
        } finally {
            close(raf);
        }
    }

    /** 原样恢复指定文件，需要时先解密 */
    private static void recoveryFile(File encryFile, File file, boolean identify, int version) {
        // identify true means the private copy is already encrypted and is first decrypted in
        // place with the given version. The copy is then written over the original path through
        // moveFile, which copies, using progress number 1 and no callback. The private copy itself
        // is not removed here.
        if (identify) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(encryFile, "rw");
                PrivacyHelper.decryptFile(raf, version);
                Log.e("PrivacyCommTag", "recover file decode " + file.getName() + " success!");
            } catch (FileNotFoundException e) {
                Log.e("PrivacyCommTag", "recover file decode FileNotFoundException " + file.getName());
            } catch (IOException e) {
                Log.e("PrivacyCommTag", "recover file decode IOException " + file.getName());
            } finally {
                PrivacyHelper.close(raf);
            }
        }

        // A failed copy back is only logged; the caller still returns false either way.
        boolean result = PrivacyHelper.moveFile(1, encryFile, file, null);
        if (!result) {
            Log.e("PrivacyCommTag", "recover file " + file.getName() + " failure!");
        } else {
            Log.i("PrivacyCommTag", "recover file " + file.getName() + " success!");
        }
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // A missing file is ignored, and the delete result is only logged, so callers cannot tell
        // whether the file went away.
        if (file.exists()) {
            boolean result = file.delete();
            Log.d("PrivacyCommTag", "deleteFile file=" + file.getName() + " result=" + result);
        }
    }

    /**
     * 删除文件 @param encryFile des path
     */
    public static void deleteFile(String encryFile) {
        File file = new File(encryFile);
        deleteFile(file);
    }

    /**
     * Same version rule as encryFile: 3 when the chip is supported and chip encryption is enabled,
     * otherwise 2.
     */
    private static boolean encodeFile(RandomAccessFile raf) throws IOException {
        int version;
        version =  ZytChipManager.isSurportZyt()&& PrivacyFacade.isEnableChipEncrypt() ? 3 : 2;
        return encodeFile(raf, version);
    }

    private static boolean encodeFile(RandomAccessFile raf, int version) throws IOException {
        return FileEncryptStrategy.getInstance().encodeFile(raf, version);
    }

    /**
     * 逐字节取反
     * @param buffer
     */
    public static void encrypByte(byte[] buffer) {
        // XOR with 0xffffffff, which is -1 as an int, flips every bit of each byte, e.g. 0x0F
        // becomes 0xF0. Running it twice gives back the input, so the same method undoes itself;
        // an empty array is left as it is.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (buffer[i] ^ 0xffffffff);
        }
    }

    /**
     * 移动文件，实际通过复制完成
     *
     * @param srcFile
     * @param destFile
     */
    public static boolean moveFile(int num, File srcFile, File destFile, UpdateProgressBar cb) {
        // Both branches end in nioBufferCopy, so this copies and never deletes the source; callers
        // remove the source themselves when they need a move. The copy result is returned.
        boolean result;

        if (SDUtils.isSameDisk(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
            Log.d("PrivacyCommTag", "Same disk");
            result = false;
            if (!result) {
                Log.i("PrivacyCommTag", "Unsame disk, must copy!");
                result = nioBufferCopy(num, srcFile, destFile, cb);
            } else {
                if (null != cb) {
                    cb.updatePDMsg(num, "50%", srcFile.getName());
                }
            }
        } else {
            Log.i("PrivacyCommTag", "Not same disk copy file!");
            result = nioBufferCopy(num, srcFile, destFile, cb);
        }

        return result;
    }

    /**
     * Builds a fresh target name in the private folder chosen for this path and version, folder +
     * "/" + a random UUID, or null when that folder is unavailable.
     */
    private static String getEncryFilePath(String filePath, int version) {
        String encryPath = null;
        String path = SDUtils.getPDPath(filePath, version);
        if (path == null) {
            Log.e("PrivacyCommTag", "privacyDataPath = null");
        } else {
            encryPath = path + File.separator + UUID.randomUUID().toString();
        }
        return encryPath;
    }

    /**
     * Null-aware close that logs instead of throwing, so it can run in finally blocks and more
     * than once on the same handle.
     */
    public static void close(RandomAccessFile s) {
        if (s != null)
            try {
                s.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "Ex=" + e.getMessage());
            }
    }

    /** 从加密文件中获取缩略图 */
    @SuppressWarnings("resource")
    public static Bitmap getBitMapFromEncrypt(EncryItem item) throws FileNotFoundException {
        // Reads the "_tb" thumbnail beside the private file. The thumbnail is decrypted in place,
        // decoded and encrypted again, with the item flag tracking its state between steps. I/O
        // errors give null; a missing private folder throws FileNotFoundException because that
        // check sits outside the try.
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getBitMapFromEncrypt name=" + name + " nn=" + nn + " op=" + op + "  rotateAngle = " + item.rotateAngle);
        long timestap = System.currentTimeMillis();

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn + "_tb");

        RandomAccessFile raf = null;
        try {
            // Read-write mode is required because decrypting and encrypting again rewrite the file
            // in place.
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt timestap=" + timestap);
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }


            Log.i("PrivacyCommTag", "getBitMapFromEncrypt file=" + file.getAbsolutePath() + " length=" + file.length());
            Bitmap bitMap;
            // Angle 0 is decoded directly; any other stored angle, such as 90, rotates the bitmap
            // about its centre, and adjustPhotoRotation returns the unrotated bitmap if rotation
            // throws.
            if (item.rotateAngle == 0) {
                bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                bitMap = adjustPhotoRotation(BitmapFactory.decodeFile(file.getAbsolutePath()), item.rotateAngle);
            }

            // Encrypts again whenever the flag says plain, so the thumbnail is back in its
            // encrypted state before the bitmap is returned.
            if (item.isFileDecrypt()) {
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt encrypt file=" + file.getAbsolutePath());
                Log.i("PrivacyCommTag", "getBitMapFromEncrypt timestap=" + timestap);
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }

            return bitMap;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getBitMapFromEncrypt cancel because FileNotFoundException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getBitMapFromEncrypt cancel because raf read error " + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    /** 从加密文件中获取按尺寸压缩的原图 */
    @SuppressWarnings("resource")
    public static Bitmap getOriginalBitMapFromEncrypt(EncryItem item, int screenWidth, int screenHeight) throws FileNotFoundException {
        // Like getBitMapFromEncrypt, but decodes the full private file, scaled by
        // getCompressBitmap for the given screen width. The file is plain only while the bitmap is
        // being decoded.
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt name=" + name + " nn=" + nn + " op=" + op);
        long timestap = System.currentTimeMillis();

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt timestap=" + timestap);
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }

            Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt file=" + file.getAbsolutePath() + " length=" + file.length());
            Bitmap bitMap = getCompressBitmap(screenWidth, screenHeight, file);
            
            // A null bitmap is taken to mean the file was still encrypted although the flag said
            // plain, so decryptFile runs once more and decoding is retried. The flag stays true,
            // so the block below encrypts the file again.
            if(null == bitMap){
            	Log.w("PrivacyCommTag", "*******************************************");
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, try to recovery!");
            	decryptFile(raf, item.version);
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, recovery over!");
            	bitMap = getCompressBitmap(screenWidth, screenHeight, file);
            	Log.w("PrivacyCommTag", "rebuild bitmap over");
            	Log.w("PrivacyCommTag", "*******************************************");
            }
            
            Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt bitMap=" + bitMap);

            // Runs after both a successful and a failed retry, so a null bitmap can still be
            // returned.
            if (item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt encrypt file=" + file.getAbsolutePath());
                Log.d("PrivacyCommTag", "getOriginalBitMapFromEncrypt timestap=" + timestap);
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }

            return bitMap;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getOriginalBitMapFromEncrypt cancel because FileNotFoundException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getOriginalBitMapFromEncrypt cancel because raf read error " + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    /** 从加密文件中获取GIF视图 */
    @SuppressWarnings("resource")
    public static GifMovieView getOriginalGifFromEncrypt(EncryItem item,
                                                         Context context) throws FileNotFoundException {
        // Decrypts the private GIF in place, loads it into a new GifMovieView from the file path,
        // and encrypts the file again before returning the view. Errors give null; a missing
        // private folder throws.
        String name = item.name;
        String nn = item.nn;
        String op = item.op;

        Log.d("PrivacyCommTag", "getOriginalGifFromEncrypt name=" + name + " nn=" + nn + " op=" + op);

        String findDataPath = SDUtils.getPDPath(op, item.version);
        if (findDataPath == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(findDataPath, nn);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");

            //解密
            if (!item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "decrypt file=" + file.getAbsolutePath());
                decryptFile(raf, item.version);
                item.setFileDecrypt(true);
            }

            Log.d("PrivacyCommTag", "file=" + file.getAbsolutePath() + " length=" + file.length());
            GifMovieView movieView = new GifMovieView(context);
            movieView.setMovieResource(file.getAbsolutePath());

            // No movie means the file could not be parsed, handled as with a null bitmap: one more
            // decrypt, one more load, and the flag still leads to encryption below.
            if (movieView.getMovie() == null) {
            	Log.w("PrivacyCommTag", "*******************************************");
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, try to recovery!");
            	decryptFile(raf, item.version);
            	Log.w("PrivacyCommTag", "encrypt file was destroyed, recovery over!");
            	movieView.setMovieResource(file.getAbsolutePath());
            	Log.w("PrivacyCommTag", "rebuild bitmap over");
            	Log.w("PrivacyCommTag", "*******************************************");
            }

            if (item.isFileDecrypt()) {
                Log.d("PrivacyCommTag", "encrypt file=" + file.getAbsolutePath());
                encodeFile(raf, item.version);
                item.setFileDecrypt(false);
            }
            return movieView;

        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "getOriginalGifFromEncrypt cancel because FileNotFoundException "
                    + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("PrivacyCommTag", "getOriginalGifFromEncrypt cancel because raf read error "
                    + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    public static Bitmap getCompressBitmap(int width, int height, File file) {
        // width matters only for files of 1 MB or more, and height is only logged. For a 3 MB file
        // and width 1080, DecodeUtils.decodeThumbnail receives 1080 as its size.
        Bitmap bitmap = null;
        // files below 1 MB are decoded as they are
        if (file.length() < 1024 * 1024) {
            Log.d("PrivacyCommTag", "donnot compress height=" + height);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            bitmap = DecodeUtils.decodeThumbnail(file.getAbsolutePath(), null, width);
        }
        return bitmap;
    }

    /**
     * create a thumbnail file next to encrypFile (suffix "_tb"), the thumbnail file will be encoded
     * 
     * @param orignalPath
     * @param encrypFile
     * @param type
     *            3 for an image, 6 for a video
     * @param encryVersion
     * @return true if the thumbnail was written and encoded, false otherwise
     */
    private static boolean createThumbnail2File(String orignalPath, File encrypFile, int type, final int encryVersion) {
        // Reads the plain private copy, so it must run before that copy is encrypted. GIFs use
        // GIF_COMPRESS_SIZE, other images and videos PIC_VIDEO_COMPRESS_SIZE. The PNG goes into
        // the "_tb" file, which is then encrypted in place with the same version as the main file.
        File file = null;
        Bitmap thumb = null;
        if (type == PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP) {
            Log.i("PrivacyCommTag", "create image thumbnail");
            if (orignalPath.endsWith(".gif")) {
                thumb = DecodeUtils.decodeThumbnail(encrypFile.getAbsolutePath(), null, GIF_COMPRESS_SIZE);
            } else {
                thumb = DecodeUtils.decodeThumbnail(encrypFile.getAbsolutePath(), null, PIC_VIDEO_COMPRESS_SIZE);
            }
        } else if (type == PrivacySQLiteOpenHelper.ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP) {
            Log.i("PrivacyCommTag", "create video thumbnail");
            // Video thumbnails are taken at MINI_KIND and then cut to 250 by 250.
            thumb = createVideoThumbnail(encrypFile.getAbsolutePath(), PIC_VIDEO_COMPRESS_SIZE, PIC_VIDEO_COMPRESS_SIZE, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        file = new File(encrypFile.getAbsolutePath() + "_tb");
        FileOutputStream fos = null;
        RandomAccessFile randomAccessFile = null;
        try {
            fos = new FileOutputStream(file);
            // When no bitmap was produced the method returns false after the output file has
            // already been opened.
            if (thumb != null) {
                // PNG is lossless, so the quality of 100 has no effect. The stream is flushed
                // before the file is reopened, so every byte is written when encryption reads it.
                if (thumb.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();

                    // true is returned once encodeFile returns without throwing; its boolean
                    // result is not consulted.
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    encodeFile(randomAccessFile, encryVersion);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (FileNotFoundException e1) {
            Log.w("PrivacyCommTag", "FileNotFoundException e1", e1);
            return false;
        } catch (Exception e2) {
            Log.w("PrivacyCommTag", "Exception e2", e2);
            return false;
        } finally {
            close(fos);
            close(randomAccessFile);
        }
    }

    /**
     * extractThumbnail produces a centred crop of width by height; OPTIONS_RECYCLE_INPUT lets it
     * recycle the full-size frame.
     */
    private static Bitmap createVideoThumbnail(String filePath, int width, int height, int kinds) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kinds);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;

    }

    /**
     * delete an encrypted file for EncodeItem
     * 
     * @param item
     *            the description of an encrypted file
     * @return boolean true is deleted successfully, or false if deleted error
     */
    public static boolean deletePrivacyData(EncryItem item) {
        // Removes the record first, then the files. If the provider does not report exactly one
        // deleted row, the exception is caught and no file is deleted. The thumbnail is removed
        // only for versions 2 and 3. Returns true once the record is gone and the file delete was
        // attempted; a null folder returns false.
        boolean result = false;
        String path = SDUtils.getPDPath(item.op, item.version);
        if (path == null) {
            Log.d("PrivacyCommTag", "privacyDataPath not exist, ignore it! " + item.nn);
        } else {
            File file = new File(path, item.nn);
            try {
                // remove record from database
                ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
                int delete = resolver.delete(Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + item.id), null, null);
                boolean dbResult = false;
                if (delete == 1) {
                    dbResult = true;
                }

                if (!dbResult) {
                    throw new DatabaseException("save to database error");
                }
                // delete record file
                deleteFile(file);
                result = true;

                // delete record thumbnail file
                if (item.version == 2 || item.version == 3) {
                    File thumbFile = new File(file.getAbsolutePath() + "_tb");
                    if (thumbFile.exists()) {
                        deleteFile(thumbFile);
                    }

                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "delete failed " + item.nn, e);
            }
        }
        return result;
    }

    /**
     * Reads only the first 1024 bytes of the private file and decrypts them as one AES/CBC message
     * with the shared IV, so only data encrypted as a single message of that size or less yields
     * an image. keyByteData must be a valid AES key length, 16, 24 or 32 bytes. Every failure is
     * thrown to the caller.
     */
    public static Bitmap getBitMapWhenWithoutBitmap(String fileName, byte[] keyByteData) throws Exception {
        String path = SDUtils.getPDPath();
        if (path == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(path, fileName);

        FileInputStream fis = null;
        FileChannel indeChannel = null;

        try {
            fis = new FileInputStream(file);
            indeChannel = fis.getChannel();
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(1024);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(1024);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(keyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            // -1 means the file is empty; that case is reported as a FileOperationException.
            int length = indeChannel.read(buffer_in);
            if (length == -1) {
                throw new FileOperationException("read file error");
            }
            buffer_in.flip();
            // doFinal checks and removes the PKCS5 padding, so a wrong key usually fails here with
            // an exception rather than giving a bad image.
            c.doFinal(buffer_in, buffer_out);
            buffer_in.clear();
            buffer_out.flip();

            byte[] data = new byte[buffer_out.limit()];
            buffer_out.get(data);
            buffer_out.clear();
            return BitmapFactory.decodeByteArray(data, 0, data.length);

        } finally {
            close(fis);
            close(indeChannel);
        }
    }

    /**
     * Same as getBitMapWhenWithoutBitmap, but reads and decrypts the first hashState bytes, so
     * hashState must be the exact length of the encrypted head; a CBC message with padding is
     * always a multiple of 16 bytes.
     */
    public static Bitmap getBitMapWhenHeadWithBitmap(String fileName, int hashState, byte[] KeyByteData) throws Exception {
        String path = SDUtils.getPDPath();
        if (path == null) {
            throw new FileNotFoundException("PDPath = null");
        }
        File file = new File(path, fileName);

        FileInputStream fis = null;
        FileChannel indeChannel = null;

        try {
            fis = new FileInputStream(file);
            indeChannel = fis.getChannel();
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(hashState);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(hashState);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(KeyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            int length = indeChannel.read(buffer_in);
            if (length == -1) {
                throw new FileOperationException("read head error");
            }
            buffer_in.flip();
            c.doFinal(buffer_in, buffer_out);
            buffer_in.clear();
            buffer_out.flip();

            byte[] data = new byte[buffer_out.limit()];
            buffer_out.get(data);
            buffer_out.clear();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            close(fis);
            close(indeChannel);
        }
    }

    /**
     * The three close overloads skip null and log instead of throwing, so several can be chained
     * in one finally block without one failure skipping the rest.
     */
    private static void close(FileChannel f) {
        // close fileChannel
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileChannel close ex=" + e.getMessage());
            }
        }
    }

    private static void close(FileInputStream f) {
        // close file stream
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileInputStream close ex=" + e.getMessage());
            }
        }
    }

    private static void close(FileOutputStream f) {
        // close file stream
        if (f != null) {
            try {
                f.close();
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileOutputStream close ex=" + e.getMessage());
            }
        }
    }

    /**
     * Removes the plain files left in the temporary exchange folder, where restores for viewing
     * are written; subfolders stay.
     */
    public static void cleanTmpFile() {
        String tempExchangeFolder = SDUtils.getPDTempExchangeFolder();
        if (tempExchangeFolder != null) {
            deleteSingleDir(tempExchangeFolder);
        }
    }

    /**
     * Same cleanup for the folder used by directory restores.
     */
    public static void cleanDirTmpFile() {
        String tempDirExchangeFolder = SDUtils.getPDTempDirExchangeFolder();
        if (tempDirExchangeFolder != null) {
            deleteSingleDir(tempDirExchangeFolder);
        }
    }

    /**
     * Routes by encryption type. Types 2, 4 and 7 are fully encrypted, 3 and 6 only at the head,
     * and 8 is a zipped directory; any other type returns false. hash is passed on as the number
     * of leading bytes to skip. Types 3, 6 and 7 are also what getFileTypeByExtName gives for
     * images, videos and other files.
     */
    public static boolean decrypt(int type, int id, String uri, String name, String filePath, long dateModified, int encryType,
            int hash, byte[] keyByteData, final UpdateProgressBar listener) {
        boolean result = false;
        switch (encryType) {
            case 2:
            case 4:
            case 7:
                result = decryptWhenTotalEncry(type, id, uri, name, filePath, dateModified, hash, keyByteData, listener);
                break;
            case 3:
            case 6:
                result = decryptWhenHeadEncry(type, id, uri, name, filePath, dateModified, hash, keyByteData, listener);
                break;
            case 8:
                result = decryptWhenDirEncry(type, id, uri, name, filePath, dateModified, keyByteData, listener);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Decrypts a zipped directory: the private file is decrypted chunk by chunk into a temporary
     * file, which is then unzipped at filePath with dateModified. The record and the private file
     * are removed only after the unzip, and the temporary folder is emptied before and after. Here
     * uri is the name shown with progress and name is the private file name.
     */
    private static boolean decryptWhenDirEncry(int type, int id, String uri, String name, String filePath, long dateModified,
            byte[] keyByteData, final UpdateProgressBar listener) {
        Log.e("PrivacyCommTag", "decryptWhenDirEncry....");
        Log.i("PrivacyCommTag", "decryptWhenDirEncry name=" + uri + " nn=" + name + " op=" + filePath);
        // Clearing first keeps leftovers of an earlier run from mixing with this restore.
        cleanDirTmpFile();
        String path = SDUtils.getPDPath();
        if (path == null) {
            return false;
        }
        File file = new File(path, name);
        // The temporary file sits in the folder cleared above; null ends the method with false.
        String tempExchangeFolder = SDUtils.getPDTempDirExchangeFile();

        if (tempExchangeFolder == null) {
            return false;
        }
        File tempFile = new File(tempExchangeFolder);
        File orignalFile = new File(filePath);
        boolean recover = false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel indeChannel = null;
        FileChannel fileChannelRec = null;
        try {
            long lengthRec = file.length();

            // An empty private file returns false; the finally block still clears the temporary
            // folder.
            if (lengthRec <= 0) {
                return false;
            }

            fis = new FileInputStream(file);
            // Opening the output creates or truncates the temporary file before decryption starts.
            fos = new FileOutputStream(tempFile);
            indeChannel = fis.getChannel();
            fileChannelRec = fos.getChannel();
            // each encrypted block of 1040 bytes decrypts to at most 1024 bytes
            ByteBuffer buffer_in = ByteBuffer.allocateDirect(1040);
            ByteBuffer buffer_out = ByteBuffer.allocateDirect(1024);

            long progress = 0;
            int length = 0;
            double percentProcess = 0;

            listener.updatePDMsg(type, String.format("%.2f%%", percentProcess), uri);

            Cipher c;
            Key k;
            AlgorithmParameterSpec paramSpec;
            {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV);
                k = new SecretKeySpec(keyByteData, "AES");
                paramSpec = iv;
                c.init(Cipher.DECRYPT_MODE, k, paramSpec);
            }

            // Each read of up to 1040 bytes is decrypted on its own with doFinal, which also
            // resets the cipher to the shared IV, so the file must consist of separately encrypted
            // chunks whose boundaries fall every 1040 bytes.
            while ((length = indeChannel.read(buffer_in)) != -1) {
                buffer_in.flip();
                c.doFinal(buffer_in, buffer_out);
                buffer_in.clear();

                buffer_out.flip();
                fileChannelRec.write(buffer_out);
                buffer_out.clear();

                // Progress counts encrypted bytes read. For a 2080-byte file the first chunk gives
                // 1040 * 100 / 2080, reported as "50.00%".
                progress = progress + length;
                percentProcess = (double) progress * 100 / lengthRec;
                listener.updatePDMsg(type, String.format("%.2f%%", percentProcess), uri);
            }

            // The unzip runs only after every chunk decrypted; a padding failure in any chunk
            // throws before it.
            HSFileUtils.unzip(tempFile, orignalFile.getPath(), dateModified);

            // remove record from database
            ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
            // The record is deleted only after the unzip succeeded; one deleted row counts as
            // success.
            int delete = resolver.delete(Uri.parse("content://com.talletia.heartyservice.privacy.provider/record/delete/" + id), null, null);
            boolean dbResult = false;

            if (delete == 1) {
                dbResult = true;
            }

            if (!dbResult) {
                throw new DatabaseException("save to database error");
            }

            deleteFile(file);
            recover = true;
            Log.e("PrivacyCommTag", "decrypt end");
        } catch (FileNotFoundException e) {
            Log.e("PrivacyCommTag", "decrypt0 cancel because FileNotFoundException "+e);
            recover = false;
        } catch (IOException e1) {
            // ENOSPC in the exception text means storage ran out and the user is told so; EBUSY
            // instead sends the special progress value "-101" to the listener.
            if (e1.toString().contains("ENOSPC")) {
                PrivacyFacade.showSDSpaceNotEnough();
            } else if (StringUtils.hasText(e1.getMessage())) {
                if (e1.getMessage().contains("EBUSY")) {
                    listener.updatePDMsg(type, "-101", uri);
                }
            }
            Log.e("PrivacyCommTag", e1.toString());
            Log.e("PrivacyCommTag", "decrypt1 cancel file is" + file.getAbsolutePath());
            Log.e("PrivacyCommTag", "delete1 targetFile is" + orignalFile.getAbsolutePath());
            // On any failure the unzip target at filePath is deleted, while the private file and
            // its record stay.
            deleteFile(orignalFile);
            recover = false;
        } catch (Exception e2) {
            Log.e("PrivacyCommTag", e2.toString());
            Log.e("PrivacyCommTag", "decrypt2 cancel file is" + file.getAbsolutePath());
            Log.e("PrivacyCommTag", "delete2 targetFile is" + orignalFile.getAbsolutePath());
            deleteFile(orignalFile);
            recover = false;
        } finally {
            // Runs on every path, so the decrypted temporary file never stays behind.
            cleanDirTmpFile();
            close(fis);
            close(indeChannel);
            close(fos);
            close(fileChannelRec);
        }

        return recover;
    }

    /**
     * Decrypts a fully encrypted file, skipping headSize leading bytes first. k is the private
     * file name, view the name shown with progress and origin the original path. When k is queued
     * in showTempMap the output goes to the temporary exchange folder for viewing and the record
     * and private file are kept; otherwise the file is restored to origin and both are deleted.
     */
    private static boolean decryptWhenTotalEncry(int position, int id, String view, String k, String origin, long modifyTime, int headSize, byte[] key, UpdateProgressBar dialog) {
    	Log.e("PrivacyCommTag", "decrypt begin");
        String privateDataFolder = SDUtils.getPDPath();
        boolean result = false;
        if (privateDataFolder == null) {
            return result;
        }
        //encrypt file
        File src_file = new File(privateDataFolder, k);
        //div_file
        File target_file = null;

        boolean use_temp = false;
        // The map entry is consumed here, so a second call with the same name restores to origin
        // instead of the temporary folder.
        if (PrivacyModel.showTempMap.containsKey(k)) {
            use_temp = true;
            PrivacyModel.showTempMap.remove(k);
            PrivacyHelper.cleanTmpFile();
            String folder = SDUtils.getPDTempExchangeFolder();
            if (folder == null) {
                return result;
            }
            // Plain files were just cleared from the temporary folder, so no earlier preview
            // remains beside this one.
            target_file = new File(folder+"/"+view);
        } else {
            target_file = new File(origin);
        }


        FileInputStream stream_in = null;
        FileChannel channel_in = null;
        FileOutputStream stream_out = null;
        FileChannel channel_out = null;


        try {
			long totalWroteSize = 0;

			long totalSize = src_file.length();
			if (totalSize <= 0) {
				Log.w("PrivacyCommTag", "length=" + totalSize);
				return result;
			}

			// A false result means there is no room for a file of this size; the exception is
			// caught below and the method returns false.
			if(!PrivacyFacade.checkIsSDSpaceNotEnoughAndShowToast(totalSize)){
				throw new DataSpaceException("SD space not enough");
			}

			stream_in = new FileInputStream(src_file);

			// Any file already at the target path is deleted, so the restore replaces it.
			if (target_file.exists()) {
				deleteFile(target_file);
			}

			// mkdirs returns false when the folder already exists, so the result is only logged.
			boolean mk_result = target_file.getParentFile().mkdirs();
			Log.d("PrivacyCommTag", "mkdirs relust=" + mk_result);

			stream_out = new FileOutputStream(target_file);

			channel_in = stream_in.getChannel();
			channel_out = stream_out.getChannel();

			ByteBuffer byteBufferIn = ByteBuffer.allocateDirect(1040);
			ByteBuffer byteBufferOut = ByteBuffer.allocateDirect(1024);
			//update percent
			dialog.updatePDMsg(position, String.format("%.2f%%", 0.0), view);
			
			// Same transformation, key and IV as the encrypting side; a different key makes
			// doFinal throw on the first chunk.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec ivParameter = new IvParameterSpec(IV);
			// 创建密钥规则
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameter);
			// 进行读写操作
			// skip the head of headSize bytes
			if (headSize > 0 ) {
			    ByteBuffer headByteBuffer = ByteBuffer.allocateDirect(headSize);
			    int readSizeHead = channel_in.read(headByteBuffer);
			    // A short head read means the file is smaller than headSize and is treated as a
			    // failed restore.
			    if (readSizeHead != headSize) {
			        throw new FileOperationException("read head error");
			    }
			    headByteBuffer.clear();
			    // Skipped head bytes count toward progress. With headSize 512 and a 10912-byte
			    // file this reports "4.69%", and after one 1040-byte chunk "14.22%".
			    totalWroteSize = totalWroteSize + readSizeHead;
				dialog.updatePDMsg(position,
						String.format("%.2f%%", headSize * 100  / (double)totalSize), view);
			}
			int readSize = 0;
			// As in decryptWhenDirEncry, each read of up to 1040 bytes is one complete CBC message
			// decrypted by doFinal, and the 1024-byte output buffer holds one decrypted chunk.
			while ((readSize = channel_in.read(byteBufferIn)) != -1) {
				byteBufferIn.flip();
				cipher.doFinal(byteBufferIn, byteBufferOut);
				byteBufferIn.clear();
				byteBufferOut.flip();
				channel_out.write(byteBufferOut);
				byteBufferOut.clear();
				totalWroteSize = totalWroteSize + readSize;
				dialog.updatePDMsg(position,
						String.format("%.2f%%", (totalWroteSize * 100 / (double)totalSize)), view);
			}

			// if not use_temp, the file is restored to its original path
			if (!use_temp) {
				// update file lastmodify time
				setModifyTime(target_file, modifyTime);
				// scan file
				HSFileUtils.scanFileAsync(origin);

				// delete the record and the encrypted file.
				ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
				// Same delete URI as the other restore paths, built from parts.
				Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/" + "record" + "/" + "delete" + "/" + id);
				int row = resolver.delete(uri, null, null);
				result = (row == 1);
				if (!result) {
					throw new DatabaseException("delete Record error");
				}
				// The private file is removed only after its record is gone.
				deleteFile(src_file);
			}
			// Also reached in temporary mode, where neither the record nor the private file
			// changes.
			result = true;
			Log.e("PrivacyCommTag", "decrypt end");
		} catch (FileNotFoundException e) {
			Log.e("PrivacyCommTag",
					"decrypt cancel because FileNotFoundException " + e);
		} catch (IOException e) {
            //if not enough space for decrypt, show a toast and return false
            if (e.toString().contains("ENOSPC")) {
                PrivacyFacade.showSDSpaceNotEnough();
            }
            Log.e("PrivacyCommTag", e.toString());
			Log.e("PrivacyCommTag", "decrypt cancel" + " file is" + src_file.getAbsolutePath());
			Log.e("PrivacyCommTag", "delete target_file is" + target_file.getAbsolutePath());
			// A partial output is removed so no half-decrypted file stays at the target path.
			deleteFile(target_file);
		} catch (Exception e) {
			Log.e("PrivacyCommTag", e.toString());
			Log.e("PrivacyCommTag", "decrypt cancel" + " file is" + src_file.getAbsolutePath());
			Log.e("PrivacyCommTag", "delete target_file is" + target_file.getAbsolutePath());
			//delete the div file
			deleteFile(target_file);
		} finally {
			close(stream_in);
			close(channel_in);
			close(stream_out);
			close(channel_out);
		}
		return result;
    }

	/**
	 * Same contract as decryptWhenTotalEncry, but only the first read after the skipped head is
	 * ciphertext; everything after it is already plain and copied as it is.
	 */
	private static boolean decryptWhenHeadEncry(int position, int id,
			String view, String k, String origin, long modifyTime,
			int headSize, byte[] key, UpdateProgressBar dialog) {
		Log.v("PrivacyCommTag", "decrypt begin");
		String privateDataFolder = SDUtils.getPDPath();
		boolean result = false;
		if (privateDataFolder == null) {
			return result;
		}
		// encrypt file
		File src_file = new File(privateDataFolder, k);
		// div_file
		File target_file = null;

		boolean use_temp = false;
		if (PrivacyModel.showTempMap.containsKey(k)) {
			use_temp = true;
			PrivacyModel.showTempMap.remove(k);
			PrivacyHelper.cleanTmpFile();
			String folder = SDUtils.getPDTempExchangeFolder();
			if (folder == null) {
				return result;
			}
			target_file = new File(folder + "/" + view);
		} else {
			target_file = new File(origin);
		}

		FileInputStream stream_in = null;
		FileChannel channel_in = null;
		FileOutputStream stream_out = null;
		FileChannel channel_out = null;

		try {
			long totalWroteSize = 0;

			// A zero-length or missing private file ends with false before anything is written.
			long totalSize = src_file.length();
			if (totalSize <= 0) {
				Log.w("PrivacyCommTag", "decryptWhenHeadEncry length=" + totalSize);
				return result;
			}

			if(!PrivacyFacade.checkIsSDSpaceNotEnoughAndShowToast(totalSize)){
				throw new DataSpaceException("SD space not enough");
			}

			stream_in = new FileInputStream(src_file);

			if (target_file.exists()) {
				deleteFile(target_file);
			}

			boolean mk_result = target_file.getParentFile().mkdirs();
			Log.d("PrivacyCommTag", "mkdirs relust=" + mk_result);

			stream_out = new FileOutputStream(target_file);

			channel_in = stream_in.getChannel();
			channel_out = stream_out.getChannel();

			// The first read of up to 10256 bytes must be one complete CBC message, so the
			// encrypting side must have written exactly this many ciphertext bytes there, or the
			// whole remainder of a shorter file.
			ByteBuffer byteBufferIn = ByteBuffer.allocateDirect(10256);
			// Large enough for the decrypted head, and reused below as the copy buffer for the
			// plain remainder.
			ByteBuffer byteBufferOut = ByteBuffer.allocateDirect(1024000);
			// update percent
			dialog.updatePDMsg(position, String.format("%.2f%%", 0.0), view);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec ivParameter = new IvParameterSpec(IV);
			// 创建密钥规则
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameter);
			// 进行读写操作
			// skip the head of headSize bytes
			if (headSize > 0) {
				ByteBuffer headByteBuffer = ByteBuffer.allocateDirect(headSize);
				int readSizeHead = channel_in.read(headByteBuffer);
				if (readSizeHead != headSize) {
					throw new FileOperationException("read head error");
				}
				headByteBuffer.clear();
				totalWroteSize = totalWroteSize + readSizeHead;
				dialog.updatePDMsg(position,
						String.format("%.2f%%", (headSize * 100) / (double)totalSize), view);
			}

			//decrypt only the first block, read with a buffer of 10256 bytes
			int readSize = channel_in.read(byteBufferIn);
            // -1 means nothing follows the skipped head.
            if (readSize == -1) {
                throw new FileOperationException("read head error");
            }
			byteBufferIn.flip();
			cipher.doFinal(byteBufferIn, byteBufferOut);
			byteBufferIn.clear();
			byteBufferOut.flip();
			channel_out.write(byteBufferOut);
			byteBufferOut.clear();
			totalWroteSize = totalWroteSize + readSize;
			dialog.updatePDMsg(position,
					String.format("%.2f%%", (totalWroteSize * 100 ) / (double)totalSize), view);

			//copy the rest after the first block unchanged
			while ((readSize = channel_in.read(byteBufferOut)) != -1) {
			    byteBufferOut.flip();
			    channel_out.write(byteBufferOut);
			    byteBufferOut.clear();;
                totalWroteSize = totalWroteSize + readSize;
                dialog.updatePDMsg(position,
                        String.format("%.2f%%", (totalWroteSize * 100 ) / (double)totalSize), view);
			}

			// if not use_temp, the file is restored to its original path
			if (!use_temp) {
				// update file lastmodify time
				setModifyTime(target_file, modifyTime);
				// scan file
				HSFileUtils.scanFileAsync(origin);

				// delete the record and the encrypted file.
				ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
				// Same provider delete as the full-decryption path; one removed row counts as
				// success.
				Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/" + "record" + "/" + "delete" + "/" + id);
				int row = resolver.delete(uri, null, null);
				result = (row == 1);
				if (!result) {
					throw new DatabaseException("delete Record error");
				}
				deleteFile(src_file);
			}
			result = true;
			Log.e("PrivacyCommTag", "decrypt end");
		} catch (FileNotFoundException e) {
			Log.e("PrivacyCommTag",
					"decrypt cancel because FileNotFoundException " + e);
		} catch (IOException e) {
            //if not enough space for decrypt, show a toast and return false
            if (e.toString().contains("ENOSPC")) {
                PrivacyFacade.showSDSpaceNotEnough();
            }
            Log.e("PrivacyCommTag", e.toString());
			Log.e("PrivacyCommTag", "decrypt cancel" + " file is" + src_file.getAbsolutePath());
			Log.e("PrivacyCommTag", "delete target_file is" + target_file.getAbsolutePath());
			deleteFile(target_file);
		} catch (Exception e) {
			Log.e("PrivacyCommTag", e.toString());
			Log.e("PrivacyCommTag", "decrypt cancel" + " file is" + src_file.getAbsolutePath());
			Log.e("PrivacyCommTag", "delete target_file is" + target_file.getAbsolutePath());
			// delete the div file
			deleteFile(target_file);
		} finally {
			close(stream_in);
			close(channel_in);
			close(stream_out);
			close(channel_out);
		}
		return result;
	}
	
	/**
	 * Removes the media-store image row whose _data equals the path; the delete runs on the
	 * calling thread. Single quotes are doubled so the path stays inside the SQL string, e.g.
	 * "/a/it's.jpg" becomes '/a/it''s.jpg'. Errors are only logged.
	 */
	public static void deleteImageAsync(String imagePath) {
		try {
			if (imagePath.contains("'")) {
				imagePath = imagePath.replace("'", "''");
			}
			String whereClause = android.provider.MediaStore.Images.ImageColumns.DATA + "=" + "'" + imagePath + "'";
			heartyServiceApp.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, null);
		} catch (Exception e) {
			LogUtil.e("PrivacyCommTag","deleteImageAsync ex=" + e.getMessage());
		}
	}
	
	/**
	 * Same delete against the generic files table, matched on the same _data column.
	 */
	public static void deleteFileAsync(String imagePath) {
		try {
			if (imagePath.contains("'")) {
				imagePath = imagePath.replace("'", "''");
			}
			String whereClause = android.provider.MediaStore.Images.ImageColumns.DATA + "=" + "'" + imagePath + "'";
			int result=heartyServiceApp.getContentResolver().delete(MediaStore.Files.getContentUri("external"), whereClause, null);
			LogUtil.d("PrivacyCommTag", "delete deleteFileAsync file result="+result);
		} catch (Exception e) {
			LogUtil.e("PrivacyCommTag", e.getMessage());
		}	
	}
	
	/**
	 * Same delete against the video table; the deleted row count is only logged.
	 */
	public static void deleteVideoAsync(String imagePath) {
		try {
			if (imagePath.contains("'")) {
				imagePath = imagePath.replace("'", "''");
			}
			String whereClause = android.provider.MediaStore.Video.VideoColumns.DATA + "=" + "'" + imagePath + "'";
			int result=heartyServiceApp.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, whereClause, null);
			LogUtil.d("PrivacyCommTag","delete deleteVideoAsync file result="+result);
		} catch (Exception e) {
			LogUtil.e("PrivacyCommTag","deleteVideoAsync:"+e.getMessage());
		}
	}

	/**
	 * Same delete against the audio table, applied to whatever path is given.
	 */
	public static void deleteAudioAsync(String videoPath) {
		try {
			if (videoPath.contains("'")) {
				videoPath = videoPath.replace("'", "''");
			}
			String whereClause = android.provider.MediaStore.Audio.AudioColumns.DATA + "=" + "'" + videoPath + "'";
			int result=heartyServiceApp.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, whereClause, null);
			LogUtil.d("PrivacyCommTag", "deleteAudioAsync = " + videoPath + " result = " + result);
		} catch (Exception e) {
			LogUtil.e("PrivacyCommTag","deleteAudioAsync ex= "+ e.getMessage());
		}
	}
	
	/**
	 * Deletes only an existing, writable regular file; a directory or read-only file returns false
	 * without a delete attempt, since the && chain stops at the first false test.
	 */
	public static boolean deleteTarget(String path) {
		File file = new File(path);
		Log.d("PrivacyCommTag", "deleteTarget...."
			+ "1=" + file.exists()
			+ " 2=" + file.isFile()
			+ " 3=" + file.canWrite()
		 );
		return  file.exists()
            	 && file.isFile()
            	 && file.canWrite()
            	 && file.delete();   	
	}
	
	/**
	 * Clears the media-store rows for the path from the image, video, audio and files tables
	 * before removing the file, so no index entry is left pointing at it. Only the file delete
	 * result is logged; nothing is returned.
	 */
	public static void deleteTargetFile(String path) {
		deleteImageAsync(path);			
		deleteVideoAsync(path);
		deleteAudioAsync(path);
		deleteFileAsync(path);
		boolean  result = deleteTarget(path);
		Log.d("PrivacyCommTag", "deleteTarget path="+path);
	    Log.d("PrivacyCommTag", "deleteTarget result="+result);
	}
    
    /**
     * Removes only the plain files directly inside path. Subdirectories and the directory itself
     * stay. Returns true whenever the directory exists and is readable, even if some deletes fail.
     */
    public static boolean deleteSingleDir(String path) {
        boolean flag = false;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory() && dir.canRead()) {
            String[] tempList = dir.list();
            if (tempList != null && tempList.length > 0) {
                int len = tempList.length;
                for (int i = 0; i < len; i++) {
                    // delete file firstly
                    String curFileName = tempList[i];
                    // Each child path is rebuilt from the folder's absolute path; directories
                    // among the children are left in place.
                    File temp = new File(dir.getAbsolutePath() + "/" + curFileName);
                    if (temp.isFile()) {
                        PrivacyHelper.deleteFile(temp);
                    }
                }
            }
            flag = true;
        }
        return flag;
    }
    
    /**
     * 使用NIO通道复制文件
     * 
     * @param tag
     * @param sourceFile
     *            :源文件
     * @param destFile
     *            :目标文件(加密的媒体文件)
     */
    public static boolean nioBufferCopy(int tag, File sourceFile, File destFile, UpdateProgressBar cb) {
        // 文件通道
        FileChannel in = null;
        FileChannel out = null;
        
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            // Missing parent directories are created before the destination file.
            if (!destFile.exists()) {
                if (!destFile.getParentFile().exists()) {
                    boolean mkRs = destFile.getParentFile().mkdirs();
                    Log.d("PrivacyCommTag", "mkdirs relust=" + mkRs);
                }
                // The destination is created empty first; if createNewFile fails, the
                // FileOutputStream below still tries to create it.
                boolean nf = destFile.createNewFile();
                Log.d("PrivacyCommTag", "createNewFile relust=" + nf);
            }
            inStream = new FileInputStream(sourceFile);
            // Opening the output truncates any existing destination, so a copy over an old file
            // starts from zero bytes.
            outStream = new FileOutputStream(destFile);
            // 获取通道
            in = inStream.getChannel();
            out = outStream.getChannel();
            
            // 获取容器
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            // The length check runs after destFile has been opened for writing, so an empty source
            // leaves an empty destination and returns false.
            long sourceLength = sourceFile.length();
            if (sourceLength <= 0) {
                Log.e("PrivacyCommTag", "source file length is empty! sourceLength=" + sourceLength);
                return false;
            }
            int curSize = 0;
            double tmpPercent;
            int readSize;
            // Copies through a 4096-byte heap buffer until the input channel reports end of file.
            while ((readSize = in.read(buffer)) != -1) {
                buffer.flip();
                // 输出通道,将容器内容写入
                out.write(buffer);
                // 清空容器
                buffer.clear();
                curSize += readSize;
                if (null != cb) {
                    // The copy fills only the first half of the progress range. For example, 2048
                    // of 4096 bytes reports 25.00%, and a finished copy reports 50.00%.
                    tmpPercent = (double)curSize / (double)sourceLength;
                    cb.updatePDMsg(tag, String.format("%.2f%%", tmpPercent * 50), sourceFile.getName());
                }
            }
        } catch (IOException e1) {
            // Running out of storage is detected from the exception text, and the user is then
            // told the card is full.
            if (e1.toString().contains("ENOSPC")) {// the request size is not
                                                   // enough
                PrivacyFacade.showSDSpaceNotEnough();
            }
            Log.w("PrivacyCommTag", "nioBufferCopy e1=", e1);
            return false;
        } finally {
            // Streams are closed before their channels; closing a stream also closes its channel,
            // so the later closes add nothing. A failing close skips the rest of this block.
            try {
                // 關閉容器
                if (inStream != null) {
                    inStream.close();
                }
                if (in != null) {
                    in.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                Log.w("PrivacyCommTag", "nioBufferCopy e2=" + e2.getMessage());
            }
        }
        // Any run that did not return false above counts as a complete copy.
        return true;
    }
    
    /**
     * 退出广播
     */
    public static void sendExitPrivacySpaceBroadcast() {
        // Only receivers holding this permission get the broadcast.
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACYSPACE_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 退出IMAGE VIDEO广播
     */
    public static void sendExitPrivacyImageVideoFileBroadcast() {
        // Limited to receivers holding the app's management permission, like the other exit
        // broadcasts.
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 芯片错误退出广播
     */
    public static void sendExitPrivacySpaceChipErrBroadcast() {
        // Sent by decryptFile and encryFile when the chip-backed transform reports failure.
        Intent exitIntent = new Intent("PRIVACY.EXIT_PRICACSPACEY_CHIP_ERROR_BROADCAST");
        heartyServiceApp.sendBroadcast(exitIntent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }
    
    /**
     * 用新密码重新保存当前私钥
     * 
     * @param newPassword
     * @return true : 修改成功 false : 修改失败
     */
    
    public static boolean changePassword(String newPassword, int newPasswordType) {
        // The current private key is re-encrypted with the new password. In-memory state changes
        // only after the database save succeeds, and the disguise password is reset only when the
        // password type changes.
        boolean flag = true;
        PrivateKey privateKey = PrivacyFacade.getPrivateKey();
        // The private key bytes are encrypted with an AES key derived from newPassword by
        // getKeyByte; null means encryption failed and nothing is saved.
        String privateStr = writeKey2Str(privateKey, newPassword);
        // The sign stored with the key is the decimal CRC32 followed by the decimal Adler32 of the
        // password.
        String sign = calcSign(newPassword);
        if (privateStr != null
                && PrivacyFacade.getPrivacySQLiteOpenHelper().savePrivateKey(privateStr, sign, newPasswordType)) {
            PrivacyFacade.setPrivateKey(privateKey);
            PrivacyFacade.getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
            PrivacyFacade.setOldPassword(newPassword);
            
            Log.d("PrivacyCommTag", "SIMPLE_TEXT ----> changePassword--Old---" + PrivacyFacade.getOldPasswordType()
                    + "  curr--:" + newPasswordType);
            // The type in the facade still holds its value from before this call, so a change of
            // type is detected here.
            if (PrivacyFacade.getOldPasswordType() != newPasswordType) {
                PrivacyFacade.setOldPasswordType(newPasswordType);
                PrivacyFacade.resetDisguisePassword();
            }
        } else {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Incremental or full scan of the SMS store for rows whose address, passed through
     * convertNumberToAC, matches an entry of acHashSet. Returns true when the set has no entries.
     */
    public static boolean moveSms2PrivatySpace(final HashSet acHashSet, final boolean scanAll,
            final int lastHandledSmsId, final MoveTaskUpdateCB updateCB) {
        boolean ret = true;
        Log.d("PrivacyCommTag", "moveSms2PrivatySpace lastHandledSmsId=" + lastHandledSmsId);
        if (StringUtils.hasChildren(acHashSet)) {
            for (Object acSet : acHashSet) {
                Log.d("PrivacyCommTag", "acSet=" + acSet.toString());
            }
            StringBuilder sb = new StringBuilder();
            // An incremental pass reads only rows above the last handled id. A full scan uses an
            // empty selection.
            if (!scanAll) {
                sb.append(" _id>").append(lastHandledSmsId);
            }
            // isConvert2AC true tells doMoveSms to compare through convertNumberToAC.
            ret = doMoveSms(acHashSet, scanAll, lastHandledSmsId, updateCB, true, sb.toString());
        }
        return ret;
    }
    
    /**
     * Shared loop for both SMS move paths. Each row is skipped, sent again, or copied into the
     * private database and deleted from the system provider. newLastId follows the rows passed so
     * later incremental scans start after them, and ret turns false only when data space runs out.
     */
    private static boolean doMoveSms(HashSet acHashSet, boolean scanAll, int lastHandledSmsId,
            MoveTaskUpdateCB updateCB, boolean isConvert2AC, String selection) {
        Cursor cur = null;
        boolean ret = true;
        try {
            // Ascending date order keeps the first row of a group send ahead of its later rows.
            cur = querySms4Cursor(null, selection, null, "date asc");
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "moveSms2PrivatySpace provider error=", e);
        }
        if (cur != null) {
            // max becomes the dialog total on a full scan.
            int max = cur.getCount();
            if (max > 0) {
                LogUtil.d("PrivacyCommTag", "doMoveSms max=" + max);
                int n = 0;
                int num_of_deal = 0;
                // Only a full scan shows progress. updateCB is used only when scanAll is true.
                if (scanAll) {
                    // show progressdialog when first scan unhandled sms.
                    updateCB.showPD(max, R.string.moving_sms);
                }
                // Cached state of the service_date column, read once here and updated inside the
                // loop after a probe.
                int isExist = PrivacyFacade.getSmsServiceDateState();
                int newLastId = lastHandledSmsId;
                // Thread id to the date of a group-send row; one entry per thread, and a later
                // group row of the same thread replaces the date.
                Map<Integer, Long> threadIdMap = new HashMap<Integer, Long>();
                // 群发短信在threads表对应的recipient_ids中间会用空格连接
                Uri uri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
                while (cur.moveToNext()) {
                    int threadId = cur.getInt(cur.getColumnIndex(Sms.THREAD_ID));
                    long date = cur.getLong(cur.getColumnIndex(Sms.DATE));
                    int _id = cur.getInt(cur.getColumnIndex(Sms._ID));
                    LogUtil.d("PrivacyCommTag", "threadId=" + threadId + " date=" + date);
                    // Skips a row whose thread is already recorded as a group send and whose date
                    // appears among the recorded dates, so only the first row seen of such a send
                    // is looked at.
                    if (threadIdMap.containsKey(threadId) && threadIdMap.containsValue(date)) {
                        LogUtil.d("PrivacyCommTag", "qunfa threadMap...");
                        newLastId = _id;
                        continue;
                    }
                    
                    // One thread lookup per row; the cursor is closed on every path below.
                    Cursor theadIdCur = HeartyServiceApp.getDefault().getContentResolver()
                            .query(uri, new String[] { Threads.RECIPIENT_IDS }, Threads._ID + "=?", new String[] {String.valueOf(threadId)}, null);
                    if (theadIdCur != null && theadIdCur.getCount() > 0) {
                        theadIdCur.moveToFirst();
                        String recipientIds = theadIdCur.getString(0);
                        LogUtil.d("PrivacyCommTag", "qunfa recipientIds=" + recipientIds + " threadId=" + threadId);
                        // A space in recipient_ids marks a group send. The thread and date are
                        // recorded, and the row is passed over without being moved.
                        if (StringUtils.hasText(recipientIds) && recipientIds.contains(" ")) {
                            threadIdMap.put(threadId, date);
                            newLastId = _id;
                            theadIdCur.close();
                            continue;
                        }
                    }
                    
                    if (null != theadIdCur) {
                        theadIdCur.close();
                    }
                    // Stays 0 when the column is missing or cannot be read.
                    long service_date = 0;
                    // The service_date state is cached across calls. 0 means the column is present
                    // and 1 means it is missing. Any other value probes once, saves the result to
                    // the field and the preferences, and the remaining rows use it.
                    if (isExist == 0) {
                        try {
                            service_date = cur.getLong(cur.getColumnIndexOrThrow("service_date"));
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag", "moveSms2PrivatySpace ex=" + e.getMessage());
                        }
                    } else if (isExist == 1) {
                        // service_date column is known to be missing
                    } else {
                        // probe once whether the service_date column exists: 0 = present, 1 = missing
                        int state = -1;
                        try {
                            service_date = cur.getLong(cur.getColumnIndexOrThrow("service_date"));
                            state = 0;
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag", "e =" + e);
                            state = 1;
                        } finally {
                            Log.e("PrivacyCommTag", "finally state_sms_service_date =" + state);
                            PrivacyFacade.setSmsServiceDateState(state);
                            SharedPreferences mPrivacySp = SettingUtils
                                    .getSettingSharedPreferences(HeartyServiceApp.getDefault());
                            mPrivacySp.edit().putInt("privacy_state_sms_service_date", state).commit();
                        }
                        isExist = state;
                    }
                    
                    // Each ignore entry is used once. A matching date skips one row, and the entry
                    // is removed so later rows with that date are handled normally.
                    if (PrivacyModel.IGNORE_SMS_MAP.contains((Long)date)) {
                        PrivacyModel.IGNORE_SMS_MAP.remove((Long)date);
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        newLastId = _id;
                        Log.d("PrivacyCommTag", "IGNORE_SMS_MAP continue.......");
                        continue;
                    }
                    // The address is read only now, after the cheaper skip checks.
                    String address = cur.getString(cur.getColumnIndex(Sms.ADDRESS));
                    // With no address on the row, the thread's recipient is looked up instead. If
                    // that also gives nothing, the row is skipped.
                    if (address == null) {
                        String selection2 = "_id in (select recipient_ids from threads where _id in (select thread_id from sms where _id="
                                + _id + "))";
                        Log.d("PrivacyCommTag", "selection2=" + selection2);
                        Cursor cur2 = HeartyServiceApp.getDefault().getContentResolver()
                                .query(Uri.parse("content://sms/threadID/chenlu"), new String[] { "address" },
                                        selection2, null, null);
                        if (cur2 != null) {
                            if (cur2.getCount() > 0) {
                                cur2.moveToFirst();
                                address = cur2.getString(cur2.getColumnIndex("address"));
                            }
                            cur2.close();
                        }
                        if (address == null) {
                            if (scanAll) {
                                n++;
                                updateCB.updatePD(n);
                            }
                            newLastId = _id;
                            continue;
                        }
                    }
                    String ac;
                    // The normalisation has to match how acHashSet was built. The contact path
                    // converts with convertNumberToAC, and the phone path uses getFormatNumber.
                    if (isConvert2AC) {
                        // For "555-123 4567" both paths drop dashes and spaces; convertNumberToAC
                        // then hashes the last seven digits, while getFormatNumber keeps up to
                        // eleven characters.
                        ac = convertNumberToAC(address);
                    } else {
                        ac = getFormatNumber(address);
                    }
                    if (!acHashSet.contains(ac)) {
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        newLastId = _id;
                        continue;
                    }
                    // A true result lets the row be moved. False stops the whole scan with ret
                    // false, and the ids passed so far are still saved below.
                    if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        // handleSent selects the resend path below instead of a copy into the
                        // private database.
                        boolean handleSent = false;
                        int read = cur.getInt(cur.getColumnIndex(Sms.READ));
                        int type = cur.getInt(cur.getColumnIndex(Sms.TYPE));
                        // Every type not kept below is stored as sent, e.g. an outbox row of type
                        // 4 goes in as type 2.
                        int insertType = Sms.MESSAGE_TYPE_SENT;
                        // Drafts are left in place, and newLastId is not moved to this row.
                        if (type == Sms.MESSAGE_TYPE_DRAFT) {
                            Log.d("PrivacyCommTag", "type = " + type + " do nothing");
                            continue;
                        } else if (type == Sms.MESSAGE_TYPE_INBOX || type == 7 || type == 8) {
                            insertType = type;
                        } else if (type == 6 && !scanAll) {
                            handleSent = true;
                        }
                        
                        String subject = cur.getString(cur.getColumnIndex(Sms.SUBJECT));
                        String body = cur.getString(cur.getColumnIndex(Sms.BODY));
                        // -1 marks that no SIM column was read.
                        int sub_id = -1;
                        // Lollipop and later ask SimManager whether the device has several SIMs,
                        // older releases ask StandardInterfaceUtils; either way the column comes
                        // from SMS_MODE_NAME.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (SimManager.getInstance().isMultiSim()) {
                                try {
                                    sub_id = cur.getInt(getDBColumnIndex(cur, SMS_MODE_NAME));
                                } catch (Exception e) {
                                    Log.e("PrivacyCommTag", "get mode id failed", e);
                                }
                            }
                        } else {
                            if (StandardInterfaceUtils.isMsim()) {
                                try {
                                    sub_id = cur.getInt(getDBColumnIndex(cur, SMS_MODE_NAME));
                                } catch (Exception e) {
                                    Log.e("PrivacyCommTag", "get mode id failed", e);
                                }
                            }
                        }
                        
                        // 第二卡 不加密短信
                        if (XmlParseUtils.isNotEncrySmsCallogOfCard2() && sub_id == 1) {
                            // The row stays in the system provider; newLastId does not move and a
                            // full scan does not count it in progress.
                            Log.d("PrivacyCommTag", "isNotEncrySmsCallogOfCard2 continue.......");
                            continue;
                        }
                        
                        Log.d("PrivacyCommTag", "handleSent ==" + handleSent);
                        if (handleSent) {
                            Log.d("PrivacyCommTag", "hs send msg for user");
                            // sendSms stores its own private row for the message, so the system
                            // row is deleted only when it returned true.
                            if (sendSms(address, body, date, service_date, sub_id)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // Remembered so that, when the system records this send as a
                                    // sent row, the next incremental pass deletes that row instead
                                    // of storing it again.
                                    sSendSmsMap.put(ac + body, ac + body);
                                }
                                int result = HeartyServiceApp.getDefault().getContentResolver()
                                        .delete(Uri.parse("content://sms/" + _id), null, null);
                                Log.d("PrivacyCommTag", "delete1 result=" + result);
                            }
                        } else {
                            // -1 means the card could not be read; it is stored as card 0.
                            if (sub_id == -1) {
                                sub_id = 0;
                            }
                            // isRepeated marks a sent row that duplicates a resend this app
                            // already stored.
                            boolean isRepeated = false;
                            // In an incremental pass, a sent or type 5 row that matches a pending
                            // resend is only deleted from the provider; it is not inserted again.
                            if (!scanAll && (type == Sms.MESSAGE_TYPE_SENT || type == 5)) {
                                if (sSendSmsMap.remove(ac + body) != null) {
                                    int result = HeartyServiceApp.getDefault().getContentResolver()
                                            .delete(Uri.parse("content://sms/" + _id), null, null);
                                    Log.d("PrivacyCommTag", "delete2 result=" + result);
                                    isRepeated = true;
                                }
                            }
                            boolean isInsert = false;
                            // Stores the read state, insertType, subject, body and card;
                            // service_date is 0 when the column was missing.
                            if (!isRepeated) {
                                isInsert = PrivacyFacade.getPrivacySQLiteOpenHelper().insertSms(address, date, service_date, read,
                                        insertType, subject, body, sub_id);
                            }
                            if (isInsert) {
                                int result = HeartyServiceApp.getDefault().getContentResolver()
                                        .delete(Uri.parse("content://sms/" + _id), null, null);
                                Log.d("PrivacyCommTag", "delete3 result=" + result);
                                // newLastId moves to this row only when the provider delete
                                // removed nothing, so the same row is not picked up again.
                                if (result <= 0) {
                                    newLastId = _id;
                                }
                            }
                        }
                        // In an incremental pass, incoming types are announced and the privacy
                        // notification is refreshed, whether or not the insert succeeded.
                        if (!scanAll
                                && (type == Sms.MESSAGE_TYPE_INBOX || type == 7 || type == 8)) {
                            // Receivers get the normalized address and the date of the intercepted
                            // message.
                            Intent intent = new Intent("PRIVACY.INBOX_SMS_INTERCEPT");
                            intent.putExtra("ac", ac);
                            intent.putExtra("date", date);
                            heartyServiceApp.sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
                            PrivacyHelper.refreshPrivacyNotification();
                            Log.d("PrivacyCommTag", "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY Msg add 2");
                        }
                        if (scanAll) {
                            n++;
                            updateCB.updatePD(n);
                            num_of_deal++;
                            updateCB.updatePDMsg(num_of_deal, R.string.moving_sms);
                        }
                    } else {
                        Log.d("PrivacyCommTag", "checkIsDataSpaceNotEnoughAndShowToast break.......");
                        ret = false;
                        break;
                    }
                }
                // The stored id is only raised, never lowered.
                if (newLastId > lastHandledSmsId) {
                    PrivacyFacade.getPrivacySQLiteOpenHelper().setMaxHandledSmsId(newLastId);
                }
            } else {
                // When there are no rows, the stored maximum is refreshed instead, but only when
                // the caller passed a non-negative id.
                if (lastHandledSmsId >= 0) {
                    PrivacyHelper.updateMaxHandledSmsId();
                }
            }
            // Closed here after the loop or the empty-result branch has finished with it.
            cur.close();
        } else {
            if (lastHandledSmsId >= 0) {
                PrivacyHelper.updateMaxHandledSmsId();
            }
        }
        // Incremental passes always notify the UI. A full scan notifies only when it stops early,
        // and dismisses the dialog only when the process type is 2.
        if (scanAll && !ret) {
            notifyUiSmsChanged();
            if (2 == HeartyServiceApp.getProcessType()) {
                updateCB.dissmissPD();
                // ProgressDialog finish status dismiss
            }
        } else if (!scanAll) {
            notifyUiSmsChanged();
        }
        return ret;
    }
    
    /**
     * Moves the sms whose address matches one of the given phone numbers into the privacy space.
     */
    public static boolean moveSms2PrivatySpaceByPhone(final HashSet acHashSet, final boolean scanAll,
            final int lastHandledSmsId, final MoveTaskUpdateCB updateCB) {
        // Raw-number variant: acHashSet holds numbers in the form getFormatNumber produces, and
        // the SQL suffix match narrows rows before the exact check.
        Log.d("PrivacyCommTag", "moveSms2PrivatySpaceByPhone lastHandledSmsId=" + lastHandledSmsId);
        boolean ret = true;
        if (StringUtils.hasChildren(acHashSet)) {
            StringBuilder sb = new StringBuilder();
            if (!scanAll) {
                sb.append(" _id>").append(lastHandledSmsId);
            }
            // The set is also applied to the selection through the address column. Rows are still
            // checked against it after getFormatNumber.
            handleQueryConditionByPhone(acHashSet, sb, "address");
            ret = doMoveSms(acHashSet, scanAll, lastHandledSmsId, updateCB, false, sb.toString());
        }
        return ret;
    }

    /**
     * Posts a notification only when new communication records exist and notifications are
     * enabled. The title falls back to the privacy_protect string when no entry name is set.
     */
    public static void refreshPrivacyNotification() {
        // Count of new records held by PrivacyModel; nothing is posted while it is 0.
        int num = PrivacyModel.getInstance().getNewCommRecords();
        if (num > 0) {
            if (PrivacyFacade.isEnableNotification()) {
                String title = PrivacyFacade.getEnterName();
                if (!StringUtils.hasText(title)) {
                    title = HeartyServiceApp.getDefault().getString(
                            R.string.privacy_protect);
                }
                String content = HeartyServiceApp.getDefault().getString(
                        R.string.new_message_notify_tip);

                NotificationItem notificationItem = new NotificationItem();
                notificationItem
                        .setNotificationType(3);
                notificationItem.setTitle(title);
                notificationItem.setContent(content);
                notificationItem.setShowSound(true);
                Intent intent = new Intent();
                // NEW_TASK is required because the activity is started from the application
                // context. CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The implicit action is bound to this app's package, so only an activity of this
                // app can receive it.
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_COMM_MANAGER");
                intent.setPackage(HeartyServiceApp.getDefault()
                        .getPackageName());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so the notification always carries this intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), R.drawable.notification_icon, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The drawable id serves as request code, so each call replaces the same
                // PendingIntent.
                notificationItem.setPendingIntent(pendingIntent);

                HSNotificationManager.getInstance().sendNotification(
                        notificationItem);
            }
        }
    }

    /**
     * 转移指定集合的通话记录至隐私空间
     *
     * @param acHashSet
     *            归一化的集合或者原始号码的集合
     * @param comeFrom
     *            true 表明扫描全部通话记录并显示进度
     * @param moveCalllogId
     *            只处理 _id 大于该值的通话记录（comeFrom 为 false 时）
     * @param updateCB
     *            进度回调
     * @param isCompareAcHashSet
     *            true 表明是归一化的集合
     * @return true 成功 false 失败
     */

    public static boolean moveCallLog2PrivatySpace(HashSet acHashSet,
            boolean comeFrom, int moveCalllogId, MoveTaskUpdateCB updateCB,
            boolean isCompareAcHashSet) {
        boolean result = true;
        Log.d("PrivacyCommTag",
                "moveCallLog2PrivatySpace lastHandledCalllogId=" + moveCalllogId);
        // An empty set means nothing to move. This counts as success and no progress dialog is
        // shown.
        if (!StringUtils.hasChildren(acHashSet)) {
            return result;
        }

        int moveCount = 0;

        // The WHERE text is built piece by piece; left empty, the query has no condition.
        StringBuilder query_where = new StringBuilder();
        String where = null;
        // On an incremental run only rows newer than the last handled id are scanned. On a full
        // scan (comeFrom true) no _id bound is added.
        if (!comeFrom) {
            query_where.append(" _id>" + moveCalllogId);
        }

        // With a normalized set, no number condition goes into SQL. Every row passing the _id
        // bound is fetched and filtered in the loop through convertNumberToAC. With raw numbers,
        // SQL narrows the rows first and getFormatNumber does the exact check.
        if (!isCompareAcHashSet) {
            handleQueryConditionByPhone(acHashSet, query_where,
                    CallLog.Calls.NUMBER);
        }

        where = query_where.toString();

        Cursor cur = null;
        try {
            // Rows are processed oldest first. A null cursor means nothing is moved, yet the
            // method still returns true.
            cur = queryCalls4Cursor(null, where, null, "date asc");
        } catch (Exception e) {
            Log.e("PrivacyCommTag",
                    "moveCallLog2PrivatySpace provider error", e);
        }
        if (cur != null) {
            // max becomes the dialog total on a full scan.
            int max = cur.getCount();
            LogUtil.d("PrivacyCommTag", "moveCallLog2PrivatySpace max=" + max);
            if (max > 0) {
                int n = 0;
                int num_of_deal = 0;
                if (comeFrom) {
                    // The dialog is shown only when there is at least one row. Skipped rows also
                    // advance n so the count moves toward max.
                    updateCB.showPD(max, R.string.moving_calllog);
                }
                // The subscription id column is added before any insertCall below passes
                // subscriptionId.
                PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .addSubscriptionIdColumnToPrivacyCall();
                while (cur.moveToNext()) {
                    long calldate = cur.getLong(cur
                            .getColumnIndex(CallLog.Calls.DATE));
                    // An entry in IGNORE_CALL_LOG_MAP, keyed by call date, exempts exactly one row
                    // with that date. The entry is removed on first use. The row stays in the
                    // system log, and if its date is also in mIsReadMissedCall it is marked read
                    // and not new there.
                    if (PrivacyModel.IGNORE_CALL_LOG_MAP.contains(calldate)) {

                        PrivacyModel.IGNORE_CALL_LOG_MAP.remove(calldate);
                        if (PrivacyModel.mIsReadMissedCall.contains(calldate)) {
                            ContentValues values = new ContentValues(2);
                            values.put(CallLog.Calls.IS_READ, 1);
                            values.put(CallLog.Calls.NEW, 0);
                            long id = cur.getLong(cur
                                    .getColumnIndex(CallLog.Calls._ID));
                            Uri mUri = ContentUris.withAppendedId(
                                    CallLog.Calls.CONTENT_URI, id);
                            heartyServiceApp.getContentResolver().update(mUri,
                                    values, null, null);
                            PrivacyModel.mIsReadMissedCall
                                    .remove(calldate);
                        }

                        if (comeFrom) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        continue;
                    }
                    String number = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    // compareNumber must take the same form as the set entries, so the
                    // isCompareAcHashSet flag picks the conversion. Rows not in the set stay in
                    // the system log.
                    String compareNumber = number;
                    if (isCompareAcHashSet) {
                        compareNumber = convertNumberToAC(number);
                    } else {
                        compareNumber = getFormatNumber(number);
                    }
                    if (!acHashSet.contains(compareNumber)) {
                        if (comeFrom) {
                            n++;
                            updateCB.updatePD(n);
                        }
                        Log.d("PrivacyCommTag",
                                "acHashSet continue.......");
                        continue;
                    }

                    // System _id of the row, used for the system delete and for relinking
                    // recordings.
                    int delete_calllog_id = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls._ID));

                    // Call log cannot be deleted when data space not enough.
                    if (!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        result = false;
                        Log.d("PrivacyCommTag",
                                "checkIsDataSpaceNotEnoughAndShowToast break.......");
                        break;
                    }

                    // Duration, type and the new flag are copied unchanged into the private
                    // record.
                    int duration = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.DURATION));
                    int type = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.TYPE));
                    int isNew = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.NEW));
                    // Recording count and URI come from extra columns of the system call log.
                    int phoneRecordCount = cur.getInt(cur
                            .getColumnIndex("phone_record_count"));
                    String phoneRecordUri = cur.getString(cur
                            .getColumnIndex("phone_records_uri"));
                    // for private space multi sim support
                    int iSimId = 1;
                    // Empty unless a subscription_id column is read on a multi-SIM device running
                    // Lollipop or later.
                    String subscriptionId = "";
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (SimManager.getInstance().isMultiSim()) {
                            try {
                                // CALL_LOG_MODE_NAME is tried in order and the first column
                                // present wins. On a provider that has only subscription_id, that
                                // column also supplies the SIM id.
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                iSimId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_SUBSCRIPTION_ID);
                                subscriptionId = cur.getString(columnIndex);
                            } catch (Exception e) {
                                Log.w("PrivacyCommTag",
                                        "ImportCalllogTask CALL_LOG_SUBSCRIPTION_ID ex="
                                                + e.getMessage());
                            }
                        }
                    } else {
                        if (StandardInterfaceUtils.isMsim()) {
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                iSimId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                        }
                    }
                    // Call logs of card 2 are left in the system when they are not to be encrypted.
                    if (XmlParseUtils.isNotEncrySmsCallogOfCard2()) {
                        try {
                            String strColumnName = CallLogUtil
                                    .getSysSubscriptionColumn();
                            if (!TextUtils
                            .isEmpty(strColumnName)) {
                                int sub_id = cur.getInt(cur
                                        .getColumnIndex(strColumnName));
                                if (sub_id == 1) {
                                    // The row stays in the system log and is not counted in
                                    // progress.
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            Log.d("PrivacyCommTag",
                                    "moveCallLog2PrivatySpace e="
                                            + e.getMessage());
                        }
                    }

                    // The private insert and the system delete form one unit. The transaction is
                    // committed only when the delete removed a row, so if the insert fails (tmpid
                    // < 0), the delete removes nothing, or any step throws, endTransaction rolls
                    // the private insert back and the call is not kept twice. The system delete
                    // itself is not part of this transaction.
                    try {
                        long tmpid = -1;
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .getWritableDatabase().beginTransaction();

                        // insertCall returns the new private row id, or a negative value on
                        // failure.
                        tmpid = PrivacyFacade
                                .getPrivacySQLiteOpenHelper()
                                .insertCall(number, calldate, duration, type,
                                        isNew, iSimId, subscriptionId,
                                        phoneRecordCount, phoneRecordUri);

                        if (tmpid >= 0) {
                            // Phone recordings are relinked from the system call id to the new
                            // private id before the system row is deleted.
                            movePhoneRecorder2System(
                                    String.valueOf(delete_calllog_id), tmpid);
                            int result2 = HeartyServiceApp.getDefault()
                                    .getContentResolver()
                                    .delete(CallLog.Calls.CONTENT_URI, // URI
                                            CallLog.Calls._ID + "="
                                                    + delete_calllog_id, // SELECTION
                                            null); // WHERE VALUES (NULL)

                            // Incremental moves notify the UI per number. A full scan sends one
                            // notification with a null number after the loop instead.
                            if (!comeFrom) {
                                notifyUiCallogChanged(number);
                            }

                            if (result2 > 0) {
                                moveCount++;
                            }
                            Log.d("PrivacyCommTag",
                                    "result=" + result2 + " moveCount="
                                            + moveCount);
                            // A zero delete count leaves the transaction uncommitted, so the
                            // finally block discards the private copy of this call.
                            if (result2 != 0) {
                                PrivacyFacade
                                        .getPrivacySQLiteOpenHelper()
                                        .getWritableDatabase()
                                        .setTransactionSuccessful();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .getWritableDatabase().endTransaction();
                    }

                    // Only incremental runs, which handle calls as they arrive, touch the
                    // missed-call notifications.
                    if (!comeFrom) {
                        // For a moved missed call, cancel the system missed-call
                        // notification and refresh the privacy notification.
                        if ((type == CallLog.Calls.MISSED_TYPE)
                                || (type == 1002)) {
                            PortFunction.cancelMissedCallsNotification();

                            PrivacyHelper.refreshPrivacyNotification();

                            Log.e("PrivacyCommTag",
                                    "ACTION_REFRESH_NOTIFICATION  EXTRA_NOTIFICATION_FROM_PRIVACY CallLog add");
                        }
                    }
                    // A handled row advances both the dialog position and the count shown in its
                    // message.
                    if (comeFrom) {
                        n++;
                        updateCB.updatePD(n);
                        num_of_deal++;
                        updateCB.updatePDMsg(num_of_deal,
                                R.string.moving_calllog);
                    }
                }
            }
            cur.close();
        }

        // dissmissPD is called on a full scan even when the query failed and no dialog was shown.
        if (comeFrom) {
            notifyUiCallogChanged(null);
            updateCB.dissmissPD();
        }

        // The cancel notification is sent only when at least one system row was actually deleted.
        if (moveCount > 0) {
            notifyCallCancelNotify();
        }
        return result;
    }

    /**
     * A non-numeric strCallLogId throws NumberFormatException. It is caught, and nothing is moved.
     */
    public static void movePhoneRecorder2System(String strCallLogId,
            long CallLogID) {
        try {
            long sysCallId = Long.valueOf(strCallLogId);
            // movePhoneRecorders receives 1 as the new call type and 0 as the old one, together
            // with both ids.
            int new_call_type = 1;
            int old_call_type = 0;
            PrivacyFacade.getPrivacySQLiteOpenHelper().movePhoneRecorders(
                    sysCallId, CallLogID, new_call_type, old_call_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one OR alternative per set entry, each matching the column with spaces and dashes
     * removed. The leading % makes each one a suffix match. For " _id>5" and the set {"123"} the
     * result is " _id>5 and replace(replace(number," ", ""),"-","") like "%123"", which matches a
     * stored "45-1 23".
     */
    private static void handleQueryConditionByPhone(HashSet acHashSet,
            StringBuilder query_where, String columnName) {
        // An empty set appends nothing, so the query keeps only the _id bound.
        if (!acHashSet.isEmpty()) {
            if (query_where.length() > 0) {
                query_where.append(" and");
            }
            int count = 0;
            // Spaces and dashes are stripped from the column inside SQL, so stored numbers match
            // however they were formatted.
            String replaceStr = " replace(replace(" + columnName
                    + ",\" \", \"\"),\"-\",\"\") like \"%";
            // The HashSet iteration order sets the order of the OR terms, which does not change
            // which rows match.
            for (Object acSet : acHashSet) {
                // double quotes inside the literal are escaped by doubling them
                String value = acSet.toString().replace("\"", "\"\"");
                // Only the last entry is appended without a trailing " or", so the clause never
                // ends in a dangling operator. count must track the iteration position for this to
                // hold.
                if (count == acHashSet.size() - 1) {
                    query_where.append(replaceStr).append(value)
                            .append("\"");
                } else {
                    query_where.append(replaceStr).append(value)
                            .append("\" or");
                }
                count++;
            }
        }
    }

    /**
     * notify privacy space comm manager UI which call log modified (added or
     * deleted)
     *
     * @param number
     */
    private static void notifyUiCallogChanged(String number) {
        // Process type 1 sends a broadcast limited to this package and permission. Any other
        // process type notifies the in-process observer directly.
        if (HeartyServiceApp.getProcessType() == 1) {
            Intent intent = new Intent();
            intent.setPackage("com.talletia.heartyservice");
            intent.setAction("PRIVACY.CALLLOG_CHANGE_ACTION");
            intent.putExtra("number", number);
            heartyServiceApp.sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } else {
            // Any process type other than 1 informs the in-process observer with the number and
            // "calllog".
            CommNotifyItem notifyItem = new CommNotifyItem(number, "calllog");
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver()
                    .notifyObservers(notifyItem);
        }
    }

    /**
     * notify privacy space comm manager UI which sms modified (added or
     * deleted)
     */
    private static void notifyUiSmsChanged() {
        // Same split as notifyUiCallogChanged; the in-process item carries an empty number and
        // "sms".
        if (HeartyServiceApp.getProcessType() == 1) {
            Intent intent = new Intent();
            intent.setPackage("com.talletia.heartyservice");
            intent.setAction("PRIVACY.SMS_CHANGE_ACTION");
            heartyServiceApp.sendBroadcast(intent,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        } else {
            CommNotifyItem notifyItem = new CommNotifyItem("", "sms");
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver()
                    .notifyObservers(notifyItem);
        }
    }

    /**
     * Returns null when the provider throws. Callers must check for null and close the cursor.
     */
    public static Cursor querySms4Cursor(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        try {
            res = HeartyServiceApp.getDefault().getContentResolver().query(
                    Telephony.Sms.CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "querySms4Cursor ex="
                    + e.getMessage());
        }
        return res;
    }

    /**
     * Same contract as querySms4Cursor for the system call log: null when the provider throws, and
     * the caller closes the cursor.
     */
    public static Cursor queryCalls4Cursor(String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        try {
            res = HeartyServiceApp
                    .getDefault()
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI, projection, selection,
                            selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "queryCalls4Cursor ex="
                    + e.getMessage());
        }
        return res;
    }

    /**
     * The "limit 1" inside the sort order makes the provider return only the newest _id. An empty
     * table stores -1, so a later "_id>-1" bound covers every row. A null cursor leaves the stored
     * value unchanged.
     */
    public static void updateMaxHandledSmsId() {
        Cursor cur = null;
        try {
            // Query and store happen under one lock, so the stored value always comes from a
            // single read.
            synchronized (waitUpdateMaxHandledSmsId) {
                cur = querySms4Cursor(new String[] { Telephony.Sms._ID }, null,
                        null, Telephony.Sms._ID + " desc limit 1");
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            int _id = cur.getInt(cur
                                    .getColumnIndex(Telephony.Sms._ID));
                            PrivacyFacade.getPrivacySQLiteOpenHelper()
                                    .setMaxHandledSmsId(_id);
                        }
                    } else {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .setMaxHandledSmsId(-1);
                    }
                    cur.close();
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "updateMaxHandledSmsId e", e);
        }
    }

    /**
     * Call-log counterpart of updateMaxHandledSmsId: stores the newest call _id, -1 for an empty
     * log, and nothing when the query fails.
     */
    public static void updateMaxHandledCallId() {
        Log.i("PrivacyCommTag", "updateMaxHandledCallId");
        Cursor cur = null;
        try {
            // The lock serializes concurrent updates of the stored maximum.
            synchronized (waitUpdateMaxHandledCallId) {
                cur = queryCalls4Cursor(new String[] { CallLog.Calls._ID },
                        null, null, CallLog.Calls._ID + " desc limit 1");
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            int _id = cur.getInt(cur
                                    .getColumnIndex(CallLog.Calls._ID));
                            PrivacyFacade.getPrivacySQLiteOpenHelper()
                                    .setMaxHandledCalllogId(_id);
                        }
                    } else {
                        PrivacyFacade.getPrivacySQLiteOpenHelper()
                                .setMaxHandledCalllogId(-1);
                    }
                    cur.close();
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "updateMaxHandledCallId e", e);
        }
    }

    @Deprecated
    public static List<CommonListItem> importFromCallRecords() {
        Log.i("PrivacyCommTag", "importFromCallRecords");
        List<CommonListItem> callRecordListItemList = new ArrayList<CommonListItem>();
        Cursor cur = null;
        // The subquery keeps one row per non-empty number and excludes type 4
        // (CallLog.Calls.VOICEMAIL_TYPE). The outer sort orders the result newest first.
        String where = "_id in "
                + "(SELECT _id FROM calls WHERE "
                + "((length(number)>0) AND (type != '4')) " + "group by ("
                + CallLog.Calls.NUMBER + ")" + " ORDER BY "
                + CallLog.Calls.DATE + " DESC)";
        // Grouping by number yields one _id per distinct number.
        cur = queryCalls4Cursor(null, where, null, CallLog.Calls.DATE + " desc");
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    int _id = cur.getInt(cur.getColumnIndex(CallLog.Calls._ID));
                    String number = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    String name = cur.getString(cur
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int duration = cur.getInt(cur
                            .getColumnIndex(CallLog.Calls.DURATION));
                    long date = cur.getLong(cur
                            .getColumnIndex(CallLog.Calls.DATE));
                    int type = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
                    // 1 unless a SIM column is read on a multi-SIM device.
                    int simId = 1;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (SimManager.getInstance().isMultiSim()) {
                            try {
                                int columnIndex = getDBColumnIndex(cur,
                                        CALL_LOG_MODE_NAME);
                                simId = cur.getInt(columnIndex);
                            } catch (Exception e) {
                                Log.e("PrivacyCommTag",
                                        "get mode id failed", e);
                            }
                        }
                    } else if (StandardInterfaceUtils.isMsim()) {
                        try {
                            int columnIndex = getDBColumnIndex(cur,
                                    CALL_LOG_MODE_NAME);
                            simId = cur.getInt(columnIndex);
                        } catch (Exception e) {
                            Log.e("PrivacyCommTag",
                                    "get mode id failed", e);
                        }
                    }
                    // The system call _id is kept in the item with the name, number, duration,
                    // date, type and SIM.
                    CallRecordListItem callRecordListItem = new CallRecordListItem(
                            _id, name, number, duration, date, type, simId);
                    callRecordListItemList.add(callRecordListItem);
                }
            }
            cur.close();
        }
        return callRecordListItemList;
    }

    @Deprecated
    public static List<CommonListItem> importFromContacts() {
        String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.NUMBER,
                Phone.DISPLAY_NAME, };
        // Each row is one phone number with its data _id and the contact's display name.
        Uri localUri = Uri.parse("content://com.android.contacts/data/phones");
        List<CommonListItem> contactListItemList = new ArrayList<CommonListItem>();
        // Rows with a null number are excluded and names are sorted with localized collation. A
        // contact with several numbers yields one item per number.
        Cursor cur = heartyServiceApp.getContentResolver().query(localUri,
                PHONES_PROJECTION, Phone.NUMBER + " is not null", null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    int _id = cur.getInt(cur.getColumnIndex(Phone._ID));
                    String name = cur.getString(cur
                            .getColumnIndex(Phone.DISPLAY_NAME));
                    String number = cur.getString(cur
                            .getColumnIndex(Phone.NUMBER));
                    // The last constructor argument is always 0 for imported contacts.
                    ContactListItem contactListItem = new ContactListItem(
                            _id, name, number, 0);
                    contactListItemList.add(contactListItem);
                }
            }
            cur.close();
        }
        return contactListItemList;
    }

    public static void setFingerPrintVerifyPassword(String password) {
        // MODE_MULTI_PROCESS lets other processes of the app read the value. apply writes
        // asynchronously, so a read in another process right after may still see the old value.
        SharedPreferences pref = HeartyServiceApp.getDefault()
                .getSharedPreferences("privacy_settings",
                        Context.MODE_MULTI_PROCESS);
        // The password is DES-encrypted by DesUtils before storing, and the getter below decrypts
        // it.
        String encryptpass = DesUtils.encrypt(password);
        pref.edit().putString("finger_print_verify", encryptpass).apply();
    }

    /**
     * Reads the same MODE_MULTI_PROCESS file that the setter writes.
     */
    public static String getFingerPrintVerifyPassword() {
        SharedPreferences someData = HeartyServiceApp.getDefault()
                .getSharedPreferences("privacy_settings",
                        Context.MODE_MULTI_PROCESS);
        // The stored value, or the empty default when none exists, goes through DesUtils.decrypt
        // before return.
        String password = someData.getString("finger_print_verify", "");
        return DesUtils.decrypt(password);
    }

    public static void showImage(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        final File file = new File(path);
        // constractFileUri receives the intent as well as the file, so it must run before
        // setDataAndType.
        Uri uri = constractFileUri(context, file, intent);
        intent.setDataAndType(uri, "image/*");
        // The outgoing intent is registered with PrivacyFacade before launch. A failed launch
        // shows a toast instead of throwing.
        PrivacyFacade.setOutIntent(intent);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.fialed_to_open_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void showVideo(Context context, String path) {
        Intent intent = StandardInterfaceUtils.getVideoPlayerIntent();
        final File file = new File(path);
        Uri uri = constractFileUri(context, file, intent);
        intent.setDataAndType(uri, "video/*");
        PrivacyFacade.setOutIntent(intent);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.fialed_to_open_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void forwardSms(Context context, String sms) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Targets the messaging app first. If it is missing, shareSms falls back to any text/plain
        // handler.
        intent.setPackage("com.android.messaging");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sms);
        try {
            PrivacyFacade.setOutIntent(intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PrivacyCommTag", "forwardSms failed", e);
            shareSms(context, sms);
        }
    }

    /**
     * No package is set, so any app handling text/plain may receive the text; when none exists the
     * failure is only logged.
     */
    public static void shareSms(Context context, String sms) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sms);
        // The intent is registered with PrivacyFacade before launch, like every outgoing intent
        // here.
        try {
            PrivacyFacade.setOutIntent(intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PrivacyCommTag", "shareSms failed", e);
        }
    }

    /**
     * Returns the index of the first listed column present in the cursor, or -1 if none is
     * present.
     */
    public static int getDBColumnIndex(Cursor cursor, String[] columnName) {
        int ret = -1;
        // The loop stops at the first match, so the order of the array sets priority.
        for (String colunm : columnName) {
            ret = cursor.getColumnIndex(colunm);
            if (ret != -1) {
                Log.v("PrivacyCommTag", "index=" + ret
                        + " columnName=" + colunm);
                break;
            }
        }
        return ret;
    }

    /**
     * Falls back to the first listed name when none is present, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDBColumnName(Cursor cursor, String[] columnName) {
        String coName = columnName[0];
        for (String colunm : columnName) {
            int ret = cursor.getColumnIndex(colunm);
            if (ret != -1) {
                coName = colunm;
                Log.v("PrivacyCommTag", "columnName = " + colunm);
                break;
            }
        }
        return coName;
    }

    /**
     * ACTION_CALL dials without confirmation and needs the CALL_PHONE permission; a failed start
     * is not caught here, unlike callNum.
     */
    public static void callNumber(Context mcontext, String phoneNum) {
        if (null != phoneNum && phoneNum.length() > 0) {
            String myUri = "tel:" + phoneNum;
            Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse(myUri));
            PrivacyFacade.setOutIntent(myIntent);
            mcontext.startActivity(myIntent);
        }
    }

    /**
     * Null or empty numbers are ignored; the call is launched through
     * StandardInterfaceUtils.startActivitySafe.
     */
    public static void callNum(Context mContext, String callNumber) {
        if (!TextUtils.isEmpty(callNumber)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
    }

    /**
     * 把指定字符串转换为AC
     *
     * @param text 字符串
     * @return 字符串的AC
     */
    public static String convertNumberToAC(String text) {
        // Normalizes with getNumberFormat, then concatenates the decimal CRC32 and Adler32 of the
        // remaining characters. Numbers sharing their last seven characters after dashes and
        // spaces are removed map to the same AC. Null or empty input gives null.
        String AC = null;
        String textStr = getNumberFormat(text);
        if (StringUtils.hasText(textStr)) {

            CRC32 crc32 = new CRC32();
            Adler32 adler32 = new Adler32();
            // getBytes uses the platform default charset; for digits this gives one byte per
            // character.
            byte[] bufferTxt = textStr.getBytes();
            crc32.update(bufferTxt);
            adler32.update(bufferTxt);
            AC = String.valueOf(crc32.getValue()) + String.valueOf(adler32.getValue());
        }
        return AC;
    }

    /**
     * Drops dashes and spaces and keeps at most the last seven characters: "555-123 4567" becomes
     * "5551234567" and then "1234567". Null or empty input returns null.
     */
    public static String getNumberFormat(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String nuberStr = number.replace("-", "").replace(" ", "");
        if (nuberStr.length() > 7) {
            nuberStr = nuberStr.substring(nuberStr.length() - 7, nuberStr.length());
        }
        return nuberStr;
    }

    /**
     * Same cleanup with an eleven-character limit: "+1 555-123-4567" becomes "+15551234567",
     * twelve characters, and then "15551234567".
     */
    public static String getFormatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String nuberStr = number.replace("-", "").replace(" ", "");
        if (nuberStr.length() > 11) {
            nuberStr = nuberStr.substring(nuberStr.length() - 11, nuberStr.length());
        }
        return nuberStr;
    }

    /**
     * Looks the number up in the contacts phone_lookup table and returns the first matching _id,
     * or -1 when the number fails validation, nothing matches or the query throws. The number is
     * appended to the URI only after both StandardInterfaceUtils checks pass.
     */
    public static long getContactIdByNumber(String number) {

        if (!TextUtils.isEmpty(number) && StandardInterfaceUtils.isNumberValid(number)
                && StandardInterfaceUtils.isSecuritySqlPara(number)) {

            Cursor cursor = null;
            try {
                cursor = heartyServiceApp.getContentResolver()
                        .query(Uri.parse("content://com.android.contacts/phone_lookup/" + number),
                                new String[] { "_id" }, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    long contctId = cursor.getLong(cursor.getColumnIndex("_id"));
                    return contctId;
                }
            } catch (Exception e) {
                Log.w("PrivacyCommTag", "getContactIdByNumber Exception", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return -1;
    }

    /**
     * 创建分享文件<br>
     *     创建的文件名称为：FILEID_share.FILEEXT
     * @param fileItem 已加密的隐私文件
     * @return 创建成功的文件，创建失败的文件为NULL
     * @throws FileNotFoundException 没有找到文件时抛此异常
     */
    public static File createShareFile(EncryImageVideoItem fileItem) throws FileNotFoundException {
        // Writes the item's decoded bitmap into the private folder as nn + "_share" + the original
        // extension, for sharing. Returns null when there is no bitmap or the write fails; a
        // missing private folder throws FileNotFoundException.
        File shareFile = null;
        if (null != fileItem.originalBitmap) {
            String encryptDirPath = SDUtils.getPDPath(fileItem.op, fileItem.version);
            if (null != encryptDirPath) {
                shareFile = new File(encryptDirPath,
                        fileItem.nn + "_share" + HSFileUtils.getFileExtension(fileItem.name));
                boolean result = HSFileUtils.bitmap2File(shareFile, fileItem.originalBitmap);
                Log.d("PrivacyCommTag", "create file " + shareFile.getAbsolutePath() + " result=" + result);
                if (!result) {
                    shareFile = null;
                }
            } else {
                throw new FileNotFoundException("PDPath = null");
            }
        }
        return shareFile;
    }

    // 从sharedpreferences中读取
    public static String getQuestion1() {
        // Empty when no question has been saved.
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("QUESTION1", "");
    }

    /**
     * 保存最新的密码提示问题
     * @param newQusestion 须保存的密码问题
     * @param useQuestion 当前正在用的密码问题
     */
    public static void setNewQuestion(String newQusestion, String useQuestion) {
        // Question 1 is filled first. If useQuestion equals the stored question 1 the new one goes
        // into question 2, otherwise it replaces question 1; e.g. stored "pet", useQuestion "pet"
        // and new "city" store "city" as question 2.
        SharedPreferences preferences = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String tmpQuestion1 = preferences.getString("QUESTION1", "");
        // A blank useQuestion always writes question 1.
        if (StringUtils.hasText(useQuestion) && useQuestion.equals(tmpQuestion1)) {
            preferences.edit().putString("QUESTION2", newQusestion).commit();
        } else {
            preferences.edit().putString("QUESTION1", newQusestion).commit();
        }
    }

    public static String getQuestion2() {
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("QUESTION2", "");
    }

    /**
     * 检测并恢复隐私空间旧版文件
     *
     * @return 恢复的文件总数
     */
    public static int checkAndRecoveryOldFiles() {
        // Scans the .privacy root and its v3 folder on internal storage, and on external storage
        // when present, registering files that have no record yet. Strategy 0 marks the root
        // folder as version 2 and 1 marks v3 as version 3. Returns the total of records added.
        Log.d("PrivacyCommTag", "checkAndRecoveryOldFiles.....");
        String rootPath = SDUtils.getJustInternalSDPath() + "/.privacy";
        String v3 = SDUtils.getJustInternalSDPath() + "/.privacy/v3";
        int count = 0;
        Log.d("PrivacyCommTag", "internal sd has files");
        count += recoveryFiles(rootPath, SDUtils.getJustInternalSDPath(), 0);
        count += recoveryFiles(v3, SDUtils.getJustInternalSDPath(), 1);

        // 若有外置sdcard
        if (null != SDUtils.getExternalSD()) {
            Log.d("PrivacyCommTag", "outer sd has files");
            rootPath = SDUtils.getJustExternalSDPath() + "/.privacy";
            v3 = SDUtils.getJustExternalSDPath() + "/.privacy/v3";
            count += recoveryFiles(rootPath, SDUtils.getJustExternalSDPath(), 0);
            count += recoveryFiles(v3, SDUtils.getJustExternalSDPath(), 1);
        }
        return count;
    }

    /**
     * 恢复旧版文件，把旧版本的文件加入到数据库中
     *
     * @param sdPath 隐私空间文件所在目录
     * @param strSDPath 内置或外置sd卡的根目录
     * @param encryStrategy 0标志版本2的加密，1表示版本3的加密
     * @return 恢复的文件总数
     */
    private static int recoveryFiles(String sdPath, String strSDPath, int encryStrategy) {
        // Registers each unrecorded file in one folder. Folders and names ending in "_tb" are
        // skipped, and files already known to the database are filtered out. A file whose type
        // FileTypeUtils recognises gets a synthetic name and a record; one of unknown type is left
        // alone.
        int count = 0;
        File filePrivacy = new File(sdPath);
        if (filePrivacy.exists() && filePrivacy.isDirectory()) {
            int version = 2;
            if (encryStrategy == 0) {
                version = 2;
            } else if (encryStrategy == 1) {
                version = 3;
            }
            PrivacySQLiteOpenHelper sqLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
            File[] files = filePrivacy.listFiles();
            if (StringUtils.hasChildren(files)) {
                for (File f : files) {
                    Log.d("PrivacyCommTag", "begin recover file=" + f.getName());
                    if (!f.isDirectory()) {
                        if (!f.getName().endsWith("_tb")) {
                            // The lookup passes the DES-encrypted file name, the form the database
                            // check expects.
                            if (sqLiteOpenHelper.isFileExist(DesUtils.encrypt(f.getName()))) {
                                Log.d("PrivacyCommTag", "recover file was filtered!");
                                // 若密文已经存在，则跳过
                                continue;
                            }
                            // The type comes from FileTypeUtils with the folder's strategy; an
                            // empty result means the file is skipped.
                            String type =
                                    FileTypeUtils.getFileType(f.getAbsolutePath(), encryStrategy);
                            if (StringUtils.hasText(type)) {
                                String dateStampString = TimeUtils
                                        .getDateForString(System.currentTimeMillis(), "yyyyMMddHHmmss");
                                // count grows only on a successful insert, so names from one
                                // folder are numbered 0, 1, 2 in that order, e.g. recovery_file +
                                // 14-digit stamp + "_2.jpg" for the third file recorded.
                                String encryFileName =
                                        "recovery_file" + dateStampString + "_" + count + "." + type;
                                // Takes the argument slot where encryFile passes the folder id:
                                // "2" when a matching "_tb" file exists in the same listing, "1"
                                // otherwise.
                                String thumb = "1";
                                if (hasThumbnailFile(files, f)) {
                                    thumb = "2";
                                }
                                // The stored original path points at a privacyPublic folder under
                                // the storage root, under the synthetic name.
                                boolean result = sqLiteOpenHelper.insertRecord(encryFileName,
                                        strSDPath
                                                + "/privacyPublic/" + encryFileName, f.getName(),
                                        f.lastModified(), 0L, thumb,
                                        PrivacyHelper.getFileTypeByExtName(type), version, 0);
                                if (result) {
                                    count += 1; // 计数恢复的文件数
                                }
                                Log.d("PrivacyCommTag", "recover file=" + f.getName() + " result="
                                        + result + " to \n" + encryFileName + "\n path=" + strSDPath
                                        + "/privacyPublic/"
                                        + encryFileName);
                            }
                        }
                    }
                    try {
                        // A 5 ms pause after every entry, recorded or not; an interruption is only
                        // logged.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Log.e("PrivacyCommTag", "recoveryFiles InterruptedException=" + e.getMessage());
                    }
                }
            }
        }
        return count;
    }

    /**
     * Case-insensitive match against the same listing, so "ABC" finds "abc_TB".
     */
    private static boolean hasThumbnailFile(File[] files, File f) {
        boolean exists = false;
        String thumbName = f.getName() + "_tb";
        if (StringUtils.hasChildren(files)) {
            for (File l : files) {
                if (thumbName.equalsIgnoreCase(l.getName())) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Exact lowercase match: "jpg", "png" and "bmp" give 3, the listed video extensions give 6,
     * and anything else, including "JPG", gives 7.
     */
    public static int getFileTypeByExtName(String type) {
        if ("jpg".equals(type) || "png".equals(type) || "bmp".equals(type)) {
            return 3;
        } else if ("3gp".equals(type) || "avi".equals(type) || "mp4".equals(type)) {
            return 6;
        } else if ("rmvb".equals(type) || "mkv".equals(type) || "vob".equals(type)) {
            return 6;
        } else if ("mov".equals(type)) {
            return 6;
        }
        return 7;
    }

    /**
     * Sends body to address and stores it in the private database as a read sent message. The
     * return value is the insert result; a send failure is only logged. sentTime -1 means now.
     * subscription -1 means the SIM is unknown and is later stored as 0 or as the system id of the
     * first ready SIM.
     */
    public static boolean sendSms(String address, String body, long sentTime, long serviceCenterTimeMillis, int subscription) {

        long sent = 0;
        if (sentTime == -1) {
            sent = System.currentTimeMillis();
        } else {
            sent = sentTime;
        }
        int slotid = subscription;
        SimManager simManager = SimManager.getInstance();
        if (simManager.isMultiSim()) {
            try {
                // The slot lookup uses reflection on a platform class; any failure leaves slotid
                // equal to the subscription value.
                if (subscription != -1) {
                    slotid = (Integer) LoadMethodEx.invokeStaticMethod("android.provider.Telephony$SIMInfo",
                            "getSlotById", new Object[] { HeartyServiceApp.getDefault(), subscription });
                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "sendSms e=" + e.getMessage());
            }
            // Only slots 0 and 1 and the unknown value -1 survive; a slot of 2, for example,
            // becomes -1.
            if (slotid > 1 || slotid < -1) {
                slotid = -1;
            }
        } else {
            slotid = -1;
        }
        // The send time is part of the data URI, so intents for messages sent at different times
        // do not compare equal and get separate PendingIntents.
        Intent completeIntent = new Intent("PRIVACY.SENT_SMS_ACTION",
                Uri.parse("com.talletia.heartyservice.privacy/" + sent), heartyServiceApp,
                BroadcastDispatcher.class);
        Bundle bundle = new Bundle();
        bundle.putString("number", address);
        bundle.putString("message", body);
        bundle.putLong("date", sent);
        completeIntent.putExtra("info", bundle);
        // Request code 0 with no update flag: an existing PendingIntent that compares equal is
        // reused as it is, extras included.
        PendingIntent sentPI = PendingIntent.getBroadcast(heartyServiceApp, 0, completeIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent completeIntent2 = new Intent("PRIVACY.DELIVERED_SMS_ACTION",  // 投递状态由异步回调, 相当于dispatch
                Uri.parse("com.talletia.heartyservice.privacy/" + sent), heartyServiceApp,
                BroadcastDispatcher.class);
        Bundle b = new Bundle();
        b.putString("number", address);
        b.putString("message", body);
        b.putLong("date", sent);
        completeIntent2.putExtra("info", b);
        PendingIntent deliverPI =
                PendingIntent.getBroadcast(heartyServiceApp, 0, completeIntent2, PendingIntent.FLAG_IMMUTABLE);

        LogUtil.d("PrivacyCommTag", "slotid===" + slotid);
        // A body longer than 70 characters with no known slot is split by the default SmsManager;
        // only the last part carries the sent and delivery intents, so each broadcast fires once
        // per message.
        if (body.length() > 70 && slotid == -1) {
            SmsManager smsm = SmsManager.getDefault();
            ArrayList<String> parts = smsm.divideMessage(body);
            int size = parts.size();
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            // Earlier parts get null intents, so no status is reported for them.
            for (int i = 0; i < size - 1; i++) {
                sentIntents.add(i, null);
                deliveryIntents.add(i, null);
            }
            sentIntents.add(size - 1, sentPI);
            deliveryIntents.add(size - 1, deliverPI);

            smsm.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
        } else {
            try {
                // && binds tighter than ||: the first ready SIM is taken either when the release
                // is above Lollipop and no slot is known, or when the chosen slot is not ready
                // while some SIM is.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && slotid == -1
                        || SimManager.getInstance().getSimState(slotid) != TelephonyManager.SIM_STATE_READY
                        && SimManager.getInstance().hasSimReady()) {
                    slotid = SimManager.getInstance().getFirstReadyId();
                    LogUtil.d("PrivacyCommTag", "***** new slotid11=" + slotid);
                }
                LogUtil.d("PrivacyCommTag", "slotid===" + slotid + " state=" + SimManager.getInstance().getSimState(slotid));
                SimManager.getInstance().sendTextMessage(address, null, body, sentPI, deliverPI, slotid);
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "sendSms e1=" + e.getMessage());
            }
        }
        // The stored card defaults to 0; on multi-SIM devices a first ready slot of 0 or 1 is
        // turned into its system SIM id.
        if (subscription == -1) {
            subscription = 0;
            if (simManager.isMultiSim()) {
                int tmp = simManager.getFirstReadyId();
                if (tmp > -1 && tmp < 2) {
                    subscription = simManager.getSysSimId(tmp);
                    LogUtil.d("PrivacyCommTag", "subscription = " + subscription);
                }
            }
        }
        // Read flag 1 and type 2 store the message as read and sent.
        return PrivacyFacade.getPrivacySQLiteOpenHelper()
                .insertSms(address, sent, serviceCenterTimeMillis, 1, 2, null, body, subscription);
    }

    /**
     * 添加隐私联系人
     *
     * @param contactId 联系人ID
     * @param addNumbers 要添加到隐私空间的联系人号码
     * @return 隐私联系人号码
     */
    public static List<String> addPrivacyContact(String contactId, List<String> addNumbers) {
        Log.d("PrivacyCommTag", "addPrivacyContact addNumbers=" + addNumbers);
        return PrivacyFacade.getPrivacySQLiteOpenHelper().addPrivacyContact(contactId, null);
    }

    // 文本框为空时提示并抖动文本框，返回true
    public static boolean checkEditTextIsEmpty(EditText editText, Context mContext, int toastStringId) {
        // A null EditText returns false. An empty field returns true even without a context, in
        // which case no toast, shake or focus change happens; a toastStringId of 0 skips only the
        // toast.
        if (null != editText && editText.length() == 0) {
            if (mContext != null) {
                if (toastStringId != 0) {
                    Toast.makeText(mContext, mContext.getString(toastStringId), Toast.LENGTH_SHORT)
                            .show();
                }
                AnimationUtils.startShakeAniamtion(mContext, editText);
                editText.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * RSA解密<br>
     * 解密前先对字符串做64解码
     *
     * @param encryString 须解密的字符串
     * @param key 私钥或公钥
     * @return 解密后的字节数据, 若解密失败返回NULL
     */
    public static byte[] decryptStringRSA(String encryString, Key key) {
        // The transformation "RSA" leaves mode and padding to the provider default; encryStringRSA
        // uses the same name so both sides agree.
        byte[] decryString = null;
        try {
            Cipher cip = Cipher.getInstance("RSA"); // Cipher初始化时算法名称要大写
            cip.init(Cipher.DECRYPT_MODE, key);
            // The input is Base64 without line breaks, the format encryStringRSA writes; any
            // failure returns null.
            decryString = cip.doFinal(Base64.decode(encryString, Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "decryptStringRSA e=" + e.getMessage());
        }
        return decryString;
    }

    /**
     * 创建随机的AES密钥，若密钥第一个字节是0，需要重新赋值
     *
     * @return AES密钥字节数组
     */
    public static byte[] createRandomAESKey() {

        byte[] bytes_key = null;

        try {
            // Default AES key size from KeyGenerator, with a new SecureRandom as its source.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = new SecureRandom();
            kgen.init(random);
            SecretKey key = kgen.generateKey();
            bytes_key = key.getEncoded();
            // Only a first byte of 0 is replaced; the other bytes stay as generated.
            if (bytes_key[0] == 0) {
                // OR with 1 sets the low bit, so the replacement is never 0, e.g. a random value
                // ending in 0x40 becomes 0x41.
                bytes_key[0] = (byte) (random.nextInt() | 1);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "createRandomAESKey e" + e.getMessage());
        }
        return bytes_key;
    }

    /**
     * AES/CBC with the shared IV; the text is encoded with the default charset and the ciphertext
     * returned as Base64 without line breaks. decryptString reverses it with the same key. Null on
     * failure.
     */
    public static String encryString(String string, byte[] key) {
        String encryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

            encryString = Base64.encodeToString(cip.doFinal(string.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryString e " + e.getMessage());
        }
        return encryString;
    }

    /**
     * 对指定的字符串进行AES加密
     *
     * @param string 须加密的字符串
     * @param key AES密钥
     * @return 加密后的字节数据, 若加密失败返回NULL
     */
    public static byte[] encryString2Bytes(String string, byte[] key) {
        // Same encryption as encryString, returning the raw cipher bytes instead of Base64; a
        // 5-byte string grows to 16 bytes with PKCS5 padding.
        byte[] encryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
            encryString = cip.doFinal(string.getBytes());
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryString2Bytes e" + e.getMessage());
        }
        return encryString;
    }

    /**
     * Expects the Base64 output of encryString and the same key; a wrong key or altered text makes
     * doFinal fail and gives null.
     */
    public static String decryptString(String encryString, byte[] key) {
        String decryString = null;
        try {
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cip.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
            // new String uses the default charset, matching the encoding in encryString.
            decryString = new String(cip.doFinal(Base64.decode(encryString, Base64.NO_WRAP)));
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "decryptString e" + e.getMessage());
        }
        return decryString;
    }

    /**
     * Encrypts raw bytes with the given RSA key and returns Base64 without line breaks, the input
     * format of decryptStringRSA. Null on failure.
     */
    public static String encryStringRSA(byte[] string, Key key) {
        String encryString = null;
        try {
            Cipher cip = Cipher.getInstance("RSA"); // Cipher初始化时算法名称要大写
            cip.init(Cipher.ENCRYPT_MODE, key);

            encryString = Base64.encodeToString(cip.doFinal(string), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "encryStringRSA e" + e.getMessage());
        }
        return encryString;
    }

    /**
     * Creates an RSA pair, stores the public key as plain Base64 and the private key AES-encrypted
     * with the password held by PrivacyFacade, and after a successful save installs both keys and
     * key_type in the facade. The facade must hold the password before this call, because
     * writeKey2Str reads it. Returns false on any failure.
     */
    public static boolean createRSAKeyPair(String KEY, int key_type) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = new SecureRandom();
            // The KEY bytes are added to the generator's random source.
            random.setSeed(KEY.getBytes());
            // 1024 is the modulus size in bits.
            kpg.initialize(1024, random);
            KeyPair kp = kpg.generateKeyPair();
            PublicKey publickey = kp.getPublic();
            PrivateKey privatekey = kp.getPrivate();
            // Public keys are kept as plain Base64 of their X.509 encoding, private keys as their
            // PKCS#8 bytes encrypted with AES and then Base64.
            String strPublickey = PrivacyHelper.writeKey2Str(publickey, false);
            String strPrivatekey = PrivacyHelper.writeKey2Str(privatekey, true);

            if (strPublickey != null && strPrivatekey != null) {
                boolean result = PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .saveRSAKeyPair(strPublickey, strPrivatekey, key_type);
                // Facade state changes only after the database save succeeds, so a failed save
                // leaves the previous keys in use.
                if (result) {
                    PrivacyFacade.setPublicKey(publickey);
                    PrivacyFacade.setOldPasswordType(key_type);
                    PrivacyFacade.setPrivateKey(privatekey);
                    PrivacyFacade.getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "createRSAKeyPair e" + e.getMessage());
        }
        return false;
    }

    /**
     * 把输入字符串调整为AES加密需要的32字节长度的密码
     *
     * @param keyString 字符串
     * @return 调整适合的AES字节秘钥
     */
    public static byte[] getKeyByte(String keyString) throws UnsupportedEncodingException {
        // Both branches give the same 32 bytes: the password followed by fill bytes, or its first
        // 32 bytes when longer. "secret" yields its 6 bytes and 26 fill bytes; a 40-character
        // password keeps only the first 32.
        final int INPUT_ARRAY_LENGTH = 32;
        byte[] dstBytes = new byte[INPUT_ARRAY_LENGTH];
        //用a填充为原始密码
        for (int i = 0; i < INPUT_ARRAY_LENGTH; i++) {
            dstBytes[i] = 0x61;
        }
        // Characters outside ASCII are encoded as '?', so passwords differing only in such
        // characters give the same key.
        byte[] afterSrcBytes = keyString.getBytes("ASCII");
        final int SRC_ARRAY_LENGTH = afterSrcBytes.length;
        // The release check changes only how the array is built, not its contents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (SRC_ARRAY_LENGTH > 32) {
                //长度大于32就取前32个
                System.arraycopy(afterSrcBytes, 0, dstBytes, 0, INPUT_ARRAY_LENGTH);
            } else {
                //长度小于32就将原始密码放到a填充的数组中
                System.arraycopy(afterSrcBytes, 0, dstBytes, 0, SRC_ARRAY_LENGTH);
            }
        } else {
            //android 10以上
            dstBytes = Arrays.copyOf(afterSrcBytes, INPUT_ARRAY_LENGTH);
            if (SRC_ARRAY_LENGTH < 32) {
                for (int i = SRC_ARRAY_LENGTH; i < INPUT_ARRAY_LENGTH; i++) {
                    dstBytes[i] = 0x61;
                }
            }
        }
        return dstBytes;
    }

    /**
     * 把密钥或公钥转为字符串存储, 私钥需要加密
     *
     * @param key 密钥或公钥
     * @param encrypt true为加密，false为不加密
     * @return 密钥或公钥的字符串
     */
    public static String writeKey2Str(Key key, boolean encrypt) {
        String value = null;
        try {
            byte[] enByte = key.getEncoded();
            if (encrypt) {
                // The private key is encrypted with the password the facade currently holds, and
                // readKey4Str needs the same password to read it back.
                byte[] skey = getKeyByte(PrivacyFacade.getOldPassword());
                final SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
                Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivspec = new IvParameterSpec(IV);
                cip.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
                value = Base64.encodeToString(cip.doFinal(enByte), Base64.NO_WRAP);
            } else {
                // Public keys are only Base64-encoded.
                value = Base64.encodeToString(enByte, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "writeKey2Str", e);
        }

        return value;
    }

    /**
     * Rebuilds an RSA key from its stored string; isEncrypt true first decrypts with the facade's
     * current password. Type 0 expects an X.509 public key and 1 a PKCS#8 private key; any other
     * type, and any failure, gives null.
     */
    public static Key readKey4Str(String str, boolean isEncrypt, int type) {
        try {
            byte[] keyBytes;
            if (isEncrypt) {
                byte[] key = getKeyByte(PrivacyFacade.getOldPassword());
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(IV);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // A wrong current password normally makes doFinal throw, so null is returned.
                keyBytes = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            } else {
                keyBytes = Base64.decode(str, Base64.NO_WRAP);
            }
            Key pubKey = null;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (type == 0) {
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
                pubKey = keyFactory.generatePublic(publicKeySpec);
            } else if (type == 1) {
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
                pubKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            }
            return pubKey;
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "readKey4Str ", e);
            return null;
        }
    }

    /**
     * Decrypts the stored key with the given password instead of the facade's. A wrong password
     * normally fails the padding check or the key parsing, so the result is null.
     */
    public static Key readKey4Str(String str, String password, int type) {
        Key puk = null;
        try {
            // Same key derivation as writeKey2Str, so the password must be the one used when the
            // string was written.
            byte[] key = getKeyByte(password);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] keyBytes = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (type == 0) {
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
                puk = keyFactory.generatePublic(publicKeySpec);
            } else if (type == 1) {
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
                puk = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "readKey4Str1 ", e);
            puk = null;
        }
        return puk;
    }

    /**
     * Decimal CRC32 followed by decimal Adler32 of the default-charset bytes, so values 123 and
     * 456 give "123456". Unlike convertNumberToAC no normalization is done, and null input throws.
     */
    public static String calcSign(String srcStr) {
        CRC32 crc32 = new CRC32();
        Adler32 adler = new Adler32();
        crc32.update(srcStr.getBytes());
        adler.update(srcStr.getBytes());
        return String.valueOf(crc32.getValue()) + String.valueOf(adler.getValue());
    }

    /**
     * Same AES encryption as writeKey2Str(Key, true) but keyed from newPsw, so changePassword can
     * store the key before the facade's password is updated.
     */
    public static String writeKey2Str(PrivateKey pk, String newPsw) {
        String hexStrKey = null;
        try {
            byte[] bytes = pk.getEncoded();
            byte[] key = getKeyByte(newPsw);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            hexStrKey = Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "writeKey2Str ", e);
        }
        return hexStrKey;
    }


    /**
     * Asks for a media rescan of the external card through a MEDIA_MOUNTED broadcast for its root;
     * nothing is sent when there is no external card.
     */
    public static void scanSdCard() {
        File externalsdcard = SDUtils.getExternalSD();
        if (externalsdcard != null) {
            heartyServiceApp.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                    Uri.parse("file://" + externalsdcard.getAbsolutePath())));
        }
    }

    /**
     * From Android N a file URI cannot be handed to another app, so a FileProvider URI is used. If
     * FileProvider fails, the media-store row for the file is reused or a new one is inserted.
     * Below N the plain file URI is returned.
     */
    public static Uri constractFileUri(Context context, File file, Intent intent) {
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//24
            try {
                uri = FileProvider.getUriForFile(context, "com.talletia.heartyservice.fileProvider", file);
                Log.i("PrivacyCommTag", "uri 24 = " + uri.getPath());
                // The grants are added to the caller's intent, which is why the intent is a
                // parameter.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileProvider get file error=" + e.getMessage());
                // The fallback searches the generic external files table of the media store.
                uri = MediaStore.Files.getContentUri("external");
                Cursor cursor = getTypeCursor(context, uri, file.getAbsolutePath());
                if (cursor != null && cursor.moveToFirst()) {
                    long image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(uri, image_id);
                    Log.i("PrivacyCommTag", "status2 uri=" + uri.toString());
                } else {
                    // A media row is inserted with only the path, and its content URI is returned.
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    Log.i("PrivacyCommTag", "status3 uri=" + uri.toString());
                    // Only newly inserted rows reach addCacheViewFile; reused rows do not.
                    PrivacyModel.getInstance().addCacheViewFile(file.getAbsolutePath());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri;
    }


    /**
     * Queries the _id, path and title of the media row whose _data equals the path; the caller
     * closes the cursor.
     */
    public static Cursor getTypeCursor(Context cx, Uri uri, String fPath) {
        String[] cursor_cols = {"_id", "_data", "title"};
        String whereClause = "_data=?";
        String[] whereArgs;
        // Paths beginning with /sdcard get "/storage/" put in front before matching; any other
        // path is matched as given.
        if (fPath.startsWith("/sdcard")) {
            whereArgs = new String[]{"/storage/" + fPath};
        } else {
            whereArgs = new String[]{fPath};
        }
        Cursor c = cx.getContentResolver().query(uri, cursor_cols, whereClause, whereArgs, null);
        return c;
    }

    /**
     * Rounds the bitmap with a corner radius of half its shorter side: a square becomes a circle,
     * and a 200 by 100 bitmap becomes a pill with radius 50. Any exception returns the input
     * bitmap, and null input returns null.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap cbitmap = null;
        try {
            cbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(cbitmap);
            final Paint paint = new Paint();
            final Rect dst = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(new Rect(0, 0, width, height));
            float roundPx = 0;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                roundPx = bitmap.getHeight() / 2.0F;
            } else {
                roundPx = bitmap.getWidth() / 2.0F;
            }
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            // The white shape is drawn first, as the mask for the next step.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps the bitmap's pixels only where the shape already has alpha, so the
            // corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src2, dst, paint);
        } catch (Exception e) {
            Log.i("PrivacyCommTag", "getCircleBitmap e=" + e.getMessage());
            cbitmap = bitmap;
        }
        return cbitmap;
    }

    /**
     * Shows a dialog that adds a privacy contact by number and name. The positive button rejects
     * an empty number or one whose AC is already stored, then, if data space allows, either
     * creates a new private contact with a name row and a phone row or adds an existing system
     * contact through addPrivacyContact.
     */
    public static void createNewContactDlg(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.privacy_add_contact_dlg, null);
        final EditTextZTE tvPhoneNumber = (EditTextZTE) textEntryView.findViewById(R.id.et_phone_number);
        tvPhoneNumber.requestFocus();
        final EditTextZTE tvContactName = (EditTextZTE) textEntryView.findViewById(R.id.et_contact_name);
        // Both input fields take the current theme colour.
        int currentColor = ThemeUtils.getCurrentThemeColor();

        tvPhoneNumber.SetColor(currentColor);
        tvContactName.SetColor(currentColor);

        AlertDialog.Builder CreateContactBuilder = new AlertDialog.Builder(context);
        CreateContactBuilder.setTitle(context.getResources().getString(R.string.add));
        CreateContactBuilder.setView(textEntryView);
        CreateContactBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The number is trimmed before every check.
                String strPhoneNum = tvPhoneNumber.getText().toString().trim();
                if (strPhoneNum.length() == 0) {
                    Toast.makeText(HeartyServiceApp.getContext(), R.string.num_not_null, 2000).show();
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                } else if (PrivacyFacade.getPrivacySQLiteOpenHelper().isPhoneNumberExist(PrivacyHelper.convertNumberToAC(strPhoneNum))) {
                    Toast.makeText(HeartyServiceApp.getContext(), R.string.number_exist, 1000).show();
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                } else {
                    String strName = tvContactName.getText().toString().trim();
                    if (TextUtils.isEmpty(strName)) {
                        // An empty name falls back to the name StandardInterfaceUtils gives for
                        // the number.
                        strName = StandardInterfaceUtils.getNumberName(strPhoneNum);
                    }
                    // When data space is short nothing is stored, and the dialog just closes.
                    if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        HashSet<String> formatNumberSet = new HashSet<String>();
                        long contactId = getContactIdByNumber(strPhoneNum);
                        // -1 means no system contact has this number, so a new private raw contact
                        // is built.
                        if (contactId == -1) {
                            ArrayList<ContactDataItem> dataList = new ArrayList<ContactDataItem>();
                            // Both data rows share this raw contact id, so they belong to the same
                            // private contact.
                            long rawContactId = PrivacyFacade.getPrivacySQLiteOpenHelper().buildRawContactId();
                            ContactDataItem contactDataName = new ContactDataItem();
                            contactDataName.rawContactId = rawContactId;
                            contactDataName.mimetype = "vnd.android.cursor.item/name";
                            contactDataName.data1 = strName;
                            dataList.add(contactDataName);
                            ContactDataItem contactDataNumber = new ContactDataItem();
                            contactDataNumber.rawContactId = rawContactId;
                            contactDataNumber.mimetype = "vnd.android.cursor.item/phone_v2";
                            contactDataNumber.data1 = strPhoneNum;
                            dataList.add(contactDataNumber);
                            PrivacyFacade.getPrivacySQLiteOpenHelper().insertContactData(dataList);
                            formatNumberSet.add(getFormatNumber(strPhoneNum));
                        } else {
                            List<String> numberList = new ArrayList<String>();
                            numberList.add(strPhoneNum);
                            // An existing system contact is handed to addPrivacyContact by its id.
                            List<String> numberlist = addPrivacyContact(String.valueOf(contactId), numberList);
                            if (numberlist != null && numberlist.size() > 0) {
                                for (String num : numberlist) {
                                    formatNumberSet.add(getFormatNumber(num));
                                }
                            }
                        }
                    }
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                }
            }
        });
        CreateContactBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                dialog.dismiss();
            }
        });
        // Outside taps do not close the dialog, so it ends only through its buttons or back.
        AlertDialog dlg = CreateContactBuilder.show();
        dlg.setCanceledOnTouchOutside(false);
        // The keyboard is shown once the dialog is up, with focus already on the number field.
        AppUtils.showInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
    }

    /**
     * Returns false only when chip encryption is enabled, the chip is supported and the encryption
     * status is 2; every other combination allows encryption.
     */
    public static boolean isCanEncry() {
        if ((!PrivacyFacade.isEnableChipEncrypt()) || (!ZytChipManager.isSurportZyt()) || (PrivacyFacade.getEncryStatus() != 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins with ";" and drops the trailing separator, so ["a", "b"] gives "a;b"; a null or empty
     * list gives an empty string.
     */
    public static String strList2String(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer allLockedPkgStr = new StringBuffer();
        for (String pkgName : list) {
            allLockedPkgStr.append(pkgName).append(";");
        }
        allLockedPkgStr.deleteCharAt(allLockedPkgStr.length() - 1);
        return allLockedPkgStr.toString();
    }

    /**
     * Maps EXIF orientation to degrees: ROTATE_90, 180 and 270 give those values; a missing tag
     * reads as NORMAL, and every other value, mirrored ones included, gives 0, as does an
     * unreadable file.
     */
    public static int getRotateAngle(String path) {
        int digree = 0;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
                default:
                    digree = 0;
                    break;

            }
            Log.d("PrivacyCommTag", "path = " + path + " , orientation = " + orientation);
        } catch (IOException e) {

        }
        return digree;
    }

    /**
     * Rotates about the centre; createBitmap sizes the result to hold the rotated image, so 90
     * degrees turns 200x100 into 100x200. On an exception, including a null bitmap, the input is
     * returned; errors such as OutOfMemoryError are not caught here.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, int rotateAngle) {
        Bitmap tempBm = null;
        try {
            Matrix m = new Matrix();
            m.setRotate(rotateAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            tempBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (Exception e) {
            Log.d("PrivacyCommTag", "err = ", e);
            tempBm = bm;
        }
        return tempBm;
    }

    /**
     * Catches only OutOfMemoryError, after which the input is returned. createBitmap can hand back
     * the same object when nothing changes, so the input is recycled only when isRecycle is true
     * and a different bitmap was produced.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree, boolean isRecycle) {
        Bitmap returnBm = null;
        // Create new Matrix for transformation
        try {
            Matrix matrix = new Matrix();
            // postRotate turns about the origin; createBitmap then shifts the result so it starts
            // at 0,0.
            matrix.postRotate(orientationDegree);
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
                    .getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // A null result after an OutOfMemoryError falls back to the input bitmap.
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm && isRecycle == true) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * Has no body. moveCallLog2PrivatySpace calls it once per pass in which at least one system
     * row was deleted.
     */
    public static void notifyCallCancelNotify(){
    }
}
