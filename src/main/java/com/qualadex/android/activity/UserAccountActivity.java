/*
 * On a fresh start, onCreate reads key_user_action from the navigation item's extras and either
 * commits the screen FragmentFactory builds or, for 107, runs startAdminLogin. startAdminLogin
 * commits no screen unless the session call fails, and then it opens sign in. A key_message extra
 * is shown after either branch. finishWithResult and the three login methods are public, and the
 * Facebook and Google ones forward to ThirdPartyLoginStandIn. hideToolbar lets the fragment in
 * R.id.container overrule a request to show the toolbar.
 */
package com.qualadex.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Hosts the account screens in R.id.container, chosen by the key_user_action extra of the
 * navigation item: 105 welcome, 100 sign in, 101 sign up, 103 reset password, 104 update password
 * and 106 profile go through FragmentFactory.getFragment; 107 is the admin login of a deep link,
 * which this activity runs itself. Started for request 71, the account screens end it with the
 * result codes 201 (signed in) and 202 (signed up); a back press out of the first screen leaves
 * RESULT_CANCELED.
 */
public class UserAccountActivity extends BaseActivity {

    /**
     * This extra picks the screen. startAdminLogin writes it too, setting 100 to switch a failed
     * admin login over to sign in.
     */
    private static final String KEY_USER_ACTION = "key_user_action";

    @Override
    public int getContentView() {
        return R.layout.activity_user_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // After a recreation the fragment manager restores the screens and the message was shown.
        if (savedInstanceState == null) {
            // Bundle.getInt returns 0 when the extra is absent, which is not 107, so such an item
            // takes the FragmentFactory branch.
            if (mNavigationItemAsset.getExtraBundle().getInt(KEY_USER_ACTION) == 107) {
                startAdminLogin();
            } else {
                FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, mNavigationItemAsset));
            }

            // A message passed by the caller, for example that the session expired.
            final String message = mNavigationItemAsset.getExtraBundle().getString("key_message");
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
        }
    }

    /**
     * The account forms draw their own up arrow, so the toolbar stays hidden while one of them is
     * the current screen; the profile screens show it.
     */
    @Override
    public void hideToolbar(boolean hidden) {
        // The fragment is looked up on each call, so a request to show the toolbar still hides it
        // while an account form is in the container.
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        super.hideToolbar(hidden || fragment instanceof BaseUserAccountFragment);
    }

    /**
     * Ends the account flow with the result code that the activity which asked for request 71
     * reads (201 signed in, 202 signed up).
     */
    public void finishWithResult(int resultCode) {
        Debug.v("resultCode: %d", resultCode);
        // setResult must come before finish, because the result is handed back when the activity
        // finishes.
        setResult(resultCode);
        finish();
    }

    public boolean isFacebookLoginEnabled() {
        return ThirdPartyLoginStandIn.isFacebookLoginEnabled();
    }

    public void startFacebookLogin() {
        Debug.v();
        ThirdPartyLoginStandIn.startFacebookLogin(this);
    }

    public void startGoogleLogin() {
        Debug.v();
        ThirdPartyLoginStandIn.startGoogleLogin(this);
    }

    /**
     * Signs in with the admin login token that the deep link carries in its "token" query
     * parameter. When that fails, the message is shown and the sign-in screen opens instead.
     */
    private void startAdminLogin() {
        Debug.v();
        final Uri data = getIntent().getData();
        final UserAsset userAsset = new UserAsset();
        // With no intent data, the token is set to null and the session call is still made.
        userAsset.setAdminLoginToken(data != null ? data.getQueryParameter("token") : null);

        UserUtils.startSession(this, userAsset, new NetworkClient.Callback() {
            @Override
            public void success(@NonNull Response response) {
                // 201 is the signed-in code, so a successful admin login ends the flow exactly as
                // a normal sign-in does.
                finishWithResult(201);
            }

            @Override
            public void failed(@NonNull Response response) {
                Debug.v("response: %s", response);
                // The response can arrive after the activity has begun finishing; in that case
                // nothing is shown or committed.
                if (isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(response.getMessage())) {
                    showMessage(response.getMessage());
                }
                // The sign-in screen is built from a new navigation item based on the current one,
                // with key_user_action set to 100 (sign in).
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset(UserAccountActivity.this, mNavigationItemAsset);
                navigationItemAsset.getExtraBundle().putInt(KEY_USER_ACTION, 100);
                FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(UserAccountActivity.this, navigationItemAsset));
            }
        });
    }
}
