/*
 * Turns each user quiz into a navigation item for a quiz list. loadData stores the source
 * navigation item and then starts the load, and getData reads that item when it copies the
 * dashboard name onto each entry. Each entry's destination depends on whether "Custom Quizzes" is
 * among the purchased features. Its status text combines the quiz's state with two aggregates over
 * flashcard_states for its category, a correct-answer count and total seconds. getData runs two
 * queries per quiz.
 */
package com.qualadex.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.qualadex.android.AssetHelper
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.QuizUtils
import com.qualadex.android.Utils
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class CustomQuizViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel<CustomQuizViewModel.Data>() {

    companion object {

        const val ARGS_REPOSITORY: String = "args_asset_tray_tabs_repository"

        /**
         * Both keys name values that getData writes into each entry's extraBundle.
         */
        const val EXTRA_QUIZ_STATUS_ID: String = "extra_quiz_status_id"
        const val EXTRA_CUSTOM_QUIZ_STATUS_TEXT: String = "extra_quiz_status_text"

        /**
         * Needs the extras from creationExtras, because the repository is read only from that
         * private key.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val repository = this[CREATIONS_EXTRA_REPOSITORY]
                CustomQuizViewModel(repository)
            }
        }

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    fun loadData(context: Context, sourceNavigationItemAsset: NavigationItemAsset) {
        // Fails if the repository is null or not a RepositoryImpl; the field must be set before
        // onLoadData because getData reads it.
        repository as RepositoryImpl
        repository.sourceNavigationItemAsset = sourceNavigationItemAsset
        onLoadData(context)
    }

    data class Data(
        val quizNavItems: ArrayList<NavigationItemAsset>,
    )

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        /**
         * Excluded from the parcel, so it must be set through loadData after any restore.
         */
        @IgnoredOnParcel
        lateinit var sourceNavigationItemAsset: NavigationItemAsset

        override suspend fun getData(context: Context): Data {
            val userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, true)
            val navItems = ArrayList<NavigationItemAsset>()
            for (userQuizAsset in userQuizAssets) {
                val navItemAsset = NavigationItemAsset()
                navItemAsset.id = userQuizAsset.quizId
                navItemAsset.name = userQuizAsset.quizName
                // Purchase state is looked up again for every quiz in the loop.
                if (PurchaseOrderHelper.getInstance(context).purchaseData.purchasedFeatures.contains("Custom Quizzes")) {
                    // Quizzes marked to review after finishing open the quiz-style destination,
                    // and all other quizzes open the questions-style destination.
                    if (userQuizAsset.isReviewAfterFinish) {
                        navItemAsset.navigationDestination = "internal_user_quiz_item_quiz_style"
                    } else {
                        navItemAsset.navigationDestination = "internal_user_quiz_item_questions_style"
                    }
                    navItemAsset.resourceId = userQuizAsset.categoryId
                } else {
                    // Unpurchased entries route to the upgrade screen and leave resourceId unset,
                    // but still get status text below.
                    navItemAsset.navigationDestination = "upgrade"
                }
                val correctAnswers = getCorrectAnswerCount(context, userQuizAsset.categoryId)
                val secondsSpent = getTotalTime(context, userQuizAsset.categoryId)
                // The question total passed here is the number of product association ids on the
                // quiz.
                navItemAsset.extraBundle.putString(EXTRA_CUSTOM_QUIZ_STATUS_TEXT, QuizUtils.getQuizStatusText(context, userQuizAsset.categoryStateStatusId, userQuizAsset.categoryStateNumber, userQuizAsset.productAssociationIds.size, correctAnswers, secondsSpent))
                navItemAsset.extraBundle.putInt(EXTRA_QUIZ_STATUS_ID, userQuizAsset.categoryStateStatusId)
                Utils.copyDashboardNameBundleExtra(sourceNavigationItemAsset, navItemAsset)
                navItems.add(navItemAsset)
            }
            return Data(navItems)
        }

        private fun getCorrectAnswerCount(context: Context, categoryId: Int): Int {
            val cursor = context.contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI,
                arrayOf("count(*)"),
                "category_id=? AND correct=1",
                arrayOf(categoryId.toString()),
                null)
            cursor?.use {
                // Returning inside use still closes the cursor. When there is no cursor or no row,
                // the result is 0.
                return if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
            return 0
        }

        private fun getTotalTime(context: Context, categoryId: Int): Int {
            // Sums time_in_seconds over every flashcard state in the category, correct or not.
            val cursor = context.contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI,
                arrayOf("sum(time_in_seconds)"),
                "category_id=?",
                arrayOf(categoryId.toString()),
                null)
            cursor?.use {
                return if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
            return 0
        }
    }
}
