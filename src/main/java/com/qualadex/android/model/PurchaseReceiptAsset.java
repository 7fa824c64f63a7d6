/*
 * Carries one purchase receipt through four forms: cursor rows, read from the plain table or from
 * the joined URIs through PROJECTION; ContentValues for inserts and updates; a Parcel for passing
 * between components; and the Gson fields marked with Expose. The cursor and ContentValues paths
 * cover the same stored columns, while the parcel also carries free, which exists only in memory.
 * writeToParcel and the parcel constructor must keep the same field order, with the BaseState part
 * first and free last. Any new field has to go in at the same place in both.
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
 * Row of the purchase_receipts table: the user's receipt for a purchase order, uploaded to and
 * downloaded from the service.
 *
 * The times are in milliseconds. A receipt is in force from starts_at until expires_at; an
 * expires_at of 0 never expires. trial_mode marks a trial, unrealized a delayed add-on purchase
 * that the user has not activated yet. Whether a receipt counts is decided by its readers (the
 * provider's active-receipt URIs, UserHelper.isPurchaseReceiptActive); this class only carries
 * the stored values.
 *
 * The free flag is not a column: AssetHelper sets it on a receipt loaded for a free or a paid
 * purchase order.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    /**
     * The receipt's columns, qualified so that they can be read from the purchase_receipts URIs
     * and from those that join purchase_receipts to purchase_orders and purchase_order_types.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_receipts._id",
            "purchase_receipts.user_id",
            "purchase_receipts.synced",
            "purchase_receipts.mobile_created_at",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew",
            "purchase_receipts.unrealized",
    };

    /**
     * The purchase order this receipt is for; the joins in QuestionOfTheDayAsset reach the order's
     * categories through this id.
     */
    @Expose
    private int purchase_order_id;
    @Expose
    private String platform;
    @Expose
    private String platform_receipt;
    @Expose
    private String payment_method;
    @Expose
    private int purchased_price;
    @Expose
    private String purchased_currency;
    @Expose
    private long purchased_at;
    @Expose
    private boolean trial_mode;
    @Expose
    private long starts_at;
    @Expose
    private long expires_at;
    /**
     * Stored and sent as opaque text; nothing in this class parses it.
     */
    @Expose
    private String subscription_data;
    @Expose
    private boolean auto_renew;
    @Expose
    private boolean unrealized;

    /**
     * Has no Expose annotation and appears neither in PROJECTION nor in getContentValues, so every
     * database round trip loses it and it must be set again after loading. Only the parcel keeps
     * it.
     */
    private boolean free;

    /**
     * Rebuilds a receipt from what writeToParcel wrote.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    public PurchaseReceiptAsset() {
    }

    /**
     * Reads the receipt columns the cursor has. A purchase order row joined to no receipt gives
     * NULL receipt columns, which read as 0, false and null.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        int index;

        // Each column is optional. A missing column, where the index is -1, keeps the field's
        // default, so a projection that leaves out, say, subscription_data gives null there rather
        // than an error.
        index = cursor.getColumnIndex("purchase_order_id");
        if (index != -1) purchase_order_id = cursor.getInt(index);

        index = cursor.getColumnIndex("platform");
        if (index != -1) platform = cursor.getString(index);

        index = cursor.getColumnIndex("platform_receipt");
        if (index != -1) platform_receipt = cursor.getString(index);

        index = cursor.getColumnIndex("payment_method");
        if (index != -1) payment_method = cursor.getString(index);

        index = cursor.getColumnIndex("purchased_price");
        if (index != -1) purchased_price = cursor.getInt(index);

        index = cursor.getColumnIndex("purchased_currency");
        if (index != -1) purchased_currency = cursor.getString(index);

        index = cursor.getColumnIndex("purchased_at");
        if (index != -1) purchased_at = cursor.getLong(index);

        index = cursor.getColumnIndex("trial_mode");
        // SQLite returns booleans as integers, and only a stored 1 reads as true. So 0, NULL
        // (which reads as 0) and any other number all read as false.
        if (index != -1) trial_mode = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("starts_at");
        if (index != -1) starts_at = cursor.getLong(index);

        index = cursor.getColumnIndex("expires_at");
        // A NULL expires_at from an unmatched join reads as 0, the same value as a receipt that
        // never expires.
        if (index != -1) expires_at = cursor.getLong(index);

        index = cursor.getColumnIndex("subscription_data");
        if (index != -1) subscription_data = cursor.getString(index);

        index = cursor.getColumnIndex("auto_renew");
        if (index != -1) auto_renew = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("unrealized");
        if (index != -1) unrealized = cursor.getInt(index) == 1;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value without raising any error.
     */
    private PurchaseReceiptAsset(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
        platform = in.readString();
        platform_receipt = in.readString();
        payment_method = in.readString();
        purchased_price = in.readInt();
        purchased_currency = in.readString();
        purchased_at = in.readLong();
        trial_mode = in.readInt() == 1;
        starts_at = in.readLong();
        expires_at = in.readLong();
        subscription_data = in.readString();
        auto_renew = in.readInt() == 1;
        unrealized = in.readInt() == 1;
        free = in.readInt() == 1;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public void setPurchaseOrderId(int purchaseOrderId) {
        this.purchase_order_id = purchaseOrderId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The store's receipt, or a generated id for a receipt made on the device; deleted receipts
     * are matched by it.
     */
    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public void setPlatformReceipt(String platformReceipt) {
        this.platform_receipt = platformReceipt;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.payment_method = paymentMethod;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public void setPurchasedAt(long purchasedAt) {
        this.purchased_at = purchasedAt;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    /**
     * When the receipt stops being in force, in milliseconds; 0 when it never expires.
     */
    public long getExpiresAt() {
        return expires_at;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public boolean isUnrealized() {
        return unrealized;
    }

    public void setUnrealized(boolean unrealized) {
        this.unrealized = unrealized;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * The table has no deleted column: a receipt the service marks deleted is removed, not
     * stored.
     */
    @Override
    public ContentValues getContentValues() {
        // Every PROJECTION column beyond the base ones is put here, so inserts and updates write
        // the full row even when a field is still 0 or null.
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("purchased_at", purchased_at);
        // The booleans go in as Boolean objects, which SQLite stores as 1 or 0 and the cursor
        // constructor turns back into true or false.
        values.put("trial_mode", trial_mode);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("subscription_data", subscription_data);
        values.put("auto_renew", auto_renew);
        values.put("unrealized", unrealized);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: the BaseState part, then the receipt fields, then
        // free. Booleans become int 1 or 0, which the == 1 reads in the parcel constructor turn
        // back into booleans.
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
        dest.writeString(platform);
        dest.writeString(platform_receipt);
        dest.writeString(payment_method);
        dest.writeInt(purchased_price);
        dest.writeString(purchased_currency);
        dest.writeLong(purchased_at);
        dest.writeInt(trial_mode ? 1 : 0);
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeString(subscription_data);
        dest.writeInt(auto_renew ? 1 : 0);
        dest.writeInt(unrealized ? 1 : 0);
        dest.writeInt(free ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Every field is compared, free included, so two objects for the same stored row differ
        // when only one of them was marked free.
        if (!super.equals(o)) return false;
        PurchaseReceiptAsset that = (PurchaseReceiptAsset) o;
        return purchase_order_id == that.purchase_order_id &&
                purchased_price == that.purchased_price &&
                purchased_at == that.purchased_at &&
                trial_mode == that.trial_mode &&
                starts_at == that.starts_at &&
                expires_at == that.expires_at &&
                auto_renew == that.auto_renew &&
                unrealized == that.unrealized &&
                free == that.free &&
                Objects.equals(platform, that.platform) &&
                Objects.equals(platform_receipt, that.platform_receipt) &&
                Objects.equals(payment_method, that.payment_method) &&
                Objects.equals(purchased_currency, that.purchased_currency) &&
                Objects.equals(subscription_data, that.subscription_data);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal receipts always get equal hash
        // codes.
        return Objects.hash(super.hashCode(), purchase_order_id, platform, platform_receipt, payment_method,
                purchased_price, purchased_currency, purchased_at, trial_mode, starts_at, expires_at,
                subscription_data, auto_renew, unrealized, free);
    }
}
