/*
 * Maps one hotspot row between three forms: a database cursor, the ContentValues written back to
 * the table at getDatabaseUri, and an Android Parcel, each time after the BaseAsset part. The
 * cursor and the ContentValues use the same column names, and the parcel carries the seven ints in
 * one fixed order. HotspotEntry reads the box through the four corner getters to judge an answer.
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
 * Row of the hotspots table: the target rectangle of a "Hotspot" flashcard, given by its corners
 * (x1, y1) and (x2, y2) in the coordinates of its image attachment, which is width wide.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    @Expose
    private int v3_flashcard_id;
    @Expose
    private int attachment_id;
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;
    @Expose
    private int width;

    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        @Override
        public HotspotAsset createFromParcel(Parcel in) {
            return new HotspotAsset(in);
        }

        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };

    public HotspotAsset() {
    }

    /**
     * Reads only the columns the cursor's projection has: getColumnIndex gives -1 for a missing
     * one, and the field keeps its default 0, so a partial projection yields a box at (0, 0).
     */
    public HotspotAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("v3_flashcard_id");
        if (index != -1) v3_flashcard_id = cursor.getInt(index);

        index = cursor.getColumnIndex("attachment_id");
        if (index != -1) attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("x1");
        if (index != -1) x1 = cursor.getInt(index);

        index = cursor.getColumnIndex("y1");
        if (index != -1) y1 = cursor.getInt(index);

        index = cursor.getColumnIndex("x2");
        if (index != -1) x2 = cursor.getInt(index);

        index = cursor.getColumnIndex("y2");
        if (index != -1) y2 = cursor.getInt(index);

        index = cursor.getColumnIndex("width");
        if (index != -1) width = cursor.getInt(index);
    }

    /**
     * Must read in exactly the order writeToParcel writes, base part first; since all seven are
     * ints, swapping two reads would silently exchange values such as x1 and y1.
     */
    private HotspotAsset(Parcel in) {
        super(in);
        v3_flashcard_id = in.readInt();
        attachment_id = in.readInt();
        x1 = in.readInt();
        y1 = in.readInt();
        x2 = in.readInt();
        y2 = in.readInt();
        width = in.readInt();
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    /**
     * Width of the image the coordinates refer to.
     */
    public int getWidth() {
        return width;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the cursor constructor's column names, so a row written here reads back
        // the same.
        ContentValues values = super.getContentValues();
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("attachment_id", attachment_id);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("width", width);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first to match the private Parcel constructor, which calls super(in)
        // before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(attachment_id);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        dest.writeInt(width);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a HotspotAsset; the
        // base part and all seven ints must match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        HotspotAsset that = (HotspotAsset) o;
        return v3_flashcard_id == that.v3_flashcard_id && attachment_id == that.attachment_id &&
                x1 == that.x1 && y1 == that.y1 && x2 == that.x2 && y2 == that.y2 &&
                width == that.width;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal hotspots get equal hashes.
        return Objects.hash(super.hashCode(), v3_flashcard_id, attachment_id, x1, y1, x2, y2, width);
    }
}
