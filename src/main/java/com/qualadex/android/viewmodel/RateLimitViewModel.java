/*
 * Computes in doWork whether a rate-limit credit display is shown and how many credits remain. The
 * result is a RateLimitData value compared by both of its fields.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.UserHelper;

import java.util.Objects;

public class RateLimitViewModel extends BaseViewModel<RateLimitViewModel.RateLimitData> {

	@Override
	public RateLimitViewModel.RateLimitData doWork(@NonNull Context context) {
		Debug.v();

		// Defaults to hidden with zero credits, which is what is returned when rate limiting is
		// off or the upgrade status is either of the two excluded values.
		RateLimitData rateLimitData = new RateLimitData();

		if (RateLimitHelper.getRateLimitEnabled()) {
			UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
			if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) &&
					!UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(upgradeStatus.status)) {
				rateLimitData.visible = true;
				// Credits are read only for a visible result, so a hidden one always carries
				// creditsRemaining 0.
				rateLimitData.creditsRemaining = RateLimitHelper.getCurrentCredits(context);
			}
		}

		return rateLimitData;
	}

	public static class RateLimitData {
		public boolean visible;
		public int creditsRemaining;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			RateLimitData that = (RateLimitData) o;
			return visible == that.visible &&
					creditsRemaining == that.creditsRemaining;
		}

		@Override
		public int hashCode() {
			return Objects.hash(visible, creditsRemaining);
		}
	}
}
