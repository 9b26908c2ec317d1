package com.talletia.statistics.sdk.module.metric;

import com.talletia.statistics.sdk.comm.ConstantDefine;

import org.json.JSONObject;

/**
 * The device-info upload, whose root DeviceDao hands on as an object.
 */
public class DeviceInfoPayload extends Payload {

	public DeviceInfoPayload(ConstantDefine.RecordType recordType) {
		super(recordType);
	}

	public JSONObject getJsonRoot() {
		return root;
	}
}
