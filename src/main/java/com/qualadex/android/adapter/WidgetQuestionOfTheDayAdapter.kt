/*
 * Shows question-of-the-day cards in which the first card is wide and shows the question, and
 * later cards are narrow and show only day and date. Data arrives through updateData, and each
 * QotdViewHolder styles itself by whether its position is 0. Paid status is read once at
 * construction. It decides both the lock icon on later cards and whether tapping them opens the
 * question or the upgrade screen. Opening a question also records an analytics event.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewholder.ViewHolderBinder
import com.qualadex.android.viewmodel.WidgetQuestionOfTheDayViewModel

class WidgetQuestionOfTheDayAdapter(
    private val context: Context,
    private val dashboardWidgetAsset: DashboardWidgetAsset
) : RecyclerView.Adapter<WidgetQuestionOfTheDayAdapter.QotdViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * Null until updateData is first called. getItemCount treats that as zero rows, and bind
     * returns early.
     */
    private var qotdDataList: ArrayList<WidgetQuestionOfTheDayViewModel.QotdData>? = null

    // True only if the active user is a paid user.
    private val isPaidUser: Boolean
    /**
     * Computed once in init. firstItemWidth is 85% of the screen width, e.g. 1080 px gives 918.
     * otherItemWidth comes from a dimension resource.
     */
    private val firstItemWidth: Int
    private val otherItemWidth: Int

    init {
        val userId = UserHelper.getActiveUser(context)
        val user = AssetHelper.loadUser(context, userId)
        // A missing user counts as not paid. The value is not reread, so a change of user or plan
        // only shows in a newly built adapter.
        isPaidUser = user?.isPaid ?: false

        val displayMetrics = context.resources.displayMetrics
        firstItemWidth = (displayMetrics.widthPixels * 0.85).toInt()
        otherItemWidth = context.resources.getDimensionPixelSize(R.dimen.dashboard_widget_qotd_card_width)
    }

    override fun getItemCount(): Int {
        return qotdDataList?.size ?: 0
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every card.
     */
    fun updateData(qotdDataList: ArrayList<WidgetQuestionOfTheDayViewModel.QotdData>) {
        this.qotdDataList = qotdDataList

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: QotdViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QotdViewHolder {
        val view = layoutInflater.inflate(R.layout.question_of_the_day_card, parent, false)
        return QotdViewHolder(view)
    }

    inner class QotdViewHolder(view: View) : RecyclerView.ViewHolder(view), ViewHolderBinder {

        private val question: TextView = view.findViewById(R.id.question)
        private val statusIcon: ImageView = view.findViewById(R.id.status_icon)
        private val day: TextView = view.findViewById(R.id.day)
        private val date: TextView = view.findViewById(R.id.date)

        override fun bind() {
            val position = bindingAdapterPosition
            val qotdData = qotdDataList?.get(position) ?: return
            val flashcardAsset = qotdData.flashcardAsset
            val calendar = qotdData.calendar

            // Holders are recycled, so each branch sets visibility, width, bias, drawable and both
            // day and date texts. This way a holder reused at another position shows no leftover
            // state. The question text is only set for card 0 and is hidden elsewhere.
            if (position == 0) {
                question.text = Html.fromHtml(flashcardAsset.question, Html.FROM_HTML_MODE_COMPACT)
                question.visibility = View.VISIBLE
                itemView.layoutParams.width = firstItemWidth
                (day.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = 0f
                day.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                day.text = qotdData.dayAndDate
                date.text = null
            } else {
                question.visibility = View.GONE
                itemView.layoutParams.width = otherItemWidth
                (day.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = 0.5f
                // Passing 0 clears any drawable, so paid users see no lock.
                day.setCompoundDrawablesRelativeWithIntrinsicBounds(if (!isPaidUser) R.drawable.ic_lock_rounded else 0, 0, 0, 0)
                day.text = qotdData.day
                date.text = qotdData.date
            }

            // Selected whenever the card has been answered, whether right or wrong, because
            // correct is non-null in both cases.
            statusIcon.isSelected = (flashcardAsset.correct != null)

            itemView.setOnClickListener {
                // Uses the position captured when bind ran. The first card opens for everyone,
                // while later cards send non-paid users to the upgrade screen with the widget id.
                if (position != 0 && !isPaidUser) {
                    FragmentFactory.showUpgradeScreen(
                        context,
                        context.getString(R.string.property_upgrade_screen_source_qotd_widget),
                        dashboardWidgetAsset.id.toString()
                    )
                } else {
                    // Open the selected question.
                    val navigationItemAsset = NavigationItemAsset().apply {
                        navigationDestination = "qotd"
                        resourceId = flashcardAsset.id
                        extraBundle.putInt(
                            "extra_flashcard_category_id",
                            flashcardAsset.categoryId
                        )
                    }
                    // The question screen gets a list holding only this one card.
                    val flashcards = arrayListOf(flashcardAsset)

                    // Requires an Activity context, or the cast throws ClassCastException.
                    FragmentFactory.setFragment(context as Activity, navigationItemAsset, flashcards)

                    // Track event
                    val attributes = HashMap<String, String>().apply {
                        put(context.getString(R.string.property_state), if (flashcardAsset.correct != null) context.getString(R.string.value_answered) else context.getString(R.string.value_unanswered))
                        put(context.getString(R.string.property_date), Utils.formatCalendarAsISO8601(calendar, true, true))
                        put(context.getString(R.string.property_dashboard_id), navigationItemAsset.resourceId.toString())
                        put(context.getString(R.string.property_widget_title), dashboardWidgetAsset.name)
                        put(context.getString(R.string.property_asset_id), flashcardAsset.id.toString())
                    }
                    Analytics.trackEvent(context, context.getString(R.string.event_selected_qotd_widget), attributes)
                }
            }
        }
    }
}
