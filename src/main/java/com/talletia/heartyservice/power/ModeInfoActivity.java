/*
 * Screen that only shows the mode_info_activity layout.
 */
package com.talletia.heartyservice.power;

import android.app.Activity;
import android.os.Bundle;

import com.talletia.heartyservice.R;

public class ModeInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mode_info_activity);
    }
}
