package com.talletia.heartyservice.ads;

public class AdsConstants {
	/**
	 * JSON keys of an ad.
	 */
	public interface AdJsonKeys{
		String AD_CONTENT="description";
		String AD_IMAGE_URL="url";
		String AD_IMAGE_OBJECT="screenshots";
		String AD_TITLE="title";
		String AD_CLICK_URL="landingURL";
	}
	
	/**
	 * Ad placement id.
	 */
	public static final long YOUR_PLACEMENT_ID=  1487842774812L;
	
}
