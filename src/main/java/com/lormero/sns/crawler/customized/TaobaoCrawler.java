/*
 * Fetches product fields for a URL through a fetcher library and repackages every returned field
 * as a DocInfo property, then adds a fourteen-digit timestamp, an MD5 document ID, a source label
 * and empty content.
 */
package com.lormero.sns.crawler.customized;

import com.lormero.sns.crawler.BaseCrawler;
import com.lormero.sns.postprocess.DocInfo;
import com.lormero.sns.util.Util;
import com.lormero.taobao.TaobaoProdFetcher;
import com.lormero.taobao.product.ProFieldHelper;
import com.lormero.taobao.product.ProductFileds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TaobaoCrawler extends BaseCrawler{
	public TaobaoCrawler(){
		sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	}
	
	public DocInfo crawl(String url)throws Exception {
		List<String> list=ProFieldHelper.getDefaultProFields();
		list.add(ProductFileds.ITEM_IMG);
		HashMap<String, String> docInfo=TaobaoProdFetcher.fetchProdInfoByFileds(url, list, 0);
		// A null or empty map means nothing was fetched, so crawl returns null instead of a
		// half-built document.
		if (docInfo!=null&&docInfo.size()>0) {
			DocInfo rst=new DocInfo();
			Iterator<String> keyIte=docInfo.keySet().iterator();
			while(keyIte.hasNext()){
				String key=keyIte.next();
				String value=docInfo.get(key);
				rst.addDocPrpt(key, value);
			}
			rst.addDocPrpt("DATE", sdf.format(new Date())); // 当前时间
			String prodUrl=docInfo.get("Url");
			// Hashes the Url value from the fetched map, not the url argument.
			rst.addDocPrpt("DOCID", Util.md5Encoding(prodUrl)); //MD5 URL
			if(url.contains("taobao.com")){
				rst.addDocPrpt("Source", "淘宝网");
			}else{
				rst.addDocPrpt("Source", "天猫");
			}
			rst.addDocPrpt("Content", "");
			return rst;
		}
		return null;
	}
	
	protected SimpleDateFormat sdf;
}
