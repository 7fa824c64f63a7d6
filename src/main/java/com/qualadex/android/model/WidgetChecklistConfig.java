/*
 * Holds a priority list of checklist ids for a widget, filled by Gson through @Expose and carried
 * through an Android Parcel.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetChecklistConfig extends Asset {

    @Expose
    public int[] checklist_id_priority;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(checklist_id_priority);
    }

    /**
     * writeIntArray also records the length, or -1 for null, which createIntArray in the private
     * constructor reads back, so a null array comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(checklist_id_priority);
    }

    private WidgetChecklistConfig(Parcel parcel) {
        checklist_id_priority = parcel.createIntArray();
    }

    public static final Parcelable.Creator<WidgetChecklistConfig> CREATOR = new Parcelable.Creator<WidgetChecklistConfig>() {
        @Override
        public WidgetChecklistConfig createFromParcel(Parcel parcel) {
            return new WidgetChecklistConfig(parcel);
        }

        @Override
        public WidgetChecklistConfig[] newArray(int size) {
            return new WidgetChecklistConfig[size];
        }
    };
}
