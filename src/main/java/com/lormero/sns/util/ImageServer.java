/*
 * Uploads image bytes to a remote image server over MessagePack-RPC, and deletes them from it. The
 * bytes come from a URL, a caller's stream or a file. URL images are downloaded on a helper thread
 * with a 4-second wait, checked, matched against their size and retried. Stream and file images
 * are validated with ImageIO, and the outcome is reported in an ImageBean. Each RPC opens its own
 * client on the shared default event loop, which shutdown stops.
 */
package com.lormero.sns.util;

import com.lormero.sns.imagehandler.ImageChecker;
import com.lormero.sns.log.Log;
import com.mysql.jdbc.StringUtils;
import com.sun.imageio.plugins.bmp.BMPImageReader;
import com.sun.imageio.plugins.gif.GIFImageReader;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;
import com.sun.imageio.plugins.png.PNGImageReader;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.msgpack.MessagePack;
import org.msgpack.MessagePackObject;
import org.msgpack.rpc.Client;
import org.msgpack.rpc.loop.EventLoop;
import org.msgpack.template.JavassistTemplateBuilder;

public class ImageServer 

{
	static {
		// Gives the template builder the context class loader, then registers both RPC payload
		// classes; this runs once, before any method here.
		JavassistTemplateBuilder.addClassLoader(Thread.currentThread()
				.getContextClassLoader());
		MessagePack.register(ImageData.class);
		MessagePack.register(ImageDelete.class);
	}

	public static class ImageData {

		/**
		 * These fields are serialized as the upload request: imgBytes carries the image, and
		 * isSuccess and type are refilled from the reply.
		 */
		public boolean isSuccess;
		public int type = 1;
		public byte[] imgBytes;

		/**
		 * Expects a reply array of exactly [boolean, integer, raw]; any other shape returns null
		 * and leaves the fields unchanged. On a match it returns the third element as the stored
		 * image name.
		 */
		public String unPackObject(MessagePackObject ob) throws IOException {
			MessagePackObject[] objs = ob.asArray();
			if (objs.length != 3)
				return null;

			if (objs[0].isBooleanType() && objs[1].isIntegerType()
					&& objs[2].isRawType()) {
				isSuccess = objs[0].asBoolean();
				type = objs[1].asInt();
				String fileSha = objs[2].asString();
				return fileSha;
			}
			return null;
		}
	}

	public static class ImageDelete {
		public boolean success;
		public String imgfile;

		/**
		 * Expects a reply array of exactly [boolean, raw]; it returns the server's success flag,
		 * or false for any other shape.
		 */
		public boolean unPackObject(MessagePackObject ob) throws IOException {
			MessagePackObject[] objects = ob.asArray();
			if (objects.length != 2)
				return false;
			if (objects[0].isBooleanType() && objects[1].isRawType()) {
				success = objects[0].asBoolean();
				imgfile = objects[1].asString();
				return success;
			} else
				return false;
		}
	}

	public static String save(String url,int uploadTryTimes,String ip,int port) throws Exception {
		if (url==null || url.trim().length() == 0 || uploadTryTimes<1) {
			return null;
		}
		ImageDownThread imageDownThread = new ImageDownThread(url);
		imageDownThread.start();
		// Waits at most 4 seconds. A slower download leaves the stream null, so the method returns
		// null while the daemon thread may still be running.
		imageDownThread.join(4000);
		InputStream is = imageDownThread.getValue();
		int imgSize = imageDownThread.getImgSizeFromHead();
		if (is == null) {
			Log.debug("读取淘宝图片失败！" + url);
			return null;
		}
		ImageData imgData = new ImageData();

		BufferedInputStream bis = new BufferedInputStream(is);
		// Marks with an unbounded read limit so that the bytes ImageChecker consumes can be
		// replayed by reset below.
		bis.mark(Integer.MAX_VALUE);
		
		boolean isImage = ImageChecker.isImage(bis);
		if (!isImage) {
			bis.close();
			is.close();
			return null;
		}

		bis.reset();
		imgData.imgBytes = readImgContent(bis);
		is.close();
		// The number of bytes read must equal the size from the download response; a fallback
		// download reports -1, so it never matches.
		if (imgData.imgBytes.length != imgSize) {
			return null;
		}

		String imgName = sendImgToServer(imgData,ip,port);
		// uploadTryTimes counts every attempt. With a value of 3, the server is called at most
		// three times, 100 ms apart, stopping at the first non-blank name.
		while (StringUtils.isEmptyOrWhitespaceOnly(imgName)
				&& uploadTryTimes > 1) {
			Thread.sleep(100);
			imgName = sendImgToServer(imgData,ip,port);
			uploadTryTimes--;
		}

		return imgName;
	}


	/**
	 * Reads the whole stream into a buffer of imgSizeLimit bytes in 2048-byte chunks, then copies
	 * out exactly the bytes read. A stream longer than 2097152 bytes makes put throw
	 * BufferOverflowException. isClose decides whether the stream is closed, which lets
	 * save(InputStream) leave the caller's stream open.
	 */
	private static byte[] readImgContent(BufferedInputStream is,
			boolean isClose) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(imgSizeLimit);
		int length = 0;
		int totalLength = 0;
		try {
			byte[] temp = new byte[2048];
			length = is.read(temp);
			while (length > -1) {
				buffer.put(temp, 0, length);
				totalLength += length;
				length = is.read(temp);
			}
		} finally {
			if (isClose) {
				is.close();
			}
		}
		byte[] rst = new byte[totalLength];
		for (int i = 0; i < totalLength; i++) {
			rst[i] = buffer.get(i);
		}
		return rst;
	}

	

	/**
	 * Reads the same way as the overload above, but always closes the stream.
	 */
	private static byte[] readImgContent(BufferedInputStream is)
			throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(imgSizeLimit);
		int length = 0;
		int totalLength = 0;
		try {
			byte[] temp = new byte[2048];
			length = is.read(temp);
			while (length > -1) {
				buffer.put(temp, 0, length);
				totalLength += length;
				length = is.read(temp);
			}
		} finally {
			is.close();
		}
		byte[] rst = new byte[totalLength];
		for (int i = 0; i < totalLength; i++) {
			rst[i] = buffer.get(i);
		}
		return rst;
	}

	
	/**
	 * Opens a fresh client for each upload and always closes it. It returns the name from the
	 * reply only when the reply unpacked and reported success. Any exception is printed and gives
	 * null, which the retry loop in save treats as a failure.
	 */
	private static String sendImgToServer(ImageData imgData,String ip,int port) {
		EventLoop loop = EventLoop.defaultEventLoop();
		
		Client client = null;
		try {
			client = new Client(ip, port, loop);
			MessagePackObject rsp = client.callApply("upload_image",new Object[] { imgData });
			String ret = imgData.unPackObject(rsp);
			if (ret == null || !imgData.isSuccess)
				return null;
			else
				return ret;

		} catch (Exception e) {
			System.out.println("upload exception in [ip:port] " + ip + ":"
					+ port);
			e.printStackTrace();
			return null;
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	/**
	 * This is the capacity of each read buffer: 2 MiB.
	 */
	protected static int imgSizeLimit = 2097152;

	/**
	 * 将输入流中的图片存到图片服务器
	 * 
	 * @param inputStream
	 * @param ip
	 * @param port
	 * @return
	 * @throws Exception
	 */
	public static ImageBean save(InputStream inputStream,String ip,int port)throws Exception 
			{
		// If checkImage fails, imageName stays null and imageMessage is imageError; if the upload
		// fails, the message is saveImgError. On success only imageName is set.
		ImageBean  imageBean=new ImageBean();
		String imgName = null;
		BufferedInputStream is = new BufferedInputStream(inputStream);
		ImageData imgData = new ImageData();
		// The caller's stream is read to its end but not closed.
		imgData.imgBytes = readImgContent(is,false);
		boolean  b=checkImage( imgData.imgBytes);
		if(b){
				 imgName = sendImgToServer(imgData,ip,port);
				if(imgName==null||"".equals(imgName)){
					imageBean.setImageMessage("saveImgError");
				}
		
		}else{
			imageBean.setImageMessage("imageError");
		}
		imageBean.setImageName(imgName);
		 return imageBean;
	}

	/**
	 * 将图片文件存到图片服务器
	 * 
	 * @param imgFile
	 * @param ip
	 * @param port
	 * @return
	 * @throws Exception
	 */
	public static ImageBean save(File  imgFile,String ip,int port)throws Exception 
			{
		ImageBean  imageBean=new ImageBean();
		BufferedInputStream is = null;
		String imgName = null;
		// A null file gives null rather than an ImageBean.
		if(imgFile==null){
			return null;
		}
		try {
			is = new BufferedInputStream(new FileInputStream(imgFile));
			ImageData imgData = new ImageData();
			imgData.imgBytes = readImgContent(is);
			boolean  b=checkImage( imgData.imgBytes);
			if(b){
					 imgName = sendImgToServer(imgData,ip,port);
					if(imgName==null||"".equals(imgName)){
						imageBean.setImageMessage("saveImgError");
					}
			
			}else{
				imageBean.setImageMessage("imageError");
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		imageBean.setImageName(imgName);
		 return imageBean;
	}
	
	/**
	 * 校验图片格式
	 * @param imageByte
	 * @return true 图片格式正确，false图片格式不对
	 */
	private static boolean  checkImage(byte[] imageByte) {
		try {
			// Decodes the bytes fully first; data ImageIO cannot decode, or that decodes to an
			// empty image, fails.
			int byteCount = imageByte.length;
			ByteArrayInputStream bais = new ByteArrayInputStream(imageByte, 0, byteCount);

			BufferedImage img = ImageIO.read(bais);
			if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
				bais.close();
				return false;
			}
			bais.close();

			bais = new ByteArrayInputStream(imageByte, 0, byteCount);
			MemoryCacheImageInputStream mcis = new MemoryCacheImageInputStream(
					bais);

			// Then asks ImageIO which readers claim the data; if no reader does, the check fails.
			Iterator<ImageReader> itr = ImageIO.getImageReaders(mcis);
			if (!itr.hasNext()) {
				return false;
			}
			while (itr.hasNext()) {
				ImageReader reader = itr.next();
				// For JPEG, the last two bytes must be the FF D9 end-of-image marker, so a
				// truncated JPEG is rejected even if it decoded. GIF, PNG and BMP pass with no
				// further check. Other readers are skipped, and the method still returns true.
				if (reader instanceof JPEGImageReader) {
					byte[] tmp = new byte[2];
					tmp[0] = imageByte[byteCount - 2];
					tmp[1] = imageByte[byteCount - 1];
					if (!checkJPEGFormat(tmp)) {
						return false;
					}
					break;
				} else if (reader instanceof GIFImageReader
						|| reader instanceof PNGImageReader
						|| reader instanceof BMPImageReader) {
					break;
				}
			}
			mcis.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean checkJPEGFormat(byte[] b) {
		if ((b[0] != (byte) 0xFF) || (b[1] != (byte) 0xD9)) {
			return false;
		}
		return true;
	}

	/**
	 * Manual check: uploads a local file through the stream overload and prints available() before
	 * and after, which shows the stream is consumed but still open. It then copies whatever is
	 * left into a second file and deletes the uploaded image if one was stored.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File("/home/user/图片/sq.jpg");
		InputStream  inputStream=new FileInputStream(file);
		String ip = "10.10.1.202";
		int port = 18821;
		
		System.out.println("close before:"+inputStream.available());
		ImageBean  a=ImageServer.save(inputStream, ip, port);
		System.out.println("close after:"+inputStream.available());
		
		File file2 = new File("/home/user/图片/sq2.jpg");
		OutputStream out = new FileOutputStream(file2);
		
			BufferedInputStream is = new BufferedInputStream(inputStream);
			
			byte[] bytes = readImgContent(is,false);
			out.write(bytes);
			out.flush();
			out.close();
			
			if(a==null){
				System.out.println("为空");
			}else{
			System.out.println("imageName:"+a.getImageName());
			}
			System.out.println(a.getImageName());
			if(a.getImageName()!=null){
				boolean b = delete(a.getImageName(), ip, port);
				System.out.println(b);
			}
		

	}

	/**
	 * 从图片服务器删除图片
	 * 
	 * @param imgName
	 * @param ip
	 * @param port
	 * @return
	 * @throws Exception
	 */
	public static boolean delete(String imgName, String ip, int port)
			throws Exception {
		// Unlike the upload path, a failure to create the client or to make the call propagates to
		// the caller.
		EventLoop loop = EventLoop.defaultEventLoop();
		Client client = new Client(ip, port, loop);
		try {
			ImageDelete deleteObj = new ImageDelete();
			deleteObj.imgfile = imgName;
			MessagePackObject objects = client.callApply("delete_image",
					new Object[] { deleteObj });
			boolean ret = deleteObj.unPackObject(objects);
			return ret;
		} finally {
			client.close();
		}
	}
	/**
	 * Stops the default event loop that every client created here uses.
	 */
	public static void shutdown() {
		EventLoop.defaultEventLoop().shutdown();
	}

	/**
	 * Returned by the stream and file uploads: the stored image name, or a message saying why
	 * there is none.
	 */
	public static class ImageBean {
		private String imageName;
		private String imageMessage;

		public String getImageName() {
			return imageName;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

		public String getImageMessage() {
			return imageMessage;
		}

		public void setImageMessage(String imageMessage) {
			this.imageMessage = imageMessage;
		}
	}
	
}
