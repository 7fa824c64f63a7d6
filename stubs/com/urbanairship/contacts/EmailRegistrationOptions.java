// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.contacts;

import java.util.Date;
import java.util.Map;

public class EmailRegistrationOptions {
    private final Date transactionalOptedIn;
    private final Map<String, Object> properties;
    private final boolean doubleOptIn;

    private EmailRegistrationOptions(Date transactionalOptedIn, Map<String, Object> properties, boolean doubleOptIn) {
        this.transactionalOptedIn = transactionalOptedIn;
        this.properties = properties;
        this.doubleOptIn = doubleOptIn;
    }

    /**
     * Takes a plain map, kept without a copy; the SDK takes a JsonMap.
     */
    public static EmailRegistrationOptions options(Date transactionalOptedIn, Map<String, Object> properties, boolean doubleOptIn) {
        return new EmailRegistrationOptions(transactionalOptedIn, properties, doubleOptIn);
    }

    public Date getTransactionalOptedIn() {
        return transactionalOptedIn;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public boolean isDoubleOptIn() {
        return doubleOptIn;
    }
}
