// Stand-in for the security-engine SDK's settings file: values kept in the app's shared preferences, each put saved at once.
package pelmelix.permission.service;

import android.content.SharedPreferences;

public class ConfigPreferences {
    private final SharedPreferences prefs;

    ConfigPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }
}
