// Stand-in for the security-engine SDK's named key-value store, kept in the app's shared preferences.
package pelmelix.permission.service;

import android.content.SharedPreferences;

final class KeyValueStore {
    private final SharedPreferences prefs;

    KeyValueStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** 0 when not set. */
    long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
