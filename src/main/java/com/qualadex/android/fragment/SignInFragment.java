/*
 * Sign-in form on the shared account-form base. onViewCreated wires the texts, the email and
 * password fields, the third-party buttons, and links to sign-up (101) and reset password (103).
 * onContinueButtonClick checks the fields and starts a session through UserUtils.startSession. The
 * reply goes to the base's newAccountCallback, which gets the log text, result 201, the failure
 * event and the fallback error message.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * Sign-in form (user action 100): email and password, a link to reset the password and one to the
 * sign-up form. A successful sign-in ends the account flow with result 201.
 */
public class SignInFragment extends BaseAccountFormFragment {

    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        return withNavigationItemAsset(new SignInFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupUpArrow();
        setupTitleView(R.string.log_in_screen_main_header_text, R.string.log_in);
        setupSubtitleView(R.string.log_in_screen_main_subheader_text);
        setupEmailInput();
        setupPasswordInput();
        setupContinueButton(R.string.log_in_screen_action_button_text);
        setupThirdPartyLoginButtons();
        setupChangeFlowLabel(R.string.dont_have_an_account);
        setupChangeFlowAction(R.string.create_free_account, v ->
                onNavigate(101, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_tapped_sign_up_from_sign_in)));

        // Opens user action 103, the reset-password form, logging the forgot-password event.
        view.findViewById(R.id.forgot_password).setOnClickListener(v ->
                onNavigate(103, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_clicked_on_forgot_password)));
    }

    @Override
    public void onContinueButtonClick() {
        super.onContinueButtonClick();
        Debug.v();

        // Empty or invalid fields show their error and nothing is sent.
        boolean valid = checkEmailInput();
        // Only an empty password is rejected here; the length rule of sign-up's checkPasswordInput
        // is not applied when signing in.
        if (mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordTextInputLayout, mErrorFieldRequired);
            valid = false;
        }
        if (!valid) {
            return;
        }

        // Disabled before sending, so a second tap cannot start a second session request.
        setContinueButtonEnabled(false);

        // The fields are read into a fresh UserAsset at the moment of sending, so edits made
        // afterwards do not affect this request.
        final UserAsset userAsset = new UserAsset();
        userAsset.setEmail(getFieldText(mEmailInput));
        userAsset.setPassword(getFieldText(mPasswordInput));

        UserUtils.startSession(activityContext, userAsset,
                newAccountCallback("Signed in", 201, R.string.event_failed_to_login, R.string.ua_message_user_unable_to_signin));
    }
}
