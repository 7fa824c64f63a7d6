/*
 * Maps a deck between database rows, service JSON and Parcels, and carries the deck's cards in
 * memory. Rows may come with plain column names or with a "decks_" prefix when decks are joined
 * with other tables, and the constructors choose the prefix before reading. The cards are not a
 * column: getContentValues leaves them out, they must be set with setCards, and they travel only
 * through the Parcel, after the scalar fields. getCardsProjection adds a per-deck card count as a
 * correlated subquery, so one deck query also gives each deck's number of cards.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the decks table: a titled series of cards of a deck type ("Standard", "Duration",
 * "Articles" or "Episodes"), shown in deck dashboard widgets and the library.
 */
@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseDescriptionAsset {

    /**
     * The deck's columns, for the deck URIs and the dashboard widget URIs that join decks.
     */
    public static final String[] PROJECTION = new String[]{
            "decks.id",
            "decks.title",
            "decks.deck_type",
            "decks.icon_id",
            "decks.display_title",
            "decks.display_description",
            "decks.display_attachment_id",
            "decks.difficulty_lower_bound",
            "decks.difficulty_upper_bound",
            "decks.content_source_id",
            "decks.created_at",
            "decks.updated_at",
    };

    /**
     * PROJECTION plus the number of the deck's cards, aliased card_count.
     */
    public static String[] getCardsProjection(@NonNull Context context) {
        // The subquery counts the cards rows whose deck_id matches the outer decks.id, so a deck
        // without cards gets card_count 0 rather than losing its row.
        return concat(PROJECTION, new String[]{
                "(SELECT COUNT(*) FROM cards WHERE cards.deck_id=decks.id) AS card_count"});
    }

    @Expose
    private String title;
    @Expose
    private String deck_type;
    @Expose
    private int icon_id;

    /**
     * Starts empty so that getCards never returns null; getCards and setCards share the list
     * itself rather than copying it.
     */
    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();

    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel in) {
            return new DeckAsset(in);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    public DeckAsset() {
    }

    public DeckAsset(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * With fullyQualifiedColumnNames the deck's columns, id included, are read with the "decks_"
     * prefix, e.g. "decks_title", as in Taggable.getProjection.
     */
    public DeckAsset(Cursor cursor, boolean fullyQualifiedColumnNames) {
        // The base class gets the same prefix, so every column of one row is read under one naming
        // scheme; for example, with the flag set the title comes from "decks_title" and a plain
        // "title" column is ignored.
        super(cursor, fullyQualifiedColumnNames ? "decks_" : "");
        final String prefix = fullyQualifiedColumnNames ? "decks_" : "";

        int index;

        index = cursor.getColumnIndex(prefix + "title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "deck_type");
        if (index != -1) deck_type = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "icon_id");
        if (index != -1) icon_id = cursor.getInt(index);
    }

    private DeckAsset(Parcel in) {
        super(in);
        title = in.readString();
        deck_type = in.readString();
        icon_id = in.readInt();
        // Fills the list created by the field initializer; this read must stay last because
        // writeToParcel writes the cards after icon_id.
        in.readTypedList(cards, CardAsset.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    /**
     * e.g. "Standard", "Duration", "Articles" or "Episodes".
     */
    public String getDeckType() {
        return deck_type;
    }

    @NonNull
    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    public void setCards(@NonNull ArrayList<CardAsset> cards) {
        this.cards = cards;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("deck_type", deck_type);
        values.put("icon_id", icon_id);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(deck_type);
        dest.writeInt(icon_id);
        dest.writeTypedList(cards);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeckAsset that = (DeckAsset) o;
        // Cards take part in equality, so two decks with the same row data but different loaded
        // cards are not equal.
        return icon_id == that.icon_id &&
                Objects.equals(title, that.title) &&
                Objects.equals(deck_type, that.deck_type) &&
                Objects.equals(cards, that.cards);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, deck_type, icon_id, cards);
    }
}
