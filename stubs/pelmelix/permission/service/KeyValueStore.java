// Stand-in for the security-engine SDK's named key-value store, kept in the app's shared preferences (a ConfigPreferences under this name).
package pelmelix.permission.service;

import android.content.SharedPreferences;

final class KeyValueStore extends ConfigPreferences {
    KeyValueStore(SharedPreferences prefs) {
        super(prefs);
    }

    /** 0 when not set. */
    long getLong(String key) {
        return getLong(key, 0L);
    }
}
