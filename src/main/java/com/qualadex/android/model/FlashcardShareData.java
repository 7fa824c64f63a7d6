/*
 * Carries a share message, a URL and an sc value as three @Expose string fields and passes them
 * between Android components as a Parcelable. Its only constructor is private and reads from a
 * Parcel.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class FlashcardShareData implements Parcelable {

    @Expose
    public String message_text;

    @Expose
    public String url;

    @Expose
    public String sc;

    /**
     * Reads the three strings in writeToParcel's order; a null string is written and read back as
     * null.
     */
    private FlashcardShareData(Parcel in) {
        message_text = in.readString();
        url = in.readString();
        sc = in.readString();
    }

    /**
     * Returns no content flags; the fields hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message_text);
        dest.writeString(url);
        dest.writeString(sc);
    }

    public static final Creator<FlashcardShareData> CREATOR = new Creator<FlashcardShareData>() {

        @Override
        public FlashcardShareData createFromParcel(Parcel source) {
            return new FlashcardShareData(source);
        }

        @Override
        public FlashcardShareData[] newArray(int size) {
            return new FlashcardShareData[size];
        }
    };

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so instances with missing values still hash without
        // error.
        return Objects.hash(message_text, url, sc);
    }
}
