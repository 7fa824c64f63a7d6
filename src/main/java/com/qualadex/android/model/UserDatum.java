/*
 * Carries a flat string map of device and analytics data, sent to the service under the key
 * "data".
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Device and analytics data about the user, posted to the service as {"data": {...}}. The map's
 * keys and values are strings; some values are themselves JSON text.
 */
@Api(path = "user_datums")
public class UserDatum {

    @Expose
    public Map<String, String> data;

    public UserDatum() {
    }
}
