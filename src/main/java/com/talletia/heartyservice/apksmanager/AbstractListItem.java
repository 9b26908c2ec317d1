/*
 * Holds one app entry for a list: name, icon, package name and two integer tags, plus two search
 * keys built from the name. An icon can be kept strongly through setAppIcon or weakly through
 * setWeakDrawable, and the weak copy can disappear once nothing else holds the drawable. nameMatch
 * fills pinyinName and jianpinName from appName through generatePinyinName when it needs them. It
 * then searches those keys with the query as a case-insensitive pattern, or tests other queries as
 * a plain substring of appName.
 */
package com.talletia.heartyservice.apksmanager;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.HanziToPinyin;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Pattern;

public class AbstractListItem extends CommonListItem {
    public String packageName;
    /**
     * Read back through getWeakDrawable, which yields null if the drawable was never set or has
     * been collected.
     */
    protected WeakReference<Drawable> mWeakIcon;
    String pinyinName;
    String jianpinName;
    private String appName;
    private Drawable appIcon = null;
    private int index;
    public int type = 0;
    public int appType = -1;

    public AbstractListItem() {
    }

    public AbstractListItem(String appName, Drawable appIcon) {
        this.appName = appName;
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Drawable getWeakDrawable() {
        Drawable drawable = null;
        if (mWeakIcon != null) {
            drawable = mWeakIcon.get();
        }
        if (drawable == null) {
            drawable = null;
        }
        return drawable;
    }

    public void setWeakDrawable(Drawable icon) {
        // A null icon is ignored, so any earlier weak reference stays in place.
        if (icon != null) {
            mWeakIcon = new WeakReference<Drawable>(icon);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 匹配应用名称
     *
     * @param match
     * @return 如果应用名称能匹配该字符串则返回true
     */
    public boolean nameMatch(String match) {
        boolean result = false;
        // Only queries made of ASCII letters, digits and hyphens use the pattern route; any other
        // query, such as Han characters, takes the substring test on appName. Both match and
        // appName must be non-null.
        if (match.matches("^[a-z0-9-A-Z]+$")) {
            Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
            // The keys are rebuilt whenever either is empty, so a name that produces no tokens is
            // converted again on every call.
            if (TextUtils.isEmpty(jianpinName) || TextUtils.isEmpty(pinyinName)) {
                generatePinyinName();
            }
            // Short queries try jianpinName first: "abc" (length 3) is searched in jianpinName
            // and, only if not found, in pinyinName. A six-character query such as "abcdef"
            // searches pinyinName only.
            if (match.length() < 6) {
                result = pattern.matcher(jianpinName).find();
            }
            if (!result) {
                result = pattern.matcher(pinyinName).find();
            }
        } else {
            result = appName.contains(match);
        }
        return result;
    }

    public void generatePinyinName() {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
                .get(appName);
        StringBuilder str = new StringBuilder();

        StringBuilder jianpinStr = new StringBuilder();
        // With a null or empty token list, both keys end up as empty strings.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: pinyin token
                if (2 == token.type) {
                    str.append(token.target);
                    // Only the first character of each converted token goes into jianpinName,
                    // while unconverted source text is copied whole into both keys.
                    jianpinStr.append(token.target.charAt(0));
                } else {
                    str.append(token.source);
                    jianpinStr.append(token.source);
                }
            }
        }
        pinyinName = str.toString();
        jianpinName = jianpinStr.toString();
    }

}
