/*
 * Parses store duration strings, such as billing or trial periods, into counts of years, months,
 * weeks and days, and turns them into an approximate total in days. parse is the only way to build
 * one. Anything it cannot match becomes an all-zero period, so getDays then gives 0.
 */
package com.qualadex.android;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A period given as an ISO 8601 duration of years, months, weeks and days, as the store gives
 * billing and trial periods ("P7D", "P1W", "P1M", "P1Y", "P1Y2M10D").
 */
public class TimePeriod {

    /**
     * Each unit is optional but must come in Y, M, W, D order, so "P1Y2M10D" matches while
     * "P10D1M" or a time part such as "PT12H" does not.
     */
    private static final Pattern PATTERN = Pattern.compile("^P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?$");

    private final int years;
    private final int months;
    private final int weeks;
    private final int days;

    private TimePeriod(int years, int months, int weeks, int days) {
        this.years = years;
        this.months = months;
        this.weeks = weeks;
        this.days = days;
    }

    /**
     * Reads the duration; a null or unreadable one gives an empty period (0 days).
     */
    public static TimePeriod parse(@Nullable String iso8601Duration) {
        if (iso8601Duration != null) {
            // The input is trimmed and upper-cased first, so " p1m " reads like "P1M".
            Matcher matcher = PATTERN.matcher(iso8601Duration.trim().toUpperCase(Locale.US));
            if (matcher.matches()) {
                return new TimePeriod(toInt(matcher.group(1)), toInt(matcher.group(2)), toInt(matcher.group(3)), toInt(matcher.group(4)));
            }
        }
        Debug.v("Not a period: %s", iso8601Duration);
        return new TimePeriod(0, 0, 0, 0);
    }

    private static int toInt(@Nullable String group) {
        return group != null ? Integer.parseInt(group) : 0;
    }

    /**
     * The length in days, counting a week as 7 days, a month as 30 and a year as 365; for example
     * 7 for "P1W" and 30 for "P1M".
     */
    public int getDays() {
        // Example: "P1Y2M10D" gives 365 + 2 * 30 + 10 = 435.
        return years * 365 + months * 30 + weeks * 7 + days;
    }
}
