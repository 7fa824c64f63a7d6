/*
 * Shows a selectable list of categories supplied by CustomQuizBuilderStepTwoViewModel and moves on
 * to CustomQuizBuilderStepThreeFragment when continue is tapped. onCreate restores the repository
 * from the arguments, builds the adapter, observes the view model's data and starts the load; each
 * data update replaces the adapter items and re-evaluates the continue button. On continue, the
 * selected ids and labels are gathered, sent to Analytics, and the ids are written into
 * navigationItemAsset's extra bundle before step three is built from that same asset. newInstance
 * writes the arguments that onCreate reads back.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.adapter.CustomQuizBuilderSelectionAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentCustomQuizBuilderStepBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.CustomQuizBuilderStepTwoViewModel

class CustomQuizBuilderStepTwoFragment : BaseBindingFragment<FragmentCustomQuizBuilderStepBinding>(FragmentCustomQuizBuilderStepBinding::inflate) {

    private lateinit var repository: CustomQuizBuilderStepTwoViewModel.RepositoryImpl
    private lateinit var uiAdapter: CustomQuizBuilderSelectionAdapter
    /**
     * The extras producer reads the lateinit repository, so this delegate must not be touched
     * before onCreate assigns it; the first access is the observe call below.
     */
    private val customQuizBuilderStepTwoViewModel: CustomQuizBuilderStepTwoViewModel by viewModels(
        extrasProducer = {
            CustomQuizBuilderStepTwoViewModel.createExtras(
                repository = repository
            )
        },
        factoryProducer = {
            CustomQuizBuilderStepTwoViewModel.Factory
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance; without an argument a fresh
        // RepositoryImpl is used.
        repository = arguments?.getParcelable<CustomQuizBuilderStepTwoViewModel.RepositoryImpl>("args_custom_quiz_builder_step_two_repository")
            ?: CustomQuizBuilderStepTwoViewModel.RepositoryImpl()

        uiAdapter = CustomQuizBuilderSelectionAdapter(activityContext)

        customQuizBuilderStepTwoViewModel.data.observe(this) { data ->
            updateAdapter(data)
        }

        // Runs in onCreate, so the load happens once per fragment instance rather than on every
        // resume.
        customQuizBuilderStepTwoViewModel.loadData(
            context = activityContext,
            navigationItemAsset = navigationItemAsset
        )
    }

    override fun onResume() {
        super.onResume()
        hideToolbar(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set base background color
        requireActivity().findViewById<View>(R.id.base_layout).setBackgroundColor(
            ContextCompat.getColor(activityContext, R.color.mastery_grey_50)
        )

        binding.apply {
            header.apply {
                backIcon.setOnClickListener {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                closeIcon.setOnClickListener {
                    requireActivity().finish()
                }
                step.setText(R.string.step_2_of_3)
                title.setText(R.string.select_categories)
                subtitle.setText(R.string.select_categories_source)
            }

            val divider = RecyclerViewListDivider(activityContext)
            divider.firstChildHasTopDivider = true
            recyclerView.addItemDecoration(divider)
            recyclerView.adapter = uiAdapter

            continueButtonHolder.continueButton.setOnClickListener {
                // Collect the selected category ids and names
                val selectedCategoryIds = ArrayList<Int?>()
                val selectedCategoryNames = ArrayList<String>()
                // Example: two selected items with objectIds [3, 5] and null, labelled A and B,
                // give ids [3, 5] and names [A, B]. A selected item with null objectIds still
                // contributes its label.
                for (item in uiAdapter.items) {
                    if (item.isSelected) {
                        item.objectIds?.apply {
                            selectedCategoryIds.addAll(this)
                        }
                        selectedCategoryNames.add(item.label)
                    }
                }

                // Track the selection event
                val eventParams = mapOf(
                    getString(R.string.property_category_ids) to selectedCategoryIds.toString(),
                    getString(R.string.property_category_names) to selectedCategoryNames.toString()
                )
                // Both lists are logged through toString, so the event properties hold text such
                // as "[3, 5]".
                Analytics.trackEvent(
                    activityContext,
                    getString(R.string.event_selected_categories),
                    eventParams
                )

                // Add the selected category ids to the nav item bundle
                navigationItemAsset.extraBundle.putIntegerArrayList(
                    "extra_cq_category_ids",
                    selectedCategoryIds
                )

                // Go to step 3
                FragmentFactory.commitFragment(
                    requireActivity().supportFragmentManager,
                    CustomQuizBuilderStepThreeFragment.newInstance(navigationItemAsset)
                )
            }
        }

        // Sets the initial state from whatever items the adapter already holds, which is an empty
        // list until the first data arrives.
        updateContinueButtonEnabled()
    }

    /**
     * Null data is ignored, so the previous items and button state are kept.
     */
    private fun updateAdapter(data: CustomQuizBuilderStepTwoViewModel.Data?) {
        data?.apply {
            uiAdapter.items = items
            updateContinueButtonEnabled()
        }
    }

    /**
     * The button is enabled whenever the list has any rows, whether or not a row is selected.
     * Tapping continue with nothing selected passes an empty id list to step three.
     */
    private fun updateContinueButtonEnabled() {
        binding.continueButtonHolder.continueButton.apply {
            isEnabled = uiAdapter.items.isNotEmpty()
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CustomQuizBuilderStepTwoViewModel.RepositoryImpl = CustomQuizBuilderStepTwoViewModel.RepositoryImpl()
        ): CustomQuizBuilderStepTwoFragment {
            // The default argument produces a new RepositoryImpl when callers pass only the asset.
            return CustomQuizBuilderStepTwoFragment().apply {
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    "args_custom_quiz_builder_step_two_repository" to repository
                )
            }
        }
    }
}
