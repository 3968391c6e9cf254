/*
 * Installs a process-wide uncaught-exception handler with two phases. OnCrash.onPreTerminate runs
 * on a new thread while the crashing thread sleeps for preTerminateMillis. onTerminate then runs
 * on the crashing thread.
 */
package com.renvenix.golo.travel.tools.log;

import android.os.SystemClock;

public class CrashHandler {

	private long mPreTerminateMillis;
	private OnCrash mOnCrash;

	public void init(long preTerminateMillis, OnCrash onCrash) {

		mPreTerminateMillis = preTerminateMillis;
		mOnCrash = onCrash;

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(final Thread thread, final Throwable ex) {

				new Thread() {

					@Override
					public void run() {
						if (mOnCrash != null) {
							mOnCrash.onPreTerminate(thread, ex);
						}
					}
				}.start();

				// The sleep is the only window for onPreTerminate; its thread is not joined, so
				// work still running past mPreTerminateMillis overlaps onTerminate.
				SystemClock.sleep(mPreTerminateMillis);

				if (mOnCrash != null) {
					mOnCrash.onTerminate(thread, ex);
				}
			}
		});
	}

	public interface OnCrash {
		public void onPreTerminate(Thread thread, Throwable ex);

		public void onTerminate(Thread thread, Throwable ex);
	}
}
