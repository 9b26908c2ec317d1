/*
 * Checks ModuleManager's fallback when no downloaded module exists. Asking for AdInfFactory's
 * module as AdUtils returns the built-in AdUtilsImpl, loaded by ModuleManager's own class loader
 * rather than a separate one.
 */
package com.zendalia.ssp.base.hotfix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zendalia.ssp.sdk.inf.AdInfFactory;
import com.zendalia.ssp.sdk.inf.AdUtils;
import com.zendalia.ssp.sdk.inf.AdUtilsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    @Test
    public void withoutDownloadedModuleTheAppsOwnClassesServe() {
        ModuleManager mm = new ModuleManager(RuntimeEnvironment.getApplication());
        AdUtils utils = mm.getModuleInterface(AdInfFactory.MODULE_NAME, AdUtils.class, null, null, null);
        assertTrue(utils instanceof AdUtilsImpl);
        assertSame(ModuleManager.class.getClassLoader(), utils.getClass().getClassLoader());
    }
}
