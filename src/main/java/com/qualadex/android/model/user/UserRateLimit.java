/*
 * Builds the request body for reporting a user's rate limit credits, where Gson writes the @Expose
 * field user. The constructor picks the payload shape from reset: a UserReset carrying the credits
 * and both times, or a UserUpdate carrying only the credits and the updated time. Times pass
 * through RateLimitHelper.convertLocalTimeToUTC first. The nested types have private constructors,
 * so only this class creates them, and their static setters fill the private fields.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.RateLimitHelper;

/**
 * Rate limit data.
 */
public class UserRateLimit extends BaseSerializer {

    /**
     * Final and set exactly once in the constructor, from whichever branch runs.
     */
    @Expose
    private final User user;

    public UserRateLimit(boolean reset, int currentCredits, long creditsUpdatedAt, long creditsResetAt) {
        // Logs the raw inputs before any time conversion.
        Debug.v("reset: %b, current_credits: %d, credits_updated_at: %s, credits_reset_at: %s", reset, currentCredits, creditsUpdatedAt, creditsResetAt);

        // For example, reset true with 5 credits yields the credits, updated time and reset time;
        // reset false with 5 credits leaves out the reset time entirely.
        if (reset) {
            UserReset user = new UserReset();
            UserReset.setCurrentCredits(user, currentCredits);
            UserReset.setCreditsUpdatedAt(user, RateLimitHelper.convertLocalTimeToUTC(creditsUpdatedAt, false));
            UserReset.setCreditsResetAt(user, RateLimitHelper.convertLocalTimeToUTC(creditsResetAt, true));
            this.user = user;
        } else {
            UserUpdate user = new UserUpdate();
            UserUpdate.setCurrentCredits(user, currentCredits);
            UserUpdate.setCreditsUpdatedAt(user, RateLimitHelper.convertLocalTimeToUTC(creditsUpdatedAt, false));
            this.user = user;
        }
    }

    /**
     * Declares no fields; the subtype held in user carries the data.
     */
    public static class User extends BaseSerializer {

        private User() {
        }

    }

    public static class UserUpdate extends User {

        @Expose
        private int current_credits;
        @Expose
        private long credits_updated_at;

        private UserUpdate() {
        }

        public static void setCurrentCredits(UserUpdate user, int currentCredits) {
            user.current_credits = currentCredits;
        }

        public static void setCreditsUpdatedAt(UserUpdate user, long creditsUpdatedAt) {
            user.credits_updated_at = creditsUpdatedAt;
        }

    }

    public static class UserReset extends User {

        @Expose
        private int current_credits;
        @Expose
        private long credits_updated_at;
        @Expose
        private long credits_reset_at;

        private UserReset() {
        }

        public static void setCurrentCredits(UserReset user, int currentCredits) {
            user.current_credits = currentCredits;
        }

        public static void setCreditsUpdatedAt(UserReset user, long creditsUpdatedAt) {
            user.credits_updated_at = creditsUpdatedAt;
        }

        public static void setCreditsResetAt(UserReset user, long creditsResetAt) {
            user.credits_reset_at = creditsResetAt;
        }

    }

}
