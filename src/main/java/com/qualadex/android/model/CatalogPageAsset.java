/*
 * Maps a catalog page between the service's JSON, the catalog_pages table and a Parcel.
 * getProjection and getProjectionCatalogSection build the SQL columns, and the cursor constructor
 * reads whichever of them a query returned. getContentValues writes back only the columns the
 * service sends. Values that come from the projection or from screens (icon_url, section_title,
 * the paid receipt expiry, marquees and reviews) travel in parcels but are neither stored nor
 * compared. Parcel writing and reading keep one order, with a presence flag for the nullable
 * expiry.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the catalog_pages table: the page of the catalog that sells one add-on purchase order,
 * with its texts, images, rating, the texts of its add, remove and rate-limit dialogs and its
 * purchase button.
 *
 * The projections add the URL of the page's icon (icon_url) and, for a catalog section, the
 * section's title (section_title); a screen may set its own section title. The marquee slides
 * and reviews are loaded separately and set here. None of these is stored.
 *
 * purchase_receipt_expires_at_paid, when a cursor has it, is the expiry of the user's paid
 * receipt for the page's purchase order (null without one, 0 for no expiry).
 */
@Api(path = "catalog_pages")
public class CatalogPageAsset extends BaseAsset {

    /**
     * Links the page to the order it sells; the receipt subquery of getProjection matches receipts
     * on this id.
     */
    @Expose
    private int purchase_order_id;
    @Expose
    private String title;
    @Expose
    private int visibility;
    /**
     * An attachment id; the icon_url subquery of getProjection looks up this attachment's URL.
     */
    @Expose
    private int icon_id;
    @Expose
    private int hero_image_id;
    @Expose
    private String description;
    @Expose
    private String short_description;
    /**
     * Read with getDouble and compared with Double.compare in equals.
     */
    @Expose
    private double rating;
    @Expose
    private int questionnaire_id;
    @Expose
    private String add_title;
    @Expose
    private String add_description;
    @Expose
    private int add_icon_id;
    @Expose
    private String add_affirmative_button_text;
    @Expose
    private String add_negative_button_text;
    @Expose
    private String remove_title;
    @Expose
    private String remove_description;
    @Expose
    private int remove_icon_id;
    @Expose
    private String remove_affirmative_button_text;
    @Expose
    private String remove_negative_button_text;
    @Expose
    private String rate_limit_title;
    @Expose
    private String rate_limit_subtitle;
    @Expose
    private String rate_limit_affirmative_button_text;
    @Expose
    private String rate_limit_negative_button_text;
    /**
     * Stored from a boolean and read back by comparing the column with 1. A 0, a NULL (which
     * getInt returns as 0) or any other number therefore reads as false.
     */
    @Expose
    private boolean purchase_enabled;
    @Expose
    private String disable_button_text;
    @Expose
    private String enable_button_prefix;
    @Expose
    private String enable_button_text;

    private String icon_url;
    private String section_title;
    /**
     * A Long rather than a long, so that null (no paid receipt) stays distinct from 0, which means
     * the receipt never expires.
     */
    private Long purchase_receipt_expires_at_paid;
    /**
     * Loaded separately and set by callers. May be null, including after a parcel round trip.
     */
    private ArrayList<CatalogPageMarqueeAsset> marquee_assets;
    private ArrayList<CatalogPageReviewAsset> review_assets;

    /**
     * Rebuilds through the private Parcel constructor, which mirrors writeToParcel field by field.
     */
    public static final Parcelable.Creator<CatalogPageAsset> CREATOR = new Parcelable.Creator<CatalogPageAsset>() {
        @Override
        public CatalogPageAsset createFromParcel(Parcel in) {
            return new CatalogPageAsset(in);
        }

        @Override
        public CatalogPageAsset[] newArray(int size) {
            return new CatalogPageAsset[size];
        }
    };

    /**
     * The page's columns, the URL of its icon (small_preserved_ratio_url of the icon_id
     * attachment) and the expiry of the user's paid receipt for the page's purchase order
     * (purchase_receipt_expires_at_paid: the receipt that never expires, else the one that expires
     * last), for the URIs that have catalog_pages in their FROM clause.
     *
     * The receipt's user is the "?" of the subquery, which the provider binds to the user of the
     * query: the active user, the userId that the callers pass.
     */
    public static String[] getProjection(int userId) {
        // The icon subquery yields NULL when no attachment has the page's icon_id. The receipt
        // subquery keeps only paid orders (is_free=0). It sorts first by expires_at=0 descending,
        // which puts a never-expiring receipt ahead of all others, then by latest expiry, and
        // LIMIT 1 takes the top row. For example, receipts expiring at 0, 500 and 900 give 0;
        // receipts at 500 and 900 give 900; no paid receipt gives NULL.
        return new String[]{
                "catalog_pages.id",
                "catalog_pages.purchase_order_id",
                "catalog_pages.title",
                "catalog_pages.visibility",
                "catalog_pages.icon_id",
                "catalog_pages.hero_image_id",
                "catalog_pages.description",
                "catalog_pages.short_description",
                "catalog_pages.rating",
                "catalog_pages.questionnaire_id",
                "catalog_pages.add_title",
                "catalog_pages.add_description",
                "catalog_pages.add_icon_id",
                "catalog_pages.add_affirmative_button_text",
                "catalog_pages.add_negative_button_text",
                "catalog_pages.remove_title",
                "catalog_pages.remove_description",
                "catalog_pages.remove_icon_id",
                "catalog_pages.remove_affirmative_button_text",
                "catalog_pages.remove_negative_button_text",
                "catalog_pages.rate_limit_title",
                "catalog_pages.rate_limit_subtitle",
                "catalog_pages.rate_limit_affirmative_button_text",
                "catalog_pages.rate_limit_negative_button_text",
                "catalog_pages.purchase_enabled",
                "catalog_pages.disable_button_text",
                "catalog_pages.enable_button_prefix",
                "catalog_pages.enable_button_text",
                "(SELECT attachments.small_preserved_ratio_url FROM attachments"
                        + " WHERE attachments.id=catalog_pages.icon_id) AS icon_url",
                "(SELECT purchase_receipts.expires_at FROM purchase_receipts"
                        + " INNER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id"
                        + " WHERE purchase_receipts.purchase_order_id=catalog_pages.purchase_order_id"
                        + " AND purchase_receipts.user_id=? AND purchase_orders.is_free=0"
                        + " ORDER BY purchase_receipts.expires_at=0 DESC, purchase_receipts.expires_at DESC LIMIT 1)"
                        + " AS purchase_receipt_expires_at_paid",
        };
    }

    /**
     * The columns of {@link #getProjection(int)} and the title of the section, for the pages of
     * a catalog section URI, which joins catalog_pages_catalog_sections and catalog_sections.
     */
    public static String[] getProjectionCatalogSection(int userId) {
        // Appends one alias to a copy of the base projection and leaves its columns and single "?"
        // unchanged. For example, the 30 columns of getProjection become 31, with section_title at
        // index 30. Only a URI that joins catalog_sections can resolve that extra column.
        String[] projection = getProjection(userId);
        String[] result = new String[projection.length + 1];
        System.arraycopy(projection, 0, result, 0, projection.length);
        result[projection.length] = "catalog_sections.title AS section_title";
        return result;
    }

    public CatalogPageAsset() {
    }

    /**
     * Reads only the columns present, so one constructor serves both projections. A page read
     * through getProjection keeps section_title null, and any absent column leaves its field at 0,
     * false or null.
     */
    public CatalogPageAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("purchase_order_id");
        if (index != -1) purchase_order_id = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("visibility");
        if (index != -1) visibility = cursor.getInt(index);

        index = cursor.getColumnIndex("icon_id");
        if (index != -1) icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("hero_image_id");
        if (index != -1) hero_image_id = cursor.getInt(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("short_description");
        if (index != -1) short_description = cursor.getString(index);

        index = cursor.getColumnIndex("rating");
        if (index != -1) rating = cursor.getDouble(index);

        index = cursor.getColumnIndex("questionnaire_id");
        if (index != -1) questionnaire_id = cursor.getInt(index);

        index = cursor.getColumnIndex("add_title");
        if (index != -1) add_title = cursor.getString(index);

        index = cursor.getColumnIndex("add_description");
        if (index != -1) add_description = cursor.getString(index);

        index = cursor.getColumnIndex("add_icon_id");
        if (index != -1) add_icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("add_affirmative_button_text");
        if (index != -1) add_affirmative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("add_negative_button_text");
        if (index != -1) add_negative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("remove_title");
        if (index != -1) remove_title = cursor.getString(index);

        index = cursor.getColumnIndex("remove_description");
        if (index != -1) remove_description = cursor.getString(index);

        index = cursor.getColumnIndex("remove_icon_id");
        if (index != -1) remove_icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("remove_affirmative_button_text");
        if (index != -1) remove_affirmative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("remove_negative_button_text");
        if (index != -1) remove_negative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("rate_limit_title");
        if (index != -1) rate_limit_title = cursor.getString(index);

        index = cursor.getColumnIndex("rate_limit_subtitle");
        if (index != -1) rate_limit_subtitle = cursor.getString(index);

        index = cursor.getColumnIndex("rate_limit_affirmative_button_text");
        if (index != -1) rate_limit_affirmative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("rate_limit_negative_button_text");
        if (index != -1) rate_limit_negative_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("purchase_enabled");
        if (index != -1) purchase_enabled = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("disable_button_text");
        if (index != -1) disable_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("enable_button_prefix");
        if (index != -1) enable_button_prefix = cursor.getString(index);

        index = cursor.getColumnIndex("enable_button_text");
        if (index != -1) enable_button_text = cursor.getString(index);

        // Present only when the query used one of this class's projections; a bare table query
        // leaves the icon URL null.
        index = cursor.getColumnIndex("icon_url");
        if (index != -1) icon_url = cursor.getString(index);

        index = cursor.getColumnIndex("section_title");
        if (index != -1) section_title = cursor.getString(index);

        index = cursor.getColumnIndex("purchase_receipt_expires_at_paid");
        // The isNull check keeps "no paid receipt" as null. A plain getLong on the NULL the
        // subquery returns would give 0, which this class reads as "never expires".
        if (index != -1 && !cursor.isNull(index)) purchase_receipt_expires_at_paid = cursor.getLong(index);
    }

    /**
     * Reads in the order writeToParcel writes: purchase_enabled comes as an int, and the expiry
     * follows a presence flag.
     */
    private CatalogPageAsset(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
        title = in.readString();
        visibility = in.readInt();
        icon_id = in.readInt();
        hero_image_id = in.readInt();
        description = in.readString();
        short_description = in.readString();
        rating = in.readDouble();
        questionnaire_id = in.readInt();
        add_title = in.readString();
        add_description = in.readString();
        add_icon_id = in.readInt();
        add_affirmative_button_text = in.readString();
        add_negative_button_text = in.readString();
        remove_title = in.readString();
        remove_description = in.readString();
        remove_icon_id = in.readInt();
        remove_affirmative_button_text = in.readString();
        remove_negative_button_text = in.readString();
        rate_limit_title = in.readString();
        rate_limit_subtitle = in.readString();
        rate_limit_affirmative_button_text = in.readString();
        rate_limit_negative_button_text = in.readString();
        purchase_enabled = in.readInt() == 1;
        disable_button_text = in.readString();
        enable_button_prefix = in.readString();
        enable_button_text = in.readString();
        icon_url = in.readString();
        section_title = in.readString();
        // A flag of 0 means the expiry was null and no long follows, so the field stays null.
        if (in.readInt() == 1) {
            purchase_receipt_expires_at_paid = in.readLong();
        }
        // A list written as null comes back null; otherwise each element is rebuilt by its type's
        // CREATOR.
        marquee_assets = in.createTypedArrayList(CatalogPageMarqueeAsset.CREATOR);
        review_assets = in.createTypedArrayList(CatalogPageReviewAsset.CREATOR);
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return short_description;
    }

    public int getQuestionnaireId() {
        return questionnaire_id;
    }

    public String getRateLimitTitle() {
        return rate_limit_title;
    }

    public String getRateLimitSubtitle() {
        return rate_limit_subtitle;
    }

    public String getRateLimitAffirmativeButtonText() {
        return rate_limit_affirmative_button_text;
    }

    public String getRateLimitNegativeButtonText() {
        return rate_limit_negative_button_text;
    }

    public String getIconUrl() {
        return icon_url;
    }

    /**
     * Null unless the page was read through getProjectionCatalogSection or a title was set.
     */
    public String getSectionTitle() {
        return section_title;
    }

    /**
     * The value set here is parceled but not stored, so it lasts only for this object and its
     * parceled copies.
     */
    public void setSectionTitle(String sectionTitle) {
        this.section_title = sectionTitle;
    }

    /**
     * The expiry of the user's paid receipt for the page's purchase order, in milliseconds: null
     * without such a receipt, 0 when it never expires.
     */
    @Nullable
    public Long getPurchaseReceiptExpiresAtPaid() {
        return purchase_receipt_expires_at_paid;
    }

    public void setMarqueeAssets(ArrayList<CatalogPageMarqueeAsset> marqueeAssets) {
        this.marquee_assets = marqueeAssets;
    }

    public void setReviewAssets(ArrayList<CatalogPageReviewAsset> reviewAssets) {
        this.review_assets = reviewAssets;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPages.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes only the columns the service sends. icon_url, section_title, the expiry and the
        // lists come from subqueries, joins or separate loads, so they are not kept in the table.
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("title", title);
        values.put("visibility", visibility);
        values.put("icon_id", icon_id);
        values.put("hero_image_id", hero_image_id);
        values.put("description", description);
        values.put("short_description", short_description);
        values.put("rating", rating);
        values.put("questionnaire_id", questionnaire_id);
        values.put("add_title", add_title);
        values.put("add_description", add_description);
        values.put("add_icon_id", add_icon_id);
        values.put("add_affirmative_button_text", add_affirmative_button_text);
        values.put("add_negative_button_text", add_negative_button_text);
        values.put("remove_title", remove_title);
        values.put("remove_description", remove_description);
        values.put("remove_icon_id", remove_icon_id);
        values.put("remove_affirmative_button_text", remove_affirmative_button_text);
        values.put("remove_negative_button_text", remove_negative_button_text);
        values.put("rate_limit_title", rate_limit_title);
        values.put("rate_limit_subtitle", rate_limit_subtitle);
        values.put("rate_limit_affirmative_button_text", rate_limit_affirmative_button_text);
        values.put("rate_limit_negative_button_text", rate_limit_negative_button_text);
        values.put("purchase_enabled", purchase_enabled);
        values.put("disable_button_text", disable_button_text);
        values.put("enable_button_prefix", enable_button_prefix);
        values.put("enable_button_text", enable_button_text);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
        dest.writeString(title);
        dest.writeInt(visibility);
        dest.writeInt(icon_id);
        dest.writeInt(hero_image_id);
        dest.writeString(description);
        dest.writeString(short_description);
        dest.writeDouble(rating);
        dest.writeInt(questionnaire_id);
        dest.writeString(add_title);
        dest.writeString(add_description);
        dest.writeInt(add_icon_id);
        dest.writeString(add_affirmative_button_text);
        dest.writeString(add_negative_button_text);
        dest.writeString(remove_title);
        dest.writeString(remove_description);
        dest.writeInt(remove_icon_id);
        dest.writeString(remove_affirmative_button_text);
        dest.writeString(remove_negative_button_text);
        dest.writeString(rate_limit_title);
        dest.writeString(rate_limit_subtitle);
        dest.writeString(rate_limit_affirmative_button_text);
        dest.writeString(rate_limit_negative_button_text);
        dest.writeInt(purchase_enabled ? 1 : 0);
        dest.writeString(disable_button_text);
        dest.writeString(enable_button_prefix);
        dest.writeString(enable_button_text);
        dest.writeString(icon_url);
        dest.writeString(section_title);
        // A Parcel cannot hold a null long, so a 1 or 0 flag comes first and the value is written
        // only when present. The reader checks the same flag.
        dest.writeInt(purchase_receipt_expires_at_paid != null ? 1 : 0);
        if (purchase_receipt_expires_at_paid != null) {
            dest.writeLong(purchase_receipt_expires_at_paid);
        }
        // writeTypedList accepts null and writes a marker that createTypedArrayList turns back
        // into null.
        dest.writeTypedList(marquee_assets);
        dest.writeTypedList(review_assets);
    }

    /**
     * Compares the page's stored fields only, so the same page loaded for different lists (with
     * or without a section title, marquees or reviews) is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageAsset that = (CatalogPageAsset) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        // This keeps equals in line with the Double-based hash of rating in hashCode.
        return purchase_order_id == that.purchase_order_id &&
                visibility == that.visibility &&
                icon_id == that.icon_id &&
                hero_image_id == that.hero_image_id &&
                questionnaire_id == that.questionnaire_id &&
                add_icon_id == that.add_icon_id &&
                remove_icon_id == that.remove_icon_id &&
                purchase_enabled == that.purchase_enabled &&
                Double.compare(rating, that.rating) == 0 &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(short_description, that.short_description) &&
                Objects.equals(add_title, that.add_title) &&
                Objects.equals(add_description, that.add_description) &&
                Objects.equals(add_affirmative_button_text, that.add_affirmative_button_text) &&
                Objects.equals(add_negative_button_text, that.add_negative_button_text) &&
                Objects.equals(remove_title, that.remove_title) &&
                Objects.equals(remove_description, that.remove_description) &&
                Objects.equals(remove_affirmative_button_text, that.remove_affirmative_button_text) &&
                Objects.equals(remove_negative_button_text, that.remove_negative_button_text) &&
                Objects.equals(rate_limit_title, that.rate_limit_title) &&
                Objects.equals(rate_limit_subtitle, that.rate_limit_subtitle) &&
                Objects.equals(rate_limit_affirmative_button_text, that.rate_limit_affirmative_button_text) &&
                Objects.equals(rate_limit_negative_button_text, that.rate_limit_negative_button_text) &&
                Objects.equals(disable_button_text, that.disable_button_text) &&
                Objects.equals(enable_button_prefix, that.enable_button_prefix) &&
                Objects.equals(enable_button_text, that.enable_button_text);
    }

    @Override
    public int hashCode() {
        // Hashes the same stored fields that equals compares and none of the unstored ones. Equal
        // pages therefore hash alike, whatever section title, expiry or lists they carry.
        return Objects.hash(super.hashCode(), purchase_order_id, title, visibility, icon_id, hero_image_id,
                description, short_description, rating, questionnaire_id, add_title, add_description,
                add_icon_id, add_affirmative_button_text, add_negative_button_text, remove_title,
                remove_description, remove_icon_id, remove_affirmative_button_text,
                remove_negative_button_text, rate_limit_title, rate_limit_subtitle,
                rate_limit_affirmative_button_text, rate_limit_negative_button_text, purchase_enabled,
                disable_button_text, enable_button_prefix, enable_button_text);
    }

    public String getDescription() {
        return description;
    }

    public boolean isPurchaseEnabled() {
        return purchase_enabled;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes change this page; null when never
     * set.
     */
    public ArrayList<CatalogPageMarqueeAsset> getMarqueeAssets() {
        return marquee_assets;
    }

    public ArrayList<CatalogPageReviewAsset> getReviewAssets() {
        return review_assets;
    }
}
