/*
 * Holds one user record and moves it between three forms: Gson JSON through the @Expose fields, a
 * local SQLite row through getProjection, the Cursor constructor and getContentValues, and an
 * Android Parcel that carries only the id. A query built from getProjection returns columns that
 * the Cursor constructor reads by name, including two computed ones, classifications_id and
 * is_paid, which exist only in the query result. getContentValues writes the stored columns back
 * and leaves out classification_id, isPaid, password and adminLoginToken. Equality and hashing use
 * the id alone, so a copy rebuilt from a Parcel equals its source.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;

import java.util.Objects;

@Api(path = "user")
public class UserAsset extends Asset {

    /**
     * The sole basis of equals, hashCode and the Parcel form; it stays 0 until setId, the cursor
     * or Gson fills it, so any two freshly built instances compare equal.
     */
    @Expose private int id;
    @Expose private String email;
    @Expose private String first_name;
    @Expose private String last_name;
    @Expose private String authentication_token;
    @Expose private String reset_password_token;
    @Expose private int longest_streak;
    @Expose private long last_reset_at;
    @Expose private boolean tester;
    @Expose private boolean previewer;
    @Expose private int sign_in_count;
    @Expose private boolean ab_test_opt_out;
    /**
     * Besides being stored in the row, this name is matched against classifications.name by the
     * projection subquery, and that match supplies classification_id.
     */
    @Expose @ExcludeSerialization private String classification;
    @Expose private String account_type;
    @Expose private String institution;
    @Expose private long last_forced_mobile_data_reset_at;
    @Expose private String phone;
    @Expose private long last_shown_share_message;
    @Expose private String zip_code;
    @Expose private boolean catalog_pricing_enabled;
    @Expose private boolean banned_from_discussions;
    @Expose private String marketing_segment;
    @Expose private boolean rate_limiting_enabled;
    @Expose private int current_credits;
    /**
     * credits_updated_at and credits_reset_at are kept exactly as received; only their getters
     * convert them, while the setters and getContentValues work on the raw values.
     */
    @Expose private long credits_updated_at;
    @Expose private long credits_reset_at;

    @Expose private long created_at;

    // Avatar urls.
    @Expose private String avatar_thumb_url;
    @Expose private String avatar_medium_url;
    @Expose private String avatar_original_url;

    // Local Only
    private String password;
    private String adminLoginToken;
    private String facebookAuthenticationToken;
    private String googleAuthenticationToken;

    /**
     * Filled only from the computed column classifications_id (note the plural) in getProjection;
     * getContentValues does not write it, so it comes back only by querying again.
     */
    private int classification_id;

    /**
     * Column alias shared by the paid subquery in getProjection and the Cursor constructor;
     * renaming it in only one place leaves isPaid false for every loaded user.
     */
    private static final String IS_PAID = "is_paid";

    /**
     * Worked out at query time and never stored: getContentValues has no is_paid entry.
     */
    private boolean isPaid;
    /**
     * Used by callers and by Gson; every field starts at its Java default (0, false or null).
     */
    public UserAsset() { }

    // ------------------------------------------------------------
    // Methods: Public
    // ------------------------------------------------------------
    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Users match by id alone, so two instances with the same id but different emails are equal
     * and count as one key in hash-based collections; the exact class check keeps a subclass
     * instance from equalling a UserAsset with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final UserAsset other = (UserAsset) obj;
        return id == other.id;
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAdminLoginToken() {
        return adminLoginToken;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public String getAvatarMediumUrl() {
        return avatar_medium_url;
    }

    public String getAvatarOriginalUrl() {
        return avatar_original_url;
    }

    public String getAvatarThumbUrl() {
        return avatar_thumb_url;
    }

    public boolean getCatalogPricingEnabled() {
        return catalog_pricing_enabled;
    }

    public String getClassification() {
        return classification;
    }

    public int getClassificationId() {
        return classification_id;
    }

    /**
     * Builds the column list for a query over the user table; every entry is prefixed with user.,
     * so the query must expose the table under that name, and both subqueries correlate on user.id
     * or user.classification. Because the current time is baked into the SQL text when this runs,
     * a cached array would freeze the paid test at that moment, so call it again for each query.
     */
    public static String[] getProjection() {

        // Same timestamp for both the start and the expiry checks.
        final String now = String.valueOf(System.currentTimeMillis());
        // is_paid is 1 when at least one receipt of this user is not a trial, has started, either
        // never expires (expires_at 0) or expires after now, and belongs to an order that is not
        // free. With now 1000: starts_at 900 and expires_at 0 counts; starts_at 900 and expires_at
        // 950 does not; starts_at 1100 does not count yet.
        final String IS_PAID_QUERY = "(SELECT EXISTS (SELECT 1 FROM purchase_receipts" +
                " LEFT OUTER JOIN purchase_orders ON " +
                "purchase_receipts.purchase_order_id=" +
                "purchase_orders.id WHERE (" +
                "user.id=purchase_receipts.user_id) AND (" +
                "purchase_receipts.trial_mode=0 AND (" +
                "purchase_receipts.starts_at<=" + now +
                " AND (purchase_receipts.expires_at" +
                "=0 OR purchase_receipts.expires_at" +
                ">" + now + "))) AND (" +
                "purchase_orders.is_free=0))) " + IS_PAID;

        // Order here does not matter to the Cursor constructor, which looks columns up by name;
        // the classifications_id subquery returns the id whose name equals user.classification, or
        // NULL when no name matches.
        return new String[]{"user.id",
                "user.email",
                "user.first_name",
                "user.last_name",
                "user.authentication_token",
                "user.reset_password_token",
                "user.longest_streak",
                "user.last_reset_at",
                "user.tester",
                "user.previewer",
                "user.sign_in_count",
                "user.ab_test_opt_out",
                "user.estimated_test_date",
                "user.expected_graduation_date",
                "user.classification",
                "user.facebook_authentication_token",
                "user.account_type",
                "user.institution",
                "user.last_forced_mobile_data_reset_at",
                "user.phone",
                "user.last_shown_share_message",
                "user.zip_code",
                "user.catalog_pricing_enabled",
                "user.banned_from_discussions",
                "user.marketing_segment",
                "user.rate_limiting_enabled",
                "user.current_credits",
                "user.credits_updated_at",
                "user.credits_reset_at",
                "user.google_authentication_token",
                "user.created_at",
                "user.avatar_thumb_url",
                "user.avatar_medium_url",
                "user.avatar_original_url",
                "(SELECT id FROM " +
                        "classifications WHERE user." +
                        "classification=classifications" +
                        ".name) classifications_id",
                IS_PAID_QUERY
        };
    }

    public int getId() {
        return id;
    }

    public String getInstitution() {
        return institution;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getFacebookAuthenticationToken() {
        return facebookAuthenticationToken;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getGoogleAuthenticationToken() {
        return googleAuthenticationToken;
    }

    /**
     * Maps fields to the user table's column names for an insert or update; booleans go in as
     * Boolean values, which SQLite stores as 1 or 0 to fit the == 1 test in the Cursor
     * constructor. Computed and local-only values are left out, and a null string is put as SQL
     * NULL.
     */
    public ContentValues getContentValues() {

        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        values.put("tester", tester);
        values.put("previewer", previewer);
        values.put("sign_in_count", sign_in_count);
        values.put("ab_test_opt_out", ab_test_opt_out);
        values.put("classification", classification);
        values.put("facebook_authentication_token", facebookAuthenticationToken);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("phone", phone);
        values.put("last_shown_share_message", last_shown_share_message);
        values.put("zip_code", zip_code);
        values.put("catalog_pricing_enabled", catalog_pricing_enabled);
        values.put("banned_from_discussions", banned_from_discussions);
        values.put("marketing_segment", marketing_segment);
        values.put("rate_limiting_enabled", rate_limiting_enabled);
        values.put("current_credits", current_credits);
        values.put("credits_updated_at", credits_updated_at);
        values.put("credits_reset_at", credits_reset_at);
        values.put("google_authentication_token", googleAuthenticationToken);
        values.put("created_at", created_at);
        values.put("avatar_thumb_url", avatar_thumb_url);
        values.put("avatar_medium_url", avatar_medium_url);
        values.put("avatar_original_url", avatar_original_url);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Returns the stored value passed through RateLimitHelper.convertUTCToLocalTime with the flag
     * true; passing this result back to setCreditsResetAt stores the converted value, not the
     * original.
     */
    public long getCreditsResetAt() {
        return RateLimitHelper.convertUTCToLocalTime(credits_reset_at, true);
    }

    /**
     * Same conversion as getCreditsResetAt, but with the flag false.
     */
    public long getCreditsUpdatedAt() {
        return RateLimitHelper.convertUTCToLocalTime(credits_updated_at, false);
    }

    public int getCurrentCredits() {
        return current_credits;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return last_name;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public long getLastShownShareMessage() {
        return last_shown_share_message;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public String getMarketingSegment() {
        return marketing_segment;
    }

    /**
     * Local only: set through setPassword, never written by getContentValues and never read from a
     * cursor.
     */
    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getRateLimitingEnabled() {
        return rate_limiting_enabled;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public int getSignInCount() {
        return sign_in_count;
    }

    public String getZipCode() {
        return zip_code;
    }

    /**
     * Hashes only id to stay consistent with equals; Objects.hash wraps it in a one-element array,
     * giving 31 + id, so id 5 hashes to 36.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public boolean isBannedFromDiscussions() {
        return banned_from_discussions;
    }

    /**
     * Set only from the is_paid column of a getProjection query or through setPaid; a copy rebuilt
     * from a Parcel reads false.
     */
    public boolean isPaid() {
        return isPaid;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isTester() {
        return tester;
    }

    public void setABTestOptOut(boolean ABTestOptOut) {
        this.ab_test_opt_out = ABTestOptOut;
    }

    public void setAccountType(String accountType) {
        this.account_type = accountType;
    }

    public void setAdminLoginToken(String adminLoginToken) {
        this.adminLoginToken = adminLoginToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authentication_token = authenticationToken;
    }

    public void setAvatarMediumUrl(String avatarMediumUrl) {
        this.avatar_medium_url = avatarMediumUrl;
    }

    public void setAvatarOriginalUrl(String avatarOriginalUrl) {
        this.avatar_original_url = avatarOriginalUrl;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatar_thumb_url = avatarThumbUrl;
    }

    public void setBannedFromDiscussions(boolean bannedFromDiscussions) {
        this.banned_from_discussions = bannedFromDiscussions;
    }

    public void setCatalogPricingEnabled(boolean catalogPricingEnabled) {
        this.catalog_pricing_enabled = catalogPricingEnabled;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setClassificationId(int classificationId) {
        this.classification_id = classificationId;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setCreditsResetAt(long creditsResetAt) {
        this.credits_reset_at = creditsResetAt;
    }

    public void setCreditsUpdatedAt(long creditsUpdatedAt) {
        this.credits_updated_at = creditsUpdatedAt;
    }

    public void setCurrentCredits(int currentCredits) {
        this.current_credits = currentCredits;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        this.facebookAuthenticationToken = facebookAuthenticationToken;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setGoogleAuthenticationToken(String googleAuthenticationToken) {
        this.googleAuthenticationToken = googleAuthenticationToken;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setLastForcedMobileDataResetAt(long lastForcedMobileDataResetAt) {
        this.last_forced_mobile_data_reset_at = lastForcedMobileDataResetAt;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public void setLastResetAt(long lastResetAt) {
        this.last_reset_at = lastResetAt;
    }

    public void setLastShownShareMessage(long lastShownShareMessage) {
        this.last_shown_share_message = lastShownShareMessage;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    public void setMarketingSegment(String marketingSegment) {
        this.marketing_segment = marketingSegment;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPreviewer(boolean previewer) {
        this.previewer = previewer;
    }

    public void setRateLimitingEnabled(boolean rateLimitingEnabled) {
        this.rate_limiting_enabled = rateLimitingEnabled;
    }

    public void setResetPasswordToken(String resetPasswordToken) {
        this.reset_password_token = resetPasswordToken;
    }

    public void setSignInCount(int signInCount) {
        this.sign_in_count = signInCount;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public void setZipCode(String zipCode) {
        this.zip_code = zipCode;
    }

    /**
     * Writes id alone; the Parcel constructor reads back exactly that one int, so the two must
     * change together, and every other field of the received copy is at its default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
    }

    // ------------------------------------------------------------
// Fields
// ------------------------------------------------------------
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        // Rebuilds a user through the Parcel constructor, so only the id is restored.
        @Override
        public UserAsset createFromParcel(Parcel parcelIn) {
            return new UserAsset(parcelIn);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    /**
     * Reads each field only if its column exists in the cursor, so a narrower projection works and
     * leaves missing fields at their defaults; the cursor must already be positioned on a row.
     * Integer flags count as true only when exactly 1, so 0 or any other value reads false.
     */
    public UserAsset(Cursor cursor) {

        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("id")) != -1) {
            id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("email")) != -1) {
            email = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("first_name")) != -1) {
            first_name = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("last_name")) != -1) {
            last_name = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("authentication_token")) != -1) {
            authentication_token = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("reset_password_token")) != -1) {
            reset_password_token = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("longest_streak")) != -1) {
            longest_streak = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("last_reset_at")) != -1) {
            last_reset_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("tester")) != -1) {
            // A stored value of 2, for example, makes tester false here.
            tester = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("previewer")) != -1) {
            previewer = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("sign_in_count")) != -1) {
            sign_in_count = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("ab_test_opt_out")) != -1) {
            ab_test_opt_out = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("classification")) != -1) {
            classification = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("facebook_authentication_token")) != -1) {
            facebookAuthenticationToken = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("account_type")) != -1) {
            account_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("institution")) != -1) {
            institution = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at")) != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("phone")) != -1) {
            phone = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("last_shown_share_message")) != -1) {
            last_shown_share_message = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("zip_code")) != -1) {
            zip_code = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("catalog_pricing_enabled")) != -1) {
            catalog_pricing_enabled = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("banned_from_discussions")) != -1) {
            banned_from_discussions = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("marketing_segment")) != -1) {
            marketing_segment = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("rate_limiting_enabled")) != -1) {
            rate_limiting_enabled = cursor.getInt(columnIndex) == 1;
        }

        if ((columnIndex = cursor.getColumnIndex("current_credits")) != -1) {
            current_credits = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("credits_updated_at")) != -1) {
            credits_updated_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("credits_reset_at")) != -1) {
            credits_reset_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("google_authentication_token")) != -1) {
            googleAuthenticationToken = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("avatar_thumb_url")) != -1) {
            avatar_thumb_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("avatar_medium_url")) != -1) {
            avatar_medium_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("avatar_original_url")) != -1) {
            avatar_original_url = cursor.getString(columnIndex);
        }

        // Reads the alias produced by the projection subquery, spelled classifications_id, not the
        // field's own name.
        if ((columnIndex = cursor.getColumnIndex("classifications_id")) != -1) {
            classification_id = cursor.getInt(columnIndex);
        }

        // 1 comes from the EXISTS subquery when a current paid receipt was found; without this
        // column isPaid stays false.
        if ((columnIndex = cursor.getColumnIndex(IS_PAID)) != -1) {
            isPaid = cursor.getInt(columnIndex) == 1;
        }
    }

    /**
     * Counterpart of writeToParcel: reads back the single int it wrote.
     */
    public UserAsset(Parcel parcelIn) {
        this.id = parcelIn.readInt();
    }
}
