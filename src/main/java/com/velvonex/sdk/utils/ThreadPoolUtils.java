/*
 * Provides one shared fixed-size thread pool for background tasks, created the first time
 * getInstance is called; execute and remove both ignore null tasks.
 */
package com.velvonex.sdk.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/***
 * 线程池工具类
 */
public class ThreadPoolUtils {
	private static ThreadPoolUtils mIntance;
	private ThreadPoolExecutor executor;

	//线程池维护线程的最少数量 
	private int corePoolSize; 
	//线程池维护线程的最大数量 
	private int maximumPoolSize; 
	//线程池维护线程所允许的空闲时间 
	private long keepAliveTime = 1; 
	private TimeUnit unit = TimeUnit.HOURS;
	
	private ThreadPoolUtils(){
		// Twice the processor count plus one, so 4 processors give 9 threads. Core and maximum
		// sizes are equal, so the pool never grows past this.
		corePoolSize = Runtime.getRuntime().availableProcessors()*2 + 1;
		maximumPoolSize = corePoolSize;
		// The LinkedBlockingQueue is unbounded, so once every thread is busy, new tasks wait in
		// the queue instead of being rejected.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>()
			, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
		} 
	
	public static ThreadPoolUtils getInstance() {
		if (mIntance == null) {
			mIntance = new ThreadPoolUtils();
		}
		return mIntance;
	}
	
	public void execute(Runnable r) {
		if (r==null) {
			return;
		}
		executor.execute(r);
	}

	public void remove(Runnable r) {
		if (r==null) {
			return;
		}
		// Only a task still waiting in the queue is removed; a task that is already running
		// continues.
		executor.remove(r);
	}

	
}
