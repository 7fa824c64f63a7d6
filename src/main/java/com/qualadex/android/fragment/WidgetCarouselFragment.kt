/*
 * Builds a dashboard widget that shows one horizontally scrolling card carousel per navigation
 * item, each under a tappable header. newInstance packs the assets and a repository into the
 * fragment arguments, and onCreate reads that repository back before the view model is first
 * touched, because the view model's creation extras are built from it. onResume asks the view
 * model to load data. The data observer then clears the container inflated in onCreateView and
 * rebuilds one carousel for each returned navigation item. A header tap either opens the item or
 * shows an upgrade screen, depending on its purchase state.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.adapter.WidgetCarouselCardsAdapter
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.WidgetCarouselViewModel

/**
 * Displays multiple [NavigationItemAsset] items inside a horizontally scrollable carousel.
 * A header is displayed above each carousel.
 */
class WidgetCarouselFragment : WidgetBaseFragment() {

    companion object {
        /**
         * @param repository optional repository
         * @return new instance of WidgetCarouselFragment
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: WidgetCarouselViewModel.RepositoryImpl = WidgetCarouselViewModel.RepositoryImpl()
        ): WidgetCarouselFragment {
            Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.name, dashboardWidgetAsset.navigationGroupId)
            return WidgetCarouselFragment().apply {
                // The base arguments are set first so that the bundle exists for the repository
                // put below; if arguments were still null, the put would be skipped and onCreate
                // would fall back to a default repository.
                WidgetBaseFragment.setArguments(this, navigationItemAsset, dashboardWidgetAsset)
                // The key must match the one read in onCreate.
                arguments?.putParcelable("args_widget_carousel_repository", repository)
            }
        }
    }

    // region Variables: View
    private lateinit var container: ViewGroup
    private lateinit var layoutInflater: LayoutInflater
    // endregion

    // region Variables: Helper
    private val widgetCarouselViewModel: WidgetCarouselViewModel by viewModels(
        factoryProducer = {
            WidgetCarouselViewModel.factory
        },
        extrasProducer = {
            WidgetCarouselViewModel.creationExtras(repository)
        }
    )

    /**
     * Must be assigned before widgetCarouselViewModel is first accessed, since the lazy
     * extrasProducer reads it; onCreate assigns it before registering the observer.
     */
    private lateinit var repository: WidgetCarouselViewModel.RepositoryImpl
    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument yields a fresh default RepositoryImpl, so the view model
        // always receives a repository.
        repository = arguments?.getParcelable<WidgetCarouselViewModel.RepositoryImpl>("args_widget_carousel_repository")
            ?: WidgetCarouselViewModel.RepositoryImpl()

        // Carousel items are inflated with this inflater rather than the one passed to
        // onCreateView, because they are built later from the observer.
        layoutInflater = LayoutInflater.from(activityContext)

        // The callback uses container, which is assigned only in onCreateView, so it relies on
        // data arriving after the view exists.
        widgetCarouselViewModel.data.observe(this) { data ->
            Debug.v("navigation items: %s", data?.navigationItems)
            // Clearing first makes each emission replace the carousels instead of appending
            // duplicates; null data or a null item list leaves the widget empty.
            container.removeAllViews()
            data?.navigationItems?.forEach { navigationItem ->
                setupCarouselItemView(navigationItem)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every child is a carousel item added by setupCarouselItemView, so each has a
        // recycler_view whose adapter is a WidgetCarouselCardsAdapter; the cast depends on that
        // and would throw for any other child.
        container.children.forEach {
            val recyclerView = it.findViewById<RecyclerView>(R.id.recycler_view)
            (recyclerView.adapter as WidgetCarouselCardsAdapter).updateAdapter()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_widget_container, container, false)
        // The inflated root itself is the container that carousel items are added to and that
        // onConfigurationChanged walks.
        this.container = rootView as ViewGroup
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning to the dashboard triggers a fresh emission that
        // rebuilds all carousels.
        widgetCarouselViewModel.loadData(
            activityContext,
            navigationItemAsset,
            dashboardWidgetAsset.navigationGroupId,
            false
        )
    }
    // endregion

    // region Carousel item
    /**
     * Displays the content of the given [navigationItem] as a RecyclerView horizontal carousel.
     */
    private fun setupCarouselItemView(navigationItem: NavigationItemAsset) {
        Debug.v("Carousel Item Name: %s", navigationItem.name)
        // Inflated without attaching so the header can be filled in before addView below.
        val carouselItemView = layoutInflater.inflate(R.layout.fragment_widget_carousel_item, container, false).apply {
            setupHeader(this, navigationItem)
        }
        val recyclerView = carouselItemView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            contentDescription = navigationItem.getName()
            layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
            adapter = WidgetCarouselCardsAdapter(activityContext, navigationItem)
        }
        // A new snap helper is created for each carousel, because a snap helper is attached to a
        // single RecyclerView.
        val snapHelper = StartSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        container.addView(carouselItemView)
    }

    private fun setupHeader(rootView: View, navigationItem: NavigationItemAsset) {
        // The widget name wins unless it is null or empty. For example, a name of "" gives each
        // header its item's own name, while a name of "Featured" makes every carousel header read
        // "Featured".
        val title = dashboardWidgetAsset.name?.let {
            if (it.isEmpty()) {
                navigationItem.name
            } else {
                dashboardWidgetAsset.name
            }
        } ?: navigationItem.name
        rootView.findViewById<TextView>(R.id.title).text = title
        rootView.findViewById<TextView>(R.id.description).apply {
            this.text =
                navigationItem.extraBundle.getString("extra_widget_carousel_description")
            // The description is shown only when the extra is present and non-empty; otherwise it
            // is hidden so that no blank line takes up space.
            visibility = this.text?.let { if (it.isEmpty()) View.GONE else View.VISIBLE } ?: View.GONE
        }
        rootView.findViewById<TextView>(R.id.view_all).apply {
            setText(getViewTextResourceId(navigationItem))
            visibility = View.VISIBLE
        }
        rootView.findViewById<View>(R.id.header).apply {
            contentDescription = activityContext.getString(R.string.section_x, navigationItem.getName())
            setOnClickListener {
                // Free or purchased items open directly, and so does the bookmarks destination
                // regardless of purchase state; everything else goes to the upgrade screen, tagged
                // with the item id.
                if (navigationItem.isPurchaseOrderFree(activityContext) || navigationItem.isPurchaseOrderPremiumPurchased() || navigationItem.getNavigationDestination() == "bookmarks") {
                    FragmentFactory.setFragment(activityContext as Activity, navigationItem)
                } else {
                    FragmentFactory.showUpgradeScreen(activityContext, activityContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, navigationItem.getId()), null)
                }
            }
        }
    }
    // endregion

    // region View Helper
    /**
     * Get the text resource for the view all button based on payment status
     *
     * If the item is premium but not purchased, this will always return 'Unlock'.
     *
     * Otherwise, if the item is a collection, it will return 'View All'.
     *
     * Otherwise, it will return 'View'.
     */
    private fun getViewTextResourceId(navigationItem: NavigationItemAsset): Int {
        // Collection-like destinations get view_all and all others get view, but any item that is
        // neither free nor premium-purchased gets unlock. For example, a purchased "quizzes" item
        // shows view_all, and an unpurchased one shows unlock.
        return when (navigationItem.getNavigationDestination()) {
            "scenario_categories",
            "flashcard_categories",
            "terminology",
            "flashcards",
            "topics",
            "attachments",
            "term_categories",
            "messages",
            "quiz_categories",
            "attachment_categories",
            "quizzes",
            "topic_categories",
            "navigation_group" -> {
                if (navigationItem.isPurchaseOrderFree(activityContext) || navigationItem.isPurchaseOrderPremiumPurchased()) {
                    R.string.view_all
                } else {
                    R.string.unlock
                }
            }

            else -> {
                if (navigationItem.isPurchaseOrderFree(activityContext) || navigationItem.isPurchaseOrderPremiumPurchased()) {
                    R.string.view
                } else {
                    R.string.unlock
                }
            }
        }
    }
    // endregion
}
