package com.qualadex.android.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.preference.PreferenceManager
import com.apptimize.Apptimize
import com.qualadex.android.AppUpdateService
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.ChecklistHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.SplashResults
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.model.SplashScreenTextAsset
import com.qualadex.android.viewmodel.SplashActivityViewModel

/**
 * An [Activity] that displays app branding while loading necessary checks and assets.
 */
class SplashActivity : BaseActivity() {

    companion object {
        const val ARGS_AB_TEST_REVIEWS = "args_ab_test_reviews"

        /**
         * A [Long] representing the epoch time in milliseconds of when last the app was opened.
         * The [Long] is set in the [SharedPreferences] with key KEY_LAST_OPENED_APP.
         */
        const val KEY_LAST_OPENED_APP = "LastOpenedApp"
    }

    /**
     * Get lazy reference to [SplashActivityViewModel].
     */
    private val splashActivityViewModel by viewModels<SplashActivityViewModel>(
        extrasProducer = { SplashActivityViewModel.creationExtras(SplashActivityViewModel.RepositoryImpl()) }
    ) {
        SplashActivityViewModel.Factory
    }

    /**
     * Contains the [SplashResults] from all checks once they are completed.
     */
    private var splashResults: SplashResults? = null

    /**
     * A [Boolean] indicating if the icon and name animation has completed.
     */
    private var isAnimationCompleted = false

    /**
     * A [Boolean] indicating if all checks have completed.
     */
    private var isLoadingCompleted = false

    /**
     * A [Boolean] indicating if the onboarding video has completed.
     * Additionally, the video is considered completed if the onboarding video should not be shown.
     */
    private var isOnboardingVideoCompleted = false

    /**
     * A [Boolean] indicating if the onboarding video is currently playing.
     */
    private var isOnboardingVideoPlaying = false

    /**
     * The [Group] containing the [PlayerView] and skip option.
     */
    private lateinit var playerGroup: Group

    /**
     * The [View] faded in over the splash content when the user account screen is started.
     */
    private lateinit var loadingScreen: View

    /**
     * The [ExoPlayer] playing the onboarding video, held until it is released.
     */
    private var onboardingPlayer: ExoPlayer? = null

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Debug.v()

        // Setup and run all animations.
        val animators = ArrayList<Animator>()
        val animatorSet = AnimatorSet()

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Splash animation has completed.
                Debug.v("Splash animation completed")
                isAnimationCompleted = true
                launchActivity()
            }
        })

        val iconView = findViewById<View>(R.id.icon)
        iconView.alpha = 0f

        val nameView = findViewById<View>(R.id.name)
        nameView.alpha = 0f

        var animator: ObjectAnimator = ObjectAnimator.ofFloat(iconView, "alpha", 1f)
        animator.startDelay = resources.getInteger(R.integer.splash_screen_animation_delay_1).toLong()
        animator.duration = resources.getInteger(R.integer.splash_screen_animation_duration).toLong()
        animators.add(animator)

        animator = ObjectAnimator.ofFloat(nameView, "alpha", 1f)
        animator.startDelay = resources.getInteger(R.integer.splash_screen_animation_delay_1).toLong()
        animator.duration = resources.getInteger(R.integer.splash_screen_animation_duration).toLong()
        animators.add(animator)

        loadingScreen = findViewById(R.id.loading_bg)

        playerGroup = findViewById(R.id.player)

        // This must run before playTogether so that the review animator it may append is part of
        // the set and delays the animation-end callback.
        setupSplashScreenText(animators)

        animatorSet.playTogether(animators)

        animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.made_by_hlt), "alpha", .3f)
        // The credit fade lasts as long as the whole set so far plus a pause. For example, a total
        // of 1500 ms and a pause of 500 gives a 2000 ms fade, so the set ends, and launch is
        // allowed, only after that pause. totalDuration must be read after
        // playTogether(animators), otherwise it would not include them.
        animator.duration = animatorSet.totalDuration + resources.getInteger(R.integer.splash_screen_animation_duration_pause)
        animatorSet.playTogether(animator)

        animatorSet.start()

        Debug.v("Animation started")

        /* Obtain the splash results from the ViewModel. */
        splashActivityViewModel.data.observe(this) {
            // This fires again whenever loadData reruns, for example after an account result, and
            // replaces the stored results with the new ones.
            this.splashResults = it
            isLoadingCompleted = true
            launchActivity()
        }

        loadData(intent.extras)


        val mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        val lastMSharedPreferencesEditor = mSharedPreferences.edit()
        // The last-opened time is written with apply, so it is saved asynchronously on every
        // creation, including recreation after a configuration change.
        lastMSharedPreferencesEditor.putLong(KEY_LAST_OPENED_APP, System.currentTimeMillis()).apply()

        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("bundle_extras_analytics_resume_app_widget_click") as? HashMap<String, String>)?.let { analyticsMap ->
            Analytics.trackEvent(mContext, getString(R.string.event_opened_app_from_widget), analyticsMap)
        }

        if ("com.qualadex.hesi.app_update_push_notification" == intent.action) {
            AppUpdateService.notificationClicked(mContext, intent)
        }
    }

    override fun onResume() {
        super.onResume()

        Debug.v()
        Analytics.tagScreen(getString(R.string.screen_tag_splash_screen))
    }

    override fun onPause() {
        super.onPause()

        Debug.v()
    }

    override fun onDestroy() {
        onboardingPlayer?.release()
        onboardingPlayer = null
        super.onDestroy()
    }

    @SuppressLint("ApplySharedPref")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode)

        when (requestCode) {
            71 -> {
                when (resultCode) {
                    // Splash results result codes.
                    201, 202, 204, 205, 206, 207 -> {

                        /* Treat the returned account result like a fresh load. */
                        loadData(bundleOf(
                            getString(R.string.property_result_code) to resultCode
                        ))

                        // The user has just logged in/registered create/update the assistant.
                        Assistant.initialize(applicationContext)
                        Assistant.scheduleAssistantWorker(applicationContext)
                    }
                }
            }
            79 -> {
                when (resultCode) {
                    RESULT_OK -> {

                        /* The questionnaire was completed so continue launching. */
                        splashResults?.questionnaireNavigationItem = null

                        launchActivity()
                    }
                    else -> {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Loads the necessary data to allow the Activity to start.
     *
     * @param startBundle The [Bundle] of start arguments passed to the load.
     */
    private fun loadData(startBundle: Bundle?) {
        splashActivityViewModel.loadData(mContext, startBundle, intent.data)
    }

    /**
     * Called once the onboarding video completes either by finishing or if the skip button was
     * clicked.
     */
    fun onboardingVideoCompleted() {
        Debug.v()

        /* Set flags to indicate the video has finished and hide the video player. */
        isOnboardingVideoCompleted = true
        isOnboardingVideoPlaying = false
        playerGroup.visibility = View.GONE

        launchActivity()
    }

    /**
     * Determines whether the Activity should launch.
     *
     * If the requirements to start the Activity are met and the onboarding video is not playing,
     * the Activity will be launched. Otherwise, the method will do nothing.
     */
    private fun launchActivity() {
        Debug.v(
            "isAnimationCompleted: %b, isLoadingCompleted: %b, isOnboardingVideoCompleted: %b, isOnboardingVideoPlaying: %b",
            isAnimationCompleted, isLoadingCompleted, isOnboardingVideoCompleted, isOnboardingVideoPlaying
        )

        // Handle any pending sync upgrade dialog first.
        checkForSyncUpgradeDialogStatus()
        // This check runs before any flag is looked at, so a pending update blocks every path,
        // including the onboarding video and the account flow.
        if (isUpdateInProgress()) {
            Debug.v("Update in progress. Ignoring start.")
            return
        }

        // Launch is gated on three flags set by independent callbacks: the animation end, the
        // ViewModel observer and the video completion. Each of them calls this method, so
        // whichever arrives last performs the launch. Nothing stops a second launch if a flag
        // fires again, for example when data is reloaded after an account result.
        if (isAnimationCompleted && !isOnboardingVideoPlaying) {
            // Reload user since it may have changed.
            val user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this))
            Debug.v("user: %s", user)
            // A missing token sends the user to the video first and only then to the account flow.
            // The account flow also waits for loading, because the free purchase order is read
            // from stored assets.
            if (user?.authenticationToken == null) {
                // User is not logged in so allow the user to login or go to free mode.
                if (!isOnboardingVideoCompleted) {
                    // This returns before the loading check, so the video can start while data is
                    // still loading. Its completion calls back into this method.
                    checkForOnboardingVideo()
                    return
                } else if (isLoadingCompleted) {
                    // Track free purchase order.
                    val freePurchaseOrder = AssetHelper.loadPurchaseOrderFree(contentResolver)
                    if (freePurchaseOrder != null) {
                        Apptimize.setUserAttribute(
                            getString(R.string.property_subscription_purchase_order),
                            freePurchaseOrder.name
                        )
                    }
                    Apptimize.setUserAttribute(getString(R.string.trial), false)

                    // Start the user account flow; admin login deep links use their own user action.
                    val userAction = if (Utils.isAdminLoginDeeplinkUri(intent.data)
                    ) 107 else 105

                    FragmentFactory.startUserAccountActivityForResults(
                            this,
                            intent,
                            null,
                            null,
                            userAction)

                    // The loading background fades in over the splash content while the account
                    // activity opens.
                    loadingScreen.animate().alpha(1f)
                        .setDuration(resources.getInteger(R.integer.splash_screen_animation_duration).toLong())
                        .setStartDelay(resources.getInteger(R.integer.splash_screen_animation_delay_1).toLong())
                        .start()
                }
            } else if (isLoadingCompleted) {
                RateLimitHelper.initUserSession(mContext, user)

                // The results have been obtained and a valid user is available to launch the app.
                launchHomeActivity()
            }
        }
    }

    /**
     * Starts the [HomeActivity].
     */
    private fun launchHomeActivity() {
        // When results are null, the questionnaire and onboarding checklist steps are skipped, but
        // the AddOn checklist and home launch still run.
        if (splashResults != null) {

            // Check if onboarding questionnaire should be loaded.
            val navigationItem = splashResults?.questionnaireNavigationItem
            if (navigationItem != null) {
                FragmentFactory.startOnboardingQuestionnaireForResults(
                    this, navigationItem, null
                )
                return
            } else {

                // Check the user account result and update classifications.
                when (splashResults?.userAccountResultCode) {
                    // Only these account result codes create the onboarding checklist state. The
                    // other codes, 201, 204 and 206, reload the data but skip this step.
                    202, 205, 207 -> {
                        ChecklistHelper.createNewClassificationChecklistState(
                            mContext,
                            "Onboarding"
                        )
                    }
                }
            }
        }

        ChecklistHelper.createNewClassificationChecklistState(
            mContext,
            "AddOn"
        )

        Analytics.trackEvent(mContext, getString(R.string.event_opened_app))

        FragmentFactory.startHomeActivity(this, intent, splashResults, null)
    }

    @SuppressLint("DiscouragedApi")
    private fun checkForOnboardingVideo() {
        Debug.v()

        // The flag is set before the resource lookup so that a reentrant call made while the video
        // is being set up is ignored. The flag is cleared only by onboardingVideoCompleted.
        isOnboardingVideoPlaying = true

        // getIdentifier returns 0 when no raw resource with this name exists in the given package.
        // The else branch then marks the video complete straight away, so launching is never
        // blocked by a missing video.
        val videoId = resources.getIdentifier("onboarding_video", "raw", "com.qualadex.hesi")

        // Check if a splash video exists for the app. If not, mark them as complete and run the
        // activity launch code. This will simply skip past the video checks.
        if (videoId != 0) {
            // Show the group.
            playerGroup.visibility = View.VISIBLE

            val skipView: View = findViewById(R.id.player_skip)
            val playerView: PlayerView = findViewById(R.id.player_view)

            /* Setup player and configure view. */
            val player = ExoPlayer.Builder(mContext).build()
            onboardingPlayer = player
            playerView.player = player
            playerView.alpha = 0f
            playerView.animate().alpha(1f)
                .setDuration(resources.getInteger(R.integer.splash_screen_animation_duration).toLong())

            /* Set up skip view and configure properties. */
            skipView.alpha = 0f
            skipView.animate().alpha(.6f)
                .setDuration(resources.getInteger(R.integer.splash_screen_animation_duration).toLong())

            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Continue once the video has played to the end.
                    if (playbackState == Player.STATE_ENDED) {
                        // The player is released before completing and the held reference is
                        // cleared. The skip path below does the same.
                        player.release()
                        onboardingPlayer = null
                        onboardingVideoCompleted()
                    }
                }
            })

            skipView.setOnClickListener {
                Debug.v("Skipped Video")

                // The position is read before the player is stopped and released. Integer
                // division truncates, so 1999 ms reports "1".
                val position = player.currentPosition

                player.stop()
                player.release()
                onboardingPlayer = null

                Analytics.trackEvent(
                    mContext,
                    mContext.getString(R.string.event_skipped_onboarding_video),
                    mapOf(mContext.getString(R.string.property_duration) to (position / 1000).toString())
                )
                onboardingVideoCompleted()
            }

            // Setup and prepare the video to play.
            player.setMediaItem(MediaItem.fromUri(Uri.parse("android.resource://com.qualadex.hesi/$videoId")))

            player.prepare()
            player.play()
        } else {
            onboardingVideoCompleted()
        }
    }

    /**
     * Determines the segment to use when fetching assets based on the Active User.
     */
    @Suppress("RedundantNullableReturnType")
    private fun determineUserSegment(): String? {

        // Determine if this is a free or paid user.
        val userId = UserHelper.getActiveUser(mContext)
        Debug.v("userId: %d", userId)

        // A user id below 1 means there is no active user, so a null segment is returned. With no
        // segment, only splash texts that have no segment remain selectable.
        if (userId > 0) {
            /*
             * A user id below 1 means there is no active user. Otherwise the upgrade status
             * decides whether the user is paid or free.
             */
            val upgradeStatus = UserHelper.getUpgradeStatus(mContext)
            Debug.v("upgradeStatus: %s", upgradeStatus.status)

            return when (upgradeStatus.status) {
                // Only these two statuses count as paid. Every other status, including one where
                // an upgrade is available, is treated as free.
                UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE,
                UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP -> "paid"
                else -> "free"
            }
        }

        return null
    }

    /**
     * Gets a random [SplashScreenTextAsset] matching the user segment or having no segment.
     */
    private fun getSplashScreenTextAsset(): SplashScreenTextAsset? {
        Debug.v()

        // Any failure while loading or parsing is logged and treated as having no splash text, so
        // a bad product variable never stops the splash screen.
        return try {
            val splashScreenTextJsonString = AssetHelper.loadProductVar(
                mContext,
                getString(R.string.splash_screen_text),
                null
            )
            Debug.v("splashScreenTextJsonString: %s", splashScreenTextJsonString)

            if (splashScreenTextJsonString != null) {
                // Create splash text asset.
                val textResponse = AssetFactory.createAssetsFromResponse(
                    SplashScreenTextAsset::class.java,
                    splashScreenTextJsonString
                )
                val splashAssets = textResponse.assets
                Debug.v("all assets: %s", splashAssets)

                val segment = determineUserSegment()
                Debug.v("segment: %s", segment)

                // Texts without a segment are shown to everyone. When no text matches,
                // randomOrNull returns null and no review is shown.
                val segmentedAssets = splashAssets.filter { it.segment == null || it.segment == segment }
                Debug.v("segmented assets: %s", segmentedAssets)

                segmentedAssets.randomOrNull()
            } else {
                null
            }
        } catch (e: Exception) {
            Debug.v(e)
            null
        }
    }

    /**
     * Adds the text assets to the splash screen if a matching text asset is available.
     *
     * @param animators An [ArrayList] of [Animator] that are executed once the activity is shown.
     */
    private fun setupSplashScreenText(animators: ArrayList<Animator>) {
        val splashScreenTextAsset = getSplashScreenTextAsset()

        if (splashScreenTextAsset != null) {
            // This marks the intent passed on to later activities, showing that a review text was
            // shown for the A/B test.
            intent.putExtra(ARGS_AB_TEST_REVIEWS, true)

            val reviews = findViewById<View>(R.id.review)
            reviews.visibility = View.VISIBLE
            reviews.alpha = 0f
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(reviews, "alpha", 1f)
            animator.startDelay = resources.getInteger(R.integer.splash_screen_animation_delay_2).toLong()
            animator.duration = resources.getInteger(R.integer.splash_screen_animation_duration).toLong()
            animators.add(animator)

            if (!splashScreenTextAsset.title.isNullOrEmpty()) {
                val titleView = findViewById<TextView>(R.id.title)
                titleView.visibility = View.VISIBLE
                titleView.text = splashScreenTextAsset.title
            }

            // A rating of 0 or below hides the rating bar. Each text field is likewise shown only
            // when it is non-empty, inside the review container that fades in.
            if (splashScreenTextAsset.rating > 0) {
                val rating = findViewById<RatingBar>(R.id.rating)
                rating.visibility = View.VISIBLE
                rating.rating = splashScreenTextAsset.rating
            }

            if (!splashScreenTextAsset.text.isNullOrEmpty()) {
                val textView = findViewById<TextView>(R.id.text)
                textView.visibility = View.VISIBLE
                textView.text = splashScreenTextAsset.text
            }

            if (!splashScreenTextAsset.author.isNullOrEmpty()) {
                val authorView = findViewById<TextView>(R.id.author)
                authorView.visibility = View.VISIBLE
                authorView.text = splashScreenTextAsset.author
            }

            if (!splashScreenTextAsset.date.isNullOrEmpty()) {
                val dateView = findViewById<TextView>(R.id.date)
                dateView.visibility = View.VISIBLE
                dateView.text = splashScreenTextAsset.date
            }
        }
    }
}
