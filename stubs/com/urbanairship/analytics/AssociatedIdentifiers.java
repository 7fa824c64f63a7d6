// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.analytics;

import java.util.HashMap;
import java.util.Map;

public class AssociatedIdentifiers {

    public static class Editor {
        private final Map<String, String> target;
        private final Map<String, String> pending = new HashMap<>();

        Editor(Map<String, String> target) {
            this.target = target;
        }

        public Editor addIdentifier(String key, String value) {
            pending.put(key, value);
            return this;
        }

        /**
         * apply only merges; the SDK's editor can also remove and clear ids.
         */
        public void apply() {
            target.putAll(pending);
        }
    }
}
