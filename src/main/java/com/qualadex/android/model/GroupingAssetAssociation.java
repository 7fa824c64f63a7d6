/*
 * Extends an asset association with the list of associations held by its grouping, so a grouping
 * and its contents travel together. The Cursor constructor reads only the base columns and leaves
 * the list empty, so the list must be filled with setGroupingAssetAssociations. The Parcel carries
 * the list after the base fields.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An association whose asset B is a grouping, e.g. in a module section, together with the
 * grouping's own associations (the assets it holds).
 */
public class GroupingAssetAssociation extends AssetAssociation {

    @NonNull
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    public static final Parcelable.Creator<GroupingAssetAssociation> CREATOR = new Parcelable.Creator<GroupingAssetAssociation>() {
        @Override
        public GroupingAssetAssociation createFromParcel(Parcel in) {
            return new GroupingAssetAssociation(in);
        }

        @Override
        public GroupingAssetAssociation[] newArray(int size) {
            return new GroupingAssetAssociation[size];
        }
    };

    public GroupingAssetAssociation() {
    }

    public GroupingAssetAssociation(Cursor cursor) {
        super(cursor);
    }

    private GroupingAssetAssociation(@NonNull Parcel in) {
        super(in);
        // createTypedArrayList returns null when a null list was written, and the fallback keeps
        // the field non-null as its annotation promises.
        ArrayList<AssetAssociation> associations = in.createTypedArrayList(AssetAssociation.CREATOR);
        groupingAssetAssociations = associations != null ? associations : new ArrayList<>();
    }

    public void setGroupingAssetAssociations(@NonNull ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupingAssetAssociations);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        GroupingAssetAssociation that = (GroupingAssetAssociation) o;
        // The lists compare element by element through each association's equals, so order
        // matters: the same associations in a different order are not equal.
        return Objects.equals(groupingAssetAssociations, that.groupingAssetAssociations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), groupingAssetAssociations);
    }
}
