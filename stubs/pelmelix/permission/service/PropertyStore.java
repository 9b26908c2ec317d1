// Stand-in for the security-engine SDK's named property file, kept in the app's shared preferences.
package pelmelix.permission.service;

import android.content.SharedPreferences;

import pelmelix.common.PELMELIXContext;

public class PropertyStore {
    private final String name;

    public PropertyStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return PELMELIXContext.getApplicationContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /** commit: save before returning, else in the background. */
    public void setString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
