/*
 * Filters a list of items by a search pattern held in the instance, keeping the items whose
 * nameMatch accepts it.
 */
package com.talletia.heartyservice.common.utils;

import android.text.TextUtils;

import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.datatype.CommonListItem;

import java.util.ArrayList;
import java.util.List;

public class NameFilter {
    private String pattern;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * An empty or null pattern returns the given list itself; otherwise a new list is built. Each
     * item is cast to AbstractListItem, so an item of another type throws, the loop stops, and
     * only matches found before it are returned.
     */
    public List<CommonListItem> filter(List<CommonListItem> list) {
        if (!TextUtils.isEmpty(pattern)) {
            List<CommonListItem> result = new ArrayList<CommonListItem>();
            try {
                for (CommonListItem app : list) {
                    AbstractListItem temp = (AbstractListItem) app;
                    if (temp.nameMatch(pattern)) {
                        result.add(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return list;
        }
    }
}
