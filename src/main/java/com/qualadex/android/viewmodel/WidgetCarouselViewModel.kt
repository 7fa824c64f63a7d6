/*
 * Builds the carousel cards that a home-screen widget shows under each of its navigation items.
 * WidgetCarouselViewModel only wires a nullable repository into WidgetViewModel and is created
 * through the companion's factory, with creationExtras supplying the repository. The parcelable
 * RepositoryImpl overrides getData: it first gets the base data, then routes each navigation item
 * by its destination string to one of four card builders. The builders load assets through
 * AssetHelper, sort them by whether they are free or premium-purchased, and build
 * NavigationItemAsset cards that lead either to content or to "upgrade". Each builder stores its
 * card list in the parent item's extraBundle under EXTRA_WIDGET_CAROUSEL_CARDS, and setupItemData
 * writes count text and purchase flags, so every result travels inside the items it mutates.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.MediaHelper
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.Utils
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryTypeAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.TopicAsset
import com.qualadex.android.provider.DatabaseContract
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

/**
 * The repository is nullable and passed straight to WidgetViewModel, and the dispatcher defaults
 * to Dispatchers.IO; both override the base class's properties.
 */
class WidgetCarouselViewModel(
    override val repository: Repository<WidgetViewModel.Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : WidgetViewModel(repository) {
    /**
     * Holds the bundle keys the card builders write and the factory plumbing that injects a
     * RepositoryImpl when the view model is created.
     */
    companion object {
        const val ARGS_REPOSITORY = "args_widget_carousel_repository"
        /**
         * Key for the ArrayList of category ids that flashcard, terminology and flashcards cards
         * carry so the next screen can scope itself to the purchased categories.
         */
        const val EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS = "extra_widget_carousel_category_ids"
        /**
         * Key under which every builder stores its finished card list on the parent navigation
         * item, so the widget reads cards from the parent's bundle rather than from a return
         * value.
         */
        const val EXTRA_WIDGET_CAROUSEL_CARDS = "extra_widget_carousel_cards"
        /**
         * Key for a card's subtitle text: setupItemData writes count descriptions here, and
         * createAttachmentCards writes a duration string here for audio and video.
         */
        const val EXTRA_WIDGET_CAROUSEL_DESCRIPTION = "extra_widget_carousel_description"

        /**
         * Typed key so the repository can travel through CreationExtras; it is private, so
         * creationExtras is the only way to set it.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        /**
         * The initializer reads the repository from the extras it is given. If the caller did not
         * use creationExtras, the lookup yields null, and the constructor accepts that.
         */
        private val Factory = viewModelFactory {
            initializer {
                WidgetCarouselViewModel(
                    repository = this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }

        /**
         * Must be passed together with factory when the view model is requested; without these
         * extras the initializer finds no repository.
         */
        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }

        /**
         * Returns the same Factory instance on each access.
         */
        @JvmStatic
        val factory: ViewModelProvider.Factory
            get() = Factory
    }

    /**
     * Only the inherited widgetNavigationItemAsset is read here; the rest of this class's state
     * lives in the navigation items passed to each builder. The builders are private and run only
     * from getData.
     */
    @Parcelize
    class RepositoryImpl : WidgetViewModel.RepositoryImpl() {

        /**
         * Turns one category-style navigation item into one card per top-level category. It
         * expands each category into its subcategories where needed, counts purchased against
         * locked content, and picks each card's destination from that count. Cards are kept in two
         * lists and joined with purchased cards first. The grand totals become the parent item's
         * own description. Returns nothing; the result is written into navigationItemAsset's
         * extraBundle.
         */
        private fun createCategoriesCards(context: Context, navigationItemAsset: NavigationItemAsset) {
            Debug.v()

            // Used only for the timing log at the end of the method.
            val startTime = System.currentTimeMillis()
            // Kept apart so the final concatenation can put every purchased card ahead of every
            // locked one, whatever order the categories loaded in.
            val purchasedCards = arrayListOf<NavigationItemAsset>()
            val lockedCards = arrayListOf<NavigationItemAsset>()
            // Running sums across all categories; after the loop they feed the parent item's
            // description through setupItemData.
            var totalAvailableCount = 0
            var totalPaidCount = 0
            // The parent's resourceId is a category type id. If no type loads, the whole block is
            // skipped and the parent still gets an empty card list below.
            val categoryType =
                AssetHelper.loadCategoryType(
                    context.contentResolver,
                    navigationItemAsset.resourceId
                )

            if (categoryType != null) {
                Debug.v("categoryType: %s", categoryType)

                //Load categories
                var isRecursiveQuery = false
                // "quizzes" loads quizzes for the type as category-like assets. The category
                // destinations load categories for the type, and the !! throws if that call
                // returns null. Any other destination gives an empty list, so the loop never runs
                // and no cards are made.
                val categories = when (navigationItemAsset.navigationDestination) {
                    "quizzes" -> {
                        AssetHelper.loadQuizzes(
                            context.contentResolver,
                            categoryType
                        )
                    }
                    "term_categories",
                    "flashcard_categories",
                    "flashcards",
                    "quiz_categories",
                    "scenario_categories",
                    "attachment_categories",
                    "topic_categories" -> {
                        val categoryTypeIds = hashSetOf(categoryType.id)
                        // Set only on this branch. It turns on subcategory expansion below and is
                        // passed to setupItemData as the include-count flag.
                        isRecursiveQuery = true
                        AssetHelper.loadCategories(
                            context,
                            categoryTypeIds,
                            "0",
                            null,
                            false,
                            false,
                            false
                        )!!
                    }
                    else -> {
                        arrayListOf()
                    }
                }

                // Loop through the categories and determine if user has access to them
                for (category in categories) {
                    Debug.v("Category: %s", category.name)

                    // Get the category ids that we need to count asset ownership for
                    val includedCategories = arrayListOf(category)
                    if (isRecursiveQuery) {
                        // Quiz and scenario categories expand through the CategoryInfo overload
                        // with a true flag; the other category destinations expand by category id.
                        if (navigationItemAsset.navigationDestination == "quiz_categories" ||
                            navigationItemAsset.navigationDestination == "scenario_categories"
                        ) {
                            val categoryInfo = CategoryInfo(category)
                            includedCategories.addAll(
                                AssetHelper.loadCategorySubcategoriesRecursive(
                                    context,
                                    categoryInfo, true
                                )
                            )
                        } else {
                            includedCategories.addAll(
                                AssetHelper.loadCategorySubcategoriesRecursive(
                                    context,
                                    category.id
                                )
                            )
                        }
                    }

                    // Called once per top-level category, with the destination and the fully
                    // expanded category list.
                    RateLimitHelper.checkRateLimit(
                        navigationItemAsset.navigationDestination,
                        includedCategories
                    )

                    // Count how many categories the user has purchased and get their ids
                    val (purchasedCategories, lockedCategories) = includedCategories.partition {
                        it.isPurchaseOrderFree(context) || it.isPurchaseOrderPremiumPurchased
                    }
                    // Copied into an ArrayList because putIntegerArrayList, used further down,
                    // takes ArrayList<Int>.
                    val purchasedCategoryIds = ArrayList(purchasedCategories.map { it.id })

                    // Count the number of available and non-available assets
                    var availableCount = 0
                    var unavailableCount = 0
                    // Three counting modes. Content destinations count rows through the content
                    // provider, quiz and scenario categories count subcategories, and quizzes
                    // count the quiz itself. Destinations not listed leave both counts at 0.
                    when (navigationItemAsset.navigationDestination) {
                        "flashcard_categories",
                        "flashcards",
                        "term_categories",
                        "attachment_categories",
                        "topic_categories" -> {
                            // Counts cards, topics or attachments attached to the purchased and
                            // the locked categories separately, so availableCount is content the
                            // user can open and unavailableCount is content behind a purchase.
                            availableCount = getCategoryFlashcardCounts(
                                context,
                                navigationItemAsset,
                                purchasedCategories
                            )
                            unavailableCount = getCategoryFlashcardCounts(
                                context,
                                navigationItemAsset,
                                lockedCategories
                            )
                            totalAvailableCount += availableCount
                            totalPaidCount += unavailableCount
                        }
                        "scenario_categories",
                        "quiz_categories" -> {
                            // Counts subcategories only, so the category itself is subtracted from
                            // whichever list holds it. Example: a purchased category with two
                            // purchased subcategories and one locked gives purchased size 3 minus
                            // 1, so 2 available, and locked size 1, so 1 unavailable.
                            val containsAvailableCategory = purchasedCategories.contains(category)
                            availableCount =
                                purchasedCategories.size + (if (containsAvailableCategory) -1 else 0)
                            totalAvailableCount += availableCount

                            val containsUnavailableCategory = lockedCategories.contains(category)
                            unavailableCount =
                                lockedCategories.size + (if (containsUnavailableCategory) -1 else 0)
                            totalPaidCount += unavailableCount

                            // Count the category itself when it has no related categories
                            if (containsAvailableCategory && availableCount == 0 && unavailableCount == 0) {
                                totalAvailableCount++
                            }
                            if (containsUnavailableCategory && unavailableCount == 0 && availableCount == 0) {
                                totalPaidCount++
                            }
                        }
                        "quizzes" -> {
                            // Quizzes are never expanded, so includedCategories is just the quiz
                            // and exactly one branch runs, giving a count of 1.
                            if (purchasedCategories.contains(category)) {
                                totalAvailableCount++
                                availableCount++
                            } else if (lockedCategories.contains(category)) {
                                totalPaidCount++
                                unavailableCount++
                            }
                        }
                    }

                    // Create the card
                    val newAsset = NavigationItemAsset()
                    newAsset.id = navigationItemAsset.id
                    newAsset.name = category.name
                    newAsset.extraBundle.putParcelable(
                        "key_extra_bundle_asset",
                        category
                    )
                    // Per-card total. For a leaf quiz or scenario category this is 0, because the
                    // category was subtracted from its own count above.
                    val totalCount = availableCount + unavailableCount
                    when (navigationItemAsset.navigationDestination) {
                        "quiz_categories" -> {
                            // A category with subcategories gets a card that reopens the category
                            // list scoped to this category id. A leaf category leads straight to
                            // the quiz or, when locked, to upgrade.
                            if (includedCategories.size > 1) {
                                newAsset.navigationDestination =
                                    "quiz_categories"
                                newAsset.resourceId = navigationItemAsset.resourceId
                                newAsset.extraBundle.putInt(
                                    "extra_categories_category_id",
                                    category.id
                                )
                                // Here purchased means at least one purchased subcategory. A
                                // purchased parent whose subcategories are all locked still goes
                                // to lockedCards.
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    totalCount,
                                    availableCount,
                                    unavailableCount,
                                    isRecursiveQuery && totalCount > 0,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                // Purchased cards go to purchasedCards and the rest to
                                // lockedCards; the two lists are concatenated later so
                                // purchased cards are always shown first.
                                if (purchased) {
                                    purchasedCards.add(newAsset)
                                } else {
                                    lockedCards.add(newAsset)
                                }
                            } else {
                                newAsset.resourceId = category.id
                                // A leaf is described as a single item that is available only if
                                // the category is purchased, so the returned flag matches the
                                // category's own ownership. totalCount is 0 here, so no
                                // description text is written.
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    1,
                                    if (purchasedCategories.contains(category)) 1 else 0,
                                    0,
                                    isRecursiveQuery && totalCount > 0,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                if (purchased) {
                                    newAsset.navigationDestination =
                                        "quiz"
                                    purchasedCards.add(newAsset)
                                } else {
                                    newAsset.navigationDestination =
                                        "upgrade"
                                    // Upgrade cards record where the upgrade started, formatted
                                    // with the category id.
                                    newAsset.extraBundle.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                            R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                            category.id
                                        )
                                    )
                                    lockedCards.add(newAsset)
                                }
                            }
                        }
                        "scenario_categories" -> {
                            // Mirrors the quiz branch: a scenario category with subcategories
                            // reopens scenario_categories, and a leaf opens a scenario or upgrade.
                            if (includedCategories.size > 1) {
                                newAsset.navigationDestination =
                                    "scenario_categories"
                                newAsset.resourceId = navigationItemAsset.resourceId
                                newAsset.extraBundle.putInt(
                                    "extra_categories_category_id",
                                    category.id
                                )
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    totalCount,
                                    availableCount,
                                    unavailableCount,
                                    isRecursiveQuery && totalCount > 0,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                if (purchased) {
                                    purchasedCards.add(newAsset)
                                } else {
                                    lockedCards.add(newAsset)
                                }
                            } else {
                                newAsset.resourceId = category.id
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    1,
                                    if (purchasedCategories.contains(category)) 1 else 0,
                                    0,
                                    isRecursiveQuery && totalCount > 0,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                if (purchased) {
                                    newAsset.navigationDestination =
                                        "scenario"
                                    purchasedCards.add(newAsset)
                                } else {
                                    newAsset.navigationDestination =
                                        "upgrade"
                                    newAsset.extraBundle.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                            R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                            category.id
                                        )
                                    )
                                    lockedCards.add(newAsset)
                                }
                            }
                        }
                        "quizzes" -> {
                            // totalCount is always 1 here, since the partition put the quiz on one
                            // side. includeItemCount is false because quizzes are not a recursive
                            // query, so no description is written.
                            if (totalCount > 0) {
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    totalCount,
                                    availableCount,
                                    unavailableCount,
                                    isRecursiveQuery,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                // Only purchased quizzes point resourceId at the quiz; locked ones
                                // keep the default resourceId and go to upgrade.
                                if (purchased) {
                                    newAsset.navigationDestination =
                                        "quiz"
                                    newAsset.resourceId = category.id
                                    purchasedCards.add(newAsset)
                                } else {
                                    newAsset.navigationDestination =
                                        "upgrade"
                                    newAsset.extraBundle.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                            R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                            category.id
                                        )
                                    )
                                    lockedCards.add(newAsset)
                                }

                            }
                        }
                        "flashcards" -> {
                            // Categories with no flashcards at all, purchased or locked, get no
                            // card.
                            if (totalCount > 0) {
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    totalCount,
                                    availableCount,
                                    unavailableCount,
                                    isRecursiveQuery,
                                    bold = true,
                                    setPurchaseOrders = true
                                )
                                if (purchased) {
                                    newAsset.navigationDestination =
                                        "flashcards"
                                    // Opens flashcards under the parent's category type, limited
                                    // to the purchased category ids from this category's tree.
                                    newAsset.resourceId = navigationItemAsset.resourceId
                                    newAsset.extraBundle.putIntegerArrayList(
                                        EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS, purchasedCategoryIds
                                    )
                                    purchasedCards.add(newAsset)
                                } else {
                                    newAsset.navigationDestination =
                                        "upgrade"
                                    newAsset.extraBundle.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                            R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                            category.id
                                        )
                                    )
                                    lockedCards.add(newAsset)
                                }
                            }
                        }
                        "flashcard_categories",
                        "term_categories",
                        "attachment_categories",
                        "topic_categories" -> {
                            // Categories whose count query found nothing get no card. For topic
                            // categories the count is topics, and for attachment categories it is
                            // supported attachments.
                            if (totalCount > 0) {
                                val purchased = setupItemData(
                                    context,
                                    newAsset,
                                    navigationItemAsset,
                                    categoryType,
                                    totalCount,
                                    availableCount,
                                    unavailableCount,
                                    isRecursiveQuery,
                                    bold = true,
                                    setPurchaseOrders = true
                                )

                                // Topic cards pass the category under the search key; the other
                                // destinations use the categories key.
                                val resourceIdKey =
                                    if (navigationItemAsset.navigationDestination == "topic_categories") {
                                        "extra_search_category_id"
                                    } else {
                                        "extra_categories_category_id"
                                    }

                                // With subcategories the card reopens the same destination scoped
                                // to this category, whatever its purchase state.
                                if (includedCategories.size > 1) {
                                    newAsset.navigationDestination =
                                        navigationItemAsset.navigationDestination
                                    newAsset.resourceId = navigationItemAsset.resourceId
                                    newAsset.extraBundle.putInt(
                                        resourceIdKey,
                                        category.id
                                    )
                                    if (purchased) {
                                        purchasedCards.add(newAsset)
                                    } else {
                                        lockedCards.add(newAsset)
                                    }
                                } else if (purchased || navigationItemAsset.navigationDestination == "topic_categories") {
                                    // Each destination maps to its content screen; the list
                                    // screens get the purchased category ids.
                                    when (navigationItemAsset.navigationDestination) {
                                        "flashcard_categories" -> {
                                            newAsset.navigationDestination =
                                                "flashcards"
                                            newAsset.extraBundle.putIntegerArrayList(
                                                EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS,
                                                purchasedCategoryIds
                                            )
                                        }
                                        "term_categories" -> {
                                            newAsset.navigationDestination =
                                                "terminology"
                                            newAsset.extraBundle.putIntegerArrayList(
                                                EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS,
                                                purchasedCategoryIds
                                            )
                                        }
                                        "attachment_categories" -> {
                                            newAsset.navigationDestination =
                                                "attachments"
                                            newAsset.extraBundle.putIntegerArrayList(
                                                "extra_attachments_category_ids",
                                                purchasedCategoryIds
                                            )
                                        }
                                        "topic_categories" -> {
                                            newAsset.navigationDestination =
                                                "topics"
                                            newAsset.extraBundle.putInt(
                                                resourceIdKey,
                                                category.id
                                            )

                                            // Check if we should show the topic details or the topics screen
                                            if (totalCount == 1) {
                                                // With one available topic the card jumps straight
                                                // to that topic. If the load does not return exactly
                                                // one topic, an empty TopicAsset is used, and the
                                                // destination only changes when that asset passes
                                                // the free or premium-purchased check.
                                                if (availableCount == 1) {
                                                    //If only one topic show it
                                                    var topicAsset: TopicAsset?
                                                    val topics =
                                                        AssetHelper.loadTopicsForCategoryId(
                                                            context,
                                                            category.id
                                                        )
                                                    topicAsset =
                                                        if (topics.size == 1) topics[0] else null

                                                    topicAsset =
                                                        topicAsset ?: TopicAsset()

                                                    if (topicAsset.isPurchaseOrderFree(context)
                                                        || topicAsset.isPurchaseOrderPremiumPurchased
                                                    ) {
                                                        newAsset.navigationDestination =
                                                            "topic"
                                                        newAsset.extraBundle.putParcelable(
                                                            "key_extra_bundle_asset",
                                                            topicAsset
                                                        )
                                                    }
                                                } else {
                                                    // The single topic is locked, so the card goes to
                                                    // upgrade instead of the topics list.
                                                    newAsset.navigationDestination =
                                                        "upgrade"
                                                    newAsset.extraBundle.putString(
                                                        context.getString(R.string.property_source_type),
                                                        context.getString(
                                                            R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                            category.id
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    // The list still follows the counts, so a topic card
                                    // redirected to upgrade lands in lockedCards.
                                    if (purchased) {
                                        purchasedCards.add(newAsset)
                                    } else {
                                        lockedCards.add(newAsset)
                                    }
                                } else {
                                    // A locked leaf of a non-topic category goes to upgrade and
                                    // records the destination type, item count and source category
                                    // for that screen.
                                    newAsset.navigationDestination =
                                        "upgrade"
                                    with(newAsset.extraBundle) {
                                        putString(
                                            context.getString(R.string.property_destination_type),
                                            navigationItemAsset.navigationDestination
                                        )
                                        putInt(
                                            context.getString(R.string.property_item_count),
                                            totalCount
                                        )
                                        putString(
                                            context.getString(R.string.property_source_type),
                                            context.getString(
                                                R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                category.id
                                            )
                                        )
                                    }
                                    lockedCards.add(newAsset)
                                }
                            }
                        }
                    }
                }
                // The parent is described with the summed counts in non-bold text.
                // setPurchaseOrders is false, so the parent's own purchase flags stay unchanged.
                val totalCount = totalAvailableCount + totalPaidCount
                if (totalCount > 0) {
                    setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryType,
                        totalCount,
                        totalAvailableCount,
                        totalPaidCount,
                        isRecursiveQuery,
                        setPurchaseOrders = false,
                        bold = false
                    )
                }
            }

            // Each card gets the dashboard name extra copied from the inherited widget navigation
            // item.
            for (card: NavigationItemAsset in (purchasedCards + lockedCards)) {
                Utils.copyDashboardNameBundleExtra(widgetNavigationItemAsset, card)
            }

            // If there are paid index items, then we want to show those too
            navigationItemAsset.extraBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                ArrayList(purchasedCards + lockedCards)
            )

            // Elapsed wall-clock time for the whole build, in milliseconds.
            Debug.v("Loading time: %dms", System.currentTimeMillis() - startTime)
        }

        /**
         * Makes one card per topic of the parent's category type. A topic the user can open goes
         * to "topic", and any other goes to "upgrade". Cards keep load order, with no
         * purchased-first sorting, and the parent gets a description built from the counts.
         */
        private fun createTopicsCards(context: Context, navigationItemAsset: NavigationItemAsset) {
            val returnList = ArrayList<NavigationItemAsset>()
            var totalAvailableCount = 0
            var totalPaidCount = 0
            val categoryType =
                AssetHelper.loadCategoryType(
                    context.contentResolver,
                    navigationItemAsset.resourceId
                )
            if (categoryType != null) {
                Debug.v("categoryType: %s", categoryType)

                //Use categoryTypeId to load topics
                val topics =
                    AssetHelper.loadTopicsForCategoryTypeId(
                        context,
                        categoryType.id
                    )
                for (topicAsset: TopicAsset in topics) {
                    val newAsset = NavigationItemAsset()
                    newAsset.name = topicAsset.title
                    // The topic's ownership is copied onto the card first, and the check below
                    // reads the card's copy.
                    newAsset.setPurchaseOrderFree(topicAsset.isPurchaseOrderFree(context))
                    newAsset.setPurchaseOrderPremiumPurchased(topicAsset.isPurchaseOrderPremiumPurchased)
                    if (newAsset.isPurchaseOrderFree(context) || newAsset.isPurchaseOrderPremiumPurchased()) {
                        newAsset.navigationDestination = "topic"
                        newAsset.extraBundle.putParcelable(
                            "key_extra_bundle_asset",
                            topicAsset
                        )
                        totalAvailableCount++
                    } else {
                        newAsset.navigationDestination = "upgrade"
                        newAsset.extraBundle.putString(
                            context.getString(R.string.property_source_type),
                            context.getString(
                                R.string.property_upgrade_screen_source_home_screen_topic_x,
                                topicAsset.id
                            )
                        )
                        totalPaidCount++
                    }
                    // Locked topics are kept as cards too; they only differ in destination and
                    // bundle contents.
                    returnList.add(newAsset)
                }
                val totalCount = totalAvailableCount + totalPaidCount
                // Topic descriptions always include the count, unlike category leaves.
                if (totalCount > 0) {
                    setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryType,
                        totalCount,
                        totalAvailableCount,
                        totalPaidCount,
                        includeItemCount = true,
                        setPurchaseOrders = false,
                        bold = false
                    )
                }
            }
            // Stored even when no category type loaded, in which case the list is empty.
            navigationItemAsset.extraBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                returnList
            )
        }

        /**
         * Makes one card per attachment of the parent's category type. Media types that
         * MediaHelper does not support are skipped and not counted. Available attachments open
         * directly by id, locked ones go to upgrade, and the parent gets a count description.
         */
        private fun createAttachmentCards(
            context: Context,
            navigationItemAsset: NavigationItemAsset
        ) {
            val returnList = ArrayList<NavigationItemAsset>()
            var totalAvailableCount = 0
            var totalPaidCount = 0
            val categoryType =
                AssetHelper.loadCategoryType(context.contentResolver, navigationItemAsset.resourceId)
            if (categoryType != null) {
                Debug.v("categoryType: %s", categoryType)

                //Use categoryTypeId to call attachments
                val attachments = AssetHelper.loadAttachmentsForCategoryTypeId(
                    context,
                    categoryType.id
                )
                for (attachmentAsset: AttachmentAsset in attachments) {
                    if (MediaHelper.isSupportedMediaType(attachmentAsset.contentContentType)) {
                        val newAsset = NavigationItemAsset()
                        newAsset.name = MediaHelper.getMediaTitle(attachmentAsset)
                        // Audio and video cards show their duration as subtitle text; other media
                        // have no description.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            newAsset.extraBundle.putString(
                                EXTRA_WIDGET_CAROUSEL_DESCRIPTION,
                                Utils.getAttachmentDurationString(attachmentAsset.duration)
                            )
                        }

                        newAsset.setPurchaseOrderFree(attachmentAsset.isPurchaseOrderFree(context))
                        newAsset.setPurchaseOrderPremiumPurchased(attachmentAsset.isPurchaseOrderPremiumPurchased)
                        if (newAsset.isPurchaseOrderFree(context) || newAsset.isPurchaseOrderPremiumPurchased()) {
                            newAsset.navigationDestination =
                                "attachment"
                            // Only available attachments set resourceId and parcel the attachment,
                            // since upgrade cards do not open it.
                            newAsset.resourceId = attachmentAsset.id
                            newAsset.extraBundle.putParcelable(
                                "key_extra_bundle_asset",
                                attachmentAsset
                            )
                            totalAvailableCount++
                        } else {
                            newAsset.navigationDestination =
                                "upgrade"
                            newAsset.extraBundle.putString(
                                context.getString(R.string.property_source_type),
                                context.getString(
                                    R.string.property_upgrade_screen_source_home_screen_attachment_x,
                                    attachmentAsset.id
                                )
                            )
                            totalPaidCount++
                        }
                        returnList.add(newAsset)
                    }
                }
                Debug.v(
                    "totalAvailableCount: %d, totalPaidCount: %d",
                    totalAvailableCount,
                    totalPaidCount
                )
                val totalCount = totalAvailableCount + totalPaidCount
                // Skipped when no attachment was supported, so the parent then keeps whatever
                // description it already had.
                if (totalCount > 0) {
                    setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryType,
                        totalCount,
                        totalAvailableCount,
                        totalPaidCount,
                        includeItemCount = true,
                        setPurchaseOrders = false,
                        bold = false
                    )
                }
            }

            navigationItemAsset.extraBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                returnList
            )
        }

        /**
         * Makes cards for the navigation items of the group named by the parent's resourceId,
         * using the hidden-item ids for tiered users. The loaded items become the cards themselves
         * and are changed in place.
         */
        private fun createNavigationGroupCards(
            context: Context,
            navigationItemAsset: NavigationItemAsset
        ) {
            val navItemIds = Utils.getHiddenNavItemIdsTieredUsers(context)
            val navigationItems =
                AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, navigationItemAsset.resourceId, navItemIds)

            for (navigationItem in navigationItems) {

                // Copied onto every item before the lock check, so upgrade cards carry the
                // dashboard name as well.
                Utils.copyDashboardNameBundleExtra(widgetNavigationItemAsset, navigationItem)

                // A locked item loses its own destination and is sent to upgrade; the source
                // string records which navigation item led there.
                if (!(navigationItem.isPurchaseOrderFree(context) || navigationItem.isPurchaseOrderPremiumPurchased)) {
                    navigationItem.setNavigationDestination("upgrade")
                    navigationItem.getExtraBundle().putString(
                        context.getString(R.string.property_source_type),
                        context.getString(
                            R.string.property_upgrade_screen_source_home_screen_navigation_item_x,
                            navigationItem.getId()
                        )
                    )
                }
            }

            // The loaded list is stored directly, in load order, with no purchased-first sorting.
            navigationItemAsset.extraBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                navigationItems
            )
        }

        /**
         * Sums associated content across a list of categories with one count query per sublist
         * from Utils.split(categoryAssets, 50). Example: ids 4, 7 and 9 under flashcards build
         * "categories.id IN(?,?,?)" with arguments "4","7","9". The column depends on which
         * content URI getFlashcardCount queries: attachment and topic tables use category_id, and
         * flashcard tables use categories.id.
         */
        private fun getCategoryFlashcardCounts(
            context: Context,
            navigationItemAsset: NavigationItemAsset,
            categoryAssets: List<CategoryAsset>
        ): Int {
            // Count how many questions are available in this set of categories
            val categoryColumn =

                when (navigationItemAsset.navigationDestination) {
                    "attachment_categories",
                    "topic_categories" -> "category_id"
                    else -> "categories.id"
                }
            var count = 0
            val categorySubLists = Utils.split(categoryAssets, 50)
            for (categorySubList in categorySubLists) {
                val questionQuerySelection = StringBuilder()
                questionQuerySelection.append(categoryColumn)
                questionQuerySelection.append(" IN(")
                val categoryValues = ArrayList<String>(categorySubList.size)
                // Ids are passed as bound arguments, one "?" each, so the selection text only ever
                // contains placeholders.
                for (i in categorySubList.indices) {
                    val categoryAsset = categorySubList[i]
                    questionQuerySelection.append(if (i == 0) "?" else ",?")
                    categoryValues.add(categoryAsset.id.toString())
                }
                questionQuerySelection.append(")")
                // Each sublist's count is added to the running sum, so the result is the total
                // across all sublists.
                count += getFlashcardCount(
                    context,
                    navigationItemAsset,
                    questionQuerySelection.toString(),
                    categoryValues.toTypedArray()
                )
            }
            Debug.v("count: %d", count)
            return count
        }

        /**
         * Runs a single count(*) query on the association URI that matches the destination and
         * returns the first column of the first row. A null cursor or an empty result gives 0. The
         * use block closes the cursor.
         */
        private fun getFlashcardCount(
            context: Context,
            navigationItemAsset: NavigationItemAsset,
            categoryQuerySelection: String,
            categoryValues: Array<String>
        ): Int {
            var flashcardCount = 0
            val questionQuerySelection = StringBuilder(categoryQuerySelection)
            val contentUri =
                when (navigationItemAsset.navigationDestination) {
                    "attachment_categories" -> {
                        // Attachment counts are narrowed to supported media types, so they agree
                        // with the filtering in createAttachmentCards.
                        questionQuerySelection.append(" AND ")

                        questionQuerySelection.append(MediaHelper.getCategoriesSupportedAttachmentsQuerySelection())

                        DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS
                    }
                    "topic_categories" ->
                        DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS
                    else ->
                        DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS
                }
            context.contentResolver.query(
                contentUri,
                arrayOf("count(*) AS count"),
                questionQuerySelection.toString(),
                categoryValues,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    flashcardCount = cursor.getInt(0)
                }
            }
            return flashcardCount
        }

        /**
         * Writes a card's description and, when asked, its purchase flags. Returns whether
         * anything is available, which is true exactly when availableCount > 0. The category
         * type's display names are used only when both are non-empty; otherwise labels fall back
         * by the parent's destination.
         */
        private fun setupItemData(
            context: Context,
            newAsset: NavigationItemAsset,
            parentNavigationItemAsset: NavigationItemAsset,
            categoryType: CategoryTypeAsset,
            totalCount: Int,
            availableCount: Int,
            unavailableCount: Int,
            includeItemCount: Boolean,
            setPurchaseOrders: Boolean,
            bold: Boolean
        ): Boolean {
            val typeSingular: CharSequence?
            val typePlural: CharSequence?

            if (categoryType.displayNameSingular.isNullOrEmpty() || categoryType.displayNamePlural.isNullOrEmpty()) {
                when (parentNavigationItemAsset.navigationDestination) {
                    "flashcard_categories",
                    "flashcards",
                    "term_categories" -> {
                        typeSingular =
                            context.getString(R.string.question)
                        typePlural = context.getString(R.string.questions)
                    }
                    "quiz_categories",
                    "quizzes" -> {
                        typeSingular = context.getString(R.string.quiz)
                        typePlural = context.getString(R.string.quizzes)
                    }
                    "scenario_categories" -> {
                        typeSingular =
                            context.getString(R.string.scenario)
                        typePlural = context.getString(R.string.scenarios)
                    }
                    else -> {
                        typeSingular = context.getString(R.string.item)
                        typePlural = context.getString(R.string.items)
                    }
                }
            } else {
                typeSingular = categoryType.displayNameSingular
                typePlural = categoryType.displayNamePlural
            }

            // This flag sets both the return value and, below, both purchase flags, so a partly
            // available card counts as purchased.
            val purchased = availableCount > 0

            // Build the item count description
            if (includeItemCount) {
                // Example with plural labels: total 5, available 0 gives the status string with 5.
                // Total 3, available 3, unavailable 0 gives the status string with 3. Available 2
                // of 5 gives the partial-free string with 2 and 5. Total 0 with nothing available
                // stores null.
                val subtext: String? =
                    if (availableCount == 0 && totalCount > 0) {
                        context.getString(
                            if (bold) R.string.category_status_bold
                            else R.string.category_status,
                            totalCount,
                            if (totalCount == 1) typeSingular
                            else typePlural
                        )
                    } else if (unavailableCount == 0 && availableCount > 0) {
                        context.getString(
                            if (bold) R.string.category_status_bold
                            else R.string.category_status,
                            availableCount,
                            if (availableCount == 1) typeSingular
                            else typePlural
                        )
                    } else if (totalCount > 0) {
                        context.getString(
                            if (bold) R.string.category_status_partial_free_bold
                            else R.string.category_status_partial_free,
                            availableCount,
                            totalCount,
                            if (totalCount == 1) typeSingular
                            else typePlural
                        )
                    } else {
                        null
                    }

                // Writes even when subtext is null, so a zero count replaces any earlier
                // description with null.
                newAsset.extraBundle.putString(
                    EXTRA_WIDGET_CAROUSEL_DESCRIPTION,
                    subtext
                )
            }
            // With no content the card's existing purchase flags are left as they are. Otherwise
            // both flags are set to the same value.
            if (setPurchaseOrders && totalCount > 0) {
                newAsset.setPurchaseOrderFree(purchased)
                newAsset.setPurchaseOrderPremiumPurchased(purchased)
            }

            // Logs whatever description the card holds, including one from an earlier call when
            // includeItemCount is false.
            Debug.v(
                "subtext: %s",
                newAsset.extraBundle.getString(EXTRA_WIDGET_CAROUSEL_DESCRIPTION)
            )

            return purchased
        }

        /**
         * Gets the base data, then builds cards for each navigation item in turn, mutating the
         * items inside data before returning that same object. Items whose destination is not
         * listed are left unchanged. The builders run one after another within this call, with no
         * dispatcher switch here.
         */
        override suspend fun getData(context: Context): WidgetViewModel.Data {
            val data = super.getData(context)
            val navigationItems = data.navigationItems

            navigationItems.forEach {
                when (it.getNavigationDestination()) {
                    "topics" -> {
                        createTopicsCards(context, it)
                    }

                    "attachments" -> {
                        createAttachmentCards(context, it)
                    }

                    "navigation_group" -> {
                        createNavigationGroupCards(context, it)
                    }

                    "scenario_categories",
                    "flashcard_categories",
                    "flashcards",
                    "term_categories",
                    "quiz_categories",
                    "attachment_categories",
                    "quizzes",
                    "topic_categories" -> {
                        createCategoriesCards(context, it)
                    }
                }
            }
            return data
        }
    }
}
