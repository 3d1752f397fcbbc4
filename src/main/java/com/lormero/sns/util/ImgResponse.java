/*
 * Pairs an input stream with an integer size, both set and read through plain accessors that do no
 * checking.
 */
package com.lormero.sns.util;

import java.io.InputStream;

/**
 * class to hold downloading results.
 */
class ImgResponse {
	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}

	public Integer getImgSize() {
		return imgSize;
	}

	public void setImgSize(Integer imgSize) {
		this.imgSize = imgSize;
	}

	InputStream is;

	/**
	 * Boxed Integer, so it is null until set, and unboxing an unset value throws.
	 */
	Integer imgSize;
}
