package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Static loaders that read app assets and states through the ContentResolver. Every query closes
 * its cursor before returning, and a null cursor is treated as "no rows": single-row loaders then
 * return null or their default, and list loaders return an empty list.
 */
public class AssetHelper {

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean includeExpired,
            boolean includePurchaseReceipt, boolean joinCategoryIds, boolean joinNavigationItemIds, boolean joinAttachmentIds) {
        Debug.v();
        // A null second argument is passed through to the overload.
        return loadPurchaseOrdersOwned(contentResolver, null, purchaseOrderTypeName, includeExpired, includePurchaseReceipt, joinCategoryIds, joinNavigationItemIds, joinAttachmentIds);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver,
            @NonNull String ownedTypeName) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<PurchaseOrderAsset>();

        // Add highest owned PO.
        PurchaseOrderAsset highestOwnedPo = loadPurchaseOrderHighestOwned(contentResolver, null, ownedTypeName);
        Debug.v("highestOwnedPo: %s", highestOwnedPo);
        // With no owned purchase order the result is empty, and available ones are not loaded
        // either. When one is owned, it is always at index 0.
        if (highestOwnedPo != null) {
            purchaseOrderAssets.add(highestOwnedPo);

            // Add all available POs.
            ArrayList<PurchaseOrderAsset> availablePos = loadPurchaseOrdersAvailable(contentResolver, null, ownedTypeName, highestOwnedPo, false, false);
            purchaseOrderAssets.addAll(availablePos);
        }

        return purchaseOrderAssets;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceipt(@NonNull Context context, int purchaseOrderId) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        String selection = "purchase_order_id=?";
        String[] selectionArgs = { String.valueOf(purchaseOrderId) };
        // The newest receipt by mobile creation time wins. LIMIT is added to the sort order
        // because query() has no separate limit argument.
        String sortOrder = "purchase_receipts.mobile_created_at DESC LIMIT 1";

        PurchaseReceiptAsset purchaseReceiptAsset = null;
        Cursor cursor = contentResolver.query(uri, PurchaseReceiptAsset.PROJECTION, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceiptAsset;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptActive(@NonNull Context context, int purchaseOrderId) {
        ContentResolver contentResolver = context.getContentResolver();

        // The active-receipt filter is carried in the URI, so no selection is passed here.
        Uri uri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptActiveUri(String.valueOf(purchaseOrderId));
        String sortOrder = "purchase_receipts.mobile_created_at DESC LIMIT 1";

        PurchaseReceiptAsset purchaseReceiptAsset = null;
        Cursor cursor = contentResolver.query(uri, PurchaseReceiptAsset.PROJECTION, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceiptAsset;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context,
            int purchaseOrderParentId, boolean isFree) {
        return loadPurchaseReceiptCatalog(context, null, purchaseOrderParentId, isFree);
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptSubscriptionPlan(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER;
        String projection[] = PurchaseReceiptAsset.PROJECTION;
        String selection = "purchase_orders.show_on_mobile=? AND " +
                "purchase_orders.is_free=? AND " +
                "purchase_order_types.name=?";
        // These positional arguments must keep the same order as the three placeholders above.
        // They are shown on mobile, not free, and of the type named "Subscription".
        String selectionArgs[] = { "1", "0", "Subscription" };
        // Take the one that expires the furthest in the future.
        String sortOrder =
                "CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END DESC, " +
                        "CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC, " +
                        "purchase_receipts.expires_at DESC " +
                        "LIMIT 1";

        PurchaseReceiptAsset purchaseReceiptAsset = null;
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceiptAsset;
    }

    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset, boolean isNonSyncedOnly) {
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = new ArrayList<PurchaseReceiptAsset>();

        // Set selection.
        String selection = null;
        String[] selectionArgs = null;
        // When the flag is false there is no filter, so synced and unsynced rows are both
        // returned.
        if (isNonSyncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[] { "0" };
        }

        // Build override uri for loading 'user' purchaseReceiptAssets, not active 'user' purchaseReceiptAssets.
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseReceipts.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseReceiptAssets.add(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }

        return purchaseReceiptAssets;
    }

    /**
     * Returns the FlashcardAsset for the date supplied.
     *
     * @param date - The date to fetch the question of the day for, null
     *             returns the question for the current date.
     * @return FlashcardAsset for the supplied date, or null if none is found or the
     *         date is not the current date and the active user is not paid.
     */
    @Nullable
    public static FlashcardAsset loadQuestionOfTheDay(@NonNull Context context, @Nullable String date) {
        // This string is built in the same format as the stored date column, so the equals check
        // below and the "date=?" match depend on the two formats agreeing.
        String currentDateString = Utils.formatCalendarAsISO8601(Utils.getQuestionOfTheDayCalendar(true), true, true);
        boolean isActiveUserPaid = false;
        // Check if request date is for current day, if not, then check if the user is paid or not.
        if (date != null) {
            int userId = UserHelper.getActiveUser(context);
            UserAsset activeUser = AssetHelper.loadUser(context, userId);
            if (activeUser != null) {
                isActiveUserPaid = activeUser.isPaid();
            }
            // A date other than today is returned only to a paid active user. If the active user
            // can't be loaded, the user counts as unpaid, so only today's question is returned.
            if (!date.equals(currentDateString) && !isActiveUserPaid) {
                return null;
            }
        } else {
            // The current date is used without loading the user, because today's question needs no
            // paid check.
            date = currentDateString;
        }
        String[] selectionArgs = { date };
        FlashcardAsset asset = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS,
                QuestionOfTheDayAsset.PROJECTION_FLASHCARD,
                "date=?",
                selectionArgs, "question_of_the_days.id DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new FlashcardAsset(cursor);
            }
            cursor.close();
        }

        return asset;
    }

    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver,
            @NonNull Calendar date, @Nullable UserAsset userAsset) {
        Debug.v("Calendar date: %s", date.getTime().toString());

        QuestionsAnsweredCountState asset = null;

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            // Without a user, the provider's default user scope applies. With a user, the query
            // overrides it to that user's id.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                null, // projection
                "date=?",
                new String[] { QuestionsAnsweredCountState.getFormattedDate(date) }, null); // sortOrder

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver contentResolver,
            @Nullable UserAsset userAsset) {
        HashMap<String, Integer> questionCountsMap = new HashMap<String, Integer>();

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int dateIndex = cursor.getColumnIndex("date");
                int countIndex = cursor.getColumnIndex("count");
                // If either column is missing, the row is skipped. A repeated date overwrites the
                // earlier count in the map.
                if (dateIndex != -1 && countIndex != -1) {
                    questionCountsMap.put(cursor.getString(dateIndex), cursor.getInt(countIndex));
                }
            }
            cursor.close();
        }

        return questionCountsMap;
    }

    public static ArrayList<FlashcardAsset> loadQuizGroupingFlashcards(@NonNull Context context, int groupingId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeQuizGroupingFlashcardUri(String.valueOf(groupingId));
        // Flashcards come back in association order, so first and last in the caller mean by
        // sort_order.
        String sortOrder = "asset_associations.sort_order";

        // Get Cursor.
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_QUIZ_GROUPINGS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardAssets.add(new FlashcardAsset(cursor));
            }

            // Close Cursor.
            cursor.close();
        }

        return flashcardAssets;
    }

    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context, @NonNull QuizGroupingAsset quizGroupingAsset) {
        // Load flashcards.
        ArrayList<FlashcardAsset> flashcardAssets = loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());

        // Determine state from whether the first and last flashcards have been answered.
        if (flashcardAssets.size() > 0) {
            FlashcardAsset firstFlashcardAsset = flashcardAssets.get(0);
            FlashcardAsset lastFlashcardAsset = flashcardAssets.get(flashcardAssets.size() - 1);
            // The last card is tested first, so an answered last card gives state 4 even when the
            // first card is unanswered. State 2 means only the first card is answered, and state 1
            // means neither is. With no flashcards the state is left as it was.
            if (lastFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(4);
            } else if (firstFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(2);
            } else {
                quizGroupingAsset.setState(1);
            }
        }

        // The cards are appended to the grouping's existing list rather than replacing it, so
        // calling this twice on the same grouping duplicates them.
        quizGroupingAsset.getFlashcardAssets().addAll(flashcardAssets);
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver, @NonNull CategoryTypeAsset categoryTypeAsset) {
        ArrayList<CategoryAsset> categories = new ArrayList<CategoryAsset>();

        Uri uri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }

        return categories;
    }

    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver,
            @NonNull Rateable rateable, String ratingType) {
        // The default state comes from the rateable's own fields, so a missing row still yields a
        // RatingState and never null.
        RatingState ratingState = new RatingState(rateable.getId(), rateable.getRateableType(), ratingType);
        String selection = "rateable_id=? AND " +
                "rateable_type=? AND " +
                "rating_type=?";
        String selectionArgs[] = {
            String.valueOf(rateable.getId()),
            rateable.getRateableType(),
            ratingType
        };

        Cursor cursor = contentResolver.query(DatabaseContract.RatingStates.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ratingState = new RatingState(cursor);
            }
            cursor.close();
        }

        return ratingState;
    }

    @NonNull
    public static ArrayList<RatingState> loadRatingStates(@NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset, boolean isNonSyncedOnly) {
        ArrayList<RatingState> ratingStateAssets = new ArrayList<RatingState>();

        // Set selection.
        String selection = null;
        String[] selectionArgs = null;
        if (isNonSyncedOnly) {
            selection = "rating_states.synced=?";
            selectionArgs = new String[] { "0" };
        }

        Uri uri = DatabaseContract.RatingStates.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ratingStateAssets.add(new RatingState(cursor));
            }
            cursor.close();
        }

        return ratingStateAssets;
    }

    public static ArrayList<TagAsset> loadSecondaryLibraryTagsWithAssets(@NonNull Context context, @Nullable TagAsset primaryTagAsset) {
        ArrayList<TagAsset> secondaryTagsWithAssets = new ArrayList<TagAsset>();
        if (primaryTagAsset != null) {
            Uri uri = DatabaseContract.LibraryTaggings.CONTENT_URI;
            String sortOrder = "sort_order";
            // "IS ?" is used instead of "= ?". Since the argument is always a number string, the
            // two match the same rows here.
            String selection = "parent_id IS ?";
            String[] selectionArgs = { String.valueOf(primaryTagAsset.getLibraryTaggingAsset().getId()) };
            Cursor cursor = context.getContentResolver().query(uri, TagAsset.PROJECTION, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TagAsset secondaryTagAsset = new TagAsset(cursor);
                    // Each secondary tag makes its own taggables query with a limit of 12. Tags
                    // whose total count is zero are dropped, so the result contains only tags that
                    // have assets.
                    secondaryTagAsset.setTaggables(loadLibraryTaggableAssets(context, primaryTagAsset, secondaryTagAsset, 12));
                    if (secondaryTagAsset.getTotalAssetCount() > 0) {
                        secondaryTagsWithAssets.add(secondaryTagAsset);
                    }
                }
                cursor.close();
            }
        }
        return secondaryTagsWithAssets;
    }

    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver contentResolver, int moduleSectionId) {
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<AssetAssociation>();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(String.valueOf(moduleSectionId));
        String[] projection = AssetAssociation.PROJECTION_ASSETS_WITH_STATES;
        String sortOrder = "asset_associations.sort_order";
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                // V3Flashcard rows are skipped entirely, because continue moves to the next cursor
                // row. Grouping rows are rebuilt as GroupingAssetAssociation from the same cursor
                // row, and their children are limited to V3Flashcard and Topic. Any other type is
                // added as a plain AssetAssociation.
                switch (assetAssociation.getAssetBType()) {
                    case "V3Flashcard":
                        // Flashcards are left out.
                        continue;
                    case "Grouping":
                        assetAssociation = new GroupingAssetAssociation(cursor);
                        GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                        groupingAssetAssociation.setGroupingAssetAssociations(
                                loadGroupingAssetAssociations(contentResolver, groupingAssetAssociation.getAssetBId(),
                                        "V3Flashcard", "Topic"));
                        break;
                }
                assetAssociations.add(assetAssociation);
            }
            cursor.close();
        }

        return assetAssociations;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull ArrayList<Integer> categoryIds) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>();

        for (int categoryId : categoryIds) {
            Uri uri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(categoryId));
            // The projection is rebuilt on every pass through the loop. It depends only on the
            // context, so it is the same each time.
            String[] projection = AttachmentAsset.getProjectionWithStateAndCategory(context);
            String sortOrder = "product_associations.sort_order, " +
                    "attachments.name COLLATE NOCASE";
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                    // Add only supported content types.
                    if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                        // Add category, used to determine if media asset is accessible.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
                            sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryId));
                            sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category));
                        }
                        attachmentAssets.add(attachmentAsset);
                    }
                }
                cursor.close();
            }
        }

        return attachmentAssets;
    }

    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver contentResolver, Class<? extends Syncable> clazz) {
        // This default, made from the class's simple name, is returned when no history row exists.
        // Callers therefore always get an item.
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(clazz.getSimpleName());

        String selection = "asset_uri=?";
        // The lookup key is the class's simple name, so two Syncable classes that share a simple
        // name would read the same row.
        String selectionArgs[] = { clazz.getSimpleName() };
        Cursor cursor = contentResolver.query(DatabaseContract.SyncHistory.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncHistoryItem = new SyncHistoryItem(cursor);
            }
            cursor.close();
        }

        return syncHistoryItem;
    }

    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver, ArrayList<Class<? extends Syncable>> classes) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<SyncHistoryItem>();
        for (Class<? extends Syncable> clazz : classes) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(contentResolver, clazz);
            // Priority items are inserted at index 0, so among priority items the last class in
            // the input comes first. Non-priority items keep their input order after them.
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }

        return syncHistoryItems;
    }

    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, int todoListId) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.TodoLists.CONTENT_URI;
        String[] projection = TodoListAsset.PROJECTION;
        String selection = "id=?";
        String[] selectionArgs = { String.valueOf(todoListId) };

        TodoListAsset todoListAsset = null;
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                todoListAsset = new TodoListAsset(cursor);
            }
            cursor.close();
        }

        return todoListAsset;
    }

    public static ArrayList<TodoListItemAsset> loadTodoListItemAssets(@NonNull Context context, int todoListId, boolean isInitialExperience) {
        ArrayList<TodoListItemAsset> todoListItemAssets = new ArrayList<TodoListItemAsset>();

        // Build URI to narrow query to specific todo list.
        Uri uri = null;
        if (isInitialExperience) {
            uri = DatabaseContract.TodoListItems.buildTodoListItemsInitialExperienceUri(todoListId);
        } else {
            uri = DatabaseContract.TodoListItems.buildTodoListItemsUri(todoListId);
        }

        // Load from database.
        Cursor cursor = context.getContentResolver().query(uri, TodoListItemAsset.PROJECTION, null, null,
                isInitialExperience ? "sort_order" : "probability DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemAssets.add(new TodoListItemAsset(cursor));
            }
            cursor.close();
        }

        return todoListItemAssets;
    }

    @NonNull
    public static ArrayList<TodoListItemState> loadTodoListItemStates(@NonNull Context context,
            @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<TodoListItemState>();

        // Set selection.
        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            selection = "todo_list_item_states.synced=?";
            selectionArgs = new String[] { "0" };
        }

        // Build override uri to specific user.
        Uri uri = DatabaseContract.TodoListItemStates.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));

        // Load from database.
        Cursor cursor = context.getContentResolver().query(uri, TodoListItemState.PROJECTION, selection, selectionArgs,
                BaseColumns._ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemStates.add(new TodoListItemState(cursor));
            }
            cursor.close();
        }

        return todoListItemStates;
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId));
        String[] projection = TopicAsset.getProjectionWithState(context);

        TopicAsset topicAsset = null;
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }
}
