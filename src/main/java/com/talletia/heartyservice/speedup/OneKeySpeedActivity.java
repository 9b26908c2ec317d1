/*
 * Runs a one-tap speed-up screen that reads from the launching intent's action which kind of
 * speed-up to do, spins an icon and binds to a speed-up service. When the service connects, the
 * callback gathers running processes, auto-run apps, app caches and leftover files for that kind.
 * It then fills the summary texts and a result list, and asks the service to close, disable or
 * clear those items. A message posted two seconds after start hides the progress view and shows
 * the result texts and list. The callback and the message share the lists, the three show flags
 * and listItems, so what appears depends on the callback having run first.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SpeedType;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class OneKeySpeedActivity extends SpeedListActivity implements CommonListAdapter.ListViewCallBacks, View.OnClickListener {

    private View            circleView            = null;
    private ViewGroup       examStateLayout       = null;
    private ViewGroup       examResultLayout      = null;
    private TextView        examStateTxt;
    private TextView        closedAppTxt;
    private TextView        clearedGarbageTxt;
    private TextView        closedAutorunTxt;
    /**
     * Defaults to the full one-key pass, and onCreate replaces it only when the intent carries a
     * non-empty action.
     */
    private SpeedType       speedType             = SpeedType.ONKEYSPEED;
    private ServiceConnection mSpeedUpServiceConnection = null;
    private ISpeedUpService   mISpeedUpService          = null;
    private List<RunningProcessInfo> mRunningProcessInfo = new ArrayList<RunningProcessInfo>();
    private List<AutoRunAppInfo> mAutoRunAppInfo      = new ArrayList<AutoRunAppInfo>();
    private List<AppCacheInfo>  mAppCacheInfo         = new ArrayList<AppCacheInfo>();
    private List<AppFileInfo>   mAppFileInfo   = new ArrayList<AppFileInfo>();
    private PackageManager      packageManager        = null;
    private List<CommonListItem> listItems            = null;
    private Animation           animation             = null;
    private ImageView           ic_speed              = null;
    private TextView            one_key_examing_view  = null;
    /**
     * Set to true in onServiceConnected once an entry of the matching category enters listItems,
     * and read by the delayed handler to decide which summary lines become visible.
     */
    private boolean             showCloseRunningProcess   = false;
    private boolean             showClearAppCacheAndFile   = false;
    private boolean             showDisableAutoRunApp   = false;
    /**
     * Built together with the activity, so it posts to that thread's looper, and handleMessage can
     * touch views directly.
     */
    private Handler             gifHandler            = new GifHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speed_one_key);

        initActionBar(getString(R.string.one_key_speeding), null);

        packageManager = getPackageManager();

        // The action must equal a SpeedType constant name, e.g. "GARBAGECLEARED". valueOf throws
        // IllegalArgumentException for any other non-empty text, and a missing or empty action
        // keeps ONKEYSPEED.
        String acitonType = getIntent().getAction();
        if (StringUtils.hasText(acitonType)) {
            speedType = SpeedType.valueOf(acitonType);
        }

        // eventInit must come first, because startAnimation uses ic_speed and the animation that
        // eventInit creates.
        eventInit();
        startAnimation();
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        // Limiting the intent to this package makes it explicit, which bindService requires on
        // Android 5.0 and later, and BIND_AUTO_CREATE starts the service if it is not running.
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        bindService(intentSpeedUpService, mSpeedUpServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mSpeedUpServiceConnection != null) {
            // Nulling the field afterwards keeps a second pass from unbinding again, which would
            // throw IllegalArgumentException.
            unbindService(mSpeedUpServiceConnection);
            mSpeedUpServiceConnection = null;
        }
        // Drops the pending result message so handleMessage cannot run against a destroyed
        // activity's views.
        gifHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void eventInit() {

        circleView = findViewById(R.id.key);
        // Tapping the circle leaves the screen the same way the back key does.
        circleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        one_key_examing_view = (TextView) findViewById(R.id.one_key_examing_view);

        examStateLayout = (ViewGroup) findViewById(R.id.exam_state_layout);

        examResultLayout = (ViewGroup) findViewById(R.id.exam_result_layout);

        examStateTxt = (TextView) findViewById(R.id.exam_state_txt);
        closedAppTxt = (TextView) findViewById(R.id.closed_app_txt);
        clearedGarbageTxt = (TextView) findViewById(R.id.cleared_garbage_txt);
        closedAutorunTxt = (TextView) findViewById(R.id.closed_autorun_txt);

        // All three summary lines start hidden, and speedResultSetting reveals only those whose
        // flag was set.
        clearedGarbageTxt.setVisibility(View.GONE);
        closedAutorunTxt.setVisibility(View.GONE);
        closedAppTxt.setVisibility(View.GONE);
        
        ic_speed = (ImageView) findViewById(R.id.ic_speed);

        // Two full turns about the icon's center. The 2000 ms duration matches the message delay
        // in startAnimation, so results appear as the spin ends, and both values must change
        // together.
        animation = new RotateAnimation(0f, 720f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(2000);
    }

    private void startAnimation() {

        ic_speed.startAnimation(animation);
        Message message = gifHandler.obtainMessage();
        // The handler never checks what, so this value only tags the message.
        message.what = 0;
        gifHandler.sendMessageDelayed(message, 2000);
    }

    public class GifHandler extends android.os.Handler {

        @Override
        public void handleMessage(Message msg) {
            // The result texts and list show the flags and listItems that onServiceConnected had
            // produced when this delayed message runs.
            examStateLayout.setVisibility(View.GONE);
            one_key_examing_view.setText(getString(R.string.complete_lable));

            speedResultSetting();

            listViewInit();

            super.handleMessage(msg);
        }
    }

    private void speedResultSetting() {
        // ONKEYSPEED reveals each of the three lines whose flag is set, and the other types reveal
        // at most their own line. For example, GARBAGECLEARED with cache rows shows only the
        // cleared-garbage text. The result layout becomes visible even when no line is revealed.
        switch (speedType) {
            case ONKEYSPEED:
                oneKeySpeedResultSetting();
                break;
            case RUNNINGAPP:
                runningAppResultSetting();
                break;
            case GARBAGECLEARED:
                garbageClearedSetting();
                break;
            case AUTORUNAPP:
                autorunAppSetting();
                break;
        }

        examResultLayout.setVisibility(View.VISIBLE);

    }

    private void autorunAppSetting() {
        if(true == showDisableAutoRunApp) {
            closedAutorunTxt.setVisibility(View.VISIBLE);
        }
    }

    private void garbageClearedSetting() {
        if(true == showClearAppCacheAndFile) {
            clearedGarbageTxt.setVisibility(View.VISIBLE);
        }
    }

    private void runningAppResultSetting() {
        if(true == showCloseRunningProcess) {
            closedAppTxt.setVisibility(View.VISIBLE);
        }
    }

    private void oneKeySpeedResultSetting() {
        runningAppResultSetting();
        garbageClearedSetting();
        autorunAppSetting();
    }

    protected void listViewInit() {
        // The adapter gets whatever listItems reference exists at this moment, because
        // onServiceConnected is what assigns it.
        CommonListAdapter adapter = new CommonListAdapter(this, listItems);
        adapter.setListViewCallBacks(this);
        findViewById(R.id.one_key_speed_layout).setVisibility(View.VISIBLE);
        ListView mListView = (ListView) findViewById(R.id.one_key_speed_list);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int postion, View convertView, ViewGroup parent) {
        RelativeLayout speedItemLayout;
        // The cast holds for the rows built in onServiceConnected, which are all
        // OneKeySpeedupListItem.
        OneKeySpeedupListItem oneKeyListItem = (OneKeySpeedupListItem) listItem;
        // A recycled row is reused as is, and only a fresh row gets its layout through layoutInit.
        if (convertView == null) {
            speedItemLayout = new RelativeLayout(this);
            layoutInit(speedItemLayout, R.layout.speed_one_key_item);
        } else {
            speedItemLayout = (RelativeLayout) convertView;
        }

        TextView appName = (TextView) speedItemLayout.findViewById(R.id.refName);
        TextView comments = (TextView) speedItemLayout.findViewById(R.id.comments);
        P3Switch itemState = (P3Switch) speedItemLayout.findViewById(R.id.itemStates);
        // Disabled so the switch only displays a state and cannot be toggled from the list.
        itemState.setEnabled(false);
        ImageView iconImg = (ImageView) speedItemLayout.findViewById(R.id.itemImage);

        iconImg.setImageDrawable(oneKeyListItem.getAppIcon());
        appName.setText(oneKeyListItem.getRefName());

        if (StringUtils.hasText(oneKeyListItem.getComments())) {
            comments.setText(oneKeyListItem.getComments());
        } else {
            comments.setVisibility(View.GONE);
        }

        // Rows without a state type hide the switch entirely.
        if (!StringUtils.isObjNotNull(oneKeyListItem.getStateType())) {
            itemState.setVisibility(View.GONE);
        }

        return speedItemLayout;
    }

    private class SpeedUpServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The wrapped interface is kept in a field for the close, disable and clear calls at
            // the end of this method.
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);

            try {
                // Running processes are gathered for RUNNINGAPP and ONKEYSPEED, and auto-run apps
                // for AUTORUNAPP and ONKEYSPEED. Caches are gathered for ONKEYSPEED and
                // GARBAGECLEARED, and files only for GARBAGECLEARED. Each list is cleared before
                // refilling, so a reconnect does not duplicate entries.
                if(SpeedType.RUNNINGAPP == speedType || SpeedType.ONKEYSPEED == speedType) {
                    mRunningProcessInfo.clear();
                    mRunningProcessInfo.addAll(SpeedupSettingUtils.getRunningProcessInfoList());
                }

                if(SpeedType.AUTORUNAPP == speedType || SpeedType.ONKEYSPEED == speedType) {
                    mAutoRunAppInfo.clear();
                    mAutoRunAppInfo.addAll(SpeedupSettingUtils.getAutoRunAppInfoList());
                }

                if(SpeedType.ONKEYSPEED == speedType) {
                    mAppCacheInfo.clear();
                    mAppCacheInfo.addAll(SpeedupSettingUtils.getAppCacheInfoList());
                }

                if(SpeedType.GARBAGECLEARED == speedType) {
                    mAppCacheInfo.clear();
                    mAppCacheInfo.addAll(SpeedupSettingUtils.getAppCacheInfoList());

                    mAppFileInfo.clear();
                    List<AppFileInfo> appFileInfos = SpeedupSettingUtils.getStandardAppFileInfoList();
                    if (appFileInfos != null && appFileInfos.size() > 0) {
                        for (AppFileInfo loaclAppFileInfo : appFileInfos) {
                            // Only files whose exist is 0 are kept, and these become both the file
                            // rows and the list later passed to clearAppFile.
                            if(loaclAppFileInfo.exist == 0) {
                                mAppFileInfo.add(loaclAppFileInfo);
                            }
                        }
                    }
                }

                // The summary texts are filled for every speed type, and speedResultSetting later
                // decides which of them are shown. The second format argument is the count times
                // 1.5, e.g. 4 apps give 6.0.
                int total_auto = SpeedupSettingUtils.getAutoRunAppNum();

                String str_auto = getString(R.string.closed_autorun_info, total_auto, (double) total_auto*1.5);
                closedAutorunTxt.setText(str_auto);

                // The shown size is the app cache total plus the deleted standard-file size,
                // formatted as a readable byte size.
                String str_cache = getString(R.string.cleared_garbage_info, Formatter.formatFileSize(getBaseContext(), (SpeedupSettingUtils.getAppCache()+SpeedupSettingUtils.getStandardDeletedAppFileSize())));
                clearedGarbageTxt.setText(str_cache);

                // Only entries with is_checked equal to 1 are counted, while the list below takes
                // every entry except 2. An entry with is_checked 0 therefore gets a row but adds
                // nothing to this count.
                int can_close = 0;
                if(mRunningProcessInfo != null && mRunningProcessInfo.size() > 0) {
                    int total_applock = mRunningProcessInfo.size();
                    for (RunningProcessInfo runningProcessInfo : mRunningProcessInfo) {
                        if(runningProcessInfo.is_checked == 1) {can_close++;}
                    }
                }

                String str_run = getString(R.string.closed_app_info, can_close);
                closedAppTxt.setText(str_run);

                listItems = new ArrayList<CommonListItem>();

                // Each category is built in its own try block. A failed package lookup, such as an
                // uninstalled package, skips only that entry. Entries already added stay in the
                // list, and the later categories still run.
                try {
                    for (RunningProcessInfo runningProcessInfo : mRunningProcessInfo) {
                      try {
                        // Entries with is_checked 2 get no row.
                        if(runningProcessInfo.is_checked != 2) {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(runningProcessInfo.packageName, PackageManager.GET_META_DATA);
                            String appName = packageManager.getApplicationLabel(appInfo).toString();
                            Drawable appIcon = packageManager.getApplicationIcon(appInfo);

                            OneKeySpeedupListItem speedItem = new OneKeySpeedupListItem(appName, appIcon, null, getString(R.string.has_been_closed), null);
                            listItems.add(speedItem);
                            showCloseRunningProcess = true;
                        }
                      } catch (Exception e) {
                      }
                    }
                } catch (Exception e) {
                }

                try {
                    for (AppCacheInfo appCacheInfo : mAppCacheInfo) {
                      try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(appCacheInfo.packageName, PackageManager.GET_META_DATA);
                        String appName = packageManager.getApplicationLabel(appInfo).toString();
                        Drawable appIcon = packageManager.getApplicationIcon(appInfo);
                        // The row text carries each app's formatted cache size.
                        String cacheSize = Formatter.formatFileSize(getBaseContext(), appCacheInfo.cache);

                        OneKeySpeedupListItem speedItem = new OneKeySpeedupListItem(appName, appIcon, null, getString(R.string.has_been_cleared, cacheSize), null);
                        listItems.add(speedItem);
                        showClearAppCacheAndFile = true;
                      } catch (Exception e) {
                      }
                    }
                } catch (Exception e) {
                }

                try {
                    // File rows use the file path as the name and this app's own icon. This loop
                    // has no per-entry try, so one exception ends all remaining file rows.
                    for (AppFileInfo appFileInfo : mAppFileInfo) {
                        String appName = appFileInfo.path;
                        ApplicationInfo appInfo = packageManager.getApplicationInfo("com.talletia.heartyservice", PackageManager.GET_META_DATA);
                        Drawable appIcon = packageManager.getApplicationIcon(appInfo);
                        String fileSize = Formatter.formatFileSize(getBaseContext(), appFileInfo.fileSize);

                        OneKeySpeedupListItem speedItem = new OneKeySpeedupListItem(appName, appIcon, null, getString(R.string.has_been_cleared, fileSize), null);
                        listItems.add(speedItem);
                        showClearAppCacheAndFile = true;
                    }
                } catch (Exception e) {
                }

                try {
                    for (AutoRunAppInfo autoRunAppInfo : mAutoRunAppInfo) {
                      try {
                        // Only auto-run entries with a non-zero enable get a row.
                        if(autoRunAppInfo.enable != 0) {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(autoRunAppInfo.packageName, PackageManager.GET_META_DATA);
                            String appName = packageManager.getApplicationLabel(appInfo).toString();
                            Drawable appIcon = packageManager.getApplicationIcon(appInfo);

                            OneKeySpeedupListItem speedItem = new OneKeySpeedupListItem(appName, appIcon, null, getString(R.string.has_been_closed), null);
                            listItems.add(speedItem);
                            showDisableAutoRunApp = true;
                        }
                      } catch (Exception e) {
                      }
                    }
                } catch (Exception e) {
                }

                // The service is called only after listItems is built, so the rows show the data
                // read before these actions. The process, auto-run and cache calls get freshly
                // fetched lists from SpeedupSettingUtils, not the filtered copies. clearAppFile
                // gets the filtered mAppFileInfo.
                if(SpeedType.RUNNINGAPP == speedType || SpeedType.ONKEYSPEED == speedType) {
                    mISpeedUpService.closeRunningProcess(SpeedupSettingUtils.getRunningProcessInfoList());
                }

                if(SpeedType.AUTORUNAPP == speedType || SpeedType.ONKEYSPEED == speedType) {
                    mISpeedUpService.disableAutoRunApp(SpeedupSettingUtils.getAutoRunAppInfoList());
                }

                if(SpeedType.ONKEYSPEED == speedType) {
                    mISpeedUpService.clearAppCache(SpeedupSettingUtils.getAppCacheInfoList());
                }

                if(SpeedType.GARBAGECLEARED == speedType) {
                    mISpeedUpService.clearAppCache(SpeedupSettingUtils.getAppCacheInfoList());
                    mISpeedUpService.clearAppFile(mAppFileInfo);
                }

            } catch (RemoteException e) {
                // A RemoteException from any service call skips the calls after it, while the
                // texts and rows already built remain.
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the interface is dropped, the binding stays, and a later reconnect runs
            // onServiceConnected again.
            mISpeedUpService = null;
        }
    }

    @Override
    public void onClick(View view) {
    }
}
