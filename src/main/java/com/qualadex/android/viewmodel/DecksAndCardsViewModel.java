/*
 * Loads the decks attached to one dashboard widget and fills each with its cards, so the widget
 * receives complete decks in a single result.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

/**
 * The decks of a deck dashboard widget, each with its cards loaded.
 */
public class DecksAndCardsViewModel extends BaseViewModel<ArrayList<DeckAsset>> {

	private DashboardWidgetAsset mDashboardWidgetAsset;

	public void setDashboardWidgetAsset(DashboardWidgetAsset dashboardWidgetAsset) {
		mDashboardWidgetAsset = dashboardWidgetAsset;
	}

	@Override
	public ArrayList<DeckAsset> doWork(@NonNull Context context) {
		Debug.v();

		// Requires setDashboardWidgetAsset first; the decks come in the widget's sort order.
		ArrayList<DeckAsset> deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, mDashboardWidgetAsset.getId());
		// One card query runs per deck. When the widget has no decks the loop is skipped and the
		// list comes back as loaded.
		for (DeckAsset deckAsset : deckAssets) {
			deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
		}

		return deckAssets;
	}
}
