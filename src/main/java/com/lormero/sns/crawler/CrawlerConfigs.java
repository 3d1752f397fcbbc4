/*
 * Holds one crawler registration: the host string matched against URLs, the fully qualified
 * crawler class to instantiate reflectively, and the XML text handed to that crawler through
 * setConfigXML.
 */
package com.lormero.sns.crawler;

public class CrawlerConfigs {
	private String websiteHostName;
	private String crawlerClassName;
	private String crawlerConfigXml;
	public String getWebsiteHostName() {
		return websiteHostName;
	}
	public void setWebsiteHostName(String websiteHostName) {
		this.websiteHostName = websiteHostName;
	}
	public String getCrawlerClassName() {
		return crawlerClassName;
	}
	public void setCrawlerClassName(String crawlerClassName) {
		this.crawlerClassName = crawlerClassName;
	}
	public String getCrawlerConfigXml() {
		return crawlerConfigXml;
	}
	public void setCrawlerConfigXml(String crawlerConfigXml) {
		this.crawlerConfigXml = crawlerConfigXml;
	}
	
	
	
}
