/*
 * Base for a task that scans and then cleans, running doScan and doClean on fresh background
 * threads and tracking progress in state. Subclasses call the protected on* hooks, which update
 * state and forward to the optional TaskProcessListener. The state is 0 after reset, 1 once a scan
 * starts, 2 when it finishes, 3 while cleaning and 4 when cleaning ends. Cleaning can only start
 * in state 2, so the order is reset, startScan, wait for the scan to finish, then startClean.
 */
package pelmelix.foreground.module.deepclean;

import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;

abstract class BaseScanTask {
    private final String TAG = "BaseScanTask";
    private boolean cleanCancelled = false;
    private TaskProcessListener listener;
    protected int state = 0;
    private boolean scanCancelled = false;

    abstract void doCancelClean();

    abstract void doClean();

    abstract void doScan();

    abstract void onCancelScan();

    abstract void onDestroy();

    abstract void onReset();

    public void setListener(TaskProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Clears state and both cancel flags before letting the subclass reset its own data.
     */
    public void reset() {
        this.state = 0;
        this.scanCancelled = false;
        this.cleanCancelled = false;
        onReset();
    }

    /**
     * Returns at once; state changes only when doScan calls onScanStart.
     */
    public void startScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseScanTask.this.doScan();
            }
        }).start();
    }

    /**
     * Runs the subclass cancel on the caller's thread; calling onScanCancel is left to the
     * subclass.
     */
    public void cancelScan() {
        onCancelScan();
    }

    /**
     * Returns false unless the last scan has finished (state 2), which includes during or after a
     * clean, so a second clean needs a new scan first.
     */
    public boolean startClean() {
        if (this.state != 2) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseScanTask.this.doClean();
            }
        }).start();
        return true;
    }

    /**
     * Hooks for subclasses; each forwards to the listener only when one is set.
     */
    protected void onScanStart() {
        this.state = 1;
        if (this.listener != null) {
            this.listener.onScanStart();
        }
    }

    protected void onScanFound(int type, long totalSize, long selectedSize) {
        if (this.listener != null) {
            this.listener.onScanFound(type, totalSize, selectedSize);
        }
    }

    protected void onScanProcessChange(int nStage, String pathDesc) {
        if (this.listener != null) {
            this.listener.onScanProcessChange(nStage, pathDesc);
        }
    }

    protected void onScanFinish(SdcardScanResultHolder scanResult) {
        this.state = 2;
        if (this.listener != null) {
            this.listener.onScanFinish(scanResult);
        }
    }

    protected void onScanCancel() {
        this.scanCancelled = true;
        if (this.listener != null) {
            this.listener.onScanCancel();
        }
    }

    protected void onCleanStart() {
        this.state = 3;
        if (this.listener != null) {
            this.listener.onCleanStart();
        }
    }

    protected void onCleanProcessChange(int type, long size, int percent) {
        if (this.listener != null) {
            this.listener.onCleanProcessChange(type, size, percent);
        }
    }

    protected void onCleanFinish() {
        this.state = 4;
        if (this.listener != null) {
            this.listener.onCleanFinish();
        }
    }
}
