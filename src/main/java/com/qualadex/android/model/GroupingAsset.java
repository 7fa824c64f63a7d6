/*
 * Holds one grouping and converts it between JSON fields marked @Expose, database rows, provider
 * operations and a Parcel. The Cursor constructor reads only the columns a query actually
 * returned. That lets the plain, association and category projections all feed it, each filling
 * only the fields it selects. Writing to and reading from a Parcel must follow one order: the base
 * fields, then name, grouping type, the two timestamps and completion time. Child assets, card
 * state, category id and the association fields are neither stored nor parcelled, yet equals and
 * hashCode compare them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * GroupingAsset model containing all fields received by groupings JSON data.
 *
 * @see BaseAsset
 */
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable, CardState {

    /**
     * Column alias shared by getProjectionCategories and the Cursor constructor; renaming it in
     * one place alone would leave category_id at 0 after reading.
     */
    private static final String CATEGORY_ID = "category_id";

    /**
     * Plain grouping columns; the id column is wrapped by formatQueryDistinctParameter, and the
     * rest are selected without aliases.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"), "groupings.name",
            "groupings.grouping_type", "groupings.completion_time",
    };

    /**
     * Every column here is aliased with a groupings_ prefix, so the Cursor constructor in this
     * class, which looks up unprefixed names, does not pick any of them up.
     */
    public static final String[] PROJECTION_CARDS = new String[]{
            "groupings.id AS groupings_id", "groupings.grouping_type AS groupings_grouping_type",
            "groupings.completion_time AS groupings_completion_time"
    };

    /**
     * The four association aliases match the asset_association_* names the Cursor constructor
     * looks up, so rows from this projection fill the AssetAssociable fields.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"), "groupings.name",
            "groupings.grouping_type", "groupings.completion_time",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
            "asset_associations.display_type AS asset_association_display_type"
    };

    /**
     * Built on every call rather than held in a constant, because the two purchasable-info columns
     * embed the active user and the current time; the two columns differ only in the third
     * argument passed to CategoryAsset.getPurchasableInfoQuery.
     */
    public static String[] getProjectionCategories(@NonNull Context context) {
        String userId = String.valueOf(UserHelper.getActiveUser(context));
        // Captured once so both purchasable-info columns are computed against the same instant in
        // milliseconds.
        String now = String.valueOf(System.currentTimeMillis());

        return new String[]{
                DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
                "groupings.name",
                "groupings.grouping_type",
                "categories.id AS " + CATEGORY_ID,

                CategoryAsset.getPurchasableInfoQuery(now, userId, true, true),
                CategoryAsset.getPurchasableInfoQuery(now, userId, false, true),
        };
    }

    /**
     * These five fields are the only ones mapped from JSON, written by getContentValues and
     * carried through a Parcel.
     */
    @Expose private String name;
    @Expose private String grouping_type;
    @Expose private long created_at;
    @Expose private long updated_at;
    @Expose private int completion_time;

    /**
     * Set only when the cursor comes from getProjectionCategories, or through setCategoryId;
     * otherwise it stays 0.
     */
    private int category_id;

    /**
     * Filled only from cursors built with PROJECTION_ASSET_ASSOCIATION, or through the setters;
     * none of these is written to the database or a Parcel.
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private String asset_association_display_type;

    // Child Assets.
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();

    // Card completion state.
    private int state = 0;

    /**
     * Leaves every field at its default, with an empty child list and state 0.
     */
    public GroupingAsset() {
        // Nothing to do...
    }

    // region Asset

    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    /**
     * Every grouping returns the same fixed label, whatever its grouping_type.
     */
    @Override
    public String getCardLabel() {
        return "ics";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_asset_description_ics;
    }

    /**
     * When rate limiting is on, the answer depends only on remaining credits and the base rule is
     * never consulted; when it is off, the base implementation decides.
     */
    @Override
    public boolean isPurchaseOrderFree(@NonNull Context context) {
        if (RateLimitHelper.getRateLimitEnabled()) {
            return RateLimitHelper.hasRemainingCredits();
        } else {
            return super.isPurchaseOrderFree(context);
        }
    }

    /**
     * @return ArrayList with the operation to delete this asset.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Produces a single delete of this grouping's row, matched on id; it creates no operations
        // for the child assets in assets.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete me.
        Uri uri = getDatabaseUri();
        // The URI is marked as coming from the sync adapter so the provider can tell these writes
        // apart from ordinary app writes.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * @return ArrayList with the operation to insert this asset.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Produces a single insert whose values come from getContentValues, so only the base and
        // @Expose fields reach the row.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert me.
        Uri uri = getDatabaseUri();
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Extends the base values with the five @Expose fields; category, association and state
        // fields are not stored.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);

        return values;
    }

    /**
     * Each lookup is guarded by index != -1, so a column missing from the query leaves its field
     * at the default (null or 0) instead of failing. For example, a cursor from PROJECTION leaves
     * created_at at 0 and every association field null.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);

        int index;

        // ContentValues fields.
        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("grouping_type");
        if (index != -1) grouping_type = cursor.getString(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);

        index = cursor.getColumnIndex("completion_time");
        if (index != -1) completion_time = cursor.getInt(index);

        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) category_id = cursor.getInt(index);

        // Asset association extra columns.
        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) asset_association_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) asset_association_order = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) asset_association_asset_a_context = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_display_type");
        if (index != -1) asset_association_display_type = cursor.getString(index);
    }

    // endregion

    // region Parcelable

    public GroupingAsset(Parcel in) {
        // The reads must match the write order in writeToParcel exactly; swapping two reads of the
        // same type would silently exchange their values.
        super(in);

        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        completion_time = in.readInt();
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are parcelled.
        return 0;
    }

    /**
     * The association id is the row id itself.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    // endregion

    // region AssetAssociable

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String asset_association_button_text) {
        this.asset_association_button_text = asset_association_button_text;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    public void setAssetAssociationDisplayType(String asset_association_display_type) {
        this.asset_association_display_type = asset_association_display_type;
    }

    // endregion

    // region CardState

    @Override
    public int getState() {
        // Card completion state, starting at 0; it lives only in memory.
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    // endregion

    // region Getters/Setters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public void setGroupingType(String grouping_type) {
        this.grouping_type = grouping_type;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCompletionTime(int completionTime) {
        this.completion_time = completionTime;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    @NonNull
    public ArrayList<? extends BaseAsset> getAssets() {
        // Returns the stored list itself, not a copy, so changes made by a caller show up in this
        // object.
        return assets;
    }

    public void setAssets(@NonNull ArrayList<? extends BaseAsset> assets) {
        // Keeps the reference passed in; later changes to that list affect this grouping and its
        // equals result.
        this.assets = assets;
    }

    // endregion

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, and the field order here must stay in step with the Parcel
        // constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(grouping_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(completion_time);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the unparcelled fields come back at
     * their defaults.
     */
    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel in) {
            return new GroupingAsset(in);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    // endregion

    @Override public boolean equals(Object o) {
        // The exact class must match, so a subclass instance never equals a GroupingAsset. Because
        // state, assets, category and association fields are compared but not parcelled, a copy
        // restored from a Parcel can differ from the original when those were set.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GroupingAsset that = (GroupingAsset) o;
        return created_at == that.created_at && updated_at == that.updated_at && completion_time == that.completion_time && category_id == that.category_id && asset_association_order == that.asset_association_order && state == that.state && Objects.equals(name, that.name) && Objects.equals(grouping_type, that.grouping_type) && Objects.equals(asset_association_button_text, that.asset_association_button_text) && Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) && Objects.equals(asset_association_display_type, that.asset_association_display_type) && Objects.equals(assets, that.assets);
    }

    @Override public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(super.hashCode(), name, grouping_type, created_at, updated_at, completion_time, category_id, asset_association_button_text, asset_association_order, asset_association_asset_a_context, asset_association_display_type, assets, state);
    }
}
