/*
 * Holds the texts, attachment id and sharing details of a social proof widget, most of them filled
 * from JSON through Gson's @Expose fields, and parcels them for passing between Android
 * components. writeToParcel writes ten values in a fixed order, with bgImageUrl last even though
 * it is declared in the middle. The private Parcel constructor, reached through CREATOR, reads
 * them back in exactly that order. hashCode covers the same ten fields.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetSocialProofConfig extends Asset {

    /* ********************************************************************************************
     * Static Methods & Fields
     **********************************************************************************************/
    public static final Parcelable.Creator<WidgetSocialProofConfig> CREATOR = new Creator<WidgetSocialProofConfig>() {
        @Override
        public WidgetSocialProofConfig createFromParcel(Parcel in) {
            return new WidgetSocialProofConfig(in);
        }

        @Override
        public WidgetSocialProofConfig[] newArray(int size) {
            return new WidgetSocialProofConfig[size];
        }
    };

    /* ********************************************************************************************
     * Member Fields
     **********************************************************************************************/
    @Expose
    public String social_proof_header;
    @Expose
    public String social_proof_title;
    @Expose
    public String social_proof_description;
    @Expose
    public int social_proof_attachment_id;
    public String bgImageUrl;
    @Expose
    public String social_proof_share_text;
    @Expose
    public String social_proof_share_title;
    @Expose
    public String social_proof_share_description;
    @Expose
    public String social_proof_share_url;
    @Expose
    public String social_proof_share_sc;

    /* ********************************************************************************************
     * Methods
     **********************************************************************************************/
    @Override
    public int hashCode() {
        return Objects.hash(
            social_proof_header,
            social_proof_title,
            social_proof_description,
            social_proof_attachment_id,
            social_proof_share_text,
            social_proof_share_title,
            social_proof_share_description,
            social_proof_share_url,
            social_proof_share_sc,
            bgImageUrl
        );
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Order is the contract with the Parcel constructor: the strings and the one int must be read
     * back in this exact sequence, or values land in the wrong fields. writeString accepts null
     * and readString returns it as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(social_proof_header);
        out.writeString(social_proof_title);
        out.writeString(social_proof_description);
        out.writeInt(social_proof_attachment_id);
        out.writeString(social_proof_share_text);
        out.writeString(social_proof_share_title);
        out.writeString(social_proof_share_description);
        out.writeString(social_proof_share_url);
        out.writeString(social_proof_share_sc);
        out.writeString(bgImageUrl);
    }

    private WidgetSocialProofConfig(Parcel in) {
        social_proof_header = in.readString();
        social_proof_title = in.readString();
        social_proof_description = in.readString();
        // The single int sits fourth, between the strings, matching its write position.
        social_proof_attachment_id = in.readInt();
        social_proof_share_text = in.readString();
        social_proof_share_title = in.readString();
        social_proof_share_description = in.readString();
        social_proof_share_url = in.readString();
        social_proof_share_sc = in.readString();
        bgImageUrl = in.readString();
    }

}
