/*
 * Builds, once per process, a list of the device's non-system installed apps sorted newest install
 * first, then serves it in slices of up to six. Each app's counter-signature is checked lazily,
 * the first time a slice containing it is requested. getInstance builds the single instance from a
 * Context; getAppPage reads the shared list and calls verifyApp for apps whose state is still -1,
 * which records results on the app and in a map keyed by package. The public no-argument
 * constructor leaves the list and the map null.
 */
package cn.com.ixvolio.trusttracker.installed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;

import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureVerifier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 已安装程序列表
 * 
 */
public class InstalledAppList extends Activity {

    /** 自己引用，单例使用 */
    private static InstalledAppList instance = null;

    /** 程序列表 */
    private List apps = null;

    /** 程序个数 */
    private int appCount = 0;

    /**
     * Maps the PackageInfo of each app that went through verifyApp to its InstalledApp; verifyApp
     * is the only writer.
     */
    private Map appCache;

    /** The system's constructor, for the registered screen. */
    public InstalledAppList() {
    }

    /** 私有构造器 */
    private InstalledAppList(Context context) {
        // Scans every installed package once; appCount is bumped with each add, so it always
        // equals the list size.
        appCache = new HashMap();
        apps = new LinkedList();
        // 获得本机包列表
        List packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (Iterator iterator = packageInfoList.iterator(); iterator.hasNext();) {
            PackageInfo packageInfo = (PackageInfo) iterator.next();

            // 排除系统默认应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                InstalledApp pkg = new InstalledApp(packageInfo, context);
                apps.add(pkg);
                appCount++;
            }

        }
        // Direction 1 puts the latest install first, so item 0 is the newest app.
        Collections.sort(apps, new InstallTimeComparator(this, 1));
    }

    /**
     * 获得单例对象
     * 
     * @param context
     */
    public static InstalledAppList getInstance(Context context) {
        // The first caller's Context builds the list and later calls return it unchanged, so apps
        // installed after that first call never appear.
        if (instance == null) {
            synchronized (InstalledAppList.class) {
                if (instance == null) {
                    instance = new InstalledAppList(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获得程序的数量
     */
    public final int getAppCount() {
        return appCount;
    }

    /** 获得程序列表，每页固定6个 */
    public final List getAppPage(int pageIndex, int pageSize) {

        Log.d("get installed app list", "-----------------------------------");
        Log.d("index: ", "" + pageIndex);
        Log.d("size: ", "" + 6);
        Log.d("get installed app list", "-----------------------------------");
        List loadInstall = new LinkedList();

        // pageIndex is the position of the first item, not a page number, and pageSize is not
        // read. A start at or past the end returns null rather than an empty list.
        if (pageIndex >= appCount) {
            return null;
        }

        // 循环Index
        int index = pageIndex;

        // The bound is the smaller of index + 6 and appCount: with 14 apps, a start of 12 yields
        // items 12 and 13.
        for (int i = index; i < (index + 6 <= appCount ? index + 6 : appCount); i++) {

            InstalledApp installedApp = (InstalledApp) apps.get(i);

            // 对数字签名进行判断
            if (-1 == installedApp.getCounterSignatureState()) {
                // verifyApp updates the same object and returns it, so the element stays the same
                // and installedApp, added below, already carries the new state.
                apps.set(i, this.verifyApp(installedApp));
            }

            // 添加到显示列表
            loadInstall.add(installedApp);
        }

        return loadInstall;
    }

    /**
     * 校验程序信息
     * 
     * @param app
     */
    private InstalledApp verifyApp(InstalledApp app) {
        // Only apps still at state -1 are read and checked; states 0, 1 and -2 are left as they
        // are.
        try {
            // 数字签名状态
            if (-1 == app.getCounterSignatureState()) {
                // The signature block is loaded into the app before the verifier wraps it; state
                // becomes 1 when a counter-signature is present and 0 otherwise.
                app.loadRsaData();
                TTCounterSignatureVerifier counterSignatureVerifier = new TTCounterSignatureVerifier(app.getRsaData());
                boolean hasSignature = counterSignatureVerifier.hasCounterSignature();
                int counterSignatureState = hasSignature ? 1 : 0;
                app.setCounterSignatureState(counterSignatureState);
                // The verified flag and signer certificates are set only for state 1; apps with
                // state 0 keep their previous values.
                if (1 == counterSignatureState) {
                    // 判断签名有效性
                    boolean verified = counterSignatureVerifier.verifyCounterSignature();
                    app.setVerified(verified ? 1 : 0);

                    // 取得所有签名者证书
                    List signerCertColleciton = counterSignatureVerifier.getCounterSignatureInfos();
                    app.setSignerCertificates(signerCertColleciton);
                }
            }
        } catch (InvalidRSADataException e) {
            // Unreadable signature data: logs the app's details with the raw bytes as Base64, then
            // sets state -2 so later page requests skip this app.
            Log.e("INVALID RSA DATA", "=========================================");
            Log.e("INVALID RSA DATA", "App Name: " + app.getLabel());
            Log.e("INVALID RSA DATA", "App Version: " + app.getVersionName());
            Log.e("INVALID RSA DATA", "App Install Time: " + app.getInstallTime());
            Log.e("INVALID RSA DATA", "RSA Data: "
                    + (app.getRsaData() == null ? "null" : new String(Base64.encode(app.getRsaData(), Base64.DEFAULT))));
            Log.e("INVALID RSA DATA", "=========================================");
            app.setCounterSignatureState(-2);
        } catch (Exception e) {
            // Any other failure keeps the state reached so far, so it is still -1 if loading
            // failed and a later page request retries, and marks the app unverified.
            app.setVerified(0); // 判定为未通过校验
            Log.e("TrustTrackerException", String.valueOf(e.getMessage()));
        }

        // Reached after success and after either failure, so failed apps are cached as well.
        appCache.put(app.getPackageInfo(), app);

        return app;
    }
}
