/*
 * Reads two XML configuration files with dom4j, with external entity resolution turned off. The
 * crawler file first copies server, log and image-database settings from the root element into
 * static fields of other classes. It then turns each <web> entry into a crawler config. The
 * process file maps each <web> entry's host name to a post-processing bean. Both loops skip
 * entries that have no host name or no class name, and they keep going past an entry that throws.
 */
package com.lormero.sns.util;

import com.lormero.sns.crawler.CrawlerConfigs;
import com.lormero.sns.imagehandler.ImageDB;
import com.lormero.sns.imagehandler.ImageHandler;
import com.lormero.sns.log.Log;
import com.lormero.sns.postprocess.ProcessConfigBean;
import com.lormero.sns.service.CrawlerService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 解析xml文件
 * 
 */
public class ConfigFileParser {
	/**
	 * 
	 * 解析采集器配置文件(crawlers.xml)
	 * 
	 * @param configFile
	 *            配置文件
	 */
	public static List<CrawlerConfigs> parseCrawlerConfigFile(File configFile)
			throws Exception {
		List<CrawlerConfigs> list = new ArrayList<CrawlerConfigs>();
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A read or parse error here propagates to the caller, unlike in the process-file parser,
		// which swallows it.
		Document root = reader.read(configFile);
		Element e = root.getRootElement();
		// Missing elements come back as null, so each setting below is applied only when present
		// and well-formed; otherwise the static field keeps whatever value it already had.
		String imgServerIP = e.elementTextTrim("imgServerIP");
		String imgServerPort = e.elementTextTrim("imgServerPort");
		String memDBDir = e.elementTextTrim("memDBDir");
		String memDBName = e.elementTextTrim("memDBName");
		String memDBCacheSize = e.elementTextTrim("memDBCacheSize");
		String imgServer=e.elementTextTrim("imgServer");
		String logPath=e.elementTextTrim("logPath");
		
		// Accepted only when it contains a scheme separator, as in an http URL; a bare host name
		// is ignored.
		if (imgServer!=null&&imgServer.contains("://")) {
			CrawlerService.imgServer = imgServer;
			
		}
		
		if (logPath!=null && !"".equals(logPath)) {
			Log.LogPath = logPath;
			
		}
		
		// The image database settings are written before the ImageHandler fields below.
		if (memDBDir != null && !"".equals(memDBDir)) {
			ImageDB.DB_DIR = memDBDir;
		}
		if (memDBName != null && !"".equals(memDBName)) {
			ImageDB.DB_NAME = memDBName;
		}
		// Only plain digit strings are accepted, so "-5" or "64m" is ignored. A digit string
		// beyond int range still makes Integer.valueOf throw, and that exception leaves the method
		// because this section has no try.
		if (memDBCacheSize != null && memDBCacheSize.matches("^\\d+$")) {
			ImageDB.DB_CACHESIZE = Integer.valueOf(memDBCacheSize);
		}
		// ImageHandler loads here and opens the image DB, so this follows the ImageDB settings.
		if (imgServerIP != null && !"".equals(imgServerIP)) {
			ImageHandler.imgServerIP = imgServerIP;
		}
		if (imgServerPort != null && imgServerPort.matches("^\\d+$")) {
			ImageHandler.imgServerPort = Integer.valueOf(imgServerPort);
		}

		// The iterator is taken from the root before e is reused for each <web> element, so
		// reassigning e does not disturb the loop.
		Iterator<Element> ite = e.elementIterator("web");
		while (ite.hasNext()) {
			try {
				CrawlerConfigs c = new CrawlerConfigs();
				e = ite.next();
				// 解析每一个标签的值
				String hostName = e.elementTextTrim("hostName");
				// Entries without a host name or crawler class are skipped silently; entries that
				// repeat a host name are all kept in the list.
				if (hostName == null || "".equals(hostName)) {
					continue;
				}
				String crawlerClass = e.elementTextTrim("crawlerClass");
				if (crawlerClass == null || "".equals(crawlerClass)) {
					continue;
				}
				// This element is optional and may be stored as null.
				String crawlerConfigXML = e.elementTextTrim("crawlerConfigXML");
				// 构造对象
				c.setWebsiteHostName(hostName);
				c.setCrawlerClassName(crawlerClass);
				c.setCrawlerConfigXml(crawlerConfigXML);
				list.add(c);
			} catch (Exception e1) {
				// A failing entry is only reported, and parsing continues with the next <web>
				// element.
				System.out.println("解析crawlers.xml文件出现异常");
			}
		}
		return list;
	}

	/**
	 * 
	 * 解析后处理配置文件(process.xml)
	 * 
	 * @param processFile
	 *            需要解析的文件
	 * @return 主机名到后处理配置对象的映射
	 */
	public static Map<String, ProcessConfigBean> parseProcessConfigFile(
			File processFile) {
		// Never throws: an unreadable or malformed file yields an empty map, and a bad entry is
		// simply left out.
		Map<String, ProcessConfigBean> processMap = new HashMap<String, ProcessConfigBean>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document root = reader.read(processFile);
			Element e = root.getRootElement();

			Iterator<Element> ite = e.elementIterator("web");
			while (ite.hasNext()) {
				try {
					ProcessConfigBean p = new ProcessConfigBean();
					e = ite.next();
					// 解析每一个标签的值
					String hostName = e.elementTextTrim("hostName");
					if (hostName == null || "".equals(hostName)) {
						continue;
					}
					String processorClass = e.elementTextTrim("processorClass");
					if (processorClass == null || "".equals(processorClass)) {
						continue;
					}
					// The processor class is required; every field after it is optional.
					p.setProcessorClass(processorClass);
					// 解析标题的配置信息
					String titleRowIdx = e.elementTextTrim("titleRowldx");
					if (titleRowIdx != null && !"".equals(titleRowIdx)) {
						// A non-numeric value makes parseInt throw. The catch below then drops the
						// whole entry, since put is never reached; for example, a titleRowNum of
						// "two" loses that host's configuration.
						p.setTitleRowIdx(Integer.parseInt(titleRowIdx));
					}
					String titleRowNum = e.elementTextTrim("titleRowNum");
					if (titleRowNum != null && !"".equals(titleRowNum)) {
						p.setTitleRowNum(Integer.parseInt(titleRowNum));
					}
					String titleLinkSymb = e.elementTextTrim("titleLinkSymb");
					if (titleLinkSymb != null && !"".equals(titleLinkSymb)) {
						p.setTitleLinkSymb(titleLinkSymb);
					}
					String titleRegex = e.elementTextTrim("titleRegex");
					if (titleRegex != null && !"".equals(titleRegex)) {
						p.setTitleRegex(titleRegex);
					}

					// 解析类别1的配置信息
					String catReplaceOldStr = e
							.elementTextTrim("catReplaceOldStr");
					if (catReplaceOldStr != null && !"".equals(catReplaceOldStr)) {
						p.setCatReplaceOldStr(catReplaceOldStr);
					}
					String catReplaceNewStr = e
							.elementTextTrim("catReplaceNewStr");
					if (catReplaceNewStr != null && !"".equals(catReplaceNewStr)) {
						p.setCatReplaceNewStr(catReplaceNewStr);
					}
					String catRowIdx = e.elementTextTrim("catRowIdx");
					if (catRowIdx != null && !"".equals(catRowIdx)) {
						p.setCatRowIdx(Integer.parseInt(catRowIdx));
					}
					String catRowNum = e.elementTextTrim("catRowNum");
					if (catRowNum != null && !"".equals(catRowNum)) {
						p.setCatRowNum(Integer.parseInt(catRowNum));
					}
					String catRowLinkSymb = e.elementTextTrim("catRowLinkSymb");
					if (catRowLinkSymb != null && !"".equals(catRowLinkSymb)) {
						p.setCatRowLinkSymb(catRowLinkSymb);
					}
					String catRegex = e.elementTextTrim("catRegex");
					if (catRegex != null && !"".equals(catRegex)) {
						p.setCatRegex(catRegex);
					}
					String catColCutSymb = e.elementTextTrim("catColCutSymb");
					if (catColCutSymb != null && !"".equals(catColCutSymb)) {
						p.setCatColCutSymb(catColCutSymb);
					}

					// 解析类别2的配置信息
					String catTokenIdx = e.elementTextTrim("catTokenIdx");
					if (catTokenIdx != null && !"".equals(catTokenIdx)) {
						p.setCatTokenIdx(Integer.parseInt(catTokenIdx));
					}
					String catTokenNum = e.elementTextTrim("catTokenNum");
					if (catTokenNum != null && !"".equals(catTokenNum)) {
						p.setCatTokenNum(Integer.parseInt(catTokenNum));
					}
					String catColLinkSymb = e.elementTextTrim("catColLinkSymb");
					if (catColLinkSymb != null && !"".equals(catColLinkSymb)) {
						p.setCatColLinkSymb(catColLinkSymb);
					}
					String pricePicDir = e.elementTextTrim("pricePicDir");
					if (pricePicDir != null && !"".equals(pricePicDir)) {
						p.setPricePicDir(pricePicDir);
					}
					String priceRegex = e.elementTextTrim("priceRegex");
					if (priceRegex != null && !"".equals(priceRegex)) {
						p.setPriceRegex(priceRegex);
					}
					// A later entry with the same host name replaces an earlier one.
					processMap.put(hostName, p);
				} catch (Exception e1) {
					System.out.println("解析process.xml文件出现异常");
				}
			}
			return processMap;
		} catch (Exception e) {
			// Reached when the file itself cannot be read or parsed; the entries collected so far
			// are still returned.
			System.out.println("解析process.xml文件出现异常");
		}
		return processMap;
	}
}
