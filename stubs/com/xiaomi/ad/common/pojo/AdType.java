// Stand-in for Xiaomi's ad type enum (only the type the app uses).
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER
}
