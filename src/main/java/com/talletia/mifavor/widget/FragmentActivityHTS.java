/*
 * Base activity that adds app theming, orientation and runtime-permission handling on top of
 * FragmentActivityZTE. onCreate reads the current theme and colour, lets subclasses apply a theme,
 * fixes the orientation and creates a HeartyServiceCommonActivity. That helper does the permission
 * and menu work, and receives this activity as its permission callback. Permission requests go out
 * either as a bulk intent started for result or through the helper's own request. Both routes end
 * in onRequestPermissionsResult, which hands the results back to the helper.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class FragmentActivityHTS extends FragmentActivityZTE
    implements HeartyServiceCommonActivity.StatusBarController, PermissionCallback {

  private static final String TAG = "FragmentActivityHTS";
  /**
   * Request code that marks the bulk permission intent's result in onActivityResult.
   */
  private static final int REQ_CODE_PERMISSION = 4677;
  protected boolean hasRequestFrmPermissionDialog = false;
  private HeartyServiceCommonActivity commonActivity;
  protected int currentTheme;
  protected int currentThemeColor;
  protected int currentColorId;
  protected HeartyServiceApp app;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (HeartyServiceApp) getApplication();
    currentTheme = ThemeUtils.getCurrentThemeType();
    currentColorId = ThemeUtils.getCurrentColorId(this);
    setAllTheme();
    if (PortFunction.isSupportLandscape()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    currentThemeColor = ThemeUtils.getCurrentThemeColor();
    // The helper must exist before onResume, onDestroy, onPrepareOptionsMenu and every permission
    // method, since they call it without a null check.
    commonActivity = new HeartyServiceCommonActivity(this);
    commonActivity.onCreate();
    commonActivity.setPermissionCallback(this);
    // Starts with colour 0 for the status bar and action bar until a subclass or the helper sets a
    // real one.
    setIndicatorColorChange(0);
  }

  /**
   * Sets the activity's theme for currentTheme; runs in onCreate before any content is set.
   */
  protected void setAllTheme() {
  }

  /**
   * Styles a shown dialog the way every screen of the app does (DialogActivity).
   */
  public void setCustomAlertDialogStyle(android.app.AlertDialog dialog) {
    DialogActivity.setCustomAlertDialogStyle(dialog);
  }

  /**
   * Gives a button the positive background of the current theme.
   */
  public void setButtonTheme(View btn) {
    HeartyServiceApp.getDefault().setButtonTheme(btn);
  }

  /**
   * Gives a view the current theme colour as its background.
   */
  public void setViewTheme(View view) {
    view.setBackgroundResource(currentColorId);
  }

  @Override
  public void setIndicatorColorChange(int color) {
    // Below API 21 the call does nothing, as Window.setStatusBarColor is unavailable there.
    if (Build.VERSION.SDK_INT >= 21) {
      if (getActionBar() == null) {
        getWindow().setStatusBarColor(color);
      } else {
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getActionBar().setDisplayUseLogoEnabled(false);
        getWindow().setStatusBarColor(color);

      }
    }
  }

  @Override
  public boolean changeStatusBar() {
    return true;
  }

  @Override
  public boolean enableControl() {
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    currentThemeColor = ThemeUtils.getCurrentThemeColor();
    commonActivity.onResume();
  }

  @Override
  protected void onDestroy() {
    // The helper is torn down before the base class, so it still sees a live activity.
    commonActivity.onDestroy();
    super.onDestroy();
  }

  @Override
  public int checkSelfPermission(String permission) {
    Log.d(TAG, "checkSelfPermission permission=" + permission);
    // Before API 23 permissions are granted at install time, so every permission is reported as
    // granted.
    if (Build.VERSION.SDK_INT >= 23) {
      return super.checkSelfPermission(permission);
    }
    return PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Only runs when the helper reports ungranted permissions. The bulk intent gets just those
   * ungranted ones, but if no bulk intent is available, the helper gets the full original list.
   */
  protected void checkMyPermissions(final String[] permissions) {
    String[] perms = commonActivity.getUnGrantedPermissions(permissions);
    if (perms != null) {
      Intent permIntent = getBulkIntent(perms);
      if (permIntent != null) {
        startActivityForResult(permIntent, REQ_CODE_PERMISSION);
      } else {
        checkPermissions(permissions);
      }
    }
  }

  /**
   * Same as the one-argument form, but the caller supplies the intent instead of getBulkIntent.
   */
  protected void checkMyPermissions(final String[] permissions, Intent permIntent) {
    String[] perms = commonActivity.getUnGrantedPermissions(permissions);
    if (perms != null) {
      if (permIntent != null) {
        startActivityForResult(permIntent, REQ_CODE_PERMISSION);
      } else {
        checkPermissions(permissions);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQ_CODE_PERMISSION: {
        Log.d(TAG, "onActivityResult....resultCode=" + resultCode + " data=" + data
            + "\n hash" + hashCode());
        // Results other than RESULT_OK are dropped, so the helper hears nothing. With no data,
        // empty arrays are forwarded, which makes the result look like a request for no
        // permissions.
        if (resultCode == Activity.RESULT_OK) {
          String[] permissions;
          if (data != null) {
            permissions = data.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
          } else {
            permissions = new String[]{};
          }
          int[] grantResults;
          if (data != null) {
            grantResults = data.getIntArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS");
          } else {
            grantResults = new int[]{};
          }
          onRequestPermissionsResult(requestCode, permissions,
              grantResults);
        }
        break;
      }
      default:
        break;
    }
  }

  protected Intent getBulkIntent(final String[] permissions) {
    return StandardInterfaceUtils.getBulkIntent(this, permissions);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
    commonActivity.onRequestPermissionsResult(requestCode, permissions, grantResult);
  }

  @Override
  public void doWhileAfterRequestSuccess() {

  }

  @Override
  public void doWhileAfterRequestFailure() {

  }

  @Override
  public Activity getContext() {
    return this;
  }

  @Override
  public void setHasRequestFrmPermissionDialog(boolean hasRequestFrmPermissionDialog) {
    this.hasRequestFrmPermissionDialog = hasRequestFrmPermissionDialog;
  }

  protected boolean hasPermissions(String[] permissions) {
    return commonActivity.hasPermissions(permissions);
  }

  protected void checkPermissions(final String[] permissions) {
    commonActivity.checkPermissions(permissions);
  }

  protected boolean hasUnGrantedPermissions(final String[] permissions) {
    return commonActivity.hasUnGrantedPermissions(permissions);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Both calls recolour menu icons: the helper here, then FragmentActivityZTE through UIUtils in
    // the super call.
    if (enableControl()) {
      commonActivity.updateOptionsMenuIconColor(this, menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }
}
