/*
 * Carries the app settings row between the database, Gson (the @Expose fields) and Parcels.
 * Fifteen stored fields go into ContentValues. Two more, the purchase order type name and the
 * default quiz image url, exist only in the joined query that PROJECTION describes, and are filled
 * only when a cursor built from it supplies those columns. The Cursor and Parcel paths, equals and
 * hashCode all handle the stored and joined fields alike, so they must change together with
 * getContentValues when a column is added.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the app table: the app's own settings (product name and contacts, store and social
 * links, trial and rate limiting defaults, theme, purchase order type), synced before all other
 * content.
 */
@Api(path = "app")
public class AppAsset extends BaseAsset {

    /**
     * The app row with the name of its purchase order type and the url of its default custom quiz
     * image, for DatabaseContract.App.CONTENT_URI (app joined to its theme and purchase order
     * type).
     */
    public static final String[] PROJECTION = new String[]{
            "app.id",
            "app.name",
            "app.product_name",
            "app.product_email",
            "app.product_phone",
            "app.product_website",
            "app.google_play_link",
            "app.facebook_link",
            "app.twitter_link",
            "app.default_trial_duration",
            "app.last_forced_mobile_data_reset_at",
            "app.purchase_order_type_id",
            "app.theme_id",
            "app.rate_limiting_cycle_day",
            "app.rate_limiting_cycle_credits",
            "app.default_custom_quiz_image_attachment_id",
            "purchase_order_types.name AS purchase_order_type_name",
            "(SELECT attachments.url FROM attachments"
                    + " WHERE attachments.id=app.default_custom_quiz_image_attachment_id)"
                    + " AS default_custom_quiz_image_attachment_url",
    };

    @Expose
    private String name;
    @Expose
    private String product_name;
    @Expose
    private String product_email;
    @Expose
    private String product_phone;
    @Expose
    private String product_website;
    @Expose
    private String google_play_link;
    @Expose
    private String facebook_link;
    @Expose
    private String twitter_link;
    @Expose
    private int default_trial_duration;
    @Expose
    private long last_forced_mobile_data_reset_at;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int theme_id;
    @Expose
    private int rate_limiting_cycle_day;
    @Expose
    private int rate_limiting_cycle_credits;
    @Expose
    private int default_custom_quiz_image_attachment_id;

    // Read from PROJECTION only.
    private String purchase_order_type_name;
    private String default_custom_quiz_image_attachment_url;

    /**
     * Parcelable factory that rebuilds an AppAsset through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        @Override
        public AppAsset createFromParcel(Parcel in) {
            return new AppAsset(in);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    /**
     * Leaves every field at its default: 0 for numbers, null for strings.
     */
    public AppAsset() {
    }

    /**
     * Each column is looked up by name and skipped when absent, so both a plain app-table cursor
     * and one built from PROJECTION work. With a plain cursor the two joined fields stay null.
     */
    public AppAsset(Cursor cursor) {
        super(cursor);

        int index;

        // PROJECTION selects app.name, which the result names plain "name";
        // purchase_order_types.name is aliased so that the two do not both appear as "name" here.
        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("product_name");
        if (index != -1) product_name = cursor.getString(index);

        index = cursor.getColumnIndex("product_email");
        if (index != -1) product_email = cursor.getString(index);

        index = cursor.getColumnIndex("product_phone");
        if (index != -1) product_phone = cursor.getString(index);

        index = cursor.getColumnIndex("product_website");
        if (index != -1) product_website = cursor.getString(index);

        index = cursor.getColumnIndex("google_play_link");
        if (index != -1) google_play_link = cursor.getString(index);

        index = cursor.getColumnIndex("facebook_link");
        if (index != -1) facebook_link = cursor.getString(index);

        index = cursor.getColumnIndex("twitter_link");
        if (index != -1) twitter_link = cursor.getString(index);

        index = cursor.getColumnIndex("default_trial_duration");
        // A missing column keeps 0 for the int fields, which cannot be told apart from a stored 0.
        if (index != -1) default_trial_duration = cursor.getInt(index);

        index = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        // The reset time is the only long; reading it with getLong keeps values above the int
        // range.
        if (index != -1) last_forced_mobile_data_reset_at = cursor.getLong(index);

        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) purchase_order_type_id = cursor.getInt(index);

        index = cursor.getColumnIndex("theme_id");
        if (index != -1) theme_id = cursor.getInt(index);

        index = cursor.getColumnIndex("rate_limiting_cycle_day");
        if (index != -1) rate_limiting_cycle_day = cursor.getInt(index);

        index = cursor.getColumnIndex("rate_limiting_cycle_credits");
        if (index != -1) rate_limiting_cycle_credits = cursor.getInt(index);

        index = cursor.getColumnIndex("default_custom_quiz_image_attachment_id");
        if (index != -1) default_custom_quiz_image_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("purchase_order_type_name");
        // Only a PROJECTION cursor has this alias column; a plain app-table cursor leaves the
        // field null.
        if (index != -1) purchase_order_type_name = cursor.getString(index);

        index = cursor.getColumnIndex("default_custom_quiz_image_attachment_url");
        // The PROJECTION subquery gives null when no attachments row has the app's attachment id,
        // so this url can be null even from a PROJECTION cursor.
        if (index != -1) default_custom_quiz_image_attachment_url = cursor.getString(index);
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, eight strings, seven numbers
     * (the reset time as a long), then the two joined fields.
     */
    private AppAsset(Parcel in) {
        super(in);
        name = in.readString();
        product_name = in.readString();
        product_email = in.readString();
        product_phone = in.readString();
        product_website = in.readString();
        google_play_link = in.readString();
        facebook_link = in.readString();
        twitter_link = in.readString();
        default_trial_duration = in.readInt();
        // The only readLong; it must stay a long on both sides or every later read shifts.
        last_forced_mobile_data_reset_at = in.readLong();
        purchase_order_type_id = in.readInt();
        theme_id = in.readInt();
        rate_limiting_cycle_day = in.readInt();
        rate_limiting_cycle_credits = in.readInt();
        default_custom_quiz_image_attachment_id = in.readInt();
        // The joined fields travel through a Parcel even though they are never stored.
        purchase_order_type_name = in.readString();
        default_custom_quiz_image_attachment_url = in.readString();
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductEmail() {
        return product_email;
    }

    public String getProductPhone() {
        return product_phone;
    }

    /**
     * Time of the last forced reset of the content on the devices; a newer value than the stored
     * one makes the sync wipe and reload the content.
     */
    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public int getThemeId() {
        return theme_id;
    }

    public int getRateLimitingCycleDay() {
        return rate_limiting_cycle_day;
    }

    public int getRateLimitingCycleCredits() {
        return rate_limiting_cycle_credits;
    }

    /**
     * Name of the app's purchase order type, e.g. "Subscription" or "Tiered Pricing"; read through
     * PROJECTION only.
     */
    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    /**
     * Url of the attachment shown for custom quiz items that have no image of their own; read
     * through PROJECTION only.
     */
    public String getDefaultCustomQuizImageAttachmentUrl() {
        return default_custom_quiz_image_attachment_url;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Holds only the stored columns. The two joined values are left out, so writing an
        // AppAsset back never stores them; they come back only through PROJECTION.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("product_phone", product_phone);
        values.put("product_website", product_website);
        values.put("google_play_link", google_play_link);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("default_trial_duration", default_trial_duration);
        // Put as a long so the full reset time is stored.
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        values.put("rate_limiting_cycle_day", rate_limiting_cycle_day);
        values.put("rate_limiting_cycle_credits", rate_limiting_cycle_credits);
        // Only the attachment id is stored; PROJECTION's subquery derives its url at query time.
        values.put("default_custom_quiz_image_attachment_id", default_custom_quiz_image_attachment_id);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field; ints and longs cannot be
        // swapped in a Parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(product_name);
        dest.writeString(product_email);
        dest.writeString(product_phone);
        dest.writeString(product_website);
        dest.writeString(google_play_link);
        dest.writeString(facebook_link);
        dest.writeString(twitter_link);
        dest.writeInt(default_trial_duration);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(theme_id);
        dest.writeInt(rate_limiting_cycle_day);
        dest.writeInt(rate_limiting_cycle_credits);
        dest.writeInt(default_custom_quiz_image_attachment_id);
        dest.writeString(purchase_order_type_name);
        dest.writeString(default_custom_quiz_image_attachment_url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // BaseAsset decides equality of the inherited fields before any AppAsset field is
        // compared.
        if (!super.equals(o)) return false;
        AppAsset that = (AppAsset) o;
        // The joined fields are compared too, so the same row read through PROJECTION and through
        // a plain cursor is unequal once either joined value is non-null.
        return default_trial_duration == that.default_trial_duration &&
                last_forced_mobile_data_reset_at == that.last_forced_mobile_data_reset_at &&
                purchase_order_type_id == that.purchase_order_type_id &&
                theme_id == that.theme_id &&
                rate_limiting_cycle_day == that.rate_limiting_cycle_day &&
                rate_limiting_cycle_credits == that.rate_limiting_cycle_credits &&
                default_custom_quiz_image_attachment_id == that.default_custom_quiz_image_attachment_id &&
                Objects.equals(name, that.name) &&
                Objects.equals(product_name, that.product_name) &&
                Objects.equals(product_email, that.product_email) &&
                Objects.equals(product_phone, that.product_phone) &&
                Objects.equals(product_website, that.product_website) &&
                Objects.equals(google_play_link, that.google_play_link) &&
                Objects.equals(facebook_link, that.facebook_link) &&
                Objects.equals(twitter_link, that.twitter_link) &&
                Objects.equals(purchase_order_type_name, that.purchase_order_type_name) &&
                Objects.equals(default_custom_quiz_image_attachment_url, that.default_custom_quiz_image_attachment_url);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal assets hash alike.
        return Objects.hash(super.hashCode(), name, product_name, product_email, product_phone,
                product_website, google_play_link, facebook_link, twitter_link,
                default_trial_duration, last_forced_mobile_data_reset_at, purchase_order_type_id,
                theme_id, rate_limiting_cycle_day, rate_limiting_cycle_credits,
                default_custom_quiz_image_attachment_id, purchase_order_type_name,
                default_custom_quiz_image_attachment_url);
    }
}
