/*
 * Holds what the app's dialogs share: a context, the inflated layout, a click listener for
 * subclasses, and a dismiss listener that receives a string result. A subclass closes through
 * dismissWithResult, which records the result before dismissing so that onDismiss can pass it on.
 * Any other dismissal passes whatever result was last recorded, or null if none was. show adds the
 * dialog with a commit that tolerates state loss.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;

/**
 * Base of the app's dialogs: keeps the context and the inflated dialog layout, and tells an
 * OnDismissListener the result the dialog was dismissed with (null when it was closed without
 * one).
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Set by a builder before the dialog is shown, and again on every attach.
     */
    protected Context mContext;
    /**
     * Subclasses fill this when they inflate their dialog's view; this class never reads it.
     */
    protected View mDialogLayout;
    protected DialogInterface.OnClickListener mOnClickListener;

    private OnDismissListener mOnDismissListener;
    @Nullable
    private String mResult;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Dismisses the dialog and passes the result to the OnDismissListener.
     */
    public void dismissWithResult(@Nullable String result) {
        Debug.v("result: %s", result);
        // The result must be stored before dismissing, because onDismiss reads it during the
        // dismissal.
        mResult = result;
        dismissAllowingStateLoss();
    }

    /**
     * The listener is told only of a real dismissal, not of the dialog going away while the
     * activity is being recreated.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null && !isStateSaved()) {
            mOnDismissListener.onDismiss(mResult);
        }
    }

    public void setOnClickListener(@Nullable DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Adds the dialog to the activity, unless the activity is finishing.
     */
    public void show(@NonNull FragmentActivity activity) {
        Debug.v();
        if (!activity.isFinishing()) {
            // Committing with state loss lets show run after the activity has saved its state
            // without an IllegalStateException; the added dialog may then be lost if the activity
            // is recreated.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(this, getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public interface OnDismissListener {
        /**
         * @param result the result given to dismissWithResult, or null.
         */
        void onDismiss(@Nullable Object result);
    }
}
