/*
 * A ContentObserver whose callbacks run on the given handler; every change, including one the app
 * made itself, refreshes the purchased package info and then the trial status in Analytics with
 * the application context.
 */
package com.qualadex.android.analytics

import android.app.Application
import android.database.ContentObserver
import android.os.Handler
import com.qualadex.android.Debug

/**
 * Watches the purchase receipts and, on any change, updates the owned packages, subscription and
 * trial status that Analytics reports for the active user.
 */
class PurchaseReceiptObserver(
    private val application: Application,
    handler: Handler
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        Debug.v("selfChange: %b", selfChange)
        val context = application.applicationContext
        Analytics.updatePurchasedPackageInfo(context)
        Analytics.updateTrialStatus(context)
    }
}
