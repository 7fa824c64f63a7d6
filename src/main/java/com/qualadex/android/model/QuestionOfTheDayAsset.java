/*
 * Holds the question of the day for one date and moves it between cursor rows, ContentValues, a
 * Parcel and the JSON fields. On top of BaseAsset's fields it keeps date, v3_flashcard_id and
 * category_id. PROJECTION_FLASHCARD is the projection for the flashcard-joined URI. Its two
 * purchase columns come from the inherited getPurchaseColumnQuery, called once with true and once
 * with false on the same join and match fragments. The join fragment names purchase_receipts
 * without selecting from it, and the match names flashcards and question_of_the_days. Both
 * therefore only work inside a query that already has those tables.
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
 * Row of the question_of_the_days table: the flashcard, in a category, that is the question of
 * the day for a date (ISO 8601 text).
 */
@Api(path = "question_of_the_days")
public class QuestionOfTheDayAsset extends BaseAsset {

    /**
     * Joins a receipt to the flashcards of the categories its order sells.
     */
    private static final String FLASHCARD_PURCHASE_JOIN = "INNER JOIN purchase_orders_categories"
            + " ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id"
            + " INNER JOIN product_associations AS pas ON purchase_orders_categories.category_id=pas.category_id"
            + " AND pas.asset_type='V3Flashcard'";

    /**
     * The question's flashcard in the question's category.
     */
    private static final String FLASHCARD_PURCHASE_MATCH = "pas.asset_id=flashcards.id"
            + " AND pas.category_id=question_of_the_days.category_id";

    /**
     * For DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS. Each row carries both the
     * question of the day (date, v3_flashcard_id, category_id) and its flashcard with the user's
     * state of it, so both a FlashcardAsset and a QuestionOfTheDayAsset can be read from it; id
     * and category_id are the flashcard's. mobile_created_at is when the user answered it. The
     * purchase columns are the user's of the flashcard in the question's category.
     */
    public static final String[] PROJECTION_FLASHCARD = new String[]{
            "flashcards.id",
            "flashcards.v2_flashcard_id",
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.question_type",
            "flashcards.blank_text_columns",
            "flashcards.seconds_per_question_delta",
            "flashcards.column_headers",
            "flashcards.key_takeaway",
            "flashcards.exam_tip",
            "question_of_the_days.date",
            "question_of_the_days.v3_flashcard_id",
            "question_of_the_days.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.correct",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            getPurchaseColumnQuery(FLASHCARD_PURCHASE_JOIN, FLASHCARD_PURCHASE_MATCH, true) + " AS purchase_order_free",
            getPurchaseColumnQuery(FLASHCARD_PURCHASE_JOIN, FLASHCARD_PURCHASE_MATCH, false) + " AS purchase_order_premium_purchased",
    };

    /**
     * Kept as text and compared with Objects.equals, so the same day written in two formats counts
     * as two different days.
     */
    @Expose
    private String date;
    @Expose
    private int v3_flashcard_id;
    /**
     * The category in which the flashcard is asked. The purchase match ties purchases to this
     * category, not to every category that holds the flashcard.
     */
    @Expose
    private int category_id;

    /**
     * Rebuilds the object from writeToParcel's output.
     */
    public static final Parcelable.Creator<QuestionOfTheDayAsset> CREATOR = new Parcelable.Creator<QuestionOfTheDayAsset>() {
        @Override
        public QuestionOfTheDayAsset createFromParcel(Parcel in) {
            return new QuestionOfTheDayAsset(in);
        }

        @Override
        public QuestionOfTheDayAsset[] newArray(int size) {
            return new QuestionOfTheDayAsset[size];
        }
    };

    public QuestionOfTheDayAsset() {
    }

    /**
     * Missing columns keep their defaults (a null date and 0 ids), so this constructor can also
     * read the rows of PROJECTION_FLASHCARD, which carry flashcard columns as well.
     */
    public QuestionOfTheDayAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("date");
        if (index != -1) date = cursor.getString(index);

        index = cursor.getColumnIndex("v3_flashcard_id");
        if (index != -1) v3_flashcard_id = cursor.getInt(index);

        index = cursor.getColumnIndex("category_id");
        if (index != -1) category_id = cursor.getInt(index);
    }

    /**
     * Reads date, v3_flashcard_id and category_id after the BaseAsset part, in the order
     * writeToParcel writes them.
     */
    private QuestionOfTheDayAsset(Parcel in) {
        super(in);
        date = in.readString();
        v3_flashcard_id = in.readInt();
        category_id = in.readInt();
    }

    /**
     * The day, as ISO 8601 text.
     */
    public String getDate() {
        return date;
    }

    /**
     * Takes the text as given; nothing here checks that it is ISO 8601.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionOfTheDays.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // All three columns are put, a null date included, so an update rewrites the full row.
        ContentValues values = super.getContentValues();
        values.put("date", date);
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("category_id", category_id);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(category_id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // BaseAsset's fields are checked first; the getClass check above keeps subclasses from
        // matching.
        if (!super.equals(o)) return false;
        QuestionOfTheDayAsset that = (QuestionOfTheDayAsset) o;
        return v3_flashcard_id == that.v3_flashcard_id && category_id == that.category_id &&
                Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal objects hash alike.
        return Objects.hash(super.hashCode(), date, v3_flashcard_id, category_id);
    }
}
