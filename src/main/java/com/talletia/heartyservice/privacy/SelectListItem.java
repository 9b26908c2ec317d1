/*
 * Groups the views of one selectable list row (texts, image, checkbox, layouts and divider) as
 * plain fields with no behavior.
 */
package com.talletia.heartyservice.privacy;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class SelectListItem {
    protected TextView refName;
    protected TextView comment;
    protected TextView smsCallNotice;
    protected ImageView imageButton;
    protected CheckBox checkBox;
    
    View rightLayout;
    View callLayout;
    View smsLayout;
    protected View divider;
}
