/*
 * Splits one logical log into four log4j loggers named after the configured name plus .debug,
 * .info, .warn and .error, each with its own file appender. Every appender carries a filter that
 * passes exactly one level and writes to the base file with that level's suffix inserted. The
 * public methods route each call to the logger of the matching level, so info text, for example,
 * ends up only in the _info file.
 */
package com.lormero.sns.log;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.varia.LevelRangeFilter;

public class LogGroup {

	Logger debug;

	Logger info;

	Logger warn;

	Logger error;

	LogConfig config;

	/**
	 * Order matters: the config must be set before loggers are named from it, and the loggers must
	 * exist before appenders are attached to them.
	 */
	public LogGroup(LogConfig config) {
		addLogConfig(config);
		initLogs();
		addAppender();
	}

	private void addLogConfig(LogConfig config) {
		// A null config, as passed by the factory's fallback, means a group named default writing
		// to logs/default.log.
		if (config == null) {
			this.config = new LogConfig("default", "logs/default.log");
		} else
			this.config = config;
	}

	private void initLogs() {
		initDebugLog();
		initErrorLog();
		initInfoLog();
		initWarnLog();
	}

	private void addAppender() {
		// The same enum value applies to all four levels, so one group never mixes appender kinds.
		switch (config.getLogAppender()) {
		case Rolling:
			addRollingFileAppender();
			break;
		case DailyRolling:
			addDailyRollingFileAppender();
			break;
		default:
			break;
		}
	}

	private void addDailyRollingFileAppender() {
		addDebugAppender(createDailyAppender());
		addInfoAppender(createDailyAppender());
		addWarnAppender(createDailyAppender());
		addErrorAppender(createDailyAppender());
	}

	private void addRollingFileAppender() {
		addDebugAppender(createRollingAppender());
		addInfoAppender(createRollingAppender());
		addWarnAppender(createRollingAppender());
		addErrorAppender(createRollingAppender());
	}

	private void addDebugAppender(FileAppender appender) {
		// Minimum and maximum are both DEBUG, so this appender rejects every other level even if
		// such a message reaches this logger.
		LevelRangeFilter filter = new LevelRangeFilter();
		filter.setLevelMin(Level.DEBUG);
		filter.setLevelMax(Level.DEBUG);
		appender.addFilter(filter);
		setFile(appender, "_debug");
		// log4j opens the file here, so the name must already carry its level suffix.
		appender.activateOptions();
		debug.addAppender(appender);
	}

	private void addInfoAppender(FileAppender appender) {
		LevelRangeFilter filter = new LevelRangeFilter();
		filter.setLevelMin(Level.INFO);
		filter.setLevelMax(Level.INFO);
		appender.addFilter(filter);
		setFile(appender, "_info");
		appender.activateOptions();
		info.addAppender(appender);
	}

	private void addWarnAppender(FileAppender appender) {
		LevelRangeFilter filter = new LevelRangeFilter();
		filter.setLevelMin(Level.WARN);
		filter.setLevelMax(Level.WARN);
		appender.addFilter(filter);
		setFile(appender, "_warn");
		appender.activateOptions();
		warn.addAppender(appender);
	}

	private void addErrorAppender(FileAppender appender) {
		LevelRangeFilter filter = new LevelRangeFilter();
		filter.setLevelMin(Level.ERROR);
		filter.setLevelMax(Level.ERROR);
		appender.addFilter(filter);
		setFile(appender, "_error");
		appender.activateOptions();
		error.addAppender(appender);
	}

	/**
	 * Inserts the level suffix before the last dot of the path: logs/sns/common.log with _debug
	 * becomes logs/sns/common_debug.log, and a path with no dot, such as logs/app, becomes
	 * logs/app_debug.
	 */
	private void setFile(FileAppender appender, String level) {
		String file = appender.getFile();
		if (file.lastIndexOf(".") != -1) {
			file = file.substring(0, file.lastIndexOf(".")) + level
					+ file.substring(file.lastIndexOf("."));
		} else {
			file += level;
		}
		appender.setFile(file);
	}

	private FileAppender createDailyAppender() {
		DailyRollingFileAppender appender = new DailyRollingFileAppender();
		initAppender(appender);
		setDailyAppender(appender);
		return appender;
	}

	private RollingFileAppender createRollingAppender() {
		RollingFileAppender appender = new RollingFileAppender();
		initAppender(appender);
		setRollingAppender(appender);
		return appender;
	}

	private void setRollingAppender(RollingFileAppender appender) {
		appender.setMaxFileSize(config.getMaxFileSize());
		appender.setMaxBackupIndex(config.getMaxBuckupIndex());
	}

	private void setDailyAppender(DailyRollingFileAppender appender) {
		appender.setDatePattern(config.getDatePattern());
	}

	private void initAppender(FileAppender appender) {
		// Sets the unsuffixed base path; setFile later reads it back and rewrites it for each
		// level.
		appender.setFile(config.getFile());
		appender.setAppend(config.isAppend());
		appender.setEncoding(config.getEncoding());
		Layout layout = new PatternLayout(config.getLayoutPattern());
		appender.setLayout(layout);
	}

	private void initDebugLog() {
		// Named from the config so groups with different names get separate loggers; log4j returns
		// one shared Logger instance per name.
		debug = Logger.getLogger(config.getLogName() + ".debug");
	}

	private void initInfoLog() {
		info = Logger.getLogger(config.getLogName() + ".info");
	}

	private void initWarnLog() {
		warn = Logger.getLogger(config.getLogName() + ".warn");
	}

	private void initErrorLog() {
		error = Logger.getLogger(config.getLogName() + ".error");
	}

	public void debug(String mess) {
		debug.debug(mess);
	}

	public void debug(String mess, Throwable e) {
		debug.debug(mess, e);
	}

	public void info(String mess) {
		info.info(mess);
	}

	public void info(String mess, Throwable e) {
		info.info(mess, e);
	}

	public void warn(String mess) {
		warn.warn(mess);
	}

	public void warn(String mess, Throwable e) {
		warn.warn(mess, e);
	}

	public void error(String mess) {
		error.error(mess);
	}

	public void error(String mess, Throwable e) {
		error.error(mess, e);
	}
}
