/*
 * Builds the interception settings screen: a single-choice list of five interception modes, plus
 * three buttons that open the blacklist, whitelist and keyword screens and show how many entries
 * each holds. setListData fills the mode rows and selects the one matching the mode saved in the
 * "intercept_setting" preferences, seeding that value from AntiHarassHandler when nothing is saved
 * yet. setListData also assigns setting, which the row click listener later writes. A row click
 * pushes the chosen mode to the handler and to the preference, then checkWhiteList may ask the
 * user to add whitelist entries. onResume recomputes the button counts after the user returns from
 * those screens.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.intercept.Common.TextToggleButtonView;

import java.util.ArrayList;

public class ZTEInterceptSettingActivity extends Activity {
    private Context mContext;
    private ListView mInterceptModeListView;
    private InterceptModeAdapter mInterceptModeAdapter;
    private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
    private TextView mPoweredByext;

    /**
     * Mode code read from preferences. Codes 0, 1, 2, 4 and 5 match rows in setListData; no row
     * carries code 3.
     */
    private int mFilterMode = 0;

    private AntiHarassHandler mAntiHarassHandler;

    private TextToggleButtonView mBlackListBtn;
    private TextToggleButtonView mWhiteListBtn;
    private TextToggleButtonView mKeywordBtn;

    /**
     * Assigned in setListData. It must be set before any row click, because the click listener
     * writes "filter_mode" through it.
     */
    private SharedPreferences setting = null;

    public static int BACLKLISTTYPE = 0;
    public static int WHILTLISTTYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intercept_setting);
        mContext = this;
        // One handler serves the scene mode, the list counts and the keyword count for this
        // screen.
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
        // Must run before the adapter is built, since the adapter is handed mListData. It also
        // initialises setting for the click listener.
        setListData();
        mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);
        mInterceptModeListView = (ListView) findViewById(R.id.intercept_mode_listView);
        mInterceptModeListView.setAdapter(mInterceptModeAdapter);

        // Marks rows 0 to size-2 clickable. The last row keeps the flag that setListData already
        // gave it.
        for (int i = 0; i < mListData.size() - 1; i++) {
            mListData.get(i).setIsClickable(true);
        }

        mInterceptModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows whose clickable flag is false change nothing.
                if (mListData.get(position).getIsClickable()) {
                    // Clearing every row before selecting the tapped one keeps exactly one radio
                    // button selected.
                    for (int i = 0; i < mListData.size(); i++) {
                        mListData.get(i).setRadioBtnIsSelected(false);
                    }
                    mListData.get(position).setRadioBtnIsSelected(true);
                    // Applies the mode to the handler first, then stores the same code in
                    // preferences. commit writes synchronously, so the next setListData reads the
                    // new value.
                    mAntiHarassHandler.setSceneMode(mListData.get(position).getInterceptModeType());
                    setting.edit().putInt("filter_mode", mListData.get(position).getInterceptModeType())
                            .commit();
                    mInterceptModeAdapter.setData(mListData);
                    mInterceptModeAdapter.notifyDataSetChanged();
                    // Only mode 2 (whitelist only) can trigger the prompt. Other modes return at
                    // once inside checkWhiteList.
                    checkWhiteList(mContext, mListData.get(position).getInterceptModeType());
                }
            }
        });

        mBlackListBtn = (TextToggleButtonView) findViewById(R.id.black_button);
        mBlackListBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.blacklist_selector));
        // Group 1 is counted for the blacklist and group 0 for the whitelist, the same values
        // passed as "extra_group" below. The label becomes the title, a newline, then the count in
        // brackets, e.g. "<title>\n(3)" for three entries.
        int blacknum = mAntiHarassHandler.getContactsCount(1);
        mBlackListBtn.setText(mContext.getString(R.string.HEI_MING_DAN) + "\n(" + blacknum + ")");

        mWhiteListBtn = (TextToggleButtonView) findViewById(R.id.while_button);
        mWhiteListBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.whitelist_selector));
        int whitenum = mAntiHarassHandler.getContactsCount(0);
        mWhiteListBtn.setText(mContext.getString(R.string.BAI_MING_DAN) + "\n(" + whitenum + ")");

        mKeywordBtn = (TextToggleButtonView) findViewById(R.id.keyword_button);
        mKeywordBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trash_selector));
        int keywordnum = mAntiHarassHandler.getKeywordCount();
        // The keyword label spans three lines: the trash-message text, the keyword text, then the
        // bracketed count.
        mKeywordBtn.setText(mContext.getString(R.string.intercept_trash_msg) + "\n" + mContext.getString(R.string.intercept_keyword) + "\n(" + keywordnum + ")");
        // Reaches the button's inner image view directly so the image scales within its bounds.
        mKeywordBtn.mImageView.setAdjustViewBounds(true);

        ImageView aiv = (ImageView) findViewById(R.id.imageView1);
        aiv.setImageResource(R.drawable.nq_icon);
        mPoweredByext = (TextView) findViewById(R.id.powered_by);
        mPoweredByext.setText(mContext.getResources().getString(R.string.nq_powered_by));

        mBlackListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list screen on group 1, the group whose count is shown on the
                // blacklist button.
                startActivity(new Intent(mContext, ZTEBlackWhiteListActivity.class).putExtra("extra_group", 1));
            }
        });

        mWhiteListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 is the group counted for the whitelist button.
                startActivity(new Intent(mContext, ZTEBlackWhiteListActivity.class).putExtra("extra_group", 0));
            }
        });

        mKeywordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, InterceptKeywordActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so counts changed on the
        // list or keyword screens appear when the user comes back.
        refreshData();
    }

    /**
     * Repeats the label formatting from onCreate. Both places must build the same text, or the
     * labels will change between creation and resume.
     */
    private void refreshData() {
        int blacknum = mAntiHarassHandler.getContactsCount(1);
        mBlackListBtn.setText(mContext.getString(R.string.HEI_MING_DAN) + "\n(" + blacknum + ")");
        int whitenum = mAntiHarassHandler.getContactsCount(0);
        mWhiteListBtn.setText(mContext.getString(R.string.BAI_MING_DAN) + "\n(" + whitenum + ")");
        int keywordnum = mAntiHarassHandler.getKeywordCount();
        mKeywordBtn.setText(mContext.getString(R.string.intercept_trash_msg) + "\n" + mContext.getString(R.string.intercept_keyword) + "\n(" + keywordnum + ")");
    }

    /**
     * Rows are added in display order: standard (0), blacklist (1), whitelist (2), contacts only
     * (4), disable (5). The list position and the mode code differ for the last two rows: position
     * 3 holds code 4 and position 4 holds code 5.
     */
    private void setListData() {
        InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
        standardAdapterEntity.setTitle(mContext.getString(R.string.setting_standard_mod));
        standardAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_standar));
        standardAdapterEntity.setRadioBtnIsSelected(false);
        standardAdapterEntity.setIsOnlyTitle(false);
        standardAdapterEntity.setIsClickable(true);
        standardAdapterEntity.setInterceptModeType(0);
        standardAdapterEntity.setShowDivider(false);
        mListData.add(standardAdapterEntity);

        InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
        blackListAdapterEntity.setTitle(mContext.getString(R.string.setting_block_blacklist_only));
        blackListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlyblack));
        blackListAdapterEntity.setRadioBtnIsSelected(false);
        blackListAdapterEntity.setIsOnlyTitle(false);
        blackListAdapterEntity.setIsClickable(true);
        blackListAdapterEntity.setShowDivider(false);
        blackListAdapterEntity.setInterceptModeType(1);
        mListData.add(blackListAdapterEntity);

        InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
        whiteListAdapterEntity.setTitle(mContext.getString(R.string.setting_accept_white_only));
        whiteListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlywhite));
        whiteListAdapterEntity.setRadioBtnIsSelected(false);
        whiteListAdapterEntity.setIsOnlyTitle(false);
        whiteListAdapterEntity.setIsClickable(true);
        whiteListAdapterEntity.setShowDivider(false);
        whiteListAdapterEntity.setInterceptModeType(2);
        mListData.add(whiteListAdapterEntity);

        InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
        contactOnlyAdapterEntity.setTitle(getString(R.string.setting_accept_contact_only));
        contactOnlyAdapterEntity.setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
        contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
        contactOnlyAdapterEntity.setIsOnlyTitle(false);
        contactOnlyAdapterEntity.setIsClickable(true);
        contactOnlyAdapterEntity.setShowDivider(false);
        contactOnlyAdapterEntity.setInterceptModeType(4);
        mListData.add(contactOnlyAdapterEntity);

        InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
        disableAdapterEntity.setTitle(mContext.getString(R.string.setting_disable_mode));
        disableAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_disable));
        disableAdapterEntity.setRadioBtnIsSelected(false);
        disableAdapterEntity.setIsOnlyTitle(false);
        disableAdapterEntity.setIsClickable(true);
        disableAdapterEntity.setShowDivider(false);
        disableAdapterEntity.setInterceptModeType(5);
        mListData.add(disableAdapterEntity);

        setting = getSharedPreferences("intercept_setting", Context.MODE_PRIVATE);
        // -100 means no mode has been saved yet; take the current one from the handler
        mFilterMode = setting.getInt("filter_mode", -100);
        // On first launch, if the handler reports mode 1, then 1 is stored and the blacklist row
        // is selected below.
        if (-100 == mFilterMode) {
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }
        // A saved code outside 0, 1, 2, 4 and 5 leaves every row unselected.
        switch (mFilterMode) {
        case 0:
            standardAdapterEntity.setRadioBtnIsSelected(true);
            break;
        case 1:
            blackListAdapterEntity.setRadioBtnIsSelected(true);
            break;
        case 2:
            whiteListAdapterEntity.setRadioBtnIsSelected(true);
            break;
        case 5:
            disableAdapterEntity.setRadioBtnIsSelected(true);
            break;
        case 4:
            contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * Static so that it can be called with any context. It counts the whitelist (type 0) by
     * fetching the whole list and taking its size. The dialog is shown only when the mode is 2 and
     * that count is 0.
     */
    public static void checkWhiteList(Context context, int mode) {
        if (mode == 2) {
            final AntiHarassHandler antiHarassHandler = AntiHarassHandler.getInstance(context);
            int whiteListCount = antiHarassHandler.getAllBlackWhiteListByType(0)
                    .size();
            if (whiteListCount == 0) {
                // "Later" only closes the dialog. "Add immediately" opens the list screen on group
                // 0 and then closes the dialog.
                new NewDialog.Builder(context)
                        .setTitle(R.string.setting_accept_white_only)
                        .setMessage(R.string.accept_white_only_note)
                        .setNegativeButton(R.string.later,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        d.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.add_immediately,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        context.startActivity(new Intent(context,
                                                ZTEBlackWhiteListActivity.class)
                                                .putExtra("extra_group", 0));
                                        d.dismiss();
                                    }
                                }).create().show();
            }
        }
    }
}
