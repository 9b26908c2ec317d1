/*
 * Screen that turns a memory-optimize option on or off from a switch in the action bar and, while
 * the option is on, shows a single-choice list of levels. onCreate places the switch in the action
 * bar, finds the list and loads the label and value arrays from resources. onResume reads the
 * stored option and level each time the screen comes back, rebuilds the adapter and checks the row
 * that matches. Flipping the switch stores the option and shows or hides the list, and tapping a
 * row stores that row's value.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.main.HeartyServiceApp;

import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
public class MemoryOptimizeSettings extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener {
    private P3Switch mActionBarSwitch;
    private CharSequence[] mEntries;
    /**
     * Read by the same list position as mEntries, so row i writes mValues[i] and both resource
     * arrays need the same length.
     */
    private int[] mValues;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View rightOfActionBar = inflater.inflate(R.layout.right_of_actionbar, null);
        mActionBarSwitch = (P3Switch) rightOfActionBar.findViewById(R.id.switchWidget);
        mActionBarSwitch.setOnCheckedChangeListener(this);

        initActionBar(getString(R.string.memory_optimize_title), null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(rightOfActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        setContentView(R.layout.select_setting_fragment);
        initView();
        Resources res = getResources();
        mEntries = res.getStringArray(R.array.memory_level_entries);
        mValues = res.getIntArray(R.array.memory_level_values);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the switch reflects the stored option rather than its
        // last on-screen state.
        boolean enable = HeartyServiceSettings.isOptionOn("hs_memory_optimize");
        mActionBarSwitch.setChecked(enable);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.settings_singlechoice,
                mEntries);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                try {
                    // Any exception from storing the value is caught and ignored.
                    SpeedupSettingUtils.setSettingInt("hs_memory_optimize_data", mValues[position]);
                } catch (Exception e) {
                }
            }
        });
        // A stored value that matches no entry gives -1, and then no row is checked.
        int id = getIdByValue(SpeedupSettingUtils.getSettingInt("hs_memory_optimize_data"));
        if (id >= 0) {
            mList.setItemChecked(id, true);
        }
        setEnable(enable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HeartyServiceSettings.setOption("hs_memory_optimize", isChecked);
        setEnable(isChecked);
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        try {
            mList.setDivider(getResources().getDrawable(R.drawable.list_divider));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first index holding value, or -1; for example, values {10, 20, 30} and value 20
     * give 1.
     */
    private int getIdByValue(int value) {
        int id = -1;
        for (int i = 0; i < mValues.length; i++) {
            if (value == mValues[i]) {
                id = i;
                break;
            }
        }
        return id;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden list takes up no layout space.
     */
    private void setEnable(boolean enable) {
        if (enable) {
            mList.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.GONE);
        }
    }
}
