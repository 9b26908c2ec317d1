/*
 * Shows three pages of one list fragment class in a ViewPager with a tab indicator, each page set
 * up with a different type value, and switches the action bar between a title bar and a custom
 * select-all bar. The select-all button passes its clicks to whichever fragment is registered as
 * mAllBtnClickListener. onPageSelected registers the page just shown, clears its selection,
 * reloads it if its mNeedUpdate flag is set, and then restores the title bar. Spinner choices are
 * passed to all three fragments as a sort position, and fragments call the public methods here to
 * enter selection mode, update the count and flag pages for reload.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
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

import java.util.ArrayList;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class SoftwareCleanTypeFragmentActivityNew extends ZTEMiFavorFragmentActivity implements
        AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "SoftwareCleanTypeFragmentActivityNew";
    /**
     * Records which action bar mode is showing: changeActionBarToSelectAll sets it false,
     * changeActionBarToSpinner sets it true, and callers read it through IsSpinnerActionBar.
     */
    private boolean mIsSpinnerActionBar = true;
    /**
     * Inflated once by createSelectActionBarView and reused on each switch to the selection bar;
     * setActionBarSelectItemCount and setActionBarSelectAll dereference it and mSelectAllBtn, so
     * they need onCreate to have run first.
     */
    private View mSelectAllActionBar = null;

    /**
     * List order is tab order: index 0 data, 1 system, 2 recycle bin, matching the titles list and
     * the positions handled in onPageSelected.
     */
    private final ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    /**
     * Only one fragment at a time receives select-all clicks, the one registered last.
     */
    private OnAllBtnClickListener mAllBtnClickListener;

    private ViewPager mViewPager;
    private View mSelectAllBtn;

    // Per-page flags: reload the page's data the next time it is selected
    public boolean[] mNeedUpdate = {false,false,false};

    /**
     * isSelected is the state the button is about to take, not the state it had.
     */
    public interface OnAllBtnClickListener {
        public void onAllBtnClick(View button, boolean isSelected);
    }

    @Override
    protected void setAllTheme() {
        // Values other than 0 to 3 keep whatever theme is already in effect.
        switch (currentTheme) {
        case 0:
            setTheme(R.style.StyledIndicatorsLightBlue);
            break;
        case 1:
            setTheme(R.style.StyledIndicatorsLightGold);
            break;
        case 2:
            setTheme(R.style.StyledIndicatorsLightGreen);
            break;
        case 3:
            setTheme(R.style.StyledIndicatorsLightPurple);
            break;
        default:
            break;
        }
    }

    private SoftwareCleanFragment mSoftwareDataFragmentNew;
    private SoftwareCleanFragment mSystemFragmentNew;
    private SoftwareCleanFragment mRecycleFragmentNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.installed_sorftware_layout);

        // initActionBar turns on custom views, changeActionBarToDefault then replaces the options
        // with title plus up-home, and createSelectActionBarView only inflates the selection bar
        // without showing it.
        initActionBar();
        changeActionBarToDefault();
        createSelectActionBarView();

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 reaches from page 0 to page 2, so every page stays alive
        // while swiping between the ends.
        mViewPager.setOffscreenPageLimit(2);

        mSoftwareDataFragmentNew = new SoftwareCleanFragment();
        mSoftwareDataFragmentNew.setType(1);
        // Page 0 is registered here because the other pages are registered only from
        // onPageSelected.
        setAllBtnClickListener(mSoftwareDataFragmentNew);
        pagersFragment.add(mSoftwareDataFragmentNew);

        mSystemFragmentNew = new SoftwareCleanFragment();
        mSystemFragmentNew.setType(2);
        pagersFragment.add(mSystemFragmentNew);

        mRecycleFragmentNew = new SoftwareCleanFragment();
        mRecycleFragmentNew.setType(3);
        pagersFragment.add(mRecycleFragmentNew);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.software_data_title));
        titles.add(getString(R.string.software_system_title));
        titles.add(getString(R.string.software_recycle_bin_title));
        // titles must match pagersFragment in length and order, or tab labels end up on the wrong
        // pages.
        mViewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(), pagersFragment,
                titles));

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setBackgroundResource(ThemeUtils.getCurrentColorId(app));
        // The activity gets page changes through the indicator, which is how onPageSelected runs.
        indicator.setOnPageChangeListener(this);
    }

    public boolean IsSpinnerActionBar() {
        return mIsSpinnerActionBar;
    }

    public void setAllBtnClickListener(OnAllBtnClickListener l) {
        mAllBtnClickListener = l;
    }

    public void setCurPager(int index) {
        mViewPager.setCurrentItem(index);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private View createSelectActionBarView() {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mSelectAllActionBar == null) {
            mSelectAllActionBar = inflater.inflate(R.layout.apks_actionbar_customview, null);
            // If inflation yields nothing, mSelectAllBtn stays unset and null is returned.
            if (mSelectAllActionBar == null) {
                return view;
            }
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAllBtnClickListener != null) {
                        // Toggles the button: a selected button tells the listener false and
                        // clears itself, an unselected one tells it true and selects itself. With
                        // no listener registered, nothing changes.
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
                    // The custom bar's back control behaves like the system back key.
                    onBackPressed();
                }
            });

        }
        view = mSelectAllActionBar;

        return view;
    }

    public void changeActionBarToSelectAll(int count) {
        // Custom display must be re-enabled first, because changeActionBarToDefault left only
        // title and home-as-up, and setCustomView alone would not show the bar.
        initActionBar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mIsSpinnerActionBar = false;
            actionBar.setCustomView(mSelectAllActionBar);
            // For a count of 3 the label reads "3 " followed by the apks_selected string.
            setActionBarSelectItemCount(count);
        }
    }

    public void changeActionBarToSpinner() {
        changeActionBarToDefault();
        changeActionBarToDefault();
        mIsSpinnerActionBar = true;
    }

    public void setActionBarSelectItemCount(int count) {
        TextView customText = (TextView) mSelectAllActionBar.findViewById(R.id.custom_text);
        customText.setText(Integer.toString(count) + " " + getResources().getString(R.string.apks_selected));
    }

    public void setActionBarSelectAll(boolean isAll) {
        mSelectAllBtn.setSelected(isAll);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The same position goes to all three pages so they stay sorted the same way.
        mSoftwareDataFragmentNew.sortList(position);
        mSystemFragmentNew.sortList(position);
        mRecycleFragmentNew.sortList(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void changeActionBarToDefault() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(null);
        actionBar.setTitle(R.string.software_clean_title);
        actionBar.setNavigationMode(8);
        // The single-argument call replaces every flag, which clears custom view mode; the masked
        // call then adds home-as-up without touching the title flag.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow is handled as a back press.
        case android.R.id.home:
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i(TAG, "onPageScrolled position=" + position + ",offset=" + positionOffset
                + ", offsetPx=" + positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected=" + position);
        // Each branch clears that page's selection, makes it the select-all target, and reloads it
        // once if flagged. For example, after setNeedUpdateFragment(1, true) while on page 0,
        // swiping to page 1 calls loadDateForUpdate and resets mNeedUpdate[1] to false, so a later
        // return to page 1 does not reload.
        if(position == 0){
            mSoftwareDataFragmentNew.clearSelectedListViewItem();
            setAllBtnClickListener(mSoftwareDataFragmentNew);
            if(mNeedUpdate[0]){
                mSoftwareDataFragmentNew.loadDateForUpdate();
                setNeedUpdateFragment(0, false);
            }
        }else if(1 == position){
            mSystemFragmentNew.clearSelectedListViewItem();
            setAllBtnClickListener(mSystemFragmentNew);
            if(mNeedUpdate[1]){
                mSystemFragmentNew.loadDateForUpdate();
                setNeedUpdateFragment(1, false);
            }
        }else if(2 == position){
            mRecycleFragmentNew.clearSelectedListViewItem();
            setAllBtnClickListener(mRecycleFragmentNew);
            if(mNeedUpdate[2]){
                mRecycleFragmentNew.loadDateForUpdate();
                setNeedUpdateFragment(2, false);
            }
        }
        // Any page change leaves selection mode and shows the title bar again.
        changeActionBarToSpinner();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged=" + state);
    }

    /**
     * type is a page index from 0 to 2; any other value is ignored, so the array is never indexed
     * out of range.
     */
    public void setNeedUpdateFragment(int type, boolean needUpdate){
        switch(type){
        case 0:
            mNeedUpdate[0] = needUpdate;
            break;
        case 1:
            mNeedUpdate[1] = needUpdate;
            break;
        case 2:
            mNeedUpdate[2] = needUpdate;
            break;
        default:
            break;
        }
    }
}
