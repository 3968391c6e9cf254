/*
 * Writes uncaught exceptions to a timestamped log under the crash directory through the
 * CrashHandler callbacks, then passes them to the previously installed handler. init must run
 * before any crash can be recorded. onPreTerminate writes the file, and onTerminate forwards to
 * the saved handler or only prints the trace when there was none.
 */
package com.renvenix.golo.travel.tools;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.tools.log.CrashHandler;
import com.renvenix.golo.travel.tools.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局未捕获异常处理: 先把异常写入 APP_ROOT_PATH/crash/ 下的日志文件, 再交给系统原来的处理器(结束进程)
 */
public class ExceptionHandler implements CrashHandler.OnCrash {

	/**
	 * 写日志的等待时间
	 */
	private static final long PRE_TERMINATE_MILLIS = 2000;

	public static final String CRASH_PATH = ApplicationConfig.APP_ROOT_PATH + "crash" + File.separator;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public void init() {
		// Read before the CrashHandler is created, so this holds whatever default handler was set
		// before this call.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		new CrashHandler().init(PRE_TERMINATE_MILLIS, this);
	}

	@Override
	public void onPreTerminate(Thread thread, Throwable ex) {
		L.e("ExceptionHandler", "onPreTerminate", thread.getName() + ":" + ex);
		PrintWriter pw = null;
		try {
			File dir = new File(CRASH_PATH);
			if (!dir.exists()) {
				// The mkdirs result is ignored; if the directory cannot be made, the file open
				// below throws and lands in the catch.
				dir.mkdirs();
			}
			// Names have one-second resolution. Two crashes within the same second map to the same
			// file, and the later one overwrites it, since FileOutputStream truncates by default.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			pw = new PrintWriter(new FileOutputStream(new File(dir, "crash-" + time + ".log")));
			pw.println("version=" + ApplicationConfig.app_version + "(" + ApplicationConfig.app_version_code + ")");
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				// Closing flushes the buffered writer, and nothing reaches the file before this.
				pw.close();
			}
		}
	}

	@Override
	public void onTerminate(Thread thread, Throwable ex) {
		// 系统处理器负责结束进程; 没有时只打印异常
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
