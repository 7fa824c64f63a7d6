/*
 * Holds no state and cannot be instantiated, so its static methods can be called in any order.
 * Both start methods log through Debug and show a message on the given BaseActivity, and neither
 * starts a sign-in.
 */
package com.qualadex.android.activity;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Stand-in for the Facebook and Google sign-in services, which are not available in this build:
 * it answers that Facebook login is not enabled, and a tap on a sign-in button shows the app's
 * message for a login with that service that could not be made.
 */
final class ThirdPartyLoginStandIn {

    private ThirdPartyLoginStandIn() {}

    /**
     * UserAccountActivity.isFacebookLoginEnabled returns this value unchanged.
     */
    static boolean isFacebookLoginEnabled() {
        return false;
    }

    static void startFacebookLogin(@NonNull BaseActivity activity) {
        Debug.v("Facebook login is not available");
        activity.showMessage(R.string.ua_message_unable_to_log_in_with_facebook_account);
    }

    static void startGoogleLogin(@NonNull BaseActivity activity) {
        Debug.v("Google login is not available");
        activity.showMessage(R.string.ua_message_unable_to_log_in_with_google_account);
    }
}
