// Stand-in for Xiaomi's zeus CollectionUtils.
package com.miui.zeus.utils;

public class CollectionUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
