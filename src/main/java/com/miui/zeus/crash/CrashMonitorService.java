/*
 * Receives crash reports as intents and hands them to the singleton recorder on the IntentService
 * worker thread, which satisfies the recorder's off-main-thread check. startCrashService packs the
 * stack, debug flag and module name into extras that onHandleIntent reads back. In debug mode, a
 * DebugCrashRunnable is also posted to the main handler.
 */
package com.miui.zeus.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.utils.GlobalHolder;

public class CrashMonitorService extends IntentService {

    private Handler mHandler = GlobalHolder.getMainHandler();

    public CrashMonitorService() {
        super("CrashMonitorService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // GlobalHolder is initialized before any intent is handled, because the recorder's
        // constructor reads the application context from it.
        GlobalHolder.init(this);
        MLog.d("CrashMonitorService", "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String stackTrace = intent.getStringExtra("exception");
        boolean debug = intent.getBooleanExtra("debug", false);
        if (debug) {
            // The runnable is posted through the main handler because onHandleIntent runs on a
            // background worker.
            mHandler.post(new DebugCrashRunnable(this, stackTrace));
        }
        MLog.e("CrashMonitorService", stackTrace);
        // The flag is set on the shared recorder right before reporting, so each report uses its
        // own intent's value.
        CrashMonitorRecorder.getInstance().setDebug(debug);
        CrashMonitorRecorder.getInstance().reportException(stackTrace, intent.getStringExtra("moduleName"));
    }

    /**
     * start the service
     *
     * @param context    context used to start the service
     * @param debug      whether debug mode is on
     * @param stackTrace stacktrace
     * @param moduleName module
     */
    public static void startCrashService(Context context, boolean debug, String stackTrace, String moduleName) {
        // An empty stack or module name rejects the request, and no service is started.
        if (context == null || TextUtils.isEmpty(stackTrace) || TextUtils.isEmpty(moduleName)) {
            MLog.e("CrashMonitorService", "start error, param is null");
            return;
        }

        Intent intent = new Intent(context, CrashMonitorService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exception", stackTrace);
        intent.putExtra("debug", debug);
        intent.putExtra("moduleName", moduleName);
        context.startService(intent);
    }
}
