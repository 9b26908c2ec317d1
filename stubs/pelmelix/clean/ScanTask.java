// Stand-in for the security-engine SDK's base of the older deep clean's scan tasks: a task of one index, its state (0 reset, 1 scanning, 2 scanned, 3 cleaning, 4 cleaned) and its listener.
package pelmelix.clean;

import pelmelix.fg.module.deepclean.TaskProcessListener;

public abstract class ScanTask {
    protected final int index;
    protected volatile int state;
    protected TaskProcessListener listener;

    protected ScanTask(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void reset() {
        state = 0;
    }

    public void setListener(TaskProcessListener listener) {
        this.listener = listener;
    }

    /** Loads ahead what a scan needs: these tasks load nothing ahead. */
    public void preLoad() {
    }

    public abstract void startScan();

    public abstract void startClean();

    public abstract void cancelScan();

    public abstract void onDestroy();
}
