/*
 * Reads the current Wi‑Fi connection from Android system services, and the kernel ARP table, into
 * fields that ArpShield reads. refresh fills SSID, BSSID, gatewayIp, localIp, netmask and subnet.
 * readArpTable then uses gatewayIp to set gatewayMac, so refresh has to succeed first. Addresses
 * are ints with the first octet in the low byte, matching the platform's connection and DHCP
 * values, and intToIp, nextIp, applyNetmask and isInSubnet all share that layout.
 */
package app.evtaro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class WifiInfoReader {
    /** The kernel's ARP table; a setting so that tests can read one of their own. */
    static String arpFile = "/proc/net/arp";
    public WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private Context context;
    public String SSID = "";
    public String BSSID = "";
    public String securityType = "";
    String gatewayIp = "";
    String gatewayMac = "";
    String localIp = "";
    /**
     * Rows of {ip, mac, ""}; each readArpTable clears and refills this same list.
     */
    ArrayList<String[]> arpTable = new ArrayList<>();
    /**
     * Set only by a successful refresh and 0 before one.
     */
    private int subnet = 0;
    private int netmask = 0;

    WifiInfoReader(Context context) {
        try {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            this.context = context;
        } catch (Throwable e) {
            Logger.error("WSWifiInfo", "WSWifiInfo init error:", e);
        }
    }

    static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + (address >> 24 & 0xFF);
    }



    static int nextIp(int ip) {
        int tail = ip >> 24 & 0xFF;
        if (++tail > 255) {
            return -1;
        }
        return (ip & 0xFFFFFF) | tail << 24;
    }

    private int applyNetmask(int ip, int mask) {
        // A mask of 0 is treated as 0xFFFFFF, keeping the first three octets as a /24.
        return ip & (mask == 0 ? 0xFFFFFF : mask);
    }

    /**
     * Packs the dotted string into the same layout and compares its masked value with subnet.
     * Empty, malformed or unparsable input counts as inside the subnet.
     */
    boolean isInSubnet(String ip) {
        boolean result = true;
        if (!TextUtils.isEmpty(ip)) {
            String[] segments = ip.split("\\.");
            if (segments != null && segments.length == 4) {
                try {
                    int innerIP = Integer.parseInt(segments[0])
                            + (Integer.parseInt(segments[1]) << 8)
                            + (Integer.parseInt(segments[2]) << 16)
                            + (Integer.parseInt(segments[3]) << 24);
                    result = applyNetmask(innerIP, netmask) == subnet;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * True only when Wi‑Fi network info exists and is both connected and available; errors give
     * false.
     */
    public boolean isWifiConnected() {
        boolean isWifi = false;
        try {
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                if (wifiNetworkInfo.isConnected() && wifiNetworkInfo.isAvailable()) {
                    isWifi = true;
                }
            } else {
                isWifi = false;
            }
        } catch (Throwable t) {
            isWifi = false;
            Logger.error("WSWifiInfo", "isWifiConnected error:", t);
        }
        return isWifi;
    }

    int getStartAddress() {
        int startAddress = 0;
        try {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp == null) {
                return startAddress;
            }
            int mask = 16777215;
            if (dhcp.netmask != 0) {
                mask = dhcp.netmask;
            }
            startAddress = dhcp.gateway & mask;
        } catch (Throwable t) {
            Logger.error("WSWifiInfo", "getStartAddress error:", t);
        }

        return startAddress;
    }

    /**
     * Skips the header line, splits rows on runs of spaces and needs at least six columns, taking
     * column 0 as the IP and column 3 as the MAC. A read error leaves the rows read so far.
     */
    ArrayList<String[]> readArpTable() {
        arpTable.clear();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(arpFile));
            br.readLine();
            String line;
            while ((line = br.readLine()) != null) {
                Logger.verbose("ArpShield", line);
                String[] splitted = line.split("[ ]+");
                if (splitted.length >= 6) {
                    // Basic sanity check
                    String ip = splitted[0];
                    String mac = splitted[3];

                    // Runs before the all-zero filter, so an incomplete gateway entry still sets
                    // gatewayMac to zeros.
                    if (ip.equals(gatewayIp)) {
                        gatewayMac = mac;
                    }

                    if (!mac.equals("00:00:00:00:00:00")) {
                        Logger.verbose("ArpShield", "ip:[" + ip + "]mac:[" + mac + "]");
                        arpTable.add(new String[]{ip, mac, ""});
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            // pass exception
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return arpTable;
    }

    /**
     * Returns false when Wi‑Fi is off or disconnected, or when the SSID is empty or unknown or the
     * local IP is 0. Once Wi‑Fi is enabled and connected, it returns true even if the connection
     * info is missing or the supplicant is not COMPLETED, and the fields keep their earlier
     * values.
     */
    public boolean refresh() {
        boolean result = false;
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (wifiManager.isWifiEnabled() && isWifiConnected() == true) {
                Logger.verbose("WSWifiInfo", "wifiManager.isWifiEnabled() && isWifiConnected()");
                if (null != wifiInfo && null != dhcpInfo) {
                    Logger.verbose("WSWifiInfo", "wifiInfo != null && dhcpInfo != null");
                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        Logger.verbose("WSWifiInfo", "wifiInfo.getSupplicantState() == SupplicantState.COMPLETED");
                        SSID = wifiInfo.getSSID();
                        int localAddress = wifiInfo.getIpAddress();
                        // Strips surrounding quotes, so "\"abc\"" becomes abc. An empty SSID makes
                        // charAt throw, and the outer catch turns that into false.
                        if (SSID.charAt(0) == '"'
                                && SSID.charAt(SSID.length() - 1) == '"') {
                            SSID = SSID.substring(1, SSID.length() - 1);
                        }

                        if (isWifiConnected() == false
                                || TextUtils.isEmpty(SSID) || "<unknown ssid>".equalsIgnoreCase(SSID) || localAddress == 0) {
                            Logger.verbose("WSWifiInfo", "SSID : " + SSID + ",isWifiConnected : " + isWifiConnected() + ", ip : " + localAddress);
                            return result;
                        } else {
                            BSSID = wifiInfo.getBSSID();
                            gatewayIp = intToIp(dhcpInfo.gateway);
                            localIp = intToIp(localAddress);
                            netmask = dhcpInfo.netmask;
                            // Uses the same masking as isInSubnet, so both sides of its comparison
                            // are computed alike.
                            subnet = applyNetmask(dhcpInfo.gateway, netmask);
                            Logger.verbose("WSWifiInfo", "网段IP = " + subnet);
                            securityType = WifiSecurity.securityTypes[WifiSecurity.getSecurityType(context)];
                        }
                    } else {
                        Logger.warn("WSWifiInfo", " wifiInfo.getSupplicantState() : " + wifiInfo.getSupplicantState());
                    }
                }
                return true;
            } else {
                Logger.warn("WSWifiInfo", " wifiInfo : " + wifiInfo + ", dhcpInfo : " + dhcpInfo);
            }
        } catch (Throwable t) {
            Logger.error("WSWifiInfo", "refresh (Throwable)", t);
        }
        return result;
    }
}
