/*
 * Fetches an image URL and returns its stream together with its declared size. It first tries the
 * shared SF1HttpClient. If that throws, it retries with a fresh Apache HttpClient, and the size
 * then stays -1. It returns null when neither attempt gives a stream.
 */
package com.lormero.sns.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class ImageDownloader {
	/**
	 * These two limits are passed to SF1HttpClient.getInstance.
	 */
	public static final int maxCon = 200;
	public static final int maxConPerRoute = 20;

	/**
	 * 下载图片
	 * 
	 * @param url
	 *            图片的url地址
	 * @return 图片的输入流及大小
	 * @throws Exception
	 */
	public static ImgResponse download(String url) throws Exception {
		ImgResponse response = null;
		SF1HttpClient client = SF1HttpClient.getInstance(maxCon,
				maxConPerRoute);
		// A malformed URL throws here, before the try, so it reaches the caller instead of falling
		// back.
		URL u = new URL(url);
		InputStream is = null;
		SF1HttpResponse resp = null;
		int imgSize = -1;
		try {
			resp = client.getPlainURL(u.toURI());
			is = resp.getRespInputStream();
			imgSize = resp.getContentLength();
		} catch (Exception e) {
			is = getIS(url);
		}
		// The first response can exist without yielding a stream, so it is released before
		// returning null.
		if (is == null) {

			if (resp != null) {
				resp.releaseResource();
			}
			return null;
		}

		response = new ImgResponse();
		response.setImgSize(imgSize);
		response.setIs(is);
		return response;
	}

	private static InputStream getIS(String url) throws ClientProtocolException,
			IOException {
		// Creates a new client for each call, with 30-second connect and read timeouts and a
		// browser user-agent string.
		HttpClient client = new DefaultHttpClient(); // 创建一个新的HTTP客户端
		HttpGet get = new HttpGet(url); // 设置要请求的资源
		HttpParams params = get.getParams();
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		params.setParameter(CoreProtocolPNames.USER_AGENT,
				"Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:15.0) Gecko/20100101 Firefox/15.0.1 AlexaToolbar/alxf-2.1");

		HttpResponse resp = client.execute(get); // 执行请求并获取响应信息

		HttpEntity entity = resp.getEntity();
		if (entity != null) {

			return entity.getContent();

		}

		// A response without an entity yields null, and download turns that into a null result.
		return null;

	}

}
