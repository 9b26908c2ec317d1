/*
 * Holds one row of a garbage list, filled by one of two constructors. One records a group type and
 * a preformatted size string; the other records a child type, a numeric size as a long and a
 * checked state.
 */
package com.talletia.heartyservice.speedup;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;

public class GarbageChildItem extends CommonListItem {
    public int childtype;

    public Drawable icon;

    public String name;

    public String subhead;

    public long childsize;

    public boolean isChecked;

    /**
     * Both expand flags start true; neither constructor touches them or cacheInfo.
     */
    public boolean isExpand = true;
    
    public boolean isExpand00 = true;


    public Object tag;

    public AppCacheInfo cacheInfo;

    /** Group kind and formatted size, as the quick clean result list shows them. */
    public int type;

    public String size;

    public GarbageChildItem() {
    }

    public GarbageChildItem(int type2, Drawable icon2, String name2, String subhead2,
            String size2, Object tag2) {
        type = type2;
        icon = icon2;
        name = name2;
        subhead = subhead2;
        size = size2;
        tag = tag2;
        // The tag is kept in the public field and also handed to the inherited setTag.
        setTag(tag);
    }

    public GarbageChildItem(int childtype2, Drawable icon2, String name2, String subhead2,
            long childsize2, boolean isChecked2, Object tag2) {

        childtype = childtype2;
        icon = icon2;
        name = name2;
        subhead = subhead2;
        childsize = childsize2;
        isChecked = isChecked2;
        tag = tag2;

        setTag(tag);
    }

}
