/*
 * Lazily creates one shared executor and runs submitted tasks on it. The work queue is unbounded,
 * so tasks queue behind the three core threads rather than adding threads up to five.
 */
package com.talletia.statistics.sdk.obj;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventPool {
	private static EventPool mInstance;
	private static ThreadPoolExecutor sThreadPoolExecutor;
	
	public synchronized static EventPool getInstance() {
		if (null == mInstance) {
			mInstance = new EventPool();
			sThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 20, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		}
		
		return mInstance;
	}
	
	public void execute(Runnable runnable) {
		sThreadPoolExecutor.execute(runnable);
	}
	
}
