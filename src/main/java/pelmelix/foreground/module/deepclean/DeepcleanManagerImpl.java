/*
 * Front manager for the deep clean feature, owning one SdcardScanTask at a time. Callers run init
 * to register the listener, startScan to create a fresh task bound to it, startClean once the scan
 * has finished, and finish to destroy the task and drop the listener.
 */
package pelmelix.foreground.module.deepclean;

import android.content.Context;

import pelmelix.fg.creator.BaseManagerF;

final class DeepcleanManagerImpl extends BaseManagerF {
    private TaskProcessListener listener;
    private SdcardScanTask scanTask;

    public void cancelScan() {
        if (this.scanTask == null) {
            return;
        }
        this.scanTask.cancelScan();
    }

    public void finish() {
        if (this.scanTask != null) {
            this.scanTask.onDestroy();
            this.scanTask = null;
        }
        this.listener = null;
    }

    @Override
    public int getSingletonType() {
        return 2;
    }

    /**
     * The listener is only stored here; it reaches a task when startScan runs.
     */
    public boolean init(TaskProcessListener listner) {
        this.listener = listner;
        return SdcardScanTask.isAvailable();
    }

    @Override
    public void onCreate(Context context) {
    }

    /**
     * False when no scan was started since finish, or when the task's scan has not finished.
     */
    public boolean startClean() {
        if (this.scanTask == null) {
            return false;
        }
        return this.scanTask.startClean();
    }

    /**
     * Each call replaces the task reference with a new task, so cancelScan and startClean act on
     * the latest scan.
     */
    public boolean startScan() {
        this.scanTask = new SdcardScanTask();
        this.scanTask.reset();
        this.scanTask.setListener(this.listener);
        this.scanTask.startScan();
        return true;
    }
}
