/*
 * Builds a single-choice AlertDialog from the option list and checked index stored in the
 * arguments; the base class listener receives the text of the picked option.
 */
package com.qualadex.android.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

/**
 * Lets the user pick one of a list of options (e.g. the sort order of discussions), the current one
 * checked. Picking an option dismisses the dialog with that option's text as the result; closing it
 * otherwise gives no result.
 */
class FilterDialogFragment : BaseDialogFragment() {

    companion object {
        private const val ARGS_OPTIONS = "args_options"
        private const val ARGS_SELECTED_INDEX = "args_selected_index"

        /**
         * @param selectedIndex the index of the checked option, or -1 for none.
         */
        @JvmStatic
        fun newInstance(options: ArrayList<String>, selectedIndex: Int): FilterDialogFragment {
            return FilterDialogFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARGS_OPTIONS, options)
                    putInt(ARGS_SELECTED_INDEX, selectedIndex)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments give an empty list and no checked item, so the dialog shows no choices
        // instead of failing.
        val options = arguments?.getStringArrayList(ARGS_OPTIONS) ?: ArrayList()
        val selectedIndex = arguments?.getInt(ARGS_SELECTED_INDEX, -1) ?: -1

        // which is the tapped row's index into the same list, so options[which] is its text; for
        // example, options [Newest, Oldest] and a tap on the second row give "Oldest".
        return AlertDialog.Builder(mContext)
            .setSingleChoiceItems(options.toTypedArray(), selectedIndex) { _, which ->
                dismissWithResult(options[which])
            }
            .create()
    }
}
