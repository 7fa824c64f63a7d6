/*
 * Tests Analytics as the app runs it: it is set up at launch, each event and user is forwarded to
 * the Localytics, Apptimize and Airship SDKs and to the assistant, and purchase receipts are
 * watched. The SDKs keep their recorded events and attributes in static or shared objects, so
 * setUp empties them and tearDown resets the Apptimize test values. relaunchWithSdkKeys must run
 * before any check on Localytics or Apptimize, because Analytics sets those up only once the
 * synced content holds their keys. signInUser stores a user locally and marks it active, with no
 * server sign-in.
 */
package com.qualadex.android.analytics

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.apptimize.Apptimize
import com.apptimize.ApptimizeVar
import com.localytics.androidx.Localytics
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.TestSupport
import com.qualadex.android.UserHelper
import com.qualadex.android.assistant.AppDatabase
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.model.PurchaseReceiptAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.provider.DatabaseContract
import com.urbanairship.UAirship
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Analytics as the app runs it: started by App at launch, events and the user sent to each SDK that
 * is set up (the stand-ins record them) and to the assistant, purchase receipts watched.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * A fresh application for each test, taken in setUp.
     */
    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        // These collections outlive a single test, so each test starts with none recorded.
        Localytics.getTaggedEvents().clear()
        Apptimize.getUserAttributes().clear()
        UAirship.shared().analytics.trackedEvents.clear()
    }

    @After
    fun tearDown() {
        ApptimizeVar.resetTestValues()
        TestSupport.stopServer()
    }

    /**
     * The synced content holds the Localytics and Apptimize keys, so Analytics, started again as the
     * next launch starts it, sets those SDKs up too.
     */
    private fun relaunchWithSdkKeys() {
        // Syncing with an empty bundle pulls the content, SDK keys included, from the local
        // server.
        TestSupport.syncContent(application, Bundle())
        // Runs again as the next launch would, now finding the keys.
        Analytics.initialize(application)
    }

    private fun signInUser(): UserAsset {
        val user = UserAsset()
        user.setId(7)
        user.setFirstName("Dana")
        user.setEmail("dana@example.com")
        user.setAuthenticationToken("token")
        AssetHelper.saveUser(application, user)
        // Id 7 becomes the active user; identify later hands it to Apptimize as the customer id,
        // "7".
        UserHelper.setActiveUser(application, 7)
        return user
    }

    @Test
    fun launchStartsAnalyticsOnce() {
        // App.onCreate ran Analytics.initialize once: one receipt observer, Airship reporting to it
        assertEquals(1, shadowOf(application.contentResolver)
            .getContentObservers(DatabaseContract.PurchaseReceipts.CONTENT_URI).size)
        assertNotNull(UAirship.shared().pushManager.notificationListener)
    }

    @Test
    fun trackEventReachesEachSdkAndTheAssistant() {
        relaunchWithSdkKeys()
        // The keys from the synced content reached each SDK's setup.
        assertEquals("local-localytics-key", Localytics.getOptions()["ll_app_key"])
        assertEquals("local-apptimize-key", Apptimize.getAppKey())
        // The assistant is switched on through its dynamic variable before Assistant.initialize,
        // so it is running when the event arrives.
        ApptimizeVar.setTestValue(application.getString(R.string.dynamic_var_assistant_enabled), true)
        Assistant.initialize(application)

        Analytics.trackEvent(application, "Answered Practice Question", mapOf("Correct" to "true"))

        // single() also fails if the event was tagged more than once.
        val localyticsEvent = Localytics.getTaggedEvents().single()
        assertEquals("Answered Practice Question", localyticsEvent.name)
        assertEquals(mapOf("Correct" to "true"), localyticsEvent.attributes)
        val airshipEvent = UAirship.shared().analytics.trackedEvents.single()
        assertEquals("Answered Practice Question", airshipEvent.eventName)
        assertEquals(mapOf("Correct" to "true"), airshipEvent.properties)
        // The assistant matches the configured event and stores its reply
        TestSupport.waitFor {
            // The DAO call suspends, so runBlocking wraps it; polling continues until the
            // assistant has stored a message for config 1 and this event.
            runBlocking {
                AppDatabase.getDatabase(application).messageDao().getMessageByConfigIdAndEvent(1, "Answered Practice Question")
            } != null
        }
        assertEquals(1, Assistant.getMessageIdCount(application, 1, "type_message"))
    }

    @Test
    fun identifySetsTheUserOnEachSdk() {
        relaunchWithSdkKeys()
        signInUser()

        // Given result code "201", identify must tag tagCustomerLoggedIn exactly once, alongside
        // setting the user.
        Analytics.identify(application, mapOf(
            application.getString(R.string.property_result_code) to "201",
            application.getString(R.string.first_name) to "Dana"
        ))

        // Apptimize is keyed by the user id as text, while Localytics and the Airship named user
        // are keyed by the email.
        assertEquals("7", Apptimize.getCustomerUserId())
        assertEquals("dana@example.com", Localytics.getCustomerId())
        assertEquals("Dana", Localytics.getCustomerFirstName())
        assertEquals("tagCustomerLoggedIn", Localytics.getTaggedEvents().single().name)
        val contact = UAirship.shared().contact
        assertEquals("dana@example.com", contact.namedUserId)
        assertEquals("Dana", contact.attributes["first_name"])
    }

    @Test
    fun purchaseReceiptWrittenToTheProviderIsSeenByTheObserver() {
        // Content is synced but Analytics is not set up again, so only the observer registered at
        // launch can react.
        TestSupport.syncContent(application, Bundle())
        signInUser()
        val receipt = PurchaseReceiptAsset()
        receipt.setPurchaseOrderId(1)
        receipt.setPlatformReceipt("receipt")
        receipt.setPurchasedAt(System.currentTimeMillis())

        // The receipt is written through the content provider that the launch observer watches.
        AssetHelper.saveState(application, receipt)
        // Runs the observer's change callback, posted to the main looper, before the attributes
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        // The observer updated the subscription and trial status that Analytics reports
        assertEquals("Free", Apptimize.getUserAttributes()[application.getString(R.string.property_subscription_purchase_order)])
        assertEquals("false", Apptimize.getUserAttributes()[application.getString(R.string.property_trial)])
    }
}
