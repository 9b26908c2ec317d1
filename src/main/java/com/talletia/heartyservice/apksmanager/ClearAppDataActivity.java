/*
 * Shows one installed package's name, icon, version, total size, cache size and user-data size,
 * and lets the user open its cache details, clear its data or uninstall it. Sizes are read on a
 * pool thread by GetAppSizeRunnable and handed back as a message to mHandler, which updates the
 * text views on the main thread. The cache size comes first from the starting intent and is
 * refreshed from DeepClearDBHelper on every resume. A package-removed callback, registered in
 * onCreate and removed in onDestroy, closes the screen when this package is uninstalled.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.clear.AppDetailActivity;
import com.talletia.heartyservice.clear.ClearUtils;
import com.talletia.heartyservice.clear.DeepClearDBHelper;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ButtonZTE;

public class ClearAppDataActivity extends ZTEMiFavorActivity implements View.OnClickListener {
    private static final String TAG = "ClearAppDataActivity";

    /**
     * Message codes for mHandler: 1 carries the long[] from getAppSize, 2 zeroes the data display
     * after a successful clear, and 3 rereads the stored cache size.
     */
    private final static int HANDLER_UPDATE_APP_SIZE = 1;
    private final static int HANDLER_UPDATE_USER_DATA_SIZE = 2;
    private final static int HANDLER_UPDATE_APP_FILE_SIZE = 3;

    /**
     * Intent extra keys the caller uses for the package name and its starting cache size in bytes.
     */
    public static final String TRASH_PKG = "trash_pkg";
    public static final String TRASH_SIZE = "trash_size";

    private String pkgname;
    private long trashSize = 0;

    private ImageView app_icon;
    private TextView app_name, versionNumber;

    private TextView app_size;//应用程序大小，code+data+cache
    private TextView clear_cache_size; //缓存大小
    private TextView app_data_size;//用户数据大小

    /**
     * Sum of the second and third entries of the size array. It is also reported in the tracking
     * event, and it is not reset after a clear.
     */
    private long appDataSize;

    private View clearcacheView, app_data_container;
    private ButtonZTE mMenuBtns = null;
    private Button app_data_button = null;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. That lets the
     * pool thread post results that touch views safely.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_APP_SIZE:
                    Log.d(TAG, "HANDLER_UPDATE_APP_SIZE");
                    // A null or wrongly typed result fails this test, so the views keep their
                    // layout values and the data button keeps its layout state.
                    if (msg.obj instanceof long[]) {
                        long[] size = (long[]) msg.obj;
                        app_size.setVisibility(View.VISIBLE);
                        app_size.setText(StringUtils.byteConverse2GMK(size[0]));
                        // For example, entries of 3 MB and 1 MB give 4 MB, and the button is
                        // enabled. Two zero entries give 0, and the button is disabled because
                        // there is nothing to clear.
                        appDataSize = size[1] + size[2];
                        app_data_size.setText(" ("
                                + StringUtils.byteConverse2GMK(appDataSize) + ")");
                        if (appDataSize <= 0) {
                            app_data_button.setEnabled(false);
                        } else {
                            app_data_button.setEnabled(true);
                        }
                    }
                    break;
                case HANDLER_UPDATE_USER_DATA_SIZE:
                    // Shows zero without querying again, because this case is only sent after
                    // clearCache reports success.
                    app_data_size.setText(" (" + StringUtils.byteConverse2GMK(0) + ")");
                    app_data_button.setEnabled(false);
                    break;
                case HANDLER_UPDATE_APP_FILE_SIZE:
                    // Reads the cache size kept in DeepClearDBHelper rather than trashSize, so
                    // changes made in AppDetailActivity show up when the user returns.
                    long oldSize = DeepClearDBHelper.getAppSize(pkgname);
                    clear_cache_size.setText(" ("
                            + StringUtils.byteConverse2GMK(oldSize) + ")");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Gets every package-removed broadcast routed through SystemActionReceiver, and acts only when
     * the removed package is the one on screen.
     */
    private SystemActionReceiver.CallBack mCallBack = new SystemActionReceiver.CallBack() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The intent data is a package: URI, so its scheme-specific part is the bare
                // package name.
                String packageName = intent.getData()
                        .getSchemeSpecificPart();
                Log.d(TAG, "ACTION_PACKAGE_REMOVED, " + packageName + ",pkgname=" + pkgname);
                if (TextUtils.equals(packageName, pkgname)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_app_trash);
        // trashSize falls back to 0 when the extra is missing, which hides the cache row below.
        pkgname = getIntent().getStringExtra(TRASH_PKG);
        trashSize = getIntent().getLongExtra(TRASH_SIZE, 0);
        Log.d(TAG, "pkgname=" + pkgname + ",trashSize=" + trashSize);
        app_icon = (ImageView) findViewById(R.id.app_icon);
        app_name = (TextView) findViewById(R.id.app_name);
        app_size = (TextView) findViewById(R.id.app_size);
        clear_cache_size = (TextView) findViewById(R.id.clear_cache_size);
        app_data_size = (TextView) findViewById(R.id.app_data_size);
        clear_cache_size.setText(" ("
                + StringUtils.byteConverse2GMK(trashSize) + ")");
        String appName = InstalledPackages.getAppName(pkgname);
        app_name.setText(appName);
        app_icon.setImageDrawable(InstalledPackages
                .getIcon(pkgname));
        versionNumber = (TextView) findViewById(R.id.version_name);
        versionNumber.setText(InstalledPackages.getAppVersionName(pkgname));
        app_data_container = findViewById(R.id.app_data_container);
        app_data_container.setOnClickListener(this);
        app_data_button = (Button) findViewById(R.id.app_data_button);
        app_data_button.setOnClickListener(this);
        // With no cache to show, the cache row is hidden. It still gets its click listener, which
        // cannot fire while it is gone.
        if (trashSize <= 0) {
            findViewById(R.id.clear_cache_container).setVisibility(View.GONE);
        }
        clearcacheView = findViewById(R.id.clear_cache_container);
        clearcacheView.setOnClickListener(this);

        initActionBar(appName, null);
        initMenuBtns();

        // Registered here and removed in onDestroy, so the callback stays attached for the whole
        // life of the activity.
        registerReceivers();
        /**
         * 开启线程获取应用大小，包括code/data/cache/size
         */
        ThreadPoolUtil.getInstance().executeRunnable(new GetAppSizeRunnable(pkgname));
    }

    private void initMenuBtns() {
        mMenuBtns = (ButtonZTE) findViewById(R.id.bottom_bar_panel);

        // Not every layout may contain the bottom bar, so the uninstall button is wired only when
        // it exists.
        if (mMenuBtns != null) {
            int color = ThemeUtils.getCurrentThemeColor();
            mMenuBtns.setTextColor(DecodeUtils.createColorStateList(color,
                    color,
                    color,
                    ((color & 0x42000000) + color)));
            mMenuBtns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstallAppBySystemUI(pkgname);
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A null icon is taken to mean the package is no longer installed, for example after an
        // uninstall from the bottom bar. The screen then closes instead of showing stale data.
        if (InstalledPackages.getIcon(pkgname) == null) {//app is uninstalled
            finish();
        } else {
            // Runs on every resume, including the first, so the cache figure taken from the intent
            // is replaced by the stored value.
            mHandler.sendEmptyMessage(HANDLER_UPDATE_APP_FILE_SIZE);
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        switch (viewId) {
            case R.id.clear_cache_container:
                Intent intent = new Intent(ClearAppDataActivity.this, AppDetailActivity.class);
                // AppDetailActivity reads the package under the same key as TRASH_PKG.
                intent.putExtra("trash_pkg", this.pkgname);
                StandardInterfaceUtils.startActivitySafe(this, intent);
                break;
            case R.id.app_data_button:
                clearCacheApp();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before calling ClearUtils.clearCache. Success is what drives the
     * data-size display to zero.
     */
    private void clearCacheApp() {
        AlertDialog.Builder forumBuilder = new AlertDialog.Builder(this);
        forumBuilder.setTitle(R.string.app_clear_dialog_title);
        forumBuilder.setMessage(getString(R.string.app_clear_dialog_text));
        forumBuilder.setPositiveButton(R.string.btn_1tap_clean, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A false result or an exception leaves the displayed sizes unchanged, but the
                // tracking event below is still sent.
                try {
                    boolean result = ClearUtils.clearCache(pkgname);
                    if(result){
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_USER_DATA_SIZE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reported size is appDataSize from before the clear, because the clear never
                // changes that field.
                Bundle bundle = new Bundle();
                bundle.putString("data_size", StringUtils.byteConverse2GMK(appDataSize));
                bundle.putString("package_name", pkgname);
                ZteTrackManager.getInstance().sendEvent("SE_deep_clear_AppData", bundle);
            }
        });
        forumBuilder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog forumDialog = forumBuilder.create();
        forumDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Removes the exact callback instance added in registerReceivers, so a destroyed activity
        // is not asked to finish.
        SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REMOVED, mCallBack);
        super.onDestroy();
    }


    /**
     * The icon is passed as null from onCreate. The mask in the last call limits the change to the
     * home-as-up option and leaves the other display flags as they were.
     */
    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }


    private void uninstallAppBySystemUI(String pkg) {
        Uri packageUri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        // Launched as a new task, so the system uninstall prompt does not join this activity's
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void registerReceivers() {
        SystemActionReceiver.addCallBack(
                Intent.ACTION_PACKAGE_REMOVED,
                "package", mCallBack);
    }

    private void showInstalledAppDetails(String pkg){
        String action_details;
        Intent intent;
        // Below API level 9 the settings screen is started as an explicit component with the
        // package passed in extras. From API level 9 the standard application-details action with
        // a package: URI is used, and a start failure is only logged.
        if(Build.VERSION.SDK_INT < 9){
            intent = new Intent("android.intent.action.VIEW");
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",pkg);
            intent.putExtra("pkg",pkg);

        }else{
            //Platfrom >=9
            action_details = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
            intent = new Intent(action_details, Uri.parse("package:" + pkg));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Runs off the main thread because reading the size may block. The result goes back through
     * mHandler and is never applied to views here.
     */
    class GetAppSizeRunnable implements Runnable {

        private String pkgName;

        public GetAppSizeRunnable(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public void run() {
            // The array is sent as is, even when null. The handler's type check ignores anything
            // that is not a long[].
            long[] size = ClearUtils.getAppSize(pkgName);
            Message msg = mHandler.obtainMessage(HANDLER_UPDATE_APP_SIZE);
            msg.obj = size;
            msg.sendToTarget();
        }
    }
}
