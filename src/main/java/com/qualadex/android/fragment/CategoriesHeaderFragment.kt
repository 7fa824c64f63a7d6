/*
 * Categories screen that adds a filter state to the adapter and starts guided tour steps on
 * resume. The filter state is chosen in setupAdapter, which the parent's onCreate calls, and is
 * written out again in onSaveInstanceState under the same key, so it survives recreation. On
 * resume, an onboarding flag in the item's extra bundle selects between step 3 of the category
 * onboarding tour, whose next-step callback starts step 4, and step 1 of the question bank tour.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import com.qualadex.android.ChecklistHelper
import com.qualadex.android.R
import com.qualadex.android.TourHelper
import com.qualadex.android.adapter.CategoriesHeaderAdapter
import com.qualadex.android.adapter.CategoriesItemAdapter
import com.qualadex.android.model.FilterState
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.CategoriesViewModel
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class CategoriesHeaderFragment : CategoriesFragment() {

    companion object {
        const val ARGS_FILTER_STATE = "args_filter_state"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CategoriesViewModel.RepositoryImpl = CategoriesViewModel.RepositoryImpl()
        ): CategoriesHeaderFragment {
            // The literal keys must equal those the parent reads; "args_categories_repository"
            // matches its private ARGS_REPOSITORY.
            val args = bundleOf(
                "key_navigation_item_asset" to navigationItemAsset,
                "args_categories_repository" to repository
            )
            return CategoriesHeaderFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Assigned in setupAdapter during onCreate, which onSaveInstanceState relies on.
     */
    private lateinit var filterState: FilterState

    override fun onResume() {
        super.onResume()

        val extraBundle = navigationItemAsset.extraBundle

        // getBoolean gives false when the key is absent, so items without the flag get the
        // question bank tour.
        if (extraBundle.getBoolean("key_onboarding_flow")) {
            TourHelper.checkForTour(
                activityContext = activityContext,
                doNextStep = {
                    val nextNavigationItem = NavigationItemAsset().apply {
                        name = activityContext.getString(R.string.tour_category_onboarding_4_action)
                        navigationDestination = "home"
                    }
                    TourHelper.checkForTour(
                        activityContext = activityContext,
                        tag = "category_onboarding",
                        tourTitle = activityContext.getString(R.string.tour_category_onboarding_4_title),
                        tourMessage = activityContext.getString(R.string.tour_category_onboarding_4_text),
                        navigationItem = nextNavigationItem,
                        firstNotRequired = true,
                        stepNumber = 4
                    )
                    ChecklistHelper.completedChecklistAction(
                        activityContext,
                        "Complete Tooltips Tour"
                    )
                },
                tag = "category_onboarding",
                tourTitle = activityContext.getString(R.string.tour_category_onboarding_3_title),
                tourMessage = activityContext.getString(R.string.tour_category_onboarding_3_text),
                targetViewTag = "tag_category_filters_dont_know",
                firstNotRequired = true,
                stepNumber = 3,
            )
        } else {
            // Same target view tag as onboarding step 3, but a different tour tag and step 1.
            TourHelper.checkForTour(
                activityContext = activityContext,
                tag = "question_bank",
                tourTitle = activityContext.getString(R.string.tour_question_bank_1_title),
                tourMessage = activityContext.getString(R.string.tour_question_bank_1_text),
                targetViewTag = "tag_category_filters_dont_know",
                firstNotRequired = true,
                stepNumber = 1
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key setupAdapter checks first, so a restored state overrides the one from
        // the extras.
        outState.putParcelable(ARGS_FILTER_STATE, filterState)
    }

    override fun setupAdapter(savedInstanceState: Bundle?): CategoriesItemAdapter {
        // Precedence is saved state, then the item's extra bundle, then a new FilterState; e.g.
        // after rotation the saved filter wins over the one passed in.
        filterState = savedInstanceState?.getParcelable(ARGS_FILTER_STATE)
            ?: navigationItemAsset.extraBundle.getParcelable(ARGS_FILTER_STATE)
            ?: FilterState()

        // Passes the same object that onSaveInstanceState later saves.
        return CategoriesHeaderAdapter(activityContext, navigationItemAsset, filterState)
    }
}
