/*
 * Builds the list behind a question-of-the-day widget: the flashcards dated on the current day and
 * the six days before it, newest first. RepositoryImpl queries the content provider for that
 * seven-day window and drops rows that have no date or no question. It strips images, math and
 * tables from the question HTML and clears an answer state recorded before the question's day.
 * Each kept row becomes a QotdData pairing the flashcard with its start-of-day calendar, whose
 * properties format that calendar in UTC for display. The Factory expects the repository to arrive
 * through creationExtras.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.Utils
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.QuestionOfTheDayAsset
import com.qualadex.android.provider.DatabaseContract
import java.util.Calendar
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize
import org.apache.commons.lang3.time.DateFormatUtils

class WidgetQuestionOfTheDayViewModel(
    override val repository: Repository<ArrayList<QotdData>>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<ArrayList<WidgetQuestionOfTheDayViewModel.QotdData>>() {

    data class QotdData(
        val flashcardAsset: FlashcardAsset,
        val calendar: Calendar) {

        // region Internal Methods

        private fun formatCalendar(pattern: String) : String {
            // Formats in UTC whatever the device zone is, so the label shows the calendar's UTC
            // day; EEEE gives the full weekday name and MMM the short month name.
            return DateFormatUtils.format(calendar, pattern, TimeZone.getTimeZone("UTC"))
        }

        // endregion

        // region Property Methods

        val date: String
            get() = formatCalendar("MMM dd")

        val day: String
            get() = formatCalendar("EEEE")

        val dayAndDate: String
            get() = formatCalendar("EEEE, MMM dd")

        // endregion
    }

    @Parcelize
    class RepositoryImpl: Repository<ArrayList<QotdData>>, Parcelable {

        // region Repository Methods

        override suspend fun getData(context: Context): ArrayList<QotdData>? {
            // Stays empty, not null, when the query returns null or no rows.
            val response = ArrayList<QotdData>()
            val contentResolver = context.contentResolver

            // Get the last 7 days of questions
            val whereArgs = arrayOfNulls<String?>(2)
            val cal = Utils.getQuestionOfTheDayCalendar(true)
            whereArgs[1] = Utils.formatCalendarAsISO8601(cal, true, true) // Current date
            // The same calendar is moved back only after the end bound has been formatted, so this
            // order matters. BETWEEN is inclusive: if the current day is 10, the start is 4, and
            // days 4 through 10 make seven days.
            cal.add(Calendar.DAY_OF_MONTH, -6)
            whereArgs[0] = Utils.formatCalendarAsISO8601(cal, true, true) // 6 days ago
            contentResolver.query(
                DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS,
                QuestionOfTheDayAsset.PROJECTION_FLASHCARD,
                "date BETWEEN ? AND ?",
                whereArgs,
                "question_of_the_days.date DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Both assets are built from the same joined row; only the date is taken from
                    // the question-of-the-day asset.
                    val flashcardAsset = FlashcardAsset(cursor)
                    val qotdAsset = QuestionOfTheDayAsset(cursor)

                    // Get the date from the record
                    val calDate = Utils.parseISO8601StringAsCalendar(qotdAsset.date, true)
                    if (calDate == null) // Skip records without dates
                        continue
                    if (TextUtils.isEmpty(flashcardAsset.question)) // Skip records without questions
                        continue

                    // Set calendar to the start of day
                    Utils.setQuestionOfTheDayCalendarToStartOfDay(calDate)

                    // Remove image, math and table elements from the question html and save back onto the asset
                    val doc = Utils.createJsoupDocument(flashcardAsset.question)
                    for (el in doc.select("img")) el.remove()
                    for (el in doc.select("math")) el.remove()
                    for (el in doc.select("table")) el.remove()
                    // The trimmed HTML replaces the question on the asset, so the list carries
                    // none of the removed elements.
                    flashcardAsset.question = doc.toString()

                    // Clear the answer state if it was recorded before this question's day
                    val columnIndex = cursor.getColumnIndex("mobile_created_at")
                    // A missing column (-1) leaves the answer state as loaded. A timestamp earlier
                    // than the start of this question's day predates it, so correct is reset to
                    // null.
                    if (columnIndex != -1 && cursor.getLong(columnIndex) < calDate.timeInMillis) {
                        flashcardAsset.correct = null
                    }

                    // Add to the list
                    response.add(QotdData(flashcardAsset, calDate))
                }
            }
            return response
        }

        // endregion
    }

    companion object {

        // region Creation Methods

        @JvmStatic
        val Factory: ViewModelProvider.Factory

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        init {
            Factory = viewModelFactory {
                initializer {
                    // Null if the extras lack the key; the view model then has no repository.
                    val repository = this[CREATIONS_EXTRA_REPOSITORY]
                    WidgetQuestionOfTheDayViewModel(repository)
                }
            }
        }

        /**
         * Pairs with Factory: the repository stored here is what the initializer reads back.
         */
        @JvmStatic
        fun creationExtras(repository: RepositoryImpl) : CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }

        // endregion
    }

}
