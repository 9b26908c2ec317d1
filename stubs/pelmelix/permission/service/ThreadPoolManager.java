// Stand-in for the security-engine SDK's thread pool manager: runs tasks in the background, after an optional delay.
package pelmelix.permission.service;

import android.content.Context;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pelmelix.common.creator.BaseManagerC;

public final class ThreadPoolManager extends BaseManagerC {
    private ScheduledThreadPoolExecutor mExecutor;

    @Override
    public void onCreate(Context context) {
        mExecutor = new ScheduledThreadPoolExecutor(2);
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    /** name: the task's thread name while it runs, or null. */
    public void addTask(final Runnable task, final String name, long delayMillis) {
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (name != null) {
                    Thread.currentThread().setName(name);
                }
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
