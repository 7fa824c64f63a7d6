/*
 * doWork loads the active user, their stored possibility-of-passing state and their paid status
 * into a Data. Data.setupForUI derives the display type, percentage and detail text from that
 * state and a per-user terms flag in the default shared preferences. acceptTerms writes that flag.
 * setupForUI must run again afterwards for type and detailInfo to reflect the change.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.UserAsset;

/**
 * The possibility-of-passing summary of the active user: the calculated state the service synced
 * down, whether the user accepted the terms of the (beta) score, and whether the feature is locked.
 */
public class PossibilityOfPassingViewModel extends BaseViewModel<PossibilityOfPassingViewModel.Data> {

	/**
	 * Per-user preference that records the acceptance of the score's terms.
	 */
	private static final String SHARED_PREFS_TERMS_ACCEPTED_USER_X = "possibility_of_passing_terms_accepted_%d";

	@Override
	public Data doWork(@NonNull Context context) {
		Debug.v();

		UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
		if (userAsset == null) {
			// Without a user there is nothing to show.
			return null;
		}

		Data data = new Data();
		data.possibilityOfPassingState = AssetHelper.loadPossibilityOfPassingState(context, userAsset);
		// The score is part of the paid product; free users see the widget locked.
		data.locked = !userAsset.isPaid();
		// setupForUI does not read locked, so locking never changes the type or the detail text.
		data.setupForUI(context);

		return data;
	}

	public static class Data {
		/**
		 * 1: no calculation has reached the device yet; 2: a score is ready but its terms are not
		 * accepted yet; 3: the terms are accepted and the score is shown.
		 */
		public int type;
		public boolean locked;
		@Nullable
		public PossibilityOfPassingState possibilityOfPassingState;
		/**
		 * The possibility of passing in percent, 0 while there is no calculation.
		 */
		public int percentage;
		/**
		 * The widget's detail line.
		 */
		@Nullable
		public CharSequence detailInfo;

		/**
		 * Records whether the active user accepted the terms of the score.
		 */
		public void acceptTerms(@NonNull Context context, boolean accepted) {
			Debug.v("accepted: %b", accepted);
			// The key carries the active user id, so each user on the device accepts separately.
			// apply writes to disk later, but the in-memory preferences change at once, so a
			// following setupForUI reads the new value.
			getSharedPreferences(context).edit()
					.putBoolean(String.format(SHARED_PREFS_TERMS_ACCEPTED_USER_X, UserHelper.getActiveUser(context)), accepted)
					.apply();
		}

		/**
		 * Works out the type, the percentage and the detail line from the state and the terms.
		 */
		public void setupForUI(@NonNull Context context) {
			// Defaults to false, so a user who never answered sees type 2 once a score exists.
			boolean termsAccepted = getSharedPreferences(context)
					.getBoolean(String.format(SHARED_PREFS_TERMS_ACCEPTED_USER_X, UserHelper.getActiveUser(context)), false);

			if (possibilityOfPassingState == null) {
				type = 1;
				percentage = 0;
			} else {
				// Example: a state holding 72 with the terms accepted gives type 3 and a detail
				// line from value_percent with 72. With the terms not accepted, percentage is
				// still 72 but the detail falls back to pop_empty_value.
				type = termsAccepted ? 3 : 2;
				percentage = possibilityOfPassingState.getPossibilityOfPassing();
			}

			// The score itself only shows once the terms are accepted.
			detailInfo = type == 3 ?
					context.getString(R.string.value_percent, percentage) :
					context.getString(R.string.pop_empty_value);
			Debug.v("type: %d, percentage: %d", type, percentage);
		}

		@NonNull
		private static SharedPreferences getSharedPreferences(@NonNull Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
}
