// Stand-in for Xiaomi's MiMo ad SDK entry point: the stand-in SDK is always ready.
package com.miui.zeus.mimo.sdk;

public class MimoSdk {

    public static boolean isSdkReady() {
        return true;
    }
}
