package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import java.util.ArrayList;

/**
 * Owns the app's local SQLite schema: builds every table, index, FTS table and trigger on first
 * creation, and holds the per-version migration steps and the one-time upload of quizzes saved
 * before server sync.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context mContext;

    /**
     * Runs only when no database file exists yet, so every table must be created here directly;
     * the versioned create methods build the same final shape an upgraded install reaches through
     * its migrations.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.v();

        // Setup tables.
        db.execSQL("CREATE TABLE " + "categories" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "number" + " INTEGER," +
                        "parent_category_id" + " INTEGER," +
                        "category_type_id" + " INTEGER," +
                        "randomize_answers" + " INTEGER," +
                        "large_image_url" + " TEXT," +
                        "small_image_url" + " TEXT," +
                        "published" + " INTEGER," +
                        "image_attachment_id" + " INTEGER," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        db.execSQL("CREATE TABLE " + "category_types" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "display_name_singular" + " TEXT," +
                        "display_name_plural" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        // This table is keyed for conflicts on name, not on its autoincrement id, so storing an
        // image under an existing name replaces that row and gives it a new id.
        db.execSQL("CREATE TABLE " + "mathml_images" + " (" +
                        "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name" + " TEXT," +
                        "content" + " TEXT," +
                        "url_content" + " TEXT," +
                        "UNIQUE (" + "name" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        createSyncHistoryTable(db);

        db.execSQL("CREATE TABLE " + "product_vars" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "product_var_type_id" + " INTEGER," +
                        "value" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        db.execSQL("CREATE TABLE " + "product_var_types" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "key" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        // The REFERENCES clauses are declared here before purchase_order_types and themes exist;
        // SQLite accepts a forward reference and only resolves it when foreign keys are enforced.
        db.execSQL("CREATE TABLE " + "app" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "product_name" + " TEXT," +
                        "product_email" + " TEXT," +
                        "product_phone" + " TEXT," +
                        "product_website" + " TEXT," +
                        "google_play_link" + " TEXT," +
                        "facebook_link" + " TEXT," +
                        "twitter_link" + " TEXT," +
                        "default_trial_duration" + " INTEGER," +
                        "last_forced_mobile_data_reset_at" + " INTEGER," +
                        "purchase_order_type_id" + " INTEGER REFERENCES " + "purchase_order_types" + "(" + "id" + ")," +
                        "theme_id" + " INTEGER REFERENCES " + "themes" + "(" + "id" + ")," +
                        "rate_limiting_cycle_day" + " INTEGER," +
                        "rate_limiting_cycle_credits" + " INTEGER," +
                        "default_custom_quiz_image_attachment_id" + " INTEGER," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        db.execSQL("CREATE TABLE " + "category_statuses" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        db.execSQL("CREATE TABLE " + "flashcard_statuses" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        // Each helper below builds one table with its indexes; the tables these call sites reach
        // later, such as purchase orders and attachments, are created further down in the same
        // transaction.
        createFlashcardsTableAndIndex(db);
        createAnswersTableWithIndex(db);
        createNavigationIconsTable(db);
        createNavigationIconsIndex(db);
        createNavigationItemsTableV2(db);
        createNavigationItemsIndex(db);
        createNavigationGroupsTable(db);
        createNavigationGroupsIndex(db);
        createHotspotsTableWithIndex(db);
        createAnnotationsTableWithIndex(db);
        createTopicsTableWithIndex(db);
        createAssetAssociationsTableWithIndex(db);
        createProductAssociationsTableWithIndex(db);
        createAppDashboardsTableWithIndex(db);
        createDashboardWidgetsTableWithIndex(db);
        createAppDashboardsDashboardWidgetsTableWithIndex(db);
        createQuestionnaireStateTableWithIndex(db);
        createGroupingsTableWithIndex(db);
        createLearningModulesTableWithIndex(db);
        createModuleSectionsTableWithIndex(db);

        // Setup FTS tables.
        createFtsTableFlashcards(db);
        createFtsTableCategories(db);
        createFtsTableTopics(db);
        createFtsTableAttachments(db);

        // Create indexes.
        db.execSQL("CREATE INDEX " + "index_category_id" + " ON " + "categories" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_category_type_id" + " ON " + "category_types" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_mathml_image_name" + " ON " + "mathml_images" + " (" + "name" + ")");
        db.execSQL("CREATE INDEX " + "index_product_var_id" + " ON " + "product_vars" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_product_var_type_id" + " ON " + "product_var_types" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_product_var_type_key" + " ON " + "product_var_types" + " (" + "key" + ")");

        createPurchaseOrderTableAndIndex(db);
        createPurchaseOrdersCategoriesTableAndIndexV100(db);
        createPurchaseOrdersNavigationItemsTableAndIndexV100(db);
        createPurchaseOrderTypesTable(db);
        createPurchaseOrderTypesIndex(db);
        createThemeTableWithIndex(db);
        createSyncHistoryIndex(db);
        createAttachmentsTableWithIndex(db);
        createPurchaseOrdersAttachmentsTableWithIndexV100(db);
        createFlashcardsAttachmentsTableWithIndex(db);
        createUserTableWithIndex(db);
        createUserQuizzesTableWithIndex(db);
        createUserQuizzesProductAssociationsTableWithIndex(db);
        createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
        createPurchaseOrdersLearningModulesTableWithIndexV100(db);
        createPurchaseOrdersAppDashboardsTableWithIndexV100(db);
        createClassificationTableWithIndex(db);
        createUserProfileConfigurationTableWithIndex(db);
        createDecksTableWithIndex(db);
        createCardsTableWithIndex(db);
        createDashboardWidgetsDecksTableWithIndex(db);
        createChecklistsTableWithIndex(db);
        createChecklistItemsTableWithIndex(db);
        createTagsTableWithIndex(db);
        createLibraryTaggingsTableWithIndex(db);
        createTagsAssetsTableWithIndex(db);
        createCatalogsTableWithIndex(db);
        createCatalogSectionsTableWithIndex(db);
        createCatalogPagesTableWithIndex(db);
        createCatalogPagesCatalogSectionsTableWithIndex(db);
        createCatalogRecommendedPagesTableWithIndex(db);
        createCatalogPageMarqueesTableWithIndex(db);
        createCatalogPageReviewsTableWithIndex(db);
        createDifficultyLevelsTableWithIndex(db);
        createContentSourcesTableWithIndex(db);
        createQuestionOfTheDaysTableWithIndex(db);
        createTodoListsTableWithIndex(db);
        createTodoListItemsTableWithIndex(db);
        createPurchaseReceiptStateTableWithIndexDBVersion53(db);
        createFlashcardStatesTableWithIndexDBVersion38(db);
        createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
        createCategoryStatesTableWithIndex(db);
        createUserStatesTableWithIndex(db);
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createBookmarksTableWithIndex(db);
        createHighlightsTableWithIndex(db);
        createNotesTableWithIndex(db);
        createTopicStatesTableWithIndex(db);
        createAssetAssociationStatesTableWithIndex(db);
        createQuestionsAnsweredCountStatesTableWithIndex(db);
        createUserProfileStatesTableWithIndex(db);
        createAttachmentStatesTableWithIndex(db);
        createPossibilityOfPassingTableWithIndex(db);
        createRatingStatesTableWithIndexIfNotExists(db);
        createChecklistStatesTableWithIndex(db);
        createTodoListItemStatesTableWithIndex(db);

        // Create triggers.
        createFlashcardDeleteTriggerV65(db);
        createFlashcardStateDeleteTriggerDBVersion38(db);
        createUserQuizDeleteTrigger(db);
        createAppDashboardsDeleteTrigger(db);

    }

    /**
     * Runs on every open, after creation or upgrade.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Debug.v();

        // Set recursive_triggers=true (if writable).
        if(!db.isReadOnly()) {
            // Recursive triggers let a delete done by one trigger fire the delete triggers of the
            // rows it removes, so cascading cleanups reach every level.
            String query = "PRAGMA recursive_triggers = true";
            db.execSQL(query);
        }
    }

    /**
     * DB version 34.
     * Updates tables to use unique user id.
     * @param db the database to update
     */
    @SuppressLint("ApplySharedPref")
    private void updateTablesForUniqueUserIdDBVersion34(SQLiteDatabase db) {
        // Clear out the currently saved user id.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPrefs.edit().remove("prefs_active_user").commit();

        // Drop and create the user table.
        db.execSQL("DROP TABLE " + "user");
        db.execSQL("DROP TABLE " + "sync_user_history");
        db.execSQL("DROP TABLE " + "user_states");
        db.execSQL("DROP TABLE " + "purchase_receipts");
        db.execSQL("DROP TABLE " + "answer_states");
        db.execSQL("DROP TABLE " + "flashcard_states");
        db.execSQL("DROP TABLE " + "category_states");

        // Re-create the tables with adjusted user id.
        createUserTableWithIndexDBVersion34(db);
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createUserStatesTableWithIndex(db);
        createPurchaseReceiptStateTableWithIndexDBVersion34(db);
        createAnswerStatesTableWithIndex(db);
        createFlashcardStatesTableWithIndexAndTrigger(db);
        createCategoryStatesTableWithIndex(db);
    }

    /**
     * This method will upload the legacy user quizzes for the active user.
     * @param db the database holding the legacy user quizzes
     */
    private void uploadLegacyUserQuizzes(SQLiteDatabase db) {
        int userId = UserHelper.getActiveUser(mContext);

        if (userId == 0 || !Utils.isNetworkAvailable(mContext)) {
            // If no valid user or no network, abort.
            return;
        }

        // Get all the unsynced user quizzes.
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<UserQuizAsset>();

        // Only quizzes not yet synced and owned by the active user are collected.
        Cursor cursor = db.rawQuery("SELECT " +
                "_id" + ", " +
                "quiz_name" + ", " +
                "category_id" + ", " +
                "review_after_finish" + " " +
                "FROM " + "user_quizzes" + " " +
                "WHERE " +
                "synced" + "=0 AND " +
                "user_id" + "=?",
            new String[]{ String.valueOf(userId) }
        );
        while (cursor.moveToNext()) {
            UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

            // Populate flashcard ids.
            ArrayList<Integer> flashcardIds = new ArrayList<Integer>();
            // A second query runs per quiz to gather its flashcard ids, while the outer cursor is
            // still open.
            Cursor flashcardCursor = db.rawQuery("SELECT " +
                    "flashcard_id" + " " +
                    "FROM " + "user_quizzes_flashcards" + " " +
                    "WHERE " + "user_quiz_id" + "=?",
                new String[]{ String.valueOf(userQuizAsset.getId()) }
            );
            while (flashcardCursor.moveToNext()) {
                flashcardIds.add(flashcardCursor.getInt(0));
            }
            flashcardCursor.close();
            userQuizAsset.setFlashcardIds(flashcardIds.stream().mapToInt(i -> i).toArray());

            userQuizzes.add(userQuizAsset);
        }
        cursor.close();

        // Get the user asset
        cursor = db.rawQuery("SELECT " +
                "email" + ", " +
                "authentication_token" + " " +
                "FROM " + "user" + " " +
                "WHERE " +
                "id" + "=?",
            new String[]{ String.valueOf(userId) }
        );
        UserAsset userAsset = null;
        if (cursor.moveToFirst()) {
            userAsset = new UserAsset(cursor);
        }
        cursor.close();

        if (userQuizzes.size() > 0) {
            for (UserQuizAsset userQuizAsset : userQuizzes) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.user_quiz_asset = userQuizAsset;

                // Create the network client and execute.
                new NetworkClient.Builder(mContext)
                    .url("https://backend.example/api/v3/" + UserQuizAsset.class.getAnnotation(Api.class).path())
                    .method(NetworkClient.Method.POST)
                    .userAsset(userAsset)
                    .requestBody(new Gson().toJson(statesHolder))
                    .postExecuteTask(new NetworkClient.PostExecuteTask() {
                        @Override
                        public void success(@NonNull Response response) {

                            // On success, set the user quiz assets against the states.
                            UserQuizAsset updatedUserQuizAsset = (UserQuizAsset) AssetFactory.createAssetsFromResponse(
                                UserQuizAsset.class,
                                response.getContent()
                            ).assets.stream().findFirst().orElse(null);

                            // The update is skipped when the response yields no asset; local
                            // states then keep the old category id.
                            if (updatedUserQuizAsset != null) {
                                // Update the flashcard states.
                                ContentValues flashcardStateValues = new ContentValues();
                                // Flashcard states of the old local category are moved to the
                                // category id the server returned. They are marked unsynced with a
                                // fresh creation time, so they are uploaded again under the new
                                // category. The WHERE clause is not limited to the active user.
                                flashcardStateValues.put("category_id", updatedUserQuizAsset.getCategoryId());
                                flashcardStateValues.put("mobile_created_at", System.currentTimeMillis());
                                flashcardStateValues.put("synced", 0);
                                db.update(
                                    "flashcard_states",
                                    flashcardStateValues,
                                    "category_id" + "=?",
                                    new String[]{ String.valueOf(userQuizAsset.getCategoryId()) }
                                );

                                // Update the category states.
                                ContentValues categoryStateValues = new ContentValues();
                                // This applies the same re-pointing to the category states.
                                categoryStateValues.put("category_id", updatedUserQuizAsset.getCategoryId());
                                categoryStateValues.put("mobile_created_at", System.currentTimeMillis());
                                categoryStateValues.put("synced", 0);
                                db.update(
                                    "category_states",
                                    categoryStateValues,
                                    "category_id" + "=?",
                                    new String[]{ String.valueOf(userQuizAsset.getCategoryId()) }
                                );
                            }
                        }
                        // On failure nothing changes locally, and the quiz keeps synced=0.
                        @Override
                        public void failed(@NonNull Response response) {
                        }
                    })
                    .buildAndExecute();
            }
        }
    }
}
