/*
 * Static helpers for null-and-empty checks, matching a string against arrays of fragments, a
 * digit-count check, and turning byte counts and float levels into display text. The byte
 * formatters share the size constants below: one family scales by powers of UNIT_SIZE, the other
 * by powers of 1000, and each picks the largest unit the value reaches. No method keeps state
 * between calls.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {
    public static final long UNIT_SIZE = SDUtils.UNIT_SIZE;
    /**
     * KB through TB are successive powers of UNIT_SIZE, so each unit is UNIT_SIZE times the one
     * before it.
     */
    public static final long KB = UNIT_SIZE;
    public static final long MB = UNIT_SIZE * KB;
    public static final long GB = UNIT_SIZE * MB;
    public static final long TB = UNIT_SIZE * GB;
    /**
     * Decimal counterparts used by byteConverse2GMK1000, where each unit is exactly 1000 times the
     * previous one.
     */
    public static final long KB_TOTAL = 1000;
    public static final long MB_TOTAL = 1000 * KB_TOTAL;
    public static final long GB_TOTAL = 1000 * MB_TOTAL;
    public static final long TB_TOTAL = 1000 * GB_TOTAL;
    public static final long UNIT_SIZE_TOTAL = 1000;

    public static boolean hasText(String srcString) {
        return (srcString != null && srcString.length() > 0);
    }

    /**
     * Any character counts as text here, whitespace included; only null or zero length gives
     * false.
     */
    public static boolean hasText(StringBuilder s) {
        return (s != null && (s.toString().length() > 0));
    }

    public static boolean hasText(StringBuffer s) {
        return (s != null && (s.toString().length() > 0));
    }

    public static boolean hasChildren(Collection srcCollection) {
        return srcCollection != null && !srcCollection.isEmpty();
    }

    public static boolean hasChildren(Object[] objs) {
        return objs != null && objs.length > 0;
    }

    /**
     * Strips leading plain spaces and non-breaking spaces one character at a time, but not tabs or
     * trailing blanks. str must not be null.
     */
    public static String trimHead(String str) {
        String tabStr = "\u00A0";
        String spc = " ";
        while (str.startsWith(tabStr) || str.startsWith(spc)) {
            str = str.substring(1, str.length());
        }
        return str;
    }

    public static boolean isObjNotNull(Object obj) {
        if (obj == null) {
            return false;
        }
        return true;
    }

    /**
     * 查看字符串中是否包含符合条件的字符片段
     */
    public static boolean stringContains(String src, String[] contains) {
        // Null or empty src and a null array both give false; null entries inside the array are
        // skipped.
        if (TextUtils.isEmpty(src) || null == contains) {
            return false;
        }
        for (String string : contains) {
            if (null != string && src.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查看字符串是否与其中某一项相等
     */
    public static boolean stringEquals(String str, String[] eq) {
        if (TextUtils.isEmpty(str) || null == eq) {
            return false;
        }
        for (String string : eq) {
            if (str.equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查看字符串是否以其中某一项结尾
     */
    public static boolean stringEndsWith(String src, String[] ews) {
        if (TextUtils.isEmpty(src) || null == ews) {
            return false;
        }
        int length = ews.length;
        for (int i = 0; i < length; i++) {
            if (src.endsWith(ews[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较忽略大小写
     * @param str 字符串
     * @param ews 比较用的合法内容（小写）
     * @return true：合法  false：非法
     */
    public static boolean stringStartsWithIgnoreCase(String str, String[] ews) {
        // Only str is lower-cased, so entries in ews must already be lower case or they never
        // match.
        if (TextUtils.isEmpty(str) || null == ews) {
            return false;
        }
        String strLowCase = str.toLowerCase();
        int length = ews.length;
        for (int i = 0; i < length; i++) {
            if (strLowCase.startsWith(ews[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判定是否合法的电话号码  [0-9]{3,10}
     */
    public static boolean validNumSegment(String phoneNumber) {
        // matches() needs the whole string to be 3 to 10 digits, so "12a45" fails. A null argument
        // throws rather than returning false.
        String regEx = "[0-9]{3,10}";// 匹配
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    public static String byteConverse2GMK(long bSize) {

        String size = String.valueOf(bSize) + "B";
        // Integer division picks the largest unit the value reaches; below KB the raw count with
        // "B" is kept, and negative counts also stay in bytes.
        if (bSize / TB >= 1) {// TB单位
            BigDecimal bigDecimal = new BigDecimal((float) bSize / TB);
            // Rounds to two places, then floatValue drops trailing zeros, so a value of 1.50
            // prints as "1.5".
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "TB";

        } else if (bSize / GB >= 1) {
            BigDecimal bigDecimal = new BigDecimal((float) bSize / GB);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "GB";

        } else if (bSize / MB >= 1) {// MB单位
            BigDecimal bigDecimal = new BigDecimal((float) bSize / MB);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "MB";

        } else if (bSize / KB >= 1) {// KB单位
            BigDecimal bigDecimal = new BigDecimal((float) bSize / KB);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "KB";
        }

        return size;
    }

    public static String byteConverse2GMK1000(long bSize) {
        String size = String.valueOf(bSize) + "B";
        // Example: 1,500,000 bytes fails the TB and GB tests, passes MB_TOTAL, and
        // 1500000/1000000f gives 1.5, so the result is "1.5MB"; 999 bytes gives "999B".
        if (bSize / TB_TOTAL >= 1) {// TB单位
            BigDecimal bigDecimal = new BigDecimal(bSize / 1000000000000f);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "TB";

        } else if (bSize / GB_TOTAL >= 1) {
            BigDecimal bigDecimal = new BigDecimal(bSize / 1000000000f);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "GB";

        } else if (bSize / MB_TOTAL >= 1) {// MB单位
            BigDecimal bigDecimal = new BigDecimal(bSize / 1000000f);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "MB";

        } else if (bSize / KB_TOTAL >= 1) {// KB单位
            BigDecimal bigDecimal = new BigDecimal(bSize / 1000f);
            float newSize = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            size = String.valueOf(newSize) + "KB";
        }
        return size;
    }

    /**
     * 换算工具方法
     */
    public static String byteConverse2GMK(int sdkVersion, Context mContext, long bSize) {
        String result = null;
        // Versions above 26 use the UNIT_SIZE formatter in this class; older ones use Android's
        // locale-aware Formatter, which needs a Context.
        if (sdkVersion > 26) {
            result = byteConverse2GMK(bSize);
        } else {
            result = Formatter.formatFileSize(mContext, bSize);
        }

        return result;
    }

    public static String byteConverse2GMK(long bSize, long TSIZE, int digitnum) {
        String size = bSize + " B";
        // TSIZE must not be zero: the float division would give infinity, which BigDecimal rejects
        // with an exception. A TSIZE matching no branch returns the byte count with " B".
        BigDecimal bigDecimal = new BigDecimal((float) bSize / TSIZE);
        if (TSIZE == GB || TSIZE == 1000000000L) {// GB单位
            // With decimals requested, ROUND_UP rounds away from zero. For 2,550,000,000 bytes,
            // TSIZE 10⁹ and digitnum 1, the quotient 2.55 becomes "2.6 GB"; its integer part times
            // TSIZE is below bSize, so the value stands.
            size = bigDecimal.setScale(digitnum, digitnum == 0 ? BigDecimal.ROUND_HALF_UP
                    : BigDecimal.ROUND_UP).floatValue() + " GB";
            // From 12,000,000,000 bytes up, rounding is half-up whatever digitnum is.
            if (bSize >= 12000000000L) {
                size = bigDecimal.setScale(digitnum, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
            }
            // 按整数部分换算回字节数，若比实际大出 1GB 以上则减去 1GB 重新显示
            int indexPoint = size.indexOf(".");
            if (indexPoint == -1) {
                indexPoint = size.length() - 2;
            }
            String newSizeString = size.substring(0, indexPoint);
            // The integer part is multiplied back by TSIZE. Example with TSIZE 10⁹, digitnum 0 and
            // 32,000,000,000 bytes: 32 × 10⁹ equals bSize, so the result stays "32.0 GB".
            long newTotalSize = Long.parseLong(newSizeString) * TSIZE;
            Log.d("updateUsePercent", "byteConverse2GMK: newSizeString = " + size + ", newTotalSize = " + newTotalSize);
            // The correction applies only when the rebuilt integer amount exceeds bSize by at
            // least 1073741824 bytes; that amount is then taken off and the value formatted again
            // with half-up rounding.
            if (newTotalSize - bSize >= 1073741824) {
                bigDecimal = new BigDecimal((float) (newTotalSize - 1073741824) / TSIZE);
                size = bigDecimal.setScale(digitnum, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
            }
        } else if (TSIZE == MB) {// MB单位
            size = bigDecimal.setScale(digitnum, BigDecimal.ROUND_HALF_UP).floatValue() + " MB";
        } else if (TSIZE == KB) {// KB单位
            size = bigDecimal.setScale(digitnum, BigDecimal.ROUND_HALF_UP).floatValue() + " KB";
        }
        return size;
    }

    public static String formatLevel(float level) {
        // The pattern always shows two decimals with DecimalFormat's default half-even rounding,
        // e.g. 3.14159f gives "3.14" and 0.5f gives "0.50".
        DecimalFormat df = new DecimalFormat(
                "0.00");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        //只支持小数点
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        String fm = df.format(level);
        return fm;
    }

    public static String compressStr(String srcStr, int length) {
        // Null or empty input is returned unchanged. Example with length 5: "abcdefgh" becomes
        // "abcde...", while "abc" is returned as is.
        if (StringUtils.hasText(srcStr) && srcStr.length() > length) {
            return srcStr.substring(0, length) + "...";
        }
        return srcStr;
    }
}
