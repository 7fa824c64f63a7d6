/*
 * Shows one grouping's child groupings as swipeable pages with a matching tab strip, and reports
 * tab views to analytics. onCreate reads the grouping id and repository from the arguments and
 * asks the view model to load data. onViewCreated builds the adapter, observes the view model so
 * each delivered result replaces the adapter's tabs, and links the tab strip to the pager with
 * custom tab views. A tab view is reported only while isOpened is true: selecting a tab reports
 * it, and setting isOpened to true reports the tab already selected.
 */
package com.qualadex.android.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.GroupingAsset
import com.qualadex.android.ui.AssetTrayResizableHolderLayout
import com.qualadex.android.viewmodel.AssetTrayTabsViewModel

class AssetTrayFragment : BaseFragment() {

    /**
     * Lateinit and read by the extrasProducer lambda, so the view model must not be touched before
     * onCreate assigns this.
     */
    private lateinit var repository: AssetTrayTabsViewModel.RepositoryImpl
    private var groupingId = 0

    /**
     * Created lazily on first access, with the repository passed to the factory through the
     * creation extras.
     */
    private val assetTrayTabsViewModel: AssetTrayTabsViewModel by viewModels(
        factoryProducer = { AssetTrayTabsViewModel.Factory },
        extrasProducer = { AssetTrayTabsViewModel.creationExtras(repository) }
    )

    private lateinit var assetTrayViewPagerAdapter: AssetTrayViewPagerAdapter
    private lateinit var tabLayout: TabLayout

    /**
     * Must only be set to true after onViewCreated has assigned tabLayout, because the setter
     * reads it.
     */
    var isOpened = false
        set(value) {
            field = value
            if (field) {
                // selectedTabPosition is -1 while no tab is selected, and trackTabViewed ignores
                // that.
                trackTabViewed(tabLayout.selectedTabPosition)
            }
        }

    private fun trackTabViewed(position: Int) {
        Debug.v("Is opened: %s", isOpened)
        // Skips every event while the tray is closed, and skips the -1 position that means no tab
        // is selected.
        if (isOpened && position >= 0) {
            val tabName = assetTrayViewPagerAdapter.getTabTitle(position)
            Debug.v("Tab Name: %s", tabName)
            // Sends this fragment's grouping as parent with the fixed type "Grouping" and the
            // tab's own grouping as asset. For example, grouping 12 with a tab at position 1 whose
            // id is 34 sends parent 12 and asset 34.
            Analytics.trackEvent(
                activityContext,
                getString(R.string.event_viewed_tab_on_asset_tray),
                hashMapOf(
                    getString(R.string.property_tab_name) to tabName,
                    getString(R.string.property_parent_asset_id) to groupingId.toString(),
                    getString(R.string.property_parent_asset_type) to "Grouping",
                    getString(R.string.property_asset_id) to assetTrayViewPagerAdapter.getTabGroupingId(position).toString()
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to a new repository and grouping id 0.
        repository = arguments?.getParcelable("args_asset_tray_tabs_repository") ?: AssetTrayTabsViewModel.RepositoryImpl()
        groupingId = arguments?.getInt("key_id") ?: 0
        // This first access creates the view model with the repository assigned just above.
        // Loading starts before any view exists, and the observer in onViewCreated picks up the
        // result.
        assetTrayTabsViewModel.loadData(activityContext, groupingId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment.
        val view = inflater.inflate(R.layout.fragment_asset_tray, container, false)

        mainView = view

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is built each time the view is created and starts with no tabs. LiveData
        // gives its latest value to a new observer, so a recreated view still gets the loaded
        // tabs.
        assetTrayViewPagerAdapter = AssetTrayViewPagerAdapter(this)

        val data = assetTrayTabsViewModel.data
        data.observe(viewLifecycleOwner) { data ->
            data?.let { assetTrayViewPagerAdapter.tabs = it.tabs }
        }

        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager).apply {
            // Keeps two pages on each side of the current one alive.
            offscreenPageLimit = 2
            adapter = assetTrayViewPagerAdapter
        }

        // Reselecting or unselecting a tab notifies the listener. Selecting a tab bolds it and
        // reports it instead.
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                userTabSelectedNotification?.interacted()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                setTypeFace(tab, Typeface.NORMAL)
                userTabSelectedNotification?.interacted()
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                setTypeFace(tab, Typeface.BOLD)
                trackTabViewed(tab.position)
            }

            fun setTypeFace(tab: TabLayout.Tab, style: Int) {
                tab.customView?.findViewById<TextView?>(R.id.asset_tray_tab_text)?.let {
                    // Creating the face with NORMAL removes its current style, so the requested
                    // style is applied on its own. For example, an unselected bold tab goes back
                    // to normal.
                    it.setTypeface(Typeface.create(it.typeface, Typeface.NORMAL), style)
                }
            }
        }

        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout).apply {
            addOnTabSelectedListener(tabSelectedListener)
        }

        // The mediator runs this for each position whenever it rebuilds the tabs, including after
        // the tabs setter calls notifyDataSetChanged. Titles are parsed as HTML, so markup in
        // names is rendered.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = LayoutInflater.from(activityContext).inflate(R.layout.asset_tray_tab, tab.view, false).apply {
                findViewById<TextView>(R.id.asset_tray_tab_text).text =
                    Html.fromHtml(assetTrayViewPagerAdapter.getTabTitle(position), Html.FROM_HTML_MODE_COMPACT)
                // The badge shows only when assetAssociationDisplayType is "new_content", ignoring
                // case.
                findViewById<View>(R.id.asset_tray_tab_new_content)!!.visibility =
                    if (assetTrayViewPagerAdapter.hasNewContent(position)) View.VISIBLE else View.GONE
            }
        }.attach()
    }

    /**
     * While this is null, reselect and unselect events notify nothing.
     */
    var userTabSelectedNotification: AssetTrayResizableHolderLayout.UserTabSelectedNotification? = null

    class AssetTrayViewPagerAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {

        /**
         * Only assigning a new list refreshes the pager, and through the mediator the tab strip.
         * Changing the list in place sends no notification.
         */
        var tabs = ArrayList<GroupingAsset>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun createFragment(position: Int): Fragment {
            // Each page gets a new AssetTrayTabFragment built from that tab's assets.
            return AssetTrayTabFragment.newInstance(tabs[position].assets)
        }

        override fun getItemCount(): Int {
            return tabs.size
        }

        fun getTabGroupingId(position: Int): Int {
            return tabs[position].id
        }

        fun getTabTitle(position: Int): String? {
            return tabs[position].name
        }

        fun hasNewContent(position: Int): Boolean {
            // A null display type gives false.
            return tabs[position].assetAssociationDisplayType?.lowercase() == "new_content"
        }
    }

    companion object {

        /**
         * Java callers also get a one-argument overload that uses a new default repository.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            groupingId: Int,
            repository: AssetTrayTabsViewModel.RepositoryImpl = AssetTrayTabsViewModel.RepositoryImpl()
        ) = AssetTrayFragment().apply {
            // These keys must match the ones onCreate reads.
            arguments = bundleOf(
                "key_id" to groupingId,
                "args_asset_tray_tabs_repository" to repository
            )
        }
    }
}
