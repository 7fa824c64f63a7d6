/*
 * Shows flashcards as rows, each with the question and whether it was answered correctly, and
 * opens the flashcard screen at the tapped card. Callers fill the list by assigning flashcards.
 * Each FlashcardHolder reads its card from that list. On a click, the holder hands the whole list
 * to FragmentFactory, with a progress meter set to the tapped index.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.ListItemBinding
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ProgressMeterData
import com.qualadex.android.viewholder.BaseListItemViewHolder

class ReviewAdapter(
    private val context: Context,
    private val navigationItemAsset: NavigationItemAsset
) : RecyclerView.Adapter<ReviewAdapter.FlashcardHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Assigning a new list replaces the old one and redraws every row through
     * notifyDataSetChanged. Changing the existing list in place triggers no refresh by itself.
     */
    var flashcards: ArrayList<FlashcardAsset> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = flashcards.size

    override fun onBindViewHolder(holder: FlashcardHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlashcardHolder {
        val binding = ListItemBinding.inflate(layoutInflater, parent, false)
        return FlashcardHolder(binding)
    }

    inner class FlashcardHolder(binding: ListItemBinding) : BaseListItemViewHolder(binding) {

        /**
         * Description, count and options menu are the same for every row, so they are cleared once
         * when the holder is created rather than on each bind.
         */
        init {
            iconStyle = IconStyle.SMALL

            setDescription(null)
            setCount(null)
            setOptionsMenuClickListener(false)
        }

        /**
         * The title depends on questionType. "Highlight" and "Cloze / Dropdown" get text built by
         * Utils, and any other type shows the plain question.
         */
        override fun bind() {
            val position = bindingAdapterPosition
            val flashcardAsset = flashcards[position]

            // Set the question for the row.
            setTitle(
                when (flashcardAsset.questionType) {
                    "Highlight" -> Utils.createHighlightQuestion(flashcardAsset, false)
                    "Cloze / Dropdown" -> Utils.createClozeDropdownAnswers(context, flashcardAsset, false)
                    else -> flashcardAsset.question
                }
            )

            // Display the correct icon if correct, or the incorrect icon otherwise.
            val iconResId = if (flashcardAsset.correct == true) R.drawable.ic_radio_correct else R.drawable.ic_radio_incorrect
            // Only correct == true shows the correct icon; false and null both show the incorrect
            // one.
            setIcon(context, Utils.createResIdUri(context, iconResId))

            setItemClickListener {
                // The meter's total is the size of the whole list, and index is the row captured
                // at bind time. For example, tapping the fourth of 12 rows opens with 12 cards at
                // index 3.
                val progressMeterData = ProgressMeterData(
                    context,
                    flashcards.size,
                    0,
                    0,
                    0,
                    false,
                    FlashcardStatus.getInstance(context).unanswered
                )
                progressMeterData.index = position

                // Open the flashcards with the selected question in view.
                val navigationItemAsset = NavigationItemAsset(context, navigationItemAsset)
                // context is cast to Activity, so the adapter must be built with an Activity
                // context or this click throws ClassCastException.
                FragmentFactory.setFragment(
                    context as Activity,
                    navigationItemAsset,
                    flashcards,
                    progressMeterData
                )
            }
        }
    }
}
