/*
 * Checks each requested permission and asks the system only for those not yet granted. It returns
 * true when every permission is already held, so the caller can go on at once. Otherwise it starts
 * the request and returns false, and the user's answer arrives later under requestCode.
 */
package com.example.yx.graphicscanking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static boolean requestPermissions(Context context, int requestCode, String[] permissions) {
        List<String> needPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }

        if(needPermissions.isEmpty()) {
            return true;
        } else {
            String[] requestPermissions = needPermissions.toArray(new String[needPermissions.size()]);
            // The context is cast to Activity here, so callers must pass an Activity.
            ActivityCompat.requestPermissions((Activity)context, requestPermissions, requestCode);
            return false;
        }
    }
}
