/*
 * Unrelated static helpers for the intercom code. The only shared state they touch is the
 * MyCommData.UUID array, which reSetUUID overwrites in place. The shell and clock helpers log
 * their failures through L and do not rethrow them.
 */
package com.socket.util;

import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.SystemClock;

import com.soldenor.interphone.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 对讲公共方法
 */
public class MyCommUtil {

	private MyCommUtil() {
	}

	/**
	 * 为新的一次发言生成语音标识: 随机UUID的36个ASCII字节写入MyCommData.UUID
	 */
	public static void reSetUUID() {
		byte[] uuid = UUID.randomUUID().toString().getBytes();
		// Copies at most the target's length: a UUID string is 36 characters, so a shorter array
		// takes a prefix and a longer one keeps its old trailing bytes.
		System.arraycopy(uuid, 0, MyCommData.UUID, 0, Math.min(uuid.length, MyCommData.UUID.length));
	}

	/**
	 * 执行shell命令, 输出逐行写入日志, 等待命令结束
	 */
	public static void execCommand(String command) {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// Standard output is read to its end before waitFor, so the child cannot stall on a
			// full output pipe while this thread waits.
			while ((line = reader.readLine()) != null) {
				L.v(line);
			}
			L.v("execCommand:" + command + " exit=" + process.waitFor());
		} catch (Exception e) {
			L.e("execCommand:" + command + " " + e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			if (process != null) {
				// destroy runs on every path, after a normal exit as well as after an exception,
				// so the process is always released.
				process.destroy();
			}
		}
	}

	/**
	 * 设备是否支持系统回声消除(API 16+ 且有AcousticEchoCanceler)
	 */
	public static boolean chkNewDevAEC() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& AcousticEchoCanceler.isAvailable();
	}

	/**
	 * null或空串返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按服务器时间(毫秒)校准系统时间; 需要系统权限, 没有时只记录日志
	 */
	public static void setDate(long time) {
		try {
			// The returned flag and any exception are both only logged, so a caller cannot tell
			// whether the clock changed.
			boolean ok = SystemClock.setCurrentTimeMillis(time);
			L.v("setDate:" + time + (ok ? " 成功" : " 失败"));
		} catch (Exception e) {
			L.e("setDate:" + time + " " + e);
		}
	}
}
