/*
 * Plain Gson target with public fields: keys absent from the JSON leave the strings null and
 * rating 0, and date is kept as text that is never parsed here.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * A review shown on the splash screen, one entry of the list that AssetFactory reads from a
 * product variable's JSON. segment names the users it is shown to (null for every user); rating
 * is the number of stars, 0 for none.
 */
public class SplashScreenTextAsset {

    @Expose
    public String segment;
    @Expose
    public String title;
    @Expose
    public float rating;
    @Expose
    public String text;
    @Expose
    public String author;
    @Expose
    public String date;
}
