/*
 * Holds the answer statistics of one flashcard as parsed from the service's JSON, and moves them
 * between components in a Parcel. Unlike the database-backed assets it has no Cursor constructor
 * or content values, and its fields are public. The Parcel format is written and read here alone:
 * p, the two counts, then the number of answer stats followed by each stat's id and percentage.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Answer statistics of one flashcard over all users, fetched from {@code <path>/<flashcard id>}:
 * how often it was answered and answered correctly, the share of users picking each answer, and
 * p, the probability of a correct answer, which rates its difficulty (0 or less when unknown).
 */
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset extends Asset {

    /**
     * Compared with Float.compare in equals, so two NaN values count as equal while 0.0 and -0.0
     * differ.
     */
    @Expose
    public float p;

    @Expose
    public int num_answered;

    @Expose
    public int num_answered_correctly;

    @Expose
    @NonNull
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    public static final Parcelable.Creator<FlashcardMetaDataAsset> CREATOR = new Parcelable.Creator<FlashcardMetaDataAsset>() {
        @Override
        public FlashcardMetaDataAsset createFromParcel(Parcel in) {
            return new FlashcardMetaDataAsset(in);
        }

        @Override
        public FlashcardMetaDataAsset[] newArray(int size) {
            return new FlashcardMetaDataAsset[size];
        }
    };

    public FlashcardMetaDataAsset() {
    }

    private FlashcardMetaDataAsset(Parcel in) {
        p = in.readFloat();
        num_answered = in.readInt();
        num_answered_correctly = in.readInt();
        // AnswerStat is not Parcelable, so the list is read as a count followed by pairs of id and
        // percentage; for example, a count of 2 is followed by four ints.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            AnswerStat answerStat = new AnswerStat();
            answerStat.answer_id = in.readInt();
            answerStat.percentage = in.readInt();
            answer_stats.add(answerStat);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the Parcel constructor's, which has no base class
        // fields to read first.
        dest.writeFloat(p);
        dest.writeInt(num_answered);
        dest.writeInt(num_answered_correctly);
        dest.writeInt(answer_stats.size());
        for (AnswerStat answerStat : answer_stats) {
            dest.writeInt(answerStat.answer_id);
            dest.writeInt(answerStat.percentage);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FlashcardMetaDataAsset that = (FlashcardMetaDataAsset) o;
        return Float.compare(that.p, p) == 0 && num_answered == that.num_answered &&
                num_answered_correctly == that.num_answered_correctly &&
                Objects.equals(answer_stats, that.answer_stats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p, num_answered, num_answered_correctly, answer_stats);
    }

    /**
     * Share of users, in percent, who picked the answer with answer_id.
     */
    public static class AnswerStat {
        /**
         * Its equals and hashCode let the enclosing asset compare answer_stats lists element by
         * element.
         */
        @Expose
        public int answer_id;

        @Expose
        public int percentage;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AnswerStat that = (AnswerStat) o;
            return answer_id == that.answer_id && percentage == that.percentage;
        }

        @Override
        public int hashCode() {
            return Objects.hash(answer_id, percentage);
        }
    }
}
