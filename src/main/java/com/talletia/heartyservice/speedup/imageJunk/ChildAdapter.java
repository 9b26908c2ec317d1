/*
 * Backs a grid of single files from one group, where each cell shows a thumbnail, a checkbox bound
 * to the item's own isChecked flag and a video marker. getView binds a new or recycled cell and
 * loads its thumbnail through NativeImageLoader. It also recounts the checked items and reports
 * that count to the OnClickCallback on every bind. Selection lives in the AppFileInfo objects
 * themselves, which getSelectItems and removeSelectedItem read. setOnClickCallback has to run
 * before the first bind or removal, because mOnClickCallback is used here without a null check.
 */
package com.talletia.heartyservice.speedup.imageJunk;

import android.content.Context;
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

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.OnClickCallback;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	// 图片文件信息列表
	public List<AppFileInfo> list;
	public OnClickCallback mOnClickCallback;
	private Context mContext;
	public ViewHolder viewHolder;
	private static final String TAG = "ChildAdapter";
	private ImageView video_pic;
	private GridView mGridView;
	/**
	 * Key into SpeedupSettingUtils.getGruopImageMap(); the list found there decides whether a
	 * checkbox click animates.
	 */
	private String parentName = "";
	// 图片显示的宽高
	private Point mPoint = new Point(0, 0);

	public ChildAdapter(Context context, List<AppFileInfo> imageList,
			GridView gridView, String parenName) {
		this.list = imageList;
		this.mGridView = gridView;
		this.parentName = parenName;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {

		// A null list counts as empty here only; the other methods index or iterate it directly.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	/**
	 * Drops every checked item from the backing list. It does not call notifyDataSetChanged, so
	 * the caller has to refresh the grid. It then resets the clean button and the check button
	 * through the callback.
	 */
	public void removeSelectedItem() {
		list.removeAll(getSelectItems());
		mOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean,true,-1);
		mOnClickCallback.updateCheckBtn(false,-1);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		String path = list.get(position).path;
		final AppFileInfo currentPicFileInfo = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageJunkView) convertView
					.findViewById(R.id.child_image);
			viewHolder.video_pic = (ImageView) convertView
					.findViewById(R.id.video_pic);
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			// 获取图片显示大小
			viewHolder.mImageView.setOnMeasureListener(new ImageJunkView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Resets a recycled cell to the placeholder so the previous item's thumbnail does not
			// show while the new one loads.
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = 0;
				switch (type) {
				default:
					String path = (String) v.getTag(0);
					break;
				}
			}
		});
		// The path tag lets the async loader callback find this cell with findViewWithTag. Once
		// the cell is recycled to another path, a late result for the old path no longer matches
		// it.
		viewHolder.mImageView.setTag(currentPicFileInfo.path);
		final List<AppFileInfo> appFileInfos = SpeedupSettingUtils
				.getGruopImageMap().get(parentName);
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item comes from the tag set further down rather than from position.
				AppFileInfo currentAppFileInfo = (AppFileInfo) v.getTag();
				// Animates when the item is in the group's list or is about to become checked. An
				// item outside that list that is being unchecked toggles without animating.
				if (appFileInfos.contains(currentAppFileInfo)
						|| !currentAppFileInfo.isChecked) {
					addAnimation(v);
				}
				currentAppFileInfo.isChecked = !currentAppFileInfo.isChecked;
				// Items with zero size toggle silently, so the callback's running total never sees
				// them.
				if(currentAppFileInfo.fileSize != 0){
					mOnClickCallback.onTrashInfoSelectedChanged(currentAppFileInfo);
				}
			}
		});
		// Recounts the whole list on every bind. For example, 3 of 5 checked sends
		// updateCheckBtn(false, 3), and 5 of 5 sends updateCheckBtn(true, 5).
		int ItemCheckedCount = 0;
		for(AppFileInfo appFileInfo : list) {
			if(appFileInfo.isChecked){
				ItemCheckedCount++;
			}
		}
		Log.d("lizitest","ChildAdapter ItemCheckedCount="+ItemCheckedCount+",list.size()="+list.size());
		if(ItemCheckedCount == list.size()){
			mOnClickCallback.updateCheckBtn(true,list.size());
		} else {
			mOnClickCallback.updateCheckBtn(false,ItemCheckedCount);
		}
		// setChecked does not fire the OnClickListener, so restoring the state here does not
		// toggle the item again.
		viewHolder.mCheckBox.setChecked(currentPicFileInfo.isChecked);
		viewHolder.mCheckBox.setTag(currentPicFileInfo);
		// Type 14 hides the video marker; every other type shows it.
		if (currentPicFileInfo.type == 14) {
			viewHolder.video_pic.setVisibility(View.GONE);
		} else {
			viewHolder.video_pic.setVisibility(View.VISIBLE);
		}
		int id = currentPicFileInfo.fileCount;
		int type = currentPicFileInfo.type;
		Log.d(TAG, "find video thunbthail,id=" + id + ",type=" + type);

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				currentPicFileInfo, mPoint, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		// A bitmap returned at once is shown directly. Otherwise the placeholder stays until the
		// callback delivers an image for a view still tagged with this path.
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		return convertView;
	}

	/**
	 * Pops the view on both axes together over 150 ms: it grows from half size to 1.3 and settles
	 * back at 1.0.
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
	 * Builds a new list on each call, in the backing list's order.
	 */
	public List<AppFileInfo> getSelectItems() {

		List<AppFileInfo> selectedlist = new ArrayList<AppFileInfo>();
		for (AppFileInfo imageAppFileInfo : list) {
			if (imageAppFileInfo.isChecked) {
				selectedlist.add(imageAppFileInfo);
			}
		}
		return selectedlist;
	}

	public static class ViewHolder {
		public ImageJunkView mImageView;
		public CheckBox mCheckBox;
		public ImageView video_pic;
	}

	public void setOnClickCallback(OnClickCallback onClickListener) {
		Log.d(TAG, "setOnClickCallback:" + onClickListener);
		mOnClickCallback = onClickListener;
	}
}
