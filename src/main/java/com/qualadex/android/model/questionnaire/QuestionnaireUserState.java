/*
 * Holds the user's place in a questionnaire as Gson parses it. Only read-only getters are offered,
 * because only Gson and the parcel set the fields. The Parcel constructor reads
 * last_delivered_question_id and then the response list, the order writeToParcel writes them.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * The user's progress through a questionnaire as the questionnaire service keeps it: the last
 * question delivered (0 before the first, negative once the questionnaire is closed) and the
 * responses given so far.
 */
public class QuestionnaireUserState extends Asset {

    /**
     * For example, 0 means no question has been delivered yet and -1 means the questionnaire is
     * closed.
     */
    @Expose
    private int last_delivered_question_id;

    /**
     * Null when the JSON had no state; a null list also stays null through the parcel round trip.
     */
    @Expose
    private ArrayList<State> state;

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        @Override
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState(in);
        }

        @Override
        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    /**
     * Used by Gson, which then sets the fields directly.
     */
    public QuestionnaireUserState() {
    }

    private QuestionnaireUserState(Parcel in) {
        last_delivered_question_id = in.readInt();
        state = in.createTypedArrayList(State.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(last_delivered_question_id);
        dest.writeTypedList(state);
    }

    public int getLastDeliveredQuestionId() {
        return last_delivered_question_id;
    }

    public ArrayList<State> getState() {
        return state;
    }
}
