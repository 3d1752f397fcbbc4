/*
 * Turns one crawled product record into a normalized one: SCDPros copies values from origDoc into
 * doc field by field, trimming, filtering and reshaping them with settings from the
 * ProcessConfigBean passed in. Document id, picture, source, title, price and url are required and
 * run first; any false result or throwable rejects the product. Date, content, category,
 * attribute, original category and brand then run as best-effort steps whose failures are printed
 * and ignored. procCategory and procOriginalCategory share the origCat field, so the category step
 * must run first. A subclass overrides single proc methods to change one field's rule.
 */
package com.lormero.sns.postprocess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品的后处理规则<br>
 * <code color="red">注意：新增商品规则时集成该类，覆盖父类方法</code><br><br>
 */
public class SCDProcess {
	/**
	 * Replaced on every SCDPros call and read by procTitle, procPrice and procCategory, so an
	 * instance holds the settings of its most recent call.
	 */
	private ProcessConfigBean proBean;
	/**
	 * Gives procDate a 14-digit timestamp, e.g. 20240101093005 for 09:30:05 on that day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	//原始类目
	private String origCat;
	//品牌
	private static String brandName = "品牌:";

	/**
	 * 商品处理
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @param processBean 商品处理bean
	 * @return 必需字段处理成功时为true，否则为false
	 */
	@SuppressWarnings("finally")
	public boolean SCDPros(final DocInfo origDoc, final DocInfo doc,final ProcessConfigBean processBean) {
		// Must be stored before any step runs, because the title, price and category steps read
		// their window, regex and separator settings from it.
		proBean = processBean;
		
		// Required fields, checked in order; the first false return stops processing, so later
		// fields are never written to doc.
		try {
			boolean b = false;
			
			//1.商品id
			b = procDocID(origDoc, doc);
			if (!b) {
				return false;
			}
			
			//2.图片
			b = procPicture(origDoc, doc);
			if (!b) {
				return false;
			}
			
			//3.商城
			b = procSource(origDoc, doc);
			if (!b) {
				return false;
			}
			
			//4.标题
			b = procTitle(origDoc, doc);
			if (!b) {
				return false;
			}
			
			//5.价格
			b = procPrice(origDoc, doc);
			if (!b) {
				return false;
			}
			
			//6.url
			b = procUrl(origDoc, doc);
			if (!b) {
				return false;
			}
		} catch (Throwable e) {
			// Catching Throwable means a runtime error in a required step, such as a missing regex
			// in the config, rejects the product instead of escaping to the caller.
			System.out.println("商品处理失败");
			return false;
		}
		
		// Optional fields; their order matters only because procCategory fills origCat before
		// procOriginalCategory copies it.
		try {
			//7.抓取到DB的时间
			procDate(origDoc, doc);
			
			//8.内容-商品预览
			procContent(origDoc, doc);
			
			//处理目录
			procCategory(origDoc, doc);
			
			//9.属性
			procAtribute(origDoc, doc);
			
			//10.原目录
			procOriginalCategory(origDoc, doc);
			
			//品牌
			procBrand(origDoc, doc);
		} catch (Throwable e) {
			System.out.println("商品处理失败");
		} finally {
			// Returning from finally makes the result true whenever the required fields passed,
			// even if an optional step threw.
			return true;
		}
	}

	/**
	 * 商城
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return boolean 
	 */
	protected boolean procSource(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> source = origDoc.getDocPrptValues("Source");
		if (source == null || source.size() == 0) {
			return false;
		}
		
		Iterator<String> iter = source.iterator();
		while (iter.hasNext()) {
			String s = iter.next();
			if (s != null && s.trim().length() > 0 ) {
				s = s.trim();
				//编码错误，跳过该商品
				if (s.length() > 20 || s.indexOf("<") >= 0 || s.indexOf(">") >= 0) {
					// Only the first non-blank value is checked; if it is longer than 20
					// characters or holds an angle bracket, the product is rejected without trying
					// later values.
					return false;
				}
				doc.addDocPrpt("Source", s.trim());
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 标题
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return boolean 
	 */
	protected boolean procTitle(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> title = origDoc.getDocPrptValues("Title");
		if (title == null || title.size() == 0 ) {
			return false;
		}
		
		// Blank and null titles are dropped before indexing, so the configured row index counts
		// only non-blank lines.
		List<String> list = new ArrayList<String>();
		Iterator<String> iters = title.iterator();
		while (iters.hasNext()) {
			String s = iters.next();
			if (s != null && s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		
		//可能编码错误或解析错误
		if (list.size() == 0) {
			return false;
		}
		
		//取指定行的数据
		StringBuilder sb = new StringBuilder();
		//行索引
		int startIndex =  proBean.getTitleRowIdx();
		//共几行
		int rowNum = proBean.getTitleRowNum();
		//结束行索引
		int endIndex = startIndex + rowNum;
		String linkTag = proBean.getTitleLinkSymb();
		// Joins rows from startIndex up to endIndex. Example: rows A, B, C, D with index 1, count
		// 2 and link " " give "B C " here.
		for (int i = startIndex; i < list.size() && i < endIndex; i++) {
			sb.append(list.get(i));
			sb.append(linkTag);
		}
		
		String temp = sb.toString();
		// Drops the trailing link symbol ("B C " becomes "B C"). If no row falls in the window the
		// builder is empty, the end index goes negative, substring throws, and SCDPros reports
		// failure.
		temp = temp.substring(0, temp.length() - linkTag.length());

		//是否应用正则表达式获取标题
		if (proBean.getTitleRegex() != null && ! "".equals(proBean.getTitleRegex())) {
			// find() looks for the first match anywhere in the joined title, and the whole match
			// then replaces the title; no match rejects the product.
			Pattern p = Pattern.compile(proBean.getTitleRegex());
			Matcher m = p.matcher(temp);
			
			if (! m.find()) {
				//解析错误
				return false;
			} else {
				temp = m.group();
			}
			doc.addDocPrpt("Title", temp);
		} else {
			doc.addDocPrpt("Title", temp);
		}
		
		return true;
	}
	
	/**
	 * 价格<br>
	 * 跳过以".pic"结尾的值，用配置的正则表达式提取价格，去掉千位分隔符，
	 * 取第一个合法的价格
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return boolean 
	 */
	protected boolean procPrice(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> price = origDoc.getDocPrptValues("Price");
		if (price == null || price.size() == 0 ) {
			return false;
		}
		
		Iterator<String> iter = price.iterator();
		while (iter.hasNext()) {
			String s = iter.next();
			if (s != null && s.trim().length() > 0) {
				s = s.trim();
				// Values ending in ".pic" are skipped, so a later text value can still supply the
				// price.
				if (s.endsWith(".pic")) {
					continue;
				}
				
				// The regex is compiled per value and must be configured; a null pattern throws,
				// which SCDPros turns into rejection.
				Pattern p = Pattern.compile(proBean.getPriceRegex());
				Matcher m = p.matcher(s);

				if (! m.find()) {
					continue;
				}
				
				s = m.group();
				// Thousands separators are removed before parsing. Example: a match "1,299.00"
				// becomes "1299.00", parses to 1299.0, and is stored as "1299.0".
				s = s.replace(",", "");
				double d = -1d;
				
				try {
					d = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					continue;
				}
				// Accepted prices lie between 0 and 1,000,000 inclusive; out-of-range or
				// unparsable values move on to the next value.
				if (d > 1E06 || d < 0) {
					//该商品属于排除商品[价格不合法]
					continue;
				}
				
				doc.addDocPrpt("Price", String.valueOf(d));
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * url
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return boolean 
	 */
	protected boolean procUrl(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> url = origDoc.getDocPrptValues("Url");
		if (url == null || url.size() <= 0 ) {
			return false;
		}
		
		Iterator<String> iter = url.iterator();
		while (iter.hasNext()) {
			String s = iter.next();
			if (s != null && s.trim().length() > 0) {
				// The first non-blank value wins, trimmed; later values are ignored.
				doc.addDocPrpt("Url", s.trim());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 抓取到DB的时间
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 */
	protected void procDate(final DocInfo origDoc, final DocInfo doc) {
		origDoc.getDocPrptValues("DATE");
		
		Date d = new Date();
		// The stored date is the processing time, not any DATE value from the source.
		doc.addDocPrpt("DATE", sdf.format(d));
	}

	/**
	 * 内容-商品预览<br>
	 * 
	 * 转换成目标字段
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 */
	protected void procContent(final DocInfo origDoc, final DocInfo doc) {
		List<String> list = null;
		
		//取得原来的商品预览
		Collection<String> content = origDoc.getDocPrptValues("Content");
		
		if (content == null || content.size() == 0) {
			// With no source content the property is written with a null list rather than left
			// absent.
			doc.addDocPrpt("Content", list);
			return;
		}
			
		list = new ArrayList<String>();
		Iterator<String> iter = content.iterator();
		while (iter.hasNext()) {
			String temp = iter.next();
			if (temp == null) {
				continue;
			}
			
			temp = temp.trim();
			if (!"".equals(temp)) {
				list.add(temp);
			}
		}
		// May be an empty list when every value was blank.
		doc.addDocPrpt("Content", list);
	}

	/**
	 * 原分类-Category
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 */
	protected void procCategory(final DocInfo origDoc, final DocInfo doc) {
		ArrayList<String> list = null;
		Collection<String> category = origDoc.getDocPrptValues("Category");
		
		if (category == null || category.size() == 0) {
			doc.addDocPrpt("Category", list);
			return;
		}
		
		list = new ArrayList<String>();
		Iterator<String> iter = category.iterator();
		while (iter.hasNext()) {
			String cat = iter.next();
			
			if (cat == null || cat.trim().length() <= 0) {
				continue;
			}
			
			cat = cat.trim();

			//换掉有空格的分隔符
			String replaceOldStr = proBean.getCatReplaceOldStr();
			// The replacement applies only when both the old and the new strings are configured.
			if (replaceOldStr != null) {
				String newStr = proBean.getCatReplaceNewStr();
				if (newStr != null) {
					cat = cat.replace(replaceOldStr, newStr);
				}
			}
			
			cat = cat.trim();
			
			if(cat.length() <=0){
				continue;
			}
			
			// A lone ">" or full-width "＞" left over from a breadcrumb is dropped; longer values
			// are kept as they are.
			if (cat.length() == 1) {
				if(!(cat.equalsIgnoreCase(">") || cat.equalsIgnoreCase("＞"))){
					list.add(cat);
				}
			}else{
				list.add(cat);
			}
		}
		
		if (list.size() == 0) {
			list = null;
			doc.addDocPrpt("Category", list);
			return;
		}
		
		//取指定的行数
		//行索引
		int startRowIndex = proBean.getCatRowIdx();
		//共几行
		int rowNum = proBean.getCatRowNum();
		String rowLinktag = proBean.getCatRowLinkSymb();
		//列
		StringBuilder sb = new StringBuilder();
		//未指定行数时取全部
		int endRowIndex = list.size();
		
		// A row count of zero or less means every row from startRowIndex to the end.
		if (rowNum > 0) {
			//有指定的行数
			endRowIndex = startRowIndex + rowNum;
		}
		
		for (int i = startRowIndex; i < list.size() && i < endRowIndex; i++) {
			sb.append(list.get(i));
			sb.append(rowLinktag);
		}
		
		String initialCat = sb.toString();
		if (initialCat.length() == 0) {
			list = null;
			doc.addDocPrpt("Category", list);
			return;
		}
		
		// Removes the row link symbol appended after the last row.
		initialCat = initialCat.substring(0, initialCat.length() - rowLinktag.length());

		//是否过滤正则表达式
		if (proBean.getCatRegex() != null && ! "".equals(proBean.getCatRegex())) {
			// The first regex match, trimmed, replaces the joined rows; no match stores a null
			// Category.
			Pattern p = Pattern.compile(proBean.getCatRegex());
			Matcher m = p.matcher(initialCat);
			
			if (! m.find()) {
				list = null;
				doc.addDocPrpt("Category", list);
				return;
			}
			initialCat = m.group().trim();
		}
		
		//取指定列的数据
		//分隔符
		String colCutTag = proBean.getCatColCutSymb();
		
		// StringTokenizer treats each character of colCutTag as a separate delimiter and yields no
		// empty tokens between adjacent separators.
		StringTokenizer st = new StringTokenizer(initialCat, colCutTag);
		ArrayList<String> tokens = new ArrayList<String>();
		
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken().trim());
		}
		
		//取前几个category，未指定个数时取全部
		int startTokenIndex = proBean.getCatTokenIdx();
		int tokenNum = proBean.getCatTokenNum();
		int endIndex = tokens.size();
		// A token count of zero or less means all tokens from startTokenIndex on.
		if (tokenNum > 0) {
			//有指定的个数
			endIndex = startTokenIndex + tokenNum;
		}
		
		//分类列表连接字符
		String tokenLinkTag = proBean.getCatColLinkSymb();
		sb.setLength(0);
		for (int i = startTokenIndex; i < tokens.size() && i < endIndex; i++) {
			// Inner spaces are removed as well as outer ones.
			String s = tokens.get(i).trim().replace(" ", "");
			
			//最后的分类如果过长则放弃该分类
			if ((i == endIndex - 1 || i == tokens.size() - 1) && s.length() > 15) {
				break;
			}
			sb.append(s);
			sb.append(tokenLinkTag);
		}
		
		if (sb.length() == 0) {
			list = null;
			doc.addDocPrpt("Category", list);
			return;
		}
		String temp = sb.toString();
		temp = temp.substring(0, temp.length() - tokenLinkTag.length());
		// The joined path goes only to origCat; every return path writes a null Category. The
		// early returns leave origCat as the previous call on this instance set it.
		origCat = temp.trim();
		list = null;
		doc.addDocPrpt("Category", list);
	}

	/**
	 * 属性
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 */
	protected void procAtribute(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> attribute = origDoc.getDocPrptValues("Attribute");
		
		if (attribute == null || attribute.size() <= 0) {
			return;
		}
		
		// The source collection is passed through unchanged, blank values included.
		doc.addDocPrpt("Attribute", attribute);
	}

	/**
	 * 原始类目
	 * 
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * 
	 */
	protected void procOriginalCategory(final DocInfo origDoc, final DocInfo doc) {
		// Copies whatever procCategory last stored in origCat, possibly null.
		doc.addDocPrpt("OriginalCategory", origCat);
	}

	/**
	 * 处理文档ID
	 * 
	 * @param origDoc 原始DocInfo
	 * @param doc 设置处理结果的新DocInfo
	 * @return boolean 
	 */
	protected boolean procDocID(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> docID = origDoc.getDocPrptValues("DOCID");
		if (docID == null || docID.size() == 0) {
			return false;
		}
		
		Iterator<String> iter = docID.iterator();
		// Only the first value is inspected; a blank first value fails even if later values are
		// filled.
		if (iter.hasNext()) {
			String s = iter.next();
			if (s != null && s.trim().length() > 0) {
				doc.addDocPrpt("DOCID", s.trim());
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 图片
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return boolean
	 */
	protected boolean procPicture(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> pic = origDoc.getDocPrptValues("Picture");
		if (pic == null || pic.size() == 0) {
			return false;
		}
		
		Iterator<String> iter = pic.iterator();
		// Same first-value rule as procDocID; the picture string is kept whole, so it may still
		// hold several comma-separated URLs.
		if (iter.hasNext()) {
			String s = iter.next();
			if (s != null && s.trim().length() > 0) {
				doc.addDocPrpt("Picture", s.trim());
				
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 品牌，从第一个属性值中提取
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 */
	protected void procBrand(final DocInfo origDoc, final DocInfo doc) {
		Collection<String> attrs = origDoc.getDocPrptValues("Attribute");
		
		if (attrs == null || attrs.size() <= 0) {
			return;
		}
		
		// Only the first attribute value is searched for the brand label.
		String attr = attrs.iterator().next();
		int idx = attr.indexOf(brandName);
		if (idx < 0) {
			return;
		}

		// Takes the text after the label up to the next comma. Example: "颜色:红,品牌:ABC,尺寸:L" gives
		// "ABC".
		String s = attr.substring(idx + brandName.length());
		idx = s.indexOf(",");
		String brand = s;
		if (idx >= 0) {
			brand = s.substring(0, idx);
		}
		int length = brand.length();
		// Brands of 1 to 10 characters are stored; an empty or longer value writes nothing.
		if(length > 0 && length <= 10){
			doc.addDocPrpt("Brand", brand);
		}
	}
}
