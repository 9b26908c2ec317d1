/*
 * Runs the privacy space home screen. It shows a grid of category tiles, and an action-bar add
 * dialog whose tiles open pickers for contacts, messages, pictures, videos and files. onCreate
 * picks a portrait or landscape layout, builds both tile lists in initGrid, registers a
 * storage-media receiver, asks for storage permission and may prompt for a backup;
 * onConfigurationChanged rebuilds the same lists for the new layout. The call-log and message
 * tiles show counts taken from PrivacyModel, refreshed on resume and after rotation. Opening the
 * add dialog needs the addItemPermissions set first, and mPendingAddDlg carries that request until
 * doWhileAfterRequestSuccess runs; a contact pick comes back through onActivityResult, which hands
 * the numbers to PrivacyFacade for import.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.ui.PasswordMainActivity;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ClassName:MainPrivacyActivity 每个分组的界面列表功能实现类
 * 
 **/
public class MainPrivacyActivity extends AbstractPrivacyActivity {
    private static final String TAG = "PrivacyCommTag";
    /**
     * Request code for the contact picker; onActivityResult matches it before reading the returned
     * numbers.
     */
    private static final int FROM_CONTACT = 1;
    /**
     * 通话记录和短信分组在列表中的位置
     */
    private static final int CALL_LOG_GRID_ITEM_POSITION = 0;
    /**
     * Used only by updateCallLogAndSMSGridItem, which writes counts into mItems at indexes 0 and
     * 1; initGrid puts the call and message tiles at those indexes only when
     * isShowPrivacyTelephone returns true.
     */
    private static final int SMS_GRID_ITEM_POSITION = 1;
    /**
     * 点击用户选择图片
     */
    public static final int USER_CHOOSE_PICTURE = 0;
    /**
     * 点击用户选择视频
     */
    public static final int USER_CHOOSE_VIDEO = 1;
    /**
     * 点击用户选择图片或者视频
     */
    public static final int USER_CHOOSE_PICTURE_AND_VIDEO = 2;

    /**
     * 点击用户添加图片
     */
    public static final int USER_ADD_PICTURE = 3;

    /**
     * 点击用户添加视频
     */
    public static final int USER_ADD_VIDEO = 4;

    /**
     * One tile of the add dialog; titleNameId is both its label and the key goToAddGridItem
     * switches on, so every add tile needs a distinct string resource.
     */
    public class AddGridItem {
        public int imageId;
        public int titleNameId;
        public int bgColorId;

        public AddGridItem(int imageId, int titleNameId, int bgColorId) {
            this.imageId = imageId;
            this.titleNameId = titleNameId;
            this.bgColorId = bgColorId;
        }

    }

    /**
     * One tile of the main grid; it holds resolved strings instead of resource ids, so numStr can
     * later be replaced with a count string.
     */
    public class MainGridItem {
        public int imageId;
        public int layoutBgId;
        public String titleNameStr;
        public String numStr;
        public int bgColorId;

        public MainGridItem(int imageId, int titleNameId, int numId, int bgColorId, int layoutBgId) {
            this(imageId, titleNameId, numId, bgColorId);
            this.layoutBgId = layoutBgId;
        }

        /**
         * Resolves the title and count resources at construction through getContext(), so items
         * must be built while the activity has a context, as initGrid does from onCreate and
         * onConfigurationChanged.
         */
        private MainGridItem(int imageId, int titleNameId, int numId, int bgColorId) {
            this.imageId = imageId;
            this.titleNameStr = getContext().getString(titleNameId);
            this.numStr = getContext().getString(numId);
            this.bgColorId = bgColorId;
        }
    }

    /**
     * Registered in initScan during onCreate and unregistered in onDestroy, one registration per
     * activity instance.
     */
    private ScanSdFilesReceiver scanReceiver = null;
    /**
     * Reused across initGrid calls and cleared each time, so a rotation rebuilds the list instead
     * of appending a second copy of the tiles.
     */
    private List<MainGridItem> mItems;
    private MainGridAdapter mMainGridAdapter;
    private MainAddGridAdapter mMainAddGridAdapter;
    private GridView gridView;
    /**
     * True for any orientation other than portrait (Configuration.ORIENTATION_PORTRAIT is 1),
     * including undefined; it picks the layout and is passed to MainAddGridAdapter.
     */
    private Boolean mIslandscape;
    /**
     * Last add dialog shown, kept so that rotation and goToAddGridItem can close it.
     */
    private AlertDialog addDialog;
    /**
     * The same list object backs mMainAddGridAdapter and is indexed by the dialog's click handler,
     * so a clicked position finds the item at that place in the list.
     */
    private List<AddGridItem> addGridItems;
    /**
     * Set when the add menu had to request permissions; doWhileAfterRequestSuccess clears it and
     * opens the dialog.
     */
    private boolean mPendingAddDlg = false;

    /**
     * Storage permissions checked on create; onResume closes the screen if a permission dialog was
     * shown and any of these is still missing.
     */
    private String[] permissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" };

    /**
     * All of these must be held before the add dialog opens, because its tiles reach messages,
     * call logs, contacts and storage.
     */
    private String[] addItemPermissions = new String[] {
            "android.permission.READ_SMS",
            "android.permission.WRITE_SMS",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.READ_CALL_LOG",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ZTE_WRITE_MSG" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything not equal to 1 (portrait) counts as landscape, for example 2, and selects the
        // land layout.
        this.mIslandscape = (getResources().getConfiguration().orientation != 1);
        setContentView(mIslandscape.booleanValue() ? R.layout.main_privacy_protect_land
                : R.layout.main_privacy_protect_port);

        // The action bar title prefers the name from PrivacyFacade and falls back to the generic
        // privacy string when that name has no text.
        String privacyName = PrivacyFacade.getEnterName();
        if (!StringUtils.hasText(privacyName)) {
            privacyName = getString(R.string.privacy_protect);
        }

        initActionBar(privacyName, null);
        // 初始化界面列表
        initGrid();
        // 初始化grid事件
        initGridEvent();
        // 初始化SD卡下文件扫描receiver
        initScan();

        // The fingerprint flag is checked only when PrivacyFacade says a tip is needed.
        if (PrivacyFacade.needTipFingerPrint()) {
            PrivacyFacade.checkFingerPrintFlag(this, 2);
        }

        // 校验存储权限
        checkMyPermissions(permissions);

        // A false or never-written "privacy_bg_process" flag triggers this block: the max handled
        // message and call IDs are stored first, then the background is notified and the privacy
        // space is initialised. It runs on every create while the flag reads false.
        if (!SettingUtils.getSharedPreferences("privacy_settings")
                .getBoolean("privacy_bg_process", false)) {
            Log.d(TAG, "It's enter HS main activity"
                    + " but set pass at AddPrivacyActivity, so notify background!");
            // 恢复最大ID值 Begin
            PrivacyHelper.updateMaxHandledSmsId();
            PrivacyHelper.updateMaxHandledCallId();
            // 恢复最大ID值 End
            PrivacyFacade.notifyBackProgress(false);
            PrivacyFacade.initPrivacySpace(false);
            Log.d(TAG, "password init success...");
        }

        // May show a backup prompt or reset the backup schedule; see checkIsNeedBackup.
        checkIsNeedBackup();

        // Sends one analytics event per create, with function_name "Private" and path "Optimize".
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "Private");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mIslandscape = (getResources().getConfiguration().orientation != 1);
        // setContentView replaces every view, so initGrid must look up the new GridView and bind
        // fresh adapters, because the old grid is no longer on screen.
        setContentView(mIslandscape.booleanValue() ? R.layout.main_privacy_protect_land
                : R.layout.main_privacy_protect_port);
        // 横竖屏转换，重新加载界面列表以及重新初始化grid事件
        initGrid();
        initGridEvent();

        // An open add dialog still uses the old adapter built with the previous orientation flag,
        // so it is closed and opened again with the new one; createAddDlg repeats the permission
        // check.
        if (StringUtils.isObjNotNull(addDialog) && addDialog.isShowing()) {
            addDialog.dismiss();
            createAddDlg();
        }
        // The rebuilt items carry the empty string as their count, so the counts are written
        // again.
        updateCallLogAndSMSGridItem();

        Log.d(TAG, "On ConfigurationChanged.");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // hasRequestFrmPermissionDialog comes from the base class; when it is set, still-missing
        // storage permissions close the screen, and otherwise the flag is cleared so later resumes
        // skip this check.
        if (hasRequestFrmPermissionDialog) {
            if (hasUnGrantedPermissions(permissions)) {
                finish();
                return;
            } else {
                hasRequestFrmPermissionDialog = false;
            }
        }

        String privacyName = PrivacyFacade.getEnterName();
        if (StringUtils.hasText(privacyName)) {
            getActionBar().setTitle(privacyName);
        }
        // hidden navigation ease mode
        int easeModeTemp = Settings.System.getInt(getContentResolver(),
                "ease_mode", 0);
        Settings.System.getInt(getContentResolver(),
                "navigation_type", 1);
        // Starts true and only the height test can clear it; if reading the display metrics
        // throws, the check counts as passed.
        boolean onlyNaviButton = true;
        try {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // For example, heightPixels 2160 keeps it true and 2340 makes it false.
            onlyNaviButton &= (displayMetrics.heightPixels <= 2200);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // In ease mode ("ease_mode" equal to 1) on such a screen, the grid is fixed at 1576 pixels
        // high and the banner at 1000 pixels; each view is skipped when it is null.
        if (easeModeTemp == 1 && onlyNaviButton) {
            if (gridView != null) {
                RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) gridView
                        .getLayoutParams();
                gridLayoutParams.height = 1576;
                gridView.setLayoutParams(gridLayoutParams);
            }
            RelativeLayout banner_layout = (RelativeLayout) findViewById(R.id.privacy_banner_layout);
            if (banner_layout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner_layout
                        .getLayoutParams();
                layoutParams.height = 1000;
                banner_layout.setLayoutParams(layoutParams);
            }
        }
        // Rebuilds the action bar menu, then refreshes the counts, which may have changed while
        // another screen was in front.
        invalidateOptionsMenu();
        updateCallLogAndSMSGridItem();
    }

    @Override
    public void doWhileAfterRequestFailure() {
        finish();
    }

    /**
     * 初始化SD卡下文件扫描receiver
     */
    private void initScan() {
        /* SD卡卸载、移除等状态变化的Intent过滤器 */
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);

        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);

        // Media broadcasts carry a file: data URI, and a filter without a data scheme would not
        // match intents that carry data, so the scheme is needed for the receiver to fire.
        intentFilter.addDataScheme("file");
        /* 注册receiver */
        scanReceiver = new ScanSdFilesReceiver();
        // Registered on this activity, so it has to be unregistered in onDestroy before super
        // runs.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // After the receiver is removed, shared model state is cleared: the SMS send map, shared
        // files, and the two ignore maps reached through the PrivacyModel class, which outlive
        // this instance.
        unregisterReceiver(scanReceiver);
        PrivacyModel.getInstance().clearSmsSendMap();
        PrivacyModel.getInstance().deleteSharedFiles();
        PrivacyModel.IGNORE_SMS_MAP.clear();
        PrivacyModel.IGNORE_CALL_LOG_MAP.clear();
        super.onDestroy();
    }

    /**
     * 初始化grid界面，隐私记录，口令
     * 
     */
    private void initGrid() {
        // Looked up on every call because onConfigurationChanged installs a new layout first.
        gridView = (GridView) findViewById(R.id.main_privacy_grid);

        // Creates each list on first use only and clears it afterwards, keeping the same list
        // objects for the life of the activity.
        if (!StringUtils.isObjNotNull(this.mItems)) {
            this.mItems = new ArrayList<MainGridItem>();
        }
        mItems.clear();
        if (!StringUtils.isObjNotNull(this.addGridItems)) {
            this.addGridItems = new ArrayList<AddGridItem>();
        }
        addGridItems.clear();
        // Decides both the column count and which tiles exist. With phone data there are 6 main
        // tiles in 3 columns and 6 add tiles; without it there are 4 main tiles in 2 columns and 3
        // add tiles.
        boolean isShowPrivacyTelephone = isShowPrivacyTelephone();
        gridView.setNumColumns(isShowPrivacyTelephone ? 3 : 2);
        // 电话本，短信 页签，有隐私电话有入口，显示此两项
        if (isShowPrivacyTelephone) {
            // The count text starts as the empty string, and updateCallLogAndSMSGridItem fills it
            // in later.
            mItems.add(new MainGridItem(R.drawable.privacy_call,
                    R.string.main_privacy_group_phone,
                    R.string.empty,
                    R.color.privacy_call_full_color,
                    R.drawable.privacy_grid_selector_call));
            mItems.add(new MainGridItem(R.drawable.privacy_sms,
                    R.string.main_privacy_group_sms,
                    R.string.empty,
                    R.color.privacy_text_sms_color,
                    R.drawable.privacy_grid_selector_sms));
        }
        mItems.add(new MainGridItem(R.drawable.privacy_image,
                R.string.main_privacy_group_image,
                R.string.empty,
                R.color.privacy_image_color,
                R.drawable.privacy_grid_selector_image));

        mItems.add(new MainGridItem(R.drawable.privacy_video,
                R.string.main_privacy_group_video,
                R.string.empty,
                R.color.prvacy_video_cam_color,
                R.drawable.privacy_grid_selector_video));
        mItems.add(new MainGridItem(R.drawable.privacy_file,
                R.string.main_privacy_group_file,
                R.string.empty,
                R.color.privacy_insert_drive_file_color,
                R.drawable.privacy_grid_selector_files));

        mItems.add(new MainGridItem(R.drawable.privacy_password,
                R.string.main_privacy_group_password,
                R.string.empty,
                R.color.privacy_password_protection_color,
                R.drawable.privacy_grid_selector_protector));

        // A new adapter each call, bound to the grid just found.
        mMainGridAdapter = new MainGridAdapter(this, gridView, mItems);
        gridView.setAdapter(mMainGridAdapter);

        if (isShowPrivacyTelephone) {
            addGridItems.add(new AddGridItem(R.drawable.person,
                    R.string.privacy_add_group_contact, R.color.privacy_call_full_color));
            addGridItems.add(new AddGridItem(R.drawable.person_add,
                    R.string.privacy_add_group_new_contact, R.color.privacy_call_full_color));
            addGridItems.add(new AddGridItem(R.drawable.textsms,
                    R.string.privacy_add_group_sms, R.color.privacy_text_sms_color));
        }
        addGridItems.add(new AddGridItem(R.drawable.image,
                R.string.privacy_add_group_image, R.color.privacy_image_color));
        addGridItems.add(new AddGridItem(R.drawable.videocam,
                R.string.privacy_add_group_video, R.color.prvacy_video_cam_color));
        addGridItems.add(new AddGridItem(R.drawable.insert_drive_file,
                R.string.privacy_add_group_file, R.color.privacy_insert_drive_file_color));

        // Built here but attached only when showAdDialog inflates a dialog; it keeps the
        // orientation flag it had when it was built.
        mMainAddGridAdapter = new MainAddGridAdapter(this, addGridItems, mIslandscape);

        Log.d(TAG, "initGrid");
    }

    /**
     * 判断后台是否有隐私电话相关数据，决定 电话本、短信 页签 是否显示
     * 
     * @return 有隐私电话相关数据时返回true
     */
    private boolean isShowPrivacyTelephone() {
        // Reads four counts from the privacy database, kinds 0 to 3, and returns true if any of
        // them is non-zero; for example, counts 0, 0, 1, 0 give true.
        PrivacySQLiteOpenHelper dbHelper = PrivacyModel.getInstance().getPrivacySQLiteOpenHelper();
        long nCallLog = dbHelper.getPrivacyTelephoneCount(1);
        long nContact = dbHelper.getPrivacyTelephoneCount(0);
        long nMMS = dbHelper.getPrivacyTelephoneCount(2);
        long nPhoneNumData = dbHelper
                .getPrivacyTelephoneCount(3);
        Log.d(TAG, "isShowPrivacyTelephone: phoneNumDataCount = " + nPhoneNumData);
        if (nContact != 0 || nCallLog != 0 || nMMS != 0 || nPhoneNumData != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void initGridEvent() {
        gridView.setOnItemClickListener(null);
        Log.d(TAG, "initGridEvent");
    }

    /**
     * 更新通话记录和短信分组里面显示隐私通话记录和短信的条数
     */
    private void updateCallLogAndSMSGridItem() {
        // Skips and logs when the list is null or empty; otherwise it writes into indexes 0 and 1.
        if (!StringUtils.isObjNotNull(mItems) || mItems != null && mItems.size() <= 0) {
            Log.v(TAG, "update CallLog And SMS Grid Item FAIL!!"
                    + " mItems is null or mItems = 0");
        } else {
            String callLogNumStr = "";
            // A zero count shows the empty string resource and any other count shows its decimal
            // text, so 12 private call logs give "12".
            if (PrivacyModel.getInstance().getCallLogNumInPrivacy() == 0) {
                callLogNumStr = getContext().getString(R.string.empty);
            } else {
                int callLogNum = PrivacyModel.getInstance().getCallLogNumInPrivacy();
                callLogNumStr = String.valueOf(callLogNum);
            }

            String smsNumStr = "";
            if (PrivacyModel.getInstance().getMsgNumInPrivacy() == 0) {
                smsNumStr = getContext().getString(R.string.empty);
            } else {
                int smsNum = PrivacyModel.getInstance().getMsgNumInPrivacy();
                smsNumStr = String.valueOf(smsNum);
            }
            Log.v(TAG, "update CallLog And SMS Grid Item." + " smsNumStr = " + smsNumStr
                    + "callLogNumStr = " + callLogNumStr);
            // Index or adapter errors are caught and logged, so a refresh from onResume or
            // rotation cannot throw out of those callbacks.
            try {
                mItems.get(CALL_LOG_GRID_ITEM_POSITION).numStr = callLogNumStr;
                mItems.get(SMS_GRID_ITEM_POSITION).numStr = smsNumStr;
                mMainGridAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.privacy_menu, menu);

        // Returns the base result, which decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays true for the two ids handled here, marking the event consumed; other ids go
        // to the base class.
        boolean result = true;
        int id = item.getItemId();
        Intent intent = null;

        switch (id) {
            case R.id.privacy_add:
                createAddDlg();
                break;
            case R.id.privacy_setting:
                intent = new Intent(this, PrivacySettingActivity.class);
                StandardInterfaceUtils.startActivitySafe(this, intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void createAddDlg() {
        // With every add permission granted the dialog opens at once; otherwise mPendingAddDlg is
        // set and the request starts, so the dialog opens later from doWhileAfterRequestSuccess.
        if (hasPermissions(addItemPermissions)) {
            showAdDialog();
        } else {
            mPendingAddDlg = true;
            checkMyPermissions(addItemPermissions);
        }
    }

    private void showAdDialog() {
        LayoutInflater inflater = LayoutInflater.from(MainPrivacyActivity.this);
        // A new dialog view is inflated each time with no parent, while the tile adapter is shared
        // with earlier dialogs.
        View addView = inflater.inflate(R.layout.privacy_add_grid_dialog, null);

        GridView addGirdView = (GridView) addView.findViewById(R.id.privacy_add_gridView);
        addGirdView.setAdapter(mMainAddGridAdapter);

        addGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used as an index into addGridItems, and that item's
                // title id becomes the action key for goToAddGridItem.
                goToAddGridItem(addGridItems.get(position).titleNameId);
            }
        });

        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(MainPrivacyActivity.this);
        dlgBuilder.setTitle(getString(R.string.privacy_add));
        dlgBuilder.setView(addView);
        // Stored so that rotation and goToAddGridItem can close it; a tap outside the dialog also
        // cancels it.
        addDialog = dlgBuilder.show();
        addDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void doWhileAfterRequestSuccess() {
        // A granted request notifies the background and, when it came from the add menu, opens
        // the add dialog. A refused one (doWhileAfterRequestFailure) closes the screen.
        PrivacyFacade.notifyBackProgress(false);
        if (mPendingAddDlg) {
            mPendingAddDlg = false;
            showAdDialog();
        }
    }

    /**
     * Maps a tile's string resource id to an intent. Cases that only show a toast or open a dialog
     * leave intent null, so nothing is started. The add dialog is closed in every case before any
     * launch.
     */
    private void goToAddGridItem(Integer index) {
        Intent intent = null;
        switch (index.intValue()) {
            case R.string.privacy_add_group_contact:
                intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
                // The picker intent is also handed to PrivacyFacade.setOutIntent before launch, as
                // the fallback below and the backup launches do.
                PrivacyFacade.setOutIntent(intent);
                break;
            case R.string.privacy_add_group_new_contact:
                // Opens a dialog directly and leaves intent null, so only the add dialog is closed
                // below.
                PrivacyHelper.createNewContactDlg(this);
                break;
            case R.string.privacy_add_group_sms:
                intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT");
                intent.putExtra("select_from", ContactType.FROM_SMS.name());
                break;
            case R.string.privacy_add_group_image:
                // Image, video and file share this gate: without encryption support a toast is
                // shown, and when SysInfo.checkCanStartActivity returns false nothing is started
                // and no toast appears.
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent();
                        intent.setClass(this, PrivacyGallaryBucketActivity.class);
                        intent.putExtra("user_choose_type", USER_ADD_PICTURE);
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.privacy_add_group_video:
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent();
                        intent.setClass(this, PrivacyGallaryBucketActivity.class);
                        intent.putExtra("user_choose_type", USER_ADD_VIDEO);
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.privacy_add_group_file:
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent();
                        // With an external card, AddGroupFileActivity is opened; without one, an
                        // implicit browse action is restricted to this app's own package and sent
                        // with open_dir 0.
                        if (SDUtils.getExternalSD() != null) {
                            intent.setClass(this, AddGroupFileActivity.class);
                        } else {
                            intent.putExtra("open_dir", 0);
                            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                            intent.setAction("intent.action.startActivity.ROOT_SD_BROWSE");
                        }
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        if (StringUtils.isObjNotNull(addDialog) && addDialog.isShowing()) {
            addDialog.dismiss();
        }

        if (StringUtils.isObjNotNull(intent)) {
            // Only the contact entry needs a result. If its custom picker action cannot start, the
            // platform ACTION_PICK over phone rows is tried with the same request code, and a
            // second failure is only logged.
            if (index.intValue() == R.string.privacy_add_group_contact) {
                try {
                    startActivityForResult(intent, FROM_CONTACT);
                } catch (Exception e) {
                    Log.e(TAG, "ActivityNotFoundException e=" + e.getMessage());
                    try {
                        intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        PrivacyFacade.setOutIntent(intent);
                        startActivityForResult(intent, FROM_CONTACT);
                    } catch (Exception ex) {
                        Log.e(TAG, "ActivityNotFoundException ex=" + ex.getMessage());
                    }
                }
            } else {
                // Other entries need no result, so they start without a request code.
                startActivity(intent);
            }
        }
    }

    /**
     * Maps a drawable id to a category screen. The call tile opens the combined contacts, messages
     * and call log screen on the call log tab when any private call logs exist, otherwise on the
     * phone/SIM tab; the message tile opens the message tab. Picture and video share one action,
     * told apart by user_choose_type and gated like the add entries; an unmatched id starts
     * nothing.
     */
    private void goToMainGridItem(Integer imgId) {
        Intent intent = null;
        switch (imgId.intValue()) {
            case R.drawable.call_full:
                intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG");
                Bundle bundle = new Bundle();
                if (PrivacyModel.getInstance().getCallLogNumInPrivacy() > 0) {
                    bundle.putSerializable("select_tab", ContactType.FROM_CALLLOG);
                } else {
                    bundle.putSerializable("select_tab", ContactType.FROM_PHONE_SIM);
                }
                intent.putExtras(bundle);
                break;
            case R.drawable.textsms:
                intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG");
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("select_tab", ContactType.FROM_SMS);
                intent.putExtras(bundle1);
                break;
            case R.drawable.image:
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent(
                                "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_CAMERA_VIDEO");
                        intent.putExtra("user_choose_type",
                                USER_CHOOSE_PICTURE);
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.drawable.videocam:
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent(
                                "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_CAMERA_VIDEO");
                        intent.putExtra("user_choose_type",
                                USER_CHOOSE_VIDEO);
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.drawable.insert_drive_file:
                if (PrivacyHelper.isCanEncry()) {
                    if (SysInfo.checkCanStartActivity()) {
                        intent = new Intent(
                                "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_OTHER_FILES");
                    }
                } else {
                    Toast.makeText(getContext(),
                            R.string.zyt_chip_is_abnormal,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.drawable.banner_password_protection:
                intent = new Intent(getContext(), PasswordMainActivity.class);
                break;
            default:
                break;
        }
        if (StringUtils.isObjNotNull(intent)) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null result data means there is nothing to import, so the result is ignored.
        if (data != null) {
            switch (requestCode) {
                case FROM_CONTACT:
                    ArrayList<String> pNumbers = new ArrayList<String>();
                    // ids may be null when the picker does not send "contacts_id"; it is passed on
                    // unchanged.
                    String[] ids = data.getStringArrayExtra("contacts_id");

                    // A missing "numbers_array" extra reads as false, so a plain pick result, such
                    // as one from the ACTION_PICK fallback, takes the query branch and reads only
                    // the first row's number.
                    if (data.getBooleanExtra("numbers_array", false)) {
                        String[] numbers = data
                                .getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
                        if (StringUtils.hasChildren(numbers)) {
                            Collections.addAll(pNumbers, numbers);
                        }
                    } else {
                        Uri uri = data.getData();
                        Cursor cursor = null;
                        try {
                            cursor = getContext().getContentResolver().query(uri, null, null, null,
                                    null);
                            // An empty or null cursor adds nothing; a query exception is logged,
                            // and the finally block still closes the cursor.
                            if (cursor != null && cursor.moveToFirst()) {
                                int numberFieldColumnIndex = cursor
                                        .getColumnIndex(CommonDataKinds.Phone.NUMBER);
                                String number = cursor.getString(numberFieldColumnIndex);
                                pNumbers.add(number);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult e=" + e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Runs even when pNumbers is empty, for example after a failed query.
                    PrivacyFacade.importPrivacyNumbers(this.getContext(), pNumbers, ids);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fires on any of the seven media actions registered in initScan and calls
     * PrivacyHelper.sendExitPrivacyImageVideoFileBroadcast; any other action is ignored.
     */
    private class ScanSdFilesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SHARED.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_NOFS.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)
                    || Intent.ACTION_MEDIA_EJECT.equals(action)) {
                PrivacyHelper.sendExitPrivacyImageVideoFileBroadcast();
            }
        }

    }

    /**
     * Decides whether to prompt for a backup. The prompt shows only when the stored last time is
     * valid, the next time has passed, the notification is enabled and the model has content; for
     * example, a next time of yesterday, enabled, with content, shows the dialog.
     */
    private void checkIsNeedBackup() {
        long lastBackupTime = PrivacyFacade.getLastBackupTime();
        long currentTime = System.currentTimeMillis();
        // A negative last time, or one later than now (as after a clock change), is treated as
        // invalid: both times are reset through initBackupTime and no prompt shows.
        if (lastBackupTime < 0 || lastBackupTime > currentTime) {
            initBackupTime();
        } else if (PrivacyFacade.getNextBackupTime() >= System.currentTimeMillis()
                || !PrivacyFacade.isEnableBackupNotification()) {
            return;
        } else if (!PrivacyModel.getInstance().hasContent4Backup()) {
            Log.v(TAG, "Has no datas to backup!");
            return;
        } else {
            String tip = getString(R.string.backup_tip);
            String message = getString(R.string.backup_tip_message);
            new AlertDialog.Builder(MainPrivacyActivity.this).setTitle(tip).setMessage(message)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            "com.talletia.backup.action.privacy");
                                    // First tries the backup activity in its own package.
                                    // resolveActivity with MATCH_DEFAULT_ONLY returns null when no
                                    // activity there handles the action, and then the same action
                                    // and extra are sent to a second package.
                                    intent.setPackage("com.talletia.backup.mmi");
                                    PackageManager packageManager = getPackageManager();
                                    ResolveInfo resolveInfo = packageManager.resolveActivity(
                                            intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (resolveInfo != null) {
                                        intent.putExtra("startType",
                                                "backupPrivacy");
                                        PrivacyFacade.setOutIntent(intent);
                                        StandardInterfaceUtils
                                                .startActivitySafe(MainPrivacyActivity.this, intent);
                                    } else {
                                        Intent fallbackIntent = new Intent(
                                                "com.talletia.backup.action.privacy");
                                        fallbackIntent.putExtra("startType",
                                                "backupPrivacy");
                                        fallbackIntent.setPackage("cuuca.sendfiles.Activity");
                                        PrivacyFacade.setOutIntent(fallbackIntent);
                                        StandardInterfaceUtils
                                                .startActivitySafe(MainPrivacyActivity.this,
                                                        fallbackIntent);
                                    }
                                    // The positive button leaves both stored times as they were,
                                    // so the prompt can appear again on the next create.
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel resets the schedule, postponing the next prompt by 15 days.
                            initBackupTime();
                            dialog.dismiss();
                        }
                    })
                    .show();
            Log.d(TAG, "alert users to backup privacy data");
        }

    }

    /**
     * Stores now as the last time and now plus 15 days as the next time; used both for invalid
     * stored values and for Cancel.
     */
    private void initBackupTime() {
        long currentTime = System.currentTimeMillis();
        // 下次提醒备份时间为15天后
        long nextBackupTime = currentTime + 1296000000L;
        PrivacyFacade.setLastBackupTime(currentTime);
        PrivacyFacade.setNextBackupTime(nextBackupTime);
    }

}
