package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A helper to load asset models, which are models that map to DB tables.
 */
public class AssetHelper {

    /**
     * Load the category to resume, based on the most recently created flashcard state.
     *
     * @param context The context.
     * @return        The category asset, or null if none.
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {

        CategoryAsset categoryAsset = null;

        // Query for the most recent category.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.RESUME,
                CategoryAsset.getProjectionResume(context),
                null, null,
                "flashcard_states.mobile_created_at DESC LIMIT 1");
        if (cursor != null) {
            // Go to first result.
            if (cursor.moveToFirst()) {
                // Create object.
                categoryAsset = new CategoryAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return categoryAsset;
    }

    /**
     * Load a category state without an override user.
     *
     * @param context     The context.
     * @param categoryId  The category ID.
     * @return            The category state.
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull Context context, int categoryId) {

        // A null user means no override user ID is added to the query.
        return loadCategoryState(context, null, categoryId);
    }

    /**
     * Load all category states for the given user ID.
     *
     * @param contentResolver The content resolver
     * @param userAsset       The user asset.
     * @param nonSyncedOnly   Whether or not non-synced only or all categories are desired.
     * @return The array list of category states.
     */
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver,
                            @NonNull UserAsset userAsset, boolean nonSyncedOnly) {

        final ArrayList<CategoryState> list = new ArrayList<>();

        // Setup where.
        String where = null;
        String[] whereArgs = null;
        // Only unsynced rows are selected when nonSyncedOnly is set; otherwise where and whereArgs
        // stay null and every state for the user is returned.
        if (nonSyncedOnly) {
            where = "category_states.synced=?";
            whereArgs = new String[]{ "0" };
        }

        // Query for category states.
        final Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI,
                        String.valueOf(userAsset.getId())),
                null, where, whereArgs, null);
        if (cursor != null) {
            // Loop through all the states.
            while (cursor.moveToNext()) {
                list.add(new CategoryState(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load an array of subcategories of a category, including the category stats.
     *
     * @param context     The context.
     * @param categoryId  The category ID.
     * @return            The array list of categories.
     */
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull Context context,
                                                                              int categoryId) {

        ArrayList<CategoryAsset> categoryAssets = new ArrayList<CategoryAsset>();

        // Query for categories.
        final Cursor cursor =
                context.getContentResolver().query(DatabaseContract.Categories.buildCategoryStatsUri(
                        String.valueOf(categoryId)), null, null, null, null);
        if (cursor != null) {
            // Convert cursor result into objects.
            while (cursor.moveToNext()) {
                categoryAssets.add(new CategoryAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return categoryAssets;
    }

    /**
     * Load a category type model.
     *
     * @param contentResolver The content resolver
     * @param id              The database ID
     * @return                The category type asset
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver,
                                                     int id) {

        CategoryTypeAsset categoryTypeAsset = null;

        // Query for the category type.
        final Cursor cursor = contentResolver.query(
                DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(id)),
                null, null, null, null);
        if (cursor != null) {
            // Go to first result.
            if (cursor.moveToFirst()) {
                // Create object.
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }

            // Close cursor, if needed.
            cursor.close();
        }

        return categoryTypeAsset;
    }

    /**
     * Load category type models using navigation destination parameters.
     *
     * @param contentResolver           The content resolver
     * @param navigationDestinationsIn  The navigation destinations to match in the query
     * @return                          The category type assets
     */
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver,
                                                                 @NonNull String... navigationDestinationsIn) {

        // Variables.
        final ArrayList<CategoryTypeAsset> assets = new ArrayList<>();

        // Build "IN" DB selection with one placeholder per destination.
        final StringBuilder inSelection = new StringBuilder("navigation_items.navigation_destination IN(");
        // One selection argument per placeholder, kept at the same index as its '?', so the count
        // of '?' and of arguments always matches.
        final String[] selectionArgs = new String[navigationDestinationsIn.length];
        for (int i = 0; i < navigationDestinationsIn.length; i++) {
            inSelection.append('?').append(',');
            // String.valueOf turns a null destination into the text "null" rather than a null bind
            // argument, so a null element matches rows whose destination is literally "null".
            selectionArgs[i] = String.valueOf(navigationDestinationsIn[i]);
        }
        // Replaces the trailing comma after the last placeholder with the closing parenthesis, so
        // two destinations give "IN(?,?)". With no destinations the builder ends in "IN(" and the
        // replace overwrites its parenthesis, leaving "navigation_items.navigation_destination
        // IN)", which is not valid SQL; callers must pass at least one destination.
        inSelection.replace(inSelection.length() - 1, inSelection.length(), ")");

        // Query for category types.
        final Cursor cursor =
                contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
                        CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                        inSelection.toString(),
                        selectionArgs,
                        null);
        if (cursor != null) {
            // Iterate results and create objects.
            while (cursor.moveToNext()) {
                assets.add(new CategoryTypeAsset(cursor));
            }

            // Close cursor, if needed.
            cursor.close();
        }

        return assets;
    }

    /**
     * Load a checklist model.
     *
     * @param context     The context.
     * @param checklistId The database ID of the checklist to load.
     * @return            The checklist asset
     */
    public static ChecklistAsset loadChecklist(@NonNull Context context, int checklistId) {

        ChecklistAsset checklistAsset = null;

        // Define the query path.
        final Uri checklistUri =
                DatabaseContract.Checklists.buildChecklistClassificationUri(String.valueOf(checklistId));

        // Query for the checklist.
        final Cursor cursor = context.getContentResolver().query(checklistUri,
                ChecklistAsset.PROJECTION_WITH_STATE, null, null, null);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Convert cursor result into an object.
                checklistAsset = new ChecklistAsset(cursor);

                // Load checklist items.
                loadChecklistItemsAndState(context, checklistAsset);
            }

            // Close the cursor.
            cursor.close();
        }

        return checklistAsset;
    }

    /**
     * Load the checklist items.
     *
     * @param context     The context.
     * @param checklistId The checklist ID.
     * @return            The checklist items.
     */
    public static ArrayList<ChecklistItemAsset> loadChecklistItems(@NonNull Context context,
                                                                   int checklistId) {

        final ArrayList<ChecklistItemAsset> list = new ArrayList<>();

        // Query for checklist items.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ChecklistItems.CONTENT_URI,
                ChecklistItemAsset.getProjection(context),
                "checklist_id=?",
                new String[]{ String.valueOf(checklistId) },
                "checklist_items.sort_order");
        if (cursor != null) {
            // Iterate results and create objects.
            while (cursor.moveToNext()) {
                final ChecklistItemAsset checklistItemAsset = new ChecklistItemAsset(cursor);

                // Add checklist item if it's usable.
                if (ChecklistHelper.isSupportedChecklistAction(checklistItemAsset.getAction())) {
                    list.add(checklistItemAsset);
                }
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load the checklist items and set as property on the checklist asset instance.
     *
     * @param context        The context.
     * @param checklistAsset The checklist asset.
     */
    private static void loadChecklistItemsAndState(@NonNull Context context,
                                                   @NonNull ChecklistAsset checklistAsset) {

        // Load checklist items.
        checklistAsset.setChecklistItems(AssetHelper.loadChecklistItems(context, checklistAsset.getId()));

        // Check for a completed state.
        ChecklistHelper.checkForCompletedState(context, checklistAsset);
    }

    /**
     * Load an array of checklist states for the given user ID and sync state.
     *
     * @param contentResolver The content resolver
     * @param userAsset       The user asset.
     * @param nonSyncedOnly   Whether or not non-synced only or all states are desired.
     * @return The array list of checklist states.
     */
    @NonNull
    public static ArrayList<ChecklistState> loadChecklistStates(@NonNull ContentResolver contentResolver,
                                                                @NonNull UserAsset userAsset,
                                                                boolean nonSyncedOnly) {

        final ArrayList<ChecklistState> list = new ArrayList<>();

        // Setup where.
        String where = null;
        String[] whereArgs = null;
        // Same filter as for category states: synced equal to 0 only when nonSyncedOnly is set,
        // otherwise no selection.
        if (nonSyncedOnly) {
            where = "checklist_states.synced=?";
            whereArgs = new String[]{ "0" };
        }

        // Query for checklist states.
        final Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.ChecklistStates.CONTENT_URI,
                        String.valueOf(userAsset.getId())),
                null, where, whereArgs, null);
        if (cursor != null) {
            // Loop through all the states.
            while (cursor.moveToNext()) {
                list.add(new ChecklistState(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load an array of checklist assets associated with the given checklist action.
     *
     * @param context              The context.
     * @param checklistAction      The action string to query by.
     * @param actionCompletedCount The action completed count.
     * @return                     The array list of checklist assets.
     */
    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithAction(@NonNull Context context,
                                                                     String checklistAction,
                                                                     int actionCompletedCount) {

        final ArrayList<ChecklistAsset> assets = new ArrayList<>();

        // Define the query path.
        final Uri checklistUri =
                DatabaseContract.ChecklistItems.buildChecklistItemActionUri(checklistAction,
                        String.valueOf(actionCompletedCount));

        // Query for checklists.
        final Cursor cursor = context.getContentResolver().query(checklistUri,
                ChecklistAsset.PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID,
                null, null, null);
        if (cursor != null) {
            // Loop through all the results.
            while (cursor.moveToNext()) {
                // Unlike loadChecklistsWithContext, these checklists do not get their items or
                // completed state loaded.
                assets.add(new ChecklistAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return assets;
    }

    /**
     * Load an array of checklist assets associated with the given checklist context.
     *
     * @param context        The context.
     * @param checklistContext The context string.
     * @return               The array list of checklist assets.
     */
    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithContext(@NonNull Context context,
                                                                      String checklistContext) {

        final ArrayList<ChecklistAsset> assets = new ArrayList<>();

        // Define the query path.
        final Uri checklistUri =
                DatabaseContract.Checklists.buildChecklistContextUri(checklistContext);

        // Query for checklists.
        final Cursor cursor = context.getContentResolver().query(checklistUri,
                ChecklistAsset.PROJECTION_WITH_STATE,
                null, null, null);
        if (cursor != null) {
            // Loop through all the results.
            while (cursor.moveToNext()) {
                final ChecklistAsset asset = new ChecklistAsset(cursor);

                // Load checklist items and state.
                loadChecklistItemsAndState(context, asset);

                // Save asset.
                assets.add(asset);
            }

            // Close the cursor.
            cursor.close();
        }

        return assets;
    }

    /**
     * Load a classification for the given user.
     *
     * @param context   The context.
     * @param userAsset The user asset.
     * @return          The classification asset
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context,
                                                         @NonNull UserAsset userAsset) {

        ClassificationAsset classificationAsset = null;

        // Skip if no user classification.
        if (TextUtils.isEmpty(userAsset.getClassification())) {
            return classificationAsset;
        }

        // Query for the classification by name.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Classifications.CONTENT_URI,
                null, "name=?", new String[]{ userAsset.getClassification() }, null);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Convert cursor result into an object.
                classificationAsset = new ClassificationAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return classificationAsset;
    }

    /**
     * Load a content source asset.
     *
     * @param context The application context.
     * @param id      The database ID.
     * @return        The content source asset.
     */
    @Nullable
    public static ContentSourceAsset loadContentSource(@NonNull Context context, int id) {

        // Log method details.
        Debug.v("id: %d", id);

        ContentSourceAsset contentSourceAsset = null;

        // Query for the content source.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ContentSource.buildContentSourceUri(String.valueOf(id)),
                ContentSourceAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            // Go to first result.
            if (cursor.moveToFirst()) {
                // Create object
                contentSourceAsset = new ContentSourceAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return contentSourceAsset;
    }

    /**
     * Load a dashboard widget asset by type.
     *
     * @param context    The context.
     * @param widgetType The type of widget to find.
     * @return           The dashboard widget asset.
     */
    @Nullable
    public static DashboardWidgetAsset loadDashboardWidgetAssetByType(@NonNull Context context,
                                                                      String widgetType) {

        DashboardWidgetAsset dashboardWidgetAsset = null;

        // Define conditions.
        String where = "widget_type=?";
        // A null widgetType is put into the argument array as is.
        String[] whereArgs = { widgetType };
        // The LIMIT rides inside the sort order string because ContentResolver.query has no
        // separate limit argument; ordering by id makes the lowest-ID widget of this type win.
        String sortOrder = "id LIMIT 1";

        // Query dashboard widget assets.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.DashboardWidgets.CONTENT_URI,
                DashboardWidgetAsset.PROJECTION,
                where, whereArgs,
                sortOrder);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Convert cursor result into an object.
                dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return dashboardWidgetAsset;
    }

    /**
     * Load dashboard widget assets.
     *
     * @param context The context.
     * @return        The array list of dashboard widget assets.
     */
    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {

        // Passing 0 to the overload stands in for "no specific value".
        return loadDashboardWidgetAssets(context, 0);
    }

    /**
     * Load dashboard widget decks.
     *
     * @param context           The context.
     * @param dashboardWidgetId The dashboard widget ID to return decks for.
     * @return                  The array list of deck assets.
     */
    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context,
                                                                 int dashboardWidgetId) {

        final ArrayList<DeckAsset> list = new ArrayList<>();

        // Query for decks.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckDecksUri(String.valueOf(dashboardWidgetId)),
                DeckAsset.PROJECTION,
                null, null,
                "dashboard_widgets_decks.sort_order");
        if (cursor != null) {
            // Loop through all the results.
            while (cursor.moveToNext()) {
                final DeckAsset deckAsset = createDeckAsset(cursor);
                // createDeckAsset may return null for a row; such rows are skipped, so the list
                // can be shorter than the cursor.
                if (deckAsset != null) {
                    // Add to the mutable array.
                    list.add(deckAsset);
                }
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load a deck asset.
     *
     * @param context           The context.
     * @param id                The deck ID.
     * @param includeCardCounts If true, card counts will be appended to output.
     * @return                  The deck asset.
     */
    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int id, boolean includeCardCounts) {

        DeckAsset deckAsset = null;

        // Query for the deck.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Decks.buildDeckUri(String.valueOf(id)),
                includeCardCounts ? DeckAsset.getCardsProjection(context) : DeckAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Convert the cursor result in to an object.
                deckAsset = createDeckAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return deckAsset;
    }

    /**
     * Load an array list of deleted user quizzes.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The user asset whose ID overrides the query user, or null for no override.
     * @return                The array list of user quizzes.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver,
                                                                  @Nullable UserAsset userAsset) {

        final ArrayList<UserQuizAsset> list = new ArrayList<>();

        // Query for deleted user quizzes.
        Uri contentUri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
        // With no user the deleted quizzes are queried without an override user ID.
        if (userAsset != null) {
            contentUri = DatabaseContractHelper.addOverrideUserId(contentUri, String.valueOf(userAsset.getId()));
        }

        final Cursor cursor = contentResolver.query(contentUri, UserQuizAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            // Loop through all the results.
            while (cursor.moveToNext()) {
                list.add(new UserQuizAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load an exhibit grouping asset.
     *
     * @param context     The context.
     * @param flashcardId The flashcard ID get the exhibit grouping for.
     * @return            The grouping asset.
     */
    @Nullable
    public static GroupingAsset loadExhibitGrouping(@NonNull Context context, int flashcardId) {

        GroupingAsset groupingAsset = null;

        // Define the query path.
        final Uri groupingUri =
                DatabaseContract.AssetAssociations.buildTypeExhibitGroupingUri(String.valueOf(flashcardId));

        // Query for the grouping.
        final Cursor cursor = context.getContentResolver().query(groupingUri,
                GroupingAsset.PROJECTION_ASSET_ASSOCIATION,
                null, null, null);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Just in case this returns multiple results, return only the first item.
                groupingAsset = new GroupingAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return groupingAsset;
    }

    /**
     * Load a flashcard without an override user.
     *
     * @param context                          The context.
     * @param flashcardId                      The flashcard ID to query for.
     * @param categoryId                       The category ID.
     * @param joinFlashcardState               Whether or not to join flashcard state.
     * @param joinFlashcardAssetTray           Whether or not to join flashcard asset tray.
     * @param isCategoryIndifferentFlashcard   Whether or not the flashcard is category indifferent.
     * @param isNoCategoryFlashcard            Whether or not the flashcard has no category.
     * @return                                 The flashcard asset.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId,
                            boolean joinFlashcardState, boolean joinFlashcardAssetTray,
                            boolean isCategoryIndifferentFlashcard, boolean isNoCategoryFlashcard) {

        // A null user means no override user ID is added to the flashcard query.
        return loadFlashcard(context, null, flashcardId, categoryId, joinFlashcardState,
                joinFlashcardAssetTray, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
    }

    /**
     * Load an asset_tray grouping asset.
     *
     * @param context     The context.
     * @param flashcard   The flashcard to get the asset_tray grouping for.
     * @param context_type The context type string to query by.
     * @param userAsset       The user asset. Can be null and if so, no override user ID is set.
     * @return            The grouping asset.
     */
    @Nullable
    private static GroupingAsset loadFlashcardAssetTrayGrouping(@NonNull Context context,
                                                   @NonNull FlashcardAsset flashcard,
                                                   @NonNull String context_type,
                                                   @Nullable UserAsset userAsset) {

        GroupingAsset groupingAsset = null;

        // Define the query path.
        Uri groupingUri =
                DatabaseContract.Groupings.buildAssetTrayGroupingUri(String.valueOf(flashcard.getId()),
                        context_type);
        // A null user leaves the URI without an override user ID.
        if (userAsset != null) {
            groupingUri = DatabaseContractHelper.addOverrideUserId(groupingUri,
                    String.valueOf(userAsset.getId()));
        }

        // Query for the grouping.
        final Cursor cursor = context.getContentResolver().query(groupingUri,
                GroupingAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            // Go to the first result.
            if (cursor.moveToFirst()) {
                // Just in case this returns multiple results, return only the first item.
                groupingAsset = new GroupingAsset(cursor);
            }

            // Close the cursor.
            cursor.close();
        }

        return groupingAsset;
    }

    /**
     * Load flashcard category IDs.
     *
     * @param context The context.
     * @return        The hash set of category IDs.
     */
    public static HashSet<Integer> loadFlashcardCategoryIds(@NonNull Context context) {

        final HashSet<Integer> categoryIds = new HashSet<>();

        // Query flashcard categories.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.buildCategoriesTypeFlashcardUri(),
                CategoryAsset.getProjectionCategory(context),
                null, null, null);
        if (cursor != null) {
            // Loop through all categories.
            while (cursor.moveToNext()) {
                // Column 0 of the category projection is read as the ID; reordering that
                // projection would change what is collected. Duplicate IDs collapse in the set.
                categoryIds.add(cursor.getInt(0));
            }

            // Close cursor.
            cursor.close();
        }

        return categoryIds;
    }

    /**
     * Load a flashcard state without an override user.
     *
     * @param context     The context.
     * @param flashcardId The flashcard ID.
     * @param categoryId  The category ID.
     * @return            The state asset.
     */
    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId,
                                                    int categoryId) {

        // A null user means no override user ID is added.
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }

    /**
     * Load an array of flashcard states for the given user ID and sync state. Note that flashcard
     * states contain an array list of answer IDs, which will be populated automatically.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The user asset.
     * @param nonSyncedOnly   Whether or not non-synced only or all states are desired.
     * @return The array list of flashcard states.
     */
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver,
                                                                @NonNull UserAsset userAsset,
                                                                boolean nonSyncedOnly) {

        final ArrayList<FlashcardState> list = new ArrayList<>();

        // Build query params.
        final StringBuilder selection = new StringBuilder();
        if (nonSyncedOnly) {
            // The filter is written into the selection as a literal "synced=0" with no arguments;
            // when nonSyncedOnly is false the selection is the empty string rather than null, and
            // the provider receives that empty text.
            selection.append("synced").append("=0");
        }

        // Query for flashcard states.
        final Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI,
                        String.valueOf(userAsset.getId())),
                null, selection.toString(), null, null);
        if (cursor != null) {
            // Loop through all the states.
            while (cursor.moveToNext()) {
                final FlashcardState flashcardState = new FlashcardState(cursor);

                // Load answer IDs.
                loadAnswerIds(contentResolver, flashcardState);

                // Add to the collection.
                list.add(flashcardState);
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load an array of flashcard assets.
     *
     * @param context         The context.
     * @param categoryId      The category ID.
     * @param joinFlashcardState Whether or not to join flashcard states
     * @return                The array list of flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId,
                                                           boolean joinFlashcardState) {

        Debug.v();

        final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();

        // Query for flashcards.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri(String.valueOf(categoryId)),
                FlashcardAsset.getProjectionFilters(context),
                null, null,
                "scenario_order, flashcard_states._id");
        if (cursor != null) {
            // Convert cursor result into an array.
            while (cursor.moveToNext()) {
                final FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);

                // Join flashcard state if desired.
                if(joinFlashcardState) {

                    // Load the flashcard state.
                    final FlashcardState subcategoryFlashcardState = loadFlashcardState(context, flashcardAsset.getId(), categoryId);
                    flashcardAsset.setFlashcardState(subcategoryFlashcardState);
                }

                // Add to the array list.
                flashcardAssets.add(flashcardAsset);
            }

            // Close the cursor.
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Load flashcard assets for the given category including child categories.
     *
     * @param contentResolver The content resolver.
     * @param categoryId      The category to return flashcards for.
     * @return                The flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver contentResolver,
                                                                               int categoryId) {

        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Define the SQL query path.
        final Uri flashcardUri = DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(
                String.valueOf(categoryId));

        // Query for flashcards.
        final Cursor cursor = contentResolver.query(flashcardUri,
                null, null, null, null);
        if (cursor != null) {
            // Convert cursor result into objects.
            while (cursor.moveToNext()) {
                list.add(new FlashcardAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load flashcard assets for the category type.
     *
     * @param context        The context.
     * @param categoryTypeId The category type ID.
     * @return               The array list of flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryType(Context context, int categoryTypeId) {

        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Define the query path.
        final Uri flashcardUri = DatabaseContract.Flashcards.buildCategoryTypeIdFlashcardsUri(
                String.valueOf(categoryTypeId));

        // Query for flashcards.
        final Cursor cursor = context.getContentResolver().query(flashcardUri,
                FlashcardAsset.PROJECTION_SIMPLE,
                null, null,
                "RANDOM()");
        if (cursor != null) {
            // Loop through all the flashcards.
            while (cursor.moveToNext()) {
                // Save asset.
                list.add(new FlashcardAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Get a list of flashcards for a category with a flashcard status ID (i.e. skipped).
     *
     * @param context                  The context.
     * @param categorySelectionClause  Additional query filter for a user-selected category set only.
     * @param flashcardStatusCategoryId      The category ID to search in.
     * @param flashcardStatusId             The flashcard status ID.
     * @param queryUnanswered          Whether or not to query unanswered flashcards.
     * @return                         The array list of flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context,
                                                                 @Nullable String categorySelectionClause,
                                                                 int flashcardStatusCategoryId,
                                                                 int flashcardStatusId, boolean queryUnanswered) {

        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Query for flashcards.
        final Uri stateUri = queryUnanswered
                ? DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(
                        String.valueOf(flashcardStatusCategoryId), String.valueOf(flashcardStatusId))
                : DatabaseContract.Categories.buildFlashcardsDirStateUri(
                        String.valueOf(flashcardStatusCategoryId), String.valueOf(flashcardStatusId));
        // categorySelectionClause is passed without selection arguments, so it must be a complete
        // clause with no '?' placeholders; null applies no extra filter.
        final Cursor cursor = context.getContentResolver().query(
                stateUri,
                FlashcardAsset.getProjectionFilters(context),
                categorySelectionClause, null, null);
        if (cursor != null) {

            // Loop through all the flashcards.
            while (cursor.moveToNext()) {

                // Create flashcard asset.
                final FlashcardAsset asset = new FlashcardAsset(cursor);

                // Mark the flashcard as unanswered when querying unanswered flashcards.
                if (queryUnanswered) {
                    // Cards fetched through the unanswered URI get the unanswered status set here
                    // on the object; the value read from the cursor is replaced.
                    asset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                }

                // Add asset to results.
                list.add(asset);
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Get a list of flashcards for a category with a saved status ID.
     *
     * @param context                 The context.
     * @param categorySelectionClause Additional query filter for a user-selected category set only.
     * @param categoryIdBase          The category ID to search in.
     * @return                        The array list of flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull Context context,
                                            @Nullable String categorySelectionClause, int categoryIdBase) {

        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Query for flashcards.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.buildFlashcardsDirSavedStatusUri(
                        String.valueOf(categoryIdBase)),
                FlashcardAsset.getProjectionFilters(context),
                categorySelectionClause, null, null);
        if (cursor != null) {
            // Loop through all the flashcards.
            while (cursor.moveToNext()) {
                // Add asset to results.
                list.add(new FlashcardAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }

    /**
     * Load an array of flashcards for starting a quiz from a supported widget.
     *
     * @param context         The context.
     * @param groupingId      The grouping ID or 0 if not starting from a grouping.
     * @param categoryId      The category to start from, in the case where grouping is 0.
     * @return                The array.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForStartWidget(Context context,
                                                int groupingId, int categoryId) {

        // Store all flashcards for this start.
        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Grouping takes precedence: a positive grouping ID ignores categoryId entirely. If both
        // IDs are zero or negative the list stays empty and only that empty list is passed on to
        // be randomized.
        if (groupingId > 0) {
            // Get all the category types assigned to the grouping.
            final ArrayList<CategoryTypeAsset> categoryTypeAssets =
                    AssetHelper.loadGroupingCategoryTypeAssets(context, groupingId);

            // Loop through each category type asset and load all associated flashcards.
            for (final CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
                // Each category type is queried on its own and results are appended, so a
                // flashcard shared by two category types can appear twice in the list.
                list.addAll(AssetHelper.loadFlashcardsForCategoryType(context,
                        categoryTypeAsset.getId()));
            }
        } else if (categoryId > 0) {
            // Use flashcards assigned to the learning category if no grouping ID was provided.
            list.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
        }

        // Shuffle array to add some randomness.
        return Utils.randomizeFlashcards(context, list, 100);
    }

    /**
     * Load flashcards suitable for using as a rate limit prompt, in random order.
     *
     * @param context         The context.
     * @param categoryTypeId  The category Type ID.
     * @return                The array list of flashcard assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsRateLimit(@NonNull Context context,
                                                                    int categoryTypeId) {

        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Query for flashcards.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Flashcards.buildRateLimitFlashcardsUri(
                        String.valueOf(categoryTypeId)),
                FlashcardAsset.getProjection(context),
                null, null,
                "RANDOM()");
        if (cursor != null) {
            // Loop through all the flashcards.
            while (cursor.moveToNext()) {
                list.add(new FlashcardAsset(cursor));
            }

            // Close the cursor.
            cursor.close();
        }

        return list;
    }
}
