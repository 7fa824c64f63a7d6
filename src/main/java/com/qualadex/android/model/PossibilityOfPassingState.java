/*
 * Holds the single passing-possibility row and converts it between a Cursor, ContentValues for
 * DatabaseContract.PossibilityOfPassingState.CONTENT_URI, and a Parcel. Reading, writing and
 * parcelling all handle the parent's fields first, then calculated_at, segments and the six
 * integer figures in one fixed order. Only five values have getters; segments, total_adjustments
 * and next_adjustment have none and move only through storage, parcels, equals and hashCode.
 * Unlike notes, the row keeps the mobile_created_at column, which PROJECTION lists.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * The user's latest calculated possibility of passing the exam, in percent, with the figures it
 * rests on. possibility_of_passing holds one row per user; calculated_at is in milliseconds.
 */
public class PossibilityOfPassingState extends BaseState {

    /**
     * Every column of possibility_of_passing.
     */
    public static final String[] PROJECTION = {
            "possibility_of_passing._id",
            "possibility_of_passing.user_id",
            "possibility_of_passing.synced",
            "possibility_of_passing.mobile_created_at",
            "possibility_of_passing.calculated_at",
            "possibility_of_passing.segments",
            "possibility_of_passing.questions_considered",
            "possibility_of_passing.questions_answered",
            "possibility_of_passing.possibility_of_passing",
            "possibility_of_passing.total_adjustments",
            "possibility_of_passing.confidence",
            "possibility_of_passing.next_adjustment",
    };

    @Expose
    private long calculated_at;

    /**
     * Kept as one string; this class stores, parcels and compares it as is and never parses it.
     */
    @Expose
    private String segments;

    @Expose
    private int questions_considered;

    @Expose
    private int questions_answered;

    /**
     * The percentage is an int, so it holds whole percents only.
     */
    @Expose
    private int possibility_of_passing;

    @Expose
    private int total_adjustments;

    @Expose
    private int confidence;

    @Expose
    private int next_adjustment;

    public static final Parcelable.Creator<PossibilityOfPassingState> CREATOR = new Parcelable.Creator<PossibilityOfPassingState>() {
        @Override
        public PossibilityOfPassingState createFromParcel(Parcel in) {
            return new PossibilityOfPassingState(in);
        }

        @Override
        public PossibilityOfPassingState[] newArray(int size) {
            return new PossibilityOfPassingState[size];
        }
    };

    public PossibilityOfPassingState() {
    }

    /**
     * Fields whose column the cursor lacks, where getColumnIndex gives -1, keep their defaults: 0,
     * or null for segments. Example: a cursor over only _id and possibility_of_passing leaves
     * calculated_at at 0.
     */
    public PossibilityOfPassingState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("calculated_at");
        if (index != -1) {
            calculated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("segments");
        if (index != -1) {
            segments = cursor.getString(index);
        }

        index = cursor.getColumnIndex("questions_considered");
        if (index != -1) {
            questions_considered = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("questions_answered");
        if (index != -1) {
            questions_answered = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("possibility_of_passing");
        if (index != -1) {
            possibility_of_passing = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("total_adjustments");
        if (index != -1) {
            total_adjustments = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("confidence");
        if (index != -1) {
            confidence = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("next_adjustment");
        if (index != -1) {
            next_adjustment = cursor.getInt(index);
        }
    }

    /**
     * Reads in writeToParcel's order. The six ints look alike in the parcel, so swapping two reads
     * would silently exchange their values rather than fail.
     */
    private PossibilityOfPassingState(Parcel in) {
        super(in);
        calculated_at = in.readLong();
        segments = in.readString();
        questions_considered = in.readInt();
        questions_answered = in.readInt();
        possibility_of_passing = in.readInt();
        total_adjustments = in.readInt();
        confidence = in.readInt();
        next_adjustment = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(calculated_at);
        dest.writeString(segments);
        dest.writeInt(questions_considered);
        dest.writeInt(questions_answered);
        dest.writeInt(possibility_of_passing);
        dest.writeInt(total_adjustments);
        dest.writeInt(confidence);
        dest.writeInt(next_adjustment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PossibilityOfPassingState.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Keys are the same names the cursor constructor looks up, so a row written here reads
        // back into the same field values.
        ContentValues values = super.getContentValues();
        values.put("calculated_at", calculated_at);
        values.put("segments", segments);
        values.put("questions_considered", questions_considered);
        values.put("questions_answered", questions_answered);
        values.put("possibility_of_passing", possibility_of_passing);
        values.put("total_adjustments", total_adjustments);
        values.put("confidence", confidence);
        values.put("next_adjustment", next_adjustment);
        return values;
    }

    public long getCalculatedAt() {
        return calculated_at;
    }

    public int getQuestionsConsidered() {
        return questions_considered;
    }

    public int getQuestionsAnswered() {
        return questions_answered;
    }

    public int getPossibilityOfPassing() {
        return possibility_of_passing;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PossibilityOfPassingState that = (PossibilityOfPassingState) o;
        // Every field takes part, so two rows that differ only in calculated_at are unequal.
        return calculated_at == that.calculated_at &&
                questions_considered == that.questions_considered &&
                questions_answered == that.questions_answered &&
                possibility_of_passing == that.possibility_of_passing &&
                total_adjustments == that.total_adjustments &&
                confidence == that.confidence &&
                next_adjustment == that.next_adjustment &&
                Objects.equals(segments, that.segments);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping hashCode consistent with equals.
        return Objects.hash(super.hashCode(), calculated_at, segments, questions_considered, questions_answered,
                possibility_of_passing, total_adjustments, confidence, next_adjustment);
    }
}
