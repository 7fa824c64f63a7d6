/*
 * Reuses QuizReviewFragment unchanged except for the layout. Loading, scoring and the question
 * list work exactly as in a quiz review, so the scenario layout must keep the summary and
 * recycler_view ids the parent looks up.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import com.qualadex.android.R
import com.qualadex.android.model.NavigationItemAsset

/**
 * The review screen of a finished case study (scenario quiz): as a quiz review, under the case
 * study's own summary. The navigation item's resource id is the scenario category.
 */
class ScenarioReviewFragment : QuizReviewFragment() {

    /**
     * Overriding the open property changes only which layout the parent's onCreateView inflates.
     */
    override val layoutResId: Int = R.layout.fragment_scenario_review

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): ScenarioReviewFragment {
            return ScenarioReviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_navigation_item_asset", navigationItemAsset)
                }
            }
        }
    }
}
