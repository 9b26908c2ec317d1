/*
 * Manages a per-app outbound firewall built from iptables chains, together with per-app
 * background-data policy and a database of packages with Wi-Fi disabled. applyRootIptablesRules
 * rebuilds the chains for the current user with initIptables. It then appends a uid rule for each
 * app that getForbidUids marks as blocked on mobile data, for each app that getForbidWifiUids
 * reads from the database, and finally for the product-specific list. Every rule string goes
 * through setIptables, which rewrites the command word, and then setIptablesNative, which invokes
 * setIptables reflectively on the network management binder. The single instance from getInstance
 * shares the binder, the policy manager and the database adapter across all calls.
 */
package com.talletia.heartyservice.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.NetworkPolicyManager;
import android.os.Build;
import android.os.INetworkManagementService;
import android.os.Process;
import android.os.ServiceManager;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public final class NetManagermentUtils {
    private static final String TAG = "NetManagermentUtils";
    public static final String NETWORKMANAGEMENT_SERVICE = "network_management";
    /**
     * Replaces the word "iptables" in each command passed to setIptables, so rule text is written
     * in ordinary iptables syntax but sent under this prefix.
     */
    private static final String IP_RULE_PREFIX = "ztenet";

    /**
     * Process-wide instance created lazily by getInstance; it keeps the Context of the first
     * caller.
     */
    private static NetManagermentUtils mNetUtils = null;
    private static PermissionSettingUtils mPermUtils = null;
    private Context mContext;
    /**
     * Stays null when NetworkPolicyManager.from throws in the constructor; the per-app policy
     * methods check for that, while isDataSaverEnabled and setDataSaverEnabled do not.
     */
    private NetworkPolicyManager mPolicyManager = null;
    private WifiDataBaseAdapter mDBHelper;
    /**
     * Binder proxy looked up once at construction; it is null when no service is registered under
     * NETWORKMANAGEMENT_SERVICE, in which case setWifiAppIpRule does nothing and setIptablesNative
     * fails inside its catch.
     */
    private INetworkManagementService mNetService = null;

    private static final boolean DEBUG = false;

    /**
     * Packages blocked by applySpecialIptablesRulesImpl on both the mobile and the Wi-Fi chains,
     * only when Build.PRODUCT matches an entry of the next array.
     */
    private static final String[] FORBID_INTERNET_APPS_IN_TDOMAIN = {
        "com.sohu.inputmethod.sogou.zte",
        "com.cootek.smartinputv5",
        "com.sohu.inputmethod.sogou",
        "com.velroto.framework"
    };
    private static final String[] FORBID_INTERNET_PRODUCT_IN_TDOMAIN = {
        "P853A02SHJY", "CT_CN_P840V71"
        };

    /**
     * Resolves all collaborators up front; a failure to get the policy manager is logged rather
     * than thrown, so the firewall methods still work.
     */
    public NetManagermentUtils(Context context) {
        this.mContext = context;
        mNetService = getNetworkManagerService();
        mPermUtils = PermissionSettingUtils.getInstance();
        mDBHelper = WifiDataBaseAdapter.getInstance();

        try {
            mPolicyManager = NetworkPolicyManager.from(context);
        } catch (NoSuchMethodError e) {
            Log.i(TAG, "NetworkPolicyManager init failed:" + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "NetworkPolicyManager init failed:" + e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    private static INetworkManagementService getNetworkManagerService() {
        INetworkManagementService mService = INetworkManagementService.Stub.asInterface(
                ServiceManager.getService(NetManagermentUtils.NETWORKMANAGEMENT_SERVICE));
        return mService;
    }

    //change single rule
    private void applySingleRule(int uid, boolean forbid) {
        // User 0 uses the unsuffixed chains created by initIptables(0); other users use chains
        // suffixed with their id, so for user 10 the rule goes into zte_fw_m_10 with target
        // zte_fw_r_10.
        int userId = PortFunction.getUserId();
        if (0 == userId) {
            if (forbid) {
                // -A appends, so forbidding the same uid twice leaves two identical rules, and a
                // single -D later removes only one of them.
                setIptables("iptables -A zte_fw_m -m owner --uid-owner " + uid + " -j zte_fw_r");
            } else {
                setIptables("iptables -D zte_fw_m -m owner --uid-owner " + uid + " -j zte_fw_r");
            }
        } else {
            if (forbid) {
                setIptables("iptables -A zte_fw_m_" + userId + " -m owner --uid-owner " + uid + " -j zte_fw_r_" + userId);
            } else {
                setIptables("iptables -D zte_fw_m_" + userId + " -m owner --uid-owner " + uid + " -j zte_fw_r_" + userId);
            }
        }
    }

    /**
     * Blocks (true) or unblocks (false) mobile-data traffic for one uid in the current user's
     * chain.
     */
    public void setAppIpRule(int uid, boolean mIsChecked) {
        PermissionSettingUtils.getInstance();
        applySingleRule(uid, mIsChecked);
    }

    /**
     * Works like applySingleRule but on the Wi-Fi chain zte_fw_w, which initIptables feeds from
     * the wlan, eth and other wireless interface patterns.
     */
    private void applySingleWifiRule(int uid, boolean forbid) {
        int userId = PortFunction.getUserId();
        if (0 == userId) {
            if (forbid) {
                setIptables("iptables -A zte_fw_w -m owner --uid-owner " + uid + " -j zte_fw_r");
            } else {
                setIptables("iptables -D zte_fw_w -m owner --uid-owner " + uid + " -j zte_fw_r");
            }
        } else {
            if (forbid) {
                setIptables("iptables -A zte_fw_w_" + userId + " -m owner --uid-owner " + uid + " -j zte_fw_r_" + userId);
            } else {
                setIptables("iptables -D zte_fw_w_" + userId + " -m owner --uid-owner " + uid + " -j zte_fw_r_" + userId);
            }
        }
    }

    /**
     * Only changes a rule when the security extension version is not -1 and the binder was found;
     * otherwise the call is silently ignored.
     */
    public void setWifiAppIpRule(int uid, boolean isChecked) {
        PermissionSettingUtils.getInstance();
        if ((-1 != ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) && (null != mNetService)) {
            applySingleWifiRule(uid, isChecked);
        }
    }

    /**
     * Returns null rather than an empty list both when the cursor is null and when it has no rows,
     * so callers must check for null; a non-null list can still be empty if every row is filtered
     * out.
     */
    private List<String> getWifiDisabledPackageName(int num) {
        String packagename;
        Cursor cur = mDBHelper.fetchDisabledData(num);
        List<String> WifiDisabledPackageName = new LinkedList<String>();
        if (cur == null) {
            WifiDisabledPackageName = null;
        } else if (cur.getCount() == 0) {
            cur.close();
            WifiDisabledPackageName = null;
        } else {
            int miCount = cur.getCount();
            if (miCount > 0) {
                cur.moveToFirst();
                int nameColumn = cur.getColumnIndex("packagename");
                do {
                    packagename = cur.getString(nameColumn);
                    // Rows named "wifiAlldisable" and "dataAlldisable" are stored beside real
                    // packages but are not packages, so they are skipped along with null names.
                    if (packagename != null && !"wifiAlldisable".equals(packagename)
                            && !"dataAlldisable".equals(packagename)) {
                        WifiDisabledPackageName.add(packagename);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        return WifiDisabledPackageName;
    }

    /**
     * Builds the Wi-Fi block list from the database rows and returns null whenever
     * getWifiDisabledPackageName does; applyWifiIptablesRulesImpl accepts that null.
     */
    private List<Integer> getForbidWifiUids() {
        Log.i(TAG, "getForbidWifiUids");
        PackageInfo pkgInfo;
        List<Integer> forbidWifiUids = new LinkedList<Integer>();
        PackageManager pkgManager = mContext.getPackageManager();

        List<String> DisabledWifiPN = getWifiDisabledPackageName(0);
        if (DisabledWifiPN == null) forbidWifiUids = null;
        else {
            for (int i = DisabledWifiPN.size() - 1; i >= 0; i--) {
                try {
                    pkgInfo = pkgManager.getPackageInfo(DisabledWifiPN.get(i), 0);
                    // A package allowed once keeps network access for 30 minutes. If it was
                    // allowed at t and the time is now t plus 10 minutes, 600000 < 1800000, so it
                    // is left out. After 30 minutes the stamp is removed and the package is
                    // blocked again.
                    if (NetTrafficUtils.containsNetAllowOnce(pkgInfo.packageName, 1)) {
                        long time = System.currentTimeMillis();
                        long value = NetTrafficUtils.getNetAllowOnce(pkgInfo.packageName, 1);
                        if (time - value < 1800000) {//30 min
                            continue;
                        } else {
                            NetTrafficUtils.removeNetAllowOnce(pkgInfo.packageName, 1);
                        }
                    }

                    int uid = pkgInfo.applicationInfo.uid;
                    Log.i(TAG, "uid =" + uid);
                    // Packages that share a uid would otherwise add the same uid twice and so
                    // append duplicate iptables rules.
                    if (!forbidWifiUids.contains(uid)) {
                        forbidWifiUids.add(uid);
                    }
                } catch (NameNotFoundException e) {
                    Log.e(TAG, "wifi disabled app uid can't be found");
                }
            }
        }
        return forbidWifiUids;
    }

    public void applyWifiIptablesRulesImpl(List<Integer> forbidUids) {
        if (forbidUids != null) {
            for (Integer uid : forbidUids) {
                applySingleWifiRule(uid, true);
            }
        }
    }

    /**
     * Returns the uid column of the first row stored for the package, or num when there is no
     * cursor or no row; deleteWifiIptablesRulesImpl passes -1 to detect a missing row.
     */
    private int getWifiUidInt(String packagename, int num) {
        int value = 0;
        int uid = 0;
        Cursor cur = mDBHelper.fetchData(packagename);
        if (cur == null) {
            return num;
        } else if (cur.getCount() == 0) {
            cur.close();
        } else {
            int miCount = cur.getCount();
            if (miCount > 0) {
                cur.moveToFirst();
                int nameColumn = cur.getColumnIndex("uid");
                uid = cur.getInt(nameColumn);
            }
            cur.close();
            value = uid;
            return value;
        }
        return num;

    }

    /**
     * Removes a package from the Wi-Fi block list and removes its rules, but only if the package
     * is currently in the disabled list.
     */
    public void deleteWifiIptablesRulesImpl(String PackageName) {
        PackageInfo pkgInfo;
        boolean delete = false;

        List<String> DisabledWifiPN = getWifiDisabledPackageName(0);
        if (DisabledWifiPN != null) {
            PackageManager pkgManager = mContext.getPackageManager();
            for (String packagename : DisabledWifiPN) {
                if (packagename.equals(PackageName)) {
                    delete = true;
                }
            }
            Log.e("alexlee", "cccc  deleteWifiIptablesRulesImpl delete=" + delete);
            if (delete) {
                // The stored uid is read before deleteData removes the row; swapping these two
                // lines would make getWifiUidInt always return -1.
                int installuid = getWifiUidInt(PackageName, -1);
                mDBHelper.deleteData(PackageName);
                try {
                    pkgInfo = pkgManager.getPackageInfo(PackageName, 0);
                    int uid = pkgInfo.applicationInfo.uid;
                    // Rules are removed for both the package's current uid and the uid recorded
                    // when the row was inserted, so a rule added under the recorded uid is deleted
                    // even when the two differ.
                    applySingleWifiRule(uid, false);
                    if (installuid != -1) {
                        applySingleWifiRule(installuid, false);
                    }
                    Log.e("alexlee", "ddd  delete=" + PackageName + uid);
                } catch (NameNotFoundException e) {
                    Log.e("alexlee", "ssssss  wifi disabled app uid can't be found");
                }
            }
        }
    }

    /**
     * Collects the uids to block on mobile data from system packages and then from third-party
     * packages. Both passes use the same test: INTERNET is granted, the uid is not
     * Process.SYSTEM_UID, there is no live allow-once stamp under key 0, and category 24 has
     * permission type 1. Never returns null.
     */
    private List<Integer> getForbidUids() {
        Log.i(TAG, "getForbidUids");
        PackageInfo pkgInfo;
        List<Integer> forbidUids = new LinkedList<Integer>();
        PackageManager pkgManager = mContext.getPackageManager();
        PermissionSettingUtils utils = PermissionSettingUtils.getInstance();

        //for trust apps
        Log.i(TAG, "for trust apps");
        Set <Entry<String, PackageInfo>> trustPackages = InstalledPackages.getInstance().getSystemPackages().entrySet();
        for (Entry<String, PackageInfo> entry : trustPackages) {
            pkgInfo = entry.getValue();
            if (PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission(Manifest.permission.INTERNET, pkgInfo.packageName)) {
                int uid = pkgInfo.applicationInfo.uid;
                if (Process.SYSTEM_UID != uid) {
                    // Uses the same 30-minute allow-once window as getForbidWifiUids but keyed
                    // with 0 instead of 1, so the mobile and Wi-Fi allowances expire
                    // independently.
                    if (NetTrafficUtils.containsNetAllowOnce(pkgInfo.packageName, 0)) {
                        long time = System.currentTimeMillis();
                        long value = NetTrafficUtils.getNetAllowOnce(pkgInfo.packageName, 0);
                        if (time - value < 1800000) {//30 min
                            continue;
                        } else {
                            NetTrafficUtils.removeNetAllowOnce(pkgInfo.packageName, 0);
                        }
                    }
                    // Only the value 1 adds the uid to the block list; any other value leaves it
                    // unblocked.
                    int permValue = utils.getAppCategoryPermissionType(24, pkgInfo.packageName);
                    if (1 == permValue) {
                        if (!forbidUids.contains(uid)) {
                            forbidUids.add(new Integer(uid));
                        }
                    }
                }
            }
        }

        //for untrust apps
        Log.i(TAG, "for untrust apps");
        // Repeats the system-package pass; a uid already added there is not added again because of
        // the contains check.
        Set <Entry<String, PackageInfo>> untrustPackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
        for (Entry<String, PackageInfo> entry : untrustPackages) {
            pkgInfo = entry.getValue();
            if (PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission(Manifest.permission.INTERNET, pkgInfo.packageName)) {
                int uid = pkgInfo.applicationInfo.uid;
                if (Process.SYSTEM_UID != uid) {
                    if (NetTrafficUtils.containsNetAllowOnce(pkgInfo.packageName, 0)) {
                        long time = System.currentTimeMillis();
                        long value = NetTrafficUtils.getNetAllowOnce(pkgInfo.packageName, 0);
                        if (time - value < 1800000) {//30 min
                            continue;
                        } else {
                            NetTrafficUtils.removeNetAllowOnce(pkgInfo.packageName, 0);
                        }
                    }
                    int permValue = utils.getAppCategoryPermissionType(24, pkgInfo.packageName);
                    if (1 == permValue) {
                        if (!forbidUids.contains(uid)) {
                            forbidUids.add(new Integer(uid));
                        }
                    }
                }
            }
        }

        return forbidUids;
    }

    /**
     * Deletions run before additions, so a uid present in both lists ends up blocked.
     */
    private void applyIptablesRulesImpl(List<Integer> acceptUids, List<Integer> forbidUids) {
        //for allow operation application
        for (Integer i : acceptUids) {
            applySingleRule(i, false);
        }

        //for deny operation application
        for (Integer i : forbidUids) {
            applySingleRule(i, true);
        }
    }

    /**
     * Expects a non-null list, which getForbidUids always supplies; each uid is appended, relying
     * on initIptables having flushed the chain first so no duplicates build up.
     */
    public void applyIptablesRulesImpl(List<Integer> forbidUids) {
        //for deny operation application
        for (Integer i : forbidUids) {
            applySingleRule(i, true);
        }
    }

    public boolean getRooted() {
        boolean isRooted = false;
        return isRooted;
    }

    /**
     * Synchronized so that two rebuilds cannot interleave their flush and append commands. The
     * order matters: initIptables flushes and recreates the chains, so any rule applied before it
     * would be wiped.
     */
    public synchronized void applyRootIptablesRules() {
        if (-1 != ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) {
            int userId = PortFunction.getUserId();
            Log.i(TAG, "applyRootIptablesRules_____userId=" + userId);
            // The setting reads false while the chains are empty or partly filled, and true once
            // all three rule sets have been applied.
            SettingUtils.putBooleanSetting("iptables_init_complete", false);
            initIptables(userId);
            applyIptablesRulesImpl(getForbidUids());
            applyWifiIptablesRulesImpl(getForbidWifiUids());
            applySpecialIptablesRulesImpl();
            SettingUtils.putBooleanSetting("iptables_init_complete", true);
        }
    }

    private void applySpecialIptablesRulesImpl() {
        Log.i(TAG, "applySpecialIptablesRulesImpl____PRODUCT=" + Build.PRODUCT);
        // Applies only on products matched against FORBID_INTERNET_PRODUCT_IN_TDOMAIN by
        // StringUtils.stringEquals, and only for user 0.
        if (StringUtils.stringEquals(Build.PRODUCT, FORBID_INTERNET_PRODUCT_IN_TDOMAIN)) {
            int userId = PortFunction.getUserId();
            if (0 == userId) {
                PackageManager pkgManager = mContext.getPackageManager();
                for (int i = 0; i < FORBID_INTERNET_APPS_IN_TDOMAIN.length; i++) {
                    try {
                        // Each uid has 1000000 added before it is blocked; packages that are not
                        // installed are logged and skipped.
                        int uid = pkgManager.getPackageInfo(FORBID_INTERNET_APPS_IN_TDOMAIN[i], 0).applicationInfo.uid +
                                1000000;
                        applySingleRule(uid, true);
                        applySingleWifiRule(uid, true);
                    } catch (NameNotFoundException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the chains from scratch in an order that lets the method run again safely: flushing
     * first empties chains left from a previous run, and -N then creates only the chains that do
     * not exist yet.
     */
    private void initIptables(int userId) {
        if (0 == userId) {
            setIptables("iptables -F zte_fw_o");
            setIptables("iptables -F zte_fw_m");
            setIptables("iptables -F zte_fw_w");
            setIptables("iptables -F zte_fw_r");

            // Removing the OUTPUT jump before inserting it again keeps exactly one jump into
            // zte_fw_o across repeated rebuilds.
            setIptables("iptables -D OUTPUT -j zte_fw_o");

            setIptables("iptables -N zte_fw_o");
            setIptables("iptables -N zte_fw_m");
            setIptables("iptables -N zte_fw_w");
            setIptables("iptables -N zte_fw_r");

            //insert "iptables -I OUTPUT -j zte_fw_o"
            setIptables("iptables -I OUTPUT -j zte_fw_o");

            //must insert "iptables -I zte_fw_r -j REJECT"
            setIptables("iptables -I zte_fw_r -j REJECT");

            // Packets pass from OUTPUT to zte_fw_o, then to zte_fw_m or zte_fw_w depending on the
            // interface, and then to zte_fw_r and REJECT only if a uid rule matches. For example,
            // an app with uid 10050 that is blocked on Wi-Fi and sends over wlan0 matches wlan+,
            // enters zte_fw_w, matches its uid rule and is rejected; over rmnet0 it enters
            // zte_fw_m, finds no rule and returns.
            setIptables("iptables -I zte_fw_o -o rmnet+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o pdp+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o ppp+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o uwbr+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o wimax+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o vsnet+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o ccmni+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o seth_lte+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o cc2mni+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o ccinet+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o svnet+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o qmi+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o usb+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o gsm_rmnet+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o veth+ -j zte_fw_m");
            Log.e("samkim", "iptables -I zte_fw_o -o tun+ -j zte_fw_m");
            setIptables("iptables -I zte_fw_o -o tun+ -j zte_fw_m");

            // Wireless-style interface patterns route to the Wi-Fi chain; because -I inserts at
            // the head the rules end up in reverse order, which does not matter since each pattern
            // selects a different name prefix.
            setIptables("iptables -I zte_fw_o -o tiwlan+ -j zte_fw_w");
            setIptables("iptables -I zte_fw_o -o wlan+ -j zte_fw_w");
            setIptables("iptables -I zte_fw_o -o eth+ -j zte_fw_w");
            setIptables("iptables -I zte_fw_o -o ra+ -j zte_fw_w");
            setIptables("iptables -I zte_fw_o -o athwaln+ -j zte_fw_w");
            setIptables("iptables -I zte_fw_o -o mlan+ -j zte_fw_w");
        } else {
            // Repeats the same construction for a non-zero user with every chain name suffixed by
            // the user id, such as zte_fw_o_10 for user 10, so each user's chains are rebuilt
            // without touching those of user 0.
            setIptables("iptables -F zte_fw_o_" + userId);
            setIptables("iptables -F zte_fw_m_" + userId);
            setIptables("iptables -F zte_fw_w_" + userId);
            setIptables("iptables -F zte_fw_r_" + userId);

            setIptables("iptables -D OUTPUT -j zte_fw_o_" + userId);

            setIptables("iptables -N zte_fw_o_" + userId);
            setIptables("iptables -N zte_fw_m_" + userId);
            setIptables("iptables -N zte_fw_w_" + userId);
            setIptables("iptables -N zte_fw_r_" + userId);

            //insert "iptables -I OUTPUT -j zte_fw_o"
            setIptables("iptables -I OUTPUT -j zte_fw_o_" + userId);

            //must insert "iptables -I zte_fw_r -j REJECT"
            setIptables("iptables -I zte_fw_r_" + userId + " -j REJECT");

            setIptables("iptables -I zte_fw_o_" + userId + " -o rmnet+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o pdp+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o ppp+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o uwbr+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o wimax+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o vsnet+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o ccmni+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o seth_lte+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o cc2mni+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o ccinet+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o svnet+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o qmi+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o usb+ -j zte_fw_m_" + userId);

            setIptables("iptables -I zte_fw_o_" + userId + " -o gsm_rmnet+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o veth+ -j zte_fw_m_" + userId);
            Log.e("samkim", "iptables -I zte_fw_o_" + userId + " -o tun+ -j zte_fw_m_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o tun+ -j zte_fw_m_" + userId);

            setIptables("iptables -I zte_fw_o_" + userId + " -o tiwlan+ -j zte_fw_w_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o wlan+ -j zte_fw_w_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o eth+ -j zte_fw_w_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o ra+ -j zte_fw_w_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o athwaln+ -j zte_fw_w_" + userId);
            setIptables("iptables -I zte_fw_o_" + userId + " -o mlan+ -j zte_fw_w_" + userId);
        }
    }

    private void purgeRules() {
        setIptablesNative(IP_RULE_PREFIX + " -F");
    }

    /**
     * Returns null for a null context without creating the instance; later calls ignore their
     * context and return the first instance.
     */
    public static synchronized NetManagermentUtils getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (mNetUtils == null) {
            mNetUtils = new NetManagermentUtils(context);
        }
        return mNetUtils;
    }

    /**
     * Every occurrence of "iptables" in the command is replaced before the command goes to
     * setIptablesNative, so the version check there applies to all rule changes.
     */
    public void setIptables(String command) {
        Log.e(TAG, "setIptables cmd=" + command);

        setIptablesNative(command.replace("iptables", IP_RULE_PREFIX));
    }

    /**
     * Set iptables rules through the network management service.
     * Failures are logged and not rethrown.
     *
     * @param command  a string of the new iptables rule.
     */
    public void setIptablesNative(String command) {
        Log.e(TAG, "setIptablesNative cmd=" + command);
        try {
            // Commands are sent only when the security extension version is between 0 and 100
            // inclusive; outside that range they are dropped, with only the log line above.
            if ((ZTEPrivacyManagerUtils.getSecurityExtentionVersion() > -1)
                && (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 101)) {
                Class<INetworkManagementService> iClass = INetworkManagementService.class;
                // The method is looked up reflectively, so a binder interface without
                // setIptables(String) shows up as an exception caught below rather than a link
                // failure.
                Method setIptablesMethod = iClass.getMethod("setIptables", String.class);
                setIptablesMethod.setAccessible(true);
                Object[] args = {command};
                setIptablesMethod.invoke(mNetService, args);
            }
        } catch (IllegalStateException ex) {
            Log.i(TAG, "setIptablesNative failed:" + ex.getMessage());
        } catch (NoSuchMethodError err) {
            Log.i(TAG, "setIptablesNative failed:" + err.getMessage());
        } catch (Exception ex) {
            Log.i(TAG, "setIptablesNative failed:" + ex.getMessage());
        }
        return;
    }

    /**
     * Returns the num column of the package's row, or the caller's default num when there is no
     * cursor or no row.
     */
    public int getWifiCheckedInt(String packagename, int num) {
        int value = 0;
        int type = 0;
        Cursor cur = mDBHelper.fetchData(packagename);

        if (cur == null) {
            return num;
        } else if (cur.getCount() == 0) {
            cur.close();
        } else {
            int miCount = cur.getCount();
            if (miCount > 0) {
                cur.moveToFirst();
                int Column = cur.getColumnIndex("num");
                type = cur.getInt(Column);
            }
            cur.close();
            value = type;
            return value;
        }
        return num;
    }

    /**
     * When no row exists, inserts one with the package's current uid, or -1 if the package is not
     * installed; an existing row only has its value updated and keeps its stored uid. Nothing is
     * written when the cursor is null.
     */
    public void putWifiCheckedInt(String packagename, int value) {
        if (mContext == null) {
            return;
        }
        int uid = -1;
        Cursor cur = mDBHelper.fetchData(packagename);

        if (cur != null) {
            PackageManager pkgManager = mContext.getPackageManager();
            try {
                uid = pkgManager.getPackageInfo(packagename, 0).applicationInfo.uid;
                Log.e(TAG, "app uid  found=" + uid);
            } catch (NameNotFoundException e) {
                Log.e(TAG, "app uid can't be found");
            }

            if (cur.getCount() != 0) {
                mDBHelper.updateMarkedData(packagename, value);
            } else {
                mDBHelper.insertData(packagename, value, uid);
            }

            cur.close();
        }
    }

    /**
     * Does the same insert-or-update as the two-argument version, but uses the caller's uid and
     * skips the PackageManager lookup and the context check.
     */
    public void putWifiCheckedInt(String packagename, int value, int app_uid) {
        int uid = app_uid;
        Cursor cur = mDBHelper.fetchData(packagename);
        if (cur != null) {
            if (cur.getCount() != 0)
                mDBHelper.updateMarkedData(packagename, value);
            else
                mDBHelper.insertData(packagename, value, uid);

            cur.close();
        }
    }

    /**
     * Probes by calling isDataSaverEnabled: any exception, including the NullPointerException from
     * a null policy manager, yields false.
     */
    public boolean supportDataSaver() {
        Log.i(TAG, "supportDataSaver");
        boolean support = false;
        try {
            isDataSaverEnabled();
            support = true;
        } catch( Exception e) {
            Log.e(TAG, "Exception-->" + e.getMessage());
        }
        Log.i(TAG, "supportDataSaver return " + support);
        return support;
    }

    /**
     * Throws NullPointerException when the policy manager could not be created; supportDataSaver
     * relies on that.
     */
    public boolean isDataSaverEnabled() {
        return mPolicyManager.getRestrictBackground();
    }

    public void setDataSaverEnabled(boolean enabled) {
        mPolicyManager.setRestrictBackground(enabled);
    }

    /**
     * Reads the uid policy through the reflective policy getter, and a null result leaves the
     * answer false. For example, policy 5 gives 5 & 1 = 1, so the answer is true; policy 4 gives
     * false.
     */
    public boolean getAppRestrictBackground(int uid) {
        Log.i(TAG, "getAppRestrictBackground____uid=" + uid);
        boolean restrict = false;
        if (null != mPolicyManager) {
            int uidPolicy;
            Object[] args = new Object[] {uid};
            Integer uidPolicyValue = (Integer)LoadMethodEx.invokeTargetMethod(mPolicyManager, "getUidPolicy_ZTE", args);
            if (uidPolicyValue != null) {
                uidPolicy = uidPolicyValue.intValue();
                Log.i(TAG, "uidPolicy=" + uidPolicy);
                // bit 0: reject metered background traffic
                restrict = (uidPolicy & 1) != 0;
            }
            Log.i(TAG, "restrict=" + restrict);
        }
        return restrict;
    }

    /**
     * Passes 1 to restrict and 0 to allow, matching bit 0 as tested by getAppRestrictBackground;
     * the result of the reflective call is ignored, and nothing happens when the policy manager is
     * null.
     */
    public void setAppRestrictBackground(boolean restrictBackground, int uid) {
        Log.d(TAG, "setAppRestrictBackground____uid=" + uid + "____restrictBackground=" + restrictBackground);
        if (null != mPolicyManager) {
            Object[] args = new Object[] {uid, restrictBackground ? 1 : 0};
            LoadMethodEx.invokeTargetMethod(mPolicyManager, "setUidPolicy_ZTE", args);
        }
    }

    /**
     * Probes the reflective getter with a fixed uid and reports support when it returns a non-null
     * value; the policy value itself is not used.
     */
    public boolean supportAppRestrictBackground() {
        Log.i(TAG, "supportAppRestrictBackground");
        boolean support = false;
        if (null == mPolicyManager) {
            Log.i(TAG, "supportAppRestrictBackground mPolicyManager is null, return false.");
        } else {
            Object[] args = new Object[] {10030};
            Integer uidPolicyValue = (Integer) LoadMethodEx.invokeTargetMethod(mPolicyManager, "getUidPolicy_ZTE", args);
            if (uidPolicyValue != null) {
                support = true;
            }
            Log.i(TAG, "supportAppRestrictBackground return " + support);
        }
        return support;
    }
}
