/*
 * Shows the user's custom quizzes as rows bound by QuizItemHolder. The list comes in through
 * setItems and ownership through isOwned, and each of them rebinds every row. Each bind reads the
 * quiz at the holder's position, so quizItems must stay in step with what the RecyclerView shows;
 * confirmDelete keeps this by removing the quiz from quizItems before notifyItemRemoved. The
 * options popup combines the actions from QuizUtils with a Delete row that leads to confirmDelete.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.QuizUtils
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.sync.SyncUtils
import com.qualadex.android.viewholder.BaseListItemViewHolder
import com.qualadex.android.viewmodel.CustomQuizViewModel

/**
 * Lists the user's custom quizzes, as the navigation items CustomQuizViewModel builds: name and
 * status text. A tap opens the item's destination (the quiz, or the upgrade screen when the Custom
 * Quizzes feature is not owned). While the feature is owned each row has an options menu with the
 * quiz actions and Delete, which removes the quiz here at once and from the server on the next
 * upload, started right away.
 */
class CustomQuizAdapter(
    private val context: Context
) : RecyclerView.Adapter<CustomQuizAdapter.QuizItemHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * setItems keeps the given list itself, so a removal in confirmDelete also removes the quiz
     * from the caller's list.
     */
    private var quizItems = ArrayList<NavigationItemAsset>()

    /**
     * Whether the user owns the Custom Quizzes feature; rows offer their options menu only then.
     */
    var isOwned = false
        set(value) {
            field = value
            // Every row is rebound because bind decides, row by row, whether the options menu is
            // offered.
            notifyDataSetChanged()
        }

    fun setItems(items: ArrayList<NavigationItemAsset>) {
        quizItems = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = quizItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizItemHolder {
        return QuizItemHolder(ListItemBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: QuizItemHolder, position: Int) {
        holder.bind()
    }

    /**
     * Asks before deleting: the quiz is marked deleted in the database, its row removed, and the
     * user's states uploaded, which sends the deletion to the server.
     */
    private fun confirmDelete(navigationItemAsset: NavigationItemAsset) {
        CustomDialogFragment.Builder(context)
            .setTitle(R.string.categories_delete_quiz_title)
            .setSubTitle(navigationItemAsset.name)
            .setPositiveButton(R.string.categories_delete) { _, _ ->
                AssetHelper.deleteUserQuiz(context, navigationItemAsset.id)
                // The position is looked up by equality when the user confirms, so it matches the
                // list as it is then. A result of -1 means the quiz is no longer listed, and only
                // the database and upload steps run.
                val position = quizItems.indexOf(navigationItemAsset)
                if (position != -1) {
                    quizItems.removeAt(position)
                    notifyItemRemoved(position)
                }
                // The upload runs only when an active user can be loaded; otherwise the deletion
                // is made in the database alone.
                AssetHelper.loadUser(context, UserHelper.getActiveUser(context))?.let { userAsset ->
                    SyncUtils.uploadStates(context, userAsset, false, null)
                }
            }
            .setNegativeButton(R.string.pop_message_cancel, null)
            .create()
            .show()
    }

    inner class QuizItemHolder(binding: ListItemBinding) : BaseListItemViewHolder(binding) {

        override fun bind() {
            // bindingAdapterPosition indexes quizItems directly because this adapter has no header
            // or footer rows.
            val navigationItemAsset = quizItems[bindingAdapterPosition]

            // Every row shows the same default custom quiz icon.
            setIcon(context, Uri.parse(App.getInstance(context).defaultCustomQuizImageAttachmentUrl))
            setTitle(navigationItemAsset.name)
            // The status text comes from the extras CustomQuizViewModel put on the item, and a
            // missing extra gives a null description.
            setDescription(navigationItemAsset.extraBundle.getString(CustomQuizViewModel.EXTRA_CUSTOM_QUIZ_STATUS_TEXT))
            setCount(null)
            setItemClickListener {
                FragmentFactory.setFragment(context as Activity, navigationItemAsset)
            }
            // The menu is offered only while isOwned. The listener receives the tapped view, which
            // becomes the popup's anchor.
            setOptionsMenuClickListener(isOwned) {
                showOptionsPopupWindow(it!!, navigationItemAsset)
            }
        }

        /**
         * The quiz actions QuizUtils offers for a quiz row, followed by Delete.
         */
        private fun showOptionsPopupWindow(anchorView: View, navigationItemAsset: NavigationItemAsset) {
            val popupBinding = inflatePopupWindowBinding(layoutInflater, navigationItemAsset.name)
            val popupWindow = createPopupWindow(context, popupBinding)

            // The quiz status id from the item's extras is passed along with the item, and the
            // trailing lambda closes the popup.
            QuizUtils.setupQuizListPopupWindowItems(
                context,
                popupBinding,
                navigationItemAsset,
                navigationItemAsset.extraBundle.getInt(CustomQuizViewModel.EXTRA_QUIZ_STATUS_ID)
            ) {
                popupWindow.dismiss()
            }

            // Delete is inflated into itemsHolder without attaching it, then added after the
            // QuizUtils items, so it always comes last.
            val deleteItem = layoutInflater.inflate(R.layout.custom_quiz_popup_window_delete_item, popupBinding.itemsHolder, false)
            deleteItem.setOnClickListener {
                // The popup is closed before the confirmation dialog opens.
                popupWindow.dismiss()
                confirmDelete(navigationItemAsset)
            }
            popupBinding.itemsHolder.addView(deleteItem)

            show(popupWindow, anchorView)
        }
    }
}
