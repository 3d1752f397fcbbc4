/*
 * Static logging front end: each method first makes sure one shared group named common exists
 * under LogPath, then forwards the message and optional throwable to that group's logger for the
 * same level.
 */
package com.lormero.sns.log;

public class Log {
	
	/**
	 * Read only when the shared group is first built, so changing it after the first log call has
	 * no effect.
	 */
	public static String LogPath="logs/sns/";

	private static LogGroup log;

	public static void init() {
		if (log == null) {
			log = Log4jFactory.getLog("common", LogPath + "common.log");
		}
	}

	public static void info(String mess, Throwable e) {
		init();
		log.info(mess, e);
	}

	public static void info(String mess) {
		init();
		log.info(mess);
	}

	public static void error(String mess, Throwable e) {
		init();
		log.error(mess, e);
	}

	public static void error(String mess) {
		init();
		log.error(mess);
	}

	public static void warn(String mess, Throwable e) {
		init();
		log.warn(mess, e);
	}

	public static void warn(String mess) {
		init();
		log.warn(mess);
	}

	public static void debug(String mess, Throwable e) {
		init();
		log.debug(mess, e);
	}

	public static void debug(String mess) {
		init();
		log.debug(mess);
	}

}
