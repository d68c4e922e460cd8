/*
 * Reports a crash stack trace to the analytics tracker and, when debug is on, also appends the
 * same fields as a text record to a per-day file. A process-wide singleton holds the application
 * context, the debug flag set before each report, the storage choice made by getCrashDir and the
 * cached APK hash. Each saved record goes through getCrashDir, rotateFile and deleteOldFiles
 * before it is appended. As a result, a day's file is renamed once it reaches one mebibyte, and
 * the directory is trimmed to thirty entries.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IOUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

class CrashMonitorRecorder {
    private Context mContext;
    private boolean mDebug;
    /**
     * Set to true by getCrashDir when it falls back to the app's files directory; nothing in this
     * class sets it back to false.
     */
    private boolean mInternalStorage;
    /**
     * Lowercase hex SHA-1 of the installed APK, filled lazily by getApkSha1; it stays null until a
     * hash succeeds.
     */
    private String mApkSha1;
    private DateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private static CrashMonitorRecorder sInstance;

    public static CrashMonitorRecorder getInstance() {
        if (sInstance == null) {
            synchronized (CrashMonitorRecorder.class) {
                if (sInstance == null) {
                    sInstance = new CrashMonitorRecorder();
                }
            }
        }
        return sInstance;
    }

    private CrashMonitorRecorder() {
        mContext = GlobalHolder.getApplicationContext();
    }


    /**
     * Must be called off the main thread. A null or empty stack does nothing; otherwise eight
     * fields are tracked remotely and then passed to saveCrash.
     */
    public void reportException(String stack, String moduleName) {
        DeviceUtils.checkNotMainThread();
        if (!TextUtils.isEmpty(stack)) {
            CustomAction crashAction = Actions.newCustomAction();
            crashAction.addParam("exception", stack);
            crashAction.addParam("version", DeviceUtils.getVersionCode(mContext));
            crashAction.addParam("package_name", mContext.getPackageName());
            crashAction.addParam("time", System.currentTimeMillis());
            crashAction.addParam("sha1", getApkSha1());
            crashAction.addParam("miui_name", DeviceUtils.getMiuiVersionName());
            crashAction.addParam("module_name", moduleName);
            // This is the device debug mode sent as a string, which is separate from mDebug.
            crashAction.addParam("debug", DeviceUtils.isDebugMode() + "");
            Analytics analytics = Analytics.getInstance(mContext);
            // mDebug only switches the analytics client's own debug output here.
            analytics.setDebugOn(mDebug);
            Tracker tracker = analytics.getTracker("systemadsolution_crash");
            tracker.track("com.miui.systemAdSolution", crashAction);

            saveCrash(stack, moduleName);
        }


    }

    private void saveCrash(String stack, String moduleName) {
        if (mContext == null || TextUtils.isEmpty(stack)) {
            return;
        }

        // Local files are written only when the caller enabled debug, so otherwise the crash is
        // only tracked remotely.
        if (!mDebug) {
            return;
        }

        File crashDir = getCrashDir();
        String dateName = mDateFormat.format(new Date());
        File crash = new File(crashDir, dateName);
        // Rotation runs before the write, so a file already at one mebibyte is renamed and this
        // record starts a fresh file under the same date name; trimming runs afterwards so the
        // renamed file is counted.
        rotateFile(crashDir, dateName, crash);
        deleteOldFiles(crashDir);

        // mInternalStorage is only known after getCrashDir above; on the first record of a day the
        // file does not exist yet, so it is made accessible on a later call.
        if (mInternalStorage && crash.exists()) {
            FileUtils.makeFileAccessible(crash);
        }

        StringBuffer sb = new StringBuffer();
        appendField(sb, "exception", stack);
        appendField(sb, "version", DeviceUtils.getVersionCode(mContext));
        appendField(sb, "package_name", mContext.getPackageName());
        appendField(sb, "time", System.currentTimeMillis());
        appendField(sb, "sha1", getApkSha1());
        appendField(sb, "miui_name", DeviceUtils.getMiuiVersionName());
        appendField(sb, "module_name", moduleName);
        appendField(sb, "debug", DeviceUtils.isDebugMode());
        sb.append("----------------------------------------------\n");

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(crash, "rw");
            // Seeking to the current length makes every write an append, keeping earlier records
            // of the same day.
            raf.seek(raf.length());
            raf.write(sb.toString().getBytes());
            raf.close();
        } catch (Exception e) {
            MLog.e("CrashMonitorRecorder", "saveCrash", e);
        } finally {
            IOUtils.closeQuietly(raf);
        }
    }


    private void deleteOldFiles(File crashDir) {

        File[] list = crashDir.listFiles();
        // Nothing is deleted until the directory holds more than 30 entries; a null listing also
        // returns early.
        if (list == null || list.length <= 30) {
            return;
        }

        // Which 30 entries survive depends entirely on CrashFileComparator's order.
        Arrays.sort(list, new CrashFileComparator());

        // keep only the first 30 files in sorted order
        for (int i = 30; i < list.length; i++) {
            list[i].delete();
        }
    }

    private void rotateFile(File crashDir, String dateName, File crash) {
        // 1048576 is 1024 * 1024, so only a file of at least one mebibyte is rotated; a missing
        // file has length 0 and returns here.
        if (crash.length() < 1048576L) {
            return;
        }

        int count = 0;
        File[] childList = crashDir.listFiles(new CrashFileNameFilter(dateName));
        // With no files accepted by CrashFileNameFilter, the first rotated file gets suffix 1.
        if (CollectionUtils.isEmpty(childList)) {
            count = 1;
        } else {
            for (File child : childList) {
                String[] parts = child.getName().split("@");
                // Takes the number after '@' from each matching name and keeps the largest; names
                // without a numeric suffix are skipped. For matches name@1 and name@3, count ends
                // at 3 and becomes 4, so the full file is renamed name@4.
                if (parts.length > 1 && TextUtils.isDigitsOnly(parts[1])) {
                    int suffixNumber = Integer.valueOf(parts[1]);
                    count = suffixNumber > count ? suffixNumber : count;
                }
            }
            count++;
        }

        File dst = new File(crashDir, dateName + "@" + count);
        crash.renameTo(dst);
    }


    private File getCrashDir() {
        File crashDir;

        // 判断是否有外部存储权限
        boolean permission = PackageManager.PERMISSION_GRANTED == mContext.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
            mContext.getPackageName());
        // 判断外部存储是否存在
        boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        // External storage is used only when write permission is granted and media is mounted;
        // that path adds the package name as its own folder.
        if (permission && external) {
            StringBuffer path = new StringBuffer();

            path.append("zeus/monitor/crash/").append(mContext.getPackageName()).append("/");

            // sdcard根目录或者外部卷根目录,即"/storage/emulated/0/" or "sdcard1/"
            crashDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path.toString());
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
        } else {
            // The internal fallback has no package segment, since the files directory already
            // belongs to this app.
            crashDir = new File(mContext.getFilesDir(), "zeus/monitor/crash/");
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }

            FileUtils.makeDirAccessible(crashDir);
            mInternalStorage = true;
        }

        return crashDir;
    }


    private void appendField(StringBuffer sb, String name, Object value) {
        sb.append(name)
            .append(":")
            .append(value)
            .append("\n");
    }

    /**
     * Lowercase hex characters indexed by a 4-bit value.
     */
    private static char[] digits = {
        '0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e',
        'f'
    };

    private String getApkSha1() {
        // The value is cached after the first successful hash; while it is null or empty, the APK
        // is hashed again on each call.
        if (!TextUtils.isEmpty(mApkSha1)) {
            return mApkSha1;
        }

        String apkPath = mContext.getPackageResourcePath();
        File apk = new File(apkPath);
        // When the APK path does not exist, the method returns the current cached value, which is
        // null before any success.
        if (!apk.exists()) {
            return mApkSha1;
        }

        FileInputStream apkStream = null;
        try {

            apkStream = new FileInputStream(apk);

            byte[] buffer = new byte[1024 * 512];
            int len;

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Reads in 512 KiB chunks, so the whole APK is never held in memory at once.
            while ((len = apkStream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] data = digest.digest();
            StringBuffer sb = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                // Each byte becomes two hex characters, high nibble first: 0xA3 gives 'a' then
                // '3', so the 20-byte digest becomes 40 characters. Masking before shifting keeps
                // negative bytes from producing a negative index.
                sb.append(digits[(data[i] & 0xf0) >> 4]);
                sb.append(digits[data[i] & 0x0f]);
            }
            this.mApkSha1 = sb.toString();
        } catch (Exception e) {
            // On any failure the field stays unset and the method returns its previous value.
            MLog.e("CrashMonitorRecorder", "getApkSHA1", e);
        } finally {
            IOUtils.closeQuietly(apkStream);
        }
        return mApkSha1;
    }

    /**
     * The service calls this before each reportException, so the flag follows the latest intent.
     */
    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }
}
