/*
 * Holds the binding in a nullable backing field that exists only while the view does. onCreateView
 * inflates the binding with attachToRoot false and also stores its root in the inherited mainView.
 * onDestroyView drops the binding, so a fragment kept on the back stack does not hold on to its
 * old view tree.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * A [BaseFragment] whose view is one view-binding class, built from the binding's static inflate
 * function, e.g. `BaseBindingFragment<FragmentRecyclerViewBinding>(FragmentRecyclerViewBinding::inflate)`.
 */
abstract class BaseBindingFragment<VB : ViewBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BaseFragment() {

    /**
     * Reading binding while this is null makes checkNotNull throw IllegalStateException.
     */
    private var _binding: VB? = null

    /**
     * Set in onCreateView and cleared in onDestroyView, so it may only be read while the view
     * exists; a subclass that overrides onCreateView must call super first.
     */
    val binding: VB
        get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container.
        _binding = bindingInflater(inflater, container, false)
        mainView = binding.root
        return mainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView, so the binding is still readable while the base class
        // tears down.
        _binding = null
    }
}
