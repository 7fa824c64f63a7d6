// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.channel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AttributeEditor {
    private final Map<String, Object> target;
    private final Map<String, Object> pending = new HashMap<>();

    public AttributeEditor(Map<String, Object> target) {
        this.target = target;
    }

    /**
     * Empty or over-long keys and values are kept here; the SDK skips them.
     */
    public AttributeEditor setAttribute(String key, String value) {
        pending.put(key, value);
        return this;
    }

    public AttributeEditor setAttribute(String key, Date value) {
        pending.put(key, value);
        return this;
    }

    /**
     * Attributes set on the editor are kept only from here on.
     */
    public void apply() {
        target.putAll(pending);
    }
}
