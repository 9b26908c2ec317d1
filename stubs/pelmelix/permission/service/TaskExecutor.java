// Stand-in for the security-engine SDK's executor of named one-off tasks, on the SDK's thread manager.
package pelmelix.permission.service;

final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    static TaskExecutor getInstance() {
        return INSTANCE;
    }

    void execute(Runnable task, String name) {
        ThreadManager.getInstance().addTask(task, name);
    }
}
