/*
 * Lets the user edit interception settings either once for every card or separately per SIM card,
 * with a spinner in a custom action bar choosing the mode. onCreate builds the action bar and
 * spinner first. It then places one settings fragment in the single container and two slot-indexed
 * fragments in a pager inside the multi container, and the stored multi-card flag picks which
 * container shows. Choosing a spinner item swaps the containers, saves the flag through ConfigDao
 * and asks the fragments that just became visible to refresh. A SIM state receiver, registered in
 * onCreate and unregistered in onDestroy, rebuilds the pager tab titles so a card that is not
 * ready is marked.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both layouts live in the activity at once, and switching modes only toggles their visibility, so
 * neither set of fragments is removed when the mode changes.
 */
public class ZTEInterceptSettingsFragmentActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "ZTEInterceptSettingsFragmentActivity";

    private FragmentManager fragmentManager;
    private ZTEInterceptSettingsFragment mInterceptSettings; // 拦截设置fragment
    private Spinner mSettingModeSpinner;
    /**
     * Container of the single settings fragment, shown for spinner position 0.
     */
    private View mSingleSettingContainer;
    /**
     * Container holding the per-card pager, shown for spinner position 1.
     */
    private View mMutiSettingContainer;
    private PagerSecond pagerSecond;
    private CommonFragmentAdapter commonFragmentAdapter;
    /**
     * Matched both in the receiver's filter and again in onReceive before titles are rebuilt.
     */
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";


    /**
     * initActionBar must run before the mode checks below, because it assigns mSettingModeSpinner
     * and mArrow, which those checks dereference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.intercept_settings_layout);
        initActionBar();

        fragmentManager = getSupportFragmentManager();
        // On multi-SIM devices the shared fragment is bound to slot 0, while single-SIM devices
        // use the constructor without a slot.
        if (SimManager.getInstance().isMultiSim()) {
            mInterceptSettings=new ZTEInterceptSettingsFragment(0);
        } else {
            mInterceptSettings=new ZTEInterceptSettingsFragment();
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.general_settings, mInterceptSettings, "general_settings");
        trans.commit();
        initMutiCardUI();
        mSingleSettingContainer = findViewById(R.id.general_settings);
        mMutiSettingContainer = findViewById(R.id.muti_card_settings);
        // Single-SIM devices hide the mode spinner and its arrow and reset the stored flag to
        // false, so the next check can never open the per-card pager.
        if (!SimManager.getInstance().isMultiSim()) {
            mSettingModeSpinner.setVisibility(View.GONE);
            mArrow.setVisibility(View.GONE);
            ConfigDao.setInterceptSetingIsMitiCard(false);
        }
        // Restores the last chosen mode: a stored true selects position 1 and shows the pager,
        // otherwise the layout's default visibility stays.
        if (ConfigDao.getInterceptSetingIsMitiCard()) {
            mSettingModeSpinner.setSelection(1);
            mSingleSettingContainer.setVisibility(View.GONE);
            mMutiSettingContainer.setVisibility(View.VISIBLE);
        }
        // The test dialog appears only on a security test build, and only while the "user_enter"
        // setting is still false.
        if (XmlParseUtils.isSecurityTestVersion() && (!SettingUtils.getBooleanSetting(this, "user_enter", false))) {
            NetTrafficUtils.showSecurityTestDialog(this);
        }
        // Paired with the unregisterReceiver call in onDestroy, so the two must stay balanced.
        IntentFilter intentFilter = new IntentFilter(ACTION_SIM_STATE_CHANGED);
        registerReceiver(simStateReceiver, intentFilter);
    }

    /**
     * Per-card fragments, where the index equals the slot: 0 for the first card, 1 for the second;
     * the spinner listener refreshes each of them.
     */
    ArrayList<Fragment> mPagersFragment = new ArrayList<Fragment>();

    /**
     * Builds the pager whose two pages are the per-card fragments, titled by slot and flagged when
     * a card is not ready.
     */
    private void initMutiCardUI() {
        ViewPagerScroll mViewPager = (ViewPagerScroll) findViewById(R.id.viewpager);

        // A limit of one keeps one neighbour page alive, so with only two pages both cards'
        // fragments stay in memory.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setViewTouchMode(false);

        ZTEInterceptSettingsFragment card1Fragment = new ZTEInterceptSettingsFragment(0);
        mPagersFragment.add(card1Fragment);

        ZTEInterceptSettingsFragment card2Fragment = new ZTEInterceptSettingsFragment(1);
        mPagersFragment.add(card2Fragment);

        ArrayList<String> titles = new ArrayList<String>();
        String sim0_title = this.getString(R.string.sim0_title);
        // For example, if slot 0 reports any state other than SIM_STATE_READY, its tab reads the
        // sim0_title text followed directly by the no_sim_card text.
        if (SimManager.getInstance().getSimState(0)!=TelephonyManager.SIM_STATE_READY){
            sim0_title+=this.getString(R.string.no_sim_card);
        }
        String sim1_title =this.getString(R.string.sim1_title);
        if (SimManager.getInstance().getSimState(1)!=TelephonyManager.SIM_STATE_READY){
            sim1_title+=this.getString(R.string.no_sim_card);
        }
        titles.add(sim0_title);
        titles.add(sim1_title);

        // Titles are listed in the same order as mPagersFragment, so tab i names the fragment for
        // slot i.
        commonFragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), mPagersFragment, titles);
        mViewPager.setAdapter(commonFragmentAdapter);

        pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(mViewPager);

        View space=findViewById(R.id.space);
        // The spacer takes the theme color only under a theme type other than 0, and is skipped if
        // the layout lacks it.
        if(space!=null && ThemeUtils.getCurrentThemeType()!=0){
            int color=ThemeUtils.getCurrentThemeColor();
            space.setBackgroundColor(color);
        }
    }

    private ImageView mArrow = null;
    private ImageView mBackArrow = null;

    private View mActionBar = null;

    private TextView mTitle = null;

    /**
     * Wires the custom action bar: back arrow, title, theme colors and the mode spinner.
     */
    private void initActionBar() {
        Log.e(TAG, "initActionBar");
        TextView title = (TextView) findViewById(R.id.titile_text);
        mSettingModeSpinner = (Spinner) findViewById(R.id.spinner);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mActionBar=findViewById(R.id.main_layout);

        mBackArrow = (ImageView) findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTitle = (TextView) findViewById(R.id.titile_text);

        // Theme type 0 keeps the arrow untinted with dark title text; any other type tints the
        // arrow and title white on the theme color.
        int themeType = ThemeUtils.getCurrentThemeType();
        if (themeType == 0) {
            mArrow.setBackgroundTintList(null);
            mTitle.setTextColor(getResources().getColor(R.color.black_90));
        } else {
            int whiteColor = getResources().getColor(R.color.white);
            mArrow.setBackgroundTintList(ColorStateList.valueOf(whiteColor));
            mActionBar.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
            mTitle.setTextColor(whiteColor);
        }
        initSpinner();
        title.setText(R.string.blocked_setting);//拦截设置
        // When the spinner is hidden, the title is centered vertically in its FrameLayout.
        if (!SimManager.getInstance().isMultiSim()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) title.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            title.setLayoutParams(params);
        }
    }

    /**
     * Handles the home item the same way as the back arrow, routing both to onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Fills the spinner from the intercept_settings_modes array; positions 0 and 1 map to single
     * and per-card mode in the listener below.
     */
    private void initSpinner() {


        String[] settingModes = getResources().getStringArray(R.array.intercept_settings_modes);
        List<String> settingModeList = new ArrayList<String>(Arrays.asList(settingModes));
        // Dropdown rows are inflated from spinner_item_layout, while the collapsed spinner view
        // comes from MyAdapter.getView.
        MyAdapter adapter = new MyAdapter(this, settingModeList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                label.setText(settingModeList.get(position));
                return label;
            }
        };
        mSettingModeSpinner.setAdapter(adapter);

        int height = mSettingModeSpinner.getMeasuredHeight();
        int width = mSettingModeSpinner.getMeasuredWidth();
        Log.i(TAG, "initSpinner___height=" + height + "___width=" + width);
        // The offset is in pixels, and a negative value moves the dropdown upward relative to the
        // spinner.
        mSettingModeSpinner.setDropDownVerticalOffset(-200);
        // Listener is attached later so the initial selection does not trigger it
        mHandle.postDelayed(new Runnable() {
            public void run() {
                mSettingModeSpinner.setOnItemSelectedListener(new AdapterView
                        .OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long
                            id) {
                        Log.e(TAG, "onItemSelected____position="+position);
                        // Each branch swaps container visibility, saves the mode and refreshes
                        // only the fragments that just became visible; any other position is
                        // ignored.
                        switch (position) {
                            case 0:
                                mSingleSettingContainer.setVisibility(View.VISIBLE);
                                mMutiSettingContainer.setVisibility(View.GONE);
                                ConfigDao.setInterceptSetingIsMitiCard(false);
                                mInterceptSettings.updateUI();
                                break;
                            case 1:
                                mSingleSettingContainer.setVisibility(View.GONE);
                                mMutiSettingContainer.setVisibility(View.VISIBLE);
                                ConfigDao.setInterceptSetingIsMitiCard(true);
                                for (int i=0;i<mPagersFragment.size();i++){
                                    ((ZTEInterceptSettingsFragment)mPagersFragment.get(i)).updateUI();
                                }
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }, 300);
    }

    /**
     * Created during construction on the main thread, so the delayed runnable that attaches the
     * listener also runs on the main thread.
     */
    private Handler mHandle = new Handler();

    /**
     * Supplies the collapsed spinner view; item ids are positions, so id and position match in the
     * listener.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> mList;

        private Context mContext;

        public MyAdapter(Context pContext, List<String> pList) {
            mContext = pContext;
            mList = pList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh view on each call without reusing convertView, and colors the text by
         * theme type with the same 0-versus-other rule as initActionBar.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_checked_text,
                    null);
            if (view != null) {
                TextView text = (TextView) view.findViewById(R.id.text1);
                int type = ThemeUtils.getCurrentThemeType();
                if (type == 0) {
                    text.setTextColor(getResources().getColor(R.color.black_54));
                } else {
                    text.setTextColor(getResources().getColor(R.color.white70));
                }
                text.setText(mList.get(position));
            }
            return view;
        }
    }

    /**
     * Only the SIM state action is acted on, and each such broadcast rebuilds the titles for both
     * slots.
     */
    private BroadcastReceiver simStateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (ACTION_SIM_STATE_CHANGED.equals(action)){
                updatePagerSecondTitle();
            }
        }
    };

    /**
     * Repeats the title rule of initMutiCardUI, pushes the new list into the existing adapter,
     * then tells the tab strip to redraw.
     */
    private void updatePagerSecondTitle(){
        ArrayList<String> titles = new ArrayList<String>();
        String sim0_title = this.getString(R.string.sim0_title);
        if (SimManager.getInstance().getSimState(0)!=TelephonyManager.SIM_STATE_READY){
            sim0_title+=this.getString(R.string.no_sim_card);
        }
        String sim1_title =this.getString(R.string.sim1_title);
        if (SimManager.getInstance().getSimState(1)!=TelephonyManager.SIM_STATE_READY){
            sim1_title+=this.getString(R.string.no_sim_card);
        }
        titles.add(sim0_title);
        titles.add(sim1_title);
        // Both fields are set in initMutiCardUI, which onCreate calls before registering the
        // receiver.
        if (commonFragmentAdapter!=null) {
            commonFragmentAdapter.setTitles(titles);
        }
        if (pagerSecond != null) {
            pagerSecond.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters before super.onDestroy so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(simStateReceiver);
        super.onDestroy();
    }
}
