/*
 * Wraps Airship's message center for the app. loadMessages reads the inbox and calls the listener
 * directly on the caller's thread, and normalizeAirshipKey derives attribute keys from display
 * names.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.Inbox;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Airship messages: the message center inbox and attribute keys.
 */
public class MessageHelper {

    public interface OnMessagesLoadedListener {
        void onMessagesLoaded(@NonNull List<Message> messages, boolean hasUnread);
    }

    /**
     * Hands the inbox's messages, and whether any is unread, to the listener. Before Airship has
     * taken off there is no inbox, and the listener gets an empty list.
     */
    public static void loadMessages(@NonNull Context context, @NonNull OnMessagesLoadedListener listener) {
        Debug.v();
        // The listener is called exactly once on either path, so callers can rely on getting a
        // callback even before takeoff.
        if (!UAirship.isFlying()) {
            listener.onMessagesLoaded(new ArrayList<>(), false);
            return;
        }
        Inbox inbox = MessageCenter.shared().getInbox();
        // The unread flag is true as soon as the unread count is 1 or more.
        listener.onMessagesLoaded(inbox.getMessages(), inbox.getUnreadCount() > 0);
    }

    /**
     * Turns a property name into an Airship attribute key: lowercase, with each run of characters
     * other than letters and digits made one underscore, and none at either end. For example,
     * "Question Streak (Days)" gives "question_streak_days".
     */
    @NonNull
    public static String normalizeAirshipKey(@NonNull String key) {
        // Locale.US keeps lowercasing independent of the device language. Letters outside a to z,
        // such as "é", also become underscores, and a name made only of symbols, such as "!!",
        // gives "_" and then an empty key.
        return key.toLowerCase(Locale.US)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }
}
