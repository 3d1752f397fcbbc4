/*
 * Routes product URLs to the crawler whose configured host string the URL contains, tags each
 * result with that host, and uploads single images through the image handler.
 */
package com.lormero.sns.crawler;

import com.lormero.sns.imagehandler.ImageHandler;
import com.lormero.sns.log.Log;
import com.lormero.sns.postprocess.DocInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CrawlUtil {
	
	/**
	 * Keeps input order and drops URLs that yield null, so the list can be shorter than the array
	 * or empty.
	 */
	public static List<DocInfo> crawlProds(String[] urls){
		List<DocInfo> rst=new LinkedList<DocInfo>();
		for(int i=0;i<urls.length;i++){
			DocInfo doc=crawlProd(urls[i]);
			if(doc!=null){
				rst.add(doc);
			}
		}
		return rst;
	}
	
	public static DocInfo crawlProd(String url){
		try{
			String hostName=null;
			// The first key found inside the URL wins; HashMap iteration order is unspecified, so
			// when two hosts both match, either may be picked.
			Iterator<String> ite=CrawlerFactory.crawlerConfigs.keySet().iterator();
			while(ite.hasNext()){
				String key=ite.next();
				if(url.contains(key)){
					hostName=key;
					break;
				}
			}
			if(hostName==null)
				return null;
			BaseCrawler crawler=CrawlerFactory.getCrawler(hostName);
			DocInfo doc=crawler.crawl(url);
			if(doc!=null){
				doc.addDocPrpt("HostName", hostName);
			}
			return doc;			
		}catch(Exception e){
			Log.error("", e);
		}
		return null;
	}
	
	public static String crawlImage(String url){
		int  uploadTryTimes=1;
		return ImageHandler.getImgName(url, uploadTryTimes);
	}
}
