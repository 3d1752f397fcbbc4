/*
 * Resolves image URLs to stored names: getImgName checks the URL-to-name DB, uploads misses to the
 * image server and records successes, while saveImg queues URLs for a lazily started worker pool
 * running the same lookup.
 */
package com.lormero.sns.imagehandler;

import com.lormero.consumerproducer.ConsumerProducer;
import com.lormero.sns.log.Log;
import com.lormero.sns.util.ImageServer;

public class ImageHandler {
	private static ConsumerProducer<String> imgDownloader;
	private static int threadNum=50;
	/**
	 * Created at class load, which opens the DB before any method runs.
	 */
	private static ImageDB imgDB=new ImageDB();
	/**
	 * 图片仓储server的地址，来自crawlers.xml
	 */
	public static String imgServerIP="127.0.0.1";
	public static int imgServerPort=18821;
	

	public static void saveImg(String imgUrl)throws Exception{
		if(imgDownloader==null)
			init();
		imgDownloader.addStuff(imgUrl);
	}
	
	public static void saveImgs(String[] imgUrls)throws Exception{
		for(String imgUrl:imgUrls)
			saveImg(imgUrl);
	}

	/**
	 * The recheck under synchronization lets concurrent first callers start only one pool; every
	 * slot shares a single consumer instance.
	 */
	private synchronized static void init(){
		if(imgDownloader!=null)
			return;
		ImageConsumer consumer=new ImageConsumer();
		ImageConsumer[] consumers=new ImageConsumer[threadNum];
		for(int i=0;i<threadNum;i++)
			consumers[i]=consumer;
		imgDownloader=new ConsumerProducer<String>(threadNum, consumers);
		imgDownloader.start();
	}
	
	public static String getImgName(String imgUrl,int uploadTryTimes)
	{
		String name=imgDB.get(imgUrl);
		if(name!=null)
			return name;
		try{
			name=ImageServer.save(imgUrl, uploadTryTimes, imgServerIP, imgServerPort);
			if(name!=null){
					imgDB.save(imgUrl, name);
					Log.info("save img "+imgUrl+" name:"+name);
				}else
					Log.warn("图片上传失败！"+imgUrl);
			}catch(Exception e){
				Log.error("save img error:"+imgUrl,e);
		}
		// Null means the upload failed or threw; nothing is cached then, so a later call retries.
		return name;
	}
	
	/**
	 * Only affects a pool not yet started; zero or negative values are ignored.
	 */
	public static void setDownloadThreadNum(int num){
		if(num>0)
			threadNum=num;
	}
	
	public static void closeImgDB(){
		imgDB.closeDB();
	}
}
