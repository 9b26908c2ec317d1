package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The "select all" switch of a list: 0 none selected, 1 all, 2 some. The state is also the image
 * level, and "all" shows as selected, "some" as activated.
 */
public class PartSelecteImageView extends ImageView {
    private int mSelectState = -1;

    public PartSelecteImageView(Context context) {
        super(context);
    }

    public PartSelecteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectState(int state) {
        mSelectState = state;
        setImageLevel(Math.max(state, 0));
        setSelected(state == 1);
        setActivated(state == 2);
    }

    public int getSelectState() {
        return mSelectState;
    }
}
