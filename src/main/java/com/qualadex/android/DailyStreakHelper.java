/*
 * Computes the daily streak from a map of answered-question counts keyed by formatted date. It
 * walks back one calendar day at a time from today, or from yesterday if nothing was answered yet
 * today.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.Calendar;
import java.util.Map;

/**
 * The daily streak: the number of days in a row, up to today, on which questions were answered.
 */
public class DailyStreakHelper {

    /**
     * Counts back day by day while the day has answered questions. Today counts when questions
     * were answered today; when none were yet, the count starts at yesterday, so the streak is
     * not lost before the day is over.
     *
     * @param questionsAnsweredCounts Answered question counts keyed by
     *                                {@link QuestionsAnsweredCountState#getFormattedDate(Calendar)}.
     */
    public static int getDailyStreak(@NonNull Context context,
                                     @Nullable Map<String, Integer> questionsAnsweredCounts) {
        int dailyStreak = 0;
        if (questionsAnsweredCounts != null) {
            // Uses the device's current time and default time zone, so the day boundaries are
            // local ones.
            Calendar day = Calendar.getInstance();
            // For example, with answers yesterday and the day before but none today, the walk
            // starts at yesterday and gives 2; with none today or yesterday it gives 0.
            if (!hasAnswered(questionsAnsweredCounts, day)) {
                day.add(Calendar.DAY_OF_YEAR, -1);
            }
            while (hasAnswered(questionsAnsweredCounts, day)) {
                dailyStreak++;
                day.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        Debug.v("dailyStreak: %d", dailyStreak);
        return dailyStreak;
    }

    @NonNull
    public static String getDailyStreakText(@NonNull Context context, int dailyStreak) {
        return context.getString(R.string.x_day_streak, dailyStreak);
    }

    /**
     * A missing date and a count of 0 both break the streak.
     */
    private static boolean hasAnswered(@NonNull Map<String, Integer> questionsAnsweredCounts, @NonNull Calendar day) {
        Integer count = questionsAnsweredCounts.get(QuestionsAnsweredCountState.getFormattedDate(day));
        return count != null && count > 0;
    }
}
