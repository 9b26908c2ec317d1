/*
 * Holds one app for a frozen-app list: its names, icon, sort priority and last unfrozen time.
 * nameMatch searches it by pinyin, by initials or by Chinese name. compareTo orders by prior and
 * then by collated name. getContentValues and getItem convert to and from a database row keyed by
 * package_name and unfrozen_time. The state constants are the values FrozenPackageFilter maps
 * enabled settings to.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talletia.heartyservice.common.utils.HanziToPinyin;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.text.Collator;
import java.util.List;
import java.util.regex.Pattern;

public class FrozenApp implements Comparable<FrozenApp> {

    /**
     * Initials form of softwareName, built together with pinyinName by generatePinyinName;
     * nameMatch builds both on first use.
     */
    public String jianpinName;

    public String pinyinName;

    public String packageName;
    public String softwareName;
    public Drawable icon;
    /**
     * Positive values sort ahead of all others, larger first; at zero or below, order falls back
     * to the name.
     */
    public int prior;
    public ApplicationInfo appInfo;
    public boolean temporaryUnfrozen = false;
    public long unfrozenTime;

    public static final String ID = "id";
    public static final String PACKAGE_NAME = "package_name";
    public static final String UNFROZEN_TIME = "unfrozen_time";
    
    public static final String FROZEN_STATUS = "frozen_status";
    
    public static final int TEMP_FROZE_STATE = 0;
    public static final int FORMAL_FROZE_STATE = 1;
    public static final int ALL_FROZE_STATE = 2;

    /**
     * A pattern made only of ASCII letters, digits and hyphens is searched case-insensitively,
     * first in the initials when it is shorter than six characters, then in the full pinyin. Any
     * other pattern is a plain substring test on softwareName. For example, "qq" (length 2) is
     * tried against the initials, and on no hit against the pinyin.
     */
    public boolean nameMatch(String matchPattern) {
    	boolean matchValue = false;
        if (matchPattern.matches("^[a-z0-9-A-Z]+$")) {//英文匹配
            // The pattern is compiled as a regex, but the allowed characters have no special
            // meaning there, so it acts as a literal search.
            Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
            if (TextUtils.isEmpty(jianpinName) || TextUtils.isEmpty(pinyinName)) {
                generatePinyinName();
            }
            if (matchPattern.length() < 6) {
                matchValue = pattern.matcher(jianpinName).find();
            }
            if (!matchValue) {
            	matchValue = pattern.matcher(pinyinName).find();
            }
        } else {//汉字匹配
            matchValue = softwareName.contains(matchPattern);
        }
        return matchValue;
    }

    /**
     * Examples: prior 3 against 1 returns -1, so 3 comes first; 2 against 0 returns -1. For 0
     * against -5, both are at or below zero, so they compare by name with the default-locale
     * Collator.
     */
    @Override
    public int compareTo(FrozenApp another) {
        int compareValue = 0;
        if (prior <= 0 && another.prior <= 0) {
            String s1 = StringUtils.trimHead(softwareName);
            String s2 = StringUtils.trimHead(another.softwareName);

            Collator collator = Collator.getInstance();
            compareValue = collator.compare(s1, s2);
        } else {
        	if (prior == another.prior) {
        	    compareValue = 0;
        	} else {
        		compareValue = prior > another.prior ? -1 : 1;
        	}
        }
        return compareValue;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        // The save time is stored as text in milliseconds; getItem parses it back.
        values.put(UNFROZEN_TIME, String.valueOf(System.currentTimeMillis()));
        return values;
    }

    public static FrozenApp getItem(Cursor c) {
    	FrozenApp app = new FrozenApp();
        app.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
        try {
            // A null or non-numeric stored value makes parseLong throw NumberFormatException,
            // which leaves unfrozenTime at -1.
            app.unfrozenTime = Long.parseLong(c.getString(c.getColumnIndex(UNFROZEN_TIME)));
        } catch (NumberFormatException e) {
            app.unfrozenTime = -1;
        }
        return app;
    }

    /**
     * Each pinyin token adds its full pinyin and its first letter; every other token adds its
     * source text unchanged to both. For example, a non-pinyin token "3D" followed by a pinyin
     * token with target "xiang" gives pinyinName "3Dxiang" and jianpinName "3Dx". A null or empty
     * token list leaves both empty.
     */
    public void generatePinyinName() {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(softwareName);
        StringBuilder sbFullPinyin = new StringBuilder();
        StringBuilder sbJianPin = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2 marks a pinyin token
                if (token.type == 2) {
                    sbFullPinyin.append(token.target);
                    sbJianPin.append(token.target.charAt(0));
                } else {
                    sbFullPinyin.append(token.source);
                    sbJianPin.append(token.source);
                }
            }
        }

        pinyinName = sbFullPinyin.toString();
        jianpinName = sbJianPin.toString();
    }
}
