package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static loaders that read rows through the ContentResolver and map them to model objects. Every
 * loader closes its cursor before returning. A null cursor gives the same result as an empty one:
 * null, an empty list, an empty set or an empty array.
 */
public class AssetHelper {

	@Nullable
	public static NoteState loadNoteState(@NonNull Context context,
			@NonNull Syncable notableAsset, @Nullable Syncable contextAsset) {
		// Loads the single non-deleted note tied to the given notable asset and optional context
		// asset. Returns null when there is none.
		Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);

		NoteState noteState = null;
		Uri uri;
		String selection;
		String[] selectionArgs;

		// NoteState instance for querying only
		NoteState queryNoteState = createNoteState(notableAsset, contextAsset, null);
		// createNoteState may return null for some asset combinations, and then no query runs and
		// null is returned.
		if (queryNoteState != null) {
			uri = queryNoteState.getDatabaseUri();
			// The ids are concatenated into the SQL text while the two types are bound as
			// arguments. Both ids come from the query NoteState built here, not from raw strings.
			selection = "notable_id = " + queryNoteState.getNotableId()
					+ " AND deleted=0 AND notable_type=? AND context_id = " + queryNoteState.getContextId()
					+ " AND context_type=?";
			// Missing types are matched as empty strings
			selectionArgs = new String[] {
					queryNoteState.getNotableType() == null ? "" : String.valueOf(queryNoteState.getNotableType()),
					queryNoteState.getContextType() == null ? "" : String.valueOf(queryNoteState.getContextType())
			};

			Debug.v("selection: %s", selection);
			Cursor cursor = context.getContentResolver().query(uri,
					NoteState.PROJECTION, selection, selectionArgs, null);
			if (cursor != null) {
				// Only the first matching row is used. If several non-deleted rows match the same
				// notable/context pair, which one comes first is left to the provider, because no
				// sort order is given.
				if (cursor.moveToFirst()) {
					noteState = new NoteState(cursor);
				}
				cursor.close();
			}
		}

		return noteState;
	}

	/**
	 * Loads all notes for the given user. With syncable set, only rows whose synced flag is 0 are
	 * returned, meaning notes not yet sent.
	 */
	public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver,
			@NonNull UserAsset userAsset, boolean syncable) {
		ArrayList<NoteState> noteStates = new ArrayList<>();
		String selection;
		String[] selectionArgs = null;

		if (syncable) {
			selection = "notes.synced=?";
			selectionArgs = new String[] { "0" };
		} else {
			selection = null;
		}

		// The user id goes on the URI as an override, so the provider reads this user's notes
		// rather than its default user's.
		Uri contentUri = DatabaseContractHelper.addOverrideUserId(
				DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId()));

		Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				noteStates.add(new NoteState(cursor));
			}
			cursor.close();
		}

		return noteStates;
	}

	@Nullable
	public static PossibilityOfPassingState loadPossibilityOfPassingState(
			@NonNull Context context, @NonNull UserAsset userAsset) {
		// Returns only the first row for the user, or null if the user has no row.
		PossibilityOfPassingState possibilityOfPassingState = null;

		Uri uri = DatabaseContractHelper.addOverrideUserId(
				DatabaseContract.PossibilityOfPassingState.CONTENT_URI, String.valueOf(userAsset.getId()));

		Cursor cursor = context.getContentResolver().query(uri,
				PossibilityOfPassingState.PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				possibilityOfPassingState = new PossibilityOfPassingState(cursor);
			}
			cursor.close();
		}

		return possibilityOfPassingState;
	}

	public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
		ArrayList<TagAsset> tagAssets = new ArrayList<>();

		// Top-level tags are those whose parent_id is NULL or 0, and both forms must be matched.
		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.LibraryTaggings.CONTENT_URI,
				TagAsset.PROJECTION, "parent_id IS NULL OR parent_id IS 0", null, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tagAssets.add(new TagAsset(cursor));
			}
			cursor.close();
		}

		return tagAssets;
	}

	@Nullable
	public static ProductVarAsset loadProductVar(@NonNull Context context, int productVarTypeId) {
		// Returns the first ProductVar with the given type id, or null if there is none.
		ProductVarAsset productVarAsset = null;

		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.ProductVars.CONTENT_URI,
				ProductVarAsset.PROJECTION,
				"product_var_type_id=?",
				new String[] { String.valueOf(productVarTypeId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarAsset = new ProductVarAsset(cursor);
			}
			cursor.close();
		}

		return productVarAsset;
	}

	@Nullable
	public static ProductVarTypeAsset loadProductVarType(@NonNull Context context, @NonNull String key) {
		ProductVarTypeAsset productVarTypeAsset = null;

		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.ProductVarTypes.CONTENT_URI,
				null,
				"key=?",
				new String[] { key }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				productVarTypeAsset = new ProductVarTypeAsset(cursor);
			}
			cursor.close();
		}

		return productVarTypeAsset;
	}

	public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
		ArrayList<CategoryTypeAsset> categoryTypes = new ArrayList<>();

		// Only category types reached from navigation items whose destination is
		// "flashcard_categories" are kept. The projection makes the type ids distinct.
		String[] selectionArgs = new String[] {
				"flashcard_categories"
		};

		Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
				CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
				"navigation_items.navigation_destination IN(?)", selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				categoryTypes.add(new CategoryTypeAsset(cursor));
			}
			cursor.close();
		}

		return categoryTypes;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		PurchaseOrderAsset purchaseOrderAsset = null;

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(purchaseOrderId)),
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				purchaseOrderAsset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return purchaseOrderAsset;
	}

	@NonNull
	public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context, int purchaseOrderId) {
		// Starts as an empty array so callers always get a non-null result.
		int[] appDashboardIds = new int[] {};

		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(purchaseOrderId)),
				null, null, null, null);
		if (cursor != null) {
			// The array is sized from getCount() before iterating, so its length always equals the
			// row count, even when the column is absent.
			appDashboardIds = new int[cursor.getCount()];
			int columnIndex;
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex("app_dashboard_id");
				if (columnIndex != -1) {
					// Writes by cursor position, so slot i holds row i. If the column is missing,
					// the slot keeps the int default 0 instead of the array being shortened.
					appDashboardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
				}
			}
			cursor.close();
		}

		return appDashboardIds;
	}

	@NonNull
	private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		int[] attachmentIds = new int[] {};

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(purchaseOrderId)),
				null, null, null, null);
		if (cursor != null) {
			attachmentIds = new int[cursor.getCount()];
			int columnIndex;
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex("attachment_id");
				if (columnIndex != -1) {
					// Writes by cursor position, and slots for rows without an "attachment_id"
					// column stay 0.
					attachmentIds[cursor.getPosition()] = cursor.getInt(columnIndex);
				}
			}
			cursor.close();
		}

		return attachmentIds;
	}

	public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
		HashSet<Integer> attachmentIds = new HashSet<>();

		// With a null user the URI has no override and the provider uses its own user. This same
		// rule applies to every "Owned" loader below.
		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS;

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(contentUri,
				PurchaseOrderAsset.PROJECTION_ATTACHMENT_ID_DISTINCT, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Reads column 0 because the projection holds only the distinct attachment id, and
				// the set drops any duplicates that remain.
				attachmentIds.add(cursor.getInt(0));
			}
			cursor.close();
		}

		return attachmentIds;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrderCatalogFree(@NonNull Context context, int catalogId) {
		PurchaseOrderAsset purchaseOrderAsset = null;

		// Finds a free add-on under the given catalog. "LIMIT 1" is appended to the sort order so
		// that at most one row, the lowest sort_order, comes back.
		String selection = "purchase_orders.show_on_mobile=? AND " +
				"purchase_orders.is_free=? AND " +
				"purchase_order_types.name=? AND " +
				"purchase_orders.parent_id=?";
		String[] selectionArgs = new String[] {
			"1", "1",
			"Add On", String.valueOf(catalogId)
		};
		String sortOrder = "sort_order ASC LIMIT 1";

		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON,
				PurchaseOrderAsset.PROJECTION, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				purchaseOrderAsset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return purchaseOrderAsset;
	}

	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadPurchaseOrderCatalogs(@NonNull Context context, @NonNull String purchaseOrderType, int parentId) {
		ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

		String selection = "purchase_orders.show_on_mobile=? AND " +
				"purchase_orders.is_free=? AND " +
				"purchase_order_types.name=? AND " +
				"purchase_orders.parent_id=?";
		// Same filter as loadPurchaseOrderCatalogFree, but is_free is "0", so only paid catalogs
		// of the given type are listed.
		String[] selectionArgs = new String[] {
				"1", "0", purchaseOrderType, String.valueOf(parentId)
		};
		String sortOrder = "sort_order ASC";

		Cursor cursor = context.getContentResolver().query(
				DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON,
				PurchaseOrderAsset.PROJECTION, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
			}
			cursor.close();
		}

		return purchaseOrderAssets;
	}

	public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset userAsset) {
		HashSet<Integer> categoryIds = new HashSet<>();

		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
		String selection = "purchase_orders.is_free=?";
		// The boolean is mapped to the 0/1 values stored in the is_free column.
		String[] selectionArgs = new String[] { isFree ? "1" : "0" };

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(contentUri,
				PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT, selection, selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				categoryIds.add(cursor.getInt(0));
			}
			cursor.close();
		}

		return categoryIds;
	}

	@NonNull
	private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		int[] categoryIds = new int[] {};

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId)),
				new String[] { "category_id" }, null, null, null);
		if (cursor != null) {
			categoryIds = new int[cursor.getCount()];
			int columnIndex;
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex("category_id");
				if (columnIndex != -1) {
					// Writes by cursor position, and slots for rows without a "category_id" column
					// stay 0.
					categoryIds[cursor.getPosition()] = cursor.getInt(columnIndex);
				}
			}
			cursor.close();
		}

		return categoryIds;
	}

	public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
		HashSet<String> features = new HashSet<>();

		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES;

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(contentUri,
				PurchaseOrderAsset.PROJECTION_FEATURE_DISTINCT, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Features are strings taken from column 0 of the distinct projection.
				features.add(cursor.getString(0));
			}
			cursor.close();
		}

		return features;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
		Debug.v();
		// Delegates to the overload that takes a second argument, passing null for it.
		return loadPurchaseOrderFree(contentResolver, null);
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderType) {
		PurchaseOrderAsset purchaseOrderAsset = null;

		String selection = "purchase_order_types.name=? AND " +
				"purchase_orders.show_on_mobile=?";
		String[] selectionArgs = new String[] { purchaseOrderType, "1" };

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION,
				null, selection, selectionArgs, "purchase_orders.sort_order DESC LIMIT 1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				purchaseOrderAsset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return purchaseOrderAsset;
	}

	@Nullable
	public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver,
			@Nullable UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
		Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
		PurchaseOrderAsset purchaseOrderAsset = null;

		// This URI leaves out trial purchases, so a trial never counts as the highest owned order.
		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
		String selection = "purchase_order_types.name=?";
		String[] selectionArgs = new String[] { purchaseOrderTypeName };

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(
				contentUri, PurchaseOrderAsset.PROJECTION, selection, selectionArgs, "sort_order DESC LIMIT 1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				purchaseOrderAsset = new PurchaseOrderAsset(cursor);
			}
			cursor.close();
		}

		return purchaseOrderAsset;
	}

	@NonNull
	private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
		int[] navigationItemIds = new int[] {};

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)),
				new String[] { "navigation_item_id" }, null, null, null);
		if (cursor != null) {
			navigationItemIds = new int[cursor.getCount()];
			int columnIndex;
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex("navigation_item_id");
				if (columnIndex != -1) {
					// Writes by cursor position, and slots for rows without a "navigation_item_id"
					// column stay 0.
					navigationItemIds[cursor.getPosition()] = cursor.getInt(columnIndex);
				}
			}
			cursor.close();
		}

		return navigationItemIds;
	}

	public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
		HashSet<Integer> topicIds = new HashSet<>();

		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS;

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(contentUri,
				PurchaseOrderAsset.PROJECTION_TOPIC_ID_DISTINCT, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				topicIds.add(cursor.getInt(0));
			}
			cursor.close();
		}

		return topicIds;
	}

	@Nullable
	public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderType) {
		PurchaseOrderTypeAsset purchaseOrderTypeAsset = null;

		String selection = "purchase_order_types.name=?";
		String[] selectionArgs = new String[] { purchaseOrderType };

		Cursor cursor = contentResolver.query(
				DatabaseContract.PurchaseOrderTypes.CONTENT_URI, null, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				purchaseOrderTypeAsset = new PurchaseOrderTypeAsset(cursor);
			}
			cursor.close();
		}

		return purchaseOrderTypeAsset;
	}

	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
		Debug.v();
		ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

		Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
			}
			cursor.close();
		}

		return purchaseOrderAssets;
	}

	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String purchaseOrderType, @NonNull PurchaseOrderAsset purchaseOrderAsset, boolean loadCategories, boolean loadAttachments) {
		Debug.v();
		ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

		Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION;
		// Lists the orders visible on mobile whose parent is the given order, in ascending
		// sort_order.
		String selection = "parent_id=? AND " +
				"show_on_mobile=? AND " +
				"purchase_order_types.name=?";
		String[] selectionArgs = new String[] {
				String.valueOf(purchaseOrderAsset.getId()), "1", purchaseOrderType
		};

		// Add userId if necessary
		if (userAsset != null) {
			contentUri = DatabaseContractHelper.addOverrideUserId(
					contentUri, String.valueOf(userAsset.getId()));
		}

		Cursor cursor = contentResolver.query(contentUri,
				null, selection, selectionArgs, "sort_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PurchaseOrderAsset subscriptionAsset = new PurchaseOrderAsset(cursor);
				// Each optional load runs one more query per row while the outer cursor is still
				// open, so enabling both flags costs two queries for every child.
				if (loadCategories) {
					subscriptionAsset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, subscriptionAsset.getId()));
				}
				if (loadAttachments) {
					subscriptionAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, subscriptionAsset.getId()));
				}

				purchaseOrderAssets.add(subscriptionAsset);
			}
			cursor.close();
		}

		return purchaseOrderAssets;
	}

	@NonNull
	public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(@NonNull Context context) {
		Debug.v();
		ArrayList<PurchaseOrderAsset> purchaseOrderAssetList = new ArrayList<>();

		PurchaseOrderAsset freePurchaseOrderAsset = loadPurchaseOrderFree(context.getContentResolver());
		Debug.v("freePurchaseOrderAsset: %s", freePurchaseOrderAsset);
		// Without a free root order there is no parent to match, so an empty list is returned.
		if (freePurchaseOrderAsset != null) {
			String selection = "purchase_orders.show_on_mobile=? AND " +
					"purchase_order_types.name=? AND " +
					"purchase_orders.parent_id=?";
			String[] selectionArgs = new String[] {
					"1",
					"Subscription",
					String.valueOf(freePurchaseOrderAsset.getId())
			};

			Cursor cursor = context.getContentResolver().query(
					DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION,
					PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT,
					selection, selectionArgs, "purchase_orders.sort_order ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
					purchaseOrderAsset.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));

					purchaseOrderAssetList.add(purchaseOrderAsset);
				}
				cursor.close();
			}
		}

		return purchaseOrderAssetList;
	}
}
