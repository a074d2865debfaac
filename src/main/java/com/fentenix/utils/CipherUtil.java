/*
 * Decrypts bytes with AES in ECB mode with PKCS5 padding under a caller-supplied key. getKey
 * exposes the built-in key text.
 */
package com.fentenix.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付服务器应答的对称加密：AES/ECB/PKCS5Padding，16 字节密钥
 */
public class CipherUtil {
	public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String KEY = "fTnX0nePay#2016k";

	public static String getKey() {
		return KEY;
	}

	/**
	 * Creates a new Cipher on each call, so no state is shared. A key length AES does not accept
	 * fails in init, and wrong data or padding fails in doFinal.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
