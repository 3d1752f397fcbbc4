/*
 * Checks crawlers.xml parsing and crawler choice by host name. Parsing keeps only entries that
 * have both a host name and a crawler class, even one whose class does not exist. CrawlUtil sends
 * a URL to the crawler for its host and yields null when no crawler fits, the class cannot be
 * loaded or the crawler throws.
 */
package com.lormero.sns.crawler;

import static org.junit.Assert.*;

import com.lormero.sns.imagehandler.ImageDB;
import com.lormero.sns.postprocess.DocInfo;
import com.lormero.sns.service.CrawlerService;
import com.lormero.sns.util.ConfigFileParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * crawlers.xml的解析与按主机名选择爬虫
 */
public class CrawlUtilTest {
	/**
	 * A test crawler that throws for URLs containing boom, returns null for those containing none,
	 * and otherwise echoes the URL and its configXML.
	 */
	public static class EchoCrawler extends BaseCrawler {
		public DocInfo crawl(String url) throws Exception {
			if (url.contains("boom"))
				throw new Exception("boom");
			if (url.contains("none"))
				return null;
			DocInfo doc = new DocInfo();
			doc.addDocPrpt("Url", url);
			doc.addDocPrpt("Config", configXML);
			return doc;
		}
	}

	@Test
	public void configEntriesChooseTheCrawlerByHost() throws Exception {
		String echo = EchoCrawler.class.getName();
		File f = File.createTempFile("crawlers", ".xml");
		// The file also sets memDBCacheSize and imgServer; the asserts below show that parsing
		// leaves the matching statics unchanged.
		Files.write(f.toPath(), ("<crawlers><memDBCacheSize>64M</memDBCacheSize><imgServer>img/</imgServer>"
				+ "<web><hostName>skip.com</hostName></web>"
				+ "<web><crawlerClass>" + echo + "</crawlerClass></web>"
				+ "<web><hostName>echo.com</hostName><crawlerClass>" + echo + "</crawlerClass>"
				+ "<crawlerConfigXML>echo.xml</crawlerConfigXML></web>"
				+ "<web><hostName>bad.com</hostName><crawlerClass>x.NoSuchCrawler</crawlerClass></web></crawlers>")
				.getBytes(StandardCharsets.UTF_8));
		// Values saved before parsing, so they can be compared with the values after parsing.
		int cacheSize = ImageDB.DB_CACHESIZE;
		String imgServer = CrawlerService.imgServer;
		List<CrawlerConfigs> configs = ConfigFileParser.parseCrawlerConfigFile(f);
		// The entry with no class and the one with no host name are dropped, while the entry with
		// a nonexistent class is kept.
		assertEquals(2, configs.size());
		// The echo.com entry comes first, following file order.
		assertEquals("echo.com", configs.get(0).getWebsiteHostName());
		assertEquals(cacheSize, ImageDB.DB_CACHESIZE);
		assertEquals(imgServer, CrawlerService.imgServer);
		CrawlerFactory.setCrawlerConfigs(configs);

		DocInfo doc = CrawlUtil.crawlProd("http://www.echo.com/1");
		assertEquals("echo.com", doc.getDocPrptValues("HostName").iterator().next());
		assertEquals("echo.xml", doc.getDocPrptValues("Config").iterator().next());
		// A class that cannot be loaded, a host with no entry and a crawler exception each give
		// null instead of throwing.
		assertNull(CrawlUtil.crawlProd("http://www.bad.com/1"));
		assertNull(CrawlUtil.crawlProd("http://www.other.org/1"));
		assertNull(CrawlUtil.crawlProd("http://www.echo.com/boom"));

		// crawlProds drops null and failed results and keeps the order, so of these four only the
		// /2 and /3 documents remain.
		List<DocInfo> docs = CrawlUtil.crawlProds(new String[] { "http://echo.com/2", "http://echo.com/none",
				"http://bad.com/2", "http://echo.com/3" });
		assertEquals(2, docs.size());
		assertEquals("http://echo.com/3", docs.get(1).getDocPrptValues("Url").iterator().next());
	}
}
