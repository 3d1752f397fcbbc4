/*
 * Maps a document's site-specific category, attribute and brand to standard values. It reads the
 * first value of Source, OriginalCategory, Attribute and Brand, asks OrigCatAttrMapper for the
 * category triple and OrigBrandDao for the brand by site id, then rewrites Brand, Category and
 * Attribute and adds TargetCategory. Any lookup that fails or finds nothing leaves its field as an
 * empty string.
 */
package com.lormero.sns.postprocess;

import com.lormero.fileserver.dao.OrigBrandDao;
import com.lormero.fileserver.dao.WebSiteDAO;
import com.lormero.fileserver.scdprocessor.OrigCatAttrMapper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class SCDMapping {
	private static WebSiteDAO webDao = new WebSiteDAO();

	private static OrigBrandDao origBrandDao = new OrigBrandDao();

	public SCDMapping() {

	}

	public static void SCDsMapping(DocInfo doc) {
		String category = "";
		String attribute = "";
		String targetCategory = "";
		String brand = "";
		try {
			String origCatName = null;
			String webName = null;
			String attrName = null;
			Collection<String> source = doc.getDocPrptValues("Source");
			// Without a usable Source the method returns before the rewrite at the end, leaving
			// the document unchanged.
			if (source == null || source.size() == 0) {
				return;
			}
			Iterator<String> iter = source.iterator();
			if (iter.hasNext()) {
				webName = iter.next();
			}
			if (webName == null || webName.trim().length() == 0) {
				return;
			}
			Collection<String> origCategory = doc
					.getDocPrptValues("OriginalCategory");

			if (origCategory != null) {

				iter = origCategory.iterator();
				if (iter.hasNext()) {
					origCatName = iter.next();
				}

			}
			Collection<String> attributes = doc.getDocPrptValues("Attribute");
			if (attributes != null) {
				iter = attributes.iterator();
				if (iter.hasNext()) {
					attrName = iter.next();
				}
			}
			// Category mapping runs only for a non-blank original category; attrName may still be
			// null.
			if (origCatName != null && origCatName.trim().length() > 0) {
				OrigCatAttrMapper.MappedCatAttr mappedCatAttr = null;
				try {
					mappedCatAttr = OrigCatAttrMapper.getInstance()
							.getMappedRst(webName, origCatName, attrName);
					if (mappedCatAttr != null) {
						category = mappedCatAttr.getCat();
						attribute = mappedCatAttr.getAttr();
						targetCategory = mappedCatAttr.getUICat();
					}
				} catch (Exception e) {
					System.out.println("分类、属性映射时，操作数据库异常");
				}
			}
			Collection<String> origBrand = doc.getDocPrptValues("Brand");
			// Looked up on every call, unlike the cached id in PostProcessor.
			int webId = webDao.getIDByName(webName);
			if (origBrand != null) {
				iter = origBrand.iterator();
				if (iter.hasNext()) {
					String origBrandName = iter.next();

					try {
						String brandName = origBrandDao
								.getStandBrandNameByBrandMppId(webId,
										origBrandName);
						if (brandName != null) {
							brand = brandName;
						}
					} catch (SQLException e) {
						System.out.println("品牌 " + origBrandName
								+ " 映射时操作数据库出现异常");
					}
				}
			}

		} catch (Throwable e) {
			// Any other failure still falls through to the rewrite below, keeping whatever values
			// were set before it.
			System.out.println("映射失败");
		}
		// Removing first makes each of these three hold exactly one value; TargetCategory is not
		// removed, so an existing value there gets the new one appended. A null from the mapper
		// registers the name with an empty list instead.
		doc.removePrpt("Category");
		doc.removePrpt("Attribute");
		doc.removePrpt("Brand");
		doc.addDocPrpt("Brand", brand);
		doc.addDocPrpt("Category", category);
		doc.addDocPrpt("Attribute", attribute);
		doc.addDocPrpt("TargetCategory", targetCategory);
	}
}
