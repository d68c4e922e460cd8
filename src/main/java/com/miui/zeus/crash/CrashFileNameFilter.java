/*
 * Matches the exact name, or any name that starts with it plus @, without checking what follows:
 * for a name X, X@2 passes and X2 does not.
 */
package com.miui.zeus.crash;

import java.io.File;
import java.io.FilenameFilter;

// Accepts the day's crash file and its rotated copies (dateName@N).
class CrashFileNameFilter implements FilenameFilter {

    private final String mDateName;

    CrashFileNameFilter(String dateName) {
        mDateName = dateName;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.equals(mDateName) || name.startsWith(mDateName + "@");
    }
}
