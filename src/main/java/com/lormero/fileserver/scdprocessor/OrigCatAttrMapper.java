/*
 * Resolves a website's original category and attribute to a standard category, a standard
 * attribute and a UI category, joining cat_attr_mapping to website by name. One shared instance is
 * reached through getInstance. Each lookup returns an immutable MappedCatAttr, or null when
 * nothing matches.
 */
package com.lormero.fileserver.scdprocessor;

import com.lormero.fileserver.util.db.mysql.DBConnectionFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 网站的原始类别、属性到标准类别、属性及目标(UI)类别的映射
 */
public class OrigCatAttrMapper {
	private static final OrigCatAttrMapper instance = new OrigCatAttrMapper();

	public static OrigCatAttrMapper getInstance() {
		return instance;
	}

	/**
	 * 优先取与属性完全对应的映射，其次取不限属性(orig_attr为NULL)的映射；未映射时为null
	 */
	public MappedCatAttr getMappedRst(String webName, String origCat, String attr) throws SQLException {
		// ORDER BY orig_attr IS NULL sorts an exact attribute row (0) before the any-attribute row
		// (1), and LIMIT 1 keeps the first. With a null attr, orig_attr = ? is never true, so only
		// the NULL row can match. An attribute with no exact row likewise falls back to the NULL
		// row.
		try (PreparedStatement ps = DBConnectionFactory.getConnection().prepareStatement(
				"SELECT m.cat, m.attr, m.ui_cat FROM cat_attr_mapping m JOIN website w ON w.id = m.web_id"
						+ " WHERE w.name = ? AND m.orig_cat = ? AND (m.orig_attr = ? OR m.orig_attr IS NULL)"
						+ " ORDER BY m.orig_attr IS NULL LIMIT 1")) {
			ps.setString(1, webName);
			ps.setString(2, origCat);
			ps.setString(3, attr);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return new MappedCatAttr(rs.getString(1), rs.getString(2), rs.getString(3));
		}
	}

	/**
	 * Holds one mapping row; any of the three values is null when the row stores NULL.
	 */
	public static class MappedCatAttr {
		private final String cat;
		private final String attr;
		private final String uiCat;

		MappedCatAttr(String cat, String attr, String uiCat) {
			this.cat = cat;
			this.attr = attr;
			this.uiCat = uiCat;
		}

		public String getCat() {
			return cat;
		}

		public String getAttr() {
			return attr;
		}

		public String getUICat() {
			return uiCat;
		}
	}
}
