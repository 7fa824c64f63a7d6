/*
 * Carries a single attachment id for the resume widget, exposed to Gson, and parcels it for
 * passing between Android components. writeToParcel writes the id as one int, and the private
 * constructor, reached only through CREATOR, reads that one int back, so the whole parcel layout
 * is that value.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetResumeConfig extends Asset {

    /* ********************************************************************************************
     * Static Methods & Fields
     **********************************************************************************************/
    public static final Parcelable.Creator<WidgetResumeConfig> CREATOR = new Creator<WidgetResumeConfig>() {
        @Override
        public WidgetResumeConfig createFromParcel(Parcel in) {
            return new WidgetResumeConfig(in);
        }

        @Override
        public WidgetResumeConfig[] newArray(int size) {
            return new WidgetResumeConfig[size];
        }
    };

    /* ********************************************************************************************
     * Member Fields
     **********************************************************************************************/
    @Expose
    public int resume_card_attachment_id;

    /* ********************************************************************************************
     * Methods
     **********************************************************************************************/
    @Override
    public int hashCode() {
        // The hash depends only on the attachment id.
        return Objects.hash(
            resume_card_attachment_id
        );
    }

    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resume_card_attachment_id);
    }

    private WidgetResumeConfig(Parcel in) {
        // Private, so CREATOR is the only way to build one from a parcel; this read must mirror
        // writeToParcel.
        resume_card_attachment_id = in.readInt();
    }

}
