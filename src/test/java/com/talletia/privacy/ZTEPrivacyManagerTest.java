/*
 * Checks the privacy manager's locked-package list against a local service stub. Additions and
 * removals go through the manager, and its queries must reflect the net result.
 */
package com.talletia.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTEPrivacyManagerTest {

    @Test
    public void lockedPackagesAreKeptByThePrivacyService() {
        // AIDL's asInterface returns a local Stub object itself, so the manager's calls run
        // in-process without binder transactions.
        ZTEPrivacyManager manager = new ZTEPrivacyManager(RuntimeEnvironment.getApplication(),
                IZTEPrivacyManager.Stub.asInterface(new IZTEPrivacyManager.Stub()));

        manager.addLockedPackage("a");
        manager.addLockedPackage("b");
        manager.removeLockedPackage("b");

        assertTrue(manager.isPackageLocked("a"));
        assertFalse(manager.isPackageLocked("b"));
        // Removing b leaves only a, so the list holds just that one entry.
        assertEquals(List.of("a"), manager.getAllLockedPackages());
    }
}
