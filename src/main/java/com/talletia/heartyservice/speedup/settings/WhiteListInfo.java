/*
 * Represents one app in a selectable list, with its kill flags, display name, package name, icon
 * and two pinyin spellings of the name. Items sort by allow_killed first, then by locale collation
 * of the trimmed name. Filtering matches the pinyin forms for ASCII queries and the raw name
 * otherwise. The pinyin forms are built lazily on the first ASCII filter and again whenever either
 * one is empty.
 */
package com.talletia.heartyservice.speedup.settings;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.utils.HanziToPinyin;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.text.Collator;
import java.util.List;
import java.util.regex.Pattern;

public class WhiteListInfo extends AbstractListItem implements Comparable<WhiteListInfo>{
    /**
     * Primary sort key: a lower value sorts first, so 0 comes before 1.
     */
    public int allow_killed = 0;
    public int default_killed = -1;
    public String appName = "";
    public String pkgname = "";
    public String summery;

    public Drawable appIcon;
    public String pinyinName;
    public String jianpinName;

    /**
     * Ordering: when allow_killed differs, the smaller value is less, e.g. 0 vs 1 returns -1. When
     * it is equal, the names are compared after StringUtils.trimHead with the default-locale
     * Collator. Identical names, including both empty, return 0 without collation.
     */
    @Override
    public int compareTo(WhiteListInfo another) {
        int result = 0;
        if (another.allow_killed == allow_killed) {
            if (!TextUtils.equals(another.appName, appName)) {
                String chineseA = "";
                String chineseB = "";
                if (!TextUtils.isEmpty(appName)) {
                    chineseA = StringUtils.trimHead(appName);
                }
                if (!TextUtils.isEmpty(another.appName)) {
                    chineseB = StringUtils.trimHead(another.appName);
                }

                Collator instance = Collator.getInstance();
                result = instance.compare(chineseA, chineseB);
            }
        } else if (another.allow_killed != allow_killed) {
            result = another.allow_killed < allow_killed ? 1 : -1;
        }

        return result;
    }

    /**
     * Filters made only of ASCII letters, digits and hyphens are used as a case-insensitive regex.
     * The initials string is tried only for filters shorter than 6 characters, so "wx" can match
     * initials while "weixin" is checked against full pinyin only. Any other filter is a
     * case-sensitive substring test on appName.
     */
    @Override
    public boolean nameMatch(String filterString) {
        boolean result = true;
        if (filterString.matches("^[a-z0-9-A-Z]+$")) {
            Pattern compile = Pattern.compile(filterString, Pattern.CASE_INSENSITIVE);
            if (TextUtils.isEmpty(jianpinName) || TextUtils.isEmpty(pinyinName)) {
                generatePinyinName();
            }
            if (filterString.length() < 6) {
                result = compile.matcher(jianpinName).find();
            } else {
                result = false;
            }
            if (!result) {
                result = compile.matcher(pinyinName).find();
            }
        } else {
            result = appName.contains(filterString);
        }

        return result;
    }

    /**
     * Builds both spellings from HanziToPinyin tokens. For type-2 tokens the full form gets the
     * target and the initials form gets its first character, so targets "wei" and "xin" give
     * "weixin" and "wx". Other tokens add their source unchanged to both. With no tokens both
     * become empty strings.
     */
    @Override
    public void generatePinyinName() {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(appName);
        StringBuilder pinyinName = new StringBuilder();
        StringBuilder jianpinName = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token was converted to pinyin
                if (2 == token.type) {
                    pinyinName.append(token.target);
                    jianpinName.append(token.target.charAt(0));
                } else {
                    pinyinName.append(token.source);
                    jianpinName.append(token.source);
                }
            }
        }

        this.pinyinName = pinyinName.toString();
        this.jianpinName = jianpinName.toString();
    }
}
