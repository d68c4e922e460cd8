package com.example.yx.graphicscanking.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public PermissionHelper() {
    }

    /**
     * Returns true only when every permission is already granted, which includes an empty array.
     * Otherwise it requests only the missing ones and returns false. The outcome arrives in the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean requestPermissions(Context context, int requestCode, String[] permissions) {
        List<String> needPermissions = new ArrayList();
        String[] allPermissions = permissions;
        int count = permissions.length;

        for(int index = 0; index < count; ++index) {
            String permission = allPermissions[index];
            // 0 is PackageManager.PERMISSION_GRANTED.
            if(ActivityCompat.checkSelfPermission(context, permission) != 0) {
                needPermissions.add(permission);
            }
        }

        if(needPermissions.isEmpty()) {
            return true;
        } else {
            String[] requestPermissions = (String[])needPermissions.toArray(new String[needPermissions.size()]);
            // context must be an Activity here, or the cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity)context, requestPermissions, requestCode);
            return false;
        }
    }
}
