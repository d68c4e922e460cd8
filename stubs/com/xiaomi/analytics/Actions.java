// Stand-in for Xiaomi Analytics' action factory.
package com.xiaomi.analytics;

public class Actions {

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
