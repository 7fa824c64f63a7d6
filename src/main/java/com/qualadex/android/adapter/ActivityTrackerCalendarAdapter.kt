/*
 * No list of days is kept. dayCount alone sets the item count, and getTimestamp turns a position
 * into a date by counting back from now, so binding, selection and the callback all get the day
 * from the position. Each bind looks up the answered count by the formatted date of that
 * timestamp. select redraws the old and new items and reports the new day. loadPreviousWeek only
 * appends, so existing positions keep their days.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.model.QuestionsAnsweredCountState
import org.apache.commons.lang3.time.DateFormatUtils
import java.util.Calendar

/**
 * Day strip of the activity tracker widget. Position 0 is today and each following position one
 * day earlier; the list starts with one group of [groupSize] days and grows a group at a time into
 * the past. Each item shows the weekday and the day of the month, marks days with answered
 * questions and the selected day, and a tap selects the day.
 */
class ActivityTrackerCalendarAdapter(
    context: Context,
    private val groupSize: Int
) : RecyclerView.Adapter<ActivityTrackerCalendarAdapter.DayViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Uses the main looper, so the posted insertion runs on the UI thread after the current scroll
     * callback returns.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Starts at one group, and each loadPreviousWeek adds groupSize; with groupSize 7 the count
     * goes 7, 14, 21.
     */
    private var dayCount = groupSize
    private var selectedPosition = 0
    /**
     * Empty until updateCalendar runs, so every day first binds with a count of 0, without bold
     * text or the indicator.
     */
    private var questionsAnsweredCounts: Map<String, Int> = emptyMap()
    private var selectionUpdatedCallback: ((Long) -> Unit)? = null
    private var loadingPreviousWeek = false

    /**
     * Called with a timestamp of the selected day whenever the selection changes.
     */
    fun setSelectionUpdatedCallback(callback: (Long) -> Unit) {
        selectionUpdatedCallback = callback
    }

    /**
     * Replaces the answered question counts, keyed by [QuestionsAnsweredCountState.getFormattedDate].
     */
    fun updateCalendar(questionsAnsweredCounts: HashMap<String, Int>) {
        // The map is copied, so later changes to the caller's map do not show until the next
        // updateCalendar.
        this.questionsAnsweredCounts = HashMap(questionsAnsweredCounts)
        notifyDataSetChanged()
    }

    /**
     * Appends the group of days before the oldest one shown. Called from a scroll callback, so the
     * insertion is posted; further calls before it runs are ignored.
     */
    fun loadPreviousWeek() {
        if (loadingPreviousWeek) {
            return
        }
        // Set before posting and cleared inside the post, so several scroll callbacks in one frame
        // add only a single group.
        loadingPreviousWeek = true
        handler.post {
            // New days are inserted at the end; with dayCount 7 and groupSize 7, positions 7 to 13
            // are inserted, the seven days before the oldest one shown.
            val start = dayCount
            dayCount += groupSize
            notifyItemRangeInserted(start, groupSize)
            loadingPreviousWeek = false
        }
    }

    /**
     * Selects today again.
     */
    fun resetCalendar() {
        // Calls the callback with today's timestamp even when today is already selected.
        select(0)
    }

    override fun getItemCount(): Int = dayCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = layoutInflater.inflate(R.layout.item_activity_tracker_day, parent, false)
        // One group fills the width of the list.
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        // parent.width is 0 before layout, and the item then keeps its own width. Otherwise
        // integer division splits the width; 700 px over groupSize 7 gives 100 px per day, and any
        // remainder goes unused.
        if (width > 0) {
            view.layoutParams.width = width / groupSize
        }
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(position)
    }

    private fun select(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
        selectionUpdatedCallback?.invoke(getTimestamp(position))
    }

    /**
     * Now, moved back by the position's number of days.
     */
    private fun getTimestamp(position: Int): Long {
        // Keeps the current time of day, so position 3 is three days ago at this hour, which falls
        // inside that calendar day.
        return Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -position) }.timeInMillis
    }

    inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val dayOfWeekView: TextView = view.findViewById(R.id.day_of_week)
        private val dayView: TextView = view.findViewById(R.id.day)
        private val selectedView: View = view.findViewById(R.id.day_selected)
        private val answeredView: View = view.findViewById(R.id.day_indicator)

        fun bind(position: Int) {
            val timestamp = getTimestamp(position)
            val count = questionsAnsweredCounts[QuestionsAnsweredCountState.getFormattedDate(timestamp)] ?: 0

            dayOfWeekView.text = DateFormatUtils.format(timestamp, "EEE")
            dayView.text = DateFormatUtils.format(timestamp, "d")
            dayView.setTypeface(null, if (count > 0) Typeface.BOLD else Typeface.NORMAL)
            answeredView.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
            selectedView.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
            itemView.isSelected = position == selectedPosition
            itemView.contentDescription = DateFormatUtils.format(timestamp, "EEEE MMMM d")

            itemView.setOnClickListener {
                // The position is read at tap time. NO_POSITION and a tap on the day already
                // selected are both ignored, so the callback does not fire again.
                val adapterPosition = bindingAdapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition != selectedPosition) {
                    select(adapterPosition)
                }
            }
        }
    }
}
