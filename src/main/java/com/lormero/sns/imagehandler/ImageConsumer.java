/*
 * Queue consumer that uploads each image URL via ImageHandler with a try count of three.
 */
package com.lormero.sns.imagehandler;

import com.lormero.consumerproducer.AbstractConsumer;

public class ImageConsumer extends AbstractConsumer<String>{
	private int uploadTryTimes=3;

	public void consume(String imgUrl) {
		ImageHandler.getImgName(imgUrl, uploadTryTimes);
	}

}
