package com.drabenex.android.remoteClient.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fixed pool that sends the UDP packets of AppDelegate.
 */
public class ThreadPool {

	private ExecutorService executor;

	public ThreadPool(int size) {
		// At most size threads; extra tasks wait in an unbounded queue.
		executor = Executors.newFixedThreadPool(size);
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
