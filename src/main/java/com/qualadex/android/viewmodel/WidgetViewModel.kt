/*
 * Loads the navigation items of one group for a dashboard widget. A fragment creates the view
 * model with Factory and creationExtras, then calls loadData with the dashboard's navigation item
 * and a group id, which are stored on RepositoryImpl. onLoadData then has BaseViewModel run
 * getData, which loads the group's items, sets their counts and copies the dashboard name onto
 * each. The class and its repository are open for subclassing.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.Utils
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Navigation items of one navigation group, for the dashboard widgets that show navigation items
 * (tiles, media library) and, through [WidgetCarouselViewModel], the carousels.
 */
open class WidgetViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<WidgetViewModel.Data>() {

    companion object {
        /**
         * Key under which the repository is passed to the factory through CreationExtras.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            // Factory always builds a plain WidgetViewModel. Its repository is whatever
            // RepositoryImpl the extras carry, or null if they carry none.
            initializer {
                WidgetViewModel(this[CREATIONS_EXTRA_REPOSITORY])
            }
        }

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }
    }

    /**
     * The navigation items of the widget's group, in their sort order.
     */
    data class Data(val navigationItems: ArrayList<NavigationItemAsset>)

    /**
     * Only the class is written to a parcel. loadData sets both fields again before every load, so
     * nothing they held is needed after recreation.
     */
    @Parcelize
    open class RepositoryImpl : Repository<Data> {

        /**
         * Set by loadData before each load; not parcelled.
         */
        @IgnoredOnParcel
        var navigationGroupId = 0

        /**
         * The dashboard's navigation item, whose dashboard name is copied onto every loaded item.
         * Set by loadData before each load; not parcelled.
         */
        @IgnoredOnParcel
        lateinit var widgetNavigationItemAsset: NavigationItemAsset

        /**
         * Loads the group's navigation items, leaving out those hidden for tiered users, with their
         * purchased and total asset counts.
         */
        override suspend fun getData(context: Context): Data {
            Debug.v("navigationGroupId: %d", navigationGroupId)

            val navigationItems = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                context,
                navigationGroupId,
                Utils.getHiddenNavItemIdsTieredUsers(context)
            )
            // Each item is changed in place, with one count call and one name copy per item.
            // getData needs loadData to have set widgetNavigationItemAsset first, because reading
            // an unset lateinit property throws.
            for (navigationItem in navigationItems) {
                AssetHelper.setNavItemCounts(context, navigationItem)
                Utils.copyDashboardNameBundleExtra(widgetNavigationItemAsset, navigationItem)
            }
            return Data(navigationItems)
        }
    }

    /**
     * Loads the items of [navigationGroupId] for the dashboard of [navigationItemAsset]; with
     * [forceUpdate] the result is posted even when it equals the current data.
     */
    fun loadData(
        context: Context,
        navigationItemAsset: NavigationItemAsset,
        navigationGroupId: Int,
        forceUpdate: Boolean
    ) {
        // Fails with a cast error unless the view model was created with a RepositoryImpl.
        val repositoryImpl = repository as RepositoryImpl
        // Both fields are set before onLoadData, so the load started next reads this item and
        // group rather than those of an earlier call.
        repositoryImpl.widgetNavigationItemAsset = navigationItemAsset
        repositoryImpl.navigationGroupId = navigationGroupId
        onLoadData(context, forceUpdate)
    }
}
