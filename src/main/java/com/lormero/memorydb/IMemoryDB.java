/*
 * A string-to-string key-value store with explicit open and close steps; every operation may throw
 * any exception.
 */
package com.lormero.memorydb;

/**
 * 键值数据库：字符串键到字符串值
 */
public interface IMemoryDB {
	void add(String key, String value) throws Exception;

	String get(String key) throws Exception;

	void openDB() throws Exception;

	void closeDB() throws Exception;
}
