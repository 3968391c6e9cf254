/*
 * Static string helpers for emptiness, JSON field reads, pinyin conversion, character filtering
 * and mobile number format, most of them returning null for null input.
 */
package com.renvenix.golo.travel.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * null或去掉首尾空白后为空时返回true
	 */
	public static boolean isEmpty(String str) {
		// trim removes characters up to the space, so whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 取json中key对应的字符串, json为空、key不存在或值为null时返回""
	 */
	public static String decodeJsonString(JSONObject json, String key) {
		// The isNull check is needed because Android's optString returns the text "null" for a
		// JSON null.
		if (json == null || isEmpty(key) || !json.has(key) || json.isNull(key)) {
			return "";
		}
		// Non-string values come back as text, so a number 5 becomes "5".
		return json.optString(key);
	}

	/**
	 * 汉字转成小写不带声调的拼音, 其它字符原样保留. 例如"张三a" -> "zhangsana"
	 */
	public static String getPingYin(String src) {
		if (src == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so a syllable like nü comes out as "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pys;
			try {
				// 非汉字返回null
				pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// A failed conversion keeps the original character instead of dropping it.
				pys = null;
			}
			if (pys != null && pys.length > 0) {
				// For a character with several readings, only the first one is used.
				sb.append(pys[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 只保留字母和数字
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("[^a-zA-Z0-9]", "").trim();
	}

	/**
	 * 只保留汉字
	 */
	public static String delNotChinese(String str) {
		if (str == null) {
			return null;
		}
		// Keeps only code points from 4E00 to 9FA5, so CJK characters outside that range are
		// removed too.
		return str.replaceAll("[^\\u4E00-\\u9FA5]", "");
	}

	/**
	 * 是否为11位手机号(1开头, 第二位3-9)
	 */
	public static boolean isMobileNumber(String mobile) {
		// The whole string must be 1, then a digit from 3 to 9, then nine more digits, for 11 in
		// total; spaces or a country prefix fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
