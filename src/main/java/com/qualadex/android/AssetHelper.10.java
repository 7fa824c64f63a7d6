package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Static helpers that read assets through the content resolver and reset or update per-user state.
 * Every query that returns a cursor closes it, and a null cursor yields null or an empty list
 * rather than an exception.
 */
public class AssetHelper {

    // Resets flashcard state
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard,
                                           boolean isForcedReset, boolean startTask, long currentMillis) {
        Debug.v();
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        // The new state keeps the current status id but clears correctness and the raw answer. It
        // replaces any state already attached to the flashcard.
        state.setFlashcardStatusId(flashcard.getFlashcardStatusId());
        state.setCorrect(null);
        state.setRawAnswerData(null);
        state.setMobileCreatedAt(currentMillis);

        // Check if forced reset prior to attempt
        if (isForcedReset) {
            state.setLastResetAt(currentMillis);
        }

        // Update flashcard asset state
        flashcard.setFlashcardState(state);

        // Reset user selection for each answer for the question
        for (AnswerAsset answer : flashcard.getAnswers()) {
            answer.setSelected(false);

            // Reset to false for matrix grid
            ArrayList<Boolean> matrixGridSelected = answer.getMatrixGridSelected();
            if (matrixGridSelected != null) {
                for (int i = 0; i < matrixGridSelected.size(); i++) {
                    matrixGridSelected.set(i, Boolean.FALSE);
                }
            }
        }

        // When startTask is false, the reset stays in memory only and the caller must persist it.
        if (startTask) {
            // Save flashcard state
            AssetFactory.getInstance(context).startStateTask(state);
        }
    }

    // Resets the category state
    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState,
                                                   boolean startTask) {
        Debug.v();
        // A reset sets the status to not started and zeroes the number and longest streak. It also
        // stamps the current time.
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());

        // Delegate to asset manager to save in background
        if (startTask) {
            AssetFactory.getInstance(context).startStateTask(categoryState);
        }
        return categoryState;
    }

    // Loads product_var with specified key
    @Nullable
    private static ProductVarAsset loadProductVar(@NonNull Context context, @NonNull String key) {
        ProductVarAsset productVar = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                ProductVarAsset.PROJECTION,
                null,
                null,
                null
        );
        if (cursor != null) {
            // Only the first product_var row for the key is used.
            if (cursor.moveToFirst()) {
                productVar = new ProductVarAsset(cursor);
            }
            cursor.close();
        }

        return productVar;
    }

    // Returns the purchase order for the specified Google product id
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @NonNull String googleProductId) {
        return loadPurchaseOrder(contentResolver, null, googleProductId);
    }

    // Loads todo list of the specified type
    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, String type) {
        TodoListAsset asset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TodoLists.CONTENT_URI,
                TodoListAsset.PROJECTION,
                "type=?",
                new String[]{type},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new TodoListAsset(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    // Loads first UserProfileConfiguration entry for the specified user_profile column key value
    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String key) {
        UserProfileConfigurationAsset asset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationColumnNameUri(key),
                UserProfileConfigurationAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return asset;
    }

    // Loads first UserProfileStateEntry entry for the specified key.
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry stateEntry = null;

        // Only the first entry for the key is returned if several match.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                UserProfileStateEntry.PROJECTION,
                "key=?",
                new String[]{key},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                stateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }

        return stateEntry;
    }

    // Loads all quizzes and their subcategories for the specified category type id
    @NonNull
    public static ArrayList<CategoryAsset> loadAssetCategoriesForCategoryTypeRecursive(@NonNull Context context, int categoryTypeId) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeId)), CategoryAsset.getProjection(context), null, null, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset category = new CategoryAsset(cursor);
                categories.add(category);
            }
            cursor.close();
        }
        return categories;
    }

    // Loads the subcategories of the specified category, optionally only the leaf nodes
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull Context context,
                                                                             @NonNull CategoryInfo category,
                                                                             boolean deepest) {
        ArrayList<CategoryInfo> categories = new ArrayList<>();

        // With deepest set, any category that is a parent of another is excluded, which leaves
        // only the leaf categories. The IS NOT NULL guard is needed because NOT IN against a list
        // containing NULL matches no rows.
        String categoryRecursivelySelection = deepest
                ? "categories.id NOT IN(SELECT DISTINCT categories.parent_category_id FROM categories WHERE categories.parent_category_id IS NOT NULL)"
                : null;
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(category.getId())),
                null,
                categoryRecursivelySelection,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo subcategory = new CategoryInfo(cursor);
                categories.add(subcategory);
            }
            cursor.close();
        }
        return categories;
    }

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, int id) {
        ClassificationAsset classification = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Classifications.buildClassificationUri(String.valueOf(id)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                classification = new ClassificationAsset(cursor);
            }
            cursor.close();
        }
        return classification;
    }

    /**
     * Loads the specified flashcard with its answers, attachments, associables, scenario and rating state,
     * and optionally also joins the flashcard state and asset tray assets
     *
     * @param context context
     * @param user user
     * @param fc flashcard
     * @param joinState join flashcard state
     * @param joinAssetTray join asset tray groupings
     * @param isCategoryIndifferentFlashcard is category indifferent flashcard
     * @param isNoCategoryFlashcard is no category flashcard
     * @return flashcard
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user,
                                               @NonNull FlashcardAsset fc, boolean joinState,
                                               boolean joinAssetTray, boolean isCategoryIndifferentFlashcard,
                                               boolean isNoCategoryFlashcard) {
        // Load flashcard asset
        FlashcardAsset flashcardAsset = loadFlashcard(context, user, fc, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
        if (flashcardAsset != null) {
            ContentResolver resolver = context.getContentResolver();
            String flashcardId = String.valueOf(flashcardAsset.getId());

            // Load answers
            flashcardAsset.setAnswers(loadAnswers(resolver, flashcardId));

            // Load flashcard state
            if (joinState && flashcardAsset.getCategoryId() > 0) {
                FlashcardState flashcardState = loadFlashcardState(context, user, flashcardAsset.getId(), flashcardAsset.getCategoryId());
                flashcardAsset.setFlashcardState(flashcardState);
                // The status id is copied from the state so the flashcard and its state agree.
                // This reads the state without a null check, so loadFlashcardState must return a
                // state here.
                flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());

                // Restore answer selection from the loaded state
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
            }

            // Load asset tray
            if (joinAssetTray) {
                // - question
                GroupingAsset assetTrayGroupingQuestionAsset = loadFlashcardAssetTrayGrouping(context, flashcardAsset, "question", user);
                if (assetTrayGroupingQuestionAsset != null) {
                    flashcardAsset.setAssetTrayQuestionGroupingId(assetTrayGroupingQuestionAsset.getId());
                }

                // - rationale
                GroupingAsset assetTrayGroupingRationaleAsset = loadFlashcardAssetTrayGrouping(context, flashcardAsset, "rationale", user);
                if (assetTrayGroupingRationaleAsset != null) {
                    flashcardAsset.setAssetTrayRationaleGroupingId(assetTrayGroupingRationaleAsset.getId());
                }
            }

            // Load attachments
            ArrayList<AttachmentAsset> attachments = new ArrayList<>();
            Cursor attachmentsCursor = resolver.query(DatabaseContract.Flashcards.buildAttachmentsDirUri(flashcardId),
                    AttachmentAsset.getProjection(context),
                    null,
                    null,
                    null
            );
            if (attachmentsCursor != null) {
                while (attachmentsCursor.moveToNext()) {
                    attachments.add(new AttachmentAsset(attachmentsCursor));
                }
                attachmentsCursor.close();
            }
            flashcardAsset.setAttachments(attachments);

            // Load exhibit assets
            GroupingAsset groupingAsset = loadExhibitGrouping(context, flashcardAsset.getId());
            if (groupingAsset != null) {
                flashcardAsset.setExhibitButtonText(groupingAsset.getAssetAssociationButtonText());
                flashcardAsset.setExhibitTopics(loadTopicsForGroupingId(context, groupingAsset.getId()));
            }

            // Load all types of associable assets
            ArrayList<AssetAssociable> associables = new ArrayList<>();

                // Load type: flashcard, context: question, attachments
                Cursor cursorQuestionAssetAssociationsAttachments = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdAttachmentsUri(flashcardId),
                        AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorQuestionAssetAssociationsAttachments != null) {
                    while (cursorQuestionAssetAssociationsAttachments.moveToNext()) {
                        AttachmentAsset attachmentAsset = new AttachmentAsset(cursorQuestionAssetAssociationsAttachments);

                        // Only add certain attachment mime types
                        if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                            // Add the attachment to the list of associables
                            associables.add(attachmentAsset);
                        }
                    }
                    cursorQuestionAssetAssociationsAttachments.close();
                }

                // Load type: flashcard, context: rationale, attachments
                Cursor cursorRationaleAssetAssociationsAttachments = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdAttachmentsUri(flashcardId),
                        AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorRationaleAssetAssociationsAttachments != null) {
                    while (cursorRationaleAssetAssociationsAttachments.moveToNext()) {
                        AttachmentAsset attachmentAsset = new AttachmentAsset(cursorRationaleAssetAssociationsAttachments);

                        // Only add certain attachment mime types
                        if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                            // Add the attachment to the list of associables
                            associables.add(attachmentAsset);
                        }
                    }
                    cursorRationaleAssetAssociationsAttachments.close();
                }

                // Load type: flashcard, context: question, topics
                Cursor cursorQuestionAssetAssociationsTopics = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdTopicsUri(flashcardId),
                        TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorQuestionAssetAssociationsTopics != null) {
                    while (cursorQuestionAssetAssociationsTopics.moveToNext()) {
                        TopicAsset topicAsset = new TopicAsset(cursorQuestionAssetAssociationsTopics);
                        associables.add(topicAsset);
                    }
                    cursorQuestionAssetAssociationsTopics.close();
                }

                // Load type: flashcard, context: rationale, topics
                Cursor cursorRationaleAssetAssociationsTopics = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdTopicsUri(flashcardId),
                        TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorRationaleAssetAssociationsTopics != null) {
                    while (cursorRationaleAssetAssociationsTopics.moveToNext()) {
                        TopicAsset topicAsset = new TopicAsset(cursorRationaleAssetAssociationsTopics);
                        associables.add(topicAsset);
                    }
                    cursorRationaleAssetAssociationsTopics.close();
                }

                // Load type: flashcard, context: question, flashcards
                Cursor cursorQuestionAssetAssociationsFlashcards = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdFlashcardsUri(flashcardId),
                        FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorQuestionAssetAssociationsFlashcards != null) {
                    while (cursorQuestionAssetAssociationsFlashcards.moveToNext()) {
                        FlashcardAsset associatedFlashcardAsset = new FlashcardAsset(cursorQuestionAssetAssociationsFlashcards);
                        associables.add(associatedFlashcardAsset);
                    }
                    cursorQuestionAssetAssociationsFlashcards.close();
                }

                // Load type: flashcard, context: rationale, flashcards
                Cursor cursorRationaleAssetAssociationsFlashcards = resolver.query(
                        DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdFlashcardsUri(flashcardId),
                        FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                        null,
                        null,
                        null);
                if (cursorRationaleAssetAssociationsFlashcards != null) {
                    while (cursorRationaleAssetAssociationsFlashcards.moveToNext()) {
                        FlashcardAsset associatedFlashcardAsset = new FlashcardAsset(cursorRationaleAssetAssociationsFlashcards);
                        associables.add(associatedFlashcardAsset);
                    }
                    cursorRationaleAssetAssociationsFlashcards.close();
                }

            // Set associables
            flashcardAsset.setAssetAssociables(associables);

            // Load scenario, falling back to the category scenario
            TopicAsset scenarioBox = loadTopicAssetScenarioFlashcard(context, flashcardAsset.getId());

            // A scenario set on the flashcard wins. The category scenario is used only when the
            // flashcard has none and its category id is positive. If neither exists, the scenario
            // box is left untouched.
            if (scenarioBox == null && flashcardAsset.getCategoryId() > 0) {
                scenarioBox = loadTopicAssetScenarioCategory(context, flashcardAsset.getCategoryId());
            }
            if (scenarioBox != null) {
                flashcardAsset.setScenarioBox(scenarioBox);
            }

            // Load rating state
            flashcardAsset.setRatingState(loadRatingStateForAssetId(resolver, flashcardAsset, "fivestar"));
        }
        return flashcardAsset;
    }

    // Returns the purchase order for the specified Google product id
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String googleProductId) {
        PurchaseOrderAsset asset = null;
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;

        // A null user uses the provider's default user. Only the first matching order is returned.
        if (user != null) {
            // Override user id
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }

        Cursor cursor = contentResolver.query(uri, null, "google_product_id=?", new String[]{googleProductId}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }

        return asset;
    }

    // Updates the category state asynchronously in the background
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState categoryState,
                                           @Nullable Integer categoryStatusId, @Nullable Integer number,
                                           @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", categoryStatusId, number, longestStreak);

        // Update timestamp for creation date in local database
        categoryState.setMobileCreatedAt(System.currentTimeMillis());

        // Update with specified values
        if (categoryStatusId != null) {
            categoryState.setCategoryStatusId(categoryStatusId);
        }
        if (number != null) {
            categoryState.setNumber(number);
        }
        // Only update if the longest streak is longer
        if (longestStreak != null && categoryState.getLongestStreak() < longestStreak) {
            categoryState.setLongestStreak(longestStreak);
        }

        // Delegate to asset manager to save in background
        AssetFactory.getInstance(context).startStateTask(categoryState);
    }

    // Returns navigation items for the specified destination, optionally limited to a resource id
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String navigationDestination, int resourceId) {
        String selection = "navigation_destination=?";
        String[] selectionArgs = new String[]{navigationDestination};
        // A resource id of zero or less means no resource filter. For example, destination "home"
        // with id 4 selects navigation_destination=? AND resource_id=? with args {"home","4"}.
        if (resourceId > 0) {
            selection += " AND resource_id=?";
            selectionArgs = new String[]{navigationDestination, String.valueOf(resourceId)};
        }
        return loadNavigationItems(context, selection, selectionArgs);
    }

    // Returns the product_var value for the specified key, or the default value if missing or empty
    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, key);
        // Both a null and an empty value fall back to the default. For example, a stored ""
        // returns the default value.
        if (productVar != null && !TextUtils.isEmpty(productVar.getValue())) {
            return productVar.getValue();
        }
        return defaultValue;
    }

    // Returns the product_var value for the specified key as boolean, or the default value if missing
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, key);
        // A present row always decides the result, even without a valid value.
        // Boolean.parseBoolean returns true only for "true" ignoring case, so "1", "yes" or "" all
        // give false, not the default.
        if (productVar != null) {
            return Boolean.parseBoolean(productVar.getValue());
        }
        return defaultValue;
    }

    // Returns navigation items for any of the specified destinations
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String... navigationDestination) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // Each destination becomes one parenthesised term joined by OR. For example, {"a","b"}
        // gives "(navigation_destination=?) OR (navigation_destination=?)". With no destinations
        // the selection is empty, so no filter is applied.
        for (String destination : navigationDestination) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("(");

            // Destination
            selection.append("navigation_destination=?");
            selectionArgs.add(destination);

            // Close selection
            selection.append(")");
        }

        return loadNavigationItems(context, selection.toString(), selectionArgs.toArray(new String[0]));
    }

    // Returns the product_var value for the specified key as float, or the default value if missing or invalid
    public static float loadProductVar(@NonNull Context context, @NonNull String key, float defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null) {
            // A value that cannot be parsed, such as "" or "abc", gives the default instead of
            // throwing.
            try {
                return Float.parseFloat(productVar.getValue());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // Returns the product_var value for the specified key as int, or the default value if missing or invalid
    public static int loadProductVar(@NonNull Context context, @NonNull String key, int defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null) {
            // Values outside the int range or with decimals, such as "2.5", fail to parse and give
            // the default.
            try {
                return Integer.parseInt(productVar.getValue());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // Note we don't sort the items here.
    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI,
                NavigationItemAsset.getProjection(context),
                selection,
                selectionArgs,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);

                // Filter out unsupported destinations
                if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                    navigationItemAssets.add(navigationItemAsset);
                }
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    // Loads ALL the categories in the DB
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull Context context) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

        // Load categories
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.CONTENT_URI,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Create asset
                CategoryAsset categoryAsset = new CategoryAsset(cursor);

                // Add asset to list
                categoryAssets.add(categoryAsset);
            }
            cursor.close();
        }

        return categoryAssets;
    }

    // Returns the navigation items of the specified purchase order
    // Note we don't sort the items here.
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, int purchaseOrderId) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)),
                null,
                null,
                null,
                null);
        // Unlike the destination queries, these purchase order items are not filtered by supported
        // destination.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);
                navigationItemAssets.add(navigationItemAsset);
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Loads a single flashcard asset based on category and flashcard id.
     * Does not load all the joined assets (answers, attachments, state or asset tray assets; for that use loadFlashcard(join...) instead)
     *
     * @param context                        context.
     * @param user                           user.
     * @param flashcardId                    flashcard id.
     * @param categoryId                     category id.
     * @param isCategoryIndifferentFlashcard is category indifferent flashcard.
     * @param isNoCategoryFlashcard          is no category flashcard.
     * @return flashcardAsset
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user, int flashcardId,
                                               int categoryId, boolean isCategoryIndifferentFlashcard,
                                               boolean isNoCategoryFlashcard) {
        FlashcardAsset flashcardAsset = new FlashcardAsset();
        flashcardAsset.setId(flashcardId);
        flashcardAsset.setCategoryId(categoryId);
        return loadFlashcard(context, user, flashcardAsset, isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
    }

    /**
     * Loads a single flashcard asset based on specified flashcard asset.
     * Does not load all the joined assets (answers, attachments, state or asset tray assets; for that use loadFlashcard(join...) instead)
     *
     * @param context                        context
     * @param user                           user
     * @param flashcardAsset                 flashcard asset
     * @param isCategoryIndifferentFlashcard is category indifferent flashcard
     * @param isNoCategoryFlashcard          is no category flashcard
     * @return flashcardAsset
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user,
                                               @NonNull FlashcardAsset flashcardAsset,
                                               boolean isCategoryIndifferentFlashcard,
                                               boolean isNoCategoryFlashcard) {
        FlashcardAsset fcAsset = null;
        String flashcardId = String.valueOf(flashcardAsset.getId());
        Uri uri;
        String[] projection = null;

        // Query choice: the category indifferent flag wins over everything. A nonzero category id
        // is used only when the no-category flag is false. Otherwise the lookup is by flashcard id
        // alone.
        if (isCategoryIndifferentFlashcard) {
            // Load category indifferent flashcard asset via flashcard id
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIndifferentUri(flashcardId);
            projection = FlashcardAsset.getProjection(context);
        } else if (flashcardAsset.getCategoryId() != 0 && !isNoCategoryFlashcard) {
            // Load flashcard asset via flashcard and category id
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(flashcardId, String.valueOf(flashcardAsset.getCategoryId()));
            projection = FlashcardAsset.getProjection(context);
        } else {
            // Load flashcard asset via flashcard id only and ignore cat id
            uri = DatabaseContract.Flashcards.buildFlashcardUri(String.valueOf(flashcardId));
        }

        // With a null user the uri keeps no override, so the provider's default user is used.
        if (user != null) {
            // Always override user id
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = context.getContentResolver().query(uri,
                projection, // If projection is null, all columns are implied
                null,
                null,
                null
        );
        if (cursor != null) {
            // Check if product is category indifferent and if so ...
            if (isCategoryIndifferentFlashcard && flashcardAsset.getCategoryId() == 0) {
                // Loop through flashcards to find first with purchaseOrderPremiumPurchased set to true
                while (cursor.moveToNext()) {
                    fcAsset = new FlashcardAsset(cursor);
                    if (fcAsset.isPurchaseOrderPremiumPurchased()) {
                        break;
                    }
                }
                // For standard loading of flashcard at index 0
            } else {
                // Only the first row is used. The category ids are copied from the request onto
                // the result, so the caller's category context is kept even when the row was
                // loaded by flashcard id alone.
                if (cursor.moveToFirst()) {
                    fcAsset = new FlashcardAsset(cursor);
                    // Set category id on flashcard asset
                    fcAsset.setCategoryId(flashcardAsset.getCategoryId());
                    fcAsset.setSecondaryCategoryId(flashcardAsset.getSecondaryCategoryId());
                }
            }

            cursor.close();
        }

        return fcAsset;
    }
}
