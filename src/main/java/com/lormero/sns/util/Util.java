/*
 * Computes the MD5 digest of a string's UTF-8 bytes as hex.
 */
package com.lormero.sns.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Util {
	/**
	 * 文本的MD5，32位小写十六进制
	 */
	public static String md5Encoding(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger drops leading zero digits, so %032x pads back to 32 characters; signum 1
		// keeps the value positive.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
