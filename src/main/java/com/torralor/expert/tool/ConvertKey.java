/*
 * Converts keys between their hex-encoded transport form and their plain form through a lazily
 * created singleton whose methods keep no state.
 */
package com.torralor.expert.tool;

//密钥转换：真密钥与假密钥（在网络上传递的密钥）之间的可逆转换，服务器端使用相同规则
//规则：真密钥每个字符的编码（0~255）与0x5A异或，转为2位小写十六进制，依次拼接即为假密钥；反之即为真密钥
public class ConvertKey {
	private static final int MASK = 0x5A;
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static ConvertKey instance;

	private ConvertKey() {
	}

	public static synchronized ConvertKey getInstance() {
		if (instance == null) {
			instance = new ConvertKey();
		}
		return instance;
	}

	//假密钥转真密钥：去掉首尾空白后每2位十六进制（大小写均可）为一个字符，与0x5A异或还原
	public String getTrueKey(String falseKey) throws Exception {
		// A null falseKey throws NullPointerException here, before any format check.
		String s = falseKey.trim();
		// Odd lengths are rejected because every character needs exactly two hex digits.
		if (s.length() == 0 || s.length() % 2 != 0) {
			throw new IllegalArgumentException("非法的密钥：" + falseKey);
		}
		char[] keys = new char[s.length() / 2];
		for (int i = 0; i < keys.length; i++) {
			int high = Character.digit(s.charAt(i * 2), 16);
			int low = Character.digit(s.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("非法的密钥：" + falseKey);
			}
			// Example: the pair "1b" gives 0x1B, and 0x1B ^ 0x5A = 0x41, the character 'A'.
			keys[i] = (char) (((high << 4) | low) ^ MASK);
		}
		return new String(keys);
	}

	//真密钥转假密钥：每个字符的编码与0x5A异或后转为2位小写十六进制（只支持编码0~255的字符）
	public String getFalseKey(String trueKey) throws Exception {
		if (trueKey.length() == 0) {
			throw new IllegalArgumentException("密钥为空");
		}
		StringBuilder sb = new StringBuilder(trueKey.length() * 2);
		for (int i = 0; i < trueKey.length(); i++) {
			char c = trueKey.charAt(i);
			// Above 0xFF the XOR result would not fit in two hex digits and HEX[v >> 4] would
			// index past the table.
			if (c > 0xFF) {
				throw new IllegalArgumentException("不支持的密钥字符：" + c);
			}
			int v = c ^ MASK;
			sb.append(HEX[v >> 4]).append(HEX[v & 0x0F]);
		}
		return sb.toString();
	}
}
