/*
 * Builds a grid answer from answer rows, or receives one from Gson, and turns it into JSON for
 * storage.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The answer to a "Matrix Grid" question, as stored in the raw answer data of a flashcard state:
 * {"matrix_grid_selections": [{"answer_id": 1022, "selections": [true, false]}, ...]}, one entry
 * per answer row with the cells the user picked.
 */
public class MatrixGridEntry {

    /**
     * Never null: an entry read from empty JSON holds an empty list.
     */
    @Expose
    public ArrayList<Selection> matrix_grid_selections = new ArrayList<>();

    public MatrixGridEntry() {
    }

    /**
     * The entry of the current picks of the given answer rows, in their order. A row without a
     * grid gets a null selections list.
     */
    public MatrixGridEntry(@NonNull ArrayList<AnswerAsset> answerAssets) {
        for (AnswerAsset answerAsset : answerAssets) {
            Selection selection = new Selection();
            selection.answer_id = answerAsset.getId();
            ArrayList<Boolean> selected = answerAsset.getMatrixGridSelected();
            // The picks are copied, so later changes to the answer's list don't alter an entry
            // already built.
            selection.selections = selected != null ? new ArrayList<>(selected) : null;
            matrix_grid_selections.add(selection);
        }
    }

    /**
     * The JSON form, as stored in the raw answer data.
     */
    @NonNull
    @Override
    public String toString() {
        // Gson leaves null fields out by default, so a row with null selections is written as just
        // {"answer_id":7}, for an answer id of 7.
        return new Gson().toJson(this);
    }

    /**
     * One answer row's picks, one Boolean per entry of that row's getMatrixGridSelected list.
     */
    public static class Selection {

        @Expose
        public int answer_id;

        @Expose
        public ArrayList<Boolean> selections;
    }
}
