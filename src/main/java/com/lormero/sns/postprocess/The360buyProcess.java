package com.lormero.sns.postprocess;

/**
 * 商品的后处理规则<br>
 * 网站:360buy <br><br>
 */
public class The360buyProcess extends SCDProcess {
	
	/**
	 * 价格
	 * <code><br>
	 * 说明:重写父类方法，处理时不取价格，写入固定的价格字段<br>
	 * </code>
	 * @param origDoc 原始doc
	 * @param doc 处理后的doc
	 * @return 默认true
	 */
	@Override
	public boolean procPrice(final DocInfo origDoc, final DocInfo doc) {
		doc.addDocPrpt("Price", "价格图片解析");
		return true;
	}
}
