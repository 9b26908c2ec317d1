/*
 * Resolves app storage directories and wraps common file I/O: copying, reading whole streams or
 * assets, writing bytes or text, key/value files in Properties format, and MD5 checksums. getDir
 * picks the external files directory when storage is mounted and falls back to the internal cache
 * path, using createDirs to make the folder. Most methods catch their own exceptions, print the
 * stack trace and report failure as false or null rather than throwing. The close helpers are
 * shared by every stream method so that cleanup runs in finally blocks whatever happens.
 */
package com.zendalia.ssp.base.utils;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * 文件操作工具
 * 
 */
public class FileUtils {

	/**
	 * getDir appends these names to a storage root plus a separator, e.g. "/root/" + "download"
	 * gives "/root/download/".
	 */
	public static final String DOWNLOAD_DIR = "download";// 下载目录

	public static final String CACHE_DIR = "cache";// 缓存目录

	public static final String ICON_DIR = "icon";// icon目录

	public static boolean isSDCardAvailable() {// 检查sdcard是否可用
		// Only the fully mounted state counts; read-only or absent media send getDir to the
		// internal cache path.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public static String getDownloadDir() {

		// Each call re-checks storage and may create the folder; the result ends with a separator
		// so a file name can be appended directly, but it can be null if both locations fail.
		return getDir(isSDCardAvailable(), DOWNLOAD_DIR);
	}

	/**
	 * 获取缓存目录
	 * 
	 * @return
	 */
	public static String getCacheDir() {

		return getDir(isSDCardAvailable(), CACHE_DIR);
	}

	/**
	 * 获取icon目录
	 * 
	 * @return
	 */
	public static String getIconDir() {

		return getDir(isSDCardAvailable(), ICON_DIR);
	}

	/**
	 * 获取生成目录
	 * 
	 * @param isSDCardAvailable
	 * @param name
	 * @return
	 */
	public static String getDir(boolean isSDCardAvailable, String name) {
		// Recursion happens only while isSDCardAvailable is true and always passes false, so there
		// are at most two attempts: external first, then internal.
		try {
			StringBuilder sb = new StringBuilder();
			if (isSDCardAvailable) {
				sb.append(getExternalStoragePath());
			} else {
				sb.append(getCachePath());
			}
			// Example: root "/x/files/" and name "cache" give "/x/files/cache/".
			sb.append(name).append(File.separator);
			String path = sb.toString();
			if (createDirs(path)) {
				LogUtils.d("   创建SD卡路径  :  " + path);
				return path;
			} else {
				// A failed internal attempt does not retry and falls through to return null.
				if (isSDCardAvailable) {
					LogUtils.d("   在SD上创建目录失败" + path);
					return getDir(false, name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("   获取SD卡路径失败  :  " + e.getMessage());
			LogUtils.w(e);
			if (isSDCardAvailable) {
				return getDir(false, name);
			}
		}
		return null;
	}

	/**
	 * 获取外存路径
	 * 
	 * @returns 文件保存路径
	 */
	public static String getExternalStoragePath() {
		// getExternalFilesDir can return null when storage is not ready. The resulting exception
		// is caught in getDir, which then falls back to the internal cache path.
		return Utils.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator;
	}

	/**
	 * 获取Android系统盘应用缓存路径
	 * 
	 * @return 文件保存路径
	 */
	public static String getCachePath() {

		// For package p this gives "/data/data/p/cache/", built from fixed segments rather than
		// asked from the system.
		return File.separator + "data" + File.separator + "data" +
				File.separator + Utils.getContext().getPackageName() + File.separator + "cache" + File.separator;
	}

	/**
	 * A regular file sitting at the path is deleted first so a directory can take its place; an
	 * existing directory returns true without changes, and a null or empty path returns false.
	 */
	public static boolean createDirs(String dirPath) {
		if (!TextUtils.isEmpty(dirPath)) {
			File dir = new File(dirPath);
			if (dir.exists() && !dir.isDirectory()) {
				if (dir.delete()) {
					LogUtils.d("文件删除成功");
				} else {
					LogUtils.w( "文件删除失败");
				}
			}
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					LogUtils.d("创建" + dirPath + "   成功");
				} else {
					LogUtils.d("创建" + dirPath + "   失败");
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean copyFile(String srcFile, String destFile, boolean isDelete) {
		File src = new File(srcFile);
		File des = new File(destFile);
		return copyFile(src, des, isDelete);
	}

	/**
	 * The source must be an existing regular file; FileOutputStream creates or truncates the
	 * destination, so any earlier content is lost.
	 */
	public static boolean copyFile(File src, File des, boolean isDelete) {
		if (src.exists() && src.isFile()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(des);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					out.flush();
				}
				// The copy has already completed here, yet a requested delete that fails makes the
				// method return false.
				if (isDelete && src.exists() && !src.delete()) {
					// 删除原始文件
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(out, in);
			}
		}
		return false;
	}

	/**
	 * readLine drops line breaks, so a multi-line asset comes back as one joined string; a missing
	 * asset raises IOException and yields null.
	 */
	public static String getString4Asset(String name) {
		BufferedReader in = null;
		try {
			InputStream inS = Utils.getContext().getAssets().open(name);
			in = new BufferedReader(new InputStreamReader(inS, "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return null;
	}

	/**
	 * 将InputStream转成byte数组
	 * 
	 * @param inStream
	 * @return
	 */
	public static byte[] getByteFromStream(InputStream inStream) {
		// Reads until end of stream and always closes the caller's stream, so it cannot be reused;
		// returns null on a read failure.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			return outStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(outStream, inStream);
		}
		return null;

	}

	/**
	 * Each non-null argument is closed separately, so one failing close does not stop the rest.
	 */
	public static void close(Closeable... io) {
		for (Closeable c : io) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}
	}

	public static void close(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	/**
	 * The path must already exist; a directory not yet created counts as not writable.
	 */
	public static boolean isWriteable(String dirPath) {

		try {
			if (!TextUtils.isEmpty(dirPath)) {
				File test = new File(dirPath);
				if (test.exists() && test.canWrite()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runtime.exec starts the process and returns without waiting or checking its exit status, so
	 * the mode change may not be done when this returns.
	 */
	public static void chmod(String path, String permission) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With createNew false an existing file is kept and false is returned; with true it is deleted
	 * first. A bare file name has no parent, so createDirs(null) fails and nothing is written. The
	 * input stream is closed in every case.
	 */
	public static boolean writeFile(InputStream inStream, String path, boolean createNew) {
		boolean ret = false;
		File file = new File(path);
		FileOutputStream out = null;
		try {
			if (createNew && file.exists() && !file.delete()) {
				return false;
			}
			if (!file.exists() && null != inStream && createDirs(file.getParent())) {
				byte[] buff = new byte[1024];
				int read;
				out = new FileOutputStream(file);
				while ((read = inStream.read(buff)) != -1) {
					out.write(buff, 0, read);
				}
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out, inStream);
		}
		return ret;
	}

	/**
	 * 写入文件
	 * 
	 * @param data
	 * @param path
	 * @param isAppend
	 *            true 续写 false 覆盖
	 * @return
	 */
	public static boolean writeFile(byte[] data, String path,
			boolean isAppend) {
		// Overwrite mode deletes and recreates the file, and append keeps it; writing then starts
		// at the current length. Example: a 10-byte file plus 5 bytes becomes 15 bytes when
		// appending and 5 bytes when overwriting. Parent folders are not created, so a missing
		// parent makes createNewFile throw and the method returns false.
		boolean ret = false;
		RandomAccessFile out = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				if (!isAppend) {
					if (file.delete()) {
						if (!file.createNewFile()) {
							return false;
						}
					} else {
						return false;
					}
				}
			} else {
				if (!file.createNewFile()) {
					return false;
				}
			}
			if (file.canWrite()) {
				out = new RandomAccessFile(file, "rw");
				out.seek(out.length()); // 将文件移动到尾部
				out.write(data);
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		return ret;
	}

	public static boolean writeFile(String data, String path, boolean isAppend) {
		boolean ret = false;
		try {
			// Only the encoding exception is caught, so a null string throws NullPointerException
			// out of this method.
			ret = writeFile(data.getBytes("UTF-8"), path, isAppend);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Read-modify-write: the whole file is loaded, one key is set and the file is rewritten, which
	 * keeps the other keys. The input is loaded before the output stream opens because opening
	 * FileOutputStream truncates the file. A null value makes setProperty throw before the file is
	 * opened for writing, so the file stays unchanged.
	 */
	public static void writeProperties(String path, String key, String value, String comments) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) {
			return;
		}
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		File file = new File(path);
		try {
			if ((!file.exists() || !file.isFile()) && (!file.createNewFile())) {
				return;
			} else {
				inputStream = new FileInputStream(file);
			}
			Properties p = new Properties();
			p.load(inputStream);
			p.setProperty(key, value);
			outputStream = new FileOutputStream(file);
			p.store(outputStream, comments);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(inputStream, outputStream);
		}
	}

	/**
	 * A missing file is created empty as a side effect; an absent key gives defValue, and empty
	 * arguments or an I/O error give null.
	 */
	public static String readProperties(String path, String key,
			String defValue) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) {
			return null;
		}
		FileInputStream inputStream = null;
		File file = new File(path);
		String result = null;
		try {
			if ((!file.exists() || !file.isFile()) && !file.createNewFile()) {
				return null;
			} else {
				inputStream = new FileInputStream(file);
			}
			Properties p = new Properties();
			p.load(inputStream);

			result = p.getProperty(key, defValue);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(inputStream);
		}
		return result;
	}

	/**
	 * With isMerge false the file is replaced by the map's entries alone; with true, existing keys
	 * are kept and the map wins on a shared key because putAll runs after load.
	 */
	public static void writeMap(String path, Map<String, String> map,
			boolean isMerge, String comments) {
		if (null == map || 0 == map.size() || TextUtils.isEmpty(path)) {
			return;
		}
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		File file = new File(path);
		try {
			if ((!file.exists() || !file.isFile()) && !file.createNewFile()) {
				return;
			}
			Properties p = new Properties();
			if (isMerge) {
				inputStream = new FileInputStream(file);
				p.load(inputStream);
			}
			p.putAll(map);
			outputStream = new FileOutputStream(file);
			p.store(outputStream, comments);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(inputStream, outputStream);
		}
	}

	/**
	 * A missing file is created, giving an empty map; empty path or failure gives null.
	 */
	public static Map<String, String> readMap(String path, String defValue) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		FileInputStream inputStream = null;
		File file = new File(path);
		Map<String, String> result = null;
		try {
			if ((!file.exists() || !file.isFile()) && !file.createNewFile()) {
				return null;
			} else {
				inputStream = new FileInputStream(file);
			}
			Properties p = new Properties();
			p.load(inputStream);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map<String, String> temp = new HashMap(p);
			result = temp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(inputStream);
		}
		return result;
	}

	/**
	 * 复制文件
	 * 
	 * @param src
	 * @param des
	 * @param isDelete
	 *            是否删除原文件
	 * @return boolean
	 */
	public static boolean copy(String src, String des, boolean isDelete) {
		// Only existence is checked, so a directory as source makes FileInputStream throw and the
		// method returns false. A failed delete is only logged and the result stays true.
		File test = new File(src);
		if (test.exists()) {
			File desFile = new File(des);
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(test);
				out = new FileOutputStream(desFile);
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					out.flush();
				}
				// Streams are closed before deleting so the source handle is released; the finally
				// block closes them again.
				close(out, in);
				if (isDelete) {
					if (test.delete()) {
						LogUtils.d("文件删除成功");
					} else {
						LogUtils.w( "文件删除失败");
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(out, in);
			}
		}
		return false;
	}

	/**
	 * Appends to dest by seeking to its current length, and creates it if absent. Unlike the other
	 * copy methods, I/O errors propagate to the caller. The stream is always closed, and a null
	 * stream returns false without touching dest.
	 */
	public static boolean copyFile(InputStream inS, File dest)
			throws IOException {
		if (inS != null) {
			RandomAccessFile out = null;
			try {
				out = new RandomAccessFile(dest, "rw");
				out.seek(dest.length()); // 将文件移动到尾部
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inS.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				return true;
			} finally {
				close(out, inS);
			}
		}
		return false;
	}

	public static String getFileMD5String(File f) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			FileChannel ch = in.getChannel();
			// The whole file is memory-mapped read-only, and the digest reads it straight from the
			// mapping.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
					f.length());
			MessageDigest messagedigest = MessageDigest.getInstance("md5");
			messagedigest.update(byteBuffer);
			String md5Str = KeyUtil.bytesToHexString(messagedigest.digest());
			LogUtils.i("getFileMD5String md5str: " + md5Str);
			return md5Str;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		// On any failure a random UUID string is returned, a new one each call, so two failed
		// hashes never compare equal.
		return UUID.randomUUID().toString();
	}

	/**
	 * Uses an "icon" folder under the app's internal files directory, a different location from
	 * getIconDir; the result of mkdirs is not checked.
	 */
	public static String getImgPath() {
		File outputDir = Utils.getContext().getFileStreamPath(
				com.zendalia.ssp.base.utils.FileUtils.ICON_DIR);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		String path = outputDir.getAbsolutePath() + File.separator;
		return path;

	}

}
