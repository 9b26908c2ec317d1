/*
 * Holds one auto-run list entry: the name and extra object go to CommonListItem, while an icon and
 * a StateType are kept here and can be replaced later through the setters.
 */
package com.talletia.heartyservice.speedup;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.StateType;

public class AutoRunListItem extends CommonListItem {

    private Drawable appIcon;
    private StateType stateType;

    public AutoRunListItem(String refName, Drawable appIcon, StateType stateType, Object extra) {
        super(refName, extra);
        this.appIcon = appIcon;
        this.stateType = stateType;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public StateType getStateType() {
        return stateType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    /**
     * Only the refName appears in the text form; the icon, state and extra object are left out.
     */
    @Override
    public String toString() {
        return "refName :: " + getRefName();
    }

}
