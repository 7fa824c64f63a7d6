/*
 * Models a rating of an item identified by a rateable id and type, with a rating type and an
 * optional integer score. It moves that data between three forms: a Cursor row, a Parcel, and
 * ContentValues written under the DatabaseContract.RatingStates URI. @Api ties the class to the
 * "ratings" path. Each form delegates to BaseState first for the shared fields, then handles these
 * four fields in a fixed order.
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

import java.util.Objects;

@Api(path = "ratings")
@SuppressWarnings("unused")
public class RatingState extends BaseState {

    @Expose
    private int rateable_id;

    @Expose
    private String rateable_type;

    @Expose
    private String rating_type;

    @Expose
    private Integer rating;

    public static final Parcelable.Creator<RatingState> CREATOR = new Parcelable.Creator<RatingState>() {
        @Override
        public RatingState createFromParcel(Parcel in) {
            return new RatingState(in);
        }

        @Override
        public RatingState[] newArray(int size) {
            return new RatingState[size];
        }
    };

    /**
     * A column missing from the cursor is skipped without error, so the matching field keeps its
     * default (0 for the id, null otherwise).
     */
    public RatingState(Cursor cursor) {
        super(cursor);

        // Read object fields from the cursor.
        int index;
        if ((index = cursor.getColumnIndex("rateable_id")) != -1) {
            this.rateable_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("rateable_type")) != -1) {
            this.rateable_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("rating_type")) != -1) {
            this.rating_type = cursor.getString(index);
        }
        // rating is nullable, so the isNull check keeps an unset score as null instead of letting
        // getInt turn it into a number.
        if ((index = cursor.getColumnIndex("rating")) != -1 && !cursor.isNull(index)) {
            this.rating = cursor.getInt(index);
        }
    }

    public RatingState() {
        super();
    }

    /**
     * This must read in exactly the order writeToParcel writes: base state, id, rateable type,
     * rating type, rating. Reordering one side without the other misaligns every later field.
     */
    private RatingState(Parcel in) {
        super(in);

        this.rateable_id = in.readInt();
        this.rateable_type = in.readString();
        this.rating_type = in.readString();
        // readValue restores the boxed Integer, including null, which a plain readInt could not
        // represent.
        this.rating = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The rating starts as null until setRating gives it a value.
     */
    public RatingState(int rateableId, String rateableType, String ratingType) {
        super();

        this.rateable_id = rateableId;
        this.rateable_type = rateableType;
        this.rating_type = ratingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.rateable_id);
        dest.writeString(this.rateable_type);
        dest.writeString(this.rating_type);
        // writeValue records a type tag with the value, so a null rating survives the parcel round
        // trip.
        dest.writeValue(this.rating);
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("rateable_id", this.rateable_id);
        values.put("rateable_type", this.rateable_type);
        values.put("rating_type", this.rating_type);
        // put with a null Integer stores a null entry, so an unset rating is written as NULL
        // rather than 0.
        values.put("rating", this.rating);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.RatingStates.CONTENT_URI;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.rateable_id, this.rateable_type, this.rating_type, this.rating);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RatingState other = (RatingState) obj;
        // Compares only this class's fields. The base state is not compared, and hashCode
        // likewise uses only these fields.
        return (this.rateable_id == other.rateable_id
                && Objects.equals(this.rateable_type, other.rateable_type)
                && Objects.equals(this.rating_type, other.rating_type)
                && Objects.equals(this.rating, other.rating));
    }


    public int getRateableId() {
        return this.rateable_id;
    }

    public void setRateableId(int id) {
        this.rateable_id = id;
    }

    public String getRateableType() {
        return this.rateable_type;
    }

    public void setRateableType(String rateable_type) {
        this.rateable_type = rateable_type;
    }

    public String getRatingType() {
        return this.rating_type;
    }

    public void setRatingType(String rating_type) {
        this.rating_type = rating_type;
    }

    @Nullable
    public Integer getRating() {
        return this.rating;
    }

    /**
     * Passing null clears the score; the cursor, parcel and ContentValues paths all carry that
     * null through.
     */
    public void setRating(@Nullable Integer rating) {
        this.rating = rating;
    }
}
