/*
 * Keeps one process-wide analytics layer that fans user identity, events, purchases and counters
 * out to Localytics, Airship, Firebase Analytics, Crashlytics, Facebook, AppsFlyer, Apptimize and
 * the in-app Assistant. `initialize` has to run first. It registers a purchase-receipt observer,
 * sets up the SDKs in setupThirdPartySDKs, and then sets isInitialized. identify, trackEvent,
 * trackPurchase, incrementCustomDimension and syncAnalyticsData check that flag and throw when it
 * is false. Per-SDK flags gate most calls to their destination, so a missing key or failed setup
 * quietly skips that SDK. The advertising ID is read from a preferences cache at startup and
 * refreshed by a background coroutine, and identify copies it into user profiles.
 */
package com.qualadex.android.analytics

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.apptimize.Apptimize
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualadex.android.ApptimizeHelper
import com.qualadex.android.AssetHelper
import com.qualadex.android.DailyStreakHelper
import com.qualadex.android.Debug
import com.qualadex.android.MessageHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.model.App
import com.qualadex.android.model.PurchaseOrderAsset
import com.qualadex.android.provider.DatabaseContract
import com.localytics.androidx.Customer
import com.localytics.androidx.Localytics
import com.urbanairship.UAirship
import com.urbanairship.analytics.CustomEvent
import com.urbanairship.contacts.EmailRegistrationOptions
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushMessage
import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Analytics {
    /**
     * Takes the time since initTime as app usage and adds it, in whole seconds, to a Localytics
     * profile attribute. It then flushes any queued Facebook events. It does not call
     * isInitialized, so it never throws for an uninitialized state; it just does nothing where a
     * flag or logger is missing.
     */
    @JvmStatic
    fun flush(context: Context, initTime: Long) {
        //Increment profile property for total time spent using app
        val usageTimeKey = context.getString(R.string.property_usage_time)
        val usageTimeMs = System.currentTimeMillis() - initTime
        // Integer division truncates: a usage time of 1,999 ms adds 1 second, and anything under
        // 1,000 ms adds 0.
        val usageTimeSecs = usageTimeMs / 1000
        incrementProfileProperty(usageTimeKey, usageTimeSecs)

        //Flush Facebook
        facebookLogger?.flush()
    }

    /**
     * Assigned in setupThirdPartySDKs. Every use goes through a safe call, so Firebase events sent
     * before setup are dropped.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Created only when the Facebook SDK already reports itself initialized at setup time.
     * Otherwise it stays null and every Facebook call here is skipped.
     */
    private var facebookLogger: AppEventsLogger? = null

    /**
     * SOURCE retention leaves nothing at runtime; the annotation only namespaces int constants.
     * Each value is the slot index passed to Localytics.setCustomDimension and getCustomDimension,
     * numbered 0 to 17. Renumbering one would move its data into another slot.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LocalyticsCustomDimensions {
        companion object {

            // Users

            /**
             * Set at signup and login (see: identify)
             */
            const val EMAIL = 0

            const val HIGHEST_OWNED_PRODUCT_TIER = 1

            /**
             * Trial-mode status of the active user (see: updateTrialStatus)
             */
            const val TRIAL = 2

            const val WIFI = 3

            const val BETA = 4

            // Apps

            const val WEB_APP = 5

            const val APP_NAME = 6

            // Purchases

            /**
             * Payment method of the last owned purchase order (see: identify)
             */
            const val PAYMENT_METHOD = 7

            /**
             * Analytics code of the highest owned subscription (see: updatePurchasedPackageInfo)
             */
            const val SUBSCRIPTION_PURCHASE_ORDER = 8

            // Engagement

            /**
             * Session count is incremented every [.incrementCustomDimension].
             */
            const val SESSION_COUNT = 9

            /**
             * Answered practice questions is incremented every [.incrementCustomDimension].
             */
            const val ANSWERED_PRACTICE_QUESTIONS = 10

            const val WUX = 11

            // Demographics

            const val USER_ACCOUNT_TYPE = 12

            /**
             * This slot and its demographic neighbours (12 to 15) are written by identify from the
             * loaded user's fields. When no user loads, each is set to null.
             */
            const val USER_CLASSIFICATION = 13

            const val USER_INSTITUTION = 14

            const val MARKETING_SEGMENT = 15

            // Audit

            /**
             * Number of times a Device or User encountered an API rate limit; incremented every
             * [.incrementCustomDimension].
             */
            const val RATE_LIMIT_TIMES_HIT = 16

            // UI

            const val UI_DARK_MODE = 17
        }
    }

    /**
     * Becomes true in setupThirdPartySDKs only when a non-empty Localytics key is found. Most
     * Localytics calls in this object check it first.
     */
    private var isLocalyticsInitialized = false

    /**
     * Only setAirshipInitialized sets this; nothing in this object sets up Airship itself. Airship
     * work is skipped until outside code reports that Airship is ready.
     */
    private var isAirshipInitialized = false

    /**
     * Set only after every startup Crashlytics custom key was written without an exception.
     * identify, trackEvent and trackPurchase check it before touching Crashlytics.
     */
    private var isCrashlyticsInitialized = false

    /**
     * Holds the advertising ID and its limit-ad-tracking flag. id is "" when Google returned no
     * ID.
     */
    data class AdInfo(val id: String, val lat: Boolean)

    /**
     * Key for the cached ID in default shared preferences; used with the LAT key below.
     * updateAdInfo reads the cache back only when both keys are present.
     */
    private const val PREFS_ADINFO_ID = "prefs_adinfo_id"
    private const val PREFS_ADINFO_LAT = "prefs_adinfo_lat"

    /**
     * Stays null until updateAdInfo gets either a fresh lookup result or both cached preference
     * values. On a first launch, before the background fetch finishes, it is still null.
     */
    private var adInfo: AdInfo? = null
    /**
     * Kept so cancelActiveJobs can stop the fetch started in setupThirdPartySDKs.
     */
    private var adIdInfoJob: Job? = null

    /**
     * Returns the in-memory value. This may be the cached copy from preferences until the
     * background fetch replaces it on the main thread.
     */
    @JvmStatic
    fun getAdInfo(): AdInfo? {
        return adInfo
    }

    /**
     * For Firebase Analytics: truncates to 40 characters for keys and 100 for values,
     * lowercases and replaces spaces with underscores.
     *
     * @param isKey True if validating a key, false if validating a value.
     */
    private fun getFirebaseEventValidValue(string: String?, isKey: Boolean): String {
        return if (string != null) {
            val validCharsLength = if (isKey) 40 else 100
            string.substring(0, Math.min(string.length, validCharsLength))
                .lowercase(Locale.getDefault())
                .replace(" ".toRegex(), "_")
        } else ""
    }

    @JvmStatic
    fun getLocalyticsDimension(dimension: Int): String? {
        var value: String? = null
        if (isLocalyticsInitialized) {
            value = Localytics.getCustomDimension(dimension)
        }
        return value
    }

    @JvmStatic
    fun getLocalyticsDimensionOffMainThread(
        dimension: Int,
        callback: (String?) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val value = withContext(Dispatchers.Default) {
                getLocalyticsDimension(dimension)
            }
            callback.invoke(value)
        }
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks, so the caller supplies a background scope.
     * Any exception is logged and becomes null, and updateAdInfo treats null as "use the cached
     * value". The result is applied on the main thread.
     */
    private fun getAdIdInfo(scope: CoroutineScope, context: Context): Job {
        return scope.launch {
            val adIdInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (exception: Exception) {
                Debug.e(exception)
                null
            }

            withContext(Dispatchers.Main) {
                updateAdInfo(context, adIdInfo)
            }
        }
    }

    @JvmStatic
    fun identify(context: Context, identifyingProperties: Map<String, String>) {
        Debug.v()
        isInitialized()

        //Grab active user
        val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
        Debug.v("user: %s", user)

        //Extract values from dictionary
        val resultCodeKey = context.getString(R.string.property_result_code)
        val resultCodeValue = identifyingProperties[resultCodeKey]
        // A missing result code becomes 0, which matches no branch below, so no login or
        // registration event is tagged. A value that is not an integer makes toInt throw
        // NumberFormatException out of identify.
        val resultCode = resultCodeValue?.toInt() ?: 0
        val firstName = identifyingProperties[context.getString(R.string.first_name)] ?: ""

        //Extract values from user asset
        val userId = user?.id ?: 0
        val email = user?.email ?: ""
        val userAccountType = user?.accountType
        val userClassification = user?.classification
        val userInstitution = user?.institution
        val zipCode = user?.zipCode ?: ""
        val marketingSegment = user?.marketingSegment

        //Set Crashlytics values
        if (isCrashlyticsInitialized) {
            // With no user loaded, the Crashlytics user ID becomes "0".
            FirebaseCrashlytics.getInstance().setUserId(userId.toString())
            FirebaseCrashlytics.getInstance()
                .setCustomKey(context.getString(R.string.property_user_tester), user?.isTester ?: false)
        }

        //Set Apptimize values
        Apptimize.setCustomerUserId(userId.toString())
        Apptimize.setUserAttribute(context.getString(R.string.property_user_classification), userClassification)
        Apptimize.setUserAttribute(context.getString(R.string.property_marketing_segment), marketingSegment)

        //Set Localytics values
        if (isLocalyticsInitialized) {
            // The email serves as both the Localytics customer ID and the email address. Two users
            // without email would share the customer ID "".
            val localyticsCustomer = Customer.Builder()
                .setCustomerId(email)
                .setEmailAddress(email)
                .setFirstName(firstName)
                .build()

            //Create dictionary of user attributes not natively supported by Localytics
            val profileAttributes = mutableMapOf<String, String?>()
            profileAttributes[context.getString(R.string.property_google_advertising_id)] = adInfo?.id
            // When adInfo is null, the ID attribute is null and the LAT attribute is the string
            // "null", because the nullable toString() is used.
            profileAttributes[context.getString(R.string.property_google_advertising_lat)] = adInfo?.lat.toString()
            profileAttributes[context.getString(R.string.property_android_user)] = "true"
            profileAttributes[context.getString(R.string.property_app_name)] = App.getInstance(context).productName

            //Create dictionary of demographic attributes owned by and supported by Localytics
            val profileAttributesNative = mutableMapOf<String, String?>()
            profileAttributesNative[context.getString(R.string.first_name)] = localyticsCustomer.firstName

            //Create dictionary of user attributes/demographics by dimension (key) and value
            val profileAttributesExtras: MutableMap<Int, String?> = mutableMapOf()
            profileAttributesExtras[LocalyticsCustomDimensions.EMAIL] = email
            profileAttributesExtras[LocalyticsCustomDimensions.USER_ACCOUNT_TYPE] = userAccountType
            profileAttributesExtras[LocalyticsCustomDimensions.USER_CLASSIFICATION] = userClassification
            profileAttributesExtras[LocalyticsCustomDimensions.USER_INSTITUTION] = userInstitution
            profileAttributesExtras[LocalyticsCustomDimensions.MARKETING_SEGMENT] = marketingSegment

            //Set user/device attributes for Localytics
            profileAttributes.entries.forEach { entry ->
                Localytics.setProfileAttribute(entry.key, entry.value)
            }

            //Set demographic attributes for Localytics
            profileAttributesNative.entries.forEach { entry ->
                Localytics.setProfileAttribute(entry.key, entry.value)
            }

            //Set custom dimensions for Localytics
            profileAttributesExtras.entries.forEach { entry ->
                Localytics.setCustomDimension(entry.key, entry.value)
            }

            //Customer info
            Localytics.setCustomerId(localyticsCustomer.customerId)
            Localytics.setCustomerEmail(localyticsCustomer.emailAddress)
            Localytics.setCustomerFirstName(localyticsCustomer.firstName)

            //Tag mobile-only registration and login events
            when (resultCode) {
                201 -> Localytics.tagCustomerLoggedIn(localyticsCustomer, context.getString(R.string.value_native), null)
                204 -> Localytics.tagCustomerLoggedIn(localyticsCustomer, context.getString(R.string.value_facebook), null)
                206 -> Localytics.tagCustomerLoggedIn(localyticsCustomer, context.getString(R.string.value_google), null)
                203 -> Localytics.tagCustomerLoggedOut(null)
                202 -> Localytics.tagCustomerRegistered(localyticsCustomer, context.getString(R.string.value_native), null)
                205 -> Localytics.tagCustomerRegistered(localyticsCustomer, context.getString(R.string.value_facebook), null)
                207 -> Localytics.tagCustomerRegistered(localyticsCustomer, context.getString(R.string.value_google), null)
                else -> {
                }
            }

            //Set payment method of the last owned purchase order
            val purchaseOrderTypeName = App.getInstance(context).purchaseOrderTypeName
            // Only the last element of the returned list is used. Its receipt's paymentMethod,
            // which may be null, becomes dimension 7. An empty list leaves the dimension
            // unchanged.
            val purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.contentResolver, user, purchaseOrderTypeName, false, true, false, false, false)
            if (!purchaseOrders.isEmpty()) {
                val purchaseOrder = purchaseOrders[purchaseOrders.size - 1]
                val purchaseReceipt = purchaseOrder.purchaseReceipt
                Localytics.setCustomDimension(LocalyticsCustomDimensions.PAYMENT_METHOD, purchaseReceipt?.paymentMethod)
            }
        }

        //Set Airship values
        if (isAirshipInitialized) {
            //Associates the current user and device to an email contact in Airship
            val emailRegistrationOptions = EmailRegistrationOptions.options(null, null, false)
            // The email is registered with Airship and then used as the named-user identity. With
            // no user, both calls receive "".
            UAirship.shared().contact.registerEmail(email, emailRegistrationOptions)
            UAirship.shared().contact.identify(email)

            //The rest of the device/user associations are applied as attributes
            val attributeEditor = UAirship.shared().contact.editAttributes()
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_app_name)),
                App.getInstance(context).productName
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.first_name)),
                firstName
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_id)),
                email
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_email)),
                email
            )
            // Missing demographic values are sent as the string "null", since toString() runs on
            // the nullable value.
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_user_classification)),
                userClassification.toString()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_user_institution)),
                userInstitution.toString()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_marketing_segment)),
                marketingSegment.toString()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_qotd_enabled)),
                true.toString()
            )
            // An unknown ad ID is sent to Airship as "0", while Localytics receives null for the
            // same case.
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_google_advertising_id)),
                adInfo?.id ?: "0"
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_google_advertising_lat)),
                adInfo?.lat.toString()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_zip_code)),
                zipCode
            )
            // The install time is multiplied by 1000 before Date, so the value from
            // getAppInstallTime is treated as seconds.
            val appInstalledMs = Utils.getAppInstallTime(context) * 1000
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_first_installed_app)),
                Date(appInstalledMs)
            )
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // If the "LastOpenedApp" preference is missing, the current time is reported as the
            // last open.
            val lastOpenedMs = prefs.getLong(
                "LastOpenedApp",
                System.currentTimeMillis()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_last_opened_app)),
                Date(lastOpenedMs)
            )

            //Determine question streak
            val answeredCounts =
                AssetHelper.loadQuestionsAnsweredCounts(context.contentResolver, null)
            // Loads the answered-question counts and hands them to DailyStreakHelper. The
            // resulting day count is sent as a string attribute.
            val questionStreakInt = DailyStreakHelper.getDailyStreak(context, answeredCounts)
            val questionStreakString = questionStreakInt.toString()
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_question_streak_days)),
                questionStreakString
            )

            //Get upgrade status
            val upgradeStatus = UserHelper.getUpgradeStatus(context)

            //Determine if user is an active or expired subscriber
            val firstPurchaseOrder = upgradeStatus.firstPurchaseOrder
            val purchaseReceipt = firstPurchaseOrder?.purchaseReceipt
            val firstSubscribed = purchaseReceipt?.purchasedAt ?: 0L
            val status = upgradeStatus.status
            // An upgrade counts as available unless the status is NO_UPGRADE_AVAILABLE or
            // NOT_UPGRADEABLE_APP. Example: a first purchase with purchasedAt > 0 and an upgrade
            // still available gives active subscriber "false" and lapsed "true". With purchasedAt
            // 0, lapsed is always "false".
            val upgradeAvailable = (status != UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE
                    && status != UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP)
            val lapsedSubscriber = firstSubscribed > 0 && upgradeAvailable

            //Determine if user is/was a subscriber
            if (firstSubscribed > 0) {
                // purchasedAt goes straight into Date, so it is taken as epoch milliseconds.
                // first_subscribed is only written when a first purchase exists.
                attributeEditor.setAttribute(
                    MessageHelper.normalizeAirshipKey(context.getString(R.string.property_first_subscribed)),
                    Date(firstSubscribed)
                )
            }
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_active_subscriber)),
                (!upgradeAvailable).toString()
            )
            attributeEditor.setAttribute(
                MessageHelper.normalizeAirshipKey(context.getString(R.string.property_lapsed_subscriber)),
                lapsedSubscriber.toString()
            )
            // Nothing set on the editor reaches Airship until apply commits the batch.
            attributeEditor.apply()

            //Tag mobile-only registration and login events
            when (resultCode) {
                201, 204, 206 -> {
                    val eventName = context.getString(R.string.event_localytics_logged_in)
                    val event = CustomEvent.newBuilder(eventName).build()
                    event.track()
                }
                202, 205, 207 -> {
                    val eventName = context.getString(R.string.event_localytics_registered)
                    val event = CustomEvent.newBuilder(eventName).build()
                    event.track()
                }
                203 -> {
                    val eventName = context.getString(R.string.event_localytics_logged_out)
                    val logOutEvent = CustomEvent.newBuilder(eventName).build()
                    logOutEvent.track()
                }
                else -> {
                }
            }
        }

        //Log completed registrations to AppsFlyer
        if (resultCode == 202
            || resultCode == 205
            || resultCode == 207
        ) {
            val eventName = "af_complete_registration"
            val eventValue = mapOf(
                "af_customer_user_id" to userId,
                "af_param_1" to email
            )
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue)
        }

        //Update some last known properties for the user
        updatePurchasedPackageInfo(context)
        updateTrialStatus(context)

        //Log install source
        if (isCrashlyticsInitialized) {
            // Only "com.android.vending" maps to value_google_play. Any other installer, and a
            // null installer, both end as property_unavailable through the two fallback branches.
            var installerPackageName: String? = context.packageManager
                .getInstallerPackageName(context.packageName)
            if (installerPackageName != null) {
                installerPackageName = if (installerPackageName == "com.android.vending") {
                    context.getString(R.string.value_google_play)
                } else {
                    null
                }

                //Default in case app store is set, but is unknown
                if (installerPackageName == null) {
                    installerPackageName = context.getString(R.string.property_unavailable)
                }
            } else {
                //Default in case app store is not set
                installerPackageName = context.getString(R.string.property_unavailable)
            }
            FirebaseCrashlytics.getInstance().setCustomKey(
                context.getString(R.string.property_app_store),
                installerPackageName
            )
        }
    }

    @JvmStatic
    fun incrementCustomDimension(context: Context, customDimension: Int) {
        Debug.v()
        isInitialized()
        if (isLocalyticsInitialized) {
            //When called on the main thread, read the current value off the main thread first
            if (Looper.getMainLooper().isCurrentThread) {
                getLocalyticsDimensionOffMainThread(customDimension) { value ->
                    Debug.v("value: %s", value)
                    incrementCustomDimension(context, customDimension, value)
                }
            } else {
                val value = getLocalyticsDimension(customDimension)
                Debug.v("value: %s", value)
                incrementCustomDimension(context, customDimension, value)
            }
        }
    }


    private fun incrementCustomDimension(
        context: Context,
        customDimension: Int,
        value: String?
    ) {
        // A missing value starts from 0, so null becomes "1" and "4" becomes "5". A non-numeric
        // value makes toInt throw.
        val newValue = (value?.toInt() ?: 0) + 1
        val newValueString = newValue.toString()
        Debug.v("value: %s, newValue: %s", value, newValueString)

        //Update Localytics profile
        Localytics.setCustomDimension(customDimension, newValueString)

        //Update Airship user profile
        if (isAirshipInitialized) {
            // Only the answered-questions, session-count and rate-limit dimensions have Airship
            // counterparts. For any other dimension the editor is applied with nothing set.
            val attributeEditor = UAirship.shared().contact.editAttributes()
            when (customDimension) {
                LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS -> attributeEditor.setAttribute(
                    MessageHelper.normalizeAirshipKey(context.getString(R.string.property_answered_practice_questions)),
                    newValueString
                )
                LocalyticsCustomDimensions.SESSION_COUNT -> attributeEditor.setAttribute(
                    MessageHelper.normalizeAirshipKey(context.getString(R.string.property_session_count)),
                    newValueString
                )
                LocalyticsCustomDimensions.RATE_LIMIT_TIMES_HIT -> attributeEditor.setAttribute(
                    MessageHelper.normalizeAirshipKey(context.getString(R.string.property_rate_limit_times_hit)),
                    newValueString
                )
                else -> {
                }
            }
            attributeEditor.apply()
        }
    }

    @JvmStatic
    fun incrementProfileProperty(propertyToIncrement: String, incrementByValue: Long) {
        Debug.v()
        if (isLocalyticsInitialized) {
            Localytics.incrementProfileAttribute(propertyToIncrement, incrementByValue)
        }
    }

    /**
     * Never returns false: an uninitialized state throws RuntimeException instead. Callers rely on
     * the throw and ignore the return value.
     */
    private fun isInitialized(): Boolean {
        val initialized = isInitialized
        if (!initialized) {
            throw RuntimeException("Analytics not initialized!")
        }
        return initialized
    }

    /**
     * Set only at the end of initialize, after setupThirdPartySDKs. If setup throws, it stays
     * false and every method that checks it throws.
     */
    private var isInitialized = false

    @VisibleForTesting
    fun getFacebookLogger(): AppEventsLogger? {
        return facebookLogger
    }

    /**
     * Set an identifier to associate with this user and/or device in Airship.
     *
     * @param attributeKey   The Airship attribute key to set.
     * @param attributeValue The value to set to the respective key.
     */
    @JvmStatic
    fun setAirshipAttribute(attributeKey: String, attributeValue: String) {
        // Unlike identify, this writes an associated identifier on Airship analytics, not a
        // contact attribute. The call is dropped when Airship is not marked ready.
        Debug.v("attributeKey: %s, attributeValue: %s", attributeKey, attributeValue)
        if (isAirshipInitialized) {
            UAirship.shared().analytics.editAssociatedIdentifiers()
                .addIdentifier(attributeKey, attributeValue)
                .apply()
        }
    }

    @JvmStatic
    fun setAirshipInitialized(context: Context, airship: UAirship) {
        Debug.v()
        isAirshipInitialized = true

        //Add listeners
        airship.pushManager.addPushTokenListener { token: String ->
            Debug.v("Airship - Token: %s", token)
        }
        airship.pushManager.addPushListener { message: PushMessage, notificationPosted: Boolean ->
            Debug.v("Airship - Notification received")
        }
        airship.pushManager.notificationListener = object : NotificationListener {
            override fun onNotificationPosted(notificationInfo: NotificationInfo) {
                Debug.v("Airship - Notification Posted")
                val eventName = context.getString(R.string.event_received_push_notification_message)
                trackPushNotification(context, notificationInfo, eventName)
            }

            /**
             * Return false if not handled.
             */
            override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
                Debug.v("Airship - Notification Opened")
                val eventName = context.getString(R.string.event_opened_push_notification_message)
                trackPushNotification(context, notificationInfo, eventName)
                // Returning false tells Airship the open was not handled here, so its default
                // handling stays in effect.
                return false
            }

            /**
             * Return false if not handled.
             */
            override fun onNotificationForegroundAction(notificationInfo: NotificationInfo, actionButtonInfo: NotificationActionButtonInfo): Boolean {
                Debug.v("Airship - Notification Tapped")
                return false
            }

            override fun onNotificationBackgroundAction(notificationInfo: NotificationInfo, actionButtonInfo: NotificationActionButtonInfo) {
                Debug.v("Airship - Notification Background Action Tapped")
            }

            override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
                Debug.v("Airship - Notification Dismissed")
            }
        }
    }

    @JvmStatic
    fun setLocalyticsCustomDimension(dimension: Int, value: String) {
        Debug.v("dimension: %s, value: %s", dimension, value)
        if (isLocalyticsInitialized) {
            Localytics.setCustomDimension(dimension, value)
        }
    }

    @VisibleForTesting
    fun getPurchaseOrderAnalyticsCode(
        purchaseOrder: PurchaseOrderAsset?
    ): String {
        // Builds the first two characters of the name plus the ID in parentheses: name "Premium"
        // with ID 42 gives "Pr (42)". A null name gives "null (42)" through nullable
        // concatenation. A null order gives "", which updatePurchasedPackageInfo uses to skip some
        // writes.
        return if (purchaseOrder != null) {
            purchaseOrder.name?.take(2) + " (" + purchaseOrder.id + ")"
        } else ""
    }

    /**
     * The order of steps matters. The ad info is loaded first so the Crashlytics advertising key
     * can use the cached ID, because the fresh fetch finishes later. Each SDK after that is set up
     * on its own, and only the Localytics and Crashlytics steps set a flag that other methods
     * check.
     */
    private fun setupThirdPartySDKs(application: Application) {
        // START: AdInfo

        //Set advertising ID to last known value, however if the class needs
        //to get the info from Google it will automatically re-set it.
        updateAdInfo(application.applicationContext, null)

        //Fetch the advertising info on a background thread
        adIdInfoJob = getAdIdInfo(CoroutineScope(Dispatchers.Default), application.applicationContext)

        // END: AdInfo

        if (FacebookSdk.isInitialized()) {
            val facebookAppId = FacebookSdk.getApplicationId()
            Debug.v("Facebook App Id: %s", facebookAppId)
            facebookLogger = AppEventsLogger.newLogger(application.applicationContext, facebookAppId)
            AppEventsLogger.activateApp(application)
            FacebookSdk.setIsDebugEnabled(false)
        }

        // START: Google Analytics (Firebase)
        val firebaseApp = FirebaseApp.initializeApp(application.applicationContext)
        // The FirebaseApp result is only logged. Analytics is taken from the application context
        // either way.
        Debug.v("firebaseApp: %s", firebaseApp)
        firebaseAnalytics = FirebaseAnalytics.getInstance(application.applicationContext)

        // START: Localytics
        val localyticsKey = AssetHelper.loadProductVar(
            application.applicationContext,
            application.applicationContext.getString(R.string.localytics_key),
            null
        )
        Debug.v("Localytics key: %s", localyticsKey)
        // A null or empty product key leaves Localytics off for the whole process, so every
        // flag-checked Localytics call becomes a no-op.
        if (localyticsKey != null && localyticsKey.isNotEmpty()) {
            //Easy setup - must be set before calling initialize
            Localytics.setOption("ll_app_key", localyticsKey)
            Localytics.autoIntegrate(application)

            //Set a Localytics analytics listener
            Localytics.setAnalyticsListener(LocalyticsAnalyticsListener(application))
            isLocalyticsInitialized = true
        }
        // END: Localytics

        // START: Crashlytics
        try {
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey(
                application.applicationContext.getString(R.string.property_build_flavor),
                "production"
            )
            firebaseCrashlytics.setCustomKey(
                application.applicationContext.getString(R.string.property_build_type),
                "release"
            )
            firebaseCrashlytics.setCustomKey(
                application.applicationContext.getString(R.string.property_locale),
                Locale.getDefault().toString()
            )
            // Layout direction 0 is the platform's left-to-right value; every other value is
            // reported as "RTL".
            firebaseCrashlytics.setCustomKey(
                application.applicationContext.getString(R.string.property_layout_direction),
                if (application.applicationContext.resources.configuration.layoutDirection == 0) "LTR" else "RTL"
            )
            // At this point the ID can only come from the preferences cache, and it is "" when
            // nothing was cached.
            firebaseCrashlytics.setCustomKey(
                application.applicationContext.getString(R.string.property_advertising_id),
                adInfo?.id ?: ""
            )
            isCrashlyticsInitialized = true
        } catch (exception: Exception) {
            Debug.w("Crashlytics setup failed")
        }
        // END: Crashlytics

        // START: AppsFlyer
        val appsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY"
        val appsFlyerLib = AppsFlyerLib.getInstance()
        appsFlyerLib.setDebugLog(false)
        // AppsFlyer starts unconditionally, and its calls in identify and trackPurchase check no
        // flag.
        appsFlyerLib.start(application, appsFlyerDevKey)
        // END: AppsFlyer

        // START: Apptimize
        val apptimizeKey = AssetHelper.loadProductVar(
            application.applicationContext,
            application.applicationContext.getString(R.string.apptimize_key),
            null
        )
        // Apptimize setup is skipped when the product variable is missing or empty.
        if (apptimizeKey != null && apptimizeKey.isNotEmpty()) {
            Debug.v("Apptimize key: %s", apptimizeKey)
            Apptimize.setup(application.applicationContext, apptimizeKey)
        }
        // END: Apptimize
    }

    @JvmStatic
    fun syncAnalyticsData(context: Context) {
        Debug.v()
        isInitialized()
        val apptimizeConfig = ApptimizeHelper.getAllApptimizeValues(context)
        Debug.v("apptimizeConfig: %s", apptimizeConfig)

        if (isLocalyticsInitialized) {

            //Update current user properties
            for ((key, value) in apptimizeConfig) {
                Localytics.setProfileAttribute(key, value)
            }
        }

        //Tag an event for each Apptimize experiment the user is enrolled in
        val testInfo = Apptimize.getTestInfo()
        if (testInfo != null) {
            for ((_, value) in testInfo) {
                if (value != null) {
                    val experiment = HashMap<String, String>()
                    experiment[context.getString(R.string.property_name)] = value.testName
                    experiment[context.getString(R.string.property_variation)] = value.enrolledVariantName
                    // Example: test "Onboarding" with enrolled variant "B" is tagged with the
                    // combined value "Onboarding-B".
                    experiment[context.getString(R.string.property_name_and_variation)] =
                        value.testName + "-" + value.enrolledVariantName
                    Localytics.tagEvent(context.getString(R.string.event_apptimize_experiment), experiment)
                }
            }
        }

        //Add the Apptimize values to Airship as associated identifiers
        if (isAirshipInitialized) {
            val editor = UAirship.shared().analytics.editAssociatedIdentifiers()
            for ((key, value1) in apptimizeConfig) {
                if (value1 != null) {
                    editor.addIdentifier(key, value1)
                }
            }
            editor.apply()
        }
    }

    @JvmStatic
    fun tagScreen(tag: String) {
        Debug.v("screenTag: %s", tag)
        if (isLocalyticsInitialized) {
            Localytics.tagScreen(tag)
        }
        val bundle = bundleOf("screen_name" to tag)
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(context: Context, event: String, eventProperties: Map<String, String?> = mapOf()) {
        Debug.v()
        isInitialized()

        // START: Assistant
        Assistant.trackEvent(context, event, eventProperties)

        // END: Assistant

        // START: Facebook
        facebookLogger?.logEvent(event)

        // END: Facebook

        // START: Localytics
        if (isLocalyticsInitialized) {
            Localytics.tagEvent(event, eventProperties)
        }

        // END: Localytics

        // START: Airship
        if (isAirshipInitialized) {
            val customEvent = CustomEvent.newBuilder(event)
            for ((key, value) in eventProperties) {
                // Null property values become the string "null" for Airship.
                customEvent.addProperty(key, value.toString())
            }
            customEvent.build().track()
        }

        // END: Airship

        // START: Google Analytics (Firebase)
        firebaseAnalytics?.logEvent(
            getFirebaseEventValidValue(event, true),
            bundleOf().also { firebaseBundle ->
                for ((key, value) in eventProperties) {
                    val validKey = getFirebaseEventValidValue(key, true)
                    val validValue = getFirebaseEventValidValue(value, false)
                    firebaseBundle.putString(validKey, validValue)
                }
            }
        )

        // END: Google Analytics (Firebase)

        // START: Crashlytics
        if (isCrashlyticsInitialized) {
            FirebaseCrashlytics.getInstance().log(event)
        }

        // END: Crashlytics
    }

    @JvmStatic
    fun trackPurchase(context: Context, priceInCents: Long, purchaseProperties: Map<String, String?>) {
        Debug.v()
        isInitialized()

        // START: Facebook
        val currencyCode = purchaseProperties[context.getString(R.string.property_currency)]
        val price = priceInCents / 100.0f
        facebookLogger?.let {
            // Currency.getInstance throws for a missing or unknown code. The exception is logged
            // and the default locale's currency is used instead.
            val currency = try {
                Currency.getInstance(currencyCode)
            } catch (exception: Exception) {
                Debug.e(exception)
                Currency.getInstance(Locale.getDefault())
            }
            val priceAmount = BigDecimal(price.toDouble())
            it.logPurchase(priceAmount, currency)
            it.logEvent(context.getString(R.string.event_track_charge))
        }

        // END: Facebook

        // START: Localytics
        if (isLocalyticsInitialized) {
            // A missing product ID is looked up as "0". If no order is found, both the order ID
            // and the name fall back to value_na.
            val productId = purchaseProperties[context.getString(R.string.property_product_id)] ?: "0"
            val purchaseOrder = AssetHelper.loadPurchaseOrder(context.contentResolver, productId)
            val purchaseOrderId = purchaseOrder?.id?.toString() ?: context.getString(R.string.value_na)
            val purchaseOrderName = purchaseOrder?.name ?: context.getString(R.string.value_na)
            Localytics.tagPurchased(purchaseOrderName, purchaseOrderId, null, priceInCents, purchaseProperties)
        }

        // END: Localytics

        // START: Airship
        if (isAirshipInitialized) {
            //Track by Localytics custom event
            val customEventName = context.getString(R.string.event_localytics_purchased)
            val customEvent = CustomEvent.newBuilder(customEventName)
            // The Airship event value is in major units, and null property values are sent as
            // "null".
            customEvent.setEventValue(price.toDouble())
            for ((key, value) in purchaseProperties) {
                val valueNonNull = value ?: "null"
                customEvent.addProperty(key, valueNonNull)
            }
            customEvent.build().track()
        }

        // END: Airship

        // START: Google Analytics (Firebase)
        firebaseAnalytics?.let {
            // VALUE and PRICE carry cents, unlike the Airship event value. A missing product ID
            // gives ITEM_ID "", but the itemized event name is built as event_track_charge +
            // "_null" before it is shortened to 40 characters.
            val itemId = purchaseProperties[context.getString(R.string.property_product_id)]
            val firebaseBundle = bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to getFirebaseEventValidValue(itemId, false),
                FirebaseAnalytics.Param.VALUE to priceInCents,
                FirebaseAnalytics.Param.PRICE to priceInCents,
                FirebaseAnalytics.Param.CURRENCY to currencyCode
            )
            val eventName = getFirebaseEventValidValue(context.getString(R.string.event_track_charge), true)
            it.logEvent(eventName, firebaseBundle)

            //Also post an itemized event log
            val subEventName = getFirebaseEventValidValue(context.getString(R.string.event_track_charge) + "_" + itemId, true)
            it.logEvent(subEventName, firebaseBundle)
        }

        // END: Google Analytics (Firebase)

        // START: AppsFlyer
        val appsFlyerLib = AppsFlyerLib.getInstance()
        // The currency code is set on the shared AppsFlyer instance. af_price and af_revenue come
        // from the property_price string, not from priceInCents.
        appsFlyerLib.setCurrencyCode(currencyCode)
        val afEventName = "af_purchase"
        val afEventValue = mapOf(
            "af_currency" to currencyCode,
            "af_price" to purchaseProperties[context.getString(R.string.property_price)],
            "af_revenue" to purchaseProperties[context.getString(R.string.property_price)],
            "af_content_id" to purchaseProperties[context.getString(R.string.property_product_id)],
            "af_quantity" to 1,
            "af_content_type" to context.getString(R.string.event_track_charge),
            "af_receipt_id" to purchaseProperties[context.getString(R.string.property_order_id)],
        )
        appsFlyerLib.logEvent(context, afEventName, afEventValue)

        // END: AppsFlyer

        // START: Crashlytics
        if (isCrashlyticsInitialized) {
            val logMessage = context.getString(R.string.event_track_charge)
            FirebaseCrashlytics.getInstance().log(logMessage)
        }

        // END: Crashlytics

        // START: Apptimize
        val descriptiveMessage = context.getString(R.string.event_apptimize_purchased)
        // Apptimize tracks twice, under a generic event and under one suffixed with the purchase
        // order name. A missing name gives the suffix "null".
        Apptimize.track(descriptiveMessage, priceInCents.toDouble())
        val eventName = context.getString(R.string.event_apptimize_purchased) + " " +
                purchaseProperties[context.getString(R.string.property_purchase_order_name)]
                    .toString()
        Apptimize.track(eventName, priceInCents.toDouble())

        // END: Apptimize
    }

    /**
     * Turns an Airship notification into a trackEvent call with its ID and title. The title may be
     * null, and trackEvent then treats it per destination.
     */
    private fun trackPushNotification(context: Context, notificationInfo: NotificationInfo, eventName: String) {
        Debug.v(notificationInfo)

        val messageId = notificationInfo.notificationId.toString()
        val messageTitle = notificationInfo.message.title
        Debug.v("message(id: %s, title: %s)", messageId, messageTitle)

        val eventProperties = HashMap<String, String?>()
        eventProperties[context.getString(R.string.property_message_id)] = messageId
        eventProperties[context.getString(R.string.property_message_title)] = messageTitle

        trackEvent(context, eventName, eventProperties)
    }

    internal fun updateAdInfo(context: Context, adInfo: AdvertisingIdClient.Info?) {
        Debug.v("info: %s", adInfo)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // A fresh lookup is written both to preferences (asynchronously, through apply) and to
        // memory. A null argument falls back to the cache. When either cached key is missing,
        // adInfo is left as it was, not cleared.
        if (adInfo != null) {

            //Save the info to preferences
            prefs.edit()
                    .putString(PREFS_ADINFO_ID, adInfo.id)
                    .putBoolean(PREFS_ADINFO_LAT, adInfo.isLimitAdTrackingEnabled)
                    .apply()

            //Set the memory value
            Analytics.adInfo = AdInfo(adInfo.id ?: "", adInfo.isLimitAdTrackingEnabled)
        } else {

            //Check for a saved value in preferences
            if (prefs.contains(PREFS_ADINFO_ID) && prefs.contains(PREFS_ADINFO_LAT)) {
                val id = prefs.getString(PREFS_ADINFO_ID, "") ?: ""
                val lat = prefs.getBoolean(PREFS_ADINFO_LAT, false)

                //Set the memory value
                Analytics.adInfo = AdInfo(id, lat)
            }
        }
    }

    @JvmStatic
    fun updateLastResetAt(context: Context) {
        Debug.v()
        val resetAt = Calendar.getInstance()
        val resetAtIso = Utils.formatCalendarAsISO8601(resetAt, true, false)
        if (isLocalyticsInitialized) {
            Localytics.setProfileAttribute(
                context.getString(R.string.property_last_progress_reset),
                resetAtIso
            )
        }
        setAirshipAttribute(context.getString(R.string.property_last_progress_reset), resetAtIso)
    }

    @VisibleForTesting
    fun updatePurchasedPackageInfo(context: Context) {
        Debug.v()

        //Grab active user
        val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

        //Get owned purchase orders as string value
        if (null != user) {
            val ownedProducts = UserHelper.getOwnedPackagesString(context, user)
            Debug.v("ownedProducts: %s", ownedProducts)

            //Attempt to find the highest value subscription
            val subsProductTypeName = "Subscription"
            val subsKeyResourceId = R.string.property_subscription_purchase_order
            var purchaseOrder = AssetHelper.loadPurchaseOrderHighestOwned(context.contentResolver, user, subsProductTypeName)
            if (null == purchaseOrder) {

                //Set the default purchase order
                purchaseOrder = AssetHelper.loadPurchaseOrderFree(context.contentResolver)
            }
            val subsPOValueString = getPurchaseOrderAnalyticsCode(purchaseOrder)
            Debug.v("subsKeyResourceId: %s, subsPOValueString: %s", subsKeyResourceId, subsPOValueString)

            //Set owned profile attribute
            if (isLocalyticsInitialized) {
                Localytics.setProfileAttribute(
                    context.getString(R.string.property_upgraded_packages),
                    ownedProducts
                )
                // The profile attribute and Airship identifier are skipped for an empty code.
                // Dimension 8 is still overwritten, so it can become "".
                if (subsPOValueString.isNotEmpty()) {
                    Localytics.setProfileAttribute(
                        context.getString(subsKeyResourceId), subsPOValueString
                    )
                }
                Localytics.setCustomDimension(
                    LocalyticsCustomDimensions.SUBSCRIPTION_PURCHASE_ORDER, subsPOValueString
                )
            }
            if (isAirshipInitialized) {
                val editor = UAirship.shared().analytics.editAssociatedIdentifiers()
                editor.addIdentifier(
                    context.getString(R.string.property_upgraded_packages),
                    ownedProducts
                )
                if (subsPOValueString.isNotEmpty()) {
                    editor.addIdentifier(
                        context.getString(subsKeyResourceId), subsPOValueString
                    )
                }
                editor.apply()
            }

            //Add subscription value to property in Apptimize
            if (purchaseOrder != null) {
                Apptimize.setUserAttribute(context.getString(subsKeyResourceId), purchaseOrder.name)
            }
        }
    }

    @VisibleForTesting
    fun updateTrialStatus(context: Context) {
        Debug.v()

        //Grab active user
        val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

        //Find trial status of this user
        var isOnTrial: Boolean? = null
        if (null != user) {
            val purchaseOrdersOwned = AssetHelper.loadPurchaseOrdersOwned(context.contentResolver, user, null, false, true, false, false, false)
            isOnTrial = false
            if (!purchaseOrdersOwned.isEmpty()) {
                for (purchaseOrder in purchaseOrdersOwned) {
                    val purchaseReceipt = purchaseOrder.purchaseReceipt
                    if (purchaseReceipt!!.isTrialMode) {
                        isOnTrial = true
                        break
                    }
                }
            }
        }

        //Set user trial property
        if (isLocalyticsInitialized) {
            Localytics.setProfileAttribute(
                context.getString(R.string.property_trial),
                isOnTrial.toString()
            )
            Localytics.setCustomDimension(LocalyticsCustomDimensions.TRIAL, isOnTrial.toString())
        }
        setAirshipAttribute(context.getString(R.string.property_trial), isOnTrial.toString())
        Apptimize.setUserAttribute(context.getString(R.string.property_trial), isOnTrial.toString())
    }

    fun initialize(application: Application) {

        // START: Purchases
        Debug.v("Registering an observer for purchase receipts")
        // The observer watches only the exact purchase-receipts URI, since descendants are
        // excluded. Its callbacks run on the main looper.
        application.applicationContext.contentResolver.registerContentObserver(
            DatabaseContract.PurchaseReceipts.CONTENT_URI,
            false,
            PurchaseReceiptObserver(
                application,
                Handler(Looper.getMainLooper())
            )
        )

        // END: Purchases
        setupThirdPartySDKs(application)
        isInitialized = true
    }

    /**
     * Cancels only the advertising ID fetch, and only while it is still active. The blocking
     * lookup itself keeps running, but withContext then sees the cancellation and skips
     * updateAdInfo.
     */
    fun cancelActiveJobs() {
        if (adIdInfoJob?.isActive == true) {
            adIdInfoJob?.cancel()
        }
    }

}
