// Stand-in for the Urban Airship Android SDK (com.urbanairship), which isn't served by any registry
// here. It holds only the members the app calls, keeps what it is given so that it can be read
// back, and does nothing else: it registers nothing and sends nothing.
package com.urbanairship.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private final List<PushTokenListener> pushTokenListeners = new CopyOnWriteArrayList<>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private volatile NotificationListener notificationListener;
    private volatile boolean userNotificationsEnabled;

    public void addPushTokenListener(PushTokenListener listener) {
        pushTokenListeners.add(listener);
    }

    public List<PushTokenListener> getPushTokenListeners() {
        return pushTokenListeners;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public List<PushListener> getPushListeners() {
        return pushListeners;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}
