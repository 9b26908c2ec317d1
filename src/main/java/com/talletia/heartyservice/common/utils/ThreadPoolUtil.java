/*
 * Provides one shared ThreadPoolExecutor behind a lazily created singleton, so callers pass
 * Runnables to getInstance().executeRunnable() instead of starting threads. The constructor builds
 * the pool once, the factory field names and logs each worker, and executeRunnable rebuilds the
 * pool only when the reference is null.
 */
package com.talletia.heartyservice.common.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * this is a tool for thread pool to designer one , not call new

 */
public class ThreadPoolUtil {
    private static final String TAG = ThreadPoolUtil.class.getSimpleName();
    /**
     * 单例模式，防止多次实例化，占内存资源
     */
    private static volatile ThreadPoolUtil instance = null;

    /**
     * 线程池
     */
    private ExecutorService threadPool = null;

    /**
     * 单例
     */
    private ThreadPoolUtil() {
        // Builds a pool of 10 core threads, up to 100 threads, and a 2048-slot queue. Extra
        // threads start only once the queue is full, and they end as soon as they are idle (0 ms
        // keep-alive). Past 100 running and 2048 queued tasks, AbortPolicy throws. sThreadFactory
        // is already set here because instance field initializers run before the constructor body.
        initThreadPool();
    }

    /**
     * @return 获取单例实例
     */
    public static ThreadPoolUtil getInstance() {
        // 双重检查锁定防止多次初始化
        if (instance == null) {
            // The second null check under the class lock stops two threads that both saw null from
            // building two pools.
            synchronized (ThreadPoolUtil.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtil();
                }
            }

        }
        return instance;
    }

    /**
     * 初始化线程池
     */
    private void initThreadPool() {
        // 参数一：核心线程池数量
        // 参数二：最大线程池数量
        // 参数三：线程超时销毁的时间
        // 参数四：参数三的单位
        // 参数五：存放任务的阻塞队列
        // 参数六：创建线程的工厂
        // 参数七：异常处理机制
        threadPool = new ThreadPoolExecutor(10,
                100, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2048),
                sThreadFactory, new ThreadPoolExecutor.AbortPolicy());

    }

    private ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbering starts at 1 and is shared by every thread this pool creates.
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPoolTask #" + mCount.getAndIncrement());
            Log.d(TAG, "thread:" + thread.getName());
            return thread;
        }
    };

    /**
     * 添加一个任务
     *
     * @param runnable 必须实现Runnable接口的对象
     */
    public void executeRunnable(Runnable runnable) {
        try {
            if (threadPool != null) {
                if (!threadPool.isShutdown()) {
                    Log.d(TAG, "execute 1");
                    threadPool.execute(runnable);
                }
            } else {
                initThreadPool();
                if (!threadPool.isShutdown()) {
                    Log.d(TAG, "execute 2");
                    threadPool.execute(runnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
