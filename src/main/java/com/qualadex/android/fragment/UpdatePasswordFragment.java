/*
 * Changes the signed-in user's password in two chained server calls. onContinueButtonClick
 * validates the field, loads the active user's asset, disables the continue button and calls
 * UserUtils.changePassword; only its success starts UserUtils.updatePassword with the typed
 * password. Either call's failure goes through showFailure. Success of the second call clears the
 * field, re-enables the button and shows a confirmation.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Update-password form (user action 104) for the signed-in user: a new password of at least 8
 * characters. The server first issues a reset token for the user, then takes the new password
 * with it and returns a new authentication token.
 */
public class UpdatePasswordFragment extends BaseAccountFormFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        return withNavigationItemAsset(new UpdatePasswordFragment(), navigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_update_password, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupUpArrow();
        setupTitleView(R.string.update_password_screen_main_header_text, R.string.create_new_password);
        setupPasswordInput();
        setupContinueButton(R.string.update_password_action_button_text);
    }

    @Override
    public void onContinueButtonClick() {
        super.onContinueButtonClick();
        Debug.v();

        // An invalid password stops here, before any user lookup or network request.
        if (!checkPasswordInput()) {
            return;
        }

        final UserAsset userAsset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext));
        // No active user asset means there is nobody to reset, so a message is shown and the
        // button stays enabled.
        if (userAsset == null) {
            ((BaseActivity) activityContext).showMessage(R.string.ua_message_user_unable_to_reset_password);
            return;
        }

        // Disabled for the duration of both requests so a second tap cannot start another chain.
        setContinueButtonEnabled(false);

        // Read once now, so edits made while the first request runs do not change the password
        // sent.
        final String newPassword = getFieldText(mPasswordInput);
        final NetworkClient.Callback updateCallback = new NetworkClient.Callback() {
            @Override
            public void success(@NonNull Response response) {
                Debug.v("Password updated");
                // The event is recorded before the isAdded check, so it counts even when the
                // fragment has gone by the time the reply arrives; the views are touched only
                // while it is attached.
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_change_password));
                if (!isAdded()) {
                    return;
                }
                mPasswordInput.setText(null);
                setContinueButtonEnabled(true);
                ((BaseActivity) activityContext).showMessage(R.string.ua_message_password_updated);
            }

            @Override
            public void failed(@NonNull Response response) {
                showFailure(response);
            }
        };

        // The reset token from the first call is stored on the same user asset for the second.
        UserUtils.changePassword(activityContext, userAsset, new NetworkClient.Callback() {
            @Override
            public void success(@NonNull Response response) {
                UserUtils.updatePassword(activityContext, userAsset, newPassword, updateCallback);
            }

            @Override
            public void failed(@NonNull Response response) {
                showFailure(response);
            }
        });
    }

    private void showFailure(@NonNull Response response) {
        // The message is shown only when onRequestFailed returns true, passing the reset-password
        // message for showResponseMessage to use.
        if (onRequestFailed(response)) {
            showResponseMessage(response, R.string.ua_message_user_unable_to_reset_password);
        }
    }
}
