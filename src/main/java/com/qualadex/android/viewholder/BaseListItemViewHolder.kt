/*
 * A shared list row holder that wraps the list_item binding. Subclasses fill rows through the
 * setters here, and each setter sets both the content and the visibility of its part. So a
 * recycled row carries nothing over from the row it showed before. The popup helpers are used in
 * order: inflatePopupWindowBinding, then the caller's entries, then createPopupWindow, then show
 * anchored to a view.
 */
package com.qualadex.android.viewholder

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualadex.android.R
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.databinding.ListItemPopupWindowBinding
import com.qualadex.android.model.CategoryInfo

/**
 * A list row (layout list_item) with an icon, a title over an optional description, a count, a
 * lock icon and an options menu button. Subclasses fill it in [bind] through the setters below;
 * each setter also resets what it controls, so recycled rows never keep an earlier row's content.
 */
abstract class BaseListItemViewHolder(val binding: ListItemBinding) :
    RecyclerView.ViewHolder(binding.root), ViewHolderBinder {

    /**
     * LARGE is the layout's icon size; SMALL is a smaller icon, for status and checkbox icons.
     */
    enum class IconStyle {
        LARGE,
        SMALL
    }

    /**
     * Setting it resizes the icon: LARGE uses the target_size dimension and SMALL uses
     * list_item_icon_size_small.
     */
    var iconStyle: IconStyle = IconStyle.LARGE
        set(value) {
            field = value
            val size = binding.root.resources.getDimensionPixelSize(
                if (value == IconStyle.SMALL) R.dimen.list_item_icon_size_small else R.dimen.target_size
            )
            binding.icon.layoutParams.width = size
            binding.icon.layoutParams.height = size
            // The existing layout params are changed in place, which the view doesn't notice on
            // its own, so a layout pass is requested.
            binding.icon.requestLayout()
        }

    /**
     * The selected state of the icon, e.g. a checked checkbox icon.
     */
    var iconSelected: Boolean
        get() = binding.icon.isSelected
        set(value) {
            binding.icon.isSelected = value
        }

    /**
     * Called with the tapped row view; null lets the row do nothing on a tap.
     */
    @set:JvmName("assignItemClickListener")
    var itemClickListener: ((View?) -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                binding.root.setOnClickListener { view -> value(view) }
            } else {
                // setOnClickListener made the row clickable, and clearing the listener doesn't
                // undo that, so clickability is reset here to drop the tap feedback.
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
            }
        }

    /**
     * JvmName renames the property setter to assignItemClickListener, so this function can use the
     * setItemClickListener name on the JVM without a clash.
     */
    fun setItemClickListener(listener: (View?) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Loads the icon from the uri (a web image or a resource uri); a null or empty uri hides it.
     */
    fun setIcon(context: Context, uri: Uri?) {
        // Cancels any load still running for this view, so an image requested for an earlier row
        // can't arrive after rebinding.
        Glide.with(context).clear(binding.icon)
        if (uri == null || uri == Uri.EMPTY) {
            binding.icon.setImageDrawable(null)
            binding.icon.visibility = View.GONE
        } else {
            binding.icon.visibility = View.VISIBLE
            Glide.with(context).load(uri).into(binding.icon)
        }
    }

    fun setTitle(title: CharSequence?) {
        binding.title.text = title
    }

    /**
     * Shows the description under the title, or hides it when null or empty.
     */
    fun setDescription(description: CharSequence?) {
        binding.description.text = description
        binding.description.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the count at the end of the row, or hides it when null.
     */
    fun setCount(count: Int?) {
        // A count of 0 shows as "0"; only null hides it.
        binding.count.text = count?.toString()
        binding.count.visibility = if (count == null) View.GONE else View.VISIBLE
    }

    /**
     * Shows the options menu button with the listener when enabled; hides it otherwise. The
     * listener gets the button, to anchor a popup to.
     */
    fun setOptionsMenuClickListener(enabled: Boolean, listener: ((View?) -> Unit)? = null) {
        binding.optionsMenu.visibility = if (enabled) View.VISIBLE else View.GONE
        // Enabled without a listener shows a button that does nothing when tapped.
        if (enabled && listener != null) {
            binding.optionsMenu.setOnClickListener { view -> listener(view) }
        } else {
            binding.optionsMenu.setOnClickListener(null)
        }
    }

    /**
     * Shows the lock icon while the category is neither free nor purchased.
     */
    fun setLockIconVisibility(context: Context, categoryInfo: CategoryInfo) {
        // Locked unless the category is free for this context or its premium purchase is made;
        // every rebind works this out again.
        val unlocked = categoryInfo.isPurchaseOrderFree(context) || categoryInfo.isPurchaseOrderPremiumPurchased
        binding.lockIcon.visibility = if (unlocked) View.GONE else View.VISIBLE
    }

    /**
     * The row's options popup, titled; callers add their entries to its itemsHolder.
     */
    fun inflatePopupWindowBinding(layoutInflater: LayoutInflater, title: CharSequence?): ListItemPopupWindowBinding {
        val popupBinding = ListItemPopupWindowBinding.inflate(layoutInflater)
        popupBinding.title.text = title
        popupBinding.title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        return popupBinding
    }

    fun createPopupWindow(context: Context, popupBinding: ListItemPopupWindowBinding): PopupWindow =
        PopupWindow(popupBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            // 8dp of elevation, in pixels, for the popup's shadow.
            elevation = context.resources.displayMetrics.density * 8
        }

    fun show(popupWindow: PopupWindow, anchorView: View) {
        // Opens below the anchor, aligned to its left edge; the system moves it if it wouldn't
        // fit.
        popupWindow.showAsDropDown(anchorView)
    }
}
