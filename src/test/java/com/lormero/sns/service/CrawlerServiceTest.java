/*
 * Starts the web application from src/main/webapp in embedded Jetty on a free port, with ImageSite
 * as the image source and database rows set up for product 1001. The tests then call the crawler
 * endpoint over HTTP and check its JSON answers. Standard output is captured while Jetty starts
 * and stops, so the listener's start and stop messages can be asserted. The tests cover one and
 * several product URLs, failing requests, images answered from the image DB after the first
 * upload, and error and service logs.
 */
package com.lormero.sns.service;

import static org.junit.Assert.*;

import com.lormero.fileserver.util.db.mysql.DBConnection;
import com.lormero.sns.ImageSite;
import com.lormero.sns.imagehandler.ImageDB;
import com.lormero.sns.postprocess.DocInfo;
import com.lormero.sns.postprocess.PostProcessor;
import com.lormero.sns.util.ImageServer;
import com.lormero.sns.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 通过web应用(监听器+CrawlerService)测试商品和图片请求
 */
public class CrawlerServiceTest {
	static Server server;
	static String service;
	/**
	 * Collects what is printed while the server starts and stops.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so System.out can be restored after each capture.
	 */
	static PrintStream stdout = System.out;

	@BeforeClass
	public static void startApp() throws Exception {
		ImageSite.start();
		server = new Server(0);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Classes load from the test classpath first, so the app and the tests share statics such
		// as CrawlerService.imgServer.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		// Autoflush sends each line to the buffer at once, and the finally block restores stdout
		// even if start fails.
		System.setOut(new PrintStream(out, true));
		try {
			server.start();
		} finally {
			System.setOut(stdout);
		}
		// The listener prints this message when the application starts.
		assertTrue(out.toString().contains("Realtime crawler system started"));
		// Server(0) took a free port, which is read back from the first connector.
		service = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/crawler?";

		// 商品1001(淘宝网)的品牌与类目映射
		Connection conn = new DBConnection().getConnectionPool("src/main/webapp/config/DB-mySql.xml");
		// REPLACE inserts or overwrites the brand mapping for the website named by the last
		// argument.
		exec(conn, "REPLACE INTO orig_brand (web_id, orig_brand, stand_brand) SELECT id, ?, ? FROM website WHERE name = ?",
				"Lormero", "罗梅罗", "淘宝网");
		// Older mappings for this category are removed, so the row inserted next is the only
		// candidate.
		exec(conn, "DELETE FROM cat_attr_mapping WHERE orig_cat = ?", "女装>连衣裙");
		// orig_attr is not given in this insert.
		exec(conn, "INSERT INTO cat_attr_mapping (web_id, orig_cat, cat, attr, ui_cat) SELECT id, ?, ?, ?, ? FROM website WHERE name = ?",
				"女装>连衣裙", "服装>裙装", "风格:碎花", "女士连衣裙", "淘宝网");
	}

	/**
	 * Binds every argument as a string, in order.
	 */
	static void exec(Connection conn, String sql, String... args) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	@AfterClass
	public static void stopApp() throws Exception {
		// Captures output again to catch the stop message.
		System.setOut(new PrintStream(out, true));
		try {
			server.stop();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Realtime crawler system stopped"));
	}

	/**
	 * Appends the query to the endpoint and parses the whole body as JSON; an HTTP error status
	 * throws from openStream.
	 */
	static JSONObject get(String query) throws Exception {
		try (InputStream in = new URL(service + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Product and image URLs travel as query parameter values, so they are form-encoded.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void productOneUrlIsCrawledMappedAndItsPicturesUploaded() throws Exception {
		String pic = "http://localhost:18080/pic/1001_1.jpg";
		// The image DB file is named by the MD5 of the picture URL under DB_DIR/DB_NAME, as
		// MemoryDB names its files. Deleting it first lets the wait at the end see a new upload.
		File stored = new File(new File(ImageDB.DB_DIR, ImageDB.DB_NAME), Util.md5Encoding(pic));
		stored.delete();

		// The answer carries the brand, category, attribute and target category mappings set up in
		// startApp.
		JSONObject rst = get("requestType=product&urls=" + enc("http://item.taobao.com/item.htm?id=1001"));
		assertEquals("true", rst.getString("success"));
		JSONObject item = rst.getJSONArray("items").getJSONObject(0);
		assertEquals("http://item.taobao.com/item.htm?id=1001", item.getString("Url"));
		assertEquals("70bc7ea0270e392b6dbb301c2a40aa7a", item.getString("DOCID"));
		assertEquals("春季新款 碎花连衣裙", item.getString("Title"));
		// The price comes back as text with one decimal.
		assertEquals("1299.0", item.getString("Price"));
		assertEquals("http://localhost:18080/pic/1001.png," + pic, item.getString("Picture"));
		assertEquals("淘宝网", item.getString("Source"));
		// Only the length of DATE is checked, not its format.
		assertEquals(14, item.getString("DATE").length());
		assertEquals("", item.getString("Content"));
		assertEquals("女装>连衣裙", item.getString("OriginalCategory"));
		assertEquals("罗梅罗", item.getString("Brand"));
		assertEquals("服装>裙装", item.getString("Category"));
		assertEquals("风格:碎花", item.getString("Attribute"));
		assertEquals("女士连衣裙", item.getString("TargetCategory"));
		// HostName, which crawling adds, is left out of the answer.
		assertFalse(item.has("HostName"));

		// 后台工作线程上传图片并记入图片库
		for (int i = 0; i < 100 && !stored.isFile(); i++)
			Thread.sleep(100);
		// Uploading continues after the answer is sent, so the loop above polls up to 100 times at
		// 100 ms, ten seconds in all, for the stored file.
		assertTrue(stored.isFile());
	}

	@Test
	public void productSeveralUrlsKeepsTheCrawledOnes() throws Exception {
		// Three URLs, the middle one for a product that does not exist; only the two found come
		// back, in request order.
		JSONObject rst = get("requestType=product&urls=" + enc("http://item.taobao.com/item.htm?id=1001")
				+ "&urls=" + enc("http://detail.tmall.com/item.htm?id=9999")
				+ "&urls=" + enc("http://detail.tmall.com/item.htm?id=2002"));
		JSONArray items = rst.getJSONArray("items");
		assertEquals(2, items.length());
		assertEquals("淘宝网", items.getJSONObject(0).getString("Source"));
		assertEquals("天猫", items.getJSONObject(1).getString("Source"));
		assertEquals("不锈钢 保温杯 500ml", items.getJSONObject(1).getString("Title"));

		// 处理出错的商品带URL和原因记入日志
		DocInfo noHost = new DocInfo();
		// A document without HostName and with a unique URL fails in processing, is dropped, and
		// its error is logged.
		noHost.addDocPrpt("Url", "http://item.taobao.com/item.htm?id=" + System.nanoTime());
		assertTrue(PostProcessor.process(Arrays.asList(noHost)).isEmpty());
		String log = new String(Files.readAllBytes(new File(com.lormero.sns.log.Log.LogPath, "common_error.log").toPath()),
				StandardCharsets.UTF_8);
		// The log line holds the URL collection as printed, followed by the exception class on the
		// next line.
		assertTrue(log.contains("处理失败：" + noHost.getDocPrptValues("Url") + " \njava.lang.NullPointerException"));
	}

	@Test
	public void failingProductRequestsAnswerFalse() throws Exception {
		// No urls, an unknown host, a missing product, a URL without id, and a missing product
		// together with an unknown host: none yields a product, and each answers false.
		assertEquals("false", get("requestType=product").getString("success"));
		assertEquals("false", get("requestType=product&urls=" + enc("http://www.example.org/item.htm?id=1001")).getString("success"));
		assertEquals("false", get("requestType=product&urls=" + enc("http://item.taobao.com/item.htm?id=9999")).getString("success"));
		assertEquals("false", get("requestType=product&urls=" + enc("http://item.taobao.com/item.htm")).getString("success"));
		assertEquals("false", get("requestType=product&urls=" + enc("http://item.taobao.com/item.htm?id=9998")
				+ "&urls=" + enc("http://www.example.org/?id=1")).getString("success"));
	}

	@Test
	public void imageIsUploadedOnceThenAnsweredFromTheImageDB() throws Exception {
		// The nanoTime query gives a URL the image DB has not seen, while ImageSite still serves
		// /img.png for it.
		String url = ImageSite.base + "/img.png?" + System.nanoTime();
		// The hit count before the request tells a fresh download apart from an answer out of the
		// image DB.
		int hits = ImageSite.imgHits.get();
		JSONObject rst = get("requestType=image&imageUrl=" + enc(url));
		assertEquals("true", rst.getString("success"));
		String name = rst.getString("imageName");
		assertTrue(name, name.startsWith(CrawlerService.imgServer) && name.endsWith("/"));
		// The stored name lies between the imgServer prefix and the trailing slash.
		String stored = name.substring(CrawlerService.imgServer.length(), name.length() - 1);
		assertEquals(hits + 1, ImageSite.imgHits.get());

		// Asking again for the same URL returns the same name without another download.
		assertEquals(name, get("requestType=image&imageUrl=" + enc(url)).getString("imageName"));
		assertEquals(hits + 1, ImageSite.imgHits.get());
		// Removes the upload from the image server configured in crawlers.xml.
		assertTrue(ImageServer.delete(stored, ImageSite.imgServerIP, ImageSite.imgServerPort));

		// Each image request is written to service_info.log with its URL.
		String log = new String(Files.readAllBytes(new File(com.lormero.sns.log.Log.LogPath, "service_info.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log.contains("service request image :" + url));
	}

	@Test
	public void emptyOrNonImageUrlAnswersFalse() throws Exception {
		// An empty imageUrl and the non-image body from /text both answer false.
		assertEquals("false", get("requestType=image&imageUrl=").getString("success"));
		assertEquals("false", get("requestType=image&imageUrl=" + enc(ImageSite.base + "/text")).getString("success"));
	}
}
