// Stand-in for the Localytics AndroidX SDK (com.localytics.androidx), which isn't served by any
// registry here. It declares only the callback the app implements; this stand-in opens no session,
// so nothing calls it.
package com.localytics.androidx;

public interface AnalyticsListener {
    void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume);
}
