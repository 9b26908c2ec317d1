/*
 * Shows the user's installed apps and the system apps as two swipeable pages under a tab
 * indicator, with a custom action bar that has two modes. In spinner mode the bar shows a title
 * and a sort-order spinner, and both fragments are re-sorted with the chosen index. In selection
 * mode the bar shows a selected-item count, a select-all toggle and a back button. Outside code
 * switches modes through changeActionBarToSelectAll and changeActionBarToSpinner.
 * mIsSpinnerActionBar records the current mode, and the page-scroll listener reads it to clear the
 * installed page's selection.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class InstalledSoftwareFragmentActivity extends
		ZTEMiFavorFragmentActivity implements AdapterView.OnItemSelectedListener {
	private static final String TAG = "InstalledSoftwareFragmentActivity";

	/**
	 * True while the spinner view is the custom view and false in selection mode; only the two
	 * changeActionBarTo methods write it.
	 */
	private boolean mIsSpinnerActionBar = true;
	private ViewPager mViewPager;
	private InstalledSoftwareFragment mSoftwareDataFragment;
	private SystemSoftwareFragment mSystemFragment;
	/**
	 * List order fixes the page indices: 0 is the installed-apps page and 1 is the system page,
	 * which setCurPager and the scroll listener rely on.
	 */
	private final ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
	/**
	 * Receives select-all taps from the selection bar; onCreate points it at the installed-apps
	 * fragment only, so the system page never gets these calls.
	 */
	private OnAllBtnClickListener mAllBtnClickListener;
	/**
	 * Cached spinner-mode view, built once by createSpinnerActionBarView and reinstalled by
	 * changeActionBarToSpinner.
	 */
	private View mCustomViewGroupNull = null;
	private View mSelectAllActionBar = null;
	private View mSelectAllBtn;

	@Override
	public void setAllTheme() {
		// currentTheme is inherited; values 0 to 3 pick a colour style, and any other value leaves
		// the theme unchanged.
		switch (currentTheme) {
		case 0:
			this.setTheme(R.style.StyledIndicatorsLightBlue);
			break;
		case 3:
			this.setTheme(R.style.StyledIndicatorsLightPurple);
			break;
		case 2:
			this.setTheme(R.style.StyledIndicatorsLightGreen);
			break;
		case 1:
			this.setTheme(R.style.StyledIndicatorsLightGold);
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme must be set before setContentView so the inflated layout uses it.
		setAllTheme();
		setContentView(R.layout.installed_sorftware_layout);
		// Runs before the indicator is set up because it may assign currentColorId, which becomes
		// the indicator background below.
		initActionBar();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// With only two pages, a limit of 2 keeps both fragments retained, so sorting and
		// selection clearing reach pages that are off screen.
		mViewPager.setOffscreenPageLimit(2);
		mSoftwareDataFragment = new InstalledSoftwareFragment();
		// The installed-apps fragment must implement OnAllBtnClickListener to be passed here.
		setAllBtnClickListener(mSoftwareDataFragment);

		mSystemFragment = new SystemSoftwareFragment();
		pagersFragment.add(mSoftwareDataFragment);
		pagersFragment.add(mSystemFragment);

		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.software_data_title));
		titles.add(getString(R.string.software_system_title));

		mViewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(),
				pagersFragment, titles));

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		indicator.setBackgroundResource(currentColorId);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float poOffset,
					int poOffsetPix) {
				super.onPageScrolled(position, poOffset, poOffsetPix);
				Log.i(TAG, "onPageScrolled position=" + position + ",poOffset="
						+ poOffset + ",poOffsetPix=" + poOffsetPix);
				// Leaving the first page while in selection mode drops the selection
				if (!(position == 0 && poOffset > 0.65 && !IsSpinnerActionBar())) {
					return;
				}
				mSoftwareDataFragment.clearSelectedListViewItem();
			}

			@Override
			public void onPageSelected(int position) {

			}

		});

	}

	public interface OnAllBtnClickListener {
		void onAllBtnClick(View v, boolean isSelectAll);
	}

	public boolean IsSpinnerActionBar() {
		return this.mIsSpinnerActionBar;
	}

	public void setAllBtnClickListener(OnAllBtnClickListener allbtnListener) {
		mAllBtnClickListener = allbtnListener;
	}

	/**
	 * pos is an index into pagersFragment, so 0 is installed apps and 1 is system apps.
	 */
	public void setCurPager(int pos) {
		this.mViewPager.setCurrentItem(pos);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			// Only when the config flag is on does the bar take the theme colour; a result of -1
			// falls back to the fixed green. In both cases currentColorId is set to match.
			if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
				HeartyServiceApp app = (HeartyServiceApp) getApplication();
				int colorId = ThemeUtils.getCurrentColorId(app);
				if (colorId != -1) {
					actionBar.setBackgroundDrawable(getResources().getDrawable(
							colorId));
					currentColorId = colorId;
				} else {
					actionBar.setBackgroundDrawable(getResources().getDrawable(
							R.color.green_mf_3_0));
					currentColorId = R.color.green_mf_3_0;
				}
			}
		}

		// Both custom views are built now, but only the spinner view is installed. The selection
		// view must exist before changeActionBarToSelectAll or setActionBarSelectItemCount run,
		// because both use mSelectAllActionBar.
		setActionBarCustomViewToDefault();
		createSelectActionBarView();
	}

	private void setActionBarCustomViewToDefault() {
		createSpinnerActionBarView();

	}

	private View createSpinnerActionBarView() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated only on the first call; later calls return the cached view without installing
		// it again.
		if (mCustomViewGroupNull == null) {
			View mCustomView = inflater.inflate(
					R.layout.software_actionbar_custom_unseleced, null);
			if (mCustomView == null)
				return null;
			View top_container = mCustomView.findViewById(R.id.top_container);
			top_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InstalledSoftwareFragmentActivity.this.finish();
				}
			});
			Spinner spinner = (Spinner) mCustomView
					.findViewById(R.id.order_spinner);
			List<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.installed_app_order1));
			list.add(getResources().getString(R.string.installed_app_order2));
			list.add(getResources().getString(R.string.installed_app_order3));
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item, list);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(arrayAdapter);
			spinner.setSelection(0);
			spinner.setOnItemSelectedListener(this);

			TextView textView = (TextView) mCustomView
					.findViewById(R.id.top_text);
			textView.setText(R.string.software_manager_installed_software);

			mCustomViewGroupNull = mCustomView;

			if (actionBar != null) {
				actionBar.setCustomView(mCustomViewGroupNull);
			}

		}
		return mCustomViewGroupNull;
	}

	private View createSelectActionBarView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (mSelectAllActionBar == null) {
			mSelectAllActionBar = inflater.inflate(
					R.layout.apks_actionbar_customview, null);
		} else
			return mSelectAllActionBar;

		if (mSelectAllActionBar == null) {
			return null;
		}
		mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
		mSelectAllBtn.setSelected(false);
		mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles according to the button's current selected state: selected means
				// deselect all, otherwise select all. Without a listener a tap changes nothing.
				if (mAllBtnClickListener != null) {
					if (mSelectAllBtn.isSelected()) {
						mAllBtnClickListener.onAllBtnClick(v, false);
						setActionBarSelectAll(false);
					} else {
						mAllBtnClickListener.onAllBtnClick(v, true);
						setActionBarSelectAll(true);
					}
				}
			}
		});

		View backButton = mSelectAllActionBar.findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		return mSelectAllActionBar;
	}

	/**
	 * Changes nothing, including the mode flag, when there is no action bar.
	 */
	public void changeActionBarToSelectAll(int mSelectItemCount) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			mIsSpinnerActionBar = false;
			actionBar.setCustomView(mSelectAllActionBar);
			setActionBarSelectItemCount(mSelectItemCount);
		}
	}

	public void changeActionBarToSpinner() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			mIsSpinnerActionBar = true;
			actionBar.setCustomView(mCustomViewGroupNull);
		}
	}

	public void setActionBarSelectItemCount(int selectItemCount) {
		TextView textView = (TextView) mSelectAllActionBar
				.findViewById(R.id.custom_text);
		// For example, a count of 3 gives "3 " followed by the apks_selected string.
		String text = Integer.toString(selectItemCount) + " "
				+ getResources().getString(R.string.apks_selected);
		textView.setText(text);
	}

	public void setActionBarSelectAll(boolean selected) {
		mSelectAllBtn.setSelected(selected);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int index,
			long id) {
		// Both fragments get the same spinner index (0 to 2, matching the three order strings), so
		// both pages share one sort order.
		mSoftwareDataFragment.sortList(index);
		mSystemFragment.sortList(index);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}
