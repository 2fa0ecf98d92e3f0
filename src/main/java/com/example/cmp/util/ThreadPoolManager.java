/*
 * Process-wide singleton around a fixed thread pool, created on first use. getInstance is
 * synchronized, so concurrent first calls still build only one pool. Tasks beyond the thread count
 * wait in the pool's queue.
 */
package com.example.cmp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理: one shared pool for background tasks such as file uploads
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService pool;

	private ThreadPoolManager() {
		// 2 threads per core, at least 4, so several pictures upload at once
		pool = Executors.newFixedThreadPool(Math.max(4, Runtime.getRuntime().availableProcessors() * 2));
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void executeTask(Runnable task) {
		pool.execute(task);
	}
}
