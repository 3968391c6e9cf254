/*
 * Keeps one lazily created cached thread pool per name. getInstance shares a manager per name
 * under the class lock, and startTaskThread builds the pool on first use. release shuts every pool
 * down and forgets all names.
 */
package com.renvenix.golo.travel.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按名称管理的线程池
 */
public class ThreadPoolManager {

	private static final Map<String, ThreadPoolManager> managers = new HashMap<String, ThreadPoolManager>();

	private ExecutorService executor;

	private ThreadPoolManager() {
	}

	/**
	 * 获取指定名称的线程池管理器, 没有时创建
	 */
	public static synchronized ThreadPoolManager getInstance(String name) {
		ThreadPoolManager manager = managers.get(name);
		if (manager == null) {
			manager = new ThreadPoolManager();
			managers.put(name, manager);
		}
		return manager;
	}

	/**
	 * 在线程池中执行任务. release后仍被持有的管理器会重新创建线程池
	 */
	public synchronized void startTaskThread(Runnable task) {
		if (executor == null || executor.isShutdown()) {
			// A cached pool starts threads as needed with no upper bound and reuses idle ones.
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(task);
	}

	private synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
			// Nulling the field makes the next startTaskThread on this manager create a new pool.
			executor = null;
		}
	}

	/**
	 * 关闭所有线程池(已提交的任务仍会执行完)
	 */
	public static synchronized void release() {
		for (ThreadPoolManager manager : managers.values()) {
			manager.shutdown();
		}
		// Once cleared, getInstance returns new managers. A caller still holding an old manager
		// can keep using it, since startTaskThread rebuilds its pool, but release no longer
		// reaches that manager.
		managers.clear();
	}
}
