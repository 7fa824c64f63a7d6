/*
 * Shows one tab's content by embedding a child fragment for each topic asset in the tab. The asset
 * list arrives in the arguments from newInstance and is read in onCreate. onViewCreated first
 * empties the holder of child fragments left from an earlier view, then asks FragmentFactory for
 * one fragment per TopicAsset. Assets of other types get no fragment.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.model.BaseAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.TopicAsset

class AssetTrayTabFragment : BaseFragment() {

    /**
     * Returns the child fragment currently in the holder container, or null once the holder is
     * empty.
     */
    private val assetsHolderFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.assets_holder)

    /**
     * The out projection accepts a list of any BaseAsset subtype.
     */
    private lateinit var assets: ArrayList<out BaseAsset>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument gives an empty list, so no children are added.
        assets = arguments?.getParcelableArrayList(KEY_TAB_ASSETS) ?: ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment.
        val view = inflater.inflate(R.layout.fragment_asset_tray_tab, container, false)

        mainView = view

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clear any fragments already in the holder before adding the current ones.
        var fragment = assetsHolderFragment
        // Each lookup returns one fragment, so each is removed with a synchronous commit before
        // looking up again. A delayed commit would keep returning the same fragment, and the loop
        // would never end.
        while (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
            fragment = assetsHolderFragment
        }
        assets.forEach { asset ->
            if (asset is TopicAsset) {
                // Wraps the topic as a navigation item with destination "topic" and the embedded
                // flag, so FragmentFactory builds a topic screen meant for embedding.
                val navigationItemAsset = NavigationItemAsset().apply {
                    navigationDestination = "topic"
                    resourceId = asset.id
                    extraBundle.putBoolean("key_embedded", true)
                }
                // A null result from the factory is skipped. Adds are committed asynchronously, in
                // list order.
                FragmentFactory.getFragment(activityContext, navigationItemAsset)?.also { fragment ->
                    childFragmentManager.beginTransaction().add(R.id.assets_holder, fragment).commitAllowingStateLoss()
                }
            }
        }
        // Lists every asset id, not only topics. For example, assets 5 and 9 give "[5, 9]".
        view.contentDescription = assets.map { it.id }.toString()
    }

    companion object {

        private const val KEY_TAB_ASSETS = "key_tab_assets"

        fun newInstance(
            assets: ArrayList<out BaseAsset>
        ) = AssetTrayTabFragment().apply {
            // The key is shared with onCreate.
            arguments = Bundle().apply {
                putParcelableArrayList(KEY_TAB_ASSETS, assets)
            }
        }
    }
}
