package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * An asset that can be shown on the asset description screens and lists: decks, topics and
 * attachments, which share the display columns (display title, description and attachment,
 * difficulty bounds and content source). Lists of them are passed between screens in bundles.
 */
public interface AssetDescription extends Parcelable {
}
