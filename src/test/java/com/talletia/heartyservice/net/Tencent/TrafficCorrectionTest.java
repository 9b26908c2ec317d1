package com.talletia.heartyservice.net.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.TrafficCorrectionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pelmelix.bg.module.network.ITrafficCorrectionListener;

/** Job 7: a correction asks for the query SMS, then stores and announces the carrier's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class TrafficCorrectionTest {

    /** A correction of the single SIM, run until its cloud query has failed (told by a toast). */
    private static TrafficCorrection startedCorrection(Application app) throws InterruptedException {
        TrafficCorrection correction = new TrafficCorrection();
        correction.startCorrection(-1);
        String failed = app.getString(R.string.traffic_correction_error);
        for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return correction;
    }

    @Test
    public void carriersFiguresSetThePlanAndTheMonthsUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start's threads read these settings through MODE_MULTI_PROCESS: the file is made first.
        SettingUtils.getSharedPreferences("com_talletia_onekeyhelper_net_setting").edit().commit();
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(app);
        settings.saveTrafficInfo(-1, 0, 2, 1 << 20); // an earlier correction's plan total
        TrafficCorrection correction = startedCorrection(app);
        assertEquals(app.getString(R.string.traffic_correction_error), ShadowToast.getTextOfLatestToast()); // the engine stand-in has no cloud

        // The engine's part: it asks for the query SMS, then reads the carrier's reply into figures (KB).
        ITrafficCorrectionListener engine = correction.mTrafficCorrectionListener;
        engine.onNeedSmsCorrection(0, "CXLL", "10086");
        assertTrue(TrafficCorrectionReceiver.IsInTrafficCorrecting());
        engine.onTrafficInfoNotify(0, 0, 1, 100 * 1024);
        engine.onTrafficInfoNotify(0, 0, 0, 400 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(500, settings.getMonthThreshold(-1));
        assertTrue(settings.getStatsAdj(-1), settings.getStatsAdj(-1).contains("|100.0|"));
        assertFalse(TrafficCorrectionReceiver.IsInTrafficCorrecting());
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH".equals(sent.getAction());
        }
        assertTrue(announced);
    }

    /** A reply with plan total, used and left applies the used amount. */
    @Test
    public void fullReplyAppliesTheMonthsUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtils.getSharedPreferences("com_talletia_onekeyhelper_net_setting").edit().commit();
        TrafficCorrection correction = startedCorrection(app);
        ITrafficCorrectionListener engine = correction.mTrafficCorrectionListener;
        engine.onNeedSmsCorrection(0, "CXLL", "10086");
        engine.onTrafficInfoNotify(0, 0, 0, 400 * 1024);
        engine.onTrafficInfoNotify(0, 0, 1, 100 * 1024);
        engine.onTrafficInfoNotify(0, 0, 2, 500 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(app);
        assertEquals(500, settings.getMonthThreshold(-1));
        assertTrue(settings.getStatsAdj(-1), settings.getStatsAdj(-1).contains("|100.0|"));
    }
}
