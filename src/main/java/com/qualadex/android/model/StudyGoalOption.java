/*
 * Holds one suggested daily goal, which Gson fills from its two exposed fields, and passes it
 * between Android components as a Parcelable. The parcel constructor reads goal and then
 * time_estimate, the same order writeToParcel writes them. equals and hashCode use exactly these
 * two fields, so two options with the same goal and text match by value.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * One daily study goal the user can pick: a number of questions per day and a text estimating the
 * time it takes. Parsed by Gson from a widget config's suggested goals.
 */
public class StudyGoalOption extends Asset {

    /**
     * Parcelable requires this creator; it rebuilds an option through the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<StudyGoalOption> CREATOR = new Parcelable.Creator<StudyGoalOption>() {
        @Override
        public StudyGoalOption createFromParcel(Parcel in) {
            return new StudyGoalOption(in);
        }

        @Override
        public StudyGoalOption[] newArray(int size) {
            return new StudyGoalOption[size];
        }
    };

    /**
     * Questions per day.
     */
    @Expose
    public int goal;
    /**
     * Time estimate shown with the goal, for example "About 10 minutes".
     */
    @Expose
    public String time_estimate;

    public StudyGoalOption() { }

    /**
     * The int is read before the string because writeToParcel writes them in that order; a
     * different order would mix up the fields.
     */
    private StudyGoalOption(Parcel in) {
        goal = in.readInt();
        time_estimate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goal);
        dest.writeString(time_estimate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, an instance of a subclass is never equal to
        // a plain StudyGoalOption.
        if (o == null || getClass() != o.getClass()) return false;
        StudyGoalOption that = (StudyGoalOption) o;
        // Objects.equals counts two null time estimates as equal.
        return goal == that.goal && Objects.equals(time_estimate, that.time_estimate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(goal, time_estimate);
    }
}
