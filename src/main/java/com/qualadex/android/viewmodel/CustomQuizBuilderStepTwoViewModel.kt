/*
 * Loads the list for the second step of the custom quiz builder: every top-level category allowed
 * by the chosen category types, each with its flashcard count, plus an aggregate "all" row placed
 * first. loadData stores the navigation item on the repository and then starts the load through
 * onLoadData, which calls RepositoryImpl.getData. getData runs two passes over one Data object:
 * the first adds a row per category from the content provider, and the second fills in counts and
 * then prepends the total row. Both passes read filters from the navigation item's extraBundle and
 * share one timestamp and user.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.qualadex.android.AssetHelper
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.model.App
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.provider.DatabaseContract

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class CustomQuizBuilderStepTwoViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel<CustomQuizBuilderStepTwoViewModel.Data>() {

    companion object {

        const val ARGS_REPOSITORY: String = "args_custom_quiz_builder_step_two_repository"

        /**
         * Builds the view model from the repository stored under the private key, so callers must
         * pass the extras from createExtras; without them the repository is missing.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val repository = this[CREATIONS_EXTRA_REPOSITORY]
                CustomQuizBuilderStepTwoViewModel(repository)
            }
        }

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        fun createExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset) {
        // Smart-casts the repository so its field can be set; this fails if the repository is null
        // or of another type.
        repository as RepositoryImpl
        // Must be set before onLoadData because getData reads this lateinit field, and reading it
        // unset throws.
        repository.navigationItemAsset = navigationItemAsset
        onLoadData(context)
    }

    data class Data(
        val items: ArrayList<CustomQuizBuilderItem> = arrayListOf(),
    )

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        /**
         * Not written to the parcel, so a repository restored from a parcel has no value here
         * until loadData runs again.
         */
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        override suspend fun getData(context: Context): Data {
            // One timestamp is taken here and passed to both passes, so their ownership checks use
            // the same instant.
            val timestamp = System.currentTimeMillis().toString()
            // Falls back to an empty UserAsset when no active user asset loads.
            val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context)) ?: UserAsset()
            val data = Data()
            loadTopLevelCategories(context, data, timestamp, userAsset)
            loadCategoryFlashcardCounts(context, data, timestamp, userAsset)
            return data
        }

        private fun loadTopLevelCategories(context: Context, data: Data, timestamp: String, userAsset: UserAsset) {

            // Get the selected tab ids, so we can filter everything.
            val categoryTypeIds = navigationItemAsset.extraBundle.getIntegerArrayList("extra_cq_category_type_ids")

            val selection = StringBuilder()
            selection.append(CustomQuizBuilderHelper.getCategoryTypeIdsSelection(categoryTypeIds))
            // Keeps only categories whose parent id is 0, meaning top-level rows.
            selection.append(" AND categories.parent_category_id IS 0")
            // The ownership clause is added only while rate limiting is off; when it is on,
            // categories are filtered by type and level only.
            if (!RateLimitHelper.rateLimitEnabled) {
                selection.append(" AND ")
                selection.append(CustomQuizBuilderHelper.getCategoryOwnershipSelection(timestamp, userAsset))
            }

            val cursor = context.contentResolver.query(
                DatabaseContract.Categories.CONTENT_URI,
                CategoryAsset.PROJECTION_CUSTOM_QUIZZES,
                selection.toString(),
                null,
                "categories.number")
            // A null cursor adds no rows, and the result is then just the "all" row with a count
            // of 0.
            cursor?.use {
                while (cursor.moveToNext()) {
                    val item = CustomQuizBuilderHelper.createCategoryCustomQuizBuilderItem(cursor)
                    data.items.add(item)
                }
            }
        }

        private fun loadCategoryFlashcardCounts(context: Context, data: Data, timestamp: String, userAsset: UserAsset) {

            // Get the selected filters & tabs, so we can filter everything.
            val flashcardStatusIds = navigationItemAsset.extraBundle.getIntegerArrayList("extra_cq_flashcard_status_ids")
            val bookmarked = navigationItemAsset.extraBundle.getBoolean("extra_cq_bookmarked")

            // Load the flashcard count for each item, and also get aggregate objectIds.
            var totalFlashcards = 0
            val allObjectIds = ArrayList<Int?>()
            for (item in data.items) {
                // Only items with exactly one object id are counted; items with none or several
                // keep their existing count and add nothing to the total.
                val singleId = item.objectIds?.singleOrNull()
                singleId?.let {
                    item.count = CustomQuizBuilderHelper.loadCategoryFlashcardCount(context, singleId, flashcardStatusIds, bookmarked, timestamp, userAsset)
                    // Items with a zero count add nothing to the total or to the ids of the
                    // aggregate row. For example, counts 3, 0 and 5 give a total of 8 and two ids.
                    if (item.count > 0) {
                        totalFlashcards += item.count
                        allObjectIds.add(singleId)
                    }
                }
            }

            // Add a dynamic item that represents all levels.
            val imageUri: Uri = Uri.parse(App.getInstance(context).defaultCustomQuizImageAttachmentUrl)
            // Inserted at index 0 after the loop, so the aggregate row comes first and is not
            // counted in its own total.
            data.items.add(0, CustomQuizBuilderItem(
                imageUri,
                context.getString(R.string.all),
                totalFlashcards,
                allObjectIds,
                true,
                true))
        }
    }
}
