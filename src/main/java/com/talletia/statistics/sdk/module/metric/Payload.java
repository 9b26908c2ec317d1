package com.talletia.statistics.sdk.module.metric;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.comm.ConstantDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body of one upload: the device id, model and SDK version, then what the record type adds.
 */
public abstract class Payload {
	protected JSONObject root;

	public Payload(ConstantDefine.RecordType recordType) {
		root = new JSONObject();
		try {
			setString(GlobalInfo.did, "did");
			setString(GlobalInfo.model, "model");
			setString(GlobalInfo.sdk_version, "sdkVersion");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAsJSON() {
		return this.root.toString();
	}

	public void putJsonArray(String name, JSONArray array) throws JSONException {
		root.put(name, array);
	}

	public void setObject(String name, JSONObject object) throws JSONException {
		root.put(name, object);
	}

	/**
	 * Treats names as a path, creating missing intermediate objects; the last name gets the value.
	 */
	public void setString(String value, String... names) throws JSONException {
		JSONObject o = root;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (i == names.length - 1) {
				o.put(name, value);
			} else if (o.has(name)) {
				o = o.getJSONObject(name);
			} else {
				JSONObject newObject = new JSONObject();
				o.put(name, newObject);
				o = newObject;
			}
		}
	}
}
