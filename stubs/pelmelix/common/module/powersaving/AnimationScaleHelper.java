// Stand-in for the security-engine SDK's access to the system's animation scales (window, transition), kept in the global settings.
package pelmelix.common.module.powersaving;

import android.content.ContentResolver;
import android.provider.Settings;

import pelmelix.common.PELMELIXContext;

class AnimationScaleHelper {
    private static final String[] KEYS = {Settings.Global.WINDOW_ANIMATION_SCALE,
            Settings.Global.TRANSITION_ANIMATION_SCALE};

    private ContentResolver resolver() {
        return PELMELIXContext.getApplicationContext().getContentResolver();
    }

    /** Window then transition scale. */
    public float[] getAnimationScales() {
        float[] scales = new float[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            scales[i] = Settings.Global.getFloat(resolver(), KEYS[i], 1f);
        }
        return scales;
    }

    public void setAnimationScales(float[] scales) {
        if (scales == null) {
            return;
        }
        for (int i = 0; i < KEYS.length && i < scales.length; i++) {
            Settings.Global.putFloat(resolver(), KEYS[i], scales[i]);
        }
    }
}
