/*
 * Holds one integer setting, user_profile_config, for a countdown widget and carries it through an
 * Android Parcel as a single int.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetCountdownConfig extends Asset {

    @Expose
    public int user_profile_config;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(user_profile_config);
    }

    /**
     * Writes one int that the private constructor reads back from the same position; any new field
     * must be added to both methods in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_profile_config);
    }

    private WidgetCountdownConfig(Parcel parcel) {
        user_profile_config = parcel.readInt();
    }

    public static final Parcelable.Creator<WidgetCountdownConfig> CREATOR = new Parcelable.Creator<WidgetCountdownConfig>() {
        @Override
        public WidgetCountdownConfig createFromParcel(Parcel parcel) {
            return new WidgetCountdownConfig(parcel);
        }

        @Override
        public WidgetCountdownConfig[] newArray(int size) {
            return new WidgetCountdownConfig[size];
        }
    };
}
