/*
 * Shows the cleanup items of one scan type as a list of groups, each group row holding a
 * three-column grid of its child files with selection check marks. onCreate reads the scan type
 * from the intent and then hands off to the base activity. getTrashList shapes the tree that the
 * base class displays. GridSelectAdapter binds one row per group and gives each row an ItemAdapter
 * over that group's children. Every toggle calls refreshUI, which recomputes the header and the
 * toolbar subtitle from mTrashList. deleteSync updates the database or the clear engine for the
 * chosen items, and sendTrackEvent reports the size last shown.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.ColorCheckBoxZTE;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridSelectActivity extends FilesSelectActivity {
    private static final String TAG = GridSelectActivity.class.getSimpleName();
    /**
     * Header summary text. It is only assigned for scan type 4, and refreshUI skips the header
     * update while it is null.
     */
    private TextView mSimilarGroup;
    private Toolbar toolbar;
    /**
     * Cached by refreshUI, so sendTrackEvent reports the same byte total the subtitle last showed.
     */
    private long selectedSize;
    /**
     * Only scan types 5 and 7 fill this, from the "file_type" extra. It picks the empty-state icon
     * and the tracking category.
     */
    private int mFileType = 0;   //文件类型 0 其他 1图片 2视频 3音频 4缩略图 5视频缩略图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The scan type and the view cap are set before super.onCreate runs. A value that is
        // already non-negative is kept. Without the extra, type 4 is used.
        if (mScanType < 0) {
            mScanType = intent.getIntExtra("deep_scan_type", 4);
        }

        if (mScanType == 4) {
            // Similar photos cap the view count at 100. Other types keep the inherited value.
            mMaxViewCount = 100;
        }

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title takes whatever mTrashName holds at that point.
        // setActionBar makes this toolbar the action bar whose subtitle refreshUI writes.
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(mTrashName);
        setActionBar(toolbar);
    }

    @Override
    protected void initViewsInfo() {
        // Scan types not listed here leave mTrashName and the empty image unchanged.
        switch (mScanType) {
            case 3: // photos
                mTrashName = getString(R.string.photo);
                mEmptyImageView.setImageResource(R.drawable.ic_pic);
                break;
            case 4: // similar photos
                mTrashName = getString(R.string.similar_photo);
                mEmptyImageView.setImageResource(R.drawable.ic_pic);
                break;
            case 5: // WeChat files
            case 7: // QQ files
                Intent intent = getIntent();
                // This name is also the key getWechatQQTrashInfo matches against child names, so
                // it must equal one child's getName() for anything to show.
                mTrashName = intent.getStringExtra("trash_name");
                if (TextUtils.isEmpty(mTrashName)) {
                    mTrashName = getString(R.string.wechat_file);
                }
                mFileType = intent.getIntExtra("file_type", 0);
                // Types 1 and 4 share the picture icon and types 2 and 5 share the video icon. Any
                // other value, including the default 0, gets the empty-folder icon.
                if (mFileType == 1 || mFileType == 4) {
                    mEmptyImageView.setImageResource(R.drawable.ic_pic);
                } else if (mFileType == 2 || mFileType == 5) {
                    mEmptyImageView.setImageResource(R.drawable.videocam);
                } else if (mFileType == 3) {
                    mEmptyImageView.setImageResource(R.drawable.ic_audio);
                } else {
                    mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
                }
                break;
        }

        // Type 3 always uses the photo string. Other types lowercase mTrashName, which for types 5
        // and 7 may come from the intent.
        if (mScanType == 3) {
            mEmptyTextView.setText(getString(R.string.not_found) + getString(R.string.photo).toLowerCase());
        } else {
            mEmptyTextView.setText(getString(R.string.not_found) + mTrashName.toLowerCase());
        }

        // Only similar photos get a header row. Its box starts checked, matching the whole-tree
        // selection getTrashList applies for this type. Clicks land on the whole header view, not
        // only the box.
        if (mScanType == 4) {
            View headerView = mInflater.inflate(R.layout.similar_photo_top_item, mListView, false);
            mSimilarGroup = headerView.findViewById(R.id.summary_text);
            SimilarGroupCheckListener similarGroupCheckListener = new SimilarGroupCheckListener();
            similarGroupCheckListener.mCheckBox = (ColorCheckBoxZTE) headerView.findViewById(R.id.check);
            similarGroupCheckListener.mCheckBox.setChecked(true);
            headerView.setOnClickListener(similarGroupCheckListener);
            mListView.addHeaderView(headerView);
        }
    }

    @Override
    protected void initAdapter() {
        mAdapter = new GridSelectAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns the first non-null direct child whose name equals mTrashName, with its selection
     * cleared. Returns null when there is no child list or no child matches. For example, with
     * children "Images" and "Videos" and mTrashName "Videos", the second child comes back
     * unselected.
     */
    private TrashInfo getWechatQQTrashInfo(TrashInfo trashListTmp) {
        TrashInfo trashList = null;
        if (trashListTmp.mChildTrashInfo != null) {
            for (TrashInfo info : trashListTmp.mChildTrashInfo) {
                if (info != null && mTrashName.equals(info.getName())) {
                    trashList = info;
                    break;
                }
            }
            if (trashList != null) {
                trashList.setSelected(false);
            }
            return trashList;
        }
        return null;
    }

    @Override
    protected TrashInfo getTrashList(TrashInfo trashList) {
        // A null tree yields null whatever the scan type.
        if (trashList == null) {
            return null;
        }
        if (mScanType == 4) {
            // The whole tree is deselected and then selected again, which is the state the checked
            // header box shows.
            trashList.setSelected(false);
            trashList.setSelected(true);
        } else if (mScanType == 5
                || mScanType == 7) {
            // Types 5 and 7 replace the root with the single matching child subtree, which may be
            // null.
            return getWechatQQTrashInfo(trashList);
        } else {
            // For other types the base method runs, but its return value is ignored and the tree
            // passed in is returned.
            super.getTrashList(trashList);
        }
        return trashList;
    }

    @Override
    protected void initMenu(Menu menu) {
        // Similar photos get no base menu entries. Every other type keeps the base menu.
        if (mScanType != 4) {
            super.initMenu(menu);
        }
    }

    @Override
    protected void deleteSync(List<TrashInfo> deleteList) {
        // A null list is ignored.
        if (deleteList != null) {
            if (mScanType == 5) {
                // One write transaction covers all rows, and endWriteDB sits in finally so it runs
                // even if a delete throws. The package's stored total drops by the size of every
                // entry in the list: a stored 500 MB minus items of 120 MB and 30 MB is written
                // back as 350 MB.
                SQLiteDatabase db = null;
                try {
                    db = beginWriteDB();
                    long oldSize = DeepClearDBHelper.getAppSize("com.tencent.mm");
                    for (TrashInfo trashInfo : deleteList) {
                        trashInfo.deleteFileDB(db);
                        oldSize -= trashInfo.mSize;
                    }
                    DeepClearDBHelper.setAppCacheTotalSize(db, "com.tencent.mm", oldSize);
                } finally {
                    endWriteDB(db);
                }
            } else if (mScanType == 7) {
                // Same steps as the branch above, keyed to the other package name.
                SQLiteDatabase db = null;
                try {
                    db = beginWriteDB();
                    long oldSize = DeepClearDBHelper.getAppSize("com.tencent.mobileqq");
                    for (TrashInfo trashInfo : deleteList) {
                        trashInfo.deleteFileDB(db);
                        oldSize -= trashInfo.mSize;
                    }
                    DeepClearDBHelper.setAppCacheTotalSize(db,
                            "com.tencent.mobileqq", oldSize);
                } finally {
                    endWriteDB(db);
                }
            } else if (mScanType == 3
                    || mScanType == 4) {
                // Only entries flagged mIsDeleted are passed to the engine, keyed by path.
                // Duplicate paths collapse to one key. Scan types other than 3, 4, 5 and 7 delete
                // nothing here.
                HashMap<String, Boolean> map = new HashMap<>();
                for (TrashInfo trashInfo : deleteList) {
                    if (trashInfo.mIsDeleted) {
                        map.put(trashInfo.getPath(), true);
                    }
                }
                mClearEngineInterface.deleteSync(mScanType,map);
            }
        }
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // The header counts direct children, that is groups, not files. It shows 0 when the tree
        // is null or has no children.
        if (mSimilarGroup != null) {
            int size = 0;
            if (TrashInfo.hasChild(mTrashList)) {
                size = mTrashList.mChildTrashInfo.size();
            }
            mSimilarGroup.setText(getString(R.string.find_similar_group, size));
        }

        // Count and size fall back to 0 when there is no tree. The size is kept in selectedSize
        // for tracking.
        selectedSize = 0;
        int count = 0;
        if (mTrashList != null) {
            count = mTrashList.getSelectCount();
            selectedSize = mTrashList.getSelectSize();
        }
        toolbar.setSubtitle(getString(R.string.selected_number_and_size, count,
                StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp
                        .getDefault(), selectedSize)));
    }

    @Override
    protected void sendTrackEvent() {
        // Formats the size cached by the last refreshUI. Only types 5 and 7 send anything. The
        // file-type branches are exclusive, so at most one event goes out, and file type 0 sends
        // none.
        String size = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp
                .getDefault(), selectedSize);
        if (mScanType == 5) {
            if (mFileType == 1 || mFileType == 4) {
                sendTrackEventForWechatClear("gallery", size);
            }

            if (mFileType == 2 || mFileType == 5) {
                sendTrackEventForWechatClear("Video", size);
            }

            if (mFileType == 3) {
                sendTrackEventForWechatClear("Audio", size);
            }
        }
        if (mScanType == 7) {
            if (mFileType == 1 || mFileType == 4) {
                sendTrackEventForQQClear("gallery", size);
            }

            if (mFileType == 2 || mFileType == 5) {
                sendTrackEventForQQClear("Video", size);
            }

            if (mFileType == 3) {
                sendTrackEventForQQClear("Audio", size);
            }
        }
    }

    /**
     * Sends a bundle of category and formatted size under a fixed event name. The method below
     * does the same under the other event name.
     */
    private void sendTrackEventForWechatClear(String category, String size) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("size", size);
        ZteTrackManager.getInstance().sendEvent("SE_wechat_clear_click", bundle);
    }

    private void sendTrackEventForQQClear(String category, String size) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("size", size);
        ZteTrackManager.getInstance().sendEvent("SE_QQ_clear_click", bundle);
    }

    /**
     * Each list row is one group from the base adapter: a title, an action image and an inner
     * GridView over that group's children.
     */
    private class GridSelectAdapter extends FilesSelectActivity.SelectAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TrashInfo trashInfo = (TrashInfo) getItem(position);
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_files_group, parent, false);
                holder = new GroupViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.title_text);
                holder.mTitleImage = (ImageView) convertView.findViewById(R.id.title_image);
                holder.mGridView = (GridView) convertView.findViewById(R.id.grid_view);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            if (null != trashInfo) {

                // Only the last row hides its divider. Recycled rows must reset it to visible, or
                // a former last row would keep it hidden.
                if (position == getCount() - 1) {
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE); // Divider
                } else {
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }

                holder.mTitleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mScanType == 5
                                || mScanType == 3
                                || mScanType == 7) {
                            // State 0 becomes selected and any other state becomes deselected.
                            // refreshUI then redraws both the rows and the totals.
                            if (trashInfo.getSelectState() != 0) {
                                trashInfo.setSelected(false);
                            } else {
                                trashInfo.setSelected(true);
                            }
                            refreshUI();
                        } else {
                            // For the remaining types, such as similar photos, the image deletes
                            // rather than toggles, by opening the delete dialog for this group.
                            showDeleteDialog(trashInfo);
                        }
                    }
                });

                if (mScanType == 5
                        || mScanType == 3
                        || mScanType == 7) {
                    setCheckImage(trashInfo.getSelectState(), holder.mTitleImage);
                } else {
                    // The tinted clean icon is hidden while the group's state is 0. INVISIBLE
                    // keeps its layout space, so the title does not shift.
                    holder.mTitleImage.setBackgroundResource(R.drawable.clean);
                    holder.mTitleImage.setBackgroundTintList(
                            ColorStateList.valueOf(getColor(R.color.black_26)));
                    if (trashInfo.getSelectState() == 0) {
                        holder.mTitleImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mTitleImage.setVisibility(View.VISIBLE);
                    }
                }

                holder.mTitle.setText(trashInfo.getName());
                // A recycled row reuses its inner adapter. setItems rebinds it to this group's
                // children.
                ItemAdapter adapter = (ItemAdapter) holder.mGridView.getAdapter();
                if (adapter == null) {
                    adapter = new ItemAdapter();
                    holder.mGridView.setAdapter(adapter);
                }
                adapter.setItems(trashInfo.mChildTrashInfo);
                // measure(0, 0) uses unspecified specs, and the result is scaled by rows of three.
                // With 7 children that is (6/3)+1 = 3 rows. With 0 children, integer division
                // gives (-1/3)+1 = 1. The explicit height lets every grid row be laid out inside
                // the list row.
                holder.mGridView.measure(0, 0);
                int height = holder.mGridView.getMeasuredHeight() * (((adapter.getCount() - 1) / 3) + 1);
                holder.mGridView.setMinimumHeight(height);
                holder.mGridView.getLayoutParams().height = height;
            }

            return convertView;
        }
    }

    private static class GroupViewHolder {
        ImageView mTitleImage;
        TextView mTitle;
        GridView mGridView;
    }

    /**
     * Binds a group's child list, held by reference, and treats a null list as empty.
     */
    class ItemAdapter extends BaseAdapter {

        private ArrayList<TrashInfo> mItems = null;

        public void setItems(ArrayList<TrashInfo> items) {
            this.mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems != null ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TrashInfo item = (TrashInfo) getItem(position);
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_file_item, parent, false);
                holder = new ItemViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.file_item_icon);
                holder.mSmallIcon = (ImageView) convertView.findViewById(R.id.small_icon);
                holder.mPlayIcon = convertView.findViewById(R.id.video_play);
                holder.mAudioIcon = (ImageView) convertView.findViewById(R.id.audio_play);
                holder.mCheckIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.mCheck = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Clears what a previous item left on a recycled view. The two tags are set again only
            // on the loadIcon path below.
            holder.mIcon.setTag(null);
            holder.mIcon.setTag(R.id.video_play, null);
            holder.mPlayIcon.setVisibility(View.GONE);
            holder.mAudioIcon.setVisibility(View.GONE);
            holder.mIcon.setImageDrawable(null);

            if (item != null) {

                String type = item.getFileType();
                // A null type becomes empty so the startsWith checks are safe. An empty type
                // matches neither video nor audio and gets the picture background.
                if (type == null) {
                    type = "";
                }

                // A ready drawable is shown directly, with the play overlay for video. Audio
                // without a drawable shows the theme-tinted audio icon and no background. Anything
                // else gets a placeholder background and is loaded by loadIcon from the item tag,
                // plus the play overlay tag for video.
                Drawable iconDrawable = item.getIconDrawable();
                if (iconDrawable != null) {
                    holder.mIcon.setImageDrawable(iconDrawable);
                    if (type.startsWith("video")) {
                        holder.mPlayIcon.setVisibility(View.VISIBLE);
                    }
                } else if (type.startsWith("audio")) {
                    holder.mAudioIcon.setVisibility(View.VISIBLE);
                    holder.mAudioIcon.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getCurrentThemeColor()));

                    holder.mIcon.setBackgroundResource(0);
                } else {
                    holder.mIcon.setTag(item);

                    if (type.startsWith("video")) {
                        holder.mIcon.setTag(R.id.video_play, holder.mPlayIcon);
                        holder.mIcon.setBackgroundResource(R.drawable.ic_video_bg);
                    } else {
                        holder.mIcon.setBackgroundResource(R.drawable.ic_pic_bg);
                    }
                    loadIcon(holder.mIcon);
                }

                holder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the thumbnail toggles this file, and refreshUI updates the group
                        // and total counts.
                        item.toggle();
                        refreshUI();
                    }
                });

                holder.mSmallIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = item.getPath();
                        Log.d(TAG,"path-->"+path);
                        // A missing file is marked deleted and pruned with removeNotExist. When
                        // that returns true the whole tree is dropped, so refreshUI sees no list.
                        // An existing file is opened with its type.
                        if (!StandardInterfaceUtils.isFileExists(path)) {
                            Toast.makeText(HeartyServiceApp.getApplication(), R.string.file_not_exist
                                    , Toast.LENGTH_SHORT).show();
                            item.mIsDeleted = true;

                            if (mTrashList != null && mTrashList.removeNotExist()) {
                                mTrashList = null;
                            }
                            refreshUI();
                        } else {
                            StandardInterfaceUtils.viewFile(mContext, path, item.getFileType());
                        }
                    }
                });

                // mCheckIcon visibility records what this view showed at its last bind. The off
                // animation plays only when that was selected and the item is now unselected. A
                // fresh view with no drawable, or an unchanged state, gets the half-on drawable
                // without animating. When the animation ends, the drawable is swapped and the
                // callbacks are cleared so the swap runs once.
                if (item.getSelectState() == 0) {
                    final AnimatedVectorDrawable offonDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.checkboxhalf_on);
                    Drawable drawable = holder.mCheck.getDrawable();
                    if (drawable == null) {
                        holder.mCheck.setImageDrawable(offonDrawable);
                    } else if (holder.mCheckIcon.getVisibility() == View.VISIBLE) {
                        final ImageView checkImg = holder.mCheck;
                        final AnimatedVectorDrawable onoffDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.checkboxon_half);
                        holder.mCheck.setImageDrawable(onoffDrawable);
                        onoffDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                checkImg.setImageDrawable(offonDrawable);
                                onoffDrawable.clearAnimationCallbacks();
                            }
                        });
                        onoffDrawable.start();
                    } else {
                        holder.mCheck.setImageDrawable(offonDrawable);
                    }
                    holder.mCheckIcon.setVisibility(View.GONE);
                } else {

                    // This mirrors the branch above. It animates with the half-on drawable only
                    // when the view last showed an unselected item, then settles on the on-half
                    // drawable. In every other case it sets the on-half drawable directly.
                    final AnimatedVectorDrawable onoffDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.checkboxon_half);
                    Drawable drawable = holder.mCheck.getDrawable();
                    if (drawable == null) {
                        holder.mCheck.setImageDrawable(onoffDrawable);
                    } else if (holder.mCheckIcon.getVisibility() == View.VISIBLE) {
                        holder.mCheck.setImageDrawable(onoffDrawable);
                    } else {
                        final ImageView checkImg = holder.mCheck;
                        final AnimatedVectorDrawable offonDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.checkboxhalf_on);
                        holder.mCheck.setImageDrawable(offonDrawable);
                        offonDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                checkImg.setImageDrawable(onoffDrawable);
                                offonDrawable.clearAnimationCallbacks();
                            }
                        });
                        offonDrawable.start();
                    }
                    holder.mCheckIcon.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    private static class ItemViewHolder {
        ImageView mIcon;
        ImageView mSmallIcon;
        View mPlayIcon;
        ImageView mAudioIcon;
        ImageView mCheckIcon;
        ImageView mCheck;
    }

    /**
     * Toggles the whole tree from the header box. Unchecking clears the selection, and checking
     * clears it and then sets it again. The box flips even when mTrashList is null, and refreshUI
     * runs in both cases.
     */
    private class SimilarGroupCheckListener implements View.OnClickListener {
        /**
         * Assigned in initViewsInfo. A click while this is null does nothing.
         */
        ColorCheckBoxZTE mCheckBox = null;

        @Override
        public void onClick(View v) {
            if (null != mCheckBox) {
                if (mCheckBox.isChecked()) {
                    if (mTrashList != null) {
                        mTrashList.setSelected(false);
                    }
                    mCheckBox.setChecked(false);
                } else {
                    if (mTrashList != null) {
                        mTrashList.setSelected(false);
                        mTrashList.setSelected(true);
                    }
                    mCheckBox.setChecked(true);
                }
                refreshUI();
            }
        }

    }
}
