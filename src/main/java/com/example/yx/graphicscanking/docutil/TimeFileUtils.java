/*
 * Builds time-based strings: unique prefixes for file names, and the readable time stored on
 * records.
 */
package com.example.yx.graphicscanking.docutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeFileUtils {

    /**
     * Shared by all threads and never reset while the process lives. incrementAndGet gives
     * concurrent callers distinct numbers, so prefixes end _1, _2, and so on.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * A file-name prefix: the time to the millisecond and a counter, so two calls in the same
     * millisecond still give different names.
     */
    public static String getTimePrefix() {
        // A new SimpleDateFormat is made on each call because instances of that class must not be
        // shared between threads.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                + "_" + counter.incrementAndGet();
    }

    /**
     * A record's readable date and time.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
