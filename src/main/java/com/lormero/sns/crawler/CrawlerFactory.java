/*
 * Keeps a host-keyed registry of crawler configurations and builds a fresh crawler instance by
 * reflection on each request.
 */
package com.lormero.sns.crawler;

import com.lormero.sns.log.Log;

import java.util.HashMap;
import java.util.List;

public class CrawlerFactory {
	static HashMap<String, CrawlerConfigs> crawlerConfigs=new HashMap<String,CrawlerConfigs>();
	
	public static BaseCrawler getCrawler(String hostName){
		BaseCrawler crawler=null;
		CrawlerConfigs conf=crawlerConfigs.get(hostName);
		if(conf!=null){
			String clsName=conf.getCrawlerClassName();
			try{
				// Needs a public no-argument constructor; any failure here or in setConfigXML is
				// logged and yields null, as does an unregistered host.
				crawler=(BaseCrawler) Class.forName(clsName).newInstance();
				crawler.setConfigXML(conf.getCrawlerConfigXml());
			}catch(Exception e){
				Log.error("", e);
				crawler=null;
			}
		}
		return crawler;
	}
	
	public static void setCrawlerConfigs(List<CrawlerConfigs> configs){
		for(int i=0;i<configs.size();i++){
			CrawlerConfigs config=configs.get(i);
			crawlerConfigs.put(config.getWebsiteHostName(), config);
		}
	}
	
}
