/*
 * Static helpers shared across the app: delayed soft-keyboard requests, dialogs for mobile-data
 * allowance, warnings and policy, package lookups, disabling listed packages, statistics events,
 * and a check for a pending update download. The traffic dialogs follow one pattern: inflate a
 * layout, pre-fill it from NetTrafficSettingDatas or NetTrafficUtils, show it, hide the keyboard
 * on dismiss, and raise it again 300 ms after showing. Most of them only display values, and
 * saving is left to the OK listener the caller passes in. Two static fields carry state between
 * calls: the view awaiting an app-lock keyboard request, and a statistics client created on first
 * use and reused by every event method. showAdjDialog reaches realShowAdjDialog through
 * DialogActivity, and that in turn builds its dialog with realShowNetSetDialog.
 */
package com.talletia.heartyservice.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.privacy.password.util.AppExecutors;
import com.talletia.heartyservice.update.NewCheckUpdateTask;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.RadioButtonZTE;
import com.talletia.mifavor.widget.SeekBarZTE;
import com.talletia.statistics.sdk.ZTEStatistics;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Created lazily by getZteStatistics and then shared by initStatistic and every event method,
     * so all of them report through one client.
     */
    private static ZTEStatistics zteStatistics=null;
    /**
     * The view last passed to showInputMethodAppLockUse. hideInputMethodAppLockUse sets it to
     * null, and a pending delayed show checks it before acting.
     */
    private static View inputMethodView = null;

    /**
     * Check whether a view's current visibility is visible or not
     *
     * @param view
     */
    public static boolean isViewVisible(View view) {
        // INVISIBLE and GONE both give false. Only the view's own flag is read, so a VISIBLE view
        // inside a hidden parent still counts as visible.
        return (view.getVisibility() == View.VISIBLE);
    }

    /**
     * Offers to install a missing companion feature. The action string chooses both the tip text
     * and the mode handed to the update task. The positive button starts that task unless an
     * update download is already under way.
     */
    public static void bkupFbkNotInstallDialog(final Context context,String action)
    {
        int tmpRelMode;
        String tmpTip=null;
        // Only the cloud-backup action gives the backup tip and mode 2. Any other action, null
        // included, falls to the find-back tip and mode 4.
        if ("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP".equals(action)) {
            tmpTip = context.getString(R.string.backup_findback_install_tip,context.getString(R.string.data_backup));
            tmpRelMode = 2;
        } else {
            tmpTip = context.getString(R.string.backup_findback_install_tip,context.getString(R.string.phone_find_back));
            tmpRelMode = 4;
        }

        // The positive-button listener reads this copy of the mode.
        final int relMode = tmpRelMode;
        AlertDialog bkupFbkDlg = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name_label)
                .setMessage(tmpTip)
                .setPositiveButton(R.string.install_now_tip,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If a download recorded by isDownloadingNewVersion is still paused,
                        // pending or running, the user only gets a toast and no second update task
                        // is started.
                        if (AppUtils.isDownloadingNewVersion()) {
                            Toast.makeText(context,
                                    R.string.downloading,Toast.LENGTH_LONG).show();
                        } else {

                            // THREAD_POOL_EXECUTOR runs the task in parallel, not queued behind
                            // other AsyncTasks on the default serial executor.
                            final NewCheckUpdateTask task = new NewCheckUpdateTask(context, relMode,1);
                            task.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        // Runs in both branches, so the dialog closes whether the task started or
                        // the toast was shown.
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.autorun_notice_negative,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Touches outside the dialog do not close it. Only the two buttons dismiss it.
        bkupFbkDlg.setCanceledOnTouchOutside(false);
        bkupFbkDlg.show();

    }

    /**
     * Whether there is an app that can handle the action
     *
     * @param context
     *            Context will be used refer to getPackageManager() method;
     * @param action
     *            Action for an intent will want to be used;
     * @return Be not installed if return false;
     */
    public static boolean isAppInstalledByAction(Context context, String action) {
        // Only activities that accept CATEGORY_DEFAULT count, because of MATCH_DEFAULT_ONLY. The
        // result is true as soon as one such activity resolves the bare action, with no data or
        // type set.
        Intent intent = new Intent(action);
        List<ResolveInfo> mResolveInfos = context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return !mResolveInfos.isEmpty();
    }

    /**
     * Show softInput
     *
     * @param context
     * @param view
     *            the editText will want to show softInput
     */
    public static void showInputMethod(final Context context, final View view) {
        // Each call creates a new Timer, and the task runs 300 ms later on that Timer's own
        // thread. The Timer is not kept, so the request cannot be cancelled; its thread ends
        // once the task has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // The toggle uses HIDE_IMPLICIT_ONLY, so it cannot hide a keyboard that was just
                // shown with SHOW_FORCED. It serves as a second request to show it.
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    /**
     * Hide softInput
     *
     * @param context
     * @param view
     *            the editText will want to hide softInput
     */
    public static void hideInputMethod(Context context, View view) {
        // A null view does nothing, and the context is not touched.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     *  AppLocks's usage
     * @param context
     * @param view
     */
    public static void showInputMethodAppLockUse(final Context context, final View view) {
        inputMethodView = view;
        // Unlike showInputMethod, this timer is not cancelled inside its task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The view is stored before the delay, so a hideInputMethodAppLockUse call in the
                // first 300 ms clears it and the keyboard is then not shown.
                if (inputMethodView != view) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Shown the same way as in showInputMethod: a forced show, then a toggle that
                // cannot hide a forced keyboard.
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    /**
     *  AppLocks's usage
     */
    public static void hideInputMethodAppLockUse() {
        // Uses the application context, so it works without any activity at hand. The field is
        // cleared even when it was already null, so any show still pending for the old view
        // returns without acting.
        if (inputMethodView != null) {
            InputMethodManager imm = (InputMethodManager) HeartyServiceApp.getDefault().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputMethodView.getWindowToken(), 0);
        }
        inputMethodView = null;
    }


    /**
     * A gentler form of showInputMethod. It passes flags 0 and no toggle, so it makes an ordinary
     * show request. The traffic dialogs call it right after show(), so the request runs 300 ms
     * after the dialog appears.
     */
    public static void showSoftInput(final Context context, final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 300);
    }

    /**
     * The target method is named only by a string passed to DialogActivity. Renaming
     * realShowAdjDialog or changing its parameters would not be caught by the compiler.
     */
    public static void showAdjDialog(Context context, Bundle data) {
        DialogActivity.showDialog(context, AppUtils.class.getName(),
                "realShowAdjDialog", data);
    }

    /**
     * The manual traffic adjustment of the SIM in data's "subscription": the month's allowance and
     * the amount used so far, in M or G. An empty allowance is stored as not set (-1), an empty
     * amount clears the adjustment; the widgets are then told to refresh.
     */
    public static Dialog realShowAdjDialog(final Activity activity, Bundle data) {
        // A missing bundle or a missing "subscription" key both give simId -1.
        final int simId = data == null ? -1 : data.getInt("subscription", -1);
        final NetTrafficSettingDatas datas = NetTrafficSettingDatas.getInstance(activity);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialog d = (Dialog) dialog;
                String str = ((EditTextZTE) d.findViewById(R.id.editor)).getText().toString();
                // Empty text or a value of zero or less is stored as -1, meaning not set. A
                // positive value in G is multiplied by 1024, so "2" with G checked becomes 2048 M.
                float threshold = TextUtils.isEmpty(str) ? -1f : Float.parseFloat(str);
                if (threshold <= 0f) {
                    threshold = -1f;
                } else if (((RadioButtonZTE) d.findViewById(R.id.unit_g)).isChecked()) {
                    threshold *= 1024;
                }
                // The cast drops any fraction. For example, "1.5" in M is stored as 1, while "1.5"
                // in G becomes 1536.
                datas.setMonthThreshold(simId, (long) threshold);
                // Both flags are reset to 0 on every OK, even when the allowance did not change.
                NetTrafficUtils.setMonthUsedExceed(simId, 0);
                NetTrafficUtils.setNotAlertThisMonth(simId, 0);
                String used = ((EditTextZTE) d.findViewById(R.id.editor2)).getText().toString();
                // An empty field clears the adjustment with an empty string. Otherwise the value
                // is stored as megabytes, for example 1.25 G becomes 1280.0.
                if (TextUtils.isEmpty(used)) {
                    datas.setStatsAdj(simId, "");
                } else {
                    double adjust = Double.parseDouble(used);
                    if (((RadioButtonZTE) d.findViewById(R.id.unit_g_2)).isChecked()) {
                        adjust *= 1024;
                    }
                    datas.setStatsAdj(simId, adjust);
                }
                // The widgets are told to refresh after both values have been written.
                activity.sendBroadcast(new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic"));
            }
        };
        // The stored allowance becomes minValue, which pre-fills the first field of the shared
        // dialog.
        return realShowNetSetDialog(activity, data, okListener, datas.getMonthThreshold(simId), simId);
    }

    /**
     * Maps the stored interval to a list position: -1 to 0, 1 to 1, 3 to 2 and 7 to 3. Any other
     * value selects 0. The listener receives the tapped index and must save it itself. Only Cancel
     * is added as a button.
     */
    public static Dialog showAdjRegularDialog(Activity activity,
            DialogInterface.OnClickListener listener, Bundle data) {
        int title = R.string.auto_calibration_regular_dialog_title;
        int simId = -1;
        if (data != null) {
            simId = data.getInt("subscription", -1);
        }
        NetTrafficSettingDatas data2 = NetTrafficSettingDatas
                .getInstance(activity);
        int interval = data2.getAutoAdjustInterval(simId);
        int position = 0;
        switch (interval) {
            case -1:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
            case 7:
                position = 3;
                break;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        Dialog dialog = adb.setTitle(title).setSingleChoiceItems(
                R.array.automatically_at_regular_intervals, position, listener)
                .setNegativeButton(R.string.cancel, null).show();
        return dialog;
    }

    /**
     * Builds the two-field allowance and usage dialog. Reading and saving the fields is left
     * entirely to okListener, which finds them by id, the way realShowAdjDialog does.
     */
    public static Dialog realShowNetSetDialog(final Activity activity,
            Bundle data, DialogInterface.OnClickListener okListener, long minValue, final int simId) {
        int title = R.string.traffic_set;
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.traffic_adjustment_dlg, null);
        final RadioButtonZTE unitM = (RadioButtonZTE) view.findViewById(R.id.unit_m);
        final RadioButtonZTE unit_g = (RadioButtonZTE) view.findViewById(R.id.unit_g);
        final EditTextZTE inputFlow = (EditTextZTE) view.findViewById(R.id.editor);

        int cc = ThemeUtils.getCurrentThemeColor();
        if (null != inputFlow){
            inputFlow.SetColor(cc);
            // A negative minValue, such as -1 for not set, leaves the field empty. Zero shows "0"
            // in M.
            if (minValue >= 0) {
                // Only exact multiples of 1024 switch to G, so 2048 shows "2" with G checked. 1536
                // stays "1536" in M.
                if (minValue >= 1024 && minValue % 1024 == 0) {
                    minValue = minValue / 1024;
                    unit_g.setChecked(true);
                }
                String value = String.valueOf(minValue);
                inputFlow.setText(value);
            }
        }

        final RadioButtonZTE unitM2 = (RadioButtonZTE) view.findViewById(R.id.unit_m_2);
        final RadioButtonZTE unit_g2 = (RadioButtonZTE) view.findViewById(R.id.unit_g_2);
        final EditTextZTE inputFlow2 = (EditTextZTE) view.findViewById(R.id.editor2);
        if (null != inputFlow2){
            inputFlow2.SetColor(cc);
        }

        NetTrafficUtils utils = NetTrafficUtils.getInstance(activity.getApplicationContext());
        // Set month used
        double monthused = utils.getTrafficMonthUsed(simId);
        if (null != inputFlow && monthused >= 0) {
            if(monthused >= 1024){
                monthused = monthused/1024;
                unit_g2.setChecked(true);
            }
            // US symbols force '.' as the decimal separator, which Double.parseDouble in
            // realShowAdjDialog can read back. The "###.##" pattern drops trailing zeros, so 1.50
            // is shown as "1.5".
            DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
            inputFlow2.setText(String.valueOf(df.format(monthused)));
        }

        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        // The dismiss listener is attached after show(), and it hides the keyboard however the
        // dialog closes.
        ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                hideInputMethod(activity, inputFlow);
            }
        });
        showSoftInput(activity, inputFlow);
        return ret;
    }

    /**
     * A one-field version of realShowNetSetDialog for the off-peak limit. It pre-fills the field
     * with the same M/G rule and leaves saving to okListener. The data and simId parameters are
     * not read here.
     */
    public static Dialog showOffPeekDataLimitDialog(final Activity activity, Bundle data,
            DialogInterface.OnClickListener okListener, int minValue, final int simId) {
        int title = R.string.net_traffic_off_peek_data_limit;
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.off_peek_data_limit_dlg, null);
        final RadioButtonZTE unitM = (RadioButtonZTE) view.findViewById(R.id.unit_m);
        final RadioButtonZTE unit_g = (RadioButtonZTE) view.findViewById(R.id.unit_g);
        final EditTextZTE inputFlow = (EditTextZTE) view.findViewById(R.id.editor);

        int cc = ThemeUtils.getCurrentThemeColor();
        if (null != inputFlow){
            inputFlow.SetColor(cc);
            if (minValue >= 0) {
                // For example, 3072 shows "3" with G checked, while 3000 stays "3000" in M.
                if (minValue >= 1024 && minValue % 1024 == 0) {
                    minValue = minValue / 1024;
                    unit_g.setChecked(true);
                }
                String value = String.valueOf(minValue);
                inputFlow.setText(value);
            }
        }


        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                hideInputMethod(activity, inputFlow);
            }
        });
        showSoftInput(activity, inputFlow);
        return ret;
    }

    /**
     * A percentage-style input. Bundle ints "title" and "msg" replace the default title and
     * message only when they are greater than 0, so -1 or 0 keep the defaults.
     */
    public static Dialog realShowNetSetDialog2(final Activity activity,
            Bundle data, DialogInterface.OnClickListener okListener, int minValue, final int max) {
        int title = R.string.net_traffic_month_warn_tip;
        int message = R.string.percent_unit;
        if (data != null) {
            int titleTmp = data.getInt("title", -1);
            if (titleTmp > 0) {
                title = titleTmp;
            }
            titleTmp = data.getInt("msg", -1);
            if (titleTmp > 0) {
                message = titleTmp;
            }
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        View view = null;
        view = LayoutInflater.from(activity).inflate(
                R.layout.net_set_dialog2, null);
        TextView messageView = ((TextView) view.findViewById(R.id.message));
        messageView.setText(message);
        final EditTextZTE inputFlow = (EditTextZTE) view.findViewById(R.id.editor);

        int cc = ThemeUtils.getCurrentThemeColor();
        if (null != inputFlow) {
            inputFlow.SetColor(cc);
            // After each edit, a value of 0 or less empties the field, and a value above max loses
            // its last character. Deleting text re-runs this callback, so the shortened text is
            // checked again. For example, with max 100, typing "101" is cut back to "10".
            inputFlow.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s){
                    if (s.length() > 0) {
                        int value = Integer.valueOf(s.toString());
                        if (value <= 0) {
                            s.delete(0, s.length());
                        } else if (value > max) {
                            int start = s.length() - 1;
                            s.delete(start, start + 1);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s,int start,int count,int after) {
                }

                @Override
                public void onTextChanged(CharSequence s,int start,int before,int count) {
                }
            });
            // The text is set after the watcher is attached, so the initial value is checked as
            // well. minValue 0 ends up empty, and with max 100 a minValue of 150 becomes "15".
            if (minValue >= 0) {
                String value = String.valueOf(minValue);
                inputFlow.setText(value);
            }
        }
        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                hideInputMethod(activity, inputFlow);
            }
        });
        showSoftInput(activity, inputFlow);
        return ret;
    }

    /**
     * Has no OK button. Tapping either radio button saves the policy at once, updates the
     * preference summary and closes the dialog. Cancel leaves everything unchanged.
     */
    public static Dialog realShowNetSetDialog3(final Activity activity,
            Bundle data, Preference mDataWarnPolicy, int minvalue,
            final int simId) {
        int title = R.string.data_warn_policy;
        if (data != null) {
            int titleTmp = data.getInt("title", -1);
            if (titleTmp > 0) {
                title = titleTmp;
            }
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        View view = null;
        view = LayoutInflater.from(activity).inflate(
                R.layout.net_set_dialog3, null);
        final RadioButtonZTE warn = ((RadioButtonZTE) view
                .findViewById(R.id.warn));
        final RadioButtonZTE turnoff = ((RadioButtonZTE) view
                .findViewById(R.id.turnoff));

        ThemeUtils.getCurrentThemeColor();
        // Both buttons are cleared before one is set, so exactly one ends up checked. 101 selects
        // warn, and any other value, 102 included, selects turn-off.
        warn.setChecked(false);
        turnoff.setChecked(false);
        if (minvalue == 101) {
            warn.setChecked(true);
        } else {
            turnoff.setChecked(true);
        }

        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null);
        final Dialog ret = dialog.show();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same clear-then-set step keeps a single button checked before the dialog
                // closes.
                warn.setChecked(false);
                turnoff.setChecked(false);
                switch (v.getId()) {
                    case R.id.warn:
                        warn.setChecked(true);
                        NetTrafficSettingDatas.getInstance(
                                HeartyServiceApp
                                        .getDefault())
                                .setNetOverPolicy(101, simId);
                        mDataWarnPolicy.setSummary(R.string.sl_data_warn);
                        break;
                    case R.id.turnoff:
                        turnoff.setChecked(true);
                        NetTrafficSettingDatas.getInstance(
                                HeartyServiceApp
                                        .getDefault())
                                .setNetOverPolicy(102, simId);
                        mDataWarnPolicy.setSummary(R.string.sl_data_turnoff2);
                        break;
                }
                // ret is assigned before the listeners are attached, so it is already set by the
                // time a click arrives.
                if (null != ret) {
                    ret.dismiss();
                }
            }

        };
        warn.setOnClickListener(listener);
        turnoff.setOnClickListener(listener);
        return ret;
    }

    /**
     * mark_type indexes the R.array.mark_type entries and must lie within that array. Its entry is
     * joined to the threshold label to make the title. Nothing is saved here; only the OK listener
     * passed in can act on the chosen value.
     */
    public static Dialog showMarkThresholdSetDialog(final Activity activity,
                                                DialogInterface.OnClickListener okListener, final int simId, int mark_type) {
        final String[] titles = activity.getResources().getStringArray(R.array.mark_type);
        int title = R.string.block_threshold;
        final String title_result = titles[mark_type]+activity.getString(title);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(activity).inflate(
                R.layout.mark_threshould, null);
        final TextView mark_threshould_num = (TextView) view.findViewById(R.id.mark_threshould_num);
        ThemeUtils.getCurrentThemeColor();
        SeekBarZTE seekBar = (SeekBarZTE) view.findViewById(R.id.seekBar);
        int mark_model_numbers = ConfigDao.
                getCallMarkModeNumbers(simId,mark_type);
        // The seek bar is zero-based while the count starts at 1. A stored count of 3 gives
        // progress 2, and the label shows progress + 1.
        seekBar.setProgress(mark_model_numbers-1);
        mark_threshould_num.setText(""+mark_model_numbers);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label tracks every change, whether from the user or not, with the same +1
                // offset.
                mark_threshould_num.setText(""+(progress+1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog.Builder dialog = adb.setTitle(title_result).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        return ret;
    }

    /**
     * The package type chooses which warning text and stored percentage are shown. A type other
     * than 0, 1 or 2 leaves the text empty and the bar at 0. Moving the bar only rewrites the
     * text, and saving is left to okListener.
     */
    public static Dialog showMonthDataWarnSetDialog(final Activity activity,
                                                    String title, DialogInterface.OnClickListener okListener, final int simId) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.data_warn,
                null);
        final TextView dataWarntxt = ((TextView) view
                .findViewById(R.id.data_warn_txt));
        final SeekBarZTE seekBar = ((SeekBarZTE) view
                .findViewById(R.id.seekBar));

        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
                .getInstance(activity);
        final NetTrafficUtils netTrafficUtils = NetTrafficUtils
                .getInstance(activity);
        final int selectPackageType = netSettingDatas.getPackageType(simId);
        String warnTextStr = "";
        int progress = 0;
        // 0: daily package, 1: data package, 2: unlimited package
        switch (selectPackageType) {
            case 0:
                warnTextStr = netTrafficUtils
                        .getDailyDataMonthWarnString(simId);
                progress = netSettingDatas.getDailyMonthFlowWarnPct(simId);
                break;
            case 1:
                warnTextStr = netTrafficUtils
                        .getDataMonthWarnString(simId);
                progress = netSettingDatas.getMonthFlowWarnPct(simId);
                break;
            case 2:
                warnTextStr = netTrafficUtils
                        .getNoLimitDataMonthWarnString(simId);
                progress = netSettingDatas.getNoLimitMonthFlowWarnPct(simId);
                break;
        }
        dataWarntxt.setText(warnTextStr);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Recomputes the text for the live progress under the package type read when the
                // dialog opened. An unknown type leaves the text as it is.
                switch (selectPackageType) {
                    case 0:
                        dataWarntxt
                                .setText(netTrafficUtils
                                        .getDailyDataMonthWarnString(progress,
                                                simId));
                        break;
                    case 1:
                        dataWarntxt
                                .setText(netTrafficUtils
                                        .getDataMonthWarnString(progress,
                                                simId));
                        break;
                    case 2:
                        dataWarntxt
                                .setText(netTrafficUtils.getNoLimitDataMonthWarnString(
                                                progress, simId));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        return ret;
    }

    /**
     * The daily counterpart of showMonthDataWarnSetDialog. It uses the same layout and steps, but
     * reads the day percentages and day warning strings.
     */
    public static Dialog showDayDataWarnSetDialog(final Activity activity,
                                                  String title, DialogInterface.OnClickListener okListener, final int simId) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.data_warn,
                null);
        final TextView dataWarntxt = ((TextView) view
                .findViewById(R.id.data_warn_txt));
        final SeekBarZTE seekBar = ((SeekBarZTE) view
                .findViewById(R.id.seekBar));

        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
                .getInstance(activity);
        final NetTrafficUtils netTrafficUtils = NetTrafficUtils
                .getInstance(activity);
        final int selectPackageType = netSettingDatas.getPackageType(simId);
        String warnTextStr = "";
        int progress = 0;
        // 0: daily package, 1: data package, 2: unlimited package
        switch (selectPackageType) {
            case 0:
                warnTextStr = netTrafficUtils
                        .getDailyDataDayWarnString(simId);
                progress = netSettingDatas.getDailyDayFlowWarnPct(simId);
                break;
            case 1:
                warnTextStr = netTrafficUtils
                        .getDataDayWarnString(simId);
                progress = netSettingDatas.getDayFlowWarnPct(simId);
                break;
            case 2:
                warnTextStr = netTrafficUtils
                        .getNoLimitDataDayWarnString(simId);
                progress = netSettingDatas.getNoLimitDayFlowWarnPct(simId);
                break;
        }
        dataWarntxt.setText(warnTextStr);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Like the monthly dialog, the text follows the bar under the package type
                // captured at open time.
                switch (selectPackageType) {
                    case 0:
                        dataWarntxt.setText(netTrafficUtils
                                .getDailyDataDayWarnString(progress,
                                        simId));
                        break;
                    case 1:
                        dataWarntxt.setText(netTrafficUtils
                                .getDataDayWarnString(progress,
                                        simId));
                        break;
                    case 2:
                        dataWarntxt.setText(netTrafficUtils.getNoLimitDataDayWarnString(
                                    progress, simId));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog.Builder dialog = adb.setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, okListener);
        final Dialog ret = dialog.show();
        return ret;
    }

    /**
     * 自动校准引导弹窗
     * @param context
     */
    public static void showRegularCalibrationGuideDialg(
            final Context context) {
        // A guide dialog whose positive button opens the packages settings screen and asks it to
        // show the auto-adjust dialog. If the checkbox is ticked when the dialog closes, the guide
        // is switched off for later.
        View view = LayoutInflater.from(context).inflate(
                R.layout.regular_calibration_guide, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.auto_calibration_regular_dialog_title);
        final TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(context
                .getText(R.string.auto_calibration_regular_dialog_message));
        final CheckBoxZTE checkBox = (CheckBoxZTE) view
                .findViewById(R.id.checkbox);

        ThemeUtils.getCurrentThemeColor();

        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.set_immediately,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        Intent intent = new Intent(
                                "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
                        intent.putExtra(
                                "net_setting_display_type",
                                0);
                        // -1 is sent on single-SIM devices. With more than one SIM, the current
                        // data SIM is sent.
                        int currentSim = -1;
                        if (SimManager.getInstance().isMultiSim()) {
                            currentSim = SimManager.getInstance()
                                    .getDataSim();
                        }
                        intent.putExtra("current_sim",
                                currentSim);
                        intent.putExtra(
                                "need_show_auto_adjust_dialog",
                                true);
                        context.startActivity(intent);
                    }
                });
        AlertDialog dialog = builder.show();
        // Dismissal follows either button or the back key, so the checkbox is honoured however the
        // guide is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    NetTrafficSettingDatas.getInstance(context)
                            .setShowRegularCalibrationGuideDialog(false);
                }
            }
        });
    }

    /**
     * Set background
     *
     * @param view
     *            which view will you set background ?
     * @param drawable
     *            backgroundDrawable
     */
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16. Because the test is strictly greater, API 16 itself
        // also takes the older setBackgroundDrawable call, which still works there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Determine whether to install an application
     *
     * @param context
     * @param appPackageName
     *            need to query the application package name
     * @return
     */
    public static ApplicationInfo getAppInfo(Context context,
            String appPackageName) {
        // Returns null, after logging a warning, when the package is not installed. GET_META_DATA
        // makes the returned info carry the manifest meta-data.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(appPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getAppInfo NameNotFoundException=" + e.getMessage());
        }
        return applicationInfo;
    }

    /**
     * Returns the APK file's last-modified time as a decimal string. An unknown package gives "0",
     * and so does an unreadable file, since File.lastModified returns 0 then.
     */
    public static String getAppModifyTime(Context context, String pkgName) {
        String modifyTime = "0";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo fbkAppInfo = pm.getApplicationInfo(pkgName, 0);
            String appFile = fbkAppInfo.sourceDir;
            File fileDataSource = new File(appFile);
            //resule is ms
            long time = fileDataSource.lastModified();
            modifyTime = Long.toString(time);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return modifyTime;
    }

    /**
     * Get the version of the current app
     */
    public static int getVersionCode(Context context, String pkgName) {
        int versionCode = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getVersionCode NameNotFoundException=" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Get the version of the heartyService app
     */
    public static int getVersionCode(String pkgName) {
        int versionCode = 0;
        try {
            PackageManager pkgManager = HeartyServiceApp.getApplication().getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getVersionCode NameNotFoundException=" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package is not found.
     */
    public static String getVersionName(Context context, String pkgName) {
        String versionName = "";
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getVersionName NameNotFoundException=" + e.getMessage());
        }
        return versionName;
    }

    /**
     * For each listed package that is installed and currently enabled or in its default state, the
     * package is disabled and its auto-run is turned off. Already-disabled packages are skipped. A
     * failure on one package is logged and the loop moves on to the next.
     */
    public static void frozenMaliceApp() {
        String[] listMaliceApp = listMaliceApps();
        if (StringUtils.hasChildren(listMaliceApp)) {
            PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
            for (String pkgName : listMaliceApp) {
                if (getAppInfo(HeartyServiceApp.getDefault(), pkgName) != null) {
                    // disable the malice app
                    Log.d(TAG, "Handle malice app: " + pkgName);
                    // A null PackageManager skips every installed package, but each one is still
                    // logged first.
                    if (pm == null) {
                        continue;
                    }
                    try {
                        if (pm.getApplicationEnabledSetting(pkgName)
                                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                || pm.getApplicationEnabledSetting(pkgName)
                                == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                            Log.w(TAG, "Malice app disable=" + pkgName);
                            StandardInterfaceUtils.setAppEnabledSetting(pkgName,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0,
                                    "frozenApplication");
                            setAutoRunState(pkgName,false);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Exception while malice app disable=", e);
                    }

                }
            }
        }
    }

    /**
     * Returns the resource list first, followed by any names saved under "virus_black_list". For
     * example, 3 resource names and 2 saved ones give 5 entries. Duplicates are kept, and the
     * saved names come out in the set's own iteration order.
     */
    public static String[] listMaliceApps() {

        SharedPreferences sPre = SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault());

        Set<String> result = new HashSet<>();
        // The empty set is returned when the key is absent, so the size check below then keeps the
        // resource array as it is.
        result = sPre.getStringSet("virus_black_list", result);

        String[] totalmaliciousApps = HeartyServiceApp.getDefault()
                .getResources().getStringArray(R.array.malice_package);

        VirusLogHelper.i("Robin listMaliceApps in = ");

        if (result.size() > 0) {

            String[] mCloudblack_app_list = result.toArray(new String[result.size()]);
            String[] totalmaliciousAppsNew = new String[totalmaliciousApps.length+mCloudblack_app_list.length];
            for (int i = 0; i < totalmaliciousApps.length; i++) {
                totalmaliciousAppsNew[i] = totalmaliciousApps[i];
            }
            for (int j = 0;j < mCloudblack_app_list.length;j++){
                totalmaliciousAppsNew[totalmaliciousApps.length+j] = mCloudblack_app_list[j];
                VirusLogHelper.i("Robin listMaliceApps name = "+mCloudblack_app_list[j]);
            }
            totalmaliciousApps = totalmaliciousAppsNew;
            VirusLogHelper.i("Robin listMaliceApps totalMaliciousApps.length = "+totalmaliciousApps.length);
        }
        return totalmaliciousApps;
    }

    /**
     * Acts only for the one package name compared below, and only when the reported framework
     * version is 0 or more. Every other package is ignored.
     */
    public static void setAutoRunState(String pkgName,boolean bEnable) {
        if("com.google.android.gms".equals(pkgName)){
            int mAutoRunFrameworkVersion = AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault());
            if(mAutoRunFrameworkVersion >= 0){
                AutoRunUtil.setAutoLaunchPackageEnabled(HeartyServiceApp.getDefault(), pkgName, bEnable, false, false);
            }
        }
    }

    /**
     * Synchronized so that a first call from the disk executor and one from another thread cannot
     * create two clients.
     */
    private static synchronized ZTEStatistics getZteStatistics() {
        if (zteStatistics == null) zteStatistics = new ZTEStatistics(HeartyServiceApp.getDefault());
        return zteStatistics;
    }

    /**
     * Initialisation runs on the diskIO executor. Errors inside the task are logged, and the outer
     * catch covers a failure to submit it.
     */
    public static void initStatistic(){
        try {
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        getZteStatistics().init(HeartyServiceApp.getDefault(),StandardInterfaceUtils.getImei(),"YOUR_STATISTICS_APP_ID");
                    }catch(Exception e){
                        Log.e("ZTE_Statistics","init exception=", e);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On security test versions, events are dropped until the "user_enter" setting is true. Other
     * versions always send. Only eventName goes into the event.
     */
    public static void doEventStatic(String eventId, String eventName){
        if(XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
            return;
        }
        try{
            getZteStatistics().prepareEvent(HeartyServiceApp.getDefault()).push(eventName).emit();
        }catch(Exception e){
            Log.e("ZTE_Statistics","doEventStatic exception=", e);
        }
    }

    /**
     * Sends an event pushed as "1" with four string parameters. The same gate as doEventStatic
     * applies, and any error is logged without being thrown.
     */
    public static void doThirdAppStatistics(String pkgName,String appName,String period,String date){
        if(XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
            return;
        }
        Log.i(TAG, "Robin  pkg = "+pkgName+"\n p = "+period+", d = "+date);
        try{
            getZteStatistics().prepareEvent(HeartyServiceApp.getDefault())
                    .push("1")
                    .param("pkgName",pkgName)
                    .param("appName",appName)
                    .param("period",period)
                    .param("date",date)
                    .emit();
        }catch(Exception e){
            Log.e("ZTE_Statistics","Robin doThirdAppStatistics exception = ", e);
        }
    }

    /**
     * Records a screen view as "UI" followed by the activity's simple class name, behind the same
     * gate as the other events.
     */
    public static void doBaiDuStatic(Activity activity){
        if (XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)) {
            return;
        }
        Log.v("ZTE_Statistics", "tag="+activity.getClass().getSimpleName());
        try{
            getZteStatistics().prepareEvent(HeartyServiceApp.getDefault())
                    .push("UI")
                    .push(activity.getClass().getSimpleName())
                    .emit();
        }catch(Exception e){
            Log.e("ZTE_Statistics","doBaiDuStatic exception=", e);
        }
    }

    public static void doBaiDuStaticRelease(final Activity activity){
    }

    /**
     * Reads the download id saved in the "download_manager" preferences, where -1 means none. The
     * result is true only for a paused, pending or running download. A successful or failed
     * download, a missing row or a query error all give false.
     */
    public static boolean isDownloadingNewVersion() {
        boolean ret = false;
        long downloadId = HeartyServiceApp.getDefault().getSharedPreferences("download_manager", Activity.MODE_PRIVATE).getLong("download_id", -1L);
        if (downloadId != -1L) {
            DownloadManager downloadManager = (DownloadManager) HeartyServiceApp.getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                ret = true;
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                            case DownloadManager.STATUS_FAILED:
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the cursor whether or not reading its status threw.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True only when the activity is non-null and not finishing. Each false case writes its reason
     * to the log.
     */
    public static boolean isLiving(Activity activity) {
        boolean isLiving = false;
        if (activity == null) {
            Log.i(TAG,
                    "activity == null");
        } else {
            if (activity.isFinishing()) {
                Log.i(TAG,
                        "activity is finishing");
            } else {
                isLiving = true;
            }
        }
        return isLiving;
    }

}
