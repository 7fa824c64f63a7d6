/*
 * Carries the user's viewed or unviewed state of one association between the service JSON, the
 * asset_association_states table and parcels. BaseState supplies the fields that states share.
 * This class adds the association id, the state string and its timestamp. In the cursor read, in
 * ContentValues and in parcels it always handles its own values after the base values.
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
 * The user's state of one asset association, "viewed" or "unviewed", with the time it was set in
 * milliseconds. asset_association_states holds one row per association and user and has no
 * mobile_created_at; the timestamp takes its place.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    @Expose
    private int asset_association_id;

    @Expose
    private String state;

    @Expose
    private long timestamp;

    public static final Parcelable.Creator<AssetAssociationState> CREATOR = new Parcelable.Creator<AssetAssociationState>() {
        @Override
        public AssetAssociationState createFromParcel(Parcel in) {
            return new AssetAssociationState(in);
        }

        @Override
        public AssetAssociationState[] newArray(int size) {
            return new AssetAssociationState[size];
        }
    };

    public AssetAssociationState() {
    }

    /**
     * Each field is read only when the cursor has its column, so a query without the state columns
     * gives asset_association_id 0, state null and timestamp 0.
     */
    public AssetAssociationState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("asset_association_id");
        if (index != -1) {
            asset_association_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("state");
        if (index != -1) {
            state = cursor.getString(index);
        }

        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            timestamp = cursor.getLong(index);
        }
    }

    /**
     * Reads after BaseState's fields, in the order writeToParcel writes them; the two methods must
     * change together.
     */
    private AssetAssociationState(Parcel in) {
        super(in);
        asset_association_id = in.readInt();
        state = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_association_id);
        dest.writeString(state);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The removal must follow the super call, because that call puts the base values.
        ContentValues values = super.getContentValues();
        // asset_association_states has no mobile_created_at column.
        values.remove("mobile_created_at");
        values.put("asset_association_id", asset_association_id);
        values.put("state", state);
        values.put("timestamp", timestamp);
        return values;
    }

    /**
     * Together with setState and setTimestamp, this fills a state made with the no-argument
     * constructor, before getContentValues turns it into a row.
     */
    public void setAssetAssociationId(int assetAssociationId) {
        this.asset_association_id = assetAssociationId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * super.equals covers the base fields, and the class check keeps subclasses from matching. A
     * state differing only in timestamp is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AssetAssociationState that = (AssetAssociationState) o;
        return asset_association_id == that.asset_association_id &&
                timestamp == that.timestamp &&
                Objects.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), asset_association_id, state, timestamp);
    }
}
