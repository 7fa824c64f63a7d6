/*
 * Shared helpers for the account forms. Before sending, a subclass calls checkEmailInput and
 * checkPasswordInput, which turn the inherited field states into errors on the input layouts. It
 * then passes newAccountCallback to NetworkClient. On success the callback ends the flow through
 * the UserAccountActivity. On failure it first calls onRequestFailed, and only if the fragment is
 * still attached does it track the event, turn the buttons back on and show a message.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qualadex.android.Debug;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * The account forms that send what was entered to the server (sign-in, sign-up, password reset
 * and update): the checks of their email and password fields before sending, and what a failed
 * request shows.
 */
public abstract class BaseAccountFormFragment extends BaseUserAccountFragment {

    /**
     * Gives the fragment its navigation item as argument.
     */
    @NonNull
    static <T extends BaseAccountFormFragment> T withNavigationItemAsset(@NonNull T fragment, @NonNull NavigationItemAsset navigationItemAsset) {
        // Stores the item under "key_navigation_item_asset". Returning the same typed fragment
        // lets a subclass factory chain it with new.
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the error of an empty or invalid email field.
     *
     * @return true when the email is valid.
     */
    boolean checkEmailInput() {
        // Any state other than VALID fails the check. EMPTY gets the required-field error, and
        // every other state gets the invalid-email error.
        if (mEmailState != InputFieldState.VALID) {
            setFieldError(mEmailTextInputLayout, mEmailState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorEmailInvalid);
            return false;
        }
        return true;
    }

    /**
     * Shows the error of an empty password field or of one shorter than 8 characters.
     *
     * @return true when the password is valid.
     */
    boolean checkPasswordInput() {
        // Same mapping as for the email: EMPTY gets the required-field error, and any other
        // non-VALID state gets the invalid-password error.
        if (mPasswordState != InputFieldState.VALID) {
            setFieldError(mPasswordTextInputLayout, mPasswordState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorPasswordInvalid);
            return false;
        }
        return true;
    }

    /**
     * Callback of a sign-in or sign-up: success ends the account flow with the result code; a
     * failure is tracked, turns the buttons back on and shows the server's message, or else the
     * fallback message.
     */
    @NonNull
    NetworkClient.Callback newAccountCallback(@NonNull final String successLog, final int resultCode,
                                              @StringRes final int failedEvent, @StringRes final int fallbackMessage) {
        // The anonymous callback captures the four arguments, so one helper serves both sign-in
        // and sign-up with their own log, result code, event and message.
        return new NetworkClient.Callback() {
            @Override
            public void success(@NonNull Response response) {
                // The host is cast to UserAccountActivity, so this callback only works in forms
                // shown inside that activity.
                Debug.v(successLog);
                ((UserAccountActivity) activityContext).finishWithResult(resultCode);
            }

            @Override
            public void failed(@NonNull Response response) {
                // Returning here when the fragment is detached also skips getString, which would
                // throw once the fragment has no context.
                if (!onRequestFailed(response)) {
                    return;
                }
                // The event name is the text of the failedEvent string resource.
                Analytics.trackEvent(activityContext, getString(failedEvent));
                // Turns every button back on, beyond the Continue button that onRequestFailed
                // already re-enabled.
                enableAllButtons(true);
                showResponseMessage(response, fallbackMessage);
            }
        };
    }

    /**
     * Logs a failed request and, while the fragment is still attached, turns the Continue button
     * back on.
     *
     * @return false when the fragment is no longer attached, and nothing more may be shown.
     */
    boolean onRequestFailed(@NonNull Response response) {
        Debug.v("response: %s", response);
        // isAdded is false once the fragment has left its activity, for example when the user
        // navigated away while the request ran.
        if (!isAdded()) {
            return false;
        }
        setContinueButtonEnabled(true);
        return true;
    }

    /**
     * Shows the message of the response, or else the fallback message.
     */
    void showResponseMessage(@NonNull Response response, @StringRes int fallbackMessage) {
        ((BaseActivity) activityContext).showMessage(!TextUtils.isEmpty(response.getMessage())
                ? response.getMessage()
                : getString(fallbackMessage));
    }
}
