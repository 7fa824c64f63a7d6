/*
 * Builds, in the background, the category list and its statistics for one navigation item: for
 * each category it gathers red, yellow and green counts, bookmarks, correct and incorrect answers,
 * unanswered items and quiz completion. The view model's loadData stores the navigation item and
 * supported destinations on the RepositoryImpl, then calls onLoadData. getData then runs setup,
 * which sets flags from the destination, then loadCategoryData, which fills the list, then
 * loadData, which adds subcategories and streaks and calls loadCategoryInfoData for each list
 * entry. Those steps share the repository's lateinit fields and flags, so that order has to hold.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.MediaHelper
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.UiHelper
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.CategoryStatus
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ParentCategoryInfo
import com.qualadex.android.provider.DatabaseContract.ProductAssociations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmStatic

/**
 * The repository is nullable, but loadData casts it to RepositoryImpl, so a view model built
 * without a RepositoryImpl fails at that cast.
 */
class CategoriesViewModel(
    override val repository: Repository<CategoryInfoHolder>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<CategoryInfoHolder>() {

    companion object {
        /**
         * Key under which creationExtras stores the repository. Factory reads it back with get, so
         * the extras passed to ViewModelProvider must come from creationExtras for the view model
         * to receive a repository.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            addInitializer(CategoriesViewModel::class) {
                CategoriesViewModel(repository = get(CREATIONS_EXTRA_REPOSITORY))
            }
        }

        const val ARGS_REPOSITORY = "args_categories_repository"

        /**
         * Read from navigationItemAsset.extraBundle with Bundle.getInt, which gives 0 when the key
         * is absent. A 0 id means no parent category is added.
         */
        const val EXTRA_CATEGORIES_CATEGORY_ID = "extra_categories_category_id"

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }
    }

    /**
     * Every property is marked IgnoredOnParcel, so a parcel carries none of this state. After
     * unparceling, navigationItemAsset and supportedDestinations must be set again before getData
     * runs.
     */
    @Parcelize
    class RepositoryImpl : Repository<CategoryInfoHolder> {

        /**
         * Set by the view model's loadData before getData. Any read before that throws
         * UninitializedPropertyAccessException.
         */
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        /**
         * Read only when the destination is not "progress_grouping" and
         * navigationItemAsset.resourceId is 0.
         */
        @IgnoredOnParcel
        lateinit var supportedDestinations: Array<out String>

        /**
         * Assigned in setup and compared against in setQuizStatsForCategoryInfo, so setup must run
         * first.
         */
        @IgnoredOnParcel
        private lateinit var categoryStatus: CategoryStatus

        /**
         * Assigned in setup. updateFilterStats uses its red, yellow and green ids to sort states
         * into buckets.
         */
        @IgnoredOnParcel
        private lateinit var flashcardStatus: FlashcardStatus

        // various flags
        @IgnoredOnParcel
        private var getFilterStats = false

        /**
         * Turns on quiz counting in loadCategoryInfoData. Like myProgress, it also makes state
         * queries run and asks AssetHelper to load stats. setup only ever sets these flags to
         * true; nothing here clears them.
         */
        @IgnoredOnParcel
        private var getQuizStats = false

        /**
         * Set for the "progress" destinations. It has the same effect as getQuizStats on loading
         * states and category state, but adds no quiz counting.
         */
        @IgnoredOnParcel
        private var myProgress = false

        /**
         * Set only for "internal_quiz_review". loadCategoryData then loads the selected category
         * itself into the list.
         */
        @IgnoredOnParcel
        private var singleCategory = false

        /**
         * Content URI counted by getCategoryInfo. setup switches it to attachments or learning
         * modules, and that choice also picks the counted column.
         */
        @IgnoredOnParcel
        private var modelUri: Uri = ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS

        /**
         * Flashcard states are always read from the flashcards URI, whatever modelUri is.
         */
        @IgnoredOnParcel
        private val stateUri: Uri = ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS

        /**
         * Builds a "categories.id IN(...)" selection from an optional single category and an
         * optional list. When purchasedQuery is true, it keeps only entries that are free or have
         * a premium purchase. For example, with category 5 free and subcategories 7 (locked) and 9
         * (purchased), it gives IN(5,9) when purchasedQuery is true and IN(5,7,9) when false.
         * Attachment destinations also get the MediaHelper filter joined with AND.
         */
        private fun buildCategoryInfoSelection(
            context: Context,
            categoryInfo: CategoryInfo?,
            categoryInfos: List<CategoryInfo>?,
            destination: String,
            purchasedQuery: Boolean
        ): String {
            val ids = arrayListOf<Int>()

            // category
            if (categoryInfo != null && (!purchasedQuery || categoryInfo.isPurchaseOrderFree(context) ||
                        categoryInfo.isPurchaseOrderPremiumPurchased())
            ) {
                ids.add(categoryInfo.id)
            }

            // sub categories
            categoryInfos?.forEach { info ->
                val id = if (purchasedQuery && !info.isPurchaseOrderFree(context) &&
                    !info.isPurchaseOrderPremiumPurchased()
                ) {
                    null
                } else {
                    info.id
                }
                if (id != null) {
                    ids.add(id)
                }
            }

            // build the selection
            val builder = StringBuilder()
            builder.append("categories").append(".").append("id").append(" IN(")
            ids.forEach { id ->
                builder.append(id)
                // A comma follows each id except one equal to the last id. So ids 5 and 9 give
                // "5,9".
                if (id != ids.last()) {
                    builder.append(",")
                }
            }
            builder.append(")")

            // Add supported attachment selection, if applicable.
            if (NavigationDestination.isAttachment(destination)) {
                val categoriesSupportedAttachmentsSelection =
                    MediaHelper.getCategoriesSupportedAttachmentsQuerySelection()

                builder.append(" AND ").append(categoriesSupportedAttachmentsSelection)
            }

            return builder.toString()
        }

        /**
         * Returns one count for the selection. The counted column follows the URI, for example
         * "count(attachments.id) AS count" for attachments, and any other URI uses "*". A null
         * cursor or one with no rows gives 0.
         */
        private fun getCategoryInfo(
            context: Context,
            uri: Uri,
            selection: String
        ): Int {
            // build the count projection
            var identifier = "*"

            if (uri == ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS) {
                identifier = "flashcards.id"
            } else if (uri == ProductAssociations.CONTENT_URI_TYPE_TOPICS) {
                identifier = "topics.id"
            } else if (uri == ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS) {
                identifier = "attachments.id"
            } else if (uri == ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES) {
                identifier = "learning_modules.id"
            }

            val projection = arrayOf(
                "count($identifier) AS count",
            )

            // query for the category info count
            context.contentResolver.query(uri, projection, selection, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0)
                }
            }

            return 0
        }

        /**
         * Fills the list with top-level categories. Each id set in categoryIds is loaded with its
         * own AssetHelper.loadCategories call. If none of the three branches applies, the list
         * gets nothing from this loop.
         */
        private fun loadCategoryData(context: Context, categoryInfos: ArrayList<CategoryInfo>) {
            Debug.v()

            val extraBundle = navigationItemAsset.extraBundle
            val categoryId = extraBundle.getInt(EXTRA_CATEGORIES_CATEGORY_ID)
            val destination = navigationItemAsset.navigationDestination
            // A nonzero category id together with a plain-practice-question or terminology
            // destination makes the selected category the list's root.
            val addParentCategory = (categoryId != 0 &&
                    (NavigationDestination.isPlainPracticeQuestion(destination) ||
                            NavigationDestination.isTerminology(destination)))

            // Select multiple root category IDs to add sub-categories
            // to the main list or select an individual
            // root category ID (main category).
            val categoryIds = mutableListOf<HashSet<Int>>()

            // "progress_grouping" makes one id set per grouping asset. A nonzero resourceId makes
            // a single set. Otherwise the resource ids of all supported destinations are merged
            // into one set.
            if (destination == "progress_grouping") {
                val assets = AssetHelper.loadGroupingCategoryTypeAssets(context, navigationItemAsset.resourceId)
                assets.forEach { asset ->
                    categoryIds.add(hashSetOf(asset.id))
                }
            } else if (navigationItemAsset.resourceId != 0) {
                categoryIds.add(hashSetOf(navigationItemAsset.resourceId))
            } else if (supportedDestinations.isNotEmpty()) {
                val assets = AssetHelper.loadNavigationItems(context, *supportedDestinations)
                val set = hashSetOf<Int>()
                assets.forEach { asset ->
                    set.add(asset.resourceId)
                }
                categoryIds.add(set)
            }

            // The selected category goes into the list before the others. When it is the root it
            // is wrapped in ParentCategoryInfo, and loadData later finds it by that type.
            if (singleCategory || addParentCategory) {
                // Add the selected main category to the list.
                val category =
                    CategoryInfo(AssetHelper.loadCategory(context, categoryId, false, getQuizStats || myProgress))
                val item = if (addParentCategory) ParentCategoryInfo(category) else category
                categoryInfos.add(item)
            }

            for (ids in categoryIds) {
                val categories = AssetHelper.loadCategories(
                    context,
                    ids,
                    categoryId.toString(),
                    null,
                    getQuizStats || myProgress,
                    false,
                    false
                )
                categoryInfos.addAll(categories)
            }

            // check rate limit
            RateLimitHelper.checkRateLimit(destination!!, categoryInfos)
        }

        /**
         * Loads counts for one list entry and adds them to the holder, to the entry, and to the
         * root categoryInfo as well when the entry is not the root. The root is matched by
         * identity. For the root its own subcategories are ignored, so only its own id is queried,
         * and the other entries' totals add onto it.
         */
        private fun loadCategoryInfoData(
            context: Context,
            categoryInfo: CategoryInfo?,
            categoryInfoHolder: CategoryInfoHolder,
            category: CategoryInfo
        ) {
            val isCategory = category === categoryInfo
            val subcategories = if (isCategory) arrayListOf() else category.subcategoryInfos
            Debug.v("subcategory (title: %s, size: %d)", category.name, subcategories.size)
            // One category with no subcategories counts as one quiz. Otherwise each subcategory
            // counts as one quiz and the category itself does not.
            if (getQuizStats) {
                if (subcategories.isEmpty()) {
                    setQuizStatsForCategoryInfo(categoryInfoHolder, category)
                } else {
                    subcategories.forEach { subcategory ->
                        setQuizStatsForCategoryInfo(categoryInfoHolder, subcategory)
                    }
                }
            }

            // With 150 subcategories, chunking gives chunks of 70, 70 and 10. Each list then holds
            // 4 selections: the category's own one plus three for the chunks.
            val maxChunkSize = 70

            // Split the subcategory IDs into chunks to keep the number of
            // variables in each query small.
            val purchasedSubcategoryChunks = subcategories.chunked(maxChunkSize)
            val freeSubcategoryChunks = subcategories.chunked(maxChunkSize)

            val destination = navigationItemAsset.navigationDestination
            // Selections limited to free or purchased categories. Their counts become
            // unansweredPurchased.
            val purchasedCategoryInfoSelections = buildList {
                // category
                this.add(
                    buildCategoryInfoSelection(context, category, null, destination, true)
                )

                // subcategory chunks
                purchasedSubcategoryChunks.forEach {
                    val selection = buildCategoryInfoSelection(
                        context,
                        null,
                        it,
                        destination,
                        true
                    )

                    this.add(selection)
                }
            }

            // Selections over every category regardless of purchase. They feed the stats holders
            // and the total.
            val freeCategoryInfoSelections = buildList {
                // category
                this.add(
                    buildCategoryInfoSelection(context, category, null, destination, false)
                )

                // subcategory chunks
                freeSubcategoryChunks.forEach {
                    val selection = buildCategoryInfoSelection(
                        context,
                        null,
                        it,
                        destination,
                        false
                    )
                    this.add(selection)
                }
            }

            // create the filter stats holders
            val filterStatsHolder = StatsHolder()
            val purchasedStatsHolder = StatsHolder()
            // With none of these flags set, no states are read, both holders stay zero, and
            // unanswered equals the raw total count.
            if (getFilterStats || myProgress || getQuizStats) {
                // query for flashcard states and update filter stats holder
                val flashcardStates = arrayListOf<FlashcardState>()
                freeCategoryInfoSelections.forEach { selection ->
                    val states = loadStates(context, selection)
                    flashcardStates.addAll(states)
                }
                flashcardStates.forEach { state ->
                    updateFilterStats(filterStatsHolder, state)

                    // update category info holder and time data
                    categoryInfoHolder.allTime += state.timeInSeconds.toLong()
                    category.time += state.timeInSeconds.toLong()
                }

                // add filter stats holder stats to category info holder
                categoryInfoHolder.allIncorrectTotal += filterStatsHolder.incorrect
                categoryInfoHolder.allCorrectTotal += filterStatsHolder.correct
                categoryInfoHolder.allRedTotal += filterStatsHolder.red
                categoryInfoHolder.allYellowTotal += filterStatsHolder.yellow
                categoryInfoHolder.allGreenTotal += filterStatsHolder.green
                categoryInfoHolder.allSavedTotal += filterStatsHolder.saved

                // add filter stats holder stats to category and (if applicable) category info stats
                category.incorrect += filterStatsHolder.incorrect
                category.correct += filterStatsHolder.correct
                category.red += filterStatsHolder.red
                category.yellow += filterStatsHolder.yellow
                category.green += filterStatsHolder.green
                category.saved += filterStatsHolder.saved
                category.savedRed += filterStatsHolder.savedRed
                category.savedYellow += filterStatsHolder.savedYellow
                category.savedGreen += filterStatsHolder.savedGreen

                // category != category info
                if (!isCategory && categoryInfo != null) {
                    categoryInfo.incorrect += filterStatsHolder.incorrect
                    categoryInfo.correct += filterStatsHolder.correct
                    categoryInfo.red += filterStatsHolder.red
                    categoryInfo.yellow += filterStatsHolder.yellow
                    categoryInfo.green += filterStatsHolder.green

                    categoryInfo.saved += filterStatsHolder.saved
                    categoryInfo.savedRed += filterStatsHolder.savedRed
                    categoryInfo.savedYellow += filterStatsHolder.savedYellow
                    categoryInfo.savedGreen += filterStatsHolder.savedGreen
                }

                if (getFilterStats) {
                    // query for purchased flashcard states
                    val purchasedStates = arrayListOf<FlashcardState>()
                    purchasedCategoryInfoSelections.forEach { selection ->
                        purchasedStates.addAll(loadStates(context, selection))
                    }
                    purchasedStates.forEach { state ->
                        updateFilterStats(purchasedStatsHolder, state)
                    }
                }
            }

            // query filter category info
            var purchased = 0
            purchasedCategoryInfoSelections.forEach { selection ->
                val count = getCategoryInfo(context, modelUri, selection)
                purchased += count
            }
            // Example: 40 items in purchasable categories with 10 red, 3 yellow and 5 green gives
            // 22 purchased unanswered. With no purchased stats the count stays at 40.
            purchased -= purchasedStatsHolder.red + purchasedStatsHolder.yellow + purchasedStatsHolder.green

            // query total category info
            var total = 0
            freeCategoryInfoSelections.forEach { selection ->
                val count = getCategoryInfo(context, modelUri, selection)
                total += count
            }

            // Any item with a red, yellow or green state counts as answered. An item whose state
            // has some other status still counts as unanswered.
            val unanswered = total - (filterStatsHolder.red + filterStatsHolder.yellow + filterStatsHolder.green)

            // add unanswered
            categoryInfoHolder.allUnansweredTotal += unanswered
            category.unansweredPurchased += purchased
            category.unansweredTotal += unanswered

            if (!isCategory && categoryInfo != null) {
                categoryInfo.unansweredPurchased += purchased
                categoryInfo.unansweredTotal += unanswered
            }

            // singleOrNull returns null for zero or several assets. Only an exact single match
            // replaces the name, the state number and unansweredTotal, and the replacement drops
            // the counts added above.
            if (NavigationDestination.isLearningModule(navigationItemAsset.navigationDestination)) {
                val assets = AssetHelper.loadLearningModuleAssets(context, 0, intArrayOf(category.id))
                val asset = assets.singleOrNull()

                if (asset != null) {
                    category.name = asset.title
                    category.category_state_number = asset.viewedItems
                    category.unansweredTotal = asset.totalItems
                }
            }
        }

        /**
         * For each entry it loads subcategories recursively, takes the largest longest streak
         * among the entry and its subcategories, and keeps the largest as the holder's overall
         * streak. When quiz or progress stats are on and a category state exists, the state's
         * values replace that streak. Stats loading runs only after sorting.
         */
        private fun loadData(context: Context, categoryInfoHolder: CategoryInfoHolder) {
            Debug.v()

            categoryInfoHolder.categoryInfoList.forEach { info ->
                Debug.v("Loading category info: %s", info)

                // start longest streak with category streak
                info.longestStreak = info.category_state_longest_streak

                // load subcategories
                info.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(context, info, getQuizStats)

                // check rate limit
                RateLimitHelper.checkRateLimit(navigationItemAsset.navigationDestination, info.subcategoryInfos)

                for (subInfo in info.subcategoryInfos) {
                    Debug.v("Adding subcategory (id: %d, name: %s)", subInfo.id, subInfo.name)

                    // update longest streak
                    if (info.longestStreak < subInfo.category_state_longest_streak) {
                        info.longestStreak = subInfo.category_state_longest_streak
                    }
                }

                // load category state
                if (getQuizStats || myProgress) {
                    val categoryState = info.categoryState
                    if (categoryState != null) {
                        info.category_state_status_id = categoryState.categoryStatusId
                        info.category_state_longest_streak = categoryState.longestStreak
                        info.category_state_number = categoryState.number
                        info.longestStreak = categoryState.longestStreak
                    }
                }

                if (categoryInfoHolder.allLongestStreak < info.longestStreak) {
                    categoryInfoHolder.allLongestStreak = info.longestStreak
                }
            }

            // sort categories and subcategories
            UiHelper.sortCategoryInfos(context, categoryInfoHolder.categoryInfoList, false)
            // The root is looked up after sorting. With no ParentCategoryInfo in the list it is
            // null, and no entry adds its totals to another.
            val root = categoryInfoHolder.categoryInfoList.firstOrNull { it is ParentCategoryInfo }
            categoryInfoHolder.categoryInfoList.forEach { categoryInfo ->
                loadCategoryInfoData(context, root, categoryInfoHolder, categoryInfo)
            }
        }

        /**
         * A blank selection returns an empty list without querying. Otherwise each cursor row
         * becomes one FlashcardState.
         */
        private fun loadStates(context: Context, selection: String): ArrayList<FlashcardState> {
            val flashcardStates = arrayListOf<FlashcardState>()

            if (selection.isBlank()) {
                return flashcardStates
            }

            context.contentResolver.query(stateUri, FlashcardState.PROJECTION_BOOKMARKS, selection, null, null)
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        flashcardStates.add(FlashcardState(cursor))
                    }
                }

            return flashcardStates
        }

        /**
         * Every call adds one to quizTotal. quizCompleted grows only when the category's status id
         * equals the completed status.
         */
        private fun setQuizStatsForCategoryInfo(categoryInfoHolder: CategoryInfoHolder, category: CategoryInfo) {
            categoryInfoHolder.quizTotal += 1
            if (category.category_state_status_id == categoryStatus.completed) {
                categoryInfoHolder.quizCompleted += 1
            }
        }

        /**
         * Returns a fresh holder each call and loads the status tables. It then turns on flags or
         * switches modelUri according to the destination. A destination not listed leaves every
         * flag and modelUri as they were.
         */
        private fun setup(context: Context): CategoryInfoHolder {
            Debug.v()

            val holder = CategoryInfoHolder()

            flashcardStatus = FlashcardStatus.getInstance(context)
            categoryStatus = CategoryStatus.getInstance(context)

            when (navigationItemAsset.navigationDestination) {
                "flashcards" -> {
                    getFilterStats = true
                }

                "terminology" -> {
                    getFilterStats = true
                }

                "quizzes" -> {
                    getQuizStats = true
                }

                "flashcard_categories" -> {
                    getFilterStats = true
                }

                "quiz_categories",
                "scenario_categories" -> {
                    getQuizStats = true
                }

                "term_categories" -> {
                    getFilterStats = true
                }

                "progress" -> {
                    myProgress = true
                    getFilterStats = true
                }

                "progress_grouping" -> {
                    myProgress = true
                    getFilterStats = true
                }

                "attachment_categories" -> {
                    modelUri = ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS
                }

                "learning_module_categories" -> {
                    modelUri = ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES
                }

                // Only the selected category is shown, with quiz statistics.
                "internal_quiz_review" -> {
                    getQuizStats = true
                    singleCategory = true
                }
            }

            return holder
        }

        /**
         * A bookmark counts as saved regardless of colour. The colour buckets exclude one another,
         * and savedRed, savedYellow and savedGreen count bookmarked items within each colour. For
         * example, a bookmarked yellow state with correct set to true adds to saved, yellow,
         * savedYellow and correct. A null correct adds to neither correct nor incorrect.
         */
        private fun updateFilterStats(statsHolder: StatsHolder, state: FlashcardState) {
            // saved (bookmarked) state
            if (state.bookmarked) {
                statsHolder.saved += 1
            }

            // flashcard status
            if (state.flashcardStatusId == flashcardStatus.red) {
                statsHolder.red += 1

                if (state.bookmarked) {
                    statsHolder.savedRed += 1
                }
            } else if (state.flashcardStatusId == flashcardStatus.yellow) {
                statsHolder.yellow += 1

                if (state.bookmarked) {
                    statsHolder.savedYellow += 1
                }
            } else if (state.flashcardStatusId == flashcardStatus.green) {
                statsHolder.green += 1

                if (state.bookmarked) {
                    statsHolder.savedGreen += 1
                }
            }

            // correct/incorrect state
            if (state.correct == true) {
                statsHolder.correct += 1
            } else if (state.correct == false) {
                statsHolder.incorrect += 1
            }
        }

        /**
         * setup must come first because it sets the flags and statuses that both loading steps
         * read. loadCategoryData must come before loadData because loadData works over the list it
         * fills. The Debug lines log the time elapsed since the start.
         */
        override suspend fun getData(context: Context): CategoryInfoHolder {
            val startTime = System.currentTimeMillis()

            // setup
            val holder = setup(context)
            val categoryInfos = holder.categoryInfoList

            // load initial data
            loadCategoryData(context, categoryInfos)

            Debug.v("Loading category time: %dms", System.currentTimeMillis() - startTime)

            // load remaining data
            loadData(context, holder)

            Debug.v("Total loading time: %dms", System.currentTimeMillis() - startTime)

            return holder
        }

        /**
         * Counters for one group of flashcard states, filled only by updateFilterStats.
         */
        class StatsHolder {
            var incorrect = 0
            var correct = 0

            var red = 0
            var yellow = 0
            var green = 0

            var saved = 0
            var savedRed = 0
            var savedYellow = 0
            var savedGreen = 0
        }
    }

    /**
     * Stores the navigation item and destinations on the repository and then calls onLoadData, so
     * these fields are set before any load starts from here.
     */
    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset, vararg supportedDestinations: String) {
        val repositoryImpl = repository as RepositoryImpl

        repositoryImpl.navigationItemAsset = navigationItemAsset
        repositoryImpl.supportedDestinations = supportedDestinations

        onLoadData(context)
    }
}
