// Stand-in for Xiaomi Analytics' tracker: reports an event by logging it; nothing is sent.
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {

    private final String mName;

    Tracker(String name) {
        mName = name;
    }

    public void track(String configKey, CustomAction action) {
        Log.i("Analytics", "track " + mName + " " + configKey + " " + action);
    }
}
