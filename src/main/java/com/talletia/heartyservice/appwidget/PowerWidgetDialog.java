/*
 * Lets the user pick one of four power modes from a dialog-styled list. The current mode id is
 * kept in the "powermanager" preferences under current_mode_id, with 4 as the default, and
 * SwitchTools maps between mode ids and list positions. Tapping a row or checking its radio button
 * calls switchPowerMode, which posts the position to mHandler and closes the dialog. The handler
 * saves and applies the new mode only when it differs from the stored one. A power_activity extra
 * of 1 turns the bottom button into Cancel; any other value makes it open the power-saving screen.
 */
package com.talletia.heartyservice.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.power.BatteryInfoFragment;
import com.talletia.heartyservice.power.SwitchTools;

public class PowerWidgetDialog extends Activity {
    private static final String TAG = "PowerWidgetDialog";

    private ListView mListView;
    private DialogAdapter mAdapter;
    private SwitchTools mSwitchTools;
    private SharedPreferences sp;
    private Button saveElecBtn;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwitchTools = new SwitchTools(this);
        sp = getSharedPreferences("powermanager", MODE_PRIVATE);
        setContentView(R.layout.power_dialog_layout);

        Intent intent = getIntent();
        int switchPower = intent.getIntExtra("power_activity", 0);

        mListView = (ListView) findViewById(R.id.power_mode_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new DialogAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                    int position, long id) {
                    switchPowerMode(position);
                    mAdapter.notifyDataSetChanged();

            }
        });
        // The stored value is a mode id, not a position, so it is converted before checking the
        // matching row.
        int modeId = sp.getInt("current_mode_id", 4);
        mListView.setItemChecked(mSwitchTools.getPosition(modeId), true);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.select_power_mode);
        saveElecBtn = (Button) findViewById(R.id.dialog_button_cancel);

        if(switchPower == 1) {
            saveElecBtn.setText(R.string.cancel_btn);
            saveElecBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        } else {
            saveElecBtn.setText(R.string.enter_power_manager);
            saveElecBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.talletia.heartyservice.intent.action.startActivity.SAVE_ELECTRICITY");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();

                }
            });
        }
        setFinishOnTouchOutside(false);
    }

    /**
     * Messages 0–3 match the four list positions, and clearing them first means only the latest
     * selection is queued. The switch itself runs later on the handler, not inside this call.
     */
    private void switchPowerMode(int position) {
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.sendEmptyMessage(position);
        finish();
    }

    public void cancel() {
        finish();
    }

    public void dismiss() {
        // Guards against a second finish when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    // message "what" carries the list position of the selected power mode
    private Handler mHandler = new Handler () {
        public void handleMessage(Message msg) {
            // A selection equal to the stored mode writes nothing and does not switch again.
            // Otherwise the id and the position are committed separately, then the mode is
            // applied.
            int SwitchId = mSwitchTools.convertPositionToId(msg.what);
            int modeId = sp.getInt("current_mode_id", 4);
            if (SwitchId != modeId) {
                sp.edit().putInt("current_mode_id", SwitchId).commit();
                sp.edit().putInt("radio_position", msg.what).commit();
                mSwitchTools.switchingMode(SwitchId);
            }
        };
    };
    private class DialogAdapter extends BaseAdapter{
        /**
         * The row count is fixed at four, so the power_mode string array must have at least four
         * entries for titles[position].
         */
        private static final int COUNT = 4;
        private String[] titles;

        private Context mContext;
        private LayoutInflater inflater;

        public DialogAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
            titles = mContext.getResources().getStringArray(R.array.power_mode);
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Items are their own positions; the adapter holds no data objects apart from the
            // titles.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.power_dialog_item_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.power_mode_title);
                holder.button = (RadioButton) convertView.findViewById(R.id.power_mode_button);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag, avoiding a second
                // findViewById lookup.
                holder = (ViewHolder) convertView.getTag();
            }
            BatteryInfoFragment.setModeDetail(convertView, position, null);
            holder.title.setText(titles[position]);
            // The old listener is removed before setting the checked state, so binding a recycled
            // row cannot trigger a mode switch for the wrong position.
            holder.button.setOnCheckedChangeListener(null);
            // Radio state mirrors the ListView's single-choice selection rather than being stored
            // in the adapter.
            holder.button.setChecked(mListView.isItemChecked(position));
            holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Only checking a radio acts; the uncheck of the previously chosen row is
                    // ignored.
                    if (isChecked) {
                        mListView.setItemChecked(position, true);
                        switchPowerMode(position);
                    }

                }
            });
            return convertView;
        }

    }

    private class ViewHolder{
        TextView title;
        RadioButton button;
    }
}
