/*
 * Base FragmentActivity that owns an ActivityCommon for its lifetime, creating it in onCreate and
 * releasing it in onDestroy. getFromDecor is delegated to it. It also tints menu icons before each
 * menu is shown and restyles action modes through UIUtils when they start.
 */
package com.talletia.mifavor.widget;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talletia.mifavor.utils.UIUtils;

public class FragmentActivityZTE extends FragmentActivity implements MfvActivity {
  private ActivityCommon mActivityCommon;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivityCommon = new ActivityCommon(this);
    mActivityCommon.onCreate();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    UIUtils.setMenuIconColor(this, menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public View getFromDecor() {
    return mActivityCommon.getFromDecor();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Released after super.onDestroy, so getFromDecor must not be called past this point.
    mActivityCommon.onDestroy();
  }

  @Override
  public void onActionModeStarted(ActionMode mode) {
    super.onActionModeStarted(mode);
    UIUtils.customActionMode(this);
  }
}
