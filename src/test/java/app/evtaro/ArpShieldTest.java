/*
 * Drives ArpShield against a fake Wi-Fi connection and a temporary ARP table file. The shield
 * first learns a table in which the gateway and another host have different MACs. The table is
 * then rewritten so the gateway shows that host's MAC. The test expects exactly one report, naming
 * the other host, with no ArpHandlerThread left running. A second test pings loopback and expects
 * a common TTL.
 */
package app.evtaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ArpShieldTest {
    /**
     * Header and rows follow the column layout of the Linux /proc/net/arp table, which
     * WifiInfoReader is pointed at below.
     */
    private static final String HEADER = "IP address       HW type     Flags       HW address            Mask     Device\n";

    private static String row(String ip, String mac) {
        return ip + "        0x1         0x2         " + mac + "     *        wlan0\n";
    }

    /** Runs the shield's loop, which reposts itself after 100 ms of the (paused) clock, until done. */
    private static void runLoop(int maxSteps, Callable<Boolean> done) throws Exception {
        // Sleeps in real time so the shield's thread can run, then advances the paused clock 100
        // ms so its next delayed post becomes due. Stops after maxSteps even if done never turns
        // true.
        for (int i = 0; i < maxSteps && !done.call(); i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
    }

    @Test
    public void gatewayMacChangeIsReportedOnceAndStopsTheShield() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = shadowOf(info);
        si.setSSID("home");
        si.setBSSID("00:11:22:33:44:55");
        si.setSupplicantState(SupplicantState.COMPLETED);
        si.setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        File arp = File.createTempFile("arp", ".txt");
        Files.write(arp.toPath(), (HEADER + row("127.0.0.1", "aa:aa:aa:aa:aa:01") + row("127.0.0.5", "cc:cc:cc:cc:cc:05")).getBytes());
        // Redirects the reader from the system ARP table to the temporary file.
        WifiInfoReader.arpFile = arp.getPath();

        final List<String> attacks = new ArrayList<>();
        final CountDownLatch reported = new CountDownLatch(1);
        ArpShield shield = new ArpShield(app, "00:11:22:33:44:55", new ArpCallback() {
            @Override
            public void onArpAttack(String ip, String mac, int type, String table, String reason) {
                attacks.add(ip);
                reported.countDown();
            }
        });
        shield.startArpLoop();
        // checkCount is private, so reflection reads how many table checks have run.
        Field checks = ArpShield.class.getDeclaredField("checkCount");
        checks.setAccessible(true);
        runLoop(300, () -> checks.getInt(shield) >= 2); // the first table has been learned
        Files.write(arp.toPath(), (HEADER + row("127.0.0.1", "cc:cc:cc:cc:cc:05") + row("127.0.0.5", "cc:cc:cc:cc:cc:05")).getBytes());

        runLoop(300, () -> reported.getCount() == 0);
        runLoop(10, () -> false); // a stopped shield reports nothing more
        assertEquals(1, attacks.size());
        assertEquals("127.0.0.5", attacks.get(0));
        // No thread named ArpHandlerThread may remain, which shows the report also ended the
        // shield's handler thread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("ArpHandlerThread"));
        }
    }

    @Test
    public void pingOfLoopbackGatewayGivesCommonTtl() {
        // PingManager.isCommonTtl must accept the result of pinging loopback.
        assertTrue(PingManager.isCommonTtl(new PingManager().ping(-1, 1, "127.0.0.1")));
    }
}
