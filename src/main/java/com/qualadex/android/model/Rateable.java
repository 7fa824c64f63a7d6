/*
 * Lets rating code treat any rateable model alike: getId and getRateableType together key its
 * RatingState, which the model holds and replaces through the setter.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

/**
 * A model the user can rate. The rating is stored as a {@link RatingState} keyed by the model's
 * id and rateable type.
 */
public interface Rateable {

    int getId();

    /**
     * The rateable_type value stored with the rating, e.g. "Discussion".
     */
    String getRateableType();

    @NonNull
    RatingState getRatingState();

    void setRatingState(@NonNull RatingState ratingState);
}
