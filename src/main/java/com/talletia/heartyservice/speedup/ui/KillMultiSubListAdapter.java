/*
 * Builds the group header rows for a subject list by filling an inflated title layout with each
 * Subject's title from getSubjects(). Groups whose position is out of range or whose title is
 * blank get an empty header instead of the inflated layout.
 */
package com.talletia.heartyservice.speedup.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.List;

public class KillMultiSubListAdapter extends MultiSubListAdapter {

	/**
	 * Kept so getGroupView can create the placeholder TextView without inflating a layout.
	 */
	private Context mContext;
	
	public KillMultiSubListAdapter(Context context, List<Subject> subjects) {
		super(context, subjects);
		this.mContext = context;
	}
	
    @Override
    public View getGroupView(int position) {
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.virus_scan_group_title, null);
        TextView textView = (TextView) layout.findViewById(R.id.grounname);
        layout.findViewById(R.id.virus_divider).setVisibility(View.VISIBLE);
        View view = layout;
        // Both a bounds check and a non-empty title are required: position 5 in a list of 3
        // subjects, or a blank title, takes the placeholder branch.
        if (getSubjects().size() > position && StringUtils.hasText(getSubjects().get(position).getTitle())) {
            textView.setText(getSubjects().get(position).getTitle());
            textView.setVisibility(View.VISIBLE);
        } else {
            // Zero-height placeholder hides groups without a title
            TextView nullTextView = new TextView(mContext);
            nullTextView.setHeight(0);
            textView.setVisibility(View.GONE);
            view = nullTextView;
        }

        return view;
    }
}
