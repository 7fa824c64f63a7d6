/*
 * Decides what the resume widget gets. It returns an empty ResumeData while the start widget of
 * the current navigation item is still showing, and the data from AppWidgetResumeHelper otherwise.
 * setNavigationItemAsset must be called before doWork, which reads the item's resource id.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;

public class ResumeViewModel extends BaseViewModel<AppWidgetResumeHelper.ResumeData> {

	private NavigationItemAsset mNavigationItemAsset;

	public void setNavigationItemAsset(NavigationItemAsset navigationItemAsset) {
		mNavigationItemAsset = navigationItemAsset;
	}

	@Override
	public AppWidgetResumeHelper.ResumeData doWork(@NonNull Context context) {
		Debug.v("Check for start widget visible");

		// Only the first widget of type start is checked; other types are skipped, and the loop
		// ends after that one whatever its result.
		for (DashboardWidgetAsset dashboardWidgetAsset : AssetHelper.loadDashboardWidgetAssets(context, mNavigationItemAsset.getResourceId())) {
			if (!"start".equals(dashboardWidgetAsset.getWidgetType())) {
				continue;
			}

			WidgetStartConfig widgetStartConfig = null;
			try {
				widgetStartConfig = AssetFactory.createAssetFromResponse(WidgetStartConfig.class, dashboardWidgetAsset.getConfig());
			} catch (Exception e) {
				// A config that fails to parse leaves widgetStartConfig null, which counts as the
				// start widget not showing.
				Debug.w("Error deserializing Start widget config");
			}

			// The start widget counts as showing while there are fewer saved flashcard states than
			// start flashcards. For example, 2 states against 5 start flashcards returns empty
			// data, while 5 states falls through to the resume data.
			if (widgetStartConfig != null && widgetStartConfig.start_flashcards != null && AssetHelper.countAllFlashcardStates(context) < widgetStartConfig.start_flashcards.length) {
				Debug.v("Start widget is visible; hide resume widget");
				return new AppWidgetResumeHelper.ResumeData();
			} else {
				break;
			}
		}

		return AppWidgetResumeHelper.getResumeData(context);
	}
}
