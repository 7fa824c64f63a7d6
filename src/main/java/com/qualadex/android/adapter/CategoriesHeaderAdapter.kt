/*
 * Adds an optional filter row above the category list and routes both the category counts and the
 * category taps through the shared filterState. When hasFilters is true, listStartPositionOffset
 * moves every category row down by one, getItemCount adds that row, and getItemViewType and
 * onCreateViewHolder give position 0 the FilterHeaderHolder. The header reads list-wide totals
 * from categoryInfoHolder. A tap on it writes the new filter into filterState and rebinds the
 * whole list, so getCategoryCount then returns the matching per-category figure. startContent
 * reads the same filterState to choose between handing the category to the flashcard_category
 * destination and gathering the matching flashcards itself.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.FilterState
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ProgressMeterData
import com.qualadex.android.viewholder.ViewHolderBinder

/**
 * Category list of a question destination (flashcard_categories, term_categories) with a filter
 * header above the categories: unanswered, the three question statuses and starred. The filter
 * picks each category's count and the questions a tapped category starts. Other destinations
 * (scenario_categories) get no header and behave as [CategoriesItemAdapter].
 *
 * The adapter changes the given [filterState] itself, so the fragment that saves it saves the
 * current choice.
 */
class CategoriesHeaderAdapter(
    context: Context,
    sourceNavigationItemAsset: NavigationItemAsset,
    private val filterState: FilterState
) : CategoriesItemAdapter(context, sourceNavigationItemAsset) {

    companion object {
        /**
         * getItemViewType returns this only for positions below the offset, and onCreateViewHolder
         * builds a FilterHeaderHolder when it sees it.
         */
        private const val VIEW_TYPE_FILTER_HEADER = 1
    }

    /**
     * This is fixed at construction from the destination and decides whether the header row exists
     * at all. With false, every override below hands straight to the superclass.
     */
    private val hasFilters = when (sourceNavigationItemAsset.navigationDestination) {
        "flashcard_categories",
        "term_categories" -> true
        else -> false
    }

    /**
     * getItemCount adds this to the superclass count. For example, 4 rows from the superclass
     * become 5 with the header, and the first category then sits at position 1.
     */
    override fun listStartPositionOffset(): Int = if (hasFilters) 1 else 0

    override fun getItemCount(): Int = super.getItemCount() + listStartPositionOffset()

    /**
     * With no header the offset is 0, and position < 0 is never true, so every row goes to the
     * superclass.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < listStartPositionOffset()) VIEW_TYPE_FILTER_HEADER else super.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_FILTER_HEADER) {
            FilterHeaderHolder(layoutInflater.inflate(R.layout.categories_header_filters, parent, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }

    override fun getCategoryCount(categoryInfo: CategoryInfo): Int? {
        if (!hasFilters) {
            return super.getCategoryCount(categoryInfo)
        }
        // UNANSWERED keeps the superclass count, the three status filters read the category's red,
        // yellow and green figures, and STARRED reads its saved figure. The result may be null, as
        // the return type allows.
        return when (filterState.filter) {
            FilterState.Filter.UNANSWERED -> super.getCategoryCount(categoryInfo)
            FilterState.Filter.DO_NOT_KNOW -> categoryInfo.red
            FilterState.Filter.SOMEWHAT_KNOW -> categoryInfo.yellow
            FilterState.Filter.KNOW -> categoryInfo.green
            FilterState.Filter.STARRED -> categoryInfo.saved
        }
    }

    /**
     * Starts the questions of [categories] (the tapped category and its unlocked subcategories)
     * that match the filter. Unanswered goes through the "flashcard_category" destination, which
     * finds the category's unanswered questions itself and falls back to all of them, or to the
     * upgrade screen when only locked ones are left.
     */
    override fun startContent(categories: ArrayList<CategoryAsset>, categoryInfo: CategoryInfo) {
        if (!hasFilters) {
            super.startContent(categories, categoryInfo)
            return
        }

        // The item passed on carries the tapped category's name and id, plus the dashboard name
        // extra copied from the source item.
        val navigationItemAsset = NavigationItemAsset().apply {
            navigationDestination = "flashcard_category"
            name = categoryInfo.name
            resourceId = categoryInfo.id
            Utils.copyDashboardNameBundleExtra(sourceNavigationItemAsset, this)
        }
        val flashcardStatus = FlashcardStatus.getInstance(context)
        // UNANSWERED returns here after handing the item to FragmentFactory without any flashcard
        // list. STARRED maps to 0 because its questions are loaded by saved status below, and this
        // id is not read for it.
        val flashcardStatusId = when (filterState.filter) {
            FilterState.Filter.UNANSWERED -> {
                FragmentFactory.setFragment(context as Activity, navigationItemAsset)
                return
            }
            FilterState.Filter.DO_NOT_KNOW -> flashcardStatus.red
            FilterState.Filter.SOMEWHAT_KNOW -> flashcardStatus.yellow
            FilterState.Filter.KNOW -> flashcardStatus.green
            FilterState.Filter.STARRED -> 0
        }

        val flashcards = ArrayList<FlashcardAsset>()
        // Matching questions from every given category go into one list. For example, a category
        // with two unlocked subcategories contributes three loads.
        for (category in categories) {
            flashcards.addAll(
                if (filterState.filter == FilterState.Filter.STARRED) {
                    AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(context, null, category.id)
                } else {
                    AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(context, null, category.id, flashcardStatusId, false)
                }
            )
        }
        // If no question in any of the categories matches the filter, nothing opens and only a log
        // line is written.
        if (flashcards.isEmpty()) {
            Debug.v("No questions match the filter")
            return
        }

        // The meter is sized to the number of gathered questions; for example, 12 matching
        // questions give a meter of 12.
        val progressMeterData = ProgressMeterData(context, flashcards.size, 0, 0, 0, false, flashcardStatus.unanswered)
        // Unlike the UNANSWERED branch, this passes the gathered list through
        // Utils.randomizeFlashcards and adds the meter.
        FragmentFactory.setFragment(
            context as Activity,
            navigationItemAsset,
            Utils.randomizeFlashcards(context, flashcards),
            progressMeterData
        )
    }

    /**
     * The total of [filter] over the whole list.
     */
    private fun getFilterTotal(filter: FilterState.Filter): Int = when (filter) {
        FilterState.Filter.UNANSWERED -> categoryInfoHolder.allUnansweredTotal
        FilterState.Filter.DO_NOT_KNOW -> categoryInfoHolder.allRedTotal
        FilterState.Filter.SOMEWHAT_KNOW -> categoryInfoHolder.allYellowTotal
        FilterState.Filter.KNOW -> categoryInfoHolder.allGreenTotal
        FilterState.Filter.STARRED -> categoryInfoHolder.allSavedTotal
    }

    /**
     * The filter choices (layout/categories_header_filters.xml): each shows its total and is
     * selected while it is the filter; tapping another one rebinds the whole list.
     */
    inner class FilterHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ViewHolderBinder {

        /** Each filter with the ids of its choice and of its total. */
        private val filterViewIds = listOf(
            Triple(FilterState.Filter.UNANSWERED, R.id.filter_unanswered, R.id.filter_unanswered_count),
            Triple(FilterState.Filter.DO_NOT_KNOW, R.id.filter_do_not_know, R.id.filter_do_not_know_count),
            Triple(FilterState.Filter.SOMEWHAT_KNOW, R.id.filter_somewhat_know, R.id.filter_somewhat_know_count),
            Triple(FilterState.Filter.KNOW, R.id.filter_know, R.id.filter_know_count),
            Triple(FilterState.Filter.STARRED, R.id.filter_starred, R.id.filter_starred_count)
        )

        override fun bind() {
            // Each pass sets one filter's total, its selected state and its click listener, and
            // all five are rebound whenever the list is rebound.
            for ((filter, filterId, countId) in filterViewIds) {
                itemView.findViewById<TextView>(countId).text = getFilterTotal(filter).toString()
                itemView.findViewById<View>(filterId).apply {
                    isSelected = filter == filterState.filter
                    setOnClickListener {
                        // A tap on the current filter does nothing. Any other filter is stored in
                        // the shared filterState, and notifyDataSetChanged then rebinds the header
                        // to move the selection and every category row, whose counts now come from
                        // getCategoryCount with the new filter.
                        if (filterState.filter != filter) {
                            filterState.filter = filter
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
