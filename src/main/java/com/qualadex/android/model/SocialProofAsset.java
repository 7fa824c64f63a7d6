/*
 * Holds four community counters parsed from JSON and passes them between components in a Parcel.
 * The parcel holds only these four longs, written and read in the same order.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Community counts from the service's social_proof resource, read by AssetFactory: users active
 * in the last hour and in all, and questions answered in all and in the last 24 hours.
 */
public class SocialProofAsset extends Asset {

    /**
     * Counts are long, so totals above Integer.MAX_VALUE still fit.
     */
    @Expose
    public long total_active_users_1h;
    @Expose
    public long total_active_users;
    @Expose
    public long total_questions_answered;
    @Expose
    public long total_questions_answered_24h;

    public static final Parcelable.Creator<SocialProofAsset> CREATOR = new Parcelable.Creator<SocialProofAsset>() {
        @Override
        public SocialProofAsset createFromParcel(Parcel in) {
            return new SocialProofAsset(in);
        }

        @Override
        public SocialProofAsset[] newArray(int size) {
            return new SocialProofAsset[size];
        }
    };

    public SocialProofAsset() {
    }

    /**
     * No superclass parcel constructor is called, matching writeToParcel, which writes nothing for
     * Asset. The four reads must follow the write order.
     */
    private SocialProofAsset(Parcel in) {
        total_active_users_1h = in.readLong();
        total_active_users = in.readLong();
        total_questions_answered = in.readLong();
        total_questions_answered_24h = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total_active_users_1h);
        dest.writeLong(total_active_users);
        dest.writeLong(total_questions_answered);
        dest.writeLong(total_questions_answered_24h);
    }
}
