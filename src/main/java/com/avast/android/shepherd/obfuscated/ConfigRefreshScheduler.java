/*
 * Singleton that starts a config download once the stored next-update time has passed. It reads
 * that time from ConfigTimestampStore and passes the request to ConfigDownloader, but never
 * updates the stored time itself.
 */
package com.avast.android.shepherd.obfuscated;

import android.content.Context;

public class ConfigRefreshScheduler {
    private static ConfigRefreshScheduler instance = null;
    private final Context appContext;
    private final ConfigTimestampStore timestampStore;

    private ConfigRefreshScheduler(Context context) {
        // The singleton keeps the application context, which lives as long as the process, rather
        // than whatever shorter-lived context the first caller passed.
        this.appContext = context.getApplicationContext();
        this.timestampStore = ConfigTimestampStore.getInstance(context);
    }

    public static synchronized ConfigRefreshScheduler getInstance(Context context) {
        ConfigRefreshScheduler configRefreshScheduler;
        synchronized (ConfigRefreshScheduler.class) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            if (instance == null) {
                instance = new ConfigRefreshScheduler(context);
            }
            configRefreshScheduler = instance;
        }
        return configRefreshScheduler;
    }

    public void refreshConfigIfDue() {
        long nextUpdateTime = this.timestampStore.getNextUpdateTime();
        long currentTimeMillis = System.currentTimeMillis();
        // Strictly earlier only: when the next update time equals the current time, no download is
        // requested yet.
        if (nextUpdateTime < currentTimeMillis) {
            Logger.debug("Informing config downloader to download config based on app activity");
            ConfigDownloader.getInstance(this.appContext).requestDownload(false);
        }
    }
}
