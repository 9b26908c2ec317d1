/*
 * Shows three software categories (third-party, system and recycle bin) with a package count
 * beside each, and opens a list screen for whichever one is tapped. Each onResume starts an
 * AsyncTask on the thread pool that runs computeNumbers. computeNumbers scans the installed
 * packages once per category and stores the totals in the three int fields. It then posts
 * REFRESH_UI to mHandler so the TextViews are updated on the main thread. onPause cancels the task
 * started last.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.List;

public class SoftwareCleanTypeActivity extends AbstractHeartyActivity implements
        View.OnClickListener {
    private static final int REFRESH_UI = 0;
    public static final String TAG = "SoftwareCleanTypeActivity";
    /**
     * Replaced with a new task on every onResume; onPause cancels whichever task is current.
     */
    private computeNumbersTask mNumbersTask;
    /**
     * These counts are written on the background thread and read by mHandler only after the
     * REFRESH_UI message is posted.
     */
    private int mThirdAppsNumber = 0;
    private int mSystemAppsNumber = 0;
    private int mRecycleBinAppsNumber = 0;

    private TextView mThirdAppsNumberView;
    private TextView mSystemAppsNumberView;
    private TextView mRecycleBinAppsNumberView;

    View mThirdpartyAppsView;
    View mSystemView;
    View mRecycleBinView;
    /**
     * Extra key sent with each click Intent; its value is one of the TYPE_* constants 1 to 3
     * below.
     */
    public static final String TYPE = "type";
    public static final String IS_FROM_CLEAN = "is_from_clean";
    public static final int TYPE_THIRDPARTY_SOFTWARE = 1;
    public static final int TYPE_SYSTEM_SOFTWARE = 2;
    public static final int TYPE_RECYCEL_BIN_SOFTWARE = 3;
    int mType = TYPE_THIRDPARTY_SOFTWARE;

    /**
     * Created during field initialisation, which happens on the thread that constructs the
     * activity, the main thread, so handleMessage runs there and may touch the views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    // Each label uses the same format resource, with the count as its only
                    // argument.
                    mThirdAppsNumberView.setText(getResources().getString(R.string.software_clean_number, mThirdAppsNumber));
                    mSystemAppsNumberView.setText(getResources().getString(R.string.software_clean_number, mSystemAppsNumber));
                    mRecycleBinAppsNumberView.setText(getResources().getString(R.string.software_clean_number, mRecycleBinAppsNumber));
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_clean_type);
        initActionBar(getString(R.string.software_clean_title), null);

        mThirdpartyAppsView = findViewById(R.id.thirdparty_apps);
        mSystemView = findViewById(R.id.system_apps);
        mRecycleBinView = findViewById(R.id.software_recycle_bin);

        mThirdpartyAppsView.setOnClickListener(this);
        mSystemView.setOnClickListener(this);
        mRecycleBinView.setOnClickListener(this);

        mThirdAppsNumberView = (TextView) findViewById(R.id.software_data_number);
        mSystemAppsNumberView = (TextView) findViewById(R.id.software_system_number);
        mRecycleBinAppsNumberView =  (TextView) findViewById(R.id.software_recycle_bin_number);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new task is built each time because an AsyncTask instance can execute only once.
        // THREAD_POOL_EXECUTOR keeps it from queueing behind other tasks on the serial executor.
        mNumbersTask = new computeNumbersTask();
        mNumbersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause always follows an onResume, so mNumbersTask has been assigned by this point.
        mNumbersTask.cancel(true);

    }

    @Override
    public void onClick(View view) {
        Log.e(TAG, "onClick");
        // Stays null for an unrecognised view id, so nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.thirdparty_apps:{
                Log.e(TAG, "thirdparty_apps");
                intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.THIRDPARTY_APPSR");
                // The target screen reads TYPE to know which category it lists.
                intent.putExtra(TYPE, TYPE_THIRDPARTY_SOFTWARE);
                break;
            }

            case R.id.system_apps:{
                Log.e(TAG, "system_apps");
                intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SYSTEM_SOFTWARE");
                intent.putExtra(TYPE, TYPE_SYSTEM_SOFTWARE);
                break;
            }

            case R.id.software_recycle_bin:{
                Log.e(TAG, "software_recycle_bin");
                intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.RECYCLE_BIN_SOFTWARE");
                intent.putExtra(TYPE, TYPE_RECYCEL_BIN_SOFTWARE);
                break;
            }
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * Synchronized on the activity. If a quick pause and resume leave two tasks running, they run
     * this one after the other, so one task cannot reset a counter while the other is still
     * incrementing it.
     */
    private synchronized void computeNumbers() {
        computeThirdAppsNumbers();
        computeSystemAppsNumbers();

        computeRecycleBinAppsNumbers();

        // Posted only after all three totals are set, so one refresh shows a consistent set of
        // numbers.
        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_UI));
        Log.e(TAG, "computeNumbers___" + mThirdAppsNumber + "__" + mSystemAppsNumber + "__" + mRecycleBinAppsNumber);

    }

    private class computeNumbersTask extends AsyncTask<Void, String, Boolean> {

        public computeNumbersTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            computeNumbers();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Counts packages that are enabled (DEFAULT or ENABLED state) and are not unmodified system
     * packages. This app itself and FILTER_PACKAGE are left out.
     */
    private void computeThirdAppsNumbers() {
        mThirdAppsNumber = 0;
        PackageManager pm = getPackageManager();
        // Each compute method fetches its own package list, so one refresh scans the installed
        // packages four times.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean ret = true;
        for (PackageInfo pinfo : packages) {
            ret = true;
            try {
                int setting = pm.getApplicationEnabledSetting(pinfo.packageName);
                ApplicationInfo info = pm.getApplicationInfo(pinfo.packageName, 0);
                Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                // All disabled states are left to the recycle-bin counts.
                if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == setting
                        || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == setting
                        || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED == setting) {
                    ret = false;
                } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                        || pinfo.packageName.equals(getPackageName())
                        || StringUtils.stringEquals(
                                pinfo.packageName, SoftwareCleanFragment.FILTER_PACKAGE)) {
                    // Operator precedence groups this test as (system and not updated) or own
                    // package or FILTER_PACKAGE. For example, a preinstalled app that has received
                    // an update has both flags set, so the first term is false and it counts as
                    // third-party. An untouched preinstalled app is excluded.
                    ret = false;
                }

            } catch (Exception e) {
                // The lookups throw if a package disappears between listing and querying. Any
                // exception just leaves that package out of the count.
                ret = false;
            }

            if (ret) {
                mThirdAppsNumber++;
            }

        }
    }

    /**
     * Counts enabled, unmodified system packages that have a launcher entry, excluding
     * SYSTEM_FILTER_PACKAGE.
     */
    private void computeSystemAppsNumbers() {
        mSystemAppsNumber = 0;
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pinfo : packages) {
            boolean ret = true;
            try {
                int setting = pm.getApplicationEnabledSetting(pinfo.packageName);
                ApplicationInfo info = pm.getApplicationInfo(pinfo.packageName, 0);
                Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == setting
                        || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == setting
                        || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED == setting) {
                    ret = false;
                } else if (launchIntent == null && info.enabled) {
                    // An enabled package with no launch intent is skipped, so only system packages
                    // a user can open from the launcher are counted.
                    ret = false;
                } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || StringUtils.stringEquals(pinfo.packageName,
                                SoftwareCleanFragment.SYSTEM_FILTER_PACKAGE)) {
                    // This rejects user-installed packages and updated system packages. Those are
                    // the ones the third-party count picks up instead.
                    ret = false;
                }

            } catch (Exception e) {
                ret = false;
            }
            if (ret) {
                mSystemAppsNumber++;
            }

        }
    }

    /**
     * Counts disabled packages that would otherwise be third-party. Unlike the enabled count,
     * FILTER_PACKAGE is not excluded here.
     */
    private int computeRecycleBinThirdAppsNumbers() {
        int recycleBinThirdAppsNumbers = 0;
        PackageManager pm = getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean ret = true;
        for (PackageInfo pinfo : packages) {
            ApplicationInfo info = null;
            boolean isThirdParty = true;
            ret = true;
            try {
                int setting = pm.getApplicationEnabledSetting(pinfo.packageName);
                info = pm.getApplicationInfo(pinfo.packageName, 0);
                Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                // Any state other than ENABLED or DEFAULT (DISABLED, DISABLED_USER or
                // DISABLED_UNTIL_USED) keeps the package as a recycle-bin candidate.
                if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == setting ||
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == setting) {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            }

            // ret is still true only if getApplicationInfo succeeded, so info is non-null inside
            // this block.
            if (ret) {
                try {
                    Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                    // This is the same test the third-party count uses: unmodified system packages
                    // and this app are not third-party.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                            || pinfo.packageName.equals(getPackageName())) {
                        isThirdParty = false;
                    }

                } catch (Exception e) {
                    isThirdParty = false;
                }
            }


            if (ret && isThirdParty){
                recycleBinThirdAppsNumbers++;
            }
        }

        return recycleBinThirdAppsNumbers;
    }

    /**
     * Counts disabled packages that are unmodified system packages, using the same state test as
     * the third-party recycle-bin count.
     */
    private int computeRecycleBinSystemAppsNumbers() {
        int recycleBinSystemAppsNumbers = 0;
        PackageManager pm = getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean ret = true;
        for (PackageInfo pinfo : packages) {
            boolean isSystem = true;
            ApplicationInfo info = null;
            ret = true;
            try {
                int setting = pm.getApplicationEnabledSetting(pinfo.packageName);
                info = pm.getApplicationInfo(pinfo.packageName, 0);
                Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == setting ||
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == setting) {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            }

            if (ret) {
                try {
                    Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                    // A disabled package whose ApplicationInfo reports enabled false is kept even
                    // without a launch intent. Only packages that are both unlaunchable and
                    // flagged enabled are dropped.
                    if (launchIntent == null && info.enabled) {
                        isSystem = false;
                    } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            || ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                        isSystem = false;
                    }

                } catch (Exception e) {
                    isSystem = false;
                }
            }


            if (ret && isSystem){
                recycleBinSystemAppsNumbers ++;
            }
        }

        return recycleBinSystemAppsNumbers;
    }

    private void computeRecycleBinAppsNumbers() {
        // The two parts cannot overlap. The system part requires system and not updated, and the
        // third-party part requires the opposite. So a disabled package adds at most one to the
        // sum. For example, 2 disabled preinstalled apps plus 1 disabled user app gives 3.
        mRecycleBinAppsNumber = computeRecycleBinSystemAppsNumbers() + computeRecycleBinThirdAppsNumbers();
    }

    private void refreshUI() {
    }

}
