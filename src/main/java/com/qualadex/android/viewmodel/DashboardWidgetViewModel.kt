/*
 * Loads a dashboard's widgets through the shared BaseViewModel flow. A fragment builds the view
 * model with Factory and the extras from creationExtras. It then calls loadData with its
 * arguments, which stores the navigation item on the repository and calls onLoadData. Because this
 * view model has no doWork of its own, BaseViewModel runs RepositoryImpl.getData on the
 * dispatcher, IO by default.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The widgets of one dashboard, in their sort order. The dashboard is the resource of the
 * navigation item the dashboard fragment was opened with.
 */
class DashboardWidgetViewModel(
    override val repository: Repository<ArrayList<DashboardWidgetAsset>>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<ArrayList<DashboardWidgetAsset>>() {

    companion object {
        /**
         * Key under which the repository is passed to the factory through CreationExtras.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            // The initializer reads the repository back from the extras. Created without
            // creationExtras, the lookup gives null and the view model has no repository.
            initializer {
                DashboardWidgetViewModel(this[CREATIONS_EXTRA_REPOSITORY])
            }
        }

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }
    }

    @Parcelize
    class RepositoryImpl : Repository<ArrayList<DashboardWidgetAsset>> {

        /**
         * The dashboard's navigation item; set by loadData and not parcelled.
         */
        @IgnoredOnParcel
        var navigationItemAsset: NavigationItemAsset? = null

        override suspend fun getData(context: Context): ArrayList<DashboardWidgetAsset> {
            // Without a navigation item there is no dashboard, so there are no widgets.
            val dashboardId = navigationItemAsset?.resourceId ?: return arrayListOf()
            Debug.v("dashboardId: %d", dashboardId)
            return AssetHelper.loadDashboardWidgetAssets(context, dashboardId)
        }
    }

    /**
     * Loads the widgets of the dashboard whose navigation item the fragment arguments hold under
     * "key_navigation_item_asset".
     */
    fun loadData(context: Context, arguments: Bundle?) {
        // Fails with a cast error unless the view model was created with a RepositoryImpl.
        val repositoryImpl = repository as RepositoryImpl
        // A missing bundle or key leaves the item null, which getData turns into an empty widget
        // list rather than an error.
        repositoryImpl.navigationItemAsset = arguments?.getParcelable("key_navigation_item_asset")
        onLoadData(context)
    }
}
