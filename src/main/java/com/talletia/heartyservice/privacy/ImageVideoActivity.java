/*
 * Shows encrypted photos and videos in a grid, using the list, selection and bottom-bar machinery
 * of FilesActivity, and adds three ways to bring in new media: the gallery picker, the camera and
 * the camcorder. loadData reads the records of folder "2" from the privacy database into mItems,
 * then starts a ReadBitMapTask that decrypts each item and fills in its thumbnail in the
 * background. Camera and camcorder captures are written to a file chosen beforehand, remembered in
 * a field and across recreation, and then passed to startEncryptTask when the capture app reports
 * success. Before each reload, and in onDestroy, the running thumbnail task is cancelled.
 */
package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.mifavor.widget.CheckBoxZTE;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.nio.channels.ClosedByInterruptException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageVideoActivity extends FilesActivity {
	/**
	 * Set just before a capture app is launched and read back in onActivityResult;
	 * onSaveInstanceState keeps them in case the activity is recreated while that app is in front.
	 */
	private File mCurrentPhotoFile, mCurrentVideoFile;//相机拍照和摄像全面路径
	/**
	 * The request codes are matched in onActivityResult to choose between image and video
	 * encryption.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 11;
	public static final int REQUEST_CODE_TAKE_VIDEO = 13;
	private GridView mGridView;//照片视频显示网格
	private PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
	/**
	 * Only one task runs at a time; loadData and onDestroy cancel it, and onPostExecute clears it
	 * when it ends as the current task.
	 */
	private ReadBitMapTask mReadBitMapTask = null;//加密图片照片缩略图读取线程
	private AdapterView.OnItemClickListener mEmptyListOnItemClickListener;

	//返回SD卡相机路径
	private File getPhotoDir() {
		String path = SDUtils.getCameraPath();
		// A null path makes both capture methods return without launching anything and without a
		// toast.
		return (path == null ? null : new File(path));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("photo", mCurrentPhotoFile.getAbsolutePath());
		}
		if (mCurrentVideoFile != null) {
			outState.putString("video", mCurrentVideoFile.getAbsolutePath());
		}
	}

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		// Delete and decrypt break so the parent's handler still runs afterwards, while the three
		// media buttons return. Both actions get a copy of mSelectedList, so later changes to the
		// selection do not change the list being worked on.
		switch(id) {
		case R.string.delete:
			doWhenDelete(new ArrayList<CommonListItem>(mSelectedList));
			break;
		case R.string.global_decryption:
			startDecryptTask(new ArrayList<CommonListItem>(mSelectedList), Boolean.FALSE);
			break;
		case R.string.gallery:
			doWhenSelectPhotoVideo();
			return;
		case R.string.camera:
			doWhenStartCamera();
			return;
		case R.string.camcorder:
			doWhenStartVideo();
			return;
		}
		super.handleClickEvent(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mEmptyListOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0, 1 and 2 map to gallery, camera and camcorder, in the same order as
				// the bottom-bar items added below.
				switch(position) {
				case 0:
					doWhenSelectPhotoVideo();
					break;
				case 1:
					doWhenStartCamera();
					break;
				case 2:
					doWhenStartVideo();
					break;
				}
			}
		};
		// These resource ids are assigned before super.onCreate, so they are already in place when
		// the parent's onCreate runs.
		mLayoutRes = R.layout.privacy_image_video;
		mTitleRes = R.string.photo_and_video;
		mBtnListRes = R.array.privacy_picture_video_btn;
		mNoItemRes = R.string.no_encrypt_image_or_video;
		super.onCreate(savedInstanceState);
		// Restores a pending capture target, so that a result arriving after recreation still
		// finds the file to encrypt.
		if (savedInstanceState != null) {
			String photo = savedInstanceState.getString("photo", null);
			String video = savedInstanceState.getString("video", null);
			if (photo != null) {
				mCurrentPhotoFile = new File(photo);
			}
			if (video != null) {
				mCurrentVideoFile = new File(video);
			}
		}
		//底部菜单按钮
		((BottomBar) mMenuBtns).addItem(R.string.gallery, getString(R.string.gallery), State.NORMAL.hashCode(), View.GONE, 1);
		((BottomBar) mMenuBtns).addItem(R.string.camera, getString(R.string.camera), State.NORMAL.hashCode(), View.GONE, 1);
		((BottomBar) mMenuBtns).addItem(R.string.camcorder, getString(R.string.camcorder), State.NORMAL.hashCode(), View.GONE, 1);
		//创建照片视频网格
		mGridView = (GridView)findViewById(R.id.grid_view);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		loadData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HeartyServiceApp.getDefault().check(16);
	}

	@Override
	protected void onDestroy() {
		if (mReadBitMapTask != null) {
			mReadBitMapTask.cancel(true);
			mReadBitMapTask = null;
		}
		super.onDestroy();
	}

	//选择从图库中加密照片或者视频
	private void doWhenSelectPhotoVideo() {
		Intent intent = new Intent();
		intent.setClass(this, PrivacyGallaryBucketActivity.class);
		startActivity(intent);
	}

	//拍照
	private void doWhenStartCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		File photoDir = getPhotoDir();
		if (photoDir == null) {
			return;
		}
		// Creates the camera directory if it is missing, so the capture app can write the output
		// file.
		photoDir.mkdirs();
		mCurrentPhotoFile = new File(photoDir, getPhotoFileName());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("is_hearty_service", true);//判断拍照拍照的特征
		PrivacyFacade.setOutIntent(intent);
		try {
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (Exception e) {
			Toast.makeText(this, R.string.fialed_to_open_app, Toast.LENGTH_SHORT).show();
		}
	}

	//录像
	private void doWhenStartVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE, null);
		File photoDir = getPhotoDir();
		if (photoDir == null) {
			return;
		}
		photoDir.mkdirs();
		mCurrentVideoFile = new File(photoDir, getVideoFileName());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentVideoFile));
		PrivacyFacade.setOutIntent(intent);
		try {
			startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
		} catch (Exception e) {
			Toast.makeText(this, R.string.fialed_to_open_app, Toast.LENGTH_SHORT).show();
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name has one-second resolution, so two captures within the same second get the same
		// file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "IMG_" + dateFormat.format(date) + ".jpg";
	}

	private String getVideoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "VID_" + dateFormat.format(date) + ".3gp";
	}

	//获取拍照和拍摄结果
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_CODE_TAKE_PICTURE:
			// A cancelled or failed capture leaves nothing to encrypt. A successful one is wrapped
			// as a one-element list for startEncryptTask.
			if (resultCode == RESULT_OK) {
				ArrayList<File> list = new ArrayList<File>();
				list.add(mCurrentPhotoFile);
				startEncryptTask(list,FileType.IMAGE);
			}
			break;
		case REQUEST_CODE_TAKE_VIDEO:
			if (resultCode == RESULT_OK) {
				ArrayList<File> list = new ArrayList<File>();
				list.add(mCurrentVideoFile);
				startEncryptTask(list,FileType.VIDEO);
			}
			break;
		}
	}

	//展示查看加密照片视频内容
	@Override
	public View updateViewInfo(final CommonListItem listItem, int position, View convertView, ViewGroup parent) {
		final Item item;
		if (convertView == null) {
			// Holder pattern: the child views are looked up once per inflated cell and kept in the
			// tag for recycled cells.
			convertView = mLayoutInflater.inflate(R.layout.image_video_grid_item, null);
			item = new Item();
			item.imageView = (ImageView)convertView.findViewById(R.id.file_item_icon);
			item.checkBox = (CheckBoxZTE)convertView.findViewById(R.id.file_item_check);
			item.videoPlayImage = (ImageView)convertView.findViewById(R.id.video_play);
			convertView.setTag(item);
		} else {
			item = (Item)convertView.getTag();
		}
		EncryImageVideoItem encryImageVideoITem = (EncryImageVideoItem)listItem;
		//获取加密文件类型，设置照片视频缩略图
		if (encryImageVideoITem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_WITHOUT_BITMAP
				|| encryImageVideoITem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_WITH_BITMAP
				|| encryImageVideoITem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP) {
			if (encryImageVideoITem.bitMap != null) {
				item.imageView.setImageBitmap(encryImageVideoITem.bitMap);
			} else {
				item.imageView.setImageResource(R.drawable.ic_def_image);
			}
			item.videoPlayImage.setVisibility(View.GONE);
		} else {
			if (encryImageVideoITem.bitMap != null) {
				item.imageView.setImageBitmap(encryImageVideoITem.bitMap);
			} else {
				item.imageView.setImageResource(R.drawable.ic_def_video);
			}
			item.videoPlayImage.setVisibility(View.VISIBLE);
		}
		//图片和视频文件添加选中状态标记
		if (mCurState == State.SELECTED ) {
			item.checkBox.setVisibility(View.VISIBLE);
			// The listener is removed before setChecked, so that restoring the state of a recycled
			// cell does not fire the previous item's listener and change the selection.
			item.checkBox.setOnCheckedChangeListener(null);
			item.checkBox.setChecked(mSelectedList.contains(listItem));
			item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedChanged(buttonView, isChecked, listItem);
				}
			});
		} else {
			item.checkBox.setVisibility(View.GONE);
			item.checkBox.setOnCheckedChangeListener(null);
		}
		return convertView;
	}

	@Override
	protected void loadData(boolean force) {
		// A non-forced load only happens when PrivacyModel has flagged the grid as stale, and it
		// clears that flag so the next non-forced call returns at once.
		if (!force) {
			if (!PrivacyModel.getInstance().isNeedRefreshGrid()) {
				return;
			}
			PrivacyModel.getInstance().setNeedRefreshGrid(false);
		}
		super.loadData(force);
		// The old task walks a copy of the previous items, so it is stopped before the list is
		// rebuilt.
		if (mReadBitMapTask != null) {
			mReadBitMapTask.cancel(true);
			mReadBitMapTask = null;
		}
		// With no storage path, the grid is refreshed without reading the database.
		if (SDUtils.getPDPath() == null) {
			refreshUI(0);
			return;
		}
		Cursor c = null;
		try {
			c = mPrivacySQLiteOpenHelper.getRecordsInFolder("2");
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						EncryImageVideoItem encryImageVideoItem = new EncryImageVideoItem();
						// Columns 0 to 5, 7, 8 and 10 are read; column 6 is not used here.
						encryImageVideoItem.id = c.getInt(0);
						encryImageVideoItem.name = c.getString(1);
						encryImageVideoItem.op = c.getString(2);
						encryImageVideoItem.nn = c.getString(3);
						encryImageVideoItem.ot = c.getLong(4);
						encryImageVideoItem.hs = c.getInt(5);
						encryImageVideoItem.tp = c.getInt(7);
						encryImageVideoItem.randomKeyStr = c.getString(8);
						encryImageVideoItem.version = c.getInt(10);
						// Versions 2 and 3 use desDecrypt; the others are decrypted later, by decrypt
						if (encryImageVideoItem.version == 2 || encryImageVideoItem.version == 3) {
							encryImageVideoItem.desDecrypt();
						}
						mItems.add(encryImageVideoItem);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			// A failure part-way through keeps the items already added; the cursor is still closed
			// in finally.
			Log.e("alexm", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (mItems.size() > 0) {
			mReadBitMapTask = new ReadBitMapTask();
			// The task gets a copy of the list, but the items are the same objects shown by the
			// adapter, so thumbnails set in the background appear on the next refresh.
			mReadBitMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new ArrayList<CommonListItem>(mItems));
		}
		refreshUI(0);
	}

	//读取加密照片视频缩略图
	private class ReadBitMapTask extends AsyncTask<List<CommonListItem>,Void,Void> {
		@Override
		protected Void doInBackground(List<CommonListItem>... params) {
			List<CommonListItem> list = params[0];
			if (list == null || list.size() <= 0) {
				return null;
			}
			for (CommonListItem item : list) {
				// Checked once per item; cancel(true) also interrupts the thread, which the NIO
				// catch below handles.
				if (isCancelled()) {
					return null;
				}
				EncryImageVideoItem encryImageVideoItem = (EncryImageVideoItem)item;
				encryImageVideoItem.decrypt();//解密
				//从加密文件处获取文件缩略图，允许失败3次
				if (encryImageVideoItem.bitMap == null) {
					// Up to three attempts per item, stopping at the first one that gives a
					// bitmap. A tp value other than 2, 3, 4 or 6 matches no case, so all three
					// attempts leave the thumbnail null.
					for (int i = 0; i < 3; i++) {
						try {
							switch(encryImageVideoItem.tp) {
							case 3:
							case 4:
							case 6:
								encryImageVideoItem.bitMap = PrivacyHelper.getBitMapWhenHeadWithBitmap(encryImageVideoItem.nn, encryImageVideoItem.hs,encryImageVideoItem.keyData);
								break;
							case 2:
								encryImageVideoItem.bitMap = PrivacyHelper.getBitMapWhenWithoutBitmap(encryImageVideoItem.nn,encryImageVideoItem.keyData);
								break;
							}
						} catch (ClosedByInterruptException e) {
							Log.e("alexm", e.toString());
							return null;//失败后停止该操作
						} catch (Exception e) {
							Log.e("alexm", e.toString());
						}
						if (encryImageVideoItem.bitMap != null) {
							// Each thumbnail that is found triggers a grid refresh from the worker
							// thread, with 500 passed to refreshUI.
							refreshUI(500);
							break;
						}
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// A newer task may already be stored in the field, so the field is cleared only if it
			// still points to this task.
			if (mReadBitMapTask == this) {
				mReadBitMapTask = null;
			}
		}
	}

	private class Item extends ViewItem {
		/**
		 * Play overlay, made visible for non-image items.
		 */
		public ImageView videoPlayImage;//照片视频播放相关
	}
	
	private class EncryImageVideoItem extends EncryItem {
		/**
		 * Written by ReadBitMapTask and read by updateViewInfo; it stays null until a thumbnail is
		 * decoded.
		 */
		public Bitmap bitMap;//照片缩略图
	}
}
