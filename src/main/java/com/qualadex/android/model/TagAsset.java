/*
 * Maps a tag between the service's JSON, the tags table, a Cursor and a Parcel. Gson fills the
 * @Expose fields, including tags_assets. The cursor constructor reads the tag's own columns and
 * always builds a LibraryTaggingAsset from the same cursor. The caller adds totalAssetCount and
 * taggables later through the setters. A parcel keeps the name, the visibility, the tagging and
 * the count, but drops tags_assets and taggables.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the tags table. Read through DatabaseContract.LibraryTaggings URIs, a tag also carries
 * the library tagging that places it in the library, and a secondary tag gets the taggable assets
 * listed under it.
 */
@Api(path = "tags")
public class TagAsset extends BaseAsset {

    /**
     * The tag with its library tagging, for DatabaseContract.LibraryTaggings URIs (library_taggings
     * joined to the visible tags). The tagging's columns carry the "library_taggings_" prefix, as
     * both tables have an id; parent_id and sort_order exist only in library_taggings, so
     * selections and sort orders may name them unqualified.
     */
    public static final String[] PROJECTION = new String[]{
            "tags.id",
            "tags.name",
            "tags.visibility",
            "library_taggings.id AS library_taggings_id",
            "library_taggings.parent_id AS library_taggings_parent_id",
            "library_taggings.tag_id AS library_taggings_tag_id",
            "library_taggings.sort_order AS library_taggings_sort_order",
    };

    @Expose
    private String name;
    @Expose
    private int visibility;
    /**
     * The assets the tag is on, sent with the tag and stored as rows of tags_assets; not read
     * back here.
     */
    @Expose
    private ArrayList<TaggedAsset> tags_assets;

    /**
     * This starts as an empty tagging, so instances made with the no-argument constructor,
     * including those Gson creates, never return null here.
     */
    @NonNull
    private LibraryTaggingAsset libraryTaggingAsset = new LibraryTaggingAsset();

    /**
     * Number of taggable assets listed under this tag, including those beyond a load limit.
     */
    private int totalAssetCount;

    /**
     * This starts empty; setTaggables replaces it with the caller's list.
     */
    @NonNull
    private ArrayList<Taggable> taggables = new ArrayList<>();

    public static final Parcelable.Creator<TagAsset> CREATOR = new Parcelable.Creator<TagAsset>() {
        @Override
        public TagAsset createFromParcel(Parcel in) {
            return new TagAsset(in);
        }

        @Override
        public TagAsset[] newArray(int size) {
            return new TagAsset[size];
        }
    };

    public TagAsset() {
    }

    public TagAsset(Cursor cursor) {
        // BaseAsset's cursor constructor runs first; only the tag's own columns are read below.
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("visibility");
        if (index != -1) visibility = cursor.getInt(index);

        // The initial empty tagging is replaced in every case, so a cursor without
        // library_taggings columns still gets a fresh object and not null.
        libraryTaggingAsset = new LibraryTaggingAsset(cursor, true);
    }

    /**
     * The taggables are not parcelled; the copy starts with none.
     */
    private TagAsset(Parcel in) {
        // The order here (base fields, name, visibility, tagging, count) must match writeToParcel
        // exactly.
        super(in);
        name = in.readString();
        visibility = in.readInt();
        // LibraryTaggingAsset's class loader is passed so the parcel can find that class's creator
        // when it unmarshals the tagging.
        libraryTaggingAsset = in.readParcelable(LibraryTaggingAsset.class.getClassLoader());
        totalAssetCount = in.readInt();
    }

    /**
     * The library tagging read with the tag; an empty one when the tag was not read through a
     * LibraryTaggings URI.
     */
    @NonNull
    public LibraryTaggingAsset getLibraryTaggingAsset() {
        return libraryTaggingAsset;
    }

    public int getTotalAssetCount() {
        return totalAssetCount;
    }

    /**
     * The count is set from outside, so it can exceed the size of the taggables list when only
     * some assets were loaded.
     */
    public void setTotalAssetCount(int totalAssetCount) {
        this.totalAssetCount = totalAssetCount;
    }

    /**
     * The reference is stored without copying, so later changes the caller makes to that list show
     * up in this tag.
     */
    public void setTaggables(@NonNull ArrayList<Taggable> taggables) {
        this.taggables = taggables;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Tags.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("visibility", visibility);
        return values;
    }

    /**
     * Inserts the tag row, then one tags_assets row for each asset it is on, in place of the rows
     * of the tag's previous version.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The operations added below come after BaseAsset's operations in the list, so a batch
        // runs them after those.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // The delete and every insert use this same sync-adapter URI for tags_assets.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI);
        // All links of this tag are removed before the current ones are inserted; without this
        // step, links from an older version of the tag would stay.
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("tag_id=?", new String[]{String.valueOf(id)})
                .build());
        // tags_assets is null when the JSON had no such key or when the tag came from a cursor or
        // parcel. In that case only the delete runs, so every stored link of the tag is cleared.
        if (tags_assets != null) {
            for (TaggedAsset taggedAsset : tags_assets) {
                ContentValues values = new ContentValues();
                // id is the tag's own id from BaseAsset, which becomes the foreign key of each
                // link row.
                values.put("tag_id", id);
                values.put("asset_id", taggedAsset.asset_id);
                values.put("asset_type", taggedAsset.asset_type);
                values.put("asset_title", taggedAsset.asset_title);
                values.put("asset_last_updated_at", taggedAsset.asset_last_updated_at);
                operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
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
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(visibility);
        dest.writeParcelable(libraryTaggingAsset, flags);
        dest.writeInt(totalAssetCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // BaseAsset's fields are compared first; tags_assets is not part of equality.
        if (!super.equals(o)) return false;
        TagAsset that = (TagAsset) o;
        // taggables is compared, but a copy from a parcel always has an empty list, so it equals
        // its original only when the original also has none.
        return visibility == that.visibility && totalAssetCount == that.totalAssetCount &&
                Objects.equals(name, that.name) &&
                Objects.equals(libraryTaggingAsset, that.libraryTaggingAsset) &&
                Objects.equals(taggables, that.taggables);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, visibility, libraryTaggingAsset, totalAssetCount, taggables);
    }

    public String getName() {
        return name;
    }

    public ArrayList<Taggable> getTaggables() {
        return taggables;
    }

    /**
     * One asset a tag is on, as the service sends it with the tag: the asset's id and type
     * ("Deck", "Topic" or "Attachment"), its title and when it was last updated (seconds).
     */
    private static class TaggedAsset {
        @Expose
        private int asset_id;
        @Expose
        private String asset_type;
        @Expose
        private String asset_title;
        @Expose
        private long asset_last_updated_at;
    }
}
