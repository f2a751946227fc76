/*
 * Wraps the executor's default thread factory and marks every thread it makes as a daemon, keeping
 * the default naming and priority.
 */
package com.evberen.analytics.plugin.events;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so the analytics schedulers never keep the process alive.
 */
public final class DaemonThreadFactory implements ThreadFactory {

	private final ThreadFactory factory = Executors.defaultThreadFactory();

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = factory.newThread(runnable);
		// This must happen before the thread starts, since setDaemon throws on a thread that is
		// already running.
		thread.setDaemon(true);
		return thread;
	}
}
