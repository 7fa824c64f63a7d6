/*
 * Shows a list of CustomQuizBuilderItem choices and lets the user toggle them in one of two styles
 * fixed at construction: checkbox style or icon style. Each holder looks up its item by adapter
 * position when bound. Its click handler changes isSelected on the shared items list in place,
 * then notifies only the rows whose state changed so they rebind. An item flagged
 * isSelectionExclusive is kept consistent with the other items, by rules that differ between the
 * two styles.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.viewholder.BaseListItemViewHolder

class CustomQuizBuilderSelectionAdapter(
    private val context: Context,
    private val useCheckboxStyle: Boolean = false
) : RecyclerView.Adapter<CustomQuizBuilderSelectionAdapter.ItemHolder>() {

    /** The layout inflater to inflate the views used for the [RecyclerView]  */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /** The list of [CustomQuizBuilderItem]s to be used for item arguments */
    var items = ArrayList<CustomQuizBuilderItem>()
        set(value) {
            field = value
            // Replacing the list can change every position, so all rows are refreshed rather than
            // notified one by one.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(ListItemBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind()
    }

    inner class ItemHolder(binding: ListItemBinding) : BaseListItemViewHolder(binding) {

        /**
         * Settings that never vary per item are applied once per holder instead of on every bind;
         * checkbox style uses the small icon.
         */
        init {
            if (useCheckboxStyle) {
                iconStyle = IconStyle.SMALL
            }
            setDescription(null)
            setOptionsMenuClickListener(false)
        }

        override fun bind() {
            val position = getBindingAdapterPosition()
            // The item is read fresh on each bind, so a recycled holder always shows the row it is
            // now bound to.
            val item = items[position]

            // Set icon
            val iconUri = if (useCheckboxStyle) {
                // In checkbox style every row shows the same checkbox drawable and iconSelected
                // gives its checked look; item.iconUri is not used.
                Utils.createResIdUri(context, R.drawable.ic_checkbox_answer_status)
            } else {
                item.iconUri
            }
            // Because of the non-null assertion, an icon-style item whose iconUri is null throws
            // here.
            setIcon(context, iconUri!!)
            iconSelected = item.isSelected

            // Set title and count
            setTitle(item.label)
            setCount(item.count)

            // Set item listener
            itemClickListener = { _ ->
                if (useCheckboxStyle) {
                    checkboxStyleSelectedBehavior(item)
                } else {
                    iconStyleSelectedBehavior(item)
                }
            }

            val binding = this.binding
            binding.apply {
                val resources = context.resources

                // Set selected state
                root.isSelected = if (!useCheckboxStyle && item.isSelected) {
                    true
                } else {
                    false
                }

                // Update text styling
                if (useCheckboxStyle) {
                    title.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_16)
                    )
                    title.typeface = Utils.createTypeface(
                        null,
                        resources.getInteger(R.integer.font_weight_normal),
                        Typeface.NORMAL
                    )
                } else {
                    title.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_14)
                    )
                    title.typeface = Utils.createTypeface(
                        null,
                        resources.getInteger(R.integer.font_weight_medium),
                        Typeface.BOLD
                    )
                }

                // Update item height
                root.layoutParams.height =
                    resources.getDimensionPixelSize(
                        if (useCheckboxStyle) {
                            R.dimen.list_item_height_small
                        } else {
                            R.dimen.list_item_height
                        }
                    )
            }
        }

        /** Behavior for when the style of the [ItemHolder] is checkbox style */
        private fun checkboxStyleSelectedBehavior(item: CustomQuizBuilderItem) {
            val position = getBindingAdapterPosition()

            // The tapped item is toggled and redrawn first; the exclusive rules below then adjust
            // the other rows.
            item.isSelected = !item.isSelected
            notifyItemChanged(position)

            // With [All (exclusive), A, B], checking All also checks every unchecked item, and
            // unchecking A also unchecks All. Unchecking All itself leaves A and B as they are.
            if (item.isSelected && item.isSelectionExclusive) {
                items.forEachIndexed { index, value ->
                    if (!value.isSelected) {
                        value.isSelected = true
                        notifyItemChanged(index)
                    }
                }
            } else if (!item.isSelected && !item.isSelectionExclusive) {
                updateSelectionExclusiveState(false)
            }
        }

        /** Behavior for when the style of the [ItemHolder] is icon style */
        private fun iconStyleSelectedBehavior(item: CustomQuizBuilderItem) {
            val position = getBindingAdapterPosition()

            // Tapping the exclusive item makes it the only selection and never toggles it off.
            // With All unselected and A and B selected, the tap gives All alone, and only those
            // three rows are notified.
            if (item.isSelectionExclusive) {
                items.forEachIndexed { index, value ->
                    val oldSelectedState = value.isSelected
                    value.isSelected = index == position

                    // Only trigger a change to update the UI if the selected state has changed since
                    // this will trigger unnecessary updates to multiple items
                    if (oldSelectedState != value.isSelected) {
                        notifyItemChanged(index)
                    }
                }
            } else {
                // Toggle selected state of item
                item.isSelected = !item.isSelected
                notifyItemChanged(position)

                // Update state of selection exclusive item
                if (item.isSelected) {
                    // Selecting any regular item clears the exclusive item. Deselecting the last
                    // selected item selects the exclusive one again as a fallback.
                    updateSelectionExclusiveState(false)
                } else {
                    // If no other item is selected, toggle selection exclusive item
                    items.any { it.isSelected }.also { anyItemSelected ->
                        if (!anyItemSelected) {
                            updateSelectionExclusiveState(true)
                        }
                    }
                }
            }
        }

        /**
         * Updates selection exclusive state to the provided [value] of the default selection item
         */
        private fun updateSelectionExclusiveState(value: Boolean) {
            // Only the first exclusive item is changed, and nothing happens if there is none. That
            // item is notified even when its state already matched the value.
            items.indexOfFirst { it.isSelectionExclusive }.also { index ->
                if (index != -1) {
                    items[index].isSelected = value
                    notifyItemChanged(index)
                }
            }
        }
    }
}
