/*
 * Shows a compact panel listing the apps a speed-up service reports as running in the background,
 * with four feature shortcuts and a settings popup. onCreate sizes the window and binds the
 * service. On connection it registers mSpeedUpCallback and asks for the process list. Each
 * callback is posted to the main thread, where parseRunningApp rebuilds or prunes mBackAppList and
 * its counters, then updateUI refreshes the grid, width, memory text and tips. Closing apps marks
 * items with state 3 and asks the service to close them. The marked items leave the list only when
 * an update with TYPE_HANDLER_CLOSED_RUNNING_APP arrives.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.ui.BubbleView;
import com.talletia.heartyservice.common.ui.ManualLayoutFrame;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.ui.ClearAppSettingsActivity;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click listener for the header buttons, the close ball and the rows of
 * the settings popup, and onClick dispatches on the view id.
 */
public class ShortcutPopupActivity extends ActivityHTS implements View.OnClickListener {
    private static final String TAG = "ShortcutPopupActivity";
    /**
     * These are the values of the what argument in UpdateRunningProcessList: 0 rebuilds the list
     * from the reported processes and 1 only drops items already marked with state 3.
     */
    private static final int TYPE_HANDLER_LIST_RUNNING_APP = 0;
    private static final int TYPE_HANDLER_CLOSED_RUNNING_APP = 1;

    private ManualLayoutFrame main_frame;
    private View appsScrollView;
    private GridView mGridAppView;
    private View mClickRotateView;
    private ImageView mCloseBall;
    private LayoutInflater mInflater;
    /**
     * Items shown in the app grid, sorted so that every normal item (type 0) comes before every
     * protected item (type 1). The adapter's divider and lock placement and the close-ball loop
     * both rely on this order.
     */
    private LinkedList<ShortcutSpeedupItem> mBackAppList = new LinkedList<ShortcutSpeedupItem>();
    /**
     * The counters are rebuilt on a full update and decremented as marked items are pruned. This
     * keeps mNormalAppNum plus mProtectedAppNum equal to the list size.
     */
    private int mProtectedAppNum = 0;
    private int mNormalAppNum = 0;
    /**
     * The handler is created with the activity on the main thread. It moves service callbacks onto
     * that thread and delays the single-item close.
     */
    private Handler mHandler = new Handler();
    private ServiceConnection mSpeedUpServiceConnection = null;
    /**
     * Stays null until onServiceConnected and is set back to null on disconnect. Calls made
     * through it sit inside catch blocks that also cover that case.
     */
    private ISpeedUpService mISpeedUpService = null;

    private View progressBar;
    private GridView mShortcutContainer;
    private View mStateView;

    private View mPopupOuterView;
    private TextView mStatusBestTxt;
    private TextView tipsView;

    private TextView mMemAndAppTxt;
    private TextView mAppNums;

    private ObjectAnimator mClickRotate;

    private PopupWindow popupWindow;
    private View mCloseFloatContainer;
    private View mAlwaysShowContainer;
    private SwitchZTE mAlwaysSwitch;

    /**
     * Pixel width of one grid cell. updateGridViewParentWidth multiplies it to size the grid's
     * parent.
     */
    private int appWidth;

    /**
     * Set to true so that the next non-empty updateUI resizes the grid parent. It starts true and
     * the close ball sets it again, so the width changes only at the first update and after a
     * one-key clear.
     */
    private boolean updateGridWidth = true;
    /**
     * Count of leading grid positions drawn as bubbles, which also sets the slide distance after a
     * one-key clear. The close ball sets it and updateUI zeroes it once the slide starts.
     */
    private int oneKeyClearNum = 0;
    /**
     * Position of the item last tapped on its own. On later binds, items at or after it slide in
     * from the right; -1 turns this off, and the close ball resets it.
     */
    private int clickCloseItem = -1;

    private final int allSlideAnimDuration = 300;
    /**
     * Creation time, read by onPause so that pauses in the first 800 ms do not close the activity.
     */
    private long initTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTime = System.currentTimeMillis();
        setContentView(R.layout.shortcut_popup);
        appWidth = getResources().getDimensionPixelSize(R.dimen.shortcut_popup_app_item_width);

        // The bind is asynchronous. The list arrives later through the callback, so the progress
        // bar shown in setupView stays until the first updateUI.
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);

        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        int mOrientation = getResources().getConfiguration().orientation;
        int swidth = 0;
        try {
            DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
            swidth = mDisplayMetrics.widthPixels;
            int sHeight = mDisplayMetrics.heightPixels;
            Log.i(TAG, "Robin swidth = " + swidth + ", sHeight = " + sHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Landscape uses 72% of the screen width and portrait uses all of it; for example, 2400 px
        // in landscape gives 1728 px. If the metrics lookup throws, swidth stays 0.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            l.width = (int) (swidth * 0.72f);
        } else {
            l.width = swidth;
        }

        window.setAttributes(l);
        // Views are looked up only after the window attributes are applied.
        setupView();
    }

    private void setupView() {
        this.findViewById(R.id.white_list).setOnClickListener(this);
        this.findViewById(R.id.main_app).setOnClickListener(this);
        this.findViewById(R.id.title_setting).setOnClickListener(this);
        main_frame = (ManualLayoutFrame) this.findViewById(R.id.main_frame);
        appsScrollView = this.findViewById(R.id.apps_scrollview);
        progressBar = this.findViewById(R.id.progressbar);
        mClickRotateView = this.findViewById(R.id.pop_ball_anim);
        mCloseBall = (ImageView) this.findViewById(R.id.ball);
        mCloseBall.setOnClickListener(this);
        mInflater = getLayoutInflater();
        mGridAppView = (GridView) this.findViewById(R.id.grid_apps);
        // The adapter is attached while the list is still empty, so updateUI can simply call
        // notifyDataSetChanged later.
        mGridAppView.setAdapter(new GridViewAdapter());
        mShortcutContainer = (GridView) this.findViewById(R.id.shortcut_container);
        progressBar.setVisibility(View.VISIBLE);
        this.mStateView = findViewById(R.id.goodstate);
        tipsView = (TextView) this.findViewById(R.id.tips_shortcut);

        mMemAndAppTxt = (TextView) this.findViewById(R.id.memory_desc);
        mAppNums = (TextView) this.findViewById(R.id.app_nums);
        mPopupOuterView = this.findViewById(R.id.pop_ball_outer);
        mStatusBestTxt = (TextView) this.findViewById(R.id.status_best_tip);

        // Memory text and an app count of 0 are shown before the service answers.
        updateMemAndAppNum(0);
        initShortcutLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View v = getWindow().getDecorView();
        // Runs only while the decor view is attached. The view is removed and re-added so the
        // window is rebuilt, then the width is recomputed with the same 72% or full-width rule as
        // onCreate.
        if (v.getParent() != null) {
            getWindowManager().removeViewImmediate(v);
            getWindowManager().addView(v, v.getLayoutParams());
            Log.i(TAG, "Robin onConfigurationChanged ");
            Window window = getWindow();
            WindowManager.LayoutParams l = window.getAttributes();
            int mOrientation = getResources().getConfiguration().orientation;
            int swidth = 0;
            try {
                DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
                swidth = mDisplayMetrics.widthPixels;
                int sHeight = mDisplayMetrics.heightPixels;
                Log.i(TAG, "Robin swidth = " + swidth + ", sHeight = " + sHeight);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                l.width = (int) (swidth * 0.72f);
            } else {
                l.width = swidth;
            }
            Log.i(TAG, "Robin l.w = " + l.width + ", l.h = " + l.height);

            window.setAttributes(l);
            // ManualLayoutFrame is told of the change once the new window width is set.
            main_frame.onConfigurationChanged();
        }
    }

    /**
     * Picks one of three states. If any normal app is listed, it shows the close tip. If only
     * protected apps are listed, it shows the protected tip with a red colour and red ball. If
     * neither, it shows the best-status views and hides the ball.
     */
    private void updateTipsShow(int normalAppNums, int protectedAppNums) {
        if (normalAppNums > 0) {
            tipsView.setVisibility(View.VISIBLE);
            mCloseBall.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.close_apps_tips);
        } else if (protectedAppNums > 0) {
            tipsView.setVisibility(View.VISIBLE);
            mCloseBall.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.close_protected_apps);
            tipsView.setTextColor(getResources().getColor(R.color.progress_virus_end_color));
            mCloseBall.setImageResource(R.drawable.floater_app_close_red);
        } else {
            mStatusBestTxt.setVisibility(View.VISIBLE);
            mPopupOuterView.setVisibility(View.VISIBLE);
            mCloseBall.setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the memory line from system totals and the background app count.
     */
    private void updateMemAndAppNum(int appNum) {
        long total = SysInfo.getTotalMemory();
        long free = SysInfo.getAvailMemory();
        // The used fraction comes from the raw total before any adjustment. For example, 6e9 total
        // with 2e9 free gives about 0.667.
        float percent = (float) (total - free) / total;

        // Totals from 8000000000 up to the upper bound are reported as exactly 8000000000 bytes
        // before formatting.
        if (total >= 8000000000L && total < 8804682956L) {/* 8.2G */
            total = 8000000000L;
        }

        String totalGB = StringUtils.byteConverse2GMK(total, StringUtils.GB, 0);
        // Finds where the integer part of the formatted total ends. With no dot, the last two
        // characters are dropped, so a string such as "8GB" parses to 8.
        int point = totalGB.indexOf(".");
        if (point == -1) {
            point = totalGB.length() - 2;// -2 remove GB
        }
        // The used size is scaled to the whole number shown, not to the raw total. For example, 8
        // × 1024³ bytes at a fraction of 0.5 gives 4 × 1024³ bytes used.
        long newTotalSize = Long.parseLong(totalGB.substring(0, point)) * 1024L * 1024L * 1024L;
        long usedSize = (long) ((float) newTotalSize * percent);
        String usedGB = StringUtils.byteConverse2GMK(usedSize, StringUtils.GB, 2);

        mMemAndAppTxt.setText(this.getString(R.string.mem_and_apps, usedGB, totalGB));
        mAppNums.setText(this.getString(R.string.background_apps, Integer.valueOf(appNum)));
    }

    /**
     * The popup is inflated once on first use and reused on later clicks; only showAtLocation runs
     * every time.
     */
    private void showSettingWindow() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.shortcut_pop_min, null);

            mCloseFloatContainer = contentView.findViewById(R.id.close_float_container);
            mCloseFloatContainer.setOnClickListener(this);
            mAlwaysShowContainer = contentView.findViewById(R.id.always_show_container);
            mAlwaysShowContainer.setOnClickListener(this);
            mAlwaysSwitch = (SwitchZTE) contentView.findViewById(R.id.always_switch);
            AppUtils.setViewBackground(mAlwaysSwitch, null);
            // The switch starts from the stored pref_always_show_float value, and its listener
            // writes each change straight back.
            mAlwaysSwitch.setChecked(SettingUtils.getBooleanSetting(this,
                    "pref_always_show_float", false));
            mAlwaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingUtils.putBooleanSetting(ShortcutPopupActivity.this, "pref_always_show_float",
                            isChecked);
                }
            });

            popupWindow = new PopupWindow(contentView, getResources()
                    .getDimensionPixelOffset(R.dimen.popup_shortcut_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            // The interceptor returns false, so every touch goes on to the popup's normal
            // handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        }

        final View rootview = getWindow().getDecorView();
        // Anchored to the top right of the decor view, with offsets taken from dimension
        // resources.
        popupWindow.showAtLocation(rootview, Gravity.RIGHT | Gravity.TOP, getResources().getDimensionPixelOffset(
                R.dimen.popup_shortcut_menu_right), getResources().getDimensionPixelOffset(
                R.dimen.item_version_big_size));
    }

    /**
     * Four fixed shortcuts. Index i ties together itemImages, itemNames, itemColor and actions, so
     * all four arrays must keep the same length and order.
     */
    private void initShortcutLayout() {
        int[] itemImages = new int[] { R.drawable.phone_acceleration, R.drawable.clean, R.drawable.data_manager,
                R.drawable.virus_scan };
        String[] itemNames = new String[] { getString(R.string.phone_speeding_label),
                getString(R.string.main_label_speed), getString(R.string.net_traffic_label),
                getString(R.string.virus_check_label) };
        final ShortcutColor[] itemColor = new ShortcutColor[] {
                new ShortcutColor(getResources().getColor(R.color.acc_icon_color)),
                new ShortcutColor(getResources().getColor(R.color.delete_icon_color)),
                new ShortcutColor(getResources().getColor(R.color.data_manager_icon_color)),
                new ShortcutColor(getResources().getColor(R.color.virus_icon_color)) };

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 4; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", itemImages[i]);
            map.put("itemName", itemNames[i]);
            map.put("itemColor", itemColor[i]);
            items.add(map);
        }

        // itemColor is bound to R.id.itemImage as well as itemImage. SimpleAdapter binds keys in
        // array order, so the image resource is set before the binder below tints it.
        final SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.shortcut_item, new String[] {
                "itemImage", "itemName", "itemColor" }, new int[] { R.id.itemImage, R.id.itemName, R.id.itemImage });
        mShortcutContainer.setAdapter(simpleAdapter);
        // The binder handles only the tint pair. It returns false for everything else, so the
        // image resource and the name use SimpleAdapter's default binding.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The non-short-circuit & works here because both operands are plain boolean
                // instanceof checks.
                if ((view instanceof ImageView) & (data instanceof ShortcutColor)) {
                    ShortcutColor color = (ShortcutColor) data;
                    ImageView iv = (ImageView) view;
                    iv.setImageTintList(ColorStateList.valueOf(color.color));
                    return true;
                }
                return false;
            }
        });

        final String[] actions = new String[] {
                "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP_MEMORY",
                "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP",
                "com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER",
                "com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER" };

        mShortcutContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes actions, which starts an implicit intent for the
                // matching feature.
                Intent intent = new Intent(actions[i]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the panel, for example by opening a shortcut, finishes it. Pauses within 800 ms
        // of onCreate are ignored.
        if (System.currentTimeMillis() - initTime > 800) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * With TYPE_HANDLER_LIST_RUNNING_APP it replaces the list and counters from
     * runningProcessList. With TYPE_HANDLER_CLOSED_RUNNING_APP it ignores the argument and prunes
     * items marked with state 3.
     */
    private void parseRunningApp(List<RunningProcessInfo> runningProcessList, int what) {
        if (what == TYPE_HANDLER_LIST_RUNNING_APP) {
            mBackAppList.clear();
            mProtectedAppNum = 0;
            mNormalAppNum = 0;
            for (RunningProcessInfo runningProcessInfo : runningProcessList) {
                // Processes with these flag values are neither listed nor counted.
                if (runningProcessInfo.is_checked == 3
                        || runningProcessInfo.mediaFlag == 3
                        || runningProcessInfo.mediaFlag == 4) {
                    continue;
                }
                try {
                    // The name and icon lookups may throw for a package that no longer exists. The
                    // catch below then skips that process, and because the counters are increased
                    // later, they stay correct.
                    String appName = InstalledPackages.getAppName(runningProcessInfo.packageName);
                    Drawable appIcon = InstalledPackages.getIcon(runningProcessInfo.packageName);

                    ShortcutSpeedupItem speedItem = new ShortcutSpeedupItem(appName, appIcon, this.getResources()
                            .getDrawable(R.drawable.delete_selector), runningProcessInfo);
                    speedItem.pkgName = runningProcessInfo.packageName;
                    // 0 = normal app, 1 = protected app
                    int type =
                            ((runningProcessInfo.is_checked == 1)
                                    || (runningProcessInfo.is_checked == 5)) ? 0
                                    : 1;

                    // An is_checked of 1 or 5 makes a normal item; any other value makes a
                    // protected one.
                    speedItem.setType(type);
                    if (type == 1) {
                        mProtectedAppNum++;
                    } else {
                        mNormalAppNum++;
                    }
                    Log.d(TAG, "speedItem,getRefName" + speedItem.getRefName() + ",pkgName=" + speedItem.pkgName
                            + ", type=" + speedItem.type + ",state=" + speedItem.state);
                    mBackAppList.add(speedItem);

                } catch (Exception e) {
                    Log.d(TAG, runningProcessInfo.packageName + " not exist");
                }

                // The sort runs after each process inside the loop. Collections.sort is stable, so
                // normal items come before protected ones while each group keeps the service's
                // order.
                Collections.sort(mBackAppList, new Comparator<ShortcutSpeedupItem>() {
                    @Override
                    public int compare(ShortcutSpeedupItem lhs, ShortcutSpeedupItem rhs) {
                        return lhs.type - rhs.type;
                    }
                });
            }
        } else if (what == TYPE_HANDLER_CLOSED_RUNNING_APP) {
            // Removal goes through the iterator because the list is changed while being walked.
            // Each removed item lowers the counter for its type.
            Iterator<ShortcutSpeedupItem> itor = mBackAppList.iterator();
            while (itor.hasNext()) {
                ShortcutSpeedupItem item = itor.next();
                // state 3 marks an item as removed
                if (item.state == 3) {
                    if (item.type == 0) {
                        mNormalAppNum--;
                    } else {
                        mProtectedAppNum--;
                    }
                    itor.remove();
                }
            }
        }
    }

    /**
     * Posts the work to mHandler so that mBackAppList and the views change only on the main
     * thread, whatever thread delivers the call.
     */
    private ISpeedUpCallBack mSpeedUpCallback = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(final List<RunningProcessInfo> runningProcessList, final long freeMemory,
                final int what) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseRunningApp(runningProcessList, what);
                    updateUI();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // The callback is unregistered before unbinding. If the service never connected, only the
        // unbind runs.
        super.onDestroy();
        mHandler.removeMessages(0);
        if (mSpeedUpServiceConnection != null) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mSpeedUpCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindService(mSpeedUpServiceConnection);
        }
    }

    /**
     * Runs after every parsed update: it hides the progress bar, refreshes the grid, and
     * recomputes width, memory text and tips.
     */
    private void updateUI() {
        progressBar.setVisibility(View.GONE);
        if (mGridAppView == null) {
            mGridAppView = (GridView) this.findViewById(R.id.grid_apps);
            mGridAppView.setAdapter(new GridViewAdapter());
        }
        // An empty list swaps the app strip for the good-state view. Otherwise there is one column
        // per item, so every app sits in a single row.
        if (mBackAppList.size() <= 0) {
            appsScrollView.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
        } else {
            mGridAppView.setNumColumns(mBackAppList.size());
        }

        BaseAdapter adapter = (BaseAdapter) mGridAppView.getAdapter();
        adapter.notifyDataSetChanged();

        // The slide runs only if items remain after a one-key clear. Zeroing oneKeyClearNum
        // afterwards makes the adapter stop drawing bubbles.
        if (oneKeyClearNum > 0) {
            if (mBackAppList.size() > 0) {
                startSlideAnim();
                oneKeyClearNum = 0;
            }
        }
        // Passes the item count. The parent gets one more cell than there are items, for example
        // 60 px × (3 + 1) = 240 px.
        updateGridViewParentWidth(mBackAppList.size());

        updateMemAndAppNum(mBackAppList.size());
        updateTipsShow(mNormalAppNum, mProtectedAppNum);
    }

    /**
     * The slide distance is the icon size times oneKeyClearNum, capped at 5. For example, 48 px
     * with 7 cleared gives 48 × 5 = 240 px, animated back to 0 over 300 ms.
     */
    private void startSlideAnim() {
        int dis = getResources().getDimensionPixelSize(R.dimen.popup_shortcut_icon_size)
                * ((oneKeyClearNum > 5) ? 5 : oneKeyClearNum);
        TranslateAnimation animation = new TranslateAnimation(dis, 0, 0, 0);
        animation.setDuration(allSlideAnimDuration);
        View icons = this.findViewById(R.id.icon_container);
        icons.startAnimation(animation);
    }

    private void updateGridViewParentWidth(int columnsNum) {
        if (updateGridWidth && columnsNum > 0) {
            FrameLayout parent = (FrameLayout) this.findViewById(R.id.gridparent);
            ViewGroup.LayoutParams params = parent.getLayoutParams();

            params.width = appWidth * (columnsNum + 1);
            parent.setLayoutParams(params);

        }
        // Cleared even when no resize happened. The width then stays fixed until the close ball
        // sets the flag again.
        updateGridWidth = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ball:
                // A one-key clear. Items are only marked with state 3 and sent to the service
                // here; they leave the list when the closed-type update is parsed.
                if (mCloseBall.isEnabled()) {
                    try {
                        clickCloseItem = -1;
                        List<RunningProcessInfo> closeList = new ArrayList<RunningProcessInfo>();
                        // If any normal app exists, only the leading type-0 items are closed. The
                        // loop stops at the first protected item, which relies on the sort order,
                        // and the normal count becomes the number of bubble positions.
                        if (mBackAppList.size() > mProtectedAppNum) {
                            updateGridWidth = true;
                            Iterator<ShortcutSpeedupItem> itor = mBackAppList.iterator();
                            oneKeyClearNum = mNormalAppNum;
                            while (itor.hasNext()) {
                                ShortcutSpeedupItem item = itor.next();
                                if (item.type == 1) {
                                    break;
                                }
                                item.state = 3;
                                closeList.add((RunningProcessInfo) item.getTag());
                            }
                            startClear(closeList);

                        } else if ((mBackAppList.size() > 0) && (mBackAppList.size() == mProtectedAppNum)) {
                            updateGridWidth = true;
                            oneKeyClearNum = mProtectedAppNum;
                            Iterator<ShortcutSpeedupItem> itor = mBackAppList.iterator();
                            while (itor.hasNext()) {
                                ShortcutSpeedupItem item = itor.next();
                                item.state = 3;
                                closeList.add((RunningProcessInfo) item.getTag());
                            }
                            startClear(closeList);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onClick,error=" + e.toString());
                    }
                }
                break;
            case R.id.title_setting:
                showSettingWindow();
                break;
            case R.id.close_float_container:
                // Turns the floating shortcut off in settings, stops its service and closes the
                // panel.
                SettingUtils.putBooleanSetting(this, "pref_show_shortcut_float", false);
                stopService(new Intent(this, FloatServiceForP.class));
                finish();
                break;
            case R.id.always_show_container:
                // Tapping the row flips the switch, and the switch's listener stores the new
                // value.
                mAlwaysSwitch.setChecked(!mAlwaysSwitch.isChecked());
                break;
            case R.id.white_list:
                Intent intent = new Intent(this, ClearAppSettingsActivity.class);
                // These flags bring an existing instance forward instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(intent);
                break;
            case R.id.main_app:
                Intent main = new Intent(this, HeartyServiceMainActivity.class);
                this.startActivity(main);
                break;
            default:
                break;
        }
    }

    private void startRotateAndClear(final List<RunningProcessInfo> closeList) {
        mClickRotateView.setVisibility(View.VISIBLE);
        mCloseBall.setVisibility(View.INVISIBLE);
        BaseAdapter adapter = (BaseAdapter) mGridAppView.getAdapter();
        adapter.notifyDataSetChanged();
        if (mClickRotate == null) {
            mClickRotate = ObjectAnimator.ofFloat(mClickRotateView, "rotation", -1440, 0);
            mClickRotate.setDuration(300);
        }
        mClickRotate.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mClickRotateView.setVisibility(View.INVISIBLE);
                try {
                    if (closeList != null && closeList.size() > 0) {
                        ArrayList<String> taskList = new ArrayList<String>();
                        for (RunningProcessInfo runningProcessInfo : closeList) {
                            taskList.add(runningProcessInfo.packageName);
                        }
                        SpeedupSettingUtils.removeTask(taskList);
                    }
                    mISpeedUpService.closeRunningProcess(closeList);
                } catch (Exception e) {
                    Log.e(TAG, "startRotateAndClear,error=" + e.toString());
                }
            }
        });
        mClickRotate.start();
    }

    /**
     * Removes the packages' tasks by name, then asks the service to close the listed processes.
     * Any exception, including one from a null service, is only logged.
     */
    private void startClear(List<RunningProcessInfo> closeList) {
        try {
            if (closeList != null && closeList.size() > 0) {
                ArrayList<String> taskList = new ArrayList<String>();
                for (RunningProcessInfo runningProcessInfo : closeList) {
                    taskList.add(runningProcessInfo.packageName);
                }
                SpeedupSettingUtils.removeTask(taskList);
            }
            mISpeedUpService.closeRunningProcess(closeList);
        } catch (Exception e) {
            Log.e(TAG, "startClear,error=" + e.toString());
        }
    }

    /**
     * Closes one process the same way as startClear. The item gets state 3 only if both calls
     * return normally, so a failure leaves it unmarked and it stays listed.
     */
    private void removeOneBackprocess(ShortcutSpeedupItem info) {
        RunningProcessInfo runInfo = (RunningProcessInfo) info.getTag();
        List<RunningProcessInfo> closeList = new ArrayList<RunningProcessInfo>();
        closeList.add(runInfo);
        try {
            ArrayList<String> taskList = new ArrayList<String>();
            taskList.add(runInfo.packageName);
            SpeedupSettingUtils.removeTask(taskList);
            mISpeedUpService.closeRunningProcess(closeList);
            info.state = 3;
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mBackAppList and the counters directly, so any change to them must be followed by
     * notifyDataSetChanged.
     */
    private class GridViewAdapter extends BaseAdapter {
        class Holder {
            ImageView icon;
            ImageView lock;
            ImageView deleteView;
            BubbleView bubble;
            View container;
            View divider;
        }

        @Override
        public int getCount() {
            return mBackAppList.size();
        }

        @Override
        public Object getItem(int i) {
            return mBackAppList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            Holder holder;

            // Recycled rows reuse the child views cached in their Holder tag instead of looking
            // them up again.
            if (convertview == null) {
                convertview = mInflater.inflate(R.layout.shortcut_pop_item, parent, false);
                holder = new Holder();
                holder.bubble = (BubbleView) convertview.findViewById(R.id.bubble_view);
                holder.icon = (ImageView) convertview.findViewById(R.id.app_icon);
                holder.lock = (ImageView) convertview.findViewById(R.id.app_lock);
                holder.deleteView = (ImageView) convertview.findViewById(R.id.delete);
                holder.container = convertview.findViewById(R.id.container);
                holder.divider = convertview.findViewById(R.id.divider);
                convertview.setTag(holder);
            } else {
                holder = (Holder) convertview.getTag();
            }

            // During a one-key clear, the first oneKeyClearNum positions show only the bubble.
            // Because the list is sorted, these are exactly the items just sent for closing.
            if (oneKeyClearNum > 0 && position < oneKeyClearNum) {
                holder.bubble.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.lock.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.bubble.setVisibility(View.GONE);
                holder.lock.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setImageResource(R.drawable.shortcut_pop_del);
                holder.divider.setVisibility(View.GONE);
                // A divider follows the last normal item only when both groups exist. For example,
                // with 3 normal and 2 protected, position 2 gets the divider and positions 3 and 4
                // get the lock and the red delete icon.
                if (mNormalAppNum > 0 && mProtectedAppNum > 0 && position == (mNormalAppNum - 1)) {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                if (mProtectedAppNum > 0 && position >= mNormalAppNum) {
                    holder.lock.setVisibility(View.VISIBLE);
                    holder.deleteView.setImageResource(R.drawable.shortcut_pop_del_red);
                }

                // Items from the tapped position onward slide one icon width from the right,
                // filling the gap left by the closed item.
                if (clickCloseItem != -1 && position >= clickCloseItem) {
                    int dis = getResources().getDimensionPixelSize(R.dimen.popup_shortcut_icon_size);
                    TranslateAnimation animation = new TranslateAnimation(dis, 0, 0, 0);
                    animation.setDuration(allSlideAnimDuration);
                    convertview.startAnimation(animation);
                }

                final ShortcutSpeedupItem info = mBackAppList.get(position);
                final Holder holder1 = holder;
                holder.icon.setImageDrawable(info.getAppIcon());
                // A tap records the position, shows the bubble, then closes the process after 200
                // ms through mHandler.
                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        clickCloseItem = position;
                        holder1.icon.setVisibility(View.GONE);
                        holder1.lock.setVisibility(View.GONE);
                        holder1.divider.setVisibility(View.GONE);
                        holder1.deleteView.setVisibility(View.GONE);
                        holder1.bubble.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeOneBackprocess(info);
                            }
                        }, 200);
                    }
                });
            }

            return convertview;
        }
    }

    /**
     * On connection it registers the callback and then requests the list; the answer arrives
     * through UpdateRunningProcessList.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(iBinder);
            try {
                mISpeedUpService.registerCallBack(mSpeedUpCallback);
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nulling the service here means onDestroy skips the unregister call after a
            // disconnect.
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mSpeedUpCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mISpeedUpService = null;
            }
        }
    }

    /**
     * The colour is wrapped so the view binder can tell it from the image resource. Both would
     * otherwise be Integer values in the same map bound to the same view.
     */
    private class ShortcutColor {
        int color;

        ShortcutColor(int c) {
            color = c;
        }
    }
}
