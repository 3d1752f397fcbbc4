/*
 * Fetches one product from an HTTP item API and flattens the JSON item into a map keyed by Const
 * names; the API's base URL is read once from taobao-api.properties on the classpath.
 * fetchProdInfoByFileds takes the id query parameter from the product URL and calls requestItem up
 * to retryTimes+1 times. It then copies the URL, title, price, pictures, category path and
 * attributes into the map and leaves out empty values. requestItem sends a GET with the id and the
 * comma-joined fields, and turns a 404 into null.
 */
package com.lormero.taobao;

import com.lormero.sns.log.Log;
import com.lormero.sns.util.Const;
import com.lormero.taobao.product.ProductFileds;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过商品接口(taobao-api.properties中的itemApiUrl)取商品信息
 */
public class TaobaoProdFetcher {
	private static String itemApiUrl;

	static {
		Properties p = new Properties();
		// If the file is missing or cannot be read, the error is logged and itemApiUrl stays null.
		try (InputStream in = TaobaoProdFetcher.class.getResourceAsStream("/taobao-api.properties")) {
			p.load(in);
		} catch (Exception e) {
			Log.error("taobao-api.properties读取失败", e);
		}
		itemApiUrl = p.getProperty("itemApiUrl");
	}

	/**
	 * 取商品信息
	 * 
	 * @param url 商品URL，商品id取自其参数id
	 * @param fields 请求的字段
	 * @param retryTimes 请求失败后的重试次数，0为不重试
	 * @return Url、Title、Price、Picture、Category、Attribute；没有id或商品不存在时为null
	 */
	public static HashMap<String, String> fetchProdInfoByFileds(String url, List<String> fields, int retryTimes)
			throws Exception {
		String id = null;
		// When the URL repeats id, the last value wins.
		for (NameValuePair pair : URLEncodedUtils.parse(new URIBuilder(url).build(), "UTF-8")) {
			if ("id".equals(pair.getName()))
				id = pair.getValue();
		}
		// A blank id returns null without any request.
		if (id == null || id.trim().length() == 0)
			return null;
		JSONObject item = null;
		// The bound i <= retryTimes gives retryTimes+1 attempts, so 2 means three. A call that
		// returns breaks out at once, even with null for a missing product.
		for (int i = 0; i <= retryTimes; i++) {
			try {
				item = requestItem(id.trim(), fields);
				break;
			} catch (Exception e) {
				Log.warn("商品接口请求失败：" + url, e);
			}
		}
		// Null here covers a missing product, an empty item object and every attempt failing,
		// because failures are only logged.
		if (item == null || item.length() == 0)
			return null;

		HashMap<String, String> rst = new HashMap<String, String>();
		// URL is always set, falling back to the input URL when the item has no detail URL.
		rst.put(Const.URL, item.optString(ProductFileds.DETAIL_URL, url));
		putIfHas(rst, Const.TITLE, item.optString(ProductFileds.TITLE, null));
		putIfHas(rst, Const.PRICE, item.optString(ProductFileds.PRICE, null));
		// The main picture comes first, then each gallery image, separated by commas: main p0 with
		// images p1 and p2 gives p0,p1,p2. Without a main picture, the list starts with the first
		// image.
		StringBuilder pics = new StringBuilder(item.optString(ProductFileds.PIC_URL, ""));
		JSONArray imgs = item.optJSONArray(ProductFileds.ITEM_IMG);
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			if (pics.length() > 0)
				pics.append(",");
			pics.append(imgs.getString(i));
		}
		putIfHas(rst, Const.PICTURE, pics.toString());
		// The category path entries are joined with CAT_DELIMITER; toArray into String[] needs
		// every entry to be a string.
		JSONArray cats = item.optJSONArray(ProductFileds.CATEGORY);
		if (cats != null)
			putIfHas(rst, Const.CATEGORY, String.join(Const.CAT_DELIMITER, cats.toList().toArray(new String[0])));
		JSONArray props = item.optJSONArray(ProductFileds.PROPS);
		StringBuilder attrs = new StringBuilder();
		for (int i = 0; props != null && i < props.length(); i++) {
			JSONObject prop = props.getJSONObject(i);
			if (attrs.length() > 0)
				attrs.append(Const.ATTR_DELIMITER);
			// Each property becomes name, ATTR_NAME_DELIMITER, value, with ATTR_DELIMITER between
			// properties; getString throws when a property lacks name or value.
			attrs.append(prop.getString("name")).append(Const.ATTR_NAME_DELIMITER).append(prop.getString("value"));
		}
		putIfHas(rst, Const.ATTRIBUTE, attrs.toString());
		return rst;
	}

	/**
	 * 商品不存在时为null
	 */
	private static JSONObject requestItem(String id, List<String> fields) throws Exception {
		// The fields are joined with commas into a single fields parameter next to id.
		HttpGet get = new HttpGet(new URIBuilder(itemApiUrl).addParameter("id", id)
				.addParameter("fields", String.join(",", fields)).build());
		// Five seconds to connect and ten seconds of silence while reading; a timeout throws and
		// counts as one failed attempt.
		get.setConfig(RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(10000).build());
		// A new client is made for each call and closed together with the response.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse resp = client.execute(get)) {
			// The body is read before the status is checked, so the entity is consumed in every
			// case.
			String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
			if (resp.getStatusLine().getStatusCode() == 404)
				return null;
			if (resp.getStatusLine().getStatusCode() != 200)
				throw new Exception("商品接口返回" + resp.getStatusLine());
			// Invalid JSON throws, and a body without an object under item gives null.
			return new JSONObject(body).optJSONObject("item");
		}
	}

	/**
	 * Null and empty strings are skipped, so absent fields are left out of the map instead of
	 * being stored empty.
	 */
	private static void putIfHas(HashMap<String, String> rst, String key, String value) {
		if (value != null && value.length() > 0)
			rst.put(key, value);
	}
}
