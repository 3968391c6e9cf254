/*
 * Keeps a process-wide static stack of open activities, so code anywhere can read the top one,
 * look one up by class, or finish one, some or all of them. addActivity pushes entries in the
 * order given. Every finish method here calls finish on each activity it handles, and removes from
 * the stack every entry that it finishes. finishAllActivity also backs AppExit, which then ends
 * the process.
 */
package com.renvenix.golo.travel.tools;

import android.app.Activity;

import com.renvenix.golo.travel.tools.log.L;

import java.util.Iterator;
import java.util.Stack;

/**
 * activity堆栈管理
 */
public final class ActivityStackUtils {

    static String tag = ActivityStackUtils.class.getSimpleName();

    private ActivityStackUtils() {
    }

    private static Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Returns 0 without reading the size when the stack is empty.
     */
    public static int getCount() {
        int count = 0;
        if (!isNull()) {
            count = activityStack.size();
        }
        return count;
    }

    /**
     * Also true for an empty stack, so callers treat "no activities" and a missing stack alike.
     */
    private static boolean isNull() {
        return activityStack == null || activityStack.isEmpty();
    }

    /**
     * 添加activity到堆栈
     *
     * @param activity Activity
     */
    public static void addActivity(final Activity activity) {
        if (activity != null) {
            L.d(tag, "addActivity", "name: " + activity.getClass().getName());
            activityStack.add(activity);
        }
    }

    /**
     * 获取栈顶activity
     *
     * @return Activity
     */
    public static Activity topActivity() {
        // The newest registered activity is the last element; an empty stack gives null.
        Activity activity = null;
        if (!isNull()) {
            L.d(tag, "topActivity", "topName:" + activityStack.lastElement().getClass().getName());
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * 获将指定对象与堆栈中的对象进行比较 存在则返回该对象
     *
     * @param cls Class
     */
    public static Activity findActivity(final Class<?> cls) {
        Activity activity = null;
        // Iterates from the bottom, so with several instances of one class the oldest registered
        // one is returned. The class must match exactly; subclasses do not count.
        for (Activity a : activityStack) {
            if (a.getClass().equals(cls)) {
                activity = a;
                break;
            }
        }
        return activity;
    }

    /**
     * 结束当前activity
     *
     * @param activity Activity
     */
    public static void finishActivity(final Activity activity) {
        if (activity != null) {
            // The activity is finished even if it was never registered.
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
            }
            L.d(tag, "finishActivity", "finishActivity:" + activity.getClass().getName());
            activity.finish();
        }
    }

    public static void finishOtherActivity(Class<?> cls) {
        // A null class finishes everything, the same as finishAllActivity.
        if (cls == null) {
            finishAllActivity();
        } else {
            Iterator<Activity> itr = activityStack.iterator();
            while (itr.hasNext()) {
                Activity tempActivity = itr.next();
                // Every instance whose exact class is cls is kept. Removal goes through the
                // iterator so the loop can change the stack while walking it.
                if (!tempActivity.getClass().equals(cls)) {
                    itr.remove();
                    tempActivity.finish();
                    L.d(tag, "finishActivity", "finishActivity:" + tempActivity.getClass().getName());
                }
            }
        }
    }

    /**
     * 结束指定类对象的activity
     *
     * @param cls Class
     */
    public static void finishActivity(final Class<?> cls) {
        Iterator<Activity> itr = activityStack.iterator();
        while (itr.hasNext()) {
            Activity activity = itr.next();
            // Because of the break, only the first match from the bottom is removed and finished.
            if (activity.getClass().equals(cls)) {
                itr.remove();
                activity.finish();
                L.d(tag, "finishActivity", "finishActivity:" + activity.getClass().getName());
                break;
            }
        }
    }

    /**
     * 结束所有activity
     */
    public static void finishAllActivity() {
        if (!isNull()) {
            Iterator<Activity> itr = activityStack.iterator();
            while (itr.hasNext()) {
                Activity activity = itr.next();
                if (activity != null) {
                    L.d(tag, "finishAllActivity", "finishActivity:" + activity.getClass().getName());
                    activity.finish();
                }
            }
            // The stack is cleared once after the loop instead of removing entries inside it.
            activityStack.clear();
        }
    }


    /**
     * 程 序 退 出
     */
    public static void AppExit() {
        L.d(tag, "AppExit", "退出程序");
        try {
            // If finishing throws, the JVM exits at once with status -1. Otherwise the process is
            // killed next.
            finishAllActivity();/** 结束所有该应用程序内的所有activity */
        } catch (Exception e) {
            Runtime.getRuntime().exit(-1);
        }
        android.os.Process.killProcess(android.os.Process.myPid());/** 结束当前进程 */
        System.exit(0);/** 退出虚拟机 */

    }
}
