/*
 * Watches the Wi‑Fi ARP table for signs of gateway spoofing, on its own handler thread.
 * startArpLoop posts a message whose handler refreshes the connection details through
 * WifiInfoReader and probes every subnet host once. The handler then rereads the ARP table, runs
 * arpCheck, and reposts itself every 100 ms while a callback is set. arpCheck compares each table
 * against maps learned in earlier rounds and reports through the callback in two cases: the
 * gateway's MAC changes, or one MAC moves to or from the gateway IP and an unusual ping TTL
 * confirms it. Reporting and stopping both clear the maps and end the loop, and a change of BSSID
 * stops it as well.
 */
package app.evtaro;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;

public class ArpShield {

    /**
     * Receives ARP_LOOP and is built in the constructor from handlerThread's looper.
     */
    private Handler arpHandler = null;
    private HandlerThread handlerThread = new HandlerThread("ArpHandlerThread");
    /**
     * Counts rounds with a successful refresh; device discovery runs only when it first reaches 1.
     */
    private int loopCount = 0;
    private WifiInfoReader wifiInfo = null;

    // ip to mac
    private HashMap<String, String> ipToMac = new HashMap<>();

    // mac to ip
    private HashMap<String, String> macToIp = new HashMap<>();

    private HashMap<String, String> macCache = new HashMap<>();
    private ArpCallback callback = null;
    /**
     * At Integer.MAX_VALUE the count alone never ends the loop; it ends when reset raises
     * checkCount to this value.
     */
    private int maxCheckCount = Integer.MAX_VALUE;
    private int checkCount = 0;

    /**
     * BSSID the shield was created for; arpCheck stops everything once the current BSSID differs.
     */
    private String scanBssid;

    ArpShield(Context context, String mBssid, ArpCallback callback) {
        try {
            if (!handlerThread.isAlive()) {
                handlerThread.start();
            }
        } catch (Throwable t) {
            Logger.error("ArpShield", "Thread.start (Throwable)", t);
        }

        // getLooper waits until the started thread has prepared its looper, so every ARP_LOOP
        // message runs on that thread.
        arpHandler = new ArpHandler(handlerThread.getLooper());

        wifiInfo = new WifiInfoReader(context);
        this.callback = callback;
        this.scanBssid = mBssid;
        arpCheckCount = 0;
    }

    /**
     * Synchronized like arpCheck so a release does not interleave with a check. Quitting the
     * looper drops pending messages, and clearing callback stops the handler from reposting. reset
     * empties the learned maps. When it is called from the handler thread itself, the current
     * message still finishes.
     */
    synchronized void stopAndRelease() {
        Logger.info("ArpShield", "stopAndRelease mScanWifiBssid = " + scanBssid);
        if (handlerThread != null) {
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                looper.quit();
            }
            handlerThread.quit();
        }
        callback = null;
        if (arpHandler != null) {
            arpHandler.removeMessages(ARP_LOOP);
        }
        reset();
    }

    private static final int ARP_LOOP = 10001;
    private long startTime;

    /**
     * startTime is the base for the cost times in reports and for the remainTime budget in
     * arpCheck; the first round runs at once.
     */
    void startArpLoop() {
        if (arpHandler != null) {
            startTime = System.currentTimeMillis();
            arpHandler.sendEmptyMessage(ARP_LOOP);
        } else {
            Logger.important("ArpShield", "mArpHandler == null");
        }
    }

    class ArpHandler extends Handler {

        ArpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ARP_LOOP:
                    // A false refresh means no usable Wi‑Fi connection; the round then skips
                    // reading and checking but still decides whether to stop or repost.
                    boolean isOK = wifiInfo.refresh();
                    Logger.verbose("ArpShield", " wifiInfo.refresh() : " + isOK);
                    if (isOK) {
                        Logger.debug("ArpShield", "arp loop");
                        loopCount++;
                        checkCount++;
                        if (loopCount == 1) {
                            Logger.info("ArpShield", "devicesDiscovery ARP_LOOP");
                            // Probing all subnet hosts once makes their entries appear in the ARP
                            // table before the later reads.
                            discoverDevices();
                        }
                        // Refills wifiInfo.arpTable in place; arpCheck reads that list right
                        // after.
                        wifiInfo.readArpTable();
                        try {
                            arpCheck(ARP_LOOP);
                        } catch (Exception e) {
                            Logger.info("ArpShield", "ARP_LOOP " + e.getMessage());
                        }
                    }
                    // After notifyAttack or stopAndRelease, reset has set checkCount to
                    // maxCheckCount, so this branch ends the loop in that same round.
                    if (checkCount >= maxCheckCount) {
                        removeMessages(ARP_LOOP);
                        Logger.important("ArpShield", "ARP_LOOP arp检测次数够了");
                        stopAndRelease(); // release self
                    } else {
                        Logger.info("ArpShield", "ARP_LOOP arp检测次数" + checkCount);
                        // Reposting depends on the callback, which stopAndRelease clears, so a
                        // released shield never restarts its loop.
                        if (null != callback) {
                            sendEmptyMessageDelayed(ARP_LOOP, 100);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Passes the current ARP table, as encoded by buildArpTableParam, to the callback. reset then
     * clears the baseline and, through checkCount, makes the handler stop after this round.
     */
    private void notifyAttack(String attackIP, String badMac, int msgType, String option) {
        if (callback != null) {
            callback.onArpAttack(attackIP, badMac, msgType, buildArpTableParam(), option);
        }
        reset();
    }

    private static final byte[] pingPacket = {
            (byte) 0x82, (byte) 0x28, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x20, (byte) 0x43, (byte) 0x4b,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x00,
            (byte) 0x00, (byte) 0x21, (byte) 0x00, (byte) 0x01
    };


    /**
     * Sends the fixed pingPacket bytes as one UDP datagram to port 137 of lanHost and reads no
     * reply. Sending to a LAN address makes the kernel resolve that host's MAC, which adds an ARP
     * entry. Any failure, such as an unresolvable host, is swallowed.
     */
    private static void sendArpProbe(String lanHost) {

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(pingPacket, pingPacket.length, InetAddress.getByName(lanHost), 137);
            socket.setSoTimeout(100); //毫秒
            socket.send(packet);
            socket.close();
        } catch (Exception e) {
            if (socket != null) {
                socket.close();
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // ARP Check
    private synchronized void arpCheck(int msgType) {
        try {
            arpCheckCount++;
            // A changed BSSID means another network, so the learned maps no longer apply; stopping
            // also ends the handler loop.
            if (!TextUtils.equals(this.scanBssid, wifiInfo.BSSID)) {
                Logger.important("ArpShield", "ARP检测过程中，发现Wifi已经切换了 原来的Wifi bssid = " + scanBssid + "现在的 wifi bSsid = " + wifiInfo.BSSID);
                this.stopAndRelease(); // release self
                return;
            }

            String maybeAttackIp = "";

            String attack = "";

            int deviceSize = wifiInfo.arpTable.size();

            Logger.verbose("ArpShield", "deviceSize : " + deviceSize);
            // A table with zero or one entry has nothing to compare.
            if (deviceSize <= 1) {
                Logger.important("ArpShield", "只有一台设备,不用检测了");
                return;
            }

            int gatewayDiffNum = 0;
            int diffNum = 0;
            for (int i = 0; i < deviceSize; ++i) {
                String ipAddress = wifiInfo.arpTable.get(i)[0];
                String macAddress = wifiInfo.arpTable.get(i)[1];

                if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(macAddress)) {
                    continue;
                }

                // ipToMac keeps the first MAC seen for each IP and is never overwritten, so later
                // rounds are compared against that first value.
                String oldMac = ipToMac.get(ipAddress);
                if (oldMac == null) {
                    ipToMac.put(ipAddress, macAddress);
                } else {
                    if (!TextUtils.equals(oldMac, macAddress)) {
                        // Only a changed MAC on the gateway IP is reported straight away; changes
                        // on other IPs fall through to the MAC check below.
                        if (ipAddress.equals(wifiInfo.gatewayIp)) {
                            String arpAttackGWMac;
                            // gatewayMac comes from the gateway's row in the latest read. When the
                            // new MAC matches it, the suspect MAC is the stored first one;
                            // otherwise it is the new one.
                            if (macAddress.equals(wifiInfo.gatewayMac)) {
                                arpAttackGWMac = ipToMac.get(ipAddress);
                            } else {
                                arpAttackGWMac = macAddress;
                            }
                            // The attacker IP is where the current MAC was first seen, if that is
                            // not the gateway. Otherwise findIpByMac looks for another IP carrying
                            // the suspect MAC, falling back to 0.0.0.0.
                            String miscipAddress = macToIp.get(macAddress);
                            if (miscipAddress != null) {
                                if (miscipAddress.equals(wifiInfo.gatewayIp) == false) {
                                    attack = miscipAddress;
                                } else {
                                    attack = findIpByMac(arpAttackGWMac, wifiInfo.gatewayIp);
                                }
                            } else {
                                attack = findIpByMac(arpAttackGWMac, wifiInfo.gatewayIp);
                            }

                            String options = "arp attack gateway mac different" +
                                    " checkCount = " + arpCheckCount + " costTime = " + (System.currentTimeMillis() - startTime);

                            Logger.important("ArpShield", "检测出有ARP攻击，明确的网关mac前后不一样了，耗时 = " + (System.currentTimeMillis() - startTime));
                            this.notifyAttack(attack, arpAttackGWMac, msgType, options);

                            return;
                        }
                    }
                }

                // macToIp keeps the first IP seen for each MAC. A MAC now shown with another IP
                // counts in diffNum; if one of the two IPs is the gateway, the other IP is the
                // suspect, provided it lies in the gateway's subnet. Example: MAC M first seen at
                // the gateway IP and now also at host H gives maybeAttackIp H and attack M.
                String prevIp = macToIp.get(macAddress);
                if (prevIp == null) {
                    macToIp.put(macAddress, ipAddress);
                } else {
                    if (TextUtils.equals(prevIp, ipAddress) == false) {
                        diffNum++;
                        if (TextUtils.equals(prevIp, wifiInfo.gatewayIp)
                                || TextUtils.equals(ipAddress, wifiInfo.gatewayIp)) {
                            String attackIP = prevIp;

                            if (TextUtils.equals(prevIp, wifiInfo.gatewayIp)) {
                                attackIP = ipAddress;
                            } else {
                                attackIP = prevIp;
                            }

                            if (wifiInfo.isInSubnet(attackIP) == false) {
                                Logger.important("ArpShield", "存在arp欺骗，mac地址相同，但是因为是ip不在同一网段，所以放过! attackIP = " + attackIP
                                        + " 网关 IP = " + wifiInfo.gatewayIp + " 网关Mac = " + wifiInfo.gatewayMac);
                                // Out-of-subnet matches still count in diffNum but not in
                                // gatewayDiffNum, so the round then ends without a report.
                                continue;
                            }
                            maybeAttackIp = attackIP;
                            attack = macAddress;

                            gatewayDiffNum++;
                            continue;
                        }
                    }
                }
            }
            // Goes on only when the round found exactly one IP change for a MAC and that change
            // involved the gateway; zero, two or more changes end the check.
            if (diffNum == 1) {
                if (gatewayDiffNum != 1) return;
            } else {
                return;
            }
            long curTime = System.currentTimeMillis();
            // dxTime is the part of the remainTime budget not yet used since startTime. Example:
            // remainTime 5000 with 1000 ms elapsed gives 4000, and the ping gets a 1 s deadline.
            // remainTime 2000 with 1000 elapsed leaves 1000, which is too little, so the check
            // returns. With the default remainTime of 0, any elapsed millisecond makes dxTime
            // negative.
            long dxTime = remainTime - (curTime - startTime);
            if (dxTime < 0 || remainTime < 0) {
                return;
            }
            long time = 1000;
            if (dxTime <= 1500) {
                if (remainTime > 0) {
                    Logger.important("ArpShield", "arpCheck ,时间不够ping了 dxTime " + dxTime);
                    return;
                } else {
                    // Reached only when remainTime is 0 and no time has elapsed; the ping then
                    // gets 3 s.
                    time = 3000;
                }
            }

            // Count -1 adds no -c flag, so the ping runs until its deadline of time/1000 seconds.
            // The result is the first TTL other than 64 or 255, or 64 when all replies are common
            // or none arrive, so silence never produces a report.
            int ttl = new PingManager().ping(-1, (int) time / 1000, wifiInfo.gatewayIp);
            if (PingManager.isCommonTtl(ttl)) {
                Logger.important("ArpShield", "arpCheck ,arp表不一样，但是ttl =  " + ttl + "所以不是arp 攻击");
            } else {
                Logger.important("ArpShield", "arpCheck，检测出有ARP攻击 maybeattackIp = " + maybeAttackIp + " attack = " + attack + "ttl = " + ttl + " 耗时 = " + (System.currentTimeMillis() - startTime));
                this.notifyAttack(maybeAttackIp, attack, msgType, "ttl =" + ttl);
            }

        } catch (Throwable t) {
            // Any Throwable is logged and dropped, so handleMessage goes on to its stop-or-repost
            // decision.
            Logger.exception("ArpShield", "arpCheck (Throwable) ", t);
        }
    }

    /**
     * Counts arpCheck calls since construction for the options string; reset does not clear it.
     */
    private int arpCheckCount = 0;

    /**
     * Sends a probe to every other address of the subnet so that the ARP table gets filled.
     */
    private void discoverDevices() {
        // 0 means no DHCP info or an error, so no probes are sent.
        int startAddress = wifiInfo.getStartAddress();
        if (startAddress == 0) {
            return;
        }
        // Each step moves only the last octet; when the masked base ends in .0, the 256 steps
        // cover .0 through .255, skipping the local and gateway addresses.
        for (int i = 0; i != 256; ++i) {
            String host = WifiInfoReader.intToIp(startAddress);
            if (!host.equals(wifiInfo.localIp)
                    && !host.equals(wifiInfo.gatewayIp)) {
                sendArpProbe(host);
            }
            startAddress = WifiInfoReader.nextIp(startAddress);
        }
    }

    private String buildArpTableParam() {
        if (null != wifiInfo.arpTable && wifiInfo.arpTable.size() > 0) {
            StringBuilder ipTable = new StringBuilder();
            for (String[] anArpTable : wifiInfo.arpTable) {
                ipTable.append(anArpTable[0]).append("-").append(anArpTable[1]).append("`");
            }
            try {
                return URLEncoder.encode(ipTable.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("ArpShield", "getCurrentArpTable (UnsupportedEncodingException)", e);
            }
        }
        return "";
    }

    private long remainTime = 0;

    /**
     * Budget in milliseconds, counted from startArpLoop, within which arpCheck may still ping. A
     * negative value skips the ping step, so no MAC-move report is made.
     */
    void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * Clearing the maps makes the next round learn a fresh baseline. Setting checkCount to
     * maxCheckCount makes the handler stop at its next count check.
     */
    public void reset() {
        if (ipToMac != null) {
            ipToMac.clear();
        }

        if (macToIp != null) {
            macToIp.clear();
        }

        if (macCache != null) {
            macCache.clear();
        }

        checkCount = maxCheckCount;
    }

    private String findIpByMac(String mac, String def) {
        String ipAddress;
        for (int i = 0; i != wifiInfo.arpTable.size(); ++i) {
            ipAddress = wifiInfo.arpTable.get(i)[0];
            if (wifiInfo.arpTable.get(i)[1].equals(mac) && !ipAddress.equals(def)) {
                return ipAddress;
            }
        }
        Collection<String> ips = ipToMac.keySet();
        if (null == ips || ips.size() <= 0) {
            return "0.0.0.0";
        }
        for (String ip : ips) {
            if (TextUtils.equals(ipToMac.get(ip), mac) && !TextUtils.equals(ip, def)) {
                return ip;
            }
        }
        return "0.0.0.0";
    }
}
