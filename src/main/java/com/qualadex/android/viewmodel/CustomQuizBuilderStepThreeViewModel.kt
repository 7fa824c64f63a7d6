/*
 * Builds the data for the third step of the custom quiz builder. It reads the chosen flashcard
 * status ids, a bookmarked flag and category ids from the navigation item's extra bundle. For each
 * category it queries the content provider for the category and its child rows, fills in flashcard
 * counts, and adds the category's per-status totals into one shared counts map. It then turns
 * those totals into status items. loadData must assign navigationItemAsset before loading, and
 * Factory gets its repository from the CreationExtras built by createExtras.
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
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.model.App
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.provider.DatabaseContract
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The dispatcher defaults to Dispatchers.IO. loadData needs the repository to be a RepositoryImpl
 * because it casts to that type.
 */
class CustomQuizBuilderStepThreeViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<CustomQuizBuilderStepThreeViewModel.Data>() {

    /**
     * categoryItems is a LinkedHashMap, so its keys stay in the order of the category ids in the
     * extras. Each key maps to that category's child items, with an "All" item first whenever a
     * count row was read.
     */
    data class Data(
        val flashcardStatusItems: ArrayList<CustomQuizBuilderItem> = ArrayList(),
        val categoryItems: LinkedHashMap<CustomQuizBuilderItem, ArrayList<CustomQuizBuilderItem>> = LinkedHashMap()
    )

    /**
     * Because it is parcelable, the repository can travel in a Bundle. navigationItemAsset is
     * skipped when parcelling, so after a restore it must be set again through loadData before
     * getData runs.
     */
    @Parcelize
    class RepositoryImpl : Repository<Data> {

        // Set before loading; not written to the parcel
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        /**
         * The selection matches the category row and the rows whose parent is that category. The
         * first row of the sorted cursor becomes the category item and every later row becomes a
         * child item, so this relies on the sort putting the category's own row first. With no
         * rows, it returns a blank item and an empty list.
         */
        private fun loadCategoryAndSubcategories(context: Context,
                                                 categoryId: Int): Pair<CustomQuizBuilderItem, ArrayList<CustomQuizBuilderItem>> {
            var categoryCustomQuizBuilderItem = CustomQuizBuilderItem()
            val subcategoryCustomQuizBuilderItems: ArrayList<CustomQuizBuilderItem> = ArrayList()

            val selection = "categories.id=$categoryId OR " +
                    "categories.parent_category_id=$categoryId"
            context.contentResolver.query(
                DatabaseContract.Categories.CONTENT_URI,
                CategoryAsset.PROJECTION_CUSTOM_QUIZZES,
                selection,
                null,
                "categories.parent_category_id, " +
                        "categories.number")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    categoryCustomQuizBuilderItem = CustomQuizBuilderHelper.createCategoryCustomQuizBuilderItem(cursor)
                    while (cursor.moveToNext()) {
                        subcategoryCustomQuizBuilderItems.add(CustomQuizBuilderHelper.createCategoryCustomQuizBuilderItem(cursor, true))
                    }
                }
            }
            return Pair(categoryCustomQuizBuilderItem, subcategoryCustomQuizBuilderItems)
        }

        /**
         * Counts are filled in place. The child items are updated first, and then the "All" row is
         * inserted at index 0. Doing it in this order means the loop never counts the "All" row.
         * The counts map is shared across calls for every category, so each call adds to the
         * totals of the calls before it.
         */
        private fun loadCategoryCounts(context: Context,
                                       categoryCustomQuizBuilderItem: CustomQuizBuilderItem,
                                       subcategoryCustomQuizBuilderItems: ArrayList<CustomQuizBuilderItem>,
                                       counts: HashMap<String, Int>,
                                       flashcardStatusIds: java.util.ArrayList<Int?>?,
                                       bookmarked: Boolean,
                                       dateString: String,
                                       userAsset: UserAsset) {

            for (subcategoryCustomQuizBuilderItem in subcategoryCustomQuizBuilderItems) {
                // singleOrNull gives null when objectIds is empty or holds more than one id, so
                // those items keep their existing count.
                subcategoryCustomQuizBuilderItem.objectIds?.singleOrNull()?.also { categoryId ->
                    subcategoryCustomQuizBuilderItem.count =
                        CustomQuizBuilderHelper.loadCategoryFlashcardCount(
                            context,
                            categoryId,
                            flashcardStatusIds,
                            bookmarked,
                            dateString,
                            userAsset
                        )
                }
            }

            // One recursive query covers the category and everything below it. Only its first row
            // is read, and each total is looked up by column name.
            categoryCustomQuizBuilderItem.objectIds?.singleOrNull()?.also { categoryId ->
                val uri = DatabaseContract.Flashcards.buildFlashcardsCategoryRecursiveUri(categoryId.toString())
                context.contentResolver.query(
                    uri,
                    CustomQuizBuilderHelper.getFlashcardStatusProjection(context),
                    CustomQuizBuilderHelper.getFlashcardStatusSelection(flashcardStatusIds, bookmarked, dateString, userAsset),
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        cursor.getColumnIndex("all_count").also {
                            // getColumnIndex returns -1 when the projection lacks that column. The
                            // total is then skipped, so getFlashcardStatusProjection decides which
                            // totals are filled.
                            if (it != -1) {
                                categoryCustomQuizBuilderItem.count = cursor.getInt(it)
                                // The synthetic "All" entry carries the parent category's id and
                                // its full count, so the list lets the user pick the whole
                                // category.
                                subcategoryCustomQuizBuilderItems.add(
                                    0,
                                    CustomQuizBuilderItem(
                                        null,
                                        context.getString(R.string.all),
                                        categoryCustomQuizBuilderItem.count,
                                        arrayListOf(categoryId),
                                        true,
                                        true
                                    )
                                )
                                // Totals add up across categories. For example, all_count is 0 at
                                // first, becomes 12 after a category with 12 cards, then 17 after
                                // another with 5.
                                counts["all_count"] = getCount(
                                    counts,
                                    "all_count"
                                ) + categoryCustomQuizBuilderItem.count
                            }
                        }
                        cursor.getColumnIndex("unanswered_count").also {
                            if (it != -1) {
                                counts["unanswered_count"] = getCount(
                                    counts,
                                    "unanswered_count"
                                ) + cursor.getInt(it)
                            }
                        }
                        cursor.getColumnIndex("red_count").also {
                            if (it != -1) {
                                counts["red_count"] = getCount(
                                    counts,
                                    "red_count"
                                ) + cursor.getInt(it)
                            }
                        }
                        cursor.getColumnIndex("yellow_count").also {
                            if (it != -1) {
                                counts["yellow_count"] = getCount(
                                    counts,
                                    "yellow_count"
                                ) + cursor.getInt(it)
                            }
                        }
                        cursor.getColumnIndex("green_count").also {
                            if (it != -1) {
                                counts["green_count"] = getCount(
                                    counts,
                                    "green_count"
                                ) + cursor.getInt(it)
                            }
                        }
                        cursor.getColumnIndex("saved_count").also {
                            if (it != -1) {
                                counts["saved_count"] = getCount(
                                    counts,
                                    "saved_count"
                                ) + cursor.getInt(it)
                            }
                        }
                    }
                }
            }
        }

        /**
         * A key that no category has written yet counts as 0. This lets the first addition start
         * from zero and lets missing totals show as 0.
         */
        private fun getCount(counts: HashMap<String, Int>, key: String): Int {
            return counts.getOrDefault(key, 0)
        }

        /**
         * With no status filter and no bookmark, this adds a single "All" item holding the total
         * all_count. Otherwise it adds one item per selected status in a fixed order: unanswered,
         * red, yellow, green, then starred. That order does not depend on the order of the ids in
         * the list.
         */
        private fun createFlashcardStatusItems(context: Context,
                                               data: Data,
                                               counts: HashMap<String, Int>,
                                               flashcardStatusIds: java.util.ArrayList<Int>?,
                                               bookmarked: Boolean) {
            // A null list and an empty list both count as "no status filter" here.
            if (flashcardStatusIds.isNullOrEmpty() && !bookmarked) {
                data.flashcardStatusItems.add(
                    CustomQuizBuilderItem(
                        Uri.parse(App.getInstance(context).defaultCustomQuizImageAttachmentUrl),
                        context.getString(R.string.all),
                        getCount(counts, "all_count")
                    )
                )
            } else {
                val flashcardStatus = FlashcardStatus.getInstance(context)
                // A null id list with bookmarked true yields only the starred item.
                flashcardStatusIds?.also { flashcardStatusIds ->
                    if (flashcardStatusIds.contains(flashcardStatus.unanswered)) {
                        data.flashcardStatusItems.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_grey),
                                context.getString(R.string.unanswered),
                                getCount(counts, "unanswered_count")
                            )
                        )
                    }
                    if (flashcardStatusIds.contains(flashcardStatus.red)) {
                        data.flashcardStatusItems.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_red),
                                context.getString(R.string.do_not_know),
                                getCount(counts, "red_count")
                            )
                        )
                    }
                    if (flashcardStatusIds.contains(flashcardStatus.yellow)) {
                        data.flashcardStatusItems.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_yellow),
                                context.getString(R.string.somewhat_know),
                                getCount(counts, "yellow_count")
                            )
                        )
                    }
                    if (flashcardStatusIds.contains(flashcardStatus.green)) {
                        data.flashcardStatusItems.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_green),
                                context.getString(R.string.know),
                                getCount(counts, "green_count")
                            )
                        )
                    }
                }
                if (bookmarked) {
                    data.flashcardStatusItems.add(
                        CustomQuizBuilderItem(
                            Utils.createResIdUri(context, R.drawable.ic_tag_star),
                            context.getString(R.string.starred),
                            getCount(counts, "saved_count")
                        )
                    )
                }
            }
        }

        /**
         * getData reads the lateinit navigationItemAsset, so that field must be set first. If the
         * category ids are null, categoryItems stays empty and the status items show zero counts.
         */
        override suspend fun getData(context: Context): Data {
            val flashcardStatusIds = navigationItemAsset.getExtraBundle().getIntegerArrayList("extra_cq_flashcard_status_ids")
            val bookmarked = navigationItemAsset.getExtraBundle().getBoolean("extra_cq_bookmarked")
            val categoryIds = navigationItemAsset.getExtraBundle().getIntegerArrayList("extra_cq_category_ids")

            // The current time is taken once and passed to every count query, so all queries in
            // one load use the same moment.
            val dateString = System.currentTimeMillis().toString()
            // If no user loads for the active user, a default UserAsset is used so the status
            // selection still gets a value.
            val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context)) ?: UserAsset()

            val data = Data()
            val counts: HashMap<String, Int> = HashMap()
            // Each category is loaded, then counted, then stored. Counting must come after loading
            // because it needs the item ids, and it inserts the "All" row into the list that is
            // stored.
            categoryIds?.forEach {
                val (categoryCustomQuizBuilderItem, subcategoryCustomQuizBuilderItems) = loadCategoryAndSubcategories(context, it)
                loadCategoryCounts(context, categoryCustomQuizBuilderItem, subcategoryCustomQuizBuilderItems, counts, flashcardStatusIds, bookmarked, dateString, userAsset)
                data.categoryItems[categoryCustomQuizBuilderItem] = subcategoryCustomQuizBuilderItems
            }
            // Status items are built last, because they read the totals gathered from all
            // categories.
            createFlashcardStatusItems(context, data, counts, flashcardStatusIds, bookmarked)

            return data
        }
    }

    /**
     * The asset is stored on the repository before onLoadData, because getData reads it as a
     * lateinit field.
     */
    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset) {
        (repository as RepositoryImpl).navigationItemAsset = navigationItemAsset
        onLoadData(context)
    }

    companion object {
        const val ARGS_REPOSITORY = "args_custom_quiz_builder_step_three_repository"

        /**
         * This private key is the only way to pass a repository into Factory; createExtras sets
         * it.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}
        /**
         * The initializer reads the repository from the creation extras. When the extras lack the
         * key, the lookup yields null, which the nullable repository parameter accepts.
         */
        val Factory: ViewModelProvider.Factory = @Suppress("RemoveExplicitTypeArguments") viewModelFactory {
            initializer {
                CustomQuizBuilderStepThreeViewModel(
                    this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }
        /**
         * The caller passes this result as the extras when obtaining the ViewModel through
         * Factory, so the initializer finds the repository.
         */
        fun createExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }
    }
}
