// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.contacts;

import com.urbanairship.channel.AttributeEditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Contact {
    private final Map<String, EmailRegistrationOptions> registeredEmails = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());
    private volatile String namedUserId;

    public void registerEmail(String address, EmailRegistrationOptions options) {
        registeredEmails.put(address, options);
    }

    public Map<String, EmailRegistrationOptions> getRegisteredEmails() {
        return registeredEmails;
    }

    public void identify(String externalId) {
        namedUserId = externalId;
    }

    public String getNamedUserId() {
        return namedUserId;
    }

    public AttributeEditor editAttributes() {
        return new AttributeEditor(attributes);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
