/*
 * Runs one image download on a daemon thread so the caller can wait with a time limit, then read
 * the stream and size. Both stay null and -1 if the download failed or has not finished.
 */
package com.lormero.sns.util;

import java.io.InputStream;

class ImageDownThread extends Thread {
	InputStream is = null;
	String url;
	int imgSize = -1;

	public ImageDownThread(String url) {
		this.url = url;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// A null result makes getIs throw, which is caught here and leaves both fields unset.
			ImgResponse response = ImageDownloader.download(url);
			is = response.getIs();
			imgSize = response.getImgSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public InputStream getValue() {
		return is;
	}

	public int getImgSizeFromHead() {
		return imgSize;
	}


}
