/*
 * Resolves a named subfolder of Context.getCacheDir() without touching the disk, so the File
 * returned may not exist yet.
 */
package com.example.yx.graphicscanking.docutil;

import android.content.Context;

import java.io.File;

public class CacheDirectory {

    /**
     * A named folder in the app's cache. Callers create it when it is missing.
     */
    public static File getCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
