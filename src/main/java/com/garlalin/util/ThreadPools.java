package com.garlalin.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for background work.
 */
public class ThreadPools {

	/**
	 * A pool of core to max threads that end after keepAliveSeconds idle, with a queue of
	 * queueSize tasks; its threads are named after name.
	 */
	public static ExecutorService newExecutorService(int core, int max, int keepAliveSeconds, int queueSize,
			final String name) {
		final AtomicInteger n = new AtomicInteger();
		return new ThreadPoolExecutor(core, max, keepAliveSeconds, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(queueSize), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, name + "-" + n.incrementAndGet());
					}
				});
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
