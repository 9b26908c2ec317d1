/*
 * Lists the packages the user has told the virus scanner to ignore and lets each one be taken off
 * that list. onCreate loads the ignore list from VirusDBUtils once and hands it to
 * VirusWhiteListAdapter, which draws one row per entry with the app's icon, name and a remove
 * button. Pressing the button deletes the package from the database ignore list and from
 * mDataList, then refreshes the list; when no entries remain, the list's empty view shows the
 * white-list tip.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.List;

public class VirusWhiteListActivity extends AbstractHeartyActivity {

    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mListView = null;
    private PackageManager mPackageManager;
    private BaseAdapter mAdapter;
    /**
     * Loaded once in onCreate; the adapter reads it and the remove button changes it, so it must
     * stay the same list object the adapter sees.
     */
    private List<VirusScanResult> mDataList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_layout);
        initActionBar(getResources().getString(R.string.virus_white_lit_title), null);
        mPackageManager = getPackageManager();

        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        View emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(android.R.id.list);
        View empty = findViewById(android.R.id.empty);
        // The ListView shows this view only while the adapter count is 0, which covers both a null
        // and an empty ignore list.
        mListView.setEmptyView(empty);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.virus_white_list_tip);

        mDataList = VirusDBUtils.getIgnoreList();
        mAdapter = new VirusWhiteListAdapter();
        mListView.setAdapter(mAdapter);
    }

    private static class BodyViewHolder {
        TextView mTitle;
        TextView mSummary;
        Button mButton;
        ImageView mIcon;
        ImageView mIconRes;
    }

    /**
     * Falls back to the default activity icon when the package is no longer installed, so rows for
     * uninstalled apps still draw.
     */
    private Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            icon = mPackageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = mPackageManager.getDefaultActivityIcon();
            VirusLogHelper.trace(e);
        }
        return icon;
    }

    private class VirusWhiteListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,
                            View convertView, ViewGroup parent) {
            BodyViewHolder bodyViewHolder;
            final VirusScanResult item = (VirusScanResult) getItem(position);
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item, parent, false);
                bodyViewHolder = new BodyViewHolder();
                bodyViewHolder.mIcon = ((ImageView) convertView.findViewById(R.id.icon));
                bodyViewHolder.mIconRes = ((ImageView) convertView.findViewById(R.id.icon_res));
                bodyViewHolder.mTitle = ((TextView) convertView.findViewById(R.id.title_text));
                bodyViewHolder.mSummary = ((TextView) convertView.findViewById(R.id.summary_text));
                // The summary is hidden and the button shown once at inflation, since every row
                // uses the same layout.
                bodyViewHolder.mSummary.setVisibility(View.GONE);
                bodyViewHolder.mButton = (Button) convertView.findViewById(R.id.button);
                bodyViewHolder.mButton.setVisibility(View.VISIBLE);
                bodyViewHolder.mButton.setText(R.string.clear_remove);
                convertView.setTag(bodyViewHolder);
            } else {
                bodyViewHolder = (BodyViewHolder) convertView.getTag();
            }
            if(item != null){
                bodyViewHolder.mTitle.setText(item.softName);
                bodyViewHolder.mIcon.setBackground(null);
                bodyViewHolder.mIcon.setImageDrawable(getAppIcon(item.pkgName));
                // The listener is set again on every bind, because a recycled row would otherwise
                // keep the listener of the item it showed before.
                bodyViewHolder.mButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the package from the database first, then from the in-memory
                        // list at this row's position; notifyDataSetChanged then redraws the rows
                        // and updates the empty view.
                        VirusDBUtils.removeIgnoreVirus(item.pkgName);
                        mDataList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }
}
