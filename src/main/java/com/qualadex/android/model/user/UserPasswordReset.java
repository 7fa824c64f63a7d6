/*
 * Builds either password reset body from a nested User filled through static setters. The
 * constructor chosen decides which fields are set, and BaseSerializer.toString turns them into
 * JSON.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Body of the two password reset requests: {"user": {"email": "..."}} asks for the reset email,
 * {"user": {"reset_password_token": "...", "password": "..."}} sets the new password.
 */
public class UserPasswordReset extends BaseSerializer {

    @Expose
    private final User user = new User();

    /**
     * Request for the reset email.
     */
    public UserPasswordReset(String email) {
        // Only email is set, so the token and password stay null and are left out of the JSON.
        User.setEmail(user, email);
    }

    /**
     * Sets the new password with the token from the reset email.
     */
    public UserPasswordReset(String resetPasswordToken, String password) {
        // Email stays null and is dropped, so the body holds just the token and the new password.
        User.setResetPasswordToken(user, resetPasswordToken);
        User.setPassword(user, password);
    }

    /**
     * Private constructor; the fields are set only through these static setters.
     */
    public static class User extends BaseSerializer {

        @Expose
        private String email;
        @Expose
        private String reset_password_token;
        @Expose
        private String password;

        private User() {
        }

        public static void setEmail(User user, String email) {
            user.email = email;
        }

        public static void setResetPasswordToken(User user, String resetPasswordToken) {
            user.reset_password_token = resetPasswordToken;
        }

        public static void setPassword(User user, String password) {
            user.password = password;
        }

    }

}
