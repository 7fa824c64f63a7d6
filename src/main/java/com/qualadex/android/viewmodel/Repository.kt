package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable

/**
 * Source of a view model's data. [BaseViewModel] calls [getData] on its dispatcher when the view
 * model has no doWork of its own. Implementations are Parcelable so that fragments can keep them in
 * their arguments and hand them to the view model factory again after recreation.
 */
interface Repository<T> : Parcelable {

    /**
     * Loads the data, or returns null when there is nothing to show.
     */
    suspend fun getData(context: Context): T?
}
