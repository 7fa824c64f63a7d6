/*
 * Lists the categories for one navigation item in a RecyclerView. newInstance puts the item and a
 * repository into the arguments. onCreate reads the repository back before the view model is first
 * used, builds the adapter through the overridable setupAdapter, updates to-do states and starts
 * observing the view model. onResume sets the title and calls loadData each time, so the data
 * loads again whenever the screen returns, and the observer pushes each non-null result into the
 * adapter.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.qualadex.android.R
import com.qualadex.android.TodoListHelper
import com.qualadex.android.adapter.CategoriesItemAdapter
import com.qualadex.android.databinding.FragmentRecyclerViewBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.CategoriesViewModel
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

open class CategoriesFragment : BaseBindingFragment<FragmentRecyclerViewBinding>(FragmentRecyclerViewBinding::inflate) {

    companion object {

        private const val ARGS_REPOSITORY = "args_categories_repository"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CategoriesViewModel.RepositoryImpl = CategoriesViewModel.RepositoryImpl()
        ): CategoriesFragment {
            // The repository is stored as a Parcelable, the same form onCreate reads back with
            // getParcelable.
            val args = bundleOf(
                "key_navigation_item_asset" to navigationItemAsset,
                ARGS_REPOSITORY to repository
            )
            return CategoriesFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var repository: CategoriesViewModel.RepositoryImpl

    /**
     * A non-empty item name wins; otherwise the destination picks a string, e.g. a null name with
     * "term_categories" gives R.string.terminology, and an unknown destination gives
     * R.string.empty_value.
     */
    private val getScreenTitle: String get() {
        val name = navigationItemAsset.name
        return if (!name.isNullOrEmpty()) {
            name
        } else {
            val destinationResId = when (navigationItemAsset.navigationDestination) {
                "scenario_categories"        -> R.string.scenarios
                "flashcard_categories"       -> R.string.practice_questions
                "term_categories"            -> R.string.terminology
                "quiz_categories"            -> R.string.quizzes
                "attachment_categories"      -> R.string.multimedia
                "quizzes"                    -> R.string.quizzes
                "learning_module_categories" -> R.string.learning_modules
                else                         -> R.string.empty_value
            }
            activityContext.getString(destinationResId)
        }
    }

    /**
     * Lazy, and its extras producer reads repository, so the first access must come after
     * repository is assigned in onCreate.
     */
    private val categoriesViewModel: CategoriesViewModel by viewModels(
        extrasProducer = {
            CategoriesViewModel.creationExtras(repository)
        },
        factoryProducer = {
            CategoriesViewModel.Factory
        }
    )

    private lateinit var uiAdapter: CategoriesItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the observe call below, which first creates the view model.
        repository = arguments?.getParcelable(ARGS_REPOSITORY) ?: CategoriesViewModel.RepositoryImpl()
        // Called while still in onCreate, after super.onCreate has set activityContext and
        // navigationItemAsset, so overrides can use both.
        uiAdapter = setupAdapter(savedInstanceState)

        TodoListHelper.updateTodoListItemStatesForTodoItemType(
            activityContext,
            "view_asset_type",
            navigationItemAsset.navigationDestination,
            navigationItemAsset.resourceId
        )

        // Observed with the fragment as owner, not the view; null results are ignored, so the
        // adapter keeps its last holder.
        categoriesViewModel.data.observe(this) { categoryInfoHolder ->
            if (categoryInfoHolder != null) {
                uiAdapter.categoryInfoHolder = categoryInfoHolder
            }
        }
    }

    override fun onResume() {
        super.onResume()

        toolbarTitle = getScreenTitle
        categoriesViewModel.loadData(activityContext, navigationItemAsset)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.recyclerView.apply {
            // The first row also gets a divider above it.
            addItemDecoration(RecyclerViewListDivider(activityContext).apply {
                setFirstChildHasTopDivider(true)
            })
            adapter = uiAdapter
        }
    }

    /**
     * The default adapter ignores savedInstanceState; subclasses may use it to restore state.
     */
    open fun setupAdapter(savedInstanceState: Bundle?) = CategoriesItemAdapter(activityContext, navigationItemAsset)
}
