/*
 * Shadows the framework's window-decoration action bar so that setNavigationMode accepts mode 8
 * without error. Mode 8 is dropped as a no-op, and every other mode goes through the reflector's
 * @Direct call to the real implementation.
 */
package com.talletia.heartyservice.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The vendor framework's action bar, which takes the vendor navigation mode 8 that stock Android refuses. */
@Implements(className = "com.android.internal.app.WindowDecorActionBar", isInAndroidSdk = false)
public class ShadowVendorActionBar {

    @RealObject
    private Object realBar;

    @Implementation
    protected void setNavigationMode(int mode) {
        // Mode 8 never reaches the real method, so the bar keeps whatever mode it had before.
        if (mode != 8) {
            reflector(BarReflector.class, realBar).setNavigationMode(mode);
        }
    }

    @ForType(className = "com.android.internal.app.WindowDecorActionBar")
    interface BarReflector {
        @Direct
        void setNavigationMode(int mode);
    }
}
