/*
 * Shows a dashboard widget with two cards: the current daily streak and today's study-goal
 * progress. onCreate takes the repository from the arguments or builds a default one, parses the
 * widget's config, and starts observing the view model's data. Every onResume asks the view model
 * to load again, and each non-null emission re-renders both cards and rebinds their click
 * handlers. The streak card opens an info dialog, and the goal card opens a goal-picking dialog
 * whose dismiss reason can trigger a reload, the upgrade screen or profile editing.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels

import com.qualadex.android.AssetFactory
import com.qualadex.android.DailyStreakHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.dialog.StudyGoalDialogFragment
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.WidgetStreakGoalConfig
import com.qualadex.android.viewmodel.ActivityTrackerViewModel

class WidgetStreakAndGoalFragment : WidgetBaseFragment() {
    // BEGIN: Variables Block
    private val activityTrackerViewModel: ActivityTrackerViewModel by viewModels(
        extrasProducer = { ActivityTrackerViewModel.creationExtras(repository) },
        factoryProducer = { ActivityTrackerViewModel.Factory }
    )
    /**
     * The viewModels delegate reads this field lazily through extrasProducer, so the view model
     * must not be touched before onCreate assigns it.
     */
    private lateinit var repository: ActivityTrackerViewModel.RepositoryImpl
    private lateinit var streakView: View
    private lateinit var streakTextView: TextView
    private lateinit var dailyGoalView: View
    private lateinit var dailyGoalTextView: TextView
    /**
     * Stays null when parsing fails; the streak dialog then falls back to a built-in string.
     */
    private var widgetStreakGoalConfig: WidgetStreakGoalConfig? = null
    // END: Variables Block

    // BEGIN: Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
        // Uses the same key that newInstance writes; if nothing is stored under it, a fresh
        // default repository is used.
        repository = arguments?.getParcelable("args_activity_tracker_repository") ?: ActivityTrackerViewModel.RepositoryImpl()
        // Any exception from parsing is swallowed, so bad widget config never stops the fragment
        // from being created.
        widgetStreakGoalConfig = try {
            AssetFactory.createAssetFromResponse(WidgetStreakGoalConfig::class.java, dashboardWidgetAsset.config)
        } catch (e: Exception) {
            null
        }
        // This is the first access to the view model, after repository is set; null emissions are
        // skipped, so the cards keep their previous text.
        activityTrackerViewModel.data.observe(this) { data ->
            if (data != null) {
                renderData(data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView: View? = inflater.inflate(R.layout.fragment_widget_streak_and_goal, container, false)
        // The !! throws if inflation yields null; mainView is the base class's reference to the
        // root view.
        mainView = contentView!!
        return contentView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen refreshes the streak and goal
        // numbers.
        reloadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debug.v()
        // renderData writes to these four views, so they must be bound here before any data is
        // rendered.
        streakView = view.findViewById(R.id.card_streak)
        streakTextView = view.findViewById(R.id.streak_text)
        dailyGoalView = view.findViewById(R.id.card_daily_goal)
        dailyGoalTextView = view.findViewById(R.id.daily_goal_text)
    }
    // END: Lifecycle Methods

    // BEGIN: Helper Methods
    private fun reloadData() {
        Debug.v()
        activityTrackerViewModel.loadData(activityContext, dashboardWidgetAsset)
    }

    private fun renderData(data: ActivityTrackerViewModel.Data) {
        Debug.v()
        val dailyStreak = DailyStreakHelper.getDailyStreak(activityContext, data.questionsAnsweredCounts)
        // Picks the string by count: a streak of 1 gets the singular form, while 0 or 2 get the
        // plural form.
        if (dailyStreak == 1) {
            streakTextView.text = activityContext.getString(R.string.streak_x_day_singular, dailyStreak)
        } else {
            streakTextView.text = activityContext.getString(R.string.streak_x_day_plural, dailyStreak)
        }
        dailyGoalTextView.text = activityContext.getString(R.string.study_goal_x_x, data.studyGoalCompletedToday, data.dailyStudyGoal)
        // Listeners are replaced on every render, so each click uses the data from the latest
        // emission.
        streakView.setOnClickListener {
            Debug.v()
            // A null config or an empty body both fall back to the default dialog text.
            var bodyText = widgetStreakGoalConfig?.streak_info_body ?: ""
            if (bodyText.isEmpty()) {
                bodyText = getString(R.string.streak_dialog_text)
            }
            CustomDialogFragment.Builder(activityContext)
                .setTitle(R.string.streak_dialog_title)
                .setSubTitle(bodyText)
                .setNegativeButton(android.R.string.ok, null)
                .create().show()
        }
        dailyGoalView.setOnClickListener {
            Debug.v()
            val todaySuggestedGoals = data.activityTrackerConfig.today_suggested_goals
            // When the config has no suggested goals, tapping the goal card does nothing.
            if (todaySuggestedGoals != null) {
                StudyGoalDialogFragment.newInstance(todaySuggestedGoals).apply {
                    setOnDismissListener { reason ->
                        Debug.v("Result: %s", reason)
                        // Only these three reasons act; any other dismiss reason is ignored.
                        when (reason) {
                            "success" -> reloadData()
                            "upgrade" -> FragmentFactory.showUpgradeScreen(activityContext, activityContext.getString(R.string.property_upgrade_screen_source_choose_goal_modal), null)
                            "profile" -> FragmentFactory.setFragment(activityContext as FragmentActivity, NavigationItemAsset().apply { navigationDestination = "internal_profile_edit" })
                            else -> {
                            }
                        }
                    }
                }.show(activityContext as FragmentActivity)
            }
        }
    }
    // END: Helper Methods

    // BEGIN: Newinstance Block
    companion object {
        /**
         * JvmOverloads also gives Java callers an overload without repository, which then uses the
         * default.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: ActivityTrackerViewModel.RepositoryImpl = ActivityTrackerViewModel.RepositoryImpl(),
        ): WidgetStreakAndGoalFragment {
            Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset)
            return WidgetStreakAndGoalFragment().apply {
                setArguments(this, navigationItemAsset, dashboardWidgetAsset)
                // Depends on setArguments having created the bundle; if arguments is still null,
                // the repository is dropped and onCreate falls back to a default.
                arguments?.putParcelable("args_activity_tracker_repository", repository)
            }
        }
    }
    // END: Newinstance Block
}
