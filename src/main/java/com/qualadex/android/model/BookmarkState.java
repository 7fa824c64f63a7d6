/*
 * Holds one bookmark row on top of the BaseState bookkeeping: which asset is bookmarked and in
 * which context asset, each as an id plus a type string. Rows come in from a cursor over
 * PROJECTION or PROJECTION_JOIN_ASSET. They go out as ContentValues for the table that
 * getDatabaseUri names, and pass between components as a Parcel, base fields first. getAsset turns
 * the type string and id back into a bare TopicAsset or AttachmentAsset.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.Objects;

/**
 * A bookmark of the user: the bookmarked asset and the asset it was bookmarked in (for example a
 * flashcard in a category), each by id and asset type. Removing a bookmark keeps the row with
 * deleted set, so the removal can be uploaded.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    /**
     * Every column of bookmarks.
     */
    public static final String[] PROJECTION = {
            "bookmarks._id",
            "bookmarks.user_id",
            "bookmarks.synced",
            "bookmarks.mobile_created_at",
            "bookmarks.deleted",
            "bookmarks.bookmarkable_id",
            "bookmarks.bookmarkable_type",
            "bookmarks.context_id",
            "bookmarks.context_type",
    };

    /**
     * The bookmark columns for {@code Bookmarks.buildBookmarkableAsset}, whose query joins the
     * bookmarked topics and attachments. Each bookmark is returned once; {@link #getAsset()} gives
     * the bookmarked asset by type and id.
     */
    public static final String[] PROJECTION_JOIN_ASSET = {
            DatabaseContractHelper.formatQueryDistinctParameter("bookmarks._id"),
            "bookmarks.user_id",
            "bookmarks.synced",
            "bookmarks.mobile_created_at",
            "bookmarks.deleted",
            "bookmarks.bookmarkable_id",
            "bookmarks.bookmarkable_type",
            "bookmarks.context_id",
            "bookmarks.context_type",
    };

    @Expose
    private int bookmarkable_id;

    /**
     * Compared as an exact string; getAsset recognizes only "Topic" and "Attachment".
     */
    @Expose
    private String bookmarkable_type;

    /**
     * Stays 0, with a null context_type, when the bookmark has no context asset.
     */
    @Expose
    private int context_id;

    @Expose
    private String context_type;

    /**
     * Android rebuilds a parceled BookmarkState through this creator, which calls the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BookmarkState> CREATOR = new Parcelable.Creator<BookmarkState>() {
        @Override
        public BookmarkState createFromParcel(Parcel in) {
            return new BookmarkState(in);
        }

        @Override
        public BookmarkState[] newArray(int size) {
            return new BookmarkState[size];
        }
    };

    public BookmarkState() {
    }

    /**
     * A bookmark made (or removed, with deleted) now. A missing context asset is a null type with
     * id 0.
     */
    public BookmarkState(int bookmarkableId, String bookmarkableType, int contextId, String contextType,
                         boolean deleted) {
        // Neither _id nor user_id is set: _id stays 0 until the row is read back from its table,
        // and user_id stays 0, so getContentValues leaves it out.
        this.bookmarkable_id = bookmarkableId;
        this.bookmarkable_type = bookmarkableType;
        this.context_id = contextId;
        this.context_type = contextType;
        this.deleted = deleted;
        // Stamped with the current time in milliseconds since the epoch, from
        // System.currentTimeMillis.
        this.mobile_created_at = System.currentTimeMillis();
    }

    public BookmarkState(Cursor cursor) {
        // Each lookup below uses the bare column name; a column the query did not return leaves
        // its field at 0 or null.
        super(cursor);

        int index;

        index = cursor.getColumnIndex("bookmarkable_id");
        if (index != -1) {
            bookmarkable_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("bookmarkable_type");
        if (index != -1) {
            bookmarkable_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            context_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            context_type = cursor.getString(index);
        }
    }

    private BookmarkState(Parcel in) {
        // Base fields first, then the four bookmark fields in writeToParcel's order: int, string,
        // int, string.
        super(in);
        bookmarkable_id = in.readInt();
        bookmarkable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseState fields must come first, because the Parcel constructor reads them before
        // the four bookmark fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(bookmarkable_id);
        dest.writeString(bookmarkable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // bookmarkable_type goes in as is, even when null; only context_type gets a replacement.
        values.put("bookmarkable_id", bookmarkable_id);
        values.put("bookmarkable_type", bookmarkable_type);
        values.put("context_id", context_id);
        // The column is NOT NULL; a missing context is stored as '', as loadBookmarkState matches it.
        values.put("context_type", context_type != null ? context_type : "");
        // Put here because BaseState's values never include the deleted column.
        values.put("deleted", isDeleted());
        return values;
    }

    public int getBookmarkableId() {
        return bookmarkable_id;
    }

    public String getBookmarkableType() {
        return bookmarkable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    /**
     * The bookmarked asset, holding only its id: a TopicAsset for the type "Topic", an
     * AttachmentAsset for "Attachment", and null for any other type.
     */
    @Nullable
    public BaseAsset getAsset() {
        BaseAsset asset;
        // The match is exact and case-sensitive: "topic" or a null type falls through to the null
        // branch.
        if ("Topic".equals(bookmarkable_type)) {
            asset = new TopicAsset();
        } else if ("Attachment".equals(bookmarkable_type)) {
            asset = new AttachmentAsset();
        } else {
            return null;
        }
        // Only the id is set; every other field of the returned asset keeps its default.
        asset.setId(bookmarkable_id);
        return asset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares the BaseState fields, _id included, before the four bookmark
        // fields are checked.
        if (!super.equals(o)) return false;
        BookmarkState that = (BookmarkState) o;
        return bookmarkable_id == that.bookmarkable_id &&
                context_id == that.context_id &&
                Objects.equals(bookmarkable_type, that.bookmarkable_type) &&
                Objects.equals(context_type, that.context_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, including the BaseState hash.
        return Objects.hash(super.hashCode(), bookmarkable_id, bookmarkable_type, context_id, context_type);
    }
}
