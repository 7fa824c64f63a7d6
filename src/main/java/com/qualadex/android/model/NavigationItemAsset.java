/*
 * Carries one navigation entry through the database, Parcels, copies and screen arguments. Stored
 * fields come in from a Cursor and go out through getContentValues to
 * DatabaseContract.NavigationItems.CONTENT_URI. The Parcel form also carries the extras bundle and
 * the two asset counts, which live only in memory and in parcels. Screens copy an item with the
 * copy constructor, add arguments through getExtraBundle, and later read the source asset back
 * with getExtraSource. equals and hashCode cover stored fields only.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the navigation_items table: one entry of a navigation group (drawer, shortcuts, dashboard
 * widgets), naming the screen to open (navigation_destination) and the asset it opens
 * (resource_id).
 *
 * The screens also build navigation items in code to move between each other. Such an item
 * carries its arguments in the extra bundle, which is never null and travels with the item
 * through a Parcel and the copy constructor. The asset counts are set by AssetHelper for the
 * dashboard widgets; neither is stored.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String name;
    @Expose
    private String active_name;
    @Expose
    private int navigation_group_id;
    @Expose
    private int navigation_icon_id;
    @Expose
    private int active_navigation_icon_id;
    @Expose
    private int resource_id;
    @Expose
    private int sort_order;
    @Expose
    private String theme_color_key;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private String navigation_destination;

    /**
     * Initialised here so the no-argument and cursor constructors also end up with a non-null
     * bundle; the parcel and copy constructors replace it with their own.
     */
    private Bundle extra_bundle = new Bundle();

    private int purchased_assets_count;
    private int total_assets_count;

    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    /**
     * The item's columns and the user's purchase columns of it, for the navigation_items URIs
     * (whole table and by id).
     */
    public static String[] getProjection(@NonNull Context context) {
        // The two join clauses link purchase_receipts to this item through
        // purchase_orders_navigation_items. Only the first two entries of the result are appended,
        // after the item's own columns.
        String[] purchaseColumns = getPurchaseColumns(
                "INNER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id",
                "purchase_orders_navigation_items.navigation_item_id=navigation_items.id");
        return new String[]{
                "navigation_items.id",
                "navigation_items.name",
                "navigation_items.active_name",
                "navigation_items.navigation_group_id",
                "navigation_items.navigation_icon_id",
                "navigation_items.active_navigation_icon_id",
                "navigation_items.resource_id",
                "navigation_items.sort_order",
                "navigation_items.theme_color_key",
                "navigation_items.created_at",
                "navigation_items.updated_at",
                "navigation_items.navigation_destination",
                purchaseColumns[0],
                purchaseColumns[1],
        };
    }

    public NavigationItemAsset() {
    }

    /**
     * Each column is looked up by name and skipped when getColumnIndex returns -1, so a projection
     * without some columns leaves those fields at null or 0. Extras and asset counts are never
     * read here: the bundle stays the empty one from its initialiser and both counts stay 0.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("active_name");
        if (index != -1) active_name = cursor.getString(index);

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) navigation_group_id = cursor.getInt(index);

        index = cursor.getColumnIndex("navigation_icon_id");
        if (index != -1) navigation_icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("active_navigation_icon_id");
        if (index != -1) active_navigation_icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("resource_id");
        if (index != -1) resource_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("theme_color_key");
        if (index != -1) theme_color_key = cursor.getString(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) navigation_destination = cursor.getString(index);
    }

    /**
     * Copies another item, so that a screen can add arguments to the copy without changing the
     * item it was opened with. The extras are copied into a new bundle, which unparcels its
     * values with the app's class loader.
     */
    public NavigationItemAsset(@NonNull Context context, @NonNull NavigationItemAsset other) {
        super(other);
        name = other.name;
        active_name = other.active_name;
        navigation_group_id = other.navigation_group_id;
        navigation_icon_id = other.navigation_icon_id;
        active_navigation_icon_id = other.active_navigation_icon_id;
        resource_id = other.resource_id;
        sort_order = other.sort_order;
        theme_color_key = other.theme_color_key;
        created_at = other.created_at;
        updated_at = other.updated_at;
        navigation_destination = other.navigation_destination;
        // A new bundle, so keys put into this item's extras do not appear in other's. The class
        // loader is set so Parcelable values in it, such as the asset getExtraSource reads, can be
        // recreated as app classes when the bundle unparcels them.
        extra_bundle = new Bundle(other.extra_bundle);
        extra_bundle.setClassLoader(context.getClassLoader());
        purchased_assets_count = other.purchased_assets_count;
        total_assets_count = other.total_assets_count;
    }

    /**
     * Mirrors writeToParcel field for field. The bundle and the two counts follow
     * navigation_destination, so they must stay last, in the same order, on both sides.
     */
    private NavigationItemAsset(Parcel in) {
        super(in);
        name = in.readString();
        active_name = in.readString();
        navigation_group_id = in.readInt();
        navigation_icon_id = in.readInt();
        active_navigation_icon_id = in.readInt();
        resource_id = in.readInt();
        sort_order = in.readInt();
        theme_color_key = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        navigation_destination = in.readString();
        // The class's own loader lets app Parcelables stored in the extras be recreated. The null
        // fallback keeps the never-null rule of getExtraBundle even when the parcel held a null
        // bundle.
        Bundle bundle = in.readBundle(NavigationItemAsset.class.getClassLoader());
        extra_bundle = bundle != null ? bundle : new Bundle();
        purchased_assets_count = in.readInt();
        total_assets_count = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown while the item is the selected one; may be empty.
     */
    public String getActiveName() {
        return active_name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    /**
     * The position within the item's group (sort_order).
     */
    public int getOrder() {
        return sort_order;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public void setNavigationDestination(String navigationDestination) {
        this.navigation_destination = navigationDestination;
    }

    /**
     * The item's arguments; never null. Callers add to it in place.
     */
    @NonNull
    public Bundle getExtraBundle() {
        return extra_bundle;
    }

    /**
     * The id, as text, of the asset the item was opened from: the asset the extras carry under
     * "key_extra_bundle_asset". Null when they carry none.
     */
    @Nullable
    public String getExtraSource() {
        // getParcelable yields null when the key is absent, and null fails the instanceof test, so
        // the method returns null. Example: extras holding a Syncable whose id is 42 give "42";
        // any Parcelable under the key that is not a Syncable also gives null.
        Parcelable asset = extra_bundle.getParcelable("key_extra_bundle_asset");
        return asset instanceof Syncable ? String.valueOf(((Syncable) asset).getId()) : null;
    }

    /**
     * Sets how many of the assets the item leads to the user may open, out of how many.
     */
    public void setAssetCounts(int purchasedAssetsCount, int totalAssetsCount) {
        this.purchased_assets_count = purchasedAssetsCount;
        this.total_assets_count = totalAssetsCount;
    }

    public int getPurchasedAssetsCount() {
        return purchased_assets_count;
    }

    public int getTotalAssetsCount() {
        return total_assets_count;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes only the stored columns. Extras and counts are left out, so an item saved and
        // read back from the database has an empty bundle and zero counts.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("sort_order", sort_order);
        values.put("theme_color_key", theme_color_key);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("navigation_destination", navigation_destination);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first, matching the super(in) call that starts the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(active_name);
        dest.writeInt(navigation_group_id);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(resource_id);
        dest.writeInt(sort_order);
        dest.writeString(theme_color_key);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeString(navigation_destination);
        // The extras travel with their values; reading them back needs the class loader given in
        // the parcel constructor.
        dest.writeBundle(extra_bundle);
        dest.writeInt(purchased_assets_count);
        dest.writeInt(total_assets_count);
    }

    /**
     * Compares the stored fields only; the extras and the asset counts are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NavigationItemAsset that = (NavigationItemAsset) o;
        // Example: a copy made with the copy constructor that then gets an extra argument still
        // equals the item it was copied from, because only stored fields are compared.
        return navigation_group_id == that.navigation_group_id &&
                navigation_icon_id == that.navigation_icon_id &&
                active_navigation_icon_id == that.active_navigation_icon_id &&
                resource_id == that.resource_id &&
                sort_order == that.sort_order &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(name, that.name) &&
                Objects.equals(active_name, that.active_name) &&
                Objects.equals(theme_color_key, that.theme_color_key) &&
                Objects.equals(navigation_destination, that.navigation_destination);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so items that are equal despite different
        // extras or counts still hash alike.
        return Objects.hash(super.hashCode(), name, active_name, navigation_group_id, navigation_icon_id,
                active_navigation_icon_id, resource_id, sort_order, theme_color_key, created_at, updated_at,
                navigation_destination);
    }
}
