/*
 * Builds the possibility-of-passing dialog from the layout id in its arguments and tells the two
 * layouts apart by content: one with a pop_accept view gets the message texts, any other gets the
 * stats rows. The data and the optional Notification callback live only in fields set by
 * newInstance. Accepting the message closes this dialog and hands the same data to the callback's
 * showStatsDialog.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.viewmodel.PossibilityOfPassingViewModel;

import java.util.Date;

/**
 * Full-screen dialog of the possibility-of-passing widget, built on one of two layouts: the
 * message (terms of the score, or the notice that the calculation has not reached the device) or
 * the stats (the score and what it is based on).
 */
public class PossibilityOfPassingDialog extends DialogFragment {

    /**
     * Key of the layout resource id, read back in onCreateView.
     */
    private static final String ARGS_LAYOUT_ID = "args_layout_id";

    /**
     * The data and the callback cannot go into the arguments, so they are lost when the dialog is
     * recreated; the dialog then closes itself.
     */
    @Nullable
    private PossibilityOfPassingViewModel.Data mData;
    /**
     * May be null; accepting the message then only closes the dialog.
     */
    @Nullable
    private WidgetPossibilityOfPassingFragment.Notification mNotification;

    /**
     * Every layout needs pop_close; the message layout also needs pop_accept, pop_title, pop_body
     * and pop_cancel, the stats layout pop_title, pop_beta, pop_percentage and the four pop_stat
     * rows.
     */
    public static PossibilityOfPassingDialog newInstance(@NonNull PossibilityOfPassingViewModel.Data data,
                                                         @LayoutRes int layoutId,
                                                         @Nullable WidgetPossibilityOfPassingFragment.Notification notification) {
        PossibilityOfPassingDialog dialog = new PossibilityOfPassingDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGS_LAYOUT_ID, layoutId);
        dialog.setArguments(arguments);
        dialog.mData = data;
        dialog.mNotification = notification;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog window is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        if (mData == null) {
            // Recreated without its data.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARGS_LAYOUT_ID), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.v();

        // Wired before the data check, so even a view without data can be closed.
        view.findViewById(R.id.pop_close).setOnClickListener(v -> dismiss());

        // onCreate has already asked for the dismissal; the views stay as inflated.
        if (mData == null) {
            return;
        }
        if (view.findViewById(R.id.pop_accept) != null) {
            setupMessage(view, mData);
        } else {
            setupStats(view, mData);
        }
    }

    private void setupMessage(@NonNull View view, @NonNull PossibilityOfPassingViewModel.Data data) {
        TextView titleView = view.findViewById(R.id.pop_title);
        TextView bodyView = view.findViewById(R.id.pop_body);
        TextView acceptView = view.findViewById(R.id.pop_accept);
        TextView cancelView = view.findViewById(R.id.pop_cancel);

        // The cancel button closes the dialog in both cases.
        cancelView.setText(R.string.pop_message_cancel);
        cancelView.setOnClickListener(v -> dismiss());

        // Any other type gets the terms and the accept button.
        if (data.type == 1) {
            // Nothing to accept yet: the score is calculated by the service and has not been
            // synced to this device.
            titleView.setText(R.string.pop_internet_access_needed_title);
            bodyView.setText(R.string.pop_internet_access_needed_subtitle);
            acceptView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.pop_message_title);
            bodyView.setText(R.string.pop_message_body);
            acceptView.setText(R.string.pop_message_accept);
            acceptView.setVisibility(View.VISIBLE);
            // data is captured here, so the callback gets the object this view was filled from.
            acceptView.setOnClickListener(v -> {
                // Dismissed before the callback runs, so this dialog is closing when the callback
                // acts.
                dismiss();
                if (mNotification != null) {
                    mNotification.showStatsDialog(data);
                }
            });
        }
    }

    private void setupStats(@NonNull View view, @NonNull PossibilityOfPassingViewModel.Data data) {
        ((TextView) view.findViewById(R.id.pop_title)).setText(R.string.possibility_of_passing);
        ((TextView) view.findViewById(R.id.pop_beta)).setText(R.string.beta);
        ((TextView) view.findViewById(R.id.pop_percentage)).setText(data.detailInfo);

        // A null state fills the first three rows with pop_empty_value; the fourth row reads
        // data.percentage and never depends on the state.
        PossibilityOfPassingState state = data.possibilityOfPassingState;
        String emptyValue = getString(R.string.pop_empty_value);

        setStatLine(view, R.id.pop_stat_1, R.string.pop_stats_line_1_title, R.string.pop_stats_line_1_body,
                state == null ? emptyValue : getString(R.string.pop_answered_vs_total, state.getQuestionsAnswered(), state.getQuestionsConsidered()));
        setStatLine(view, R.id.pop_stat_2, R.string.pop_stats_line_2_title, R.string.pop_stats_line_2_body,
                state == null ? emptyValue : getString(R.string.pop_confidence_info, state.getConfidence()));
        // A time of 0 or less counts as never calculated; otherwise the milliseconds become a
        // medium date in the device's date format.
        setStatLine(view, R.id.pop_stat_3, R.string.pop_stats_line_3_title, R.string.pop_stats_line_3_body,
                state == null || state.getCalculatedAt() <= 0 ? emptyValue :
                        getString(R.string.pop_last_adjustment_date, DateFormat.getMediumDateFormat(requireContext()).format(new Date(state.getCalculatedAt()))));
        setStatLine(view, R.id.pop_stat_4, R.string.pop_stats_line_4_title, R.string.pop_stats_line_4_body,
                getString(R.string.pop_segment_percentage_info, data.percentage));
    }

    /**
     * Fills one stat row (an included row with title, body and value).
     */
    private static void setStatLine(@NonNull View view, int rowId, @StringRes int titleResId, @StringRes int bodyResId, @NonNull CharSequence value) {
        // Looking up the children inside the row keeps the four rows apart although they share
        // child ids.
        View row = view.findViewById(rowId);
        ((TextView) row.findViewById(R.id.pop_stat_title)).setText(titleResId);
        ((TextView) row.findViewById(R.id.pop_stat_body)).setText(bodyResId);
        ((TextView) row.findViewById(R.id.pop_stat_value)).setText(value);
    }
}
