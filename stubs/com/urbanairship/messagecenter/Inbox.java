// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing delivers messages here, so the inbox stays empty.
 */
public class Inbox {

    public List<Message> getMessages() {
        return new ArrayList<>();
    }

    public int getUnreadCount() {
        return 0;
    }
}
