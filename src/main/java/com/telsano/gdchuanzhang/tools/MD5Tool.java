/*
 * Hashes a string's UTF-8 bytes with MD5 from java.security and returns the digest as lowercase
 * hex.
 */
package com.telsano.gdchuanzhang.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密工具，密码在提交服务器前用它加密
 */
public class MD5Tool {

	/**
	 * @return 字符串UTF-8编码的MD5值，32位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff reads the byte as unsigned, so -1 prints as "ff". %02x keeps
				// the leading zero, so 10 prints as "0a".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
