/*
 * A bottom sheet shows a parent quiz-builder item's child items, lets the user toggle them on and
 * off, and hands back one selection flag per child. newInstance puts the parent and the children
 * into the arguments, and onCreate reads them back and gives the children to the selection
 * adapter. onCreateView inflates the content into the base sheet's container, and onViewCreated
 * binds the header, the list and both buttons. "Clear All" deselects the items in place, while
 * "Select Subjects" logs an analytics event, writes the flags into result and dismisses. The
 * binding is only valid between onCreateView and onDestroyView.
 */
package com.qualadex.android.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qualadex.android.R
import com.qualadex.android.adapter.CustomQuizBuilderSelectionAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentCustomQuizSubjectsBinding
import com.qualadex.android.model.CustomQuizBuilderItem

class CustomQuizSubjectBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {

        /**
         * The stored array follows the adapter's item order, so a caller has to match each index
         * against its own child list.
         */
        const val RESULT_SELECTION_STATES = "result_selection_states"

        /** Args */
        private const val PARENT_QUIZ_BUILDER_ITEM = "parent_quiz_builder_item"
        private const val CHILD_QUIZ_BUILDER_ITEMS = "child_quiz_builder_items"

        fun newInstance(
            parentQuizBuilderItem: CustomQuizBuilderItem,
            childQuizBuilderItems: ArrayList<CustomQuizBuilderItem>
        ): CustomQuizSubjectBottomSheetDialogFragment {
            return CustomQuizSubjectBottomSheetDialogFragment().apply {
                // Each child is passed through copy() before it is bundled, while the parent is
                // bundled as given.
                arguments = bundleOf(
                    PARENT_QUIZ_BUILDER_ITEM to parentQuizBuilderItem,
                    CHILD_QUIZ_BUILDER_ITEMS to childQuizBuilderItems.map { it.copy() }
                )
            }
        }
    }

    /** UI */
    private var _fragmentCustomQuizSubjectsBinding: FragmentCustomQuizSubjectsBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView has cleared the backing
     * field.
     */
    private val fragmentCustomQuizSubjectsBinding: FragmentCustomQuizSubjectsBinding
        get() = _fragmentCustomQuizSubjectsBinding!!
    private lateinit var uiAdapter: CustomQuizBuilderSelectionAdapter

    /** Args */
    private lateinit var parentQuizBuilderItem: CustomQuizBuilderItem
    private lateinit var childQuizBuilderItems: ArrayList<CustomQuizBuilderItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set normal style with a semi-transparent theme.
        setStyle(STYLE_NORMAL, R.style.HLT_NoActionBar_SemiTransparent)

        // Read arguments.
        arguments?.let {
            // A missing parent falls back to a default item, and missing children fall back to an
            // empty list. If there are no arguments at all, both lateinit fields stay unset and
            // later reads throw.
            parentQuizBuilderItem = it.getParcelable(PARENT_QUIZ_BUILDER_ITEM)
                ?: CustomQuizBuilderItem()

            childQuizBuilderItems =
                it.getParcelableArrayList(CHILD_QUIZ_BUILDER_ITEMS) ?: ArrayList()
        }

        // Set up the adapter with the child items.
        uiAdapter = CustomQuizBuilderSelectionAdapter(requireActivity(), true).apply {
            // The adapter holds this same list, so the isSelected flags it changes are the ones
            // that "Select Subjects" reads back.
            items = childQuizBuilderItems
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base layout is returned, not the binding root. The content binding is attached into
        // the base container because attachToParent is true.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Inflate ui.
        _fragmentCustomQuizSubjectsBinding = FragmentCustomQuizSubjectsBinding.inflate(
            inflater,
            fragmentBottomSheetModalBinding.container,
            true
        )

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clear ui.
        _fragmentCustomQuizSubjectsBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set half-height sheet (mid).
        (dialog as? BottomSheetDialog?)?.behavior?.maxHeight = resources.getDimensionPixelSize(R.dimen.bottom_sheet_dialog_mid_height)

        // Show close button.
        fragmentBottomSheetModalBinding.btnClose.visibility = View.VISIBLE

        // Set up views.
        with(fragmentCustomQuizSubjectsBinding) {
            Glide.with(requireContext())
                .load(parentQuizBuilderItem.iconUri)
                .into(icon)
            headerTitle.setText(parentQuizBuilderItem.label)
            recyclerView.adapter = uiAdapter
        }

        // Button: "Clear All"
        with(fragmentCustomQuizSubjectsBinding.clearAll) {
            setOnClickListener {
                // Every item is reset and notified one by one, including items that were already
                // unselected.
                uiAdapter.items.forEachIndexed { index, item ->
                    item.isSelected = false
                    uiAdapter.notifyItemChanged(index)
                }
            }
        }

        // Button: "Select Subjects"
        with(fragmentCustomQuizSubjectsBinding.selectSubjects) {
            setOnClickListener {
                val selections = mutableListOf<Boolean>()
                val subcategoryIds = mutableListOf<Int?>()
                val subcategoryNames = mutableListOf<String>()
                uiAdapter.items.forEach { item ->
                    selections.add(item.isSelected)
                    // Exclusive items and zero-count items still get their flag in selections, but
                    // they add no ids or names to analytics. For example, items [selected with
                    // count 5, selected exclusive, unselected] give selections [true, true, false]
                    // and the name of only the first.
                    if (item.isSelected && !item.isSelectionExclusive && item.count > 0) {
                        subcategoryIds.addAll(item.objectIds.orEmpty())
                        subcategoryNames.add(item.label)
                    }
                }
                // Both lists are sent as their toString form, such as "[3, 7]".
                val extras = mapOf(
                    getString(R.string.property_subcategory_ids) to subcategoryIds.toString(),
                    getString(R.string.property_subcategory_names) to subcategoryNames.toString(),
                )
                Analytics.trackEvent(
                    requireContext(),
                    getString(R.string.event_tapped_select_subjects),
                    extras
                )
                // Closing the sheet any other way never reaches this line, so no selection array
                // is written.
                result.putBooleanArray(RESULT_SELECTION_STATES, selections.toBooleanArray())
                dismiss()
            }
        }
    }
}
