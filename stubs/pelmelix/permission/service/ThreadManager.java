// Stand-in for the security-engine SDK's thread pool: named background tasks and handler threads.
package pelmelix.permission.service;

import android.os.HandlerThread;

public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /** Runs the task on a new background thread of that name. */
    public void addTask(Runnable task, String name) {
        new Thread(task, name).start();
    }

    /** A handler thread of that name, not yet started. */
    public HandlerThread newHandlerThread(String name) {
        return new HandlerThread(name);
    }
}
