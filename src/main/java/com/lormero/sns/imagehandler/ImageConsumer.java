package com.lormero.sns.imagehandler;

import com.lormero.consumerproducer.AbstractConsumer;

public class ImageConsumer extends AbstractConsumer<String>{
	/**
	 * Shared by all worker threads, so this instance must not hold per-item state.
	 */
	private int updateTryTimes=3;

	public void consume(String imgUrl) {
		ImageHandler.getImgName(imgUrl, updateTryTimes);
	}

}
