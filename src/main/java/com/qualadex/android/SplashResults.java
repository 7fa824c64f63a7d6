/*
 * Parcelable bundle of results from the splash step: upgrade flags, a user account result code and
 * an optional questionnaire navigation item. It also prints itself as Gson JSON for logging.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;

public class SplashResults implements Parcelable {
    public boolean showUpgrade;
    public boolean showOnboardingUpgrade;
    public int userAccountResultCode;
    public NavigationItemAsset questionnaireNavigationItem;

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so there are no special contents to report.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the private constructor reads them. Adding or
        // reordering a field needs both changed together.
        dest.writeInt((byte) (showUpgrade ? 1 : 0));
        dest.writeInt((byte) (showOnboardingUpgrade ? 1 : 0));
        dest.writeInt(userAccountResultCode);
        // A null item is written as a marker, and readParcelable gives null back.
        dest.writeParcelable(questionnaireNavigationItem, flags);
    }

    /**
     * Android's Parcelable machinery uses this creator to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SplashResults> CREATOR = new Parcelable.Creator<SplashResults>() {
        @Override
        public SplashResults createFromParcel(Parcel in) {
            return new SplashResults(in);
        }

        @Override
        public SplashResults[] newArray(int size) {
            return new SplashResults[size];
        }
    };

    // Constructor used to rebuild the object from the Parcel
    private SplashResults(Parcel in) {
        this.showUpgrade = in.readByte() != 0;
        this.showOnboardingUpgrade = in.readByte() != 0;
        this.userAccountResultCode = in.readInt();
        // The NavigationItemAsset class loader lets the parcel find that class when it unpacks the
        // item.
        this.questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    // Default constructor
    public SplashResults() {
    }
}
