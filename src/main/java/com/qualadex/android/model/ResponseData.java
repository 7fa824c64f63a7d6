/*
 * assets starts as an empty list, never null, and totalRecords stays 0 until it is set.
 */
package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * One page of a list response: the parsed assets and the total number of records the service has
 * for the request, over all pages.
 */
public class ResponseData<T> {

    public ArrayList<T> assets = new ArrayList<>();

    public int totalRecords;
}
