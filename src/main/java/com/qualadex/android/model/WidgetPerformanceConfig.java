/*
 * Carries two integer ids for a performance widget, tagged with @Expose for Gson, and moves them
 * between Android components as a Parcelable. writeToParcel writes category_type_id then
 * grouping_id. The private Parcel constructor, reached only through CREATOR, reads them back in
 * that same order, so adding a field means changing both in step.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetPerformanceConfig extends Asset {

    /* ********************************************************************************************
     * Static Methods & Fields
     **********************************************************************************************/
    public static final Parcelable.Creator<WidgetPerformanceConfig> CREATOR = new Creator<WidgetPerformanceConfig>() {
        @Override
        public WidgetPerformanceConfig createFromParcel(Parcel in) {
            // Rebuilds the instance by reading fields in the order writeToParcel wrote them.
            return new WidgetPerformanceConfig(in);
        }

        @Override
        public WidgetPerformanceConfig[] newArray(int size) {
            return new WidgetPerformanceConfig[size];
        }
    };

    /* ********************************************************************************************
     * Member Fields
     **********************************************************************************************/
    @Expose
    public int category_type_id;
    @Expose
    public int grouping_id;

    /* ********************************************************************************************
     * Methods
     **********************************************************************************************/
    @Override
    public int hashCode() {
        // The hash depends only on the two ids.
        return Objects.hash(
            category_type_id,
            grouping_id
        );
    }

    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category_type_id);
        dest.writeInt(grouping_id);
    }

    private WidgetPerformanceConfig(Parcel in) {
        category_type_id = in.readInt();
        grouping_id = in.readInt();
    }

}
