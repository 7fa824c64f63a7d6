/*
 * Carries one round of the questionnaire exchange: Gson writes the @Expose fields as the request
 * and fills them from the reply. Callers set the ids and current_state before posting, then read
 * next_question, classification, successful and purchase_orders from the reply. The Parcel form
 * lets the whole round, the local flashcard included, travel inside a Questionnaire, and its
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * The exchange with the questionnaire service: the app posts the current question (questionnaire
 * id, user ids and the responses so far) and the service answers with the next question id, the
 * responses it holds, and possibly a classification and purchase orders to grant. The flashcard
 * that shows the next question is local and never sent.
 */
public class Question extends Asset {

    /**
     * The questionnaire id.
     */
    @Expose
    private String id;

    @Expose
    private String user_id;

    @Expose
    private int hlt_user_id;

    @Expose
    private String classification;

    @Expose
    private boolean successful;

    /**
     * 0 on the welcome screen and once no question follows.
     */
    @Expose
    private int next_question;

    /**
     * The responses so far, one State per question; null until set or parsed.
     */
    @Expose
    private ArrayList<State> current_state;

    /**
     * Ids of purchase orders the user is granted by the answers.
     */
    @Expose
    private ArrayList<Integer> purchase_orders;

    /**
     * Null until setFlashcardAsset is called, and it stays null through a parcel round trip if it
     * was null.
     */
    private FlashcardAsset flashcardAsset;

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public Question() {
    }

    /**
     * Reads in the order writeToParcel writes. purchase_orders comes back through Java
     * serialization as a plain ArrayList, which is why the cast is unchecked; a null list stays
     * null.
     */
    @SuppressWarnings("unchecked")
    private Question(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        hlt_user_id = in.readInt();
        classification = in.readString();
        // writeToParcel writes 1 for true and 0 for false, so 1 is the only value read as true.
        successful = in.readInt() == 1;
        next_question = in.readInt();
        current_state = in.createTypedArrayList(State.CREATOR);
        purchase_orders = (ArrayList<Integer>) in.readSerializable();
        // Uses FlashcardAsset's class loader so the flashcard can be rebuilt; it returns null if
        // null was written.
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeInt(hlt_user_id);
        dest.writeString(classification);
        dest.writeInt(successful ? 1 : 0);
        dest.writeInt(next_question);
        dest.writeTypedList(current_state);
        dest.writeSerializable(purchase_orders);
        dest.writeParcelable(flashcardAsset, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public void setHltUserId(int hltUserId) {
        this.hlt_user_id = hltUserId;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public boolean getSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public int getNextQuestion() {
        return next_question;
    }

    public void setNextQuestion(int nextQuestion) {
        this.next_question = nextQuestion;
    }

    public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
        this.flashcardAsset = flashcardAsset;
    }

    public ArrayList<State> getCurrentState() {
        return current_state;
    }

    public void setCurrentState(ArrayList<State> currentState) {
        this.current_state = currentState;
    }

    public ArrayList<Integer> getPurchaseOrders() {
        return purchase_orders;
    }

    public void setPurchaseOrders(ArrayList<Integer> purchaseOrders) {
        this.purchase_orders = purchaseOrders;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }
}
