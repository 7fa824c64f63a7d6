package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class AssetHelper {

    /*
     * Category
     */
    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull Context context, @Nullable UserAsset userAsset,
                                             int categoryId,
                                             boolean joinType,
                                             boolean joinState) {
        Uri categoryUri;
        Cursor cursor;
        CategoryAsset asset = null;

        categoryUri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
        // A null user means the provider's default user; a given user overrides it on every query
        // here and in the joins below.
        if (userAsset != null) {
            categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(categoryUri, CategoryAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new CategoryAsset(cursor);
            }
            cursor.close();
        }

        // Join
        if (asset != null) {

            // Category Type
            if (joinType) {
                CategoryTypeAsset typeAsset = null;

                categoryUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(asset.getCategoryTypeId()));
                if (userAsset != null) {
                    categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(userAsset.getId()));
                }
                cursor = context.getContentResolver().query(categoryUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        typeAsset = new CategoryTypeAsset(cursor);
                    }
                    cursor.close();
                }
                // Set even when no row is found, so a joined category can hold a null type.
                asset.setCategoryType(typeAsset);
            }

            // Category State
            if (joinState) {
                // Looked up by the requested id instead of the loaded row's id; both come from the
                // same category URI.
                asset.setCategoryState(loadCategoryState(context, userAsset, categoryId));
            }
        }
        return asset;
    }

    /*
     * Category State
     */
    @Nullable
    @VisibleForTesting
    public static CategoryState loadCategoryState(@NonNull Context context, @Nullable UserAsset userAsset,
                                                  int categoryId) {
        Uri categoryUri;
        Cursor cursor;
        CategoryState state = null;

        categoryUri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        if (userAsset != null) {
            categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(userAsset.getId()));
        }
        // Only the first row is read; a missing row gives null, unlike loadFlashcardState.
        cursor = context.getContentResolver().query(categoryUri, CategoryState.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = new CategoryState(cursor);
            }
            cursor.close();
        }
        return state;
    }

    /*
     * Dashboard Widgets
     */
    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context, int appDashboardId) {
        Debug.v("appDashboardId: %s", appDashboardId);

        Cursor cursor;
        ArrayList<DashboardWidgetAsset> asset = new ArrayList<>();

        Uri uri = DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS;
        // An id of 0 or less means no single dashboard, so widgets from every dashboard are
        // returned.
        if (appDashboardId > 0) {
            uri = DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId));
        }
        cursor = context.getContentResolver().query(uri, DashboardWidgetAsset.PROJECTION, null, null, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset widget = new DashboardWidgetAsset(cursor);
                // Catalog widgets are dropped while no catalog purchase data is loaded, so the
                // list may be shorter than the dashboard's stored widgets.
                if ("catalog".equalsIgnoreCase(widget.getWidgetType()) &&
                        PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset == null) {
                    continue;
                }
                asset.add(widget);
            }
            cursor.close();
        }
        return asset;
    }

    /*
     * Flashcards
     */
    @Nullable
    @VisibleForTesting
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId,
                                               int categoryId,
                                               boolean joinState,
                                               boolean joinAssetTray,
                                               boolean isCategoryIndifferentFlashcard,
                                               boolean isNoCategoryFlashcard) {
        // Wraps the ids in a bare asset so the overload loading by asset can be reused.
        FlashcardAsset flashcardAsset = new FlashcardAsset();
        flashcardAsset.setId(flashcardId);
        flashcardAsset.setCategoryId(categoryId);
        return loadFlashcard(context, userAsset, flashcardAsset, joinState, joinAssetTray, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
    }

    /**
     * Note: This will return a *new* flashcard state if one doesn't exist while others return null.
     */
    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset,
                                                    int flashcardId, int categoryId) {
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);

        Uri flashcardStateUri;
        Cursor cursor;
        // These defaults, an unanswered status with the given ids, are returned when no row is
        // stored, so callers never get null.
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcardId);
        state.setCategoryId(categoryId);
        state.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);

        flashcardStateUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        if (userAsset != null) {
            flashcardStateUri = DatabaseContractHelper.addOverrideUserId(flashcardStateUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(flashcardStateUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = new FlashcardState(cursor);
            }
            cursor.close();
        }
        // Answer ids are attached to both stored and new default states.
        loadAnswerIds(context.getContentResolver(), userAsset, state);
        return state;
    }

    /*
     * Purchase Order
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver,
                                                           @Nullable UserAsset userAsset) {
        Debug.v();

        Uri purchaseOrderUri;
        Cursor cursor;
        PurchaseOrderAsset asset = null;

        String selection = "purchase_orders.is_free=?";
        String[] selectionArgs = new String[]{"1"};

        purchaseOrderUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION;
        if (userAsset != null) {
            purchaseOrderUri = DatabaseContractHelper.addOverrideUserId(purchaseOrderUri, String.valueOf(userAsset.getId()));
        }
        cursor = contentResolver.query(purchaseOrderUri, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, selection, selectionArgs, null);
        if (cursor != null) {
            // Only the first matching free order is returned; its receipt columns come from the
            // same joined row.
            if (cursor.moveToFirst()) {
                asset = new PurchaseOrderAsset(cursor);
                asset.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }
        return asset;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver,
                                                                        @Nullable UserAsset userAsset,
                                                                        @Nullable String purchaseOrderTypeName,
                                                                        boolean includeExpired,
                                                                        boolean includePurchaseReceipt,
                                                                        boolean joinCategoryIds,
                                                                        boolean joinNavigationItemIds,
                                                                        boolean joinAttachmentIds) {
        Debug.v();

        Uri purchaseOrderUri;
        Cursor cursor;
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();

        String selection;
        String[] selectionArgs;
        // A null or empty type name means any supported type. The selection builder and the
        // argument array must stay the same length and order.
        if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[]{purchaseOrderTypeName};
        } else {
            // No type given, so match any supported purchase order type
            selection = createSupportedPurchaseOrderTypesSelection();
            selectionArgs = PurchaseOrderTypeAsset.getSupportedPurchaseOrderTypes();
        }

        purchaseOrderUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED;
        if (includeExpired) {
            purchaseOrderUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        }
        if (userAsset != null) {
            purchaseOrderUri = DatabaseContractHelper.addOverrideUserId(purchaseOrderUri, String.valueOf(userAsset.getId()));
        }
        // Each join below runs another query for every row, so turning them all on costs up to
        // three extra queries per order.
        cursor = contentResolver.query(purchaseOrderUri, null, selection, selectionArgs, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset asset = new PurchaseOrderAsset(cursor);
                if (includePurchaseReceipt) {
                    asset.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
                }
                if (joinCategoryIds) {
                    asset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, asset.getId()));
                }
                if (joinNavigationItemIds) {
                    asset.setNavigationItemIds(loadPurchaseOrderNavigationItemIds(contentResolver, asset.getId()));
                }
                if (joinAttachmentIds) {
                    asset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, asset.getId()));
                }
                purchaseOrders.add(asset);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    /*
     * Purchase Receipt
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context,
                                                                  @Nullable UserAsset userAsset,
                                                                  int purchaseOrderParentId,
                                                                  boolean isFree) {
        Uri purchaseReceiptUri;
        Cursor cursor;
        PurchaseReceiptAsset asset = null;

        String selection = "purchase_orders.show_on_mobile=? AND " +
                "purchase_orders.is_free=? AND (" +
                "purchase_order_types.name=? OR " +
                "purchase_order_types.name=?) AND " +
                "purchase_orders.parent_id=? AND " +
                "purchase_receipts._id IS NOT NULL";
        // The argument order must match the placeholders: shown on mobile, free flag, the two type
        // names, and then the parent id.
        String[] selectionArgs = new String[]{"1", isFree ? "1" : "0", "Add On", "Extension", String.valueOf(purchaseOrderParentId)};
        // Rows with expires_at NULL or 0 are treated as never expiring: each CASE gives them
        // Long.MAX_VALUE, so they sort ahead of every dated receipt. After that the latest expiry
        // wins. The trailing LIMIT 1 rides on the sort clause and keeps just that single row.
        String sortOrder = "CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END DESC," + " CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC," + " purchase_receipts.expires_at DESC LIMIT 1";

        purchaseReceiptUri = DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER;
        if (userAsset != null) {
            purchaseReceiptUri = DatabaseContractHelper.addOverrideUserId(purchaseReceiptUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(purchaseReceiptUri, PurchaseReceiptAsset.PROJECTION, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new PurchaseReceiptAsset(cursor);
                // The free flag is copied from the query filter, not read from the row.
                asset.setFree(isFree);
            }
            cursor.close();
        }
        return asset;
    }

    /*
     * User Profile State Entry
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context,
                                                                               @Nullable UserAsset userAsset,
                                                                               boolean nonSyncedOnly) {
        Cursor cursor;
        ArrayList<UserProfileStateEntry> entries = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            // Only rows with synced = 0 count as pending; leaving the selection null returns every
            // entry.
            selection = "user_profile_states.synced=?";
            selectionArgs = new String[]{"0",};
        }

        Uri userProfileStateEntryUri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        if (userAsset != null) {
            userProfileStateEntryUri = DatabaseContractHelper.addOverrideUserId(userProfileStateEntryUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(userProfileStateEntryUri, UserProfileStateEntry.PROJECTION, selection, selectionArgs, "user_profile_configuration.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(new UserProfileStateEntry(cursor));
            }
            cursor.close();
        }
        return entries;
    }

    /*
     * User Quizzes
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, @Nullable UserAsset userAsset,
                                                                     boolean joinProductIds) {
        Uri userQuizUri;
        Cursor cursor;
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<>();

        userQuizUri = DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI;
        if (userAsset != null) {
            userQuizUri = DatabaseContractHelper.addOverrideUserId(userQuizUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(userQuizUri, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE, null, null, "user_quizzes.quiz_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

                if (joinProductIds) {
                    // Runs one extra query per quiz when product ids are joined.
                    userQuizAsset.setProductAssociationIds(loadUserQuizProductAssociationIds(context.getContentResolver(), userQuizAsset.getQuizId()));
                }
                userQuizzes.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizzes;
    }

    /*
     * State
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull T state) {
        Debug.v(state);
        // These types need no merge rule: their values are inserted as given at their own URI, and
        // the provider decides how a repeat insert is handled.
        if (state instanceof UserState ||
                state instanceof PurchaseReceiptAsset ||
                state instanceof BookmarkState ||
                state instanceof HighlightState ||
                state instanceof NoteState ||
                state instanceof TopicState ||
                state instanceof AssetAssociationState ||
                state instanceof AttachmentState ||
                state instanceof RatingState ||
                state instanceof ChecklistState ||
                state instanceof QuestionsAnsweredCountState ||
                state instanceof UserProfileStateEntry ||
                state instanceof PossibilityOfPassingState ||
                state instanceof TodoListItemState) {

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            contentResolver.insert(uri, state.getContentValues());
        } else if (state instanceof CategoryState) {

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            contentResolver.insert(uri, state.getContentValues());
        } else if (state instanceof FlashcardState) {

            ContentResolver contentResolver;
            Uri uri;
            FlashcardState flashcardStateLocal;
            long createdAt;
            boolean stateUpdated;
            boolean stateReset;

            contentResolver = context.getContentResolver();
            uri = state.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            flashcardStateLocal = ((FlashcardState) state);

            // Check if the given state is newer than local
            flashcardStateLocal = loadFlashcardState(context, userAsset, flashcardStateLocal.getFlashcardId(), flashcardStateLocal.getCategoryId());
            createdAt = state.getMobileCreatedAt();
            // A state with no mobile-created time (0 or less) never counts as newer. Ties win:
            // equal timestamps still overwrite, so re-saving the same state rewrites it. The local
            // state comes from loadFlashcardState, which never returns null, so a card with no
            // stored row compares against its defaults.
            stateUpdated = (createdAt > 0) && (state.getMobileCreatedAt() >= flashcardStateLocal.getMobileCreatedAt());
            // A reset wins only when it is at least as recent as the local reset and later than
            // the state's own creation time. For example lastResetAt 200 over a local 150 and
            // created 100 resets; created 250 does not, and the update rule alone decides.
            stateReset = (((FlashcardState) state).getLastResetAt() >= flashcardStateLocal.getLastResetAt()) && (((FlashcardState) state).getLastResetAt() > state.getMobileCreatedAt());

            Debug.v("updated: %b, reset: %b", stateUpdated, stateReset);

            // Overwrite if newer or a request to reset
            if (stateUpdated ||
                    stateReset) {
                Debug.v("Updating state");

                // Keep local status if none given
                if (((FlashcardState) state).getFlashcardStatusId() == 0) {
                    ((FlashcardState) state).setFlashcardStatusId(flashcardStateLocal.getFlashcardStatusId());
                }

                // Save flashcard state
                String flashcardStateId;
                Uri flashcardStateUri;
                ArrayList<ContentProviderOperation> operations;

                // The answer rows below link to the id taken from the URI returned by this insert,
                // so the state row must be written first.
                flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(contentResolver.insert(uri, state.getContentValues()));
                flashcardStateUri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                if (userAsset != null) {
                    flashcardStateUri = DatabaseContractHelper.addOverrideUserId(flashcardStateUri, String.valueOf(userAsset.getId()));
                }

                // Save all answers to flashcard state
                operations = new ArrayList<>();
                // Answers are only inserted here, never deleted first, so a state's answer set is
                // added to, not replaced, by this batch.
                for (int answerId : ((FlashcardState) state).getAnswerIds()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("flashcard_state_id", flashcardStateId);
                    contentValues.put("answer_id", answerId);
                    operations.add(ContentProviderOperation.newInsert(flashcardStateUri)
                            .withValues(contentValues)
                            .build());
                }
                // A failed batch is only printed; the state row written above stays, and widgets
                // are still asked to update.
                try {
                    contentResolver.applyBatch("com.qualadex.hesi.provider.DatabaseProvider", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Update any app widget instances
                AppWidgetResumeHelper.requestUpdate(context);
            }
        } else if (state instanceof UserQuizAsset) {

            ContentResolver contentResolver;
            ArrayList<ContentProviderOperation> operations;
            UserQuizAsset userQuizState;
            Uri uri;

            contentResolver = context.getContentResolver();
            userQuizState = ((UserQuizAsset) state);
            Debug.v("userQuizState: %s", userQuizState);
            operations = new ArrayList<>();

            // Add user quiz
            uri = userQuizState.getDatabaseUri();
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            // The quiz row and all its product links go in one batch, so they are applied together
            // after every lookup below has finished.
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(userQuizState.getContentValues())
                    .build());

            // Save user quiz product associations if any are given
            uri = DatabaseContract.UserQuizzesProductAssociations.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            // Ids given by the caller take priority; a null or empty array falls back to deriving
            // one link per flashcard.
            if ((userQuizState.getProductAssociationIds() != null) &&
                    (userQuizState.getProductAssociationIds().length > 0)) {
                for (int productId : userQuizState.getProductAssociationIds()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_quiz_quiz_id", userQuizState.getQuizId());
                    contentValues.put("product_association_id", productId);
                    operations.add(ContentProviderOperation.newInsert(uri)
                            .withValues(contentValues)
                            .build());
                }
            } else {
                // Otherwise look up the top product association of each flashcard
                for (int flashcardId : userQuizState.getFlashcardIds()) {
                    // Picks the single most visible association for the card, with the highest id
                    // breaking ties. A card with no association, or no "id" column, adds no link.
                    String selection = "asset_id=? AND asset_type='V3Flashcard'";
                    String[] selectionArgs = new String[]{String.valueOf(flashcardId)};
                    String sortOrder = "visibility DESC, id DESC LIMIT 1";

                    int productId;
                    int productIdIndex;
                    Cursor cursor;

                    cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI, null, selection, selectionArgs, sortOrder);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            productIdIndex = cursor.getColumnIndex("id");
                            if (productIdIndex != -1) {
                                productId = cursor.getInt(productIdIndex);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_quiz_quiz_id", userQuizState.getQuizId());
                                contentValues.put("product_association_id", productId);
                                operations.add(ContentProviderOperation.newInsert(uri)
                                        .withValues(contentValues)
                                        .build());
                            }
                        }
                        cursor.close();
                    }
                }
            }
            // Failures are logged and swallowed, so callers get no sign that the quiz was not
            // saved.
            try {
                contentResolver.applyBatch("com.qualadex.hesi.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }
}
