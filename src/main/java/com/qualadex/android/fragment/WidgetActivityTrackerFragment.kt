/*
 * Shows a dashboard widget with a horizontal calendar of daily question counts, a daily streak
 * label, and one card: either progress toward a study goal or remaining rate-limit credits.
 * onCreate reads the repository and widget asset from the arguments, builds the calendar adapter
 * and observes the view model. Each non-null emission is stored in `data` and redraws the
 * calendar, the edit button, the card and the streak. onResume calls loadData, which is what
 * produces those emissions. Picking a date in the calendar changes currentSelectionTimestamp and
 * redraws the card for that day, and tapping the title returns to today.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.qualadex.android.DailyStreakHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.Utils
import com.qualadex.android.adapter.ActivityTrackerCalendarAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.dialog.StudyGoalDialogFragment
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.QuestionsAnsweredCountState
import com.qualadex.android.ui.GroupPagerSnapHelper
import com.qualadex.android.ui.ProgressRing
import com.qualadex.android.viewmodel.ActivityTrackerViewModel

import java.util.Locale

import org.apache.commons.lang3.time.DateFormatUtils

class WidgetActivityTrackerFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for the widget asset; the navigation item and repository keys are written
         * as string literals here and in onCreate, so both places must change together.
         */
        private const val ARGS_DASHBOARD_WIDGET = "args_dashboard_widget"

        /**
         * Number of dates shown per group (page).
         */
        private const val CALENDAR_DATE_GROUP_SIZE = 7

        /**
         * JvmOverloads gives Java callers a two-argument form that uses a new default repository;
         * the repository goes into the Bundle and is read back with getParcelable in onCreate.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: ActivityTrackerViewModel.RepositoryImpl = ActivityTrackerViewModel.RepositoryImpl()
        ): WidgetActivityTrackerFragment {
            return WidgetActivityTrackerFragment().apply {
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    ARGS_DASHBOARD_WIDGET to dashboardWidgetAsset,
                    "args_activity_tracker_repository" to repository
                )
            }
        }
    }

    /**
     * Assigned in onCreate before activityTrackerViewModel is first read; the view model is
     * created lazily on that read, and extrasProducer reads this field then, so reading the view
     * model earlier would hit an uninitialized lateinit.
     */
    private lateinit var repository: ActivityTrackerViewModel.RepositoryImpl
    private lateinit var dashboardWidgetAsset: DashboardWidgetAsset

    private lateinit var dateTitleView: TextView
    private lateinit var streakView: TextView
    private lateinit var rateLimitCard: CardView
    private lateinit var progressCard: CardView

    /**
     * Set only by the LiveData observer; setupCardView and the render methods read it, so they
     * depend on at least one emission having arrived.
     */
    private lateinit var data: ActivityTrackerViewModel.Data
    /**
     * Starts at the current time, so the card describes today until the calendar reports another
     * selection.
     */
    private var currentSelectionTimestamp: Long = System.currentTimeMillis()

    private val activityTrackerViewModel: ActivityTrackerViewModel by viewModels(
        extrasProducer = { ActivityTrackerViewModel.creationExtras(repository) },
        factoryProducer = { ActivityTrackerViewModel.Factory }
    )

    lateinit var activityTrackerCalendarAdapter: ActivityTrackerCalendarAdapter

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to freshly built defaults rather than failing.
        repository = arguments?.getParcelable("args_activity_tracker_repository") ?: ActivityTrackerViewModel.RepositoryImpl()
        dashboardWidgetAsset = arguments?.getParcelable(ARGS_DASHBOARD_WIDGET) ?: DashboardWidgetAsset()

        // Built once per fragment instance; onViewCreated attaches this same adapter to each newly
        // inflated RecyclerView.
        activityTrackerCalendarAdapter = ActivityTrackerCalendarAdapter(activityContext, CALENDAR_DATE_GROUP_SIZE)

        // Observed with the fragment as owner, not the view lifecycle owner; null values are
        // skipped and the calendar is refreshed before the views that read `data`.
        activityTrackerViewModel.data.observe(this) { data1 ->
            data1?.let { data ->
                this.data = data

                activityTrackerCalendarAdapter.updateCalendar(data.questionsAnsweredCounts)

                setupEditView()
                setupCardView()
                setupDailyStreak()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in mainView because the render methods look up their child views through it on
        // every redraw.
        mainView = inflater.inflate(R.layout.fragment_widget_activity_tracker, container, false)
        return mainView
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so counts answered in another screen appear when the user
        // returns.
        refreshViews()
    }

    /**
     * View fields are bound before the selection callback is registered, because that callback
     * writes to dateTitleView and redraws the cards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Add accessibility support
        view.contentDescription = "${dashboardWidgetAsset.id} (${dashboardWidgetAsset.name})"

        dateTitleView = view.findViewById(R.id.title)
        streakView = view.findViewById(R.id.streak)
        rateLimitCard = view.findViewById(R.id.rate_limit_card)
        progressCard = view.findViewById(R.id.progress_card)

        // For a timestamp within today the title shows the widget name and the reset icon is
        // hidden; for any other day, such as the fifth of March, the title reads "March 5" and the
        // icon appears.
        activityTrackerCalendarAdapter.setSelectionUpdatedCallback { timestamp ->
            val isToday = DateUtils.isToday(timestamp)

            currentSelectionTimestamp = timestamp

            dateTitleView.text = if (isToday) {
                dashboardWidgetAsset.name
            } else {
                // Month name then day without padding, using the default locale.
                DateFormatUtils.format(timestamp, "MMMM d")
            }

            showResetDateIcon(!isToday)

            setupCardView()
        }

        // The third argument reverses the layout, so position 0 sits at the end edge and higher
        // positions run the other way; older dates are at higher positions.
        val layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, true)
        val snapHelper = GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            this.layoutManager = layoutManager
            this.adapter = activityTrackerCalendarAdapter
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Remembers the last page seen so the analytics event fires once per page change,
                // not on every idle state.
                private var currentSnapPosition = RecyclerView.NO_POSITION

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Only read once scrolling has stopped, when the snap helper has settled
                        // on a page.
                        val pageIndex = snapHelper.nextSnapPosition

                        if (currentSnapPosition != pageIndex) {
                            currentSnapPosition = pageIndex

                            Analytics.trackEvent(
                                activityContext,
                                recyclerView.context.getString(R.string.event_adjusted_date_picker_in_today_widget)
                            )
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Reaching the last adapter item pages in earlier dates; with 14 items, a last
                    // visible index of 13 triggers loadPreviousWeek.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
                        activityTrackerCalendarAdapter.loadPreviousWeek()
                    }
                }
            })
        }

        // Attached after the layout manager and adapter are set, and with the same group size as
        // the adapter, so each snap moves one seven-day page.
        snapHelper.attachToRecyclerView(recyclerView)

        dateTitleView.text = dashboardWidgetAsset.name
        // The title only takes clicks while the reset icon is showing (see showResetDateIcon); a
        // click scrolls back to position 0, restores the name and resets the adapter.
        dateTitleView.setOnClickListener {
            recyclerView.scrollToPosition(0)
            dateTitleView.text = dashboardWidgetAsset.name
            showResetDateIcon(false)
            activityTrackerCalendarAdapter.resetCalendar()
        }

        // The initial state is today, so the title starts as a non-clickable label.
        showResetDateIcon(false)
    }

    private fun refreshViews() {
        activityTrackerViewModel.loadData(activityContext, dashboardWidgetAsset)
    }

    //endregion

    //region Private

    private fun getCurrentSelectionQuestionCount(): Int {
        // Counts are keyed by the formatted date string; a day with no entry counts as 0.
        val dateString = QuestionsAnsweredCountState.getFormattedDate(currentSelectionTimestamp)
        return data.questionsAnsweredCounts[dateString] ?: 0
    }

    private fun renderQuestionsAnsweredCard() {
        rateLimitCard.visibility = View.GONE
        progressCard.visibility = View.VISIBLE

        val questionCount = getCurrentSelectionQuestionCount()

        // With no positive goal, the ring, goal title and status icon are left as the layout has
        // them, which also avoids dividing by zero. With a goal of 20, 5 answers gives 25f and 25
        // answers gives 125f plus the correct icon.
        if (data.dailyStudyGoal > 0) {
            val progressRing = mainView.findViewById<ProgressRing>(R.id.progress_ring)
            progressRing.setProgress((100f * questionCount) / data.dailyStudyGoal, false)

            val detailTitleView = mainView.findViewById<TextView>(R.id.detail_title)
            detailTitleView.visibility = View.VISIBLE
            detailTitleView.text = getString(R.string.goal_x_questions, data.dailyStudyGoal)

            val statusIcon = mainView.findViewById<ImageView>(R.id.status_icon)
            if (questionCount >= data.dailyStudyGoal) {
                statusIcon.setImageResource(R.drawable.ic_radio_correct)
                statusIcon.clearColorFilter()
            } else {
                statusIcon.setImageResource(R.drawable.ic_radio_unselected)
                statusIcon.setColorFilter(ContextCompat.getColor(activityContext, R.color.black))
            }
        }

        val questionCountText = mainView.findViewById<TextView>(R.id.progress_number)
        // Pads to two digits, so 7 becomes "07" while 123 stays "123"; Locale.US keeps ASCII
        // digits.
        questionCountText.text = String.format(Locale.US, "%02d", questionCount)

        // The listener is replaced on every redraw and does nothing when the config has no
        // quick-start item.
        progressCard.setOnClickListener {
            data.activityTrackerConfig.quickStartNavItem?.let { navItem ->
                Utils.copyDashboardNameBundleExtra(navigationItemAsset, navItem)

                FragmentFactory.setFragment(activityContext as Activity, navItem)

                Analytics.trackEvent(
                    activityContext,
                    getString(R.string.event_started_practice_questions_from_today_widget)
                )
            }
        }

        // Only today's card can be tapped and raised; past days are drawn flat and disabled.
        if (DateUtils.isToday(currentSelectionTimestamp)) {
            progressCard.isEnabled = true
            progressCard.cardElevation = resources.getDimensionPixelSize(R.dimen.global_elevation).toFloat()
        } else {
            progressCard.isEnabled = false
            progressCard.cardElevation = 0f
        }
    }

    private fun renderRateLimitCard() {
        rateLimitCard.visibility = View.VISIBLE
        progressCard.visibility = View.GONE

        // Today shows the credits left from RateLimitHelper; a past day shows how many questions
        // were answered then.
        mainView.findViewById<TextView>(R.id.count).text = if (DateUtils.isToday(currentSelectionTimestamp)) {
            RateLimitHelper.getCurrentCredits(activityContext)
        } else {
            getCurrentSelectionQuestionCount()
        }.toString()

        mainView.findViewById<TextView>(R.id.text).text = if (DateUtils.isToday(currentSelectionTimestamp)) {
            data.activityTrackerConfig.rate_limit_questions_remaining_text
        } else {
            getString(R.string.questions_answered)
        }

        // The old image and any pending Glide request are cleared first, so a background from an
        // earlier redraw is not left behind when the new asset or URL is missing.
        val background = mainView.findViewById<ImageView>(R.id.background)
        background.setImageResource(0)
        Glide.with(activityContext).clear(background)
        data.activityTrackerConfig.rateLimitBackgroundAttachmentAsset?.let { attachmentAsset ->
            val imageUrl = Utils.getImagePreviewUrl(activityContext, attachmentAsset, 1)
            if (!imageUrl.isNullOrEmpty()) {
                background.tag = imageUrl
                Glide.with(activityContext)
                    .load(imageUrl)
                    .into(background)
            }
        }

        // Always false for past days, so those get the orange lock styling and the unlock text.
        val hasCredits = DateUtils.isToday(currentSelectionTimestamp) && RateLimitHelper.hasRemainingCredits()

        val button = mainView.findViewById<MaterialButton>(R.id.button)
        button.setBackgroundResource(if (hasCredits) R.drawable.btn_mastery_green else R.drawable.btn_mastery_orange)
        button.setIconResource(if (hasCredits) R.drawable.ic_rate_limit_question else R.drawable.ic_rate_limit_lock)

        button.text = if (hasCredits) {
            data.activityTrackerConfig.rate_limit_resume_button_text
        } else {
            data.activityTrackerConfig.rate_limit_unlock_button_text
        }
        button.setOnClickListener {
            Debug.v()

            // Built when the button is clicked, so it holds the values current at that time;
            // destination entries are added below.
            val properties = hashMapOf(
                activityContext.getString(R.string.property_dashboard_id) to navigationItemAsset.resourceId.toString(),
                activityContext.getString(R.string.property_dashboard_title) to navigationItemAsset.name,
                activityContext.getString(R.string.property_widget_id) to dashboardWidgetAsset.id.toString(),
                activityContext.getString(R.string.property_widget_type) to dashboardWidgetAsset.widgetType,
                activityContext.getString(R.string.property_widget_title) to dashboardWidgetAsset.name
            )

            if (hasCredits) {
                // Generate a nav item on the fly to launch rate limit flow of questions.
                var resourceId = 0
                // Chooses one category at random from the configured ids; a null or empty list
                // leaves 0, no screen opens, and the event is still sent with id "0".
                data.activityTrackerConfig.rate_limit_category_type_ids?.let { ids ->
                    resourceId =  if (ids.isNotEmpty()) ids.random() else 0
                }
                if (resourceId != 0) {
                    val navItem = NavigationItemAsset().apply {
                        navigationDestination = "internal_rete_limit_questions"
                        this.resourceId = resourceId
                    }

                    // Set bundle params.
                    Utils.copyDashboardNameBundleExtra(navigationItemAsset, navItem)

                    // Launch the rate limit flow.
                    FragmentFactory.setFragment(activityContext as Activity, navItem)
                }

                // Track the event.
                properties[activityContext.getString(R.string.property_destination)] = "internal_rete_limit_questions"
                // Records the destination even when no screen was opened because resourceId stayed
                // 0.
                properties[activityContext.getString(R.string.property_destination_id)] = resourceId.toString()
            } else {
                // Show the upgrade screen.
                FragmentFactory.showUpgradeScreen(
                    activityContext,
                    data.activityTrackerConfig.rateLimitPurchaseOrderAsset,
                    activityContext.getString(R.string.property_upgrade_screen_source_rate_limit_widget),
                    dashboardWidgetAsset.id.toString(),
                    null
                )

                // Track the event.
                properties[activityContext.getString(R.string.property_destination)] = "purchase_order"
                // A null purchase order makes this the text "null", since toString is called on
                // the nullable result.
                properties[activityContext.getString(R.string.property_destination_id)] =
                    data.activityTrackerConfig.rateLimitPurchaseOrderAsset?.id.toString()
            }

            Analytics.trackEvent(
                activityContext,
                activityContext.getString(R.string.event_selected_rate_limit_widget),
                properties
            )
        }
    }

    private fun setupCardView() {
        // The config flag alone decides which of the two cards shows; each render method hides the
        // other card.
        if (data.activityTrackerConfig.rateLimitVisible) {
            renderRateLimitCard()
        } else {
            renderQuestionsAnsweredCard()
        }
    }

    private fun setupDailyStreak() {
        // The streak is computed from the same per-day counts the calendar shows.
        val dailyStreak: Int = DailyStreakHelper.getDailyStreak(activityContext, data.questionsAnsweredCounts)
        streakView.text = DailyStreakHelper.getDailyStreakText(activityContext, dailyStreak)
    }

    private fun setupEditView() {
        // When no study goal config exists, the edit button is neither shown nor given a listener,
        // so it keeps its layout visibility.
        val hasStudyGoal = StudyGoalHelper.getStudyGoalConfig(activityContext) != null

        if (hasStudyGoal) {
            val editButton = mainView.findViewById<TextView>(R.id.view_all)
            editButton.setText(R.string.edit)
            editButton.visibility = View.VISIBLE
            editButton.setOnClickListener {
                // A null list of suggested goals is passed as an empty list.
                val studyGoal = StudyGoalDialogFragment.newInstance(data.activityTrackerConfig.today_suggested_goals ?: arrayListOf())

                studyGoal.setOnDismissListener { result: Any? ->
                    Debug.v("Result: %s", result)

                    // "success" reloads data through refreshViews, "upgrade" opens the upgrade
                    // screen and "profile" opens profile editing; any other result, including
                    // null, does nothing.
                    when (result) {
                        "success" -> refreshViews()
                        "upgrade" -> {
                            FragmentFactory.showUpgradeScreen(
                                activityContext,
                                activityContext.getString(R.string.property_upgrade_screen_source_choose_goal_modal),
                                null
                            )
                        }
                        "profile" -> {
                            val navigationItemAsset = NavigationItemAsset().apply {
                                navigationDestination = "internal_profile_edit"
                            }

                            FragmentFactory.setFragment(activityContext as Activity, navigationItemAsset)
                        }
                    }
                }

                studyGoal.show(activityContext as FragmentActivity)

                Analytics.trackEvent(
                    activityContext,
                    getString(R.string.event_viewed_edit_study_goal_from_widget)
                )
            }
        }
    }

    private fun showResetDateIcon(showIcon: Boolean) {
        // The end drawable and clickability change together, so the title reset only works while
        // the refresh icon is visible.
        dateTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (showIcon) R.drawable.ic_refresh else 0, 0)
        dateTitleView.isClickable = showIcon
    }

    //endregion
}
