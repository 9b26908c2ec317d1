/*
 * Reduces phone numbers to digits: normalize also keeps a leading plus, and the last-eight helpers
 * take a digit suffix, optionally reversed.
 */
package com.jallaren.util;

import android.text.TextUtils;

public class PhoneNumbers {

	public static String normalize(String phoneNumber) {

	    if (!TextUtils.isEmpty(phoneNumber)) {
	        String normalized = "";

	        // A plus survives only in first position; any later ones are dropped with the other
	        // non-digits.
	        if (phoneNumber.charAt(0) == '+') {
	            normalized += "+";
	        }

	        for (int i = 0; i < phoneNumber.length(); i++) {
	            char ch = phoneNumber.charAt(i);

	            // isDigit also keeps non-ASCII Unicode digits.
	            if (Character.isDigit(ch)) {
	                normalized += ch;
	            }
	        }

	        phoneNumber = normalized;
	    }

	    return phoneNumber;
	}

	public static String extractDigits(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			String digits = "";
			for (int i = 0; i < phoneNumber.length(); i++) {
				char ch = phoneNumber.charAt(i);

				if (Character.isDigit(ch)) {
					digits += ch;
				}
			}
			phoneNumber = digits;
		}
		return phoneNumber;
	}

	public static String lastEightDigits(String phoneNumber) {
		phoneNumber = extractDigits(phoneNumber);
		// Null stays null and eight digits or fewer come back whole; "12-3456-7890" becomes
		// "34567890".
		if (phoneNumber != null && phoneNumber.length() > 8) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 8, phoneNumber.length());
		}
		return phoneNumber;
	}

	public static String reversedLastEightDigits(String phoneNumber) {

		// Null or empty input gives an empty string, not null; "12-3456-7890" gives "09876543".
		if (TextUtils.isEmpty(phoneNumber)) {
			return "";
		}

		phoneNumber = lastEightDigits(phoneNumber);
		StringBuffer sb = new StringBuffer(phoneNumber);
		return sb.reverse().toString();
	}
}
