/*
 * Holds the upgrade widget's purchase order id, icon attachment id and three texts, filled from
 * JSON through Gson's @Expose fields, and parcels them for passing between Android components.
 * writeToParcel writes two ints and then three strings, and the public Parcel constructor used by
 * CREATOR reads them back in that order. Unlike the sibling widget configs, its Parcel constructor
 * is public and the class has no hashCode override.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class WidgetUpgradeConfig extends Asset {

    /* ********************************************************************************************
     * Static Methods & Fields
     **********************************************************************************************/
    public static final Parcelable.Creator<WidgetUpgradeConfig> CREATOR = new Creator<WidgetUpgradeConfig>() {
        @Override
        public WidgetUpgradeConfig createFromParcel(Parcel in) {
            return new WidgetUpgradeConfig(in);
        }

        @Override
        public WidgetUpgradeConfig[] newArray(int size) {
            return new WidgetUpgradeConfig[size];
        }
    };

    /* ********************************************************************************************
     * Member Fields
     **********************************************************************************************/
    @Expose
    public int purchase_order_id;
    @Expose
    public int icon_attachment_id;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public String button_text;

    /* ********************************************************************************************
     * Constructor
     **********************************************************************************************/
    public WidgetUpgradeConfig(Parcel in) {
        // Reads must follow writeToParcel's order exactly: two ints, then title, description and
        // button_text.
        purchase_order_id = in.readInt();
        icon_attachment_id = in.readInt();
        title = in.readString();
        description = in.readString();
        button_text = in.readString();
    }

    /* ********************************************************************************************
     * Parcelable Methods
     **********************************************************************************************/
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read in the constructor at the same position.
        dest.writeInt(purchase_order_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(button_text);
    }

}
