/*
 * Parses the widget's JSON config into a WidgetCountdownConfig, loads the user profile entry that
 * config names, and counts whole days from today to the entry's date. It formats the entry's
 * display name with that count through key_value_w_colon. setDashboardWidgetAsset must run before
 * doWork. A bad config, a missing entry or date, or a past date each yield null.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.WidgetCountdownConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds the countdown message for the date the user entered in the profile entry named by the
 * widget config, for example a test date. The message is null, which hides the widget, when there
 * is no such date or it has passed.
 */
public class CountdownViewModel extends BaseViewModel<String> {

	private DashboardWidgetAsset mDashboardWidgetAsset;

	public void setDashboardWidgetAsset(DashboardWidgetAsset dashboardWidgetAsset) {
		mDashboardWidgetAsset = dashboardWidgetAsset;
	}

	@Override
	public String doWork(@NonNull Context context) {
		WidgetCountdownConfig widgetCountdownConfig = null;
		try {
			// Requires setDashboardWidgetAsset first.
			widgetCountdownConfig = AssetFactory.createAssetFromResponse(WidgetCountdownConfig.class, mDashboardWidgetAsset.getConfig());
		} catch (Exception e) {
			Debug.w("Error deserializing Countdown widget config");
		}
		if (widgetCountdownConfig == null) {
			return null;
		}

		UserProfileStateEntry stateEntry = AssetHelper.loadUserProfileStateEntry(context, widgetCountdownConfig.user_profile_config);
		Debug.v("stateEntry: %s", stateEntry);
		if (stateEntry == null || stateEntry.getValueAsDate() == null) {
			return null;
		}

		int days = daysUntil(stateEntry.getValueAsDate());
		Debug.v("days: %d", days);
		if (days < 0) {
			// The date has passed.
			return null;
		}

		// Zero days uses the today string instead of a count; a date three days ahead passes 3 to
		// x_days.
		String countdown = days == 0 ? context.getString(R.string.today) : context.getString(R.string.x_days, days);
		return context.getString(R.string.key_value_w_colon, stateEntry.getDisplayName(), countdown);
	}

	/**
	 * Whole calendar days from today to the date; 0 when the date is today, negative once it has
	 * passed.
	 */
	private static int daysUntil(@NonNull Date date) {
		// Both ends are moved to local midnight so the time of day cannot change the count. From
		// 23:00 today to 01:00 tomorrow counts as one day, not zero.
		Calendar today = startOfDay(new Date());
		Calendar day = startOfDay(date);
		// Rounded so a daylight saving change in between does not lose a day.
		return Math.round((float) (day.getTimeInMillis() - today.getTimeInMillis()) / TimeUnit.DAYS.toMillis(1));
	}

	@NonNull
	private static Calendar startOfDay(@NonNull Date date) {
		// Calendar.getInstance uses the default time zone, so day boundaries follow the device's
		// zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
