/*
 * Prepares the upgrade banner widget. doWork parses the widget's config into WidgetUpgradeConfig,
 * copies its title, description and button text, and decides whether the banner shows. When the
 * config names a purchase order that loads and has a catalog page for the user, that page decides.
 * In every other case with a user, the user's upgrade status decides. The icon URL is loaded only
 * for a banner that will show, and setDashboardWidgetAsset must be called before doWork.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetUpgradeConfig;

import java.util.Objects;

public class WidgetUpgradeViewModel extends BaseViewModel<WidgetUpgradeViewModel.BuyWidgetData> {

	private DashboardWidgetAsset mDashboardWidgetAsset;

	public void setDashboardWidgetAsset(DashboardWidgetAsset dashboardWidgetAsset) {
		mDashboardWidgetAsset = dashboardWidgetAsset;
	}

	/**
	 * True unless the upgrade status is one of the two values under which no upgrade is offered.
	 */
	private boolean displayBannerForBaseSubscription(@NonNull Context context) {
		Debug.v();

		UserHelper.UpgradeStatus.Status status = UserHelper.getUpgradeStatus(context).status;
		Debug.v("status: %s", status);

		return !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(status) && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(status);
	}

	/**
	 * Users in the tiered classification fall back to the upgrade status. Other users see the
	 * banner when the page has no paid expiry, or has one that is not zero and lies at or before
	 * now.
	 */
	private boolean displayBannerForCatalog(@NonNull Context context, @NonNull UserAsset user, @NonNull CatalogPageAsset catalogPageAsset) {
		Debug.v();

		// A product var of 0, the default when it is absent, turns the tiered check off.
		int tieredClassificationId = AssetHelper.loadProductVar(context, context.getString(R.string.tiered_subscription_classification_id), 0);
		if (tieredClassificationId > 0 && user.getClassificationId() == tieredClassificationId) {
			return displayBannerForBaseSubscription(context);
		} else {
			// && binds tighter than ||, so this reads as null, or else nonzero and already past. A
			// value of 0 hides the banner; an expiry one hour ago shows it, and one in the future
			// hides it.
			return catalogPageAsset.getPurchaseReceiptExpiresAtPaid() == null
					|| catalogPageAsset.getPurchaseReceiptExpiresAtPaid().longValue() != 0
					&& catalogPageAsset.getPurchaseReceiptExpiresAtPaid() <= System.currentTimeMillis();
		}
	}

	@Override
	public BuyWidgetData doWork(@NonNull Context context) {
		BuyWidgetData buyWidgetData = new BuyWidgetData();

		WidgetUpgradeConfig widgetUpgradeConfig = null;
		// A parse failure is logged and leaves the config null, which yields an all-default result
		// with no banner and no texts.
		try {
			widgetUpgradeConfig = AssetFactory.createAssetFromResponse(WidgetUpgradeConfig.class, mDashboardWidgetAsset.getConfig());
		} catch (Exception e) {
			Debug.w(e);
		}
		Debug.v("widgetUpgradeConfig: %s", widgetUpgradeConfig);
		if (widgetUpgradeConfig != null) {
			buyWidgetData.title = widgetUpgradeConfig.title;
			buyWidgetData.description = widgetUpgradeConfig.description;
			buyWidgetData.buttonText = widgetUpgradeConfig.button_text;

			UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
			// With no active user displayBanner stays false, even though the texts above are
			// already set.
			if (user != null) {
				// A purchase_order_id of zero or less, an order that fails to load, and an order
				// without a catalog page all fall back to the upgrade status.
				if (widgetUpgradeConfig.purchase_order_id > 0) {
					buyWidgetData.purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), widgetUpgradeConfig.purchase_order_id);
					Debug.v("purchaseOrderAsset: %s", buyWidgetData.purchaseOrderAsset);
					if (buyWidgetData.purchaseOrderAsset != null) {
						CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(context, buyWidgetData.purchaseOrderAsset.getId(), user.getId());
						Debug.v("catalogPageAsset: %s", catalogPageAsset);
						if (catalogPageAsset != null) {
							buyWidgetData.displayBanner = displayBannerForCatalog(context, user, catalogPageAsset);
						} else {
							buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
						}
					} else {
						buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
					}
				} else {
					buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
				}
			}

			// The icon is looked up only for a banner that shows and has a positive attachment id;
			// otherwise iconUrl stays null.
			if (buyWidgetData.displayBanner && widgetUpgradeConfig.icon_attachment_id > 0) {
				AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(context, widgetUpgradeConfig.icon_attachment_id);
				Debug.v("attachmentAsset: %s", attachmentAsset);

				if (attachmentAsset != null) {
					buyWidgetData.iconUrl = attachmentAsset.getSmallPreservedRatioUrl();
				}
			}
		}

		Debug.v("buyWidgetData: %s", buyWidgetData);

		return buyWidgetData;
	}

	/**
	 * Banner result; the text fields are null when the config lacks them or did not parse.
	 */
	public static class BuyWidgetData {
		public boolean displayBanner;
		@Nullable
		public PurchaseOrderAsset purchaseOrderAsset;
		@Nullable
		public String iconUrl;
		@Nullable
		public String title;
		@Nullable
		public String description;
		@Nullable
		public String buttonText;

		/**
		 * Equality covers all six fields, with purchaseOrderAsset compared through its own equals.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			BuyWidgetData that = (BuyWidgetData) o;
			return displayBanner == that.displayBanner &&
					Objects.equals(purchaseOrderAsset, that.purchaseOrderAsset) &&
					Objects.equals(iconUrl, that.iconUrl) &&
					Objects.equals(title, that.title) &&
					Objects.equals(description, that.description) &&
					Objects.equals(buttonText, that.buttonText);
		}

		@Override
		public int hashCode() {
			return Objects.hash(displayBanner, purchaseOrderAsset, iconUrl, title, description, buttonText);
		}

		@NonNull
		@Override
		public String toString() {
			return "BuyWidgetData{" +
					"displayBanner=" + displayBanner +
					", purchaseOrderAsset=" + purchaseOrderAsset +
					", iconUrl='" + iconUrl + '\'' +
					", title='" + title + '\'' +
					", description='" + description + '\'' +
					", buttonText='" + buttonText + '\'' +
					'}';
		}
	}
}
