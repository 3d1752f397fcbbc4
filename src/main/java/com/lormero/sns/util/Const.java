/*
 * Holds shared constants: an image directory name, delimiters for categories and attributes, a
 * timestamp pattern, and the property names used on documents.
 */
package com.lormero.sns.util;

/**
 * 常量类
 * 
 */
public class Const {
	public static final String IMG_DIR = "Picture";
	public static final String CAT_DELIMITER = ">";
	public static final String ATTR_DELIMITER = ",";
	public static final String ATTR_NAME_DELIMITER = ":";
	public static final char ATTR_VALUE_DELIMITER = '|';
	public static final String SCD_DIR_NAME = "SCD_DIR_PATH";
	/**
	 * A SimpleDateFormat pattern that gives a 14-digit timestamp, from year down to second.
	 */
	public static final String TIME_PATTERN = "yyyyMMddHHmmss";

	// scd中的标签名称
	public static final String DATE = "DATE";
	public static final String SOURCE = "Source";
	public static final String URL = "Url";
	public static final String TITLE = "Title";
	public static final String PICTURE = "Picture";
	public static final String PRICE = "Price";
	public static final String ATTRIBUTE = "Attribute";
	public static final String CATEGORY = "Category";
	public static final String DOCID = "DOCID";
	public static final String TAOBAO_PROD_ID = "TaobaoPid";
	public static final String HOST_NAME = "HostName";
	/**
	 * ORIGINAL_CATEGORY, ATTRIBUTE and BRAND are the keys CatAttrBrandSave reads from DocInfo.
	 */
	public static final String ORIGINAL_CATEGORY="OriginalCategory";
	public static final String CONTENT="Content";
	public static final String BRAND="Brand";
	public static final String TARGET_CATEGORY="TargetCategory";
}
