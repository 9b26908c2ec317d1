/*
 * Drives the engine's porting interface. initIntercept is expected to request InterceptService,
 * and the test creates that service with the same intent before using the engine's list and
 * scene-mode calls.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.porting.JallaRen.PortingInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterceptServiceTest {

    @Test
    public void theEngineStartsInterceptionAndItsListsAndModesReachTheAntiHarassStore() {
        Application app = RuntimeEnvironment.getApplication();
        PortingInterfaceUtils engine = new PortingInterfaceUtils();
        engine.initIntercept();
        Intent start = null;
        // Drains every started-service intent and keeps the last one whose component is
        // InterceptService. start stays null if no such intent was sent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && InterceptService.class.getName().equals(i.getComponent().getClassName())) {
                start = i;
            }
        }
        Robolectric.buildService(InterceptService.class, start).create();
        assertTrue(HeartyServiceApp.isVirusDBEngineInited);

        // The lists are expected to exclude each other: white-listing 123 takes it off the black
        // list.
        assertTrue(engine.addToBlackList("123", "n", 3));
        assertTrue(engine.isInBlackList("123"));
        assertTrue(engine.addToWhiteList("123", "n"));
        assertFalse(engine.isInBlackList("123"));
        assertTrue(engine.isInWhiteList("123"));

        AntiHarassHandler handler = AntiHarassHandler.getInstance(app);
        // The mode is saved first so the reset can be checked against it. set2InterceptAll is
        // expected to give mode 6.
        int mode = handler.getSceneMode();
        engine.set2InterceptAll(app);
        assertEquals(6, handler.getSceneMode());
        engine.reset2CurrentInterceptMode(app);
        assertEquals(mode, handler.getSceneMode());
    }
}
