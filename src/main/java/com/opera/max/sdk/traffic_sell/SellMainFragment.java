/*
 * Shows a screen where the user enters or picks a phone number and chooses a traffic product to
 * buy for it. Each edit of the number field calls onPhoneReady, which checks the number and asks
 * the trade manager to fetch products; the isLoadingProductList flag blocks a second request until
 * onFetchProducts clears it. setProductsList then shows the province and operator label, fills the
 * grid adapter and calls setLayout, which switches the visible views between fixed screen states.
 * Tapping a product opens the payment fragment with that product, the operator text and the
 * number. The trade service is bound in onCreate and unbound in onDestroy.
 */
package com.opera.max.sdk.traffic_sell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.intercept.Tencent.PhoneInfoUtil;
import com.talletia.heartyservice.intercept.Tencent.PhoneNumberUtil;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;

import java.util.ArrayList;
import java.util.List;

public class SellMainFragment extends SellBaseFragment {
	private static final String TAG = "SellMainFragment";
	private ProductAdapter mAdapter;
	private EditTextZTE mInputPhone;
	private GridView mProductListView;
	private View mContact;
	private View mLoadingFailedContainer;
	private ImageView mLoadingView;
	private View mLoadingContainerView;
	private TextView mRequestFailedView;
	/**
	 * Holds the failure text from the inflated layout, so the load-failed state can restore it
	 * after the no-package state has replaced it.
	 */
	private CharSequence mRequestFailedText;
	private Button mTryAgain;
	private TextView mOperatorView;
	private View mOperatorContainerView;
	private Animation mLoadingAnimation;
	/**
	 * True from an accepted fetchProducts call until onFetchProducts runs; while true,
	 * onPhoneReady ignores new numbers.
	 */
	private boolean isLoadingProductList;
	/**
	 * Last number that passed the empty and loading checks in onPhoneReady; "try again" and the
	 * payment info reuse it.
	 */
	private String mPhone;
	
	private static final int REQUEST_CODE_PICK_CONTACT = 1;
	
	/**
	 * Screen states passed to setLayout; each one sets a fixed visibility for the loading,
	 * failure, grid and operator views.
	 */
	private static final int LAYOUT_INIT = 0;
	private static final int LAYOUT_LOADING = 1;
	private static final int LAYOUT_LOAD_FAILED = 2;
	private static final int LAYOUT_LOADED_HAVE_DATE = 3;
	private static final int LAYOUT_LOADED_NO_DATE = 4;
	
    @Override
	protected String getTitle() {
		return getString(SellUtils.getStringID("v5_sell_traffic_sell"));
	}

    @Override
	protected int getRightMenuVisiable() {
		return View.VISIBLE;
	}

	@Override
	protected void onRightMenuClick() {
		// canClick gates each user action here, so a tap that it rejects does nothing.
		if (canClick()) {
			hideFragment(this, new SellRecordFragment());
		}
	}

	@Override
    protected void onTitleBackClick() {
		if (canClick()) {
			getActivity().finish();
		}
	}

    @Override
	public void onServiceConnected() {
		
	}

	@Override
	public void onServiceDisconnected() {
		
	}

	@Override
	public void onFetchProducts(int status, ProductList result) {
		// The flag is cleared before the result is shown, so a failure screen's "try again" can
		// start a new request at once.
		isLoadingProductList = false;
		setProductsList(status, result);
	}
	
	@Override
	protected boolean onBackClick() {
		if (canClick()) {
			getActivity().finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds only when not already bound; onDestroy unbinds to pair with this.
		if (!getTradeManager().isServiceBound()) {
			getTradeManager().bindService("com.drarino.max.sdk");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getTradeManager().unbindService();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result is treated as a contact pick, whatever the request code; the picked
		// contact's id is used to query its phone rows.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getActivity().getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			String usernumber;

			if (phone != null && phone.getCount() > 0) {
				// With exactly one phone row, its number is used without the validity check that
				// the multi-row branch applies.
				if (phone.getCount() == 1) {
					if (phone.moveToNext()) {
						usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Separators and the prefix are removed before the number is set. Setting
						// the text fires the watcher, which calls onPhoneReady.
						usernumber = PhoneNumberUtil.removePrex(PhoneNumberUtil.stripSeparators(usernumber));
						mInputPhone.setText(usernumber);
					}
				} else {
					// Only valid numbers are kept: two or more open a single-choice dialog, one is
					// set directly, and none leaves the field as it was.
					final ArrayList<String> phones = new ArrayList<String>();
					while (phone.moveToNext()) {
						usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						usernumber = PhoneNumberUtil.removePrex(PhoneNumberUtil.stripSeparators(usernumber));
						Log.i(TAG, usernumber);
						if (SellUtils.isValidPhoneNumber(usernumber)) {
							Log.i(TAG, "add " + usernumber);
							phones.add(usernumber);
						}
					}
					Log.i(TAG, "size=" + phones.size());
					if (phones.size() > 1) {
						CharSequence[] items = new CharSequence[phones.size()];
						int size = items.length;
						for(int i = 0; i < size; i++) {
							items[i] = phones.get(i);
						}
						new AlertDialog.Builder(getActivity())
						.setTitle(getActivity().getResources().getString(R.string.v5_sell_choose_number))
						.setSingleChoiceItems(items, -1, new  DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int i) {
								Log.i(TAG, "onClick____i="+i);
								// The chosen index maps straight into phones, because items was
								// filled in the same order.
								mInputPhone.setText(phones.get(i));
								dialog.dismiss();
							}
						})
						.setNegativeButton(getActivity().getResources().getString(R.string.cancel_btn),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} else if (phones.size() == 1) {
						mInputPhone.setText(phones.get(0));
					}
				}
			}
			// The phone cursor is closed here; the first cursor came from managedQuery and so is
			// left to the activity.
			if (phone != null) {
				phone.close();
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.v5_sell_fragment_main, container, false);
        Log.i(TAG, "onCreateView_____PhoneNumber="+PhoneInfoUtil.getLine1Number(getActivity()));
        mContact = rootView.findViewById(R.id.contact_img);
        mContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact picker is started through the static activity reference; its result
				// comes back to onActivityResult above.
				SellMainActivity.sActivity.readContacts();
			}
		});
        mInputPhone = (EditTextZTE) rootView.findViewById(R.id.sell_input_phone);
        int themeColor = ThemeUtils.getCurrentThemeColor();
        mInputPhone.SetColor(themeColor);
        mInputPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each change of the trimmed text may start a fetch.
				onPhoneReady(s.toString().trim());
			}
		});
        
        mProductListView = (GridView) rootView.findViewById(SellUtils.getIDID("v5_sell_product_grid"));
        mLoadingFailedContainer = rootView.findViewById(SellUtils.getIDID("v5_sell_failed_container"));
        mLoadingView = (ImageView) rootView.findViewById(SellUtils.getIDID("v5_sell_loading"));
        mLoadingContainerView = rootView.findViewById(SellUtils.getIDID("v5_sell_loading_container"));
        mRequestFailedView = (TextView) rootView.findViewById(SellUtils.getIDID("v5_sell_request_des"));
        mRequestFailedText = mRequestFailedView.getText();
        mTryAgain = (Button) rootView.findViewById(SellUtils.getIDID("v5_sell_try_again"));
        mOperatorView = (TextView) rootView.findViewById(SellUtils.getIDID("v5_sell_operator"));
        mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canClick()) {
					// Retries with the stored number rather than the field text.
					onPhoneReady(mPhone);
				}
			}
		});
        mOperatorContainerView = rootView.findViewById(R.id.v5_sell_operator_container);
		mAdapter = new ProductAdapter();
		mProductListView.setAdapter(mAdapter);
		// Started only after the views and adapter are set up, and before the first setLayout
		// call.
		initTrafficTradeManager();
		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), SellUtils.getAnimID("v5_sell_loading"));
		setLayout(LAYOUT_INIT);
		return rootView;
	}
	
	public void setLayout(int layoutType) {
		// The spinner animation is cleared first, so only the loading state leaves it running.
		mLoadingView.clearAnimation();
		switch(layoutType) {
		case LAYOUT_INIT:
			mLoadingFailedContainer.setVisibility(View.GONE);
			mOperatorContainerView.setVisibility(View.INVISIBLE);
			mProductListView.setVisibility(View.GONE);
			break;
		case LAYOUT_LOADING:
			mLoadingFailedContainer.setVisibility(View.GONE);
			mLoadingContainerView.setVisibility(View.VISIBLE);
			mProductListView.setVisibility(View.GONE);
			mLoadingView.startAnimation(mLoadingAnimation);
			mOperatorContainerView.setVisibility(View.INVISIBLE);
			break;
		case LAYOUT_LOAD_FAILED:
			mLoadingFailedContainer.setVisibility(View.VISIBLE);
			mLoadingContainerView.setVisibility(View.GONE);
			mTryAgain.setVisibility(View.VISIBLE);
			mRequestFailedView.setText(mRequestFailedText);
			mProductListView.setVisibility(View.GONE);
			mOperatorContainerView.setVisibility(View.INVISIBLE);
			break;
		// The operator container is not touched here or in the no-package state, so the label that
		// setProductsList set just before stays as it is.
		case LAYOUT_LOADED_HAVE_DATE:
			mLoadingFailedContainer.setVisibility(View.GONE);
			mLoadingContainerView.setVisibility(View.GONE);
			mProductListView.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_LOADED_NO_DATE:
			mLoadingFailedContainer.setVisibility(View.VISIBLE);
			mLoadingContainerView.setVisibility(View.GONE);
			mRequestFailedView.setVisibility(View.VISIBLE);
			mTryAgain.setVisibility(View.GONE);
			mProductListView.setVisibility(View.GONE);
			// Overwrites the failure text; the load-failed state puts mRequestFailedText back.
			mRequestFailedView.setText(SellUtils.getStringID("v5_sell_no_valid_package"));
			break;
		default:
			break;
		}
	}
	
	public void onPhoneReady(String phone) {
		Log.i(TAG, "onPhoneReady____phone="+phone+"___isLoadingProductList="+isLoadingProductList);
		// Empty input, or any input while a request is pending, is dropped without changing mPhone
		// or the screen.
		if(TextUtils.isEmpty(phone) || isLoadingProductList) {
			return;
		}
		mPhone = phone;
		// An invalid number shows the "not supported" message in the operator area, over the
		// initial layout.
		if (!SellUtils.isValidPhoneNumber(phone)) {
			mOperatorView.setText(getString(SellUtils.getStringID("v5_sell_not_support_this_number")));
			setLayout(LAYOUT_INIT);
			mOperatorContainerView.setVisibility(View.VISIBLE);
			Log.i(TAG, "phone is not valid, return!");
			return;
		}

		mOperatorContainerView.setVisibility(View.GONE);
		// The loading state and flag are set only when the manager accepts the request; if it
		// refuses, the screen stays as it was.
		boolean accepted = getTradeManager().fetchProducts(phone);
		if (accepted) {
			Log.i(TAG, "fetchProducts success!");
			isLoadingProductList = true;
			setLayout(LAYOUT_LOADING);
		}
	}
	
	private class ProductAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by setData, never changed in place.
		 */
		private List<ProductList.Product> mEntities = new ArrayList<ProductList.Product>();
		private static final int COLUMNS = 3;
		private final LayoutInflater mInflater;
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every data change also resizes the grid to fit all its rows.
			setTotalHeight();
		}
		
		public ProductAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}
		
		public void setData(List<ProductList.Product> entities) {
			// Null or empty lists are ignored, so the previous products stay in the adapter.
			if (entities != null && entities.size() > 0) {
				mEntities = entities;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convert, ViewGroup container) {
			ViewHolder holder;
			if (convert == null) {
				holder = new ViewHolder();
				convert = mInflater.inflate(R.layout.v5_sell_product_item_view, null);
				Drawable draw = getResources().getDrawable(R.drawable.v5_sell_product_view_bk_pressed);
				draw.setTint(ThemeUtils.getCurrentThemeColor());
				// initView stores the holder as the view's tag, which the recycled branch reads
				// back.
				holder.initView(convert);
			} else {
				holder = (ViewHolder) convert.getTag();
			}
			holder.setData(convert, mEntities.get(pos));
			return convert;
		}
		
		// Sets the grid height so that all rows are shown
		public void setTotalHeight() {
			if (getCount() == 0) {
				return;  
			}
			// Rounds the row count up: 7 products over 3 columns give 7 / 3 = 2 with remainder 1,
			// so 3 rows.
			int total = getCount() / COLUMNS;
			if (getCount() % COLUMNS != 0) {
				total++;
			}
			int totalHeight = 0;
			// A fresh first item is measured with unspecified size and its height is used for
			// every row.
			View listItem = getView(0, null, mProductListView);
			listItem.measure(0, 0);
			totalHeight = total * listItem.getMeasuredHeight();

			// Adds the vertical gap between rows: with 3 rows of 100 px and a 10 px gap, the
			// height is 3 * 100 + 2 * 10 = 320 px.
			if (total > 0) {
				totalHeight += getResources()
						.getDimensionPixelSize(SellUtils.getDimenID("v5_sell_gridview_vertical_padding")) * (total - 1);
			}

			ViewGroup.LayoutParams lp = mProductListView.getLayoutParams();
			lp.height = totalHeight;
			mProductListView.setLayoutParams(lp);
		}
		
		private class ViewHolder {
			private TextView mTrafficNameView;
			private TextView mFeeView;
			private TextView mOriginalFeeView;
			private void initView(View convert) {
				
				mTrafficNameView = (TextView) convert.findViewById(SellUtils.getIDID("v5_sell_product_package_name"));
				mFeeView = (TextView) convert.findViewById(SellUtils.getIDID("v5_sell_product_discount_price"));
				mOriginalFeeView = (SellDiscountTextView) convert.findViewById(SellUtils.getIDID("v5_sell_product_original_price"));
				int themeColor = ThemeUtils.getCurrentThemeColor();
				// Each text view gets a color state list built from the theme color with white in
				// one slot, so its color changes with the item's state.
				mTrafficNameView.setTextColor(DecodeUtils.createColorStateList(themeColor, Color.WHITE, themeColor, themeColor));
				mFeeView.setTextColor(DecodeUtils.createColorStateList(themeColor, Color.WHITE, themeColor, themeColor));
				mOriginalFeeView.setTextColor(DecodeUtils.createColorStateList(themeColor, Color.WHITE, themeColor, themeColor));
				convert.setTag(this);
			}
			
			private void setData(View convert, final ProductList.Product product) {

				// Values under 1024 are shown in M and others in G after integer truncation: 512
				// gives "512M", 2048 gives "2G", 1536 gives "1G".
				int flowNum = (int) (product.flowNum < 1024 ? product.flowNum : (product.flowNum / 1024));
				mTrafficNameView.setText(String.valueOf(flowNum) 
						+ (product.flowNum < 1024 ? "M" : "G"));
				mFeeView.setText(SellUtils.formatUnitYuan(product.price));
				mOriginalFeeView.setText(SellUtils.formatUnitYuan(product.original_price));
				
				// The original price is shown only when it is higher than the current price.
				if (product.price >= product.original_price) {
					mOriginalFeeView.setVisibility(View.GONE);
				} else {
					mOriginalFeeView.setVisibility(View.VISIBLE);
				}
				
				convert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canClick()) {
							// The operator view's current text and the stored mPhone are passed
							// on, so the payment screen gets the label and number from the last
							// fetch.
							SellPaymentInfo info = new SellPaymentInfo(product, mOperatorView.getText().toString(), mPhone);
							info.setUserName(mPhone);
							SellPaymentFragment paymentFragment = SellPaymentFragment.NewInstance(info);
							hideFragment(SellMainFragment.this, paymentFragment);
						}
					}
				});				
			}
		}
	}

	private void setProductsList(int status, ProductList result) {
		// Any status other than 1000 is shown as a failed load with "try again".
		if (status != 1000) {
			setLayout(LAYOUT_LOAD_FAILED);
			return;
		}
		if (result == null) {
			setLayout(LAYOUT_LOADED_NO_DATE);
			return;
		}
		if (TextUtils.isEmpty(result.operator)) {
			mOperatorContainerView.setVisibility(View.INVISIBLE);
		} else {
			String operator = result.operator;
			// Two-letter operator codes are turned into a carrier name by NetTrafficUtils; any
			// other value is shown as it is.
			if ("CM".equals(result.operator)) {
				operator = NetTrafficUtils.getCarrierNameByCode("CMCC");
			} else if ("CU".equals(result.operator)) {
				operator = NetTrafficUtils.getCarrierNameByCode("UNICOM");
			} else if ("CT".equals(result.operator)) {
				operator = NetTrafficUtils.getCarrierNameByCode("TELECOM");
			}
			// Only the last two characters are kept, so a four-character name keeps its final two;
			// the label is the province followed by them.
			if (operator.length() > 2) {
				operator = operator.substring(operator.length() - 2);
			}
			mOperatorContainerView.setVisibility(View.VISIBLE);
			mOperatorView.setText(result.province + operator);
		}
		// An empty or missing product list shows the no-package state, while the operator label
		// set above stays visible.
		if (result.products != null && result.products.size() > 0) {
			mAdapter.setData(result.products);
			setLayout(LAYOUT_LOADED_HAVE_DATE);
		} else {
			setLayout(LAYOUT_LOADED_NO_DATE);
		}
	}
}
