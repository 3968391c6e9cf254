/*
 * Lazily creates one shared OkHttpClient with a 15 second connect timeout and 30 second read and
 * write timeouts. getInstance and release coordinate on the class lock. After release, the next
 * getInstance builds a fresh client.
 */
package com.renvenix.golo.travel.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的http客户端. release后再次builder()会创建新的实例
 */
public class HttpMsgCenter {

	public enum HttpMethod {
		GET, POST
	}

	private static HttpMsgCenter instance;

	private OkHttpClient httpClient;

	private HttpMsgCenter() {
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	public static synchronized HttpMsgCenter getInstance() {
		if (instance == null) {
			instance = new HttpMsgCenter();
		}
		return instance;
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 取消所有未完成的请求并丢弃共享实例
	 */
	public void release() {
		// Cancelling runs outside the lock, so calls in flight fail while other threads may
		// already get a new instance.
		httpClient.dispatcher().cancelAll();
		synchronized (HttpMsgCenter.class) {
			// Only clears the static if it still points here, so releasing an old instance never
			// discards a newer one.
			if (instance == this) {
				instance = null;
			}
		}
	}
}
