/*
 * Shared base for account screens that builds email and password fields, a Continue button,
 * third-party login buttons and a terms-of-use line inside mainView, inflating each field from
 * view stubs on demand. Text watchers classify each field as EMPTY, INVALID or VALID as the user
 * types, and the focus handlers turn that state into an error message when a field loses focus.
 * onContinueButtonClick disables the Facebook and Google buttons, and any later text change
 * re-enables them. onNavigate hands the next screen a navigation item whose extra bundle carries
 * the user action and a transition id, which that screen's onCreate reads to set its enter
 * transition. The setup methods read mainView, so they can only run once it has been created.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.transition.TransitionInflater;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomClickableSpan;

public abstract class BaseUserAccountFragment extends BaseFragment {

    /**
     * Extra-bundle key for a transition resource id; onNavigate writes it for the next screen and
     * onCreate reads it, where 0 (key absent) means no enter transition.
     */
    private static final String KEY_ENTER_TRANSITION = "key_enter_transition";

    /**
     * Stays null until setupContinueButton runs; setContinueButtonEnabled checks for that.
     */
    Button mContinueButton;
    /**
     * Assigned only when Facebook login is enabled, so it can still be null after
     * setupThirdPartyLoginButtons.
     */
    View mFacebookButton;
    View mGoogleButton;
    TextInputEditText mEmailInput;
    TextInputEditText mPasswordInput;
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;
    /**
     * Pixel size used as the layout's bottom margin while an error is shown; setFieldFocused
     * resets that margin to 0.
     */
    int mErrorFieldTopMargin;
    TextInputLayout mEmailTextInputLayout;
    TextInputLayout mPasswordTextInputLayout;
    /**
     * Both fields start EMPTY, so a field the user focuses and leaves untouched gets the
     * required-field error when focus moves away.
     */
    InputFieldState mEmailState = InputFieldState.EMPTY;
    InputFieldState mPasswordState = InputFieldState.EMPTY;

    /**
     * Gets the text from AssetHelper.loadProductVar, keyed by the string of pVarName, with the
     * fallback string or null when the fallback id is 0. The result is parsed as compact HTML; a
     * null or empty result leaves the view's current text in place.
     */
    private void setupTextViewWithPvar(@NonNull final TextView textView, @StringRes final int pVarName, @StringRes final int fallbackStringResourceId) {
        String buttonText = AssetHelper.loadProductVar(activityContext,
                                                       getString(pVarName),
                                                       fallbackStringResourceId != 0 ? getString(fallbackStringResourceId) : null);
        if (!TextUtils.isEmpty(buttonText)) {
            textView.setText(Html.fromHtml(buttonText, Html.FROM_HTML_MODE_COMPACT));
        }
    }

    /**
     * Only the third-party buttons are toggled, never the Continue button; the null checks cover
     * screens that never inflated them.
     */
    public void enableAllButtons(boolean enable) {
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(enable);
        }

        if (mGoogleButton != null) {
            mGoogleButton.setEnabled(enable);
        }
    }

    /**
     * Get the value displayed in the specified input field. For the email field, this method
     * calls {@link String#toLowerCase()} and {@link String#trim()} on the value.
     *
     * @param inputText Input field for which to get text.
     * @return Value of input field <code>inputText</code>.
     */
    @NonNull
    public String getFieldText(@NonNull final TextInputEditText inputText) {
        Editable editable = inputText.getText();
        String text = (editable != null) ? editable.toString() : "";
        if (inputText.equals(mEmailInput)) {
            return text.toLowerCase().trim();
        } else {
            return text;
        }
    }

    /**
     * Hides the keyboard using the Continue button, which must already be set up, and disables the
     * third-party buttons until the next text change in either field.
     */
    public void onContinueButtonClick() {
        Utils.hideKeyboard(activityContext, mContinueButton);
        enableAllButtons(false);
    }

    /**
     * Overrides must call super, because the error strings and margin loaded here are used by
     * every later error display.
     */
    @CallSuper
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
        mErrorFieldTopMargin = getResources().getDimensionPixelSize(R.dimen.global_padding_medium);

        // getInt returns 0 when the key was never set, so a screen not reached through onNavigate
        // keeps its default enter transition.
        int resourceId = navigationItemAsset.getExtraBundle().getInt(KEY_ENTER_TRANSITION);
        if (resourceId != 0) {
            setEnterTransition(TransitionInflater.from(activityContext).inflateTransition(resourceId));
        }
    }

    /**
     * On focus loss, EMPTY shows the required error and INVALID shows the email error. Gaining
     * focus, or losing it while VALID, clears the error and margin, and gaining focus also shows
     * the keyboard.
     */
    public void onEmailInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailTextInputLayout, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailTextInputLayout, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailTextInputLayout, mEmailInput, hasFocus);
        }
    }

    public void onNavigate(int action, int currentEnterTransition, int nextEnterTransition, String eventId) {
        // The transition given for this screen is used as its exit transition as the next fragment
        // replaces it.
        setExitTransition(TransitionInflater.from(activityContext).inflateTransition(currentEnterTransition));

        // Builds a new item from this screen's navigation item and adds the action and the next
        // screen's transition to its extras, which the next fragment reads in onCreate.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(activityContext, this.navigationItemAsset);
        navigationItemAsset.getExtraBundle().putInt("key_user_action", action);
        navigationItemAsset.getExtraBundle().putInt(KEY_ENTER_TRANSITION, nextEnterTransition);
        setFragment(navigationItemAsset);

        Analytics.trackEvent(activityContext, eventId);
    }

    public void onPasswordInputFocusChanged(boolean hasFocus) {
        // Same rules as the email field, except that INVALID here means fewer than 8 characters.
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordTextInputLayout, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordTextInputLayout, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordTextInputLayout, mPasswordInput, hasFocus);
        }
    }

    /**
     * Set the enabled state of the Continue button.
     *
     * @param enabled Value for the enabled state of the Continue button.
     */
    public void setContinueButtonEnabled(boolean enabled) {
        if (mContinueButton != null) {
            mContinueButton.setEnabled(enabled);
        }
    }

    public void setEmailInputValue(@NonNull final String email) {
        // Posting the call defers setText to a later pass on the view's thread; the text change
        // then runs the email watcher, so mEmailState and the buttons update as if the user had
        // typed.
        mEmailInput.post(() -> {
            mEmailInput.setText(email);
        });
    }

    /**
     * Set the error text and adjust the bottom margin of the text input layout accordingly.
     *
     * @param textInputLayout The text input layout.
     * @param error The new error text for the text input layout.
     */
    public void setFieldError(@NonNull final TextInputLayout textInputLayout, @NonNull final String error) {
        textInputLayout.setError(error);
        // The extra bottom margin is added only when the layout has no helper text; with helper
        // text the margin stays as it was.
        if (TextUtils.isEmpty(textInputLayout.getHelperText())) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textInputLayout.getLayoutParams();
            layoutParams.bottomMargin = mErrorFieldTopMargin;
        }
    }

    /**
     * Set the focused state of the layout/editor for a input field. This method clears the
     * input layout of any existing errors and adjusts the bottom margin of the layout accordingly.
     * If the layout/editor is being focused on, this method also opens the keyboard if it is
     * currently hidden.
     *
     * @param textInputLayout The input field layout.
     * @param inputEditText The input field editor.
     * @param isFocused <code>true</code> if the layout/editor is being focused; otherwise
     *                  <code>false</code>.
     */
    public void setFieldFocused(@NonNull final TextInputLayout textInputLayout,
                                @NonNull final TextInputEditText inputEditText,
                                boolean isFocused) {
        // Passing null removes the error, and the margin is set to 0 whether or not setFieldError
        // added it.
        textInputLayout.setError(null);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textInputLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;

        if (isFocused) {
            Utils.showKeyboard(activityContext, inputEditText);
        }
    }

    /**
     * Sets the text and click action of the change_flow_action view, which must exist in mainView.
     */
    public void setupChangeFlowAction(@StringRes int actionString, @NonNull View.OnClickListener actionOnClickListener) {
        TextView textView = mainView.findViewById(R.id.change_flow_action);

        textView.setText(actionString);
        textView.setOnClickListener(actionOnClickListener);
    }

    public void setupChangeFlowLabel(@StringRes int labelString) {
        TextView textView = mainView.findViewById(R.id.change_flow_label);

        textView.setText(labelString);
    }

    /**
     * The button's click runs onContinueButtonClick, which subclasses can extend. A fallback id of
     * 0 means a failed lookup leaves the text from the layout.
     */
    public void setupContinueButton(@StringRes final int pVarName) {
        mContinueButton = mainView.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(v -> {
            onContinueButtonClick();
        });

        setupTextViewWithPvar(mContinueButton, pVarName, 0);
    }

    public void setupEmailInput() {
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so this method
        // must run at most once per mainView.
        ViewStub emailStub = mainView.findViewById(R.id.email_holder);
        View view = emailStub.inflate();

        TextView emailLabel = view.findViewById(R.id.label);
        emailLabel.setText(R.string.email_address);

        mEmailTextInputLayout = view.findViewById(R.id.text_input_layout);

        // The holder layout has its own inner stub, and the email input layout is chosen here
        // before inflating, so one holder layout serves both the email and password fields.
        ViewStub emailInputStub = view.findViewById(R.id.text_input);
        emailInputStub.setLayoutResource(R.layout.input_email);
        mEmailInput = (TextInputEditText) emailInputStub.inflate();

        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> {
            onEmailInputFocusChanged(hasFocus);
        });
        mEmailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {}

            @Override
            public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(sequence)) {
                    mEmailState = InputFieldState.EMPTY;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(sequence).matches()) {
                    mEmailState = InputFieldState.INVALID;
                } else {
                    mEmailState = InputFieldState.VALID;
                }

                // Re-enable the buttons in case onContinueButtonClick() disabled them.
                enableAllButtons(true);
            }
        });

        // Prefills the field from the "key_email" extra when it is present and non-empty.
        String email = navigationItemAsset.getExtraBundle().getString("key_email");
        if (!TextUtils.isEmpty(email)) {
            setEmailInputValue(email);
        }
    }

    public void setupPasswordInput() {
        ViewStub passwordStub = mainView.findViewById(R.id.password_holder);
        View view = passwordStub.inflate();

        TextView label = view.findViewById(R.id.label);
        label.setText(R.string.password);

        mPasswordTextInputLayout = view.findViewById(R.id.text_input_layout);
        // Adds the show/hide toggle for the password, using a custom eye icon.
        mPasswordTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        mPasswordTextInputLayout.setEndIconDrawable(R.drawable.ic_eye);

        ViewStub passwordInputStub = view.findViewById(R.id.text_input);
        passwordInputStub.setLayoutResource(R.layout.input_password);
        mPasswordInput = (TextInputEditText) passwordInputStub.inflate();

        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordInputFocusChanged(hasFocus);
        });
        mPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {}

            @Override
            public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                // The earlier state is kept so the code below reacts only when the field first
                // becomes valid.
                InputFieldState previousPasswordState = mPasswordState;
                if (TextUtils.isEmpty(sequence)) {
                    mPasswordState = InputFieldState.EMPTY;
                } else if (sequence.length() < 8) {
                    mPasswordState = InputFieldState.INVALID;
                } else {
                    mPasswordState = InputFieldState.VALID;
                }

                // If the password field has just become valid (at least 8 characters), clear any
                // error text and take back the added error margin.
                if (mPasswordState == InputFieldState.VALID && previousPasswordState != mPasswordState) {
                    // Passing the current focus state shows the keyboard only if the field is
                    // focused. Going from VALID back to INVALID does not show an error until the
                    // field loses focus.
                    setFieldFocused(mPasswordTextInputLayout, mPasswordInput, mPasswordInput.hasFocus());
                }

                // Re-enable the buttons in case onContinueButtonClick() disabled them.
                enableAllButtons(true);
            }
        });
        // Any editor action on the password field, such as the keyboard's done key, acts like a
        // Continue click; returning true consumes the action.
        mPasswordInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            onContinueButtonClick();
            return true;
        });
    }

    public void setupSubtitleView(@StringRes final int pVarName) {
        TextView subtitle = mainView.findViewById(R.id.subtitle);

        setupTextViewWithPvar(subtitle, pVarName, 0);
    }

    public void setupTermsOfUse() {
        Debug.v();

        // Terms of Use section
        String termsAndConditions = getString(R.string.terms_and_conditions);
        String privacyPolicy = getString(R.string.privacy_policy);
        // The pieces are joined with no separator, so any spacing must come from the string
        // resources themselves.
        String fullAgreement = getString(R.string.by_continuing_you_agree_to_the) + termsAndConditions + getString(R.string.and) + privacyPolicy;
        SpannableString spannableString = new SpannableString(fullAgreement);

        // Color and enable the terms and conditions link.
        CustomClickableSpan spanTermsAndConditions =
                new CustomClickableSpan(activityContext, R.color.mastery_blue_500, view -> Utils.openUrlInCustomTabs(activityContext, "https://vendor.example/eula", activityContext.getString(R.string.value_user_account)));
        // The span covers the first occurrence of the terms text. For example, a 25-character
        // prefix and a 20-character term give a span from 25 to 45. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link.
        spannableString.setSpan(spanTermsAndConditions, fullAgreement.indexOf(termsAndConditions), fullAgreement.indexOf(termsAndConditions) + termsAndConditions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Color and enable the privacy policy link.
        CustomClickableSpan spanPrivacyPolicy =
                new CustomClickableSpan(activityContext, R.color.mastery_blue_500, view -> Utils.openUrlInCustomTabs(activityContext, "https://vendor.example/privacy", activityContext.getString(R.string.value_user_account)));
        spannableString.setSpan(spanPrivacyPolicy, fullAgreement.indexOf(privacyPolicy), fullAgreement.indexOf(privacyPolicy) + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set the text in the text view.
        TextView termsOfUse = mainView.findViewById(R.id.terms_of_use);
        // Without LinkMovementMethod, taps on the clickable spans would not reach them.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUse.setText(spannableString);
    }

    public void setupThirdPartyLoginButtons() {
        Debug.v();

        ViewStub buttonStub = mainView.findViewById(R.id.third_party_login_holder);
        buttonStub.inflate();

        // The host activity must be a UserAccountActivity, or this cast throws ClassCastException.
        UserAccountActivity userAccountActivity = (UserAccountActivity) activityContext;
        // The Facebook button is made visible and wired only when the activity enables Facebook
        // login; the Google button below is always wired.
        if (userAccountActivity.isFacebookLoginEnabled()) {
            mFacebookButton = mainView.findViewById(R.id.facebook_button);
            mFacebookButton.setVisibility(View.VISIBLE);
            mFacebookButton.setOnClickListener(v -> {
                ((UserAccountActivity) activityContext).startFacebookLogin();
            });
        }

        mGoogleButton = mainView.findViewById(R.id.google_button);
        mGoogleButton.setOnClickListener(v -> {
            ((UserAccountActivity) activityContext).startGoogleLogin();
        });
    }

    /**
     * This is the only setup method that passes a fallback string, so the title can fall back to a
     * resource when the lookup is empty.
     */
    public void setupTitleView(@StringRes final int pVarName, @StringRes final int fallbackStringResourceId) {
        TextView title = mainView.findViewById(R.id.title);

        setupTextViewWithPvar(title, pVarName, fallbackStringResourceId);
    }

    public void setupUpArrow() {
        View upArrow = mainView.findViewById(R.id.up_arrow);
        upArrow.setOnClickListener(v -> {
            // The up arrow goes through the back-press dispatcher, so it behaves exactly like the
            // system back action, including any registered callbacks.
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        });
    }

    /**
     * Provides an easy way to keep track of what input in a particular edit text field is expected
     * to be.
     *
     * Based on this value, certain state changes may be logically performed.
     */
    public enum InputFieldState {
        /**
         * The input is currently empty.
         */
        EMPTY,

        /**
         * The input is currently invalid.
         */
        INVALID,

        /**
         * The input is currently valid.
         */
        VALID
    }
}
