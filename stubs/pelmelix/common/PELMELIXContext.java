// Stand-in for the security-engine SDK's entry point: keeps the application context and the engine's host service, and starts that service.
package pelmelix.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class PELMELIXContext {
    private static final String TAG = "PELMELIXContext";
    public static final int PROCESS_OTHER = 1;
    /** The process that runs the engine's host service. */
    public static final int PROCESS_ENGINE = 2;

    private static volatile Context sContext;
    private static volatile Class<? extends TMSService> sServiceClass;
    private static volatile boolean sLogEnable = false;

    private PELMELIXContext() {
    }

    /** Keeps the context, lets the host app edit the start options, and starts the host service. */
    public static synchronized boolean init(Context context, Class<? extends TMSService> serviceClass,
            ITMSApplicaionConfig config) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sServiceClass = serviceClass;
        Map<String, String> options = new HashMap<String, String>();
        options.put("sdk_version", getSDKVersionInfo());
        if (config != null) {
            options = config.config(options);
        }
        if (sLogEnable) {
            Log.i(TAG, "init " + options);
        }
        if (serviceClass != null) {
            try {
                sContext.startService(new Intent(sContext, serviceClass));
            } catch (RuntimeException e) {
                Log.w(TAG, "start " + serviceClass.getName() + ": " + e);
            }
        }
        return true;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    static Class<? extends TMSService> getServiceClass() {
        return sServiceClass;
    }

    /** Whether the engine may connect to the maker's server: this stand-in never does. */
    public static void setAutoConnectionSwitch(boolean on) {
    }

    /** The IMSI of each SIM slot: this stand-in keeps nothing per SIM. */
    public static void setDualPhoneInfoFetcher(IDualPhoneInfoFetcher fetcher) {
    }

    /** A SIM changed: this stand-in keeps nothing per SIM. */
    public static void onImsiChanged() {
    }

    public static String getSDKVersionInfo() {
        return "pelmelix stand-in 1.0";
    }

    public static void setPELMELIXLogEnable(boolean enable) {
        sLogEnable = enable;
        pelmelix.common.utils.Log.setLogEnable(enable);
    }

    /** PROCESS_ENGINE in the process that runs the host service, else PROCESS_OTHER. */
    public static int processType() {
        Context context = sContext;
        if (context == null) {
            return PROCESS_OTHER;
        }
        String serviceProcess = context.getApplicationInfo().processName;
        if (sServiceClass != null) {
            try {
                serviceProcess = context.getPackageManager()
                        .getServiceInfo(new ComponentName(context, sServiceClass), 0).processName;
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest: it would run in the app's own process
            }
        }
        return serviceProcess != null && serviceProcess.equals(currentProcessName(context))
                ? PROCESS_ENGINE : PROCESS_OTHER;
    }

    private static String currentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }
}
