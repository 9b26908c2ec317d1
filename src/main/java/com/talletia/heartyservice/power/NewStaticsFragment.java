/*
 * Builds a single button as the tab's entire view. A tap opens the system battery usage summary
 * through the standard intent action, and nothing else happens.
 */
package com.talletia.heartyservice.power;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talletia.heartyservice.R;

/**
 * The usage-statistics tab: it hands on to the system's battery usage summary.
 */
public class NewStaticsFragment extends Fragment {
    private static final String TAG = "NewStaticsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(R.string.tab_usagestatics_label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app on the device handles
                // the action; catching and logging it keeps a tap from crashing the host activity.
                try {
                    startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no power usage summary", e);
                }
            }
        });
        return button;
    }
}
