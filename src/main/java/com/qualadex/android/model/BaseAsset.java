/*
 * Gives every content model the shared service id, the delta-sync deleted flag and two purchase
 * flags, and the handling around them. That covers reading from cursors, copying, parceling, and
 * turning a model into sync-adapter insert and delete operations against the table its subclass
 * names. It also builds the SQL subqueries that subclass projections use to compute the purchase
 * flags per row from purchase_receipts and purchase_orders. Subclasses extend each constructor,
 * getContentValues and writeToParcel by calling the base first, so the base values always come
 * first in a parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Base of the content models: rows keyed by the service id in an "id" column, delivered by the
 * content sync and read back through cursors.
 *
 * The JSON carries id and, for delta syncs, a deleted flag. A cursor may also carry the two
 * purchase columns that the models' projections add as subqueries, aliased purchase_order_free and
 * purchase_order_premium_purchased.
 */
public abstract class BaseAsset extends Asset implements Syncable {

    /**
     * The service id; createDeleteDatabaseOperations deletes by it and getContentValues always
     * writes it.
     */
    @Expose
    protected int id;

    /**
     * Set by the service on a delta sync when the row has to be removed. Not stored.
     */
    @Expose
    protected boolean deleted;

    /**
     * Not exposed to Gson and not written by getContentValues. These come only from the purchase
     * subquery columns, a parcel, a copy or the setters.
     */
    private boolean purchaseOrderFree;
    private boolean purchaseOrderPremiumPurchased;

    public BaseAsset() {
    }

    /**
     * Reads id and the purchase columns when the cursor has them; a missing column leaves the
     * field at its default.
     */
    public BaseAsset(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("id");
        if (index != -1) {
            id = cursor.getInt(index);
        }

        // Runs for every cursor, so any model read through a projection with the purchase
        // subqueries gets its flags without extra code.
        readPurchaseColumns(cursor);
    }

    /**
     * Reads the purchase columns when the cursor has them; a missing column leaves the field as it
     * is. Also for an asset that is not otherwise read from the cursor.
     */
    protected final void readPurchaseColumns(@NonNull Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("purchase_order_free");
        if (index != -1) {
            // Only 1 reads as true; the EXISTS subquery gives 0 or 1.
            purchaseOrderFree = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("purchase_order_premium_purchased");
        if (index != -1) {
            purchaseOrderPremiumPurchased = cursor.getInt(index) == 1;
        }
    }

    /**
     * As {@link #BaseAsset(Cursor)}; with a non-empty prefix the id is then read from the prefixed
     * column, e.g. "topics_id", which a query that joins several asset tables gives each of them.
     */
    protected BaseAsset(Cursor cursor, @NonNull String prefix) {
        // The plain "id" is read first, and a prefixed column, when present, then overrides it.
        // With prefix "attachments_", the value of attachments_id wins over id.
        this(cursor);

        // An empty prefix would only repeat the plain "id" lookup, so it is skipped.
        if (!prefix.isEmpty()) {
            int index = cursor.getColumnIndex(prefix + "id");
            if (index != -1) id = cursor.getInt(index);
        }
    }

    /**
     * Copies the base fields of another asset.
     */
    protected BaseAsset(@NonNull BaseAsset other) {
        // All four base fields are copied, so a copy keeps the source's purchase flags and deleted
        // flag.
        id = other.id;
        deleted = other.deleted;
        purchaseOrderFree = other.purchaseOrderFree;
        purchaseOrderPremiumPurchased = other.purchaseOrderPremiumPurchased;
    }

    /**
     * Reads the base fields in the order writeToParcel writes them.
     */
    protected BaseAsset(Parcel in) {
        // Booleans travel as ints, 1 for true. This order (id, deleted, free, premium purchased)
        // must match writeToParcel.
        id = in.readInt();
        deleted = in.readInt() == 1;
        purchaseOrderFree = in.readInt() == 1;
        purchaseOrderPremiumPurchased = in.readInt() == 1;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The type name from the class's {@link AssetType} annotation, or null without one.
     */
    @Override
    public String getType() {
        // Looked up on the runtime class, so each subclass reports its own annotation, e.g.
        // AttachmentAsset gives "Attachment".
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType != null ? assetType.type() : null;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * True when the active user holds a valid receipt for a free purchase order that covers this
     * asset, as read from the purchase_order_free column. Subclasses may apply other rules.
     */
    public boolean isPurchaseOrderFree(@NonNull Context context) {
        return purchaseOrderFree;
    }

    public void setPurchaseOrderFree(boolean purchaseOrderFree) {
        this.purchaseOrderFree = purchaseOrderFree;
    }

    /**
     * True when the active user holds a valid receipt for a paid purchase order that covers this
     * asset, as read from the purchase_order_premium_purchased column.
     */
    public boolean isPurchaseOrderPremiumPurchased() {
        return purchaseOrderPremiumPurchased;
    }

    public void setPurchaseOrderPremiumPurchased(boolean purchaseOrderPremiumPurchased) {
        this.purchaseOrderPremiumPurchased = purchaseOrderPremiumPurchased;
    }

    /**
     * The current time in milliseconds, computed by SQLite, as the receipts store their times.
     */
    static final String NOW_MILLIS = "CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)";

    /**
     * A subquery that is 1 when the query's user holds a receipt in force now (started, and not
     * expired; an expires_at of 0 never expires) for a free (isFree) or paid purchase order that
     * sells the outer query's asset, else 0. purchaseJoin joins purchase_receipts to the table that
     * links orders to assets, and assetMatch ties that table to the asset. Its one "?" is the user
     * id, which the provider binds to each "?" of a projection.
     */
    static String getPurchaseColumnQuery(@NonNull String purchaseJoin, @NonNull String assetMatch, boolean isFree) {
        // NOW_MILLIS turns SQLite's Julian day into milliseconds. At julianday 2440588.5 it gives
        // (2440588.5 − 2440587.5) × 86400000 = 86400000.
        return getPurchaseColumnQuery(purchaseJoin, assetMatch, NOW_MILLIS, "?", isFree);
    }

    /**
     * As {@link #getPurchaseColumnQuery(String, String, boolean)}, with the SQL expressions of the
     * time (milliseconds) the receipt must be in force at and of the user id in place of the
     * current time and "?".
     */
    static String getPurchaseColumnQuery(@NonNull String purchaseJoin, @NonNull String assetMatch,
                                         @NonNull String time, @NonNull String userId, boolean isFree) {
        // The outer SELECT wraps EXISTS so the string is one scalar subquery that can stand as a
        // projection column. A receipt counts when starts_at <= time and expires_at is 0 or
        // greater than time. With time 1000 and starts_at 500, expires_at 1000 fails and
        // expires_at 1001 passes. time appears twice in the text, userId once.
        return "(SELECT EXISTS (SELECT 1 FROM purchase_receipts"
                + " INNER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id"
                + " " + purchaseJoin
                + " WHERE (" + assetMatch + ")"
                + " AND (purchase_receipts.starts_at<=" + time
                + " AND (purchase_receipts.expires_at=0 OR purchase_receipts.expires_at>" + time + "))"
                + " AND (purchase_receipts.user_id=" + userId + ")"
                + " AND (purchase_orders.is_free=" + (isFree ? "1" : "0") + ")))";
    }

    /**
     * The two purchase columns of an asset, aliased purchase_order_free and
     * purchase_order_premium_purchased, see {@link #getPurchaseColumnQuery(String, String, boolean)}.
     */
    static String[] getPurchaseColumns(@NonNull String purchaseJoin, @NonNull String assetMatch) {
        // Each of the two subqueries holds one "?", so a projection with these columns binds the
        // user id twice. The aliases are the names readPurchaseColumns looks up.
        return new String[]{
                getPurchaseColumnQuery(purchaseJoin, assetMatch, true) + " AS purchase_order_free",
                getPurchaseColumnQuery(purchaseJoin, assetMatch, false) + " AS purchase_order_premium_purchased",
        };
    }

    /**
     * The arrays one after the other, e.g. the columns of a projection.
     */
    static String[] concat(@NonNull String[]... parts) {
        // Sums the lengths first so the result is allocated once; an empty part adds nothing.
        // Parts of 1, 21 and 0 columns give a 22-column array.
        int length = 0;
        for (String[] part : parts) {
            length += part.length;
        }
        String[] result = new String[length];
        int offset = 0;
        for (String[] part : parts) {
            // Each part is copied into the fresh array, so the result never shares an array with
            // its parts.
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    /**
     * A JSON value kept as the service sent it (an object, or a string holding JSON) as JSON text,
     * or null when it has none.
     */
    @Nullable
    static String getJsonText(@Nullable JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A string primitive gives its content without JSON quotes, e.g. {"a":1} rather than a
        // quoted, escaped string. An object or array is serialized with toString.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * Completion time shown on the asset's card; 0 when the asset has none.
     */
    public int getCompletionTime() {
        return 0;
    }

    /**
     * Label shown on the asset's card; null when the asset has none.
     */
    public String getCardLabel() {
        return null;
    }

    /**
     * Drawable resource shown on the asset's card; 0 when the asset has none.
     */
    public int getIcon() {
        return 0;
    }

    /**
     * The content URI of the asset's table.
     */
    public abstract Uri getDatabaseUri();

    /**
     * The values of the asset's row. The base puts only "id"; subclasses add their columns.
     */
    public ContentValues getContentValues() {
        // Holds only id, so every subclass's values start from the row key.
        ContentValues values = new ContentValues();
        values.put("id", id);
        return values;
    }

    /**
     * One insert of {@link #getContentValues()} into the asset's table, marked as coming from the
     * sync adapter.
     */
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // getContentValues runs here, so the operation holds the model's values as of this call,
        // against the sync-adapter form of the table URI.
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    /**
     * One delete of the asset's row by id, marked as coming from the sync adapter.
     */
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes by id alone through a bound argument. A delta-sync model that carries just id
        // and deleted is enough to remove its row.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields; subclasses call this first and then write their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses read these back first, so this order and the base Parcel constructor's must
        // stay the same.
        dest.writeInt(id);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(purchaseOrderFree ? 1 : 0);
        dest.writeInt(purchaseOrderPremiumPurchased ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass keeps a subclass from equalling the base or a sibling type with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        BaseAsset that = (BaseAsset) o;
        return id == that.id &&
                deleted == that.deleted &&
                purchaseOrderFree == that.purchaseOrderFree &&
                purchaseOrderPremiumPurchased == that.purchaseOrderPremiumPurchased;
    }

    @Override
    public int hashCode() {
        // Same four fields as equals, so equal assets always hash alike.
        return Objects.hash(id, deleted, purchaseOrderFree, purchaseOrderPremiumPurchased);
    }
}
