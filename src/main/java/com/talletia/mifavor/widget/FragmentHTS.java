/*
 * Base fragment that records the current theme colour in onCreate and styles buttons with the
 * app's current positive-button theme.
 */
package com.talletia.mifavor.widget;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class FragmentHTS extends Fragment {

  protected int currentTheme;
  protected int currentThemeColor;
  protected HeartyServiceApp app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once per creation, so a theme change afterwards is not reflected until the fragment is
    // recreated.
    currentThemeColor = ThemeUtils.getCurrentThemeColor();
  }

  /**
   * Gives a button the positive background of the current theme.
   */
  public void setButtonTheme(View btn) {
    HeartyServiceApp.getDefault().setButtonTheme(btn);
  }
}
