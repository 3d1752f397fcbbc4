/*
 * Mutable settings that LogGroup reads while it builds its loggers and appenders; the constructor
 * sets only the name and base file, and every other field starts at the value shown.
 */
package com.lormero.sns.log;

import org.apache.log4j.Level;

public class LogConfig {

	/**
	 * Chooses between size-based and date-based rolling; LogGroup builds four appenders of the
	 * chosen kind.
	 */
	Log4jFactory.LogAppender logAppender = Log4jFactory.LogAppender.Rolling;

	/**
	 * Also the prefix of the four logger names, for example common.debug and common.error.
	 */
	String logName; // logger name

	/**
	 * Base path; LogGroup inserts a level suffix before the last dot, so each level gets its own
	 * file.
	 */
	String file;

	String layoutPattern = "[%d{yyyy-MM-dd HH:mm:ss}] [%-5p] [%t] %l: %m %n";

	/**
	 * Used only by the date-based appender; the quoted parts are literal, so rolled files end in a
	 * dot, the date and .log.
	 */
	String datePattern = "'.'yyyy-MM-dd'.log'";

	boolean append = true;

	String maxFileSize = "10MB";

	String encoding = "UTF-8";

	/**
	 * With log4j's size-based appender a value of 0 keeps no backups, so the file is truncated
	 * once it passes maxFileSize.
	 */
	int maxBuckupIndex = 0;

	Level levelMin = Level.DEBUG;

	Level levelMax = Level.FATAL;

	public LogConfig(String logName, String file) {
		this.logName = logName;
		this.file = file;
	}

	public Log4jFactory.LogAppender getLogAppender() {
		return logAppender;
	}

	public void setLogAppender(Log4jFactory.LogAppender logAppender) {
		this.logAppender = logAppender;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getLayoutPattern() {
		return layoutPattern;
	}

	public void setLayoutPattern(String layoutPattern) {
		this.layoutPattern = layoutPattern;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getMaxBuckupIndex() {
		return maxBuckupIndex;
	}

	public void setMaxBuckupIndex(int maxBuckupIndex) {
		this.maxBuckupIndex = maxBuckupIndex;
	}

	public Level getLevelMin() {
		return levelMin;
	}

	public void setLevelMin(Level levelMin) {
		this.levelMin = levelMin;
	}

	public Level getLevelMax() {
		return levelMax;
	}

	public void setLevelMax(Level levelMax) {
		this.levelMax = levelMax;
	}

}
