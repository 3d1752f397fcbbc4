/*
 * Records the original category and attribute pairs seen for one website in orig_cat_attr, using
 * the web id fixed at construction.
 */
package com.lormero.fileserver.scdprocessor;

import com.lormero.fileserver.util.db.mysql.DBConnectionFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 收集一个网站的原始类别与属性，供以后建立映射
 */
public class OrigCatAttrCollector {
	private final int webId;

	public OrigCatAttrCollector(int webId) {
		this.webId = webId;
	}

	/**
	 * 没有类别时不记录；属性可为空，同一对只记录一次
	 */
	public void addCatAndAttr(String cat, String attr) throws SQLException {
		if (cat == null)
			return;
		// The insert-select writes a row only when no row has the same web id, category and
		// attribute. MySQL's null-safe <=> lets a null attribute match a stored NULL, so a
		// repeated null pair is skipped too.
		try (PreparedStatement ps = DBConnectionFactory.getConnection().prepareStatement(
				"INSERT INTO orig_cat_attr (web_id, orig_cat, orig_attr) SELECT ?, ?, ? FROM DUAL"
						+ " WHERE NOT EXISTS (SELECT 1 FROM orig_cat_attr WHERE web_id = ? AND orig_cat = ? AND orig_attr <=> ?)")) {
			ps.setInt(1, webId);
			ps.setString(2, cat);
			ps.setString(3, attr);
			ps.setInt(4, webId);
			ps.setString(5, cat);
			ps.setString(6, attr);
			ps.executeUpdate();
		}
	}
}
