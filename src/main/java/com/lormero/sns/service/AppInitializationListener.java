/*
 * Wires the crawler service into the servlet lifecycle: at startup it parses crawler,
 * post-processing and database config files from the web app's config directory, hands them to
 * CrawlerFactory and PostProcessor, then initializes logging. At shutdown it closes the image
 * store, the database connection and the image server.
 */
package com.lormero.sns.service;

import com.lormero.fileserver.util.db.mysql.DBConnectionFactory;
import com.lormero.sns.crawler.CrawlerConfigs;
import com.lormero.sns.crawler.CrawlerFactory;
import com.lormero.sns.imagehandler.ImageHandler;
import com.lormero.sns.log.Log;
import com.lormero.sns.postprocess.PostProcessor;
import com.lormero.sns.postprocess.ProcessConfigBean;
import com.lormero.sns.util.ConfigFileParser;
import com.lormero.sns.util.ImageServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AppInitializationListener implements ServletContextListener {
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		//关闭图片仓储server的连接
		ImageHandler.closeImgDB();
		DBConnectionFactory.destroyConnection();
		ImageServer.shutdown();
		System.out.println("Realtime crawler system stopped.......");
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// getRealPath("/") resolves the deployed app's root on disk, so the config files must ship
		// inside the web app.
		String appDir = sce.getServletContext().getRealPath("/");
		File crawlerConfigFile = new File(appDir, "config/crawlers.xml");
		File processConfigFile = new File(appDir, "config/process.xml");
		File dbConfigFile = new File(appDir, "config/DB-mySql.xml");
		
		try {
			//解析crawlers.xml配置文件
			List<CrawlerConfigs> list = ConfigFileParser.parseCrawlerConfigFile(crawlerConfigFile);
			CrawlerFactory.setCrawlerConfigs(list);
			
			Map<String, ProcessConfigBean> m = ConfigFileParser.parseProcessConfigFile(processConfigFile);
			PostProcessor.setPostProcessorConfigs(m);
			PostProcessor.setDBConfigFile(dbConfigFile.getAbsolutePath());
			// Runs after all configs are loaded, so a parse failure skips log setup.
			Log.init();
		} catch (Exception e) {
			System.err.println("系统启动失败！");
			e.printStackTrace();
			// Rethrowing lets the failure leave the listener instead of being swallowed; only the
			// message is carried, not the original cause.
			throw new RuntimeException(e.getMessage());
		}
		System.out.println("Realtime crawler system started.......");
	}
}
