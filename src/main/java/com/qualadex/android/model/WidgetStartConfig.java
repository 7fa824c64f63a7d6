/*
 * Holds the start widget's flashcards, category, texts, attachment and grouping ids, filled from
 * JSON through Gson's @Expose fields, and parcels them for passing between Android components.
 * Flashcard itself is not Parcelable, so writeToParcel flattens the array into a count followed by
 * id pairs. The private Parcel constructor, reached through CREATOR, rebuilds new Flashcard
 * objects from those pairs and then reads the scalar fields in the order they were written.
 * hashCode hashes the array by content together with the other fields.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.Objects;

/**
 * Class containing config data for the start type widget.
 */
public class WidgetStartConfig extends Asset {

    /* ********************************************************************************************
     * Static Methods & Fields
     **********************************************************************************************/
    public static final Parcelable.Creator<WidgetStartConfig> CREATOR = new Creator<WidgetStartConfig>() {
        @Override
        public WidgetStartConfig createFromParcel(Parcel in) {
            return new WidgetStartConfig(in);
        }

        @Override
        public WidgetStartConfig[] newArray(int size) {
            return new WidgetStartConfig[size];
        }
    };

    /* ********************************************************************************************
     * Member Fields
     **********************************************************************************************/
    @Expose
    public Flashcard[] start_flashcards;
    @Expose
    public int start_category_id;
    @Expose
    public String start_button_text;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public int attachment_id;
    @Expose
    public int grouping_id;
    @Expose
    public String info;

    /* ********************************************************************************************
     * Constructor
     **********************************************************************************************/
    public WidgetStartConfig() {
    }

    /* ********************************************************************************************
     * Methods
     **********************************************************************************************/
    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the cards by content using Flashcard.hashCode. It gives 0 for a
        // null array but 1 for an empty one, so a null array hashes differently once a parcel
        // round trip has turned it into an empty array.
        return Objects.hash(
            Arrays.hashCode(start_flashcards),
            start_category_id,
            start_button_text,
            title,
            description,
            attachment_id,
            grouping_id,
            info
        );
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The flashcard count is written, 0 when null, followed by each card's ids.
        out.writeInt(start_flashcards != null ? start_flashcards.length : 0);
        if (start_flashcards != null) {
            // Every element must be non-null, since each card's ids are read directly.
            for (Flashcard card : start_flashcards) {
                out.writeInt(card.flashcard_id);
                out.writeInt(card.category_id);
            }
        }
        // Scalar fields follow the card pairs, and the constructor reads them only after consuming
        // the count and two ints per card; for example, 3 cards take 7 ints before
        // start_category_id.
        out.writeInt(start_category_id);
        out.writeString(start_button_text);
        out.writeString(title);
        out.writeString(description);
        out.writeInt(attachment_id);
        out.writeInt(grouping_id);
        out.writeString(info);
    }

    private WidgetStartConfig(Parcel in) {
        // Rebuilds an array of that length and each card from its ids; a null array arrives
        // as an empty one.
        start_flashcards = new Flashcard[in.readInt()];
        for (int i = 0; i < start_flashcards.length; i++) {
            // A fresh Flashcard goes in each slot, since a new array starts full of nulls.
            start_flashcards[i] = new Flashcard();
            start_flashcards[i].flashcard_id = in.readInt();
            start_flashcards[i].category_id = in.readInt();
        }
        start_category_id = in.readInt();
        start_button_text = in.readString();
        title = in.readString();
        description = in.readString();
        attachment_id = in.readInt();
        grouping_id = in.readInt();
        info = in.readString();
    }

    /**
     * Pairs a flashcard id with its category id; equality and hashing use both, so cards compare
     * as values.
     */
    public static class Flashcard {

        @Expose
        public int flashcard_id;
        @Expose
        public int category_id;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because getClass is compared, a subclass instance never equals a plain Flashcard.
            if (o == null || getClass() != o.getClass()) return false;
            Flashcard flashcard = (Flashcard) o;
            return flashcard_id == flashcard.flashcard_id && category_id == flashcard.category_id;
        }

        @Override
        public int hashCode() {
            // Hashes the same two ids that equals compares, keeping the two consistent.
            return Objects.hash(flashcard_id, category_id);
        }

        @NonNull
        @Override
        public String toString() {
            return "Flashcard{" +
                "flashcard_id=" + flashcard_id +
                ", category_id=" + category_id +
                '}';
        }
    }

}
