/*
 * Base activity that reads the current theme, colors the status bar and action bar, locks
 * orientation unless landscape is allowed, and handles permissions through a
 * HeartyServiceCommonActivity helper. onCreate builds that helper, and onResume, onDestroy,
 * onPrepareOptionsMenu and the permission methods call into it, so onCreate must run first.
 * Permissions are asked for either by a bulk intent started for a result, whose extras
 * onActivityResult feeds back into onRequestPermissionsResult, or by the helper's own check.
 * setAllChildViewsColor tints a whole view tree and keeps tinting children added later.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class ActivityHTS extends ActivityZTE implements HeartyServiceCommonActivity.StatusBarController, PermissionCallback {
    private static final String TAG = "ActivityHTS";
    /**
     * Read in onCreate; setAllChildViewsColor compares it with TYPE_DEFAULT to pick the color of
     * summary texts.
     */
    protected int themeType;
    protected int currentTheme;
    protected int currentThemeColor ;
    protected int currentColorId;
    protected HeartyServiceApp app;

    protected HeartyServiceCommonActivity commonActivity;
    protected boolean hasRequestFrmPermissionDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (HeartyServiceApp) getApplication();
        currentTheme = ThemeUtils.getCurrentThemeType();
        currentColorId = ThemeUtils.getCurrentColorId(this);
        // Runs after currentTheme and currentColorId are read, so overrides can use them, but
        // before currentThemeColor is set, so on a first create that field still holds 0 here.
        setAllTheme();
        currentThemeColor = ThemeUtils.getCurrentThemeColor();
        boolean isSupportLandspace =  PortFunction.isSupportLandscape();
        // Portrait is forced only when landscape is unsupported and the saved state carries
        // neither IS_SUPPORT_LANDSCAPE nor IS_FROM_ADD_PRIVACY as true. For example, a fresh start
        // (null state) on such a device gets portrait. With IS_FROM_ADD_PRIVACY true, no
        // orientation is requested. When landscape is supported, the user's rotation setting
        // applies.
        if (!isSupportLandspace && (savedInstanceState == null || !savedInstanceState.getBoolean("IS_SUPPORT_LANDSCAPE", false))) {
            if (savedInstanceState == null || !savedInstanceState.getBoolean("IS_FROM_ADD_PRIVACY", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        themeType = ThemeUtils.getCurrentThemeType();
        // The helper must exist before any lifecycle or permission method below, since they all
        // dereference commonActivity.
        this.commonActivity = new HeartyServiceCommonActivity(this);
        this.commonActivity.onCreate();
        commonActivity.setPermissionCallback(this);
        setIndicatorColorChange(Color.TRANSPARENT);
    }


    /**
     * Sets the activity's theme for currentTheme; runs in onCreate before any content is set.
     */
    protected void setAllTheme() {
    }

    /**
     * Gives a button the positive background of the current theme.
     */
    public void setButtonTheme(View btn) {
        HeartyServiceApp.getDefault().setButtonTheme(btn);
    }

    @Override
    public void setIndicatorColorChange(int color) {
        // Below Lollipop nothing changes. With an action bar, its background and the status bar
        // get the same color, and its logo is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActionBar() == null ) {
                this.getWindow().setStatusBarColor(color);
            }else {
                this.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
                this.getActionBar().setDisplayUseLogoEnabled(false);
                this.getWindow().setStatusBarColor(color);
            }
        }
    }

    /**
     * Walks the tree depth first. Groups are recursed into, image views get their drawable tinted
     * with color, and text views get textColor. The framework search widget ids are looked up on
     * each call so its icons and query field can be treated apart.
     */
    public void setAllChildViewsColor(View view, final int color, final int textColor) {
        final int Search_button = Resources.getSystem().getIdentifier("search_button", "id", "android");
        final int Search_mag_icon = Resources.getSystem().getIdentifier("search_mag_icon", "id", "android");
        final int Search_go_btn = Resources.getSystem().getIdentifier("search_go_btn", "id", "android");
        final int Search_voice_btn = Resources.getSystem().getIdentifier("search_voice_btn", "id", "android");
        final int Search_close_btn = Resources.getSystem().getIdentifier("search_close_btn", "id", "android");
        android.util.Log.i(TAG, "Jason setAllChildViewsColor color = " + color);
        if (view instanceof ViewGroup) {
                final ViewGroup tv = (ViewGroup) view;
                final int Search_bar = Resources.getSystem().getIdentifier("search_bar", "id", "android");
                if (Search_bar == tv.getId()) {
                }
                // Children added later get the same colors
                ViewGroup.OnHierarchyChangeListener changeListener = new ViewGroup.OnHierarchyChangeListener()
                {
                    public void onChildViewAdded(View parent, View child)
                    {
                        setAllChildViewsColor(child, color, textColor);
                    }
                    public void onChildViewRemoved(View parent, View child)
                    {}
                };
                // Any hierarchy listener set earlier on this group is replaced, so children added
                // after this call are colored too.
                tv.setOnHierarchyChangeListener(changeListener);

                for (int j = 0; j < tv.getChildCount(); ++j) {
                View viewchild = tv.getChildAt(j);
                setAllChildViewsColor(viewchild, color, textColor);
            }
        }else if (view instanceof ImageView) {
            // The framework search widget's own icons are skipped and keep their colors.
            if (view.getId() != Search_close_btn && view.getId() != Search_button &&
                    view.getId() != Search_mag_icon && view.getId() != Search_go_btn &&
                    view.getId() != Search_voice_btn) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    drawable.setTint(color);
                    android.util.Log.i(TAG, "Jason setAllChildViewsColor view.id = "
                            + view.getId());
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }else if (view instanceof TextView) {
            int id = ((TextView) view).getId();
            // Summary texts keep their color in the default theme and get white70 in any other
            // theme. All other texts get textColor.
            if (id != R.id.summary_text) {
                ((TextView) view).setTextColor(textColor);
            } else {
                if (themeType != ThemeUtils.TYPE_DEFAULT) {
                    ((TextView) view).setTextColor(getResources().getColor(
                            R.color.white70));
                }
            }
            TextView tv = (TextView) view;
            final int searchTextId = Resources.getSystem().getIdentifier("search_src_text", "id", "android");
            // The search query field comes after the general text color, so its action-bar text
            // field colors override textColor.
            if (searchTextId == tv.getId()) {
                ((TextView) view).setTextColor(getResources().getColor(
                        com.talletia.extres.R.color.mfv_common_acb_tf_txt));
                ((TextView) view).setHintTextColor(getResources().getColor(
                        com.talletia.extres.R.color.mfv_common_acb_tf_txt_watermark));
            }
            // Only the left compound drawable is tinted, and setting it back puts null into the
            // top, right and bottom slots.
            Drawable[] drawables = ((TextView) view).getCompoundDrawables();
            if (drawables[0] != null) {
                drawables[0].setTint(color);
                ((TextView) view).setCompoundDrawables(
                        drawables[0], null, null, null);
            }
        }

    }


    @Override
    protected void onResume() {
        // Refreshed on each resume so a theme color changed while paused is picked up.
        currentThemeColor = ThemeUtils.getCurrentThemeColor();
        super.onResume();
        this.commonActivity.onResume();
    }


    @Override
    public boolean changeStatusBar() {
        return true;
    }

    /**
     * Returning true makes onPrepareOptionsMenu recolor menu icons through the helper.
     */
    @Override
    public boolean enableControl() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the activity itself finishes destroying.
        this.commonActivity.onDestroy();
        super.onDestroy();
    }


    @Override
    public int checkSelfPermission(String permission) {
        Log.d(TAG, "checkSelfPermission permission=" + permission);
        // Below Android M, permissions are granted at install, so granted is reported without
        // asking the platform.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return super.checkSelfPermission(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the helper, both from the platform and from onActivityResult after a
        // bulk intent.
        this.commonActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Empty by default; subclasses override it to react when a permission request succeeds.
     */
    @Override
    public void doWhileAfterRequestSuccess() {

    }

    /**
     * Empty by default; subclasses override it to react when a permission request fails.
     */
    @Override
    public void doWhileAfterRequestFailure() {

    }

    public Activity getContext() {
        return this;
    }

    /**
     * Only stored here; subclasses can read the protected field.
     */
    public void setHasRequestFrmPermissionDialog(boolean hasRequestFrmPermissionDialog) {
        this.hasRequestFrmPermissionDialog = hasRequestFrmPermissionDialog;
    }

    protected boolean hasPermissions( String[] PERMISSIONS) {
       return this.commonActivity.hasPermissions(PERMISSIONS);
    }

    protected  void checkPermissions( String[] PERMISSIONS) {
        this.commonActivity.checkPermissions(PERMISSIONS);
    }

    protected  boolean hasUnGrantedPermissions(String[] permissions) {
        return this.commonActivity.hasUnGrantedPermissions(permissions);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(enableControl()) {
            this.commonActivity.updateOptionsMenuIconColor(this,menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void checkMyPermissions( String[] permissions) {
        // A null result means nothing is left to ask for, so no request is made.
        String[] unGrantedPerms = this.commonActivity.getUnGrantedPermissions(permissions);
        if (unGrantedPerms != null) {
            // The bulk intent is preferred. Without one, the helper checks the full list passed
            // in, not only the ungranted part.
            Intent intent = getBulkIntent(unGrantedPerms);
            if (intent != null) {
                startActivityForResult(intent, HeartyServiceCommonActivity.REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            } else {
                checkPermissions(permissions);
            }
        }
    }

    /**
     * Goes straight to the platform permission dialog for the ungranted entries, with no bulk
     * intent.
     */
    protected void checkCameraPermissions( String[] permissions) {
        String[] unGrantedPerms = this.commonActivity.getUnGrantedPermissions(permissions);
        if (unGrantedPerms!= null) {
            // Uses the same request code as the bulk intent, so both paths end in
            // onRequestPermissionsResult with REQUEST_CODE_SOME_FEATURES_PERMISSIONS.
            requestPermissions(unGrantedPerms, HeartyServiceCommonActivity.REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission request code is handled; other codes just reach super.
        switch (requestCode) {
            // permission request code
            case HeartyServiceCommonActivity.REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                Log.d(TAG, "onActivityResult...." + "resultCode=" + resultCode + " data=" + data+ "\n hash" + this.hashCode());
                if (resultCode == Activity.RESULT_OK) {
                    // Without result data, empty arrays are passed on, so the helper still
                    // receives a call for this request code.
                    String permissions[] = (data != null) ? data.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") : new String[0];
                    int[] grantResults = (data != null) ?
                            data.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS") :
                            new int[0];
                    onRequestPermissionsResult(requestCode, permissions,
                           grantResults);
                }
        }
    }

    /**
     * A protected hook, so subclasses can supply another intent or return null to fall back to
     * checkPermissions.
     */
    protected Intent getBulkIntent( String[] unGrantedPerms) {
       return StandardInterfaceUtils.getBulkIntent(this, unGrantedPerms);
    }

}
