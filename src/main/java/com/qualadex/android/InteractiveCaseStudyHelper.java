package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;

import java.util.ArrayList;

/**
 * Interactive case studies: "Case Study" groupings whose questions are answered in order.
 */
public class InteractiveCaseStudyHelper {

    /**
     * Not started: no question of the case study is answered.
     */
    private static final int STATE_NOT_STARTED = 1;
    /**
     * In progress: the first question is answered but not the last.
     */
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Completed: the last question is answered.
     */
    private static final int STATE_COMPLETED = 4;

    /**
     * Loads the case study's questions, in association order with their answers, into the grouping
     * and sets its card state from them, as quiz groupings do: completed when the last question is
     * answered, in progress when the first one is, otherwise not started. A case study without
     * questions keeps its state.
     */
    public static void loadCaseStudyInfo(@NonNull Context context, @NonNull GroupingAsset groupingAsset) {
        ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(context, groupingAsset.getId());
        Debug.v("groupingId: %d, flashcards: %d", groupingAsset.getId(), flashcardAssets.size());

        if (!flashcardAssets.isEmpty()) {
            FlashcardAsset firstFlashcardAsset = flashcardAssets.get(0);
            FlashcardAsset lastFlashcardAsset = flashcardAssets.get(flashcardAssets.size() - 1);
            if (lastFlashcardAsset.getCorrect() != null) {
                groupingAsset.setState(STATE_COMPLETED);
            } else if (firstFlashcardAsset.getCorrect() != null) {
                groupingAsset.setState(STATE_IN_PROGRESS);
            } else {
                groupingAsset.setState(STATE_NOT_STARTED);
            }
        }

        groupingAsset.setAssets(flashcardAssets);
    }
}
