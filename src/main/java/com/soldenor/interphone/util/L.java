/*
 * Thin wrappers over android.util.Log that tag every message "Vog" and prefix it with
 * "[interphone]". v, w and e always log; d and i log only while MyCommData.IS_DEBUG is true.
 */
package com.soldenor.interphone.util;

import android.util.Log;

import com.socket.util.MyCommData;

public class L {

    private static final String tag = "Vog";
    private static final String keyWord = "[interphone]";

    public static void v(String text) {
            Log.v(tag, keyWord+text);
    }

    public static void d(String text) {
        if (MyCommData.IS_DEBUG) {
            Log.d(tag, keyWord+text);
        }
    }

    public static void i(String text) {
        if (MyCommData.IS_DEBUG) {
            Log.i(tag, keyWord+text);
        }
    }

    public static void w(String text) {
            Log.w(tag, keyWord+text);
    }

    public static void e(String text) {
            Log.e(tag,keyWord+text);
    }

}
