/*
 * Reads and writes the app's local content-provider database through static helpers that share no
 * state. Almost every method follows one pattern. It builds a URI from DatabaseContract and, when
 * a UserAsset is given, rewrites it with DatabaseContractHelper.addOverrideUserId so the query
 * targets that user. It then runs a single ContentResolver query, turns each row into a model
 * through the model's cursor constructor, closes the cursor and returns an object, list, set,
 * array or count. A null cursor counts as an empty result, so callers get null, 0 or an empty
 * collection. Several loaders chain others: loadFlashcard joins answers, state, asset trays,
 * attachments, associations, scenario and rating, and loadCardAssets fills counts and display
 * names. Writes either go straight through saveState, which picks an insert strategy by the
 * state's class, or through AssetFactory.startStateTask.
 */
package com.qualadex.android;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.collect.ImmutableList;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardConfig;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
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
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and no fields are declared, so nothing is kept between calls. Each method
 * opens and closes its own cursors, which lets callers invoke them in any order.
 */
public class AssetHelper {

    /**
     * Counts every row behind FlashcardStates.CONTENT_URI without applying any user override. The
     * projection holds the aggregate expression, so the cursor carries one row with one column,
     * read at index 0. If the provider returns no cursor, or a cursor with no row, the method
     * returns 0.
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

    /**
     * Counts the flashcards reached through the recursive category URI for this category id. The
     * count goes through the aggregate projection, so only the first row's first column is read. A
     * missing cursor or row gives 0. Because COUNT(flashcards.id) skips null ids, rows without a
     * flashcard id are not counted.
     */
    public static int countFlashcardsForCategoryId(@NonNull Context context, int categoryId) {
        Debug.v();
        int count = 0;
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

    /**
     * Counts rows of the flashcard product-association URI whose category_type_id equals the bound
     * argument. COUNT(*) counts association rows, not distinct flashcards. The result is 0 when
     * the query yields nothing.
     */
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

    /**
     * Counts attachments in the category's recursive tree, but only those whose content type
     * starts with audio/, video/ or image/. For example, "audio/mpeg" and "image/png" are counted
     * and "application/pdf" is not. The patterns are SQL literals, so no selection arguments are
     * needed.
     */
    public static int countSupportedAttachmentsForCategoryId(@NonNull Context context, int categoryId) {
        int count = 0;
        Uri uri = DatabaseContract.Attachments.buildAttachmentsCategoryRecursiveUri(String.valueOf(categoryId));
        String[] projection = new String[]{"COUNT(attachments.id)"};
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

        // The three LIKE tests sit in parentheses because SQL binds AND tighter than OR. Without
        // them, the clause would read (type match AND audio) OR video OR image, and video or image
        // attachments of every category type would be counted.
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

    /**
     * Counts only topics whose parent_id is 0, so subtopics under a top-level topic do not add to
     * the total. The tree is reached through the recursive category URI.
     */
    public static int countTopicsForCategoryId(@NonNull Context context, int categoryId) {
        int count = 0;
        Uri uri = DatabaseContract.Topics.buildTopicsCategoryRecursiveUri(String.valueOf(categoryId));
        String[] projection = new String[]{"COUNT(topics.id)"};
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

    /**
     * Counts topic association rows for the bound category type id. Unlike the per-category
     * variant, it applies no parent_id filter, so nested topics are included if the URI returns
     * them.
     */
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

        // A null contextAsset becomes type null and id 0. loadBookmarkState later turns that pair
        // into context_type='' and context_id = 0 in its query. Unlike createNoteState, the types
        // here come from Syncable.getType, not from the AssetType annotation.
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
     * Builds an empty CategoryState for the id and hands it to the resetCategoryState overload
     * that takes a CategoryState. That overload sets the not-started status, zeroes number and
     * longest streak, stamps the current time, and starts a background save when save is true.
     * This overload differs from resetCategoryState(Context, CategoryAsset, boolean), which calls
     * back into this method, so the two do not recurse.
     */
    public static CategoryState createCategoryState(
            @NonNull Context context, int categoryId, boolean save) {
        Debug.v();
        CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(categoryId);
        resetCategoryState(context, categoryState, save);
        return categoryState;
    }

    /**
     * Builds a deck from the cursor's current row without moving the cursor. It returns the deck
     * only for the four deck types listed, and null otherwise. loadDashboardWidgetsDecks drops
     * such nulls, and loadDeckAsset passes the null on to its caller. getDeckType must not return
     * null here, because a switch on a null String throws NullPointerException.
     */
    @Nullable
    private static DeckAsset createDeckAsset(@NonNull Cursor cursor) {
        DeckAsset deckAsset = new DeckAsset(cursor);
        String deckType = deckAsset.getDeckType();
        Debug.v("deckType: %s", deckType);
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

        // The type strings come from the AssetType annotation on the runtime class, not from
        // getType. A notable asset whose class lacks the annotation gives a null result instead of
        // a note. A context asset without the annotation is treated as absent (type null, id 0)
        // rather than making the whole call fail.
        AssetType assetTypeAnnotation = notableAsset.getClass().getAnnotation(AssetType.class);
        if (assetTypeAnnotation != null) {
            String assetType = assetTypeAnnotation.type();
            int assetId = notableAsset.getId();

            String contextAssetType = null;
            int contextAssetId = 0;
            if (contextAsset != null) {
                AssetType contextAssetTypeAnnotation = contextAsset.getClass().getAnnotation(AssetType.class);
                if (contextAssetTypeAnnotation != null) {
                    contextAssetType = contextAssetTypeAnnotation.type();
                    contextAssetId = contextAsset.getId();
                }
            }

            // The single timestamp is passed for both timestamp arguments, so a new note starts
            // with the two values equal. The final false is the deleted flag.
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

    /**
     * Produces one "purchase_order_types.name=?" term per supported type, joined by OR. With two
     * supported types the result is "purchase_order_types.name=? OR purchase_order_types.name=?".
     * Callers must bind getSupportedPurchaseOrderTypes() in the same order. An empty type array
     * yields an empty string.
     */
    private static String createSupportedPurchaseOrderTypesSelection() {
        StringBuilder selection = new StringBuilder();
        final String[] purchaseOrderTypes = PurchaseOrderTypeAsset.getSupportedPurchaseOrderTypes();
        for (int i = 0; i < purchaseOrderTypes.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append("purchase_order_types").append(".").append("name").append("=?");
        }
        return selection.toString();
    }

    /**
     * Marks the quiz as deleted by updating its row with deleted set to "1", instead of removing
     * the row. loadDeletedUserQuizzes reads such rows back through CONTENT_URI_DELETED. No
     * selection is given, so the quiz id carried in the URI picks the row.
     */
    public static void deleteUserQuiz(@NonNull final Context context, final int quizId) {

        Debug.v("quizId: %d", quizId);

        final ContentValues values = new ContentValues();
        values.put("deleted", "1");

        final Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(quizId));
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Reports whether at least one state row exists for the flashcard and category pair. Unlike
     * loadFlashcardState, which returns a default state when none is stored, this lets callers
     * tell "no row" apart from "default values". A missing cursor counts as false.
     */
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
                has = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return has;
    }

    /**
     * With a user, the query is redirected to that user's states through the override id; with
     * null, the default URI is used. Only the first row returned is read, and no sort order is
     * given. When there is no row, the streak is 0.
     */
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

        int longestStreak = userState != null ? userState.getLongestStreak() : 0;
        Debug.v(longestStreak);

        return longestStreak;
    }

    /**
     * Passes no ContentValues. Everything the insert needs is carried by the URI that
     * QuestionsAnsweredCountStates.buildIncrementDateCountUri builds from the calendar date.
     */
    public static void incrementQuestionsAnsweredCountState(
            @NonNull ContentResolver contentResolver,
            @NonNull Calendar calendar) {

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(calendar);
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
                // getTodoListItemAsset can be null, for example when the item columns are not
                // joined. In that case all attachment work for the row is skipped and the state is
                // added as it is.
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
                    // Only items whose navigation destination is exactly "attachment" are looked
                    // up by asset id. The duration is copied onto the item only when the
                    // attachment exists and its content type is audio or video according to
                    // MediaHelper.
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

    /**
     * Loads active to-do item states matching an item type, always with the joined item projection
     * and without items completed today. An empty or null navigationDestination and an assetId of
     * 0 each mean "no filter" for that column.
     */
    public static ArrayList<TodoListItemState> loadActiveTodoListItemStatesForTodoItemType(
            @NonNull Context context,
            String todoItemType,
            @Nullable String navigationDestination,
            int assetId) {

        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();

        // Build the selection and its args from the given filters.
        StringBuilder selection = new StringBuilder();
        selection.append("todo_list_items").append(".").append("todo_item_type").append("=?");
        ArrayList<String> selectionArgsArray = new ArrayList<>(ImmutableList.of(todoItemType));

        if (!TextUtils.isEmpty(navigationDestination)) {
            selection.append(" AND ").append("todo_list_items").append(".").append("navigation_destination").append("=?");
            selectionArgsArray.add(navigationDestination);
        }
        if (assetId != 0) {
            selection.append(" AND ").append("todo_list_items").append(".").append("asset_id").append("=?");
            selectionArgsArray.add(String.valueOf(assetId));
        }
        String[] projection = TodoListItemState.PROJECTION_JOIN_TODO_LIST_ITEMS;
        String selectionQuery = selection.toString();
        String[] selectionArgs = selectionArgsArray.toArray(new String[0]);
        String sortOrder = null;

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

    /**
     * Shortcut for the four-argument overload with neither category ids nor attachment ids joined
     * onto each order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(
            @NonNull ContentResolver contentResolver,
            @Nullable String purchaseOrderTypeName) {
        return loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName, false, false);
    }

    /**
     * Loads one annotation by id from its own URI and reads only the first row. Returns null when
     * nothing matches.
     */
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

    /**
     * Delegates with a null user, so the answer rows are read without any user override.
     */
    private static void loadAnswerIds(
            @NonNull ContentResolver contentResolver,
            @NonNull FlashcardState flashcardState) {
        loadAnswerIds(contentResolver, null, flashcardState);
    }

    /**
     * Sorting by sort_order and then RANDOM() keeps answers with different sort orders in a fixed
     * sequence, but shuffles answers that share a sort order on every load. If every answer has
     * sort_order 0, the whole list comes back in a new random order each time. The list is empty
     * when the flashcard has no answers.
     */
    public static ArrayList<AnswerAsset> loadAnswers(
            @NonNull ContentResolver contentResolver,
            @NonNull String flashcardId) {

        ArrayList<AnswerAsset> answerAssets = new ArrayList<>();
        Uri uri = DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId);
        String sortOrder = "sort_order, RANDOM()";
        Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);
        if (cursor != null) {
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

    /**
     * Looks up the app row by app.id with a bound argument and the AppAsset projection. Returns
     * null when no row matches.
     */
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

    /**
     * Loads one app dashboard by id. The projection comes from AppDashboardAsset.getProjection,
     * which depends on the context. Returns null when no row is found.
     */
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

    /**
     * Resolves an association target to a concrete asset. Only three type strings are handled:
     * "Attachment", "V3Flashcard" and "Topic". Each reads the first row of a product-association
     * URI for the id. Any other type, a null type or an id of 0 or below gives null. The button
     * text is applied only when an asset was found.
     */
    @Nullable
    private static AssetAssociable loadAssetAssociable(
            @NonNull Context context,
            int assetId,
            @Nullable String assetType,
            @Nullable String buttonText) {

        AssetAssociable assetAssociable = null;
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
                case "V3Flashcard": {
                    String[] projection = FlashcardAsset.getProjection(context);
                    // Flashcards are loaded through the category-null URI, so the association does
                    // not tie the flashcard to a particular category.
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
        if (assetAssociable != null) {
            assetAssociable.setAssetAssociationButtonText(buttonText);
        }
        return assetAssociable;
    }

    /**
     * Loads association states for the given user, always through the override id because
     * userAsset is required. When nonSyncedOnly is true, the bound argument "0" limits rows to
     * unsynced ones; otherwise every row is returned with no sort.
     */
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
            selection = "asset_association_states.synced=?";
            selectionArgs = new String[]{"0"};
        }

        // User states uri.
        Uri uri = DatabaseContract.AssetAssociationStates.CONTENT_URI;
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

    /**
     * Builds a map from flashcard id, taken as the association's asset B id, to its association.
     * It reads all associations of grouping type that point at flashcards. The map is empty when
     * no cursor is returned.
     */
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
                int flashcardId = assetAssociation.getAssetBId();
                // Rows are keyed by their asset B id, so when two associations share a flashcard
                // the later row replaces the earlier one, and no sort order is given to decide
                // which row comes last.
                assetAssociationMap.put(flashcardId, assetAssociation);
            }
            cursor.close();
        }

        return assetAssociationMap;
    }

    /**
     * Lists the categories under a category type that hold assets of the given type string.
     * setNavItemCounts passes "V3Flashcard", "Topic" or "Attachment". Both the type id and the
     * asset type go into the URI, and the rows keep the provider's order.
     */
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

    /**
     * Lists the groupings linked to an asset-tray grouping, in the association's sort order. Each
     * row is parsed through the asset-association projection of GroupingAsset.
     */
    @NonNull
    public static ArrayList<GroupingAsset> loadAssetTrayTabs(
            @NonNull Context context, int assetTrayGroupingId) {
        ArrayList<GroupingAsset> assetTrayTabAssets = new ArrayList<>();
        String[] projection = GroupingAsset.PROJECTION_ASSET_ASSOCIATION;
        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingGroupingUri(String.valueOf(assetTrayGroupingId));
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

    /**
     * Loads one attachment with its state columns through the state-joined projection. Returns
     * null when the id has no row. loadBookmarkedAssets and the to-do loaders use this to fetch
     * full attachment data.
     */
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

    /**
     * When the flag is true, only attachment_states rows with synced 0 are returned; otherwise
     * every row is. The query always uses the user's override id.
     */
    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean onlyNonSyncedBookmarks) {
        ArrayList<AttachmentState> attachmentStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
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

    /**
     * Returns every attachment row with the plain projection, in no particular order and without a
     * media-type filter. The do-while after moveToFirst visits each row exactly once.
     */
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

    /**
     * Loads a category type's attachments, ordered by association sort order and then by name,
     * ignoring case. Unsupported media types are dropped. Audio and video attachments get two
     * entries written into their source-properties map: the category type id as the resource id,
     * and the category-type value as the resource type. loadSupportedAttachmentsForCategories does
     * the same with a category id instead.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        Uri uri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId));
        String sortOrder = "product_associations.sort_order, attachments.name COLLATE NOCASE";
        Cursor cursor = context.getContentResolver().query(uri,
                AttachmentAsset.getProjectionWithStateAndCategory(context), null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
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

    /**
     * Starts from a state built as deleted, so the caller gets a non-null result either way. If a
     * stored row matches, that row replaces the template; if not, the deleted template is
     * returned, so an asset that was never bookmarked reads as deleted. The ids and types are
     * written into the selection text, with a null type becoming ''. For example, an asset of id
     * 42 with no context gives "... context_id = 0 AND context_type=''".
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);
        BookmarkState bookmarkState = AssetHelper.createBookmarkState(bookmarkableAsset, contextAsset, true);
        // Figure out a selection for the query.
        StringBuilder selectionStringBuilder = new StringBuilder();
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
            // The loop body ends in break, so this runs at most once and acts as an if on
            // moveToFirst.
            while (cursor.moveToFirst()) {
                bookmarkState = new BookmarkState(cursor);
                break;
            }
            cursor.close();
        }
        return bookmarkState;
    }

    /**
     * When the flag is true, only bookmarks rows with synced 0 are returned, always for the given
     * user through the override id. Rows come back unsorted.
     */
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean onlyNonSyncedBookmarks) {
        ArrayList<BookmarkState> bookmarkStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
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

    /**
     * An empty or null search becomes "%", which the URI builder receives as a match-all pattern.
     * Bookmarks are read newest first by mobile_created_at. Each bookmarked asset is then reloaded
     * in full. Topics are kept only when their topic type is "Standard", and attachments only when
     * their content type is audio, video or image. Both are flagged as bookmarked. Bookmarks of
     * any other asset class are dropped.
     */
    public static ArrayList<BaseAsset> loadBookmarkedAssets(@NonNull Context context, @Nullable String searchText) {
        ArrayList<BaseAsset> bookmarkedAssets = new ArrayList<>();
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

    /**
     * Loads one card by cards.id with a bound argument. Returns null when no card exists.
     */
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

    /**
     * Loads a deck's cards in sort order and finishes each by asset type. Cards with no linked
     * asset, or with asset id 0, are left out. CategoryType cards get their item count and display
     * names from the category type. Category cards have their category reloaded, then counts and
     * names are filled. Cards of other types are added unchanged.
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        Debug.v();
        ArrayList<CardAsset> cards = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjection(context), "deck_id=?", new String[] { String.valueOf(deckId) }, "cards.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CardAsset cardAsset = new CardAsset(cursor);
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
                        // getAsset is a CategoryAsset on both paths: either the original
                        // instanceof-checked asset or the reloaded one. That is why the cast can
                        // read the category type id.
                        setupCardDisplayNames(context, cardAsset, ((CategoryAsset) cardAsset.getAsset()).getCategoryTypeId());
                    }
                }
                cards.add(cardAsset);
            }
            cursor.close();
        }
        return cards;
    }

    /**
     * The sort string carries "LIMIT 1", so only the catalog with the highest id is read. The loop
     * breaks after one pass, which makes it an if on moveToFirst. Returns null when there is no
     * catalog.
     */
    @Nullable
    public static CatalogAsset loadCatalog(@NonNull Context context) {
        CatalogAsset catalogAsset = null;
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

    /**
     * Picks the catalog page's app dashboard with the lowest app_dashboards.id, because the sort
     * string ends in LIMIT 1. Returns null when the page has no dashboard.
     */
    @Nullable
    public static AppDashboardAsset loadCatalogAppDashboardAsset(@NonNull Context context, int catalogPageId) {
        Debug.v("catalogPageId: %d", catalogPageId);
        Uri uri = DatabaseContract.CatalogPages.buildCatalogPageAppDashboardUri(String.valueOf(catalogPageId));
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

    /**
     * The projection depends on userId, so the page's per-user columns come from
     * CatalogPageAsset.getProjection. When joinMarqueeAndReviews is true, two more queries attach
     * the page's marquees and reviews. The loop breaks after the first row.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(@NonNull Context context, int catalogPageId, int userId, boolean joinMarqueeAndReviews) {
        CatalogPageAsset catalogPageAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPageUri(String.valueOf(catalogPageId)), CatalogPageAsset.getProjection(userId), null, null, null);
        if (cursor != null) {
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

    /**
     * Passes userId 0 to the three-argument overload, which picks the page's projection for that
     * id.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId) {
        return loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderId, 0);
    }

    /**
     * Lists a catalog section's pages through the join table, in that table's sort order. The
     * per-user projection takes userId.
     */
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

    /**
     * Lists the marquees whose catalog_page_id matches, bound as an argument and ordered by
     * marquee sort order. Used by both catalog-page loaders.
     */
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

    /**
     * Lists the recommended pages of a catalog, ordered by the recommendation table's sort order,
     * with the per-user projection for userId.
     */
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

    /**
     * Lists a page's reviews by catalog_page_id in sort order, reading all columns. Only
     * loadCatalogPageAsset calls this, and only when joins are requested.
     */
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

    /**
     * Loads the page's active purchase orders. Each order then gets category, attachment and
     * app-dashboard id arrays, which means three more queries per order. The cursor's own order is
     * kept because no sort is given.
     */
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

    /**
     * Lists a catalog's sections by catalog_id in sort order, reading all columns. Returns an
     * empty list when the catalog has none.
     */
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

    /**
     * Searches categories through the full-text URI, with "%" standing in for an empty search.
     * supportedCategoryTypes null means no type filter, and an empty set returns an empty list
     * before any query runs. The category type filter and the parent filter are joined by AND, and
     * the sort is by case-insensitive name or by number.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull Context context, @Nullable HashSet<Integer> supportedCategoryTypes, @Nullable String parentCategoryId, @Nullable String searchText, boolean joinState, boolean sortAlphabetically, boolean appendQuizSelection) {
        Debug.v(supportedCategoryTypes);
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            searchText = "%";
        }
        Uri uri = DatabaseContract.CategoriesFts.buildCategoriesFts(searchText);
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        // Append category type IDs.
        if (supportedCategoryTypes != null) {
            if (supportedCategoryTypes.size() == 0) {
                // No supported card items, return an empty list.
                return categories;
            }
            selection.append("(")
                    .append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            // Placeholders and arguments come from the same iteration, so they line up even though
            // HashSet order is unspecified. Types {3, 7} with parent "12" give
            // "(categories.category_type_id IN(?,?)) AND categories.parent_category_id IS ?" with
            // arguments such as ["3", "7", "12"].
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
            selection.append("categories.parent_category_id")
                    .append(" IS ?");
            args.add(parentCategoryId);
        }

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

                // The state is attached after the category is already in the list. That works
                // because the list holds the same object, so the later change shows up in the
                // result.
                if (joinState) {
                    category.setCategoryState(loadCategoryState(context, category.getId()));
                }
            }
            cursor.close();
        }
        return categories;
    }

    /**
     * catIdPositionMap maps category id to display position. The ids are written into an IN list,
     * then each result is stored in a SparseArray under its position. valueAt walks keys in
     * ascending order. For example, {10→2, 4→0, 7→1} returns categories 4, 7, 10. Ids that find no
     * row, or whose type is not supported, simply leave no entry, so later items move up. Two ids
     * mapped to the same position keep the one read last.
     */
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, SparseIntArray catIdPositionMap, @Nullable HashSet<Integer> supportedCategoryTypes) {
        Debug.v();
        if (catIdPositionMap == null || catIdPositionMap.size() == 0) {
            return new ArrayList<>(0);
        }

        int size = catIdPositionMap.size();
        ArrayList<CategoryInfo> categories = new ArrayList<>(size);

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < size; i++) {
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

    /**
     * Shortcut for the five-argument overload with a null user, so no override id is applied.
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull Context context, int categoryId, boolean joinCategoryType, boolean joinState) {
        return loadCategory(context, null, categoryId, joinCategoryType, joinState);
    }

    /**
     * Load the category to resume, based on the most recently created flashcard state.
     *
     * @param context The context.
     * @return        The category asset, or null if none.
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {

        // The sort string ends in "LIMIT 1", so the cursor holds at most the category joined to
        // the newest flashcard state by mobile_created_at.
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

        // userAsset is required, so the override id is always applied and the states belong to
        // that user, not necessarily the active one.
        final ArrayList<CategoryState> list = new ArrayList<>();

        // Setup where.
        String where = null;
        String[] whereArgs = null;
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

        // Reads every column of the category-stats URI for the id, one CategoryAsset per row. The
        // overload that takes a CategoryInfo uses the same URI but can keep only leaf categories.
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

        // Loads one category type by id and reads the first row. setupCardDisplayNames uses it for
        // card names and loadCategory uses it for its type join. Returns null when missing.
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
        final String[] selectionArgs = new String[navigationDestinationsIn.length];
        for (int i = 0; i < navigationDestinationsIn.length; i++) {
            inSelection.append('?').append(',');
            selectionArgs[i] = String.valueOf(navigationDestinationsIn[i]);
        }
        // The loop leaves a trailing comma, which is swapped for the closing parenthesis. Two
        // destinations turn "navigation_items.navigation_destination IN(?,?," into "...IN(?,?)".
        // String.valueOf turns a null element into the text "null".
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

        // Loads the checklist with its state columns. Only when a row exists does it also load the
        // checklist items and check the completed state through loadChecklistItemsAndState.
        // Returns null when no checklist matches.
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

        // Reads the checklist's items in sort order and keeps only those whose action
        // ChecklistHelper.isSupportedChecklistAction accepts. An unsupported item is dropped
        // silently, so the list can be shorter than the stored item count.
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

        // userAsset is required, so the override id is always applied. A true nonSyncedOnly keeps
        // rows with synced 0.
        final ArrayList<ChecklistState> list = new ArrayList<>();

        // Setup where.
        String where = null;
        String[] whereArgs = null;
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

        // The action and the completed count are both carried by the URI. Unlike
        // loadChecklistsWithContext, the checklists here are returned without items or a
        // completed-state check.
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

        // Each checklist found for the context also has its items loaded and its completed state
        // checked. That costs further queries per checklist, in cursor order.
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

        // The user's classification is stored as a name. An empty or null name returns null
        // without querying; otherwise the first classification row whose name matches is used.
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

        // Loads one content source by id with its fixed projection. Returns null when none exists.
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

        // Picks the widget of the given type with the lowest id, since the sort string ends in
        // "LIMIT 1". Returns null when no widget of that type exists.
        DashboardWidgetAsset dashboardWidgetAsset = null;

        // Define conditions.
        String where = "widget_type=?";
        String[] whereArgs = { widgetType };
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

        // An appDashboardId of 0 makes the overload use the URI for all dashboard widgets instead
        // of one dashboard's widgets.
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

        // Lists a dashboard widget's decks in the join table's sort order. Decks whose type
        // createDeckAsset does not support are left out.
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

        // With includeCardCounts, the projection that adds card counts is used. The deck still
        // goes through createDeckAsset, so an unsupported deck type gives null even when the row
        // exists.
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

        // Reads quizzes from CONTENT_URI_DELETED, the URI used for rows that deleteUserQuiz flags.
        // A null user means no override id.
        final ArrayList<UserQuizAsset> list = new ArrayList<>();

        // Query for deleted user quizzes.
        Uri contentUri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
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

        // Looks up the exhibit grouping associated with the flashcard and returns the first row.
        // loadFlashcard uses its button text and topics.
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

        // Delegates to the eight-argument overload with a null user, which wraps the ids into a
        // skeleton FlashcardAsset before loading.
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

        // context_type is passed into the grouping URI; loadFlashcard calls this with "question"
        // and with "rationale". A non-null user adds the override id. Only the first row is read.
        GroupingAsset groupingAsset = null;

        // Define the query path.
        Uri groupingUri =
                DatabaseContract.Groupings.buildAssetTrayGroupingUri(String.valueOf(flashcard.getId()),
                        context_type);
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

        // Collects the integer in column 0 of each row from the flashcard-categories URI. This
        // relies on the category projection putting the category id first. A set is used, so
        // duplicate ids collapse.
        final HashSet<Integer> categoryIds = new HashSet<>();

        // Query flashcard categories.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.Categories.buildCategoriesTypeFlashcardUri(),
                CategoryAsset.getProjectionCategory(context),
                null, null, null);
        if (cursor != null) {
            // Loop through all categories.
            while (cursor.moveToNext()) {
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

        // Delegates with a null user. The result is never null, because the overload starts from a
        // default unanswered state.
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

        // The filter is written as the literal "synced=0". When nonSyncedOnly is false, an empty
        // selection string is passed. Each state then gets its answer ids through another query
        // per state.
        final ArrayList<FlashcardState> list = new ArrayList<>();

        // Build query params.
        final StringBuilder selection = new StringBuilder();
        if (nonSyncedOnly) {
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

        // Orders the category's flashcards by scenario_order, then by flashcard_states._id. When
        // joinFlashcardState is true, each flashcard gets its state for this category.
        // loadFlashcardState returns a fresh unanswered state when nothing is stored, so every
        // flashcard ends up with a non-null state.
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

        // Reads every column of the recursive-flashcards URI for the category. Rows keep the
        // provider's order, with one FlashcardAsset per row.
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

        // Uses the simple projection and a RANDOM() sort, so the order changes on every call.
        // loadFlashcardsForStartWidget concatenates these lists per category type.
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

        // categorySelectionClause is passed as the raw selection with no arguments, so any values
        // must already be in its text. A null clause applies no extra filter. queryUnanswered
        // switches to the unanswered-state URI and stamps each result with the unanswered status
        // id, whatever the row held.
        final ArrayList<FlashcardAsset> list = new ArrayList<>();

        // Query for flashcards.
        final Uri stateUri = queryUnanswered
                ? DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(
                        String.valueOf(flashcardStatusCategoryId), String.valueOf(flashcardStatusId))
                : DatabaseContract.Categories.buildFlashcardsDirStateUri(
                        String.valueOf(flashcardStatusCategoryId), String.valueOf(flashcardStatusId));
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

        // Loads flashcards with a saved status under the base category. categorySelectionClause is
        // applied as a raw selection with no arguments.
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

        // A positive groupingId wins. The flashcards of every category type in the grouping are
        // concatenated in the grouping's sort order. Only when groupingId is 0 or less and
        // categoryId is positive does the category's list, without states, supply the flashcards.
        // Otherwise the list stays empty. Either way the list goes through
        // Utils.randomizeFlashcards with 100.
        if (groupingId > 0) {
            // Get all the category types assigned to the grouping.
            final ArrayList<CategoryTypeAsset> categoryTypeAssets =
                    AssetHelper.loadGroupingCategoryTypeAssets(context, groupingId);

            // Loop through each category type asset and load all associated flashcards.
            for (final CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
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

        // Loads the rate-limit flashcards of the category type, with the full flashcard projection
        // and a RANDOM() sort, so the order differs between calls.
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

    //region Groupings
    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        // Loads one grouping by id with all columns. Returns null when missing.
        GroupingAsset groupingAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }

        return groupingAsset;
    }

    /**
     * A null or empty filter leaves the selection empty, so associations of every asset B type are
     * returned. Otherwise each type becomes an equality test joined by OR. ("V3Flashcard",
     * "Topic") gives "asset_associations.asset_b_type='V3Flashcard' OR
     * asset_associations.asset_b_type='Topic'". Rows come in association sort order with their
     * asset and state columns.
     */
    private static ArrayList<AssetAssociation> loadGroupingAssetAssociations(@NonNull ContentResolver contentResolver, int groupingId, @Nullable String... assetTypesToFilter) {
        // Setup
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();

        // Show all asset types if no filter is supplied
        StringBuilder selection = new StringBuilder();
        if (assetTypesToFilter != null) {
            for (int i = 0; i < assetTypesToFilter.length; i++) {
                String assetType = assetTypesToFilter[i];
                selection.append("asset_associations").append(".").append("asset_b_type")
                        .append("='").append(assetType).append("'");
                // The type values are put into the SQL text as quoted literals rather than bound
                // arguments.
                if (i < assetTypesToFilter.length - 1) {
                    selection.append(" OR ");
                }
            }
        }

        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(groupingId)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES, selection.toString(), null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assetAssociations.add(new AssetAssociation(cursor));
            }
            cursor.close();
        }

        return assetAssociations;
    }

    /**
     * Lists the distinct category types assigned to a grouping, in association sort order.
     * loadFlashcardsForStartWidget uses it to gather flashcards per type.
     */
    @NonNull
    public static ArrayList<CategoryTypeAsset> loadGroupingCategoryTypeAssets(@NonNull Context context, int groupingId) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeGroupingCategoryTypeUri(String.valueOf(groupingId)),
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, null, null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    /**
     * Only groupings whose grouping_type is "Quiz" or "Case Study" are returned. A quiz grouping
     * is built as QuizGroupingAsset and gets its flashcards and derived state. A case study gets
     * its info from InteractiveCaseStudyHelper. Rows with a missing or null grouping_type, or any
     * other type, are skipped.
     */
    public static ArrayList<GroupingAsset> loadGroupings(@NonNull Context context, int parentCategoryTypeId) {
        Debug.v();

        // Setup
        ArrayList<GroupingAsset> groupings = new ArrayList<>();

        // Load groupings
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildGroupingCategoryTypeIdUri(String.valueOf(parentCategoryTypeId)),
                GroupingAsset.getProjectionCategories(context), null, null, "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Get grouping type
                int groupingTypeIndex = cursor.getColumnIndex("grouping_type");
                if (groupingTypeIndex != -1 && !cursor.isNull(groupingTypeIndex)) {
                    String groupingType = cursor.getString(groupingTypeIndex);

                    // Create grouping asset
                    GroupingAsset groupingAsset = null;
                    switch (groupingType) {
                        case "Quiz":
                            groupingAsset = new QuizGroupingAsset(cursor);
                            loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                            break;
                        case "Case Study":
                            groupingAsset = new GroupingAsset(cursor);
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                    }

                    // Add grouping to list if valid
                    if (groupingAsset != null) {
                        groupings.add(groupingAsset);
                    }
                }
            }
            cursor.close();
        }

        return groupings;
    }
    //endregion

    //region Highlights
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset activeUserAsset, boolean unsyncedHighlightsOnly) {
        // Setup
        ArrayList<HighlightState> userSpecificHighlightStates = new ArrayList<>();
        // When unsyncedHighlightsOnly is true, the bound "0" keeps only rows with synced 0. The
        // query always uses the active user's override id.
        String selection = null;
        String[] selectionArgs = null;

        // Only get highlights that haven't been synced yet (optional)
        if (unsyncedHighlightsOnly) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }

        // Load highlights
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(activeUserAsset.getId())),
                null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userSpecificHighlightStates.add(new HighlightState(cursor));
            }
            cursor.close();
        }

        return userSpecificHighlightStates;
    }

    /**
     * Groups the asset's non-deleted highlights by section id, creating a list the first time each
     * section appears. A null section id is a valid HashMap key, so such highlights are grouped
     * under null. If the asset's type is null, an empty map is returned without a query.
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver, @Nullable UserAsset activeUserAsset, @NonNull Syncable highlightableAsset) {
        // Setup
        HashMap<String, ArrayList<HighlightState>> highlightStatesBySectionId = new HashMap<>();
        String highlightableAssetType = highlightableAsset.getType();

        // If highlightable asset was initialized properly
        if (highlightableAssetType != null) {
            // Get initial highlights URI
            Uri highlightsUri = DatabaseContract.Highlights.CONTENT_URI;
            if (activeUserAsset != null) {
                highlightsUri = DatabaseContractHelper.addOverrideUserId(highlightsUri, String.valueOf(activeUserAsset.getId()));
            }

            // Load highlights
            Cursor cursor = contentResolver.query(highlightsUri, null, "resource_id=? AND resource_type=? AND deleted=?",
                    new String[]{String.valueOf(highlightableAsset.getId()), highlightableAssetType, "0"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);

                    ArrayList<HighlightState> highlightStates = highlightStatesBySectionId.get(highlightState.getSectionId());
                    if (highlightStates == null) {
                        highlightStates = new ArrayList<>();
                        highlightStatesBySectionId.put(highlightState.getSectionId(), highlightStates);
                    }
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }

        return highlightStatesBySectionId;
    }

    /**
     * This loads all non-deleted highlight states in the database for a given user/asset/section.
     *
     * @param contentResolver The resolver that will be used to communicate with the database.
     * @param activeUserAsset The user associated to the loading of the current asset.
     * @param highlightableAsset The asset the highlights belong to.
     * @param assetFragmentId The id of the section within the asset.
     * @return List of HighlightState for the given section id.
     */
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStatesForHighlightableId(@NonNull ContentResolver contentResolver, @Nullable UserAsset activeUserAsset, @NonNull Syncable highlightableAsset, @NonNull String assetFragmentId) {
        // Setup
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        // Same query as the per-asset loader, with section_id also bound to assetFragmentId, so
        // only one section's non-deleted highlights come back. A null asset type yields an empty
        // list.
        String highlightableAssetType = highlightableAsset.getType();

        // If highlightable asset was initialized properly
        if (highlightableAssetType != null) {
            // Get initial highlights URI
            Uri highlightsUri = DatabaseContract.Highlights.CONTENT_URI;
            if (activeUserAsset != null) {
                highlightsUri = DatabaseContractHelper.addOverrideUserId(highlightsUri, String.valueOf(activeUserAsset.getId()));
            }

            // Load highlights
            Cursor cursor = contentResolver.query(highlightsUri, null, "resource_id=? AND resource_type=? AND section_id=? AND deleted=?",
                    new String[]{String.valueOf(highlightableAsset.getId()), highlightableAssetType, assetFragmentId, "0"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }

        return highlightStates;
    }
    //endregion

    //region Hotspots
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        // Returns the first hotspot whose v3_flashcard_id matches, or null when there is none.
        HotspotAsset hotspotAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.Hotspots.CONTENT_URI, null, "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }

        return hotspotAsset;
    }
    //endregion

    //region Topics
    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        // Setup
        TopicAsset topicAsset = null;

        // Load last viewed topic in node tree
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(rootTopicId)),
                null, null, null, null);
        // The root topic id goes into the last-viewed URI, and the first row is returned as the
        // topic. Returns null when nothing in the tree has been viewed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }

        return topicAsset;
    }
    //endregion

    //region Learning Modules
    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver contentResolver, int learningModuleId) {
        // When the module exists, it also gets its module sections, and each section gets its
        // asset associations. This runs nested queries, one per section.
        LearningModuleAsset learningModuleAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
                learningModuleAsset.setModuleSectionAssets(loadModuleSectionAssets(contentResolver, learningModuleId));
            }
            cursor.close();
        }

        return learningModuleAsset;
    }

    /**
     * Reads the module through the learning-modules states URI, filtered by learning_modules.id,
     * for card display. Unlike loadLearningModuleAsset, sections are not loaded.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull Context context, int learningModuleId) {
        // Setup
        LearningModuleAsset learningModuleAsset = null;

        // Load learning module state
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES, LearningModuleAsset.getProjection(context),
                "learning_modules.id=?",
                new String[]{String.valueOf(learningModuleId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
            }
            cursor.close();
        }

        return learningModuleAsset;
    }

    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull Context context, int categoryTypeId, @Nullable int[] childCategoryIds) {
        // Setup
        ArrayList<LearningModuleAsset> learningModuleAssets = new ArrayList<>();
        // By default the category type's URI is used with no selection. With child category ids,
        // the URI switches to the states URI and each id becomes a categories.id test joined by
        // OR. For example, {5, 9} gives "categories.id=? OR categories.id=?" with ["5", "9"].
        // categoryTypeId is then not used. Results are in association sort order.
        Uri contentUri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(categoryTypeId));
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // Set learning modules in selected child categories
        if (childCategoryIds != null && childCategoryIds.length != 0) {
            contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;

            for (int i = 0; i < childCategoryIds.length; i++) {
                int childCategoryId = childCategoryIds[i];
                selection.append("categories").append(".").append("id").append("=?");
                selectionArgs.add(String.valueOf(childCategoryId));
                if (i < childCategoryIds.length - 1) {
                    selection.append(" OR ");
                }
            }
        }

        // Load learning modules
        Cursor cursor = context.getContentResolver().query(contentUri, LearningModuleAsset.getProjection(context),
                selection.toString(), selectionArgs.toArray(new String[]{}), "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                learningModuleAssets.add(new LearningModuleAsset(cursor));
            }
            cursor.close();
        }

        return learningModuleAssets;
    }

    /**
     * Loads the assets tagged with both tags, reading the total count from the cursor first.
     * Without a limit, rows sort by asset title; with a limit, the most recently updated rows come
     * first and loading stops once the list reaches the limit. Only "Deck", "Topic" and
     * supported-media "Attachment" rows become assets.
     */
    public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context, @NonNull TagAsset parentTagAsset, @NonNull TagAsset tagAsset, @Nullable Integer assetLimit) {
        // Setup
        ArrayList<Taggable> libraryTaggableAssets = new ArrayList<>();

        // Load taggable assets
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(parentTagAsset.getId()), String.valueOf(tagAsset.getId())),
                Taggable.getProjection(context), null, null, assetLimit != null ? "tags_assets.asset_last_updated_at DESC" : "tags_assets.asset_title COLLATE NOCASE");
        if (cursor != null) {
            // Set total asset count
            tagAsset.setTotalAssetCount(cursor.getCount());

            // Load taggable assets
            while (cursor.moveToNext() && (assetLimit == null || assetLimit != libraryTaggableAssets.size())) {
                int assetTypeIndex = cursor.getColumnIndex("asset_type");
                if (assetTypeIndex != -1) {
                    String assetType = cursor.getString(assetTypeIndex);
                    if (assetType != null) {
                        switch (assetType) {
                            case "Deck":
                                libraryTaggableAssets.add(new DeckAsset(cursor, true));
                                break;
                            case "Topic":
                                libraryTaggableAssets.add(new TopicAsset(cursor, true));
                                break;
                            case "Attachment":
                                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor, true);
                                if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                                    libraryTaggableAssets.add(attachmentAsset);
                                } else {
                                    // Each unsupported attachment that is actually read lowers the
                                    // total by one. Rows past the limit are never read, so they
                                    // never adjust the count. Rows of an unknown type are skipped
                                    // without changing it.
                                    tagAsset.setTotalAssetCount(tagAsset.getTotalAssetCount() - 1);
                                }
                                break;
                        }
                    }
                }
            }
            cursor.close();

            // With a limit the most recently updated assets were loaded; show them sorted by display title
            if (assetLimit != null) {
                libraryTaggableAssets.sort((o1, o2) -> StringUtils.compareIgnoreCase(o1.getDisplayTitle(), o2.getDisplayTitle()));
            }
        }

        return libraryTaggableAssets;
    }

    /**
     * Lists a module's sections in sort order, giving each one its asset associations. Flashcards
     * are left out of those associations, and groupings are expanded.
     */
    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
        // Setup
        ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

        // Load module sections
        Cursor cursor = contentResolver.query(DatabaseContract.ModuleSections.CONTENT_URI, null, "learning_module_id=?",
                new String[]{String.valueOf(learningModuleId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset(cursor);
                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));
                moduleSectionAssets.add(moduleSectionAsset);
            }
            cursor.close();
        }

        return moduleSectionAssets;
    }
    //endregion

    //region Navigation
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context, int navigationGroupId) {
        // Loads one navigation group by id with all columns. Returns null when missing.
        NavigationGroupAsset navItemsGroupAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navItemsGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navItemsGroupAsset;
    }

    /**
     * Finds the first navigation group whose name matches. Returns null when there is none.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context, @NonNull String navGroupName) {
        NavigationGroupAsset navItemsGroupAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationGroups.CONTENT_URI,
                null, "name=?", new String[]{navGroupName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navItemsGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navItemsGroupAsset;
    }

    /**
     * The icon id is a string here and goes straight into the URI builder. Only the first row is
     * read.
     */
    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navIconId) {
        NavigationIconAsset navigationIconAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.buildNavigationIconUri(navIconId),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationIconAsset = new NavigationIconAsset(cursor);
            }
            cursor.close();
        }

        return navigationIconAsset;
    }

    /**
     * Reads every icon row into a list with no sort. The do-while after moveToFirst visits each
     * row once.
     */
    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationIconAsset> navigationIconAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    navigationIconAssets.add(new NavigationIconAsset(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navigationIconAssets;
    }

    /**
     * Returns the item only when NavigationDestination.isSupported accepts its destination. A row
     * that exists but has an unsupported destination therefore also returns null.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context, int navItemId) {
        // Setup
        NavigationItemAsset navigationItemAsset = null;

        // Load navigation item
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.buildNavigationItemUri(String.valueOf(navItemId)),
                NavigationItemAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                NavigationItemAsset navItemAsset = new NavigationItemAsset(cursor);
                if (NavigationDestination.isSupported(context, navItemAsset.getNavigationDestination())) {
                    navigationItemAsset = navItemAsset;
                }
            }
            cursor.close();
        }

        return navigationItemAsset;
    }

    /**
     * Lists all navigation items in sort order, dropping those whose destination is not supported.
     * No projection is given, so every column is read.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        // Setup
        ArrayList<NavigationItemAsset> navItems = new ArrayList<>();

        // Load navigation items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI,
                null, null, null, "sort_order");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Add to list if this nav item is supported
                    NavigationItemAsset navItemAsset = new NavigationItemAsset(cursor);
                    if (NavigationDestination.isSupported(context, navItemAsset.getNavigationDestination())) {
                        navItems.add(navItemAsset);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navItems;
    }

    /**
     * Lists a group's items in sort order. An item is dropped when its destination is unsupported
     * or its id is in navItemsToIgnore. A null ignore list skips only unsupported items.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context, int navItemsGroupId, @Nullable List<Integer> navItemsToIgnore) {
        // Setup
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load navigation items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI, NavigationItemAsset.getProjection(context),
                "navigation_group_id=?", new String[]{String.valueOf(navItemsGroupId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Add to list if this nav item is supported and not ignored
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);
                if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())
                        && (navItemsToIgnore == null || !navItemsToIgnore.contains(navigationItemAsset.getId()))) {
                    navigationItemAssets.add(navigationItemAsset);
                }
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Filters the group's items, already loaded in sort order, by destination string. A null
     * varargs array ignores no destination. When the method is called with one null argument after
     * the group id, that null goes to navItemsToIgnore and the varargs array is empty.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navItemsGroupId, @Nullable List<Integer> navItemsToIgnore, @Nullable String... navDestinationsToIgnore) {
        // Setup
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        Set<String> destinationsToIgnoreSet = new HashSet<>();
        if (navDestinationsToIgnore != null) {
            destinationsToIgnoreSet.addAll(Arrays.asList(navDestinationsToIgnore));
        }

        // Skip nav items whose destination is ignored
        for (NavigationItemAsset navigationItemAsset : loadNavigationItemsByGroupId(context, navItemsGroupId, navItemsToIgnore)) {
            if (!destinationsToIgnoreSet.contains(navigationItemAsset.getNavigationDestination())) {
                navigationItemAssets.add(navigationItemAsset);
            }
        }

        return navigationItemAssets;
    }
    //endregion

    @Nullable
    public static NoteState loadNoteState(@NonNull Context context,
            @NonNull Syncable notableAsset, @Nullable Syncable contextAsset) {
        // Builds a query-only note through createNoteState, so the types come from AssetType
        // annotations. A notable asset without the annotation returns null without querying. The
        // ids are written into the selection text while the two types are bound. Only non-deleted
        // notes match, and only the first row is read.
        Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);

        NoteState noteState = null;
        Uri uri;
        String selection;
        String[] selectionArgs;

        // NoteState instance for querying only
        NoteState queryNoteState = createNoteState(notableAsset, contextAsset, null);
        if (queryNoteState != null) {
            uri = queryNoteState.getDatabaseUri();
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
                if (cursor.moveToFirst()) {
                    noteState = new NoteState(cursor);
                }
                cursor.close();
            }
        }

        return noteState;
    }

    /**
     * When syncable is true, only notes rows with synced 0 are returned; when false, every note
     * for the user is. The override id is always applied.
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

    /**
     * Reads the first possibility-of-passing row for the given user through the override id.
     * Returns null when the user has none.
     */
    @Nullable
    public static PossibilityOfPassingState loadPossibilityOfPassingState(
            @NonNull Context context, @NonNull UserAsset userAsset) {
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

    /**
     * Primary tags are those whose parent_id is NULL or 0, returned in sort order.
     * loadSecondaryLibraryTagsWithAssets then loads the children of one of them.
     */
    public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
        ArrayList<TagAsset> tagAssets = new ArrayList<>();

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

    /**
     * Finds the first product var whose product_var_type_id matches. The private loadProductVar
     * overload that takes a String key works differently: it goes through the product-var-type URI
     * for that key.
     */
    @Nullable
    public static ProductVarAsset loadProductVar(@NonNull Context context, int productVarTypeId) {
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

    /**
     * Finds the first product var type whose key matches, reading all columns. Returns null when
     * the key is unknown.
     */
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

    /**
     * Same query as loadCategoryTypes with the single destination "flashcard_categories", written
     * as a fixed one-placeholder IN clause.
     */
    public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryTypeAsset> categoryTypes = new ArrayList<>();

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

    /**
     * Loads one purchase order by id with all columns. Returns null when missing.
     */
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

    /**
     * The array is sized to the row count and each value goes in at the cursor's position, so ids
     * keep the cursor's order. If the app_dashboard_id column is absent, slots stay 0. With no
     * cursor, an empty array is returned.
     */
    @NonNull
    public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context, int purchaseOrderId) {
        int[] appDashboardIds = new int[] {};

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(purchaseOrderId)),
                null, null, null, null);
        if (cursor != null) {
            appDashboardIds = new int[cursor.getCount()];
            int columnIndex;
            while (cursor.moveToNext()) {
                columnIndex = cursor.getColumnIndex("app_dashboard_id");
                if (columnIndex != -1) {
                    appDashboardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        }

        return appDashboardIds;
    }

    /**
     * Same sizing as the app-dashboard loader: one slot per row, filled at the cursor position
     * from attachment_id, with 0 left when that column is absent.
     */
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
                    attachmentIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        }

        return attachmentIds;
    }

    /**
     * Collects the distinct owned attachment ids from column 0 of the distinct-attachment
     * projection. A null user keeps the default URI with no override.
     */
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> attachmentIds = new HashSet<>();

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
                attachmentIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return attachmentIds;
    }

    /**
     * Picks the first visible, free "Add On" order under the catalog by ascending sort_order,
     * since the sort string ends in LIMIT 1. Returns null when the catalog has none.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderCatalogFree(@NonNull Context context, int catalogId) {
        PurchaseOrderAsset purchaseOrderAsset = null;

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

    /**
     * Lists the visible, non-free orders of the given type under parentId, in ascending sort
     * order. The free counterpart is loadPurchaseOrderCatalogFree.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrderCatalogs(@NonNull Context context, @NonNull String purchaseOrderType, int parentId) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        String selection = "purchase_orders.show_on_mobile=? AND " +
                "purchase_orders.is_free=? AND " +
                "purchase_order_types.name=? AND " +
                "purchase_orders.parent_id=?";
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

    /**
     * isFree is bound as "1" or "0", so the set holds the owned category ids from either free or
     * paid orders, never both. A null user means no override.
     */
    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset userAsset) {
        HashSet<Integer> categoryIds = new HashSet<>();

        Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        String selection = "purchase_orders.is_free=?";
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

    /**
     * Asks only for category_id and places each value at its cursor position in an array sized to
     * the row count, leaving 0 when the column is missing.
     */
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
                    categoryIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        }

        return categoryIds;
    }

    /**
     * Collects the distinct owned feature strings from column 0. Duplicates collapse in the set,
     * and a null user uses the default URI.
     */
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
                features.add(cursor.getString(0));
            }
            cursor.close();
        }

        return features;
    }

    /**
     * Delegates with a null user, returning the first free order with its receipt columns.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();
        return loadPurchaseOrderFree(contentResolver, null);
    }

    /**
     * Ownership is not checked here: the classification URI is used with no override. Among
     * visible orders of the type, the one with the highest sort_order is returned.
     */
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

    /**
     * Reads owned orders of the named type while excluding trials, as the URI name states. The one
     * with the highest sort_order is returned, because the sort string ends in LIMIT 1.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver,
            @Nullable UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        PurchaseOrderAsset purchaseOrderAsset = null;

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

    /**
     * Asks only for navigation_item_id and places each value at its cursor position in an array
     * sized to the row count. Returns an empty array when no cursor comes back.
     */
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
                    navigationItemIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        }

        return navigationItemIds;
    }

    /**
     * Collects the distinct owned topic ids from column 0 of the distinct-topic projection. A null
     * user means no override.
     */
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

    /**
     * Looks up the first purchase order type whose name matches. Returns null when the name is
     * unknown.
     */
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

    /**
     * Returns every purchase order row with all columns, unsorted and unfiltered.
     */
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

    /**
     * Lists the visible orders of the type whose parent is the given order, in sort order.
     * Category and attachment id arrays are joined only when their flags are true.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String purchaseOrderType, @NonNull PurchaseOrderAsset purchaseOrderAsset, boolean loadCategories, boolean loadAttachments) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        Uri contentUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_CLASSIFICATION;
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

    /**
     * Returns nothing unless a free order exists. Otherwise it lists the visible "Subscription"
     * orders under that free order in ascending sort order. Each one gets a receipt parsed from
     * the same joined row.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(@NonNull Context context) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssetList = new ArrayList<>();

        PurchaseOrderAsset freePurchaseOrderAsset = loadPurchaseOrderFree(context.getContentResolver());
        Debug.v("freePurchaseOrderAsset: %s", freePurchaseOrderAsset);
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

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean includeExpired,
            boolean includePurchaseReceipt, boolean joinCategoryIds, boolean joinNavigationItemIds, boolean joinAttachmentIds) {
        Debug.v();
        return loadPurchaseOrdersOwned(contentResolver, null, purchaseOrderTypeName, includeExpired, includePurchaseReceipt, joinCategoryIds, joinNavigationItemIds, joinAttachmentIds);
    }

    /**
     * The list starts with the highest owned order of the type and is followed by its available
     * child orders in sort order, for example [highest, child1, child2]. When nothing of that type
     * is owned, the list is empty.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver,
            @NonNull String ownedTypeName) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<PurchaseOrderAsset>();

        // Add highest owned PO.
        PurchaseOrderAsset highestOwnedPo = loadPurchaseOrderHighestOwned(contentResolver, null, ownedTypeName);
        Debug.v("highestOwnedPo: %s", highestOwnedPo);
        if (highestOwnedPo != null) {
            purchaseOrderAssets.add(highestOwnedPo);

            // Add all available POs.
            ArrayList<PurchaseOrderAsset> availablePos = loadPurchaseOrdersAvailable(contentResolver, null, ownedTypeName, highestOwnedPo, false, false);
            purchaseOrderAssets.addAll(availablePos);
        }

        return purchaseOrderAssets;
    }

    /**
     * Picks the order's receipt with the newest mobile_created_at, because the sort string ends in
     * LIMIT 1. Returns null when there is none.
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceipt(@NonNull Context context, int purchaseOrderId) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        String selection = "purchase_order_id=?";
        String[] selectionArgs = { String.valueOf(purchaseOrderId) };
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

    /**
     * The order id goes into the active-receipt URI, and of those rows the newest by
     * mobile_created_at is returned.
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptActive(@NonNull Context context, int purchaseOrderId) {
        ContentResolver contentResolver = context.getContentResolver();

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

    /**
     * Delegates with a null user, so receipts are read without an override id.
     */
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

    /**
     * When isNonSyncedOnly is true, only receipts with synced 0 are returned. The override id
     * makes this read the given user's receipts.
     */
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset, boolean isNonSyncedOnly) {
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = new ArrayList<PurchaseReceiptAsset>();

        // Set selection.
        String selection = null;
        String[] selectionArgs = null;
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
        // A null date means today, taken from the question-of-the-day calendar. A given date is
        // allowed only when it equals today's string exactly, or when the active user is paid;
        // otherwise null is returned without querying. The newest question_of_the_days row for
        // that date supplies the flashcard.
        String currentDateString = Utils.formatCalendarAsISO8601(Utils.getQuestionOfTheDayCalendar(true), true, true);
        boolean isActiveUserPaid = false;
        // Check if request date is for current day, if not, then check if the user is paid or not.
        if (date != null) {
            int userId = UserHelper.getActiveUser(context);
            UserAsset activeUser = AssetHelper.loadUser(context, userId);
            if (activeUser != null) {
                isActiveUserPaid = activeUser.isPaid();
            }
            // The comparison is plain string equality, so today's date in any other format counts
            // as a different day and is refused for unpaid users.
            if (!date.equals(currentDateString) && !isActiveUserPaid) {
                return null;
            }
        } else {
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

    /**
     * The calendar is formatted by QuestionsAnsweredCountState.getFormattedDate and matched
     * against the date column. A null user means no override. Returns null when no row exists for
     * that date.
     */
    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver,
            @NonNull Calendar date, @Nullable UserAsset userAsset) {
        Debug.v("Calendar date: %s", date.getTime().toString());

        QuestionsAnsweredCountState asset = null;

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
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

    /**
     * Builds a map from date string to count for every row. Rows lacking either column are
     * skipped, and a repeated date keeps the last row read.
     */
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
                if (dateIndex != -1 && countIndex != -1) {
                    questionCountsMap.put(cursor.getString(dateIndex), cursor.getInt(countIndex));
                }
            }
            cursor.close();
        }

        return questionCountsMap;
    }

    /**
     * Lists the quiz grouping's flashcards in association sort order, using the quiz-groupings
     * projection.
     */
    public static ArrayList<FlashcardAsset> loadQuizGroupingFlashcards(@NonNull Context context, int groupingId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeQuizGroupingFlashcardUri(String.valueOf(groupingId));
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

    /**
     * The state is worked out from the freshly loaded flashcards before they are appended. addAll
     * adds to whatever list the grouping already holds rather than replacing it.
     */
    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context, @NonNull QuizGroupingAsset quizGroupingAsset) {
        // Load flashcards.
        ArrayList<FlashcardAsset> flashcardAssets = loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());

        setGroupingStateFromFlashcards(quizGroupingAsset, flashcardAssets);

        quizGroupingAsset.getFlashcardAssets().addAll(flashcardAssets);
    }

    /**
     * Sets the grouping's card state from its questions, as quiz groupings and case studies show it.
     */
    public static void setGroupingStateFromFlashcards(@NonNull GroupingAsset groupingAsset, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        // Determine state from whether the first and last flashcards have been answered.
        if (flashcardAssets.size() > 0) {
            // The checks run last first: if the last flashcard has an answer recorded, the state
            // is 4; otherwise, if the first does, it is 2; otherwise 1. For three flashcards where
            // the first has correct=false and the last has correct=null, the state is 2. An empty
            // list leaves the state untouched.
            FlashcardAsset firstFlashcardAsset = flashcardAssets.get(0);
            FlashcardAsset lastFlashcardAsset = flashcardAssets.get(flashcardAssets.size() - 1);
            if (lastFlashcardAsset.getCorrect() != null) {
                groupingAsset.setState(4);
            } else if (firstFlashcardAsset.getCorrect() != null) {
                groupingAsset.setState(2);
            } else {
                groupingAsset.setState(1);
            }
        }
    }

    /**
     * Reads every row of the quizzes URI for the category type's id, as CategoryAssets. The
     * two-argument loadAssetCategoriesForCategoryTypeRecursive reads the same URI through a
     * Context.
     */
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

    /**
     * Starts from a new, unsaved RatingState for the rateable and rating type, so the result is
     * never null. A matching stored row replaces it. The id, rateable type and rating type are all
     * bound.
     */
    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver,
            @NonNull Rateable rateable, String ratingType) {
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

    /**
     * When isNonSyncedOnly is true, only rating_states rows with synced 0 are returned, always
     * through the user's override id.
     */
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

    /**
     * Returns nothing for a null primary tag. Otherwise it lists the child tags of the primary
     * tag's library tagging id in sort order, loading up to 12 taggables for each. Tags whose
     * total asset count ends at 0 are dropped, so only tags with something to show are kept.
     */
    public static ArrayList<TagAsset> loadSecondaryLibraryTagsWithAssets(@NonNull Context context, @Nullable TagAsset primaryTagAsset) {
        ArrayList<TagAsset> secondaryTagsWithAssets = new ArrayList<TagAsset>();
        if (primaryTagAsset != null) {
            Uri uri = DatabaseContract.LibraryTaggings.CONTENT_URI;
            String sortOrder = "sort_order";
            String selection = "parent_id IS ?";
            String[] selectionArgs = { String.valueOf(primaryTagAsset.getLibraryTaggingAsset().getId()) };
            Cursor cursor = context.getContentResolver().query(uri, TagAsset.PROJECTION, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TagAsset secondaryTagAsset = new TagAsset(cursor);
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

    /**
     * Lists a module section's associations in sort order. Grouping rows are re-read as
     * GroupingAssetAssociation and get their own flashcard and topic associations through a nested
     * query. getAssetBType must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver contentResolver, int moduleSectionId) {
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<AssetAssociation>();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(String.valueOf(moduleSectionId));
        String[] projection = AssetAssociation.PROJECTION_ASSETS_WITH_STATES;
        String sortOrder = "asset_associations.sort_order";
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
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

    /**
     * Runs one query per category and appends the results in the order of categoryIds, dropping
     * unsupported media types. An attachment found under two categories appears twice, each copy
     * tagged with its own category id in the source properties.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull ArrayList<Integer> categoryIds) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>();

        for (int categoryId : categoryIds) {
            Uri uri = DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(categoryId));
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

    /**
     * Starts from an item named after the class's simple name, so the result is never null even
     * when no history row exists. A row whose asset_uri equals that name replaces it.
     */
    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver contentResolver, Class<? extends Syncable> clazz) {
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(clazz.getSimpleName());

        String selection = "asset_uri=?";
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

    /**
     * Items marked priority are inserted at the front, so they end up in reverse input order. The
     * others keep input order at the back. For classes A (priority), B, C (priority), the result
     * is [C, A, B].
     */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver, ArrayList<Class<? extends Syncable>> classes) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<SyncHistoryItem>();
        for (Class<? extends Syncable> clazz : classes) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(contentResolver, clazz);
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }

        return syncHistoryItems;
    }

    /**
     * Matches the to-do list by id with a bound argument. Returns null when missing.
     */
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

    /**
     * For the initial experience, a dedicated URI is used and items sort by sort_order. Otherwise
     * items sort by probability, highest first.
     */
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

    /**
     * Lists the user's to-do item states ordered by the local _ID column. A true nonSyncedOnly
     * keeps rows with synced 0.
     */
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

    /**
     * Loads one topic with its state columns through the state-joined projection. Returns null
     * when missing.
     */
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

    /*
     * Topics
     */

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, Syncable syncable) {
        // Works only for TopicAsset inputs; anything else gives an empty list. All associations
        // are read and the cursor closed first, then only "Topic" associations are resolved
        // through loadAssetAssociable, each with its button text. Associations that resolve to
        // null are left out.
        ArrayList<AssetAssociable> topicJoinList = new ArrayList<>();
        if (syncable instanceof TopicAsset) {
            ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
            // Query for all topic join items with this topic id relation.
            Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(
                    String.valueOf(syncable.getId())), null, null, null, "sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Parse the association as shell.
                    AssetAssociation assetAssociation = new AssetAssociation(cursor);
                    assetAssociations.add(assetAssociation);
                }
                cursor.close();
            }
            for (AssetAssociation assetAssociation : assetAssociations) {
                Debug.v("assetAssociation: %s", assetAssociation);
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    // Load actual asset based on id.
                    AssetAssociable assetAssociable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
                            assetAssociation.getAssetBType(), assetAssociation.getButtonText());
                    if (assetAssociable != null) {
                        topicJoinList.add(assetAssociable);
                    }
                }
            }
        }
        return topicJoinList;
    }

    /**
     * Runs three queries and appends their results in a fixed order: attachments, then topics,
     * then flashcards. No sort or media-type filter is applied, so the list keeps that grouping.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        ArrayList<AssetAssociable> assetList = new ArrayList<>();
        // Load all types of assets associated with this topic from the join table.
        Cursor cursor;
        // Attachment assets.
        cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                assetList.add(attachmentAsset);
            }
            cursor.close();
        }
        // Topic assets.
        cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(String.valueOf(topicId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                assetList.add(topicAsset);
            }
            cursor.close();
        }
        // Flashcard assets.
        cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(String.valueOf(topicId)),
                FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                assetList.add(flashcardAsset);
            }
            cursor.close();
        }
        return assetList;
    }

    /**
     * Only the first primary-action association is used, and its asset is resolved through
     * loadAssetAssociable with its button text. Returns null when there is no association, or when
     * its type is not one of the three handled types.
     */
    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        AssetAssociation primaryAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Parse the association as shell.
                primaryAsset = new AssetAssociation(cursor);
            }
            cursor.close();
        }
        // Load actual asset based on id.
        if (primaryAsset != null) {
            return loadAssetAssociable(context, primaryAsset.getAssetBId(), primaryAsset.getAssetBType(), primaryAsset.getButtonText());
        }
        return null;
    }

    /**
     * Returns the category's scenario topic, already marked expanded. loadFlashcard falls back to
     * this when a flashcard has no scenario of its own.
     */
    @Nullable
    public static TopicAsset loadTopicAssetScenarioCategory(@NonNull Context context, int categoryId) {
        TopicAsset topicAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildScenarioUri(String.valueOf(categoryId)),
                TopicAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
                topicAsset.setExpanded(true);
            }
            cursor.close();
        }
        return topicAsset;
    }

    /**
     * Returns the scenario topic associated with the flashcard, marked expanded, or null when
     * there is none.
     */
    @Nullable
    public static TopicAsset loadTopicAssetScenarioFlashcard(@NonNull Context context, int flashcardId) {
        TopicAsset topicAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicScenarioUri(String.valueOf(flashcardId)),
                TopicAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
                topicAsset.setExpanded(true);
            }
            cursor.close();
        }
        return topicAsset;
    }

    /**
     * Lists the direct children of a topic by parent_id in sort order. Deeper descendants are not
     * included.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int parentId) {
        ArrayList<TopicAsset> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.CONTENT_URI,
                null, "parent_id=?", new String[]{String.valueOf(parentId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Lists the user's topic states. A true nonSyncedOnly keeps only rows with synced 0.
     */
    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset,
            boolean nonSyncedOnly) {
        ArrayList<TopicState> topicStates = new ArrayList<>();
        // Query for entry states.
        String whereClause = null;
        String[] whereArgs = null;
        // Take into account whether the sync status is saved.
        if (nonSyncedOnly) {
            whereClause = "topic_states.synced=?";
            whereArgs = new String[]{"0"};
        }
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri,
                null, whereClause, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicState topicState = new TopicState(cursor);
                topicStates.add(topicState);
            }
            cursor.close();
        }
        return topicStates;
    }

    /**
     * Lists the category's topics in association sort order, then by title ignoring case.
     */
    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId)),
                TopicAsset.getProjectionCategoryList(context), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAssets.add(topicAsset);
            }
            cursor.close();
        }
        return topicAssets;
    }

    /**
     * Same as the per-category loader, keyed by category type instead of category id.
     */
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                TopicAsset.getProjectionCategoryList(context), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAssets.add(topicAsset);
            }
            cursor.close();
        }
        return topicAssets;
    }

    /**
     * Lists the grouping's topics ordered by asset_association_order. loadFlashcard uses this for
     * exhibit topics.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_association_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topic = new TopicAsset(cursor);
                topics.add(topic);
            }
            cursor.close();
        }
        return topics;
    }

    /**
     * Loads the topics whose ids are the keys of the given map and returns them
     * ordered by the positions the map holds for each id.
     */
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull Context context, SparseIntArray topicIdPositions) {
        // topicIdPositions maps topic id to position. The ids are written into an IN list and
        // queried through the full-text URI with the match-all pattern "%". Each result is stored
        // in a SparseArray by its position, and reading it back with valueAt follows ascending
        // positions. For example, {8→1, 3→0} returns topics 3 then 8. Ids without a row leave no
        // gap.
        Debug.v();
        if (topicIdPositions == null || topicIdPositions.size() == 0) {
            // Return an empty list.
            return new ArrayList<>(0);
        }
        int index;
        int size = topicIdPositions.size();
        // Create our final list container.
        ArrayList<TopicAsset> list = new ArrayList<>(size);
        // Build the list of ids used to limit the query results.
        StringBuilder whereClause = new StringBuilder();
        // Iterate over our topic id positions.
        int topicId;
        for (index = 0; index < size; index++) {
            topicId = topicIdPositions.keyAt(index);
            // Add our topic id to the where clause.
            whereClause.append(topicId);
            if (index != size - 1) {
                whereClause.append(",");
            }
        }
        // Final where clause.
        whereClause = new StringBuilder("topics.id IN (" + whereClause + ")");
        String searchQuery;
        searchQuery = "%";
        // Use a sparse array to map the cursor results to our original position of the topic ids.
        SparseArray<BaseAsset> assets;
        // Query for all requested topics.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TopicsFts.buildTopicsFts(searchQuery),
                TopicAsset.getProjectionFts(context), whereClause.toString(), null, null);
        if (cursor != null) {
            // Create a map for placing all topic assets to their proper position within our final list.
            assets = new SparseArray<>(cursor.getCount());
            // Iterate over our cursor to create our asset objects.
            while (cursor.moveToNext()) {
                // Create our object.
                TopicAsset topicAsset = new TopicAsset(cursor);
                // Map our topic asset to it's position in the final list.
                assets.put(topicIdPositions.get(topicAsset.getId()), topicAsset);
            }
            cursor.close();
            // Iterate over each topic asset.
            for (index = 0; index < assets.size(); index++) {
                // Access the asset by the proper position index. It should be sorted correctly.
                TopicAsset topicAsset = (TopicAsset) assets.valueAt(index);
                list.add(topicAsset);
            }
        }
        return list;
    }

    /*
     * Users
     */

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        // Loads one user by id with the user projection, logging the id and the result. Returns
        // null when no row is found.
        Debug.v(userId);
        UserAsset userAsset = null;
        Uri userUri = DatabaseContract.User.buildUserIdUri(String.valueOf(userId));
        // Query for the user.
        Cursor cursor = context.getContentResolver().query(userUri, UserAsset.getProjection(), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }
            cursor.close();
        }
        Debug.v(userAsset);
        return userAsset;
    }

    /**
     * Loads one user profile configuration by numeric id. The String overload looks one up by
     * column name key instead.
     */
    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, int id) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        Uri uri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(String.valueOf(id));
        // Query the asset by it's unique id.
        Cursor cursor = context.getContentResolver().query(uri, UserProfileConfigurationAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfigurationAsset;
    }

    /**
     * Delegates with a null user and nonSyncedOnly false, so every entry comes back in
     * configuration sort order.
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        return loadUserProfileStateEntries(context, null, false);
    }

    /**
     * Loads one state entry by id with its projection. Returns null when missing.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int id) {
        UserProfileStateEntry userProfileStateEntry = null;
        Uri uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
        Cursor cursor = context.getContentResolver().query(uri,
                UserProfileStateEntry.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Parse the state entry as shell.
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    /**
     * Keeps entries whose configuration data_type is "date" for the user, and returns the one with
     * the lowest configuration id.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntryFirst(@NonNull Context context, @NonNull UserAsset userAsset) {
        UserProfileStateEntry userProfileStateEntry = null;
        String whereClause = "user_profile_configuration.data_type=?";
        String[] whereArgs = new String[]{"date"};
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = context.getContentResolver().query(uri,
                UserProfileStateEntry.PROJECTION, whereClause, whereArgs, "user_profile_configuration.id");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Parse the state entry as shell.
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    /*
     * User Quizzes
     */

    @NonNull
    public static ArrayList<FlashcardAsset> loadUserQuizFlashcards(@NonNull Context context, int quizCategoryId) {
        // The CASE gives 0 to answered states and 1 to unanswered ones, so answered flashcards
        // come first. Ties sort by state creation time and then at random. For example, two
        // answered cards come before any unanswered card, ordered by mobile_created_at.
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // Query using our quiz category id.
        Uri queryUri = DatabaseContract.UserQuiz.buildProductAssociationsDirUri(String.valueOf(quizCategoryId));
        Cursor cursor = context.getContentResolver().query(queryUri, FlashcardAsset.PROJECTION_SIMPLE, null, null,
                "CASE WHEN flashcard_states.correct IS NULL THEN 1 ELSE 0 END, flashcard_states.mobile_created_at, RANDOM()");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Parse the asset.
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // Keep the original category as secondary and use the quiz category as the primary one.
                flashcardAsset.setSecondaryCategoryId(flashcardAsset.getCategoryId());
                // Each flashcard's original category becomes its secondary category and the quiz
                // category becomes its primary one. updateFlashcardState later saves a second
                // state under that secondary id.
                flashcardAsset.setCategoryId(quizCategoryId);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    /**
     * A list is used rather than a pre-sized array, so rows without product_association_id add
     * nothing instead of leaving a 0. The list is then unboxed into an int array.
     */
    @NonNull
    private static int[] loadUserQuizProductAssociationIds(@NonNull ContentResolver contentResolver, int quizId) {
        ArrayList<Integer> list = new ArrayList<>();
        // Query for product association ids based on the user quiz id.
        String whereClause = "user_quiz_quiz_id=?";
        String[] whereArgs = new String[]{String.valueOf(quizId)};
        Cursor cursor = contentResolver.query(DatabaseContract.UserQuizzesProductAssociations.CONTENT_URI, null,
                whereClause, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int columnAssociationId = cursor.getColumnIndex("product_association_id");
                if (columnAssociationId != -1) {
                    list.add(cursor.getInt(columnAssociationId));
                }
            }
            cursor.close();
        }
        return list.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Reads COUNT(*) over the user-quiz URI from the first column, returning 0 when no cursor
     * comes back.
     */
    public static int loadUserQuizzesCount(@NonNull Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserQuiz.CONTENT_URI,
                new String[]{"COUNT(*)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Delegates with a null user, so the quizzes of the provider's default user are loaded.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean joinProductAssociationsIds) {
        return loadUserQuizzesWithStates(context, null, joinProductAssociationsIds);
    }

    /*
     * States
     */

    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        // Lists the user's states through the override id. When nonSyncedOnly is true, only rows
        // with synced 0 are included.
        ArrayList<UserState> userStates = new ArrayList<>();
        // Query for entry states.
        String whereClause = null;
        String[] whereArgs = null;
        // Take into account whether the sync status is saved.
        if (nonSyncedOnly) {
            whereClause = "synced=?";
            whereArgs = new String[]{"0"};
        }
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri,
                null, whereClause, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserState userState = new UserState(cursor);
                userStates.add(userState);
            }
            cursor.close();
        }
        return userStates;
    }

    /**
     * Changes the attachment's own state object in place, so getAttachmentState must not return
     * null. The timestamp is cleared and the elapsed and total times are zeroed. The state is then
     * saved at once through saveState's direct insert, not a background task.
     */
    public static void resetAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        AttachmentState attachmentState = attachmentAsset.getAttachmentState();
        attachmentState.setAttachmentId(attachmentAsset.getId());
        attachmentState.setCurrentTimestamp(null);
        attachmentState.setElapsedSeconds(0);
        attachmentState.setTotalTime(0);
        saveState(context, attachmentState);
    }

    /**
     * Replaces the category's state with a new reset one. When save is true, that new state is
     * also saved in the background.
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset,
            boolean save) {
        Debug.v();
        categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), save));
    }

    /**
     * Delegates using the current time as the reset time.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
            boolean forcedReset, boolean save) {
        Debug.v();
        resetFlashcardState(context, flashcardAsset, forcedReset, save, System.currentTimeMillis());
    }

    /**
     * reset picks the state string "unviewed" over "viewed". A new state is stamped with now and
     * inserted at once through saveState.
     */
    public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean reset) {
        AssetAssociationState state = new AssetAssociationState();
        state.setAssetAssociationId(assetAssociationId);
        state.setState(reset ? "unviewed" : "viewed");
        state.setTimestamp(System.currentTimeMillis());
        saveState(context, state);
    }

    /**
     * rating may be null. The state is attached to the rateable before it is inserted, so the
     * in-memory object shows the new rating even if the insert has no effect.
     */
    public static void saveRatingState(@NonNull Context context, @NonNull Rateable rateable, String ratingType, @Nullable Integer rating) {
        RatingState ratingState = new RatingState();
        ratingState.setRateableId(rateable.getId());
        ratingState.setRateableType(rateable.getRateableType());
        ratingState.setRatingType(ratingType);
        ratingState.setRating(rating);
        ratingState.setMobileCreatedAt(System.currentTimeMillis());
        // Set the rating state.
        rateable.setRatingState(ratingState);
        saveState(context, ratingState);
    }

    /**
     * Delegates with a null user, so no override id is added to the state's URI.
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T state) {
        saveState(context, null, state);
    }

    /*
     * Saving users.
     */

    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        // Updates the user row first and inserts only when the update changed no rows. The same
        // URI and values serve both paths. The widget update is requested after either path.
        Debug.v(userAsset);
        Uri userUri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = userAsset.getContentValues();
        int rowsUpdated = contentResolver.update(userUri, contentValues, null, null);
        Debug.v("updated rows: %d", rowsUpdated);
        if (rowsUpdated == 0) {
            // Create a new user if row could not be found by updating.
            contentResolver.insert(userUri, contentValues);
        }
        // Update the widget.
        AppWidgetResumeHelper.requestUpdate(context);
    }

    /*
     * Searching
     */

    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
            @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence searchText) {
        // An empty search becomes "%". A null set of category type ids means no type filter; an
        // empty set returns an empty list without a query. Otherwise the ids become an IN list of
        // placeholders. Every result is tagged in its source properties with the search-results
        // resource type.
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
        Uri uri;
        if (TextUtils.isEmpty(searchText)) {
            // A wild card pattern matcher will ensure we pull up every record for the fts table.
            uri = DatabaseContract.AttachmentsFts.buildAttachmentFts("%");
        } else {
            // Create a search uri including our query.
            uri = DatabaseContract.AttachmentsFts.buildAttachmentFts(String.valueOf(searchText));
        }
        // Load search results.
        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgsList = new ArrayList<>();
        // The where clause is only built if category type ids are given.
        if (categoryTypeIds != null) {
            // If specific category type ids are included, make sure to only return those search results.
            // Create prepared statement using array.
            if (categoryTypeIds.size() == 0) {
                // Cutoff logic if nothing is found.
                return attachmentAssets;
            } else {
                whereClause.append("categories")
                        .append(".")
                        .append("category_type_id")
                        .append(" IN(");
                Iterator<Integer> iterator = categoryTypeIds.iterator();
                while (iterator.hasNext()) {
                    // Get each id at the current iteration.
                    int categoryTypeId = iterator.next();
                    // Add ? for our prepared statement sql.
                    whereClause.append("?");
                    // Add the argument as string.
                    whereArgsList.add(String.valueOf(categoryTypeId));
                    if (iterator.hasNext()) {
                        // Add a comma separator if there is a next item.
                        whereClause.append(",");
                    }
                }
                whereClause.append(")");
            }
        }
        // Convert our where args array list to a string array.
        String[] whereArgs = whereArgsList.toArray(new String[0]);
        Cursor cursor = context.getContentResolver().query(uri,
                AttachmentAsset.getProjection(context), whereClause.toString(), whereArgs,
                "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                // Mark that this attachment was acquired through search results.
                attachmentAsset.getSourceProperties().put(context.getString(R.string.property_av_resource_type),
                        context.getString(R.string.value_search_results));
                attachmentAssets.add(attachmentAsset);
            }
            cursor.close();
        }
        return attachmentAssets;
    }

    /**
     * Search flashcards
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull Context context, @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence searchFilter) {
        // Same filter rules as searchAttachments: a null type set means no filter, and an empty
        // set means no results. An empty search becomes "%". Rows sort by
        // product_associations.sort_order and are read with the full-text projection.
        Debug.v();

        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        Uri uri = DatabaseContract.FlashcardsFts.buildFlashcardFts(
                !TextUtils.isEmpty(searchFilter) ? String.valueOf(searchFilter) : "%");

        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // If they pass a non-null arg but its empty that means we get nothing.
                return flashcardAssets;
            }
            selection.append("categories");
            selection.append(".");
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
        // A non-zero categoryId takes precedence and filters by category_id alone, ignoring
        // categoryTypeIds. Otherwise the type set applies: null means no filter and empty means no
        // results. Results sort by association order and then by title ignoring case.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts(
                !TextUtils.isEmpty(searchFilter) ? String.valueOf(searchFilter) : "%");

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
        // A null destination leaves the counts untouched. Any other destination, including unknown
        // ones, ends by setting them, with unknown ones getting 0 and 0. The four flashcard-style
        // destinations count categories holding "V3Flashcard" assets, the topic ones "Topic" and
        // the attachment ones "Attachment". The quiz and scenario ones use the quizzes-URI
        // overload. A navigation group instead sums its own items' counts after computing each one
        // recursively.
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        int purchasedAssetsCount = 0;
        int totalAssetsCount = 0;

        ArrayList<CategoryAsset> categoryAssets = null;

        String navigationDestination = navigationItemAsset.getNavigationDestination();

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

            if (categoryAssets != null) {
                boolean isPurchaseOrderFree = navigationItemAsset.isPurchaseOrderFree(context);
                boolean isPurchaseOrderPremiumPurchased = navigationItemAsset.isPurchaseOrderPremiumPurchased();

                // When the navigation item is free or premium purchased, each category counts as
                // purchased only if it is itself free or premium purchased. When the item is
                // neither, purchased stays 0 and only the total grows. For example, a purchased
                // item with 5 categories of which 3 qualify gets 3 of 5. An unpurchased item gets
                // 0 of 5.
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

            navigationItemAsset.setAssetCounts(purchasedAssetsCount, totalAssetsCount);
        }
    }

    /**
     * Sets the card's total items from the category-type count that matches its destination:
     * flashcards for the four flashcard destinations and both scenario ones, topics for the two
     * topic ones, supported attachments for the two attachment ones. Any other destination, or a
     * missing config, leaves the total unchanged.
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
     * Runs the rate-limit check on the card's destination first, passing a one-element list that
     * holds the card's category. Then it sets the total from per-category counts, with the same
     * mapping as the category-type version. The cast needs getAsset to be a CategoryAsset, as
     * loadCardAssets ensures.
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

    /**
     * Names are filled in three layers. First the category type's singular and plural names. Then,
     * for Category or CategoryType cards with one of the four "_categories" destinations, the
     * localized category and categories strings replace them. Finally, item and items fill any
     * name still null. For example, a missing type on a "topics" card ends as item and items.
     */
    private static void setupCardDisplayNames(@NonNull Context context, @NonNull CardAsset cardAsset, int assetTypeId) {
        Debug.v();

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
        // The state is built and handed to the background save first; the analytics event follows.
        // The title is read only from attachments and topics; for other assets a null title is
        // stored under the title key. deleted chooses between the removed-bookmark and bookmarked
        // event names.
        Debug.v("bookmarkableAsset: %s, contextAsset: %s, sourceAsset: %s, categoryAsset: %s", bookmarkableAsset, contextAsset, sourceAsset, categoryAsset);

        BookmarkState state = createBookmarkState(bookmarkableAsset, contextAsset, deleted);
        AssetFactory.getInstance(context).startStateTask(state);

        HashMap<String, String> properties = new HashMap<>();

        if (sourceAsset != null) {
            properties.put(context.getString(R.string.property_source_type), sourceAsset.getType());
            properties.put(context.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
        }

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

        // The stored state is loaded for the category. When none exists, the asset is reset and
        // saved, and its new state becomes the one to update. Then the CategoryState overload
        // applies the values and saves again.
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

        // Null arguments mean "leave this field as it is". A flashcard without a state first gets
        // a reset state, which is saved, and the changes are applied to that.
        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, time_in_seconds: %d", flashcard_status_id, correct, Arrays.toString(answer_ids), raw_data_entry, time_in_seconds);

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
            FlashcardState copy = new FlashcardState(flashcardState);
            copy.setCategoryId(flashcardAsset.getSecondaryCategoryId());
            copy.setFlashcardStatusId(0);
            AssetFactory.getInstance(context).startStateTask(copy);
        }

        // Make sure to use the current category id.
        AssetFactory.getInstance(context).startStateTask(flashcardState);
    }

    /**
     * The resource type comes from the AssetType annotation. When the class has no annotation,
     * nothing is changed and nothing is saved. Otherwise the highlight is stamped with now and
     * saved in the background.
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable highlightableAsset, boolean deleted) {
        AssetType annotation = highlightableAsset.getClass().getAnnotation(AssetType.class);
        if (annotation != null) {
            highlightState.setResourceId(highlightableAsset.getId());
            highlightState.setResourceType(annotation.type());
            highlightState.setDeleted(deleted);
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            AssetFactory.getInstance(context).startStateTask(highlightState);
        }
    }

    /**
     * Create a new user state with the passed in longest streak and start the state task. No
     * reference to the state is kept.
     */
    public static void updateUserState(@NonNull Context context, int longest_streak) {
        // Only the creation time and longest streak are set on a fresh state before the background
        // save. No user id is set here.
        Debug.v("longest_streak: %d", longest_streak);

        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longest_streak);

        AssetFactory.getInstance(context).startStateTask(userState);
    }

    /**
     * The parent filter is added only when a free order exists, and always ends in " AND ", so the
     * visibility clause can follow. The visibility argument is "1", written as (short) 1. A named
     * type adds one equality test; otherwise the supported types go in as a parenthesized OR group
     * with their arguments in the same order. For example, with no free order and type
     * "Subscription", the selection is "show_on_mobile=? AND purchase_order_types.name=?" with
     * ["1", "Subscription"].
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean joinCategoryIds, boolean joinAttachmentIds) {
        PurchaseOrderAsset parentPurchaseOrderAsset = loadPurchaseOrderFree(contentResolver);
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (parentPurchaseOrderAsset != null) {
            selection.append("parent_id");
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

    /**
     * The array is sized to the row count, but i moves forward only when answer_id is present. If
     * the column is missing, the trailing slots stay 0. The answer ids are replaced whenever a
     * cursor comes back, even with an empty array; a null cursor leaves them untouched.
     */
    @VisibleForTesting
    public static void loadAnswerIds(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull FlashcardState flashcardState) {
        Uri uri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        Uri parentAnswerUri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri;

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = contentResolver.query(parentAnswerUri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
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

    /**
     * Picks the newest page (highest id) for the order among pages with purchase_enabled set.
     * Marquees are always joined; reviews are not. Returns null when no such page exists.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId, int userId) {
        Debug.v("userId: %d", userId);

        CatalogPageAsset catalogPageAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.CatalogPages.CONTENT_URI;
        String selection = "purchase_order_id" + "=? AND " +
                "purchase_enabled" + "=?";
        String selectionArgs[] = new String[] { String.valueOf(purchaseOrderId), "1" };
        String sortOrder = "id" + " DESC LIMIT 1";

        Cursor cursor = contentResolver.query(uri, CatalogPageAsset.getProjection(userId), selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
            }
            cursor.close();
        }

        return catalogPageAsset;
    }

    /*
     * Category
     */
    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull Context context, @Nullable UserAsset userAsset,
                                             int categoryId,
                                             boolean joinType,
                                             boolean joinState) {
        // The same URI and cursor variables are reused for the category query and then for the
        // type query. A non-null user adds the override id to both.
        Uri categoryUri;
        Cursor cursor;
        CategoryAsset asset = null;

        categoryUri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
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
                // When the type row is missing, null is set as the category type, which clears any
                // type set earlier. The state join uses the same user and the original categoryId.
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
                asset.setCategoryType(typeAsset);
            }

            // Category State
            if (joinState) {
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
        // The category id goes into the state URI, and the first row supplies the state. Returns
        // null when there is none, unlike loadFlashcardState, which never does.
        Uri categoryUri;
        Cursor cursor;
        CategoryState state = null;

        categoryUri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        if (userAsset != null) {
            categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(userAsset.getId()));
        }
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
        // A positive appDashboardId narrows the query to that dashboard's widgets; 0 or below
        // reads widgets from all dashboards. Widgets of type "catalog" are dropped when the
        // purchase data holds no catalog. Results are in sort order.
        Debug.v("appDashboardId: %s", appDashboardId);

        Cursor cursor;
        ArrayList<DashboardWidgetAsset> asset = new ArrayList<>();

        Uri uri = DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS;
        if (appDashboardId > 0) {
            uri = DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId));
        }
        cursor = context.getContentResolver().query(uri, DashboardWidgetAsset.PROJECTION, null, null, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset widget = new DashboardWidgetAsset(cursor);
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
        // Wraps the ids in a skeleton FlashcardAsset, because the loaders below take an asset and
        // read its id and category id.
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
        // Starts from an unanswered state for the flashcard and category, so a result exists even
        // without a stored row. A stored row replaces it. Answer ids are then loaded in both
        // cases, queried by the state's id.
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);

        Uri flashcardStateUri;
        Cursor cursor;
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
        loadAnswerIds(context.getContentResolver(), userAsset, state);
        return state;
    }

    /*
     * Purchase Order
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver,
                                                           @Nullable UserAsset userAsset) {
        // Returns the first free order found, with a receipt parsed from the same row through the
        // receipt-joined projection. No sort is given, so the provider decides which free order
        // comes first.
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
        // Without a type name, every supported type is matched through the shared OR selection,
        // with the type array as its arguments. includeExpired switches to the URI that also
        // returns expired ownership. Each optional join costs one more query per order.
        Debug.v();

        Uri purchaseOrderUri;
        Cursor cursor;
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();

        String selection;
        String[] selectionArgs;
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
        // Only visible "Add On" or "Extension" orders under the parent with a matching free flag
        // are considered. A receipt must exist, which is why _id IS NOT NULL is required. The sort
        // ranks a NULL expiry first, then expiry 0, then the latest date, as in
        // loadPurchaseReceiptSubscriptionPlan. The returned receipt is marked with the requested
        // free flag.
        Uri purchaseReceiptUri;
        Cursor cursor;
        PurchaseReceiptAsset asset = null;

        String selection = "purchase_orders.show_on_mobile=? AND " +
                "purchase_orders.is_free=? AND (" +
                "purchase_order_types.name=? OR " +
                "purchase_order_types.name=?) AND " +
                "purchase_orders.parent_id=? AND " +
                "purchase_receipts._id IS NOT NULL";
        String[] selectionArgs = new String[]{"1", isFree ? "1" : "0", "Add On", "Extension", String.valueOf(purchaseOrderParentId)};
        String sortOrder = "CASE WHEN purchase_receipts.expires_at IS NULL THEN " + Long.MAX_VALUE + " END DESC," + " CASE WHEN purchase_receipts.expires_at IS 0 THEN " + Long.MAX_VALUE + " END DESC," + " purchase_receipts.expires_at DESC LIMIT 1";

        purchaseReceiptUri = DatabaseContract.PurchaseReceipts.PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER;
        if (userAsset != null) {
            purchaseReceiptUri = DatabaseContractHelper.addOverrideUserId(purchaseReceiptUri, String.valueOf(userAsset.getId()));
        }
        cursor = context.getContentResolver().query(purchaseReceiptUri, PurchaseReceiptAsset.PROJECTION, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new PurchaseReceiptAsset(cursor);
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
        // Entries are read in configuration sort order. A true nonSyncedOnly keeps only
        // user_profile_states rows with synced 0, and a null user means no override.
        Cursor cursor;
        ArrayList<UserProfileStateEntry> entries = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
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
        // Lists quizzes with their category state, ordered by quiz id. joinProductIds adds one
        // query per quiz to fill its product association ids.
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
        // The listed classes and CategoryState are all inserted directly at their database URI.
        // FlashcardState is written only if it is newer than the stored state, or if it is a
        // reset, together with its answer rows. UserQuizAsset is written as one batch with its
        // product associations. A state of any other class is ignored.
        Debug.v(state);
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
            // A save happens when the incoming state has a positive creation time no older than
            // the stored one, or when its reset time is at least the stored reset time and later
            // than its own creation time. For example, stored creation 1000, incoming creation 900
            // and incoming reset 950 against a stored reset of 0 fails the first test but passes
            // the second, so the state is saved.
            stateUpdated = (createdAt > 0) && (state.getMobileCreatedAt() >= flashcardStateLocal.getMobileCreatedAt());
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

                // The insert returns a URI, from which the new state's id is read. Each answer row
                // is linked to that id and all of them are inserted in one batch under the
                // provider's authority. A failed batch is caught and printed, and the widget
                // update is still requested.
                flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(contentResolver.insert(uri, state.getContentValues()));
                flashcardStateUri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                if (userAsset != null) {
                    flashcardStateUri = DatabaseContractHelper.addOverrideUserId(flashcardStateUri, String.valueOf(userAsset.getId()));
                }

                // Save all answers to flashcard state
                operations = new ArrayList<>();
                for (int answerId : ((FlashcardState) state).getAnswerIds()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("flashcard_state_id", flashcardStateId);
                    contentValues.put("answer_id", answerId);
                    operations.add(ContentProviderOperation.newInsert(flashcardStateUri)
                            .withValues(contentValues)
                            .build());
                }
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
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(userQuizState.getContentValues())
                    .build());

            // Save user quiz product associations if any are given
            uri = DatabaseContract.UserQuizzesProductAssociations.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            // Explicit product association ids are used when present. Otherwise each flashcard id
            // is resolved to its "V3Flashcard" association with the highest visibility, then the
            // highest id. Flashcards without an association add no row. In that branch
            // getFlashcardIds must not be null. The quiz and its links are inserted in one batch,
            // and a failure is logged.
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
            try {
                contentResolver.applyBatch("com.qualadex.hesi.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    // Resets flashcard state
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard,
                                           boolean isForcedReset, boolean startTask, long currentMillis) {
        // The new state keeps the flashcard's current status id but clears correct and the raw
        // answer data. It is stamped with currentMillis, and a forced reset also sets lastResetAt
        // to that same time. The answers are deselected and their matrix-grid flags set to FALSE
        // in place, so getAnswers must not be null. The background save runs only when startTask
        // is true.
        Debug.v();
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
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

        if (startTask) {
            // Save flashcard state
            AssetFactory.getInstance(context).startStateTask(state);
        }
    }

    // Resets the category state
    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState,
                                                   boolean startTask) {
        // Changes the given object in place and returns it, so callers can chain. The status comes
        // from CategoryStatus's not-started value.
        Debug.v();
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
        // The key goes into the product-var-type directory URI, and the first row supplies the
        // var. The three public loadProductVar overloads with a default value all build on this
        // one.
        ProductVarAsset productVar = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                ProductVarAsset.PROJECTION,
                null,
                null,
                null
        );
        if (cursor != null) {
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
        // Delegates with a null user, so the lookup by product id string runs without an override.
        return loadPurchaseOrder(contentResolver, null, googleProductId);
    }

    // Loads todo list of the specified type
    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, String type) {
        // Returns the first to-do list whose type matches, or null when none does.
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
        // The key is a user_profile column name and goes into the URI. The first matching
        // configuration is returned.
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
        // Matches state entries by key without any user override and returns the first one.
        UserProfileStateEntry stateEntry = null;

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
        // Reads the quizzes URI for the category type, using the context-dependent category
        // projection. setNavItemCounts uses this for the quiz and scenario destinations.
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
        // With deepest set, the subquery drops every category that is some category's parent,
        // leaving only leaves. For example, if the stats URI for category 1 returns 2 and 3, and
        // 3's parent is 2, only 3 is kept. Without deepest, every returned row is kept.
        ArrayList<CategoryInfo> categories = new ArrayList<>();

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

    /**
     * Loads a classification by its numeric id. The overload that takes a UserAsset matches by
     * name instead.
     */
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
        // Runs only when the base row exists. The steps, in order: answers; state, when joinState
        // is set and the category is positive; question and rationale asset trays; plain
        // attachments; exhibit grouping; six association queries; scenario; rating. Restoring the
        // answer selection comes after both answers and state are set.
        if (flashcardAsset != null) {
            ContentResolver resolver = context.getContentResolver();
            String flashcardId = String.valueOf(flashcardAsset.getId());

            // Load answers
            flashcardAsset.setAnswers(loadAnswers(resolver, flashcardId));

            // Load flashcard state
            if (joinState && flashcardAsset.getCategoryId() > 0) {
                // The flashcard's status id is copied from its state, so the asset and its state
                // agree. The state may be the default unanswered one when nothing is stored.
                FlashcardState flashcardState = loadFlashcardState(context, user, flashcardAsset.getId(), flashcardAsset.getCategoryId());
                flashcardAsset.setFlashcardState(flashcardState);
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
                // Question-context attachments come first among the associables, and only
                // supported media types are kept. Rationale attachments, then question and
                // rationale topics, then question and rationale flashcards follow in that fixed
                // order.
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

            // The flashcard's own scenario wins. The category scenario is looked up only when
            // there is none and the category id is positive. If neither exists, no scenario is
            // set.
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
        // Matches the product id string exactly against google_product_id and returns the first
        // order, with the user's override id when a user is given.
        PurchaseOrderAsset asset = null;
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;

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
        // The creation time is always refreshed, even if every value is null. Status and number
        // are replaced when given. The longest streak only grows: with 5 stored, passing 3 keeps 5
        // and passing 8 gives 8.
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
        // Without a resource id, the selection matches the destination alone. A positive
        // resourceId adds resource_id, and both arguments are rebuilt. For example, ("topics", 12)
        // gives "navigation_destination=? AND resource_id=?" with ["topics", "12"].
        String selection = "navigation_destination=?";
        String[] selectionArgs = new String[]{navigationDestination};
        if (resourceId > 0) {
            selection += " AND resource_id=?";
            selectionArgs = new String[]{navigationDestination, String.valueOf(resourceId)};
        }
        return loadNavigationItems(context, selection, selectionArgs);
    }

    // Returns the product_var value for the specified key, or the default value if missing or empty
    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        // A missing var, or one with an empty or null value, falls back to the default. Otherwise
        // the stored string is returned unchanged.
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null && !TextUtils.isEmpty(productVar.getValue())) {
            return productVar.getValue();
        }
        return defaultValue;
    }

    // Returns the product_var value for the specified key as boolean, or the default value if missing
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        // Boolean.parseBoolean returns true only for "true" in any case. A stored value such as
        // "yes" or "1" gives false, not the default. The default is used only when the var is
        // missing.
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null) {
            return Boolean.parseBoolean(productVar.getValue());
        }
        return defaultValue;
    }

    // Returns navigation items for any of the specified destinations
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String... navigationDestination) {
        // Each destination adds a parenthesized equality test joined by OR. Two destinations give
        // "(navigation_destination=?) OR (navigation_destination=?)". With none, the selection is
        // empty and every supported item is returned.
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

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

        // This call resolves to the private (Context, String, String[]) overload, because Java
        // chooses a matching non-varargs method before a varargs one.
        return loadNavigationItems(context, selection.toString(), selectionArgs.toArray(new String[0]));
    }

    // Returns the product_var value for the specified key as float, or the default value if missing or invalid
    public static float loadProductVar(@NonNull Context context, @NonNull String key, float defaultValue) {
        // A value that does not parse, including null, which makes Float.parseFloat throw
        // NullPointerException, is caught and falls back to the default.
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null) {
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
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
        // as "1.5". Each of these falls back to the default.
        ProductVarAsset productVar = loadProductVar(context, key);
        if (productVar != null) {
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
        // Passes the selection through unchanged and drops items whose destination is unsupported.
        // The order is whatever the provider returns.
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
        // Reads every column of every category row with no filter or sort.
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
        // Reads the order's navigation items with all columns. Unlike the other navigation
        // loaders, it does not check whether each destination is supported.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)),
                null,
                null,
                null,
                null);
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
        // Wraps the ids in a skeleton asset for the asset-based loader, which loads the base row
        // only, with no joins.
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
        // The URI is chosen in priority order. A category-indifferent flashcard uses its own URI.
        // Otherwise a non-zero category on a flashcard that is not marked as category-less selects
        // by flashcard and category. Any other case falls back to the flashcard's own URI with all
        // columns. A non-null user adds the override id to whichever URI is chosen.
        FlashcardAsset fcAsset = null;
        String flashcardId = String.valueOf(flashcardAsset.getId());
        Uri uri;
        String[] projection = null;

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
                // In every other case the first row is used, and the input's category and
                // secondary category ids are copied onto it, so the result keeps the caller's
                // category context.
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
