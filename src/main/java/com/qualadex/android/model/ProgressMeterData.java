/*
 * Tracks how far a learner has got through a set of questions, for a progress meter. The
 * constructor makes one color slot per question and fills every slot with the starting status's
 * color. setStatus then overwrites single slots, and the getters count the slots of each color on
 * every call instead of keeping totals. The counts from before the set are fixed at construction
 * and returned unchanged. Besides the slots only the index can change, and the whole state travels
 * through a Parcel in one fixed order.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Progress of a set of questions shown in the pager: the current index, the color each question
 * of the set has been given (green, yellow or red, or none while unanswered), and the green,
 * yellow and red counts of questions completed before the set.
 *
 * The colors are kept rather than the status ids, which FlashcardStatus maps to them when a
 * status is set, so that the data needs no Context after it is built or unparcelled.
 */
public class ProgressMeterData extends Asset {

    /**
     * Slot codes stored in colors; getColor writes only these four values.
     */
    private static final int UNANSWERED = 0;
    private static final int GREEN = 1;
    private static final int YELLOW = 2;
    private static final int RED = 3;

    /**
     * Not set by the constructor, so it starts at 0; setIndex stores any value without checking it
     * against the set's size.
     */
    private int index;
    /**
     * One slot per question; the array is final, so its length, the size of the set, never changes
     * after construction.
     */
    private final int[] colors;
    private final int completedGreen;
    private final int completedYellow;
    private final int completedRed;
    private final boolean themed;

    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel in) {
            return new ProgressMeterData(in);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    /**
     * @param total          the number of questions in the set.
     * @param correct        questions completed before the set and counted green.
     * @param incorrect      questions completed before the set and counted yellow.
     * @param skipped        questions completed before the set and counted red.
     * @param isThemed       whether the meter is shown in the destination's theme.
     * @param answerStatusId the flashcard status every question of the set starts with.
     */
    public ProgressMeterData(@NonNull Context context, int total, int correct, int incorrect, int skipped,
                             boolean isThemed, int answerStatusId) {
        // A negative total gives an empty set instead of the exception a negative array size would
        // throw.
        colors = new int[Math.max(0, total)];
        // Every slot starts with the same color; e.g. total 4 with the green status makes
        // getGreen() 4 and getUnanswered() 0.
        Arrays.fill(colors, getColor(context, answerStatusId));
        completedGreen = correct;
        completedYellow = incorrect;
        completedRed = skipped;
        themed = isThemed;
    }

    private ProgressMeterData(Parcel in) {
        // Reads in the order writeToParcel writes; themed travels as an int, 1 for true.
        index = in.readInt();
        colors = in.createIntArray();
        completedGreen = in.readInt();
        completedYellow = in.readInt();
        completedRed = in.readInt();
        themed = in.readInt() == 1;
    }

    /**
     * Checks the status ids in the order unanswered, green, yellow, red, so if two of them share
     * an id the first wins; an id matching none maps to UNANSWERED.
     */
    private static int getColor(@NonNull Context context, int flashcardStatusId) {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        if (flashcardStatusId == flashcardStatus.unanswered) {
            return UNANSWERED;
        } else if (flashcardStatusId == flashcardStatus.green) {
            return GREEN;
        } else if (flashcardStatusId == flashcardStatus.yellow) {
            return YELLOW;
        } else if (flashcardStatusId == flashcardStatus.red) {
            return RED;
        }
        return UNANSWERED;
    }

    /**
     * Scans every slot on each call, so the result always reflects the latest setStatus without
     * separate counters to keep in step.
     */
    private int count(int color) {
        int count = 0;
        for (int c : colors) {
            if (c == color) {
                count++;
            }
        }
        return count;
    }

    /**
     * The position of the question in view.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gives the question at index the color of a flashcard status; an index outside the set is
     * ignored.
     */
    public void setStatus(@NonNull Context context, int index, int flashcardStatusId) {
        // Indexes that are negative or at or past the set's size are dropped silently instead of
        // throwing.
        if (index >= 0 && index < colors.length) {
            // An unknown status id turns the slot back to UNANSWERED, which lowers isCompletedAll
            // and raises getUnanswered.
            colors[index] = getColor(context, flashcardStatusId);
        }
    }

    /**
     * Whether every question of the set has been given a color.
     */
    public boolean isCompletedAll() {
        // Also true for an empty set, where no slot is unanswered; e.g. slots green, red,
        // unanswered give false until the last slot gets a known color.
        return count(UNANSWERED) == 0;
    }

    public int getGreen() {
        return count(GREEN);
    }

    public int getYellow() {
        return count(YELLOW);
    }

    public int getRed() {
        return count(RED);
    }

    public int getUnanswered() {
        return count(UNANSWERED);
    }

    public int getCompletedGreen() {
        return completedGreen;
    }

    public int getCompletedYellow() {
        return completedYellow;
    }

    public int getCompletedRed() {
        return completedRed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; changing one side alone shifts every
        // later field.
        dest.writeInt(index);
        dest.writeIntArray(colors);
        dest.writeInt(completedGreen);
        dest.writeInt(completedYellow);
        dest.writeInt(completedRed);
        dest.writeInt(themed ? 1 : 0);
    }
}
