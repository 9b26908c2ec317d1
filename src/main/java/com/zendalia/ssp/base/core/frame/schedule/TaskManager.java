/*
 * Runs tasks on a single-thread pool owned by this manager. A REPLACE_OLD task is recorded under
 * its name and cancels the task it displaces, while an ADD_NEW task just runs. removeAllTask shuts
 * the pool down.
 */
package com.zendalia.ssp.base.core.frame.schedule;

import java.util.HashMap;

/**
 * 任务管理类。用于接收由于上层发起的任务请求。
 * 来自上层的任务请求有两种模式：REPLACE_OLD 和 ADD_NEW。其含义如下 REPLACE_OLD
 * ：用新的任务，替换相同的老的任务，并取消（interrupt）之前的任务。 ADD_NEW
 * ：直接添加新的任务，并不管之前是否有相同的任务。
 */
public class TaskManager {
	private HashMap<String, ITask> mTaskQueue;
	private ThreadManager.ThreadPoolProxy mThreadPoolProxy;

	public TaskManager() {
		mTaskQueue = new HashMap<String, ITask>();
		// 为该TaskManager分配一个单线程的线程池
		mThreadPoolProxy = ThreadManager.getSinglePool("" + hashCode());
	}

	public synchronized void addTask(ITask task) {
		if (task.getLaunchMode() == ITask.LaunchMode.REPLACE_OLD) {
			// put returns the task previously stored under this name, or null on the first add,
			// and that value is what gets cancelled.
			ITask lastTAsk = mTaskQueue.put(task.getName(), task);
			mThreadPoolProxy.cancel(lastTAsk);
		}
		mThreadPoolProxy.execute(task);
	}

	public void removeAllTask() {
		mThreadPoolProxy.shutdown();
		mTaskQueue.clear();
	}
}
