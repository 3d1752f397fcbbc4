/*
 * Runs against the database set in DB-mySql.xml. It inserts two mappings for a category name new
 * to this run under one website. It then checks WebSiteDAO, the exact-before-any attribute choice
 * in OrigCatAttrMapper, and how SCDMapping rewrites a document's brand, category, attribute and
 * target category. It also checks that CatAttrBrandSave stores each original category, attribute
 * and brand only once.
 */
package com.lormero.sns.postprocess;

import static org.junit.Assert.*;

import com.lormero.fileserver.dao.OrigBrandDao;
import com.lormero.fileserver.dao.WebSiteDAO;
import com.lormero.fileserver.scdprocessor.OrigCatAttrCollector;
import com.lormero.fileserver.scdprocessor.OrigCatAttrMapper;
import com.lormero.fileserver.util.db.mysql.DBConnection;
import com.lormero.sns.util.CatAttrBrandSave;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MariaDB上的映射(SCDMapping)与原始类别、属性、品牌的保存(CatAttrBrandSave)
 */
public class MappingTest {
	static Connection conn;
	static int webId;
	/**
	 * The nanoTime suffix makes the name new to each run, so only the rows inserted in connect can
	 * match it.
	 */
	static String cat = "类目" + System.nanoTime();

	@BeforeClass
	public static void connect() throws Exception {
		conn = new DBConnection().getConnectionPool("src/main/webapp/config/DB-mySql.xml");
		// The other tests depend on this website row; websiteIdByNameOrMinusOne asserts that its
		// id is positive.
		webId = new WebSiteDAO().getIDByName("天猫");
		// An any-attribute mapping (orig_attr NULL) and an exact one for attribute 材质:钢, both
		// under cat.
		mapping(null, "标准类目", "标准属性", "目标类目");
		mapping("材质:钢", "钢杯", "材质:不锈钢", "水杯");
	}

	/**
	 * Inserts one cat_attr_mapping row for cat under webId; a null origAttr makes the row apply to
	 * any attribute.
	 */
	static void mapping(String origAttr, String c, String attr, String uiCat) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO cat_attr_mapping (web_id, orig_cat, orig_attr, cat, attr, ui_cat) VALUES (?, ?, ?, ?, ?, ?)")) {
			ps.setInt(1, webId);
			ps.setString(2, cat);
			ps.setString(3, origAttr);
			ps.setString(4, c);
			ps.setString(5, attr);
			ps.setString(6, uiCat);
			ps.executeUpdate();
		}
	}

	/**
	 * Binds args in order with setObject and returns the first column of the first row, which
	 * suits COUNT(*) queries.
	 */
	static int count(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Builds a document with the four properties that mapping and saving read.
	 */
	static DocInfo doc(String source, String origCat, String attr, String brand) {
		DocInfo d = new DocInfo();
		d.addDocPrpt("Source", source);
		d.addDocPrpt("OriginalCategory", origCat);
		d.addDocPrpt("Attribute", attr);
		d.addDocPrpt("Brand", brand);
		return d;
	}

	/**
	 * First value of a property; the iterator throws NoSuchElementException when there is none.
	 */
	static String first(DocInfo d, String key) {
		return d.getDocPrptValues(key).iterator().next();
	}

	@Test
	public void websiteIdByNameOrMinusOne() throws Exception {
		assertTrue(webId > 0);
		assertEquals(-1, new WebSiteDAO().getIDByName("没有的网站"));
	}

	@Test
	public void exactAttributeMappingComesBeforeTheAnyAttributeOne() throws Exception {
		OrigCatAttrMapper m = OrigCatAttrMapper.getInstance();
		// The exact row wins for 材质:钢, while 材质:铁 and a null attribute fall back to the
		// any-attribute row.
		assertEquals("钢杯", m.getMappedRst("天猫", cat, "材质:钢").getCat());
		OrigCatAttrMapper.MappedCatAttr any = m.getMappedRst("天猫", cat, "材质:铁");
		assertEquals("标准类目", any.getCat());
		assertEquals("标准属性", any.getAttr());
		assertEquals("目标类目", any.getUICat());
		assertEquals("标准类目", m.getMappedRst("天猫", cat, null).getCat());
		// Another website name finds nothing, because mappings are joined by website.
		assertNull(m.getMappedRst("淘宝网", cat, "材质:钢"));
	}

	@Test
	public void mappingReplacesValuesAndEmptiesUnmappedOnes() throws Exception {
		String brand = "品牌" + System.nanoTime();
		OrigBrandDao dao = new OrigBrandDao();
		// The brand is first recorded without a standard name, then given one directly in the
		// table.
		dao.insertOrigBrand(webId, brand);
		try (PreparedStatement ps = conn.prepareStatement("UPDATE orig_brand SET stand_brand = ? WHERE web_id = ? AND orig_brand = ?")) {
			ps.setString(1, "标准品牌");
			ps.setInt(2, webId);
			ps.setString(3, brand);
			ps.executeUpdate();
		}
		DocInfo d = doc("天猫", cat, "材质:钢", brand);
		// For a mapped website, Brand becomes the single standard name, and the category mapping
		// fills Category, Attribute and TargetCategory.
		SCDMapping.SCDsMapping(d);
		assertEquals("标准品牌", first(d, "Brand"));
		assertEquals("钢杯", first(d, "Category"));
		assertEquals("材质:不锈钢", first(d, "Attribute"));
		assertEquals("水杯", first(d, "TargetCategory"));
		assertEquals(1, d.getDocPrptValues("Brand").size());

		// A website with no mapping for these values gets empty strings for all four properties.
		d = doc("淘宝网", cat, "材质:钢", brand);
		SCDMapping.SCDsMapping(d);
		for (String key : new String[] { "Brand", "Category", "Attribute", "TargetCategory" })
			assertEquals(key, "", first(d, key));

		// A blank source leaves the brand as it was and adds no TargetCategory.
		d = doc(" ", cat, "材质:钢", brand);
		SCDMapping.SCDsMapping(d);
		assertEquals(brand, first(d, "Brand"));
		assertFalse(d.containsPrptName("TargetCategory"));
	}

	@Test
	public void savedCategoryAttributeAndBrandAreKeptOnce() throws Exception {
		String c = "收集" + System.nanoTime();
		OrigCatAttrCollector collector = new OrigCatAttrCollector(webId);
		for (int i = 0; i < 2; i++) {
			// Each pair of saves runs twice. The first document has a padded category, a blank
			// attribute and a real brand; the second has an attribute and a blank brand.
			CatAttrBrandSave.saveCatOrAttrOrBrandToDB(collector, doc(" ", " " + c + " ", " ", c), webId);
			CatAttrBrandSave.saveCatOrAttrOrBrandToDB(collector, doc(" ", c, "颜色:红", " "), webId);
		}
		// The padded category is stored trimmed and the blank attribute as NULL, in one row
		// despite two saves.
		assertEquals(1, count("SELECT COUNT(*) FROM orig_cat_attr WHERE web_id = ? AND orig_cat = ? AND orig_attr IS NULL", webId, c));
		assertEquals(1, count("SELECT COUNT(*) FROM orig_cat_attr WHERE web_id = ? AND orig_cat = ? AND orig_attr = ?", webId, c, "颜色:红"));
		// The brand is stored once and has no standard name yet.
		assertEquals(1, count("SELECT COUNT(*) FROM orig_brand WHERE web_id = ? AND orig_brand = ? AND stand_brand IS NULL", webId, c));

		// With a blank category, neither the attribute nor the blank brand is saved.
		CatAttrBrandSave.saveCatOrAttrOrBrandToDB(collector, doc(" ", " ", "颜色:" + c, " "), webId);
		assertEquals(0, count("SELECT COUNT(*) FROM orig_cat_attr WHERE orig_attr = ?", "颜色:" + c));
		// No brand row consisting of a single space exists anywhere.
		assertEquals(0, count("SELECT COUNT(*) FROM orig_brand WHERE orig_brand = ?", " "));
	}
}
