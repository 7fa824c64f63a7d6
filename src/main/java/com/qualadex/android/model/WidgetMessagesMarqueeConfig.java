/*
 * Holds days_until_disappear for a messages marquee widget, filled by Gson through @Expose, and
 * carries it through an Android Parcel as one long.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetMessagesMarqueeConfig extends Asset {

    @Expose
    public long days_until_disappear;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(days_until_disappear);
    }

    /**
     * Written with writeLong and read back with readLong in the private constructor; both sides
     * must use the same width, or the Parcel offsets shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(days_until_disappear);
    }

    private WidgetMessagesMarqueeConfig(Parcel parcel) {
        days_until_disappear = parcel.readLong();
    }

    public static final Parcelable.Creator<WidgetMessagesMarqueeConfig> CREATOR = new Parcelable.Creator<WidgetMessagesMarqueeConfig>() {
        @Override
        public WidgetMessagesMarqueeConfig createFromParcel(Parcel parcel) {
            return new WidgetMessagesMarqueeConfig(parcel);
        }

        @Override
        public WidgetMessagesMarqueeConfig[] newArray(int size) {
            return new WidgetMessagesMarqueeConfig[size];
        }
    };
}
