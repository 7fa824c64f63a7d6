/*
 * Builds the first step of a custom quiz: which category types are in scope, and how many
 * flashcards fall under each answer status. The view model comes from Factory, which takes a
 * RepositoryImpl passed in CreationExtras. loadData sets the navigation item on that repository,
 * then starts the base class load. On the dispatcher, getData fills a fresh Data in two ordered
 * passes. It picks category type ids, then turns them into a query selection and adds one item per
 * count column the query returns.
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
import com.qualadex.android.Utils
import com.qualadex.android.model.App
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.provider.DatabaseContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Base class code reads repository and dispatcher through these overriding getters, so loads use
 * the values given here.
 */
class CustomQuizBuilderStepOneViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<CustomQuizBuilderStepOneViewModel.Data>() {

    companion object {

        const val ARGS_REPOSITORY = "args_custom_quiz_builder_step_one_repository"

        /**
         * Key that createExtras writes and Factory reads back, so the two must be used together.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object :
            CreationExtras.Key<RepositoryImpl> {}

        /**
         * If the extras lack the repository entry, the view model gets a null repository and the
         * cast in loadData fails.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                CustomQuizBuilderStepOneViewModel(
                    this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }

        /**
         * Pass the result as the extras when obtaining the view model with Factory.
         */
        fun createExtras(repository: RepositoryImpl): CreationExtras =
            MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
    }

    /**
     * The repository must be a RepositoryImpl. The asset is set before onLoadData because getData
     * reads it later on the dispatcher. forceUpdate stays false, so a Data equal to the current
     * one is not posted again.
     */
    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset) {
        (repository as RepositoryImpl).navigationItemAsset = navigationItemAsset
        onLoadData(context)
    }

    /**
     * Data is a data class, so the base class compares both collections by content. The set keeps
     * insertion order and drops duplicate ids.
     */
    data class Data(
        val categoryTypeIds: LinkedHashSet<Int> = linkedSetOf(),
        val items: ArrayList<CustomQuizBuilderItem> = arrayListOf(),
    )

    /**
     * navigationItemAsset is left out of the parcel, so a restored instance has it uninitialized
     * until loadData sets it again. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Parcelize
    class RepositoryImpl : Repository<Data> {

        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        /**
         * Adds ids according to the source extra. "custom_quiz" adds the resource id only if it is
         * positive. "custom_quiz_grouping" adds the ids of that grouping's assets. Any other or
         * missing source adds nothing. For example, "custom_quiz" with id 0 adds nothing and falls
         * through to the fallback below.
         */
        private fun loadCategoryTypes(context: Context, data: Data) {
            val source = navigationItemAsset.extraBundle.getString("extra_cq_source_destination")
            val sourceResourceId = navigationItemAsset.extraBundle.getInt("extra_cq_source_resource_id", 0)

            val categoryTypeIds = data.categoryTypeIds
            if (source == "custom_quiz") {
                if (sourceResourceId > 0) {
                    categoryTypeIds += sourceResourceId
                }
            } else if (source == "custom_quiz_grouping") {
                val items = AssetHelper.loadGroupingCategoryTypeAssets(context, sourceResourceId)
                for (item in items) {
                    categoryTypeIds += item.id
                }
            }

            // The fallback keeps the later selection from being built on an empty set, unless the
            // flashcard category list is itself empty.
            if (data.categoryTypeIds.isEmpty()) {
                // Fall back to all flashcard category types.
                val results = AssetHelper.loadNavigationItems(context, *arrayOf("flashcard_categories"))
                for (item in results) {
                    data.categoryTypeIds.add(item.resourceId)
                }
            }
        }

        /**
         * Starts from the category type selection, so loadCategoryTypes must run first. When rate
         * limiting is off, it adds an ownership clause built from the current time and the active
         * user's asset. A default UserAsset is used when none loads.
         */
        private fun loadFilterFlashcardCounts(context: Context, data: Data) {
            val whereBuilder = StringBuilder(
                CustomQuizBuilderHelper.getCategoryTypeIdsSelection(data.categoryTypeIds)
            )

            if (!RateLimitHelper.rateLimitEnabled) {
                val referenceTimeMillis = System.currentTimeMillis().toString()
                val userAsset = AssetHelper.loadUser(
                    context,
                    UserHelper.getActiveUser(context)
                ) ?: UserAsset()
                val ownershipSelection = CustomQuizBuilderHelper.getFlashcardOwnershipSelection(
                    referenceTimeMillis,
                    userAsset
                )
                whereBuilder.append(" AND ").append(ownershipSelection)
            }
            // No selection args or sort order are passed, so the selection string must be
            // complete. A null cursor leaves items empty.
            val cursor = context.contentResolver.query(
                DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS,
                CustomQuizBuilderHelper.getFlashcardStatusProjection(context),
                whereBuilder.toString(),
                null,
                null
            )
            cursor?.use {
                // Only the first row is read. An empty cursor adds no items. Each count column is
                // optional: getColumnIndex returns -1 for a missing one and its item is skipped,
                // so the list holds at most six items in the fixed order below.
                if (it.moveToFirst()) {
                    val status = FlashcardStatus.getInstance(context)

                    // All
                    var columnIndex = it.getColumnIndex("all_count")
                    if (columnIndex != -1) {
                        // Only this item ignores the reminder and course filters, and it uses the
                        // app's default image rather than a tag drawable.
                        data.items.add(
                            CustomQuizBuilderItem(
                                Uri.parse(
                                    App.getInstance(context).defaultCustomQuizImageAttachmentUrl
                                ),
                                context.getString(R.string.all),
                                it.getInt(columnIndex),
                                ignoreReminderFilter = true,
                                ignoreCourseFilter = true
                            )
                        )
                    }

                    // Unanswered
                    columnIndex = it.getColumnIndex("unanswered_count")
                    if (columnIndex != -1) {
                        // Its status list holds both null and status.unanswered, unlike the
                        // single-status lists of the colour items.
                        data.items.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_grey),
                                context.getString(R.string.unanswered),
                                it.getInt(columnIndex),
                                arrayListOf(null, status.unanswered)
                            )
                        )
                    }

                    // Do Not Know
                    columnIndex = it.getColumnIndex("red_count")
                    if (columnIndex != -1) {
                        data.items.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_red),
                                context.getString(R.string.do_not_know),
                                it.getInt(columnIndex),
                                arrayListOf(status.red)
                            )
                        )
                    }

                    // Somewhat Know
                    columnIndex = it.getColumnIndex("yellow_count")
                    if (columnIndex != -1) {
                        data.items.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_yellow),
                                context.getString(R.string.somewhat_know),
                                it.getInt(columnIndex),
                                arrayListOf(status.yellow)
                            )
                        )
                    }

                    // Know
                    columnIndex = it.getColumnIndex("green_count")
                    if (columnIndex != -1) {
                        data.items.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_green),
                                context.getString(R.string.know),
                                it.getInt(columnIndex),
                                arrayListOf(status.green)
                            )
                        )
                    }

                    // Starred
                    columnIndex = it.getColumnIndex("saved_count")
                    if (columnIndex != -1) {
                        // The starred item passes an empty status list.
                        data.items.add(
                            CustomQuizBuilderItem(
                                Utils.createResIdUri(context, R.drawable.ic_tag_star),
                                context.getString(R.string.starred),
                                it.getInt(columnIndex),
                                arrayListOf()
                            )
                        )
                    }
                }
            }
        }

        /**
         * Each call builds a new Data, so items never pile up across loads. The two passes must
         * stay in this order.
         */
        override suspend fun getData(context: Context): Data {
            return Data()
                .apply {
                    loadCategoryTypes(context, this)
                    loadFilterFlashcardCounts(context, this)
                }
        }
    }
}
