/*
 * Turns crawled documents into processed ones: it opens one database connection on first use from
 * the configured file, picks per-host settings by the document's first HostName value, loads the
 * processor class by reflection and lets it fill a fresh DocInfo, then runs SCDMapping on the
 * result. The connection, settings map and last-seen source are static and shared by every call,
 * so setDBConfigFile must run before the first document is processed.
 */
package com.lormero.sns.postprocess;

import com.lormero.fileserver.dao.WebSiteDAO;
import com.lormero.fileserver.util.db.mysql.DBConnection;
import com.lormero.sns.log.Log;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostProcessor {
	private static Connection conn = null;

	private static WebSiteDAO webDao = new WebSiteDAO();

	private static Map<String, ProcessConfigBean> map = new HashMap<String, ProcessConfigBean>();

	private static String dbFilePath;

	private static String webName = "";

	private static int webId = -1;

	public static DocInfo process(DocInfo origDoc) throws Exception {

		String className = "com.lormero.sns.postprocess.SCDProcess";
		Class<?> processorClass = null;

		// On failure conn stays null and null is returned, so the next document tries to connect
		// again.
		if (conn == null) {
			try {
				conn = new DBConnection().getConnectionPool(dbFilePath);
			} catch (Exception e) {
				Log.error("数据库连接失败，xml配置文件: " + dbFilePath, e);
				return null;
			}

		}

		DocInfo doc = new DocInfo();

		Collection<String> hostNames = origDoc.getDocPrptValues("HostName");
		String hostName = null;
		// A document without HostName throws here; the list overload logs it and skips it.
		if (hostNames.iterator().hasNext()) {
			hostName = hostNames.iterator().next();
		}
		ProcessConfigBean processBean = map.get(hostName);
		// No entry for the host, or no host at all, falls back to SCDProcess with default
		// settings.
		if (processBean == null) {
			processBean = new ProcessConfigBean();
			processorClass = Class.forName(className);
		} else {
			processorClass = Class.forName(processBean.getProcessorClass());
		}

		SCDProcess iprocess = (SCDProcess) processorClass.newInstance();
		boolean b = iprocess.SCDPros(origDoc, doc, processBean);
		if (b == false)
			return null;
		String source = doc.getDocPrptValues("Source").iterator().next();
		// The site id lookup is repeated only when the source differs from the previous
		// document's.
		if (!webName.equals(source)) {
			webId = webDao.getIDByName(source);
			webName = source;
		}
		SCDMapping.SCDsMapping(doc);
		return doc;
	}

	public static List<DocInfo> process(List<DocInfo> origDoc) {
		List<DocInfo> docList = new ArrayList<DocInfo>();
		if (origDoc != null) {
			for (int i = 0; i < origDoc.size(); i++) {
				try {
					DocInfo doc = process(origDoc.get(i));
					if (doc != null) {
						docList.add(doc);
					}

				} catch (Exception e) {
					// Failed documents are logged with their URL and skipped, so the result can be
					// shorter than the input.
					Log.error("处理失败：" + origDoc.get(i).getDocPrptValues("Url"), e);
				}
			}
			return docList;
		} else {
			return docList;
		}
	}

	public static void setPostProcessorConfigs(
			Map<String, ProcessConfigBean> configs) {
		map = configs;
	}

	public static void setDBConfigFile(String fileName) {
		dbFilePath = fileName;
	}

}
