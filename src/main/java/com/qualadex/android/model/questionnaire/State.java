/*
 * Models one questionnaire response in three forms: Gson fills it from the service, the Cursor
 * constructor reads a cached questionnaire_state row, and the Parcel form lets lists of responses
 * travel inside Question and QuestionnaireUserState. The fields do not change after construction,
 * since no setters exist.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;

/**
 * The user's response to one question of a questionnaire, as the questionnaire service sends it
 * and as it is cached in the questionnaire_state table. The response is text, which may itself
 * hold a JSON list of values.
 */
public class State extends Asset {

    @Expose
    private int question_id;

    @Expose
    private String response;

    @Expose
    private long timestamp;

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    public State() {
    }

    /**
     * Reads a questionnaire_state row; a missing column leaves the field at its default.
     */
    public State(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("response");
        if (index != -1) {
            // A SQL NULL in the column comes back as a null string.
            response = cursor.getString(index);
        }

        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            timestamp = cursor.getLong(index);
        }
    }

    /**
     * Mirrors writeToParcel: int, then string, then long. Changing one side alone shifts every
     * later read.
     */
    private State(Parcel in) {
        question_id = in.readInt();
        response = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(question_id);
        dest.writeString(response);
        dest.writeLong(timestamp);
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
