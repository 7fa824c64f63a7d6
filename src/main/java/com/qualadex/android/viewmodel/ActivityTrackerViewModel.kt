/*
 * Builds the state for a dashboard activity tracker widget. The view model hands a widget asset to
 * its repository and then calls onLoadData. The repository's getData turns that asset's
 * configuration into a Data holding the tracker config, the per-date answered-question counts, the
 * user's daily goal and today's count. The factory takes the repository from CreationExtras, so
 * callers create the view model with creationExtras(repository). getData reads a lateinit asset
 * that only loadData assigns in this code, so the repository has to be given an asset before its
 * data is read.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.CatalogHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.model.ActivityTrackerConfig
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.QuestionsAnsweredCountState
import com.qualadex.android.model.StudyGoalOption
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Calendar

/**
 * [ViewModel] for the activity tracker view.
 */
class ActivityTrackerViewModel(
        override val repository: Repository<Data>?,
        override val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) :
        BaseViewModel<ActivityTrackerViewModel.Data>() {

    companion object {
        const val ARGS_REPOSITORY = "args_activity_tracker_repository"
        /**
         * Private key under which creationExtras stores the repository and from which the factory
         * initializer reads it. If the extras lack it, the lookup yields null and the view model
         * is built with a null repository.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object :
                CreationExtras.Key<RepositoryImpl> {}
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            initializer {
                ActivityTrackerViewModel(
                        this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }.build()

        /**
         * Return [CreationExtras] containing all the needed arguments when creating a viewModel.
         */
        fun creationExtras(
                repository: RepositoryImpl
        ): CreationExtras = MutableCreationExtras().apply { set(CREATIONS_EXTRA_REPOSITORY, repository) }
    }

    /**
     * Mutable result of one getData call. questionsAnsweredCounts maps formatted dates to counts,
     * and studyGoalCompletedToday is the entry for today's date, or 0 when there is none.
     */
    data class Data(
            var activityTrackerConfig: ActivityTrackerConfig,
            var questionsAnsweredCounts: HashMap<String, Int>,
            var dailyStudyGoal: Int,
            var studyGoalCompletedToday: Int
    )

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        /**
         * Excluded from the parcel, so a RepositoryImpl restored from a parcel has no asset until
         * loadData assigns one again. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        @IgnoredOnParcel
        lateinit var dashboardWidgetAsset: DashboardWidgetAsset

        override suspend fun getData(context: Context): Data {
            // Any exception while building the config from the widget's response, as well as a
            // null result, falls back to a default ActivityTrackerConfig. Every later step
            // therefore works on a non-null config.
            var widgetActivityTrackerConfig: ActivityTrackerConfig? = try {
                AssetFactory.createAssetFromResponse(ActivityTrackerConfig::class.java,
                        dashboardWidgetAsset.getConfig())
            } catch (ignore: Exception) {
                null
            }
            if (widgetActivityTrackerConfig == null) {
                widgetActivityTrackerConfig = ActivityTrackerConfig()
            }
            // An id of zero or below means nothing is linked, so no lookup is made and the
            // matching asset field is left as the config already holds it.
            if (widgetActivityTrackerConfig.rate_limit_background_attachment_id > 0) {
                widgetActivityTrackerConfig.rateLimitBackgroundAttachmentAsset =
                        AssetHelper.loadAttachment(context,
                                widgetActivityTrackerConfig.rate_limit_background_attachment_id)
            }
            if (widgetActivityTrackerConfig.rate_limit_purchase_order_id > 0) {
                widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset =
                        AssetHelper.loadPurchaseOrder(context.contentResolver,
                                widgetActivityTrackerConfig.rate_limit_purchase_order_id)
            }

            val rateLimitPurchaseOrderAsset = widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset
            // The rate limit shows only when rate limiting is enabled. With a purchase order, it
            // shows when the linked catalog page is not purchased as of now. Without a purchase
            // order or catalog page, it shows when the active user is unpaid. If no user can be
            // loaded it defaults to true: a purchase order with no catalog page and no loadable
            // user still shows the rate limit.
            var shouldBeRateLimited = RateLimitHelper.rateLimitEnabled
            if (shouldBeRateLimited) {
                shouldBeRateLimited = rateLimitPurchaseOrderAsset?.let {
                    val catalogPageAsset =
                            CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(context,
                                    rateLimitPurchaseOrderAsset, UserHelper.getActiveUser(context))
                    Debug.v("catalogPageAsset: %s", catalogPageAsset)
                    catalogPageAsset?.let {
                        !CatalogHelper.isCatalogPurchased(catalogPageAsset,
                                System.currentTimeMillis())
                    } ?: AssetHelper.loadUser(context, UserHelper.getActiveUser(context))?.let {
                        !it.isPaid
                    } ?: true
                } ?: AssetHelper.loadUser(context, UserHelper.getActiveUser(context))?.let {
                    !it.isPaid
                } ?: true
            }
            widgetActivityTrackerConfig.rateLimitVisible = shouldBeRateLimited

            if (widgetActivityTrackerConfig.today_quick_start_nav_item_id > 0) {
                widgetActivityTrackerConfig.quickStartNavItem =
                        AssetHelper.loadNavigationItem(context,
                                widgetActivityTrackerConfig.today_quick_start_nav_item_id)
            }
            // When the config has no suggested goals, three default options of 10, 20 and 30
            // questions are offered, each labeled with its own string resource.
            if (widgetActivityTrackerConfig.today_suggested_goals == null) {
                widgetActivityTrackerConfig.today_suggested_goals = arrayListOf(
                        StudyGoalOption().apply {
                            goal = 10
                            time_estimate =
                                    context.getString(R.string.study_goal_default_option_10)
                        },
                        StudyGoalOption().apply {
                            goal = 20
                            time_estimate =
                                    context.getString(R.string.study_goal_default_option_20)
                        },
                        StudyGoalOption().apply {
                            goal = 30
                            time_estimate =
                                    context.getString(R.string.study_goal_default_option_30)
                        }
                )
            }

            val dailyStudyGoal = StudyGoalHelper.getUserStudyGoal(context)
            val questionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(
                    context.contentResolver, null)
            // Counts are keyed by formatted date, so today's total comes from formatting the
            // current calendar with the same formatter. A day with no answers yields 0.
            val studyGoalCompletedToday = questionsAnsweredCounts.getOrDefault(
                    QuestionsAnsweredCountState.getFormattedDate(Calendar.getInstance()), 0)

            Debug.v("widgetActivityTrackerConfig: %s", widgetActivityTrackerConfig)
            Debug.v("dailyStudyGoal: %s", dailyStudyGoal)
            Debug.v("questionsAnsweredCounts: %s", questionsAnsweredCounts)
            Debug.v("studyGoalCompletedToday: %s", studyGoalCompletedToday)

            return Data(widgetActivityTrackerConfig, questionsAnsweredCounts, dailyStudyGoal,
                    studyGoalCompletedToday)
        }
    }

    /**
     * The repository must be a RepositoryImpl, since the cast throws on null or any other type.
     * The asset is stored before onLoadData is called, so the repository holds it by the time its
     * data is fetched.
     */
    fun loadData(context: Context, dashboardWidgetAsset: DashboardWidgetAsset) {
        (repository as RepositoryImpl).dashboardWidgetAsset = dashboardWidgetAsset
        onLoadData(context)
    }
}
