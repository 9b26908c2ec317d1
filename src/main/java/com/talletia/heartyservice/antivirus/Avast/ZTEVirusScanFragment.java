/*
 * Shows the antivirus engine's virus-database time and the last stored scan record, opens the
 * scanning screen for a quick or full scan, and starts a database update. onCreate keeps the host
 * activity as mContext, onCreateView binds the views, and each onResume refreshes the database
 * time and last-scan labels. An update runs through UpdateAsyncTask, which reports to
 * IAvastUpdateCallback; that callback toggles the static mIsUpdatingDB flag and the static update
 * button. Because these statics are shared, a fragment rebuilt during an update still sees that
 * the update is running.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.avast.android.sdk.engine.EngineInterface;
import com.avast.android.sdk.engine.UpdateCheckResultStructure;
import com.avast.android.sdk.engine.UpdateResultStructure;
import com.avast.android.sdk.engine.VpsInformation;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.QScanInfoDao;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ZTEVirusScanFragment extends Fragment {
    private static final String TAG = "ZTEVirusScanFragment";
    private Context mContext;

    public UpdateCheckResultStructure mUpdateCheckResult;
    public UpdateResultStructure mUpdateResult;
    /**
     * Set true in onCreate and false in onDestroy, so it reflects the most recent instance's
     * lifecycle, not the one that started the update.
     */
    private static boolean mActivityExist;    // static for AsyncTask callback
    /**
     * Rebound by each findViews and nulled in onDestroy, so the update callback always reaches the
     * button of the newest view, if one exists.
     */
    private static Button mUpdateBtn;

    private TextView mScanTimeTextTip;
    private TextView mScanTimeText;
    private TextView mScanResultTextTip;
    private TextView mScanResultText;
    private TextView mNeedScan;
    private TextView mVirusLib;
    private TextView mNeedUpdate;
    private ZTEScanSettingAdapter mZTEScanSettingAdapter;
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();

    private Button mQuickScanBtn;
    private Button mOverallScanBtn;

    private View mFragmentView;
    /**
     * Read in findViews so that a view created while an update is running starts with its update
     * button disabled.
     */
    private static boolean mIsUpdatingDB = false;

    /**
     * Created lazily in onResume and kept for the life of the fragment.
     */
    private AScanInfoDao mAScanInfoDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityExist = true;
        // The host activity is the context for every engine call, intent, dialog and toast here,
        // so views must not be used before onCreate has run.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.virus_scan, container, false);
        findViews(viewContainer);

        return viewContainer;
    }

    private void findViews(View container) {
        // 更新
        mUpdateBtn = (Button) container.findViewById(R.id.update_btn);
        mUpdateBtn.setOnClickListener(mClickListener);
        // Keeps a recreated view consistent with an update that is still in flight.
        if (mIsUpdatingDB) {
            mUpdateBtn.setEnabled(false);
        } else {
            mUpdateBtn.setEnabled(true);
        }
        // 快速扫描，全面扫描
        mQuickScanBtn = (Button) container.findViewById(R.id.quick_scan_btn);
        mQuickScanBtn.setOnClickListener(mClickListener);
        mOverallScanBtn = (Button) container.findViewById(R.id.overall_scan_btn);
        mOverallScanBtn.setOnClickListener(mClickListener);

        // 上一次扫描时间，结果
        mScanTimeTextTip = (TextView) container.findViewById(R.id.scan_time_tip);
        mScanTimeText = (TextView) container.findViewById(R.id.scan_time);
        mScanResultTextTip = (TextView) container.findViewById(R.id.scan_result_tip);
        mScanResultText = (TextView) container.findViewById(R.id.scan_result);

        // 提示上次离现在的时间
        mNeedScan = (TextView) container.findViewById(R.id.need_scan);
        mNeedScan.setVisibility(View.GONE);

        // 离上次更新引擎时间
        mVirusLib = (TextView) container.findViewById(R.id.virus_lib_text);
        // 更新病毒引擎时间
        mNeedUpdate = (TextView) container.findViewById(R.id.need_update_text);

        mFragmentView = container.findViewById(R.id.FrameLayout_JallaRen);
        // The JallaRen frame is always hidden on this tab.
        mFragmentView.setVisibility(View.GONE);
        Button mAvastOfferWall = (Button) container.findViewById(R.id.button_OnOff);
        // Opens the offer-wall screen from the host context.
        mAvastOfferWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AvastOfferwallActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the engine for an update check, keeps the full result in mUpdateCheckResult, and
     * returns true only for RESULT_UPDATE_AVAILABLE; every other check result counts as not
     * expired.
     */
    private boolean isVirusDBExpired() {
        mUpdateCheckResult = EngineInterface.isUpdateAvailable(mContext);
        boolean expired = mUpdateCheckResult.checkResult ==
                UpdateCheckResultStructure.UpdateCheck.RESULT_UPDATE_AVAILABLE;
        return expired;
    }

    /**
     * 显示病毒库时间
     */
    private void checkAvLib() {
        // The result may be null, and the branch below only logs that case.
        VpsInformation vpsInformation = EngineInterface.getVpsInformation(mContext, null);
        if (vpsInformation == null) {
            Log.v("lsy", "vpsInformation == null");
        } else {
            Log.v("lsy", "vpsInformation:" + vpsInformation.gmtCreateTime // 病毒库时间
                    + "---- version:" + VpsInformation.getVersion());
        }
        Date current = null;
        // If vpsInformation is null, reading its field throws a NullPointerException, which is
        // caught here; current then stays null and the fallback text below is shown.
        try {
            current = vpsInformation.gmtCreateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (current != null) {
            vpsInformation.gmtCreateTime.toGMTString();
            Log.v(TAG, "currentTime=" + current.toLocaleString());
            String s1 = current.getYear() + "-" + current.getMonth() + "-" + current.getDay();
            // The database creation time is shown in GMT form inside the virus_bd_time string.
            mVirusLib.setText(getString(R.string.virus_bd_time, current.toGMTString()));
        } else {
            // A fixed time string is shown when the engine gives no creation time.
            String tTime = "2 Apr 2015 10:12:17 GMT";
            mVirusLib.setText(getString(R.string.virus_bd_time, tTime));
        }
        // On every refresh the need-update hint is hidden and the update button is made visible.
        mNeedUpdate.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so all the labels used by these refresh methods are already
        // bound.
        checkAvLib();
        setScanState();
        /**
         * 显示提醒
         */
        showScanRemind();
        HeartyServiceApp.getDefault().check(19);

        // 如果mAScanInfoDao为空，需要重新new出来
        if (mAScanInfoDao == null) {
            mAScanInfoDao = new AScanInfoDao(mContext);
        }
        mAScanInfoDao.getVirusRecord();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and the static button tells a pending update callback that this view
        // is gone.
        mActivityExist = false;
        mUpdateBtn = null;
    }

    private void showScanRemind() {
        mNeedScan.setVisibility(View.GONE);

    }

    /**
     * 显示上次扫描相关信息
     */
    private void setScanState() {
        EngineInterface.getVpsInformation(mContext, null);
        String[] checkLast = getLastTime();
        String lasttime = checkLast[0];

        // An empty time is the default from getLastTime and means no scan has been recorded, so
        // both time labels are hidden but keep their layout space.
        if (lasttime.equals("")) {
            mScanTimeTextTip.setVisibility(View.INVISIBLE);
            mScanTimeText.setVisibility(View.INVISIBLE);
        } else {
            mScanTimeTextTip.setVisibility(View.VISIBLE);
            mScanTimeText.setVisibility(View.VISIBLE);

            // The tip is formatted with an empty argument; the time itself goes into its own
            // label.
            mScanTimeTextTip.setText(mContext.getString(R.string.last_scan_time, ""));
            mScanTimeText.setText(lasttime);
        }

        // Set even when no record exists, so an old result is replaced by the empty string.
        mScanResultText.setText(checkLast[1]);
    }

    /**
     * 获取上次扫描时间
     */
    public String[] getLastTime() {
        // Returns {time, result}; both stay "" when the DAO has no record. It builds its own DAO
        // instead of using the field, so it works before onResume has run.
        String[] checkLast = {"", ""};
        AScanInfoDao mAScanInfoDao = new AScanInfoDao(mContext);
        Map<String, Object> map = mAScanInfoDao.getVirusLastRecord();
        if (map != null) {
            // Expects the record map to hold a scanDate entry; the result text is the scan_report
            // prefix followed by the record text built by QScanInfoDao.
            String lastTime = (map.get("scanDate")).toString();
            String lastResult = getResources().getString(R.string.scan_report)
                    + QScanInfoDao.getVirusRecordString(map);
            checkLast[0] = lastTime;
            checkLast[1] = lastResult;
        }
        return checkLast;

    }

    /**
     * Button onclick listener
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Buttons are matched by reference against the fields bound in findViews.
            if (mUpdateBtn == v) {
                // 更新病毒库
                mUpdateBtn.setEnabled(false);
                // The confirmation dialog appears only when isCMVersion is true and the user has
                // not chosen to skip this notice; otherwise the update starts directly.
                if (XmlParseUtils.isCMVersion()
                        && !SettingUtils.getBooleanSetting(mContext,
                        "updatevirusdb_dont_notice", false)) {
                    final NewCommonDialog dialog = new NewCommonDialog(mContext,
                            R.style.new_dialog_style);
                    dialog.setContentView(R.layout.virus_update_dialog_layout);
                    NewDialog.setNewDialogWidth(mContext, dialog);
                    ((TextView) dialog.findViewById(R.id.message))
                            .setText(R.string.virusdb_update_alert_message);
                    CheckBox cb = ((CheckBox) dialog.findViewById(R.id.item_check));
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Saved on every toggle, so ticking the box and then pressing Cancel
                            // still suppresses later dialogs.
                            SettingUtils.putBooleanSetting(mContext,
                                    "updatevirusdb_dont_notice", isChecked);
                        }
                    });

                    ((TextView) dialog.findViewById(R.id.title))
                            .setText(R.string.update_virus_db_title);
                    Button cancleBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
                    cancleBtn.setText(R.string.cancel);
                    Button sureBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
                    sureBtn.setText(R.string.ok);
                    sureBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Toast.makeText(mContext, getString(R.string.virus_update_start),
                                    Toast.LENGTH_SHORT).show();
                            // OK starts the update and then closes the dialog; the button stays
                            // disabled until the callback reports.
                            new UpdateAsyncTask(mContext, IAvastUpdateCallback).execute();
                            dialog.dismiss();
                        }
                    });
                    cancleBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mUpdateBtn.setEnabled(true);
                        }
                    });
                    // Outside touches are ignored, so the dialog closes only through its buttons
                    // or a back-key cancel, and each of these enables the button again.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface d) {
                            // dismiss() from the buttons does not reach this listener; only a
                            // cancel such as the back key does.
                            mUpdateBtn.setEnabled(true);
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(mContext, getString(R.string.virus_update_start),
                            Toast.LENGTH_SHORT).show();
                    new UpdateAsyncTask(mContext, IAvastUpdateCallback).execute();
                }

            } else if (mQuickScanBtn == v) {
                // 快速扫描
                Intent intent = new Intent(mContext, ZTEVirusScanningActivity.class);
                // The scanning activity reads "type": 0 for a quick scan, 1 for an overall scan.
                intent.putExtra("type", 0);
                startActivity(intent);
            } else if (mOverallScanBtn == v) {
                Intent intent = new Intent(mContext, ZTEVirusScanningActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }
    };
    /**
     * 数据库更新的回调接口
     */
    private UpdateAsyncTask.UpdateCallback IAvastUpdateCallback = new UpdateAsyncTask.UpdateCallback() {

        @Override
        public void onStartUpdate() {
            // Marks the update as running so that views created from now on start with the button
            // disabled.
            mIsUpdatingDB = true;
            mUpdateBtn.setEnabled(false);
        }

        @Override
        public void showUpdateResult(UpdateResultStructure updateResultStructure) {
            // The flag is cleared before the detach check, so it is reset even when no view is
            // attached.
            mIsUpdatingDB = false;
            Activity activity = getActivity();
            // getActivity() is null once this fragment is detached; no toast is shown then,
            // because there is no context to show it in.
            if (activity == null) {
                Log.i(TAG, "AsyncTask return IAvastUpdateCallback showUpdateResult detach");
                // A newer view, if one is alive, still needs its button back.
                if (mActivityExist && mUpdateBtn != null) {
                    mUpdateBtn.setEnabled(true);
                }
                return;
            }
            // RESULT_UPDATED and RESULT_UP_TO_DATE each get their own message; every other result
            // is reported as a failure.
            if (updateResultStructure.result == UpdateResultStructure.UpdateResult.RESULT_UPDATED) {
                Toast.makeText(activity, getString(R.string.virus_update_success),
                        Toast.LENGTH_SHORT).show();
            } else if (updateResultStructure.result == UpdateResultStructure.UpdateResult.RESULT_UP_TO_DATE) {
                Toast.makeText(activity, getString(R.string.is_last_virus_lib),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getString(R.string.virus_update_failure),
                        Toast.LENGTH_SHORT).show();
            }
            // Only a live instance enables the button again and redraws the database time, which
            // may have changed after an update.
            if (mActivityExist) {
                mUpdateBtn.setEnabled(true);
                // 刷新病毒库时间
                checkAvLib();
            }

            // The last update result stays available through the public field.
            mUpdateResult = updateResultStructure;
        }
    };
}
