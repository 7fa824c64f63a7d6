/*
 * Fetches a flashcard's comments from the web service and shapes them for the discussion section.
 * loadData stores the flashcard id and the data currently shown on the repository, then onLoadData
 * has BaseViewModel run getData off the main thread. getData splits the flat reply into top-level
 * comments with their replies sorted, and carries over the previous view settings. DiscussionData
 * keeps its list in the order of its sort type and counts the rows the listed comments take.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.UserHelper
import com.qualadex.android.annotation.Api
import com.qualadex.android.model.DiscussionAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.network.NetworkClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * [BaseViewModel] for the discussion under a flashcard's rationale: the flashcard's comments,
 * fetched from the API ("discussions", every comment of the flashcard), as top-level comments
 * each holding its replies.
 */
class DiscussionViewModel(
    override val repository: Repository<DiscussionData>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel<DiscussionViewModel.DiscussionData>() {

    /**
     * Factory reads the repository from CreationExtras, so creation must go through
     * creationExtras(repository).
     */
    companion object {
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        /**
         * The repository comes from the extras and is null if they lack it.
         */
        @JvmStatic
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            initializer {
                DiscussionViewModel(
                    this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }.build()

        /**
         * Return [CreationExtras] containing all the needed arguments when creating a viewModel.
         */
        @JvmStatic
        fun creationExtras(
            repository: RepositoryImpl
        ): CreationExtras = MutableCreationExtras().apply { set(CREATIONS_EXTRA_REPOSITORY, repository) }
    }

    /**
     * The comments of one flashcard and how the discussion section shows them: expanded or
     * collapsed, how many top-level comments are listed (with the replies of the expanded ones),
     * and the sort order.
     */
    class DiscussionData(
        /** Top-level comments, each with its replies in [DiscussionAsset.replies]. */
        val discussionAssets: ArrayList<DiscussionAsset>,
        var isExpanded: Boolean = true,
        var numVisibleComments: Int = INITIAL_VISIBLE_COMMENTS,
        selectedSortType: String = SORT_TOP,
    ) {
        /**
         * The initializer writes the backing field directly, so the constructor keeps any value it
         * is given. Later assignments fall back to Top unless the value is one of the three
         * options. sort treats any unknown value as Top either way. Assigning does not re-sort;
         * sort must be called afterwards.
         */
        var selectedSortType: String = selectedSortType
            set(value) {
                field = if (sortOptions.contains(value)) value else SORT_TOP
            }

        /**
         * Sorting at construction means every new DiscussionData, including one rebuilt with the
         * previous settings, arrives already in the order of its sort type.
         */
        init {
            sort()
        }

        /**
         * Rows the listed comments take: each listed top-level comment, plus the replies of those
         * that are expanded.
         */
        val visibleCommentsCount: Int
            get() {
                // Example: five comments, numVisibleComments 3, and only the second of them
                // expanded with 2 replies gives 3 + 2 = 5. take stops at the list size, so with
                // fewer comments than numVisibleComments all of them count.
                var count = 0
                for (discussionAsset in discussionAssets.take(numVisibleComments)) {
                    count++
                    if (discussionAsset.isExpanded) {
                        count += discussionAsset.replies.size
                    }
                }
                return count
            }

        /**
         * Orders the top-level comments by the selected sort type; replies stay oldest first.
         */
        fun sort() {
            // Top orders by vote count, breaking ties newest first. The sorts work in place on
            // discussionAssets.
            when (selectedSortType) {
                SORT_NEWEST -> discussionAssets.sortByDescending { it.createdAt }
                SORT_OLDEST -> discussionAssets.sortBy { it.createdAt }
                else -> discussionAssets.sortWith(compareByDescending<DiscussionAsset> { it.voteCount }.thenByDescending { it.createdAt })
            }
        }

        companion object {
            const val SORT_TOP = "Top"
            const val SORT_NEWEST = "Newest"
            const val SORT_OLDEST = "Oldest"

            /**
             * Top-level comments listed before "View all comments" is tapped.
             */
            const val INITIAL_VISIBLE_COMMENTS = 3

            @JvmStatic
            val sortOptions: List<String> = listOf(SORT_TOP, SORT_NEWEST, SORT_OLDEST)
        }
    }

    /**
     * Only the class is parcelled; the flashcard id and the view settings to keep are set again by
     * loadData.
     */
    @Parcelize
    class RepositoryImpl : Repository<DiscussionData> {

        @IgnoredOnParcel
        var flashcardId = 0

        @IgnoredOnParcel
        var previous: DiscussionData? = null

        /**
         * Passes the active user to the request builder and asks for every comment of flashcardId
         * in one blocking call. It then builds the tree from the flat list.
         */
        override suspend fun getData(context: Context): DiscussionData {
            val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
            // The endpoint path comes from the Api annotation on DiscussionAsset; the !! throws if
            // that annotation is absent.
            val path = DiscussionAsset::class.java.getAnnotation(Api::class.java)!!.path
            val response = NetworkClient.Builder(context)
                .url("$API_BASE$path?all=true&resource_id=$flashcardId&resource_type=$RESOURCE_TYPE")
                .userAsset(user)
                .buildAndRunSynchronously()
            Debug.v("discussions of flashcard %d: %s", flashcardId, response)

            val comments = ArrayList<DiscussionAsset>()
            // An unsuccessful response yields an empty comment list, not an error, and the
            // previous view settings still apply to it.
            if (response.successful) {
                val assets = AssetFactory.createAssetsFromResponse(DiscussionAsset::class.java, response.content).assets
                for (asset in assets) {
                    // Comments with no parent become top-level. Only direct replies to a top-level
                    // comment are attached below; any other reply appears in neither list.
                    if (asset.parentId == null) {
                        asset.isTopLevel = true
                        comments.add(asset)
                    }
                }
                for (comment in comments) {
                    // The assets are scanned once per top-level comment, and the replies found are
                    // sorted oldest first: replies created at 10:05 and 10:01 end up as 10:01,
                    // 10:05.
                    comment.replies = ArrayList(assets.filter { it.parentId == comment.id }.sortedBy { it.createdAt })
                    // A reloaded comment keeps its replies open.
                    comment.isExpanded = previous?.discussionAssets?.any { it.id == comment.id && it.isExpanded } == true
                }
            }

            // Copied to a local val because previous is a mutable property, which Kotlin cannot
            // smart-cast to non-null.
            val previousData = previous
            return if (previousData != null) {
                DiscussionData(comments, previousData.isExpanded, previousData.numVisibleComments, previousData.selectedSortType)
            } else {
                DiscussionData(comments)
            }
        }
    }

    /**
     * Loads the comments of the flashcard; the new data is delivered even when nothing changed,
     * keeping the current expanded state, number of listed comments and sort order.
     */
    fun loadData(context: Context, flashcardAsset: FlashcardAsset) {
        (repository as RepositoryImpl).apply {
            flashcardId = flashcardAsset.id
            // previous is null before the first load. After that it holds the data on screen, so a
            // reload keeps its expansion, listed count and sort order.
            previous = data.value
        }
        onLoadData(context, true)
    }
}

/**
 * Base of the comment request; the Api path of DiscussionAsset is appended to it.
 */
private const val API_BASE = "https://web-service.example/api/v3/"

/**
 * Sent as the resource_type query parameter alongside the flashcard id.
 */
private const val RESOURCE_TYPE = "flashcard"
