/*
 * Hosts a two-page recycle bin of software: a data page and a system page, each a
 * RecycleBinSoftwareFragment, switched through a TabPageIndicator over a ViewPager. The action bar
 * has two modes: a title mode with an up arrow, and a custom select-all bar showing a selected
 * count and an all button. Clicks on the all button go to whichever fragment was last registered
 * as the listener. Changing page re-registers the listener for the new page, clears its selection
 * and returns the bar to title mode.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;

import com.talletia.heartyservice.common.ui.ThemeUtils;
/**
 * Recycle bin of software, with one page for data and one for system software.
 */
public class SoftwareRecycleBinFragmentActivity extends ZTEMiFavorFragmentActivity
        implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "SoftwareRecycleBinFragmentActivity";
    private ViewPager mViewPager;
    private RecycleBinSoftwareFragment mSoftwareDataFragment ;
    private RecycleBinSoftwareFragment mSystemFragment ;

    /**
     * True while the bar is in title mode; set false only when changeActionBarToSelectAll installs
     * the custom view.
     */
    private boolean mIsSpinnerActionBar = true;
    private View mSelectAllActionBar = null;
    private View mSelectAllBtn;
    /**
     * List order fixes the tab indices: index 0 is the data fragment and index 1 is the system
     * fragment, which onPageSelected relies on.
     */
    private final ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();

    public interface OnAllBtnClickListener{
        void onAllBtnClick(View v,boolean isSelect);
    }
    /**
     * Receives all-button clicks; null until onCreate registers the data fragment, and while null
     * the all button does nothing.
     */
    private OnAllBtnClickListener mAllBtnClickListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installed_sorftware_layout);
        initActionBar();
        changeActionBarToDefault();
        createSelectActionBarView();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments retained, so code that calls both
        // fragments reaches live instances.
        mViewPager.setOffscreenPageLimit(2);
    
        mSoftwareDataFragment = new RecycleBinSoftwareFragment(1);
        // The first page is shown first, so the data fragment takes all-button clicks before any
        // page change.
        setAllBtnClickListener(mSoftwareDataFragment);
        pagersFragment.add(mSoftwareDataFragment);
        mSystemFragment = new RecycleBinSoftwareFragment(2);
        pagersFragment.add(mSystemFragment);
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.software_data_title));
        titleList.add(getString(R.string.software_system_title));
        mViewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(), pagersFragment, titleList));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(this);
        indicator.setBackgroundResource(currentColorId);
    }
    
    public boolean IsSpinnerActionBar(){
    	return mIsSpinnerActionBar;
    }
    
    public void setAllBtnClickListener(OnAllBtnClickListener listener){
        mAllBtnClickListener = listener;
    }
    public void setCurPager(int pager){
        mViewPager.setCurrentItem(pager);
    }
    /**
     * 
     * @Title: initActionBar 
     * @Description: 
     * @return void
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayShowTitleEnabled(false);
            // setDisplayOptions replaces every display flag, so this single DISPLAY_SHOW_CUSTOM
            // flag hides the title and up arrow. changeActionBarToSelectAll relies on this to
            // switch modes.
            actionBar.setDisplayShowCustomEnabled(true); // 设置自定义actionBar样式
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            
			// mifavor3.0 set actionbar color.
			if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
				HeartyServiceApp heartApp = (HeartyServiceApp) this.getApplication();
				int colorId = ThemeUtils.getCurrentColorId(heartApp);
				// A result of -1 means no theme colour was found, so a fixed green is used
				// instead.
				if (colorId != -1) {
					actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
					currentColorId = colorId;
				} else {
					actionBar.setBackgroundDrawable(getResources().getDrawable(
							R.color.green_mf_3_0));
	                currentColorId = R.color.green_mf_3_0;	
				}
			} 
        }
    }

    /**
     * 
     * @Title: createSelectActionBarView 
     * @Description: 
     * @return View
     */
    private View createSelectActionBarView() {
        View view = null;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (mSelectAllActionBar == null) {
            mSelectAllActionBar = mInflater.inflate(R.layout.apks_actionbar_customview, null);
            if (null == mSelectAllActionBar) {
                return view;
            }
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(null != mAllBtnClickListener){
                        // The button's selected state means everything is selected. Clicking when
                        // unselected tells the listener true and marks the button selected; the
                        // next click does the reverse.
                        if(mSelectAllBtn.isSelected()){
                            mAllBtnClickListener.onAllBtnClick(v, false);
                            setActionBarSelectAll(false);
                        }else{
                            mAllBtnClickListener.onAllBtnClick(v, true);
                            setActionBarSelectAll(true);
                        }
                    }
                }
            });

            View backBtn = mSelectAllActionBar.findViewById(R.id.actionbar_back);

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        view = mSelectAllActionBar;
        return view;
    }

    /**
     * Calls initActionBar again to restore custom-only display mode, which
     * changeActionBarToDefault clears, before installing the select-all view.
     */
    public void changeActionBarToSelectAll(int count) {
        initActionBar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mIsSpinnerActionBar = false;
            actionBar.setCustomView(mSelectAllActionBar);
            setActionBarSelectItemCount(count);
        }
    }

    public void changeActionBarToSpinner() {
        changeActionBarToDefault();
        changeActionBarToDefault();
        mIsSpinnerActionBar = true;
    }

    /**
     * Needs the view inflated by createSelectActionBarView. For example, a count of 3 shows "3 "
     * followed by the apks_selected string.
     */
    public void setActionBarSelectItemCount(int count) {
        TextView customText = (TextView) mSelectAllActionBar
                .findViewById(R.id.custom_text);
        customText.setText("" + count + " "
                + getResources().getString(R.string.apks_selected));
    }

    public void setActionBarSelectAll(boolean isAll) {
        mSelectAllBtn.setSelected(isAll);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	 // Sorts both pages by the chosen spinner position, so both lists stay in the same order
    	 // whichever tab is visible.
    	 mSoftwareDataFragment.sortList(position);
    	 mSystemFragment.sortList(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 
     * @Title: changeActionBarToDefault 
     * @Description: 
     * @return void
     */
    public void changeActionBarToDefault() {
    	ActionBar actionBar = getActionBar();
        actionBar.setIcon(null);
        actionBar.setTitle(R.string.software_recycle_bin_title);
        actionBar.setNavigationMode(8);
        // The single-argument call clears every other flag, including DISPLAY_SHOW_CUSTOM, which
        // hides the select-all view. The masked call below then adds only the up arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The up arrow behaves like the back key; other items go to the superclass.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

   

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i(TAG, "onPageScrolled position="+position+",offset="+positionOffset+", offsetPx="+positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected="+position);
        // Any position other than 0 is treated as the system page. Selecting page 1, for example,
        // clears the system list's selection and makes it the all-button listener.
        if(position == 0){
            mSoftwareDataFragment.clearSelectedListViewItem();
            setAllBtnClickListener(mSoftwareDataFragment);
        }else{
            mSystemFragment.clearSelectedListViewItem();
            setAllBtnClickListener(mSystemFragment);
        }
        // A selection from the previous page no longer applies, so the bar returns to title mode.
        changeActionBarToSpinner();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The page-change callbacks other than onPageSelected only log.
        Log.i(TAG, "onPageScrollStateChanged="+state);
    }
}
