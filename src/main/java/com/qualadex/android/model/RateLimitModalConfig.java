/*
 * Plain holder filled by Gson: each public field name is the JSON key it reads, and an absent key
 * stays null.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Texts of the dialog shown when the rate limit locks a question, read by AssetFactory from a
 * product variable's JSON. A null field leaves the dialog's default text.
 */
public class RateLimitModalConfig {

    @Expose
    public String title;
    @Expose
    public String subtitle;
    @Expose
    public String button_positive;
    @Expose
    public String button_negative;
}
