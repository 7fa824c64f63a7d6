/*
 * Maps a deck card between the service's JSON, a row of the cards table and a Parcel, and attaches
 * the asset the card shows. The cursor constructor reads the card's own columns first, then
 * createAsset picks an asset class by asset_type and fills it from the row's prefixed join columns
 * and purchase columns. getContentValues stores only the card's own columns. The asset, totalItems
 * and the two display names stay in memory and in parcels, and callers set the last three. The
 * config is held as a JsonElement but turned into text for storage, parcels, comparison and
 * parsing into CardConfig.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the cards table: one card of a deck, which shows an asset (asset_type and asset_id: an
 * attachment, topic, deck, grouping, learning module, category or category type) with its own
 * title, description and image, and a config. Read through getProjection it also carries the
 * asset, built from the asset's joined columns.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    /**
     * The card and the columns of its asset, for DatabaseContract.Cards.CONTENT_URI, which joins
     * each card to the table of its asset type (and an attachment to the user's state of it). The
     * asset's columns carry the prefix of their table, e.g. "topics_title", as the tables share
     * column names; attachments, topics and decks use the prefixes of Taggable.getProjection and
     * groupings those of GroupingAsset.PROJECTION_CARDS. The purchase columns are the user's of
     * the card's asset.
     */
    public static String[] getProjection(@NonNull Context context) {
        // The card's own columns have no prefix, so the constructor and the base class find them
        // by plain names such as "title" and "asset_id", and no prefixed asset column can shadow
        // them. The purchase CASE appears twice, once for each isFree value, under the aliases
        // purchase_order_free and purchase_order_premium_purchased.
        return concat(new String[]{
                "cards.id",
                "cards.deck_id",
                "cards.sort_order",
                "cards.title",
                "cards.description",
                "cards.asset_type",
                "cards.asset_id",
                "cards.featured_image_id",
                "cards.config",
        }, Taggable.PROJECTION_ATTACHMENTS, Taggable.PROJECTION_TOPICS, new String[]{
                "topics.content AS topics_content",
        }, Taggable.PROJECTION_DECKS, new String[]{
                // Learning modules and categories.
                "learning_modules.id AS learning_modules_id",
                "categories.id AS categories_id",
                "categories.category_type_id AS categories_category_type_id",
                getAssetPurchasableInfoQuery(true) + " AS purchase_order_free",
                getAssetPurchasableInfoQuery(false) + " AS purchase_order_premium_purchased",
        }, GroupingAsset.PROJECTION_CARDS);
    }

    /**
     * The user's purchase column of the card's asset, by the asset's type: categories and
     * attachments, learning modules and the topics and groupings of categories are sold by
     * purchase orders; no order sells a deck or a category type, so those give 0.
     */
    private static String getAssetPurchasableInfoQuery(boolean isFree) {
        // Topics and groupings are not sold on their own: categoryAssets extends the category
        // purchase join with product_associations. A topic or grouping therefore counts as bought
        // through a category order that covers it, matched on pas.asset_type and pas.asset_id.
        String categories = CategoryAsset.CATEGORY_PURCHASE_JOIN;
        String categoryAssets = categories
                + " INNER JOIN product_associations AS pas ON purchase_orders_categories.category_id=pas.category_id";
        // The CASE is evaluated per row and uses only the branch for that card's type. For
        // example, a card with asset_type 'Topic' and asset_id 7 looks for a purchase made through
        // a category associated with topic 7. A 'Deck' card falls to ELSE and gets 0, as does any
        // type string that matches no WHEN.
        return "CASE cards.asset_type"
                + " WHEN 'Category' THEN " + getPurchaseColumnQuery(categories,
                        "purchase_orders_categories.category_id=cards.asset_id", isFree)
                + " WHEN 'Topic' THEN " + getPurchaseColumnQuery(categoryAssets,
                        "pas.asset_type='Topic' AND pas.asset_id=cards.asset_id", isFree)
                + " WHEN 'Grouping' THEN " + getPurchaseColumnQuery(categoryAssets,
                        "pas.asset_type='Grouping' AND pas.asset_id=cards.asset_id", isFree)
                + " WHEN 'Attachment' THEN " + getPurchaseColumnQuery("INNER JOIN purchase_orders_attachments"
                                + " ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id",
                        "purchase_orders_attachments.attachment_id=cards.asset_id", isFree)
                + " WHEN 'LearningModule' THEN " + getPurchaseColumnQuery("INNER JOIN purchase_orders_learning_modules"
                                + " ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id",
                        "purchase_orders_learning_modules.learning_module_id=cards.asset_id", isFree)
                + " ELSE 0 END";
    }

    @Expose
    private int deck_id;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * Picks the branch both in createAsset and in the projection's CASE, so the stored strings
     * must match the names used there exactly, e.g. "LearningModule".
     */
    @Expose
    private String asset_type;
    /**
     * Id in the table that asset_type names. For a "CategoryType" card it is the only source of
     * the asset's id, as that type has no joined columns.
     */
    @Expose
    private int asset_id;
    @Expose
    private int featured_image_id;
    /**
     * The service may send the config as a JSON object or as a string holding JSON; both are kept
     * as they come. Stored as JSON text.
     */
    @Expose
    private JsonElement config;

    /**
     * The card's asset; null when the card was not read through getProjection or its asset type
     * is unknown, and with id 0 when the asset's row is missing.
     */
    @Nullable
    private BaseAsset asset;

    /**
     * None of these three is read from a cursor or stored. Callers set them after loading, yet
     * they are parceled and take part in equals and hashCode.
     */
    private int totalItems;
    private String displayNameSingular;
    private String displayNamePlural;

    /**
     * Rebuilds through the private Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel in) {
            return new CardAsset(in);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    public CardAsset() {
    }

    /**
     * Every column is optional: a missing one leaves its field at 0 or null. The same constructor
     * therefore serves getProjection and narrower projections of the cards table.
     */
    public CardAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("deck_id");
        if (index != -1) deck_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("asset_type");
        if (index != -1) asset_type = cursor.getString(index);

        index = cursor.getColumnIndex("asset_id");
        if (index != -1) asset_id = cursor.getInt(index);

        index = cursor.getColumnIndex("featured_image_id");
        if (index != -1) featured_image_id = cursor.getInt(index);

        index = cursor.getColumnIndex("config");
        // Stored config is text, so it comes back as a JSON string element even when the service
        // first sent an object. The isNull check matters because Gson's JsonPrimitive rejects a
        // null string, so a NULL config column would otherwise throw.
        if (index != -1 && !cursor.isNull(index)) config = new JsonPrimitive(cursor.getString(index));

        // Runs last because the "CategoryType" branch copies asset_id, which must already have
        // been read from the row above.
        asset = createAsset(cursor, asset_type);
    }

    /**
     * Builds the card's asset from the prefixed columns of getProjection, with the purchase
     * columns of the row, which are the asset's. Returns null for an unknown type or a cursor
     * without the asset's columns.
     */
    @Nullable
    private BaseAsset createAsset(@NonNull Cursor cursor, @Nullable String assetType) {
        // A cursor without asset_type, or a row where it is NULL, gets no asset.
        if (assetType == null) {
            return null;
        }
        switch (assetType) {
            case "Attachment":
                // Checking for the prefixed id column tells a getProjection cursor from a plain
                // one. A card read without the joins then keeps a null asset instead of reading
                // absent columns.
                return cursor.getColumnIndex("attachments_id") != -1 ? new AttachmentAsset(cursor, true) : null;
            case "Topic":
                return cursor.getColumnIndex("topics_id") != -1 ? new TopicAsset(cursor, true) : null;
            case "Deck":
                return cursor.getColumnIndex("decks_id") != -1 ? new DeckAsset(cursor, true) : null;
            case "Grouping": {
                int index = cursor.getColumnIndex("groupings_id");
                if (index == -1) {
                    return null;
                }
                int typeIndex = cursor.getColumnIndex("groupings_grouping_type");
                // Without the type column the grouping type is null, and a plain GroupingAsset is
                // built.
                String groupingType = typeIndex != -1 ? cursor.getString(typeIndex) : null;
                // A quiz grouping opens as a quiz (Utils.openGrouping), which takes its own class.
                GroupingAsset groupingAsset = "Quiz".equals(groupingType) ? new QuizGroupingAsset() : new GroupingAsset();
                groupingAsset.setId(cursor.getInt(index));
                groupingAsset.setGroupingType(groupingType);
                index = cursor.getColumnIndex("groupings_completion_time");
                // Set only when projected; otherwise the grouping keeps its default completion
                // time.
                if (index != -1) groupingAsset.setCompletionTime(cursor.getInt(index));
                return withPurchaseColumns(cursor, groupingAsset);
            }
            case "LearningModule": {
                int index = cursor.getColumnIndex("learning_modules_id");
                if (index == -1) {
                    return null;
                }
                LearningModuleAsset learningModuleAsset = new LearningModuleAsset();
                learningModuleAsset.setId(cursor.getInt(index));
                return withPurchaseColumns(cursor, learningModuleAsset);
            }
            case "Category": {
                int index = cursor.getColumnIndex("categories_id");
                if (index == -1) {
                    return null;
                }
                CategoryAsset categoryAsset = new CategoryAsset();
                categoryAsset.setId(cursor.getInt(index));
                index = cursor.getColumnIndex("categories_category_type_id");
                if (index != -1) categoryAsset.setCategoryTypeId(cursor.getInt(index));
                return withPurchaseColumns(cursor, categoryAsset);
            }
            case "CategoryType": {
                // Category types are not joined; the card's asset id is the type's id.
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset();
                categoryTypeAsset.setId(asset_id);
                return categoryTypeAsset;
            }
            default:
                return null;
        }
    }

    /**
     * Sets the purchase columns of the cursor's row on an asset that is not read from the cursor.
     */
    @NonNull
    private static BaseAsset withPurchaseColumns(@NonNull Cursor cursor, @NonNull BaseAsset asset) {
        // Changes and returns the same asset, so each hand-built branch of createAsset can end in
        // one return.
        asset.readPurchaseColumns(cursor);
        return asset;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field in one of them but
     * not the other shifts every later read.
     */
    private CardAsset(Parcel in) {
        super(in);
        deck_id = in.readInt();
        sort_order = in.readInt();
        title = in.readString();
        description = in.readString();
        asset_type = in.readString();
        asset_id = in.readInt();
        featured_image_id = in.readInt();
        String configText = in.readString();
        // Config parceled as text returns as a JSON string element, the same form a cursor gives.
        // Null text gives a null config, since JsonPrimitive needs a value.
        config = configText != null ? new JsonPrimitive(configText) : null;
        // writeParcelable records the asset's class, so the concrete subclass, such as
        // QuizGroupingAsset, comes back; a null asset stays null.
        asset = in.readParcelable(BaseAsset.class.getClassLoader());
        totalItems = in.readInt();
        displayNameSingular = in.readString();
        displayNamePlural = in.readString();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Type name of the card's asset, e.g. "Category" or "LearningModule".
     */
    public String getAssetType() {
        return asset_type;
    }

    public int getAssetId() {
        return asset_id;
    }

    @Nullable
    public BaseAsset getAsset() {
        return asset;
    }

    public void setAsset(@Nullable BaseAsset asset) {
        this.asset = asset;
    }

    /**
     * The card's config, or null when it has none.
     */
    @Nullable
    public CardConfig getCardConfig() {
        return AssetFactory.createAssetFromResponse(CardConfig.class, getConfigText());
    }

    @Nullable
    private String getConfigText() {
        // The single text form of the config: storage, parcels, equals and hashCode all go through
        // it, never through the JsonElement itself.
        return getJsonText(config);
    }

    /**
     * Number of items the card's asset holds, as counted for its destination; 0 until set.
     */
    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public String getDisplayNameSingular() {
        return displayNameSingular;
    }

    public void setDisplayNameSingular(String displayNameSingular) {
        this.displayNameSingular = displayNameSingular;
    }

    public String getDisplayNamePlural() {
        return displayNamePlural;
    }

    public void setDisplayNamePlural(String displayNamePlural) {
        this.displayNamePlural = displayNamePlural;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The base class adds its columns first, then only the card's own columns follow. A stored
        // card therefore loses its asset, totalItems and display names, which must be set again
        // after reading.
        ContentValues values = super.getContentValues();
        values.put("deck_id", deck_id);
        values.put("sort_order", sort_order);
        values.put("title", title);
        values.put("description", description);
        values.put("asset_type", asset_type);
        values.put("asset_id", asset_id);
        values.put("featured_image_id", featured_image_id);
        // A null config stores NULL, which the cursor constructor turns back into a null config.
        values.put("config", getConfigText());
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(deck_id);
        dest.writeInt(sort_order);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(asset_type);
        dest.writeInt(asset_id);
        dest.writeInt(featured_image_id);
        dest.writeString(getConfigText());
        dest.writeParcelable(asset, flags);
        dest.writeInt(totalItems);
        dest.writeString(displayNameSingular);
        dest.writeString(displayNamePlural);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the config by its text and includes the asset and the unstored fields. Two
        // cards read from the same row are therefore unequal if one has totalItems set and the
        // other does not.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CardAsset that = (CardAsset) o;
        return deck_id == that.deck_id && sort_order == that.sort_order &&
                asset_id == that.asset_id && featured_image_id == that.featured_image_id &&
                totalItems == that.totalItems &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(asset_type, that.asset_type) &&
                Objects.equals(getConfigText(), that.getConfigText()) &&
                Objects.equals(asset, that.asset) &&
                Objects.equals(displayNameSingular, that.displayNameSingular) &&
                Objects.equals(displayNamePlural, that.displayNamePlural);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, the config again by its text, so equal cards
        // hash alike.
        return Objects.hash(super.hashCode(), deck_id, sort_order, title, description, asset_type,
                asset_id, featured_image_id, getConfigText(), asset, totalItems,
                displayNameSingular, displayNamePlural);
    }
}
