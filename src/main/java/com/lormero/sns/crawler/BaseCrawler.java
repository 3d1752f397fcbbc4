/*
 * Base for site crawlers that turn a URL into a DocInfo, using XML config set beforehand.
 */
package com.lormero.sns.crawler;

import com.lormero.sns.postprocess.DocInfo;

public abstract class  BaseCrawler {
	protected String configXML;
	public abstract DocInfo crawl(String url) throws Exception;
	
	public void setConfigXML(String configXML)throws Exception{
		this.configXML=configXML;
	}
}
