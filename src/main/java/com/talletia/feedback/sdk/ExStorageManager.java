package com.talletia.feedback.sdk;

import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Key-value data left on external storage for the feedback client to pick up after it is
 * installed.
 */
public class ExStorageManager {
	private final File file = new File(Environment.getExternalStorageDirectory(), ".feedback/data.json");

	private JSONObject read() {
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public void putData(String key, String value) {
		try {
			JSONObject data = read();
			data.put(key, value);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LogHelper.i("putData failed", e);
		}
	}

	/**
	 * The stored value, or null.
	 */
	public Object getData(String key) {
		return read().opt(key);
	}

	public void deleteFile() {
		file.delete();
	}
}
