/*
 * Holds five display settings (text, icon, color, position and a mini-size flag), each marked with
 * @Expose so Gson serializes it. The class is Parcelable through CREATOR, but its parcel form
 * carries none of these settings. hashCode and toString are built from all five.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

@SuppressWarnings("unused")
public class PvarConfigUpgradeFab extends Asset {
    @Expose
    public String text;
    @Expose
    public String icon;
    @Expose
    public String color;
    @Expose
    public String position;
    @Expose
    public boolean sizeMini;

    /**
     * Android rebuilds instances through this creator. Because the parcel constructor reads
     * nothing, a rebuilt instance has null strings and a false sizeMini.
     */
    public static final Parcelable.Creator<PvarConfigUpgradeFab> CREATOR = new Parcelable.Creator<PvarConfigUpgradeFab>() {
        @Override
        public PvarConfigUpgradeFab createFromParcel(Parcel in) {
            return new PvarConfigUpgradeFab(in);
        }

        @Override
        public PvarConfigUpgradeFab[] newArray(int size) {
            return new PvarConfigUpgradeFab[size];
        }
    };

    // Nothing is read back, matching writeToParcel which writes nothing.
    private PvarConfigUpgradeFab(Parcel in) {
    }

    public PvarConfigUpgradeFab() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public int hashCode() {
        // The hash covers only these five fields; the inherited Asset state takes no part.
        return Objects.hash(text, icon, color, position, sizeMini);
    }

    @Override
    public String toString() {
        return "PvarConfigUpgradeFab{" +
                "text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", color='" + color + '\'' +
                ", position='" + position + '\'' +
                ", sizeMini=" + sizeMini +
                '}';
    }
}
