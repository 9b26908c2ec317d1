// Stand-in for the security-engine SDK's virus scanner (background flavour; the foreground one builds on its scan). It really walks the given apps and APK files, but with no virus base and no cloud every result has no verdict.
package pelmelix.common.module.qscanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import pelmelix.fg.creator.BaseManagerF;

public class QScannerManagerV2 extends BaseManagerF {
    public static final int SCAN_TYPE_LOCAL = 2;
    public static final int SCAN_TYPE_CLOUD = 4;

    protected Context mContext;
    protected volatile boolean mCanceled;
    private volatile boolean mPaused;
    private final Object mPauseLock = new Object();

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public void initScanner() {
        freeScanner();
    }

    /** Ends a run: a cancel of this run does not carry over to the next one. */
    public void freeScanner() {
        synchronized (mPauseLock) {
            mCanceled = false;
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public void pauseScan() {
        mPaused = true;
    }

    public void continueScan() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public void cancelScan() {
        synchronized (mPauseLock) {
            mCanceled = true;
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /** No virus base ships with this stand-in: its version is unknown. */
    public String getVirusBaseVersion() {
        return "";
    }

    /** Scans the given installed packages (all installed ones when null). */
    public int scanInstalledPackages(int scanType, List<String> packages, QScanListener listener,
            int flags, long timeout) {
        if (packages == null) {
            packages = new ArrayList<String>();
            for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
                packages.add(info.packageName);
            }
        }
        return scan(SCAN_TYPE_LOCAL, packages, listener);
    }

    public int scanUninstallApks(int scanType, List<String> apkPaths, QScanListener listener, long timeout) {
        return scan(SCAN_TYPE_LOCAL, apkPaths, listener);
    }

    /** Scans the given package names and APK file paths, telling listener each step; -1 when canceled. */
    protected int scan(int scanType, List<String> items, QScanListener listener) {
        PackageManager pm = mContext.getPackageManager();
        List<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        listener.onScanStarted(scanType);
        int total = items.size();
        for (int i = 0; i < total; i++) {
            if (!waitWhilePaused(scanType, listener) || mCanceled) {
                listener.onScanCanceled(scanType);
                return -1;
            }
            QScanResultEntity entity = QScanResultEntity.of(pm, items.get(i));
            if (entity != null) {
                results.add(entity);
                onProgress(listener, scanType, i + 1, total, entity);
            }
        }
        listener.onScanFinished(scanType, results);
        return 0;
    }

    /** Tells listener that cur of total items are done, entity being the last one. */
    protected void onProgress(QScanListener listener, int scanType, int cur, int total, QScanResultEntity entity) {
        listener.onScanProgress(scanType, cur, total, entity.path, entity.softName);
    }

    private boolean waitWhilePaused(int scanType, QScanListener listener) {
        if (!mPaused) {
            return true;
        }
        listener.onScanPaused(scanType);
        synchronized (mPauseLock) {
            while (mPaused && !mCanceled) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        if (!mCanceled) {
            listener.onScanContinue(scanType);
        }
        return true;
    }
}
