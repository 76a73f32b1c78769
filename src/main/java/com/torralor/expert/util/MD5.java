/*
 * Hashes a string's UTF-8 bytes with MessageDigest and spells the 16-byte digest as 32 lowercase
 * hex digits, high nibble first for each byte.
 */
package com.torralor.expert.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f' };

	/**
	 * 计算字符串（UTF-8）的MD5值，返回32位小写十六进制字符串（与PHP的md5()一致）
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask strips sign extension: byte 0xAB is -85, which shifts right to -6, and
				// -6 & 0x0f is 10, which picks 'a'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5为Java平台必须支持的算法，不会发生
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// UTF-8为Java平台必须支持的编码，不会发生
			throw new IllegalStateException(e);
		}
	}
}
