package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivacyHelper {
    private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();
	protected static final byte[] IV = new byte[] { 19, 02, 55, 04, 05, 01,
			106, 8, 26, 127, 53, 43, 10, 02, 119, 24 };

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
        if (PrivacyModel.showTempMap.containsKey(k)) {
            use_temp = true;
            PrivacyModel.showTempMap.remove(k);
            PrivacyHelper.cleanTmpFile();
            String folder = SDUtils.getPDTempExchangeFolder();
            if (folder == null) {
                return result;
            }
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

			ByteBuffer byteBufferIn = ByteBuffer.allocateDirect(1040);
			ByteBuffer byteBufferOut = ByteBuffer.allocateDirect(1024);
			//update percent
			dialog.updatePDMsg(position, String.format("%.2f%%", 0.0), view);
			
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
			    if (readSizeHead != headSize) {
			        throw new FileOperationException("read head error");
			    }
			    headByteBuffer.clear();
			    totalWroteSize = totalWroteSize + readSizeHead;
				dialog.updatePDMsg(position,
						String.format("%.2f%%", headSize * 100  / (double)totalSize), view);
			}
			int readSize = 0;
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

			ByteBuffer byteBufferIn = ByteBuffer.allocateDirect(10256);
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
	
	public static void deleteTargetFile(String path) {
		deleteImageAsync(path);			
		deleteVideoAsync(path);
		deleteAudioAsync(path);
		deleteFileAsync(path);
		boolean  result = deleteTarget(path);
		Log.d("PrivacyCommTag", "deleteTarget path="+path);
	    Log.d("PrivacyCommTag", "deleteTarget result="+result);
	}
}
