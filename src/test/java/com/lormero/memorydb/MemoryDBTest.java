/*
 * Checks that MemoryDB values persist in files across instances on the same directory, and that a
 * full MemoryCache evicts the entry read least.
 */
package com.lormero.memorydb;

import static org.junit.Assert.*;

import com.lormero.sns.util.MemoryCache;

import java.nio.file.Files;

import org.junit.Test;

/**
 * 图片库的文件存储与MemoryCache的淘汰规则
 */
public class MemoryDBTest {
	@Test
	public void keepsWhatWasAddedAcrossReopening() throws Exception {
		String dir = Files.createTempDirectory("memdb").toString();
		MemoryDB db = new MemoryDB(dir, "images", 10);
		db.openDB();
		db.add("http://a/1.png", "name1");
		assertEquals("name1", db.get("http://a/1.png"));
		db.closeDB();

		// A new instance starts with an empty cache, so this read has to come from the file.
		MemoryDB reopened = new MemoryDB(dir, "images", 10);
		reopened.openDB();
		assertEquals("name1", reopened.get("http://a/1.png"));
		assertNull(reopened.get("http://a/2.png"));
	}

	@Test
	public void fullCacheEvictsTheLeastVisited() {
		MemoryCache cache = new MemoryCache(2);
		cache.addCachedObject("a", "A");
		cache.addCachedObject("b", "B");
		// Reading a leaves b as the entry read least, so adding c beyond capacity 2 evicts b.
		cache.getCachedObject("a");
		cache.addCachedObject("c", "C");
		assertNull(cache.getCachedObject("b"));
		assertEquals("A", cache.getCachedObject("a"));
		assertEquals("C", cache.getCachedObject("c"));

		// Adding an existing key again replaces its value and does not evict a.
		cache.addCachedObject("c", "C2");
		assertEquals("C2", cache.getCachedObject("c"));
		assertEquals("A", cache.getCachedObject("a"));
	}
}
