/*
 * Registry of LogGroup instances by name, with every map read and write done under the map's lock.
 * Passing a file always builds and registers a new group under that name, replacing any earlier
 * entry; passing only a name returns the registered group or falls back to one shared default
 * group.
 */
package com.lormero.sns.log;

import java.util.HashMap;
import java.util.Map;

public class Log4jFactory {

	public enum LogAppender {
		Rolling, DailyRolling
	}

	private static Map<String, LogGroup> logs = new HashMap<String, LogGroup>();

	private static LogGroup defaultLog;

	public static LogGroup register(LogConfig config) {
		LogGroup logGroup = new LogGroup(config);
		synchronized (logs) {
			logs.put(config.getLogName(), logGroup);
			return logs.get(config.getLogName());
		}
	}

	/**
	 * Unknown names share one group built from the default config, which writes to
	 * logs/default.log.
	 */
	public static LogGroup getLog(String logName) {
		synchronized (logs) {
			LogGroup log = logs.get(logName);
			if (log == null) {
				if (defaultLog == null) {
					defaultLog = new LogGroup(null);
				}
				// The unknown name is stored against the default group, so later lookups of it
				// skip the fallback, and a later register under that name replaces it.
				logs.put(logName, defaultLog);
			}
			return logs.get(logName);
		}
	}

	public static LogGroup getLog(String logName, String file) {
		LogConfig config = new LogConfig(logName, file);
		return register(config);
	}

	public static LogGroup getLog(Class<?> clazz, String file) {
		return getLog(clazz.getName(), file);
	}

	public static LogGroup getLog(Class<?> clazz) {
		return getLog(clazz.getName());
	}
}
