/*
 * Hosts the privacy-space contacts, call-log and SMS pages in a three-page pager, in that fixed
 * order, and switches the action bar between a title bar and a select-all bar. Data changes reach
 * the pages in two steps. Broadcasts are turned into notifications on the shared model's observer.
 * This activity is registered as one of its observers and posts delayed handler messages that call
 * updateUI on one page or on all three. Menu items, back presses and page swipes act on whichever
 * fragment the pager shows, moving it between normal, delete and restore modes. Fragment instances
 * are saved and restored through the FragmentManager, so after recreation the list and the pager
 * refer to the same objects.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.MultiFuncViewPager;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 【模块】
 * 隐私空间
 * 
 * 【功能描述】
 * 联系人，短信和呼叫记录的FragmentActivity容器
 */
public class ContactsSmsCallLogFragmentActivity extends ZTEMiFavorFragmentActivity implements Observer{
    private final String TAG = "PrivacyCommTag";

    /**
     * Set in onCreate. Its current item is used as the index into pagersFragment by the menu, back
     * and option-menu code, so page positions must stay aligned with the list order.
     */
    private MultiFuncViewPager viewPager; 
    
    // 隐私空间中，联系人、呼叫记录，短信对应三个fragment
    private List<Fragment> pagersFragment = new ArrayList<Fragment>();
    
    /**
     * Read by onCreateOptionsMenu. setShowOptionMenu only changes the flag, so the menu reflects
     * it the next time the menu is built.
     */
    private boolean showOptionMenu = true;
    
    /**
     * Message codes for mUpdateAllUIHandler. The call-log and SMS codes map to the fixed list
     * positions 1 and 2.
     */
    private final int REFRESH_ALL_UI = 0;
    private final int REFRESH_CALLLOG_UI = 1;
    private final int REFRESH_SMS_UI = 2;

    /**
     * Permission set checked before any menu action. If it is not held, the menu item only starts
     * a permission request.
     */
    private String[] permissions = PrivacyFacade.COMMON_CONTACT_PERMS;
    
    /**
     * Receives select-all button clicks. It is set to the contacts page at start and rebound to
     * each page as it is selected, so the button acts on the visible list.
     */
    private OnAllBtnClickListener mAllBtnClickListener;
    
    /**
     * Runs on the main thread. Each refresh arrives 150 ms after the request made by update or
     * updateAllUI.
     */
    private android.os.Handler mUpdateAllUIHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // 刷新所有UI
            case REFRESH_ALL_UI:
                Log.d(TAG, "REFRESH_ALL_UI  delay refresh!");
                // Drops any full refreshes still queued, so a burst of requests within the delay
                // collapses. For example, three updateAllUI calls a few milliseconds apart lead to
                // one pass when the first message fires.
                mUpdateAllUIHandler.removeMessages(REFRESH_ALL_UI);
                
                // Every page must be a BasePrivacyFragment, since each element is cast without a
                // check.
                for (Fragment item : pagersFragment) {
                    BasePrivacyFragment fragment = (BasePrivacyFragment) item;
                    fragment.updateUI();
                }
                break;
            // 刷新呼叫记录UI
            case REFRESH_CALLLOG_UI:
                Log.d(TAG, "REFRESH_CALLLOG_UI  delay refresh!");
                
                // Index 1 is the call-log page, by the order fixed in onCreate. Unlike the full
                // refresh, queued duplicates are not removed here, so each request causes its own
                // refresh.
                BasePrivacyFragment fragment = (BasePrivacyFragment) pagersFragment.get(1);
                fragment.updateUI();                
                break;
            // 刷新短信UI
            case REFRESH_SMS_UI:
                Log.d(TAG, "REFRESH_SMS_UI  delay refresh!");
                
                // Index 2 is the SMS page.
                BasePrivacyFragment smsFragment = (BasePrivacyFragment) pagersFragment.get(2);
                smsFragment.updateUI();
                break;
            }
        }
    };
    
    /**
     * Registered in onCreate with a required permission, so only senders holding it are delivered.
     * It is unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The exit action closes this screen. The two change actions do not touch the pages
            // directly; they go through the model's observer, which in turn calls update on this
            // activity.
            if ("PRIVACY.EXIT_PRICACYSPACE_BROADCAST".equals(intent.getAction())) {
                finish();
            } else if("PRIVACY.CALLLOG_CHANGE_ACTION".equals(intent.getAction())){
                // The call-log notice carries the changed number from the extras. setChanged comes
                // first, because java.util.Observable skips notification unless the changed flag
                // is set.
                CommNotifyItem notifyItem = new CommNotifyItem(intent.getStringExtra("number"),"calllog");
                PrivacyModel.getInstance().getCommDataObserver().setChanged();
                PrivacyModel.getInstance().getCommDataObserver().notifyObservers(notifyItem);
            } else if("PRIVACY.SMS_CHANGE_ACTION".equals(intent.getAction())){
                // The SMS notice is built with an empty number.
                CommNotifyItem notifyItem = new CommNotifyItem("","sms");
                PrivacyModel.getInstance().getCommDataObserver().setChanged();
                PrivacyModel.getInstance().getCommDataObserver().notifyObservers(notifyItem);
            }
        }
    };
    
    /**
     * Callback for the select-all button. BasePrivacyFragment must implement it, since page
     * fragments are passed to setAllBtnClickListener.
     */
    public interface OnAllBtnClickListener{
        public void onAllBtnClick(View view, boolean isSelected);
    }

    /**
     * Picks the refresh by the string form of the argument. "sms" refreshes page 2 and "calllog"
     * page 1; anything else, including null, refreshes all three pages. Each refresh runs after
     * 150 ms.
     */
    @Override
    public void update(Observable observable, Object o) {
        Log.d(TAG, "update o="+o);
        if(o!=null && "sms".equals(o.toString())){
            mUpdateAllUIHandler.sendEmptyMessageDelayed(REFRESH_SMS_UI, 150);
        } else if(o!=null && "calllog".equals(o.toString())){
           mUpdateAllUIHandler.sendEmptyMessageDelayed(REFRESH_CALLLOG_UI, 150);
        } else{
            updateAllUI();
        } 
    }
    
    /**
     * Schedules a full refresh after 150 ms. The handler coalesces any further requests made
     * before it runs.
     */
    public void updateAllUI() {
        mUpdateAllUIHandler.sendEmptyMessageDelayed(REFRESH_ALL_UI, 150);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 隐私空间屏蔽截屏和录屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.privacy_host_layout);

        if (PrivacyFacade.getPrivateKey() == null) {
            finish();
        }
        
        // Builds the title bar and inflates the select-all bar once. This way mSelectedCountText
        // and mSelectAllBtn exist before any fragment can call setSelectCountTextView or
        // changeAllButtonUI.
        initActionBar();

        IntentFilter filter = new IntentFilter("PRIVACY.EXIT_PRICACYSPACE_BROADCAST");
        filter.addAction("PRIVACY.CALLLOG_CHANGE_ACTION");
        filter.addAction("PRIVACY.SMS_CHANGE_ACTION");
        // Registered on the application context, with senders required to hold the named
        // permission. onDestroy unregisters it from the same context.
        HeartyServiceApp.getDefault().registerReceiver(broadcastReceiver, filter,
                "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
        
        viewPager = (MultiFuncViewPager) findViewById(R.id.viewpager);
        
        viewPager.setCanSelectPage(true);
        // With three pages, a limit of 2 keeps every page's fragment attached whichever page is
        // shown, so background refreshes and mode changes reach live pages.
        viewPager.setOffscreenPageLimit(2);
        // 正常情况下
        if (savedInstanceState == null) {
            // The order contacts, call log, SMS fixes the indices 0, 1 and 2 used throughout. It
            // must match the order of the titles added below.
            ContactsFragment contactsFragment = new ContactsFragment();
            setAllBtnClickListener(contactsFragment);
            pagersFragment.add(contactsFragment);
            
            Fragment callLogFragment = new CallLogFragment();
            pagersFragment.add(callLogFragment);
            
            Fragment smsFragment = new SmsFragment();
            pagersFragment.add(smsFragment);
        } 
        // 异常情况下
        else {
            Log.d(TAG, "Activity is destroyed, but state is not null!");
            FragmentManager fm = getSupportFragmentManager();
            // Restore mirrors onSaveInstanceState, using the 1-based keys flag1 to flagN. The
            // fragments are taken from the FragmentManager, so the list holds the instances it
            // recreated rather than new ones.
            int count = savedInstanceState.getInt("FRAGMENT_COUNT");
            
            for (int i = 1; i <= count; i++) {
                String flag = "flag" + i;
                Fragment fragment = fm.getFragment(savedInstanceState, flag);
                pagersFragment.add(fragment);
            }
            
            // Index 0 must be the contacts page, as the cast assumes.
            setAllBtnClickListener((ContactsFragment)pagersFragment.get(0));
        }


        ArrayList<String> titles = new ArrayList<String>();

        titles.add(getString(R.string.contact));
        titles.add(getString(R.string.call_record));
        titles.add(getString(R.string.sms));

        // Titles are added in the same order as the fragments.
        viewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles));

        PagerSecond pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(viewPager);
        // The page-change listener is attached to the tab view bound to the pager, not set on the
        // pager itself.
        pagerSecond.setOnPageChangeListener(simpleOnPageChangeListener);

        // 联系人来源
       ContactType pageType = ContactType.FROM_PHONE_SIM;

        Intent it = getIntent();
        Bundle extras = it.getExtras();
        
        // 判断联系人列表显示在哪个fragment
        if(StringUtils.isObjNotNull(extras))// 带有参数进入时，按参数选中；参数为空则选中"通话记录"
        {
            // With extras, a select_tab extra is cast to ContactType, and when it is absent the
            // call-log tab is chosen. If the lookup or cast throws, pageType stays FROM_PHONE_SIM
            // and the contacts tab is shown.
            try {
                Object obj = extras.get("select_tab");
                
                if(StringUtils.isObjNotNull(obj)){
                    pageType = (ContactType) extras.get("select_tab");
                }else{
                    pageType = ContactType.FROM_CALLLOG;
                }
                
            } catch (NullPointerException e) {
                Log.d(TAG, "GET pageType = NULL");
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        else// 无参数进入时
        {
            // 有短信记录则默认选中"短信"
            if (PrivacyModel.getInstance().getMsgNumInPrivacy() > 0) {
                // Without extras the first non-empty list wins. For example, 0 messages and 3
                // call-log entries give FROM_CALLLOG, which is page 1.
                pageType = ContactType.FROM_SMS;
            } 
            // 无短信记录且有呼叫记录则默认选中"呼叫记录"
            else if (PrivacyModel.getInstance().getCallLogNumInPrivacy() > 0) {
                pageType = ContactType.FROM_CALLLOG;
            }
            // 否则选中"通讯录"
            else {
                pageType = ContactType.FROM_PHONE_SIM;
            }
        }

        // Applied only on a fresh start. After recreation the pager keeps the page it was on.
        if (savedInstanceState == null) {
            setCurrentItem(pageType);
        }
        
        // 注册数据观察者
        PrivacyModel.getInstance().getCommDataObserver().addObserver(this);
    }

    /**
     * Lets each page redraw its empty-state layout after a configuration change handled by the
     * activity itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Fragment fragement : pagersFragment) {
            BasePrivacyFragment fragment = (BasePrivacyFragment) fragement;
            fragment.updateEmptyLayout();
        }
    }
    
    /**
     * Stores the page count and each fragment under flag1, flag2 and so on through the
     * FragmentManager. onCreate reads them back with the same 1-based keys, so both loops must
     * change together.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        outState.putInt("FRAGMENT_COUNT", pagersFragment.size());
        int i = 0;
        for (Fragment fragment : pagersFragment) {
            i++;
            String flag = "flag" + i;
            fm.putFragment(outState, flag, fragment);
        }
    }
    
    /**
     * 根据界面类型，按需显示界面
     * 
     * @param pageType 界面类型
     */
    private void setCurrentItem(ContactType pageType) {
        // FROM_PHONE_SIM maps to page 0, FROM_CALLLOG to 1 and FROM_SMS to 2. Any other type
        // leaves the current page unchanged but is still logged.
        if(StringUtils.isObjNotNull(viewPager)){
            switch (pageType) {
            case FROM_PHONE_SIM:
                viewPager.setCurrentItem(0);
                break;
            case FROM_SMS:
                viewPager.setCurrentItem(2);
                break;
            case FROM_CALLLOG:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
            }
            
            Log.d(TAG, "pageType = " + pageType.toString());
        }
        else{
            Log.d(TAG, "viewPager is null!!!");
        }
    }

    /**
     * 初始化操作栏界面
     */
    protected void initActionBar() {
        // The first setDisplayOptions replaces all options with title only, and the masked second
        // call then adds home-as-up. Turning off the custom view also takes the select-all bar off
        // screen.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayShowCustomEnabled(false);
        
        // The bar is built only on the first call; later calls, such as from page changes and back
        // presses, reuse it.
        createSelectActionBarView();
    }

    // fill the action bar for select all
    private View mSelectAllActionBar;

    // select all
    private TextView mSelectedCountText;

    // select all button
    private View mSelectAllBtn;

    // 更新隐私空间menu view
    private View createSelectActionBarView() {
        // The bar is inflated once and kept for the activity's life.
        if (mSelectAllActionBar == null) {
            setupSelectActionBarView();
        }
        return mSelectAllActionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning to this screen can push the password screen on top
        // of it.
        if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            Intent intent = new Intent(this, PasswordSetting.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HeartyServiceApp.getDefault().unregisterReceiver(broadcastReceiver);

        // Pending refresh messages are removed so updateUI is not called on the pages after the
        // activity is gone.
        if (mUpdateAllUIHandler != null) {
            mUpdateAllUIHandler.removeMessages(REFRESH_ALL_UI);
            mUpdateAllUIHandler.removeMessages(REFRESH_CALLLOG_UI);
            mUpdateAllUIHandler.removeMessages(REFRESH_SMS_UI);
        }
        
        // 删除观察者
        PrivacyModel.getInstance().getCommDataObserver().deleteObserver(this);
    }

    /**
     * Zero shows the tap-to-select prompt. Any other count shows the number and the selected
     * label, so 3 gives "3 " followed by that string. The select-all bar must already be inflated
     * by initActionBar.
     */
    public void setSelectCountTextView(int selectCount) {
        if (selectCount == 0) {
            mSelectedCountText.setText(this.getResources().getString(R.string.tap_to_select));
        } else {
            mSelectedCountText.setText(Integer.toString(selectCount) + " "
                    + this.getResources().getString(R.string.apks_selected));
        }
    }

    /**
     * Lets a page sync the select-all button with its own selection.
     */
    public void changeAllButtonUI(boolean isAllSelected) {
        mSelectAllBtn.setSelected(isAllSelected);
    }

    // set up the select all view
    private void setupSelectActionBarView() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSelectAllActionBar = inflater.inflate(R.layout.select_all_actionbar_customview, null);

        if (mSelectAllActionBar != null) {
            mSelectedCountText = (TextView) mSelectAllActionBar.findViewById(R.id.custom_text);
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false); 

            // A click flips the button's selected state and passes the new state to the current
            // page's listener. With no listener set, the state is left as it is.
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAllBtnClickListener != null) {
                        if(mSelectAllBtn.isSelected()){
                            mSelectAllBtn.setSelected(false);
                            mAllBtnClickListener.onAllBtnClick(v, false);
                        }else{
                            mSelectAllBtn.setSelected(true);
                            mAllBtnClickListener.onAllBtnClick(v, true);
                        }
                        
                    }
                }
            });

            // The bar's back arrow goes through onBackPressed, so it leaves delete or restore mode
            // before closing the screen.
            View backButton = mSelectAllActionBar.findViewById(R.id.actionbar_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });
        }

    }

    /** Select mode shows the select-all bar, with the count already set; otherwise the title bar. */
    public void setActionBarVisibility(boolean selectMode) {
        // Select mode replaces the display options with custom view only, which hides the title.
        // Leaving it rebuilds the title bar through initActionBar.
        if (selectMode) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(mSelectAllActionBar);
        } else {
            initActionBar();
        }
    }

    /**
     * Uses GONE, so the tab strip's space is given back to the layout.
     */
    public void setTabIndicatorVisibility(boolean visible) {
        findViewById(R.id.title_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches to the select-all bar and sets its count. The menu handler calls it with 0 when
     * entering delete or restore mode.
     */
    public void changeActionBarToSelectAll(int selectedCount) {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mSelectAllActionBar);

        setSelectCountTextView(selectedCount);
    }
    
    private void setAllBtnClickListener(OnAllBtnClickListener allBtnClickListener){
        mAllBtnClickListener = allBtnClickListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Acts on the fragment of the page shown, found by pager position.
        BasePrivacyFragment privacyFragment = (BasePrivacyFragment) pagersFragment.get(viewPager.getCurrentItem());
        ContactType contactsType = null;
        // Unknown ids leave contactsType null, so only the base handling runs.
        switch (item.getItemId()) {
            case R.id.contacts_menu:
                contactsType = ContactType.FROM_PHONE_SIM;
                break;
            case R.id.sms_menu:
                contactsType = ContactType.FROM_SMS;
                break;
            case R.id.calllog_menu:
                contactsType = ContactType.FROM_CALLLOG;
                break;
            case R.id.new_contact_menu:
                contactsType = ContactType.NEW_CONTACT;
                break;
            case R.id.contacts_delete:
                contactsType = ContactType.DELETE_CONTACT;
                break;
            case R.id.restore_bulk:
                contactsType = ContactType.RECOVERY_CONTACT;
                break;
            default:
                break;
        }

        if(contactsType!=null){
            // 有权限的情况下
            if (hasPermissions(permissions)) {
                // Delete and restore put up the select-all bar with a count of 0 and switch the
                // page into the mode named by the comments below.
                if(contactsType == ContactType.DELETE_CONTACT){
                    
                    changeActionBarToSelectAll(0);
                    // 删除模式
                    privacyFragment.modifyModel(4674);
                }
                else if(contactsType == ContactType.RECOVERY_CONTACT){
                    
                    changeActionBarToSelectAll(0);
                    // 恢复模式
                    privacyFragment.modifyModel(4675);
                }
                else if(contactsType == ContactType.NEW_CONTACT){
                    
                    privacyFragment.createNewContactDlg(this);
                }
                else{
                    //如果为联系人，多个电话号码
                    if(contactsType == ContactType.FROM_PHONE_SIM){
                        // On the contacts item, if getMultiPhones reports true the method returns
                        // at once and no selection screen starts.
                        if(privacyFragment.getMultiPhones()){
                            
                            return true;
                        }
                    }
                    
                    // The other list types open the selection screen by an implicit action.
                    // select_from carries the enum name, for example "FROM_SMS".
                    Intent intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT");
                    intent.putExtra("select_from",contactsType.name());
                    startActivity(intent);
                }
            } else {
                //此处为申请权限操作
                checkMyPermissions(permissions);
            }
        }

        // The base handler still runs for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void doWhileAfterRequestSuccess() {
        PrivacyFacade.notifyBackProgress(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the flag off, the menu is cleared instead of inflated.
        if(showOptionMenu){
            getMenuInflater().inflate(R.menu.contact_add_menu, menu);

            final BasePrivacyFragment privacyFragment = (BasePrivacyFragment) pagersFragment.get(viewPager.getCurrentItem());

            boolean hasData = false;

            Log.d(TAG, "viewPageItem=" + viewPager.getCurrentItem() + " count=" + privacyFragment.getListItemCount());
            // The other_items entry is shown only when the current page has at least one item; a
            // count of 0 hides it.
            if (privacyFragment.getListItemCount() > 0) {
                hasData = true;
            }

            if (hasData) {
                menu.findItem(R.id.other_items).setVisible(true);
            } else {
                menu.findItem(R.id.other_items).setVisible(false);
            }
        } else{//隐藏menu
            menu.clear();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    public void setShowOptionMenu(boolean isShow){
        this.showOptionMenu = isShow;
    }

    @Override
    public void onBackPressed() {
        // Back from delete or restore mode restores the title bar and the normal mode. In normal
        // mode it closes the screen.
        BasePrivacyFragment privacyFragment = (BasePrivacyFragment) pagersFragment.get(viewPager.getCurrentItem());

        // 删除或恢复模式下返回普通模式
        if (privacyFragment.getCurrentMode() == 4674 || privacyFragment.getCurrentMode() == 4675) {
            initActionBar();
            privacyFragment.modifyModel(4673);
        } else {
            finish();
        }
    }
    
    /**
     * Resets modes and clears selections as the user selects or drags between pages.
     */
    ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        public void onPageSelected(int position) {
            // Selecting a page rebinds the select-all listener to it, restores the title bar and
            // sets the page to normal mode. Any delete or restore mode therefore ends on a tab
            // change.
            BasePrivacyFragment privacyFragment = (BasePrivacyFragment) pagersFragment.get(position);

            Log.d(TAG, "onPageSelected position="+position);
            
            setAllBtnClickListener(privacyFragment);
            initActionBar();
            privacyFragment.modifyModel(4673);
            
        };
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair. Dragging right from the start page
            // gives position equal to mStartScrollPosition; dragging left gives the page before
            // it.
            BasePrivacyFragment privacyFragment = (BasePrivacyFragment) pagersFragment.get(position);
            
            // 普通模式
            if (privacyFragment.getCurrentMode() == 4673) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                
                // While the select-all bar is visible, two cases clear the starting page's
                // selections: dragging right past 0.6, or dragging left until the offset falls
                // under 0.4. For example, starting on page 1 and dragging left to position 0 at
                // offset 0.3 clears page 1. This only runs when the page at position is in normal
                // mode.
                if(position == mStartScrollPosition){
                    if(positionOffset > 0.6){
                        if(mSelectAllActionBar.getVisibility() == View.VISIBLE){
                            BasePrivacyFragment curFragment = (BasePrivacyFragment) pagersFragment.get(mStartScrollPosition);
                            // 取消所有选中状态信息
                            curFragment.clearSelectedListViewItem();
                            
                        }
                    }
                }else{
                    if(positionOffset < 0.4){
                        if(mSelectAllActionBar.getVisibility() == View.VISIBLE){
                            BasePrivacyFragment curFragment = (BasePrivacyFragment) pagersFragment.get(mStartScrollPosition);
                            // 取消所有选中状态信息
                            curFragment.clearSelectedListViewItem();
                            
                        }
                    }
                }
            }
        };
        
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // The start page is recorded when dragging begins, before onPageScrolled compares
            // against it.
            if(state == ViewPager.SCROLL_STATE_DRAGGING){
                mStartScrollPosition = viewPager.getCurrentItem();
            }
        };
    };
    
    /**
     * Page shown when the current drag started; it is 0 until the first drag.
     */
    private int mStartScrollPosition;

    /**
     * Gives fragments access to the pager.
     */
    public MultiFuncViewPager getViewPager() {
        return viewPager;
    }
    
}
