/*
 * Maps one module section between a cursor, ContentValues for its table and a Parcel, after the
 * BaseAsset part. Its content, a list of AssetAssociation objects, is never read from the cursor
 * or written to the table. It is set with setSectionAssets, then travels in the parcel and takes
 * part in equality. A LearningModuleAsset parcels its sections in turn, so a whole module with its
 * sections and their associations passes as one parcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the module_sections table: one section of a learning module, with the asset
 * associations (asset A the section) that make up its content.
 */
@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {

    @Expose
    private int learning_module_id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String completion_page_html;
    @Expose
    private int sort_order;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Empty until setSectionAssets; the Parcel constructor relies on this initial list being
     * present, as readList adds into it.
     */
    @NonNull
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel in) {
            return new ModuleSectionAsset(in);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    public ModuleSectionAsset() {
    }

    /**
     * Reads only the columns the cursor has, so a missing one stays null or 0; sectionAssets stays
     * empty.
     */
    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("learning_module_id");
        if (index != -1) learning_module_id = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) completion_page_html = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * The section assets are parcelled after the section's columns, each with its class, so a
     * GroupingAssetAssociation among them comes back as one.
     */
    private ModuleSectionAsset(Parcel in) {
        super(in);
        learning_module_id = in.readInt();
        title = in.readString();
        description = in.readString();
        completion_page_html = in.readString();
        sort_order = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
        // The field initializer has already run before this body, so readList appends into an
        // empty list; the class loader is what the parcel uses to resolve each element's written
        // class.
        in.readList(sectionAssets, AssetAssociation.class.getClassLoader());
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes show in this
     * section.
     */
    public void setSectionAssets(@NonNull ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the seven table columns go on top of the base values; the associations are not
        // written.
        ContentValues values = super.getContentValues();
        values.put("learning_module_id", learning_module_id);
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("sort_order", sort_order);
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
        dest.writeInt(learning_module_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        // Unlike LearningModuleAsset's writeTypedList, writeList writes each element with its
        // class, which is why the read side passes a class loader; change both sides together if
        // the list type changes.
        dest.writeList(sectionAssets);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // Besides the class, the base part and all columns, the section lists must be equal
        // element by element, so AssetAssociation's own equals decides that part.
        ModuleSectionAsset that = (ModuleSectionAsset) o;
        return learning_module_id == that.learning_module_id && sort_order == that.sort_order &&
                created_at == that.created_at && updated_at == that.updated_at &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(completion_page_html, that.completion_page_html) &&
                Objects.equals(sectionAssets, that.sectionAssets);
    }

    @Override
    public int hashCode() {
        // Hashes what equals compares, including the list, so changing the list while the section
        // sits in a hash set breaks lookups.
        return Objects.hash(super.hashCode(), learning_module_id, title, description,
                completion_page_html, sort_order, created_at, updated_at, sectionAssets);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }
}
