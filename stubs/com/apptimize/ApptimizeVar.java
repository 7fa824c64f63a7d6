// Stand-in for the Apptimize Android SDK (com.apptimize), which isn't served by any registry here.
// A dynamic variable keeps the name and default it is created with; as no test runs here, its
// value is that default, unless the project's own tests set one with setTestValue.
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApptimizeVar<T> {
    private static final Map<String, Object> testValues = Collections.synchronizedMap(new HashMap<>());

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

    @SuppressWarnings("unchecked")
    public T value() {
        return testValues.containsKey(name) ? (T) testValues.get(name) : defaultValue;
    }

    /**
     * For the project's tests: the value every variable of this name has from now on, as if an
     * Apptimize test set it.
     */
    public static void setTestValue(String name, Object value) {
        testValues.put(name, value);
    }

    public static void resetTestValues() {
        testValues.clear();
    }
}
