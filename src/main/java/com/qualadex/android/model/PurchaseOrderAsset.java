/*
 * Carries one purchase order between the service's JSON, the local database and Parcels, and lets
 * the code that loads an order attach runtime data to it. Gson fills the exposed fields.
 * getContentValues and createInsertDatabaseOperations turn them into the order row plus one
 * feature row per feature, and the Cursor constructor reads the row back through one of the
 * projections. Setters attach the receipt, linked ids and store details after loading; equals and
 * hashCode ignore them, so two loads of one row with equal base fields compare equal whatever was
 * attached. writeToParcel and the Parcel constructor must keep one field order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the purchase_orders table: a product the app sells or gives away (a subscription tier,
 * an add-on or extension of the catalog, or the free order), with its store product id, its
 * texts, its banners and its place below a parent order.
 *
 * The service also sends the features the order unlocks (e.g. "Progress"); they are stored as
 * rows of purchase_orders_features. The assets an order unlocks come from the purchasables sync
 * instead (see Purchasable). The receipt, the linked asset ids and the store's ProductDetails
 * are set by the code that loads the order; they are not stored, and ProductDetails is not
 * parcelled.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    /**
     * The order's columns, qualified so that they can be read from every URI that has
     * purchase_orders in its FROM clause.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_orders.id",
            "purchase_orders.google_product_id",
            "purchase_orders.name",
            "purchase_orders.app_id",
            "purchase_orders.sort_order",
            "purchase_orders.background_color_alpha",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.extend_banner_action_text",
            "purchase_orders.extend_banner_show_days",
            "purchase_orders.expired_banner_action_text",
            "purchase_orders.show_on_mobile",
            "purchase_orders.expired_banner_show_days",
            "purchase_orders.extend_banner_text_template",
            "purchase_orders.expired_banner_text_template",
            "purchase_orders.days_until_expiration",
            "purchase_orders.tagline",
            "purchase_orders.description",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.user_classification",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.one_time_sub",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.number_of_questions",
            "purchase_orders.is_free",
            "purchase_orders.parent_id",
    };

    /**
     * The order's columns and those of the user's receipt, for the classification URI, which
     * joins each order to the user's receipts. The same cursor row then gives the order and,
     * through PurchaseReceiptAsset(Cursor), its receipt.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = concat(PROJECTION, PurchaseReceiptAsset.PROJECTION);

    /**
     * The distinct ids of the attachments of the user's orders, for the owned attachment ids URI.
     */
    public static final String[] PROJECTION_ATTACHMENT_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_attachments.attachment_id"),
    };

    /**
     * The distinct ids of the categories of the user's orders, for the owned category ids URI.
     */
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_categories.category_id"),
    };

    /**
     * The distinct features of the user's orders, for the owned features URI.
     */
    public static final String[] PROJECTION_FEATURE_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_features.feature"),
    };

    /**
     * The distinct ids of the topics in the categories of the user's orders, for the owned topic
     * ids URI, which joins the topic product associations.
     */
    public static final String[] PROJECTION_TOPIC_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id"),
    };

    /**
     * The store's product id; the ProductDetails set later are those of this id. Like the other
     * exposed fields, it is filled from JSON and stored in the column of the same name.
     */
    @Expose
    private String google_product_id;
    @Expose
    private String name;
    /**
     * Stored, parcelled and compared, but this class offers no getter for it.
     */
    @Expose
    private int app_id;
    /**
     * Stored and compared like the other ints; nothing here sorts by it.
     */
    @Expose
    private int sort_order;
    /**
     * Alpha is a double while red, green and blue are ints; alpha is stored, read and parcelled as
     * a double and compared with Double.compare.
     */
    @Expose
    private double background_color_alpha;
    @Expose
    private int background_color_red;
    @Expose
    private int background_color_green;
    @Expose
    private int background_color_blue;
    /**
     * Banner texts are returned as stored; this class fills no placeholders in the templates.
     */
    @Expose
    private String extend_banner_action_text;
    @Expose
    private int extend_banner_show_days;
    @Expose
    private String expired_banner_action_text;
    /**
     * Booleans are put into ContentValues as Boolean and read back by comparing the column to 1,
     * so any other stored number reads as false.
     */
    @Expose
    private boolean show_on_mobile;
    @Expose
    private int expired_banner_show_days;
    @Expose
    private String extend_banner_text_template;
    @Expose
    private String expired_banner_text_template;
    @Expose
    private int days_until_expiration;
    /**
     * The plain and HTML versions of the tagline and description are separate fields, each stored
     * and compared on its own.
     */
    @Expose
    private String tagline;
    @Expose
    private String description;
    @Expose
    private String upgrade_image_url;
    @Expose
    private String tagline_html;
    @Expose
    private String description_html;
    @Expose
    private String user_classification;
    /**
     * Stored and compared as a plain id; nothing here looks it up.
     */
    @Expose
    private int purchase_order_type_id;
    /**
     * Parcelled as 1 or 0 like the other booleans.
     */
    @Expose
    private boolean one_time_sub;
    @Expose
    private int number_of_quizzes;
    @Expose
    private int number_of_questions;
    /**
     * Exposed through isFree; stored, read and parcelled as 1 or 0.
     */
    @Expose
    private boolean is_free;
    /**
     * Stays 0 when the JSON or cursor gives no value.
     */
    @Expose
    private int parent_id;

    /**
     * The features the order unlocks, stored in purchase_orders_features; not read back here.
     */
    @Expose
    private ArrayList<String> features;

    /**
     * Runtime-only data set after loading: never written to ContentValues nor compared in equals;
     * all of it except productDetails travels in the Parcel.
     */
    private PurchaseReceiptAsset purchaseReceipt;
    /**
     * Ids linked to the order by whoever loads it; they keep the reference passed to their setter.
     */
    private int[] categoryIds;
    private int[] attachmentIds;
    private int[] appDashboardIds;
    private int[] navigationItemIds;
    /**
     * Not parcelled, so any copy made from a Parcel has it null until it is set again.
     */
    private ProductDetails productDetails;

    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in) {
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    /**
     * No-argument constructor for deserializers such as Gson, which then fill the exposed fields
     * directly.
     */
    public PurchaseOrderAsset() {
    }

    /**
     * Reads each order column the cursor has, by bare name; a column the projection left out
     * leaves its field at 0, false or null. Receipt columns from PROJECTION_JOIN_RECEIPT are not
     * read here, and features and the runtime fields always stay unset.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("google_product_id");
        if (index != -1) google_product_id = cursor.getString(index);

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("app_id");
        if (index != -1) app_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("background_color_alpha");
        if (index != -1) background_color_alpha = cursor.getDouble(index);

        index = cursor.getColumnIndex("background_color_red");
        if (index != -1) background_color_red = cursor.getInt(index);

        index = cursor.getColumnIndex("background_color_green");
        if (index != -1) background_color_green = cursor.getInt(index);

        index = cursor.getColumnIndex("background_color_blue");
        if (index != -1) background_color_blue = cursor.getInt(index);

        index = cursor.getColumnIndex("extend_banner_action_text");
        if (index != -1) extend_banner_action_text = cursor.getString(index);

        index = cursor.getColumnIndex("extend_banner_show_days");
        if (index != -1) extend_banner_show_days = cursor.getInt(index);

        index = cursor.getColumnIndex("expired_banner_action_text");
        if (index != -1) expired_banner_action_text = cursor.getString(index);

        index = cursor.getColumnIndex("show_on_mobile");
        // Stored booleans come back as integers; only 1 reads as true, here and for one_time_sub
        // and is_free.
        if (index != -1) show_on_mobile = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("expired_banner_show_days");
        if (index != -1) expired_banner_show_days = cursor.getInt(index);

        index = cursor.getColumnIndex("extend_banner_text_template");
        if (index != -1) extend_banner_text_template = cursor.getString(index);

        index = cursor.getColumnIndex("expired_banner_text_template");
        if (index != -1) expired_banner_text_template = cursor.getString(index);

        index = cursor.getColumnIndex("days_until_expiration");
        if (index != -1) days_until_expiration = cursor.getInt(index);

        index = cursor.getColumnIndex("tagline");
        if (index != -1) tagline = cursor.getString(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("upgrade_image_url");
        if (index != -1) upgrade_image_url = cursor.getString(index);

        index = cursor.getColumnIndex("tagline_html");
        if (index != -1) tagline_html = cursor.getString(index);

        index = cursor.getColumnIndex("description_html");
        if (index != -1) description_html = cursor.getString(index);

        index = cursor.getColumnIndex("user_classification");
        if (index != -1) user_classification = cursor.getString(index);

        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) purchase_order_type_id = cursor.getInt(index);

        index = cursor.getColumnIndex("one_time_sub");
        if (index != -1) one_time_sub = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("number_of_quizzes");
        if (index != -1) number_of_quizzes = cursor.getInt(index);

        index = cursor.getColumnIndex("number_of_questions");
        if (index != -1) number_of_questions = cursor.getInt(index);

        index = cursor.getColumnIndex("is_free");
        if (index != -1) is_free = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("parent_id");
        if (index != -1) parent_id = cursor.getInt(index);
    }

    /**
     * Field order must match writeToParcel exactly, including the runtime fields at the end; one
     * mismatch shifts every later read.
     */
    private PurchaseOrderAsset(Parcel in) {
        super(in);
        google_product_id = in.readString();
        name = in.readString();
        app_id = in.readInt();
        sort_order = in.readInt();
        background_color_alpha = in.readDouble();
        background_color_red = in.readInt();
        background_color_green = in.readInt();
        background_color_blue = in.readInt();
        extend_banner_action_text = in.readString();
        extend_banner_show_days = in.readInt();
        expired_banner_action_text = in.readString();
        show_on_mobile = in.readInt() == 1;
        expired_banner_show_days = in.readInt();
        extend_banner_text_template = in.readString();
        expired_banner_text_template = in.readString();
        days_until_expiration = in.readInt();
        tagline = in.readString();
        description = in.readString();
        upgrade_image_url = in.readString();
        tagline_html = in.readString();
        description_html = in.readString();
        user_classification = in.readString();
        purchase_order_type_id = in.readInt();
        one_time_sub = in.readInt() == 1;
        number_of_quizzes = in.readInt();
        number_of_questions = in.readInt();
        is_free = in.readInt() == 1;
        parent_id = in.readInt();
        // Parcel gives back null for a list or array that was written as null, so these fields
        // keep null rather than turning empty.
        features = in.createStringArrayList();
        // The receipt is rebuilt with PurchaseReceiptAsset's class loader; a null receipt comes
        // back null.
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
        categoryIds = in.createIntArray();
        attachmentIds = in.createIntArray();
        appDashboardIds = in.createIntArray();
        navigationItemIds = in.createIntArray();
    }

    public String getGoogleProductId() {
        return google_product_id;
    }

    public String getName() {
        return name;
    }

    public String getExtendBannerActionText() {
        return extend_banner_action_text;
    }

    /**
     * How many days before the receipt expires the extend banner shows.
     */
    public int getExtendBannerShowDays() {
        return extend_banner_show_days;
    }

    public String getExpiredBannerActionText() {
        return expired_banner_action_text;
    }

    public String getExtendBannerTextTemplate() {
        return extend_banner_text_template;
    }

    public String getExpiredBannerTextTemplate() {
        return expired_banner_text_template;
    }

    /**
     * How many days the access lasts once the order's receipt is activated.
     */
    public int getDaysUntilExpiration() {
        return days_until_expiration;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    /**
     * The classification the order is offered to; empty for every user.
     */
    public String getUserClassification() {
        return user_classification;
    }

    public boolean isFree() {
        return is_free;
    }

    /**
     * The user's receipt for the order, when the order was loaded with it.
     */
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    /**
     * Stores the reference as given; the receipt is parcelled with the order but never stored or
     * compared.
     */
    public void setPurchaseReceipt(PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    /**
     * Keeps the array passed in without copying it, so later changes by the caller show here; the
     * ids are parcelled but not stored in purchase_orders.
     */
    public void setCategoryIds(int[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setAttachmentIds(int[] attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Returns the held array itself, so a caller's changes show in this order too; null when never
     * set.
     */
    public int[] getAppDashboardIds() {
        return appDashboardIds;
    }

    public void setAppDashboardIds(int[] appDashboardIds) {
        this.appDashboardIds = appDashboardIds;
    }

    public void setNavigationItemIds(int[] navigationItemIds) {
        this.navigationItemIds = navigationItemIds;
    }

    /**
     * The store's details of google_product_id, once queried from the billing client.
     */
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Needed again after the order is rebuilt from a Parcel, which drops it.
     */
    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base columns, then adds one column per exposed field except features,
        // which go to their own table.
        ContentValues values = super.getContentValues();
        values.put("google_product_id", google_product_id);
        values.put("name", name);
        values.put("app_id", app_id);
        values.put("sort_order", sort_order);
        values.put("background_color_alpha", background_color_alpha);
        values.put("background_color_red", background_color_red);
        values.put("background_color_green", background_color_green);
        values.put("background_color_blue", background_color_blue);
        values.put("extend_banner_action_text", extend_banner_action_text);
        values.put("extend_banner_show_days", extend_banner_show_days);
        values.put("expired_banner_action_text", expired_banner_action_text);
        // Put as Boolean values; the Cursor constructor expects 1 back for true.
        values.put("show_on_mobile", show_on_mobile);
        values.put("expired_banner_show_days", expired_banner_show_days);
        values.put("extend_banner_text_template", extend_banner_text_template);
        values.put("expired_banner_text_template", expired_banner_text_template);
        values.put("days_until_expiration", days_until_expiration);
        values.put("tagline", tagline);
        values.put("description", description);
        values.put("upgrade_image_url", upgrade_image_url);
        values.put("tagline_html", tagline_html);
        values.put("description_html", description_html);
        values.put("user_classification", user_classification);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("one_time_sub", one_time_sub);
        values.put("number_of_quizzes", number_of_quizzes);
        values.put("number_of_questions", number_of_questions);
        values.put("is_free", is_free);
        values.put("parent_id", parent_id);
        return values;
    }

    /**
     * Inserts the order row, then one purchase_orders_features row for each feature. Replacing an
     * order's row deletes its old features through the purchase_orders_features_delete trigger
     * (recursive triggers are on), so the rows inserted here are all the order has.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Starts from the operations the base class builds for the order row, so the feature rows
        // are appended after them in the batch.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();

        // A null features list, e.g. from JSON without the field, adds no rows; an empty list adds
        // none either.
        if (features != null) {
            for (String feature : features) {
                ContentValues values = new ContentValues();
                // id comes from BaseAsset and is the order's own id, linking each feature row to
                // this order.
                values.put("purchase_order_id", id);
                values.put("feature", feature);
                // Each feature gets its own insert and nothing is deduplicated here; e.g. features
                // "Progress" and "Progress" give two rows.
                operations.add(ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI))
                        .withValues(values)
                        .build());
            }
        }

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, writes the service fields, then features, the receipt and the
        // four id arrays; productDetails is left out.
        super.writeToParcel(dest, flags);
        dest.writeString(google_product_id);
        dest.writeString(name);
        dest.writeInt(app_id);
        dest.writeInt(sort_order);
        dest.writeDouble(background_color_alpha);
        dest.writeInt(background_color_red);
        dest.writeInt(background_color_green);
        dest.writeInt(background_color_blue);
        dest.writeString(extend_banner_action_text);
        dest.writeInt(extend_banner_show_days);
        dest.writeString(expired_banner_action_text);
        // Booleans go as 1 or 0, matching the == 1 reads in the Parcel constructor.
        dest.writeInt(show_on_mobile ? 1 : 0);
        dest.writeInt(expired_banner_show_days);
        dest.writeString(extend_banner_text_template);
        dest.writeString(expired_banner_text_template);
        dest.writeInt(days_until_expiration);
        dest.writeString(tagline);
        dest.writeString(description);
        dest.writeString(upgrade_image_url);
        dest.writeString(tagline_html);
        dest.writeString(description_html);
        dest.writeString(user_classification);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(one_time_sub ? 1 : 0);
        dest.writeInt(number_of_quizzes);
        dest.writeInt(number_of_questions);
        dest.writeInt(is_free ? 1 : 0);
        dest.writeInt(parent_id);
        dest.writeStringList(features);
        // writeParcelable also writes the receipt's class name, which the reader resolves with the
        // class loader it is given.
        dest.writeParcelable(purchaseReceipt, flags);
        dest.writeIntArray(categoryIds);
        dest.writeIntArray(attachmentIds);
        dest.writeIntArray(appDashboardIds);
        dest.writeIntArray(navigationItemIds);
    }

    /**
     * Compares the service's fields only; the receipt, the linked ids and the product details
     * are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PurchaseOrderAsset that = (PurchaseOrderAsset) o;
        // Primitives first, then nullable fields through Objects.equals, where two nulls are
        // equal. Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        // features compare as lists, so order and duplicates matter.
        return app_id == that.app_id &&
                sort_order == that.sort_order &&
                Double.compare(background_color_alpha, that.background_color_alpha) == 0 &&
                background_color_red == that.background_color_red &&
                background_color_green == that.background_color_green &&
                background_color_blue == that.background_color_blue &&
                extend_banner_show_days == that.extend_banner_show_days &&
                show_on_mobile == that.show_on_mobile &&
                expired_banner_show_days == that.expired_banner_show_days &&
                days_until_expiration == that.days_until_expiration &&
                purchase_order_type_id == that.purchase_order_type_id &&
                one_time_sub == that.one_time_sub &&
                number_of_quizzes == that.number_of_quizzes &&
                number_of_questions == that.number_of_questions &&
                is_free == that.is_free &&
                parent_id == that.parent_id &&
                Objects.equals(google_product_id, that.google_product_id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(extend_banner_action_text, that.extend_banner_action_text) &&
                Objects.equals(expired_banner_action_text, that.expired_banner_action_text) &&
                Objects.equals(extend_banner_text_template, that.extend_banner_text_template) &&
                Objects.equals(expired_banner_text_template, that.expired_banner_text_template) &&
                Objects.equals(tagline, that.tagline) &&
                Objects.equals(description, that.description) &&
                Objects.equals(upgrade_image_url, that.upgrade_image_url) &&
                Objects.equals(tagline_html, that.tagline_html) &&
                Objects.equals(description_html, that.description_html) &&
                Objects.equals(user_classification, that.user_classification) &&
                Objects.equals(features, that.features);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal orders hash alike; leaving a field
        // out of one but not the other would break hash-based collections.
        return Objects.hash(super.hashCode(), google_product_id, name, app_id, sort_order, background_color_alpha,
                background_color_red, background_color_green, background_color_blue, extend_banner_action_text,
                extend_banner_show_days, expired_banner_action_text, show_on_mobile, expired_banner_show_days,
                extend_banner_text_template, expired_banner_text_template, days_until_expiration, tagline,
                description, upgrade_image_url, tagline_html, description_html, user_classification,
                purchase_order_type_id, one_time_sub, number_of_quizzes, number_of_questions, is_free, parent_id,
                features);
    }
}
