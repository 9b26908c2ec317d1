/*
 * Decides which installed non-system apps can start themselves through manifest broadcast
 * receivers, and switches that ability off or on. getAutoRunAppInfo filters a PackageInfo, then
 * builds a BackgroundAutoRunAppInfo by having analysisReceiver parse the app's own
 * AndroidManifest.xml for receivers with android.* actions. setAutoRunStatus later disables or
 * restores the receivers recorded there and sets the package's stopped state. The result cache is
 * a static map keyed by package name and written only inside the synchronized getAutoRunAppInfo.
 * ifSupportAutorunInFrak and isComponentExist are standalone probes of the platform and of a
 * package's code.
 */
package com.talletia.heartyservice.autorun.old;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoRunOldUtils {
    public static final String SPEEDUP_MAIN_TYPE = "speedup_main_type";
    public static final int SPEEDUP_MAIN_TYPE_EXAM = 1;
    private static final String TAG = "AutoRunOldUtils";
    public static final String SYSTEM_AUTORUN_MANAGER_ACTION = "com.talletia.powersavemode.autorunmanager";

    /**
     * Created lazily; an entry is added only when none exists for the package, so each package is
     * analysed once and a later versionCode does not replace it.
     */
    private static Map<String, BackgroundAutoRunAppInfo> sAutoRunMap = null;

    /**
     * Returns true only when at least one activity resolves the system autorun-manager action; a
     * failed query is logged and counts as unsupported.
     */
    public static boolean ifSupportAutorunInFrak() {

        boolean ret = false;
        try {
            PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(new Intent(SYSTEM_AUTORUN_MANAGER_ACTION),
                    PackageManager.GET_INTENT_FILTERS);
            if (resolveInfo != null && !resolveInfo.isEmpty()) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        Log.d(TAG, "ifSupportAutorunInFrak return " + ret);
        return ret;
    }

    /**
     * Yields null for system apps, packages with a null or empty receivers array, the built-in
     * package and this app itself. Otherwise it returns the cached entry or builds one. Being
     * synchronized keeps the lazy map creation and the get-then-put from racing.
     */
    synchronized public static BackgroundAutoRunAppInfo getAutoRunAppInfo(
            final PackageInfo info) {

        BackgroundAutoRunAppInfo appInfo = null;
        if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                && (info.receivers != null) && (info.receivers.length > 0)
                && !StringUtils.stringEquals(info.packageName, HeartyServiceIntent.BUILT_IN_PACKAGE)
                && !info.packageName.equals(HeartyServiceApp.getApplication().getPackageName())) {

            if (sAutoRunMap == null) {
                sAutoRunMap = new HashMap<String, BackgroundAutoRunAppInfo>();
            }

            appInfo = sAutoRunMap.get(info.packageName);
            if (appInfo == null) {
                appInfo = new BackgroundAutoRunAppInfo();
                appInfo.packageName = info.packageName;
                appInfo.version = info.versionCode;
                // packageName must be set first, because analysisReceiver opens that package's
                // context and completes relative receiver names with it.
                AutoRunOldUtils.analysisReceiver(appInfo);
                sAutoRunMap.put(info.packageName, appInfo);
            }
        }
        return appInfo;
    }

    /**
     * Acts on every receiver recorded by analysisReceiver, without killing the app: allowing
     * resets each one to its manifest default, and denying disables it. With an empty receivers
     * map nothing changes, not even stoppedState.
     */
    public static void setAutoRunStatus(final BackgroundAutoRunAppInfo appInfo, boolean allow) {
        String packageName = appInfo.packageName;
        // 1 means denied and 0 means allowed, the same encoding analysisReceiver produces.
        int stoppedState = allow ? 0 : 1;
        Iterator<String> it = appInfo.receivers.keySet().iterator();
        while (it.hasNext()) {
            try {
                ComponentName componentName = new ComponentName(packageName, it.next());
                if (allow) {
                    HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                } else {
                    HeartyServiceApp.ZTE_setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Exception e) {
                // A failure on one receiver is logged and the loop moves on to the next.
                Log.e(TAG, "", e);
            }

            // Runs once per receiver, marking the whole package stopped when denying and not
            // stopped when allowing.
            StandardInterfaceUtils.setPackageStoppedState(packageName, !allow);
            appInfo.stoppedState = stoppedState;
        }
    }

    public static void analysisReceiver(BackgroundAutoRunAppInfo appInfo) {

        HashMap<String, List<String>> autoRunReceivers = new HashMap<String, List<String>>();

        // Starts at 1 and is only ANDed, so it ends at 0 once any recorded receiver is effectively
        // enabled. It stays 1 if no receiver is recorded or if all recorded ones are disabled.
        int stoppedState = 1;
        Context mContext = HeartyServiceApp.getDefault();
        XmlResourceParser parser = null;
        Context friendContext = null;
        PackageManager packageManager = HeartyServiceApp.getPackageManagerInstance();

        try {
            friendContext = mContext.createPackageContext(appInfo.packageName, 0);
            parser = friendContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
            Log.d(TAG, "analysisReceiver.packageName=" + appInfo.packageName);

            String action = null;
            boolean isComponentAdd = false;
            List<String> actions = null;
            String className = null;
            boolean isEnable = true;
            // Each iteration inspects the current event and advances once at the bottom; any
            // branch that continues early calls next() itself, so the loop never stalls.
            while (!(parser.getEventType() == XmlPullParser.END_DOCUMENT)) {
                if ((parser.getEventType() == XmlPullParser.START_TAG)
                        && parser.getName().equalsIgnoreCase("receiver")) {
                    className = parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                            "name");
                    if (TextUtils.isEmpty(className)) {
                        // Falls back to the tag's first attribute when android:name is missing.
                        className = parser.getAttributeValue(0);
                        Log.d(TAG, "11 analysisReceiver-receiverName=" + className);
                    }
                    Log.d(TAG, "analysisReceiver-receiverName=" + className);

                    // The receiver is skipped, and its actions are ignored, because isComponentAdd
                    // is already false from the previous receiver's end tag.
                    if (TextUtils.isEmpty(className)) {
                        parser.next();
                        continue;
                    }
                    // Relative names get the package prepended, e.g. ".Boot" in com.example
                    // becomes com.example.Boot.
                    if (className.startsWith(".")) {
                        className = appInfo.packageName + className;
                    }
                    Log.d(
                            TAG, "analysisReceiver-1 receiverName=" + className);
                    // The manifest flag defaults to true and matters only when the package manager
                    // reports the default state.
                    isEnable = parser.getAttributeBooleanValue(
                            "http://schemas.android.com/apk/res/android", "enabled", true);
                    isComponentAdd = true;
                    actions = new ArrayList<String>();
                }

                if ((parser.getEventType() == XmlPullParser.START_TAG)
                        && parser.getName().equalsIgnoreCase("action")) {

                    if (isComponentAdd) {
                        action = parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                                "name");
                        // A widget-update action excludes the whole receiver: with isComponentAdd
                        // false, its end tag records nothing and any later actions in it are
                        // ignored.
                        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                            isComponentAdd = false;
                        }

                        // Only platform actions count. A boot-completed action sets the boot flag
                        // even if this receiver is dropped later.
                        if (action != null && action.startsWith("android.")) {
                            actions.add(action);
                            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                                appInfo.autoRunType |= BackgroundAutoRunAppInfo.BOOTAUTORUN;
                            }
                        }
                    }
                }

                if ((parser.getEventType() == XmlPullParser.END_TAG)
                        && parser.getName().equalsIgnoreCase(
                                "receiver")) {
                    if (isComponentAdd) {
                        isComponentAdd = false;
                        if (actions.size() > 0) {
                            // action个数大于0, 根据组件当前状态判断是否需要加入到开机自启的map中
                            ComponentName currentName = new ComponentName(appInfo.packageName,
                                    className);
                            // The live component state takes precedence over the manifest: ENABLED
                            // and both DISABLED states apply directly, and only DEFAULT falls back
                            // to android:enabled.
                            switch (packageManager.getComponentEnabledSetting(currentName)) {
                                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                                    if (isEnable) {
                                        stoppedState &= 0;
                                    } else {
                                        stoppedState &= 1;
                                        // A receiver disabled in the manifest and not overridden
                                        // is never recorded; next() is called here because
                                        // continue skips the call at the bottom.
                                        parser.next();
                                        continue;
                                    }
                                    break;
                                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                                    stoppedState &= 0;
                                    break;
                                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                                    stoppedState &= 1;
                                    break;
                                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                                    stoppedState &= 1;
                                    break;
                            }

                            // Receivers disabled through the package manager are still recorded
                            // here, so setAutoRunStatus acts on them too.
                            autoRunReceivers.put(className, actions);
                        }

                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package, is logged, and whatever was collected up to
            // that point is still stored by the finally block.
            Log.e(TAG, "", e);
        } finally {
            appInfo.receivers = autoRunReceivers;
            appInfo.stoppedState = stoppedState;

            if (parser != null) {
                parser.close();
            }

            // Two or more recorded receivers always set the background flag. A single receiver
            // sets it only when no boot-completed action was seen, so a lone receiver listening
            // only for BOOT_COMPLETED leaves just the boot flag. An empty map adds no flag.
            if (appInfo.receivers.entrySet().size() > 1) {
                appInfo.autoRunType |= BackgroundAutoRunAppInfo.BACKGROUNDAUTORUN;
            } else if (appInfo.receivers.entrySet().size() == 1) {
                if (appInfo.receivers.values().size() > 1) {
                    appInfo.autoRunType |= BackgroundAutoRunAppInfo.BACKGROUNDAUTORUN;
                } else if (appInfo.receivers.values().size() == 1) {
                    if ((appInfo.autoRunType & BackgroundAutoRunAppInfo.BOOTAUTORUN) == 0) {
                        appInfo.autoRunType |= BackgroundAutoRunAppInfo.BACKGROUNDAUTORUN;
                    }
                }
            }
        }
    }

    /**
     * Reports whether className can be loaded from the package's code; any caught exception, from
     * a missing package to a missing class, gives false.
     */
    public static boolean isComponentExist(String packageName, String className) {
        boolean result = false;

        try {
            Context friendContext = HeartyServiceApp.getApplication().createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader cl = friendContext.getClassLoader();
            cl.loadClass(className);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
