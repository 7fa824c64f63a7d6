/*
 * Shows a message in an AlertDialog built from a custom layout and blocks the screen until cancel
 * is called. newInstance makes the fragment uncancelable, so the back key does nothing, and
 * onCreateDialog also turns off closing by a touch outside. cancel reaches the main thread through
 * a Handler bound to the main looper, so callers on any thread use the same path.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A blocking progress dialog with a message, shown while the app waits for work to finish; it
 * cannot be cancelled by the user, only by {@link #cancel()}.
 */
public class LoadingDialogFragment extends BaseDialogFragment {

    private static final String ARGS_MESSAGE = "args_message";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static LoadingDialogFragment newInstance(@Nullable String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);

        TextView messageView = mDialogLayout.findViewById(R.id.message);
        messageView.setText(requireArguments().getString(ARGS_MESSAGE));

        Dialog dialog = new AlertDialog.Builder(mContext)
                .setView(mDialogLayout)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows the dialog over the activity of the context, which must be a FragmentActivity.
     */
    public void show(@NonNull Context context) {
        // The cast throws ClassCastException for any other context, such as an application
        // context.
        mContext = context;
        show((FragmentActivity) context);
    }

    /**
     * Dismisses the dialog; may be called from any thread. The dismissal runs on the main thread
     * after the pending show, and does nothing when the dialog was never shown.
     */
    public void cancel() {
        Debug.v();
        mHandler.post(() -> {
            // A second cancel after the dialog is gone also finds isAdded false and does nothing.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        });
    }
}
