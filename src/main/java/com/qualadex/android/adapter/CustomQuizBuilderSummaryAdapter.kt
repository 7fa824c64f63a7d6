/*
 * Renders a summary of a custom quiz selection from CustomQuizBuilderStepThreeViewModel.Data as
 * one flat list: a title row, the flashcard status rows, a second title row, then one row per
 * category. Positions are mapped to sections with offsets derived from the current data sizes, so
 * getItemCount, getItemViewType and each holder's bind must agree on that layout. A category row's
 * options popup lets the user edit that category's subject selection in a bottom sheet or remove
 * the category. Both actions change data in place and notify only the affected row.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.databinding.CustomQuizBuilderPopupWindowItemsBinding
import com.qualadex.android.databinding.CustomQuizBuilderTitleItemBinding
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.dialog.CustomQuizSubjectBottomSheetDialogFragment
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.viewholder.BaseListItemViewHolder
import com.qualadex.android.viewholder.ViewHolderBinder
import com.qualadex.android.viewmodel.CustomQuizBuilderStepThreeViewModel

class CustomQuizBuilderSummaryAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_TITLE = 0
        private const val ITEM_TYPE_FLASHCARD_STATUS_ITEM = 1
        private const val ITEM_TYPE_CATEGORY_ITEM = 2

        /**
         * Two header rows: one above the status items and one above the categories.
         */
        private const val TOTAL_HEADER_TITLES = 2
    }

    /** The layout inflater to inflate the views used for the [RecyclerView]  */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Assigning new data refreshes every row; the popup actions instead change this object's map
     * and lists in place.
     */
    var data = CustomQuizBuilderStepThreeViewModel.Data()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Example: with 3 status items and 2 categories the count is 7, laid out as position 0 title,
     * 1–3 status, 4 title, 5–6 categories.
     */
    override fun getItemCount() =
        data.flashcardStatusItems.size +
                data.categoryItems.size +
                TOTAL_HEADER_TITLES /* accounts for status and categories section header */

    override fun getItemViewType(position: Int) = when {
        // The second title sits just after the last status item, at 1 + status count, which is 4
        // in the example. With no status items the range 1..0 is empty and position 1 is the
        // categories title.
        position == 0 || position == flashcardStatusItemsOffset() + data.flashcardStatusItems.size -> ITEM_TYPE_TITLE
        position in flashcardStatusItemsOffset()..data.flashcardStatusItems.size -> ITEM_TYPE_FLASHCARD_STATUS_ITEM
        else -> ITEM_TYPE_CATEGORY_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_TITLE -> TitleHolder(
            CustomQuizBuilderTitleItemBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        )
        ITEM_TYPE_FLASHCARD_STATUS_ITEM -> FlashcardStatusItemHolder(ListItemBinding.inflate(layoutInflater, parent, false))
        ITEM_TYPE_CATEGORY_ITEM -> CategoryItemHolder(ListItemBinding.inflate(layoutInflater, parent, false))
        else -> object : RecyclerView.ViewHolder(View(context)) {}
    }

    /**
     * Holders get their data from their own adapter position inside bind(), so no position is
     * passed here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderBinder).bind()
    }

    /** Returns a value to help calculate the flashcard status items offsets */
    private fun flashcardStatusItemsOffset() = 1

    /** Returns an offset value to aid in correctly positioning items in the [CategoryItemHolder] */
    private fun categoryItemsOffset() =
        flashcardStatusItemsOffset() + data.flashcardStatusItems.size + 1

    inner class TitleHolder(
        private val binding: CustomQuizBuilderTitleItemBinding
    ) : RecyclerView.ViewHolder(binding.root), ViewHolderBinder {

        override fun bind() {
            binding.apply {
                // Position 0 is the first header; the only other title row is the categories
                // header.
                title.setText(if (bindingAdapterPosition == 0) R.string.library else R.string.categories)
            }
        }
    }

    inner class FlashcardStatusItemHolder(
        binding: ListItemBinding
    ) : BaseListItemViewHolder(binding) {

        init {
            setDescription(null)
            setOptionsMenuClickListener(false)
        }

        override fun bind() {
            val position = getBindingAdapterPosition()
            val offset = flashcardStatusItemsOffset()
            // Subtracting the offset of 1 maps position 1 to status index 0.
            val item = data.flashcardStatusItems[position - offset]

            setIcon(context, item.iconUri)
            setTitle(item.label)
            setCount(item.count)
        }
    }

    inner class CategoryItemHolder(
        binding: ListItemBinding
    ) : BaseListItemViewHolder(binding) {

        override fun bind() {
            val position = getBindingAdapterPosition()
            val offset = categoryItemsOffset()

            // categoryItems maps each category to its subject items. This row's entry is found by
            // walking the entries in iteration order until the index equals position minus the
            // offset. With 3 status items, position 5 gives index 0.
            for ((index, selectionData) in data.categoryItems.entries.withIndex()) {
                if (index == position - offset) {
                    val categoryItem = selectionData.key
                    val subjectItems = selectionData.value

                    setIcon(context, categoryItem.iconUri)
                    setTitle(categoryItem.label)
                    setCount(categoryItem.count)

                    // Subjects are described only when the list contains a non-exclusive subject;
                    // an empty list, or one holding only exclusive items, gets no description.
                    val showSubjects = subjectItems.any { !it.isSelectionExclusive }
                    val description: String?

                    if (showSubjects) {
                        // <number> subjects
                        val subjectsCount: Any =
                            if (subjectItems.any { it.isSelectionExclusive && it.isSelected }) {
                                // All subjects
                                context.getString(R.string.all)
                            } else {
                                // Only subjects with cards
                                subjectItems.count { it.isSelected && (it.count ?: 0) > 0 }
                            }
                        // The count is either the "all" string, when an exclusive subject is
                        // selected, or the number of selected subjects whose count is above zero,
                        // with a null count treated as 0. For example, A(5, selected), B(0,
                        // selected) and C(3, unselected) give 1.
                        description = context.getString(R.string.x_subjects, subjectsCount)
                    } else {
                        description = null
                    }

                    // Passing null clears any description left on a recycled holder.
                    setDescription(description)

                    // Options menu is always shown; the subjects option depends on whether there are subjects
                    setOptionsMenuClickListener(true) { view ->
                        showOptionsPopupWindow(view!!, categoryItem, subjectItems, showSubjects)
                    }
                }
            }
        }

        /**
         * Shows [PopupWindow] with the provided [categoryItem] options anchored to the provided [anchorView]
         */
        private fun showOptionsPopupWindow(
            anchorView: View,
            categoryItem: CustomQuizBuilderItem,
            subjectItems: ArrayList<CustomQuizBuilderItem>,
            showSubjects: Boolean
        ) {
            val layoutInflater = this@CustomQuizBuilderSummaryAdapter.layoutInflater

            // The popup is built around the category label; its options come from a separately
            // inflated layout placed in itemsHolder.
            val popupImpl = inflatePopupWindowBinding(layoutInflater, categoryItem.label)
            val context = this@CustomQuizBuilderSummaryAdapter.context
            val popupWindow = createPopupWindow(context, popupImpl)

            // Populate "items" options
            val layoutInflater2 = this@CustomQuizBuilderSummaryAdapter.layoutInflater
            val itemsBinding =
                CustomQuizBuilderPopupWindowItemsBinding.inflate(layoutInflater2, popupImpl.itemsHolder)
            itemsBinding.subjects
                .apply {
                    // The subjects option is hidden when the category has no non-exclusive
                    // subjects to edit.
                    visibility = if (showSubjects) View.VISIBLE else View.GONE
                    setOnClickListener {
                        // Open subjects bottom sheet dialog
                        val customQuizSubjectBottomSheetDialogFragment =
                            CustomQuizSubjectBottomSheetDialogFragment.newInstance(categoryItem, subjectItems).apply {
                                // The result array is used only when present and the same size as
                                // subjectItems, so each index lines up with one subject. Otherwise
                                // the dismiss changes nothing.
                                setOnDismissWithResultListener { data ->
                                    val selectionStates = data.getBooleanArray(
                                        "result_selection_states"
                                    )?.let { states ->
                                        // Return if the returned array size doesn't match original arguments size
                                        if (states.size != subjectItems.size) {
                                            return@let null
                                        }
                                        return@let states
                                    } ?: return@setOnDismissWithResultListener
                                    // Apply returned selection states and notify summary adapter of changes
                                    subjectItems.forEachIndexed { index, customQuizBuilderItem ->
                                        customQuizBuilderItem.isSelected = selectionStates[index]
                                    }
                                    // Only this category row is redrawn, so its subject count
                                    // reflects the new selection.
                                    notifyItemChanged(getBindingAdapterPosition())
                                }
                            }
                        // The adapter's context must be a FragmentActivity here, or this cast
                        // throws.
                        customQuizSubjectBottomSheetDialogFragment.show(this.context as FragmentActivity)
                        popupWindow.dismiss()
                    }
                }
            itemsBinding.remove
                .setOnClickListener {
                    // Removing the map entry moves every later category up by one, which matches
                    // notifyItemRemoved at this row's current position.
                    data.categoryItems.remove(categoryItem)
                    notifyItemRemoved(getBindingAdapterPosition())
                    popupWindow.dismiss()
                }

            // Show pop-up anchored to the provided view
            show(popupWindow, anchorView)
        }
    }
}
