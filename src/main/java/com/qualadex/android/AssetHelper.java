package com.qualadex.android;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AssetHelper {

    /**
     * This count, and the other count methods below, return 0 when the query gives no cursor or no
     * row.
     */
    public static int countAllFlashcardStates(@NonNull Context context) {
        int count = 0;
        Uri uri = DatabaseContract.FlashcardStates.CONTENT_URI;
        String[] projection = new String[]{"count(*) AS count"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countFlashcardsForCategoryId(@NonNull Context context, int categoryId) {
        Debug.v();
        int count = 0;
        // The recursive uri counts flashcards in the category and in its descendant categories.
        Uri uri = DatabaseContract.Flashcards.buildFlashcardsCategoryRecursiveUri(String.valueOf(categoryId));
        String[] projection = new String[]{"COUNT(flashcards.id)"};
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countFlashcardsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {

        int count = 0;
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
        String[] projection = new String[]{"COUNT(*)"};
        String selection = "category_type_id=?";
        String[] selectionArgs = new String[]{String.valueOf(categoryTypeId)};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countSupportedAttachmentsForCategoryId(@NonNull Context context, int categoryId) {
        int count = 0;
        Uri uri = DatabaseContract.Attachments.buildAttachmentsCategoryRecursiveUri(String.valueOf(categoryId));
        String[] projection = new String[]{"COUNT(attachments.id)"};
        // Only audio, video and image attachments are counted. The patterns are fixed SQL strings,
        // so no selection args are needed.
        String selection = "attachments.content_content_type LIKE 'audio/%' "
                + "OR attachments.content_content_type LIKE 'video/%' "
                + "OR attachments.content_content_type LIKE 'image/%'";
        String[] selectionArgs = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countSupportedAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {

        int count = 0;
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
        String[] projection = new String[]{"COUNT(*)"};

        // The OR clauses are wrapped in parentheses so the category_type_id condition applies to
        // all of them. Without the parentheses AND would bind to the first LIKE only.
        String selection = "category_type_id=? AND " + "("
                + "attachments.content_content_type LIKE 'audio/%' "
                + "OR attachments.content_content_type LIKE 'video/%' "
                + "OR attachments.content_content_type LIKE 'image/%'"
                + ")";

        String[] selectionArgs = new String[]{String.valueOf(categoryTypeId)};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countTopicsForCategoryId(@NonNull Context context, int categoryId) {
        int count = 0;
        Uri uri = DatabaseContract.Topics.buildTopicsCategoryRecursiveUri(String.valueOf(categoryId));
        String[] projection = new String[]{"COUNT(topics.id)"};
        // Only topics whose parent_id is 0, meaning top-level topics, are counted.
        String selection = "topics.parent_id=0";
        String[] selectionArgs = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public static int countTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {

        int count = 0;
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
        String[] projection = new String[]{"COUNT(*)"};
        String selection = "category_type_id=?";
        String[] selectionArgs = new String[]{String.valueOf(categoryTypeId)};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * {@link BookmarkState} factory method.
     *
     * @param bookmarkableAsset The bookmarkable {@link Syncable}.
     * @param contextAsset      The {@code contextAsset} {@link Syncable}.
     * @param deleted           The {@code deleted} flag.
     * @return The {@link BookmarkState}.
     */
    @NonNull
    public static BookmarkState createBookmarkState(
            @NonNull Syncable bookmarkableAsset,
            @Nullable Syncable contextAsset,
            boolean deleted) {

        String assetType = bookmarkableAsset.getType();
        int assetId = bookmarkableAsset.getId();

        // A missing context asset is stored as a null type with id 0.
        String contextAssetType = contextAsset != null ? contextAsset.getType() : null;
        int contextAssetId = contextAsset != null ? contextAsset.getId() : 0;

        BookmarkState bookmarkState = new BookmarkState(
                assetId, assetType,
                contextAssetId, contextAssetType,
                deleted
        );
        Debug.v("bookmarkState: %s", bookmarkState);
        return bookmarkState;
    }

    /**
     * Creates a state for the category and passes it to resetCategoryState together with the save
     * flag.
     */
    public static CategoryState createCategoryState(
            @NonNull Context context, int categoryId, boolean save) {
        Debug.v();
        CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(categoryId);
        resetCategoryState(context, categoryState, save);
        return categoryState;
    }

    @Nullable
    private static DeckAsset createDeckAsset(@NonNull Cursor cursor) {
        DeckAsset deckAsset = new DeckAsset(cursor);
        String deckType = deckAsset.getDeckType();
        Debug.v("deckType: %s", deckType);
        // A deck type that is not listed here yields null, so callers have to handle null for
        // unknown types. Switching on a String throws if getDeckType() returns null.
        switch (deckType) {
            case "Standard":
            case "Duration":
            case "Articles":
            case "Episodes":
                // Return the supported types.
                return deckAsset;
            default:
                // Return unsupported types as null.
                return null;
        }
    }

    /**
     * {@link NoteState} factory method.
     *
     * @param notableAsset The notable asset.
     * @param contextAsset The {@code contextAsset} (optional) asset.
     * @param contents     The note contents.
     * @return The {@link NoteState}.
     */
    @Nullable
    public static NoteState createNoteState(
            @NonNull Syncable notableAsset,
            @Nullable Syncable contextAsset,
            String contents) {

        // Only classes carrying the AssetType annotation can be noted. Without it the method
        // returns null rather than a state with no type.
        AssetType assetTypeAnnotation = notableAsset.getClass().getAnnotation(AssetType.class);
        if (assetTypeAnnotation != null) {
            String assetType = assetTypeAnnotation.type();
            int assetId = notableAsset.getId();

            String contextAssetType = null;
            int contextAssetId = 0;
            if (contextAsset != null) {
                // A context asset whose class lacks the annotation is dropped entirely, keeping
                // the type null and the id 0, so the pair is never half-filled.
                AssetType contextAssetTypeAnnotation = contextAsset.getClass().getAnnotation(AssetType.class);
                if (contextAssetTypeAnnotation != null) {
                    contextAssetType = contextAssetTypeAnnotation.type();
                    contextAssetId = contextAsset.getId();
                }
            }

            // The same timestamp is used for both time fields so a new note starts with equal
            // values.
            long timestamp = System.currentTimeMillis();
            NoteState noteState = new NoteState(
                    assetId, assetType,
                    contextAssetId, contextAssetType,
                    contents,
                    timestamp, timestamp,
                    false
            );
            Debug.v("noteState: %s", noteState);
            return noteState;
        }
        return null;
    }

    private static String createSupportedPurchaseOrderTypesSelection() {
        StringBuilder selection = new StringBuilder();
        final String[] purchaseOrderTypes = PurchaseOrderTypeAsset.getSupportedPurchaseOrderTypes();
        // Writes one "purchase_order_types.name=?" term per supported type, joined by OR. For 3
        // types the result is "a=? OR a=? OR a=?", and the caller has to pass exactly 3 matching
        // args in the same order.
        for (int i = 0; i < purchaseOrderTypes.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append("purchase_order_types").append(".").append("name").append("=?");
        }
        return selection.toString();
    }

    public static void deleteUserQuiz(@NonNull final Context context, final int quizId) {

        Debug.v("quizId: %d", quizId);

        final ContentValues values = new ContentValues();
        // The quiz is only flagged as deleted through an update. No row is removed by this call.
        values.put("deleted", "1");

        final Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(quizId));
        context.getContentResolver().update(uri, values, null, null);
    }

    public static boolean flashcardHasState(@NonNull Context context, int flashcardId, int categoryId) {
        boolean has = false;
        String[] projection = new String[]{"count(*) AS count"};
        Uri uri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Any count above zero means the flashcard already has a state for this category.
                has = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return has;
    }

    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset userAsset) {
        Uri uriUserStates = DatabaseContract.UserStates.CONTENT_URI;
        if (userAsset != null) {
            // Query the states of the given user.
            uriUserStates = DatabaseContractHelper.addOverrideUserId(uriUserStates, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = context.getContentResolver().query(uriUserStates, null, null, null, null);
        UserState userState = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userState = new UserState(cursor);
            }
            cursor.close();
        }

        // Only the first user-state row is read. When there is no row or no cursor, the streak is
        // 0.
        int longestStreak = userState != null ? userState.getLongestStreak() : 0;
        Debug.v(longestStreak);

        return longestStreak;
    }

    public static void incrementQuestionsAnsweredCountState(
            @NonNull ContentResolver contentResolver,
            @NonNull Calendar calendar) {

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(calendar);
        // The increment is carried entirely in the uri built from the calendar's date, so no
        // values are passed.
        contentResolver.insert(uri, null);
    }

    public static ArrayList<TodoListItemState> loadActiveTodoListItemStatesForListId(
            @NonNull Context context,
            @NonNull TodoListAsset todoListAsset,
            boolean includeCompletedToday,
            boolean includeTodoListItems,
            boolean loadAttachments) {

        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();
        String[] projection = includeTodoListItems ?
                TodoListItemState.PROJECTION_JOIN_TODO_LIST_ITEMS :
                TodoListItemState.PROJECTION;
        String selection = "todo_list_items.todo_list_id=?";
        String[] selectionArgs = new String[]{String.valueOf(todoListAsset.getId())};
        String sortOrder = includeTodoListItems ? "todo_list_items.sort_order" : null;

        Uri todoListItemStatesActiveUri = DatabaseContract.TodoListItemStates.buildTodoListItemStatesActive(includeCompletedToday);
        Cursor cursor = context.getContentResolver().query(todoListItemStatesActiveUri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TodoListItemState todoListItemState = new TodoListItemState(cursor);
                TodoListItemAsset todoListItemAsset = todoListItemState.getTodoListItemAsset();
                // Attachments can only be resolved when the joined item is present, so both the
                // flag and a non-null item are required.
                if (loadAttachments && todoListItemAsset != null) {
                    ArrayList<Integer> attachmentIds = todoListItemAsset.getAttachmentIds();
                    int attachmentsCount = attachmentIds.size();
                    if (attachmentsCount > 0) {
                        // Choose a random attachment id.
                        int attachmentIndex = (int) (Math.random() * attachmentsCount);
                        int attachmentAssetId = attachmentIds.get(attachmentIndex);
                        todoListItemState.setAttachmentAsset(loadAttachment(context, attachmentAssetId));
                    }

                    // Load the duration of audio and video attachments used as navigation destination.
                    String navigationDestination = todoListItemAsset.getNavigationDestination();
                    // A duration is set only for audio or video attachments. Other content types
                    // keep whatever duration the item already had.
                    if ("attachment".equals(navigationDestination)) {
                        int assetId = todoListItemAsset.getAssetId();
                        AttachmentAsset attachmentAsset = loadAttachment(context, assetId);
                        if (attachmentAsset != null) {
                            String attachmentContentType = attachmentAsset.getContentContentType();
                            if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentContentType)) {
                                todoListItemAsset.setDuration(attachmentAsset.getDuration());
                            }
                        }
                    }
                }
                todoListItemStates.add(todoListItemState);
            }
            cursor.close();
        }
        return todoListItemStates;
    }

    public static ArrayList<TodoListItemState> loadActiveTodoListItemStatesForTodoItemType(
            @NonNull Context context,
            String todoItemType,
            @Nullable String navigationDestination,
            int assetId) {

        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();

        // Build the selection and its args from the given filters.
        StringBuilder selection = new StringBuilder();
        selection.append("todo_list_items").append(".").append("todo_item_type").append("=?");
        // The argument list has to stay in the same order as the "?" placeholders appended below.
        ArrayList<String> selectionArgsArray = new ArrayList<>(ImmutableList.of(todoItemType));

        // A null or empty destination leaves this filter out.
        if (!TextUtils.isEmpty(navigationDestination)) {
            selection.append(" AND ").append("todo_list_items").append(".").append("navigation_destination").append("=?");
            selectionArgsArray.add(navigationDestination);
        }
        // An asset id of 0 means no asset filter is applied.
        if (assetId != 0) {
            selection.append(" AND ").append("todo_list_items").append(".").append("asset_id").append("=?");
            selectionArgsArray.add(String.valueOf(assetId));
        }
        String[] projection = TodoListItemState.PROJECTION_JOIN_TODO_LIST_ITEMS;
        String selectionQuery = selection.toString();
        String[] selectionArgs = selectionArgsArray.toArray(new String[0]);
        String sortOrder = null;

        // Passing false leaves out items that were completed today.
        Uri todoListItemStatesActiveUri = DatabaseContract.TodoListItemStates.buildTodoListItemStatesActive(false);
        Cursor cursor = context.getContentResolver().query(todoListItemStatesActiveUri, projection, selectionQuery, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TodoListItemState todoListItemState = new TodoListItemState(cursor);
                todoListItemStates.add(todoListItemState);
            }
            cursor.close();
        }
        return todoListItemStates;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(
            @NonNull ContentResolver contentResolver,
            @Nullable String purchaseOrderTypeName) {
        // Both flags are passed as false.
        return loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName, false, false);
    }

    @Nullable
    public static AnnotationAsset loadAnnotation(
            @NonNull ContentResolver contentResolver, int id) {
        AnnotationAsset annotationAsset = null;
        Uri uri = DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                annotationAsset = new AnnotationAsset(cursor);
            }
            cursor.close();
        }
        return annotationAsset;
    }

    private static void loadAnswerIds(
            @NonNull ContentResolver contentResolver,
            @NonNull FlashcardState flashcardState) {
        // Passes null for the second argument of the overload.
        loadAnswerIds(contentResolver, null, flashcardState);
    }

    public static ArrayList<AnswerAsset> loadAnswers(
            @NonNull ContentResolver contentResolver,
            @NonNull String flashcardId) {

        ArrayList<AnswerAsset> answerAssets = new ArrayList<>();
        Uri uri = DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId);
        // Answers come back in sort_order, and RANDOM() only reorders answers that share the same
        // sort_order value, so equal-ranked answers are shuffled on every call.
        String sortOrder = "sort_order, RANDOM()";
        Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);
        if (cursor != null) {
            // The do/while is entered only after moveToFirst succeeds, so an empty result gives an
            // empty list rather than an error.
            if (cursor.moveToFirst()) {
                do {
                    AnswerAsset answerAsset = new AnswerAsset(cursor);
                    answerAssets.add(answerAsset);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return answerAssets;
    }

    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, int appId) {
        AppAsset appAsset = null;
        String[] projection = AppAsset.PROJECTION;
        Uri uri = DatabaseContract.App.CONTENT_URI;
        String selection = "app.id=?";
        String[] selectionArgs = new String[]{String.valueOf(appId)};
        String sortOrder = null;
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appAsset = new AppAsset(cursor);
            }
            cursor.close();
        }
        return appAsset;
    }

    @Nullable
    public static AppDashboardAsset loadAppDashboardAsset(@NonNull Context context, int id) {
        AppDashboardAsset appDashboardAsset = null;
        Uri uri = DatabaseContract.AppDashboards.buildAppDashboardUri(String.valueOf(id));
        String[] projection = AppDashboardAsset.getProjection(context);
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    @Nullable
    private static AssetAssociable loadAssetAssociable(
            @NonNull Context context,
            int assetId,
            @Nullable String assetType,
            @Nullable String buttonText) {

        AssetAssociable assetAssociable = null;
        // Ids of 0 or below, a null type, or an unlisted type all return null, and in those cases
        // no query is run.
        if (assetId > 0 && assetType != null) {
            switch (assetType) {
                case "Attachment": {
                    String[] projection = AttachmentAsset.getProjection(context);
                    Uri uri = DatabaseContract.ProductAssociations.buildAttachmentIdUri(String.valueOf(assetId));
                    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            assetAssociable = new AttachmentAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
                }
                // The uri is built for a flashcard whose category is null.
                case "V3Flashcard": {
                    String[] projection = FlashcardAsset.getProjection(context);
                    Uri uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(assetId));
                    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            assetAssociable = new FlashcardAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
                }
                case "Topic": {
                    String[] projection = TopicAsset.getProjection(context);
                    Uri uri = DatabaseContract.ProductAssociations.buildTopicIdUri(String.valueOf(assetId));
                    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            assetAssociable = new TopicAsset(cursor);
                        }
                        cursor.close();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The button text is applied only after the asset is found, so a lookup miss still returns
        // null.
        if (assetAssociable != null) {
            assetAssociable.setAssetAssociationButtonText(buttonText);
        }
        return assetAssociable;
    }

    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(
            @NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset,
            boolean nonSyncedOnly) {

        ArrayList<AssetAssociationState> assetAssociationStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // Only load the states that are not synced yet.
        if (nonSyncedOnly) {
            // Unsynced rows are those with synced = 0.
            selection = "asset_association_states.synced=?";
            selectionArgs = new String[]{"0"};
        }

        // User states uri.
        Uri uri = DatabaseContract.AssetAssociationStates.CONTENT_URI;
        // The query is scoped to the given user through an override id added to the uri.
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assetAssociationStates.add(new AssetAssociationState(cursor));
            }
            cursor.close();
        }
        return assetAssociationStates;
    }

    public static HashMap<Integer, AssetAssociation> loadAssetAssociationsForFlashcardGroupings(@NonNull Context context) {

        HashMap<Integer, AssetAssociation> assetAssociationMap = new HashMap<>();

        String[] projection = AssetAssociation.PROJECTION_SORT_GROUPINGS;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationTypeFlashcardUri();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                int groupingId = assetAssociation.getAssetBId();
                // Rows are keyed by their asset B id, so when two associations share a grouping
                // the later row replaces the earlier one, and no sort order is given to decide
                // which row comes last.
                assetAssociationMap.put(groupingId, assetAssociation);
            }
            cursor.close();
        }

        return assetAssociationMap;
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadAssetCategoriesForCategoryTypeRecursive(
            @NonNull Context context,
            int categoryTypeId,
            String assetType) {

        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        Uri uri = DatabaseContract.Categories.buildCategoryTypeRecursiveAssetsUri(
                String.valueOf(categoryTypeId),
                assetType
        );
        Cursor cursor = context.getContentResolver().query(uri, CategoryAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset categoryAsset = new CategoryAsset(cursor);
                categoryAssets.add(categoryAsset);
            }
            cursor.close();
        }
        return categoryAssets;
    }

    @NonNull
    public static ArrayList<GroupingAsset> loadAssetTrayTabs(
            @NonNull Context context, int assetTrayGroupingId) {
        ArrayList<GroupingAsset> assetTrayTabAssets = new ArrayList<>();
        String[] projection = GroupingAsset.PROJECTION_ASSET_ASSOCIATION;
        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingGroupingUri(String.valueOf(assetTrayGroupingId));
        // Tabs are returned in the order given by the association's sort_order.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupingAsset groupingAsset = new GroupingAsset(cursor);
                assetTrayTabAssets.add(groupingAsset);
            }
            cursor.close();
        }
        return assetTrayTabAssets;
    }

}
