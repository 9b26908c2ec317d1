package com.talletia.heartyservice.intercept.Tencent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Maps phone numbers to names. Plain numbers are keyed by their normalized form, and
 * numbers containing '*' are stored as regular expressions.
 */
public class ContactMap {
	private final String TAG = "ContactMap";
	// The map used for comparing numner
	private HashMap<String, String> numberMap = new HashMap<String, String>();
	// The map used for comparing star number
	private HashMap<String, String> regexNumberMap = new HashMap<String, String>();

	public ContactMap() {
		super();
		numberMap = new HashMap<String, String>();
		regexNumberMap = new HashMap<String, String>();
	}

	// Release the map
	public void free() {
		numberMap.clear();
		regexNumberMap.clear();
	}

	// Get the contact by number
	public String get(String number) {
		String name = null;
		// Null input and input shorter than 2 characters always return null.
		if (null != number && number.length() >= 2) {
			// First get from number map
			if (number.indexOf('*') < 0) {
				name = numberMap.get(PhoneNumberUtil
						.getIndentityNumber(
								PhoneNumberUtil.removePrex(number)));
			}

			// If not found in number map, get from regex map
			if (null == name && number.indexOf('*') < 0 && !regexNumberMap.isEmpty()) {
				try {
					// A prefixed number matches a pattern either with or without its prefix.
					if (PhoneNumberUtil.startWithPrex(number)) {
						String with_prex_number = number;
						String un_prex_number = PhoneNumberUtil
								.removePrex(number);
						// HashMap order is undefined, so if several patterns match, which name is
						// returned is unspecified.
						for (String key : regexNumberMap.keySet()) {
							Pattern pat;
							try {
								pat = Pattern.compile(key);
							} catch (PatternSyntaxException ex) {
								continue;
							}
							if(pat.matcher(un_prex_number).matches()
									|| pat.matcher(with_prex_number).matches()) {
								name = regexNumberMap.get(key);
								break;
							}
						}
					} else {
						for (String key : regexNumberMap.keySet()) {
							Pattern pat;
							try {
								pat = Pattern.compile(key);
							} catch (PatternSyntaxException ex) {
								continue;
							}
							Matcher mat = pat.matcher(number);
							if (mat.matches()) {
								name = regexNumberMap.get(key);
								break;
							}
						}
					}
				} catch (PatternSyntaxException ex) {
					name = null;
				}
			}
		}

		return name;
	}

	// Put a number to contact
	public void put(String number, String name) {
		if (null != number) {
			if (number.indexOf("*") < 0) {
				String key_number = PhoneNumberUtil.getIndentityNumber(PhoneNumberUtil.removePrex(number));
				// The first name put for a key is kept, and an empty normalized number is ignored.
				if(key_number.length() > 0 && !numberMap.containsKey(key_number)) {
					numberMap.put(key_number, name);
				}
			} else {
				// Translate star number to regex number
				if(PhoneNumberUtil.startWithPrex(number)) {
					if(PhoneNumberUtil.equalsPrex(number)) {
						String rex_number = number.replace("+", "").replace("*", ".*");
						if(!regexNumberMap.containsKey(rex_number)) {
							regexNumberMap.put(rex_number, name);
						}
					} else {
						String unprex_rex_number = PhoneNumberUtil.removePrex(number).replace("*", ".*");
						if(!regexNumberMap.containsKey(unprex_rex_number)) {
							regexNumberMap.put(unprex_rex_number, name);
						}
					}
				} else {
					// Only '*' is translated, e.g. "138*" becomes "138.*"; any other regex
					// characters in the number are used unchanged.
					String rex_number = number.replace("*", ".*");
					if(!regexNumberMap.containsKey(rex_number)) {
						regexNumberMap.put(rex_number, name);
					}
				}
			}
		}
	}

	public int getSize() {
		return (numberMap.size() + regexNumberMap.size());
	}
}
