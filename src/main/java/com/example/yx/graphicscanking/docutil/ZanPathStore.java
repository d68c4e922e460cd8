/*
 * Persists one path string in the app-private "data" preferences under the key "zanpath". apply()
 * writes asynchronously, and loading before any save returns "1" rather than null.
 */
package com.example.yx.graphicscanking.docutil;

import android.content.Context;
import android.content.SharedPreferences;

public class ZanPathStore {

    public static void saveZanPath(String path, Context c) {
        SharedPreferences sp = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString("zanpath", path);
        et.apply();
    }

    public static String loadZanPath(Context c) {
        SharedPreferences sp = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("zanpath", "1");
    }
}
