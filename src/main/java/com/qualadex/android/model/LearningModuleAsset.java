/*
 * Maps a learning module between a cursor, ContentValues for its table and a Parcel, and builds
 * the projection used to list modules with their item counts. Only the stored columns go to the
 * database. total_items and viewed_items are filled only from a cursor that has those computed
 * columns, and the sections only through setModuleSectionAssets, after which the parcel carries
 * them along. Equality takes in all of these, so a module's counts and loaded sections decide
 * whether two copies are equal.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the learning_modules table: a module of sections, each section a list of assets. Read for
 * lists and cards it also carries how many items the module holds.
 */
@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset {

    /**
     * Number of items of a module, counted as its sections' content is loaded: each section
     * association except flashcards, with a grouping counted by its flashcards and topics instead.
     */
    private static final String TOTAL_ITEMS_QUERY = "(SELECT COUNT(*) FROM module_sections AS lm_sections"
            + " INNER JOIN asset_associations AS lm_associations"
            + " ON lm_associations.asset_a_id=lm_sections.id AND lm_associations.asset_a_type='ModuleSection'"
            + " LEFT OUTER JOIN asset_associations AS lm_grouping_associations"
            + " ON lm_associations.asset_b_type='Grouping'"
            + " AND lm_grouping_associations.asset_a_type='Grouping'"
            + " AND lm_grouping_associations.asset_a_id=lm_associations.asset_b_id"
            + " AND (lm_grouping_associations.asset_b_type='V3Flashcard' OR lm_grouping_associations.asset_b_type='Topic')"
            + " WHERE lm_sections.learning_module_id=learning_modules.id"
            + " AND lm_associations.asset_b_type<>'V3Flashcard'"
            + " AND (lm_associations.asset_b_type<>'Grouping' OR lm_grouping_associations.id IS NOT NULL))"
            + " AS total_items";

    /**
     * The module's columns and item count, for the DatabaseContract.ProductAssociations learning
     * module URIs, which join the modules to their categories, sections, asset associations and
     * the user's states; DISTINCT returns each module once. It carries the user's purchase
     * columns of the module.
     *
     * The count of items the user has viewed needs the user's id in a subquery and is not part of
     * this projection, so getViewedItems gives 0.
     */
    public static String[] getProjection(@NonNull Context context) {
        // Takes the purchase columns for this module from getPurchaseColumns. It passes the join
        // from purchase receipts to the purchase_orders_learning_modules link table and the
        // condition tying that table to the current module row; the first two columns go at the
        // end of the projection.
        String[] purchaseColumns = getPurchaseColumns(
                "INNER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id",
                "purchase_orders_learning_modules.learning_module_id=learning_modules.id");
        // Worked count for the total_items subquery: one section links a Topic, a V3Flashcard, a
        // Grouping holding two flashcards and one topic, and an empty Grouping. That counts 1 for
        // the Topic, 0 for the flashcard, 3 for the first grouping (one joined row per child) and
        // 0 for the empty grouping (its joined id is null), so total_items is 4.
        return new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id"),
                "learning_modules.title",
                "learning_modules.description",
                "learning_modules.additional_information_html",
                "learning_modules.completion_page_html",
                "learning_modules.featured_attachment_id",
                "learning_modules.learning_module_type",
                "learning_modules.completion_time",
                "learning_modules.created_at",
                "learning_modules.updated_at",
                TOTAL_ITEMS_QUERY,
                purchaseColumns[0],
                purchaseColumns[1],
        };
    }

    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String additional_information_html;
    @Expose
    private String completion_page_html;
    @Expose
    private int featured_attachment_id;
    @Expose
    private String learning_module_type;
    @Expose
    private int completion_time;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    private int total_items;
    private int viewed_items;

    /**
     * Empty until setModuleSectionAssets; neither the cursor constructor nor getContentValues
     * touches it.
     */
    @NonNull
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    public LearningModuleAsset() {
    }

    /**
     * Each column is read only when the cursor has it, because getColumnIndex gives -1 otherwise;
     * a missing one leaves its field at null or 0, so a module read without getProjection's
     * total_items column reports 0 items.
     */
    public LearningModuleAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("additional_information_html");
        if (index != -1) additional_information_html = cursor.getString(index);

        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) completion_page_html = cursor.getString(index);

        index = cursor.getColumnIndex("featured_attachment_id");
        if (index != -1) featured_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("learning_module_type");
        if (index != -1) learning_module_type = cursor.getString(index);

        index = cursor.getColumnIndex("completion_time");
        if (index != -1) completion_time = cursor.getInt(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);

        index = cursor.getColumnIndex("total_items");
        if (index != -1) total_items = cursor.getInt(index);

        index = cursor.getColumnIndex("viewed_items");
        if (index != -1) viewed_items = cursor.getInt(index);
    }

    /**
     * Reads in writeToParcel's order: the base part, the nine columns, both counts, then the
     * section list.
     */
    private LearningModuleAsset(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        featured_attachment_id = in.readInt();
        learning_module_type = in.readString();
        completion_time = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
        total_items = in.readInt();
        viewed_items = in.readInt();
        ArrayList<ModuleSectionAsset> sections = in.createTypedArrayList(ModuleSectionAsset.CREATOR);
        // Keeps the field non-null, as its annotation promises, should the parcel hold a null
        // list.
        moduleSectionAssets = sections != null ? sections : new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Number of items in the module, read through getProjection; 0 otherwise.
     */
    public int getTotalItems() {
        return total_items;
    }

    /**
     * Number of the module's items the user has viewed, read from a viewed_items column when the
     * cursor has one; 0 otherwise.
     */
    public int getViewedItems() {
        return viewed_items;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show in
     * this module, its parcel and its equality.
     */
    public void setModuleSectionAssets(@NonNull ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes only the nine table columns on top of the base values; the counts and sections
        // are left out, so saving never stores them.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("learning_module_type", learning_module_type);
        values.put("completion_time", completion_time);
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
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeInt(featured_attachment_id);
        dest.writeString(learning_module_type);
        dest.writeInt(completion_time);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(total_items);
        dest.writeInt(viewed_items);
        // writeTypedList writes each section without its class name, which the typed read in the
        // Parcel constructor expects; each section then parcels its own associations.
        dest.writeTypedList(moduleSectionAssets);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LearningModuleAsset that = (LearningModuleAsset) o;
        // Counts and loaded sections take part too, so the same row read with getProjection
        // (total_items from the subquery) and with a plain cursor (total_items 0) are not equal.
        return featured_attachment_id == that.featured_attachment_id &&
                completion_time == that.completion_time && created_at == that.created_at &&
                updated_at == that.updated_at && total_items == that.total_items &&
                viewed_items == that.viewed_items &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(additional_information_html, that.additional_information_html) &&
                Objects.equals(completion_page_html, that.completion_page_html) &&
                Objects.equals(learning_module_type, that.learning_module_type) &&
                Objects.equals(moduleSectionAssets, that.moduleSectionAssets);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, including the section list, so changing that
        // list while the module is a hash set element or map key breaks lookups.
        return Objects.hash(super.hashCode(), title, description, additional_information_html,
                completion_page_html, featured_attachment_id, learning_module_type, completion_time,
                created_at, updated_at, total_items, viewed_items, moduleSectionAssets);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live list, so changes made through it change this module.
     */
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }
}
