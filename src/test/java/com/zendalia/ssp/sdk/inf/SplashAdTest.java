package com.zendalia.ssp.sdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mobads.AdSettings;
import com.zendalia.ssp.TestAdServer;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    public static class MainActivity extends Activity {
    }

    private TestAdServer server;

    @Before
    public void setUp() throws Exception {
        TestAdServer.resetSdk();
        server = new TestAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final List<Integer> errors = new ArrayList<>();

    /**
     * Attaches the SDK as the launcher does and shows the splash, or the splash that takes its source from the slot's
     * config; returns the splash activity.
     */
    private Activity showSplash(boolean sourceFromConfig) throws Exception {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfFactory factory = AdInfFactory.getInstance();
        factory.attach(splash, "app1", false);
        AdManager adManager = factory.getAdManager();
        adManager.setProviderName(splash.getPackageName() + ".ssp.fileProvider");
        factory.getAdUtils();
        AdListener listener = new AdListener() {
            @Override public void onAdReady() { }
            @Override public void onDisplayAd() { }
            @Override public void onClickAd(int clickType) { }
            @Override public void onCloseAd(int closeType) { }
            @Override public void onAdError(String errorMsg, int errorCode) {
                errors.add(errorCode);
            }
        };
        if (sourceFromConfig) {
            adManager.showFuseSplashAd(splash, factory.createSplashAd(splash, MainActivity.class, "splash1"), listener);
        } else {
            adManager.showSplashAd(splash, MainActivity.class, "splash1", listener);
        }
        TestAdServer.waitFor(splash::isFinishing);
        return splash;
    }

    private static void assertHandedOn(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithNoAdHandsOnToTheApp() throws Exception {
        server.answers.put("/ssp/v1.0/getad", "{\"request_id\":\"r3\",\"error_code\":6}");
        Activity splash = showSplash(false);
        assertEquals(List.of(6), errors);
        assertHandedOn(splash);
    }

    /** With no answer at all, the load deadline still ends the splash. */
    @Test
    public void splashWithUnreachableServerHandsOnAfterTheDeadline() throws Exception {
        server.stop();
        assertHandedOn(showSplash(false));
    }

    /** A slot whose config names source 2 is asked of that SDK with its HTTPS support on. */
    @Test
    public void splashOfSourceTwoAsksItsSdkOverHttps() throws Exception {
        server.answers.put("/ssp/v1.0/getad", "{\"request_id\":\"r3\",\"error_code\":6}");
        server.answers.put("/ssp/v1.0/getconfig", "{\"adslotSdkInfoVOS\":[{\"adslotId\":\"splash1\",\"sdkSource\":2,"
                + "\"sdkStartTime\":0,\"sdkEndTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"dspAdslotId\":\"bd1\",\"dspAppId\":\"app2\"}]}");
        // with no config yet the splash takes the built-in load and fetches the slot's config
        showSplash(true);
        TestAdServer.waitFor(() -> RequestAdManager.getInstance().getAdSlotidConfig("splash1") != null);
        errors.clear();
        assertHandedOn(showSplash(true));
        // the source's SDK answered "no ad"
        assertEquals(List.of(-5), errors);
        Field supportHttps = AdSettings.class.getDeclaredField("sSupportHttps");
        supportHttps.setAccessible(true);
        assertTrue(supportHttps.getBoolean(null));
    }
}
