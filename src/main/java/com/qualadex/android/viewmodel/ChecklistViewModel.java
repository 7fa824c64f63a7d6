/*
 * Picks the one checklist a screen shows. setArguments stores the navigation item, the completion
 * filter and the fallback id list, and must run before doWork. doWork then builds a list of
 * candidate ids, reloads each in turn, and returns the first that loads and passes the filter. It
 * returns null when none does.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads one checklist with its items and the user's state: the checklist the navigation item
 * carries under "checklist_asset", or else the first checklist of the priority list.
 */
public class ChecklistViewModel extends BaseViewModel<ChecklistAsset> {

	private NavigationItemAsset mNavigationItemAsset;
	private boolean mIncludeCompleted;
	private int[] mChecklistIdPriority;

	/**
	 * @param navigationItemAsset The navigation item; a checklist in its extras wins over the priority list.
	 * @param includeCompleted    Whether a checklist whose items are all completed may be returned.
	 * @param checklistIdPriority Checklist ids in the order they are tried, or null.
	 */
	public void setArguments(@NonNull NavigationItemAsset navigationItemAsset, boolean includeCompleted, @Nullable int[] checklistIdPriority) {
		mNavigationItemAsset = navigationItemAsset;
		mIncludeCompleted = includeCompleted;
		mChecklistIdPriority = checklistIdPriority;
	}

	@Override
	public ChecklistAsset doWork(@NonNull Context context) {
		Debug.v();

		ArrayList<Integer> checklistIds = new ArrayList<>();
		// Requires setArguments first.
		ChecklistAsset navigationChecklistAsset = mNavigationItemAsset.getExtraBundle().getParcelable("checklist_asset");
		// A checklist in the extras means the priority list is never consulted, even if that
		// checklist is then skipped as completed. For example, extras checklist 7 fully done with
		// includeCompleted false gives null, even when the priority list holds 8.
		if (navigationChecklistAsset != null) {
			checklistIds.add(navigationChecklistAsset.getId());
		} else if (mChecklistIdPriority != null) {
			for (int checklistId : mChecklistIdPriority) {
				checklistIds.add(checklistId);
			}
		}

		for (int checklistId : checklistIds) {
			// Reloaded from the database so items and state are current.
			ChecklistAsset checklistAsset = AssetHelper.loadChecklist(context, checklistId);
			Debug.v("checklistAsset: %s", checklistAsset);
			// Candidates are tried in order. With priority {4, 9} and includeCompleted false, a
			// fully completed 4 is passed over and 9 is returned if it loads. An id that loads as
			// null is skipped the same way.
			if (checklistAsset != null && (mIncludeCompleted || !ChecklistHelper.hasCompletedEveryItem(checklistAsset))) {
				return checklistAsset;
			}
		}

		// No checklist to show.
		return null;
	}
}
