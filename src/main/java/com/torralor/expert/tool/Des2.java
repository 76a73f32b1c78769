/*
 * Symmetric encryption and decryption of text under a string key through a lazily created
 * singleton. Both public methods return "" on empty input, build a fresh Cipher through getCipher
 * on every call, and convert between UTF-8 text and Base64 without line breaks, so text encoded
 * here decodes with decodeValue under the same key.
 */
package com.torralor.expert.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

//DES加解密（直播内容）
//算法：DES/CBC/PKCS5Padding，密钥为key的UTF-8字节的前8个字节，IV与密钥相同，密文为标准Base64（不换行）
public class Des2 {
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	private static Des2 instance;

	private Des2() {
	}

	public static synchronized Des2 getInstance() {
		if (instance == null) {
			instance = new Des2();
		}
		return instance;
	}

	//解密，data为空（null或""）时返回""
	public String decodeValue(String key, String data) throws Exception {
		if (data == null || data.length() == 0) {
			return "";
		}
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		// A wrong key or altered data surfaces as an exception from doFinal, typically a padding
		// error, rather than as garbled text.
		byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(plain, CHARSET);
	}

	//加密，与decodeValue对应，plain为空（null或""）时返回""
	public String encodeValue(String key, String plain) throws Exception {
		if (plain == null || plain.length() == 0) {
			return "";
		}
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(plain.getBytes(CHARSET));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	//密钥取key的UTF-8字节前8位（不足8位抛出异常），IV与密钥相同
	private Cipher getCipher(int mode, String key) throws Exception {
		// DESKeySpec reads only the first 8 bytes and throws InvalidKeyException when fewer are
		// given; a 10-letter ASCII key uses its first 8.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(CHARSET));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		IvParameterSpec iv = new IvParameterSpec(keySpec.getKey());
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, secretKey, iv);
		return cipher;
	}
}
