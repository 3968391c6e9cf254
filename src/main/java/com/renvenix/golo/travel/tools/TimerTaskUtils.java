/*
 * Keeps a registry of repeating tasks keyed by a Class object, each backed by its own TimerZone
 * holding a java.util.Timer and a TimerTask. startTimer registers a zone and schedules the
 * callback. stopTimer and stopAllTimer cancel the zones and remove them from the map, so a key can
 * be started again only after it has been stopped. The methods that read or change the map are
 * synchronized on the class.
 */
package com.renvenix.golo.travel.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskUtils {
    
    /**
     * Maps each caller-chosen key class to its zone; at most one zone exists per key.
     */
    private static HashMap<Class, TimerZone> timerZones = new HashMap<>();

    private TimerTaskUtils() {
    }

    /**
     * 启动执行任务
     *
     * @param clazz          只是为了定义一个类名作为key，保存一个timerTask
     * @param taskPeriod     每次执行间隔时间
     * @param timerTaskListener TimerTask回调接口
     * @throws Exception 如果相同的key已经存在了这抛出异常
     */
    public static void startTimer(Class clazz, long taskPeriod,
            TimerTaskCallBack timerTaskListener) throws Exception {
        // Starts with zero delay, so the first run happens as soon as the timer thread picks it
        // up.
        startTimer(clazz, 0, taskPeriod, timerTaskListener);
    }

    /**
     * 启动执行任务
     *
     * @param clazz          只是为了定义一个类名作为key，保存一个timerTask
     * @param taskDelay      首次启动任务执行的延迟时间
     * @param taskPeriod     每次执行间隔时间
     * @param timerTaskListener TimerTask回调接口
     * @throws Exception 如果相同的key已经存在了这抛出异常
     */
    public synchronized static void startTimer(Class clazz, long taskDelay,
            long taskPeriod, TimerTaskCallBack timerTaskListener)
            throws Exception {
        // A duplicate key throws rather than replacing the zone already running under it.
        if (timerZones.containsKey(clazz)) {
            throw new Exception(
                    "this class key is Exits, please register other class key");
        }
        TimerZone timerZone = new TimerZone();
        timerZone.delay = taskDelay;
        timerZone.period = taskPeriod;
        // The zone is registered before scheduling. A null listener still registers the key
        // without scheduling anything, so that key must be stopped before it can be started again.
        timerZones.put(clazz, timerZone);
        timerZone.startTimer(timerTaskListener);
    }

    /**
     * 停止执行任务
     *
     * @param classes 相应启动任务时传进来的key值
     */
    public static void stopTimer(Class... classes) {
        // Null or empty input does nothing; keys that are not registered are skipped inside the
        // per-class overload.
        if (classes == null || classes.length <= 0) {
            return;
        }
        for (Class clazz:classes) {
            stopTimer(clazz);
        }
    }

    /**
     * 停止执行任务
     *
     * @param clazz 相应启动任务时传进来的key值
     */
    private synchronized static void stopTimer(Class clazz) {
        if (timerZones.containsKey(clazz)) {
            TimerZone timerZone = timerZones.remove(clazz);
            if (timerZone != null) {
                timerZone.stopTimer();
            }
        }
    }

    /**
     * 停止所有的任务
     */
    public synchronized static void stopAllTimer() {
        if (!timerZones.isEmpty()) {
            Set<Class> collection= timerZones.keySet();
            Iterator<Class> iterator=collection.iterator();
            while (iterator.hasNext()) {
                Class clazz=iterator.next();
                if (timerZones.containsKey(clazz)) {
                    TimerZone timerZone = timerZones.get(clazz);
                    timerZone.stopTimer();
                }
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the key set.
                iterator.remove();
            }
        }
    }

    static class TimerZone {
        Timer timer;
        long delay;
        long period;

        TimerTask timerTask;

        private void startTimer(TimerTaskCallBack timerTaskListener) {
            if (timerTaskListener != null) {
                // Cancels any earlier timer held by this zone so only one schedule is active.
                stopTimer();
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (timerTaskListener != null) {
                            timerTaskListener.run();
                        }
                    }
                };
                // Timer.schedule with a period uses a fixed delay between runs, and the callback
                // runs on the timer's own background thread. The period must be positive or
                // schedule throws IllegalArgumentException.
                timer.schedule(timerTask,delay,period);
            }
        }

        private void stopTimer() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                // cancel stops the background thread after any task already running; purge drops
                // cancelled tasks from the queue.
                timer.purge();
                timer = null;
            }
        }
    }

    public interface TimerTaskCallBack {
        /**
         * TimerTask执行的方法
         */
        void run();
    }
}
