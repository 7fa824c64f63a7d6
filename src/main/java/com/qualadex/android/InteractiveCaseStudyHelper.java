/*
 * Fills a case study grouping with its flashcards from AssetHelper and derives the grouping's card
 * state from them before attaching them. The given grouping is changed in place and nothing is
 * returned.
 */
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
     * Loads the case study's questions, in association order with their answers, into the grouping
     * and sets its card state from them, as quiz groupings do: completed when the last question is
     * answered, in progress when the first one is, otherwise not started. A case study without
     * questions keeps its state.
     */
    public static void loadCaseStudyInfo(@NonNull Context context, @NonNull GroupingAsset groupingAsset) {
        ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(context, groupingAsset.getId());
        Debug.v("groupingId: %d, flashcards: %d", groupingAsset.getId(), flashcardAssets.size());

        // State is derived from the freshly loaded list, so a caller reading the grouping
        // afterwards sees a state and assets that agree.
        AssetHelper.setGroupingStateFromFlashcards(groupingAsset, flashcardAssets);
        groupingAsset.setAssets(flashcardAssets);
    }
}
