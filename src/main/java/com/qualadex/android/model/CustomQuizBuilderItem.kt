/*
 * A parcelable record of an icon, a label, a count, object ids and selection and filter-override
 * flags, all of them mutable except the exclusivity flag.
 */
package com.qualadex.android.model

import android.net.Uri
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel reading and writing from these constructor properties, so adding
 * a property changes the parcel format.
 */
@Parcelize
data class CustomQuizBuilderItem(
    var iconUri: Uri? = null,
    var label: String = "",
    var count: Int = 0,
    var objectIds: ArrayList<Int?>? = null,
    val isSelectionExclusive: Boolean = false,
    var isSelected: Boolean = false,
    var ignoreReminderFilter: Boolean = false,
    var ignoreCourseFilter: Boolean = false
) : Asset()
