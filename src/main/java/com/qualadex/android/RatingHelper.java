/*
 * Saves the user's ratings of questions and comments and keeps the up and down buttons in step
 * with a comment's vote. Both kinds are stored through the same AssetHelper.saveRatingState call,
 * told apart by the rating type string. getNewUpDownRating turns a button tap into a vote,
 * saveUpDownRating stores it, and updateUpDownRatingUI redraws the buttons from it.
 */
package com.qualadex.android;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * The user's ratings: a five star rating of a question ("fivestar") and an up or down vote on a
 * discussion comment ("updown", 1 for up and -1 for down, null once the vote is taken back). Each
 * rating is kept as a RatingState on the rated asset and saved for sync.
 */
public class RatingHelper {

    /**
     * Used as the rating type when stored, so the exact text must stay as it is for saved ratings
     * to match.
     */
    public static final String RATING_TYPE_FIVE_STAR = "fivestar";
    public static final String RATING_TYPE_UP_DOWN = "updown";

    /**
     * The stored values of an up and a down vote.
     */
    private static final int RATING_UP = 1;
    private static final int RATING_DOWN = -1;

    /**
     * Saves the user's rating of the question, 1 to 5 stars.
     *
     * @param categoryId   the category the question was rated in.
     * @param categoryName its name, or null.
     */
    public static void saveFiveStarRating(@NonNull Context context,
                                          @NonNull FlashcardAsset flashcardAsset,
                                          int rating,
                                          int categoryId,
                                          @Nullable String categoryName) {
        Debug.v("flashcard: %d, rating: %d, categoryId: %d, categoryName: %s", flashcardAsset.getId(), rating, categoryId, categoryName);
        // The rating is stored as given, with no check here that it lies between 1 and 5.
        AssetHelper.saveRatingState(context, flashcardAsset, RATING_TYPE_FIVE_STAR, rating);
    }

    /**
     * The vote after a tap on the up (liked) or down button: none when the tapped button was the
     * active one (toggled off), otherwise that button's vote.
     */
    @Nullable
    public static Integer getNewUpDownRating(boolean toggledOff, boolean liked) {
        // Taking a vote back gives null whichever button was tapped.
        if (toggledOff) {
            return null;
        }
        // For example a tap on down while up was active gives -1, replacing the up vote.
        return liked ? RATING_UP : RATING_DOWN;
    }

    /**
     * Saves the user's vote on the comment; a null rating takes the vote back.
     *
     * @param liked        whether the up button was tapped.
     * @param categoryId   the category of the flashcard the comment is on.
     * @param categoryName its name, or null.
     */
    public static void saveUpDownRating(@NonNull Context context,
                                        @NonNull DiscussionAsset discussionAsset,
                                        @Nullable Integer rating,
                                        boolean liked,
                                        int categoryId,
                                        @Nullable String categoryName) {
        Debug.v("discussion: %d, rating: %s, liked: %b, categoryId: %d, categoryName: %s", discussionAsset.getId(), rating, liked, categoryId, categoryName);
        // A null rating is passed on as it is, which is how a vote is taken back.
        AssetHelper.saveRatingState(context, discussionAsset, RATING_TYPE_UP_DOWN, rating);
    }

    /**
     * Shows the vote on the up and down buttons: the button of the vote is selected.
     */
    public static void updateUpDownRatingUI(@NonNull View upvote, @NonNull View downvote, @Nullable Integer rating) {
        // With no vote neither button is selected.
        upvote.setSelected(rating != null && rating == RATING_UP);
        // Any vote other than 1 selects the down button, not only -1.
        downvote.setSelected(rating != null && rating != RATING_UP);
    }
}
