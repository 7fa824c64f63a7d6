/*
 * Gathers the CategoryInfo objects of one category screen with running totals over them: callers
 * add entries to the list and fold each category's counters into the fields prefixed with all,
 * next to the two quiz counters.
 */
package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The categories of one category screen with their statistics, and the totals over all of them.
 * The totals start at 0 and are added up while the categories are loaded.
 */
public class CategoryInfoHolder {

    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();

    public int allUnansweredTotal;
    public int allCorrectTotal;
    public int allIncorrectTotal;
    public int allRedTotal;
    public int allYellowTotal;
    public int allGreenTotal;
    public int allSavedTotal;

    /** Sum of the answer times, in seconds. */
    public long allTime;

    /** The largest longest streak over all categories. */
    public int allLongestStreak;

    public int quizTotal;
    public int quizCompleted;
}
