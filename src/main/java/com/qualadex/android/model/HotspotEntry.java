/*
 * Holds one tapped point, checks it against a HotspotAsset box and turns itself into JSON with
 * Gson.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The answer to a "Hotspot" question: the point the user tapped, {"x": .., "y": ..}, in the
 * coordinates of the hotspot image at the hotspot's width (the space of HotspotAsset's x1, y1, x2
 * and y2). An empty entry (no tap yet) has x and y of -1.
 */
public class HotspotEntry {

    /**
     * Stays -1 when Gson reads JSON without this key, since Gson builds the object with the
     * no-argument constructor.
     */
    @Expose
    private float x = -1;

    @Expose
    private float y = -1;

    public HotspotEntry() {
    }

    public HotspotEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * True when the point lies inside the hotspot's box, edges included; false for a missing
     * hotspot or an empty entry.
     */
    public boolean isAnsweredCorrectly(@Nullable HotspotAsset hotspotAsset) {
        // Any negative coordinate counts as no answer, not only -1.
        if (hotspotAsset == null || x < 0 || y < 0) {
            return false;
        }
        // Min and max make the test work whichever corner comes first: with x1 50, x2 10, y1 20,
        // y2 80, the point (10, 80) lies on a corner and passes, while (9, 80) fails.
        return x >= Math.min(hotspotAsset.getX1(), hotspotAsset.getX2())
                && x <= Math.max(hotspotAsset.getX1(), hotspotAsset.getX2())
                && y >= Math.min(hotspotAsset.getY1(), hotspotAsset.getY2())
                && y <= Math.max(hotspotAsset.getY1(), hotspotAsset.getY2());
    }

    /**
     * The JSON form, as stored in the raw answer data of a flashcard state.
     */
    @NonNull
    @Override
    public String toString() {
        // Gives e.g. {"x":30.0,"y":50.0} for the point (30, 50).
        return new Gson().toJson(this);
    }
}
