// Stand-in for Xiaomi Analytics' custom action: an ordered set of named parameters.
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomAction {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public CustomAction addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
