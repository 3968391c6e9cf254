/*
 * Process-wide singleton that chooses a log directory and starts or stops a LogDumper that writes
 * into it. init must run before start, because start does nothing while logPath is unset. start
 * and stop are synchronized on the instance, so through this class at most one dumper runs at a
 * time, and a stopped helper can be started again.
 */
package com.soldenor.interphone.util;

import android.content.Context;
import android.os.Environment;

import com.renvenix.golo.travel.tools.LogDumper;

import java.io.File;

/**
 * 把logcat中Vog标签的日志保存到文件(由LogDumper完成). 目录为应用外部文件目录下的log,
 * 没有存储卡时为内部files/log
 */
public class LogcatHelper {

	private static LogcatHelper instance;
	private String logPath;
	private LogDumper logDumper;

	private LogcatHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized LogcatHelper getInstance() {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	/**
	 * 确定并创建日志目录
	 */
	public void init(Context context) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(null);
		}
		// Falls back to internal files when storage is unmounted or getExternalFilesDir returns
		// null.
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		logPath = dir.getAbsolutePath();
	}

	/**
	 * 开始保存日志, 已在保存时不重复启动
	 */
	public synchronized void start() {
		if (logDumper == null && logPath != null) {
			// The dumper is given this process's pid as a string together with the directory.
			logDumper = new LogDumper(String.valueOf(android.os.Process.myPid()), logPath);
			logDumper.start();
		}
	}

	/**
	 * 停止保存日志
	 */
	public synchronized void stop() {
		if (logDumper != null) {
			logDumper.stopLogs();
			// Clearing the field lets a later start create a fresh dumper.
			logDumper = null;
		}
	}
}
