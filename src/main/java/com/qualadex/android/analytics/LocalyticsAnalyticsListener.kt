/*
 * Receives the analytics session callbacks and, for each session that opens fresh rather than
 * resuming, asks Analytics to add one to the session count dimension. The application's context,
 * not an activity, is what goes to Analytics.
 */
package com.qualadex.android.analytics

import android.app.Application
import com.localytics.androidx.AnalyticsListener
import com.qualadex.android.Debug

/**
 * Counts Localytics sessions in the session count dimension (mirrored to Airship by
 * [Analytics.incrementCustomDimension]). A resumed session is the same session, so it is not
 * counted again.
 */
class LocalyticsAnalyticsListener(private val application: Application) : AnalyticsListener {

    override fun localyticsSessionWillOpen(isFirst: Boolean, isUpgrade: Boolean, isResume: Boolean) {
        Debug.v("isFirst: %b, isUpgrade: %b, isResume: %b", isFirst, isUpgrade, isResume)
        if (!isResume) {
            Analytics.incrementCustomDimension(
                application.applicationContext,
                Analytics.LocalyticsCustomDimensions.SESSION_COUNT
            )
        }
    }
}
