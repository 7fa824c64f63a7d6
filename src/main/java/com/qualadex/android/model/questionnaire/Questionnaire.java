/*
 * Holds a questionnaire as Gson parses it (id, name and the user's state in it), plus the fields
 * the device fills while it runs: the current Question, the first name and the summary. The whole
 * object, with its nested state and question, moves through a Parcel. The Parcel constructor must
 * read fields in the order writeToParcel writes them, and nested objects written as null come back
 * null.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;

/**
 * A questionnaire from the questionnaire service, with the user's state there. The current
 * question, the user's first name and the summary of the answers are set on the device while the
 * questionnaire runs, and travel with it to the questionnaire screen.
 */
public class Questionnaire extends Asset {

    @Expose
    private int id;

    @Expose
    private String name;

    /**
     * Null when the service sent no state, until setQuestionnaireUserState replaces it.
     */
    @Expose
    private QuestionnaireUserState questionnaire_user_state;

    private Question question;

    private String userFirstName;

    private String summary;

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    public Questionnaire() {
    }

    /**
     * Reads in writeToParcel's order; each nested Parcelable is rebuilt with its own class's
     * loader.
     */
    private Questionnaire(Parcel in) {
        id = in.readInt();
        name = in.readString();
        questionnaire_user_state = in.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        userFirstName = in.readString();
        summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeParcelable(questionnaire_user_state, flags);
        dest.writeParcelable(question, flags);
        dest.writeString(userFirstName);
        dest.writeString(summary);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public QuestionnaireUserState getQuestionnaireUserState() {
        return questionnaire_user_state;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState questionnaireUserState) {
        this.questionnaire_user_state = questionnaireUserState;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getSummary() {
        return summary;
    }
}
