/*
 * Encrypts and decrypts strings with AES. The key is the 16-byte MD5 of the key string, so any key
 * string gives an AES-128 key, and ciphertext travels as unwrapped Base64.
 */
package com.renvenix.golo.travel.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密: AES(key为MD5(key字符串)的16字节), 密文为Base64文本
 */
public class SignatureTool {

	/**
	 * Encrypt and decrypt must share this transformation; it uses no IV, so only the key and the
	 * text are needed.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private SignatureTool() {
	}

	/**
	 * 加密UTF-8明文, 返回Base64密文
	 */
	public static String encryptString(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		// NO_WRAP keeps the output on one line, and decrypt must decode with the same flag.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 解密encryptString生成的Base64密文
	 */
	public static String decryptString(String key, String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// A wrong key usually makes doFinal throw, typically BadPaddingException, which propagates
		// to the caller.
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		return new SecretKeySpec(MD5Util.md5Bytes(key), "AES");
	}
}
