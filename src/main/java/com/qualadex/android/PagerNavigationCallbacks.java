package com.qualadex.android;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * What a pager page tells the activity that pages through the questions.
 */
public interface PagerNavigationCallbacks {

    /**
     * The page asked to go to the previous item.
     */
    void modelPrevious();

    /**
     * The page asked to go to the next item.
     */
    void modelNext();

    /**
     * The item at index was tagged with the flashcard status id.
     */
    void flashcardColor(int index, int flashcardStatusId);

    /**
     * The item at index was answered and flipped to its back.
     */
    void flashcardFlip(int index, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset);

    /**
     * The answer of the current item was reviewed.
     */
    void flashcardReviewed(CategoryAsset categoryAsset);
}
