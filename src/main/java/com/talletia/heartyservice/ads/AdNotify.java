package com.talletia.heartyservice.ads;

import org.json.JSONArray;

/**
 * Holds an ad's impression, click and deep-link tracking URL lists as JSON arrays, with
 * placeholder flags.
 */
class AdNotify
{
	JSONArray impressionUrls;
	JSONArray clickUrls;
	JSONArray deepLinkUrls;
	
	boolean impressionUrlHaveMacro;
	boolean clickUrlHaveMacro;
	

	@Override
	public String toString()
	{
		return "clickUrls=" + clickUrls + "\n" + "deepLinkUrls=" + deepLinkUrls;
	}
	

}
