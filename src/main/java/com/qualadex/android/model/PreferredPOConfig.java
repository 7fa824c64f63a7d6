/*
 * Plain Gson holder with one public field and no methods; readers take purchase_order_id directly,
 * treating 0 as unset.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of the preferred upgrade screen, read with Gson from a product variable's JSON, e.g.
 * {"purchase_order_id": 12}: the purchase order the screen offers. 0 means none is configured.
 */
public class PreferredPOConfig {

    @Expose
    public int purchase_order_id;
}
