/*
 * Gives every bottom sheet a shared frame binding, a result bundle and a single dismiss callback.
 * The binding exists only between onCreateView and onDestroyView, so subclasses must use it in
 * that window, after calling super.onCreateView, or checkNotNull throws IllegalStateException. The
 * callback fires from onDismiss however the sheet closes, including through the close button,
 * which calls dismiss.
 */
package com.qualadex.android.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualadex.android.databinding.FragmentBottomSheetModalBinding

/**
 * Base of the app's bottom sheets. onCreateView builds the sheet's frame
 * ([fragmentBottomSheetModalBinding]: a close button, hidden until a subclass shows it, and the
 * container a subclass inflates its own layout into). A subclass puts what it returns into
 * [result]; the listener set with [setOnDismissWithResultListener] gets that bundle whenever the
 * sheet is dismissed, empty if nothing was put.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var _fragmentBottomSheetModalBinding: FragmentBottomSheetModalBinding? = null

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    protected val fragmentBottomSheetModalBinding: FragmentBottomSheetModalBinding
        get() = checkNotNull(_fragmentBottomSheetModalBinding)

    /**
     * There is one Bundle per fragment instance; because it is a field and not view state, it
     * outlives view recreation.
     */
    protected val result = Bundle()

    /**
     * Only one listener is kept, and setting another replaces it. As a plain field it is not
     * restored when the fragment is recreated, so a recreated sheet reports to no one until a
     * listener is set again.
     */
    private var onDismissWithResultListener: ((Bundle) -> Unit)? = null

    fun setOnDismissWithResultListener(listener: (Bundle) -> Unit) {
        onDismissWithResultListener = listener
    }

    /**
     * Shows the sheet over the activity, unless the activity is finishing.
     */
    fun show(activity: FragmentActivity) {
        if (!activity.isFinishing) {
            // The class's simple name is the fragment tag, so sheets of the same type share one
            // tag.
            show(activity.supportFragmentManager, javaClass.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _fragmentBottomSheetModalBinding = FragmentBottomSheetModalBinding.inflate(inflater, container, false).apply {
            btnClose.setOnClickListener { dismiss() }
        }
        return fragmentBottomSheetModalBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _fragmentBottomSheetModalBinding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissWithResultListener?.invoke(result)
    }
}
