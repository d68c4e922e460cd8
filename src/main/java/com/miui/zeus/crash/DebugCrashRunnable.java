/*
 * Logs the stack through MLog.e, then shows the same full text in a LENGTH_LONG Toast. Context and
 * text are captured at construction, so the message can be shown later, when the runnable is run.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.widget.Toast;

import com.miui.zeus.logger.MLog;

// Shows a crash stack to the developer in debug mode; runs on the main thread.
class DebugCrashRunnable implements Runnable {

    private final Context mContext;
    private final String mStackTrace;

    DebugCrashRunnable(Context context, String stackTrace) {
        mContext = context;
        mStackTrace = stackTrace;
    }

    @Override
    public void run() {
        MLog.e("DebugCrashRunnable", mStackTrace);
        Toast.makeText(mContext, mStackTrace, Toast.LENGTH_LONG).show();
    }
}
