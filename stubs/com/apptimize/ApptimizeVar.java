// Stand-in for the Apptimize Android SDK (com.apptimize), which isn't served by any registry here.
// A dynamic variable keeps the name and default it is created with; as no test runs here, its
// value is that default, unless the project's own tests set one with setTestValue or, as
// Apptimize's dashboard puts a user in a test group, a system property named after the variable
// gives one (e.g. -Dassistant_enabled=true; booleans, integers and strings).
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class ApptimizeVar<T> {
    private static final Map<String, Object> testValues = Collections.synchronizedMap(new HashMap<>());

    private final String name;
    private final T defaultValue;
    private final Function<String, T> parser;

    private ApptimizeVar(String name, T defaultValue, Function<String, T> parser) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, Boolean::valueOf);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, Integer::valueOf);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, Function.identity());
    }

    public static ApptimizeVar<Map<String, Integer>> createMapOfIntegers(String name, Map<String, Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, null);
    }

    public String name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T value() {
        if (testValues.containsKey(name)) {
            return (T) testValues.get(name);
        }
        final String setting = System.getProperty(name, "");
        return parser == null || setting.isEmpty() ? defaultValue : parser.apply(setting);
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
