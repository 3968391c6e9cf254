/*
 * Static logging facade over android.util.Log that writes every message under the single tag
 * goloTalk and drops all output while isDebug is false. Custom tags are folded into the message
 * text as tag:msg or tag:method()[msg], so Logcat filtering works only by the fixed tag.
 */
package com.renvenix.golo.travel.tools.log;

import android.util.Log;

public class L {
	private L() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Nothing reassigns this, so as written every call below logs.
	 */
	private static boolean isDebug = true;// 是否需要打印bug
	private static final String TAG = "goloTalk";

	// 下面是默认tag的函数
	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void e(Exception e) {
		if (isDebug)
			Log.e(TAG, e.toString());
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	// 下面是传入自定义tag的函数
	public static void i(String tag, String msg) {
		// Example: i("Map", "ready") logs "Map:ready" at info level under goloTalk.
		if (isDebug)
			Log.i(TAG, tag+":"+msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(TAG, tag+":"+msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(TAG, tag+":"+msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(TAG, tag+":"+msg);
	}

	// 下面是传入自定义tag和方法名的函数
	public static void i(String tag, String methodName, String msg) {
		// Example: i("Map", "onCreate", "ok") logs "Map:onCreate()[ok]".
		if (isDebug)
			Log.i(TAG, tag + ":" + methodName + "()" + "[" + msg + "]");
	}

	public static void d(String tag, String methodName, String msg) {
		if (isDebug)
			Log.d(TAG, tag + ":" + methodName + "()" + "[" + msg + "]");
	}

	public static void e(String tag, String methodName, String msg) {
		if (isDebug)
			Log.e(TAG, tag + ":" + methodName + "()" + "[" + msg + "]");
	}

	public static void v(String tag, String methodName, String msg) {
		if (isDebug)
			Log.v(TAG, tag + ":" + methodName + "()" + "[" + msg + "]");
	}

	public static void threadLog(String threadName){
        if (isDebug){
            // No separator is added, so threadName follows "threadLog" directly.
            Log.v(TAG,"threadLog" + threadName);
        }
    }
}
