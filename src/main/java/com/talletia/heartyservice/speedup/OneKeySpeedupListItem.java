package com.talletia.heartyservice.speedup;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.StateType;

/**
 * Row of the one-key speed-up result: an app, what was done to it, and an optional switch state.
 */
public class OneKeySpeedupListItem extends AutoRunListItem {

    private String comments;

    public OneKeySpeedupListItem(String refName, Drawable appIcon, StateType stateType,
            String comments, Object extra) {
        super(refName, appIcon, stateType, extra);
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }
}
