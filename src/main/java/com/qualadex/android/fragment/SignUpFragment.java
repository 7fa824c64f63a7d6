/*
 * Sign-up form on the shared account-form base. It adds a first-name field, inflated from nested
 * view stubs, to the email and password fields the base provides. onContinueButtonClick checks
 * every field, showing each error it finds. When all pass, it disables the button and registers
 * the user through UserUtils.registerUser. The reply goes to newAccountCallback with result 202.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.regex.Pattern;

/**
 * Sign-up form (user action 101): name, email and a password of at least 8 characters, the terms
 * of use, and a link to the sign-in form. A new account ends the account flow with result 202.
 */
public class SignUpFragment extends BaseAccountFormFragment {

    /**
     * Letters, spaces, apostrophes, hyphens and periods.
     */
    private static final Pattern FIRST_NAME_PATTERN = Pattern.compile("[\\p{L} .'-]+");

    /**
     * Assigned by setupFirstNameInput, which onViewCreated calls; null before that.
     */
    private TextInputLayout mFirstNameTextInputLayout;
    private TextInputEditText mFirstNameInput;

    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        return withNavigationItemAsset(new SignUpFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupUpArrow();
        setupTitleView(R.string.create_account_screen_main_header_text, R.string.create_free_account);
        setupSubtitleView(R.string.create_account_screen_main_subheader_text);
        // Must run once per view: the stub it inflates is consumed by the first inflate.
        setupFirstNameInput();
        setupEmailInput();
        setupPasswordInput();
        setupContinueButton(R.string.create_account_screen_action_button_text);
        setupThirdPartyLoginButtons();
        setupTermsOfUse();
        setupChangeFlowLabel(R.string.have_an_account);
        setupChangeFlowAction(R.string.log_in, v ->
                onNavigate(100, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_tapped_i_have_account_from_sign_up)));
    }

    @Override
    public void onContinueButtonClick() {
        super.onContinueButtonClick();
        Debug.v();

        // Empty or invalid fields show their error and nothing is sent.
        final String firstName = getFieldText(mFirstNameInput).trim();
        // Starts true and is only ever cleared, so any single failing check blocks the request.
        boolean valid = true;
        // The name was trimmed above, so a name of only spaces counts as empty and shows the
        // required error.
        if (TextUtils.isEmpty(firstName)) {
            setFieldError(mFirstNameTextInputLayout, mErrorFieldRequired);
            valid = false;
        } else if (!FIRST_NAME_PATTERN.matcher(firstName).matches()) {
            setFieldError(mFirstNameTextInputLayout, mErrorFirstNameInvalid);
            valid = false;
        }
        // &= is used instead of &&, so the email and password checks still run after an earlier
        // failure and every invalid field shows its error at once.
        valid &= checkEmailInput();
        valid &= checkPasswordInput();
        if (!valid) {
            return;
        }

        setContinueButtonEnabled(false);

        final UserAsset userAsset = new UserAsset();
        // The trimmed name is sent; email and password go as getFieldText returns them.
        userAsset.setFirstName(firstName);
        userAsset.setEmail(getFieldText(mEmailInput));
        userAsset.setPassword(getFieldText(mPasswordInput));

        UserUtils.registerUser(activityContext, userAsset,
                newAccountCallback("Signed up", 202, R.string.event_sign_up_fail, R.string.ua_message_user_unable_to_register));
    }

    /**
     * Same form field as the email and password ones: an error shows when the field is left empty,
     * and goes away when it gets the focus again.
     */
    private void setupFirstNameInput() {
        // Inflating a ViewStub replaces it in its parent, and a second inflate of the same stub is
        // not possible, hence the once-per-view rule.
        ViewStub firstNameStub = mainView.findViewById(R.id.first_name_holder);
        View view = firstNameStub.inflate();

        TextView label = view.findViewById(R.id.label);
        label.setText(R.string.name);

        mFirstNameTextInputLayout = view.findViewById(R.id.text_input_layout);

        // The inner stub gets its layout just before inflating, so the shared field template hosts
        // the first-name input.
        ViewStub firstNameInputStub = view.findViewById(R.id.text_input);
        firstNameInputStub.setLayoutResource(R.layout.input_first_name);
        // The cast assumes that the root of input_first_name is a TextInputEditText.
        mFirstNameInput = (TextInputEditText) firstNameInputStub.inflate();

        mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus with a blank or whitespace-only name shows the required error; every
            // other focus change goes to setFieldFocused, which also clears that error on refocus.
            if (!hasFocus && TextUtils.isEmpty(getFieldText(mFirstNameInput).trim())) {
                setFieldError(mFirstNameTextInputLayout, mErrorFieldRequired);
            } else {
                setFieldFocused(mFirstNameTextInputLayout, mFirstNameInput, hasFocus);
            }
        });
    }
}
