// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    private final Map<String, String> associatedIdentifiers = Collections.synchronizedMap(new HashMap<>());
    final List<CustomEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    /**
     * Identifiers added to the editor are kept only once apply() is called.
     */
    public AssociatedIdentifiers.Editor editAssociatedIdentifiers() {
        return new AssociatedIdentifiers.Editor(associatedIdentifiers);
    }

    /**
     * A live map here; the SDK answers an AssociatedIdentifiers object.
     */
    public Map<String, String> getAssociatedIdentifiers() {
        return associatedIdentifiers;
    }

    public List<CustomEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
