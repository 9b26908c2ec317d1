/*
 * Builds the header view for each group of a sectioned list from its Subject's title. Every group
 * shows a divider, except that the first shows one only when showFirstGroupDivider is set. Groups
 * without a title get a zero-height view, so they take no space.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.List;

public class VirusMultiSubListAdapter extends MultiSubListAdapter {

    /**
     * Kept from the constructor because the zero-height placeholder needs a Context.
     */
    private Context mContext;
    
    public VirusMultiSubListAdapter(Context context, List<Subject> list) {
        super(context, list);
        this.mContext = context;
    }

    
    public VirusMultiSubListAdapter(Context context, List<Subject> list, boolean showFirstGroupDivider) {
        super(context, list,showFirstGroupDivider);
        this.mContext = context;
    }

    @Override
    public View getGroupView(int subPlace) {
        // A fresh layout is inflated on every call with no parent, so no header view is reused.
        LinearLayout homeGroup = (LinearLayout) mInflater.inflate(R.layout.virus_scan_group_title, null);
        TextView tvGroupName = (TextView)homeGroup.findViewById(R.id.grounname);

        // The superclass holds showFirstGroupDivider; with it false, group 0 hides its divider
        // while group 1 still shows one.
        if(subPlace == 0 ){
            homeGroup.findViewById(R.id.virus_divider).setVisibility(showFirstGroupDivider ? View.VISIBLE : View.GONE);
        }else{
            homeGroup.findViewById(R.id.virus_divider).setVisibility(View.VISIBLE);
        }
        
        tvGroupName.setText(getSubjects().get(subPlace).getTitle());
        View groupView;
        // When hasText fails, the layout inflated above is discarded, along with its divider and
        // title settings.
        if (!StringUtils.hasText(getSubjects().get(subPlace).getTitle())) {
            // an empty title is replaced by a zero-height placeholder
            TextView emptyView = new TextView(mContext);
            groupView = emptyView;
            emptyView.setHeight(0);
        } else {
            tvGroupName.setVisibility(View.VISIBLE);
            groupView = homeGroup;
        }
        return groupView;
    }
}
