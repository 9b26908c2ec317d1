// Stand-in for the security-engine SDK's storage deep-clean task: scans the storage with ScanSession into SdcardRubbishManager, and cleans what is chosen.
package pelmelix.foreground.module.deepclean;

class SdcardScanTask extends BaseScanTask {
    private SdcardRubbishManager rubbishManager;
    private ScanSession session;
    private volatile boolean cancelled;

    /** Scanning needs mounted storage. */
    static boolean isAvailable() {
        return !FileSizeUtil.getStoragePaths().isEmpty();
    }

    @Override
    void onReset() {
        cancelled = false;
        rubbishManager = new SdcardRubbishManager();
        rubbishManager.setCallback(new SdcardRubbishManager.ICallback() {
            @Override
            public void onCleanProgressChange(int type, long size, int percent) {
                onCleanProcessChange(type, size, percent);
            }

            @Override
            public void onScanFound(int type, long totalSize, long selectedSize) {
                SdcardScanTask.this.onScanFound(type, totalSize, selectedSize);
            }
        });
    }

    @Override
    void doScan() {
        onScanStart();
        InstalledAppNameCache names = new InstalledAppNameCache();
        names.init();
        session = new ScanSession();
        session.setScanner(new RubbishScanner());
        session.setPkgResolver(names);
        session.setRubbishManager(rubbishManager);
        session.setCallback(new ScanSession.IScannerCallback() {
            @Override
            public void onScanProcessChange(int progress, String path) {
                SdcardScanTask.this.onScanProcessChange(progress, path);
            }
        });
        if (!cancelled) {
            session.startScan();
        }
        if (cancelled) {
            onScanCancel();
        } else {
            onScanFinish(rubbishManager.getScanResult());
        }
    }

    @Override
    void onCancelScan() {
        cancelled = true;
        ScanSession running = session;
        if (running != null) {
            running.cancel();
        }
    }

    @Override
    void doClean() {
        onCleanStart();
        rubbishManager.cleanAll();
        onCleanFinish();
    }

    /** A clean runs to its end: nothing stops it halfway. */
    @Override
    void doCancelClean() {
    }

    @Override
    void onDestroy() {
        onCancelScan();
    }
}
