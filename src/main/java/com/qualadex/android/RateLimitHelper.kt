/*
 * Tracks a per-user credit allowance that refills every cycle and spends one credit when a
 * question is answered outside a purchased card. initUserSession seeds the state from the server
 * user or from per-user shared preferences, whichever has the later update time. It then applies
 * A/B test overrides and the paid check, and refills credits if the cycle has expired.
 * questionAnswered and checkForCreditReset change the counters and persist them through
 * saveCreditData, which writes preferences and sends a PUT. UpdateManager tells registered
 * listeners about each change, and all of this shared state lives in one object.
 */
package com.qualadex.android

import android.content.Context
import androidx.preference.PreferenceManager
import com.qualadex.android.model.App
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.UserAsset
import com.qualadex.android.model.user.UserRateLimit
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * This class is responsible for handling functionality around rate limits and credits.
 */
object RateLimitHelper {
    /**
     * Callback contract that UpdateManager uses to push credit and rate limit changes to
     * observers.
     */
    interface UpdateListener {
        fun creditsDecreased()
        fun rateLimitUpdated()
    }

    /**
     * Holds the observers and fans out each notification to every registered listener, in the
     * order they registered.
     */
    object UpdateManager {
        private val listeners: MutableList<UpdateListener> = ArrayList()

        fun registerListener(listener: UpdateListener) {
            Debug.v()

            // A listener registered twice is stored twice and receives every notification twice.
            listeners.add(listener)
        }

        fun unregisterListener(listener: UpdateListener) {
            Debug.v()

            // Removes only the first matching entry, so a twice-registered listener needs two
            // unregister calls.
            listeners.remove(listener)
        }

        fun creditsDecreased() {
            // Notify all observers of the credits update
            for (listener in listeners) {
                listener.creditsDecreased()
            }
        }

        fun rateLimitUpdated() {
            // Notify all observers of the rate limit update
            for (listener in listeners) {
                listener.rateLimitUpdated()
            }
        }
    }

    // Preference keys
    private const val SHARED_PREFS_CURRENT_CREDITS_USER_X = "rate_limit_current_credits_%1\$d"
    /**
     * Each key is formatted with the user id, so a user with id 42 gets keys such as
     * rate_limit_current_credits_42 and users do not share stored values.
     */
    private const val SHARED_PREFS_LAST_CREDIT_RESET_AT_USER_X =
        "rate_limit_last_credit_reset_at_%1\$d"
    private const val SHARED_PREFS_LAST_CREDIT_UPDATED_AT_USER_X =
        "rate_limit_last_credit_updated_at_%1\$d"

    /**
     * Final value is set in initUserSession from the user flag, then an A/B override, then forced
     * false for paid users.
     */
    @JvmStatic
    var rateLimitEnabled = false
        private set // Determines whether or not the user requires Rate Limit functionality
    @JvmStatic
    var totalCredits = 0
        private set // The total amount of total credits per cycle
    /**
     * Never goes below zero through questionAnswered, because it is only decremented while greater
     * than zero.
     */
    private var currentCredits = 0 // The current amount of credits the user has available
    @JvmStatic
    var cycleDays = 0
        private set // The amount of days in a cycle
    @JvmStatic
    var lastResetAt = 0L
        private set // Unix time for when the last cycle reset occurred
    /**
     * Compared with the server's credits-updated time to decide which source wins on the next
     * session start.
     */
    private var lastUpdatedAt = 0L // Unix time for when current credits last were updated

    /**
     * Must be set by initUserSession or reset before saveCreditData runs, because reading an unset
     * lateinit property throws.
     */
    private lateinit var userAsset: UserAsset

    /**
     * Marks every given category with the current remaining-credit result, but only for the listed
     * destinations and only while rate limiting is on; otherwise the categories are left
     * untouched.
     */
    @JvmStatic
    fun checkRateLimit(navigationDestination: String, categories: List<CategoryAsset>) {
        Debug.v("navigationDestination: %s", navigationDestination)

        val list = listOf(
            "flashcard_categories",
            "flashcards",
            "term_categories",
            "terminology",
            "quiz_categories",
            "quizzes",
            "scenario_categories",
            "internal_user_quiz_builder",
        )

        if (list.contains(navigationDestination) && rateLimitEnabled) {
            val hasRemainingCredits = hasRemainingCredits()

            // Set free status based on remaining credits
            for (category in categories) {
                category.setPurchaseOrderFree(hasRemainingCredits)
            }
        }
    }

    /**
     * Input and output are unix seconds; the work is done by convertTimeZones with the device zone
     * as source.
     */
    @JvmStatic
    fun convertLocalTimeToUTC(time: Long, startOfDay: Boolean): Long {
        val localTimeZone = TimeZone.getDefault()
        val utcTimeZone = TimeZone.getTimeZone("UTC")
        return convertTimeZones(time, startOfDay, localTimeZone, utcTimeZone)
    }

    /**
     * The calendar is built in the source zone, so startOfDay truncation means midnight in that
     * zone; the result is read back as seconds after the target zone is set.
     */
    private fun convertTimeZones(time: Long, startOfDay: Boolean, fromTimeZone: TimeZone, toTimeZone: TimeZone): Long {
        // Get a calendar in the source time zone
        val calendar = Calendar.getInstance(fromTimeZone)
        // Set the time from the unix time
        calendar.timeInMillis = time * 1000
        // If requested, set the time to 0 hours, minutes, seconds
        if (startOfDay) {
            // Millisecond is cleared below in both cases, so the seconds result never carries a
            // leftover fraction.
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
        }
        // Set to 0 milliseconds because we are using seconds instead of milliseconds
        calendar[Calendar.MILLISECOND] = 0
        // Set the target time zone
        calendar.timeZone = toTimeZone
        // Return the converted unix time
        return calendar.timeInMillis / 1000
    }

    @JvmStatic
    fun convertUTCToLocalTime(time: Long, startOfDay: Boolean): Long {
        val utcTimeZone = TimeZone.getTimeZone("UTC")
        val localTimeZone = TimeZone.getDefault()
        return convertTimeZones(time, startOfDay, utcTimeZone, localTimeZone)
    }

    /**
     * Unlike hasRemainingCredits, this may first refill and save the credits if the cycle has
     * expired, so the returned value reflects any reset.
     */
    @JvmStatic
    fun getCurrentCredits(context: Context): Int {
        // Check for valid reset info
        checkForCreditReset(context)
        return currentCredits
    }

    /**
     * Reads the in-memory counter only and does not check for a pending cycle reset.
     */
    @JvmStatic
    fun hasRemainingCredits(): Boolean {
        // Check if the user's current credits is greater than 0
        return currentCredits > 0
    }

    /**
     * Order matters: the totals and cycle length must be final before checkForCreditReset, because
     * the reset is skipped when either one is zero.
     */
    @JvmStatic
    fun initUserSession(context: Context, user: UserAsset) {
        Debug.v("user: %s", user)

        this.userAsset = user

        // Set default Rate Limit params
        rateLimitEnabled = user.getRateLimitingEnabled()
        // These app-wide defaults can be replaced below only by positive A/B values.
        cycleDays = App.getInstance(context).getRateLimitingCycleDay()
        totalCredits = App.getInstance(context).getRateLimitingCycleCredits()
        Debug.v("isRateLimitEnabled: %b, cycleDays: %d, totalCredits: %d", rateLimitEnabled, cycleDays, totalCredits)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Check local and user data for which one is more recent
        val lastCreditUpdatedAtKey = String.format(Locale.getDefault(), SHARED_PREFS_LAST_CREDIT_UPDATED_AT_USER_X, this.userAsset.getId())
        // A missing key returns 0, so a fresh install always falls through to the server values.
        val savedLastUpdatedAt = sharedPreferences.getLong(lastCreditUpdatedAtKey, 0L)

        // The comparison is strict: with local 500 and server 400 local wins, but with equal times
        // the server data is used.
        if (savedLastUpdatedAt > this.userAsset.getCreditsUpdatedAt()) {
            // Local data is newer, use this data
            Debug.v("Local data is newer")
            lastUpdatedAt = savedLastUpdatedAt

            // Load last reset at
            val lastCreditResetAtKey = String.format(Locale.getDefault(), SHARED_PREFS_LAST_CREDIT_RESET_AT_USER_X, this.userAsset.getId())
            // If only the updated-at key was stored, the reset time and credits fall back to the
            // server user's values.
            lastResetAt = sharedPreferences.getLong(lastCreditResetAtKey, this.userAsset.getCreditsResetAt())

            // Load current credits
            val currentCreditsKey = String.format(Locale.getDefault(), SHARED_PREFS_CURRENT_CREDITS_USER_X, this.userAsset.getId())
            currentCredits = sharedPreferences.getInt(currentCreditsKey, this.userAsset.getCurrentCredits())
        } else {
            // User data is newer, use user's provided data and ignore local data
            Debug.v("User data is newer")
            lastUpdatedAt = this.userAsset.getCreditsUpdatedAt()
            lastResetAt = this.userAsset.getCreditsResetAt()
            currentCredits = this.userAsset.getCurrentCredits()
        }
        Debug.v("lastUpdatedAt: %s, lastResetAt: %s, currentCredits: %d", lastUpdatedAt, lastResetAt, currentCredits)

        // Apptimize rate limit validation
        val abTestRateLimitEnabled: Boolean? = ApptimizeHelper.isRateLimitEnabled(context)
        Debug.v("abTestRateLimitEnabled: %s", abTestRateLimitEnabled)

        // A null result leaves the server flag as is, while false turns rate limiting off and
        // skips the cycle and credit overrides.
        if (abTestRateLimitEnabled != null) {
            // Apptimize overrides the rate limit status
            rateLimitEnabled = abTestRateLimitEnabled

            if (abTestRateLimitEnabled) {
                // Maybe update cycle reset days
                val abTestCycleDays = ApptimizeHelper.getRateLimitCycleDay(context)
                // A zero or negative A/B value is ignored, which keeps the app default.
                if (abTestCycleDays != null && abTestCycleDays.toInt() > 0) {
                    // Apptimize Cycle Day variable value
                    cycleDays = abTestCycleDays.toInt()
                }

                // Maybe update total credits
                val abTestTotalCredits = ApptimizeHelper.getRateLimitCycleCredits(context)
                if (abTestTotalCredits != null && abTestTotalCredits.toInt() > 0) {
                    // Apptimize Cycle Credits variable value
                    totalCredits = abTestTotalCredits.toInt()
                }
            }
        }

        // Set Rate Limited status, which is enabled if Rate Limited is enabled and if user is not paid
        rateLimitEnabled = rateLimitEnabled && !this.userAsset.isPaid()

        // Make sure there is all valid credit reset info
        checkForCreditReset(context)

        // Send an update via the observers
        UpdateManager.rateLimitUpdated()
        Debug.v("isRateLimitEnabled: %b, cycleDays: %d, totalCredits: %d", rateLimitEnabled, cycleDays, totalCredits)
    }

    /**
     * Returns true when the card is premium-purchased or the destination is not rate limited, so a
     * purchased card is always treated as purchased whatever the destination.
     */
    @JvmStatic
    fun isFlashcardPurchased(flashcardAsset: FlashcardAsset, navigationDestination: String): Boolean {
        Debug.v("navDestination: %s", navigationDestination)

        val isPurchaseFree = flashcardAsset.isPurchaseOrderPremiumPurchased
        Debug.v("isFlashcardPurchased: %b", isPurchaseFree)

        return isPurchaseFree || !isRateLimitedDestination(navigationDestination)
    }

    /**
     * Because && binds tighter than ||, the question-of-the-day exclusion only narrows the
     * flashcard case, and any terminology, scenario, quiz or user quiz destination counts.
     */
    @JvmStatic
    fun isRateLimitedDestination(destination: String): Boolean {
        // Any specific flashcard destination regardless if it's flashcard categories or all flashcards
        return NavigationDestination.isFlashcard(destination) && !NavigationDestination.isQuestionOfTheDay(destination) ||
                // Instantly count all Terms and Scenarios
                NavigationDestination.isTerminology(destination) ||
                NavigationDestination.isScenario(destination) ||
                NavigationDestination.isQuiz(destination) ||
                NavigationDestination.isUserQuiz(destination)
    }

    /**
     * One credit is spent only when rate limiting is on, the card is not treated as purchased, and
     * at least one credit is left; the new count is then saved and listeners are told.
     */
    @JvmStatic
    fun questionAnswered(context: Context, flashcardAsset: FlashcardAsset, navigationDestination: String) {
        Debug.v("navDestination: %s", navigationDestination)

        // Check if Rate Limit is enabled
        if (rateLimitEnabled) {
            // Check if the card is purchased or outside a rate limited destination
            val decreaseCounter = !isFlashcardPurchased(flashcardAsset, navigationDestination)
            Debug.v("decreaseCounter: %b", decreaseCounter)

            // Check if the card is 'free'
            if (decreaseCounter) {
                // Check if user has credits remaining
                if (hasRemainingCredits()) {
                    // Decrease the current amount of credits
                    --currentCredits

                    // Set the last updated time to now
                    lastUpdatedAt = System.currentTimeMillis() / 1000
                    // Save the information to local preferences and server
                    saveCreditData(context, false)

                    // Send a notification to all of the observers
                    UpdateManager.creditsDecreased()

                    Debug.v("currentCredits: %d", currentCredits)

                    // Recreate the purchase orders once the credits run out
                    if (currentCredits == 0) {
                        // Runs only on the transition from 1 to 0, so purchase orders are rebuilt
                        // once per exhaustion.
                        PurchaseOrderHelper.getInstance(context).recreate()
                    }
                }
            }
        }
    }

    /**
     * Clears the in-memory session and puts in an empty user; stored preferences are left as they
     * are.
     */
    @JvmStatic
    fun reset() {
        rateLimitEnabled = false
        totalCredits = 0
        currentCredits = 0
        cycleDays = 0
        lastResetAt = 0
        userAsset = UserAsset()
    }

    /**
     * Refills credits when now is past lastResetAt plus the cycle length, for example with
     * cycleDays 7 and lastResetAt 1000000 the refill happens once now passes 1604800.
     */
    private fun checkForCreditReset(context: Context) {
        // Check for valid values
        if (totalCredits > 0 && cycleDays > 0) {
            // Milliseconds here, and divided by 1000 below to compare with the seconds-based
            // timestamps.
            val now = System.currentTimeMillis()
            // Get the reset timestamp, which is the last reset time + the number of cycle days
            val resetTimestamp = lastResetAt + TimeUnit.DAYS.toSeconds(cycleDays.toLong())
            // Check if the current time is past the reset time
            if (resetTimestamp < now / 1000) {
                Debug.v("Resetting credits")
                // Set it to be reset, reset the calendar at the start of the day so that the reset can be used in comparisons more easily
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                // Local midnight of today, so the next cycle counts from the start of the day and
                // not from the moment the expiry was noticed.
                lastResetAt = calendar.timeInMillis / 1000
                lastUpdatedAt = lastResetAt
                // Credits are restored to the full cycle total, not added to what was left.
                currentCredits = totalCredits

                // Passes reset as true so the new reset time is stored along with the credits.
                saveCreditData(context, true)
            }
        } else {
            Debug.v("totalCredits or cycleDays values are not valid")
        }
    }

    /**
     * Saves the credit data to the shared preferences and sends it to the server.
     *
     * @param reset Whether to update the lastResetAt or not, which should be used when setting a new credit reset time.
     */
    private fun saveCreditData(context: Context, reset: Boolean) {
        // Writes locally first and then sends the same values to the server, so local data stays
        // available if the request fails.
        Debug.v("reset: %b, lastResetAt: %s, lastUpdatedAt: %s, currentCredits: %d", reset, lastResetAt, lastUpdatedAt, currentCredits)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        // Update the time the local credits were updated last
        val lastUpdatedAtKey = String.format(Locale.getDefault(), SHARED_PREFS_LAST_CREDIT_UPDATED_AT_USER_X, userAsset.getId())
        // This stored time is what initUserSession compares with the server time to pick the newer
        // source.
        editor.putLong(lastUpdatedAtKey, lastUpdatedAt)
        // Update the current credits
        val currentCreditsKey = String.format(Locale.getDefault(), SHARED_PREFS_CURRENT_CREDITS_USER_X, userAsset.getId())
        editor.putInt(currentCreditsKey, currentCredits)
        // Update the last save credit reset timestamp if requested
        if (reset) {
            val lastCreditResetAtKey = String.format(Locale.getDefault(), SHARED_PREFS_LAST_CREDIT_RESET_AT_USER_X, userAsset.getId())
            // When reset is false the stored reset time keeps its earlier value.
            editor.putLong(lastCreditResetAtKey, lastResetAt)
        }
        // Commit the changes to save the local data to shared preferences
        editor.apply()

        // Create a user rate limit to be updated to the user object
        val userRateLimit = UserRateLimit(reset, currentCredits, lastUpdatedAt, lastResetAt)
        Debug.v("userRateLimit: %s", userRateLimit)

        // The request runs asynchronously with the user's current values in the body.
        NetworkClient.Builder(context)
            .method(NetworkClient.Method.PUT)
            .url("https://api.example/api/v3/user")
            .userAsset(userAsset)
            .requestBody(userRateLimit.toString())
            .callback(object : NetworkClient.Callback {
                // Both callbacks only log, so a failed upload is not retried here; the next
                // session start chooses between local and server data by their update times.
                override fun failed(response: Response) {
                    Debug.v()
                }

                override fun success(response: Response) {
                    Debug.v()
                }
            })
            .buildAndExecute()
    }
}
