// Stand-in for the security-engine SDK's source of settings files by name.
package pelmelix.permission.service;

import android.content.Context;

public final class ConfigPreferencesFactory {
    private ConfigPreferencesFactory() {
    }

    public static ConfigPreferences getPreferences(Context context, String name) {
        return new ConfigPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
