/*
 * Settings screen with one switch whose state is read from and written back to the
 * "autorun_relate_notification_enable" key in the app's "settings" preferences, defaulting to on
 * when the key is absent. It also offers an entry that opens AppRelatedRecordActivity, unless
 * AutoRunUtil reports the auto-launch log as enabled.
 */
package com.talletia.heartyservice.autorun;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.common.ui.SwitchZTE;

public class AppAutoRunSettings extends AbstractHeartyActivity {
    private static final String TAG = AppAutoRunSettings.class.getSimpleName();
    SharedPreferences sp;
    TextView summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_autorun_settings);
        initActionBar(getString(R.string.app_autorun_settings_title), null);
        summary = (TextView)findViewById(R.id.summary);
        // Mode 0 is Context.MODE_PRIVATE; the object is kept in sp so the switch listener writes
        // to the same preferences it was read from.
        sp = HeartyServiceApp.getDefault().getSharedPreferences("settings", 0);
        boolean enable = sp.getBoolean("autorun_relate_notification_enable", true);
        SwitchZTE checkbox = (SwitchZTE)findViewById(R.id.checkbox);
        checkbox.setChecked(enable);
        // Each toggle is saved at once with commit(), which writes synchronously, so the stored
        // value follows the switch even if the screen closes right after.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("autorun_relate_notification_enable", isChecked);
                edit.commit();
                Log.e(TAG, "save autorun_relate_notification_enable " + isChecked);
            }
        });
        // When the log flag is on, the entry turns INVISIBLE, keeping its space in the layout, and
        // gets no click listener; otherwise a click opens the record screen.
        if (AutoRunUtil.isAutoLaunchLogEnable(this)) {
            findViewById(R.id.show_record_view).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.show_record_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecord();
                }
            });
        }
    }

    private void startRecord() {
        Intent intent = new Intent(this, AppRelatedRecordActivity.class);
        startActivity(intent);
    }
}
