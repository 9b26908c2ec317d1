/*
 * Process-wide entry point: one ExecutorQueue is created and started during class initialization,
 * and tasks and tag-based cancellations are forwarded to it.
 */
package com.velroto.helper.concurrent;

public class TaskManager {

    private static ExecutorQueue sExecutorQueue = newExecutorQueue();

    private static ExecutorQueue newExecutorQueue() {
        ExecutorQueue executorQueue = new ExecutorQueue();
        executorQueue.start();
        return executorQueue;
    }

    public static Task<?> addTask(Task<?> task, Object tag) {
        // A null tag leaves any existing task tag unchanged.
        if (tag != null) {
            task.setTag(tag);
        }
        // send to message queue
        return sExecutorQueue.add(task);
    }

    public static void cancelAll(Object tag) {
        sExecutorQueue.cancelAll(tag);
    }

}
