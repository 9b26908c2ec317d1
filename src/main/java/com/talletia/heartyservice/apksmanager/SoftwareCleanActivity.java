/*
 * Hosts a SoftwareCleanFragment in the fragment_container view and owns the action bar, which
 * switches between a plain title chosen by the "type" intent extra and a custom select-all bar.
 * The custom bar is inflated once, cached in mSelectAllActionBar and mSelectAllBtn, and reused by
 * every later call. A caller registers an OnAllBtnClickListener and drives the bar through
 * changeActionBarToSelectAll, setActionBarSelectItemCount and setActionBarSelectAll. Tapping the
 * select-all button reports the new state to that listener and updates the bar itself.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class SoftwareCleanActivity extends AbstractHeartyActivity {

    public static final String TAG = "SystemAppCleanActivity";
    private SoftwareCleanFragment mSoftwareDataFragment;
    private View mSelectAllActionBar = null;
    /**
     * Receives select-all toggles from the custom bar; while it is null, taps on the select-all
     * button do nothing.
     */
    private OnAllBtnClickListener mAllBtnClickListener;
    private View mSelectAllBtn;
    /**
     * One of SoftwareCleanTypeActivity's TYPE_ constants, read from the launching intent; it picks
     * the default action bar title.
     */
    private int mType;

    @Override
    protected void setAllTheme () {
        // Maps currentTheme 0 to 3 onto the four indicator styles; any other value leaves the
        // theme untouched.
        switch (currentTheme) {
            case 0:{
                setTheme(R.style.StyledIndicatorsLightBlue);
                break;
            }
            case 1:{
                setTheme(R.style.StyledIndicatorsLightGold);
                break;
            }
            case 2:{
                setTheme(R.style.StyledIndicatorsLightGreen);
                break;
            }
            case 3:{
                setTheme(R.style.StyledIndicatorsLightPurple);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sorftware_clean);

        // Without a "type" extra the screen behaves as the third-party list, so a bare launch
        // shows the software_data_title heading.
        mType = getIntent().getIntExtra("type", SoftwareCleanTypeActivity.TYPE_THIRDPARTY_SOFTWARE);
        getIntent().getBooleanExtra(SoftwareCleanTypeActivity.IS_FROM_CLEAN, false);

        // Must run after mType is read, since the title it sets depends on it.
        changeActionBarToDefault();

        // The fragment is only added when the layout provides the container view.
        if (findViewById(R.id.fragment_container) != null) {
            // The fragment is restored by the framework after a configuration change
            if (savedInstanceState != null) {
                return;
            }
            mSoftwareDataFragment = new SoftwareCleanFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mSoftwareDataFragment).commit();
        }
    }

    public interface OnAllBtnClickListener {
        /**
         * selectAll is true when the button went from unselected to selected, and false when the
         * selection was cleared.
         */
        void onAllBtnClick(View view, boolean selectAll);
    }

    public void setAllBtnClickListener(OnAllBtnClickListener listener) {
        mAllBtnClickListener = listener;
    }

    /**
     * Sets the action bar up for a custom view and colours it when config_mifavor_3_0_enable is
     * set. It also makes sure the select-all view exists, so callers can use mSelectAllActionBar
     * and mSelectAllBtn right after calling it.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            if(getResources().getBoolean(R.bool.config_mifavor_3_0_enable) ){
				HeartyServiceApp app = (HeartyServiceApp)getApplication();
				int colorId = ThemeUtils.getCurrentColorId(app);
				// ThemeUtils returns -1 when there is no current colour, and the green resource is
				// used instead; currentColorId records whichever colour was applied.
				if(colorId != -1){
					actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
					  currentColorId = colorId; 
				}else{
					actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
					currentColorId = R.color.green_mf_3_0;;
				}
			}
        }
        if (mSelectAllActionBar == null) {
            createSelectActionBarView();
        }
    }

    /**
     * Returns the cached bar view, inflating it on the first call; if inflation yields null it
     * returns null and the next call tries again.
     */
    private View createSelectActionBarView() {
        View view = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (mSelectAllActionBar == null) {
            mSelectAllActionBar =
                    layoutInflater.inflate(R.layout.apks_actionbar_customview, null);
            if (mSelectAllActionBar == null) {
                return view;
            }
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mAllBtnClickListener != null) {
                        // The button's selected state is the toggle. A selected button clears the
                        // selection and returns to the title bar; an unselected one selects
                        // everything and stays in select mode.
                        if (mSelectAllBtn.isSelected()) {
                            mAllBtnClickListener.onAllBtnClick(v, false);
                            setActionBarSelectAll(false);
                            changeActionBarToDefault();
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
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        view = mSelectAllActionBar;
        return view;
    }

    /**
     * initActionBar runs first so the custom view exists before it is installed and its counter
     * text is set.
     */
    public void changeActionBarToSelectAll(int selectItemCount) {
        initActionBar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(mSelectAllActionBar);
            setActionBarSelectItemCount(selectItemCount);
        }
    }

    public void setActionBarSelectItemCount(int count) {
        initActionBar();
        TextView customText = (TextView) mSelectAllActionBar.findViewById(R.id.custom_text);
        // For a count of 3 this shows "3 " followed by the apks_selected string.
        customText.setText(Integer.toString(count) + " "
                + getResources().getString(R.string.apks_selected));
    }

    public void setActionBarSelectAll(boolean selectAll) {
        initActionBar();
        // Only touches the view when the state actually changes.
        if (mSelectAllBtn.isSelected() != selectAll) {
            mSelectAllBtn.setSelected(selectAll);
        }
    }

    public void changeActionBarToDefault() {
        Log.e(TAG, "changeActionBarToDefault___mType=" +mType);
        // Any other mType leaves the action bar as it is.
        switch (mType) {
            case SoftwareCleanTypeActivity.TYPE_THIRDPARTY_SOFTWARE:
                initActionBar(getString(R.string.software_data_title),
                        null);
                break;
            case SoftwareCleanTypeActivity.TYPE_SYSTEM_SOFTWARE:
                initActionBar(getString(R.string.software_system_title),
                        null);
                break;
            case SoftwareCleanTypeActivity.TYPE_RECYCEL_BIN_SOFTWARE:
                initActionBar(getString(R.string.software_recycle_bin_title),
                        null);
                break;
        }
    }
}
