/*
 * Lists custom quizzes for a navigation item and adds a toolbar action that either opens the quiz
 * builder or, without the purchased feature, the upgrade screen. onCreate restores the repository,
 * creates the adapter, observes CustomQuizViewModel and registers the menu. Each onResume
 * refreshes the title and the ownership flag before reloading the data, so changes made on other
 * screens show on return. The adapter is attached to the RecyclerView in onViewCreated.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.R
import com.qualadex.android.adapter.CustomQuizAdapter
import com.qualadex.android.databinding.FragmentRecyclerViewBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.CustomQuizViewModel

class CustomQuizListFragment : BaseBindingFragment<FragmentRecyclerViewBinding>(FragmentRecyclerViewBinding::inflate) {

    private lateinit var repository: CustomQuizViewModel.RepositoryImpl
    private lateinit var uiAdapter: CustomQuizAdapter
    /**
     * The extras producer reads the lateinit repository, so the view model must first be accessed
     * after onCreate assigns it, as the observe call does.
     */
    private val customQuizViewModel: CustomQuizViewModel by viewModels(
        extrasProducer = {
            CustomQuizViewModel.creationExtras(
                repository = repository
            )
        },
        factoryProducer = {
            CustomQuizViewModel.Factory
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one used in newInstance; a missing argument falls back to a new
        // RepositoryImpl.
        repository = arguments?.getParcelable<CustomQuizViewModel.RepositoryImpl>("args_asset_tray_tabs_repository")
            ?: CustomQuizViewModel.RepositoryImpl()

        uiAdapter = CustomQuizAdapter(activityContext)

        // Null data clears the list by passing an empty ArrayList.
        customQuizViewModel.data.observe(this) { data ->
            uiAdapter.setItems(data?.quizNavItems ?: ArrayList())
        }

        // Tied to this fragment's lifecycle at STARTED, so the menu is present only while the
        // fragment is at least started and is removed when its lifecycle is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clearing first leaves only this menu's items, dropping any already added to the
                // menu.
                menu.clear()
                menuInflater.inflate(R.menu.menu_custom_quiz, menu)
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                // Returning true consumes the add action; any other item returns false so other
                // handlers can process it.
                when (item.itemId) {
                    R.id.action_add -> {
                        when {
                            // isOwned is refreshed in onResume, so this choice uses the purchase
                            // state from the last resume.
                            uiAdapter.isOwned -> {
                                // Open the custom quiz builder
                                CustomQuizBuilderHelper.startCustomQuizBuilder(
                                    activityContext,
                                    navigationItemAsset,
                                    R.string.event_create_custom_quiz_from_list_screen
                                )
                            }
                            else -> {
                                // Show upgrade screen
                                FragmentFactory.showUpgradeScreen(
                                    activityContext,
                                    activityContext.getString(R.string.property_upgrade_screen_source_custom_quiz_list),
                                    null
                                )
                            }
                        }
                        return true
                    }
                }
                return false
            }
        }, this, Lifecycle.State.STARTED)
    }

    override fun onResume() {
        super.onResume()

        toolbarTitle = navigationItemAsset.name

        val customQuizzesFeatureId = "Custom Quizzes"
        // The feature id must exactly match an entry in purchasedFeatures. Recomputing on every
        // resume lets a purchase made on the upgrade screen take effect once the user returns.
        uiAdapter.isOwned =
            PurchaseOrderHelper.getInstance(activityContext).purchaseData.purchasedFeatures.contains(
                customQuizzesFeatureId
            )

        // The list is reloaded on every resume, not only once in onCreate.
        customQuizViewModel.loadData(
            context = activityContext,
            sourceNavigationItemAsset = navigationItemAsset
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            recyclerView.adapter = uiAdapter
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CustomQuizViewModel.RepositoryImpl = CustomQuizViewModel.RepositoryImpl()
        ): CustomQuizListFragment {
            // Stores both values under the keys that onCreate reads, with a new RepositoryImpl by
            // default.
            return CustomQuizListFragment().apply {
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    "args_asset_tray_tabs_repository" to repository
                )
            }
        }
    }
}
