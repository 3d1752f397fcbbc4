/*
 * Tests saving and deleting images through ImageServer against the server that ImageSite starts,
 * ImageDownloader's fallback for a slow download, and ImageChecker's header checks. startSite runs
 * once before all tests and fills the shared static ip and port that each save and delete call
 * uses.
 */
package com.lormero.sns.util;

import static org.junit.Assert.*;

import com.lormero.sns.ImageSite;
import com.lormero.sns.imagehandler.ImageChecker;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ImageServer对图片仓储server的调用，以及图片类型检查
 */
public class ImageServerTest {
	static String ip;
	static int port;

	@BeforeClass
	public static void startSite() throws Exception {
		ImageSite.start();
		ip = ImageSite.imgServerIP;
		port = ImageSite.imgServerPort;
	}

	@Test
	public void savesByUrlFileAndStreamAndDeletes() throws Exception {
		String name = ImageServer.save(ImageSite.base + "/img.png", 1, ip, port);
		assertNotNull(name);
		// The file and stream saves must return the same name as the URL save, so identical image
		// bytes map to one stored name.
		ImageServer.ImageBean bean = ImageServer.save(new File("stubs/itemapi/pic/1001.png"), ip, port);
		assertEquals(name, bean.getImageName());
		assertNull(bean.getImageMessage());
		bean = ImageServer.save(new ByteArrayInputStream(ImageSite.png), ip, port);
		assertEquals(name, bean.getImageName());

		assertTrue(ImageServer.delete(name, ip, port));
		// A second delete of that name must return false, so delete reports whether anything was
		// removed.
		assertFalse(ImageServer.delete(name, ip, port));
	}

	@Test
	public void refusesNonImagesAndDownloadsOfUnknownLength() throws Exception {
		assertNull(ImageServer.save(ImageSite.base + "/text", 1, ip, port));
		assertNull(ImageServer.save(ImageSite.base + "/chunked.png", 1, ip, port));
		assertNull(ImageServer.save(ImageSite.base + "/img.png", 0, ip, port));
		assertNull(ImageServer.save(" ", 1, ip, port));
		// The stream form returns a bean even on failure, with no name and message "imageError",
		// rather than null.
		ImageServer.ImageBean bean = ImageServer.save(new ByteArrayInputStream("hello".getBytes()), ip, port);
		assertNull(bean.getImageName());
		assertEquals("imageError", bean.getImageMessage());
	}

	@Test
	public void slowDownloadFallsBackToThePlainClient() throws Exception {
		ImgResponse rsp = ImageDownloader.download(ImageSite.base + "/slow.png");
		// The fallback reports size -1 but still yields the full image bytes.
		assertEquals(-1, rsp.getImgSize().intValue());
		assertArrayEquals(ImageSite.png, rsp.getIs().readAllBytes());
	}

	@Test
	public void uploadToAServerThatIsNotThereGivesNoName() throws Exception {
		ImageServer.ImageBean bean = ImageServer.save(new ByteArrayInputStream(ImageSite.png), "localhost", 1);
		assertNull(bean.getImageName());
		assertEquals("saveImgError", bean.getImageMessage());
	}

	@Test
	public void checksImageTypesByTheirHeaders() throws Exception {
		assertTrue(ImageChecker.checkImageTypeVailable(ImageSite.png));
		assertTrue(ImageChecker.checkImageTypeVailable("GIF89a....".getBytes()));
		assertTrue(ImageChecker.checkImageTypeVailable("BM........".getBytes()));
		// A 12-byte buffer opening FF D8 is rejected until bytes 10 and 11 are FF D9, so a JPEG
		// needs both start and end markers.
		byte[] jpeg = new byte[12];
		jpeg[0] = (byte) 0xFF;
		jpeg[1] = (byte) 0xD8;
		assertFalse(ImageChecker.checkImageTypeVailable(jpeg));
		jpeg[10] = (byte) 0xFF;
		jpeg[11] = (byte) 0xD9;
		assertTrue(ImageChecker.checkImageTypeVailable(jpeg));
		// Bare "GIF89a" fails while the padded form passed, so a header alone is too short.
		assertFalse(ImageChecker.checkImageTypeVailable("GIF89a".getBytes()));
		assertFalse(ImageChecker.checkImageTypeVailable("hello world".getBytes()));

		assertTrue(ImageChecker.isImage(new ByteArrayInputStream(ImageSite.png)));
		assertFalse(ImageChecker.isImage(new ByteArrayInputStream("hello world".getBytes())));
	}
}
