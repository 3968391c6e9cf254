/*
 * Keeps a static registry of repeating timers keyed by an integer id, each scheduled one running
 * on its own java.util.Timer held in a TimerZone. startTimer refuses an id already in the map,
 * stopTimer cancels and removes by id, and stopAllTimer empties the whole map. The map is only
 * touched inside methods synchronized on the class, and callbacks run on the timer's own thread,
 * not the caller's.
 */
package com.soldenor.interphone.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * 使用方法
 * 1.注册一个Timer
        TimerManager.startTimer(11, 0, 1000,
				new TimerCallBackListener() {

					@Override
					public void run() {
                         //处理业务逻辑代码
                        TimerManager.stopTimer(11);//根据业务提前停止Timer
					}
				});
  2.取消这个Timer
       TimerManager.stopTimer(11);
 注意事项
 1.TimerManager.startTimer.delay不是一执行，而是在delay时间之后执行
</pre>
 */

public class TimerManager {

	// 时间钟，控件
	public static final int CLOCK_VIEW = 1;
	// 时间钟，结果毫秒，返回给控件
	public static final int CLOCK_VIEW_SHOW = 2;
	// 定时上传地址
	public static final int CLOCK_UPLOADBDLOCATION = 3;
	// 代理链接检查
	public static final int PROXY_LINK_CHECK = 4;
	// 检查电话线程是否存活
	public static final int CHECK_PHONE_IS_RUN = 5;
	// 检查socket线程是否存活
	public static final int CHECK_SOCKET_IS_RUN = 6;
	// 检查主程序是否存活
	public static final int CHECK_MAIN_IS_RUN = 7;

	/**
	 * 是定时任务容器
	 */
	private static HashMap<Integer, TimerZone> timerZones = new HashMap<Integer, TimerZone>();

	/**
	 * 延迟默认为0
	 * 
	 * @param timerId
	 * @param period
	 * @param tc
	 * @throws Exception
	 */
	public static void startTimer(int timerId, int period, TimerCallBackListener tc)
			throws Exception {
		// Delay 0 means the first run is scheduled at once, then repeats every period
		// milliseconds.
		startTimer(timerId, 0, period, tc);
	}

	/**
	 * 启动一个timer, 如果已经有这个timerId,会抛一个错误，表示已经注册了
	 * 
	 * @param timerId
	 * @param delay
	 * @param period
	 * @param tc
	 * @throws Exception
	 */
	public synchronized static void startTimer(int timerId, int delay,
			int period, TimerCallBackListener tc) throws Exception {
		// An id stays reserved from start until stopTimer or stopAllTimer; e.g. starting id 5
		// twice throws on the second call.
		if (timerZones.containsKey(timerId)) {
			throw new Exception("this timerId is Exits, please register other timerId");
		} else {
			TimerZone timerZone = new TimerZone();
			timerZone.delay = delay;
			timerZone.period = period;
			// Timer.schedule rejects a negative delay or a period of zero or less with
			// IllegalArgumentException, which escapes before put, so the id is not registered; a
			// null tc schedules nothing yet still reserves the id.
			timerZone.startTimer(tc);
			timerZones.put(timerId, timerZone);
		}
	}

	/**
	 * 停掉一个timer
	 * 
	 * @param timerIds
	 */
	public static void stopTimer(int... timerIds) {
		// Overload resolution sends each int to the private single-id stopTimer; unknown ids are
		// ignored.
		if (timerIds != null && timerIds.length > 0) {
			for (int timerId : timerIds) {
				stopTimer(timerId);
			}
		}
	}

	/**
	 * 停掉一个timer
	 * 
	 * @param timerId
	 */
	private synchronized static void stopTimer(int timerId) {
		if (timerZones.containsKey(timerId)) {
			TimerZone timerZone = timerZones.remove(timerId);
			if (timerZone != null) {
				timerZone.stopTimer();
			}
		}
	}

	/**
	 * 停掉所有的timer
	 */
	public synchronized static void stopAllTimer() {
		if (!timerZones.isEmpty()) {
			Set<Integer> collection = timerZones.keySet();
			Iterator<Integer> iterator = collection.iterator();
			// Removing through the iterator lets the map shrink while it is walked without a
			// ConcurrentModificationException.
			while (iterator.hasNext()) {
				Integer next = iterator.next();
				if (timerZones.containsKey(next)) {
					TimerZone timerZone = timerZones.get(next);
					timerZone.stopTimer();
				}
				iterator.remove();
			}
		}
	}

	private TimerManager() {

	}

	/**
	 * <pre>
	 * 一组Timer有Timer以及TimerTask组成
	 * 每个Timer负责一个定时任务,以及定时任务的取消
	 * @ClassName: TimerZone
	 */
	static class TimerZone {
		/**
		 * 延迟时间
		 */
		long delay;
		/**
		 * 调度周期
		 */
		long period;
		/**
		 * 定时器
		 */
		Timer timer;
		/**
		 * 定时任务
		 */
		TimerTask timerTask;

		/**
		 * 启动定时任务
		 * 
		 * @param tc
		 */
		private void startTimer(final TimerCallBackListener tc) {
			// Cancels any earlier schedule on this zone first, so a zone never drives two timers
			// at once.
			if (tc != null) {
				stopTimer();
				timer = new Timer();
				timerTask = new TimerTask() {

					@Override
					public void run() {
						if (tc != null) {
							tc.run();
						}
					}

				};
				// Fixed-delay scheduling: each run is timed from when the previous one actually
				// ran, so a late run pushes later ones back.
				timer.schedule(timerTask, delay, period);
			}
		}

		/**
		 * 停止定时任务
		 */
		private void stopTimer() {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				// cancel lets a run in progress finish and then ends the timer thread; purge drops
				// cancelled tasks from the queue.
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

	}

}
