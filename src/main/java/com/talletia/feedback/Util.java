/*
 * Shared helpers for the report builders: a seconds-since-reference timestamp, a device-id
 * transform and a network-type name lookup.
 */
package com.talletia.feedback;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class Util {
	/**
	 * Subtracts a fixed GMT reference instant from the current time, both in whole seconds, so a
	 * clock 1000 seconds past the reference yields "1000".
	 */
	public static String offsetTime(){
		GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
		gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
		long criterion = gc.getTimeInMillis() / 1000;
		long now = new Date().getTime() / 1000;
		long offsetTime = now - criterion;
		return String.valueOf(offsetTime);
	}
	/**
	 * A first character from A to F (either case) selects hex parsing of at most 14 digits plus
	 * 2e18. Otherwise at most 15 decimal digits are parsed and 1e18 is added, so "12" becomes hex
	 * de0b6b3a764000c. Null or empty input, or an unparsable id such as one that starts with a
	 * digit but holds hex letters, takes the fallback.
	 */
	public static String transferDid(String in_id){
		long idValue = 0;
		String out_id;
		
		try{
			char head = in_id.charAt(0);
			
			if((head >= 'A' && head <= 'F') || (head >= 'a' && head <= 'f')){
				
				if(in_id.length() >= 15)
					in_id = in_id.substring(0, 14);
				
				idValue = Long.parseLong(in_id, 16);
				out_id = Long.toHexString(idValue + 2000000000000000000L);
			}
			else{
				if(in_id.length() >= 16)
					in_id = in_id.substring(0, 15);
				
				idValue = Long.parseLong(in_id);
				out_id = Long.toHexString(idValue + 1000000000000000000L);
			}
		}
		catch(Exception e){
			idValue = Long.parseLong("999999999999999");
			out_id = Long.toHexString(idValue + 1000000000000000000L);
		}
		return out_id;
	}
	private static final String[] networkTypeLookup = { "UNKNOWN", "GPRS",
		"EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA",
		"HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP" };

public static String networkTypeAsString(int networkTypeAsInt) {
	String s;
	try {
		// Indices below 0 or above 15 throw, and the lookup falls back to the first entry.
		s = networkTypeLookup[networkTypeAsInt];
	} catch (ArrayIndexOutOfBoundsException e) {
		s = networkTypeLookup[0]; // default it to UNKNOWN
	}
	return s;
}
}
