/*
 * Scans every SMS on the device in a background task, asks the engine's IntelliSmsChecker whether
 * each received message is a charging message, and lists the matches. LoadingTask does the scan
 * off the UI thread and reports through its callbacks: onStartScanSms runs before the scan,
 * onUpdateScanSms runs after each checked message, and onStopScanSms runs on completion or
 * cancellation. Matches build up in the task's tempListItems, and myHandler copies that list into
 * the adapter, which draws rows through updateViewInfo. The button stops a running scan or, once
 * the scan is over, opens ChargeQureyActivity, while the switch mirrors the app-wide charge
 * monitor flag.
 */
package com.talletia.heartyservice.charge;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Tencent.ContactMap;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.intercept.Tencent.SysDao;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.SmsRecordListItem;

import java.util.ArrayList;
import java.util.List;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.aresengine.AresEngineManager;
import pelmelix.bg.module.aresengine.IntelliSmsChecker;

import com.talletia.heartyservice.net.NetTrafficUtils;
public class ChargeInterScanningActivity extends AbstractHeartyActivity implements View.OnClickListener,
        CommonListAdapter.ListViewCallBacks
{

    /**
     * Message.what value that myHandler treats as "replace the adapter's items with a copy of
     * msg.obj".
     */
    private static final int GUIUPDATEIDENTIFIER = 1;
    private static final String TAG = "ChargeInterScanningActivity";
    private LayoutInflater mInflator;
    private ListView mResultListView;

    private CommonListAdapter adapter;

    /**
     * True when no scan is running; onClick uses it to choose between stopping the scan and
     * starting a query, and onResume checks it for a scan cut off by onPause.
     */
    private boolean scanCompleted = true;
    private boolean mIsCancel = true;

    /**
     * Count of messages the loop has visited, skipped non-inbox ones included; it is written on
     * the background thread and shown in the progress and stop texts.
     */
    private int mScanNum = 0;
    /**
     * Number of matches shown in the title, read again from tempListItems at start, at each
     * progress step and at stop.
     */
    private int mScanNumInter = 0;
    /**
     * Set by the background loop when a match is added and cleared by onUpdateScanSms after it
     * posts a list refresh, so the adapter is refreshed only when new matches exist.
     */
    private boolean mDataChanged = false;
    private Context mContext;

    /**
     * The adapter's current item list; each GUI update replaces it with a fresh copy instead of
     * changing it in place.
     */
    private List<CommonListItem> listItems = new ArrayList<CommonListItem>();

    private TextView mTitleText;
    private TextView mTitleTextDes;
    private TextView mContentShower;
    private TextView mScanNumText;
    private TextView mScanNumTextLable;
    private ImageView mScanNumTipImg;
    private ImageView mProgressImg;
    private ImageView mMoneyImg;
    private P3Switch mMonitorSwitch;

    private Button mQrueyStopBtn;
    private Animation mProgressTranAni;

    private LoadingTask mSaningLoadingTask;
    private SelectListItem selectListItem;

    /**
     * View holder kept as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    static final class SelectListItem
    {
        public TextView refName;
        public TextView comment;
        public ImageButton imageButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargingback_main);

        mContext = this;
        mInflator = LayoutInflater.from(this);
        mTitleText = (TextView) this.findViewById(R.id.exam_item_txt);
        mTitleTextDes = (TextView) this.findViewById(R.id.exam_item_txt_des);
        mContentShower = (TextView) this.findViewById(R.id.content_shower);
        mContentShower.setMovementMethod(ScrollingMovementMethod.getInstance());

        mResultListView = (ListView) this.findViewById(R.id.result_listView);
        adapter = new CommonListAdapter(this, null);
        adapter.setListViewCallBacks(this);
        mResultListView.setAdapter(adapter);

        mScanNumText = (TextView) this.findViewById(R.id.scan_text_num);
        mScanNumTextLable = (TextView) this.findViewById(R.id.scan_text_num_label);
        mScanNumTipImg = (ImageView) this.findViewById(R.id.list_tip_icon);
        mProgressImg = (ImageView) this.findViewById(R.id.progress_img);
        mMoneyImg = (ImageView) this.findViewById(R.id.money_img);
        mProgressImg.setVisibility(View.GONE);
        mMoneyImg.setVisibility(View.GONE);

        mQrueyStopBtn = (Button) this.findViewById(R.id.stop_query_btn);
        mQrueyStopBtn.setOnClickListener(this);

        mTitleTextDes.setText(R.string.charge_scan_init);
        mContentShower.setVisibility(View.GONE);
        mTitleText.setText(String.format(this.getResources().getString(R.string.charge_scan_format_suspect),
                mScanNumInter));

        mMonitorSwitch = (P3Switch) findViewById(R.id.monitor_switch);
        mMonitorSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        // If P3Switch reports this change to its listener, the listener sees the stored value and
        // returns without writing it back.
        mMonitorSwitch.setChecked(HeartyServiceApp.getChargeMonitorEnable());
        initActionBar(getString(R.string.charge_feed_scan_label), null);

        // The scan is started only here, so a scan cancelled by onPause is not restarted on
        // resume. SERIAL_EXECUTOR queues it behind any other AsyncTask in the process that runs on
        // the serial executor.
        mSaningLoadingTask = new LoadingTask();
        mSaningLoadingTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        Log.d(TAG, "test debug task onCreate 000,this=" + this);
    }

    private CompoundButton.OnCheckedChangeListener mSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Returning on equal values avoids rewriting the app setting when the switch is set to
            // what is already stored.
            if (HeartyServiceApp.getChargeMonitorEnable() == isChecked) {
                return;
            }
            HeartyServiceApp.setChargeMonitorEnable(isChecked);
        }
    };

    private void startAnimation()
    {
        // The animation is loaded once and reused for later scans.
        if (mProgressTranAni == null)
        {
            mProgressTranAni = AnimationUtils.loadAnimation(this, R.anim.charge_translate_anim);
        }
        mProgressImg.setVisibility(View.VISIBLE);
        mProgressImg.startAnimation(mProgressTranAni);
    }

    private void endAnimation()
    {
        mProgressImg.setVisibility(View.GONE);
        mProgressImg.clearAnimation();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "test debug task onResume 000,this=" + this);
        // A scan already cancelled but not yet marked as stopped is cancelled again, and the
        // matches found so far are pushed to the list.
        if (!scanCompleted)
        {
            if (mSaningLoadingTask != null && mSaningLoadingTask.isCancelled())
            {
                mSaningLoadingTask.cancel(true);
                if (mSaningLoadingTask.tempListItems != null)
                {
                    Message msg = new Message();
                    msg.what = GUIUPDATEIDENTIFIER;
                    msg.obj = mSaningLoadingTask.tempListItems;
                    myHandler.sendMessage(msg);
                }

            }
        }
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "test debug task onPause 000,this=" + this);
        // Leaving the screen cancels the scan, and cancel(true) also interrupts the worker thread.
        // onCancelled runs onStopScanSms only after doInBackground returns.
        if (mSaningLoadingTask != null)
        {

            if (!mSaningLoadingTask.isCancelled())
            {
                mSaningLoadingTask.cancel(true);
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // cancel on a task that has already finished or been cancelled returns false and changes
        // nothing, so this call is harmless after onPause.
        mIsCancel = true;
        mSaningLoadingTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Fills one row. The title shows "name:number" when both exist and differ, the name alone when
     * they are equal or there is no number, and the number when there is no name; the body goes in
     * the second line. For example, name "Shop" and number "12345" give "Shop:12345", while name
     * "12345" and number "12345" give "12345".
     */
    private View updateSmsView(CommonListItem listItem, int position, View convertView, ViewGroup parent)
    {

        convertView = initConvertView(convertView, parent, R.layout.chare_scan_list_item);

        SmsRecordListItem conSmsCallLogItem = (SmsRecordListItem) listItem;
        selectListItem = (ChargeInterScanningActivity.SelectListItem) convertView.getTag();

        selectListItem = (ChargeInterScanningActivity.SelectListItem) convertView.getTag();

        if (StringUtils.hasText(conSmsCallLogItem.getRefName()))
        {
            if (StringUtils.hasText(conSmsCallLogItem.getNumber())
                    && !conSmsCallLogItem.getRefName().equals(conSmsCallLogItem.getNumber()))
            {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName() + ":" + conSmsCallLogItem.getNumber());
            }
            else
            {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName());
            }
        }
        else
        {
            selectListItem.refName.setText(conSmsCallLogItem.getNumber());
        }

        selectListItem.comment.setText(conSmsCallLogItem.getBody());

        return convertView;
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent)
    {
        return updateSmsView(listItem, position, convertView, parent);
    }

    /**
     * Inflates the row layout and attaches a new holder only when there is no view to recycle. A
     * recycled view keeps the holder set as its tag, which updateSmsView reads back.
     */
    private View initConvertView(View convertView, ViewGroup parent, int layoutId)
    {
        selectListItem = null;
        if (null == convertView)
        {
            convertView = mInflator.inflate(layoutId, parent, false);
            selectListItem = new ChargeInterScanningActivity.SelectListItem();
            selectListItem.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
            selectListItem.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
            selectListItem.imageButton = (ImageButton) convertView.findViewById(R.id.call_icon);
            convertView.setTag(selectListItem);

        }
        return convertView;
    }

    /**
     * Runs on the UI thread before the background work starts, so tempListItems is emptied before
     * the loop can add to it, and the match count starts at 0.
     */
    private void onStartScanSms()
    {
        Log.d(TAG, "test debug task onStartScanSms 000");
        listItems.clear();
        mSaningLoadingTask.tempListItems.clear();
        mDataChanged = false;
        scanCompleted = false;
        mScanNumInter = mSaningLoadingTask.tempListItems.size();
        mTitleText.setText(String.format(this.getResources().getString(R.string.charge_scan_format_suspect),
                mScanNumInter));
        mTitleTextDes.setText(R.string.charge_scan_init);
        mQrueyStopBtn.setText(R.string.charge_btn_stop);
        mMoneyImg.setVisibility(View.GONE);
        mScanNumTipImg.setBackgroundResource(R.drawable.list_icon_bluearrow);
        startAnimation();
    }

    /**
     * Called once per checked inbox message; values[0] carries the address just checked and the
     * percentage of the list done.
     */
    private void onUpdateScanSms(ProgressDataType... values)
    {
        ProgressDataType progress = values[0];
        mScanNumInter = mSaningLoadingTask.tempListItems.size();
        mTitleText.setText(String.format(this.getResources().getString(R.string.charge_scan_format_suspect),
                mScanNumInter));
        mTitleTextDes.setText("");
        mScanNumText.setText(String.format(this.getResources().getString(R.string.charge_scan_format_progress),
                mScanNum, progress.progress));
        mContentShower.setVisibility(View.VISIBLE);
        mContentShower.setText(String.format(this.getResources().getString(R.string.charge_scan_format_sacn_sms),
                progress.number));

        // A list refresh is posted only when a match has arrived since the last refresh.
        if (mDataChanged)
        {
            Message msg = new Message();
            msg.what = GUIUPDATEIDENTIFIER;
            msg.obj = mSaningLoadingTask.tempListItems;
            myHandler.sendMessage(msg);
            mDataChanged = false;
        }
    }

    /**
     * Puts the screen into its finished state: it shows the total number of messages visited,
     * switches the button to the query label and stops the progress animation. It runs from
     * onPostExecute, onCancelled and the stop button, and sets the same state each time.
     */
    private void onStopScanSms()
    {
        Log.d(TAG, "test debug task onStopScanSms 000");
        scanCompleted = true;
        mContentShower.setVisibility(View.GONE);
        mMoneyImg.setVisibility(View.VISIBLE);
        mScanNumInter = mSaningLoadingTask.tempListItems.size();
        mTitleText.setText(String.format(this.getResources().getString(R.string.charge_scan_format_suspect),
                mScanNumInter));
        mTitleTextDes.setText(mContext.getString(R.string.charge_feed_scan_end));
        // The list gets every match found, also those after the last progress update.
        Message msg = new Message();
        msg.what = GUIUPDATEIDENTIFIER;
        msg.obj = mSaningLoadingTask.tempListItems;
        myHandler.sendMessage(msg);

        mScanNumText.setText(mScanNum + this.getString(R.string.charge_scan_item));
        mQrueyStopBtn.setText(R.string.charge_feed_qurey);
        mScanNumTipImg.setBackgroundResource(R.drawable.list_icon_yellowicon);
        endAnimation();

    }

    @Override
    public void onClick(View v)
    {
        // While a scan runs, the button stops it; afterwards it starts a query, but only if the
        // SIM is ready.
        if (scanCompleted)
        {
            Log.d(TAG, "test debug task onClick 000");
            if (NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).simIsReady())
            {

                Intent intent = new Intent();
                // The query screen receives query_type 2 as an int extra.
                intent.putExtra("query_type", 2);
                intent.setClass(ChargeInterScanningActivity.this, ChargeQureyActivity.class);
                startActivity(intent);

            }
            else
            {
                Toast.makeText(ChargeInterScanningActivity.this, this.getString(R.string.sim_not_ready),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Log.d(TAG, "test debug task onClick 111");
            // onStopScanSms is called at once so the screen responds right away; when the worker
            // returns, onCancelled calls it again with the final list.
            mSaningLoadingTask.cancel(true);
            scanCompleted = true;
            onStopScanSms();
        }
    }

    /**
     * Runs the scan on a worker thread. tempListItems is filled there and read on the UI thread,
     * and both sides lock on the list itself.
     */
    private class LoadingTask extends AsyncTask<Void, ProgressDataType, Void>
    {
        private List<CommonListItem> tempListItems = new ArrayList<CommonListItem>();

        @Override
        protected Void doInBackground(Void... noting)
        {
            // Any exception ends the scan early, but the method still returns normally, so
            // onPostExecute shows the matches collected so far.
            try
            {
                onProcessScanSms();
            }
            catch (Exception e)
            {
                Log.d(TAG, "test deubug charge scan exception=" + e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            onStartScanSms();
        }

        @Override
        protected void onPostExecute(Void noting)
        {
            onStopScanSms();
        }

        @Override
        protected void onProgressUpdate(ProgressDataType... values)
        {
            onUpdateScanSms(values);
        }

        @Override
        protected void onCancelled(Void noting)
        {
            onStopScanSms();
        }

        /**
         * Loads all SMS through SysDao, checks each received one, and publishes progress after
         * each checked message. Progress is index / sum * 100 in float, so the 3rd of 4 messages
         * gives 75.0. An empty SMS list skips the loop, so no division happens and the stop screen
         * shows 0 messages.
         */
        private void onProcessScanSms()
        {

            SysDao mSysDao = SysDao.getInstance();
            ContactMap sysContactMap = null;
            // A first failure is swallowed and tried once more. The second attempt sits outside
            // the try, so its exception reaches the catch in doInBackground.
            try
            {
                sysContactMap = DaoCreator.createContactCache().getSysContactMap();
            }
            catch (Exception e)
            {

            }
            if (sysContactMap == null)
            {
                sysContactMap = DaoCreator.createContactCache().getSysContactMap();
            }

            List<SmsLog> locallist = mSysDao.getAllSMS();

            AresEngineManager mAresEnginManager = ManagerCreatorB.getManager(AresEngineManager.class);
            IntelliSmsChecker smschecker = mAresEnginManager.getIntelligentSmsChecker();
            float index = 0;
            float sum = locallist.size();

            mScanNum = 0;
            for (SmsLog smslog : locallist)
            {
                // Skipped messages still advance index and mScanNum, so the percentage covers the
                // whole list, though no progress is published for them.
                ++index;
                ++mScanNum;
                // 跳过非收件箱类型的短信
                if (smslog.type == 0 || smslog.type == 2
                        || smslog.type == 3 || smslog.type == 4
                        || smslog.type == 5 || smslog.type == 6)
                {
                    continue;
                }
                boolean insterc = smschecker.isChargingSms(smslog);

                ProgressDataType result = new ProgressDataType();
                result.progress = index / sum * 100;
                result.number = smslog.getAddress();

                if (insterc)
                {
                    SmsRecordListItem smsRecordListItem = new SmsRecordListItem(smslog.id, smslog.name,
                            smslog.getAddress(), smslog.getBody(), smslog.date, smslog.type,
                            smslog.subscription);

                    // Locked because myHandler copies this same list on the UI thread while
                    // holding its lock.
                    synchronized (tempListItems)
                    {
                        tempListItems.add(smsRecordListItem);
                    }
                    Log.d(TAG, "smslog.subscription :" + smslog.subscription);
                    mDataChanged = true;
                }
                // After cancel, AsyncTask stops passing these updates to onProgressUpdate.
                publishProgress(result);
            }

        }
    }

    /**
     * Progress payload: the address of the message just checked and the percentage of the list
     * visited.
     */
    private class ProgressDataType
    {
        String number;
        float progress;
    }
    
	/**
	 * Bound to the thread that built the activity, the UI thread, so adapter changes happen there
	 * whichever callback sent the message.
	 */
	Handler myHandler = new Handler()  
    {  
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            {
	        	case GUIUPDATEIDENTIFIER:
	                Log.d("GUIReciver", "adapter.notifyDataSetChanged()");
                    // The activity's list is a copy of the task's list. Later matches reach the
                    // adapter through the next message.
                    synchronized (msg.obj)
                    {
                        // Copying under the list's lock gives the adapter a snapshot that the
                        // worker cannot change while the ListView reads it.
                        listItems = new ArrayList<CommonListItem>((List<CommonListItem>) msg.obj);
                    }
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
	                break;
            }  
           super.handleMessage(msg);  
        }     
    };
    
}
