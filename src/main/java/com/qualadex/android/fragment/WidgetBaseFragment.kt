/*
 * Serves as a base for dashboard widget fragments. onCreate reads the widget asset from the
 * arguments, or uses an empty asset when none was set. setupView then labels mainView and shows or
 * hides the widget title. The companion setArguments packs the navigation item and widget asset
 * under their keys, and must be called before the fragment is created.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

abstract class WidgetBaseFragment : BaseFragment() {

    lateinit var dashboardWidgetAsset: DashboardWidgetAsset

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without arguments still gets a default asset, so later reads never
        // hit an uninitialized lateinit.
        dashboardWidgetAsset = arguments?.getParcelable<DashboardWidgetAsset>(ARGS_DASHBOARD_WIDGET) ?: DashboardWidgetAsset()
    }

    open fun setupView() {
        Debug.v("widgetType: %s", dashboardWidgetAsset.getWidgetType())
        // Label the main view with the widget id and name
        mainView.contentDescription =
            dashboardWidgetAsset.getId().toString() + "(" + (dashboardWidgetAsset.getName() ?: "") + ")"
        val titleTextView = mainView.findViewById<TextView>(R.id.title)
        // Layouts without an R.id.title view skip title handling.
        if (titleTextView != null) {
            titleTextView.text = dashboardWidgetAsset.getName()
            val title: String? = dashboardWidgetAsset.getName()
            // The title is hidden when the name is null or empty.
            titleTextView.visibility = if (!title.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {

        const val ARGS_DASHBOARD_WIDGET = "args_dashboard_widget"

        @JvmStatic
        fun setArguments(
            fragment: WidgetBaseFragment,
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset
        ) {
            val bundle = Bundle()
            bundle.putParcelable("key_navigation_item_asset", navigationItemAsset)
            bundle.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset)
            // This replaces any arguments bundle already set on the fragment.
            fragment.setArguments(bundle)
        }
    }
}
