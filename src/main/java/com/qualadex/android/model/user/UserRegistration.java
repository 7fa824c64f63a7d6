/*
 * Builds a user registration body whose single @Expose field user holds the first name, email,
 * password and its confirmation for Gson to write out.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserRegistration extends BaseSerializer {

    @Expose
    private final User user = new User();

    public UserRegistration(String firstName, String email, String password) {
        User.setFirstName(user, firstName);
        User.setEmail(user, email);
        User.setPassword(user, password);
        // The same password fills the confirmation, so the two always match.
        User.setPasswordConfirmation(user, password);
    }

    public static class User extends BaseSerializer {

        @Expose
        private String first_name;
        @Expose
        private String email;
        @Expose
        private String password;
        @Expose
        private String password_confirmation;

        /**
         * Private, so only the enclosing class creates this, through its field initializer.
         */
        private User() {
        }

        /**
         * The static setters take the target instance because the fields are private.
         */
        public static void setFirstName(User user, String firstName) {
            user.first_name = firstName;
        }

        public static void setEmail(User user, String email) {
            user.email = email;
        }

        public static void setPassword(User user, String password) {
            user.password = password;
        }

        public static void setPasswordConfirmation(User user, String passwordConfirmation) {
            user.password_confirmation = passwordConfirmation;
        }

    }

}
