/*
 * Base fragment that, in onCreate, stores the host activity as a Context, a main-looper Handler
 * and the navigation item read from its arguments. The lateinit fields are unset until then, so
 * anything that reads them, including the toolbarTitle setter, must run after super.onCreate.
 * Toolbar calls are forwarded to the host BaseActivity, and setFragment hands navigation to
 * FragmentFactory.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.activity.HomeWidgetActivity
import com.qualadex.android.model.NavigationItemAsset

abstract class BaseFragment : Fragment(), View.OnClickListener {

    companion object {
        const val KEY_ID = "key_id"
    }

    lateinit var activityContext: Context
    lateinit var handler: Handler
    lateinit var mainView: View
    lateinit var navigationItemAsset: NavigationItemAsset

    open var toolbarTitle: String? = null
        set(value) {
            field = value
            val isHomeActivity = activityContext is HomeWidgetActivity
            Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, value)
            if (!isHomeActivity) {
                (activityContext as BaseActivity).setToolbarTitle(value)
            }
        }

    fun hideToolbar(hide: Boolean) {
        (activityContext as BaseActivity).hideToolbar(hide)
    }

    /**
     * Empty default, so subclasses override only when they handle clicks.
     */
    override fun onClick(v: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Debug.v()

        activityContext = requireActivity()
        handler = Handler(Looper.getMainLooper())
        // Subclass newInstance methods write this key; a missing item falls back to an empty
        // NavigationItemAsset instead of null.
        navigationItemAsset = arguments?.getParcelable("key_navigation_item_asset") ?: NavigationItemAsset()

        Debug.v("navigationItem: %s", navigationItemAsset)
    }

    override fun onResume() {
        super.onResume()

        Debug.v()

        // Runs on every resume, so the toolbar is shown again even if it was hidden before.
        hideToolbar(false)
    }

    fun setFragment(navigationItemAsset: NavigationItemAsset) {
        Debug.v()

        FragmentFactory.setFragment(activityContext as Activity, navigationItemAsset)
    }
}
