/*
 * Buffers statistics objects in a bounded in-memory queue and drains them on one daemon background
 * thread, which writes event objects to the database through ActionManager. getInstance builds the
 * singleton together with the shared notifier lock and the writer thread, so insert only works on
 * an instance obtained there. insert wakes the writer through notifier, and the writer blocks on
 * it whenever the queue is empty. If a write or wait throws, status switches to READY and the
 * writer pauses one second before draining again.
 */
package com.talletia.statistics.sdk.offline;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.obj.EventsObj;
import com.talletia.statistics.sdk.obj.StatisObj;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InfoRouter {
	private static InfoRouter instance = null;
	/**
	 * Capacity limit: once 100 objects are queued, further inserts are dropped and counted in
	 * beQueue.
	 */
	private static int MAX_Q = 100;
	private static WriteThread writeThread = null;
	
	private Queue<StatisObj> queue;
	private final long DSITANCE = 1;
	private int beQueue = 0;

	static public enum STATUS {
		READY, OK
	};
	private static STATUS status;
	private static Object notifier = null;
	
	private InfoRouter() {
		this.queue = new ConcurrentLinkedQueue<StatisObj>();	
	}

	static synchronized public InfoRouter getInstance() {
		if (instance == null) {
			instance = new InfoRouter();
			
			writeThread = instance.new WriteThread(); 
			notifier = new Object();
			status = STATUS.OK;
			writeThread.setDaemon(true); 
			writeThread.start();
		}
		return instance;
	}
	
	public boolean insert(StatisObj obj) {
		// When full, the object is discarded rather than queued, yet the method still returns
		// true.
		if (this.queue.size() < MAX_Q) {
			this.queue.offer(obj);
		} else {
			beQueue++;
			Log.i("quene big =" + beQueue);
		}
		// Wakes the writer even when the object was dropped.
		synchronized (notifier) {
			notifier.notify();
		}

		return true;
	}
	
	synchronized public StatisObj get() {
		return this.queue.isEmpty()?null:this.queue.poll();
	}
	
	class WriteThread extends Thread {
		private void statusDoing(){
			try {
				StatisObj obj = InfoRouter.getInstance().get();
				if(obj == null){
					synchronized (notifier) {
						// Re-checking inside the lock skips the wait if an insert landed between
						// get() and acquiring notifier.
						if (queue.isEmpty()) {
							notifier.wait();
						}
					}
				}else{
					// Objects that are not EventsObj are polled and discarded.
					if(obj instanceof EventsObj) {
						EventsObj eo = (EventsObj)obj;
						ActionManager.insertEventToDB(eo);
					}
				}
			} catch (Exception e) {
				// Any failure, including an interrupted wait, moves the loop into the one-second
				// back-off.
				status = STATUS.READY;
				Log.i("statusDoing Exception");
			}
		}
		
		private void statusReady(){
			try {
				Log.i("statusReady");
				Thread.sleep(1000);
				status = STATUS.OK;
			} catch (Exception e) {
				
			}
		}
		
		public void run() {
			while(true) {
				if (status == STATUS.READY) {
					statusReady();
				} else if (status == STATUS.OK) {
					statusDoing();
				} else {
					statusReady();
				}
			}
		}
	}
}
