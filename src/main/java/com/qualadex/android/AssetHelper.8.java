package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardConfig;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {

    /**
     * Search flashcards
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull Context context, @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence searchFilter) {
        Debug.v();

        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // An empty search filter becomes "%", so the FTS URI matches every flashcard.
        Uri uri = DatabaseContract.FlashcardsFts.buildFlashcardFts(
                !TextUtils.isEmpty(searchFilter) ? String.valueOf(searchFilter) : "%");

        // A null set means no category type filter; an empty set returns an empty list without
        // querying.
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // If they pass a non-null arg but its empty that means we get nothing.
                return flashcardAssets;
            }
            selection.append("categories");
            selection.append(".");
            selection.append("category_type_id");
            selection.append(" IN(");
            // One "?" placeholder is added per id, with commas between them, so the values are
            // passed as bound arguments and the argument count always matches the placeholder
            // count. For ids {3, 7} this gives "categories.category_type_id IN(?,?)".
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                selection.append("?");
                selectionArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    selection.append(",");
                }
            }
            selection.append(")");
        }

        String sortOrder = "product_associations.sort_order";

        Cursor cursor = context.getContentResolver().query(uri,
                FlashcardAsset.getProjectionFts(context),
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAssets.add(new FlashcardAsset(cursor));
            }
            cursor.close();
        }

        Debug.v();

        return flashcardAssets;
    }

    /**
     * Search topics
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull Context context, @Nullable CharSequence searchFilter, @Nullable HashSet<Integer> categoryTypeIds, int categoryId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // An empty search filter becomes "%", so all topics match.
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts(
                !TextUtils.isEmpty(searchFilter) ? String.valueOf(searchFilter) : "%");

        // A non-zero categoryId takes priority and the category type filter is ignored; 0 means no
        // single category.
        if (categoryId != 0) {
            selection.append("category_id");
            selection.append("=?");
            selectionArgs.add(String.valueOf(categoryId));
        } else if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // If they pass a non-null arg but its empty that means we get nothing.
                return topicAssets;
            }
            selection.append("category_type_id");
            selection.append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                selection.append("?");
                selectionArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    selection.append(",");
                }
            }
            selection.append(")");
        }

        // Rows sort by the product association order first, then by title without regard to case,
        // so ties keep a stable alphabetical order.
        String sortOrder = new StringBuilder()
                .append("product_associations.sort_order")
                .append(", ")
                .append("topics")
                .append(".")
                .append("title")
                .append(" COLLATE NOCASE")
                .toString();

        Cursor cursor = context.getContentResolver().query(uri,
                TopicAsset.getProjectionFts(context),
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                topicAssets.add(new TopicAsset(cursor));
            }
            cursor.close();
        }

        return topicAssets;
    }

    /**
     * Set asset counts on the passed in {@link NavigationItemAsset} instance.
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        int purchasedAssetsCount = 0;
        int totalAssetsCount = 0;

        ArrayList<CategoryAsset> categoryAssets = null;

        String navigationDestination = navigationItemAsset.getNavigationDestination();

        // With a null destination nothing is counted and setAssetCounts is never called.
        if (navigationDestination != null) {
            switch (navigationDestination) {
                case "flashcard_categories":
                    // Fall through.
                case "terminology":
                    // Fall through.
                case "flashcards":
                    // Fall through.
                case "term_categories":
                    categoryAssets = loadAssetCategoriesForCategoryTypeRecursive(context, navigationItemAsset.getResourceId(), "V3Flashcard");
                    break;
                case "topic_categories":
                    // Fall through.
                case "topics":
                    categoryAssets = loadAssetCategoriesForCategoryTypeRecursive(context, navigationItemAsset.getResourceId(), "Topic");
                    break;
                case "attachment_categories":
                    // Fall through.
                case "attachments":
                    categoryAssets = loadAssetCategoriesForCategoryTypeRecursive(context, navigationItemAsset.getResourceId(), "Attachment");
                    break;
                case "quiz_categories":
                    // Fall through.
                case "quizzes":
                    // Fall through.
                case "scenario_categories":
                    categoryAssets = loadAssetCategoriesForCategoryTypeRecursive(context, navigationItemAsset.getResourceId());
                    break;
                case "navigation_group":
                    // The navigation group contains one or more navigation items, each with its own counts, so collect those.
                    ArrayList<NavigationItemAsset> navigationItemAssets = loadNavigationItemsByGroupIdWithOwnership(context, navigationItemAsset.getResourceId(), null);
                    for (NavigationItemAsset itemAsset : navigationItemAssets) {
                        setNavItemCounts(context, itemAsset);
                        purchasedAssetsCount += itemAsset.getPurchasedAssetsCount();
                        totalAssetsCount += itemAsset.getTotalAssetsCount();
                    }
                    break;
                default:
                    break;
            }

            // Counts only apply to category-based destinations; a navigation group has already
            // summed its children above and leaves categoryAssets null.
            if (categoryAssets != null) {
                boolean isPurchaseOrderFree = navigationItemAsset.isPurchaseOrderFree(context);
                boolean isPurchaseOrderPremiumPurchased = navigationItemAsset.isPurchaseOrderPremiumPurchased();

                // When the nav item itself is locked, every category counts toward the total but
                // none toward purchased, even if a category is free on its own.
                if (isPurchaseOrderFree || isPurchaseOrderPremiumPurchased) {
                    // If this is a free asset or a premium purchased asset then add all the children
                    //  as purchased as well as counting them.
                    for (CategoryAsset categoryAsset : categoryAssets) {
                        // Also check if they are free. Just in case the assets were associated to
                        // a premium and a free so the categories show before you even purchase it.
                        isPurchaseOrderFree = categoryAsset.isPurchaseOrderFree(context);
                        isPurchaseOrderPremiumPurchased = categoryAsset.isPurchaseOrderPremiumPurchased();
                        if (isPurchaseOrderFree || isPurchaseOrderPremiumPurchased) {
                            purchasedAssetsCount += 1;
                        }
                        totalAssetsCount += 1;
                    }
                } else {
                    totalAssetsCount += categoryAssets.size();
                }
            }

            // Counts are set whenever a destination exists, so unknown destinations end with 0 of
            // 0 rather than keeping older values.
            navigationItemAsset.setAssetCounts(purchasedAssetsCount, totalAssetsCount);
        }
    }

    /**
     * Sets the card's total from the item count of its category type id. Unknown destinations
     * leave the total as it was.
     */
    private static void setupCardConfigCategoryTypeItems(@NonNull Context context, @NonNull CardAsset cardAsset) {
        CardConfig cardConfig = cardAsset.getCardConfig();
        if (cardConfig != null && cardConfig.navigation_destination != null) {
            Debug.v("cardConfig.navigation_destination: %s", cardConfig.navigation_destination);

            switch (cardConfig.navigation_destination) {
                case "flashcard_categories":
                    // Fall through.
                case "terminology":
                    // Fall through.
                case "flashcards":
                    // Fall through.
                case "term_categories":
                    // Fall through.
                case "scenario":
                    // Fall through.
                case "scenario_categories":
                    cardAsset.setTotalItems(countFlashcardsForCategoryTypeId(context, cardAsset.getAssetId()));
                    break;
                case "topic_categories":
                    // Fall through.
                case "topics":
                    cardAsset.setTotalItems(countTopicsForCategoryTypeId(context, cardAsset.getAssetId()));
                    break;
                case "attachment_categories":
                    // Fall through.
                case "attachments":
                    cardAsset.setTotalItems(countSupportedAttachmentsForCategoryTypeId(context, cardAsset.getAssetId()));
                    break;
            }
        }
    }

    /**
     * Same as the category type version, but counts items in a single category id.
     */
    private static void setupCardConfigCategoryItems(@NonNull Context context, @NonNull CardAsset cardAsset) {
        Debug.v();

        CardConfig cardConfig = cardAsset.getCardConfig();
        if (cardConfig != null && cardConfig.navigation_destination != null) {
            Debug.v("cardConfig.navigation_destination: %s", cardConfig.navigation_destination);

            // Apply rate limits.
            RateLimitHelper.checkRateLimit(cardConfig.navigation_destination, new ArrayList<CategoryAsset>() {{
                add((CategoryAsset) cardAsset.getAsset());
            }});

            switch (cardConfig.navigation_destination) {
                case "flashcard_categories":
                    // Fall through.
                case "terminology":
                    // Fall through.
                case "flashcards":
                    // Fall through.
                case "term_categories":
                    // Fall through.
                case "scenario":
                    // Fall through.
                case "scenario_categories":
                    cardAsset.setTotalItems(countFlashcardsForCategoryId(context, cardAsset.getAssetId()));
                    break;
                case "topic_categories":
                    // Fall through.
                case "topics":
                    cardAsset.setTotalItems(countTopicsForCategoryId(context, cardAsset.getAssetId()));
                    break;
                case "attachment_categories":
                    // Fall through.
                case "attachments":
                    cardAsset.setTotalItems(countSupportedAttachmentsForCategoryId(context, cardAsset.getAssetId()));
                    break;
            }
        }
    }

    private static void setupCardDisplayNames(@NonNull Context context, @NonNull CardAsset cardAsset, int assetTypeId) {
        Debug.v();

        // Display names from the category type are used first; the category destinations below
        // then override them, and any name still null falls back to item or items.
        CategoryTypeAsset categoryTypeAsset = loadCategoryType(context.getContentResolver(), assetTypeId);
        if (categoryTypeAsset != null) {
            cardAsset.setDisplayNameSingular(categoryTypeAsset.getDisplayNameSingular());
            cardAsset.setDisplayNamePlural(categoryTypeAsset.getDisplayNamePlural());
        }

        // The asset type may be reported as a Category even when no CategoryTypeAsset exists for the id.
        //  These destinations are all categories, so showing Categories is fine.
        if ("Category".equalsIgnoreCase(cardAsset.getAssetType()) ||
                "CategoryType".equalsIgnoreCase(cardAsset.getAssetType())) {
            CardConfig cardConfig = cardAsset.getCardConfig();
            if (cardConfig != null && cardConfig.navigation_destination != null) {
                switch (cardConfig.navigation_destination) {
                    case "flashcard_categories":
                        // Fall through.
                    case "term_categories":
                        // Fall through.
                    case "attachment_categories":
                        // Fall through.
                    case "topic_categories":
                        cardAsset.setDisplayNameSingular(context.getString(R.string.category));
                        cardAsset.setDisplayNamePlural(context.getString(R.string.categories));
                        break;
                }
            }
        }

        if (cardAsset.getDisplayNameSingular() == null) {
            cardAsset.setDisplayNameSingular(context.getString(R.string.item));
        }
        if (cardAsset.getDisplayNamePlural() == null) {
            cardAsset.setDisplayNamePlural(context.getString(R.string.items));
        }
    }

    /**
     * Create a new bookmark state, start the state task, then track event.
     * @return The new bookmark state.
     */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset, @Nullable BaseAsset sourceAsset, @Nullable CategoryAsset categoryAsset, boolean deleted) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s, sourceAsset: %s, categoryAsset: %s", bookmarkableAsset, contextAsset, sourceAsset, categoryAsset);

        // The state task is started before analytics are tracked, so the bookmark change is queued
        // even if tracking fails.
        BookmarkState state = createBookmarkState(bookmarkableAsset, contextAsset, deleted);
        AssetFactory.getInstance(context).startStateTask(state);

        HashMap<String, String> properties = new HashMap<>();

        if (sourceAsset != null) {
            properties.put(context.getString(R.string.property_source_type), sourceAsset.getType());
            properties.put(context.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
        }

        // Only attachments and topics supply a title; for any other asset type the title property
        // is stored as null.
        String bookmarkAssetTitle = null;
        if (bookmarkableAsset instanceof AttachmentAsset) {
            bookmarkAssetTitle = ((AttachmentAsset) bookmarkableAsset).getName();
        } else if (bookmarkableAsset instanceof TopicAsset) {
            bookmarkAssetTitle = ((TopicAsset) bookmarkableAsset).getTitle();
        }

        properties.put(context.getString(R.string.property_asset_id), String.valueOf(bookmarkableAsset.getId()));
        properties.put(context.getString(R.string.property_asset_type), bookmarkableAsset.getType());
        properties.put(context.getString(R.string.property_asset_title), bookmarkAssetTitle);

        if (categoryAsset != null) {
            properties.put(context.getString(R.string.property_category_id), String.valueOf(categoryAsset.getId()));
            properties.put(context.getString(R.string.property_category_name), categoryAsset.getName());
        }

        Analytics.trackEvent(context, deleted ? context.getString(R.string.event_removed_bookmark) :
                context.getString(R.string.event_bookmarked_asset), properties);

        return state;
    }

    /**
     * Update the category state of the passed in category, resetting it first if it doesn't exist yet.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset,
                                           @Nullable Integer category_status_id, @Nullable Integer number,
                                           @Nullable Integer longest_streak) {

        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", category_status_id, number, longest_streak);

        // The category state is loaded from the database rather than read from the asset; only
        // when no row exists is it reset and then taken from the asset.
        CategoryState categoryState = loadCategoryState(context, categoryAsset.getId());
        if (categoryState == null) {
            resetCategoryState(context, categoryAsset, true);
            categoryState = categoryAsset.getCategoryState();
        }

        updateCategoryState(context, categoryState, category_status_id, number, longest_streak);
    }

    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
                                            @Nullable Integer flashcard_status_id, @Nullable Boolean correct,
                                            @Nullable int[] answer_ids, @Nullable String raw_data_entry, @Nullable Integer time_in_seconds) {

        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, time_in_seconds: %d", flashcard_status_id, correct, Arrays.toString(answer_ids), raw_data_entry, time_in_seconds);

        // A missing state is reset and created first, so the null checks below always have a state
        // to write into.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }

        // Modify only the fields that should be modified.
        if (flashcard_status_id != null) {
            flashcardState.setFlashcardStatusId(flashcard_status_id);
        }
        if (correct != null) {
            flashcardState.setCorrect(correct);
        }
        if (answer_ids != null) {
            flashcardState.setAnswerIds(answer_ids);
        }
        if (raw_data_entry != null) {
            flashcardState.setRawAnswerData(raw_data_entry);
        }
        if (time_in_seconds != null) {
            flashcardState.setTimeInSeconds(time_in_seconds);
        }

        // If there is a secondary category to associate too then create and start a new task for
        // that.
        if (flashcardAsset.getSecondaryCategoryId() != 0) {
            // The secondary category gets its own copy with status 0, so the status update only
            // lands on the primary category's state; the copy is queued before the primary state.
            FlashcardState copy = new FlashcardState(flashcardState);
            copy.setCategoryId(flashcardAsset.getSecondaryCategoryId());
            copy.setFlashcardStatusId(0);
            AssetFactory.getInstance(context).startStateTask(copy);
        }

        // Make sure to use the current category id.
        AssetFactory.getInstance(context).startStateTask(flashcardState);
    }

    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable highlightableAsset, boolean deleted) {
        // Assets whose class has no AssetType annotation are ignored: no state is changed and no
        // task starts.
        AssetType annotation = highlightableAsset.getClass().getAnnotation(AssetType.class);
        if (annotation != null) {
            highlightState.setResourceId(highlightableAsset.getId());
            highlightState.setResourceType(annotation.type());
            highlightState.setDeleted(deleted);
            // The creation time is stamped on every call, including deletions.
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            AssetFactory.getInstance(context).startStateTask(highlightState);
        }
    }

    /**
     * Create a new user state with the passed in longest streak and start the state task. No
     * reference to the state is kept.
     */
    public static void updateUserState(@NonNull Context context, int longest_streak) {
        Debug.v("longest_streak: %d", longest_streak);

        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longest_streak);

        AssetFactory.getInstance(context).startStateTask(userState);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean joinCategoryIds, boolean joinAttachmentIds) {
        // Purchase orders are limited to children of the free purchase order when one exists;
        // otherwise the parent filter is left out.
        PurchaseOrderAsset parentPurchaseOrderAsset = loadPurchaseOrderFree(contentResolver);
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (parentPurchaseOrderAsset != null) {
            selection.append("parent_id");
            // Each clause ends with " AND " only when another clause always follows; the type
            // clause is always last.
            selection.append("=? AND ");
            selectionArgs.add(String.valueOf(parentPurchaseOrderAsset.getId()));
        }
        selection.append("show_on_mobile");
        selection.append("=? AND ");
        selectionArgs.add(String.valueOf((short) 1));
        if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            selection.append("purchase_order_types");
            selection.append(".");
            selection.append("name");
            selection.append("=?");
            selectionArgs.add(purchaseOrderTypeName);
        } else {
            // We only want supported purchase order types at this point.
            selection.append("(");
            selection.append(createSupportedPurchaseOrderTypesSelection());
            selection.append(")");
            selectionArgs.addAll(Arrays.asList(PurchaseOrderTypeAsset.getSupportedPurchaseOrderTypes()));
        }
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION,
                null, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]),
                "sort_order ASC");
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // Category and attachment ids are loaded with one extra query per purchase order,
                // only when asked for.
                if (joinCategoryIds) {
                    purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrderAsset.getId()));
                }
                if (joinAttachmentIds) {
                    purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrderAsset.getId()));
                }
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }
        return purchaseOrderAssets;
    }

    @VisibleForTesting
    public static void loadAnswerIds(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull FlashcardState flashcardState) {
        Uri uri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        // With a user, the query is scoped to that user's id through the override; without one,
        // the plain state URI is used.
        Uri parentAnswerUri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri;

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = contentResolver.query(parentAnswerUri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // The array is sized to the row count, but rows without an answer_id column are
            // skipped, so trailing slots stay 0 in that case.
            int answerIds[] = new int[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("answer_id");
                if (columnIndex != -1) {
                    answerIds[i] = cursor.getInt(columnIndex);
                    i++;
                }
            }
            flashcardState.setAnswerIds(answerIds);
            cursor.close();
        }
    }

    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId, int userId) {
        Debug.v("userId: %d", userId);

        CatalogPageAsset catalogPageAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.CatalogPages.CONTENT_URI;
        String selection = "purchase_order_id" + "=? AND " +
                "purchase_enabled" + "=?";
        String selectionArgs[] = new String[] { String.valueOf(purchaseOrderId), "1" };
        // LIMIT is added to the sort order so that only the newest enabled catalog page, the one
        // with the highest id, is returned.
        String sortOrder = "id" + " DESC LIMIT 1";

        Cursor cursor = contentResolver.query(uri, CatalogPageAsset.getProjection(userId), selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                // Marquee assets are loaded only when a page is found; otherwise the result is
                // null.
                catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
            }
            cursor.close();
        }

        return catalogPageAsset;
    }
}
