/*
 * Builds the default list of item API fields as a new ArrayList on each call, so callers can add
 * or remove fields without affecting others.
 */
package com.lormero.taobao.product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProFieldHelper {
	/**
	 * 默认请求的字段，每次返回新的可修改列表
	 */
	public static List<String> getDefaultProFields() {
		return new ArrayList<String>(Arrays.asList(ProductFileds.DETAIL_URL, ProductFileds.TITLE,
				ProductFileds.PRICE, ProductFileds.PIC_URL, ProductFileds.CATEGORY, ProductFileds.PROPS));
	}
}
