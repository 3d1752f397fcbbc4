/*
 * The JSON field names of the item API, used both to request fields and to read them from the
 * response.
 */
package com.lormero.taobao.product;

/**
 * 商品接口的字段名
 */
public class ProductFileds {
	public static final String NUM_IID = "num_iid";
	public static final String DETAIL_URL = "detail_url";
	public static final String TITLE = "title";
	public static final String PRICE = "price";
	/** 主图 */
	public static final String PIC_URL = "pic_url";
	/** 商品图片列表 */
	public static final String ITEM_IMG = "item_img";
	/** 类目路径，从顶级类目开始 */
	public static final String CATEGORY = "category";
	/** 属性列表，每个属性有name和value */
	public static final String PROPS = "props";
}
