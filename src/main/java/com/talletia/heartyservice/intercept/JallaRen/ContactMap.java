/*
 * Looks up contact names for phone numbers using two tables: exact numbers keyed after
 * PhoneNumberUtil.removePrex and getIndentityNumber, and wildcard numbers rewritten as regex keys.
 * put picks the table for each entry, and get tries the exact table first and then scans the regex
 * keys. Both tables are plain HashMaps with no locking.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Exact numbers are keyed by their normalized form. Numbers with '*' are stored as
 * regexes. For a duplicate key, the first name put is kept.
 */
public class ContactMap {

	private final String TAG="ContactMap";
	private HashMap<String, String> numberMap;
	private HashMap<String, String> regexNumberMap;

	public ContactMap() {
		numberMap = new HashMap<String, String>();
		regexNumberMap = new HashMap<String, String>();
	}

	public void free() {
		numberMap.clear();
		regexNumberMap.clear();
	}

	/**
	 * Returns null for null or one-character input, and for any number containing '*', since such
	 * a query is neither looked up as an exact key nor matched against patterns.
	 */
	public String get(String number) {
		if (number == null || number.length() < 2) {
			return null;
		}

		String contactName = null;
		if (number.indexOf('*') < 0) {
			String key_number = PhoneNumberUtil.getIndentityNumber(PhoneNumberUtil.removePrex(number));
			contactName = numberMap.get(key_number);
		}

		if (contactName == null && number.indexOf('*') < 0 && !regexNumberMap.isEmpty()) {
			try {
				if (PhoneNumberUtil.startWithPrex(number)) {
					String with_prex_number = number;
					String un_prex_number= PhoneNumberUtil.removePrex(number);
					// Every key is recompiled on each lookup and must match the whole number; with
					// a prefix, either the stripped or the original form may match. When several
					// patterns match, HashMap iteration order picks the winner.
					for (String regexPhoneNumber : regexNumberMap.keySet()) {
						Pattern pattern;
						try {
							pattern = Pattern.compile(regexPhoneNumber);
						} catch (PatternSyntaxException e) {
							continue;
						}
						if (pattern.matcher(un_prex_number).matches() || pattern.matcher(with_prex_number).matches()) {
							contactName = regexNumberMap.get(regexPhoneNumber);
							break;
						}
					}
				} else {
					for (String regexPhoneNumber : regexNumberMap.keySet()) {
						Pattern pattern;
						try {
							pattern = Pattern.compile(regexPhoneNumber);
						} catch (PatternSyntaxException e) {
							continue;
						}
						Matcher matcher = pattern.matcher(number);
						if (matcher.matches()) {
							contactName = regexNumberMap.get(regexPhoneNumber);
							break;
						}
					}
				}

			} catch (PatternSyntaxException e) {
				// 无效的通配号码视为未匹配
				contactName = null;
			}
		}

		return contactName;
	}

	public void put(String number, String name) {

		if (number == null)
			return;

		String key_number;
		if (number.indexOf("*") < 0) {
			key_number = PhoneNumberUtil.getIndentityNumber(PhoneNumberUtil.removePrex(number));
			// A number whose key comes out empty is dropped, so get can never return a name for
			// it.
			if (key_number.length() <= 0) {
				return;
			}
			if (numberMap.containsKey(key_number)) {
				return;
			}
			numberMap.put(key_number, name);
		} else {
			if (PhoneNumberUtil.startWithPrex(number)) {
				if (PhoneNumberUtil.equalsPrex(number)) {
					String regexPhoneNumber = number.replace("+", "").replace("*", ".*");
					if (regexNumberMap.containsKey(regexPhoneNumber)) {
						return;
					}
					regexNumberMap.put(regexPhoneNumber, name);
				} else {
					String regexPhoneNumber = PhoneNumberUtil.removePrex(number).replace("*", ".*");
					if (regexNumberMap.containsKey(regexPhoneNumber)) {
						return;
					}

					regexNumberMap.put(regexPhoneNumber, name);
				}
			} else {
				// Each '*' becomes ".*", so "12*" is stored as "12.*" and later matches "12345"
				// but not "0123".
				String regexPhoneNumber = number.replace("*", ".*");
				if (regexNumberMap.containsKey(regexPhoneNumber)) {
					return;
				}
				regexNumberMap.put(regexPhoneNumber, name);
			}
		}
	}

	/**
	 * Exact and wildcard entries are counted separately, even when they cover the same number.
	 */
	public int getSize() {
		return numberMap.size() + regexNumberMap.size();
	}
}
