package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Settings of a deck card, parsed from the card's config JSON.
 */
public class CardConfig {

    /**
     * Where a card of a category or category type leads, e.g. "flashcards", "topics" or
     * "attachment_categories".
     */
    @Expose
    public String navigation_destination;
}
