package com.talletia.feedback;

import com.talletia.feedback.exception.sdk.GlobalInfo;

import org.json.JSONException;

/**
 * An exception report of the app: type "0" for a reported caught error, "1" for a crash, and the
 * error text, with the device and app version like a FeedbackPayload.
 */
public class ExceptionPayload extends Payload {

	public ExceptionPayload(String type, String error) {
		super(GlobalInfo.context, GlobalInfo.appid);
		try {
			setString("exception", "type");
			setString(GlobalInfo.versionName, "app_version");
			setString(Util.offsetTime(), "time");
			setString(type, "record", "exception", "type");
			setString(error, "record", "exception", "info");
			setDeviceInfo();
			setVersionInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
