/*
 * Supplies group header views for a list split into subjects. A subject with a title gets an
 * inflated header showing that title, with a divider shown on every header except the first. A
 * subject without a title gets a placeholder view instead.
 */
package com.talletia.heartyservice.examination;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.List;

public class ExamMultiSubListAdapter extends MultiSubListAdapter {
	/**
	 * Kept so that placeholder TextViews can be created for untitled subjects.
	 */
	private Context context;

	public ExamMultiSubListAdapter(Context context,
			List<Subject> subjects) {
		super(context, subjects);
		this.context = context;
	}

	/**
	 * A new header is inflated on every call and no view is reused. subPlace must be a valid index
	 * into getSubjects().
	 */
	@Override
	public View getGroupView(int subPlace) {
		
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(
				R.layout.clear_app_group_no_check, null);
		TextView textSub = (TextView) linearLayout
				.findViewById(R.id.grounname);
		View div = linearLayout.findViewById(R.id.divider);
		textSub.setText(getSubjects().get(subPlace).getTitle());
        // a subject without a title gets a zero-height placeholder instead of a header
        View view = null;
        if (!StringUtils.hasText(getSubjects().get(subPlace).getTitle())) {
            TextView textView = new TextView(context);
            view = textView;
            textView.setHeight(0);
        } else {
            view = linearLayout;
            textSub.setVisibility(View.VISIBLE);
            // The divider separates a header from the group above it, so the header at index 0 has
            // none.
            if (subPlace > 0) {
                div.setVisibility(View.VISIBLE);
            } else {
                div.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
