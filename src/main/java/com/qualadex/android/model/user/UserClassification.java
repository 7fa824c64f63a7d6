/*
 * Builds the classification request body: the constructor stores the value in a nested User, and
 * the exposed user field becomes the outer JSON key.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * PUT body for the user's classification: {"user": {"classification": "..."}}.
 */
public class UserClassification extends BaseSerializer {

    @Expose
    private final User user = new User();

    /**
     * A null classification is left out, which gives {"user":{}}.
     */
    public UserClassification(String classification) {
        User.setClassification(user, classification);
    }

    /**
     * Private constructor; the field is set only through the static setter.
     */
    public static class User extends BaseSerializer {

        @Expose
        private String classification;

        private User() {
        }

        public static void setClassification(User user, String classification) {
            user.classification = classification;
        }

    }

}
