/*
 * Holds the prompt's settings as plain public fields that Gson fills from the JSON keys of the
 * same names, since none is renamed; with no logic here, a missing int key leaves its field at 0
 * and a missing text key leaves null.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Config of the share prompt shown on the home screen, read with Gson from a product variable's
 * JSON: the dialog's texts and image (attachment_id), the shared message and link (url with the
 * sc code), and when the prompt shows: message_delay days after the free purchase, then every
 * message_interval days.
 */
public class HomeShareData {

    @Expose
    public String title;
    @Expose
    public String text;
    @Expose
    public String button_text;
    @Expose
    public String message_text;
    @Expose
    public String url;
    @Expose
    public String sc;
    @Expose
    public int attachment_id;
    @Expose
    public int message_delay;
    @Expose
    public int message_interval;
}
