/*
 * Builds group header views for a MultiSubListAdapter list, filling the shared group-title layout
 * with the subject's title in the theme's color and medium font. Headers whose subject has no
 * title text are replaced by a zero-height view, so untitled groups take no visible space.
 */
package com.talletia.heartyservice.autorun;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.List;

public class AutorunMultiSubListAdapter extends MultiSubListAdapter {
    /**
     * Kept so that getGroupView can build the zero-height placeholder view.
     */
    private Context mContext;

    public AutorunMultiSubListAdapter(Context mContext, List<Subject> subjects){
        super(mContext,subjects);
        this.mContext = mContext;
    }

    /**
     * showFirstGroupDivider is handed to the superclass and read back in getGroupView for the
     * first group's divider.
     */
    public AutorunMultiSubListAdapter(Context mContext, List<Subject> subjects, boolean showFirstGroupDivider){
        super(mContext,subjects,showFirstGroupDivider);
        this.mContext = mContext;
    }

    @Override
    public View getGroupView(int groupPlace) {
        LinearLayout layout = (LinearLayout) mInflater.inflate(
                R.layout.virus_scan_group_title, null);
        final TextView textView = (TextView) layout.findViewById(R.id.grounname);
        // Only the first group's divider can be hidden; every later group shows its divider.
        if(groupPlace == 0){
            layout.findViewById(R.id.virus_divider).setVisibility(showFirstGroupDivider ?
                    View.VISIBLE : View.GONE);
        } else {
            layout.findViewById(R.id.virus_divider).setVisibility(View.VISIBLE);
        }
        textView.setText(getSubjects().get(groupPlace).getTitle());
        textView.setTextColor(ThemeUtils.getSubTitleColorMF50());
        ThemeUtils.setFontMediumTypeface(textView);
        // The layout is inflated and filled before this check, but an empty or missing title
        // discards it and returns a bare TextView of height 0.
        if (!StringUtils.hasText(getSubjects().get(groupPlace).getTitle())) {
            TextView textView1 = new TextView(mContext);
            textView1.setHeight(0);
            return textView1;
        } else {
            textView.setVisibility(View.VISIBLE);
            return layout;
        }
    }
}
