/*
 * Backs a grid of image folders (ImageBean), where each cell shows the folder's top image, name,
 * image count and a checkbox. Checking a folder builds a folder-level AppFileInfo and keeps it in
 * appFileInfos_selected. The same click reports that AppFileInfo to the OnClickCallback and adds
 * its size to or subtracts it from filesizeChanged. Tapping the image opens ShowImageActivity with
 * the folder's name as its title. removeListSelected drops the selected folders and clears the
 * selection. restoreButtonSize sends one AppFileInfo that offsets the net size change reported so
 * far.
 */
package com.talletia.heartyservice.speedup.imageJunk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.talletia.heartyservice.speedup.OnClickCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;

	private List<ImageBean> list;
	public OnClickCallback mOnClickCallback;
	private Context mContext;
	private LinearLayout mEmptyView;

	private static final String TAG = "PictureJunk_GroupAdapter";
	private GridView mGridView;

	// 图片显示的宽高
	private Point mPoint = new Point(0, 0);

	/**
	 * Folder entries built on checkbox clicks. removeListSelected matches them against the grid by
	 * directory path.
	 */
	private List<AppFileInfo> appFileInfos_selected = new ArrayList<AppFileInfo>();

	/**
	 * Net bytes reported to the callback: checked sizes minus unchecked sizes. It changes only
	 * while a callback is set.
	 */
	private long filesizeChanged = 0;

	public GroupAdapter(Context context, List<ImageBean> imageList,
			GridView gridView, LinearLayout emptyView, int junkType) {
		if (context == null) {
			return;
		}
		this.list = imageList;
		this.mGridView = gridView;
		mEmptyView = emptyView;
		// A null or empty list hides the grid and shows the empty view, when one was given.
		if (list == null || list.size() == 0) {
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
		mInflater = LayoutInflater.from(context);
		mContext = context;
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageBean mImageBean = list.get(position);

		Log.d(TAG, "position=" + position + ",isChecked=" + mImageBean.isChecked());
		mImageBean.getTopImagePath();

		final ViewHolder holder;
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
			// 获取图片显示大小
			holder.mImageView.setOnMeasureListener(new ImageJunkView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resets a recycled cell to the placeholder until its own thumbnail arrives.
			holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		holder.mGroup_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addAnimation(holder.mGroup_checkbox);
				// The bean comes from the tag set when the cell is bound.
				ImageBean imageBean = (ImageBean) arg0.getTag();
				boolean isChecked = true;
				isChecked = imageBean.isChecked() ? false : true;
				imageBean.setChecked(isChecked);

				Log.d(TAG, "position="+position+",mImageBean.ischecked="+mImageBean.isChecked());

				AppFileInfo appFileInfo = new AppFileInfo();
				// The folder path is the parent directory of the top image. For example,
				// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera, the same form
				// removeListSelected compares.
				File file = new File(mImageBean.getTopImagePath());
				appFileInfo.path = file.getParentFile().getPath();
				appFileInfo.type = 104;
				Log.d(TAG,"appFileInfo.path= " + appFileInfo.path);
				appFileInfo.fileSize = mImageBean.getImageFileSize();
				appFileInfo.isChecked = isChecked;
				appFileInfo.name = mImageBean.getFolderName();

				// A new object is built on every click. contains and remove therefore match an
				// earlier entry only if AppFileInfo equality treats the two as equal.
				if (isChecked) {
					if (!appFileInfos_selected.contains(appFileInfo)) {
						appFileInfos_selected.add(appFileInfo);
					}
				} else {
					appFileInfos_selected.remove(appFileInfo);
				}

				// 更新按钮显示大小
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
		// setChecked does not fire the click listener, so binding never changes the selection.
		holder.mGroup_checkbox.setChecked(mImageBean.isChecked());

		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the top image's full path, so its parent directory's name
				// identifies the folder to show.
				String topImagePath = (String) v.getTag(); // 获取当前图片最上面图片的完整路径
				File file = new File(topImagePath);
				String parentPath = file.getParentFile().getName();
				Log.d(TAG, "ItemClickListener,parentPath=" + parentPath);
				Intent mIntent = new Intent(mContext,ShowImageActivity.class);// 显示该group里面的详情
				mIntent.putExtra("title", parentPath);
				mContext.startActivity(mIntent);
				
			}
		});
		holder.mTextViewTitle.setText(mImageBean.getFolderName());
		holder.mGroup_checkbox.setTag(mImageBean);
		holder.mTextViewCounts.setText(Long.toString(mImageBean.getImageCounts()));
		holder.mImageView.setTag(mImageBean.getTopImagePath());

		// Uses the same top image path as the image view's tag, so the loader callback can find
		// this cell by path.
		AppFileInfo appFileInfo = new AppFileInfo();
		appFileInfo.type = mImageBean.getType();
		appFileInfo.path = mImageBean.getTopImagePath();

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				appFileInfo, mPoint, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});

		Log.d(TAG, "find video thunbthail,id=" + mImageBean.getImage_ids());
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			holder.mImageView
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		return convertView;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter the adapter's
	 * selection.
	 */
	public List<AppFileInfo> getAppFileInfos_selected() {
		return appFileInfos_selected;
	}

	public void removeListSelected() {
		// Walks backward so that removing index i does not shift the entries still to be visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			String path = new File(list.get(i).getTopImagePath()).getParentFile().getPath();
			for (AppFileInfo info : appFileInfos_selected) {
				if (path.equals(info.path)) {
					list.remove(i);
					break;
				}
			}
		}
		// Clears the selection after removal and redraws the grid.
		appFileInfos_selected.clear();
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public ImageJunkView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
		public CheckBox mGroup_checkbox;
	}

	public void setOnClickCallback(OnClickCallback onClickListener) {
		Log.d(TAG, "setOnClickCallback:" + onClickListener);
		mOnClickCallback = onClickListener;
	}
	/**
	 * Same pop animation as the file grid: scale 0.5 up to 1.3 and settling at 1.0, over 150 ms.
	 */
	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
				ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}
	/**
	 * Sends the net size change with the opposite checked state: net +5 MB goes out as 5 MB
	 * unchecked, and net -3 MB as 3 MB checked. filesizeChanged itself is left as is, so a second
	 * call sends the same amount again.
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
