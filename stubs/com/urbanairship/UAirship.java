// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Application application;
    private final PushManager pushManager = new PushManager();
    private final Analytics analytics = new Analytics();
    private final Contact contact = new Contact();

    private UAirship(Application application) {
        this.application = application;
    }

    /**
     * Makes the shared instance (once) and hands it to the callback at once.
     */
    public static synchronized void takeOff(Application application, OnReadyCallback readyCallback) {
        if (sharedAirship == null) {
            sharedAirship = new UAirship(application);
        }
        // No config is read, and the callback runs on the calling thread before takeOff returns,
        // where the SDK runs it later on the main thread.
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called before shared()");
        }
        return sharedAirship;
    }

    public Application getApplication() {
        return application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Contact getContact() {
        return contact;
    }
}
