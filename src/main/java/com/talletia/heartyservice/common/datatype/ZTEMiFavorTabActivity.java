/*
 * A tab activity that, when a resource flag enables it, colors the tab indicator with the app's
 * current theme color, or a fixed green otherwise.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.TabActivityZTE;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class ZTEMiFavorTabActivity  extends TabActivityZTE {
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
      HeartyServiceApp app=(HeartyServiceApp)getApplication();
      int currentColorId=ThemeUtils.getCurrentColorId(app);
      // A value of -1 means no theme color is available, so the fixed green is used.
      if (currentColorId!=-1) {
        setIndicatorColor(getResources().getColor(currentColorId));
      }else {
        setIndicatorColor(getResources().getColor(R.color.green_mf_3_0));
      }
  }
  }
}
