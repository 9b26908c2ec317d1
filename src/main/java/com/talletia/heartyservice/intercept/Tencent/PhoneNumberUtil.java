/*
 * Static helpers that normalise dialled numbers and build SQL match clauses for them. removePrex,
 * equalsPrex and startWithPrex all test against the shared PREFIX_NUMBER list. checkValidate
 * rejects numbers containing listed special characters before stripSeparators cleans them.
 * getSQLEqual and getSQLEqualarg must be called on the same number, since one gives the operator
 * and the other its matching argument built from the last eight characters. isMobileNumber drops a
 * leading "+86" and then matches an 11-character mobile pattern.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneNumberUtil {
	private static final String TAG = PhoneNumberUtil.class.getSimpleName();
	
	//判断是手机号码格式  
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern  
            .compile("^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$");  
    /**
     * The list is scanned in array order and the first hit wins, so only one entry is ever removed
     * from a number.
     */
    private static final String[] PREFIX_NUMBER = new String[]{"+86", "86", "12593", "17909", "17951", "17911", "10193", "12583", "12520", "96688"};

    /**
     * Null and numbers of two characters or fewer come back unchanged; e.g. "+8613812345678"
     * becomes "13812345678" and "12593138..." loses only "12593".
     */
    public static String removePrex(String number) {
        if (number == null || number.length() <= 2) {
            return number;
        }
        for (String prefix : PREFIX_NUMBER) {
            if (number.startsWith(prefix)) {
                return number.substring(prefix.length());
            }
        }
        return number;
    }

    /**
     * True only for an exact prefix followed by a single '*', e.g. "12593*"; the length check
     * makes "+86*" and "86*" false, so only the five-digit entries can match. A null argument
     * throws NullPointerException.
     */
    public static boolean equalsPrex(String number) {
        if (!number.endsWith("*")) {
            return false;
        }
        if (number.length() <= 4) {
            return false;
        }
        String numberHead = number.substring(0, number.length() - 1);
        for (String prex : PREFIX_NUMBER) {
            if (numberHead.equals(prex)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startWithPrex(String number) {
        for (String prex : PREFIX_NUMBER) {
            if (number.startsWith(prex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null passes through; after the platform strips separators, any '-' or space still left is
     * removed and the ends are trimmed.
     */
    public static String stripSeparators(String phoneNumber) {
        return phoneNumber != null ? PhoneNumberUtils.stripSeparators(phoneNumber).replace("-", "").replace(" ", "").trim() : phoneNumber;
    }

    /**
     * The character check runs on the raw input, so "(010)123" is rejected even though its
     * brackets would be stripped later; a result that is empty or just "1" also becomes null.
     */
    public static String checkValidate(String number) {
        if (!isNumberValid(number)) {
            return null;
        }
        number = stripSeparators(number);
        if (number == null || number.equals("") || number.equals("1")) {
            number = null;
        }
        return number;
    }

    private static boolean isNumberValid(String number) {
        char[] mCharArray = new char[]{'/', ':', '#', ',', ';', '.', '(', ')', 'N', '*'};
        for (char c : mCharArray) {
            if (number.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
    /**
     * 去除电话号码中的前缀，现在最多八位数字
     */
    public static String getIndentityNumber(String number)
    {
        // Keeps only the last eight characters, e.g. "13812345678" gives "12345678"; shorter input
        // is returned as is, and null throws.
        int len = number.length();
        if(len > 8)
            number = number.substring(len - 8, len);
        return number;
    }
    /**
     * 去除电话号码中的前缀比较，现在最多八位数字
     * 两个号码，如果有可能是不同形式的，无法进行相等比较
     * eg:010 13612345678与13612345678就无法进行比较
     */
    public static String getSQLEqual(String number)
    {
        number = PhoneNumberUtil.getIndentityNumber(number);
        String selection = "=?";
        // The number is already capped at eight characters, so the LIKE branch runs only for
        // exactly eight and shorter numbers use plain equality.
        if(number.length() >= 8)
            selection = " like ?";
        return selection;
    }
    /**
     * 去除电话号码中的前缀比较，现在最多八位数字
     */
    public static String getSQLEqualarg(String number)
    {
        number = PhoneNumberUtil.getIndentityNumber(number);
        // The leading % pairs with getSQLEqual's " like ?" so a stored value matches whenever it
        // ends in these eight characters, e.g. "%12345678".
        if(number.length() >= 8)
            number = "%" + number;
        return number;
    }

    /**
     * Returns a new two-element array on each call; any code other than 1 or 2 gets the same pair
     * as 0.
     */
    public static String[] getIPPhoneNumByCode(int networkOperatorCode) {
        String[] ipPhoneNum = new String[2];
        switch (networkOperatorCode) {
            case 0:
                ipPhoneNum[0] = "12593";
                ipPhoneNum[1] = "17951";
                break;
            case 1:
                ipPhoneNum[0] = "10193";
                ipPhoneNum[1] = "17911";
                break;
            case 2:
                ipPhoneNum[0] = "17909";
                ipPhoneNum[1] = "17901";
                break;
            default:
                ipPhoneNum[0] = "12593";
                ipPhoneNum[1] = "17951";
                break;
        }
        return ipPhoneNum;
    }

    /**
     * 判断是否手机号码
     */
    public static boolean isMobileNumber(String mobiles)  
    {  
    	if (TextUtils.isEmpty(mobiles)) {
    		return false;
    	}
    	
    	mobiles = mobiles.trim();
    	// Only "+86" is removed here, not the other PREFIX_NUMBER entries, and only after
    	// trimming, so " +8613812345678" still matches.
    	if (mobiles.startsWith("+86")) {
    		mobiles = mobiles.substring("+86".length());
    	}
    	
        Matcher m = PHONE_NUMBER_PATTERN.matcher(mobiles);
        boolean matche = m.matches();
        Log.d(TAG, "mobiles-->" + mobiles);
        Log.d(TAG, "matche-->" + matche);
        return matche;
    }
}
