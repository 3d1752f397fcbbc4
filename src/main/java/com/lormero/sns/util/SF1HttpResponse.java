package com.lormero.sns.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Wrapper for http response.
 */
public class SF1HttpResponse {

	private HttpResponse resp;

	private HttpEntity entity;

	/**
	 * constructor method
	 * 
	 * @param resp
	 */
	public SF1HttpResponse(HttpResponse resp) {
		this.resp = resp;
		// resp must not be null; the entity is cached here so releaseResource() can later clear
		// it.
		entity = resp.getEntity();
	}

	/**
	 * get http return code
	 * 
	 * @return http code
	 */
	public int getStatusCode() {
		StatusLine sl = resp.getStatusLine();
		return sl.getStatusCode();
	}

	/**
	 * get response input stream for downloading
	 * 
	 * @return InputStream
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public InputStream getRespInputStream() throws IllegalStateException,
			IOException {
		// Null for responses without a body, such as HEAD or 204.
		if (entity != null) {
			return entity.getContent();
		} else {
			return null;
		}
	}

	/**
	 * get response entity as a string
	 * 
	 * @return entity as a string
	 * @throws ParseException
	 * @throws IOException
	 */
	public String getResponseString() throws ParseException, IOException {
		if (entity != null) {
			// Reads the whole body; afterwards the stream is consumed and cannot be read again.
			return EntityUtils.toString(entity);
		} else {
			return null;
		}
	}

	/**
	 * get mime type of the page
	 * 
	 * @return mime type
	 */
	public String getContentType() {
		if (entity != null) {
			String type = EntityUtils.getContentMimeType(entity);
			return type;
		} else {
			return null;
		}
	}

	public void releaseResource() {
		if (entity != null) {
			try {
				// Drains the body so the connection goes back to the pool; read errors are dropped
				// since the response is being discarded anyway.
				EntityUtils.consume(entity);
			} catch (IOException e) {
			}
			entity = null;
		}
	}

	/**
	 * get the date a page was last modified.
	 * 
	 * @return last modified date
	 */
	public String getLastModifiedDate() {
		Header h = resp.getFirstHeader("Last-Modified");
		if (h != null) {
			return h.getValue();
		}
		return null;
	}

	/**
	 * get content length of the page
	 * 
	 * @return content length of the page
	 */
	public int getContentLength() {
		// Returns -1 when the header is absent, as with chunked responses.
		int length = -1;
		Header h = resp.getFirstHeader("Content-Length");
		if ((h != null) && (h.getValue() != null)) {
			// A non-numeric value throws NumberFormatException, and lengths above
			// Integer.MAX_VALUE also fail to parse.
			length = Integer.valueOf(h.getValue());
		}
		return length;
	}
}
