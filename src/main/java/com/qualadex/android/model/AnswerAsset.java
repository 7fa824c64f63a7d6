/*
 * Carries one answer between the answers table (Cursor in, ContentValues out), Gson (the @Expose
 * fields) and Parcels. The matrix grid correctness travels as JSON text in the database and as a
 * size-prefixed int list in a Parcel. The session state (selected, expanded, matrix_grid_selected)
 * is never put into ContentValues, so it lives only in memory and in Parcels. The numeric entry
 * and date format accessors read the same text field in different ways, depending on the question
 * type.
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
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Row of the answers table: one answer of a flashcard, plus what the user has picked for it in
 * the current session (selected, the matrix grid cells picked) and whether its rationale is shown
 * expanded.
 *
 * text is the answer's plain text. For the entry question types it holds the expected entry
 * itself, e.g. the JSON of an AnswerNumericEntry or a date format.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {

    @Expose
    private int v2_answer_id;
    @Expose
    private int flashcard_id;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private boolean correct;
    @Expose
    private int sort_order;
    @Expose
    private String raw_rationale;
    @Expose
    private int correct_order;
    @Expose
    private int navigation_item_id;
    /**
     * One cell per matrix grid column, true where the answer's row is correct. Stored as JSON text.
     */
    @Expose
    private ArrayList<Boolean> matrix_grid_correct;
    @Expose
    private String drop_down_identifier;

    // Session state.
    private boolean selected;
    private boolean expanded;
    /**
     * The user's picks, one cell per matrix_grid_correct cell, all false at first.
     */
    @NonNull
    private ArrayList<Boolean> matrix_grid_selected = new ArrayList<>();

    /**
     * Parcelable factory the platform uses to rebuild answers through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel in) {
            return new AnswerAsset(in);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    /**
     * Leaves every field at its default: matrix_grid_correct is null and matrix_grid_selected is
     * an empty list.
     */
    public AnswerAsset() {
    }

    /**
     * Any column missing from the cursor keeps the field's default (0, false, null), so a narrow
     * projection still builds an object.
     */
    public AnswerAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("v2_answer_id");
        if (index != -1) v2_answer_id = cursor.getInt(index);

        index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) flashcard_id = cursor.getInt(index);

        index = cursor.getColumnIndex("text");
        if (index != -1) text = cursor.getString(index);

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) raw_content = cursor.getString(index);

        index = cursor.getColumnIndex("correct");
        // Only a stored 1 counts as correct; any other number gives false.
        if (index != -1) correct = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("raw_rationale");
        if (index != -1) raw_rationale = cursor.getString(index);

        index = cursor.getColumnIndex("correct_order");
        if (index != -1) correct_order = cursor.getInt(index);

        index = cursor.getColumnIndex("navigation_item_id");
        if (index != -1) navigation_item_id = cursor.getInt(index);

        index = cursor.getColumnIndex("matrix_grid_correct");
        if (index != -1) {
            String matrixGridCorrect = cursor.getString(index);
            // Null, empty or "[]" leaves the answer without a grid.
            if (!TextUtils.isEmpty(matrixGridCorrect) && !matrixGridCorrect.equals("[]")) {
                // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
                // Example: "[false,true,false]" gives a three-cell list.
                matrix_grid_correct = new Gson().fromJson(matrixGridCorrect, new TypeToken<ArrayList<Boolean>>() {}.getType());
            }
        }

        index = cursor.getColumnIndex("drop_down_identifier");
        if (index != -1) drop_down_identifier = cursor.getString(index);

        // Runs after every column is read, so the picks are sized from the final grid:
        // "[false,true,false]" gives [false,false,false]. With no grid, matrix_grid_selected stays
        // the empty list from its initializer.
        if (matrix_grid_correct != null) {
            matrix_grid_selected = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), Boolean.FALSE));
        }
    }

    /**
     * Reads field by field in exactly the order writeToParcel writes, session state included, so a
     * selected answer stays selected across a Parcel round trip.
     */
    private AnswerAsset(Parcel in) {
        super(in);
        v2_answer_id = in.readInt();
        flashcard_id = in.readInt();
        text = in.readString();
        raw_content = in.readString();
        correct = in.readInt() == 1;
        sort_order = in.readInt();
        raw_rationale = in.readString();
        correct_order = in.readInt();
        navigation_item_id = in.readInt();
        // Null here when the answer had no grid, matching the Cursor constructor.
        matrix_grid_correct = readBooleanList(in);
        drop_down_identifier = in.readString();
        selected = in.readInt() == 1;
        expanded = in.readInt() == 1;
        ArrayList<Boolean> matrixGridSelected = readBooleanList(in);
        // Keeps matrix_grid_selected non-null even if a null list was written as size -1.
        matrix_grid_selected = matrixGridSelected != null ? matrixGridSelected : new ArrayList<>();
    }

    public String getText() {
        return text;
    }

    /**
     * The answer's html.
     */
    public String getRawContent() {
        return raw_content;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getSortOrder() {
        return sort_order;
    }

    /**
     * Position of the answer in the correct order of a "Drag and Drop" question.
     */
    public int getCorrectOrder() {
        return correct_order;
    }

    /**
     * Groups the answers of one dropdown (cloze) or one column (bowtie).
     */
    public String getDropDownIdentifier() {
        return drop_down_identifier;
    }

    @Nullable
    public ArrayList<Boolean> getMatrixGridCorrect() {
        return matrix_grid_correct;
    }

    /**
     * Returns the list itself, not a copy, so changes the caller makes to it change this answer's
     * picks.
     */
    @NonNull
    public ArrayList<Boolean> getMatrixGridSelected() {
        return matrix_grid_selected;
    }

    /**
     * Stores the given list itself; its size is not checked against matrix_grid_correct.
     */
    public void setMatrixGridSelected(@NonNull ArrayList<Boolean> matrixGridSelected) {
        this.matrix_grid_selected = matrixGridSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The expected entry of a "Numeric Entry" or "Fractional Numeric Entry" question, read from
     * the JSON in text. An empty entry when text holds none, so its hasValid... checks fail.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        // Example: text {"numeric":"12.5","unit":"mL"} gives numeric "12.5" and unit "mL". Text
        // that is valid JSON but not an object, such as 12, throws JsonSyntaxException, a
        // JsonParseException, and is caught. Text "null" parses to null and also falls through to
        // the empty entry.
        AnswerNumericEntry answerNumericEntry = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                answerNumericEntry = new Gson().fromJson(text, AnswerNumericEntry.class);
            } catch (JsonParseException e) {
                // Not an entry; fall through to the empty one.
            }
        }
        return answerNumericEntry != null ? answerNumericEntry : new AnswerNumericEntry();
    }

    /**
     * The date format of a "Date Picker" question, held in text; null when text is empty.
     */
    @Nullable
    public String getAnswerAsDateFormat() {
        return TextUtils.isEmpty(text) ? null : text;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the stored columns: selected, expanded and matrix_grid_selected are left out, so
        // inserts and updates never persist the user's picks.
        ContentValues values = super.getContentValues();
        values.put("v2_answer_id", v2_answer_id);
        values.put("flashcard_id", flashcard_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        // SQLite binds a Boolean as 1 or 0, the values the Cursor constructor compares with 1.
        values.put("correct", correct);
        values.put("sort_order", sort_order);
        values.put("raw_rationale", raw_rationale);
        values.put("correct_order", correct_order);
        values.put("navigation_item_id", navigation_item_id);
        // Stored as JSON text, the form the Cursor constructor parses back.
        values.put("matrix_grid_correct", matrix_grid_correct != null ? new Gson().toJson(matrix_grid_correct) : null);
        values.put("drop_down_identifier", drop_down_identifier);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is a contract with the Parcel constructor: base fields, the nine stored
        // scalars and strings, the grid, the dropdown id, then session state. A new field must go
        // into both at the same position.
        super.writeToParcel(dest, flags);
        dest.writeInt(v2_answer_id);
        dest.writeInt(flashcard_id);
        dest.writeString(text);
        dest.writeString(raw_content);
        // Booleans go as ints because the Parcel constructor reads them back with readInt() == 1.
        dest.writeInt(correct ? 1 : 0);
        dest.writeInt(sort_order);
        dest.writeString(raw_rationale);
        dest.writeInt(correct_order);
        dest.writeInt(navigation_item_id);
        writeBooleanList(dest, matrix_grid_correct);
        dest.writeString(drop_down_identifier);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(expanded ? 1 : 0);
        writeBooleanList(dest, matrix_grid_selected);
    }

    /**
     * Writes the size (-1 for null) and then each cell as 0 or 1.
     */
    private static void writeBooleanList(@NonNull Parcel dest, @Nullable ArrayList<Boolean> list) {
        // -1 keeps null apart from an empty list, which writes 0 and reads back as an empty list.
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Boolean value : list) {
            // A null cell is written as 0 and so reads back as false: [true, null] becomes 2, 1,
            // 0.
            dest.writeInt(Boolean.TRUE.equals(value) ? 1 : 0);
        }
    }

    @Nullable
    private static ArrayList<Boolean> readBooleanList(@NonNull Parcel in) {
        // Any negative size means the list was null.
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<Boolean> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Only 1 reads as true, matching writeBooleanList.
            list.add(in.readInt() == 1);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Session state takes part, so two copies of the same row are unequal once one is
        // selected, expanded or has different picks. getClass keeps subclasses from equaling an
        // AnswerAsset.
        if (!super.equals(o)) return false;
        AnswerAsset that = (AnswerAsset) o;
        return v2_answer_id == that.v2_answer_id && flashcard_id == that.flashcard_id &&
                correct == that.correct && sort_order == that.sort_order &&
                correct_order == that.correct_order &&
                navigation_item_id == that.navigation_item_id && selected == that.selected &&
                expanded == that.expanded &&
                Objects.equals(text, that.text) &&
                Objects.equals(raw_content, that.raw_content) &&
                Objects.equals(raw_rationale, that.raw_rationale) &&
                Objects.equals(matrix_grid_correct, that.matrix_grid_correct) &&
                Objects.equals(drop_down_identifier, that.drop_down_identifier) &&
                Objects.equals(matrix_grid_selected, that.matrix_grid_selected);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal answers hash alike.
        return Objects.hash(super.hashCode(), v2_answer_id, flashcard_id, text, raw_content,
                correct, sort_order, raw_rationale, correct_order, navigation_item_id,
                matrix_grid_correct, drop_down_identifier, selected, expanded,
                matrix_grid_selected);
    }
}
