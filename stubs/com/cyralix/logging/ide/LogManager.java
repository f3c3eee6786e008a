/*
 * Stand-in for the host IDE's com.cyralix.logging.ide.LogManager: prints to standard error.
 */
package com.cyralix.logging.ide;

public class LogManager {
	private static final LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}

	public void logThrowable(String tag, Throwable throwable) {
		System.err.println(tag);
		throwable.printStackTrace();
	}
}
