/*
 * Holds the user's profile as the single map the service sends and receives. It has no Cursor or
 * ContentValues form. Its only other form is a Parcel, where the map travels as one Serializable
 * value.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.HashMap;

/**
 * The user's profile as the service keeps it: {"user_profile": {"key": "value", ...}}. On the
 * device each pair is a UserProfileStateEntry row; the upload sends the same map with PUT.
 */
@Api(path = "user_profile")
public class UserProfileState extends Asset {

    /**
     * Null when the service sent no profile.
     */
    @Expose
    public HashMap<String, String> user_profile;

    public static final Parcelable.Creator<UserProfileState> CREATOR = new Parcelable.Creator<UserProfileState>() {
        @Override
        public UserProfileState createFromParcel(Parcel in) {
            return new UserProfileState(in);
        }

        @Override
        public UserProfileState[] newArray(int size) {
            return new UserProfileState[size];
        }
    };

    public UserProfileState() {
    }

    @SuppressWarnings("unchecked")
    private UserProfileState(Parcel in) {
        // readSerializable returns what writeSerializable wrote, a HashMap or null, so the
        // unchecked cast holds for Parcels made by this class.
        user_profile = (HashMap<String, String>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field is declared as HashMap rather than Map, so it is always Serializable and can
        // be written this way.
        dest.writeSerializable(user_profile);
    }
}
