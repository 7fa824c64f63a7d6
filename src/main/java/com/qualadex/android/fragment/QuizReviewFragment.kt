/*
 * Shows a finished quiz's outcome. onCreate sets the toolbar title and builds the ReviewAdapter.
 * onCreateView inflates whatever layout layoutResId names, and onViewCreated attaches the adapter
 * to the list. Each onResume loads the questions on the IO dispatcher, then fills the score
 * summary and hands the list to the adapter on the main thread. layoutResId and loadQuestions are
 * open, so a subclass can swap the layout or the source while reusing the scoring. A replacement
 * layout must keep the ids that showQuestions looks up in mainView.
 */
package com.qualadex.android.fragment

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.adapter.ReviewAdapter
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The review screen of a finished quiz: the score (share and number of questions answered
 * correctly) and the time taken, over the list of the quiz's questions, each marked correct or
 * incorrect; a tap on a question opens the questions at it, answer side up.
 *
 * The navigation item's resource id names the quiz: the quiz category for a quiz review, the
 * user quiz's category for a custom quiz review and the quiz grouping for a grouping review.
 */
open class QuizReviewFragment : BaseFragment() {

    /**
     * The layout: a summary (ids summary_title, score_percent, score_detail, score_time) and the
     * question list (recycler_view).
     */
    @LayoutRes
    protected open val layoutResId: Int = R.layout.fragment_quiz_review

    /**
     * Set in onCreate, which always runs before onViewCreated and onResume read it.
     */
    private lateinit var reviewAdapter: ReviewAdapter

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): QuizReviewFragment {
            return QuizReviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_navigation_item_asset", navigationItemAsset)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle = navigationItemAsset.name
        reviewAdapter = ReviewAdapter(activityContext, navigationItemAsset)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in mainView because showQuestions finds the summary views through it later, outside
        // onViewCreated.
        mainView = inflater.inflate(layoutResId, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activityContext)
            addItemDecoration(RecyclerViewListDivider(activityContext))
            adapter = reviewAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each return, so answers looked at in the meantime show as they are.
        val context = activityContext
        // Launched in the view lifecycle's scope, so a load still running when the view is
        // destroyed is cancelled and never writes into a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            val questions = withContext(Dispatchers.IO) { loadQuestions(context) }
            showQuestions(questions)
        }
    }

    /**
     * The quiz's questions with the user's answers.
     */
    protected open fun loadQuestions(context: Context): ArrayList<FlashcardAsset> {
        // A null destination becomes the empty string, which matches neither special case and
        // falls through to the plain category load.
        val navigationDestination = navigationItemAsset.navigationDestination ?: ""
        val resourceId = navigationItemAsset.resourceId
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resourceId)
        // User quiz is tested before quiz grouping; anything else is treated as a quiz category.
        return when {
            NavigationDestination.isUserQuiz(navigationDestination) -> AssetHelper.loadUserQuizFlashcards(context, resourceId)
            NavigationDestination.isQuizGrouping(navigationDestination) -> AssetHelper.loadQuizGroupingFlashcards(context, resourceId)
            else -> AssetHelper.loadFlashcards(context, resourceId, true)
        }
    }

    private fun showQuestions(questions: ArrayList<FlashcardAsset>) {
        val total = questions.size
        // The comparison with true counts only answers marked correct; false and null both count
        // as not correct.
        val correct = questions.count { it.correct == true }
        // Each question's time comes from its saved flashcard state when there is one, and
        // otherwise from the question's own timeInSeconds.
        val timeInSeconds = questions.sumOf { it.flashcardState?.timeInSeconds ?: it.timeInSeconds }
        // Rounds to the nearest whole percent; for example 7 correct of 9 gives 77.8, shown as 78.
        // An empty list shows 0 instead of dividing by zero.
        val percent = if (total > 0) Math.round(correct * 100f / total) else 0

        mainView.findViewById<TextView>(R.id.score_percent).text = getString(R.string.value_percent, percent)
        mainView.findViewById<TextView>(R.id.score_detail).text = "$correct/$total ${getString(R.string.correct)}"
        // formatElapsedTime gives minutes and seconds, with hours added when needed; a total of
        // 125 seconds shows as 02:05.
        mainView.findViewById<TextView>(R.id.score_time).text = DateUtils.formatElapsedTime(timeInSeconds.toLong())

        reviewAdapter.flashcards = questions
    }
}
