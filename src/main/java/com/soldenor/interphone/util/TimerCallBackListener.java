package com.soldenor.interphone.util;

/**
 * 时间回调
 * 
 * @ClassName: TimerCallBackListener
 */
public interface TimerCallBackListener {
	/**
	 * Timer 回调
	 */
	void run();
}
