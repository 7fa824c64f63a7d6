/*
 * Builds the SQL fragments, projections and cursor reads behind the custom quiz builder, and
 * starts the builder screen and the request that saves a finished quiz. Selection strings come
 * from shared helpers: getFlashcardStatusSelection joins the chosen statuses and bookmarks with
 * OR, then ANDs on an ownership clause unless rate limiting is on. loadCategoryFlashcardCount and
 * loadProductAssociations pass these strings to the content resolver. loadProductAssociations
 * reads its filters from the navigation item's extras, using the keys that the builder stores.
 * createUserQuiz then POSTs the chosen product association ids and reports to the given callback.
 */
package com.qualadex.android

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri

import androidx.annotation.StringRes

import com.google.gson.Gson
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.annotation.Api
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.StatesHolder
import com.qualadex.android.model.UserAsset
import com.qualadex.android.model.UserQuizAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.provider.DatabaseContract

/**
 * Helper class for handling the business logic, navigation, and data loading for the custom quiz builder feature.
 */
class CustomQuizBuilderHelper {

    /**
     * Every member sits in the companion object, so callers use them without an instance of the
     * class.
     */
    companion object {

        const val EXTRA_CQ_SOURCE_DESTINATION = "extra_cq_source_destination"
        const val EXTRA_CQ_SOURCE_RESOURCE_ID = "extra_cq_source_resource_id"
        const val KEY_ANALYTICS_PROPERTIES = "key_analytics_properties"

        /**
         * Column names carry their table prefix, so they match the columns in joined queries and
         * can be reused in selections and in getColumnIndex.
         */
        const val CATEGORIES_ID = "categories.id"
        const val CATEGORIES_NUMBER = "categories.number"
        private const val CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id"
        const val CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id"

        private const val CATEGORIES_NAME = "categories.name"
        private const val BOOKMARKS_ID = "bookmarks._id"
        private const val FLASHCARD_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id"
        private const val PRODUCT_ASSOCIATION_ID = "product_associations.id"
        private const val PRODUCT_ASSOCIATION_CATEGORY_ID = "product_associations.category_id"

        const val EXTRA_CQ_CATEGORY_IDS = "extra_cq_category_ids"
        const val EXTRA_CQ_CATEGORY_TYPE_IDS = "extra_cq_category_type_ids"
        const val EXTRA_CQ_FLASHCARD_STATUS_IDS = "extra_cq_flashcard_status_ids"
        const val EXTRA_CQ_BOOKMARKED = "extra_cq_bookmarked"

        /**
         * Aliases for the aggregate columns, written into the projections and used again to read
         * the results back by name.
         */
        private const val CATEGORY_COUNT = "category_count"
        const val ALL_COUNT = "all_count"
        const val UNANSWERED_COUNT = "unanswered_count"
        const val RED_COUNT = "red_count"
        const val YELLOW_COUNT = "yellow_count"
        const val GREEN_COUNT = "green_count"
        const val SAVED_COUNT = "saved_count"

        /**
         * Creates a [CustomQuizBuilderItem] from the current [Cursor] row.
         */
        fun createCategoryCustomQuizBuilderItem(cursor: Cursor, isCustomCategoryFilter: Boolean = false): CustomQuizBuilderItem {
            // Fields whose column is missing from the cursor keep the defaults of a new
            // CustomQuizBuilderItem.
            val quizBuilderItem = CustomQuizBuilderItem()

            // Category id
            var columnIndex = cursor.getColumnIndex(CATEGORIES_ID)
            // getColumnIndex returns -1 when the projection lacks the column, so each field is
            // filled only if the query selected it.
            if (columnIndex != -1) {
                val categoryId = cursor.getInt(columnIndex)
                quizBuilderItem.objectIds = arrayListOf(categoryId)
            }

            // Label
            columnIndex = cursor.getColumnIndex(CATEGORIES_NAME)
            if (columnIndex != -1) {
                val label = cursor.getString(columnIndex)
                quizBuilderItem.label = label
            }

            // Icon Uri
            columnIndex = cursor.getColumnIndex("image_attachment_url")
            if (columnIndex != -1) {
                val icon = cursor.getString(columnIndex)
                // A null URL string is parsed as an empty string, so iconUri is set to a Uri
                // rather than left null.
                quizBuilderItem.iconUri = Uri.parse(icon ?: "")
            }

            // Selection state comes only from the caller's flag, not from the cursor.
            quizBuilderItem.isSelected = isCustomCategoryFilter

            return quizBuilderItem
        }

        /**
         * Gets the flashcard status projection for the summary button text.
         *
         * @return list of columns/projection.
         */
        fun getFlashcardStatusProjection(context: Context): Array<String> {
            // Status ids come from FlashcardStatus, so the projection follows whatever ids it
            // defines for unanswered, red, yellow and green.
            val flashcardStatusProjection = FlashcardStatus.getInstance(context)
            // COUNT of a CASE counts only rows where the CASE yields 1, because unmatched rows
            // give NULL and COUNT skips NULL. For example, rows with statuses unanswered, NULL,
            // red and red, one of them bookmarked, give all 4, unanswered 2, red 2, yellow 0,
            // green 0 and saved 1. A NULL status is counted as unanswered.
            return arrayOf("COUNT(*) AS $ALL_COUNT",
                "COUNT(" +
                    "CASE WHEN $FLASHCARD_STATES_FLASHCARD_STATUS_ID=${flashcardStatusProjection.unanswered} THEN 1 " +
                    "WHEN $FLASHCARD_STATES_FLASHCARD_STATUS_ID IS NULL THEN 1 END" +
                    ") AS $UNANSWERED_COUNT",
                "COUNT(CASE WHEN $FLASHCARD_STATES_FLASHCARD_STATUS_ID=${flashcardStatusProjection.red} THEN 1 END) AS $RED_COUNT",
                "COUNT(CASE WHEN $FLASHCARD_STATES_FLASHCARD_STATUS_ID=${flashcardStatusProjection.yellow} THEN 1 END) AS $YELLOW_COUNT",
                "COUNT(CASE WHEN $FLASHCARD_STATES_FLASHCARD_STATUS_ID=${flashcardStatusProjection.green} THEN 1 END) AS $GREEN_COUNT",
                "COUNT(CASE WHEN $BOOKMARKS_ID IS NOT NULL THEN 1 END) AS $SAVED_COUNT")
        }

        /**
         * Gets the flashcard status selection.
         */
        fun getFlashcardStatusSelection(quizBuilderFlashcardStatusIds: ArrayList<Int?>?, isQuizBuilderBookmarked: Boolean,
                                        time: String, user: UserAsset): String {
            // Example: ids [3, 5] plus bookmarked give "(flashcard_states.flashcard_status_id IS 3
            // OR flashcard_states.flashcard_status_id IS 5 OR bookmarks._id IS NOT NULL)". IS is
            // used, so a null entry in the list becomes "IS null" and matches rows with no status.
            val statusSelection = StringBuilder()

            if (!quizBuilderFlashcardStatusIds.isNullOrEmpty() || isQuizBuilderBookmarked) {
                statusSelection.append("(")
                quizBuilderFlashcardStatusIds?.forEachIndexed { index, flashcardStatusId ->
                    if (index != 0) statusSelection.append(" OR ")
                    statusSelection.append("$FLASHCARD_STATES_FLASHCARD_STATUS_ID IS $flashcardStatusId")
                }

                if (isQuizBuilderBookmarked) {
                    // The OR is added only when status terms came before, so the group never
                    // starts with OR.
                    if (!quizBuilderFlashcardStatusIds.isNullOrEmpty()) statusSelection.append(" OR ")
                    statusSelection.append("$BOOKMARKS_ID IS NOT NULL")
                }

                statusSelection.append(")")
            }

            // Append flashcard ownership filter
            if (!RateLimitHelper.rateLimitEnabled) {
                // AND is written only after a status group, so the string never starts with AND.
                if (!quizBuilderFlashcardStatusIds.isNullOrEmpty() || isQuizBuilderBookmarked) {
                    statusSelection.append(" AND ")
                }
                statusSelection.append(getFlashcardOwnershipSelection(time, user))
            }

            return statusSelection.toString()
        }

        /**
         * Returns the Where clause for the flashcard ownership status based on the given [time] and given [user].
         */
        fun getFlashcardOwnershipSelection(time: String, user: UserAsset): String {
            // The clause is wrapped in parentheses so its OR stays grouped when callers join it
            // with AND. The second purchasable check is added only for paid users.
            val query = StringBuilder()
            query.append("(")
            query.append("${FlashcardAsset.getPurchasableInfoQuery(time, user.id.toString(), true, false)}=1")

            if (user.isPaid)
                query.append(" OR ${FlashcardAsset.getPurchasableInfoQuery(time, user.id.toString(), false, false)}=1")

            query.append(")")
            return query.toString()
        }

        /**
         * Returns the number of flashcards available for the given [categoryId].
         */
        fun loadCategoryFlashcardCount(context: Context,
                                       categoryId: Int,
                                       quizBuilderFlashcardStatusIds: ArrayList<Int?>?,
                                       isQuizBuilderBookmarked: Boolean,
                                       time: String,
                                       user: UserAsset): Int {
            // The query returns one aggregate row, with the count read from the category_count
            // alias.
            val projection = arrayOf("COUNT(*) AS $CATEGORY_COUNT")
            val uri = DatabaseContract.Flashcards.buildFlashcardsCategoryRecursiveUri(categoryId.toString())
            val statusSelection = getFlashcardStatusSelection(quizBuilderFlashcardStatusIds, isQuizBuilderBookmarked, time, user)

            // Stays 0 when the query returns no cursor, no row, or no count column.
            var count = 0

            val cursor = context.contentResolver.query(uri, projection, statusSelection, null, null)

            // use closes the cursor even if reading throws.
            cursor?.use {
                if (it.moveToFirst()) {
                    val columnIndex = it.getColumnIndex(CATEGORY_COUNT)
                    if (columnIndex != -1) {
                        count = it.getInt(columnIndex)
                    }
                }
            }

            return count
        }

        /**
         * Example: [4, 7, 9] gives "product_associations.category_id IN (4,7,9)".
         * loadProductAssociations calls this only with a non-empty list.
         */
        private fun getCategoryIdsSelection(categoryIds: List<Int>): String {
            val selection = StringBuilder("$PRODUCT_ASSOCIATION_CATEGORY_ID IN (")

            categoryIds.forEachIndexed { index, value ->
                if (index == 0) {
                    selection.append("$value")
                } else {
                    selection.append(",$value")
                }
            }
            selection.append(")")

            return selection.toString()
        }

        /**
         * Same shape as getFlashcardOwnershipSelection, but it builds the purchasable checks from
         * CategoryAsset.
         */
        fun getCategoryOwnershipSelection(time: String, user: UserAsset): String {
            val query = StringBuilder()
            query.append("(")
            query.append("${CategoryAsset.getPurchasableInfoQuery(time, user.id.toString(), true, false)}=1")

            if (user.isPaid)
                query.append(" OR ${CategoryAsset.getPurchasableInfoQuery(time, user.id.toString(), false, false)}=1")

            query.append(")")
            return query.toString()
        }

        /**
         * Example: [1, 2] gives "categories.category_type_id IN (1,2)". Null or empty input gives
         * an empty IN list.
         */
        fun getCategoryTypeIdsSelection(categoryTypeIds: Collection<Int>?): String {
            val selection = StringBuilder("$CATEGORIES_CATEGORY_TYPE_ID IN (")

            categoryTypeIds?.forEachIndexed { index, value ->
                if (index == 0) {
                    selection.append("$value")
                } else {
                    selection.append(",$value")
                }
            }
            selection.append(")")

            return selection.toString()
        }

        /**
         * Returns the product associations to be used to start a quiz based on the [navigationItemAsset]'s extras and the categories in [categoryIds].
         * If the [categoryIds] is provided, match any product association based on its category id. If the [categoryIds] is empty,
         * then use the extras in the [navigationItemAsset] to determine the product associations.
         */
        fun loadProductAssociations(context: Context,
                                    navigationItemAsset: NavigationItemAsset,
                                    categoryIds: List<Int>,
                                    flashcardLimit: Int): IntArray {
            // Get extras from the navigationItemAsset
            val flashcardStatusFilters = navigationItemAsset.extraBundle.getIntegerArrayList(EXTRA_CQ_FLASHCARD_STATUS_IDS)
            // Bundle.getBoolean returns false when the key is absent, and getIntegerArrayList
            // returns null, which the selection helpers accept.
            val isQuizBuilderBookmarked = navigationItemAsset.extraBundle.getBoolean(EXTRA_CQ_BOOKMARKED)
            val categoryTypeIds = navigationItemAsset.extraBundle.getIntegerArrayList(EXTRA_CQ_CATEGORY_TYPE_IDS)
            // The current time in epoch milliseconds, as a string, is passed to the
            // purchasable-info queries.
            val timestamp = System.currentTimeMillis().toString()

            // Load the active user
            var user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
            // A default UserAsset stands in when no active user can be loaded, so the ownership
            // queries still get an id and isPaid.
            user = user ?: UserAsset()

            val selection = StringBuilder()
            // Explicit category ids take precedence. Category type ids from the extras are used
            // only when the list is empty.
            if (categoryIds.isNotEmpty()) selection.append(getCategoryIdsSelection(categoryIds)) else selection.append(getCategoryTypeIdsSelection(categoryTypeIds))
   
            val statusSelection = getFlashcardStatusSelection(flashcardStatusFilters, isQuizBuilderBookmarked, timestamp, user)
            // The status selection can be empty, so AND is added only when there is something to
            // join.
            if (statusSelection.isNotEmpty()) {
                selection.append(" AND ")
                selection.append(statusSelection)
            }

            val productAssociationIds = ArrayList<Int>()
            val productAssociationUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS
            val projection = arrayOf(PRODUCT_ASSOCIATION_ID)
            // The sort order carries a LIMIT, so the query returns at most flashcardLimit rows in
            // random order. For example, a limit of 20 yields up to 20 random product
            // associations.
            val sortOrder = "RANDOM() LIMIT $flashcardLimit"

            context.contentResolver.query(productAssociationUri, projection, selection.toString(), null, sortOrder)?.use {
                while (it.moveToNext()) {
                    // Index 0 is the only projected column, product_associations.id.
                    productAssociationIds.add(it.getInt(0))
                }
            }

            return productAssociationIds.toIntArray()
        }

        /**
         * Opens the builder through a new navigation item that records the source destination and
         * resource id under the extras keys. The context must be an Activity or the cast throws.
         * An analyticsId of 0 skips the event.
         */
        fun startCustomQuizBuilder(context: Context, sourceNavigationItemAsset: NavigationItemAsset, @StringRes analyticsId: Int) {
            val args = NavigationItemAsset()
            args.navigationDestination = "internal_user_quiz_builder"
            args.extraBundle.putString(EXTRA_CQ_SOURCE_DESTINATION, sourceNavigationItemAsset.navigationDestination)
            args.extraBundle.putInt(EXTRA_CQ_SOURCE_RESOURCE_ID, sourceNavigationItemAsset.resourceId)
            Utils.copyDashboardNameBundleExtra(sourceNavigationItemAsset, args)
            FragmentFactory.setFragment(context as Activity, args)

            if (analyticsId != 0) {
                Analytics.trackEvent(context, context.getString(analyticsId))
            }
        }

        /**
         * When online, wraps the quiz in a StatesHolder, serialises it with Gson and POSTs it for
         * the active user. UserQuizPostExecuteTask runs before the callback gets the result. When
         * offline, the callback fails at once without a request.
         */
        fun createUserQuiz(
                context: Context,
                quizName: String,
                productAssociationIds: IntArray,
                reviewAfterFinish: Boolean,
                callback: NetworkClient.Callback) {

            if (Utils.isNetworkAvailable(context)) {
                val userQuizAsset = UserQuizAsset()
                userQuizAsset.quizName = quizName
                userQuizAsset.productAssociationIds = productAssociationIds
                userQuizAsset.reviewAfterFinish = reviewAfterFinish

                val stateHolder = StatesHolder()
                stateHolder.user_quiz_asset = userQuizAsset

                val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

                val builder = NetworkClient.Builder(context)
                // The endpoint path comes from the Api annotation on UserQuizAsset.
                builder.url("https://web-service.example/api/v3/" + UserQuizAsset::class.java.getAnnotation(Api::class.java)?.path)
                        .method(NetworkClient.Method.POST)
                        .requestBody(Gson().toJson(stateHolder))
                        .userAsset(userAsset)
                        .postExecuteTask(UserQuizPostExecuteTask(context))
                        .callback(callback)
                        .buildAndExecute()
            } else {
                // 999 signals that no network is available
                Response()
                        .apply { status = 999 }
                        .let { callback.failed(it) }
            }
        }
    }
}
