/*
 * Normalises phone numbers by stripping known dialing prefixes and separators. It also recognises
 * prefix-plus-"*" patterns, rejects numbers that contain disallowed characters, and builds a SQL
 * match clause keyed on the last eight characters.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.telephony.PhoneNumberUtils;

public final class PhoneNumberUtil {
    private static final String[] PREFIX_NUMBER = {
            "+86", "12593", "17909", "17951", "17911", "10193", "12583", "12520", "96688"
    };

    public static String removePrex(String number) {
        // Only the first matching prefix, in array order, is removed, so "+8613812345678" becomes
        // "13812345678".
        if (number == null || number.length() <= 2)
            return number;

        for (String prex : PREFIX_NUMBER) {
            if (number.startsWith(prex)) {
                return number.substring(prex.length());
            }
        }
        return number;
    }

    public static boolean equalsPrex(String number) {
        // Matches only a listed prefix followed by a single "*". For example, "12593*" returns
        // true and "12593" returns false.
        if (!number.endsWith("*") || number.length() <= 4)
            return false;

        String number_delE = number.substring(0, number.length() - 1);

        for (String prex : PREFIX_NUMBER) {
            if (number_delE.equals(prex))
                return true;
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

    public static String stripSeparators(String phoneNumber) {
        String number = phoneNumber;
        if (number != null) {
            // The platform strip runs first, and any remaining dashes and spaces are then removed
            // explicitly.
            number = PhoneNumberUtils.stripSeparators(number);
            number = number.replace("-", "");
            number = number.replace(" ", "");
            number = number.trim();
        } else {
            return null;
        }

        return number;
    }
    
    /**
     * check number validate, right or not
     * 
     * @param number
     * @return if number is right, then return it,else return null
     */
    public static String checkValidate(String number) {
        String sRet = null;
        if (isNumberValid(number))
        {
            sRet = stripSeparators(number);
            // A result that is empty or just "1" after stripping counts as invalid.
            if (sRet == null || sRet.equals("") || sRet.equals("1")) {
                sRet = null;
            }
        }
        return sRet;
    }
    
    private static boolean isNumberValid(String number)
    {
        // If any of these characters appears anywhere, the number is rejected before stripping.
        char[] filter = new char[] { '/', ':', '#', ',', ';', '.', '(', ')','N', '*' };
        for (int i = 0; i < filter.length; ++i)
        {
            if (number.indexOf(filter[i]) >= 0)
                return false;
        }
        return true;
    }
    
    /**
     * Keeps at most the last eight characters, so "+8613812345678" becomes "12345678".
     */
    public static String getIndentityNumber(String number) {
        int len = number.length();
        if (len > 8)
            number = number.substring(len - 8, len);
        
        return number;
    }
    
    public static String getSQLEqual(String number) {
        // escape quotes so the number cannot break out of the SQL literal
        String indentitynumber = getIndentityNumber(number).replace("'", "''");
        
        // An eight-character key becomes a suffix LIKE match such as like '%12345678', while a
        // shorter one needs exact equality.
        if (indentitynumber.length() >= 8) {
            return " like '%" + indentitynumber + "'";
        } else {
            return " ='" + indentitynumber + "' ";
        }
    }
}
