/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as 32 lowercase hex characters.
 * The raw 16 bytes are also exposed to this package for key derivation.
 */
package com.renvenix.golo.travel.tools;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Util {

	private MD5Util() {
	}

	/**
	 * UTF-8字节的MD5, 32位小写十六进制; null时返回null
	 */
	public static String MD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			return toHex(md5Bytes(str));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Package-private so SignatureTool can use the raw 16 digest bytes as an AES key.
	 */
	static byte[] md5Bytes(String str) throws Exception {
		return MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble goes first, and the mask drops sign extension. Byte -1 gives "ff"
			// and 0x0A gives "0a", so leading zeros are kept and the output is always twice the
			// byte count.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
