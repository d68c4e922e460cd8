// Stand-in for Xiaomi's zeus logger: writes through android.util.Log.
package com.miui.zeus.logger;

import android.util.Log;

public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
