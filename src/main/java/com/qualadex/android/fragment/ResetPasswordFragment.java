/*
 * Reset-password form built on the shared account-form base. onViewCreated wires the up arrow, the
 * email field, the continue button and the link to sign-up. onContinueButtonClick checks the
 * email, disables the button and sends the reset request. The callback re-enables the button and
 * shows a message on success. On failure, the base's onRequestFailed decides whether this form
 * goes on to show an error.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Reset-password form (user action 103): sends a password reset email to the address entered,
 * and links to the sign-up form.
 */
public class ResetPasswordFragment extends BaseAccountFormFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // withNavigationItemAsset puts the item into the new fragment's arguments and returns that
        // fragment.
        return withNavigationItemAsset(new ResetPasswordFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This form has no product vars of its own: its texts come from the layout.
        setupUpArrow();
        setupEmailInput();
        // The button is looked up directly instead of through setupContinueButton, so its text
        // stays as the layout sets it.
        mContinueButton = view.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(v -> onContinueButtonClick());
        setupChangeFlowLabel(R.string.dont_have_an_account);
        // Goes to user action 101, the sign-up form, with the given transitions and an analytics
        // event name.
        setupChangeFlowAction(R.string.create_free_account, v ->
                onNavigate(101, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_tapped_sign_up_from_reset_password)));
    }

    @Override
    public void onContinueButtonClick() {
        // super runs first, so the base's click handling happens before validation, even when the
        // email is rejected below.
        super.onContinueButtonClick();
        Debug.v();

        // An invalid email sends nothing and leaves the button enabled.
        if (!checkEmailInput()) {
            return;
        }

        // Disabled while the request is in flight, so a second tap cannot send a second email.
        setContinueButtonEnabled(false);

        UserUtils.sendResetEmail(activityContext, getFieldText(mEmailInput), new NetworkClient.Callback() {
            @Override
            public void success(@NonNull Response response) {
                Debug.v("Reset email sent");
                // The reply can arrive after the fragment is detached; in that case neither the
                // button nor the activity is touched.
                if (!isAdded()) {
                    return;
                }
                setContinueButtonEnabled(true);
                ((BaseActivity) activityContext).showMessage(R.string.ua_message_email_has_been_sent);
            }

            @Override
            public void failed(@NonNull Response response) {
                // When onRequestFailed returns false, handling ends here without a message. The
                // cast below assumes the host activity is a BaseActivity.
                if (!onRequestFailed(response)) {
                    return;
                }
                // Local validation failures carry a message; a server reply may carry its errors.
                ((BaseActivity) activityContext).showMessage(!TextUtils.isEmpty(response.getMessage())
                        ? response.getMessage()
                        : UserUtils.getErrorMessage(response, getString(R.string.ua_message_user_unable_to_reset_password)));
            }
        });
    }
}
