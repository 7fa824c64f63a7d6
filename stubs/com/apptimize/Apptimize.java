// Stand-in for the Apptimize Android SDK (com.apptimize), which isn't served by any registry here.
// It holds only the members the app calls, keeps what it is given so that it can be read back,
// and does nothing else: it runs no test and sends nothing.
package com.apptimize;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Apptimize {
    private static String appKey;
    private static String customerUserId;
    private static boolean disabled;
    private static final Map<String, Object> userAttributes = Collections.synchronizedMap(new HashMap<>());
    private static final List<Long> forcedVariants = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map.Entry<String, Double>> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    public static void setup(Context context, String appKey) {
        Apptimize.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setCustomerUserId(String customerUserId) {
        Apptimize.customerUserId = customerUserId;
    }

    public static String getCustomerUserId() {
        return customerUserId;
    }

    public static void setUserAttribute(String attributeName, String attributeValue) {
        userAttributes.put(attributeName, attributeValue);
    }

    public static void setUserAttribute(String attributeName, boolean attributeValue) {
        userAttributes.put(attributeName, attributeValue);
    }

    public static Map<String, Object> getUserAttributes() {
        return userAttributes;
    }

    public static void track(String eventName, double value) {
        trackedEvents.add(new AbstractMap.SimpleEntry<>(eventName, value));
    }

    public static List<Map.Entry<String, Double>> getTrackedEvents() {
        return trackedEvents;
    }

    /**
     * No test runs here, so there is never an enrolled test.
     */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new HashMap<>();
    }

    /**
     * No project is loaded here, so there are no variants.
     */
    public static Map<String, Map<String, Object>> getVariants() {
        return new HashMap<>();
    }

    public static void forceVariant(Long variantId) {
        forcedVariants.add(variantId);
    }

    public static List<Long> getForcedVariants() {
        return forcedVariants;
    }

    public static void clearAllForcedVariants() {
        forcedVariants.clear();
    }

    public static void disable() {
        disabled = true;
    }

    public static boolean isDisabled() {
        return disabled;
    }
}
