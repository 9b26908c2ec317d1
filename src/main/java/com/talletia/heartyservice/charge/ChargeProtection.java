/*
 * Shows a fixed menu of six charge-related entries and sends each tap to a query screen, a
 * scanning screen or a permission-control screen. initListView builds ChargeListItem entries whose
 * tag holds a drawable resource id. That same id sets the row icon in updateViewInfo and picks the
 * action in the click listener, so an entry's icon and behaviour stay tied together. The adapter
 * calls back into updateViewInfo for each row, and rows are reused through ViewHolder. The three
 * query entries go through startChargeQuery, which shows a toast instead of navigating when the
 * SIM is not ready.
 */
package com.talletia.heartyservice.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.net.NetTrafficUtils;
public class ChargeProtection extends AbstractHeartyActivity implements CommonListAdapter.ListViewCallBacks{

	private static final String TAG="SoftWareActivityNew";
	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups; type is set
	 * to 0 when the row is built and is not read in this class.
	 */
	public static class ViewHolder {
		ImageView iconImg;
		TextView titleTxt;
		TextView summeryTxt;
		int type;
	}
	
	/**
	 * Adds a second line of text, shown under the name that CommonListItem holds.
	 */
	public static class ChargeListItem extends CommonListItem {
		
		private String summery;
		
		public String getSummery() {
			return summery;
		}
		
		public void setSummery(String summery) {
			this.summery = summery;
		}
	}
	
	CommonListAdapter mListAdapter;
	private ListView mListView; 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_protection);
		initActionBar(getString(R.string.charge_pro_title),null);
		init();
	}
	
	private void init(){
		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * The order of the adds sets the display order: call, flow and fee queries, scan, SMS
	 * protection, then call protection. Each entry needs a distinct drawable id as its tag,
	 * because the click switch below dispatches on it.
	 */
	private void initListView() {
		List<CommonListItem> listData = new ArrayList<CommonListItem>();
		getResources();
		ChargeListItem mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_call_qurey));
		mItem.setSummery(getString(R.string.charge_call_qurey_sumery));
		mItem.setTag(R.drawable.ic_call_qurey);
		listData.add(mItem);
		mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_flow_qurey));
		mItem.setSummery(getString(R.string.charge_flow_qurey_sumery));
		mItem.setTag(R.drawable.ic_flow_qurey);
		listData.add(mItem);
		mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_feed_qurey));
		mItem.setSummery(getString(R.string.charge_feed_qurey_sumery));
		mItem.setTag(R.drawable.ic_feed_qurey);
		listData.add(mItem);
		mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_feed_scan));
		mItem.setSummery(getString(R.string.charge_feed_scan_sumery));
		mItem.setTag(R.drawable.ic_feed_scan);
		listData.add(mItem);
		mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_sms_pro));
		mItem.setSummery(getString(R.string.charge_sms_pro_sumery));
		mItem.setTag(R.drawable.ic_sms_pro);
		listData.add(mItem);
		mItem = new ChargeListItem();
		mItem.setRefName(getString(R.string.charge_call_pro));
		mItem.setSummery(getString(R.string.charge_call_pro_sumery));
		mItem.setTag(R.drawable.ic_call_pro);
		listData.add(mItem);

		mListAdapter = new CommonListAdapter(this, listData);
		mListAdapter.setListViewCallBacks(this);
		mListView = (ListView) findViewById(R.id.softListView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatches on the stored drawable id rather than on position, so reordering the
				// entries does not change what each one does. For example, tapping any entry
				// tagged ic_flow_qurey reads that id and calls startChargeQuery(1).
				int tag = (Integer) mListAdapter.getItem(position).getTag();
				switch (tag) {
				case R.drawable.ic_call_qurey:
					startChargeQuery(0);
					break;
				case R.drawable.ic_flow_qurey:
					startChargeQuery(1);
					break;
				case R.drawable.ic_feed_qurey:
					startChargeQuery(2);
					break;
				case R.drawable.ic_feed_scan:
					Intent intent = new Intent();
					intent.putExtra("scan_action", "quick_scan_action");
					intent.setClass(ChargeProtection.this, ChargeInterScanningActivity.class);
					startActivity(intent);
					break;
				case R.drawable.ic_call_pro:
					{
						Intent CallintentNotice = new Intent();
						// The call entry passes per_ctrl_type 1 and the SMS entry below passes 0
						// to the same screen, which is how the two entries are told apart there.
						CallintentNotice.putExtra("per_ctrl_type", 1);
						CallintentNotice.setClass(ChargeProtection.this, ChargePermissionControl.class);
						startActivity(CallintentNotice);
						break;
					}
				case R.drawable.ic_sms_pro:
					{
						Intent SmsintentNotice = new Intent();
						SmsintentNotice.putExtra("per_ctrl_type", 0);
						SmsintentNotice.setClass(ChargeProtection.this, ChargePermissionControl.class);
						startActivity(SmsintentNotice);
						break;
					}
				// Tags not listed here do nothing when tapped.
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * index travels unchanged as query_type, using the mapping from the switch above: 0 for call,
	 * 1 for flow and 2 for fee. The SIM check goes through the shared NetTrafficUtils instance,
	 * built from the application object.
	 */
	private void startChargeQuery(int index) {
		if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).simIsReady()) {
			Toast.makeText(this,getString(R.string.sim_not_ready), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("query_type", index);
		intent.setClass(ChargeProtection.this, ChargeQureyActivity.class);
		startActivity(intent);
	}
	
	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A view with no tag is treated as not yet set up and is inflated fresh, even when
		// convertView is non-null.
		if (null == convertView || null == convertView.getTag()) {
			convertView = LayoutInflater.from(ChargeProtection.this).inflate(R.layout.common_image_text_summery_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.iconImg = (ImageView) convertView.findViewById(R.id.img);
			mViewHolder.titleTxt = (TextView) convertView.findViewById(R.id.title_text);
			mViewHolder.summeryTxt = (TextView)convertView.findViewById(R.id.summary_text);
			mViewHolder.type = 0;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Both casts assume every item carries an Integer drawable id and is a ChargeListItem,
		// which holds for every entry initListView adds.
		mViewHolder.iconImg.setImageResource((Integer) listItem.getTag());
		mViewHolder.titleTxt.setText(((ChargeListItem)listItem).getRefName());
		mViewHolder.summeryTxt.setText(((ChargeListItem)listItem).getSummery());
		return convertView;
	}
}
