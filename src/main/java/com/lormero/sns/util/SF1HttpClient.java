package com.lormero.sns.util;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Wrapper for http client which deals with http connections management.
 */
public class SF1HttpClient {

	private volatile DefaultHttpClient client;

	private HttpConnMonitorThread monitor;// http connection monitor

	private static volatile SF1HttpClient instance = null;// store instance of this class

	private static Integer lock = new Integer(0);

	private static int interval = 30000; // interval for checking expired
											// connections.

	private long resetTime; // time of last reset.

	private static int savedMaxCon = 200; // maximum http connections.

	private static int savedMaxConPerRoute = 20; // maximum connections per host.

	/**
	 * Static interface to get instance of SF1HttpClient
	 * 
	 * @param maxCon
	 *            maximum http connections
	 * @param maxConPerRoute
	 *            maximum connections per host
	 * @return SF1HttpClient avoid cross-multi connection pools for multiple
	 *         instance, just use a singleton style.
	 * @throws Exception
	 */
	public static SF1HttpClient getInstance(int maxCon, int maxConPerRoute)
			throws Exception {
		// The first successful call fixes the pool sizes; later calls, until shutdown(), return the
		// existing instance and their arguments are ignored even if invalid.
		if (instance != null)
			return instance;
		if (maxCon < 1 || maxConPerRoute < 1 || maxCon < maxConPerRoute)
			throw new Exception(
					"Invalid parameters to get SF1HttpClient instance!");
		synchronized (lock) {
			if (instance != null) {
				return instance;
			} else {
				// Saved statically so reset() can rebuild the client with the same pool sizes.
				savedMaxCon = maxCon;
				savedMaxConPerRoute = maxConPerRoute;
				instance = new SF1HttpClient(maxCon, maxConPerRoute);
				return instance;
			}
		}
	}

	/**
	 * Constructor with configurable parameters
	 * 
	 * @param maxCon
	 *            maximum http connections
	 * @param maxConPerRoute
	 *            maximum connections per host
	 */
	private SF1HttpClient(int maxCon, int maxConPerRoute) {
		init(maxCon, maxConPerRoute);
		resetTime = System.currentTimeMillis();
	}

	/**
	 * send http get request
	 * 
	 * @param url
	 *            requested URL
	 * @return SF1HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public SF1HttpResponse getPlainURL(URI url) throws ClientProtocolException,
			IOException {
		HttpGet getURL = new HttpGet(url);
		HttpParams params = getURL.getParams();
		params.setParameter("http.connection.timeout", 3000);
		params.setParameter("http.socket.timeout", 3000);
		params.setParameter(
				"http.useragent",
				"Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:15.0) Gecko/20100101 Firefox/15.0.1 AlexaToolbar/alxf-2.1");
		HttpResponse resp = null;
		try {
			// Spins while reset() has nulled the client and init() has not yet replaced it.
			while (client == null) {
				Thread.sleep(10);
			}
			// Only UnknownHostException and SocketException get one retry, after a 3 second pause
			// and a client rebuild; the retry's own failure propagates.
			resp = client.execute(getURL);
		} catch (UnknownHostException e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			resp = client.execute(getURL);
		} catch (SocketException e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			resp = client.execute(getURL);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException("Interuppted!", e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new IOException("NullPointerException happened!");
		}
		// The caller owns the returned response and must call releaseResource(), or the pooled
		// connection stays leased.
		return new SF1HttpResponse(resp);
	}

	/**
	 * send http head request
	 * 
	 * @param url
	 *            requested URL
	 * @return status code
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public int sendHeadRequest(URI url) throws ClientProtocolException,
			IOException {
		SF1HttpResponse rst = null;
		HttpHead headURL = new HttpHead(url);
		HttpParams params = headURL.getParams();
		params.setParameter("http.connection.timeout", 3000);
		params.setParameter("http.socket.timeout", 3000);
		params.setParameter(
				"http.useragent",
				"Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:15.0) Gecko/20100101 Firefox/15.0.1 AlexaToolbar/alxf-2.1");
		try {
			while (client == null) {
				Thread.sleep(10);
			}
			HttpResponse resp = client.execute(headURL);
			rst = new SF1HttpResponse(resp);
			return rst.getStatusCode();
		} catch (UnknownHostException e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			HttpResponse resp = client.execute(headURL);
			rst = new SF1HttpResponse(resp);
			return rst.getStatusCode();
		} catch (SocketException e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			HttpResponse resp = client.execute(headURL);
			rst = new SF1HttpResponse(resp);
			return rst.getStatusCode();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException("Interuppted!", e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new IOException("NullPointerException happened!", e);
		} finally {
			if (rst != null) {
				rst.releaseResource();
			}
		}
	}

	/**
	 * method to send http post requests
	 * 
	 * @param post
	 *            http post request
	 * @return SF1HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public SF1HttpResponse postURL(HttpPost post)
			throws ClientProtocolException, IOException {
		HttpParams params = post.getParams();
		// Posts use 10 second timeouts and a 10 second pause before the retry, against 3 seconds
		// for GET and HEAD.
		params.setParameter("http.connection.timeout", 10000);
		params.setParameter("http.socket.timeout", 10000);
		params.setParameter(
				"http.useragent",
				"Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:15.0) Gecko/20100101 Firefox/15.0.1 AlexaToolbar/alxf-2.1");
		HttpResponse resp = null;
		try {
			while (client == null) {
				Thread.sleep(10);
			}
			resp = client.execute(post);
		} catch (UnknownHostException e) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			resp = client.execute(post);
		} catch (SocketException e) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reset();
			resp = client.execute(post);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException("Interuppted!", e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new IOException("NullPointerException happened!");
		}
		return new SF1HttpResponse(resp);
	}

	/**
	 * shutdown resource to avoid memory leaking.
	 */
	public synchronized void shutdown() {
		if (client == null)
			return;
		// Stops the monitor thread; the next getInstance builds a new instance.
		monitor.shutdown();
		client.getConnectionManager().shutdown();
		client = null;
		instance = null;
	}

	/**
	 * inner interceptor class to add zip acceptance for Http requests.
	 */
	protected static class GZipRequestInterceptor implements
			HttpRequestInterceptor {

		public void process(final HttpRequest request, final HttpContext context)
				throws HttpException, IOException {
			if (!request.containsHeader("Accept-Encoding")) {
				request.addHeader("Accept-Encoding", "gzip");
			}
		}
	}

	/**
	 * inner interceptor class to decompress zip-encoded responses.
	 */
	protected static class GZipResponseInterceptor implements
			HttpResponseInterceptor {

		public void process(final HttpResponse response,
				final HttpContext context) throws HttpException, IOException {
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return;
			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					// Only the first gzip token is acted on; the entity is wrapped once so it is
					// not decompressed twice.
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						response.setEntity(new GzipDecompressingEntity(response
								.getEntity()));
						break;
					}
				}
			}
		}
	}

	/**
	 * inner monitor class that checks for invalid http connections.
	 */
	protected static class HttpConnMonitorThread extends Thread {
		private ClientConnectionManager mgr;

		private volatile boolean shutDownFlag;

		public HttpConnMonitorThread(ClientConnectionManager mgr) {
			this.mgr = mgr;// save http connection pool.
			// Daemon so a forgotten shutdown() does not keep the JVM alive.
			setDaemon(true);
			setName("HttpConnectionMonitorThread");
		}

		@Override
		public void run() {
			try {
				while (!shutDownFlag) {
					// The same 30000 ms value is both the check period and the idle limit, so an
					// idle connection may live up to about 60 seconds.
					Thread.sleep(interval);
					mgr.closeExpiredConnections();// close expired connections
					mgr.closeIdleConnections(interval, TimeUnit.MILLISECONDS);// close
																				// long
																				// time
																				// idle
																				// connections
				}
			} catch (InterruptedException e) {// interruption, do nothing
			}
		}

		/**
		 * shutdown monitor thread
		 */
		public void shutdown() {
			this.shutDownFlag = true;
			interrupt();
		}
	}

	/**
	 * initiate methods for constructing a httpclient.
	 * 
	 * @param maxCon
	 *            http connection pool size
	 * @param maxConPerRoute
	 *            maximum http connections per host
	 */
	private void init(int maxCon, int maxConPerRoute) {
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager();
		cm.setMaxTotal(maxCon);
		cm.setDefaultMaxPerRoute(maxConPerRoute);// max connections per route
		client = new DefaultHttpClient(cm);
		client.addRequestInterceptor(new GZipRequestInterceptor());
		client.addResponseInterceptor(new GZipResponseInterceptor());
		// Long literal: how long a request waits for a free pooled connection before failing.
		client.getParams().setParameter("http.conn-manager.timeout", 3000l);// set
																			// connection
																			// timeout.
		monitor = new HttpConnMonitorThread(cm);
		monitor.start();
	}

	/**
	 * reset http client when connections fail.
	 */
	private synchronized void reset() {
		long curTime = System.currentTimeMillis();
		// Many threads failing at once all call reset(); the 3 second window keeps only the first
		// from rebuilding the pool.
		if ((curTime - resetTime) < 3000) {// avoid multiple reset.
			return;
		} else {// close current connections and reset client.
			monitor.shutdown();
			client.getConnectionManager().shutdown();
			// Null signals the request methods to spin until init() below installs the new client.
			client = null;
			init(savedMaxCon, savedMaxConPerRoute);
			resetTime = System.currentTimeMillis();
		}
	}
}
