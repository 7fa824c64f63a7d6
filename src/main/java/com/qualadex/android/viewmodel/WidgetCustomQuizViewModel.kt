/*
 * Supplies a custom-quiz widget with one navigation item asset whose extra bundle flags whether
 * the active user has any non-deleted quizzes and whether the custom quiz feature appears among
 * the purchased features. The Factory builds the view model from a RepositoryImpl handed in
 * through createExtras. loadData copies the caller's asset and group id onto that repository
 * before calling onLoadData from the base class, and getData reads both fields. Neither field is
 * parceled, so after a parcel round trip the group id is back at zero and the asset is unset.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class WidgetCustomQuizViewModel(
    override val repository: Repository<NavigationItemAsset>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<NavigationItemAsset>() {

    @Parcelize
    class RepositoryImpl: Repository<NavigationItemAsset>, Parcelable {

        @IgnoredOnParcel
        var navigationGroupId = 0

        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        // region Repository Methods

        override suspend fun getData(context: Context): NavigationItemAsset? {
            // Any failure becomes null instead of an exception, including an empty group (first()
            // throws) or a navigationItemAsset that was never set.
            return try {
                val assetItem = AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupId, null).first()
                val uri = DatabaseContract.UserQuiz.CONTENT_URI
                val projection = arrayOf("_id")
                val selection = "user_id=? AND deleted=0"
                val selectionArgs = arrayOf(UserHelper.getActiveUser(context).toString())
                // LIMIT 1 rides on the sort clause so at most one row comes back; a count of 1
                // then means the user has at least one quiz.
                val order = "_id LIMIT 1"
                // When the query returns null, EXTRA_HAS_USER_QUIZZES is not put on the bundle at
                // all.
                context.contentResolver.query(uri, projection, selection, selectionArgs, order)?.use { cursor ->
                    assetItem.extraBundle.putBoolean(EXTRA_HAS_USER_QUIZZES, cursor.count == 1)
                }
                val feature = "Custom Quizzes"
                val purchasedFeatures = PurchaseOrderHelper.getInstance(context).purchaseData.purchasedFeatures
                assetItem.extraBundle.putBoolean(EXTRA_IS_PURCHASED, purchasedFeatures.contains(feature))
                Utils.copyDashboardNameBundleExtra(navigationItemAsset, assetItem)
                return assetItem
            } catch (ex: Exception) {
                null
            }
        }

        // endregion
    }

    companion object {

        // region Creation Methods

        const val ARGS_REPOSITORY = "args_widget_custom_quiz_repository"

        @JvmField
        val EXTRA_HAS_USER_QUIZZES = "extra_has_user_quizzes"

        val Factory: ViewModelProvider.Factory

        fun createExtras(repository: RepositoryImpl) : CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }

        @JvmField
        val EXTRA_IS_PURCHASED = "extra_is_purchased"

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        init {
            Factory = viewModelFactory {
                initializer {
                    // Yields null when the extras lack the key, and the view model then holds no
                    // repository.
                    val repository = this[CREATIONS_EXTRA_REPOSITORY]
                    WidgetCustomQuizViewModel(repository)
                }
            }
        }

        // endregion
    }

    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset, navigationGroupId: Int) {
        // The cast does not admit null, so this throws if the factory was given no RepositoryImpl.
        val repositoryImpl = repository as RepositoryImpl
        repositoryImpl.navigationItemAsset = navigationItemAsset
        repositoryImpl.navigationGroupId = navigationGroupId
        // Both fields are set before loading starts because getData reads them.
        onLoadData(context)
    }

}
