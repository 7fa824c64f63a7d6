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
import com.qualadex.android.viewmodel.CustomQuizBuilderStepOneViewModel

/**
 * Step one in the Custom Quiz Builder flow.
 * <p>
 * This [Fragment] is responsible for allowing the user to configure:
 * <ol>
 *     <li>The question library from which to pull questions.</li>
 * </ol>
 */
class CustomQuizBuilderStepOneFragment : BaseBindingFragment<FragmentCustomQuizBuilderStepBinding>(
    FragmentCustomQuizBuilderStepBinding::inflate
) {

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CustomQuizBuilderStepOneViewModel.RepositoryImpl = CustomQuizBuilderStepOneViewModel.RepositoryImpl()
        ) = CustomQuizBuilderStepOneFragment().apply {
            // The repository is passed as a parcelable argument so that onCreate can read it back
            // when the fragment is recreated.
            arguments = bundleOf(
                // The navigation item asset.
                "key_navigation_item_asset" to navigationItemAsset,

                // The repository.
                "args_custom_quiz_builder_step_one_repository" to repository
            )
        }
    }

    /**
     * The repository for this fragment.
     */
    private lateinit var repository: CustomQuizBuilderStepOneViewModel.RepositoryImpl

    /**
     * The [ViewModel].
     */
    private val customQuizBuilderStepOneViewModel: CustomQuizBuilderStepOneViewModel by viewModels(
        extrasProducer = { CustomQuizBuilderStepOneViewModel.createExtras(repository) },
        factoryProducer = { CustomQuizBuilderStepOneViewModel.Factory }
    )

    /**
     * The [CustomQuizBuilderSelectionAdapter] used for configurable selections.
     */
    private lateinit var uiAdapter: CustomQuizBuilderSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to a default repository when no argument was saved, so the lazy view model
        // below always has one to read. It must be assigned before the view model is first
        // touched, which happens two steps later.
        repository = arguments?.getParcelable("args_custom_quiz_builder_step_one_repository") ?:
            CustomQuizBuilderStepOneViewModel.RepositoryImpl()
        uiAdapter = CustomQuizBuilderSelectionAdapter(activityContext)

        // Observe the data
        customQuizBuilderStepOneViewModel.data.observe(this) { data ->
            updateAdapter(data)
        }

        // Load the data
        customQuizBuilderStepOneViewModel.loadData(activityContext, navigationItemAsset)
    }

    override fun onResume() {
        super.onResume()

        // Hide the toolbar
        hideToolbar(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set the background color in the activity
        requireActivity().findViewById<View>(R.id.base_layout).setBackgroundColor(
            ContextCompat.getColor(activityContext, R.color.mastery_grey_50)
        )

        // Set the UI
        binding.apply {
            // Header
            header.apply {
                // Back
                backIcon.setOnClickListener {
                    // Routes through the dispatcher so any registered back callbacks run, rather
                    // than leaving the activity directly.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }

                // Close
                closeIcon.setOnClickListener {
                    // Close ends the whole activity, leaving every step of the builder at once.
                    requireActivity().finish()
                }

                // Step
                step.setText(R.string.step_1_of_3)

                // Title
                title.setText(R.string.select_question_library)

                // Subtitle
                subtitle.setText(R.string.select_library_source)
            }

            // Set up the recycler view
            val recyclerViewListDivider = RecyclerViewListDivider(activityContext).apply {
                // The first row also gets a top divider, so the list is set off from the header
                // above it.
                setFirstChildHasTopDivider(true)
            }
            recyclerView.apply {
                addItemDecoration(recyclerViewListDivider)
                adapter = uiAdapter
            }

            // Footer
            continueButtonHolder.apply {
                // Continue
                continueButton.setOnClickListener {
                    // Get the list tags names
                    var tagIds = arrayListOf<Int?>()
                    val tagNames = mutableListOf<String>()
                    var isBookmarksOnly = false
                    // Every selected item is gathered, so a bookmarks item and regular tags can
                    // both be picked at once. The tag ids are then merged in list order,
                    // duplicates included.
                    for (item in uiAdapter.items) {
                        if (item.isSelected) {
                            // An item whose object ids are an empty list (Starred) stands for
                            // bookmarks only. It sets the flag instead of adding tag ids, and its
                            // label is still tracked; null ids (All) add no tag ids.
                            if (item.objectIds?.isNullOrEmpty() == true) {
                                // Bookmarks only
                                isBookmarksOnly = true
                            } else {
                                // Regular tags
                                tagIds.addAll(item.objectIds ?: listOf())
                            }
                            // The label is recorded for the analytics event, and the list's text
                            // form becomes the property value.
                            tagNames += item.label
                        }
                    }

                    // Track the analytics event
                    Analytics.trackEvent(
                        activityContext,
                        getString(R.string.event_selected_question_library),
                        mapOf(
                            getString(R.string.property_selected_tags) to tagNames.toString()
                        )
                    )

                    // Add extras
                    navigationItemAsset.extraBundle.putIntegerArrayList("extra_cq_flashcard_status_ids", tagIds)
                    // This flag and the tag ids are written into the shared extra bundle on every
                    // press, so a later press overwrites earlier choices before step two reads
                    // them.
                    navigationItemAsset.extraBundle.putBoolean("extra_cq_bookmarked", isBookmarksOnly)

                    // Go to step two
                    FragmentFactory.commitFragment(
                        requireActivity().supportFragmentManager,
                        CustomQuizBuilderStepTwoFragment.newInstance(navigationItemAsset)
                    )
                }
            }

            // Update the UI states
            updateContinueButtonEnabled()
        }
    }

    /**
     * Updates the [uiAdapter] based on the current [data].
     */
    private fun updateAdapter(data: CustomQuizBuilderStepOneViewModel.Data?) {
        // A null value from the live data leaves the adapter and the category type ids untouched.
        data ?: return

        // Get the category type ids
        navigationItemAsset.extraBundle.putIntegerArrayList("extra_cq_category_type_ids", ArrayList(data.categoryTypeIds))

        // Set the items
        uiAdapter.items = data.items
        // Called again after loading because the button state from view creation reflects the
        // adapter before its items arrived.
        updateContinueButtonEnabled()
    }

    /**
     * Updates the enabled state of the continue button based on the current state.
     */
    private fun updateContinueButtonEnabled() {
        binding.continueButtonHolder.continueButton.apply {
            // Enabled whenever the adapter has any items, whether or not one is selected.
            isEnabled = !uiAdapter.items.isEmpty()
        }
    }
}
