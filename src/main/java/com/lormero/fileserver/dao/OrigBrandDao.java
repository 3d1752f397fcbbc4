/*
 * Reads and records each website's original brand names in orig_brand through the shared
 * connection from DBConnectionFactory. A brand recorded by insertOrigBrand has no standard name
 * until one is stored, so the lookup returns null for it.
 */
package com.lormero.fileserver.dao;

import com.lormero.fileserver.util.db.mysql.DBConnectionFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 网站的原始品牌及其映射到的标准品牌
 */
public class OrigBrandDao {
	/**
	 * 原始品牌映射的标准品牌，未映射时为null
	 */
	public String getStandBrandNameByBrandMppId(int webId, String brand) throws SQLException {
		try (PreparedStatement ps = DBConnectionFactory.getConnection().prepareStatement(
				"SELECT stand_brand FROM orig_brand WHERE web_id = ? AND orig_brand = ?")) {
			ps.setInt(1, webId);
			ps.setString(2, brand);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read, and a stored NULL stand_brand also comes back
			// as null.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * 记录网站的原始品牌，已有时不重复记录
	 */
	public void insertOrigBrand(int webId, String brand) throws SQLException {
		// INSERT IGNORE turns a row that clashes with an existing unique key into a no-op instead
		// of an error; only web_id and orig_brand are given.
		try (PreparedStatement ps = DBConnectionFactory.getConnection().prepareStatement(
				"INSERT IGNORE INTO orig_brand (web_id, orig_brand) VALUES (?, ?)")) {
			ps.setInt(1, webId);
			ps.setString(2, brand);
			ps.executeUpdate();
		}
	}
}
