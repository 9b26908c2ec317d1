/*
 * Hosts a SystemAppCleanFragment and gives it an action bar that toggles between a default title
 * bar and a custom select-all bar. onCreate adds the fragment and registers it as the
 * OnAllBtnClickListener. The select-all button reports its new checked state to that listener. The
 * fragment can call changeActionBarToSelectAll, setActionBarSelectItemCount and
 * setActionBarSelectAll to update the bar. The custom view is inflated once and reused by every
 * call.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class SystemAppCleanActivity extends AbstractHeartyActivity {

    public static final String TAG = "SystemAppCleanActivity";

    private View mSelectAllActionBar = null;
    private View mSelectAllBtn = null;

    /**
     * Boolean intent extra that is forwarded to the fragment through setFromClean.
     */
    public static final String IS_FROM_CLEAN = "is_from_clean";

    private OnAllBtnClickListener mAllBtnClickListener;
    private SystemAppCleanFragment mSoftwareDataFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sorftware_clean);
        boolean isFromClean = getIntent().getBooleanExtra(IS_FROM_CLEAN, false);
        changeActionBarToDefault();
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the fragment itself. Returning here
            // avoids adding a second copy, but it also leaves mSoftwareDataFragment and the
            // listener unset.
            if (savedInstanceState != null) {
                return;
            }
            mSoftwareDataFragment =new SystemAppCleanFragment();
            mSoftwareDataFragment.setFromClean(isFromClean);
            setAllBtnClickListener(mSoftwareDataFragment);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mSoftwareDataFragment).commit();
        }
    }
    /**
     * Receives the select-all state after the user taps the button: true to select everything,
     * false to clear.
     */
    public interface OnAllBtnClickListener {
        void onAllBtnClick(View view, boolean isChecked);
    }
    public void setAllBtnClickListener(OnAllBtnClickListener listener) {
        this.mAllBtnClickListener = listener;
    }
    /**
     * Sets the bar to custom-view mode. When the mifavor 3.0 flag is on, it also applies the theme
     * color, falling back to green_mf_3_0, and records it in currentColorId. It then makes sure
     * the select-all view exists, but does not install it.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            if ((getResources().getBoolean(R.bool.config_mifavor_3_0_enable))) {
                HeartyServiceApp app = (HeartyServiceApp) getApplication();
                int colorId = ThemeUtils.getCurrentColorId(app);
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
        if (mSelectAllActionBar == null) {
            createSelectActionBarView();
        }
    }
    private View createSelectActionBarView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mSelectAllActionBar == null) {
            mSelectAllActionBar = inflater.inflate(R.layout.apks_actionbar_customview, null);
            if (mSelectAllActionBar == null) {
                return null;
            }
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            // Taps are ignored until a listener is registered. Deselecting also returns the bar to
            // the default title, while selecting keeps the select-all bar.
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mAllBtnClickListener != null){
                        if(mSelectAllBtn.isSelected()){
                            mAllBtnClickListener.onAllBtnClick(v, false);
                            setActionBarSelectAll(false);
                            changeActionBarToDefault();
                        }else{
                            mAllBtnClickListener.onAllBtnClick(v, true);
                            setActionBarSelectAll(true);
                        }
                    }
                }
            });
            View button =  mSelectAllActionBar.findViewById(R.id.actionbar_back);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        return mSelectAllActionBar;
    }
    /**
     * Installs the inflated select-all view as the custom bar and shows the count, for example 3
     * gives "3 " followed by the apks_selected string.
     */
    public void changeActionBarToSelectAll(int selectItemCount){
        initActionBar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(mSelectAllActionBar);
            setActionBarSelectItemCount(selectItemCount);
        }
    }
    public void setActionBarSelectItemCount(int selectItemCount){
        // Called first so that mSelectAllActionBar is inflated before its text view is looked up.
        initActionBar();
        TextView textView = (TextView) mSelectAllActionBar.findViewById(R.id.custom_text);
        textView.setText(Integer.toString(selectItemCount)+" "+getResources().getString(R.string.apks_selected));
    }
    public void setActionBarSelectAll(boolean isChecked){
        initActionBar();
        // Updates the button only when the requested state differs from the current one.
        if(mSelectAllBtn.isSelected()!=isChecked){
            mSelectAllBtn.setSelected(isChecked);
        }
    }
    public void changeActionBarToDefault(){
        // Uses the two-argument initActionBar overload with the system software title, not the
        // no-argument method in this class, so the select-all view is not installed here.
        initActionBar(getString(R.string.software_system_title), null);
        initActionBar(getString(R.string.software_system_title), null);
    }
}
