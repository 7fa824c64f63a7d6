/*
 * Wraps an existing CategoryInfo in a distinct subclass that can also be rebuilt from an Android
 * Parcel.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ParentCategoryInfo extends CategoryInfo {

    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Parcelable.Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(final Parcel source) {
            // Reads the parcel into a temporary instance through the private constructor, then
            // passes that instance to the public CategoryInfo constructor, so each unparcel builds
            // two objects.
            return new ParentCategoryInfo(new ParentCategoryInfo(source));
        }

        @Override
        public ParentCategoryInfo[] newArray(final int size) {
            return new ParentCategoryInfo[size];
        }
    };

    public ParentCategoryInfo(@NonNull CategoryInfo category) {
        super(category);
    }

    private ParentCategoryInfo(@NonNull final Parcel source) {
        super(source);
    }

}
