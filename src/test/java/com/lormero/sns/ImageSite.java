/*
 * Starts, at most once per JVM, a local HTTP server on a free port that answers every path except
 * /text with PNG bytes read from stubs. It also reads the image server host and port from
 * crawlers.xml, so tests can delete what they upload. base serves both as the started flag and as
 * the server's root URL.
 */
package com.lormero.sns;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 测试用的图片网站：/img.png(带长度)、/chunked.png(无长度)、/text(非图片)、/slow.png(3.5秒后回应)；
 * imgHits为/img.png的请求次数
 */
public class ImageSite {
	public static byte[] png;
	public static final AtomicInteger imgHits = new AtomicInteger();
	public static String base;
	/** 图片仓储server，取自crawlers.xml */
	public static String imgServerIP;
	public static int imgServerPort;

	public static synchronized void start() throws Exception {
		// Later calls return at once, so several test classes can share one server.
		if (base != null)
			return;
		png = Files.readAllBytes(new File("stubs/itemapi/pic/1001.png").toPath());
		Element e = new SAXReader().read(new File("src/main/webapp/config/crawlers.xml")).getRootElement();
		imgServerIP = e.elementTextTrim("imgServerIP");
		imgServerPort = Integer.parseInt(e.elementTextTrim("imgServerPort"));
		// Port 0 lets the system choose a free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Every path other than /text, unknown ones included, gets status 200 and the PNG
			// bytes.
			byte[] body = path.equals("/text") ? "hello".getBytes() : png;
			if (path.equals("/img.png"))
				imgHits.incrementAndGet();
			if (path.equals("/slow.png"))
				try {
					Thread.sleep(3500);
				} catch (InterruptedException ie) {
				}
			// A length of 0 makes HttpServer send the body chunked, without Content-Length.
			ex.sendResponseHeaders(200, path.equals("/chunked.png") ? 0 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		// A cached thread pool keeps the slow path from holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}
}
