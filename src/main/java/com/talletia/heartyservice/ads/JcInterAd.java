/*
 * Advertise subclass whose loadAd returns an empty string and whose parseAdResult returns null, so
 * getNewAd yields null. Its bid id joins the place id, the current millisecond time and "0001".
 */
package com.talletia.heartyservice.ads;

import android.content.Context;

import java.util.List;

@Deprecated
public class JcInterAd extends Advertise {

	public JcInterAd(Context ctx) {
		super(ctx);
	}

	private static final String JC_URL = "http://third.mchang.cn/thirdparty/mchang/advertisement/v2/getadvertisement";
	private String channelId = "YOUR_CHANNEL_ID";

	@Override
	protected List<AdItem> parseAdResult(String response) {
		return null;
	}

	@Override
	protected String loadAd() {
		return "";
	}

	private String getBid() {
		return getPlaceId() + System.currentTimeMillis() + "0001";
	}

	private String getPlaceId() {
		return "YOUR_AD_PLACE_ID";
	}
}
