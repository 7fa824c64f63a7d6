/*
 * Maps a user's custom quiz between four forms: Gson fills the @Expose fields from the API, the
 * Cursor constructor reads a user_quizzes row, getContentValues builds the values written at
 * getDatabaseUri, and a Parcel carries the whole object. BaseState handles the shared columns and
 * parcel fields, and each step here runs after the base one. The product association and flashcard
 * ids live only in memory and in the parcel, never in the cursor or the ContentValues. The
 * category state fields come only from cursors built with PROJECTION_JOIN_CATEGORY_STATE.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Arrays;
import java.util.Objects;

/**
 * A custom quiz the user built: the service's quiz id, its name, the category that holds the
 * quiz's questions and states, whether answers are reviewed only after the quiz, and the product
 * associations of its questions (stored in user_quizzes_product_associations). A quiz removed on
 * the device keeps its row with deleted set until the service has removed it. The table has
 * neither synced nor mobile_created_at.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {

    /**
     * Every column of user_quizzes.
     */
    public static final String[] PROJECTION = {
            "user_quizzes._id",
            "user_quizzes.user_id",
            "user_quizzes.deleted",
            "user_quizzes.quiz_id",
            "user_quizzes.quiz_name",
            "user_quizzes.category_id",
            "user_quizzes.review_after_finish",
    };

    /**
     * {@link #PROJECTION} and the status and number of the quiz category's state, for
     * {@code UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI}.
     */
    public static final String[] PROJECTION_JOIN_CATEGORY_STATE = BaseAsset.concat(PROJECTION, new String[]{
            "category_states.category_status_id AS category_state_status_id",
            "category_states.number AS category_state_number",
    });

    @Expose
    private int quiz_id;

    @Expose
    private String quiz_name;

    @Expose
    private int category_id;

    @Expose
    private boolean review_after_finish;

    /**
     * Null after the no-argument and Cursor constructors, since neither touches it; only Gson, the
     * setter or the parcel fill it.
     */
    @Expose
    private int[] product_association_ids;

    /**
     * The flashcards of a quiz built before product associations; their top product associations
     * stand in when the quiz has none.
     */
    private int[] flashcard_ids = new int[0];

    /**
     * From the quiz category's state, when the cursor carried it; not stored in user_quizzes.
     */
    private int category_state_status_id;
    private int category_state_number;

    public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
        @Override
        public UserQuizAsset createFromParcel(Parcel in) {
            return new UserQuizAsset(in);
        }

        @Override
        public UserQuizAsset[] newArray(int size) {
            return new UserQuizAsset[size];
        }
    };

    public UserQuizAsset() {
    }

    /**
     * Reads a user_quizzes row, alone or joined with category_states, after BaseState reads its
     * own columns. Each column is looked up by name, and a missing one leaves its field at the
     * default, so a cursor over plain PROJECTION gives 0 for both category state fields.
     */
    public UserQuizAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("quiz_id");
        if (index != -1) {
            quiz_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("quiz_name");
        if (index != -1) {
            quiz_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("review_after_finish");
        if (index != -1) {
            // Only 1 counts as true: a stored 0, or any other number such as 2, reads as false.
            review_after_finish = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("category_state_status_id");
        if (index != -1) {
            category_state_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_state_number");
        if (index != -1) {
            category_state_number = cursor.getInt(index);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, base fields first; a field added to one
     * side but not the other shifts every later value.
     */
    private UserQuizAsset(Parcel in) {
        super(in);
        quiz_id = in.readInt();
        quiz_name = in.readString();
        category_id = in.readInt();
        review_after_finish = in.readInt() == 1;
        // createIntArray returns null for an array written as null, so a null
        // product_association_ids stays null after the round trip.
        product_association_ids = in.createIntArray();
        flashcard_ids = in.createIntArray();
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeString(quiz_name);
        dest.writeInt(category_id);
        dest.writeInt(review_after_finish ? 1 : 0);
        dest.writeIntArray(product_association_ids);
        dest.writeIntArray(flashcard_ids);
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * Starts from the base columns and removes the two that user_quizzes lacks, since SQLite
     * rejects an insert that names a column the table does not have. The two id arrays and the
     * category state fields are not written here.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // user_quizzes has neither synced nor mobile_created_at.
        values.remove("synced");
        values.remove("mobile_created_at");
        values.put("quiz_id", quiz_id);
        values.put("quiz_name", quiz_name);
        values.put("category_id", category_id);
        // Stored as a Boolean, which SQLite keeps as 1 or 0, the values the cursor constructor's
        // == 1 test reads back.
        values.put("review_after_finish", review_after_finish);
        // Put after the base values, so this value from isDeleted() is the one stored, replacing
        // any deleted entry already in the map.
        values.put("deleted", isDeleted());
        return values;
    }

    public int getQuizId() {
        return quiz_id;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public void setQuizName(String quizName) {
        this.quiz_name = quizName;
    }

    public int getCategoryId() {
        return category_id;
    }

    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    /**
     * Same as {@link #isReviewAfterFinish()}; with the setter it makes the Kotlin property
     * reviewAfterFinish.
     */
    public boolean getReviewAfterFinish() {
        return review_after_finish;
    }

    public void setReviewAfterFinish(boolean reviewAfterFinish) {
        this.review_after_finish = reviewAfterFinish;
    }

    /**
     * Null when none were given or loaded.
     */
    public int[] getProductAssociationIds() {
        return product_association_ids;
    }

    public void setProductAssociationIds(int[] productAssociationIds) {
        this.product_association_ids = productAssociationIds;
    }

    /**
     * Never returns null: it falls back to a fresh empty array, so callers can loop over the
     * result without a check.
     */
    @NonNull
    public int[] getFlashcardIds() {
        return flashcard_ids != null ? flashcard_ids : new int[0];
    }

    public void setFlashcardIds(@NonNull int[] flashcardIds) {
        this.flashcard_ids = flashcardIds;
    }

    public int getCategoryStateStatusId() {
        return category_state_status_id;
    }

    public int getCategoryStateNumber() {
        return category_state_number;
    }

    /**
     * Compares every field, including the category state values and the array contents. Two
     * objects for the same row therefore differ when one came from a joined cursor and the other
     * did not. A null array equals only another null, not an empty array.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserQuizAsset that = (UserQuizAsset) o;
        return quiz_id == that.quiz_id &&
                category_id == that.category_id &&
                review_after_finish == that.review_after_finish &&
                category_state_status_id == that.category_state_status_id &&
                category_state_number == that.category_state_number &&
                Objects.equals(quiz_name, that.quiz_name) &&
                Arrays.equals(product_association_ids, that.product_association_ids) &&
                Arrays.equals(flashcard_ids, that.flashcard_ids);
    }

    /**
     * Objects.hash covers the scalars and the name; each array is then folded in with
     * Arrays.hashCode, which hashes its contents, so objects that are equal under equals get the
     * same hash. A null array adds 0.
     */
    @Override
    public int hashCode() {
        return (Objects.hash(super.hashCode(), quiz_id, quiz_name, category_id, review_after_finish,
                category_state_status_id, category_state_number) * 31 +
                Arrays.hashCode(product_association_ids)) * 31 + Arrays.hashCode(flashcard_ids);
    }
}
