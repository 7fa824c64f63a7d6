// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.analytics;

import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Double eventValue;
    private final Map<String, String> properties;

    private CustomEvent(Builder builder) {
        eventName = builder.eventName;
        eventValue = builder.eventValue;
        properties = new HashMap<>(builder.properties);
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName);
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * A Double here; the SDK gives a BigDecimal.
     */
    public Double getEventValue() {
        return eventValue;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Keeps the event in the shared instance's analytics (see Analytics.getTrackedEvents()).
     */
    public void track() {
        UAirship.shared().getAnalytics().trackedEvents.add(this);
    }

    public static class Builder {
        private final String eventName;
        private Double eventValue;
        private final Map<String, String> properties = new HashMap<>();

        private Builder(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Any double is kept, NaN included; the SDK turns it into a BigDecimal, which rejects NaN
         * and infinities.
         */
        public Builder setEventValue(double eventValue) {
            this.eventValue = eventValue;
            return this;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
