/*
 * Takes the first original-category, attribute and brand values from a crawled document, passes
 * the category and attribute to a collector, and stores a non-blank brand for the given site
 * through a DAO that every call shares. Any exception is printed as a failure message and
 * swallowed, so callers never see it.
 */
package com.lormero.sns.util;

import com.lormero.fileserver.dao.OrigBrandDao;
import com.lormero.fileserver.scdprocessor.OrigCatAttrCollector;
import com.lormero.sns.postprocess.DocInfo;

import java.util.Collection;
import java.util.Iterator;

public class CatAttrBrandSave {
	/**
	 * One DAO instance is shared by every call and thread that uses this class.
	 */
	private static OrigBrandDao origBrand = new OrigBrandDao();

	/**
	 * 
	 * 保存原始类别、属性、品牌到数据库中
	 * 
	 * @param origCatAttr
	 *            原始类别与属性的收集器
	 * @param doc
	 *            抓取到的docInfo 信息
	 * @param webId
	 *            对应的网站Id
	 */
	public static void saveCatOrAttrOrBrandToDB(
			OrigCatAttrCollector origCatAttr, DocInfo doc, int webId) {
		try { 
			
			String cat = null;
			String attr = null;
			String brand = null;
			Collection<String> origCat = doc
					.getDocPrptValues(Const.ORIGINAL_CATEGORY);
			Collection<String> attribute = doc
					.getDocPrptValues(Const.ATTRIBUTE);
			Collection<String> brands = doc.getDocPrptValues(Const.BRAND);
			// Only the first value of each property is used; any later values are ignored.
			if (origCat != null && origCat.size() > 0) {
				Iterator<String> iter = origCat.iterator();
				if (iter.hasNext())
					cat = iter.next().trim();
			}
			// The category is trimmed and a blank one becomes null; the attribute is not trimmed,
			// but a blank one also becomes null.
			if (cat != null && "".equals(cat.trim()))
				cat = null;
			if (attribute != null && attribute.size() > 0) {
				Iterator<String> iter = attribute.iterator();
				if (iter.hasNext())
					attr = iter.next();
			}
			if (attr != null && "".equals(attr.trim()))
				attr = null;
			if (brands != null && brands.size() > 0) {
				Iterator<String> iter = brands.iterator();
				if (iter.hasNext())
					brand = iter.next();
			}
			// This is called even when category and attribute are both null.
			origCatAttr.addCatAndAttr(cat, attr);
			// 保存品牌
			if (brand != null && !"".equals(brand.trim())) {
				origBrand.insertOrigBrand(webId, brand);
			}
		} catch (Exception e) {
			 
			System.out.println("保存失败");
		}
	}
}
