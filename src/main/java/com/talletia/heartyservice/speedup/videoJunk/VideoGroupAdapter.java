/*
 * Backs a GridView of video folder groups, where each cell shows a thumbnail, the folder name, the
 * owning app's label with a formatted size, and a checkbox. Rows are matched by index to the
 * shared list from SpeedupSettingUtils.getmAdvancedVideoList(). Toggling a checkbox updates both
 * the ImageBean and the matching AppFileInfo, tracks the AppFileInfo in junkvideo_selected, and
 * reports it to the OnClickCallback while keeping a net size total. removeListSelected drops the
 * selected entries from both lists, and restoreButtonSize reports the opposite of that net total.
 */
package com.talletia.heartyservice.speedup.videoJunk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.OnClickCallback;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.imageJunk.ImageBean;
import com.talletia.heartyservice.speedup.imageJunk.ImageJunkView;
import com.talletia.heartyservice.speedup.imageJunk.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.micode.fileexplorer.FileExplorerTabActivity;

public class VideoGroupAdapter extends BaseAdapter  {
    private static final String TAG = "PictureJunk_GroupAdapter";
    private List<ImageBean> list;
    protected LayoutInflater mInflater;
    private Context mContext;
    public OnClickCallback mOnClickCallback;
    /**
     * Last size reported by any ImageJunkView's measure listener, shared by all cells and passed
     * to the loader as the target size. It stays 0,0 until a cell has been measured.
     */
    private Point mPoint = new Point(0, 0);
    private int junkType = 0;
    private GridView mGridView;

    /**
     * Holds the same AppFileInfo objects as the shared advanced list, so contains, remove and the
     * later removeAll match them by equals.
     */
    private List<AppFileInfo> junkvideo_selected = new ArrayList<AppFileInfo>();
    private LinearLayout mEmptyView;
    /**
     * Net bytes toggled since creation, added on check and subtracted on uncheck. For example,
     * checking 10 MB, then checking 4 MB, then unchecking the 10 MB leaves +4 MB.
     */
    private long filesizeChanged = 0;

    public VideoGroupAdapter(Context context, List<ImageBean> list, GridView gridview, LinearLayout emptyView, int junktype) {
        // With a null context no field is assigned and updateList is never called, so list stays
        // unset.
        if (context == null)
            return;
        mGridView = gridview;
        mEmptyView = emptyView;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        junkType = junktype;
        updateList(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list hides the grid and shows the empty view; otherwise the reverse.
     * mGridView must be non-null here.
     */
    public void updateList(List<ImageBean> list) {
        this.list = list;
        if(list == null || list.size() == 0) {
            mGridView.setVisibility(View.GONE);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mGridView.setVisibility(View.VISIBLE);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final ImageBean mImageBean = list.get(position);
        String path = mImageBean.getTopImagePath();
        // Listeners are attached only when a view is first inflated. Because the holder is later
        // rebound to other rows, they read holder.position rather than the captured position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_group_item, null);
            holder.mImageView = (ImageJunkView) convertView
                    .findViewById(R.id.group_image);
            holder.mTextViewTitle = (TextView) convertView
                    .findViewById(R.id.group_title);
            holder.mTextViewCounts = (TextView) convertView
                    .findViewById(R.id.group_count);
            holder.mGroup_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
            holder.mGroup_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAnimation(holder.mGroup_checkbox);
                    // The tag holds the model state before this click (1 or 0), written in
                    // getView; the CheckBox widget has already toggled itself by now.
                    int ischecked = ((Integer) v.getTag());
                    // A row with no matching AppFileInfo cannot be toggled, so the widget is set
                    // back to the tag state and the click is ignored.
                    if (holder.position >= SpeedupSettingUtils.getmAdvancedVideoList().size()) {
                        holder.mGroup_checkbox.setChecked(ischecked == 1);
                        return;
                    }
                    ischecked = (ischecked == 1) ? 0 : 1;
                    list.get(holder.position).setChecked(ischecked == 1);
                    Log.d(TAG, "position=" + holder.position + ",mImageBean.ischecked=" + list.get(holder.position).isChecked());
                    AppFileInfo appFileInfo = SpeedupSettingUtils.getmAdvancedVideoList().get(holder.position);
                    Log.d(TAG, "appFileInfo.path= "+appFileInfo.path);
                    appFileInfo.isChecked = (ischecked == 1);
                    v.setTag(ischecked);
                    // The contains check keeps repeated checks from adding duplicates.
                    if (ischecked==1){
                        if (!junkvideo_selected.contains(appFileInfo)) {
                            junkvideo_selected.add(appFileInfo);
                        }
                    } else {
                        junkvideo_selected.remove(appFileInfo);
                    }
                    // Sizes are only accumulated while a callback is registered, so
                    // restoreButtonSize covers only callback-reported toggles.
                    if (mOnClickCallback != null) {
                        mOnClickCallback.onTrashInfoSelectedChanged(appFileInfo);
                        if (appFileInfo.isChecked) {
                            filesizeChanged += appFileInfo.fileSize;
                        } else {
                            filesizeChanged -= appFileInfo.fileSize;
                        }
                    }
                }
            });

            holder.mImageView.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    // The tag is the group's top image path, set in getView. It is opened in the
                    // file explorer, with a root_directory derived by truncateSuffixPath.
                    String parentPath = (String)v.getTag();
                    Log.d(TAG, "onCreateView setOnItemClickListener,parentPath="+parentPath);
                    Intent  intent = new Intent(mContext, FileExplorerTabActivity.class);
                    String  uriStr = new File(parentPath).toString();
                    intent.setData(Uri.parse(uriStr));
                    intent.putExtra("root_directory", StandardInterfaceUtils.truncateSuffixPath(uriStr));
                    mContext.startActivity(intent);
                }
            });
            holder.mImageView.setOnMeasureListener(new ImageJunkView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    // Every cell writes the same shared point, so the last measured cell sets the
                    // size used for all later loads.
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Resets a recycled cell to the placeholder so the previous row's thumbnail does not
            // linger while the new one loads.
            holder.mImageView
                    .setImageResource(R.drawable.friends_sends_pictures_no);
        }
        holder.mTextViewTitle.setText(mImageBean.getFolderName());
        boolean ischecked = list.get(position).isChecked();
        holder.mGroup_checkbox.setChecked(ischecked);
        // Mirrors the model state as 1 or 0 for the click handler, which cannot read the pre-click
        // state from the widget.
        holder.mGroup_checkbox.setTag(ischecked?1:0);
        holder.position = position;

        // Stays empty when the row has no AppFileInfo; the label then stays empty if the lookup
        // throws NameNotFoundException.
        String pkgname = "";
        if (position < SpeedupSettingUtils.getmAdvancedVideoList().size()) {
            pkgname = SpeedupSettingUtils.getmAdvancedVideoList().get(position).packagename;
        }

        PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
        ApplicationInfo aInfo = null;
        String label = "";
        try {
            aInfo = pm
                    .getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(aInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The second line is left blank unless an app label was found; getImageCounts is rendered
        // as a file size.
        holder.mTextViewCounts.setText(TextUtils.isEmpty(label) ? "" : label + " " + Formatter.formatFileSize(HeartyServiceApp.getDefault(), mImageBean.getImageCounts()));
        // The async callback below locates the cell through this tag, so it must match the path
        // passed to the loader.
        holder.mImageView.setTag(path);
        AppFileInfo appFileInfo = new AppFileInfo();
        appFileInfo.type = mImageBean.getType();
        appFileInfo.path = mImageBean.getTopImagePath();
        // Returns a ready bitmap at once, or null and delivers it later. The callback then finds
        // whichever cell currently carries that path tag and skips the update if none does.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(appFileInfo,
                mPoint, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mGridView
                                .findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            holder.mImageView
                    .setImageResource(R.drawable.friends_sends_pictures_no);
        }
        return convertView;
    }

    public List<AppFileInfo> getJunkvideo_selected() {
        return junkvideo_selected;
    }

    public void removeListSelected() {
        List<?> advanced = SpeedupSettingUtils.getmAdvancedVideoList();
        // Walks backwards so each removal does not shift indices still to be checked, stopping at
        // the shorter list. For example, with 5 beans and 3 infos, i runs 2, 1, 0.
        for (int i = Math.min(list.size(), advanced.size()) - 1; i >= 0; i--) {
            if (junkvideo_selected.contains(advanced.get(i))) {
                list.remove(i);
            }
        }
        // Runs after the loop because the loop indexes into the advanced list and needs it
        // unchanged.
        advanced.removeAll(junkvideo_selected);
        junkvideo_selected.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageJunkView mImageView;
        public TextView mTextViewTitle;
        public TextView mTextViewCounts;
        public CheckBox mGroup_checkbox;
        /**
         * Index of the row this holder is currently bound to, refreshed on every getView.
         */
        public int position;
    }

    /**
     * The callback receives each toggled AppFileInfo and the summary from restoreButtonSize.
     */
    public void setOnClickCallback(OnClickCallback onClickListener) {
        Log.d(TAG, "setOnClickCallback:" + onClickListener);
        this.mOnClickCallback = onClickListener;
    }

    /**
     * Pops the view on both axes from half size up to 1.3 and back to 1.0 over 150 ms.
     */
    private void addAnimation(View view) {
        float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
                1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules));
        set.setDuration(150);
        set.start();
    }

    /**
     * Sends one synthetic AppFileInfo that undoes the net change. With a +4 MB total it reports 4
     * MB unchecked; with -4 MB it reports 4 MB checked. filesizeChanged itself is not reset.
     */
    public void restoreButtonSize() {
        if (mOnClickCallback != null) {
            AppFileInfo appFileInfo = new AppFileInfo();
            if (filesizeChanged >= 0) {
                appFileInfo.fileSize = filesizeChanged;
                appFileInfo.isChecked = false;
            } else {
                appFileInfo.fileSize = -filesizeChanged;
                appFileInfo.isChecked = true;
            }
            mOnClickCallback.onTrashInfoSelectedChanged(appFileInfo);
        }
    }

}
