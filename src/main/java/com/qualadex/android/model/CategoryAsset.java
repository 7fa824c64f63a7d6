/*
 * Holds one category and builds the SQL column lists that queries use to load it. Each projection
 * starts with some form of categories.id and then CATEGORY_COLUMNS, whose tail is the purchase
 * columns built from CATEGORY_PURCHASE_JOIN and CATEGORY_PURCHASE_MATCH. Projections then differ
 * in what they add: the user's category_states columns, a navigation destination, or a
 * has_subcategories flag. The Cursor constructor reads whichever of these names the cursor has,
 * while getContentValues writes back only the category's own columns. The Parcel constructor and
 * writeToParcel carry every field, including the attached CategoryState and CategoryTypeAsset, in
 * one fixed order.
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

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.Objects;

/**
 * Row of the categories table: a category of content (flashcards, topics, attachments, learning
 * modules), of a category type, possibly below a parent category. Loaded for the user it also
 * carries the user's category state, as the category_state_* fields and the CategoryState.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * The category's own columns, qualified for queries that join other tables, and the user's
     * purchase columns of the category.
     */
    /**
     * Joins purchase_receipts to the table that links purchase orders to the categories they sell.
     */
    static final String CATEGORY_PURCHASE_JOIN = "INNER JOIN purchase_orders_categories"
            + " ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id";

    /**
     * Ties purchase_orders_categories to the outer query's category.
     */
    private static final String CATEGORY_PURCHASE_MATCH = "purchase_orders_categories.category_id=categories.id";

    /**
     * Shared middle of every projection below. The id is left out so that each projection can put
     * its own form of categories.id first, which the DISTINCT projections need. The purchase
     * columns come from getPurchaseColumns with this class's join and match, so they relate to
     * purchase orders that sell the outer category.
     */
    private static final String[] CATEGORY_COLUMNS = concat(new String[]{
            "categories.name",
            "categories.number",
            "categories.parent_category_id",
            "categories.category_type_id",
            "categories.randomize_answers",
            "categories.large_image_url",
            "categories.small_image_url",
            "categories.published",
            "categories.image_attachment_id",
    }, getPurchaseColumns(CATEGORY_PURCHASE_JOIN, CATEGORY_PURCHASE_MATCH), new String[0]);

    /**
     * Id, name and the url of the image attachment, aliased image_attachment_url, for the custom
     * quiz builder's category items on DatabaseContract.Categories.CONTENT_URI.
     */
    public static final String[] PROJECTION_CUSTOM_QUIZZES = new String[]{
            "categories.id",
            "categories.name",
            "(SELECT attachments.url FROM attachments WHERE attachments.id=categories.image_attachment_id)"
                    + " AS image_attachment_url",
    };

    @Expose
    private String name;
    @Expose
    private int number;
    @Expose
    private int parent_category_id;
    @Expose
    private int category_type_id;
    /**
     * The Cursor and Parcel paths turn the stored integer into a boolean: 1 becomes true, and any
     * other value becomes false.
     */
    @Expose
    private boolean randomize_answers;
    @Expose
    private String large_image_url;
    @Expose
    private String small_image_url;
    @Expose
    private boolean published;
    /**
     * PROJECTION_CUSTOM_QUIZZES looks this id up in attachments to produce image_attachment_url.
     * If no attachment has this id, that subquery yields NULL.
     */
    @Expose
    private int image_attachment_id;

    /**
     * The user's category state, read from the columns aliased category_state_status_id,
     * category_state_number and category_state_longest_streak.
     */
    public int category_state_status_id;
    public int category_state_number;
    public int category_state_longest_streak;

    /**
     * Destination of the navigation item that lists the category's type, read through
     * getProjectionResume.
     */
    private String navigation_destination;

    /**
     * Never read from a Cursor; it is set only through setCategoryState. It travels through
     * Parcels and the copy constructor and takes part in equals and hashCode.
     */
    @Nullable
    private CategoryState categoryState;

    /**
     * Set only through setCategoryType and never from a Cursor. It is parcelled and compared like
     * categoryState, and it does not follow later changes made with setCategoryTypeId.
     */
    @Nullable
    private CategoryTypeAsset categoryType;

    /**
     * Android finds this static field by name to unparcel categories; newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    /**
     * A subquery that is 1 when the user holds a receipt, valid at the given time, for a free
     * (isFree) or paid purchase order that sells the outer query's category, else 0. The outer
     * query must expose categories. An expires_at of 0 never expires. With includeAlias the column
     * is named purchase_order_free or purchase_order_premium_purchased; without it the expression
     * can be compared in a selection. time (milliseconds) and userId are numbers written into the
     * SQL by the callers' contract.
     */
    public static String getPurchasableInfoQuery(@NonNull String time, @NonNull String userId, boolean isFree, boolean includeAlias) {
        // Example: with isFree false and includeAlias true, the result is the subquery followed by
        // a space and purchase_order_premium_purchased. With includeAlias false nothing is
        // appended, so the bare expression can be compared, for example with =1, in a selection.
        return getPurchaseColumnQuery(CATEGORY_PURCHASE_JOIN, CATEGORY_PURCHASE_MATCH, time, userId, isFree)
                + (includeAlias ? " " + (isFree ? "purchase_order_free" : "purchase_order_premium_purchased") : "");
    }

    /**
     * The category with the user's category state, for the category URIs that join categories to
     * the user's category_states.
     */
    public static String[] getProjection(@NonNull Context context) {
        // Column order is plain categories.id, then the shared columns, then the three
        // category_states columns renamed with the category_state_ prefix. The Cursor constructor
        // looks up those renamed columns, and any other projection leaves the three state fields
        // at 0.
        return concat(new String[]{"categories.id"}, CATEGORY_COLUMNS, new String[]{
                "category_states.category_status_id AS category_state_status_id",
                "category_states.number AS category_state_number",
                "category_states.longest_streak AS category_state_longest_streak",
        });
    }

    /**
     * The category's columns, id first, for URIs that join categories to navigation items, where a
     * category can appear on several rows; DISTINCT returns each category once.
     */
    public static String[] getProjectionCategory(@NonNull Context context) {
        // This projection adds no state or navigation columns, so a category read through it keeps
        // category_state_* at 0 and navigation_destination null.
        return concat(new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("categories.id"),
        }, CATEGORY_COLUMNS, new String[0]);
    }

    /**
     * The category and the destination of the navigation item of its type, aliased
     * navigation_destination, for DatabaseContract.Categories.RESUME.
     */
    public static String[] getProjectionResume(@NonNull Context context) {
        // The only projection that supplies navigation_destination. It has no category_states
        // columns, so the state fields read as 0.
        return concat(new String[]{"categories.id"}, CATEGORY_COLUMNS, new String[]{
                "navigation_items.navigation_destination AS navigation_destination",
        });
    }

    /**
     * The category and has_subcategories, 1 when another category names it as its parent, for the
     * URIs that join categories to their child categories; DISTINCT returns each category once.
     */
    public static String[] getProjectionSubcategories(@NonNull Context context) {
        // EXISTS gives 1 when at least one category's parent_category_id equals this category's
        // id, and 0 otherwise. The Cursor constructor does not read has_subcategories into any
        // field.
        return concat(new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("categories.id"),
        }, CATEGORY_COLUMNS, new String[]{
                "(SELECT EXISTS (SELECT 1 FROM categories AS sub"
                        + " WHERE sub.parent_category_id=categories.id)) AS has_subcategories",
        });
    }

    public CategoryAsset() {
    }

    /**
     * Any column the cursor lacks is skipped, so one constructor serves every projection. The
     * state aliases come only from getProjection and navigation_destination only from
     * getProjectionResume; other projections leave those fields at 0 or null. categoryState and
     * categoryType are never set here.
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("number");
        if (index != -1) number = cursor.getInt(index);

        index = cursor.getColumnIndex("parent_category_id");
        if (index != -1) parent_category_id = cursor.getInt(index);

        index = cursor.getColumnIndex("category_type_id");
        if (index != -1) category_type_id = cursor.getInt(index);

        index = cursor.getColumnIndex("randomize_answers");
        if (index != -1) randomize_answers = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("large_image_url");
        if (index != -1) large_image_url = cursor.getString(index);

        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) small_image_url = cursor.getString(index);

        index = cursor.getColumnIndex("published");
        if (index != -1) published = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("image_attachment_id");
        if (index != -1) image_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("category_state_status_id");
        if (index != -1) category_state_status_id = cursor.getInt(index);

        index = cursor.getColumnIndex("category_state_number");
        if (index != -1) category_state_number = cursor.getInt(index);

        index = cursor.getColumnIndex("category_state_longest_streak");
        if (index != -1) category_state_longest_streak = cursor.getInt(index);

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) navigation_destination = cursor.getString(index);
    }

    /**
     * Copies every field of another category; the state and type objects are shared.
     */
    protected CategoryAsset(@NonNull CategoryAsset other) {
        super(other);
        name = other.name;
        number = other.number;
        parent_category_id = other.parent_category_id;
        category_type_id = other.category_type_id;
        randomize_answers = other.randomize_answers;
        large_image_url = other.large_image_url;
        small_image_url = other.small_image_url;
        published = other.published;
        image_attachment_id = other.image_attachment_id;
        category_state_status_id = other.category_state_status_id;
        category_state_number = other.category_state_number;
        category_state_longest_streak = other.category_state_longest_streak;
        navigation_destination = other.navigation_destination;
        categoryState = other.categoryState;
        categoryType = other.categoryType;
    }

    /**
     * Protected so that subclasses can chain to it. Reads in writeToParcel's exact order, with the
     * two booleans as 1/0 ints. The nested objects are read through readParcelable with their own
     * class loaders so their classes resolve, and a null written by writeParcelable comes back
     * null.
     */
    protected CategoryAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        number = in.readInt();
        parent_category_id = in.readInt();
        category_type_id = in.readInt();
        randomize_answers = in.readInt() == 1;
        large_image_url = in.readString();
        small_image_url = in.readString();
        published = in.readInt() == 1;
        image_attachment_id = in.readInt();
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
        category_state_longest_streak = in.readInt();
        navigation_destination = in.readString();
        categoryState = in.readParcelable(CategoryState.class.getClassLoader());
        categoryType = in.readParcelable(CategoryTypeAsset.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Id of the parent category; 0 for a top level category.
     */
    public int getNumber() {
        return number;
    }

    /**
     * 0 when neither the JSON nor the cursor supplied a parent, because the int field keeps its
     * default.
     */
    public int getParentCategoryId() {
        return parent_category_id;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    /**
     * Changes only the id; a CategoryTypeAsset attached earlier through setCategoryType is left as
     * it was.
     */
    public void setCategoryTypeId(int categoryTypeId) {
        this.category_type_id = categoryTypeId;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    /**
     * Destination of the navigation item of the category's type, e.g. "flashcard_categories";
     * read through getProjectionResume only.
     */
    public String getNavigationDestination() {
        return navigation_destination;
    }

    @Nullable
    public CategoryState getCategoryState() {
        return categoryState;
    }

    /**
     * Replaces the attached state, which is also parcelled and included in equals. The
     * category_state_* int fields read from the cursor are not changed.
     */
    public void setCategoryState(@Nullable CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    public void setCategoryType(@Nullable CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    /**
     * Writes only the category's own columns. The category_state_* fields, navigation_destination,
     * categoryState and categoryType come from joins or from callers and are never stored through
     * this method. randomize_answers and published are put as Boolean values.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        values.put("randomize_answers", randomize_answers);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        values.put("published", published);
        values.put("image_attachment_id", image_attachment_id);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the protected Parcel constructor exactly. Booleans go as 1 or 0 because the
     * constructor tests for 1, and the two nested objects are written last with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        dest.writeInt(randomize_answers ? 1 : 0);
        dest.writeString(large_image_url);
        dest.writeString(small_image_url);
        dest.writeInt(published ? 1 : 0);
        dest.writeInt(image_attachment_id);
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
        dest.writeInt(category_state_longest_streak);
        dest.writeString(navigation_destination);
        dest.writeParcelable(categoryState, flags);
        dest.writeParcelable(categoryType, flags);
    }

    /**
     * Unlike getContentValues, this also compares the joined state fields, navigation_destination
     * and the attached objects. As a result, the same category loaded through getProjection and
     * through getProjectionResume is not equal, since navigation_destination is null in one and
     * set in the other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CategoryAsset that = (CategoryAsset) o;
        return number == that.number && parent_category_id == that.parent_category_id &&
                category_type_id == that.category_type_id &&
                randomize_answers == that.randomize_answers && published == that.published &&
                image_attachment_id == that.image_attachment_id &&
                category_state_status_id == that.category_state_status_id &&
                category_state_number == that.category_state_number &&
                category_state_longest_streak == that.category_state_longest_streak &&
                Objects.equals(name, that.name) &&
                Objects.equals(large_image_url, that.large_image_url) &&
                Objects.equals(small_image_url, that.small_image_url) &&
                Objects.equals(navigation_destination, that.navigation_destination) &&
                Objects.equals(categoryState, that.categoryState) &&
                Objects.equals(categoryType, that.categoryType);
    }

    /**
     * Hashes exactly the fields that equals compares, including the attached state and type, so
     * equal categories hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, number, parent_category_id, category_type_id,
                randomize_answers, large_image_url, small_image_url, published,
                image_attachment_id, category_state_status_id, category_state_number,
                category_state_longest_streak, navigation_destination, categoryState, categoryType);
    }
}
