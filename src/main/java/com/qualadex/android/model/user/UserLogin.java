/*
 * Builds the login request body by copying each credential from a UserAsset into a nested User
 * through static setters; BaseSerializer.toString then gives the JSON. The outer user field
 * becomes the JSON key, and each nested field name becomes a key inside it.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.UserAsset;

/**
 * POST body that starts a session: {"user": {...}} with the email and password, or the Facebook,
 * Google or admin login token, whichever the user asset carries. Null values are left out, so
 * only the credentials in use are sent.
 */
public class UserLogin extends BaseSerializer {

    @Expose
    private final User user = new User();

    /**
     * Copies all five values whichever login is in use. For an email login with no tokens, the
     * result holds only the email and password keys inside user.
     */
    public UserLogin(UserAsset userAsset) {
        User.setEmail(user, userAsset.getEmail());
        User.setPassword(user, userAsset.getPassword());
        User.setFacebookAuthenticationToken(user, userAsset.getFacebookAuthenticationToken());
        User.setGoogleAuthenticationToken(user, userAsset.getGoogleAuthenticationToken());
        User.setAdminLoginToken(user, userAsset.getAdminLoginToken());
    }

    /**
     * Private constructor; the fields are set only through these static setters.
     */
    public static class User extends BaseSerializer {

        @Expose
        private String email;
        @Expose
        private String password;
        @Expose
        private String facebook_authentication_token;
        @Expose
        private String google_authentication_token;
        @Expose
        private String admin_login_token;

        private User() {
        }

        public static void setEmail(User user, String email) {
            user.email = email;
        }

        public static void setPassword(User user, String password) {
            user.password = password;
        }

        public static void setFacebookAuthenticationToken(User user, String facebookAuthenticationToken) {
            user.facebook_authentication_token = facebookAuthenticationToken;
        }

        public static void setGoogleAuthenticationToken(User user, String googleAuthenticationToken) {
            user.google_authentication_token = googleAuthenticationToken;
        }

        public static void setAdminLoginToken(User user, String adminLoginToken) {
            user.admin_login_token = adminLoginToken;
        }

    }

}
