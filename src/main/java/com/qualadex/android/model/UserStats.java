/*
 * Holds the statistics payload that Gson parses from user_stats, where the JSON key
 * questions_answered_count_states fills the list. The parcel carries only that list.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * The user's statistics as the service downloads them: the number of questions answered per day.
 * The download saves each count as a questions_answered_count_states row.
 */
@Api(path = "user_stats")
public class UserStats extends Asset {

    @Expose
    @SerializedName("questions_answered_count_states")
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;

    public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel in) {
            return new UserStats(in);
        }

        @Override
        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };

    public UserStats() {
    }

    /**
     * A list written as null comes back as null; otherwise each entry is rebuilt through
     * QuestionnaireAnsweredCountState's CREATOR, matching writeTypedList in writeToParcel.
     */
    private UserStats(Parcel in) {
        questionsAnsweredCountStates = in.createTypedArrayList(QuestionsAnsweredCountState.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(questionsAnsweredCountStates);
    }
}
