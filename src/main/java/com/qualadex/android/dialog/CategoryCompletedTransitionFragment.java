/*
 * Builds an AlertDialog from a custom layout that shows the category name passed at creation, with
 * a Continue button that dismisses with a null result. The window background is made transparent
 * so that only the custom layout's own background shows, not the alert's default frame. The base
 * class forwards the dismissal to the caller's listener.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Shown when the last question of a subcategory has been answered and the whole category is
 * complete: it names the completed category and closes with Continue (or the back key), after
 * which the caller moves on (its OnDismissListener).
 */
public class CategoryCompletedTransitionFragment extends BaseDialogFragment {

    private static final String ARGS_CATEGORY_NAME = "args_category_name";

    public static CategoryCompletedTransitionFragment newInstance(@Nullable String categoryName) {
        final CategoryCompletedTransitionFragment fragment = new CategoryCompletedTransitionFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String categoryName = requireArguments().getString(ARGS_CATEGORY_NAME);
        Debug.v("categoryName: %s", categoryName);

        // The layout is inflated with a null parent because the dialog view has none yet. mContext
        // is already set here, since onAttach runs before onCreateDialog.
        mDialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_category_completed_transition, null);
        final TextView categoryNameView = mDialogLayout.findViewById(R.id.category_name);
        categoryNameView.setText(categoryName);
        // Continue and the back key both end with a null result, so the listener cannot tell them
        // apart.
        mDialogLayout.findViewById(R.id.btn_continue).setOnClickListener(v -> dismissWithResult(null));

        final Dialog dialog = new AlertDialog.Builder(mContext)
                .setView(mDialogLayout)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
