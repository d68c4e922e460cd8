/*
 * Compares lastModified with b first, so later times sort earlier; a missing file reports 0 and
 * goes last.
 */
package com.miui.zeus.crash;

import java.io.File;
import java.util.Comparator;

// Orders crash files newest first.
class CrashFileComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
