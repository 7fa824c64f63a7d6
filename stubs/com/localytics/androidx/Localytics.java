// Stand-in for the Localytics AndroidX SDK (com.localytics.androidx), which isn't served by any
// registry here. It holds only the members the app calls, keeps what it is given so that it can be
// read back, and does nothing else: it opens no session and uploads nothing.
package com.localytics.androidx;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localytics {

    /**
     * One tagged event: the event name given to tagEvent (or, for the customer and purchase
     * calls, the name of the call), its attributes, and the customer, method, item and price given
     * to those calls (null where not given).
     */
    public static class TaggedEvent {
        public final String name;
        public final Map<String, String> attributes;
        public final Customer customer;
        public final String method;
        public final String itemName;
        public final String itemId;
        public final String itemType;
        public final Long itemPrice;

        TaggedEvent(String name, Map<String, String> attributes, Customer customer, String method,
                    String itemName, String itemId, String itemType, Long itemPrice) {
            this.name = name;
            this.attributes = attributes;
            this.customer = customer;
            this.method = method;
            this.itemName = itemName;
            this.itemId = itemId;
            this.itemType = itemType;
            this.itemPrice = itemPrice;
        }
    }

    private static final Map<String, Object> options = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Integer, String> customDimensions = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Object> profileAttributes = Collections.synchronizedMap(new HashMap<>());
    private static final List<TaggedEvent> taggedEvents = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> taggedScreens = Collections.synchronizedList(new ArrayList<>());
    private static Application application;
    private static AnalyticsListener analyticsListener;
    private static String customerId;
    private static String customerEmail;
    private static String customerFirstName;

    public static void setOption(String key, Object value) {
        options.put(key, value);
    }

    public static Map<String, Object> getOptions() {
        return options;
    }

    public static void autoIntegrate(Application application) {
        // Only keeps the application, whereas the SDK's autoIntegrate also hooks activity
        // lifecycle callbacks to open and close sessions, so here no session opens and the
        // listener set below is never called.
        Localytics.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
    }

    public static AnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    public static String getCustomDimension(int dimension) {
        return customDimensions.get(dimension);
    }

    public static void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static void setProfileAttribute(String attributeName, String attributeValue) {
        profileAttributes.put(attributeName, attributeValue);
    }

    /**
     * Adds to a numeric attribute; an attribute never set, or not a number, counts as 0.
     */
    public static void incrementProfileAttribute(String attributeName, long incrementValue) {
        synchronized (profileAttributes) {
            Object current = profileAttributes.get(attributeName);
            long base = current instanceof Long ? (Long) current : 0L;
            profileAttributes.put(attributeName, base + incrementValue);
        }
    }

    public static Map<String, Object> getProfileAttributes() {
        return profileAttributes;
    }

    public static void setCustomerId(String customerId) {
        Localytics.customerId = customerId;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static void setCustomerEmail(String email) {
        customerEmail = email;
    }

    public static String getCustomerEmail() {
        return customerEmail;
    }

    public static void setCustomerFirstName(String firstName) {
        customerFirstName = firstName;
    }

    public static String getCustomerFirstName() {
        return customerFirstName;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        taggedEvents.add(new TaggedEvent(eventName, attributes, null, null, null, null, null, null));
    }

    public static void tagScreen(String screen) {
        taggedScreens.add(screen);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        // Only records the event, whereas the SDK's login tag also sets the customer id and
        // details from the Customer; here getCustomerId and the email and name getters keep only
        // what was set directly.
        taggedEvents.add(new TaggedEvent("tagCustomerLoggedIn", attributes, customer, methodName, null, null, null, null));
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        taggedEvents.add(new TaggedEvent("tagCustomerLoggedOut", attributes, null, null, null, null, null, null));
    }

    public static void tagCustomerRegistered(Customer customer, String methodName, Map<String, String> attributes) {
        taggedEvents.add(new TaggedEvent("tagCustomerRegistered", attributes, customer, methodName, null, null, null, null));
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        taggedEvents.add(new TaggedEvent("tagPurchased", attributes, null, null, itemName, itemId, itemType, itemPrice));
    }

    public static List<TaggedEvent> getTaggedEvents() {
        return taggedEvents;
    }

    public static List<String> getTaggedScreens() {
        return taggedScreens;
    }
}
