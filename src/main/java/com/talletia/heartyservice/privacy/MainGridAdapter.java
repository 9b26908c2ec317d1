/*
 * Fills a grid with MainGridItem cells and opens the matching privacy screen when a cell is
 * tapped. getView sets the title, an optional count, the background drawables and a height of half
 * the grid's, then adds a click listener that looks the item up again by position.
 * goToMainGridItem maps the item's imageId to an Intent, either an explicit activity or an action
 * string with extras, and starts it through the adapter's context. Image, video and file entries
 * need PrivacyHelper.isCanEncry to be true; if it is not, a toast is shown and nothing starts.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ColorImageView;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.ui.PasswordMainActivity;

import java.util.List;

public class MainGridAdapter extends BaseAdapter {
	

	private LayoutInflater mLayoutInflater = null;
	Context mContext;
	/**
	 * Read for its current height each time a cell is bound.
	 */
	GridView mGridView;
	private List<MainPrivacyActivity.MainGridItem> mMainGridItemList = null;

	public MainGridAdapter(Context context, GridView grid,
                           List<MainPrivacyActivity.MainGridItem> mainGriditemList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mMainGridItemList = mainGriditemList;
		mGridView = grid;
	}

	@Override
	public int getCount() {
		return mMainGridItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item mItem;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.main_privacy_grid_item, parent, false);
			mItem = new Item();
			mItem.itemLayout = (RelativeLayout) convertView.findViewById(R.id.privacy_grid_item_layout);
			mItem.title = (TextView) convertView
					.findViewById(R.id.main_privacy_text_item);
			mItem.num = (TextView) convertView.findViewById(R.id.main_privacy_text_notice_item);
			mItem.imageView = (ColorImageView) convertView
					.findViewById(R.id.main_privacy_image_item);
			mItem.imageLayout = convertView.findViewById(R.id.main_privacy_image_layout);
			convertView.setTag(mItem);
		} else {
			mItem = (Item) convertView.getTag();
		}
		MainPrivacyActivity.MainGridItem item = mMainGridItemList.get(position);
		mItem.title.setText(item.titleNameStr);
		// Matching the app's empty string resource hides the count with INVISIBLE, so the cell
		// keeps its space.
		if (item.numStr.equals(HeartyServiceApp.getContext().getString(R.string.empty))) { //不显示数量
			mItem.num.setVisibility(View.INVISIBLE);
		} else {
			mItem.num.setText(item.numStr);
			mItem.num.setVisibility(View.VISIBLE);
		}
		mItem.imageLayout.setBackground(mContext.getDrawable(item.imageId));
		// The icon view is hidden in every cell; the picture is drawn as the background of
		// imageLayout.
		mItem.imageView.setVisibility(View.GONE);
		//获取grid布局的高度
		int height = mGridView.getHeight();
		AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
		// Each cell gets half the grid's height, so two rows fill it; a 901 px grid gives 450 px
		// cells, because integer division drops the odd pixel.
		param.height = height / 2;
		convertView.setLayoutParams(param);
		mItem.itemLayout.setBackground(mContext.getDrawable(item.layoutBgId));

		//设置监听
		mItem.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					// The position captured at bind time is checked against the current count and
					// the item is fetched again, in case the list changed; any exception is
					// logged, not thrown.
					if(position < getCount()){
						MainPrivacyActivity.MainGridItem item = mMainGridItemList.get(position);
						goToMainGridItem(item.imageId);
					}
				} catch (Exception e) {
					Log.e("MainGridAdapter", "", e);
				}
			}
		});
		return convertView;
	}

	private void goToMainGridItem(Integer imageId) {
		Intent intent = null;
		// Two drawable ids lead to each target, so either variant of an item opens the same
		// screen.
		switch(imageId){
			case R.drawable.privacy_password:
			case R.drawable.banner_password_protection:
				intent = new Intent(mContext, PasswordMainActivity.class);
				break;
			case R.drawable.privacy_call:
			case R.drawable.call_full: {
				intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG");
				Bundle bundle = new Bundle();
				// Opens on the call-log tab when the private call log holds entries, otherwise on
				// the phone/SIM contacts tab.
				if(PrivacyModel.getInstance().getCallLogNumInPrivacy() > 0) {
					bundle.putSerializable("select_tab", ContactType.FROM_CALLLOG);
				} else {
					bundle.putSerializable("select_tab", ContactType.FROM_PHONE_SIM);
				}
				intent.putExtras(bundle);
				break; }
			case R.drawable.privacy_image:
			case R.drawable.image:
				if (PrivacyHelper.isCanEncry()) {
					// The intent is built only when SysInfo.checkCanStartActivity returns true;
					// otherwise it stays null and nothing opens, with no toast.
					if(SysInfo.checkCanStartActivity()) {
						intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_CAMERA_VIDEO");
						// Same action as the video entry; user_choose_type 0 here and 1 there
						// tells the two apart.
						intent.putExtra("user_choose_type", 0);
					}
				} else {
					Toast.makeText(mContext, R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.drawable.privacy_file:
			case R.drawable.insert_drive_file:
				if (PrivacyHelper.isCanEncry()) {
					if(SysInfo.checkCanStartActivity()) {
						intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_OTHER_FILES");
					}
				} else {
					Toast.makeText(mContext, R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.drawable.privacy_sms:
			case R.drawable.textsms:{
				intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG");
				Bundle bundle = new Bundle();
				bundle.putSerializable("select_tab", ContactType.FROM_SMS);
				intent.putExtras(bundle);
				break; }
			case R.drawable.privacy_video:
			case R.drawable.videocam:
				if (PrivacyHelper.isCanEncry()) {
					if(SysInfo.checkCanStartActivity()) {
						intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_CAMERA_VIDEO");
						intent.putExtra("user_choose_type", 1);
					}
				} else {
					Toast.makeText(mContext, R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
				}
				break;
			// Unknown ids leave intent null, so a tap does nothing.
			default :
				break;
		}

		// Starts only when a case built an Intent, using the context given to the constructor.
		if (StringUtils.isObjNotNull(intent)) {
			mContext.startActivity(intent);
		}
	}

	private final class Item {
		RelativeLayout itemLayout;
		public TextView title;
		public TextView num;
		public ColorImageView imageView;
		public View imageLayout;
	}
}
