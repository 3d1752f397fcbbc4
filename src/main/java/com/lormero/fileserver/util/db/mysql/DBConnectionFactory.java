/*
 * Holds connection settings set by init and lazily hands out one shared Connection. A new
 * connection is opened when none exists or the current one fails isValid. All methods synchronize
 * on the class, so callers get the same object rather than their own.
 */
package com.lormero.fileserver.util.db.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 数据库连接工厂：由DBConnection按配置文件初始化，DAO从这里取共享连接
 */
public class DBConnectionFactory {
	private static String url;
	private static String user;
	private static String password;
	private static Connection conn;

	static synchronized void init(String driver, String url, String user, String password) throws Exception {
		// Loading the driver class comes first, so a missing driver throws before any setting is
		// stored.
		Class.forName(driver);
		DBConnectionFactory.url = url;
		DBConnectionFactory.user = user;
		DBConnectionFactory.password = password;
	}

	/**
	 * 连接断开或关闭后重新建立
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (url == null)
			throw new SQLException("DBConnectionFactory is not initialized");
		// isValid(3) waits up to three seconds for a reply before the connection is replaced.
		if (conn == null || !conn.isValid(3))
			conn = DriverManager.getConnection(url, user, password);
		return conn;
	}

	public static synchronized void destroyConnection() {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			System.out.println("关闭数据库连接失败");
		}
		// Cleared even when close fails, so the next getConnection opens a fresh connection.
		conn = null;
	}
}
