/*
 * Prepares everything the splash screen needs and fills a SplashResults with what to show next.
 * The view model is built through Factory from a RepositoryImpl passed in creationExtras. loadData
 * stores the launch Bundle and intent Uri on that repository, then hands off to onLoadData
 * inherited from BaseViewModel. getData runs a fixed sequence: it re-creates the app singletons,
 * loads and syncs the active user, and acknowledges owned purchases. It then decides on upgrade
 * and onboarding screens and can hold the splash for a minimum time. Billing callbacks become
 * suspend calls through suspendCancellableCoroutine, and attemptResume keeps each continuation
 * from being resumed twice.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.apptimize.Apptimize
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.PurchaseHelper
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.QuestionnaireHelper
import com.qualadex.android.R
import com.qualadex.android.SplashResults
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.TodoListHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.UserUtils
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.App
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.PreferredPOConfig
import com.qualadex.android.sync.SyncUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * The repository is declared nullable, but loadData casts it to RepositoryImpl, so it must be that
 * type by the time loadData is called.
 */
class SplashActivityViewModel(
    override val repository: Repository<SplashResults>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<SplashResults>() {

    companion object {

        /**
         * The splash's minimum on-screen time in milliseconds, used only when the launch args
         * carry args_ab_test_reviews set to true.
         */
        private const val AB_TEST_REVIEWS_START_DELAY = 4000L

        /**
         * The key creationExtras writes the repository under and Factory reads it back from, so
         * both must use this same object.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        /**
         * Builds the view model from the repository found in the CreationExtras, so callers must
         * supply creationExtras(repository) when requesting it from a ViewModelProvider.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                SplashActivityViewModel(
                    repository = get(CREATIONS_EXTRA_REPOSITORY)
                )
            }
        }

        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    /**
     * The args and intent data are set before onLoadData because getData reads both; setting them
     * afterwards would make the load see stale or null values.
     */
    fun loadData(context: Context, args: Bundle?, intentData: Uri? = null) {
        (repository as RepositoryImpl).let { repository ->
            repository.args = args
            repository.intentData = intentData
        }

        onLoadData(context)
    }

    /**
     * args and intentData are marked IgnoredOnParcel and are not written to the parcel, so after a
     * restore they stay null until loadData sets them again.
     */
    @Parcelize
    class RepositoryImpl : Repository<SplashResults> {

        @IgnoredOnParcel
        var args: Bundle? = null

        @IgnoredOnParcel
        var intentData: Uri? = null

        /**
         * When no active user loads, only the image prefetch, the upgrade-disabled check and the
         * optional delay run, and the result keeps its SplashResults defaults.
         */
        override suspend fun getData(context: Context): SplashResults {
            // The start time is kept so the closing delay can subtract the work time already
            // spent.
            val time = System.currentTimeMillis()

            val results = SplashResults()

            // Destroy and reload our App object
            App.destroy()
            // App is rebuilt here because the billing step later reads purchaseOrderTypeName from
            // App.getInstance.
            App.getInstance(context)

            // Destroy and reload our FlashcardStatus singleton
            FlashcardStatus.destroy()
            FlashcardStatus.getInstance(context)

            // Load our user
            val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

            // Configure our sync account
            SyncUtils.setupSyncAccount(context)

            // Re-create our purchase order helper instance
            PurchaseOrderHelper.getInstance(context).recreateNow()

            // Restore user refs for app reset
            UserUtils.restoreUserForAppReset(context)

            // Load our splash attachments
            // Prefetch the images with Glide
            val welcomeBackgroundId = AssetHelper.loadProductVar(context, context.getString(R.string.welcome_screen_background_attachment_id), 0)
            // The product var defaults to 0, which is taken to mean no background attachment is
            // configured, so nothing is prefetched.
            if (welcomeBackgroundId != 0) {
                val phoneBackgroundAttachment = AssetHelper.loadAttachment(context, welcomeBackgroundId)
                if (!phoneBackgroundAttachment?.largeContentUrl.isNullOrEmpty()) {
                    // submit() only starts loading the image into Glide's cache without a target
                    // and is not awaited, so the splash does not wait for the download.
                    Glide.with(context).load(phoneBackgroundAttachment?.largeContentUrl).submit()
                }
            }

            val welcomeLogoId = AssetHelper.loadProductVar(context, context.getString(R.string.welcome_screen_logo_attachment_id), 0)
            if (welcomeLogoId != 0) {
                val phoneLogoAttachment = AssetHelper.loadAttachment(context, welcomeLogoId)
                if (!phoneLogoAttachment?.largeContentUrl.isNullOrEmpty()) {
                    Glide.with(context).load(phoneLogoAttachment?.largeContentUrl).submit()
                }
            }

            // Everything from sync through the onboarding decision needs a loaded user.
            if (user != null) {
                // Upload this user's states to the server
                Debug.v("States upload started")
                SyncUtils.uploadStatesNetworkRequest(context, user)
                Debug.v("States upload completed")

                // Then download that same user's states
                Debug.v("States download started")
                SyncUtils.downloadStatesNetworkRequest(context, user)
                Debug.v("States download completed")

                // Run our sync logic on completion of sync
                SyncUtils.updateSyncLogic(context, user)

                // Handle user specific logic for the reloaded user
                val updatedUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
                updatedUser?.let {
                    val propertyResultCode = context.getString(R.string.property_result_code)
                    // The result code is read from the launch args under a key taken from a string
                    // resource; if the args or the key are missing, it becomes 0.
                    val resultCode = args?.getInt(propertyResultCode) ?: 0
                    results.userAccountResultCode = resultCode
                    // Identify the user to analytics
                    Analytics.identify(
                        context,
                        hashMapOf(
                            propertyResultCode to resultCode.toString(),
                            context.getString(R.string.first_name) to updatedUser.firstName
                        )
                    )

                    // Disable A/B testing if the user opted out
                    if (updatedUser.isABTestOptOut) {
                        Apptimize.disable()
                    }

                    // Set a default study goal if the user has none
                    if (StudyGoalHelper.getUserStudyGoal(context) <= 0) {
                        // A stored goal of zero or less is replaced with 10; the existing goal is
                        // kept when it is positive.
                        StudyGoalHelper.setUserStudyGoal(context, 10, false)
                    }

                    // Schedule push notification job
                    StudyGoalHelper.schedulePushNotification(context)

                    // Generate the main todo list for these account result codes
                    when (results.userAccountResultCode) {
                        202, 205, 207 -> TodoListHelper.generateTodoList(context, "main", true)
                    }

                    Debug.v("Checking onboarding questionnaire")
                    results.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, updatedUser)
                }

                // Set up billing and acknowledge owned purchases
                val appType = App.getInstance(context).purchaseOrderTypeName
                // appType decides below whether subscriptions are acknowledged along with in-app
                // purchases.
                Debug.v("appType: %s", appType)
                // setupBillingClient returns null when the connection fails, and in that case both
                // acknowledgement steps are skipped. The subscription query runs first, but only
                // for apps whose type is exactly "Subscription".
                setupBillingClient(context)?.let { billingClient ->
                    if (appType == "Subscription") {
                        acknowledgeSubscriptions(context, billingClient)
                    }
                    acknowledgeInAppPurchases(context, billingClient)
                }

                // Decide whether to show the upgrade popup based on the upgrade status
                updatedUser?.let {
                    val upgradeStatus = UserHelper.getUpgradeStatus(context)
                    Debug.v("upgradeStatus: %s", upgradeStatus.status)
                    // Any status other than the two listed here goes on to the upgrade-popup
                    // checks.
                    when (upgradeStatus.status) {
                        UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP -> {
                            // No upgrade popup when no upgrade is available or the app is not upgradeable
                        }
                        else -> {
                            Debug.v("User is free, checking for upgrade pop up requirements")

                            // Within the first 24 hours after sign up show the upgrade page, otherwise show it
                            // every X number of session starts as set by the product var
                            if ((it.createdAt * 1000) + TimeUnit.HOURS.toMillis(24) > System.currentTimeMillis()) {
                                Debug.v("User is in the first 24 hour period. Display upgrade screen")
                                results.showUpgrade = true
                            } else {
                                // When the product var is not set, the interval defaults to 3.
                                val displayUpgradeSessionInterval = AssetHelper.loadProductVar(context, context.getString(R.string.display_upgrade_session_interval), 3)
                                Debug.v("displayUpgradeSessionInterval: %d", displayUpgradeSessionInterval)

                                // This logic only applies if the interval is greater than 0.
                                if (displayUpgradeSessionInterval > 0) {
                                    // Get the session count from the Localytics session count dimension and compare to our interval
                                    val sessionCountString = Analytics.getLocalyticsDimension(Analytics.LocalyticsCustomDimensions.SESSION_COUNT)
                                    Debug.v("sessionCountString: %s", sessionCountString)
                                    // A null or empty dimension counts as session 0.
                                    val sessionCount = if (TextUtils.isEmpty(sessionCountString)) 0 else sessionCountString!!.toInt()
                                    // With an interval of 3, session counts 0, 3 and 6 show the
                                    // upgrade and 4 does not; an empty count of 0 also shows it.
                                    if (sessionCount % displayUpgradeSessionInterval == 0) {
                                        Debug.v("Display upgrade screen")
                                        results.showUpgrade = true
                                    }
                                }
                            }

                            // Flag the preferred PO config for users with a lapsed trial or subscription
                            Debug.v("checking for lapsed trial/subscription")
                            val list = AssetHelper.loadPurchaseOrdersOwned(context.contentResolver, "Subscription", true, true, false, false, false)
                            val currentTime = System.currentTimeMillis()
                            for (purchaseOrder in list) {
                                val purchaseReceipt = purchaseOrder.purchaseReceipt
                                if (purchaseReceipt != null) {
                                    // Only the first subscription receipt that is no longer active
                                    // sets the flag. The preference key includes the user's id, so
                                    // the flag is stored per user.
                                    if (!UserHelper.isPurchaseReceiptActive(purchaseReceipt, currentTime)) {
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                            .putBoolean(
                                                String.format("pref_show_preferred_po_interested_user_config_%1\$s", it.id),
                                                true
                                            )
                                            .apply()
                                        break
                                    }
                                }
                            }
                            (context.applicationContext as com.qualadex.android.App).checkTimedUpgradePopupTest()
                        }
                    }

                    Debug.v("checking for user sign up onboarding flow")
                    when (results.userAccountResultCode) {
                        202, 205, 207 -> {
                            Debug.v("checking for onboarding flow config")
                            val json = AssetHelper.loadProductVar(context, context.getString(R.string.onboarding_upgrade_screen), "")
                            // The product var JSON is parsed into a PreferredPOConfig.
                            val preferredPOConfig = Gson().fromJson<PreferredPOConfig>(json, object : TypeToken<PreferredPOConfig>() {}.type)
                            Debug.v("preferredPOConfig: %s", preferredPOConfig)
                            // Skip the onboarding upgrade screen when the config has no purchase order
                            results.showOnboardingUpgrade = !(preferredPOConfig != null && preferredPOConfig.purchase_order_id == 0)
                        }
                    }
                }
            }

            Debug.v("Checking for upgrade screen disabled flag")
            // This runs whether or not a user loaded and overrides any showUpgrade set above;
            // showOnboardingUpgrade is left unchanged.
            if (UserHelper.isUpgradeScreenPopupDisabled(context) || Utils.isDeeplinkUri(intentData)) {
                results.showUpgrade = false
            }

            Debug.v("showUpgrade: %b, showOnboardingUpgrade: %b", results.showUpgrade, results.showOnboardingUpgrade)

            // The delay applies only when the arg is exactly true; a missing bundle or a false
            // value gives 0.
            val startDelay = if (args?.getBoolean("args_ab_test_reviews") == true) AB_TEST_REVIEWS_START_DELAY else 0L

            // Provide a minimum bound on how long the splash screen will show
            if (startDelay > 0) {
                // The remaining time is waited out. For example, 4000 minus 1500 ms of work gives
                // a 2500 ms wait. If the work took longer than 4000 ms the value is negative, and
                // delay returns at once.
                delay(startDelay - (System.currentTimeMillis() - time))
            }

            Debug.v("time: %dms", System.currentTimeMillis() - time)

            return results
        }

        /**
         * Suspends until the in-app purchase query calls back. Each returned purchase is passed to
         * processPurchase; a non-OK response skips processing but still resumes.
         */
        private suspend fun acknowledgeInAppPurchases(context: Context, billingClient: BillingClient) {
            billingClientAsyncOperation { continuation ->
                Debug.v("Acknowledge owned in-app purchases")
                val queryPurchasesParams = PurchaseHelper.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.INAPP)
                billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Loop through each non-consumable purchase to check if we need to acknowledge the purchase
                        for (purchase in purchases) {
                            PurchaseHelper.processPurchase(context, billingClient, purchase, null, null, true)
                        }
                    }
                    // The coroutine resumes with true even when the response was not OK, and the
                    // caller ignores the value.
                    attemptResume(continuation, true)
                }
            }
        }

        private suspend fun acknowledgeSubscriptions(context: Context, billingClient: BillingClient) {
            billingClientAsyncOperation { continuation ->
                Debug.v("Acknowledge owned subscriptions")
                val queryPurchasesParams = PurchaseHelper.buildQueryPurchasesParamsWithProductType(BillingClient.ProductType.SUBS)
                billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Loop through each subscription purchase to check if we need to acknowledge the purchase (BillingClient.SkuType.SUBS)
                        for (purchase in purchases) {
                            PurchaseHelper.processPurchase(context, billingClient, purchase, null, null, true)
                        }

                        // Refresh the start free trial todo item states when subscriptions are owned
                        if (purchases.isNotEmpty()) {
                            TodoListHelper.updateTodoListItemStatesForTodoItemType(context, "start_free_trial")
                        }
                    }
                    attemptResume(continuation, true)
                }
            }
        }

        /**
         * Turns a callback-based billing call into a suspend call that returns the Boolean the
         * callback resumes with. The function passed in must eventually call attemptResume, or the
         * caller stays suspended. Only exceptions thrown while the function itself runs are caught
         * here; exceptions inside later callbacks are not.
         */
        private suspend fun billingClientAsyncOperation(function: (CancellableContinuation<Boolean>) -> Unit): Boolean = suspendCancellableCoroutine { continuation ->
            try {
                // Execute the operation
                function(continuation)
            } catch (e: Exception) {
                Debug.v("BillingClient Error: %s", e)
                attemptResume(continuation, false)
            }
        }

        /**
         * Builds a client with an empty purchases listener, so purchase updates are ignored. The
         * client is returned only when the setup callback reports OK; otherwise the result is
         * null.
         */
        private suspend fun setupBillingClient(context: Context) : BillingClient? {
            Debug.v("Starting billing client")

            // Define billing client
            val billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener { _, _ -> }
                .build()

            // Set up the billing client
            return when (billingClientAsyncOperation { continuation ->
                    billingClient.startConnection(object : BillingClientStateListener {
                        // A non-OK setup resumes with false, so setupBillingClient returns null.
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                attemptResume(continuation, true)
                            } else {
                                // The billing client wasn't set up successfully, let's resume coroutine
                                attemptResume(continuation, false)
                            }
                        }

                        // A disconnect before setup finishes resumes with false; a disconnect
                        // after the coroutine has already resumed is ignored by attemptResume.
                        override fun onBillingServiceDisconnected() {
                            attemptResume(continuation, false)
                        }
                    })
                }) {
                    true -> billingClient
                    else -> null
            }
        }

        /**
         * The isActive check skips the resume once the continuation is already resumed or
         * cancelled, so a second billing callback cannot resume it a second time.
         */
        private fun attemptResume(continuation: CancellableContinuation<Boolean>, result: Boolean) {
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }
    }
}
