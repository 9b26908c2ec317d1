/*
 * Stores the time of the last VPS update and a GUID in a private SharedPreferences file, reached
 * through one lazily created shared instance. Each setter writes synchronously with commit and
 * returns whether the write succeeded.
 */
package com.avast.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class EngineSettings {

    private static EngineSettings instance;
    private final SharedPreferences preferences;

    private EngineSettings(Context context) {
        preferences = context.getSharedPreferences("sdk_engine_settings", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's Context opens the preferences; later calls ignore their argument.
     */
    public static synchronized EngineSettings getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSettings(context);
        }
        return instance;
    }

    public long getLastVpsUpdateTime() {
        // Returns -1 when no update time has been saved.
        return preferences.getLong("last_vps_update_time", -1);
    }

    public boolean setLastVpsUpdateTime(long _time) {
        return preferences.edit().putLong("last_vps_update_time", _time).commit();
    }

    public boolean setGuid(String _guid) {
        return preferences.edit().putString("guid", _guid).commit();
    }

    public String getGuid() {
        return preferences.getString("guid", "");
    }
}
