/*
 * Loads the tabs of an asset tray together with their topics. loadData stores a grouping id on the
 * repository and calls onLoadData. getData then fetches the tabs for that id and fills each tab's
 * assets with the topics of that tab's own id. The factory takes the repository from
 * CreationExtras, which creationExtras(repository) builds.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import com.qualadex.android.AssetHelper
import com.qualadex.android.model.GroupingAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

/**
 * [ViewModel] for the asset tray tabs view.
 */
class AssetTrayTabsViewModel(
        override val repository: Repository<Data>?,
        override val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) :
        BaseViewModel<AssetTrayTabsViewModel.Data>() {

    companion object {
        const val ARGS_REPOSITORY = "args_asset_tray_tabs_repository"
        private val CREATIONS_EXTRA_REPOSITORY = object :
                CreationExtras.Key<RepositoryImpl> {}
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            initializer {
                AssetTrayTabsViewModel(
                        this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }.build()

        /**
         * Return [CreationExtras] containing all the needed arguments when creating a viewModel.
         */
        fun creationExtras(
                repository: RepositoryImpl
        ): CreationExtras = MutableCreationExtras().apply { set(CREATIONS_EXTRA_REPOSITORY, repository) }
    }

    data class Data(
            val tabs: ArrayList<GroupingAsset>
    )

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        /**
         * Not written to the parcel, so it reads 0 after restoration until loadData sets it again.
         */
        @IgnoredOnParcel
        var groupingId = 0

        override suspend fun getData(context: Context): Data {
            // Load main tabs
            val tabs = AssetHelper.loadAssetTrayTabs(context, groupingId)
            // Load subtabs
            for (tab in tabs) {
                // One extra lookup per tab, using the tab's own id; the result overwrites whatever
                // assets the tab already had.
                tab.assets = AssetHelper.loadTopicsForGroupingId(context, tab.id)
            }

            return Data(tabs)
        }
    }

    /**
     * Sets the id before onLoadData so the repository uses it when data is fetched. The cast
     * throws if the repository is null or not a RepositoryImpl.
     */
    fun loadData(context: Context, groupingId: Int) {
        (repository as RepositoryImpl).groupingId = groupingId
        onLoadData(context)
    }
}
