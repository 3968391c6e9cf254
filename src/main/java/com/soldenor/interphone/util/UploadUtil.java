/*
 * Runs a GET on a new background thread and hands the callback the body, or null on any failure,
 * on that same thread. doGet reads the body as UTF-8 and joins its lines. It logs non-200 codes
 * and exceptions through L before returning null.
 */
package com.soldenor.interphone.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的http请求
 */
public class UploadUtil {

	public interface CallBack {
		/**
		 * 请求结束, 成功时为响应内容, 失败时为null
		 */
		void onRequestComplete(String result);
	}

	private UploadUtil() {
	}

	/**
	 * 在新线程中GET请求url, 结果在该线程回调
	 */
	public static void doGetAsyn(final String urlStr, final CallBack callBack) {
		// Each call starts its own unpooled thread, and the callback runs there, so it must post
		// to the main thread itself before it touches views.
		new Thread() {
			@Override
			public void run() {
				String result = doGet(urlStr);
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/**
	 * GET请求, 返回码200时返回响应内容(UTF-8), 否则或出错时返回null
	 */
	private static String doGet(String urlStr) {
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.e("doGet:" + urlStr + " code=" + conn.getResponseCode());
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line terminators, so a multi-line body comes back as a single
				// line.
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			L.e("doGet:" + urlStr + " " + e);
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
