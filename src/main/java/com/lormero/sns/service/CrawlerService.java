/*
 * Serves crawl requests over HTTP, treating GET and POST alike and dispatching on requestType. A
 * product request crawls one or more URLs through CrawlUtil, post-processes them with
 * PostProcessor, saves each product's pictures with ImageHandler and returns the first value of
 * each property as JSON. An image request crawls a single image and returns its name with
 * imgServer prefixed. Every unknown, empty or failed request answers {"success":"false"}, and each
 * handler closes the response writer itself.
 */
package com.lormero.sns.service;

import com.lormero.sns.crawler.CrawlUtil;
import com.lormero.sns.imagehandler.ImageHandler;
import com.lormero.sns.log.Log;
import com.lormero.sns.log.Log4jFactory;
import com.lormero.sns.log.LogGroup;
import com.lormero.sns.postprocess.DocInfo;
import com.lormero.sns.postprocess.PostProcessor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONWriter;

/**
 * 实时爬虫服务类<br>
 * 请求参数：<br>
 *      {@code requestType} 请求类型：product（商品）或 image（图片）<br>
 *      {@code urls} 商品请求的URL列表<br>
 *      {@code imageUrl} 图片请求的URL<br>
 * 返回结果：<br>
 * <br>  错误时，如：{'success':'false'}
 * <br>  商品正确时，如：{'success':'true', 'items':[{key1:value1,key2:value2,....,keyn:valuen}, ...]}
 * <br>  图片正确时，如：{'success':'true', 'imageName':'图片地址'}
 */
public class CrawlerService extends HttpServlet {
	/**
	 * Each servlet instance logs to service.log under the directory given by Log.LogPath.
	 */
	LogGroup log = Log4jFactory.getLog(CrawlerService.class, (Log.LogPath + "/service.log"));
	
	// TODO 图片路径的配置问题
	public static String imgServer = "http://img.imagehost.example/image/";
	private static final long serialVersionUID = 1L;
	/**
	 * GET请求
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is forwarded unchanged, so both methods take the same parameters.
		doPost(req, resp);
	}

	/**
	 * 处理请求 <br>
	 * 参数 {@code requestType} 请求类型 <br>
	 * 参数 {@code urls} 商品URL <br>
	 * 参数 {@code imageUrl} 图片 <br>
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		/** UTF-8发送数据 */
		resp.setContentType("application/json");
		// Set before any getWriter call, because the writer's encoding is fixed when it is
		// obtained.
		resp.setCharacterEncoding("utf-8");
		
		String reqType = req.getParameter("requestType");
		// The match ignores case; a missing or unrecognized type falls through to the error reply
		// below.
		if (reqType != null) {
			if( reqType.equalsIgnoreCase("product") ){
				handleProduct(req, resp);
				return;
			}else if( reqType.equalsIgnoreCase("image") ){
				handleImage(req,resp);
				return;
			}
		}
		//未知的请求类型
		PrintWriter pw = resp.getWriter();
		writeErrorJSONToClient(pw);
		pw.close();
	}

	/**
	 * 处理图片请求
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("finally")
	private void handleImage(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String imgUrl = req.getParameter("imageUrl");
		
		PrintWriter pw = resp.getWriter();
		
		log.info("service request image :" + imgUrl);
		
		try {
			//1.图片URL是否为空
			if (imgUrl == null || imgUrl.trim().length() == 0) {
				writeErrorJSONToClient(pw);
				return;
			}
			
			//2.抓取图片文件
			String imgName = CrawlUtil.crawlImage(imgUrl);
			
			//3.图片文件是否抓到
			if (imgName != null) {
				// Example: a crawled name "abc.jpg" becomes imgServer + "abc.jpg/", with a
				// trailing slash.
				imgName = imgServer + imgName + '/';
				writeImgJSONToClient(imgName, pw);
			} else {
				Log.warn("服务器无图片：" + imgUrl);
				writeErrorJSONToClient(pw);
			}
		} finally {
			// Closes the writer on every path, including the early return for an empty URL and any
			// exception from crawlImage.
			pw.close();
		}
	}

	/**
	 * 将图片回应JSON写入客户端
	 * @param imgName
	 * @param writer
	 */
	private void writeImgJSONToClient(String imgName, PrintWriter writer) {
		// Produces {"success":"true","imageName":"..."} by string building.
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"success\":\"true\"," + "\"imageName\":\"");
		sb.append(imgName);
		sb.append("\"}");
		writer.write(sb.toString());
	}
	
	/**
	 * 处理商品请求
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	private void handleProduct(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// Collects every value of a repeated urls parameter; the result is null when the parameter
		// is absent.
		String[] urls = req.getParameterValues("urls");
		
		log.info("service request product :" + Arrays.toString(urls));
		
		if (urls != null) {
			try {
				// Any count other than one, an empty array included, takes the batch path.
				if (urls.length != 1) {
					List<DocInfo> docs = CrawlUtil.crawlProds(urls);
					docs = PostProcessor.process(docs);
					
					if (docs == null || docs.size() == 0) {
						log.error("URL列表抓取失败：" + urls[0]);
					}
					
					//图片处理
					for(int i=0; i<docs.size(); i++){
						// Only the first Picture value is used; split on commas, it may hold
						// several image URLs to save.
						String imgUrl = docs.get(i).getDocPrptValues("Picture").iterator().next();
						
						if (imgUrl == null) {
							continue;
						}

						ImageHandler.saveImgs(imgUrl.split(","));
					}

					writeProdJSONToClient(docs, resp);
				} else {
					DocInfo doc = CrawlUtil.crawlProd(urls[0]);
					doc = PostProcessor.process(doc);
					
					if (doc == null) {
						log.error("URL抓取失败：" + urls[0]);
						// Throwing routes a failed single crawl to the catch block, which writes
						// the error reply.
						throw new Exception("URL抓取失败：" + urls[0]);
					}
					//图片处理
					String imgUrl = doc.getDocPrptValues("Picture").iterator().next();
					if (imgUrl != null) {
						ImageHandler.saveImgs(imgUrl.split(","));
					}

					List<DocInfo> docs = new ArrayList<DocInfo>();
					docs.add(doc);
					
					writeProdJSONToClient(docs, resp);
				}
			} catch (Exception e) {
				// Exceptions from either branch end in the error JSON after being logged.
				log.error("", e);
				PrintWriter pw = resp.getWriter();
				writeErrorJSONToClient(pw);
				pw.close();
			}
		} else {
			PrintWriter pw = resp.getWriter();
			writeErrorJSONToClient(pw);
			pw.close();
		}
	}
	
	/**
	 * 写入商品JSON回应包<br>
	 * 商品爬虫生成的DocInfo的结构为：key为Tag名称，value为该Tag解析出来内容列表，每个Tag只取第一个值<br>
	 * 
	 * 1.没有商品时写入错误回应： </br> <code>{</code> <code>'success':'false'</code>
	 * <code>}</code> </br> 2.商品正确回应的jsonObject为： </br> <code>{</code>
	 * <code>'success':'true',</code> <code>'items':[...]</code> <code>}</code>
	 * @param docs 商品后处理结果列表
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("finally")
	private void writeProdJSONToClient(final List<DocInfo> docs, final HttpServletResponse resp) throws ServletException, IOException {
		PrintWriter pw = resp.getWriter();
		try {
			// An empty or null list answers with the error object instead of an empty items array.
			if (docs == null || docs.size() <= 0) {
				writeErrorJSONToClient(pw);
				return;
			}
			
			StringBuilder sb = new StringBuilder("{");
			sb.append("\"success\":\"true\",\"items\":[");
			
			for (int i = 0; i < docs.size(); i++) {
				sb.append("{");
				DocInfo doc = docs.get(i);
				
				// HostName is removed before serializing, so it is never sent to the client.
				doc.removePrpt("HostName");
				Iterator<String> keys = doc.getDocPrptNamesIte();
				while (keys.hasNext()) {
					String key = keys.next();
					//TODO 可能是Array
					String value = "";
					
					Collection<String> values = doc.getDocPrptValues(key);
					// Only the first value of each property is sent; a property with no values is
					// sent as an empty string.
					if (values.size() > 0) {
						value = values.iterator().next();
					}
					
					// JSONObject.quote adds the surrounding quotes and escapes the key and value.
					sb.append(JSONObject.quote(key));
					sb.append(":").append(JSONObject.quote(value)).append(",");
				}
				// Drops the comma after the last pair before closing the object.
				sb.deleteCharAt(sb.length() - 1);
				sb.append("},");
			}
			
			//去掉最后一个逗号
			sb.deleteCharAt(sb.length() - 1);
			
			// Runs after the comma following the last item is removed, closing the items array and
			// the outer object.
			sb.append("]}");
			pw.print(sb.toString());
		} finally {
			// Closing in finally covers the early error return as well.
			pw.close();
		}
	}
	
	/**
	 * 写入JSON错误回应包<br>
	 * 
	 * 错误的JSON回应包: </br> <code>{</code> <code>'success':'false'</code>
	 * <code>}</code>
	 * 
	 * @param pw Servlet中传入的 {@code printWriter }对象
	 */
	private void writeErrorJSONToClient(PrintWriter pw) {
		try {
			// Builds {"success":"false"}; if JSON building throws, the exception is logged and
			// nothing is written.
			JSONWriter writer = new JSONStringer().object();
			writer.key("success");
			writer.value("false");
			writer.endObject();
			String rst = writer.toString();

			pw.print(rst);
		} catch (JSONException e) {
			log.error("",e);
		}
	}
}
