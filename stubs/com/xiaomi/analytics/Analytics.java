// Stand-in for Xiaomi Analytics: hands out trackers that only log; nothing is sent.
package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static Analytics sInstance;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean on) {
        Log.d("Analytics", "debug " + on);
    }

    public Tracker getTracker(String name) {
        return new Tracker(name);
    }
}
