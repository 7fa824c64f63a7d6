// Stand-in for the Apptimize Android SDK (com.apptimize), which isn't served by any registry here.
// A dynamic variable keeps the name and default it is created with; as no test runs here, its
// value is always that default.
package com.apptimize;

import java.util.Map;

public class ApptimizeVar<T> {
    private final String name;
    private final T defaultValue;

    private ApptimizeVar(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<Map<String, Integer>> createMapOfIntegers(String name, Map<String, Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public String name() {
        return name;
    }

    public T value() {
        return defaultValue;
    }
}
