/*
 * A base ViewModel that loads one value of type T off the main thread and publishes it through the
 * data LiveData. loadData hands off to onLoadData. That cancels any load still running, then
 * launches a new one on dispatcher in viewModelScope. The new load takes doWork's result, or the
 * repository's when doWork returns null. stopLoad cancels the running load and forgets it.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class BaseViewModel<T : Any>(
    open val repository: Repository<T>? = null,
    open val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    private var currentJob: Job? = null

    val data = MutableLiveData<T>()

    /**
     * Call this in order to get your data
     */
    @JvmOverloads
    fun loadData(context: Context, forceUpdate: Boolean = false) {
        onLoadData(context, forceUpdate)
    }

    /**
     * Same as [loadData], but bypasses [viewModelScope] and [dispatcher] for testing.
     */
    @Deprecated(
        message = "Use BaseViewModelTest#dispatcher with MockK for tests"
    )
    @VisibleForTesting
    fun loadDataForTest(context: Context): T? {
        return doWork(context)
    }

    fun onLoadData(context: Context, forceUpdate: Boolean = false) {
        currentJob?.cancel()
        currentJob = viewModelScope.launch(dispatcher) {
            // doWork returns null by default, so the repository is used unless a subclass
            // overrides doWork.
            val result: T? = doWork(context) ?: repository?.getData(context)

            // A load cancelled by a later onLoadData or by stopLoad does not post its result over
            // the newer one.
            if (isActive) {
                // The check uses T's equals, so an equal result is skipped unless forceUpdate is
                // set.
                if (forceUpdate || result != data.value) {
                    data.postValue(result)
                }
            }
        }
    }

    fun stopLoad() {
        currentJob?.cancel()
        currentJob = null
    }

    @Deprecated(
        message = "Kotlin subclasses should implement Repository"
    )
    open fun doWork(context: Context): T? {
        return null
    }
}
