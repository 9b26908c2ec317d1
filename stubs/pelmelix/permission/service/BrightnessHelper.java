// Stand-in for the security-engine SDK's screen-brightness switch, kept in the system settings.
package pelmelix.permission.service;

import android.content.ContentResolver;
import android.provider.Settings;

public final class BrightnessHelper {
    private BrightnessHelper() {
    }

    public static void enableAutoBrightness(ContentResolver resolver) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableAutoBrightness(ContentResolver resolver) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** 0-255. */
    public static void setBrightness(int brightness, ContentResolver resolver) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
