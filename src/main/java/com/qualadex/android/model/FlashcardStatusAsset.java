/*
 * Gives the flashcard status rows a concrete asset type. The id and name handling comes from the
 * base class, and this class adds only the table's content URI and the Parcel creator.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * One row of flashcard_statuses: a status a flashcard state can have, by id and name. The ids are the
 * service's; {@link FlashcardStatus} finds them by name.
 */
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseStatusAsset {

    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        @Override
        public FlashcardStatusAsset createFromParcel(Parcel in) {
            return new FlashcardStatusAsset(in);
        }

        @Override
        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };

    public FlashcardStatusAsset() {
    }

    public FlashcardStatusAsset(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads nothing itself because the class adds no fields; the Parcel holds only the base
     * class's data.
     */
    private FlashcardStatusAsset(Parcel in) {
        super(in);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }
}
