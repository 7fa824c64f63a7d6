/*
 * Holds the user's answer state for one flashcard in one category and moves it between database
 * rows, service JSON, Parcels and the screens that edit it. Rows are read column by column and
 * written back through getContentValues, while the selected answer ids come from another table and
 * are filled in with setAnswerIds. The copy constructor gives an independent object by cloning the
 * id array, so an answer can be edited without touching the loaded state. The raw answer data is
 * kept as a JSON string and parsed on demand into the entry class of the question type; bookmarked
 * comes only from the bookmark projection and is never stored.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Arrays;
import java.util.Objects;

/**
 * The user's answer to one flashcard in one category: its status, whether it was answered
 * correctly (null while unanswered), the time spent, the raw answer data of the question types
 * that need it and the ids of the selected answers. The answer ids are stored in
 * flashcard_states_answers; every other field is a flashcard_states column.
 */
@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /**
     * Columns for {@code ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS}, one row per flashcard
     * association: the state of the flashcard in the category, or null columns when it has none,
     * and whether the user has bookmarked the flashcard in that category.
     */
    public static final String[] PROJECTION_BOOKMARKS = {
            "flashcards.id AS flashcard_id",
            "categories.id AS category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.correct",
            "flashcard_states.time_in_seconds",
            "flashcard_states.last_reset_at",
            "(bookmarks._id IS NOT NULL) AS bookmarked",
    };

    @Expose
    private int flashcard_id;

    @Expose
    private int category_id;

    @Expose
    private int flashcard_status_id;

    /**
     * The answer of the question types that are not a selection of answers, e.g. numeric entry,
     * hotspot, matrix grid or ordered response, as the JSON of the matching entry class.
     */
    @Expose
    private String raw_answer_data;

    /**
     * Null while the flashcard has not been answered.
     */
    @Expose
    private Boolean correct;

    @Expose
    private int time_in_seconds;

    /**
     * When the state was last reset, in milliseconds; 0 if never.
     */
    @Expose
    private long last_reset_at;

    /**
     * Starts as an empty array. The field can still become null through the Parcel, since
     * createIntArray returns null for an array written as null, which is why the getter and the
     * copy constructor check for null.
     */
    @Expose
    private int[] answer_ids = new int[0];

    /**
     * Read from the "bookmarked" column of {@link #PROJECTION_BOOKMARKS}. Not stored.
     */
    private boolean bookmarked;

    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    public FlashcardState() {
    }

    /**
     * Reads the columns the cursor has; a missing column leaves the field at its default. The
     * answer ids are not columns of the state and are loaded separately.
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) {
            flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("flashcard_status_id");
        if (index != -1) {
            flashcard_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("raw_answer_data");
        if (index != -1) {
            raw_answer_data = cursor.getString(index);
        }

        // NULL stays null: the flashcard has not been answered.
        index = cursor.getColumnIndex("correct");
        if (index != -1 && !cursor.isNull(index)) {
            // Any stored value other than 1 reads as false; for example, 0 gives false and 1 gives
            // true.
            correct = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("time_in_seconds");
        if (index != -1) {
            time_in_seconds = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("last_reset_at");
        if (index != -1) {
            last_reset_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("bookmarked");
        if (index != -1) {
            // The projection yields 1 when a bookmarks row was joined and 0 otherwise, so this is
            // true exactly for a bookmarked flashcard; without the column it stays false.
            bookmarked = cursor.getInt(index) == 1;
        }
    }

    /**
     * A copy of every field, the answer ids included.
     */
    public FlashcardState(@NonNull FlashcardState other) {
        super(other);
        flashcard_id = other.flashcard_id;
        category_id = other.category_id;
        flashcard_status_id = other.flashcard_status_id;
        raw_answer_data = other.raw_answer_data;
        correct = other.correct;
        time_in_seconds = other.time_in_seconds;
        last_reset_at = other.last_reset_at;
        // Cloning keeps the copy's answer ids apart from the original's, so changing one array
        // leaves the other as it was.
        answer_ids = other.answer_ids != null ? other.answer_ids.clone() : new int[0];
        bookmarked = other.bookmarked;
    }

    private FlashcardState(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        raw_answer_data = in.readString();
        // readValue pairs with writeValue, which records the null case, so an unanswered state
        // keeps correct as null across the Parcel rather than turning it into false.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        time_in_seconds = in.readInt();
        last_reset_at = in.readLong();
        answer_ids = in.createIntArray();
        // The last field read, matching writeToParcel, where bookmarked is written last; it goes
        // through the Parcel even though getContentValues never stores it.
        bookmarked = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeString(raw_answer_data);
        dest.writeValue(correct);
        dest.writeInt(time_in_seconds);
        dest.writeLong(last_reset_at);
        dest.writeIntArray(answer_ids);
        dest.writeInt(bookmarked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only flashcard_states columns go in: answer_ids and bookmarked never appear in these
        // values, so saving a state does not save its selected answers.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        // A null correct is stored as NULL, which the Cursor constructor reads back as null.
        values.put("correct", correct);
        values.put("time_in_seconds", time_in_seconds);
        values.put("last_reset_at", last_reset_at);
        return values;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcardId) {
        this.flashcard_id = flashcardId;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        this.flashcard_status_id = flashcardStatusId;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    /**
     * Null clears the answer data, and getContentValues then writes NULL to the column.
     */
    public void setRawAnswerData(@Nullable String rawAnswerData) {
        this.raw_answer_data = rawAnswerData;
    }

    @Nullable
    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public void setLastResetAt(long lastResetAt) {
        this.last_reset_at = lastResetAt;
    }

    /**
     * Never null; empty when no answer is selected.
     */
    @NonNull
    public int[] getAnswerIds() {
        // Returns the field itself, not a copy, so a caller that changes the array changes this
        // state; the null check covers a state built from a Parcel.
        return answer_ids != null ? answer_ids : new int[0];
    }

    public void setAnswerIds(@NonNull int[] answerIds) {
        // The array is kept, not copied, so later changes the caller makes to it show through.
        this.answer_ids = answerIds;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    // region Raw answer data

    /**
     * The raw answer data read as the JSON of the given entry class. Empty or unreadable data
     * gives the entry of an empty JSON object, so the result is never null.
     */
    @NonNull
    private <T> T getRawAnswerDataAs(@NonNull Class<T> entryClass) {
        // A plain Gson instance reads every field of the entry class, not only those marked with
        // Expose.
        Gson gson = new Gson();
        T entry = null;
        if (!TextUtils.isEmpty(raw_answer_data)) {
            try {
                entry = gson.fromJson(raw_answer_data, entryClass);
            } catch (JsonParseException e) {
                entry = null;
            }
        }
        // fromJson also returns null for the JSON literal null, so raw_answer_data of "null" falls
        // back too. Parsing "{}" yields an entry with every field at its default, e.g. an
        // OrderedResponseEntry whose ordered_answer_ids is null and whose getter returns an empty
        // array.
        return entry != null ? entry : gson.fromJson("{}", entryClass);
    }

    /**
     * Each typed accessor parses the string anew on every call, so changes made to a returned
     * entry are not written back to raw_answer_data.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        return getRawAnswerDataAs(AnswerNumericEntry.class);
    }

    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        return getRawAnswerDataAs(HotspotEntry.class);
    }

    @NonNull
    public MatrixGridEntry getRawAnswerDataAsMatrixGridEntry() {
        return getRawAnswerDataAs(MatrixGridEntry.class);
    }

    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        return getRawAnswerDataAs(OrderedResponseEntry.class);
    }

    /**
     * The raw answer data of an ordered response question: {"ordered_answer_ids": [...]}, the
     * answer ids in the order the user put them.
     */
    public static class OrderedResponseEntry {

        @Expose
        private int[] ordered_answer_ids;

        /**
         * Never null; empty when no order was saved.
         */
        @NonNull
        public int[] getOrderedAnswerIds() {
            return ordered_answer_ids != null ? ordered_answer_ids : new int[0];
        }
    }

    // endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FlashcardState that = (FlashcardState) o;
        // answer_ids is compared by content with Arrays.equals, so two states with equal but
        // separate arrays, such as a state and its copy, are equal.
        return flashcard_id == that.flashcard_id &&
                category_id == that.category_id &&
                flashcard_status_id == that.flashcard_status_id &&
                time_in_seconds == that.time_in_seconds &&
                last_reset_at == that.last_reset_at &&
                bookmarked == that.bookmarked &&
                Objects.equals(raw_answer_data, that.raw_answer_data) &&
                Objects.equals(correct, that.correct) &&
                Arrays.equals(answer_ids, that.answer_ids);
    }

    @Override
    public int hashCode() {
        // Objects.hash would take the array's identity hash, so the array's content hash is added
        // separately to keep hashCode consistent with equals.
        return Objects.hash(super.hashCode(), flashcard_id, category_id, flashcard_status_id,
                raw_answer_data, correct, time_in_seconds, last_reset_at, bookmarked) * 31 +
                Arrays.hashCode(answer_ids);
    }
}
