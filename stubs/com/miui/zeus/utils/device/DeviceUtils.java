// Stand-in for Xiaomi's zeus DeviceUtils: thread check, app version and debug flag; not on MIUI.
package com.miui.zeus.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.miui.zeus.utils.GlobalHolder;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    public static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "called on the main thread");
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getMiuiVersionName() {
        return "";
    }

    public static boolean isDebugMode() {
        Context context = GlobalHolder.getApplicationContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
