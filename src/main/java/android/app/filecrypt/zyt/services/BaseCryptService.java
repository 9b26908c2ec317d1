/*
 * Abstract base for a file encrypt/decrypt service. It wraps each CryptWork in a CryptTask and
 * queues it on one static two-thread pool that every instance shares. The public init stores the
 * storage directories in CommonConstant, prepares the chip, captures the subclass's pre-encrypt
 * and post-decrypt buffer hooks, and warms caches on a background thread. addTasks therefore
 * belongs after init; otherwise tasks receive null hooks. Progress callbacks are kept in one
 * ProgressListenerImp that is handed to every task. Cancelling first takes queued tasks out of the
 * queue and reports error 106 for each, then cancels running tasks through the pool. The locker
 * keeps batch submission and cancel-all from interleaving.
 */
package android.app.filecrypt.zyt.services;

import android.app.filecrypt.zyt.BusinessIDConfig;
import android.app.filecrypt.zyt.callback.GroupListener;
import android.app.filecrypt.zyt.callback.OnBufferProcessor;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.callback.ProgressListenerImp;
import android.app.filecrypt.zyt.utils.FileController;
import android.app.zyitong.veb.ZytChipControl;
import android.app.zyitong.veb.ZytException;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseCryptService {

    /**
     * Core and maximum sizes are both 2, so at most two files are processed at once; core threads
     * are not reaped, so the zero keep-alive has no effect on them.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 2;
    /**
     * Static, so every service instance shares one queue. Waiting runnables leave it in priority
     * order rather than arrival order, and because it is unbounded, execute queues every task
     * while the pool runs.
     */
    private static PriorityBlockingQueue<Runnable> queues = new PriorityBlockingQueue<>();
    /**
     * Worker threads are created at background thread priority.
     */
    private static EncryptThreadPool executor = new EncryptThreadPool(CORE_POOL_SIZE, MAX_POOL_SIZE,
            0, TimeUnit.SECONDS, queues,
            new ProcessPriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND), new ThreadPoolExecutor.CallerRunsPolicy());

    private Context mContext;
    /**
     * Every submitted work is recorded here, and the same list is handed to each CryptTask;
     * copy-on-write lets getWorkTasks iterate safely while tasks run.
     */
    private CopyOnWriteArrayList<CryptWork> mWorkerList = new CopyOnWriteArrayList<>();
    private OnBufferProcessor onPreEncryptProcessor = null;
    private OnBufferProcessor onPostDecryptProcessor = null;
    /**
     * Cached chip serial, filled lazily by getChipSN or by the background thread started in init.
     */
    private byte[] chipSN = null;
    /**
     * A single dispatcher that every task receives; per-work and group callbacks are registered on
     * it.
     */
    private ProgressListenerImp progressListenerImp = new ProgressListenerImp();
    private Locker locker = new Locker();

    /**
     * 初始化准备工作
     */
    private void init(Context context) {
        // The hooks are read once here, so tasks created later by addTasks get these references.
        this.mContext = context;
        onPreEncryptProcessor = onPreEncrypt();
        onPostDecryptProcessor = onPostDecrypt();
        // No-crypt mode is a constant false in CommonConstant, so the key branch below is the one
        // that runs.
        if (CommonConstant.ismZytNoCryptModeSupport()){
            Log.d(CommonConstant.SDK_TAG, "no crypt mode, do not need init XOR key");
        } else {
            try {
                // ONE_CHANGE is pointed at the same fileKey array, not a copy. A null or empty
                // array aborts init, and the catch rewraps any failure as a RuntimeException.
                int[] gioneeKey = CommonConstant.fileKey;
                CommonConstant.ONE_CHANGE = gioneeKey;
                if (CommonConstant.ONE_CHANGE == null || CommonConstant.ONE_CHANGE.length == 0) {
                    throw new RuntimeException("init sdk error get so key is null or length = 0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("init sdk error can not get so key");
            }
        }
        // Slower setup runs off the caller's thread: business ID config, the chip serial and the
        // temp encrypt/decrypt work lookups. init returns before these finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BusinessIDConfig.getInstance().init(context);
                chipSN = getChipSN();
                FileController.getTempEncryptWork();
                FileController.getTempDecryptWork();
            }
        }).start();
    }

    /**
     * init
     */
    public void init(Context context, String privateDir) throws ZytException {
        // Order matters: directories and the package name are stored first, then the chip is
        // factory-initialised and its ECC app selected, and only then does the private init run. A
        // ZytException from the chip calls stops init before the hooks are set.
        CommonConstant.setPrivateDir(context, privateDir);
        CommonConstant.setCryptDir(context);
        ZytChipControl.defaultFactoryInit();
        ZytChipControl.defaultSelectECCApp();
        init(context);
    }


    /**
     * 释放资源
     */
    public void release() {

    }

    /**
     * 添加加解密工作队列
     */
    public void addTasks(ArrayList<CryptWork> workList) {
        // A null or empty list returns without taking the lock.
        if (workList == null || workList.isEmpty()) {
            return;
        }
        Log.d(CommonConstant.SDK_TAG, "addTasks begin");
        // The lock is held across the whole batch so that cancelAll, which takes the same lock,
        // cannot remove tasks partway through a submission.
        locker.lock();
        for (CryptWork cryptWork : workList) {
            if (cryptWork != null) {
                // The work is recorded before it is submitted, so getWorkTasks lists it even while
                // it is still queued.
                mWorkerList.add(cryptWork);
                // The direction picks the hook: encrypt jobs get the pre-encrypt processor and
                // decrypt jobs get the post-decrypt processor.
                if (cryptWork.isEncrypt()) {
                    executor.execute(new CryptTask(mWorkerList, cryptWork, onPreEncryptProcessor,
                            progressListenerImp));
                } else {
                    executor.execute(new CryptTask(mWorkerList, cryptWork, onPostDecryptProcessor,
                            progressListenerImp));
                }
            }
        }
        locker.unlock();
        Log.d(CommonConstant.SDK_TAG, "addTasks end");
    }

    /**
     * 从任务队列中移除当前任务
     */
    public void removeTask(CryptWork cryptWork) {
        // remove from queue
        for (Runnable runnable : executor.getQueue()) {
            if (runnable instanceof CryptTask) {
                CryptTask cryptTask = (CryptTask) runnable;
                // CryptWork does not override equals, so this matches only the very instance that
                // was submitted.
                if (cryptTask.getCryptWork().equals(cryptWork)) {
                    boolean isRemoved = executor.remove(runnable);
                    ProgressListener progressListener = cryptTask.getProgressListener();
                    // Error 106 "user cancel" is reported only if this call actually took the task
                    // out of the queue. If a worker dequeued it first, the running-task cancel
                    // that follows covers it.
                    if (isRemoved && progressListener != null) {
                        progressListener.onError(cryptWork.getSrcPath(),
                                cryptWork.getDstPath(), cryptWork.isEncrypt(),
                                106, "user cancel ", cryptWork);
                    }
                    // The callback is dropped in either case, so no further progress is delivered
                    // for this work.
                    removeProgressCallback(cryptWork);
                }
            }
        }
        // remove from active runnable
        executor.cancelRunningTask(cryptWork);
    }

    /**
     * 移除所有任务
     */
    private void removeAllTasks() {
        //call cancle task first
        for (Runnable runnable : executor.getQueue()) {
            // The first pass calls cancelTask on every queued task before anything is removed, so
            // a task that a worker picks up during the second pass has already been cancelled.
            CryptTask cryptTask = (CryptTask) runnable;
            cryptTask.cancelTask();
        }
        for (Runnable runnable : executor.getQueue()) {
            if (!(runnable instanceof CryptTask)) {
                Log.d(CommonConstant.SDK_TAG, "runnable is not a instance of CryptTask");
                continue;
            }
            CryptTask cryptTask = (CryptTask) runnable;
            CryptWork cryptWork = cryptTask.getCryptWork();
            // Same rule as removeTask: error 106 is reported only for tasks this call removed, and
            // the callback is dropped regardless.
            boolean isRemoved = executor.remove(runnable);
            ProgressListener progressListener = cryptTask.getProgressListener();
            if (isRemoved && progressListener != null) {
                progressListener.onError(cryptWork.getSrcPath(),
                        cryptWork.getDstPath(), cryptWork.isEncrypt(),
                        106, "user cancel ", cryptWork);
            }
            removeProgressCallback(cryptWork);
        }

        // Tasks already running are reached through the pool's own tracking list.
        executor.cancelAllRunningTask();
    }

    /**
     * 获取sdk的版本
     */
    public String getSDKVersion() {
        // Returns the CommonConstant string, not the version reported by the chip manager.
        return CommonConstant.SDK_VERSION;
    }

    /**
     * 获取芯片序列号
     */
    public byte[] getChipSN() {
        // On the first call, or after a failed read, this refreshes the business config and reads
        // the serial from the chip. A failure is logged and null is returned, so the next call
        // tries again.
        if (chipSN == null) {
            BusinessIDConfig.getInstance().init(mContext);
            try {
                chipSN = ZytChipControl.getSerialNumber();
            } catch (ZytException e) {
                e.printStackTrace();
                Log.e(CommonConstant.SDK_TAG, "ZytChipControl.getSerialNumber failed");
            }
        }
        return chipSN;
    }

    /**
     * 设置进度监听
     *
     * @param cryptWork        单个任务
     * @param progressCallback 进度回调
     */
    public void setProgressCallback(CryptWork cryptWork, ProgressListener progressCallback) {
        // Callbacks are keyed by the work instance, so pass the same object that was given to
        // addTasks.
        progressListenerImp.setCallback(cryptWork, progressCallback);
    }

    /**
     * 设置批量进度监听
     *
     * @param cryptWorks 多个任务
     * @param callback   批量回调
     */
    public void setGroupCallback(ArrayList<CryptWork> cryptWorks, GroupListener callback) {
        progressListenerImp.setGroupCallback(cryptWorks, callback);
    }

    /**
     * 移除进度回调
     */
    public void removeProgressCallback(CryptWork cryptWork) {
        progressListenerImp.removeCallback(cryptWork);
    }

    /**
     * 取消所有工作
     */
    public void cancelAll() {
        // Runs on a new thread, so it returns immediately; cancellation completes later,
        // serialised with addTasks by the locker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(CommonConstant.SDK_TAG, "cancelall begin");
                locker.lock();
                removeAllTasks();
                locker.unlock();
                Log.d(CommonConstant.SDK_TAG, "cancelall end");
            }
        }).start();
    }

    /**
     * get all crypt tasks
     */
    public List<CryptWork> getWorkTasks() {
        // Returns a snapshot copy, so changes the caller makes to the result do not touch the
        // shared list.
        List<CryptWork> cryptWorkList = new ArrayList<>();
        for (CryptWork cryptWork : mWorkerList) {
            cryptWorkList.add(cryptWork);
        }
        return cryptWorkList;
    }

    /**
     * 子类必须必须实现
     */
    protected abstract OnBufferProcessor onPreEncrypt();

    /**
     * 子类必须实现
     */
    protected abstract OnBufferProcessor onPostDecrypt();

}
