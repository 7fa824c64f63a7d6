package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of every model the app parses from JSON or passes between screens. It holds no state and
 * leaves describeContents and writeToParcel to the subclasses, which also supply their own
 * CREATOR. Sync loads content models by name from this class's package.
 */
public abstract class Asset implements Parcelable {
}
