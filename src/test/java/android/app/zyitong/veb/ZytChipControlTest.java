/*
 * Checks that ZytChipControl.defaultInit, run under Robolectric, throws ZytException with error
 * number 500 instead of returning normally.
 */
package android.app.zyitong.veb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZytChipControlTest {

    @Test
    public void withoutChipServiceInitFailsAsRemoteError() {
        try {
            ZytChipControl.defaultInit();
            // Reached only if defaultInit returns without throwing.
            fail();
        } catch (ZytException e) {
            assertEquals(500, e.getErrorNum());
        }
    }
}
