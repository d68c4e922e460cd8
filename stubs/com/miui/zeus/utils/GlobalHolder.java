// Stand-in for Xiaomi's zeus GlobalHolder: keeps the application context and a main-thread Handler.
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalHolder {

    private static Context sContext;
    private static Handler sMainHandler;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
