/*
 * Shows the results of a deep scan for one file category (large, audio or video) as a checkable
 * list, and lets the user open any entry. onCreate builds the views, resolves the category into
 * mScanType and its title, attaches SelectAdapter, and then asks the engine to scan with
 * mTrashListener as the callback. The adapter reads the children of the shared mTrashList on every
 * redraw. Each row's check area toggles its TrashInfo and calls refreshUI, which updates the menu,
 * action bar and buttons before redrawing the list.
 */
package com.talletia.heartyservice.clear;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.ui.ListViewMultiChoiceTouchListener;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.mifavor.widget.ProgressDrawable;

public class FilesSelectActivity extends AbstractFileActivity {

    /**
     * Intent extra key read by initViewsInfo for the scan category; a missing extra gives 0, the
     * large-file category.
     */
    public static final String DEEP_SCAN_TYPE = "deep_scan_type";
    public static final String FILE_TYPE = "file_type";
    public static final String TRASH_NAME = "trash_name";
    protected ListView mListView = null;
    /**
     * Read once when the activity object is constructed; every row checkbox inflated later is
     * tinted with this value.
     */
    protected int mThemeColor = ThemeUtils.getCurrentThemeColor();
    protected BaseAdapter mAdapter;
    protected ListViewMultiChoiceTouchListener mTouchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initMenuBtns();
        initViewsInfo();
        initAdapter();
        // The action bar title uses mTrashName, so initViewsInfo must run before this call.
        initActionBar(mTrashName, null);
        // The scan starts only after the adapter is attached. mFlag is passed with whatever value
        // it holds here and is then set to 2, so later reads in this instance see 2.
        mClearEngineInterface.deepScanTrash(mTrashListener, mScanType, mFlag);
        mFlag = 2;
    }

    private void initViews() {
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.clear_common_list_layout);
        ProgressBar loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        ProgressDrawable indeterminate = new ProgressDrawable();
        indeterminate.setTint(getResources().getColor(R.color.black_54));
        loadingProgress.setIndeterminateDrawable(indeterminate);
        mListView = (ListView) findViewById(android.R.id.list);

        View emptyView = findViewById(android.R.id.empty);

        mEmptyTextView = (TextView) findViewById(R.id.empty_text);
        mEmptyImageView = (ImageView) findViewById(R.id.empty_view);
        // The list shows emptyView whenever the adapter count is 0, for example before mTrashList
        // has any children.
        mListView.setEmptyView(emptyView);

        mLoadView = findViewById(R.id.loading_view);
        // Made visible before onCreate starts the scan.
        mLoadView.setVisibility(View.VISIBLE);
    }

    protected void initViewsInfo() {
        // A negative mScanType means no category is set yet, so the intent extra is read; a
        // non-negative value that is already set is kept.
        if (mScanType < 0) {
            mScanType = getIntent().getIntExtra(DEEP_SCAN_TYPE, 0);
        }
        switch (mScanType) {
            case 0:
                mTrashName = getString(R.string.big_file);
                mEmptyImageView.setImageResource(R.drawable.ic_large_file);
                break;
            case 1:
                mTrashName = getString(R.string.radio_file);
                mEmptyImageView.setImageResource(R.drawable.ic_audio);
                break;
            case 2:
                mTrashName = getString(R.string.video_file);
                mEmptyImageView.setImageResource(R.drawable.videocam);
                break;
            // Any unknown value, such as 5 from the intent, is rewritten to 0, so the rows and the
            // scan use the large-file category.
            default:
                mScanType = 0;
                mTrashName = getString(R.string.big_file);
                mEmptyImageView.setImageResource(R.drawable.ic_large_file);
                break;
        }
        // The category name is appended directly to the not-found text, and no separator is added
        // here.
        mEmptyTextView.setText(getString(R.string.not_found) + mTrashName);
    }

    protected void initAdapter() {
        mAdapter = new SelectAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The list only reports positions it displays, so getItem is in range here; null
                // entries in the child list are skipped.
                final TrashInfo trashInfo = (TrashInfo) mAdapter.getItem(position);
                if (trashInfo != null) {
                    StandardInterfaceUtils.viewFile(mContext, trashInfo.getPath(),
                            trashInfo.getFileType());
                }
            }
        });
    }

    @Override
    protected void refreshUI() {
        refreshMenu();
        refreshActionBar();
        refreshMenuBtns();
        // The null check keeps refreshUI usable before initAdapter has assigned the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the activity so the menu, action bar and checkboxes match the
        // current mTrashList state.
        refreshUI();
    }

    @Override
    protected void sendTrackEvent() {
        // The size event of these scan types is sent by DeleteFilesTask itself.
    }

    protected class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no children the count is 0, which shows the empty view and keeps the list from
            // calling getItem.
            return TrashInfo.hasChild(mTrashList) ? mTrashList.mChildTrashInfo.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // There is no bounds or null check, so callers must pass 0 <= position < getCount().
            return mTrashList.mChildTrashInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrashInfo trashInfo = (TrashInfo) getItem(position);
            final BodyViewHolder holder;
            // Child views are looked up once per inflated row and cached in a BodyViewHolder
            // stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item, parent, false);
                holder = new BodyViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mIconRes = (ImageView) convertView.findViewById(R.id.icon_res);
                // Only video scans give the holder a play badge; for other categories mPlayIcon
                // stays null, and the binding code checks for that before each use.
                if (mScanType == 2) {
                    holder.mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.mPlayIcon = convertView.findViewById(R.id.video_play);
                }
                holder.mTitle = (TextView) convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
                holder.mCheck = (CheckBoxZTE) convertView.findViewById(R.id.check);
                holder.mCheck.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.divier).setVisibility(View.VISIBLE);
                holder.mCheck.SetColor(mThemeColor);
                holder.mRightLayout = convertView.findViewById(R.id.right_layout);
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder) convertView.getTag();
            }

            if (trashInfo != null) {
                // Tags are cleared first so a recycled row never carries the previous item's tags
                // into loadIcon.
                holder.mIcon.setTag(null);
                holder.mIcon.setTag(R.id.video_play, null);
                holder.mIcon.setTag(R.id.icon_res, null);
                Drawable drawable = trashInfo.getIconDrawable();
                // A drawable already held by the item is shown directly, the placeholder view is
                // emptied and the play badge is shown.
                if (drawable != null) {
                    holder.mIcon.setImageDrawable(drawable);
                    if (holder.mPlayIcon != null) {
                        holder.mPlayIcon.setVisibility(View.VISIBLE);
                    }
                    holder.mIcon.setBackground(null);
                    holder.mIconRes.setImageResource(0);
                } else {
                    if (holder.mPlayIcon != null) {
                        holder.mPlayIcon.setVisibility(View.GONE);
                    }
                    // With no icon yet, a grey round background is drawn behind a placeholder
                    // glyph.
                    holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    GradientDrawable myGrad = (GradientDrawable) holder.mIcon.getBackground();
                    myGrad.setColor(getResources().getColor(R.color.black_26));
                    holder.mIcon.setImageDrawable(null);
                    int resId = trashInfo.getIconResId();
                    // A positive resource id gives a fixed glyph and no loading; 0 or a negative
                    // id falls through to the category default and a call to loadIcon.
                    if (resId > 0) {
                        holder.mIconRes.setImageResource(resId);
                    } else {
                        if (mScanType == 2) {
                            holder.mIconRes.setImageResource(R.drawable.video_play);
                        } else {
                            holder.mIconRes.setImageResource(R.drawable.ic_large_file);
                        }
                        // loadIcon receives only the icon view, so the item, the placeholder view
                        // and the play badge travel as its tags.
                        holder.mIcon.setTag(trashInfo);
                        holder.mIcon.setTag(R.id.icon_res, holder.mIconRes);
                        if (holder.mPlayIcon != null) {
                            holder.mIcon.setTag(R.id.video_play, holder.mPlayIcon);
                        }
                        loadIcon(holder.mIcon);
                    }
                }
                holder.mTitle.setText(trashInfo.getName());
                holder.mSummary.setText(trashInfo.getSuggestion());

                // Only state 1 counts as checked; any other value, such as 0 or 2, shows as
                // unchecked.
                if (trashInfo.getSelectState() == 1) {
                    holder.mCheck.setChecked(true);
                } else {
                    holder.mCheck.setChecked(false);
                }

                // A new listener is set on every bind so it captures this row's item; keeping the
                // old one would toggle the item a recycled row showed before.
                holder.mRightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trashInfo.toggle();
                        // refreshUI redraws the whole list and the menu, so the checkbox and the
                        // selection counts reflect the toggle.
                        refreshUI();
                    }
                });
            } else {
                // A null entry blanks the row completely, including its click listener, so no
                // stale data or toggle is left from an earlier item.
                holder.mIcon.setTag(null);
                holder.mIcon.setTag(R.id.video_play, null);
                holder.mIcon.setTag(R.id.icon_res, null);
                holder.mIcon.setImageDrawable(null);
                holder.mIconRes.setImageResource(0);
                if (holder.mPlayIcon != null) {
                    holder.mPlayIcon.setVisibility(View.GONE);
                }
                holder.mTitle.setText(null);
                holder.mSummary.setText(null);
                holder.mCheck.setChecked(false);
                holder.mRightLayout.setOnClickListener(null);
            }

            return convertView;
        }
    }

    /**
     * Cached child views of one row; mPlayIcon is null unless the row was inflated while mScanType
     * was 2.
     */
    private static class BodyViewHolder {
        ImageView mIcon;
        ImageView mIconRes;
        View mPlayIcon;
        TextView mTitle;
        TextView mSummary;
        CheckBoxZTE mCheck;
        View mRightLayout;
    }

}
