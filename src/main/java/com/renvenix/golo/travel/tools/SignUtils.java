/*
 * Builds a request signature by concatenating parameter values in key order, appending the token
 * and hashing with MD5Util.
 */
package com.renvenix.golo.travel.tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * golo接口签名
 */
public class SignUtils {

	private SignUtils() {
	}

	/**
	 * 签名 = MD5(按key升序拼接的参数值 + token). null值按""拼接, token为null时按""处理
	 */
	public static String getSign(String token, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// The TreeMap copy sorts keys in natural String order, and only the values are
			// appended. {b="2", a="1"} with token "t" hashes "12t".
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				sb.append(entry.getValue() == null ? "" : entry.getValue());
			}
		}
		sb.append(token == null ? "" : token);
		return MD5Util.MD5(sb.toString());
	}
}
