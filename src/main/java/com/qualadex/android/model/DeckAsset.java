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
public class DeckAsset extends BaseAsset implements Taggable, AssetDescription {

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
        String[] projection = new String[PROJECTION.length + 1];
        System.arraycopy(PROJECTION, 0, projection, 0, PROJECTION.length);
        projection[PROJECTION.length] = "(SELECT COUNT(*) FROM cards WHERE cards.deck_id=decks.id) AS card_count";
        return projection;
    }

    @Expose
    private String title;
    @Expose
    private String deck_type;
    @Expose
    private int icon_id;
    @Expose
    private String display_title;
    @Expose
    private String display_description;
    @Expose
    private int display_attachment_id;
    @Expose
    private int difficulty_lower_bound;
    @Expose
    private int difficulty_upper_bound;
    @Expose
    private int content_source_id;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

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
        super(cursor);
        final String prefix = fullyQualifiedColumnNames ? "decks_" : "";

        int index;

        if (fullyQualifiedColumnNames) {
            index = cursor.getColumnIndex(prefix + "id");
            if (index != -1) id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(prefix + "title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "deck_type");
        if (index != -1) deck_type = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "icon_id");
        if (index != -1) icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "display_title");
        if (index != -1) display_title = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "display_description");
        if (index != -1) display_description = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "display_attachment_id");
        if (index != -1) display_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "difficulty_lower_bound");
        if (index != -1) difficulty_lower_bound = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "difficulty_upper_bound");
        if (index != -1) difficulty_upper_bound = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "content_source_id");
        if (index != -1) content_source_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex(prefix + "updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    private DeckAsset(Parcel in) {
        super(in);
        title = in.readString();
        deck_type = in.readString();
        icon_id = in.readInt();
        display_title = in.readString();
        display_description = in.readString();
        display_attachment_id = in.readInt();
        difficulty_lower_bound = in.readInt();
        difficulty_upper_bound = in.readInt();
        content_source_id = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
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

    // region Taggable

    @Override
    public String getDisplayTitle() {
        return display_title;
    }

    // endregion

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
        values.put("display_title", display_title);
        values.put("display_description", display_description);
        values.put("display_attachment_id", display_attachment_id);
        values.put("difficulty_lower_bound", difficulty_lower_bound);
        values.put("difficulty_upper_bound", difficulty_upper_bound);
        values.put("content_source_id", content_source_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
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
        dest.writeString(display_title);
        dest.writeString(display_description);
        dest.writeInt(display_attachment_id);
        dest.writeInt(difficulty_lower_bound);
        dest.writeInt(difficulty_upper_bound);
        dest.writeInt(content_source_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeTypedList(cards);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeckAsset that = (DeckAsset) o;
        return icon_id == that.icon_id && display_attachment_id == that.display_attachment_id &&
                difficulty_lower_bound == that.difficulty_lower_bound &&
                difficulty_upper_bound == that.difficulty_upper_bound &&
                content_source_id == that.content_source_id &&
                created_at == that.created_at && updated_at == that.updated_at &&
                Objects.equals(title, that.title) &&
                Objects.equals(deck_type, that.deck_type) &&
                Objects.equals(display_title, that.display_title) &&
                Objects.equals(display_description, that.display_description) &&
                Objects.equals(cards, that.cards);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, deck_type, icon_id, display_title,
                display_description, display_attachment_id, difficulty_lower_bound,
                difficulty_upper_bound, content_source_id, created_at, updated_at, cards);
    }

    public String getDisplayDescription() {
        return display_description;
    }

    public int getContentSourceId() {
        return content_source_id;
    }
}
