/*
 * Looks up a website's numeric id by its exact name and returns -1 when no row matches.
 */
package com.lormero.fileserver.dao;

import com.lormero.fileserver.util.db.mysql.DBConnectionFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WebSiteDAO {
	/**
	 * 网站名称对应的id，没有时为-1
	 */
	public int getIDByName(String name) throws SQLException {
		try (PreparedStatement ps = DBConnectionFactory.getConnection()
				.prepareStatement("SELECT id FROM website WHERE name = ?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			// If several rows share the name, only the first returned is used.
			return rs.next() ? rs.getInt(1) : -1;
		}
	}
}
