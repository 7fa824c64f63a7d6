package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull Context context, int attachmentId) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId)),
                AttachmentAsset.getProjectionWithState(context), null, null, null);
        AttachmentAsset attachmentAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only load the first attachment since we're querying based on the unique ID.
                attachmentAsset = new AttachmentAsset(cursor);
            }
            cursor.close();
        }
        return attachmentAsset;
    }

    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean onlyNonSyncedBookmarks) {
        ArrayList<AttachmentState> attachmentStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Without the filter, every attachment state for the user is returned. The user id is
        // passed through the URI override rather than the selection.
        if (onlyNonSyncedBookmarks) {
            selection = "attachment_states.synced=?";
            selectionArgs = new String[] { "0" };
        }
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.AttachmentStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                attachmentStates.add(new AttachmentState(cursor));
            }
            cursor.close();
        }
        return attachmentStates;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull Context context) {
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Attachments.CONTENT_URI,
                AttachmentAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    attachments.add(new AttachmentAsset(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return attachments;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        Uri uri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId));
        // Attachments follow the association order, with a case-insensitive name breaking ties.
        String sortOrder = "product_associations.sort_order, attachments.name COLLATE NOCASE";
        Cursor cursor = context.getContentResolver().query(uri,
                AttachmentAsset.getProjectionWithStateAndCategory(context), null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                // Attachments whose content type is not supported are left out. Audio and video
                // ones are tagged with this category type as their source so playback can be tied
                // back to it.
                if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                    if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                        HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
                        sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryTypeId));
                        sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category_type));
                    }
                    attachments.add(attachmentAsset);
                }
            }
            cursor.close();
        }
        return attachments;
    }

    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);
        // The state created here is returned unchanged when no stored row matches, so callers
        // always get a non-null state.
        BookmarkState bookmarkState = AssetHelper.createBookmarkState(bookmarkableAsset, contextAsset, true);
        // Figure out a selection for the query.
        StringBuilder selectionStringBuilder = new StringBuilder();
        // The selection is built from the state's own fields rather than bind arguments. A null
        // type matches the empty string, and both ids are appended as numbers.
        selectionStringBuilder
                .append("bookmarkable_id").append(" = ").append(bookmarkState.getBookmarkableId()).append(" AND ")
                .append("bookmarkable_type").append("=").append(bookmarkState.getBookmarkableType() == null ? "''" : "'" + bookmarkState.getBookmarkableType() + "'").append(" AND ")
                .append("context_id").append(" = ").append(bookmarkState.getContextId()).append(" AND ")
                .append("context_type").append("=").append(bookmarkState.getContextType() != null ? "'" + bookmarkState.getContextType() + "'" : "''")
        ;
        String selection = selectionStringBuilder.toString();
        Debug.v("selection: %s", selection);
        Cursor cursor = context.getContentResolver().query(bookmarkState.getDatabaseUri(), BookmarkState.PROJECTION, selection, null, null);
        if (cursor != null) {
            // The loop runs at most once, so it only reads the first matching row.
            while (cursor.moveToFirst()) {
                bookmarkState = new BookmarkState(cursor);
                break;
            }
            cursor.close();
        }
        return bookmarkState;
    }

    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean onlyNonSyncedBookmarks) {
        ArrayList<BookmarkState> bookmarkStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Without the filter, every bookmark for the user is returned. The user id is passed
        // through the URI override rather than the selection.
        if (onlyNonSyncedBookmarks) {
            selection = "bookmarks.synced=?";
            selectionArgs = new String[] { "0" };
        }
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.Bookmarks.CONTENT_URI, String.valueOf(userAsset.getId())),
                null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bookmarkStates.add(new BookmarkState(cursor));
            }
            cursor.close();
        }
        return bookmarkStates;
    }

    public static ArrayList<BaseAsset> loadBookmarkedAssets(@NonNull Context context, @Nullable String searchText) {
        ArrayList<BaseAsset> bookmarkedAssets = new ArrayList<>();
        // An empty or null search becomes "%", so every bookmark is matched.
        if (TextUtils.isEmpty(searchText)) {
            searchText = "%";
        }
        Uri uri = DatabaseContract.Bookmarks.buildBookmarkableAsset(searchText);
        String sortOrder = "bookmarks.mobile_created_at DESC";
        Cursor cursor = context.getContentResolver().query(uri, BookmarkState.PROJECTION_JOIN_ASSET, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BookmarkState bookmarkState = new BookmarkState(cursor);
                BaseAsset baseAsset = bookmarkState.getAsset();
                // Each bookmark row is reloaded as the full asset. Only "Standard" topics and
                // audio, video or image attachments are kept, marked as bookmarked, in
                // newest-first order. Other asset types are silently dropped.
                if (baseAsset instanceof TopicAsset) {
                    TopicAsset topicAsset = loadTopicAsset(context, baseAsset.getId());
                    if (topicAsset != null && "Standard".equals(topicAsset.getTopicType())) {
                        topicAsset.setBookmarked(true);
                        bookmarkedAssets.add(topicAsset);
                    }
                } else if (baseAsset instanceof AttachmentAsset) {
                    AttachmentAsset attachmentAsset = loadAttachment(context, baseAsset.getId());
                    if (attachmentAsset != null) {
                        String contentType = attachmentAsset.getContentContentType();
                        if (MediaHelper.isMediaTypeAudio(contentType) || MediaHelper.isMediaTypeVideo(contentType) || MediaHelper.isMediaTypeImage(contentType)) {
                            attachmentAsset.setBookmarked(true);
                            bookmarkedAssets.add(attachmentAsset);
                        }
                    }
                }
            }
            cursor.close();
        }
        return bookmarkedAssets;
    }

    @Nullable
    public static CardAsset loadCardAsset(@NonNull Context context, int cardId) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjection(context), "cards.id=?", new String[] { String.valueOf(cardId) }, null);
        CardAsset cardAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardAsset = new CardAsset(cursor);
            }
            cursor.close();
        }
        return cardAsset;
    }

    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        Debug.v();
        ArrayList<CardAsset> cards = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjection(context), "deck_id=?", new String[] { String.valueOf(deckId) }, "cards.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CardAsset cardAsset = new CardAsset(cursor);
                // Cards with no asset, or an asset id of 0, are never added to the result.
                if (cardAsset.getAsset() == null || cardAsset.getAsset().getId() == 0) {
                    // Skip cards without a linked asset.
                    continue;
                } else if ("CategoryType".equalsIgnoreCase(cardAsset.getAssetType())) {
                    BaseAsset baseAsset = cardAsset.getAsset();
                    if (baseAsset instanceof CategoryTypeAsset) {
                        CategoryTypeAsset categoryTypeAsset = (CategoryTypeAsset) baseAsset;
                        setupCardConfigCategoryTypeItems(context, cardAsset);
                        setupCardDisplayNames(context, cardAsset, categoryTypeAsset.getId());
                    }
                } else if ("Category".equalsIgnoreCase(cardAsset.getAssetType())) {
                    BaseAsset baseAsset = cardAsset.getAsset();
                    if (baseAsset instanceof CategoryAsset) {
                        CategoryAsset categoryAsset = (CategoryAsset) baseAsset;
                        // We need to now load the category for the category_type_id and state.
                        categoryAsset = AssetHelper.loadCategory(context, categoryAsset.getId(), false, false);
                        if (categoryAsset != null) {
                            cardAsset.setAsset(categoryAsset);
                        }
                        setupCardConfigCategoryItems(context, cardAsset);
                        // The category type id comes from the reloaded category when available,
                        // because the card's own asset may not carry it.
                        setupCardDisplayNames(context, cardAsset, ((CategoryAsset) cardAsset.getAsset()).getCategoryTypeId());
                    }
                }
                cards.add(cardAsset);
            }
            cursor.close();
        }
        return cards;
    }

    @Nullable
    public static CatalogAsset loadCatalog(@NonNull Context context) {
        CatalogAsset catalogAsset = null;
        // "LIMIT 1" rides on the sort order, so only the catalog with the highest id is read.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Catalogs.CONTENT_URI, null, null, null, "id DESC LIMIT 1");
        if (cursor != null) {
            while (cursor.moveToFirst()) {
                catalogAsset = new CatalogAsset(cursor);
                break;
            }
            cursor.close();
        }
        return catalogAsset;
    }

    @Nullable
    public static AppDashboardAsset loadCatalogAppDashboardAsset(@NonNull Context context, int catalogPageId) {
        Debug.v("catalogPageId: %d", catalogPageId);
        Uri uri = DatabaseContract.CatalogPages.buildCatalogPageAppDashboardUri(String.valueOf(catalogPageId));
        // The LIMIT is placed in the sort order so only the dashboard with the lowest id is
        // returned.
        String sortOrder = "app_dashboards.id LIMIT 1";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, sortOrder);
        AppDashboardAsset appDashboardAsset = null;
        if (cursor != null) {
            while (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
                break;
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(@NonNull Context context, int catalogPageId, int userId, boolean joinMarqueeAndReviews) {
        CatalogPageAsset catalogPageAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPageUri(String.valueOf(catalogPageId)), CatalogPageAsset.getProjection(userId), null, null, null);
        if (cursor != null) {
            // Marquees and reviews are loaded with extra queries only on request, and only for the
            // first row.
            while (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                if (joinMarqueeAndReviews) {
                    catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
                    catalogPageAsset.setReviewAssets(loadCatalogPageReviewAssets(context, catalogPageAsset.getId()));
                }
                break;
            }
            cursor.close();
        }
        return catalogPageAsset;
    }

    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId) {
        // A third argument of 0 is passed to the overload.
        return loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderId, 0);
    }

    public static ArrayList<CatalogPageAsset> loadCatalogPageAssets(@NonNull Context context, int catalogSectionId, int userId) {
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPagesCatalogSections.buildCatalogSectionUri(String.valueOf(catalogSectionId)), CatalogPageAsset.getProjectionCatalogSection(userId), null, null, "catalog_pages_catalog_sections.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    @NonNull
    public static ArrayList<CatalogPageMarqueeAsset> loadCatalogPageMarqueeAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageMarqueeAsset> catalogPageMarqueeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageMarquees.CONTENT_URI, CatalogPageMarqueeAsset.PROJECTION, "catalog_page_marquees.catalog_page_id=?", new String[] { String.valueOf(catalogPageId) }, "catalog_page_marquees.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageMarqueeAssets.add(new CatalogPageMarqueeAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageMarqueeAssets;
    }

    public static ArrayList<CatalogPageAsset> loadCatalogPageRecommendedAssets(@NonNull Context context, int catalogId, int userId) {
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogRecommendedPagesUri(String.valueOf(catalogId)), CatalogPageAsset.getProjection(userId), null, null, "catalog_recommended_pages.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    @NonNull
    private static ArrayList<CatalogPageReviewAsset> loadCatalogPageReviewAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageReviewAsset> catalogPageReviewAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageReviews.CONTENT_URI, null, "catalog_page_id=?", new String[] { String.valueOf(catalogPageId) }, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageReviewAssets.add(new CatalogPageReviewAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageReviewAssets;
    }

    public static ArrayList<PurchaseOrderAsset> loadCatalogPurchaseOrders(Context context, int catalogPageId) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildCatalogPageActivePurchaseOrderDirUri(String.valueOf(catalogPageId)), PurchaseOrderAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Get the basic purchase order.
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                
                // Get the related IDs and add them.
                purchaseOrderAsset.setCategoryIds(AssetHelper.loadPurchaseOrderCategoryIds(context.getContentResolver(), purchaseOrderAsset.getId()));
                purchaseOrderAsset.setAttachmentIds(AssetHelper.loadPurchaseOrderAttachmentIds(context.getContentResolver(), purchaseOrderAsset.getId()));
                purchaseOrderAsset.setAppDashboardIds(AssetHelper.loadPurchaseOrderAppDashboardIds(context, purchaseOrderAsset.getId()));
                
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }
        return purchaseOrderAssets;
    }

    @NonNull
    public static ArrayList<CatalogSectionAsset> loadCatalogSectionAssets(@NonNull Context context, int catalogId) {
        ArrayList<CatalogSectionAsset> catalogSectionAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogSections.CONTENT_URI, null, "catalog_id=?", new String[] { String.valueOf(catalogId) }, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogSectionAssets.add(new CatalogSectionAsset(cursor));
            }
            cursor.close();
        }
        return catalogSectionAssets;
    }

    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull Context context, @Nullable HashSet<Integer> supportedCategoryTypes, @Nullable String parentCategoryId, @Nullable String searchText, boolean joinState, boolean sortAlphabetically, boolean appendQuizSelection) {
        Debug.v(supportedCategoryTypes);
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        // An empty or null search becomes "%", so the full-text URI matches all categories.
        if (TextUtils.isEmpty(searchText)) {
            searchText = "%";
        }
        Uri uri = DatabaseContract.CategoriesFts.buildCategoriesFts(searchText);
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        // Append category type IDs.
        if (supportedCategoryTypes != null) {
            // An empty but non-null set would produce "IN()", so an empty result is returned
            // instead. A null set applies no type filter at all.
            if (supportedCategoryTypes.size() == 0) {
                // No supported card items, return an empty list.
                return categories;
            }
            selection.append("(")
                    .append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = supportedCategoryTypes.iterator();
            while (iterator.hasNext()) {
                selection.append("?");
                args.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    selection.append(",");
                }
            }
            selection.append("))");
        }
        // Append the parent category ID.
        if (parentCategoryId != null) {
            // Only append 'AND' if we've previously appended a selection.
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // "IS ?" rather than "=" so that a parent id argument compares with IS semantics,
            // which also matches NULL values.
            selection.append("categories.parent_category_id")
                    .append(" IS ?");
            args.add(parentCategoryId);
        }

        // Categories are sorted by name without regard to case, or otherwise by their number.
        String sortOrder = sortAlphabetically
                ? "categories.name COLLATE NOCASE"
                : "categories.number";
        Cursor cursor = context.getContentResolver().query(uri,
                CategoryAsset.getProjectionSubcategories(context), selection.toString(),
                args.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo category = new CategoryInfo(cursor);

                // If this category is not a quiz, skip it if we're here for quizzes
                if (appendQuizSelection && category.hasSubCategories) {
                    continue;
                } else {
                    categories.add(category);
                }

                if (joinState) {
                    category.setCategoryState(loadCategoryState(context, category.getId()));
                }
            }
            cursor.close();
        }
        return categories;
    }

    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, SparseIntArray catIdPositionMap, @Nullable HashSet<Integer> supportedCategoryTypes) {
        Debug.v();
        if (catIdPositionMap == null || catIdPositionMap.size() == 0) {
            return new ArrayList<>(0);
        }

        int size = catIdPositionMap.size();
        ArrayList<CategoryInfo> categories = new ArrayList<>(size);

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Keys are category ids and values are positions; ids are ints, so joining them
            // straight into the IN list needs no quoting or bind arguments.
            ids.append(catIdPositionMap.keyAt(i));
            if (i != size - 1) {
                ids.append(",");
            }
        }

        // Query the categories (or subcategories) and sort by position
        String selection = "categories.id IN (" + ids + ")";
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.CATEGORIES_SUBCATEGORIES,
                CategoryAsset.getProjectionSubcategories(context), selection, null, null);

        if (cursor != null) {
            SparseArray<CategoryInfo> sortedCategories = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryInfo category = new CategoryInfo(cursor);

                // Skip categories whose type is not supported
                if ((supportedCategoryTypes != null) &&
                        (!supportedCategoryTypes.contains(category.getCategoryTypeId()))) {
                    continue;
                }

                // Each position keys the SparseArray, which iterates keys in ascending order, so
                // the output follows the positions in the map and not the cursor order. Two ids
                // mapped to the same position keep only the last one read. A row whose id is
                // missing from the map gets position 0.
                int position = catIdPositionMap.get(category.getId());
                sortedCategories.put(position, category);
            }

            cursor.close();

            // Add category info objects to the sorted list
            for (int i = 0; i < sortedCategories.size(); i++) {
                categories.add(sortedCategories.valueAt(i));
            }
        }

        return categories;
    }

    @Nullable
    public static CategoryAsset loadCategory(@NonNull Context context, int categoryId, boolean joinCategoryType, boolean joinState) {
        return loadCategory(context, null, categoryId, joinCategoryType, joinState);
    }

}
