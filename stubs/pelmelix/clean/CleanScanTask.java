// Stand-in for the security-engine SDK's storage scan task of the older deep clean: runs the storage deep clean (foreground DeepcleanManager) and reports its events under this task's index, found sizes by junk kind.
package pelmelix.clean;

import java.util.Arrays;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;
import pelmelix.foreground.module.deepclean.DeepcleanManager;

public class CleanScanTask extends ScanTask {
    private final DeepcleanManager cleaner = ManagerCreatorF.getManager(DeepcleanManager.class);
    /** Last found sizes by junk kind (0 cache, 1 system, 2 APK, 4 uninstalled). */
    private final long[] totalSizes = new long[5];
    private final long[] selectedSizes = new long[5];

    public CleanScanTask(int index) {
        super(index);
    }

    @Override
    public void startScan() {
        cleaner.init(new Forwarder());
        cleaner.startScan();
    }

    @Override
    public void startClean() {
        cleaner.startClean();
    }

    @Override
    public void cancelScan() {
        cleaner.cancelScan();
    }

    @Override
    public void onDestroy() {
        cleaner.finish();
    }

    private static long sum(long[] sizes) {
        long total = 0;
        for (long size : sizes) {
            total += size;
        }
        return total;
    }

    private class Forwarder implements pelmelix.foreground.module.deepclean.TaskProcessListener {
        @Override
        public void onScanStart() {
            Arrays.fill(totalSizes, 0);
            Arrays.fill(selectedSizes, 0);
            state = 1;
            listener.onScanStart(index);
        }

        @Override
        public void onScanFound(int type, long totalSize, long selectedSize) {
            totalSizes[type] = totalSize;
            selectedSizes[type] = selectedSize;
            listener.onScanFound(type, totalSize, selectedSize, 0, 0);
        }

        @Override
        public void onScanProcessChange(int stage, String pathDesc) {
            listener.onScanProcessChange(index, stage, pathDesc);
        }

        @Override
        public void onScanCancel() {
            listener.onScanCancel(index);
        }

        @Override
        public void onScanFinish(SdcardScanResultHolder scanResult) {
            state = 2;
            listener.onScanTaskFinish(index, sum(totalSizes), sum(selectedSizes), scanResult);
            listener.onScanFinish(scanResult);
        }

        @Override
        public void onCleanStart() {
            state = 3;
            listener.onCleanStart(index);
        }

        @Override
        public void onCleanProcessChange(int type, long size, int percent) {
            listener.onCleanProcessChange(type, size, percent);
        }

        @Override
        public void onCleanCancel() {
            listener.onCleanCancel(index);
        }

        @Override
        public void onCleanFinish() {
            state = 4;
            listener.onCleanFinish();
        }
    }
}
