/*
 * Reads the per-day answered counts through the content resolver on BaseViewModel's background
 * path. It returns AssetHelper's map unchanged and leaves the streak calculation to whoever reads
 * it.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;

import java.util.HashMap;

/**
 * The active user's answered question counts per day, keyed by
 * QuestionsAnsweredCountState.getFormattedDate, from which the daily streak is worked out.
 */
public class QuestionAnsweredCountsViewModel extends BaseViewModel<HashMap<String, Integer>> {

	@Override
	public HashMap<String, Integer> doWork(@NonNull Context context) {
		Debug.v();

		// A null user leaves the provider's active-user scope in place.
		return AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), null);
	}
}
