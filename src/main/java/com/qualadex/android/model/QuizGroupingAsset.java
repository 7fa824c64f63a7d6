/*
 * A GroupingAsset that also carries the quiz's flashcards. The list travels only through the
 * parcel; the cursor path reads just the grouping columns and leaves it empty.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A grouping of grouping type "Quiz", with the flashcards of the quiz.
 */
public class QuizGroupingAsset extends GroupingAsset {

    @NonNull
    private final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public static final Parcelable.Creator<QuizGroupingAsset> CREATOR = new Parcelable.Creator<QuizGroupingAsset>() {
        @Override
        public QuizGroupingAsset createFromParcel(Parcel in) {
            return new QuizGroupingAsset(in);
        }

        @Override
        public QuizGroupingAsset[] newArray(int size) {
            return new QuizGroupingAsset[size];
        }
    };

    public QuizGroupingAsset() {
    }

    public QuizGroupingAsset(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the flashcards after the GroupingAsset part, as writeToParcel writes them.
     */
    public QuizGroupingAsset(Parcel in) {
        super(in);
        // readTypedList fills the existing list, which is empty here, so in the parcel the
        // flashcards follow the GroupingAsset part.
        in.readTypedList(flashcardAssets, FlashcardAsset.CREATOR);
    }

    /**
     * The quiz's flashcards; the list itself is filled by the caller.
     */
    @NonNull
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(flashcardAssets);
    }

    @Override
    public boolean equals(Object o) {
        // The cast below relies on super.equals returning false for null and for any object that
        // is not a QuizGroupingAsset.
        if (!super.equals(o)) return false;
        QuizGroupingAsset that = (QuizGroupingAsset) o;
        return Objects.equals(flashcardAssets, that.flashcardAssets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), flashcardAssets);
    }
}
