/*
 * A data class holding a single choice among five question filters, starting at UNANSWERED;
 * equality and copy compare and copy that one choice.
 */
package com.qualadex.android.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The filter chosen in the header of a question category list: which questions the counts show
 * and a tapped category starts. Parcelable so the list keeps it across recreation.
 */
@Parcelize
data class FilterState(
    var filter: Filter = Filter.UNANSWERED
) : Parcelable {

    enum class Filter {
        UNANSWERED,
        DO_NOT_KNOW,
        SOMEWHAT_KNOW,
        KNOW,
        STARRED
    }
}
