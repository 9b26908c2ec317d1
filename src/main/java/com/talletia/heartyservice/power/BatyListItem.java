package com.talletia.heartyservice.power;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * A row of the battery tab: what the remaining time is for, its icon and the time left.
 */
public class BatyListItem extends CommonListItem {
    private Drawable drawable;
    private String comment;

    public BatyListItem(String refName, Drawable drawable, String comment) {
        super(refName);
        this.drawable = drawable;
        this.comment = comment;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
