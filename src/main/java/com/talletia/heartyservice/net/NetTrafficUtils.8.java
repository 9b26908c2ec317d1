package com.talletia.heartyservice.net;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NetTrafficUtils {
    private boolean mIsRestorePackagesSettings = false;
    private NetTrafficSettingDatas netSettingDatas;

    /**
     * Acts only when the backed-up state differs from the current one, so an unchanged switch
     * neither resends nor cancels the notification. Boolean.valueOf gives false for a missing key,
     * which counts as off.
     */
    private void restoreTrafficNotification(final HashMap<String, String> map, final NetTrafficSettingDatas netSettingDatas) {
        boolean backupIsOpen = Boolean.valueOf(map.get("TRAFFIC_NOTIFICATION"));
        boolean currentNotificationIsOpen = netSettingDatas.getTrafficNotification();
        if (backupIsOpen != currentNotificationIsOpen) {
            if (backupIsOpen) {
                netSettingDatas.setTrafficNotification(true);
                NetTrafficUtils.getInstance(HeartyServiceApp.getContext()).sendTrafficNotification();
            } else {
                netSettingDatas.setTrafficNotification(false);
                NetTrafficUtils.getInstance(HeartyServiceApp.getContext()).cancelNotification();
            }
        }
    }

    /**
     * TRAFFIC_NOTIFICATION in this list is the key restoreTrafficNotification reads.
     */
    private List<String> generateSettingsKeyList() {
        List<String> SettingsKeyList = new ArrayList<String>();
        SettingsKeyList.add("TRAFFIC_MONITOR");
        SettingsKeyList.add("TRAFFIC_NOTIFICATION");
        SettingsKeyList.add("SCREENLOCK_MONITOR");
        SettingsKeyList.add("FLOATER_OPEN");
        SettingsKeyList.add("FLOATER_FIX");
        return SettingsKeyList;
    }


    /**
     * Runs on a new thread so the caller is not blocked. Values are stored as strings via + "",
     * and the file name must match the one restorePackagesSettings opens.
     */
    public void backupPackagesSettings() {
        Log.i("NetTrafficUtils", "backupPackagesSettings");
        Thread backupPackagesSettingsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("NetTrafficUtils", "backupPackagesSettings___run");
                NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("MONTH_THRESHOLD", netSettingDatas.getMonthThreshold(0) + "");
                map.put("MONTH_THRESHOLD_SIM1", netSettingDatas.getMonthThreshold(1) + "");
                map.put("CORRECTION_CONFIG_CLOSING_DAY0", NetTrafficSettings.getCorrectionConfigClosingDay(0) + "");
                map.put("CORRECTION_CONFIG_CLOSING_DAY1", NetTrafficSettings.getCorrectionConfigClosingDay(1) + "");
                map.put("AUTO_ADJUST_INTERVAL0", netSettingDatas.getAutoAdjustInterval(0) + "");
                map.put("AUTO_ADJUST_INTERVAL1", netSettingDatas.getAutoAdjustInterval(1) + "");
                map.put("OFF_PEEK_DATA_OPEN0", netSettingDatas.getOffPeekDataIsOpen(0) + "");
                map.put("OFF_PEEK_DATA_OPEN1", netSettingDatas.getOffPeekDataIsOpen(1) + "");
                map.put("OFF_PEEK_DATA_LIMIT0", netSettingDatas.getOffPeekDataThreshold(0) + "");
                map.put("OFF_PEEK_DATA_LIMIT1", netSettingDatas.getOffPeekDataThreshold(1) + "");
                map.put("OFF_PEEK_DATA_START0", netSettingDatas.getOffPeekDataStart(0) + "");
                map.put("OFF_PEEK_DATA_START1", netSettingDatas.getOffPeekDataStart(1) + "");
                map.put("OFF_PEEK_DATA_END0", netSettingDatas.getOffPeekDataEnd(0) + "");
                map.put("OFF_PEEK_DATA_END1", netSettingDatas.getOffPeekDataEnd(1) + "");
                map.put("NET_OVER_POLICY0", netSettingDatas.getNetOverPolicy(0) + "");
                map.put("NET_OVER_POLICY1", netSettingDatas.getNetOverPolicy(1) + "");
                map.put("MONTH_WARN_PERCENT0", netSettingDatas.getMonthFlowWarnPct(0) + "");
                map.put("MONTH_WARN_PERCENT1", netSettingDatas.getMonthFlowWarnPct(1) + "");
                map.put("DAY_WARN_PERCENT0", netSettingDatas.getDayFlowWarnPct(0) + "");
                map.put("DAY_WARN_PERCENT1", netSettingDatas.getDayFlowWarnPct(1) + "");
                map.put("CORRECTION_CONFIG_PROVICE0", NetTrafficSettings.getSimProvice(0) + "");
                map.put("CORRECTION_CONFIG_PROVICE1", NetTrafficSettings.getSimProvice(1) + "");
                map.put("CORRECTION_CONFIG_CITY0", NetTrafficSettings.getSimCity(0) + "");
                map.put("CORRECTION_CONFIG_CITY1", NetTrafficSettings.getSimCity(1) + "");
                map.put("CORRECTION_CONFIG_CARRIER0", NetTrafficSettings.getSimCarrier(0) + "");
                map.put("CORRECTION_CONFIG_CARRIER1", NetTrafficSettings.getSimCarrier(1) + "");
                map.put("CORRECTION_CONFIG_BRAND0", NetTrafficSettings.getSimBrand(0) + "");
                map.put("CORRECTION_CONFIG_BRAND1", NetTrafficSettings.getSimBrand(1) + "");
                map.put("key_ignore_apps_list", NetTrafficUtils.this.getIgnoreApps());
                // Same file name as the restore side; changing one without the other makes restore
                // find nothing.
                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "net_traffic_packages_settings.xml");
                RestoreDataModel.getInstance().backupData(file, map);
            }
        });
        backupPackagesSettingsThread.start();
    }

    /**
     * Joins ignored apps as "pkg:sim" separated by ";". Apps with sim 0 and sim 1 give ";a:0;b:1",
     * and dropping the first ";" leaves "a:0;b:1". With no ignored apps the result is "".
     */
    private String getIgnoreApps() {
        String ignoreApps_str = "";
        List<IgnoreDataUsageItem> apps = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps();
        for (IgnoreDataUsageItem app : apps) {
            if (app.mIgnore == 1) {
                ignoreApps_str += (";" + app.mPackageName + ":" + app.mSim);
            }
        }
        // replaceFirst takes a regex, but ";" matches literally, so only the leading separator is
        // removed.
        ignoreApps_str = ignoreApps_str.replaceFirst(";", "");
        return ignoreApps_str;
    }


    public void restorePackagesSettings() {
        Log.i("NetTrafficUtils", "restorePackagesSettings");
        Thread restorePackagesSettingsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("NetTrafficUtils", "restorePackagesSettings___run");
                // Raised for the whole restore and lowered at the end even when a value fails to
                // parse, since the exception is caught inside.
                NetTrafficUtils.this.mIsRestorePackagesSettings = true;
                File file = new File(RestoreDataModel.getInstance().getRestoreDir(), "net_traffic_packages_settings.xml");
                // readXmlAttr reads only the keys in this list, so every key written by
                // backupPackagesSettings must also appear in generatePackagesSettingsKeyList.
                List<String> PackagesSettingsKeyList = NetTrafficUtils.this.generatePackagesSettingsKeyList();
                HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(file, PackagesSettingsKeyList);
                // A null map means nothing could be read, and every setting is left unchanged.
                if (null != map) {
                    try {
                        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
                        // Long.valueOf and Integer.valueOf throw on a missing or non-numeric
                        // value. The catch below then stops the rest of the restore, but settings
                        // already written (the month thresholds, the ignore list) stay applied.
                        // Order therefore decides what survives a bad file.
                        netSettingDatas.setMonthThreshold(0, Long.valueOf(map.get("MONTH_THRESHOLD")));
                        netSettingDatas.setMonthThreshold(1, Long.valueOf(map.get("MONTH_THRESHOLD_SIM1")));
                        String ignoreAppsList_str = map.get("key_ignore_apps_list");
                        if (!TextUtils.isEmpty(ignoreAppsList_str)) {
                            NetTrafficUtils.this.restoreIgnoreApps(ignoreAppsList_str);
                        }
                        // Backup always stores both SIM slots. A single-SIM device takes only the
                        // slot-0 values and writes them under sim id -1.
                        if (!SimManager.getInstance().isMultiSim()) {
                            NetTrafficSettings.setCorrectionConfigClosingDay(-1, Integer.valueOf(map.get("CORRECTION_CONFIG_CLOSING_DAY0")));
                            netSettingDatas.setAutoAdjustInterval(-1, Integer.valueOf(map.get("AUTO_ADJUST_INTERVAL0")));
                            netSettingDatas.setOffPeekDataIsOpen(-1, Boolean.valueOf(map.get("OFF_PEEK_DATA_OPEN0")));
                            netSettingDatas.setOffPeekDataThreshold(-1, Integer.valueOf(map.get("OFF_PEEK_DATA_LIMIT0")));
                            netSettingDatas.setOffPeekDataStart(-1, map.get("OFF_PEEK_DATA_START0"));
                            netSettingDatas.setOffPeekDataEnd(-1, map.get("OFF_PEEK_DATA_END0"));
                            // These three setters take the value first and the sim id second,
                            // unlike the setters around them.
                            netSettingDatas.setNetOverPolicy(Integer.valueOf(map.get("NET_OVER_POLICY0")), -1);
                            netSettingDatas.setMonthFlowWarnPct(Integer.valueOf(map.get("MONTH_WARN_PERCENT0")), -1);
                            netSettingDatas.setDayFlowWarnPct(Integer.valueOf(map.get("DAY_WARN_PERCENT0")), -1);
                            NetTrafficSettings.setSimProvice(-1, map.get("CORRECTION_CONFIG_PROVICE0"));
                            NetTrafficSettings.setSimCity(-1, map.get("CORRECTION_CONFIG_CITY0"));
                            NetTrafficSettings.setSimCarrier(-1, map.get("CORRECTION_CONFIG_CARRIER0"));
                            NetTrafficSettings.setSimBrand(-1, map.get("CORRECTION_CONFIG_BRAND0"));
                        } else {
                            // Multi-SIM restore handles exactly slots 0 and 1, matching the two
                            // slots written at backup.
                            for (int simid = 0; simid < 2; simid++) {
                                NetTrafficSettings.setCorrectionConfigClosingDay(simid, Integer.valueOf(map.get("CORRECTION_CONFIG_CLOSING_DAY" + simid)));
                                netSettingDatas.setAutoAdjustInterval(simid, Integer.valueOf(map.get("AUTO_ADJUST_INTERVAL" + simid)));
                                netSettingDatas.setOffPeekDataIsOpen(simid, Boolean.valueOf(map.get("OFF_PEEK_DATA_OPEN" + simid)));
                                netSettingDatas.setOffPeekDataThreshold(simid, Integer.valueOf(map.get("OFF_PEEK_DATA_LIMIT" + simid)));
                                netSettingDatas.setOffPeekDataStart(simid, map.get("OFF_PEEK_DATA_START" + simid));
                                netSettingDatas.setOffPeekDataEnd(simid, map.get("OFF_PEEK_DATA_END" + simid));
                                netSettingDatas.setNetOverPolicy(Integer.valueOf(map.get("NET_OVER_POLICY" + simid)), simid);
                                netSettingDatas.setMonthFlowWarnPct(Integer.valueOf(map.get("MONTH_WARN_PERCENT" + simid)), simid);
                                netSettingDatas.setDayFlowWarnPct(Integer.valueOf(map.get("DAY_WARN_PERCENT" + simid)), simid);
                                NetTrafficSettings.setSimProvice(simid, map.get("CORRECTION_CONFIG_PROVICE" + simid));
                                NetTrafficSettings.setSimCity(simid, map.get("CORRECTION_CONFIG_CITY" + simid));
                                NetTrafficSettings.setSimCarrier(simid, map.get("CORRECTION_CONFIG_CARRIER" + simid));
                                NetTrafficSettings.setSimBrand(simid, map.get("CORRECTION_CONFIG_BRAND" + simid));
                            }
                        }
                    } catch (Exception e) {
                        Log.i("NetTrafficUtils", "restorePackagesSettings failed: " + e.getMessage());
                    }
                }
                NetTrafficUtils.this.mIsRestorePackagesSettings = false;
            }
        });
        restorePackagesSettingsThread.start();
    }

    /**
     * Expects "pkg:sim" entries joined by ";", the format getIgnoreApps writes. Entries already
     * ignored on this device, or repeated in the backup, are skipped through the shared set, so
     * restoring twice inserts no duplicate rows. All inserts go in one applyBatch, and a failure
     * there is only logged.
     */
    private void restoreIgnoreApps(String ignoreAppsList_str) {
        if (!TextUtils.isEmpty(ignoreAppsList_str)) {
            String[] ignoreApps = ignoreAppsList_str.split(";");
            HashSet<String> backupIgnoreApps = new HashSet<String>();
            List<IgnoreDataUsageItem> apps = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps();

            for (IgnoreDataUsageItem app : apps) {
                if (app.mIgnore == 1)
                    backupIgnoreApps.add(app.mPackageName + ":" + app.mSim);
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < ignoreApps.length; i++) {
                String[] apps_atts = ignoreApps[i].split(":");
                // On a single-SIM device the backed-up sim id is replaced by "-1", the id
                // single-SIM restore uses elsewhere. The dedupe key is rebuilt too, so "a:0" and
                // "a:1" collapse into one "a:-1" insert.
                if (!SimManager.getInstance().isMultiSim()) {
                    apps_atts[1] = "-1";
                    ignoreApps[i] = apps_atts[0] + ":" + apps_atts[1];
                }
                Log.i("NetTrafficUtils", "ignoreApps[" + i + "]=" + ignoreApps[i]);
                if (backupIgnoreApps.contains(ignoreApps[i])) continue;
                backupIgnoreApps.add(ignoreApps[i]);
                ContentValues contentValues = new ContentValues();
                contentValues.put("ignore_data_usage", true);
                contentValues.put("sub_id", apps_atts[1]);
                contentValues.put("package_name", apps_atts[0]);

                Uri rawUri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(rawUri);
                builder.withValues(contentValues);

                ContentProviderOperation currentOperation = builder.build();
                operations.add(currentOperation);
            }
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            try {
                cr.applyBatch("com.talletia.heartyservice.ztenetprovider.provider", operations);
            } catch (Exception e) {
                Log.i("NetTrafficUtils", "restoreIgnoreApps failed!" + e.toString());
            }
        }
    }

    /**
     * Key names must stay identical to those in backupPackagesSettings. SIM 0's month threshold is
     * "MONTH_THRESHOLD" and SIM 1's is "MONTH_THRESHOLD_SIM1". The other per-SIM keys end in 0 or
     * 1.
     */
    private List<String> generatePackagesSettingsKeyList() {
        List<String> PackagesSettingsKeyList = new ArrayList<String>();
        PackagesSettingsKeyList.add("MONTH_THRESHOLD");
        PackagesSettingsKeyList.add("MONTH_THRESHOLD_SIM1");
        PackagesSettingsKeyList.add("key_ignore_apps_list");
        for (int simid = 0; simid < 2; simid++) {
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CLOSING_DAY" + simid);
            PackagesSettingsKeyList.add("AUTO_ADJUST_INTERVAL" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_OPEN" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_LIMIT" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_START" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_END" + simid);
            PackagesSettingsKeyList.add("NET_OVER_POLICY" + simid);
            PackagesSettingsKeyList.add("MONTH_WARN_PERCENT" + simid);
            PackagesSettingsKeyList.add("DAY_WARN_PERCENT" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_PROVICE" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CITY" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CARRIER" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_BRAND" + simid);
        }
        return PackagesSettingsKeyList;
    }

    /**
     * 获取网络实时网速显示状态
     */
    public static boolean isNetworkRateShow(Context context) {
        // A missing setting reads as 0, meaning hidden. Any nonzero value counts as shown.
        int status = Settings.System.getInt(context.getContentResolver(),
                "network_speed_display_on", 0);
        return status != 0;
    }
    /**
     * 设置网络实时网速显示状态
     */
    public static void setNetworkRateShow(Context context, boolean show) {
        Settings.System.putInt(context.getContentResolver(),
                "network_speed_display_on", show ? 1 : 0);
    }
    /**
     * 统计手动设置的流量套餐信息
     */
    public static void sendPackageManualSettingTrack(Context context) {
        final int WARN_OVERPOLICY = 101;
        final int TURNOFF_DATA_OVERPOLICY = 102;
        int mCurrentSim = SimManager.getInstance().getDataSim();
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);

        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        String packageType = "unset";
        int startDate = 0;
        int netOverPolicy = 0;
        // Type 2 is unlimited. Type 1 counts as monthly only with a positive month threshold, and
        // type 0 counts as daily only with positive daily traffic. Anything else reports "unset"
        // with start date 0 and policy 0.
        switch (selectPackageType) {
            case 2:
                packageType = "unlimited";
                startDate = NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(mCurrentSim);
                netOverPolicy = netSettingDatas.getNoLimitNetOverPolicy(mCurrentSim);
                break;
            case 1:
                if (netSettingDatas.getMonthThreshold(mCurrentSim) > 0.0) {
                    packageType = "monthly";
                    startDate = NetTrafficSettings.getCorrectionConfigClosingDay(mCurrentSim);
                    netOverPolicy = netSettingDatas.getNetOverPolicy(mCurrentSim);
                }
                break;
            case 0:
                int selectPackageCardType = netSettingDatas.getPackageCardType(mCurrentSim);
                if (netSettingDatas.getDailyTrafficNet(mCurrentSim, selectPackageCardType) > 0.0) {
                    packageType = "daily";
                    startDate = NetTrafficSettings.getDailyCorrectionConfigClosingDay(mCurrentSim);
                    netOverPolicy = netSettingDatas.getDailyNetOverPolicy(mCurrentSim);
                }
                break;
            default:
                break;
        }
        String overOperation = "unset";
        // Only policies 101 and 102 map to a label. Any other value, including 0 from an unset
        // package, reports "unset".
        if (netOverPolicy == WARN_OVERPOLICY) {
            overOperation = "alert";
        } else if (netOverPolicy == TURNOFF_DATA_OVERPOLICY) {
            overOperation = "close";
        }

        String simStr = "unset";
        // Data SIM index 0 is reported as "SIM1" and index 1 as "SIM2". Any other index reports
        // "unset".
        if (0 == mCurrentSim) {
            simStr = "SIM1";
        } else if (1 == mCurrentSim) {
            simStr = "SIM2";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event_type", packageType);
        map.put("start_date", String.valueOf(startDate));
        map.put("over_operation", overOperation);
        map.put("SIM", simStr);
        ZteTrackManager.getInstance().sendEvent(
                "SE_package_manual_setting", map);
    }
    /**
     * 统计系统通知栏流量显示状态
     */
    public static void sendRealtimeStatusTrack(Context context) {
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        boolean status = netSettingDatas.getTrafficNotification();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("switch_on", String.valueOf(status));
        ZteTrackManager.getInstance().sendEvent("SE_realtime_flow_switch_status", map);
    }
    /**
     * 统计闲时流量开关状态
     */
    public static void sendSetFlowIdleStatus(Context context) {
        int mCurrentSim = SimManager.getInstance().getDataSim();
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        boolean status = netSettingDatas.getOffPeekDataIsOpen(mCurrentSim);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("switch_on", String.valueOf(!status));
        ZteTrackManager.getInstance().sendEvent("SE_set_flow_idle_switch_status", map);
    }
    /**
     * 设置BarChart公共配置
     * 
     * @param netBarChart the chart to configure, may be null
     */
    public static BarChart getInitBarChart(BarChart netBarChart) {
        // A null chart is passed straight back. Otherwise the same instance is returned after
        // configuration so the call can be chained.
        if (netBarChart == null)
            return null;

        // description
        netBarChart.getDescription().setEnabled(false);

        // 禁止缩放
        netBarChart.setPinchZoom(false);
        netBarChart.setScaleXEnabled(false);
        netBarChart.setScaleYEnabled(false);

        // no bar shadow
        netBarChart.setDrawBarShadow(false);
        // highlight the full bar
        netBarChart.setHighlightFullBarEnabled(true);
        // no grid background
        netBarChart.setDrawGridBackground(false);
        // Values are drawn above the bars, which relies on the headroom left by the hidden Y axes.
        netBarChart.setDrawValueAboveBar(true);

        // Y-axis on the left
        YAxis leftAxis = netBarChart.getAxisLeft();
        // A zero minimum makes bars start from the baseline even though the axis itself is hidden.
        leftAxis.setAxisMinimum(0f);
        // Hide the labels and the scale
        leftAxis.setDrawLabels(false);
        // Forcing zero labels keeps the hidden axis from reserving space for ticks.
        leftAxis.setLabelCount(0, true);
        // Hide the axis
        leftAxis.setEnabled(false);

        // Y axis on the right
        YAxis rightAxis = netBarChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        // Hide the labels and the scale
        rightAxis.setDrawLabels(false);
        rightAxis.setLabelCount(0, true);
        // Hide the axis
        rightAxis.setEnabled(false);

        // X-axis at the bottom
        XAxis xLabels = netBarChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps one X label per integer index, so labels do not repeat between
        // bars.
        xLabels.setGranularity(1f);
        xLabels.setDrawGridLines(false);
        // Hide the X-axis line
        xLabels.setDrawAxisLine(false);
        xLabels.setCenterAxisLabels(false);

        // Hide the legend
        Legend l = netBarChart.getLegend();
        l.setEnabled(false);

        return netBarChart;
    }

    /**
     * Multiplies by screen density. For example, 10dp at density 3.0 is 30px. A null context
     * returns the input unchanged, as if density were 1.
     */
    public static float convertDpToPixel(Context context, float dp) {
        if (context == null) {
            Log.e("NetTrafficUtils", "convertDpToPixel context is null.");
            return dp;
        }
        float density  = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // SP to Dp
    public static float convertSpToDp(Context context, float sp) {
        if (context == null) {
            Log.e("NetTrafficUtils", "convertDpToPixel context is null.");
            return sp;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return sp * metrics.scaledDensity / metrics.density;
    }
}
