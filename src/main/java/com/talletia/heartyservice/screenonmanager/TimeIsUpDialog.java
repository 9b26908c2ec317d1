/*
 * An overlay dialog shown when an app is over its limit; it names the app given to setPkgName and
 * offers a delay button. Back and Home send the user to the home screen through PrivacyFacade and
 * dismiss. The delay button opens a single-choice list whose confirm button calls the
 * DialogInterface onClick here, which loads the app's row from AppsLimitSQLiteOpenHelper, writes
 * either a 15-minute extension or the second option, clears NEED_LOCK, pushes the change to the
 * framework and, when built from an AppUnlockActivity, lets that activity carry on. dismiss()
 * finishes the activity given to setActivity unless a delay was granted. setPkgName must be called
 * before confirming, since the database lookup uses pkgName.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AppLockItem;
import com.talletia.heartyservice.privacy.AppUnlockActivity;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.mifavor.widget.AlertDialog;

public class TimeIsUpDialog extends Dialog implements View.OnClickListener, DialogInterface.OnClickListener {
    private static final String TAG = "TimeIsUpDialog";
    /**
     * Stored in the DELAY_TYPE column; list position 0 maps to TYPE_DELAY_15 and any other
     * position to TYPE_NEVER_DELAY_TODAY.
     */
    private static final int TYPE_DELAY_15 = 0;
    private static final int TYPE_NEVER_DELAY_TODAY = 1;
    /**
     * Set only when the dialog is built with an AppUnlockActivity context; if null, confirming a
     * delay neither calls startActivityAfterDelaying nor sets bEnableDelay.
     */
    protected AppUnlockActivity appUnlockActivity;
    /**
     * Reset to TYPE_DELAY_15 each time the options list opens, matching its preselected first
     * item.
     */
    private int delayType = TYPE_DELAY_15;
    private String pkgName;
    private Button delay;
    private TextView appName;
    private PackageManager mPackageManager;
    public TimeIsUpDialog(@NonNull Context context) {
        this(context, R.style.ThemeHeartyService2_Dialog_TimeIsUpDialog);
    }

    /**
     * Becomes true only after a confirmed delay with an AppUnlockActivity present, and from then
     * on dismiss() leaves the activity running. Nothing resets it.
     */
    private boolean bEnableDelay = false;
    public TimeIsUpDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.time_is_up_dialog);
        if (context instanceof AppUnlockActivity) {
            appUnlockActivity = (AppUnlockActivity) context;
        }
        mPackageManager = context.getPackageManager();
        appName = (TextView) findViewById(R.id.app_name);
        delay = (Button) findViewById(R.id.delay_using);
        delay.setOnClickListener(this);
        // Uses the application overlay window type, which needs the draw-over-other-apps
        // permission and exists from API 26.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        // Back and Home are consumed by returning true after going home and dismissing; every
        // other key returns false and is handled normally.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        Log.i(TAG, "Robin TimeIsUp Key back");
                        PrivacyFacade.backToHome();
                        TimeIsUpDialog.this.dismiss();
                        return true;
                    case KeyEvent.KEYCODE_HOME:
                        Log.i(TAG, "Robin TimeIsUp Key Home");
                        PrivacyFacade.backToHome();
                        TimeIsUpDialog.this.dismiss();
                        return true;
                }
                return false;
            }
        });
    }

    private String getAppLabel(String pkgName) {
        String appLabel = "";
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgName, 0);
            appLabel = appInfo.loadLabel(mPackageManager).toString();
        } catch (Exception e) {

        }
        return appLabel;
    }

    private Drawable getAppIcon(String pkgName) {
        Drawable appIcon = null;
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgName, 0);
            appIcon = mPackageManager.getApplicationIcon(appInfo);
        } catch (Exception e) {

        }
        return appIcon;
    }
    /**
     * Stores the package for the confirm handler and shows its label; an unresolved package shows
     * the message with an empty name.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
        if (appName != null) {
            setAppName(getAppLabel(this.pkgName));
        }
    }

    public void setAppName(String name) {
        if (appName != null) {
            // The label fills the app_is_out_of_limit format string.
            appName.setText(getContext().getString(R.string.app_is_out_of_limit, name));
        }
    }
    private Activity activity;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // Finishes the host activity once and clears the reference so later dismiss calls do not
        // finish it again; after a granted delay the activity is left for
        // startActivityAfterDelaying.
        if (activity != null && !bEnableDelay) {
            Log.i(TAG, "Robin finish AppUnlockActivity");
            activity.finish();
            activity = null;
        }
        Log.i(TAG, "Robin timeIsUP dismiss");
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delay_using) {

            delayType = TYPE_DELAY_15;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            Log.i(TAG, "Robin dialog show dialog");
            AlertDialog dialog = builder.setTitle(R.string.delay_using)
                    .setSingleChoiceItems(R.array.delay_options, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "Robin dialog which = " + which);
                            if (which == 0) {
                                delayType = TYPE_DELAY_15;
                            } else {
                                // never delay today
                                delayType = TYPE_NEVER_DELAY_TODAY;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, this)
                    .create();
            // The options list also needs the overlay type so it can appear above other apps like
            // this dialog.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
        }
    }

    private void removeFromLockedPackage(String pkg) {
        boolean success = StandardInterfaceUtils.removeLockedPackage(pkg);
        Log.i(TAG, "Robin removeFromLockedPackage success 000 pkg = " + pkg);
        if (success) {
            new AppLockItem("", pkg, null);
            AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
            Log.i(TAG, "Robin removeFromLockedPackage success pkg = " + pkg);
        }
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Expects pkgName to have a row in the limits table, since the returned values are used
        // without a null check.
        AppsLimitSQLiteOpenHelper helper = AppsLimitSQLiteOpenHelper.getInstance();
        ContentValues contentValues = helper.getLimitedAppInfo(pkgName);
        Log.i(TAG, "Robin limitInfo = " + contentValues + ", pkg = " + pkgName);
        if (delayType == TYPE_DELAY_15) {
            // delay for 15 min today
            contentValues.put(AppsLimitSQLiteOpenHelper.ENABLE_DELAY, 1);
            contentValues.put(AppsLimitSQLiteOpenHelper.DELAY_TYPE, TYPE_DELAY_15);
            int delayTime  = contentValues.getAsInteger(AppsLimitSQLiteOpenHelper.USED_TIME);
            Log.i(TAG, "Robin dialog delay time1 = " + delayTime);
            // 900 seconds is the 15 minutes of the comment above, e.g. USED_TIME 3600 gives
            // DELAY_TIME 4500.
            delayTime += 900;
            Log.i(TAG, "Robin dialog delay time2 = " + delayTime);
            contentValues.put(AppsLimitSQLiteOpenHelper.DELAY_TIME, delayTime);
        } else {
            // The second option stores delay type 1 with DELAY_TIME 0 and ENABLE_LIMIT 1.
            contentValues.put(AppsLimitSQLiteOpenHelper.ENABLE_DELAY, 1);
            contentValues.put(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT, 1);
            contentValues.put(AppsLimitSQLiteOpenHelper.DELAY_TYPE, TYPE_NEVER_DELAY_TODAY);
            contentValues.put(AppsLimitSQLiteOpenHelper.DELAY_TIME, 0);
        }
        // Both choices clear NEED_LOCK before the row is written back.
        contentValues.put(AppsLimitSQLiteOpenHelper.NEED_LOCK, 0);
        long ret = helper.replace(contentValues);
        Log.i(TAG, "Robin dialog ret = " + ret);
        // -1 means the write failed; the framework is then not updated, but the delay flow below
        // and the dismiss still run.
        if (ret != -1) {
            Log.i(TAG, "Robin invoke updateToFrame dialog " + " pkg = " + pkgName);
            LimitAppsUtils.updateToFramework();
        }
        // Must come before dismiss(): setting bEnableDelay here is what keeps dismiss from
        // finishing the activity.
        if (appUnlockActivity != null) {
            appUnlockActivity.startActivityAfterDelaying();
            bEnableDelay = true;
        }
        dismiss();
    }
}
