/*
 * Matches a search pattern against an app name, either by plain substring or, for patterns of
 * letters and digits, against pinyin forms of the name. generatePinyinName builds the full pinyin
 * spelling and an initials string from HanziToPinyin tokens on first use and caches them in the
 * instance fields for later calls.
 */
package com.talletia.heartyservice.common.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public class NameMatcher {
    private static final int PINYIN_PATTEN_LENGTH = 6;

    String appName;
    String jianpinName;
    String pinyinName;
    
    public NameMatcher(String appName){
        this.appName = appName;
    }
    
    /**
     * Patterns that pass the regex are compiled as case-insensitive regular expressions; those
     * shorter than six characters are tried on the initials first, then on the full pinyin.
     * Example: tokens with targets WEI and XIN give pinyin WEIXIN and initials WX, so "wx" matches
     * through the initials while "weixin", six characters long, is tried only on WEIXIN. Other
     * patterns use a case-sensitive contains on appName.
     */
    public boolean nameMatch(String pattern) {
        if(TextUtils.isEmpty(pattern)){
            return false;
        }
        String regex = "^[a-z0-9-A-Z]+$";
        if (pattern.matches(regex)) {
            boolean find = false;
            Pattern pinyinPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            if (TextUtils.isEmpty(jianpinName) || TextUtils.isEmpty(pinyinName)) {
                generatePinyinName();
            }
            if (pattern.length() < PINYIN_PATTEN_LENGTH) {
                find = pinyinPattern.matcher(jianpinName).find();
            }
            if (!find) {
                find = pinyinPattern.matcher(pinyinName).find();
            }
            return find;
        } else {
            return appName.contains(pattern);
        }
    }
    public void generatePinyinName() {
        List<HanziToPinyin.Token> pinyinList = HanziToPinyin.getInstance().get(appName);
        StringBuilder pinyinName_tmp = new StringBuilder();
        StringBuilder jianpinName_tmp = new StringBuilder();
        if (pinyinList != null && pinyinList.size() > 0) {
            for (HanziToPinyin.Token token : pinyinList) {
                // pinyin token: use the converted spelling and its first letter
                if (token.type == 2) {
                    pinyinName_tmp.append(token.target);
                    jianpinName_tmp.append(token.target.charAt(0));
                } else {
                    // Non-pinyin tokens go into both strings unchanged, so digits or Latin letters
                    // in the name stay matchable.
                    pinyinName_tmp.append(token.source);
                    jianpinName_tmp.append(token.source);
                }
            }
        }
        // Assigned even when the token list is empty, giving empty strings; nameMatch then
        // regenerates them on each call, since it tests for emptiness.
        pinyinName = pinyinName_tmp.toString();
        jianpinName = jianpinName_tmp.toString();
    }

}
