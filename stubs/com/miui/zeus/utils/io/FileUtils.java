// Stand-in for Xiaomi's zeus FileUtils: makes files and directories readable by everyone.
package com.miui.zeus.utils.io;

import java.io.File;

public class FileUtils {

    public static void makeFileAccessible(File file) {
        file.setReadable(true, false);
    }

    public static void makeDirAccessible(File dir) {
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
    }
}
