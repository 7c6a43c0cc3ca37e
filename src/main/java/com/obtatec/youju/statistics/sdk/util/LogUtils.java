package com.obtatec.youju.statistics.sdk.util;

import android.util.Log;

public class LogUtils {

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The name of the method that calls this one, followed by ": ".
     */
    public static String getMethodName() {
        // [0] is Thread.getStackTrace, [1] this method, [2] its caller.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        return elements[2].getMethodName() + ": ";
    }
}
