/*
 * Stores each value in its own file under dir/name, named by the MD5 hex of its key, and keeps
 * written and read values in a MemoryCache of the given size. openDB must run first to create the
 * directory. closeDB does nothing, so a new instance on the same directory sees what earlier ones
 * wrote.
 */
package com.lormero.memorydb;

import com.lormero.sns.util.MemoryCache;
import com.lormero.sns.util.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件存储的键值数据库：每个键一个文件(dir/name/键的MD5)，读取经过MemoryCache
 */
public class MemoryDB implements IMemoryDB {
	private final File dbDir;
	private final MemoryCache cache;

	public MemoryDB(String dir, String name, int cacheSize) {
		dbDir = new File(dir, name);
		cache = new MemoryCache(cacheSize);
	}

	public synchronized void add(String key, String value) throws Exception {
		// The file is written before the cache is updated, so a failed write leaves nothing cached
		// that is not on disk.
		Files.write(new File(dbDir, Util.md5Encoding(key)).toPath(), value.getBytes(StandardCharsets.UTF_8));
		cache.addCachedObject(key, value);
	}

	public String get(String key) throws Exception {
		String value = (String) cache.getCachedObject(key);
		if (value != null)
			return value;
		File f = new File(dbDir, Util.md5Encoding(key));
		// Without a file there is no value, so null is returned and nothing is cached.
		if (!f.isFile())
			return null;
		value = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		cache.addCachedObject(key, value);
		return value;
	}

	public void openDB() throws Exception {
		if (!dbDir.isDirectory() && !dbDir.mkdirs())
			throw new Exception("can not create db dir:" + dbDir);
	}

	public void closeDB() throws Exception {
	}
}
