/*
 * Reads driver, url, user and password from an XML file with dom4j, initialises
 * DBConnectionFactory with them and returns the factory's shared connection; no pool is built.
 */
package com.lormero.fileserver.util.db.mysql;

import java.io.File;
import java.sql.Connection;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取DB-mySql.xml(driver, url, user, password)并初始化DBConnectionFactory
 */
public class DBConnection {
	public Connection getConnectionPool(String xmlPath) throws Exception {
		SAXReader reader = new SAXReader();
		Element e = reader.read(new File(xmlPath)).getRootElement();
		// The password is read untrimmed, unlike the other three, so any surrounding whitespace is
		// kept.
		DBConnectionFactory.init(e.elementTextTrim("driver"), e.elementTextTrim("url"),
				e.elementTextTrim("user"), e.elementText("password"));
		return DBConnectionFactory.getConnection();
	}
}
