/*
 * Builds a feedback report on Payload's JSON root: the constructor writes the type, app version
 * and time, then calls setDeviceInfo and setVersionInfo. Email, phone and content stay in fields
 * and are copied into the root only when getAsJSON runs, so the setters must be called before
 * getAsJSON or sendFeedBack.
 */
package com.talletia.feedback;

import android.content.Context;

import org.json.JSONException;

public class FeedbackPayload extends Payload {

	private String email;
	private String phone;

	private String feedback;
	public FeedbackPayload(Context ctx, String appuid,String app_version) {
		super(ctx, appuid);
		try {
			setString("feedback", "type");
			setString(app_version, "app_version");
			setString(Util.offsetTime(), "time");
	        setDeviceInfo();
	        setVersionInfo();
		} catch (JSONException e) {
			e.getStackTrace();
		}

	}
	@Override
	public String getAsJSON(){
		try {
			setString(email, "user", "email");
			setString(phone, "user", "phone");
			setString(feedback, "content");
	    } catch (JSONException e) {
			e.getStackTrace();
	    }
		return root.toString();
	}
	
	/**
	 * Posts the serialized report and counts any status from 200 to 299 as delivered; every other
	 * code gives false.
	 */
	public boolean sendFeedBack(){
		boolean sent=false;
		ZTEStatisticsClient client = new ZTEStatisticsClient();
		int code=   client.postJSON(getAsJSON());
	
		if(code>=200 && code <300)
			sent=true;
		return sent;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
