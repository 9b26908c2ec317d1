/*
 * Wraps an inflated header-row layout inside a LinearLayout and exposes its title text, spacer and
 * two dividers, so MultiSubListAdapter can style a group header row.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class MultiSubLayout extends LinearLayout {

    private View multiSubLayout;

    public MultiSubLayout(Context context) {
        super(context);

        // The row is inflated with no parent, so its root's layout params are ignored; it is then
        // added as this view's only child.
        multiSubLayout = LayoutInflater.from(context).inflate(R.layout.listview_item_title, null);
        addView(multiSubLayout);
    }

    public void setSpaceDiverVisibility(int visibility) {
        multiSubLayout.findViewById(R.id.divider_space).setVisibility(visibility);
    }

    public TextView getTitleView() {
        return (TextView) multiSubLayout.findViewById(R.id.item_title);
    }

    public View getListHorizontalDivider() {
        return multiSubLayout.findViewById(R.id.list_horizontal_divider);
    }

    public View getExtendHorizontalDivider() {
        return multiSubLayout.findViewById(R.id.extend_horizontal_divider);
    }
}
