/*
 * Runs CryptTask jobs on a thread pool and tracks which ones are executing so callers can cancel
 * them. beforeExecute adds each task to the active list and afterExecute removes it. Both cancel
 * methods walk that same list, and every access sits between locker.lock and unlock because worker
 * threads and callers touch it at once.
 */
package android.app.filecrypt.zyt.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EncryptThreadPool extends ThreadPoolExecutor {

    /**
     * Holds only CryptTask runnables from their beforeExecute to their afterExecute; other
     * Runnable types are never tracked.
     */
    private List<CryptTask> activingRunnableList = new ArrayList<>();
    private Locker locker = new Locker();

    public EncryptThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                             TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory
                                     threadFactory,
        RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
                handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        locker.lock();
        if (r instanceof CryptTask) {
            activingRunnableList.add((CryptTask) r);
        }
        locker.unlock();
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        locker.lock();
        if (r instanceof CryptTask) {
            activingRunnableList.remove((CryptTask) r);
        }
        locker.unlock();
        super.afterExecute(r, t);
    }

    public void cancelRunningTask(CryptWork cryptWork) {
        locker.lock();
        for (Iterator<CryptTask> iterator = activingRunnableList.iterator(); iterator.hasNext(); ) {
            CryptTask cryptTask = iterator.next();
            if (cryptTask.getCryptWork().equals(cryptWork)) {
                // Removing through the iterator avoids a ConcurrentModificationException; the
                // later remove in afterExecute then finds nothing and leaves the list unchanged.
                iterator.remove();
                cryptTask.cancelTask();
            }
        }
        locker.unlock();
    }

    public void cancelAllRunningTask() {
        locker.lock();
        // Entries stay listed after cancelTask and leave only when their worker reaches
        // afterExecute.
        for (CryptTask cryptTask : activingRunnableList) {
            cryptTask.cancelTask();
        }
        locker.unlock();
    }
}
