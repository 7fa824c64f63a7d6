/*
 * Builds the page list for a catalog widget. The recommended pages of the purchase data's catalog
 * asset for the active user come first, each titled as a recommended add-on. The extra pages
 * listed in the widget config follow, in ascending order. setDashboardWidgetAsset must be called
 * before doWork, which reads its config. A page already in the list is skipped, so each page keeps
 * its first position.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

public class WidgetCatalogViewModel extends BaseViewModel<ArrayList<CatalogPageAsset>> {

	private DashboardWidgetAsset mDashboardWidgetAsset;

	public void setDashboardWidgetAsset(DashboardWidgetAsset dashboardWidgetAsset) {
		mDashboardWidgetAsset = dashboardWidgetAsset;
	}

	@Override
	public ArrayList<CatalogPageAsset> doWork(@NonNull Context context) {
		ArrayList<CatalogPageAsset> items = new ArrayList<>();

		UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
		// Without a loaded user, or without a catalog asset below, an empty list is returned.
		if (user != null) {
			/* Recommended */
			BaseAsset catalogAsset = PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset;
			Debug.v("catalogAsset: %s", catalogAsset);
			if (catalogAsset != null) {
				Debug.v("Loading recommended pages");
				for (CatalogPageAsset catalogPageAsset : AssetHelper.loadCatalogPageRecommendedAssets(context, catalogAsset.getId(), user.getId())) {
					Debug.v("recommendedCatalogPageAsset: %s", catalogPageAsset);
					// Duplicates are found through CatalogPageAsset.equals.
					if (!items.contains(catalogPageAsset)) {
						Debug.v("adding");
						catalogPageAsset.setSectionTitle(context.getString(R.string.catalog_recommended_addon));
						items.add(catalogPageAsset);
					}
				}

				/* Additional purchase pages */
				Debug.v("Getting config for additional pages");
				try {
					// Any failure while reading or parsing the config or loading its pages is
					// logged, and the recommended pages already added are kept.
					String json = mDashboardWidgetAsset.getConfig();
					Type type = new TypeToken<ArrayList<ConfigItem>>() {}.getType();
					ArrayList<ConfigItem> configItems = new Gson().fromJson(json, type);
					if (configItems != null) {
						// For example, orders 3, 1, 2 load their pages as 1, 2, 3. List.sort is
						// stable, so entries with equal order keep their config order.
						configItems.sort(Comparator.comparingInt(item -> item.order));

						for (ConfigItem item : configItems) {
							CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAsset(context, item.catalog_page_id, user.getId(), false);
							Debug.v("additionalCatalogPageAsset: %s", catalogPageAsset);
							// Pages that fail to load are skipped, and a page that is also
							// recommended keeps its recommended title and earlier place.
							if (catalogPageAsset != null && !items.contains(catalogPageAsset)) {
								Debug.v("adding");
								items.add(catalogPageAsset);
							}
						}
					}
				} catch (Exception e) {
					Debug.e(e);
				}
			}
		}

		Debug.v("items: %s", items);

		return items;
	}

	/**
	 * One entry of the widget's JSON config array, filled by Gson through its fields; Gson can
	 * call the private no-argument constructor by reflection.
	 */
	public static class ConfigItem {
		public int catalog_page_id;
		public int order;

		private ConfigItem() {}
	}
}
