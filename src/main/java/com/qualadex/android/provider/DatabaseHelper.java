/*
 * Keeps the app's local SQLite database. The constructor copies a bundled seed file into place
 * when none exists, onCreate builds the current schema in one pass, and onUpgrade replays
 * cumulative steps from the stored version up to the current one. Create helpers with version
 * suffixes rebuild a table in the shape it had at that version, and later upgrade cases add the
 * columns it lacks, so an upgraded database ends close to what onCreate makes. Upgrade steps queue
 * re-fetches by resetting sync_history rows through requestModelSync, which also raises a
 * shared-preference flag and a local broadcast for priority work. onOpen turns on recursive
 * triggers for each writable connection, and the nested interfaces hold table names, LEFT OUTER
 * JOIN FROM clauses and qualified column names for queries built elsewhere.
 */
package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import com.google.gson.Gson;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageCatalogSectionAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogRecommendedPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.DifficultyLevelAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchasableAppDashboard;
import com.qualadex.android.model.PurchasableAttachment;
import com.qualadex.android.model.PurchasableCategory;
import com.qualadex.android.model.PurchasableLearningModule;
import com.qualadex.android.model.PurchasableNavigationItem;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens the app database, seeding it from the app assets when no copy exists yet,
 * and creates its tables, indexes and triggers.
 * <p>
 * Owns the app's local SQLite schema: builds every table, index, FTS table and trigger on first
 * creation, and holds the per-version migration steps and the one-time upload of quizzes saved
 * before server sync.
 * <p>
 * Schema helper. Table names and join expressions are kept together here so that queries all build
 * on the same FROM strings.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's databases directory. The seed asset path, the exists
     * check in the constructor and SQLiteOpenHelper all use it, and deleteDatabase repeats the
     * same text as a literal, so the two must stay equal.
     */
    public static final String DB_NAME = "data.db";
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
     * with the old stored value, so version 118 would need a case 117 step. Case 116 currently
     * ends with the only break in the switch, so a new step goes after it and the break moves to
     * the new last case. The same column or table must also be added to the helper that onCreate
     * calls.
     */
    private static final int DB_VERSION = 117;

    /** The context. */
    private final Context mContext;

    /**
     * Folder inside the APK assets that holds the seed, so the asset opened is databases/data.db.
     */
    public static final String ASSETS_DATABASES = "databases";

    /**
     * Passes a null CursorFactory, so cursors are the platform default. SQLiteOpenHelper does not
     * open the file in its constructor; it opens on the first getReadableDatabase or
     * getWritableDatabase call, and by then the seed copy below has already run.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Debug.v();
        // Kept for the asset copy below and, later, for shared preferences, local broadcasts, the
        // active-user lookup and the network requests made during onUpgrade.
        mContext = context;

        // Copy default preloaded sqlite file, if needed.
        String dbPath = mContext.getDatabasePath(DB_NAME).getPath();
        File dbFile = new File(dbPath);
        // The copy runs only when no file is at the path, as on a first install or after
        // deleteDatabase; the constructor leaves an existing file untouched. Once a seed is
        // copied, the version stored inside it decides on first open whether onCreate, onUpgrade
        // or neither is called.
        if (!dbFile.exists()) {
            Debug.v("Setting up database from seeded file.");
            try {
                // Creates the databases directory, which may not exist yet on a fresh install. The
                // boolean result is not checked, and mkdirs also returns false when the directory
                // is already there.
                dbFile.getParentFile().mkdirs();
                dbFile.createNewFile();
                // If the asset is not bundled, open throws and control jumps to the catch below,
                // leaving the database to be built from whatever is at the path.
                InputStream inputStream = mContext.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);
                OutputStream outputStream = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte blocks until read returns -1 at end of stream. For example,
                // a 2500-byte seed is written as blocks of 1024, 1024 and 452 bytes.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                Debug.v("Database has been copied from assets.");
            }
            catch (Exception e) {
                // The failure is logged and not rethrown, so the constructor returns normally and
                // the database is opened later from whatever is at the path.
                Debug.e("Database copy error: " + e);
            }
        }
    }

    /**
     * Called by SQLiteOpenHelper when the opened file reports version 0, as an empty file does. It
     * builds the whole current schema directly instead of replaying upgrades, so it calls the
     * newest helper for each table: NavigationItemsTableV2, the V100 join tables, the DBVersion53
     * receipts table, the DBVersion38 state tables and the V65 flashcard trigger. A column added
     * in an onUpgrade case must also be added to the matching helper here, or fresh installs and
     * upgraded installs end up with different tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction and sets the version only when it
        // returns. A statement that throws anywhere in this method therefore rolls back every
        // table made so far, and the next open tries onCreate again.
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

        // Like most content tables here, id is the primary key and also carries a UNIQUE clause
        // that names REPLACE as the action for a repeated id. Tables without such a clause take
        // the default ABORT action on conflict.
        db.execSQL("CREATE TABLE " + "category_types" + " (" +
                        "id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "display_name_singular" + " TEXT," +
                        "display_name_plural" + " TEXT," +
                        "UNIQUE (" + "id" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        // Here the REPLACE key is name, not id. Writing an image whose name already exists deletes
        // the old row, and the new row gets a fresh AUTOINCREMENT id, so an image's id is not
        // stable across rewrites.
        db.execSQL("CREATE TABLE " + "mathml_images" + " (" +
                        "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name" + " TEXT," +
                        "content" + " TEXT," +
                        "url_content" + " TEXT," +
                        "UNIQUE (" + "name" + ") ON CONFLICT REPLACE" +
                        ")"
        );

        // Only the table is made here; its asset_uri index comes later, from
        // createSyncHistoryIndex among the index steps. requestModelSync writes rows into this
        // table during upgrades, not during onCreate.
        createSyncHistoryTable(db);

        // product_var_type_id pairs each value with a row of product_var_types;
        // PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS joins the two tables on that column.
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

        // Lookup rows for category_states.category_status_id; flashcard_statuses below plays the
        // same part for flashcard_states.flashcard_status_id.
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

        // Most create helpers issue CREATE TABLE and CREATE INDEX without IF NOT EXISTS, so
        // calling one on a database that already has the table throws. That is why the upgrade
        // cases drop a table or trigger before they rebuild it.
        createFlashcardsTableAndIndex(db);
        createAnswersTableWithIndex(db);
        createNavigationIconsTable(db);
        createNavigationIconsIndex(db);
        // V2 is the navigation_items shape that includes active_name, active_navigation_icon_id
        // and theme_color_key. V1, used by the version-14 upgrade step, lacks those three columns,
        // and cases 27 and 44 add them afterwards.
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
        // The FTS4 tables are external-content indexes over flashcards, categories, topics and
        // attachments. No trigger in this class writes to them, so their index holds only what
        // other code inserts or rebuilds after the source rows change.
        createFtsTableCategories(db);
        createFtsTableTopics(db);
        createFtsTableAttachments(db);

        // Create indexes.
        db.execSQL("CREATE INDEX " + "index_category_id" + " ON " + "categories" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_category_type_id" + " ON " + "category_types" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_mathml_image_name" + " ON " + "mathml_images" + " (" + "name" + ")");
        db.execSQL("CREATE INDEX " + "index_product_var_id" + " ON " + "product_vars" + " (" + "id" + ")");
        db.execSQL("CREATE INDEX " + "index_product_var_type_id" + " ON " + "product_var_types" + " (" + "id" + ")");
        // product_var_types also gets an index on key, so lookups by the key string do not scan
        // the whole table.
        db.execSQL("CREATE INDEX " + "index_product_var_type_key" + " ON " + "product_var_types" + " (" + "key" + ")");

        // These are the current purchase-order tables. The V100 join helpers declare no NOT NULL,
        // REFERENCES or UNIQUE clause, so the same order-to-category or order-to-item pair can be
        // stored twice and nothing is replaced on a conflict.
        createPurchaseOrderTableAndIndex(db);
        createPurchaseOrdersCategoriesTableAndIndexV100(db);
        createPurchaseOrdersNavigationItemsTableAndIndexV100(db);
        createPurchaseOrderTypesTable(db);
        createPurchaseOrderTypesIndex(db);
        createThemeTableWithIndex(db);
        // Index for sync_history.asset_uri, the column that requestModelSync and the DELETE steps
        // in onUpgrade match on.
        createSyncHistoryIndex(db);
        createAttachmentsTableWithIndex(db);
        createPurchaseOrdersAttachmentsTableWithIndexV100(db);
        createFlashcardsAttachmentsTableWithIndex(db);
        createUserTableWithIndex(db);
        createUserQuizzesTableWithIndex(db);
        createUserQuizzesProductAssociationsTableWithIndex(db);
        // Also installs a trigger on purchase_orders, so this call has to come after
        // createPurchaseOrderTableAndIndex above: SQLite rejects CREATE TRIGGER on a table that
        // does not exist yet.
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
        // The DBVersion53 helper is the newest receipts shape, with auto_renew and unrealized. The
        // DBVersion15 and DBVersion34 helpers are called only from upgrade steps.
        createPurchaseReceiptStateTableWithIndexDBVersion53(db);
        // flashcard_states is built in the DBVersion38 shape: unique per (flashcard_id,
        // category_id, user_id), with correct and last_reset_at columns and no answer_status_id.
        // Its companion flashcard_states_answers table is created next.
        createFlashcardStatesTableWithIndexDBVersion38(db);
        createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
        createCategoryStatesTableWithIndex(db);
        createUserStatesTableWithIndex(db);
        // sync_user_history in the version-34 shape is keyed by (asset_uri, user_id); the
        // version-16 shape used account_name instead.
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
        // Unlike most table helpers, this one uses IF NOT EXISTS on the table and on each index.
        // Upgrade cases 84 and 116 both call it, and a device coming from before 84 passes through
        // both, so the second call has to be a no-op.
        createRatingStatesTableWithIndexIfNotExists(db);
        createChecklistStatesTableWithIndex(db);
        createTodoListItemStatesTableWithIndex(db);

        // Create triggers.
        createFlashcardDeleteTriggerV65(db);
        // Triggers are created last because each one names tables made above.
        // flashcard_states_delete clears flashcard_states_answers rows, user_quizzes_delete clears
        // user_quizzes_product_associations rows, and app_dashboards_delete clears
        // app_dashboards_dashboard_widgets rows of the deleted parent.
        createFlashcardStateDeleteTriggerDBVersion38(db);
        createUserQuizDeleteTrigger(db);
        createAppDashboardsDeleteTrigger(db);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Debug.v();

        // Set recursive_triggers=true (if writable).
        if(!db.isReadOnly()) {
            String query = "PRAGMA recursive_triggers = true";
            db.execSQL(query);
        }
    }

    // Runs the table, column, index and trigger steps for each old version in sequence;
    // every case falls through to the next one, then a content sync is requested.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

        // The stored version picks the first step to run, and every later case then runs in order.
        // For example, a device on version 110 runs cases 110 through 116:
        // flashcards.column_headers, user.created_at, key_takeaway and exam_tip, cards.config, the
        // three avatar columns, the user quiz rebuild and the rating table.
        switch (oldVersion) {
            case 1:
                // addColumnIfNotExists checks the table first, so a step can safely meet a table
                // that already has the column. For example, flashcard_states built by the
                // DBVersion38 helper in case 37 already has last_reset_at, so case 76 leaves it
                // alone.
                addColumnIfNotExists(db, "user", "trial_mode", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_starts_at", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_expires_at", "INTEGER");
                addColumnIfNotExists(db, "app", "default_trial_duration", "INTEGER");

            // Stacked labels share one step: a device on version 2, 3 or 4 starts here, then
            // continues through case 5.
            case 2:
            case 3:
            case 4:
                // Add v2_answer_id to answers
                addColumnIfNotExists(db, "answers", "v2_answer_id", "INTEGER");

            case 5:
                // Add last_forced_mobile_data_reset_at to app and url_content to mathml_images
                addColumnIfNotExists(db, "app", "last_forced_mobile_data_reset_at", "INTEGER");
                addColumnIfNotExists(db, "mathml_images", "url_content", "TEXT");

            // The DELETE steps in this switch match sync_history rows on the last path segment of
            // a content URI. requestModelSync, used from case 14 onward, writes rows keyed by a
            // model class's simple name instead.
            case 6:
                // Add question_type and blank_text_columns to flashcards, raw_answer_data to flashcard_states
                addColumnIfNotExists(db, "flashcards", "question_type", "TEXT");
                addColumnIfNotExists(db, "flashcards", "blank_text_columns", "INTEGER");
                // Clear the flashcards sync history so that flashcards are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                addColumnIfNotExists(db, "flashcard_states", "raw_answer_data", "TEXT");

            // createFlashcardDeleteTrigger is the older trigger body that also clears
            // flashcards_categories. Cases 21 and 32 drop and recreate it, and case 64 swaps it
            // for the V65 body just before flashcards_categories is dropped.
            case 7:
                createFlashcardDeleteTrigger(db);
                // Clear the flashcards sync history so that flashcards are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");

            case 8:
                // Add first_name and last_name to user
                addColumnIfNotExists(db, "user", "first_name", "TEXT");
                addColumnIfNotExists(db, "user", "last_name", "TEXT");

            // A device starting at version 9 gets these three receipt columns here, then loses the
            // table in case 12. The DBVersion15 shape that case 12 rebuilds already contains all
            // three columns.
            case 9:
                // Add purchased_price, purchased_currency and purchased_at to purchase_receipts
                addColumnIfNotExists(db, "purchase_receipts", "purchased_price", "INTEGER");
                addColumnIfNotExists(db, "purchase_receipts", "purchased_currency", "TEXT");
                addColumnIfNotExists(db, "purchase_receipts", "purchased_at", "INTEGER");

            case 10:
            case 11:
                // Clear the flashcards sync history so that flashcards are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");

            // Dropping these tables discards all their rows. The DELETE at the end of this step
            // removes the purchase-order row from sync_history, so its stored updated_at is gone
            // as well.
            case 12:
                // Re-create the purchase order and receipt tables and add purchase_order_types
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_categories'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseOrderTableAndIndex(db);
                // Constrained shape, unique per (purchase_order_id, category_id); case 99 later
                // drops this table and rebuilds it with the V100 helper, which has no constraints.
                createPurchaseOrdersCategoriesTableAndIndex(db);
                // Receipts rebuilt here are unique per (purchase_order_id, platform_receipt,
                // account_name). Case 14 rebuilds them the same way, and case 33 rebuilds them
                // again keyed by user_id, so stored receipts are discarded each time.
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);
                createPurchaseOrderTypesTable(db);
                createPurchaseOrderTypesIndex(db);

                // Clear the purchase orders sync history so that purchase orders are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");

            case 13:
                // Because of DEFAULT 1, category rows that existed before the column was added
                // read published = 1.
                addColumnIfNotExists(db, "categories", "published", "INTEGER DEFAULT 1");
                // Clear the sync history of answers, flashcards and categories
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");

            case 14:
                // Case 14 builds navigation_items in the V1 shape. Cases 27 and 44 bring it up to
                // the V2 column set: from version 14, a device gains theme_color_key at 27, then
                // active_name and active_navigation_icon_id at 44.
                db.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);

                createNavigationIconsTable(db);
                createNavigationIconsIndex(db);
                createNavigationItemsTableV1(db);
                createNavigationItemsIndex(db);
                createNavigationGroupsTable(db);
                createNavigationGroupsIndex(db);
                createPurchaseOrdersNavigationItemsTableAndIndex(db);
                // sync_history is dropped and rebuilt in its current shape, with the priority
                // column, before the requestModelSync calls below write to it. Every sync point
                // stored until now is discarded.
                db.execSQL("DROP TABLE IF EXISTS 'sync_history'");
                createSyncHistoryTable(db);
                createSyncHistoryIndex(db);
                // Each call with true sets priority = 1 and also runs sendUpgradingAssetBroadcast,
                // so these five calls make five preference commits and send five broadcasts.
                requestModelSync(db, NavigationItemAsset.class, true);
                requestModelSync(db, NavigationIconAsset.class, true);
                requestModelSync(db, NavigationGroupAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);
                requestModelSync(db, PurchaseOrderTypeAsset.class, true);

            case 15:
                // Add the user based sync history table
                createSyncUserHistoryTableWithIndexDBVersion16(db);

            case 16:
            case 17:
                // Add sign_in_count to user, drop event_history and force a sync of the product vars
                addColumnIfNotExists(db, "user", "sign_in_count", "INTEGER");
                db.execSQL("DROP TABLE IF EXISTS 'event_history'");
                requestModelSync(db, ProductVarTypeAsset.class, true);
                requestModelSync(db, ProductVarAsset.class, true);

            case 18:
                // Re-create purchase_orders and force a sync of all purchase orders
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                // Rebuilding purchase_orders with the current helper gives it every column up to
                // one_time_sub at once. The later purchase_orders adds in cases 58, 67, 90, 96 and
                // 108 then find their columns present and skip.
                createPurchaseOrderTableAndIndex(db);

                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 19:
            case 20:
                // Drop the opened table
                db.execSQL("DROP TABLE IF EXISTS 'opened'");

            // attachments and flashcards_attachments are created in their current shapes, so the
            // attachment column adds in cases 81, 91 and 100 find their columns already present.
            // purchase_orders_attachments uses the constrained shape, which case 99 later
            // replaces.
            case 21:
                /**
                 * - Added attachments table and its join tables for purchase orders and flashcards.
                 * - Drop existing trigger and re-add trigger on flashcards
                 */
                createAttachmentsTableWithIndex(db);
                createPurchaseOrdersAttachmentsTableWithIndex(db);
                createFlashcardsAttachmentsTableWithIndex(db);
                // The existing trigger is dropped first because CREATE TRIGGER without IF NOT
                // EXISTS fails when the name is already taken.
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(db);

            case 22:
                /**
                 * - Added column raw_rationale to answers
                 * - Sync of answers
                 */
                addColumnIfNotExists(db, "answers", "raw_rationale", "TEXT");
                // With false, the sync_history row is reset with updated_at 0 and priority left at
                // its default of 0, and no broadcast is sent.
                requestModelSync(db, AnswerAsset.class, false);

            case 23:
                /**
                 * Drop the logger table
                 */
                db.execSQL("DROP TABLE IF EXISTS 'logger'");

            case 24:
                /**
                 * Drop the menus table
                 */
                db.execSQL("DROP TABLE IF EXISTS 'menus'");

            // hotspots is created with the current helper, which already has attachment_id and its
            // index. Case 98 therefore finds both present and changes nothing on such databases.
            case 25:
            case 26:
                /**
                 * Add the hotspots table
                 */
                createHotspotsTableWithIndex(db);

            case 27:
                /**
                 * Add theme_color_key to NavigationItem model and force a sync.
                 */
                addColumnIfNotExists(db, "navigation_items", "theme_color_key", "TEXT");
                requestModelSync(db, NavigationItemAsset.class, true);

            // Versions 28, 29 and 30 all enter at the correct_order step.
            case 28:
            case 29:
            case 30:
                /**
                 * Add correct_order to Answer model.
                 */
                addColumnIfNotExists(db, "answers", "correct_order", "INTEGER");
                requestModelSync(db, AnswerAsset.class, false);

            case 31:
                /**
                 * Dropped tables:
                 *   - Dropped standards
                 *   - Dropped flashcards_partner_integration_standards
                 *   - Dropped flashcards_test_alignment_standards
                 */
                db.execSQL("DROP TABLE IF EXISTS 'standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_partner_integration_standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_test_alignment_standards'");

            case 32:
                /**
                 * Drop and recreate the flashcard_delete trigger.
                 */
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(db);

            case 33:
                // Rebuilds the user table and the per-user state tables keyed by user_id, and
                // clears the saved active user; every row in those tables is lost.
                updateTablesForUniqueUserIdDBVersion34(db);

            case 34:
            case 35:
                // themes is created before app.theme_id is added, so
                // APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE has a table to join once the app model
                // is fetched again.
                createThemeTableWithIndex(db);

                addColumnIfNotExists(db, "app", "theme_id", "INTEGER REFERENCES themes(id)");
                requestModelSync(db, AppAsset.class, true);

            case 36:
                /**
                 * Add purchase_order_type_id to App model
                 * Force sync the app model so that purchase_order_type_id column can be obtained.
                 */
                addColumnIfNotExists(db, "app", "purchase_order_type_id", "INTEGER");
                requestModelSync(db, AppAsset.class, true);

            case 37:
                /**
                 * Replace answer_statuses, answer_states, and flashcard_states with
                 * a new schema centered around flashcard_states and flashcard_states_answers.
                 */
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_states_delete'");
                // The flashcard_states_delete trigger removed just above deleted from
                // answer_states, which is dropped here. Dropping answer_statuses, answer_states
                // and flashcard_states discards all their rows for every user.
                db.execSQL("DROP TABLE IF EXISTS 'answer_statuses'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_states'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcard_states'");

                // The DBVersion38 shape already includes last_reset_at, so the add in case 76
                // finds the column present and skips.
                createFlashcardStatesTableWithIndexDBVersion38(db);
                createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
                createFlashcardStateDeleteTriggerDBVersion38(db);

            case 38:
                /**
                 * Create the flashcards fts table for full text searches
                 */
                createFtsTableFlashcards(db);

            case 39:
                // The version-34 user table from case 33 lacks previewer and the later user
                // columns, so cases 39 onward add them one at a time. An upgraded user table also
                // keeps the content_preview columns, which the current user helper no longer
                // creates.
                addColumnIfNotExists(db, "user", "previewer", "INTEGER");

            case 40:
            case 41:
                /**
                 * flashcards:
                 *  - Added seconds_per_question_delta
                 *  - Sync of flashcards
                 */
                addColumnIfNotExists(db, "flashcards", "seconds_per_question_delta", "INTEGER");
                requestModelSync(db, FlashcardAsset.class, false);

            case 42:
            case 43:
                /**
                 * categories:
                 * - Added small_image_url and large_image_url.
                 * - Sync of categories
                 *
                 * Created the categories fts table for full text searches
                 *
                 * Created the bookmarks table
                 */
                addColumnIfNotExists(db, "categories", "large_image_url", "TEXT");
                addColumnIfNotExists(db, "categories", "small_image_url", "TEXT");
                createFtsTableCategories(db);

                requestModelSync(db, CategoryAsset.class, false);
                createBookmarksTableWithIndex(db);

            case 44:
                /**
                 * navigation_items:
                 * - Added active_name & active_navigation_icon_id
                 * - Sync of navigation_items
                 */
                addColumnIfNotExists(db, "navigation_items", "active_name", "TEXT");
                addColumnIfNotExists(db, "navigation_items", "active_navigation_icon_id", "INTEGER");
                // With these two columns and theme_color_key from case 27, a V1 navigation_items
                // table has the V2 column set, but not the V2 column order: the three later
                // columns sit at the end.
                requestModelSync(db, NavigationItemAsset.class, false);

            case 45:
                addColumnIfNotExists(db, "user", "ab_test_opt_out", "INTEGER");

            case 46:
                createAnnotationsTableWithIndex(db);
                requestModelSync(db, AnnotationAsset.class, false);

            case 47:
            case 48:
                createNotesTableWithIndex(db);

            case 49:
                // Besides the table, this helper installs purchase_orders_features_delete on
                // purchase_orders, which exists at this point from the earlier rebuild steps.
                createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
                requestModelSync(db, PurchaseOrderAsset.class, false);

            case 50:
                createHighlightsTableWithIndex(db);

            case 51:
                createTopicsTableWithIndex(db);
                requestModelSync(db, TopicAsset.class, false);

            case 52:
                // Builds the FTS4 index over the title and content columns of the topics table
                // created in case 51; IF NOT EXISTS makes it a no-op where the table already
                // exists.
                createFtsTableTopics(db);

            case 53:
                createTopicStatesTableWithIndex(db);

            case 54:
                // With DEFAULT 0, existing receipts read auto_renew = 0.
                addColumnIfNotExists(db, "purchase_receipts", "auto_renew", "INTEGER DEFAULT 0");

            case 55:
            case 56:
            case 57:
                // One row per (date, user_id) because of REPLACE: writing a second count for the
                // same date and user replaces the first rather than adding another row.
                createQuestionsAnsweredCountStatesTableWithIndex(db);

            case 58:
                // With DEFAULT 0, existing purchase orders read show_on_mobile = 0 until a later
                // write sets the value.
                addColumnIfNotExists(db, "purchase_orders", "show_on_mobile", "INTEGER DEFAULT 0");
                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 59:
                // Add asset_associations table
                createAssetAssociationsTableWithIndex(db);
                requestModelSync(db, AssetAssociation.class, false);

            case 60:
            case 61:
                // Add product_associations table
                createProductAssociationsTableWithIndex(db);
                requestModelSync(db, ProductAssociation.class, true);

                // Drop app_attachments and app_topics tables
                db.execSQL("DROP TABLE IF EXISTS 'app_topics'");
                db.execSQL("DROP TABLE IF EXISTS 'app_attachments'");

            case 62:
                addColumnIfNotExists(db, "user", "estimated_test_date", "INTEGER");
                addColumnIfNotExists(db, "user", "facebook_authentication_token", "TEXT");

            case 63:
                // Where asset_associations was built by case 59 with the current helper,
                // sort_order and display_type already exist, so this add and the one in case 93
                // both skip.
                addColumnIfNotExists(db, "asset_associations", "sort_order", "INTEGER");
                requestModelSync(db, AssetAssociation.class, false);

            case 64:
                // Drop and recreate the flashcard_delete trigger, then drop flashcards_categories
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                // The V65 body clears only flashcards_attachments, so the trigger no longer names
                // flashcards_categories, which is dropped on the next statement.
                createFlashcardDeleteTriggerV65(db);
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_categories'");

            case 65:
            case 66:
                addColumnIfNotExists(db, "user", "expected_graduation_date", "INTEGER");

            case 67:
                addColumnIfNotExists(db, "user", "classification", "TEXT");
                addColumnIfNotExists(db, "purchase_orders", "user_classification", "TEXT");
                // answers.navigation_item_id is added to upgraded tables here; answers made by
                // onCreate already include it.
                addColumnIfNotExists(db, "answers", "navigation_item_id", "INTEGER");
                // These three dashboard tables are built in their current shapes, so the adds in
                // case 70 (hidden), 79 (icon_attachment_id), 82 (config) and 94
                // (hidden_show_on_purchase) find their columns present and skip.
                createAppDashboardsTableWithIndex(db);
                createDashboardWidgetsTableWithIndex(db);
                createAppDashboardsDashboardWidgetsTableWithIndex(db);
                createQuestionnaireStateTableWithIndex(db);

                createFtsTableAttachments(db);

                requestModelSync(db, AppDashboardAsset.class, true);
                requestModelSync(db, DashboardWidgetAsset.class, true);

            case 68:
                // user
                addColumnIfNotExists(db, "user", "account_type", "TEXT");

            case 69:
                // Add groupings table
                createGroupingsTableWithIndex(db);
                // groupings made here already includes completion_time, so the add for groupings
                // in case 88 skips.
                requestModelSync(db, GroupingAsset.class, false);

            case 70:
                addColumnIfNotExists(db, "app_dashboards_dashboard_widgets", "hidden", "INTEGER");
                requestModelSync(db, AppDashboardAsset.class, true);

            case 71:
                addColumnIfNotExists(db, "user", "institution", "TEXT");

            case 72:
                // Add new user profile state, user profile configuration, and classification tables
                createUserProfileStatesTableWithIndex(db);
                createClassificationTableWithIndex(db);
                createUserProfileConfigurationTableWithIndex(db);
                requestModelSync(db, ClassificationAsset.class, false);
                requestModelSync(db, UserProfileConfigurationAsset.class, false);

            case 73:
                // learning_modules made here already includes completion_time, so the add for
                // learning_modules in case 88 skips.
                createLearningModulesTableWithIndex(db);
                createModuleSectionsTableWithIndex(db);
                createAssetAssociationStatesTableWithIndex(db);
                // Constrained shape, unique per (purchase_order_id, learning_module_id); case 99
                // drops it and rebuilds it with the V100 helper.
                createPurchaseOrdersLearningModulesTableWithIndex(db);

                requestModelSync(db, LearningModuleAsset.class, true);
                requestModelSync(db, ModuleSectionAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 74:
                // classifications built in case 72 already has preferred_purchase_order_id, so
                // this add only applies to tables made some other way.
                addColumnIfNotExists(db, "classifications", "preferred_purchase_order_id", "INTEGER");
                requestModelSync(db, ClassificationAsset.class, true);

            case 75:
                addColumnIfNotExists(db, "user", "last_forced_mobile_data_reset_at", "INTEGER");

            case 76:
                // The DBVersion38 helper already includes this column, so on tables built in case
                // 37 the call does nothing.
                addColumnIfNotExists(db, "flashcard_states", "last_reset_at", "INTEGER");

            case 77:
                addColumnIfNotExists(db, "user", "phone", "TEXT");

            case 78:
                // The trigger's tables, app_dashboards and app_dashboards_dashboard_widgets, were
                // created in case 67, so the trigger can be created here.
                createAppDashboardsDeleteTrigger(db);

            case 79:
                addColumnIfNotExists(db, "dashboard_widgets", "icon_attachment_id", "INTEGER");
                requestModelSync(db, DashboardWidgetAsset.class, false);

            case 80:
                // decks and cards are built in their current shapes, so the decks adds in case 100
                // and the cards.config add in case 113 find their columns present.
                createDecksTableWithIndex(db);
                createCardsTableWithIndex(db);
                createDashboardWidgetsDecksTableWithIndex(db);

                requestModelSync(db, DeckAsset.class, true);
                requestModelSync(db, CardAsset.class, true);
                requestModelSync(db, DashboardWidgetsDeckAsset.class, true);

            case 81:
                addColumnIfNotExists(db, "attachments", "small_content_url", "TEXT");
                addColumnIfNotExists(db, "attachments", "large_content_url", "TEXT");
                addColumnIfNotExists(db, "attachments", "large_custom_preview_url", "TEXT");
                requestModelSync(db, AttachmentAsset.class, true);

            case 82:
                addColumnIfNotExists(db, "dashboard_widgets", "config", "TEXT");
                requestModelSync(db, DashboardWidgetAsset.class, true);

            case 83:
                createAttachmentStatesTableWithIndex(db);

            case 84:
                // First of two calls to the rating helper; case 116 calls it again, and IF NOT
                // EXISTS makes that second call a no-op.
                createRatingStatesTableWithIndexIfNotExists(db);

            case 85:
                createPossibilityOfPassingTableWithIndex(db);

            case 86:
                createChecklistsTableWithIndex(db);
                createChecklistItemsTableWithIndex(db);
                createChecklistStatesTableWithIndex(db);

            case 87:
                addColumnIfNotExists(db, "user", "last_shown_share_message", "INTEGER");

            case 88:
                addColumnIfNotExists(db, "learning_modules", "completion_time", "INTEGER");
                addColumnIfNotExists(db, "groupings", "completion_time", "INTEGER");
                requestModelSync(db, LearningModuleAsset.class, false);
                requestModelSync(db, GroupingAsset.class, false);

            case 89:
                // Add zip_code field to user table
                addColumnIfNotExists(db, "user", "zip_code", "TEXT");

            case 90:
                // Add days_until_expiration field to purchase_orders
                addColumnIfNotExists(db, "purchase_orders", "days_until_expiration", "INTEGER");
                requestModelSync(db, PurchaseOrderAsset.class, false);

            case 91:
                // Add small_preserved_ratio_url field to attachments
                addColumnIfNotExists(db, "attachments", "small_preserved_ratio_url", "TEXT");
                requestModelSync(db, AttachmentAsset.class, true);

            case 92:
                // topics made in case 51 with the current helper already has
                // featured_attachment_id, so the topics add below skips on such databases.
                createTagsTableWithIndex(db);
                createLibraryTaggingsTableWithIndex(db);
                createTagsAssetsTableWithIndex(db);

                addColumnIfNotExists(db, "topics", "featured_attachment_id", "INTEGER");

                requestModelSync(db, AttachmentAsset.class, true);
                requestModelSync(db, TopicAsset.class, true);

            case 93:
                // Add matrix_grid_column_headers field to flashcards
                addColumnIfNotExists(db, "flashcards", "matrix_grid_column_headers", "TEXT");
                // Add matrix_grid_correct field to answers
                addColumnIfNotExists(db, "answers", "matrix_grid_correct", "TEXT");
                // Add display_type field to asset_associations
                addColumnIfNotExists(db, "asset_associations", "display_type", "TEXT");
                requestModelSync(db, FlashcardAsset.class, false);
                requestModelSync(db, AnswerAsset.class, false);
                requestModelSync(db, AssetAssociation.class, false);

            case 94:
                addColumnIfNotExists(db, "app_dashboards", "hidden_show_on_purchase", "INTEGER DEFAULT 0");
                addColumnIfNotExists(db, "user", "catalog_pricing_enabled", "INTEGER DEFAULT 0");
                // Create purchase_orders_app_dashboards table
                createPurchaseOrdersAppDashboardsTableWithIndex(db);

                requestModelSync(db, AppDashboardAsset.class, true);

            case 95:
                // Add banned_from_discussions field to user table
                addColumnIfNotExists(db, "user", "banned_from_discussions", "INTEGER DEFAULT 0");

            case 96:
                // Add extend and expired banner fields to purchase_orders
                addColumnIfNotExists(db, "purchase_orders", "extend_banner_show_days", "INTEGER");
                addColumnIfNotExists(db, "purchase_orders", "extend_banner_action_text", "TEXT");
                addColumnIfNotExists(db, "purchase_orders", "extend_banner_text_template", "TEXT");
                addColumnIfNotExists(db, "purchase_orders", "expired_banner_show_days", "INTEGER");
                addColumnIfNotExists(db, "purchase_orders", "expired_banner_action_text", "TEXT");
                addColumnIfNotExists(db, "purchase_orders", "expired_banner_text_template", "TEXT");

                // Create catalog models
                createCatalogsTableWithIndex(db);
                // catalog_pages is built with the current helper, which already has the button
                // columns of case 102 and the rate-limit columns of case 106, so those later adds
                // skip.
                createCatalogSectionsTableWithIndex(db);
                createCatalogPagesTableWithIndex(db);
                createCatalogPagesCatalogSectionsTableWithIndex(db);
                createCatalogRecommendedPagesTableWithIndex(db);
                createCatalogPageMarqueesTableWithIndex(db);
                createCatalogPageReviewsTableWithIndex(db);

                requestModelSync(db, CatalogAsset.class, false);
                requestModelSync(db, CatalogSectionAsset.class, false);
                requestModelSync(db, CatalogPageAsset.class, false);
                requestModelSync(db, CatalogPageCatalogSectionAsset.class, false);
                requestModelSync(db, CatalogRecommendedPageAsset.class, false);
                requestModelSync(db, CatalogPageMarqueeAsset.class, false);
                requestModelSync(db, CatalogPageReviewAsset.class, false);
                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 97:
                // Add unrealized field to purchase_receipts
                addColumnIfNotExists(db, "purchase_receipts", "unrealized", "INTEGER DEFAULT 0");

            case 98:
                // Add attachment_id field to hotspots
                addColumnIfNotExists(db, "hotspots", "attachment_id", "INTEGER");
                // IF NOT EXISTS is needed here because hotspots made in case 25 by the current
                // helper already has an index with this name, and a plain CREATE INDEX would fail
                // on such databases.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_hotspot_attachment_id ON hotspots (attachment_id)");
                requestModelSync(db, HotspotAsset.class, true);

            case 99:
                // Refactor all purchase order array join model tables
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_delete'");
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_learning_modules_delete'");
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_app_dashboards_delete'");

                // Dropping these join tables discards their rows. The V100 helpers rebuild them
                // without UNIQUE or NOT NULL clauses, and the Purchasable* requests below queue
                // each table as a priority sync.
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_app_dashboards'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_attachments'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_categories'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_learning_modules'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_navigation_items'");

                createPurchaseOrdersAppDashboardsTableWithIndexV100(db);
                createPurchaseOrdersAttachmentsTableWithIndexV100(db);
                createPurchaseOrdersCategoriesTableAndIndexV100(db);
                createPurchaseOrdersLearningModulesTableWithIndexV100(db);
                createPurchaseOrdersNavigationItemsTableAndIndexV100(db);

                requestModelSync(db, PurchasableAppDashboard.class, true);
                requestModelSync(db, PurchasableAttachment.class, true);
                requestModelSync(db, PurchasableCategory.class, true);
                requestModelSync(db, PurchasableLearningModule.class, true);
                requestModelSync(db, PurchasableNavigationItem.class, true);

            case 100:
                // Create difficulty_levels and content_sources
                createDifficultyLevelsTableWithIndex(db);
                createContentSourcesTableWithIndex(db);

                // Add difficulty fields to attachments, topics, and decks
                addColumnIfNotExists(db, "attachments", "content_source_id", "INTEGER");
                // attachments, topics and decks built by the current helpers already have these
                // columns, so on such databases each of these adds is skipped.
                addColumnIfNotExists(db, "attachments", "display_attachment_id", "INTEGER");
                addColumnIfNotExists(db, "attachments", "display_title", "TEXT");
                addColumnIfNotExists(db, "attachments", "display_description", "TEXT");
                addColumnIfNotExists(db, "attachments", "difficulty_lower_bound", "INTEGER");
                addColumnIfNotExists(db, "attachments", "difficulty_upper_bound", "INTEGER");
                addColumnIfNotExists(db, "topics", "content_source_id", "INTEGER");
                addColumnIfNotExists(db, "topics", "display_attachment_id", "INTEGER");
                addColumnIfNotExists(db, "topics", "display_title", "TEXT");
                addColumnIfNotExists(db, "topics", "display_description", "TEXT");
                addColumnIfNotExists(db, "topics", "difficulty_lower_bound", "INTEGER");
                addColumnIfNotExists(db, "topics", "difficulty_upper_bound", "INTEGER");
                addColumnIfNotExists(db, "decks", "created_at", "INTEGER");
                addColumnIfNotExists(db, "decks", "updated_at", "INTEGER");
                addColumnIfNotExists(db, "decks", "content_source_id", "INTEGER");
                addColumnIfNotExists(db, "decks", "display_attachment_id", "INTEGER");
                addColumnIfNotExists(db, "decks", "display_title", "TEXT");
                addColumnIfNotExists(db, "decks", "display_description", "TEXT");
                addColumnIfNotExists(db, "decks", "difficulty_lower_bound", "INTEGER");
                addColumnIfNotExists(db, "decks", "difficulty_upper_bound", "INTEGER");

                // Fetch difficulty_levels, content_sources, and updated attachments, topics and decks
                requestModelSync(db, DifficultyLevelAsset.class, true);
                requestModelSync(db, ContentSourceAsset.class, true);
                requestModelSync(db, AttachmentAsset.class, true);
                requestModelSync(db, TopicAsset.class, true);
                requestModelSync(db, DeckAsset.class, true);

            case 101:
                // Add marketing_segment field to user table
                addColumnIfNotExists(db, "user", "marketing_segment", "TEXT");

            case 102:
                // Add enable/disable button fields to catalog_pages table
                addColumnIfNotExists(db, "catalog_pages", "enable_button_prefix", "TEXT");
                addColumnIfNotExists(db, "catalog_pages", "enable_button_text", "TEXT");
                addColumnIfNotExists(db, "catalog_pages", "disable_button_text", "TEXT");

            case 103:
                // Add rate limiting fields to user and app tables
                addColumnIfNotExists(db, "app", "rate_limiting_cycle_day", "INTEGER");
                addColumnIfNotExists(db, "app", "rate_limiting_cycle_credits", "INTEGER");
                addColumnIfNotExists(db, "user", "rate_limiting_enabled", "INTEGER");
                addColumnIfNotExists(db, "user", "current_credits", "INTEGER");
                addColumnIfNotExists(db, "user", "credits_updated_at", "INTEGER");
                addColumnIfNotExists(db, "user", "credits_reset_at", "INTEGER");

            case 104:
                // Add question_of_the_days table
                createQuestionOfTheDaysTableWithIndex(db);
                requestModelSync(db, QuestionOfTheDayAsset.class, false);

            case 105:
                // Add google_authentication_token field to user table
                addColumnIfNotExists(db, "user", "google_authentication_token", "TEXT");

            case 106:
                // Add rate limiting text fields to catalog_pages table
                addColumnIfNotExists(db, "catalog_pages", "rate_limit_title", "TEXT");
                addColumnIfNotExists(db, "catalog_pages", "rate_limit_subtitle", "TEXT");
                addColumnIfNotExists(db, "catalog_pages", "rate_limit_affirmative_button_text", "TEXT");
                addColumnIfNotExists(db, "catalog_pages", "rate_limit_negative_button_text", "TEXT");
                requestModelSync(db, CatalogPageAsset.class, false);

            case 107:
                // Add drop_down_identifier field to answers table
                addColumnIfNotExists(db, "answers", "drop_down_identifier", "TEXT");
                requestModelSync(db, AnswerAsset.class, false);

            case 108:
                addColumnIfNotExists(db, "purchase_orders", "one_time_sub", "INTEGER DEFAULT 0");
                requestModelSync(db, PurchaseOrderAsset.class, false);

            case 109:
                // Add To-do list
                createTodoListsTableWithIndex(db);
                createTodoListItemsTableWithIndex(db);
                createTodoListItemStatesTableWithIndex(db);

                requestModelSync(db, TodoListAsset.class, true);
                requestModelSync(db, TodoListItemAsset.class, true);

            case 110:
                // Add column_headers field to flashcards table
                addColumnIfNotExists(db, "flashcards", "column_headers", "TEXT");
                requestModelSync(db, FlashcardAsset.class, false);

            case 111:
                // Add created_at field to user table
                addColumnIfNotExists(db, "user", "created_at", "INTEGER");

            case 112:
                // Add key_takeaway column to flashcards
                addColumnIfNotExists(db, "flashcards", "key_takeaway", "TEXT");
                // Add exam_tip column to flashcards
                addColumnIfNotExists(db, "flashcards", "exam_tip", "TEXT");
                requestModelSync(db, FlashcardAsset.class, false);

            case 113:
                // Add config column to cards
                addColumnIfNotExists(db, "cards", "config", "TEXT");

            case 114:
                // Add avatar_thumb_url, avatar_medium_url, and avatar_original_url to user table
                addColumnIfNotExists(db, "user", "avatar_thumb_url", "TEXT");
                addColumnIfNotExists(db, "user", "avatar_medium_url", "TEXT");
                addColumnIfNotExists(db, "user", "avatar_original_url", "TEXT");

            // The upload reads user_quizzes and user_quizzes_flashcards, so it has to run before
            // the drops in this case. When there is no active user or no network it returns at
            // once, and the quiz tables are then dropped without their rows being sent.
            case 115:
                // Upload legacy user quizzes before their tables are dropped
                uploadLegacyUserQuizzes(db);
                // Drop existing user_quizzes, user_quizzes_flashcards, and the delete trigger
                db.execSQL("DROP TRIGGER IF EXISTS user_quizzes_delete");
                db.execSQL("DROP TABLE IF EXISTS 'user_quizzes_flashcards'");
                db.execSQL("DROP TABLE IF EXISTS user_quizzes");
                // Re-create user_quizzes, user_quizzes_product_associations, and the delete trigger
                createUserQuizzesTableWithIndex(db);
                // The association table references user_quizzes(quiz_id), so it is created after
                // user_quizzes. The trigger comes last because CREATE TRIGGER needs user_quizzes
                // to exist.
                createUserQuizzesProductAssociationsTableWithIndex(db);
                createUserQuizDeleteTrigger(db);
                // Add default_custom_quiz_image_attachment_id to app table
                addColumnIfNotExists(db, "app", "default_custom_quiz_image_attachment_id", "INTEGER");
                // Add categories.image_attachment_id column
                addColumnIfNotExists(db, "categories", "image_attachment_id", "INTEGER");

            // Repeats the rating table step. Where case 84 already made the table, IF NOT EXISTS
            // turns this into a no-op. The break that follows is the only one in the switch and
            // ends the chain of cases.
            case 116:
                createRatingStatesTableWithIndexIfNotExists(db);
                break;

            default:
                break;
        }

        // Reached on every upgrade path, including default. It runs while SQLiteOpenHelper still
        // holds the upgrade transaction open, before the new version is committed.
        SyncUtils.syncContent();
    }

    /** Deletes the database. */
    public static void deleteDatabase(Context context) {
        Debug.v();
        // Uses the literal name rather than DB_NAME. Context.deleteDatabase also removes the
        // journal and related files and returns false when nothing was deleted. The next
        // DatabaseHelper constructed afterwards finds no file and copies the seed again.
        boolean result = context.deleteDatabase("data.db");
        Debug.v("deleted: %b", result);
    }

    /**
     * Reads the table's column names by running SELECT * with LIMIT 0, which returns no rows but
     * still reports every column. getColumnIndex returns -1 when the name is absent, and only then
     * is ALTER TABLE run. Table, column and type are pasted into the SQL unquoted, so they must be
     * plain identifiers and a valid type clause. A missing table makes rawQuery throw rather than
     * return null.
     */
    private void addColumnIfNotExists(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column, @NonNull String type) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            cursor.close();
            if (columnIndex == -1) {
                // SQLite appends the new column at the end of the table; existing rows take the
                // type's DEFAULT if one is given, and NULL otherwise.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
            }
        }
    }

    /**
     * Rows inserted with an explicit id keep that id; AUTOINCREMENT only picks one when the id is
     * left out, and it picks one higher than any id ever used in the table.
     */
    private void createAnnotationsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE annotations (id INTEGER PRIMARY KEY AUTOINCREMENT,body TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_annotation_id ON annotations (id)");
    }

    /**
     * Called only from the version-34 rebuild in updateTablesForUniqueUserIdDBVersion34. Case 37
     * drops the table again, and onCreate does not create it.
     */
    private void createAnswerStatesTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE answer_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcard_states(_id),answer_id INTEGER NOT NULL REFERENCES answers(id),mobile_created_at INTEGER, user_id INTEGER, UNIQUE (flashcard_state_id, answer_id, user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_answer_state__id_user_id ON answer_states (_id, user_id)");
        db.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON answer_states (flashcard_state_id)");
    }

    /**
     * Current answers shape. It lists every column that upgrade cases add (v2_answer_id,
     * raw_rationale, correct_order, navigation_item_id, matrix_grid_correct,
     * drop_down_identifier), and flashcard_id is indexed for lookups by flashcard.
     */
    private void createAnswersTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE answers (id INTEGER PRIMARY KEY,flashcard_id INTEGER,v2_answer_id INTEGER,text TEXT,raw_content TEXT,correct INTEGER,sort_order INTEGER,raw_rationale TEXT,correct_order INTEGER,navigation_item_id INTEGER,matrix_grid_correct TEXT,drop_down_identifier TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_answer_id ON answers (id)");
        db.execSQL("CREATE INDEX index_answer_flashcard_id ON answers (flashcard_id)");
    }

    /**
     * Join rows have their own _id and no UNIQUE clause, so the same dashboard-widget pair can be
     * stored more than once. sort_order and hidden belong to the pair, so one widget can sit at a
     * different position on each dashboard.
     */
    private void createAppDashboardsDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE app_dashboards_dashboard_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_app_dashboard_id ON app_dashboards_dashboard_widgets (app_dashboard_id)");
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_dashboard_widget_id ON app_dashboards_dashboard_widgets (dashboard_widget_id)");
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_sort_order ON app_dashboards_dashboard_widgets (sort_order)");
    }

    /**
     * AFTER DELETE on app_dashboards: removes every join row whose app_dashboard_id equals the
     * deleted dashboard's id; the widgets themselves stay.
     */
    private void createAppDashboardsDeleteTrigger(SQLiteDatabase db) {
        String query = "CREATE TRIGGER app_dashboards_delete AFTER DELETE ON app_dashboards BEGIN DELETE FROM app_dashboards_dashboard_widgets WHERE app_dashboards_dashboard_widgets.app_dashboard_id=old.id; END;";
        db.execSQL(query);
    }

    /**
     * The composite index serves lookups that filter dashboards by platform and
     * user_classification together.
     */
    private void createAppDashboardsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, user_classification TEXT, hidden_show_on_purchase INTEGER DEFAULT 0, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_app_dashboard_id ON app_dashboards (id)");
        db.execSQL("CREATE INDEX index_app_dashboard_platform_user_classification ON app_dashboards (platform, user_classification)");
    }

    /**
     * One state per (asset_association_id, user_id): writing another state for the same pair
     * replaces the stored one. synced starts at 0 for new rows.
     */
    private void createAssetAssociationStatesTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_association_id INTEGER NOT NULL, state TEXT NOT NULL, timestamp INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (asset_association_id,user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_asset_association_states__id ON asset_association_states (_id)");
        db.execSQL("CREATE INDEX index_asset_association_states_user_id ON asset_association_states (user_id)");
        db.execSQL("CREATE INDEX index_asset_association_states_asset_association_id_user_id ON asset_association_states (asset_association_id, user_id)");
    }

    /**
     * Generic link row: asset_a (id, type, context) points to asset_b (id, type, context). The
     * Tables joins choose a pairing with type strings such as 'V3Flashcard', 'Topic', 'Grouping'
     * and 'Attachment', and with context values.
     */
    private void createAssetAssociationsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE asset_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, display_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_asset_association_id ON asset_associations (id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_a_id ON asset_associations (asset_a_id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_a_type ON asset_associations (asset_a_type)");
        db.execSQL("CREATE INDEX index_asset_association_asset_b_id ON asset_associations (asset_b_id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_b_type ON asset_associations (asset_b_type)");
    }

    /**
     * One progress row per (attachment_id, user_id), replaced when written again;
     * ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X reads it alongside the attachment.
     */
    private void createAttachmentStatesTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id INTEGER NOT NULL, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (attachment_id,user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_attachment_states__id ON attachment_states (_id)");
        db.execSQL("CREATE INDEX index_attachment_states_user_id ON attachment_states (user_id)");
        db.execSQL("CREATE INDEX index_attachment_states_attachment_id_user_id ON attachment_states (attachment_id, user_id)");
    }

    /**
     * Current attachments shape. It includes every column that cases 81, 91 and 100 add, so
     * upgraded tables made by this helper skip those adds.
     */
    private void createAttachmentsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE attachments (id INTEGER PRIMARY KEY,name TEXT,content_file_name TEXT,content_content_type TEXT,content_file_size INTEGER,content_updated_at TEXT,content_meta TEXT,created_at INTEGER,updated_at INTEGER,url TEXT,small_content_url TEXT,large_content_url TEXT,small_preserved_ratio_url TEXT,large_custom_preview_url TEXT,content_source_id INTEGER,display_attachment_id INTEGER,display_title TEXT,display_description TEXT,difficulty_lower_bound INTEGER,difficulty_upper_bound INTEGER,UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_attachments_id ON attachments (id)");
    }

    /**
     * The unique key spans the bookmarked asset, its context and the user, so bookmarking one
     * flashcard in two categories gives two rows. deleted is a flag rather than a row removal, and
     * writing the same key again replaces a row whose flag is set.
     */
    private void createBookmarksTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,bookmarkable_id INTEGER NOT NULL, bookmarkable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (bookmarkable_id,bookmarkable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_bookmarks__id ON bookmarks (_id)");
        db.execSQL("CREATE INDEX index_bookmarks_user_id ON bookmarks (user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_id_user_id ON bookmarks (bookmarkable_id, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_type_user_id ON bookmarks (bookmarkable_type, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_context_id_user_id ON bookmarks (context_id, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_context_type_user_id ON bookmarks (context_type, user_id)");
    }

    /**
     * asset_type and asset_id point into one of several tables. CARDS_JOIN_ASSET_USER_ID_X picks
     * the table by comparing asset_type with strings such as 'Attachment', 'Topic' and 'Deck'.
     */
    private void createCardsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_card_id ON cards (id)");
        db.execSQL("CREATE INDEX index_card_deck_id ON cards (deck_id)");
    }

    /**
     * Marquees hang off one catalog page through catalog_page_id, indexed for listing a page's
     * marquees; sort_order orders them.
     */
    private void createCatalogPageMarqueesTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE catalog_page_marquees (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_id INTEGER, description TEXT, image_id INTEGER, catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, title TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_page_marquees_id ON catalog_page_marquees (id)");
        db.execSQL("CREATE INDEX index_catalog_page_marquees_catalog_page_id ON catalog_page_marquees (catalog_page_id)");
    }

    /**
     * Reviews hang off one catalog page through catalog_page_id, the same way marquees do.
     */
    private void createCatalogPageReviewsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE catalog_page_reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, review_date TEXT, title TEXT, review_text TEXT, by_line TEXT, catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_page_reviews_id ON catalog_page_reviews (id)");
        db.execSQL("CREATE INDEX index_catalog_page_reviews_catalog_page_id ON catalog_page_reviews (catalog_page_id)");
    }

    /**
     * Many-to-many link between catalog pages and sections, with its own id and sort_order, so one
     * page can sit at a different place in each section.
     */
    private void createCatalogPagesCatalogSectionsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE catalog_pages_catalog_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_section_id INTEGER REFERENCES catalog_sections(id), catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_id ON catalog_pages_catalog_sections (id)");
        db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_catalog_section_id ON catalog_pages_catalog_sections (catalog_section_id)");
        db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_catalog_page_id ON catalog_pages_catalog_sections (catalog_page_id)");
    }

    /**
     * Current catalog_pages shape, including the enable/disable button columns and the rate-limit
     * text columns that cases 102 and 106 add.
     */
    private void createCatalogPagesTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE catalog_pages (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_id INTEGER, purchase_order_id INTEGER, title TEXT, description TEXT, short_description TEXT, rating REAL, purchase_enabled INTEGER DEFAULT 0, questionnaire_id INTEGER, hero_image_id INTEGER, add_icon_id INTEGER, add_title TEXT, add_description TEXT, add_affirmative_button_text TEXT, add_negative_button_text TEXT, remove_icon_id INTEGER, remove_title TEXT, remove_description TEXT, remove_affirmative_button_text TEXT, remove_negative_button_text TEXT, visibility INTEGER, enable_button_prefix TEXT, enable_button_text TEXT, disable_button_text TEXT, rate_limit_title TEXT, rate_limit_subtitle TEXT, rate_limit_affirmative_button_text TEXT, rate_limit_negative_button_text TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_pages_id ON catalog_pages (id)");
    }

    private void createCatalogRecommendedPagesTableWithIndex(SQLiteDatabase db) {
        // Recommends a catalog page for a classification within a catalog; joined to pages and
        // classifications by CATALOG_RECOMMENDED_PAGES_JOIN_CATALOG_PAGES_JOIN_CLASSIFICATIONS.
        String query = "CREATE TABLE catalog_recommended_pages (id INTEGER PRIMARY KEY AUTOINCREMENT, classification_id INTEGER REFERENCES classifications(id), catalog_page_id INTEGER REFERENCES catalog_pages(id), catalog_id INTEGER REFERENCES catalogs(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_recommended_pages_id ON catalog_recommended_pages (id)");
        db.execSQL("CREATE INDEX index_catalog_recommended_pages_catalog_page_id ON catalog_recommended_pages (catalog_page_id)");
        db.execSQL("CREATE INDEX index_catalog_recommended_pages_catalog_id ON catalog_recommended_pages (catalog_id)");
    }

    /**
     * Sections belong to a catalog through catalog_id and are ordered by sort_order.
     */
    private void createCatalogSectionsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE catalog_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id INTEGER REFERENCES catalogs(id), sort_order INTEGER, title TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalog_sections_id ON catalog_sections (id)");
        db.execSQL("CREATE INDEX index_catalog_sections_catalog_id ON catalog_sections (catalog_id)");
    }

    private void createCatalogsTableWithIndex(SQLiteDatabase db) {
        // Holds only ids; sections point at a catalog, and
        // PURCHASE_ORDERS_CATALOG_PAGES_CATALOG_SECTIONS_CATALOGS reaches it through
        // catalog_sections.catalog_id.
        String query = "CREATE TABLE catalogs (id INTEGER PRIMARY KEY AUTOINCREMENT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_catalogs_id ON catalogs (id)");
    }

    private void createCategoryStatesTableWithIndex(SQLiteDatabase db) {
        // One state per (category_id, user_id). The version-34 rebuild and onCreate both use this
        // helper, so upgraded and fresh tables match.
        String query = "CREATE TABLE category_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_status_id INTEGER NOT NULL REFERENCES category_statuses(id),category_id INTEGER NOT NULL REFERENCES categories(id),number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (category_id,user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_category_state__id ON category_states (_id)");
        db.execSQL("CREATE INDEX index_category_state_user_id ON category_states (user_id)");
        db.execSQL("CREATE INDEX index_category_state_category_id_user_id ON category_states (category_id, user_id)");
    }

    /**
     * Items belong to a checklist through checklist_id, and navigation_item_id links an item to a
     * navigation entry through CHECKLIST_ITEMS_JOIN_NAVIGATION_ITEMS.
     */
    private void createChecklistItemsTableWithIndex(SQLiteDatabase db) {
        String query = "CREATE TABLE checklist_items (id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER, display_name TEXT, action TEXT, value INTEGER, navigation_item_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_checklist_items_id ON checklist_items (id)");
        db.execSQL("CREATE INDEX index_checklist_items_checklist_id ON checklist_items (checklist_id)");
    }

    private void createChecklistStatesTableWithIndex(SQLiteDatabase db) {
        // One state per (checklist_id, user_id). completed_checklist_item_ids is a single TEXT
        // value holding the finished item ids, not a separate row for each item.
        String query = "CREATE TABLE checklist_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER NOT NULL, completed_checklist_item_ids TEXT, completed INTEGER DEFAULT 0, created_at INTEGER, updated_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (checklist_id,user_id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_checklist_states__id ON checklist_states (_id)");
        db.execSQL("CREATE INDEX index_checklist_states_user_id ON checklist_states (user_id)");
        db.execSQL("CREATE INDEX index_checklist_states_checklist_id_user_id ON checklist_states (checklist_id, user_id)");
    }

    private void createChecklistsTableWithIndex(SQLiteDatabase db) {
        // The composite index covers lookups that filter checklists by context and
        // classification_id together.
        String query = "CREATE TABLE checklists (id INTEGER PRIMARY KEY AUTOINCREMENT, context TEXT, display_name TEXT, classification_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_checklists_id ON checklists (id)");
        db.execSQL("CREATE INDEX index_checklists_classification_id ON checklists (classification_id)");
        db.execSQL("CREATE INDEX index_checklists_context_classification_id ON checklists (context, classification_id)");
    }

    private void createClassificationTableWithIndex(SQLiteDatabase db) {
        // name is indexed as well as id, and preferred_purchase_order_id is already part of this
        // shape.
        String query = "CREATE TABLE classifications (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_classification_entry_id ON classifications (id)");
        db.execSQL("CREATE INDEX index_classification_entry_name ON classifications (name)");
    }

    private void createContentSourcesTableWithIndex(SQLiteDatabase db) {
        // visibility is indexed so queries can filter content sources by visibility without
        // scanning the table.
        String query = "CREATE TABLE content_sources (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description_html TEXT, featured_attachment_id INTEGER, preview_attachment_id INTEGER, visibility INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_content_sources_id ON content_sources (id)");
        db.execSQL("CREATE INDEX index_content_sources_visibility ON content_sources (visibility)");
    }

    private void createDashboardWidgetsDecksTableWithIndex(SQLiteDatabase db) {
        // Links dashboard widgets to decks with a sort_order; DASHBOARD_WIDGETS_DECKS_JOIN_DECKS
        // reads the deck of each link.
        String query = "CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY AUTOINCREMENT, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_dashboardWidgetsDeck_id ON dashboard_widgets_decks (id)");
    }

    private void createDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
        // Current dashboard_widgets shape, including icon_attachment_id and config.
        String query = "CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_dashboard_widgets_id ON dashboard_widgets (id)");
    }

    private void createDecksTableWithIndex(SQLiteDatabase db) {
        // Current decks shape, with the timestamp, content source, display and difficulty columns
        // that case 100 adds.
        String query = "CREATE TABLE decks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon_id INTEGER, deck_type TEXT, created_at INTEGER, updated_at INTEGER, content_source_id INTEGER,display_attachment_id INTEGER,display_title TEXT,display_description TEXT,difficulty_lower_bound INTEGER,difficulty_upper_bound INTEGER,UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_deck_id ON decks (id)");
    }

    private void createDifficultyLevelsTableWithIndex(SQLiteDatabase db) {
        // difficulty_level is indexed alongside id so rows can be looked up by level.
        String query = "CREATE TABLE difficulty_levels (id INTEGER PRIMARY KEY AUTOINCREMENT, difficulty_level INTEGER, label TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL(query);
        db.execSQL("CREATE INDEX index_difficulty_levels_id ON difficulty_levels (id)");
        db.execSQL("CREATE INDEX index_difficulty_levels_difficulty_level ON difficulty_levels (difficulty_level)");
    }

    /**
     * Older flashcard trigger, called by upgrade cases 7, 21 and 32. After a flashcard is deleted,
     * it clears that flashcard's rows in both flashcards_categories and flashcards_attachments.
     */
    private void createFlashcardDeleteTrigger(SQLiteDatabase db) {
        String query = "CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_categories WHERE flashcards_categories.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;";
        db.execSQL(query);
    }

    /**
     * Current flashcard trigger, used by onCreate and case 64. It clears only
     * flashcards_attachments rows for the deleted flashcard.
     */
    private void createFlashcardDeleteTriggerV65(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * Older state trigger that clears answer_states rows; it is installed only through
     * createFlashcardStatesTableWithIndexAndTrigger in the version-34 rebuild.
     */
    private void createFlashcardStateDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM answer_states WHERE answer_states.flashcard_state_id=old._id; END;");
    }

    /**
     * Current state trigger. It matches flashcard_states_answers.flashcard_state_id against the
     * deleted row's _id, not its flashcard_id.
     */
    private void createFlashcardStateDeleteTriggerDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM flashcard_states_answers WHERE flashcard_states_answers.flashcard_state_id=old._id; END;");
    }

    /**
     * Links a flashcard_states row, by its _id, to the answers chosen for it. Only _id is unique,
     * so the same state-answer pair can be stored more than once. Both link columns are indexed,
     * and the delete trigger finds rows by flashcard_state_id.
     */
    private void createFlashcardStatesAnswersTableWithIndexDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states_answers (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_state_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "answer_id INTEGER NOT NULL REFERENCES answers(id)," +
                "UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_flashcard_state_id ON flashcard_states_answers (flashcard_state_id)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_answer_id ON flashcard_states_answers (answer_id)");
    }

    /**
     * Version-34 shape, still carrying answer_status_id. It is called only by
     * updateTablesForUniqueUserIdDBVersion34, and it also installs the answer_states trigger.
     */
    private void createFlashcardStatesTableWithIndexAndTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "category_id INTEGER NOT NULL REFERENCES categories(id)," +
                "flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id)," +
                "answer_status_id INTEGER NOT NULL REFERENCES answer_statuses(id)," +
                "raw_answer_data TEXT, time_in_seconds INTEGER, mobile_created_at INTEGER," +
                " user_id INTEGER, synced INTEGER DEFAULT 0," +
                " UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
        createFlashcardStateDeleteTrigger(db);
    }

    /**
     * Current flashcard_states shape. The trigger is created separately, by
     * createFlashcardStateDeleteTriggerDBVersion38, in both onCreate and case 37.
     */
    private void createFlashcardStatesTableWithIndexDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "category_id INTEGER NOT NULL REFERENCES categories(id)," +
                "flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id)," +
                "raw_answer_data TEXT, time_in_seconds INTEGER, mobile_created_at INTEGER, correct INTEGER," +
                " user_id INTEGER, synced INTEGER DEFAULT 0, last_reset_at INTEGER," +
                " UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
    }

    /**
     * Each (flashcard_id, attachment_id) pair is unique and replaced on conflict; only
     * flashcard_id is indexed, which is the column the flashcard delete triggers match on.
     */
    private void createFlashcardsAttachmentsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcards_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "attachment_id INTEGER NOT NULL REFERENCES attachments(id)," +
                "UNIQUE (flashcard_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON flashcards_attachments (flashcard_id)");
    }

    /**
     * Current flashcards shape, including every column that upgrade cases add.
     */
    private void createFlashcardsTableAndIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY,v2_flashcard_id INTEGER,question TEXT,rationale TEXT," +
                "question_type TEXT,blank_text_columns INTEGER,seconds_per_question_delta INTEGER,matrix_grid_column_headers TEXT," +
                "column_headers TEXT,key_takeaway TEXT,exam_tip TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_id ON flashcards (id)");
    }

    /**
     * content='attachments' makes an external-content FTS4 table. It stores only the index and
     * reads name from attachments by rowid, which is the id primary key. It is not updated when
     * attachments change, so whatever writes attachments has to insert into attachments_fts too,
     * or run a rebuild.
     */
    private void createFtsTableAttachments(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS attachments_fts USING fts4 ( content='attachments',name)");
    }

    /**
     * Indexes categories.name; rows are matched to categories by docid, which is categories.id.
     */
    private void createFtsTableCategories(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS categories_fts USING fts4 ( content='categories', name)");
    }

    /**
     * Indexes flashcards.question and flashcards.rationale; docid in flashcards_fts equals
     * flashcards.id.
     */
    private void createFtsTableFlashcards(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS flashcards_fts USING fts4 ( content='flashcards', question, rationale)");
    }

    private void createFtsTableTopics(SQLiteDatabase db) {
        // Indexes topics.title and topics.content; the FTS column named content is separate from
        // the content= option that names the source table.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS topics_fts USING fts4 ( content='topics',title, content)");
    }

    private void createGroupingsTableWithIndex(SQLiteDatabase db) {
        // Current groupings shape, including completion_time.
        db.execSQL("CREATE TABLE groupings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grouping_type TEXT," +
                " created_at INTEGER, updated_at INTEGER, completion_time INTEGER," +
                " UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_groupings_id ON groupings (id)");
    }

    private void createHighlightsTableWithIndex(SQLiteDatabase db) {
        // The unique key includes occurrence, so the same text highlighted at its first and second
        // occurrence in one section gives two rows. deleted is a flag, and rows are found by
        // (user_id, synced) or by resource, deleted flag and user.
        db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "highlight_text TEXT NOT NULL,occurrence INTEGER NOT NULL," +
                "section_id INTEGER NOT NULL,resource_id INTEGER NOT NULL," +
                "resource_type TEXT NOT NULL,mobile_created_at INTEGER," +
                "deleted INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0," +
                "UNIQUE (highlight_text,occurrence,section_id,resource_id,resource_type,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_id_synced ON highlights (user_id,synced)");
        db.execSQL("CREATE INDEX index_resource_id_resource_type_deleted_user_id ON highlights (resource_id,resource_type,deleted,user_id)");
    }

    private void createHotspotsTableWithIndex(SQLiteDatabase db) {
        // Indexed by id, by v3_flashcard_id and by attachment_id, so hotspots can be fetched for a
        // flashcard or for an attachment.
        db.execSQL("CREATE TABLE hotspots (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "v3_flashcard_id INTEGER,attachment_id INTEGER,x1 INTEGER,y1 INTEGER,x2 INTEGER,y2 INTEGER,width INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_hotspot_id ON hotspots (id)");
        db.execSQL("CREATE INDEX index_hotspot_v3_flashcard_id ON hotspots (v3_flashcard_id)");
        db.execSQL("CREATE INDEX index_hotspot_attachment_id ON hotspots (attachment_id)");
    }

    private void createLearningModulesTableWithIndex(SQLiteDatabase db) {
        // Current learning_modules shape, including completion_time.
        db.execSQL("CREATE TABLE learning_modules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT,"
                + " featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER,"
                + " completion_time INTEGER,"
                + " UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_learning_modules_id ON learning_modules (id)");
    }

    private void createLibraryTaggingsTableWithIndex(SQLiteDatabase db) {
        // parent_id lets a tagging sit under another tagging. LIBRARY_TAGGINGS_JOIN_TAGS keeps
        // every tagging row and fills tag columns only for tags whose visibility is 1.
        db.execSQL("CREATE TABLE library_taggings (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER, sort_order INTEGER,"
                + " parent_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_library_taggings_id ON library_taggings (id)");
    }

    private void createModuleSectionsTableWithIndex(SQLiteDatabase db) {
        // Sections belong to a learning module through learning_module_id and are ordered by
        // sort_order.
        db.execSQL("CREATE TABLE module_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER," +
                " updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_module_sections_id ON module_sections (id)");
    }

    private void createNavigationGroupsIndex(SQLiteDatabase db) {
        // Index kept apart from its table helper, as with the navigation icon and item helpers;
        // onCreate and case 14 call the table and index helpers in pairs.
        db.execSQL("CREATE INDEX index_navigation_group_id ON navigation_groups (id)");
    }

    private void createNavigationGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY,name TEXT,created_at INTEGER," +
                "updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationIconsIndex(SQLiteDatabase db) {
        // Paired with createNavigationIconsTable, which has to run first.
        db.execSQL("CREATE INDEX index_navigation_icon_id ON navigation_icons (id)");
    }

    private void createNavigationIconsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY,filename TEXT,url TEXT," +
                "created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationItemsIndex(SQLiteDatabase db) {
        // The index name is shared by the V1 and V2 table shapes, so the same helper serves both.
        db.execSQL("CREATE INDEX index_navigation_item_id ON navigation_items (id)");
    }

    private void createNavigationItemsTableV1(SQLiteDatabase db) {
        // Version-14 shape, without active_name, active_navigation_icon_id or theme_color_key;
        // upgrade cases 27 and 44 append those columns at the end.
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,navigation_icon_id INTEGER," +
                "resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER," +
                "sort_order INTEGER,created_at INTEGER,updated_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationItemsTableV2(SQLiteDatabase db) {
        // Current navigation_items shape used by onCreate.
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,active_name TEXT,navigation_icon_id INTEGER," +
                "active_navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER," +
                "sort_order INTEGER,created_at INTEGER,updated_at INTEGER,theme_color_key TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNotesTableWithIndex(SQLiteDatabase db) {
        // Same keying as bookmarks: asset, context and user form the unique key, and deleted is a
        // flag. Saving a note again on the same asset in the same context replaces the stored row.
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "notable_id INTEGER NOT NULL, notable_type TEXT NOT NULL," +
                "context_id INTEGER NOT NULL, context_type TEXT NOT NULL," +
                "content TEXT,created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0," +
                " user_id INTEGER, synced INTEGER DEFAULT 0," +
                " UNIQUE (notable_id,notable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_notes__id ON notes (_id)");
        db.execSQL("CREATE INDEX index_notes_user_id ON notes (user_id)");
        db.execSQL("CREATE INDEX index_notes_notable_id_user_id ON notes (notable_id, user_id)");
        db.execSQL("CREATE INDEX index_notes_notable_type_user_id ON notes (notable_type, user_id)");
        db.execSQL("CREATE INDEX index_notes_context_id_user_id ON notes (context_id, user_id)");
        db.execSQL("CREATE INDEX index_notes_context_type_user_id ON notes (context_type, user_id)");
    }

    private void createPossibilityOfPassingTableWithIndex(SQLiteDatabase db) {
        // UNIQUE (user_id) with REPLACE keeps a single row for each user; each new calculation
        // written replaces the last.
        db.execSQL("CREATE TABLE possibility_of_passing (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "calculated_at INTEGER, confidence INTEGER, next_adjustment INTEGER, possibility_of_passing INTEGER," +
                " questions_answered INTEGER, questions_considered INTEGER, total_adjustments INTEGER," +
                " segments TEXT, synced INTEGER DEFAULT 0, mobile_created_at INTEGER," +
                "user_id INTEGER, UNIQUE (user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_possibility_of_passing_state_user_id ON possibility_of_passing (user_id)");
    }

    private void createProductAssociationsTableWithIndex(SQLiteDatabase db) {
        // Links an asset (asset_id, asset_type) to a category. Joins whose names end in
        // CATEGORY_ID_NULL match rows with category_id 0 through IS 0. The last two indexes are
        // named asset_type and asset_id, the same names as the columns they cover.
        db.execSQL("CREATE TABLE product_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER,"
                + " asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER,"
                + " updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_product_association_id ON product_associations (id)");
        db.execSQL("CREATE INDEX index_product_association_category_id ON product_associations (category_id)");
        db.execSQL("CREATE INDEX asset_type ON product_associations (asset_type)");
        db.execSQL("CREATE INDEX asset_id ON product_associations (asset_id)");
    }

    private void createPurchaseOrderTableAndIndex(SQLiteDatabase db) {
        // Current purchase_orders shape, with every column through one_time_sub. Only id and
        // google_product_id are indexed.
        db.execSQL("CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY,app_id INTEGER,name TEXT,description TEXT," +
                "google_product_id TEXT,amazon_product_id TEXT,sort_order INTEGER,tagline TEXT," +
                "background_color_red INTEGER,background_color_green INTEGER,background_color_blue INTEGER,background_color_alpha REAL," +
                "number_of_questions INTEGER,number_of_quizzes INTEGER,purchase_order_type_id INTEGER,parent_id INTEGER," +
                "is_free INTEGER DEFAULT 0,tagline_html TEXT,description_html TEXT," +
                "upgrade_image_url TEXT,show_on_mobile INTEGER DEFAULT 0,user_classification TEXT," +
                "days_until_expiration INTEGER,extend_banner_show_days INTEGER,extend_banner_action_text TEXT,extend_banner_text_template TEXT," +
                "expired_banner_show_days INTEGER,expired_banner_action_text TEXT,expired_banner_text_template TEXT,one_time_sub INTEGER DEFAULT 0," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_order_id ON purchase_orders (id)");
        db.execSQL("CREATE INDEX index_purchase_order_google_product_id ON purchase_orders (google_product_id)");
    }

    private void createPurchaseOrderTypesIndex(SQLiteDatabase db) {
        // Indexes name so order types can be found by name without a table scan.
        db.execSQL("CREATE INDEX index_purchase_order_type_id ON purchase_order_types (id)");
        db.execSQL("CREATE INDEX index_purchase_order_type_name ON purchase_order_types (name)");
    }

    private void createPurchaseOrderTypesTable(SQLiteDatabase db) {
        // Created apart from its indexes; onCreate and case 12 call createPurchaseOrderTypesIndex
        // right after it.
        db.execSQL("CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createPurchaseOrdersAppDashboardsTableWithIndex(SQLiteDatabase db) {
        // Constrained shape, used only by case 94; case 99 drops it and rebuilds it with the V100
        // helper.
        db.execSQL("CREATE TABLE purchase_orders_app_dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "app_dashboard_id INTEGER NOT NULL REFERENCES app_dashboards(id)," +
                "UNIQUE (purchase_order_id,app_dashboard_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_purchase_order_id ON purchase_orders_app_dashboards (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_app_dashboard_id ON purchase_orders_app_dashboards (app_dashboard_id)");
    }

    private void createPurchaseOrdersAppDashboardsTableWithIndexV100(SQLiteDatabase db) {
        // V100 shape used by onCreate and case 99: bare id pairs with no uniqueness, so a repeated
        // pair is stored again.
        db.execSQL("CREATE TABLE purchase_orders_app_dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,app_dashboard_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_purchase_order_id ON purchase_orders_app_dashboards (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_app_dashboard_id ON purchase_orders_app_dashboards (app_dashboard_id)");
    }

    private void createPurchaseOrdersAttachmentsTableWithIndex(SQLiteDatabase db) {
        // Constrained shape, used only by case 21 and dropped by case 99.
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "attachment_id INTEGER NOT NULL REFERENCES attachments(id)," +
                "UNIQUE (purchase_order_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    private void createPurchaseOrdersAttachmentsTableWithIndexV100(SQLiteDatabase db) {
        // V100 shape used by onCreate and case 99, with no uniqueness on the pair.
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,attachment_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    private void createPurchaseOrdersCategoriesTableAndIndex(SQLiteDatabase db) {
        // Constrained shape, used only by case 12 and dropped by case 99.
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "category_id INTEGER NOT NULL REFERENCES categories(id)," +
                "UNIQUE (purchase_order_id,category_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    private void createPurchaseOrdersCategoriesTableAndIndexV100(SQLiteDatabase db) {
        // V100 shape, indexed on both columns like the constrained shape, but without NOT NULL or
        // UNIQUE.
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,category_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    private void createPurchaseOrdersFeaturesTableWithIndexAndTrigger(SQLiteDatabase db) {
        // One row per (purchase_order_id, feature). The trigger at the end removes an order's
        // feature rows after that order is deleted.
        db.execSQL("CREATE TABLE purchase_orders_features (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "feature TEXT NOT NULL ," +
                "UNIQUE (purchase_order_id,feature) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_purchase_order_id ON purchase_orders_features (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_feature ON purchase_orders_features (feature)");
        db.execSQL("CREATE TRIGGER purchase_orders_features_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_features WHERE purchase_orders_features.purchase_order_id=old.id; END;");
    }

    private void createPurchaseOrdersLearningModulesTableWithIndex(SQLiteDatabase db) {
        // Constrained shape, used only by case 73 and dropped by case 99.
        db.execSQL("CREATE TABLE purchase_orders_learning_modules (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "learning_module_id INTEGER NOT NULL REFERENCES learning_modules(id)," +
                "UNIQUE (purchase_order_id,learning_module_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");
    }

    /**
     * Creates the purchase_orders_learning_modules table without constraints.
     */
    private void createPurchaseOrdersLearningModulesTableWithIndexV100(SQLiteDatabase db) {
        // TABLE: purchase_orders_learning_modules
        db.execSQL("CREATE TABLE purchase_orders_learning_modules"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " INTEGER"
                + "," + "learning_module_id" + " INTEGER"
                + ")");

        // INDEX: purchase_orders_learning_modules
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");
        // V100 shape used by onCreate and case 99. With no UNIQUE clause, nothing stops a repeated
        // order-module pair, and each copy yields its own row in joins through this table.
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");
    }

    /**
     * Creates the purchase orders <-> navigation items table.
     */
    private void createPurchaseOrdersNavigationItemsTableAndIndex(SQLiteDatabase db) {
        // TABLE: purchase_orders_navigation_items
        db.execSQL("CREATE TABLE purchase_orders_navigation_items"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " INTEGER NOT NULL REFERENCES purchase_orders(id)"
                + "," + "navigation_item_id" + " INTEGER NOT NULL REFERENCES navigation_items(id)"
                + ","
                + "UNIQUE (purchase_order_id,navigation_item_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: purchase_orders_navigation_items
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON purchase_orders_navigation_items (purchase_order_id)");
        // Constrained shape, used only by case 14; case 99 drops it and calls the V100 helper
        // below.
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON purchase_orders_navigation_items (navigation_item_id)");
    }

    /**
     * Creates the purchase orders <-> navigation items table without constraints.
     */
    private void createPurchaseOrdersNavigationItemsTableAndIndexV100(SQLiteDatabase db) {
        // TABLE: purchase_orders_navigation_items
        db.execSQL("CREATE TABLE purchase_orders_navigation_items"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " INTEGER"
                + "," + "navigation_item_id" + " INTEGER"
                + ")");

        // INDEX: purchase_orders_navigation_items
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON purchase_orders_navigation_items (purchase_order_id)");
        // V100 shape: the same two indexes as the constrained table, with no uniqueness on the
        // pair.
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON purchase_orders_navigation_items (navigation_item_id)");
    }

    /**
     * Creates the purchase receipts table.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion15(SQLiteDatabase db) {
        // TABLE: purchase_receipts
        db.execSQL("CREATE TABLE purchase_receipts"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " TEXT"
                + "," + "platform" + " TEXT"
                + "," + "platform_receipt" + " TEXT"
                + "," + "payment_method" + " TEXT"
                + "," + "purchased_price" + " INTEGER"
                + "," + "purchased_currency" + " TEXT"
                + "," + "purchased_at" + " INTEGER"
                + "," + "mobile_created_at" + " INTEGER"
                + "," + "account_name" + " TEXT"
                + "," + "synced" + " INTEGER DEFAULT 0"
                + "," + "trial_mode" + " INTEGER"
                + "," + "starts_at" + " INTEGER"
                + "," + "expires_at" + " INTEGER"
                + "," + "subscription_data" + " TEXT"
                + ","
                + "UNIQUE (purchase_order_id,platform_receipt,account_name) ON CONFLICT REPLACE"
                + ")");

        // INDEX: purchase_receipts
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        // Version-15 receipts, unique per (purchase_order_id, platform_receipt, account_name);
        // used by cases 12 and 14.
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Creates the purchase receipts table.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion34(SQLiteDatabase db) {
        // TABLE: purchase_receipts
        db.execSQL("CREATE TABLE purchase_receipts"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " TEXT"
                + "," + "platform" + " TEXT"
                + "," + "platform_receipt" + " TEXT"
                + "," + "payment_method" + " TEXT"
                + "," + "purchased_price" + " INTEGER"
                + "," + "purchased_currency" + " TEXT"
                + "," + "purchased_at" + " INTEGER"
                + "," + "mobile_created_at" + " INTEGER"
                + "," + "user_id" + " INTEGER"
                + "," + "synced" + " INTEGER DEFAULT 0"
                + "," + "trial_mode" + " INTEGER"
                + "," + "starts_at" + " INTEGER"
                + "," + "expires_at" + " INTEGER"
                + "," + "subscription_data" + " TEXT"
                + ","
                + "UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: purchase_receipts
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        // Version-34 receipts, keyed by user_id instead of account_name, without auto_renew or
        // unrealized; cases 54 and 97 add those two columns.
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Creates the purchase receipts table.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion53(SQLiteDatabase db) {
        // TABLE: purchase_receipts
        db.execSQL("CREATE TABLE purchase_receipts"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "purchase_order_id" + " TEXT"
                + "," + "platform" + " TEXT"
                + "," + "platform_receipt" + " TEXT"
                + "," + "payment_method" + " TEXT"
                + "," + "purchased_price" + " INTEGER"
                + "," + "purchased_currency" + " TEXT"
                + "," + "purchased_at" + " INTEGER"
                + "," + "mobile_created_at" + " INTEGER"
                + "," + "user_id" + " INTEGER"
                + "," + "synced" + " INTEGER DEFAULT 0"
                + "," + "trial_mode" + " INTEGER"
                + "," + "starts_at" + " INTEGER"
                + "," + "expires_at" + " INTEGER"
                + "," + "subscription_data" + " TEXT"
                + "," + "auto_renew" + " INTEGER DEFAULT 0"
                + "," + "unrealized" + " INTEGER DEFAULT 0"
                + ","
                + "UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: purchase_receipts
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        // purchase_order_id is TEXT here while purchase_orders.id is INTEGER. In the receipt
        // joins, SQLite applies numeric affinity to the text side, so a stored '12' matches order
        // id 12.
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Creates the question_of_the_days table.
     */
    private void createQuestionOfTheDaysTableWithIndex(SQLiteDatabase db) {
        // TABLE: question_of_the_days
        db.execSQL("CREATE TABLE question_of_the_days"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "date" + " TEXT"
                + ", " + "v3_flashcard_id" + " INTEGER"
                + ", " + "category_id" + " INTEGER"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: question_of_the_days
        db.execSQL("CREATE INDEX index_question_of_the_days_id ON question_of_the_days (id)");
        // date is TEXT and indexed, so rows are found by comparing date strings.
        db.execSQL("CREATE INDEX index_question_of_the_days_date ON question_of_the_days (date)");
    }

    /**
     * Creates the questionnaire_state table.
     */
    private void createQuestionnaireStateTableWithIndex(SQLiteDatabase db) {
        // TABLE: questionnaire_state
        db.execSQL("CREATE TABLE questionnaire_state"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "question_id" + " INTEGER"
                + ", " + "timestamp" + " INTEGER"
                + ", " + "response" + " TEXT"
                + ", " + "hlt_user_id" + " INTEGER"
                + ", " + "questionnaire_id" + " TEXT"
                + ")");

        // INDEX: questionnaire_state
        db.execSQL("CREATE INDEX index_questionnaire_state_question_id ON questionnaire_state (question_id)");
        // No UNIQUE clause: each saved response is a new row. Rows are found by question, by
        // hlt_user_id or by questionnaire.
        db.execSQL("CREATE INDEX index_questionnaire_state_hlt_user_id ON questionnaire_state (hlt_user_id)");
        // questionnaire_id is TEXT, unlike question_id, so lookups must bind it as a string.
        db.execSQL("CREATE INDEX index_questionnaire_state_questionnaire_id ON questionnaire_state (questionnaire_id)");
    }

    /**
     * Creates the questions answered count states table.
     */
    private void createQuestionsAnsweredCountStatesTableWithIndex(SQLiteDatabase db) {
        // TABLE: questions_answered_count_states
        db.execSQL("CREATE TABLE questions_answered_count_states"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "user_id" + " INTEGER"
                + ", " + "date" + " TEXT"
                + ", " + "count" + " INTEGER"
                + ","
                + " UNIQUE (date, user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: questions_answered_count_states
        db.execSQL("CREATE INDEX index_questions_answered_count_states__id ON questions_answered_count_states (_id)");
        // user_id is indexed alone for reading all of a user's counts.
        db.execSQL("CREATE INDEX index_questions_answered_count_states_user_id ON questions_answered_count_states (user_id)");
        // The composite index matches the (date, user_id) unique key that REPLACE works on.
        db.execSQL("CREATE INDEX index_questions_answered_count_states_date_user_id ON questions_answered_count_states (date, user_id)");
    }

    /**
     * Creates the rating_states table if not exists.
     * */
    private void createRatingStatesTableWithIndexIfNotExists(SQLiteDatabase db) {
        // TABLE: rating_states
        db.execSQL("CREATE TABLE IF NOT EXISTS rating_states"
                + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "rateable_id" + " INTEGER NOT NULL"
                + ", " + "rateable_type" + " TEXT NOT NULL"
                + ", " + "rating_type" + " TEXT NOT NULL"
                + ", " + "rating" + " INTEGER"
                + ", " + "mobile_created_at" + " INTEGER"
                + ", " + "user_id" + " INTEGER"
                + ", " + "synced" + " INTEGER DEFAULT 0"
                + ","
                + " UNIQUE (rateable_id,rateable_type,rating_type,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: rating_states
        db.execSQL("CREATE INDEX IF NOT EXISTS index_rating_states__id ON rating_states (_id)");
        // Every index also uses IF NOT EXISTS, so a repeat call on a database that already has the
        // table succeeds without change.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_rating_states_user_id ON rating_states (user_id)");
        // The composite index covers the unique key, so finding a user's rating of one item and
        // one rating type is a single index lookup.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_rating_states_rateable_id_rateable_type_rating_type_user_id ON rating_states (rateable_id, rateable_type, rating_type, user_id)");
    }

    /**
     * Creates the sync_history table.
     */
    private void createSyncHistoryTable(SQLiteDatabase db) {
        // TABLE: sync_history
        db.execSQL("CREATE TABLE sync_history"
                + " ("
                + "id"
                + " INTEGER"
                + " PRIMARY KEY AUTOINCREMENT"
                + "," + "asset_uri" + " TEXT"
                + "," + "updated_at" + " INTEGER DEFAULT 0"
                + "," + "priority" + " INTEGER DEFAULT 0"
                + ","
                + "UNIQUE (asset_uri) ON CONFLICT REPLACE"
                + ")");
    }

    /**
     * Creates the sync_history_asset_uri_index.
     */
    private void createSyncHistoryIndex(SQLiteDatabase db) {
        // Create sync_history_asset_uri_index
        db.execSQL("CREATE INDEX index_sync_history_asset_uri ON sync_history (asset_uri)");
    }

    /**
     * Creates the sync user history table and index.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion16(SQLiteDatabase db) {
        // TABLE: sync_user_history
        db.execSQL("CREATE TABLE sync_user_history"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "asset_uri" + " TEXT"
                + "," + "updated_at" + " INTEGER DEFAULT 0"
                + "," + "account_name" + " TEXT"
                + ","
                + "UNIQUE (asset_uri,account_name) ON CONFLICT REPLACE"
                + ")");

        // INDEX: sync_user_history
        db.execSQL("CREATE INDEX content_sync_user_history_asset_uri_account_name ON sync_user_history (asset_uri, account_name)");
    }

    /**
     * Creates the sync user history table and index.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion34(SQLiteDatabase db) {
        // TABLE: sync_user_history
        db.execSQL("CREATE TABLE sync_user_history"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "asset_uri" + " TEXT"
                + "," + "updated_at" + " INTEGER DEFAULT 0"
                + "," + "user_id" + " INTEGER"
                + ","
                + "UNIQUE (asset_uri,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: sync_user_history
        db.execSQL("CREATE INDEX index_sync_user_history_asset_uri_user_id ON sync_user_history (asset_uri, user_id)");
    }

    /**
     * Creates the tags_assets table.
     */
    private void createTagsAssetsTableWithIndex(SQLiteDatabase db) {
        // TABLE: tags_assets
        db.execSQL("CREATE TABLE tags_assets"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "tag_id" + " INTEGER REFERENCES tags(id)"
                + ", " + "asset_id" + " INTEGER"
                + ", " + "asset_type" + " TEXT"
                + ", " + "asset_title" + " TEXT"
                + ", " + "asset_last_updated_at" + " INTEGER"
                + ","
                + " UNIQUE (tag_id,asset_id,asset_type) ON CONFLICT REPLACE"
                + ")");

        // INDEX: tags_assets
        db.execSQL("CREATE INDEX index_tags_assets_tag_id ON tags_assets (tag_id)");
        // One row per (tag_id, asset_id, asset_type); TAGS_ASSETS_JOIN_ASSETS_USER_ID_X resolves
        // asset_id against attachments, topics or decks by asset_type.
        db.execSQL("CREATE INDEX index_tags_assets_asset_id_asset_type ON tags_assets (asset_id,asset_type)");
    }

    /**
     * Creates the tags table.
     */
    private void createTagsTableWithIndex(SQLiteDatabase db) {
        // TABLE: tags
        db.execSQL("CREATE TABLE tags"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "name" + " TEXT"
                + ", " + "visibility" + " INTEGER"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: tags
        db.execSQL("CREATE INDEX index_tags_id ON tags (id)");
    }

    /**
     * Creates the themes table.
     */
    private void createThemeTableWithIndex(SQLiteDatabase db) {
        // TABLE: themes
        db.execSQL("CREATE TABLE themes"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY"
                + ",name TEXT"
                + ", content_css TEXT"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: themes
        db.execSQL("CREATE INDEX index_theme_id ON themes (id)");
    }

    /**
     * Creates the todo_list_item_states table.
     */
    private void createTodoListItemStatesTableWithIndex(SQLiteDatabase db) {
        // TABLE: todo_list_item_states
        db.execSQL("CREATE TABLE todo_list_item_states"
                + " ("
                + "_id"
                + " INTEGER"
                + " PRIMARY KEY AUTOINCREMENT"
                + ", " + "todo_list_item_id" + " INTEGER NOT NULL" // todo_list_item.id
                + ", " + "display_name" + " TEXT" // todo_list_item.display_name
                + ", " + "progress" + " INTEGER" // number of steps done ex. 6
                + ", " + "expires_at" + " TEXT"
                + ", " + "completed_at" + " TEXT DEFAULT ''" // completed_at date or empty if not completed, empty by default
                + ", " + "created_at" + " INTEGER"
                + ", " + "updated_at" + " INTEGER"
                + ", " + "user_id" + " INTEGER"
                + ", " + "synced" + " INTEGER DEFAULT 0" // flag used for background sync process
                + ","
                + " UNIQUE (todo_list_item_id,expires_at,completed_at,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: todo_list_item_states
        db.execSQL("CREATE INDEX index_todo_list_item_states__id ON todo_list_item_states (_id)");
        // Because completed_at defaults to '' rather than NULL, a second unfinished row for the
        // same item, expires_at and user collides on the unique key and replaces the first. NULL
        // values count as distinct in a UNIQUE key and would never collide.
        db.execSQL("CREATE INDEX index_todo_list_item_states_user_id ON todo_list_item_states (user_id)");
        // Covers lookups that filter states by expiry and completion together.
        db.execSQL("CREATE INDEX index_todo_list_item_states_expires_at_completed_at ON todo_list_item_states (expires_at,completed_at)");
    }

    /**
     * Creates the todo_list_items table.
     */
    private void createTodoListItemsTableWithIndex(SQLiteDatabase db) {
        // TABLE: todo_list_items
        db.execSQL("CREATE TABLE todo_list_items"
                + " ("
                + "id"
                + " INTEGER"
                + " PRIMARY KEY AUTOINCREMENT"
                + ", " + "todo_list_id" + " INTEGER" // todo_list->id
                + ", " + "display_name" + " TEXT"
                + ", " + "todo_item_type" + " TEXT"
                + ", " + "probability" + " INTEGER"
                + ", " + "initial_experience" + " INTEGER"
                + ", " + "max_occurrences" + " INTEGER"
                + ", " + "max_completions" + " INTEGER"
                + ", " + "expires_in_days" + " INTEGER"
                + ", " + "attachment_ids" + " TEXT"
                + ", " + "num" + " INTEGER"
                + ", " + "navigation_destination" + " TEXT"
                + ", " + "asset_id" + " INTEGER"
                + ", " + "category_id" + " INTEGER"
                + ", " + "enabled" + " INTEGER"
                + ", " + "sort_order" + " INTEGER"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: todo_list_items
        db.execSQL("CREATE INDEX index_todo_list_items_id ON todo_list_items (id)");
        // Covers queries that filter a list's items by initial_experience and enabled.
        db.execSQL("CREATE INDEX index_todo_list_items_todo_list_id_initial_experience_enabled ON todo_list_items (todo_list_id,initial_experience,enabled)");
        // Covers queries that filter a list's items by probability, the two maximum counts and
        // enabled.
        db.execSQL("CREATE INDEX index_todo_list_items_todo_list_id_probability_max_occurrences_max_completions_enabled ON todo_list_items (todo_list_id,probability,max_occurrences,max_completions,enabled)");
    }

    /**
     * Creates the todo_lists table.
     */
    private void createTodoListsTableWithIndex(SQLiteDatabase db) {
        // TABLE: todo_lists
        db.execSQL("CREATE TABLE todo_lists"
                + " ("
                + "id"
                + " INTEGER"
                + " PRIMARY KEY AUTOINCREMENT"
                + ", " + "display_name" + " TEXT"
                + ", " + "type" + " TEXT"
                + ", " + "max_active_todo_list_items" + " INTEGER"
                + ", " + "enabled" + " INTEGER"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: todo_lists
        db.execSQL("CREATE INDEX index_todo_lists_id ON todo_lists (id)");
        // type is indexed so lists can be fetched by type.
        db.execSQL("CREATE INDEX index_todo_lists_type ON todo_lists (type)");
    }

    /**
     * Creates the topic_states table and index.
     */
    private void createTopicStatesTableWithIndex(SQLiteDatabase db) {
        // TABLE: topic_states
        db.execSQL("CREATE TABLE topic_states"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "topic_id" + " INTEGER NOT NULL"
                + ", " + "status" + " TEXT NOT NULL"
                + "," + "mobile_created_at" + " INTEGER"
                + ", " + "created_at" + " INTEGER"
                + ", " + "updated_at" + " INTEGER"
                + ", " + "deleted" + " INTEGER DEFAULT 0"
                + ", " + "user_id" + " INTEGER"
                + ", " + "synced" + " INTEGER DEFAULT 0"
                + ","
                + " UNIQUE (topic_id,user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: topic_states
        db.execSQL("CREATE INDEX index_topic_states__id ON topic_states (_id)");
        // Indexes the (topic_id, user_id) unique key. The joins count a topic as viewed only where
        // status is 'viewed' and deleted is 0.
        db.execSQL("CREATE INDEX index_topic_states_user_id ON topic_states (user_id)");
        // Composite index for the join condition used by the topic-state joins in Tables.
        db.execSQL("CREATE INDEX index_topic_states_topic_id_user_id ON topic_states (topic_id, user_id)");
    }

    /**
     * Creates the topics table.
     */
    private void createTopicsTableWithIndex(SQLiteDatabase db) {
        // TABLE: topics
        db.execSQL("CREATE TABLE topics"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "parent_id" + " INTEGER"
                + ", " + "title" + " TEXT"
                + ", " + "content" + " TEXT"
                + ", " + "sort_order" + " INTEGER"
                + ", " + "path" + " TEXT"
                + ", " + "topic_type" + " TEXT NOT NULL DEFAULT ''"
                + ", " + "featured_attachment_id" + " INTEGER"
                + ", " + "created_at" + " INTEGER"
                + ", " + "updated_at" + " INTEGER"
                + ", " + "content_source_id" + " INTEGER"
                + "," + "display_attachment_id" + " INTEGER"
                + "," + "display_title" + " TEXT"
                + "," + "display_description" + " TEXT"
                + "," + "difficulty_lower_bound" + " INTEGER"
                + "," + "difficulty_upper_bound" + " INTEGER"
                + ","
                + "UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: topics
        db.execSQL("CREATE INDEX index_topic_id ON topics (id)");
        // parent_id is indexed for child lookups. The root-topic join walks parent_id upward until
        // it reaches a topic whose parent_id is 0.
        db.execSQL("CREATE INDEX index_topic_parent_id ON topics (parent_id)");
    }

    /**
     * Creates the user_profile_configuration table.
     */
    private void createUserProfileConfigurationTableWithIndex(SQLiteDatabase db) {
        // TABLE: user_profile_configuration
        db.execSQL("CREATE TABLE user_profile_configuration"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "classification_id" + " INTEGER"
                + ", " + "user_profile_column_name" + " TEXT"
                + ", " + "display_name" + " TEXT"
                + ", " + "sort_order" + " INTEGER"
                + ", " + "data_type" + " TEXT"
                + ","
                + " UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user_profile_configuration
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_id ON user_profile_configuration (id)");
        // classification_id is indexed for listing a classification's profile fields.
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_classification_id ON user_profile_configuration (classification_id)");
        // Indexes the column name that
        // USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS compares with
        // user_profile_states.key.
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_user_profile_column_name ON user_profile_configuration (user_profile_column_name)");
    }

    /**
     * Creates the user_profile_states table and index.
     */
    private void createUserProfileStatesTableWithIndex(SQLiteDatabase db) {
        // TABLE: user_profile_states
        db.execSQL("CREATE TABLE user_profile_states"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY"
                + ", " + "key" + " TEXT"
                + ", " + "value" + " TEXT"
                + ", " + "user_id" + " INTEGER"
                + ", " + "synced" + " INTEGER DEFAULT 0"
                + ","
                + " UNIQUE (key, user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user_profile_states
        db.execSQL("CREATE INDEX index_user_profile_state_entry_key ON user_profile_states (key)");
    }

    /**
     * Creates the user_quizzes delete trigger.
     */
    private void createUserQuizDeleteTrigger(SQLiteDatabase db) {
        // TRIGGER: user_quizzes_delete
        db.execSQL("CREATE TRIGGER user_quizzes_delete"
                + " AFTER DELETE ON user_quizzes"
                + " BEGIN"
                + " DELETE FROM user_quizzes_product_associations"
                + " WHERE user_quizzes_product_associations.user_quiz_quiz_id=old.quiz_id;"
                + " END;");
    }

    /**
     * Creates the user quizzes <-> product association table.
     */
    private void createUserQuizzesProductAssociationsTableWithIndex(SQLiteDatabase db) {
        // TABLE: user_quizzes_product_associations
        db.execSQL("CREATE TABLE user_quizzes_product_associations"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "user_quiz_quiz_id" + " INTEGER NOT NULL REFERENCES user_quizzes(quiz_id)"
                + "," + "product_association_id" + " INTEGER NOT NULL REFERENCES product_associations(id)"
                + ","
                + "UNIQUE (user_quiz_quiz_id,product_association_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user_quizzes_product_associations
        db.execSQL("CREATE INDEX index_user_quizzes_product_associations_user_quiz_quiz_id ON user_quizzes_product_associations (user_quiz_quiz_id)");
        // user_quiz_quiz_id points at user_quizzes.quiz_id, not _id, which is why the
        // user_quizzes_delete trigger matches old.quiz_id.
        db.execSQL("CREATE INDEX index_user_quizzes_product_associations_product_association_id ON user_quizzes_product_associations (product_association_id)");
    }

    /**
     * Creates the user quizzes table.
     */
    private void createUserQuizzesTableWithIndex(SQLiteDatabase db) {
        // TABLE: user_quizzes
        db.execSQL("CREATE TABLE user_quizzes"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "quiz_id" + " INTEGER DEFAULT 0"
                + "," + "quiz_name" + " TEXT"
                + "," + "category_id" + " INTEGER"
                + "," + "review_after_finish" + " INTEGER DEFAULT 0"
                + "," + "user_id" + " INTEGER"
                + "," + "deleted" + " INTEGER DEFAULT 0"
                + "," + "UNIQUE (quiz_id,user_id) ON CONFLICT IGNORE" // insert ignored if same quiz_id/user_id exists
                + ")");

        // INDEX: user_quizzes
        db.execSQL("CREATE INDEX index_user_quizzes__id ON user_quizzes (_id)");
        // quiz_id defaults to 0, and (quiz_id, user_id) is unique with IGNORE. So once a user has
        // one row with quiz_id 0, a second insert with quiz_id 0 for that user is dropped.
        db.execSQL("CREATE INDEX index_user_quizzes_quiz_id ON user_quizzes (quiz_id)");
        // Covers lookups of a user's quizzes filtered by the deleted flag.
        db.execSQL("CREATE INDEX index_user_quizzes_user_id_deleted ON user_quizzes (user_id,deleted)");
    }

    /**
     * Creates the user_states table and index.
     */
    private void createUserStatesTableWithIndex(SQLiteDatabase db) {
        // TABLE: user_states
        db.execSQL("CREATE TABLE user_states"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + "longest_streak" + " INTEGER"
                + ", " + "mobile_created_at" + " INTEGER" // when Mobile created the state
                + ", " + "user_id" + " INTEGER" // the user_id for the user_state
                + ", " + "synced" + " INTEGER DEFAULT 0" // 0 - unsynced, 1 - synced
                + ","
                + " UNIQUE (user_id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user_states
        db.execSQL("CREATE INDEX index_user_state__id ON user_states (_id)");
        // UNIQUE (user_id) with REPLACE keeps one row per user; the user_id index serves lookups
        // by user.
        db.execSQL("CREATE INDEX index_user_state_user_id ON user_states (user_id)");
    }

    /**
     * Creates the user table and index.
     */
    private void createUserTableWithIndex(SQLiteDatabase db) {
        // TABLE: user
        db.execSQL("CREATE TABLE user"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY"

                + "," + "email" + " TEXT"
                + "," + "first_name" + " TEXT"
                + "," + "last_name" + " TEXT"
                + "," + "authentication_token" + " TEXT"
                + "," + "reset_password_token" + " TEXT"
                + "," + "longest_streak" + " INTEGER"
                + "," + "last_reset_at" + " INTEGER"

                + "," + "tester" + " INTEGER"
                + "," + "previewer" + " INTEGER"
                + "," + "trial_mode" + " INTEGER"
                + "," + "trial_starts_at" + " INTEGER"
                + "," + "trial_expires_at" + " INTEGER"

                + "," + "sign_in_count" + " INTEGER"

                + "," + "ab_test_opt_out" + " INTEGER"
                + "," + "estimated_test_date" + " INTEGER"
                + "," + "expected_graduation_date" + " INTEGER"
                + "," + "classification" + " TEXT"
                + "," + "facebook_authentication_token" + " TEXT"
                + "," + "account_type" + " TEXT"
                + "," + "institution" + " TEXT"

                + "," + "last_forced_mobile_data_reset_at" + " INTEGER"
                + "," + "phone" + " TEXT"
                + "," + "last_shown_share_message" + " INTEGER"
                + "," + "zip_code" + " TEXT"
                + "," + "catalog_pricing_enabled" + " INTEGER DEFAULT 0"
                + "," + "banned_from_discussions" + " INTEGER DEFAULT 0"
                + "," + "marketing_segment" + " TEXT"
                + "," + "rate_limiting_enabled" + " INTEGER"
                + "," + "current_credits" + " INTEGER"
                + "," + "credits_updated_at" + " INTEGER"
                + "," + "credits_reset_at" + " INTEGER"

                + "," + "google_authentication_token" + " TEXT"

                + "," + "created_at" + " INTEGER"

                + "," + "avatar_thumb_url" + " TEXT"
                + "," + "avatar_medium_url" + " TEXT"
                + "," + "avatar_original_url" + " TEXT"
                + ","
                + "UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user
        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Creates the user table and index.
     */
    private void createUserTableWithIndexDBVersion34(SQLiteDatabase db) {
        // TABLE: user
        db.execSQL("CREATE TABLE user"
                + " ("
                + "id"
                + " INTEGER PRIMARY KEY"
                + "," + "email" + " TEXT"
                + "," + "first_name" + " TEXT"
                + "," + "last_name" + " TEXT"
                + "," + "authentication_token" + " TEXT"
                + "," + "reset_password_token" + " TEXT"
                + "," + "longest_streak" + " INTEGER"
                + "," + "last_reset_at" + " INTEGER"

                + "," + "content_preview_object_type" + " TEXT"
                + "," + "content_preview_object_id" + " INTEGER"
                + "," + "previous_content_preview_object_id" + " INTEGER"
                + "," + "tester" + " INTEGER"
                + "," + "trial_mode" + " INTEGER"
                + "," + "trial_starts_at" + " INTEGER"
                + "," + "trial_expires_at" + " INTEGER"

                + "," + "sign_in_count" + " INTEGER"
                + ","
                + "UNIQUE (id) ON CONFLICT REPLACE"
                + ")");

        // INDEX: user
        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Queues a sync of the given asset by resetting its entry in the sync history.
     * @param db SQLiteDatabase
     * @param asset the asset for which we request sync to be done
     * @param isPriority indicates if the sync is a priority one
     */
    private void requestModelSync(SQLiteDatabase db, Class<? extends BaseAsset> asset, boolean isPriority) {
        // columns and values stay empty unless the request is a priority one, so one INSERT
        // statement serves both cases.
        String columns = "";
        String values = "";
        // For priority requests, the preference flag and broadcast happen before the sync_history
        // row is written and before the upgrade transaction commits.
        if (isPriority) {
            // notify any listeners that this is a priority/upgrading asset
            sendUpgradingAssetBroadcast();

            columns = ",priority";
            values = ", 1";
        }
        // For example, requestModelSync(db, DeckAsset.class, true) runs INSERT OR REPLACE INTO
        // sync_history (asset_uri,updated_at,priority) VALUES ('DeckAsset', 0, 1); with false,
        // priority is left out and takes its default of 0. OR REPLACE deletes any row with the
        // same asset_uri, so its old updated_at and priority are both lost. Rows are keyed by the
        // class's simple name.
        db.execSQL("INSERT OR REPLACE INTO sync_history (asset_uri,updated_at"+columns+") VALUES ('"+asset.getSimpleName()+"', 0"+values+");");
    }

    /**
     * Flags priority assets in the shared preferences and then uses {@link LocalBroadcastManager}
     * to announce it.
     */
    @SuppressLint("ApplySharedPref")
    private void sendUpgradingAssetBroadcast() {
        // we need this to happen in a synchronous process
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("SYNC_PRIORITY_ASSETS", true).commit();
        // commit() writes the flag before returning, unlike apply(); the SuppressLint silences
        // lint's warning about that. The flag and the Intent action share the string
        // SYNC_PRIORITY_ASSETS, and nothing here clears the flag afterwards.
        Intent intent = new Intent("SYNC_PRIORITY_ASSETS");
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // this action at the moment it is sent.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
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
        // Removes the saved active user with a synchronous commit, before the user table it refers
        // to is dropped.
        sharedPrefs.edit().remove("prefs_active_user").commit();

        // Drop and create the user table.
        db.execSQL("DROP TABLE " + "user");
        // These DROP TABLE statements have no IF EXISTS, so each of the seven tables must exist.
        // If one is missing, the statement throws and the whole upgrade transaction rolls back.
        db.execSQL("DROP TABLE " + "sync_user_history");
        db.execSQL("DROP TABLE " + "user_states");
        db.execSQL("DROP TABLE " + "purchase_receipts");
        // answer_states is rebuilt below and dropped again for good in case 37.
        db.execSQL("DROP TABLE " + "answer_states");
        db.execSQL("DROP TABLE " + "flashcard_states");
        db.execSQL("DROP TABLE " + "category_states");

        // Re-create the tables with adjusted user id.
        createUserTableWithIndexDBVersion34(db);
        // Each table is recreated keyed by user_id, so every per-user row starts empty after this
        // step.
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createUserStatesTableWithIndex(db);
        createPurchaseReceiptStateTableWithIndexDBVersion34(db);
        createAnswerStatesTableWithIndex(db);
        // Also installs a flashcard_states_delete trigger that clears answer_states; case 37 drops
        // that trigger before it removes answer_states.
        createFlashcardStatesTableWithIndexAndTrigger(db);
        createCategoryStatesTableWithIndex(db);
    }

    /**
     * This method will upload the legacy user quizzes for the active user.
     * @param db the database holding the legacy user quizzes
     */
    private void uploadLegacyUserQuizzes(SQLiteDatabase db) {
        // 0 means no active user; any other id filters both the quiz query and the user query
        // below.
        int userId = UserHelper.getActiveUser(mContext);

        // Both checks happen once, before any query, and an early return leaves the tables unread.
        if (userId == 0 || !Utils.isNetworkAvailable(mContext)) {
            // If no valid user or no network, abort.
            return;
        }

        // Get all the unsynced user quizzes.
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<UserQuizAsset>();

        // Selects only the active user's rows with synced = 0; the user id is passed as a bound
        // argument rather than pasted into the SQL.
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
            // Each asset is built from the current row's four selected columns; its id is used
            // next to find the quiz's flashcards.
            UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

            // Populate flashcard ids.
            ArrayList<Integer> flashcardIds = new ArrayList<Integer>();
            // One extra query per quiz, so n quizzes cost n + 1 queries. Flashcards come back in
            // whatever order SQLite returns them, since there is no ORDER BY.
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
            // Unboxes the list into an int array, so [14, 15, 22] becomes int[]{14, 15, 22}; a
            // quiz with no linked flashcards gets an empty array.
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
        // userAsset stays null when the user row is missing, and each request below is still built
        // with that null value.
        UserAsset userAsset = null;
        if (cursor.moveToFirst()) {
            userAsset = new UserAsset(cursor);
        }
        cursor.close();

        if (userQuizzes.size() > 0) {
            for (UserQuizAsset userQuizAsset : userQuizzes) {
                // Each quiz is wrapped alone in a StatesHolder and sent as its own POST, with the
                // holder's fields serialized to JSON by Gson.
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.user_quiz_asset = userQuizAsset;

                // Create the network client and execute.
                new NetworkClient.Builder(mContext)
                    .url("https://backend.example/api/v3/" + UserQuizAsset.class.getAnnotation(Api.class).path())
                    .method(NetworkClient.Method.POST)
                    .userAsset(userAsset)
                    .requestBody(new Gson().toJson(statesHolder))
                    .postExecuteTask(new NetworkClient.PostExecuteTask() {
                        // The response body is parsed into UserQuizAsset objects and only the
                        // first one is used; if the parse yields none, orElse gives null and no
                        // local row changes.
                        @Override
                        public void success(@NonNull Response response) {

                            // On success, set the user quiz assets against the states.
                            UserQuizAsset updatedUserQuizAsset = AssetFactory.createAssetsFromResponse(
                                UserQuizAsset.class,
                                response.getContent()
                            ).assets.stream().findFirst().orElse(null);

                            // Moves local rows from the quiz's old category id to the one the
                            // server returned. For example, rows under 42 become 97, with synced
                            // reset to 0 and mobile_created_at set to now, so they count as unsent
                            // again. The WHERE clause matches category_id alone, whatever the
                            // user_id.
                            if (updatedUserQuizAsset != null) {
                                // Update the flashcard states.
                                ContentValues flashcardStateValues = new ContentValues();
                                flashcardStateValues.put("category_id", updatedUserQuizAsset.getCategoryId());
                                flashcardStateValues.put("mobile_created_at", System.currentTimeMillis());
                                flashcardStateValues.put("synced", 0);
                                // flashcard_states is unique per (flashcard_id, category_id,
                                // user_id) with REPLACE, and a plain UPDATE uses that action. If a
                                // row already holds the new category for the same flashcard and
                                // user, that row is deleted and this update goes through.
                                db.update(
                                    "flashcard_states",
                                    flashcardStateValues,
                                    "category_id" + "=?",
                                    new String[]{ String.valueOf(userQuizAsset.getCategoryId()) }
                                );

                                // Update the category states.
                                ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", updatedUserQuizAsset.getCategoryId());
                                categoryStateValues.put("mobile_created_at", System.currentTimeMillis());
                                categoryStateValues.put("synced", 0);
                                // category_states is unique per (category_id, user_id) with
                                // REPLACE, so an existing state under the new category for the
                                // same user is removed by this update.
                                db.update(
                                    "category_states",
                                    categoryStateValues,
                                    "category_id" + "=?",
                                    new String[]{ String.valueOf(userQuizAsset.getCategoryId()) }
                                );
                            }
                        }
                        // Failures are left alone: no local row changes and no retry is made.
                        @Override
                        public void failed(@NonNull Response response) {
                        }
                    })
                    .buildAndExecute();
            }
        }
    }

    // Table names and the join clauses used in queries.
    /**
     * Table names and join clauses.
     * <p>
     * Fields of an interface are implicitly public, static and final, with or without those
     * modifiers written. Plain names are single tables. The longer constants are complete FROM
     * clauses built from LEFT OUTER JOINs, so every row of the first table is kept and unmatched
     * joined columns come back NULL. Constants ending in X contain ? placeholders that must be
     * bound before any WHERE args.
     */
    public interface Tables {

        /**
         * Each dashboard repeats once for each widget link, and a dashboard with no links still
         * appears, with NULL widget columns.
         */
        String APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS = "app_dashboards " +
                "LEFT OUTER JOIN app_dashboards_dashboard_widgets " +
                "ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id " +
                "LEFT OUTER JOIN dashboard_widgets " +
                "ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id"; // [app_dashboards, app_dashboards_dashboard_widgets, dashboard_widgets]

        /**
         * The app row drives the result; theme and order type columns come back NULL when the ids
         * stored on app match no row.
         */
        String APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE = "app " +
                "LEFT OUTER JOIN themes " +
                "ON app.theme_id=themes.id " +
                "LEFT OUTER JOIN purchase_order_types " +
                "ON app.purchase_order_type_id=purchase_order_types.id"; // [app, themes, purchase_order_types]

        /**
         * The type and context tests sit in the flashcards ON clause, so they only decide whether
         * a flashcard matches: every asset_associations row is still returned, with NULL flashcard
         * columns when the tests fail. The attachments join is not gated by those tests, and
         * context compares with NOCASE, so 'Question' also matches. category_id IS 0 matches 0 but
         * not NULL.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='question' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Attachment' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, attachments, product_associations]

        /**
         * Here flashcards is joined on asset_b_id, the linked card, and the product association
         * looked up belongs to that linked card, not to the source flashcard.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_b_id=flashcards.id AND " +
                "asset_associations.asset_b_type='V3Flashcard' AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='question' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations " +
                "ON flashcards.id=product_associations.asset_id AND " +
                "product_associations.asset_type='V3Flashcard' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, product_associations]

        /**
         * Same pattern for groupings: the groupings join is not gated by the type tests, so
         * callers keep only the wanted pairings through a WHERE on a joined column.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='question' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Grouping' " +
                "LEFT OUTER JOIN groupings " +
                "ON asset_associations.asset_b_id=groupings.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON groupings.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Grouping' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, groupings, product_associations]

        /**
         * Same pattern for topics. A non-NULL flashcards.id shows that the row passed the type and
         * context tests.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='question' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Topic' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, topics, product_associations]

        /**
         * As in the question variant, but with asset_a_context 'rationale', compared
         * case-insensitively.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='rationale' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments " +
                "ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON attachments.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Attachment' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, attachments, product_associations]

        /**
         * The rationale variant of the flashcard-to-flashcard pairing: joined on asset_b_id, so
         * the association read belongs to the linked card.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_b_id=flashcards.id AND " +
                "asset_associations.asset_b_type='V3Flashcard' AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='rationale' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations " +
                "ON flashcards.id=product_associations.asset_id AND " +
                "product_associations.asset_type='V3Flashcard' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, product_associations]

        /**
         * The rationale variant of the flashcard-to-topic pairing; the topics join still runs for
         * every row, whatever its types.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND " +
                "asset_associations.asset_a_type='V3Flashcard' AND " +
                "asset_associations.asset_a_context='rationale' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Topic' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, flashcards, topics, product_associations]

        /**
         * grouping_type 'Standard' is tested inside the ON clause, so groupings of other types
         * just give NULL grouping columns. The product_associations join then finds nothing for
         * those rows, because groupings.id is NULL.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_FLASHCARD = "asset_associations " +
                "LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND " +
                "asset_associations.asset_a_type='Grouping' AND " +
                "asset_associations.asset_a_context IS NULL AND " +
                "asset_associations.asset_b_type='V3Flashcard' AND " +
                "asset_associations.asset_b_context IS NULL AND " +
                "groupings.grouping_type='Standard' " +
                "LEFT OUTER JOIN product_associations " +
                "ON product_associations.asset_id=groupings.id AND " +
                "product_associations.asset_type='Grouping' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, groupings, product_associations]

        /**
         * Matches category_types on asset_b_id only for Grouping rows with no context that point
         * at a CategoryType; every other row keeps NULL category type columns.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_CATEGORY_TYPES = "asset_associations " +
                "LEFT OUTER JOIN category_types " +
                "ON asset_associations.asset_b_id=category_types.id AND " +
                "asset_associations.asset_a_type='Grouping' AND " +
                "asset_associations.asset_a_context IS NULL AND " +
                "asset_associations.asset_b_type='CategoryType'"; // [asset_associations, category_types]

        /**
         * One ? for flashcard_states.user_id. flashcard_states.category_id is compared with
         * asset_associations.id, so for these rows a state's category slot holds the association
         * id: a state saved under category 501 pairs with association 501.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES_USER_ID_X = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_b_id=flashcards.id AND " +
                "asset_associations.asset_a_type='Grouping' AND " +
                "asset_associations.asset_a_context IS NULL AND " +
                "asset_associations.asset_b_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcard_states " +
                "ON flashcards.id=flashcard_states.flashcard_id AND " +
                "flashcard_states.category_id=asset_associations.id AND " +
                "flashcard_states.user_id=?"; // [asset_associations, flashcards, flashcard_states]

        /**
         * Grouping-to-topic links with no context. The product association is looked up for the
         * grouping, not for the topic.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND " +
                "asset_associations.asset_a_type='Grouping' AND " +
                "asset_associations.asset_a_context IS NULL AND " +
                "asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON groupings.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Grouping' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, groupings, topics, product_associations]

        /**
         * Exact, case-sensitive match on 'Asset Tray Tab';
         * FLASHCARDS_JOIN_ASSET_ASSOCIATIONS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS tests 'Asset
         * Tray' instead.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_JOIN_GROUPINGS = "asset_associations " +
                "LEFT OUTER JOIN groupings " +
                "ON asset_associations.asset_b_id=groupings.id AND " +
                "asset_associations.asset_b_type='Grouping' AND " +
                "groupings.grouping_type='Asset Tray Tab'"; // [asset_associations, groupings]

        /**
         * Topics match only where asset_a_context equals 'asset tray' in any letter case.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "asset_associations.asset_a_context='asset tray' COLLATE NOCASE"; // [asset_associations, topics]

        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "asset_associations.asset_a_context='content' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments " +
                "ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON attachments.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Attachment' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, topics, attachments, product_associations]

        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "asset_associations.asset_a_context='content' COLLATE NOCASE AND " +
                "asset_associations.asset_b_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_b_id=flashcards.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON flashcards.id=product_associations.asset_id AND " +
                "product_associations.asset_type='V3Flashcard' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, topics, flashcards, product_associations]

        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_b_id=topics.id AND " +
                "asset_associations.asset_b_type='Topic' AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "asset_associations.asset_a_context='content' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Topic' AND " +
                "product_associations.category_id IS 0"; // [asset_associations, topics, product_associations]

        /**
         * A NULL asset_a_context counts the same as 'primary action' here.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "(asset_associations.asset_a_context IS NULL OR " +
                "asset_associations.asset_a_context='primary action' COLLATE NOCASE)"; // [asset_associations, topics]

        /**
         * No type or context test at all: any row whose asset_b_id equals a topic id picks up that
         * topic.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id"; // [asset_associations, topics]

        /**
         * Four ? in this order: bookmarks.user_id for topics, topic_states.user_id,
         * bookmarks.user_id for attachments, then attachment_states.user_id. Bind the same user id
         * four times before any WHERE arguments. product_associations is joined twice, under the
         * aliases pt and pa, so its columns must be named as pt.x or pa.x.
         */
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_AS_PT_JOIN_TOPIC_STATES_USER_ID_X_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_AS_PA_JOIN_ATTACHMENT_STATES_USER_ID_X = "bookmarks " +
                "LEFT OUTER JOIN topics " +
                "ON bookmarks.bookmarkable_id=topics.id AND " +
                "bookmarks.bookmarkable_type='Topic' AND " +
                "bookmarks.user_id=? AND " +
                "bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations AS pt " +
                "ON topics.id=pt.asset_id AND " +
                "pt.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND " +
                "topic_states.user_id=? AND " +
                "topic_states.status='viewed' AND " +
                "topic_states.deleted=0 " +
                "LEFT OUTER JOIN attachments " +
                "ON bookmarks.bookmarkable_id=attachments.id AND " +
                "bookmarks.bookmarkable_type='Attachment' AND " +
                "bookmarks.user_id=? AND " +
                "bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations AS pa " +
                "ON attachments.id=pa.asset_id AND " +
                "pa.asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states " +
                "ON attachments.id=attachment_states.attachment_id AND " +
                "attachment_states.user_id=?"; // [bookmarks, topics, product_associations, topic_states, attachments, attachment_states]

        /**
         * Two ?: bookmarks.user_id, then topic_states.user_id. Bookmarks of other types or users
         * are still returned, with NULL topic columns.
         */
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_TOPIC_STATES_USER_ID_X = "bookmarks " +
                "LEFT OUTER JOIN topics " +
                "ON bookmarks.bookmarkable_id=topics.id AND " +
                "bookmarks.bookmarkable_type='Topic' AND " +
                "bookmarks.user_id=? AND " +
                "bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND " +
                "product_associations.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND " +
                "topic_states.user_id=? AND " +
                "topic_states.status='viewed' AND " +
                "topic_states.deleted=0"; // [bookmarks, topics, product_associations, topic_states]

        /**
         * One ? for attachment_states.user_id. asset_type has no table prefix; it resolves to
         * cards.asset_type because no other joined table has that column. Adding one would make
         * SQLite report an ambiguous column name.
         */
        String CARDS_JOIN_ASSET_USER_ID_X = "cards " +
                "LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? " +
                "LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' " +
                "LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' " +
                "LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' " +
                "LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule' " +
                "LEFT OUTER JOIN categories ON cards.asset_id=categories.id AND asset_type='Category'"; // [cards, attachments, attachment_states, topics, decks, groupings, learning_modules, categories]

        /**
         * At most one of the two joins matches a card, chosen by asset_type; the other side's
         * columns are NULL.
         */
        String CARDS_JOIN_LEARNING_MODULES_JOIN_GROUPS = "cards " +
                "LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND cards.asset_type='LearningModule' " +
                "LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND cards.asset_type='Grouping'"; // [cards, learning_modules, groupings]

        /**
         * Rows multiply along the joins: a page in 2 sections whose order has 3 attachments gives
         * 6 rows, so counting pages needs DISTINCT or GROUP BY.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id " +
                "LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_attachments, attachments]

        /**
         * Same page, section and order chain as above, ending at the order's categories.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_categories, categories]

        /**
         * Continues from categories to their 'V3Flashcard' product associations and on to the
         * flashcards, so each page repeats once per flashcard.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_FLASHCARDS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id " +
                "LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_categories, categories, product_associations, flashcards]

        /**
         * Ends at learning modules through the order's purchase_orders_learning_modules rows.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id " +
                "LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_learning_modules, learning_modules]

        /**
         * Ends at navigation items through the order's purchase_orders_navigation_items rows.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_NAVIGATION_ITEMS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id " +
                "LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_navigation_items, navigation_items]

        String APP_DASHBOARDS = "app_dashboards";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS = "app_dashboards_dashboard_widgets";
        String APP = "app";
        String ASSET_ASSOCIATIONS = "asset_associations";
        String ANSWERS = "answers";
        String ASSET_ASSOCIATION_STATES = "asset_association_states";
        String ANNOTATIONS = "annotations";
        String ATTACHMENTS = "attachments";
        String ATTACHMENT_STATES = "attachment_states";
        String ATTACHMENTS_FTS = "attachments_fts";
        /**
         * One ? for attachment_states.user_id; attachments with no state for that user come back
         * with NULL state columns.
         */
        String ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "attachments " +
                "LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?"; // [attachments, attachment_states]
        String BOOKMARKS = "bookmarks";
        String CARDS = "cards";
        String CATALOGS = "catalogs";
        String CATALOG_PAGES = "catalog_pages";
        String CATALOG_PAGES_CATALOG_SECTIONS = "catalog_pages_catalog_sections";
        /**
         * Page-to-section chain without the purchase order; a page in no section appears once,
         * with NULL section columns.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections]

        /**
         * Reaches topics from a catalog page through its order's categories and their 'Topic'
         * product associations.
         */
        static final String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_TOPICS = "catalog_pages" +
                " LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id" +
                " LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id" +
                " LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id" +
                " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id" +
                " LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic'" +
                " LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id";

        /**
         * Joins on catalog_pages.purchase_order_id directly, without going through the
         * purchase_orders table.
         */
        static final String CATALOG_PAGES_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS_JOIN_APP_DASHBOARDS =
                "catalog_pages" +
                        " LEFT OUTER JOIN purchase_orders_app_dashboards ON catalog_pages.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id" +
                        " LEFT OUTER JOIN app_dashboards ON purchase_orders_app_dashboards.app_dashboard_id=app_dashboards.id";

        String CATALOG_PAGE_MARQUEES = "catalog_page_marquees";

        String CATALOG_PAGE_REVIEWS = "catalog_page_reviews";

        String CATALOG_RECOMMENDED_PAGES = "catalog_recommended_pages";

        /**
         * Recommendation rows drive the result; missing pages or classifications give NULL
         * columns.
         */
        String CATALOG_RECOMMENDED_PAGES_JOIN_CATALOG_PAGES_JOIN_CLASSIFICATIONS = "catalog_recommended_pages" +
                " LEFT OUTER JOIN catalog_pages ON catalog_recommended_pages.catalog_page_id=catalog_pages.id" +
                " LEFT OUTER JOIN classifications ON catalog_recommended_pages.classification_id=classifications.id";

        String CATALOG_SECTIONS = "catalog_sections";

        String CATEGORIES = "categories";

        /**
         * Not a table: the alias given to the second copy of categories in
         * CATEGORIES_JOIN_CATEGORIES.
         */
        String CATEGORIES_CHILD = "categories_child";

        String CATEGORIES_FTS = "categories_fts";

        /**
         * Each parent category repeats once per child, and a category with no children gets one
         * row with NULL child columns.
         */
        static final String CATEGORIES_JOIN_CATEGORIES =
                "categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id";

        /**
         * The product_associations join compares against flashcard_states.flashcard_id, so it can
         * only match where a state row matched; with no states, the association columns are NULL.
         * navigation_items matches categories.category_type_id against resource_id.
         */
        static final String CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS =
                "categories" +
                        " LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id" +
                        " LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id" +
                        " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id";

        /**
         * Links categories to the navigation items whose resource_id equals the category's type
         * id.
         */
        static final String CATEGORIES_TYPE_FLASHCARD =
                "categories" +
                        " LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id";

        String CATEGORY_STATES = "category_states";

        String CATEGORY_STATUSES = "category_statuses";

        String CATEGORY_TYPES = "category_types";

        /**
         * Same navigation link, starting from category_types instead of categories.
         */
        static final String CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS =
                "category_types" +
                        " LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id";

        String CHECKLISTS = "checklists";

        /**
         * One ? for checklist_states.user_id; checklists with no state for that user still appear.
         */
        static final String CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X =
                "checklists" +
                        " LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";

        String CHECKLIST_ITEMS = "checklist_items";

        /**
         * One ? for checklist_states.user_id; each item carries its checklist and that checklist's
         * state for the user.
         */
        static final String CHECKLIST_ITEMS_JOIN_CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X =
                "checklist_items" +
                        " LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id" +
                        " LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";

        /**
         * Items with no navigation_item_id get NULL navigation columns.
         */
        static final String CHECKLIST_ITEMS_JOIN_NAVIGATION_ITEMS =
                "checklist_items" +
                        " LEFT OUTER JOIN navigation_items ON checklist_items.navigation_item_id=navigation_items.id";

        String CHECKLIST_STATES = "checklist_states";

        String CLASSIFICATIONS = "classifications";

        String CONTENT_SOURCES = "content_sources";

        String DASHBOARD_WIDGETS = "dashboard_widgets";

        String DASHBOARD_WIDGETS_DECKS = "dashboard_widgets_decks";

        /**
         * Each link row carries its deck's columns, or NULLs when the deck is missing.
         */
        static final String DASHBOARD_WIDGETS_DECKS_JOIN_DECKS =
                "dashboard_widgets_decks" +
                        " LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id";

        String DECKS = "decks";

        String DIFFICULTY_LEVELS = "difficulty_levels";

        String FLASHCARDS = "flashcards";

        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";

        /**
         * Each link row carries its attachment's columns.
         */
        static final String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS =
                "flashcards_attachments" +
                        " LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id";

        String FLASHCARDS_FTS = "flashcards_fts";

        /**
         * 'Asset Tray' here is a different string from the 'Asset Tray Tab' used elsewhere, and
         * the comparison is exact and case-sensitive. Product associations are matched on the
         * grouping.
         */
        static final String FLASHCARDS_JOIN_ASSET_ASSOCIATIONS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS =
                "flashcards" +
                        " LEFT OUTER JOIN asset_associations ON flashcards.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='V3Flashcard'" +
                        " LEFT OUTER JOIN groupings ON groupings.id=asset_associations.asset_b_id AND asset_associations.asset_b_type='Grouping' AND groupings.grouping_type='Asset Tray'" +
                        " LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping'";

        String FLASHCARD_STATES = "flashcard_states";

        String FLASHCARD_STATES_ANSWERS = "flashcard_states_answers";

        String FLASHCARD_STATUSES = "flashcard_statuses";

        String GROUPINGS = "groupings";

        /**
         * Alias for the second asset_associations copy in the learning module join.
         */
        String GROUPING_ASSET_ASSOCIATIONS = "grouping_asset_associations";

        String HIGHLIGHTS = "highlights";

        String HOTSPOTS = "hotspots";

        String LEARNING_MODULES = "learning_modules";

        String LIBRARY_TAGGINGS = "library_taggings";

        /**
         * Taggings of hidden tags, with visibility other than 1, are kept but come back with NULL
         * tag columns.
         */
        static final String LIBRARY_TAGGINGS_JOIN_TAGS = "library_taggings" +
                " LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1";

        String MATHML_IMAGES = "mathml_images";

        String MODULE_SECTIONS = "module_sections";

        String NAVIGATION_GROUPS = "navigation_groups";

        String NAVIGATION_ICONS = "navigation_icons";

        String NAVIGATION_ITEMS = "navigation_items";

        String NOTES = "notes";

        String POSSIBILITY_OF_PASSING = "possibility_of_passing";

        String PRODUCT_ASSOCIATIONS = "product_associations";

        /**
         * One ? for flashcard_states.user_id. A state matches only when both its flashcard and its
         * category equal the association's.
         */
        static final String PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X =
                "product_associations" +
                        " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=categories.id AND flashcard_states.user_id=?";

        /**
         * Starts from attachments, so every attachment is returned; the association columns stay
         * NULL unless an 'Attachment' row with category_id 0 exists.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL =
                "attachments" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "attachments.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='Attachment' AND " +
                        "product_associations.category_id IS 0";

        /**
         * One ? for attachment_states.user_id. The attachments join is gated by asset_type, while
         * the categories join is not.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'" +
                        " LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";

        /**
         * No category filter: a flashcard in 3 categories gives 3 rows.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID =
                "flashcards" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "flashcards.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='V3Flashcard'";

        /**
         * Like the flashcard join above, but only associations with category_id 0 match, so each
         * flashcard gets at most as many rows as it has such associations.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL =
                "flashcards" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "flashcards.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='V3Flashcard' AND " +
                        "product_associations.category_id IS 0";

        /**
         * The flashcards join requires category_id IS 0, while categories joins on category_id =
         * categories.id. A category-0 row therefore gets NULL category columns unless some
         * category has id 0.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS =
                "product_associations" +
                        " LEFT OUTER JOIN categories" +
                        " ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN flashcards" +
                        " ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";

        /**
         * Three ?, in order: flashcard_states.user_id, category_states.user_id, bookmarks.user_id.
         * The bookmarks matched have type 'Flashcard' and context type 'Category', with the
         * category as the context.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories" +
                        " ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN flashcards" +
                            " ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN flashcard_states" +
                            " ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=?" +
                        " LEFT OUTER JOIN category_states" +
                            " ON categories.id=category_states.category_id AND category_states.user_id=?" +
                        " LEFT OUTER JOIN bookmarks" +
                            " ON flashcards.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id" +
                            " AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0";

        /**
         * Reaches category_types through categories; the groupings join is gated by asset_type
         * 'Grouping'.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id" +
                        " LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'";

        /**
         * The learning module side matches only rows with asset_type 'LearningModule'; the
         * category side matches any type.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'";

        /**
         * One ? for asset_association_states.user_id. asset_associations is joined twice: from
         * module_sections directly, and as grouping_asset_associations for the flashcards and
         * topics inside a grouping. The state join accepts either copy's id, so one section row
         * can return the states of the section link and of the grouping's items.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'" +
                        " LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id" +
                        " LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection'" +
                        " LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id" +
                        " AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic')" +
                        " LEFT OUTER JOIN asset_association_states" +
                        " ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id)" +
                        " AND asset_association_states.user_id=?";

        /**
         * Starts from topics; associations appear only when a 'Topic' row with category_id 0
         * exists.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL =
                "topics" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "topics.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='Topic' AND " +
                        "product_associations.category_id IS 0";

        /**
         * One ? for topic_states.user_id; only non-deleted 'viewed' states match.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic'" +
                        " LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";

        String PRODUCT_VARS = "product_vars";

        String PRODUCT_VAR_TYPES = "product_var_types";

        /**
         * Each type repeats once per value, and a type with no values gives one row with NULL
         * value columns.
         */
        static final String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS =
                "product_var_types" +
                        " LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id";

        String PURCHASE_ORDERS = "purchase_orders";

        String PURCHASE_ORDERS_APP_DASHBOARDS = "purchase_orders_app_dashboards";

        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";

        /**
         * Orders repeat once per catalog page and section they appear in, and an order with no
         * catalog page keeps one row of NULLs.
         */
        String PURCHASE_ORDERS_CATALOG_PAGES_CATALOG_SECTIONS_CATALOGS =
                        "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN catalog_pages ON purchase_orders.id=catalog_pages.purchase_order_id" +
                        " LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id" +
                        " LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id" +
                        " LEFT OUTER JOIN catalogs ON catalogs.id=catalog_sections.catalog_id";

        String PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";

        String PURCHASE_ORDERS_FEATURES = "purchase_orders_features";

        /**
         * Orders with an unknown purchase_order_type_id still appear, with NULL type columns.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

        /**
         * Each order repeats once per linked attachment.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id" +
                        " LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id";

        /**
         * Each order repeats once per linked category.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id";

        /**
         * Reaches flashcards through the order's categories and their 'V3Flashcard' product
         * associations.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_FLASHCARDS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id" +
                        " LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id";

        /**
         * Each order repeats once per linked learning module.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id" +
                        " LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id";

        /**
         * Each order repeats once per linked navigation item.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_NAVIGATION_ITEMS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id" +
                        " LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";

        /**
         * Same category chain as the flashcard join, ending at 'Topic' associations and their
         * topics.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_TOPICS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id" +
                        " LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic'" +
                        " LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id";

        /**
         * Each order repeats once per receipt for it; the TEXT receipt order id is compared
         * numerically against the INTEGER order id.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";

        String PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";

        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";

        /**
         * Each link row carries its navigation item's columns.
         */
        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";

        /**
         * Each link row carries its order and that order's type.
         */
        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

        /**
         * As above, plus one row per receipt for the order.
         */
        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";

        String PURCHASE_ORDER_TYPES = "purchase_order_types";

        String PURCHASE_RECEIPTS = "purchase_receipts";

        /**
         * Receipt rows drive these joins, so a receipt whose order has no linked dashboards still
         * appears, with NULL columns.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id";

        /**
         * One row per receipt and linked attachment.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id";

        /**
         * Reaches 'Topic' product associations through the categories of the receipt's order.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'";

        /**
         * purchase_orders is joined through the category link's purchase_order_id, so order
         * columns are NULL when the order has no categories.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PURCHASE_ORDERS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_categories.purchase_order_id=purchase_orders.id";

        /**
         * One row per receipt and feature of its order.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id";

        /**
         * Joins purchase_orders and purchase_orders_categories on the receipt's order id, then
         * 'V3Flashcard' associations of those categories.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD = "purchase_receipts"
                + " LEFT OUTER JOIN purchase_orders"
                + " ON purchase_receipts.purchase_order_id=purchase_orders.id"
                + " LEFT OUTER JOIN purchase_orders_categories"
                + " ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id"
                + " LEFT OUTER JOIN product_associations"
                + " ON purchase_orders_categories.category_id=product_associations.category_id"
                + " AND product_associations.asset_type='V3Flashcard'";

        /**
         * Each receipt carries its order and that order's type.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_receipts"
                + " LEFT OUTER JOIN purchase_orders"
                + " ON purchase_receipts.purchase_order_id=purchase_orders.id"
                + " LEFT OUTER JOIN purchase_order_types"
                + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

        /**
         * One row per receipt and learning module link of its order.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES = "purchase_receipts"
                + " LEFT OUTER JOIN purchase_orders_learning_modules"
                + " ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id";

        /**
         * One row per receipt and navigation item link of its order.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_receipts"
                + " LEFT OUTER JOIN purchase_orders_navigation_items"
                + " ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id";

        String QUESTION_OF_THE_DAYS = "question_of_the_days";

        /**
         * One ? for flashcard_states.user_id. The association must match both the day's flashcard
         * and its category.
         */
        String QUESTION_OF_THE_DAYS_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES_USER_X = QUESTION_OF_THE_DAYS
                + " LEFT OUTER JOIN product_associations"
                + " ON " + QUESTION_OF_THE_DAYS + ".v3_flashcard_id=product_associations.asset_id"
                + " AND product_associations.asset_type='V3Flashcard'"
                + " AND " + QUESTION_OF_THE_DAYS + ".category_id=product_associations.category_id"
                + " LEFT OUTER JOIN categories"
                + " ON " + QUESTION_OF_THE_DAYS + ".category_id=categories.id"
                + " LEFT OUTER JOIN flashcards"
                + " ON " + QUESTION_OF_THE_DAYS + ".v3_flashcard_id=flashcards.id"
                + " LEFT OUTER JOIN flashcard_states"
                + " ON " + QUESTION_OF_THE_DAYS + ".v3_flashcard_id=flashcard_states.flashcard_id"
                + " AND " + QUESTION_OF_THE_DAYS + ".category_id=flashcard_states.category_id"
                + " AND flashcard_states.user_id=?";

        String USER_PROFILE_STATES = "user_profile_states";
        String USER_PROFILE_CONFIGURATION = "user_profile_configuration";

        /**
         * A state's key is matched against the configuration's user_profile_column_name, then the
         * configuration is joined to its classification.
         */
        String USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = USER_PROFILE_STATES
                + " LEFT OUTER JOIN " + USER_PROFILE_CONFIGURATION
                + " ON " + USER_PROFILE_STATES + ".key=" + USER_PROFILE_CONFIGURATION + ".user_profile_column_name"
                + " LEFT OUTER JOIN classifications"
                + " ON " + USER_PROFILE_CONFIGURATION + ".classification_id=classifications.id";

        /**
         * Configuration rows with no matching classification keep NULL classification columns.
         */
        String USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = USER_PROFILE_CONFIGURATION
                + " LEFT OUTER JOIN classifications"
                + " ON " + USER_PROFILE_CONFIGURATION + ".classification_id=classifications.id";

        String TODO_LIST_ITEM_STATES = "todo_list_item_states";
        String TODO_LISTS = "todo_lists";
        String TODO_LIST_ITEMS = "todo_list_items";

        String TODO_LIST_ITEM_STATES_JOIN_TODO_LIST_ITEMS_USER_X = TODO_LIST_ITEM_STATES
                + " LEFT OUTER JOIN " + TODO_LIST_ITEMS
                + " ON " + TODO_LIST_ITEM_STATES + ".todo_list_item_id=" + TODO_LIST_ITEMS + ".id"
                + " AND " + TODO_LIST_ITEM_STATES + ".user_id=?";

        String USER_QUIZZES = "user_quizzes";
        String USER_QUIZZES_PRODUCT_ASSOCIATIONS = "user_quizzes_product_associations";

        /**
         * No user filter on category_states: if several users have a state for a quiz's category,
         * the quiz row repeats once per such state.
         */
        String USER_QUIZZES_JOIN_CATEGORY_STATES = USER_QUIZZES
                + " LEFT OUTER JOIN category_states"
                + " ON " + USER_QUIZZES + ".category_id=category_states.category_id";

        /**
         * One ? for flashcard_states.user_id. The flashcards join matches on
         * product_associations.asset_id with no asset_type test.
         */
        String USER_QUIZZES_JOIN_PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = USER_QUIZZES
                + " LEFT OUTER JOIN " + USER_QUIZZES_PRODUCT_ASSOCIATIONS
                + " ON " + USER_QUIZZES + ".quiz_id=" + USER_QUIZZES_PRODUCT_ASSOCIATIONS + ".user_quiz_quiz_id"
                + " LEFT OUTER JOIN product_associations"
                + " ON " + USER_QUIZZES_PRODUCT_ASSOCIATIONS + ".product_association_id=product_associations.id"
                + " LEFT OUTER JOIN flashcards"
                + " ON product_associations.asset_id=flashcards.id"
                + " LEFT OUTER JOIN flashcard_states"
                + " ON flashcards.id=flashcard_states.flashcard_id"
                + " AND flashcard_states.category_id=" + USER_QUIZZES + ".category_id"
                + " AND flashcard_states.user_id=?";

        String QUESTIONNAIRE_STATE = "questionnaire_state";

        String QUESTIONS_ANSWERED_COUNT_STATES = "questions_answered_count_states";

        String USER = "user";

        String SYNC_HISTORY = "sync_history";
        String SYNC_USER_HISTORY = "sync_user_history";

        String THEMES = "themes";
        String USER_STATES = "user_states";

        String TOPICS = "topics";
        /**
         * Alias for the self-joined root topic in the join below. For example, topic 7 with parent
         * 3, whose parent 1 has parent_id 0, walks (7,3), (3,1), (1,0) and gets root 1; a topic
         * whose own parent_id is 0 is its own root. UNION drops repeated rows, which stops a
         * cycle. If no ancestor has parent_id 0, the subquery gives NULL and the root columns stay
         * NULL.
         */
        String TOPICS_ROOT = "topics_root";
        String TOPIC_STATES = "topic_states";

        /**
         * Joins topics to itself under the alias topics_root, so columns of the root topic must be
         * named through Qualified.TOPICS_ROOT_ID and the like. The topics table holds no root id:
         * a topic's root is found by walking parent_id up to the topic whose parent_id is 0.
         */
        String TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES = TOPICS
                + " LEFT OUTER JOIN " + TOPICS + " AS " + TOPICS_ROOT
                + " ON " + TOPICS_ROOT + ".id=(WITH RECURSIVE topic_path(id, parent_id) AS (SELECT " + TOPICS + ".id, " + TOPICS + ".parent_id"
                + " UNION SELECT parent.id, parent.parent_id FROM " + TOPICS + " AS parent INNER JOIN topic_path ON parent.id=topic_path.parent_id)"
                + " SELECT id FROM topic_path WHERE parent_id=0)"
                + " LEFT OUTER JOIN product_associations"
                + " ON " + TOPICS_ROOT + ".id=product_associations.asset_id"
                + " AND product_associations.asset_type='Topic'"
                + " LEFT OUTER JOIN categories"
                + " ON product_associations.category_id=categories.id"
                + " LEFT OUTER JOIN " + TOPIC_STATES + " ON " + TOPICS + ".id=" + TOPIC_STATES + ".topic_id"
                + " AND " + TOPIC_STATES + ".user_id=?"
                + " AND " + TOPIC_STATES + ".status='viewed'"
                + " AND " + TOPIC_STATES + ".deleted=0";

        /**
         * One ? for topic_states.user_id; only non-deleted 'viewed' states fill the state columns.
         */
        String TOPICS_JOIN_TOPICS_STATES_USER_ID_X = TOPICS
                + " LEFT OUTER JOIN " + TOPIC_STATES
                + " ON " + Tables.TOPICS + ".id=" + Tables.TOPIC_STATES + ".topic_id"
                + " AND " + TOPIC_STATES + ".user_id=?"
                + " AND " + TOPIC_STATES + ".status='viewed'"
                + " AND " + TOPIC_STATES + ".deleted=0";

        /**
         * No type tests: any asset_associations row whose asset_b_id equals a topic id is joined,
         * and product_associations is matched on asset_id alone, whatever asset_type.
         */
        String TOPICS_SCENARIO = "topics"
                + " LEFT OUTER JOIN asset_associations"
                + " ON asset_associations.asset_b_id=topics.id"
                + " LEFT OUTER JOIN groupings"
                + " ON asset_associations.asset_a_id=groupings.id"
                + " LEFT OUTER JOIN product_associations"
                + " ON product_associations.asset_id=groupings.id";

        String TOPICS_FTS = "topics_fts";

        String RATING_STATES = "rating_states";

        String TAGS = "tags";
        String TAGS_ASSETS = "tags_assets";

        /**
         * Two ?: attachment_states.user_id, then topic_states.user_id. Unlike
         * TOPICS_JOIN_TOPICS_STATES_USER_ID_X, this topic_states join has no status or deleted
         * test. product_associations is matched on both id and type taken from tags_assets.
         */
        String TAGS_ASSETS_JOIN_ASSETS_USER_ID_X = TAGS_ASSETS
                + " LEFT OUTER JOIN attachments"
                + " ON " + TAGS_ASSETS + "." + TagsAssets.ASSET_ID + "=attachments.id"
                + " AND " + TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE + "='Attachment'"
                + " LEFT OUTER JOIN attachment_states"
                + " ON attachments.id=attachment_states.attachment_id"
                + " AND attachment_states.user_id=?"
                + " LEFT OUTER JOIN " + TOPICS
                + " ON " + TAGS_ASSETS + "." + TagsAssets.ASSET_ID + "=" + TOPICS + ".id"
                + " AND " + TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE + "='Topic'"
                + " LEFT OUTER JOIN " + TOPIC_STATES
                + " ON " + TOPICS + ".id=" + TOPIC_STATES + ".topic_id"
                + " AND " + TOPIC_STATES + ".user_id=?"
                + " LEFT OUTER JOIN decks"
                + " ON " + TAGS_ASSETS + "." + TagsAssets.ASSET_ID + "=decks.id"
                + " AND " + TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE + "='Deck'"
                + " LEFT OUTER JOIN product_associations"
                + " ON " + TAGS_ASSETS + "." + TagsAssets.ASSET_ID + "=product_associations.asset_id"
                + " AND " + TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE + "=product_associations.asset_type";
    }

    /** Trigger names. */
    public interface Triggers {
        /**
         * These names match the CREATE TRIGGER statements above and the DROP TRIGGER steps in
         * onUpgrade.
         */
        String FLASHCARD_DELETE = "flashcard_delete";
        String USER_QUIZZES_DELETE = "user_quizzes_delete";
        String FLASHCARD_STATES_DELETE = "flashcard_states_delete";
        String APP_DASHBOARDS_DELETE = "app_dashboards_delete";
        String PURCHASE_ORDERS_FEATURES_DELETE = "purchase_orders_features_delete";
    }

    /** Fully-qualified field names. */
    public interface Qualified {
        /**
         * Prefixing the table name avoids ambiguous-column errors when a column such as id exists
         * in several joined tables.
         */
        String CATEGORIES_ID = "categories.id";
        /**
         * Valid only in queries that use CATEGORIES_JOIN_CATEGORIES, where categories_child is
         * defined.
         */
        String CATEGORIES_CHILD_PARENT_CATEGORY_ID = "categories_child.parent_category_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String QUESTION_OF_THE_DAYS_CATEGORY_ID = Tables.QUESTION_OF_THE_DAYS + ".category_id";
        String QUESTION_OF_THE_DAYS_V3_FLASHCARD_ID = Tables.QUESTION_OF_THE_DAYS + ".v3_flashcard_id";
        String DECKS_ID = "decks.id";
        /**
         * DECK_ID and DECKS_ID hold the same text.
         */
        String DECK_ID = "decks.id";
        String CARDS_ASSET_ID = "cards.asset_id";
        String CARDS_ASSET_TYPE = "cards.asset_type";
        String DECKS_ICON_ID = "decks.icon_id";
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARD_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARD_STATES_CATEGORY_ID = "flashcard_states.category_id";
        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories."
                + PurchaseOrdersCategories.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories."
                + PurchaseOrdersCategories.CATEGORY_ID;
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules."
                + PurchaseOrdersLearningModules.PURCHASE_ORDER_ID;
        /**
         * PURCHASE_ORDERS_LEARNING_MODULES_ID holds the learning_module_id column, not the row's
         * _id.
         */
        String PURCHASE_ORDERS_LEARNING_MODULES_ID = "purchase_orders_learning_modules."
                + PurchaseOrdersLearningModules.LEARNING_MODULE_ID;
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features."
                + PurchaseOrdersFeatures.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String LEARNING_MODULES_ID = "learning_modules.id";
        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
        String CATALOGS_ID = "catalogs.id";
        String CATALOG_SECTIONS_ID = "catalog_sections.id";
        String CATALOG_SECTIONS_CATALOG_ID = "catalog_sections.catalog_id";
        String CATALOG_PAGES_ID = "catalog_pages.id";
        String CATALOG_PAGES_PURCHASE_ORDER_ID = "catalog_pages.purchase_order_id";
        String CATALOG_PAGES_CATALOG_SECTIONS_CATALOG_SECTION_ID = "catalog_pages_catalog_sections.catalog_section_id";
        String CATALOG_PAGES_CATALOG_SECTIONS_CATALOG_PAGE_ID = "catalog_pages_catalog_sections.catalog_page_id";
        String PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID = "purchase_orders_app_dashboards."
                + PurchaseOrdersAppDashboards.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_APP_DASHBOARDS_APP_DASHBOARD_ID = "purchase_orders_app_dashboards."
                + PurchaseOrdersAppDashboards.APP_DASHBOARD_ID;
        String APP_DASHBOARDS_ID = "app_dashboards.id";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_APP_DASHBOARDS_ID = "app_dashboards_dashboard_widgets."
                + AppDashboardsDashboardWidgets.APP_DASHBOARD_ID;
        String DASHBOARD_WIDGETS_DECKS_DECK_ID = "dashboard_widgets_decks.deck_id";
        String CHECKLISTS_ID = "checklists.id";
        String CHECKLIST_ITEMS_CHECKLIST_ID = "checklist_items.checklist_id";
        String CHECKLIST_ITEMS_NAVIGATION_ITEM_ID = "checklist_items.navigation_item_id";
        String CHECKLIST_STATES_CHECKLIST_ID = "checklist_states.checklist_id";
        String CHECKLIST_STATES_USER_ID = "checklist_states.user_id";
        String ATTACHMENTS_ID = "attachments.id";
        String ATTACHMENT_STATES_ATTACHMENT_ID = "attachment_states.attachment_id";
        String ATTACHMENT_STATES_USER_ID = "attachment_states.user_id";
        String TAGS_ID = Tables.TAGS + ".id";
        String TAGS_VISIBILITY = Tables.TAGS + ".visibility";
        String TAGS_ASSETS_ASSET_ID = Tables.TAGS_ASSETS + "." + TagsAssets.ASSET_ID;
        String TAGS_ASSETS_ASSET_TYPE = Tables.TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE;
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments."
                + PurchaseOrdersAttachments.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments."
                + PurchaseOrdersAttachments.ATTACHMENT_ID;
        String LIBRARY_TAGGINGS_TAG_ID = "library_taggings.tag_id";
        String FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID = "flashcards_attachments."
                + FlashcardsAttachments.ATTACHMENT_ID;
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments."
                + FlashcardsAttachments.FLASHCARD_ID;
        String NAVIGATION_ITEMS_ID = "navigation_items.id";
        String NAVIGATION_ITEMS_RESOURCE_ID = "navigation_items.resource_id";
        /**
         * PURCHASE_ORDERS_NAVIGATION_ITEMS_ID and
         * PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID hold the same text.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_ID = "purchase_orders_navigation_items."
                + PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items."
                + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items."
                + PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID;
        String PURCHASE_ORDERS_PURCHASE_ORDER_TYPE_ID = "purchase_orders.purchase_order_type_id";
        String PURCHASE_ORDER_TYPES_ID = "purchase_order_types.id";
        String PURCHASE_RECEIPTS_PURCHASE_ORDER_ID = "purchase_receipts.purchase_order_id";
        String CATALOG_RECOMMENDED_PAGES_CLASSIFICATION_ID = "catalog_recommended_pages.classification_id";
        String CATALOG_RECOMMENDED_PAGES_CATALOG_PAGE_ID = "catalog_recommended_pages.catalog_page_id";
        String CLASSIFICATION_ID = "classifications.id";
        String USER_PROFILE_CONFIGURATION_USER_PROFILE_COLUMN_NAME = Tables.USER_PROFILE_CONFIGURATION + ".user_profile_column_name";
        String USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID = Tables.USER_PROFILE_CONFIGURATION + ".classification_id";
        String USER_PROFILE_STATES_KEY = Tables.USER_PROFILE_STATES + ".key";
        String CATEGORY_TYPES_ID = "category_types.id";

        String MODULE_SECTIONS_ID = "module_sections.id";
        String MODULE_SECTIONS_LEARNING_MODULE_ID = "module_sections.learning_module_id";

        String BOOKMARKS_BOOKMARKABLE_ID = "bookmarks.bookmarkable_id";
        String BOOKMARKS_BOOKMARKABLE_TYPE = "bookmarks.bookmarkable_type";
        String BOOKMARKS_CONTEXT_TYPE = "bookmarks.context_type";
        String BOOKMARKS_CONTEXT_ID = "bookmarks.context_id";
        String BOOKMARKS_DELETED = "bookmarks.deleted";
        String BOOKMARKS_USER_ID = "bookmarks.user_id";

        String TOPICS_ID = Tables.TOPICS + ".id";
        /**
         * Refers to the topics_root alias, so it works only with the root-topic join in Tables.
         */
        String TOPICS_ROOT_ID = Tables.TOPICS_ROOT + ".id";
        String GROUPINGS_ID = "groupings.id";
        String PRODUCT_VAR_TYPES_ID = "product_var_types.id";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ASSET_A_TYPE = "asset_associations.asset_a_type";
        String ASSET_ASSOCIATIONS_ASSET_A_CONTEXT = "asset_associations.asset_a_context";
        String ASSET_ASSOCIATIONS_ASSET_B_ID = "asset_associations.asset_b_id";
        String ASSET_ASSOCIATIONS_ASSET_B_TYPE = "asset_associations.asset_b_type";
        String ASSET_ASSOCIATIONS_ASSET_B_CONTEXT = "asset_associations.asset_b_context";
        String ASSET_ASSOCIATIONS_DISPLAY_TYPE = "asset_associations.display_type";
        /**
         * ASSET_ASSOCIATIONS_ORDER names the sort_order column.
         */
        String ASSET_ASSOCIATIONS_ORDER = "asset_associations.sort_order";

        String TOPIC_STATES_TOPIC_ID = Tables.TOPIC_STATES + ".topic_id";
        String TOPIC_STATES_USER_ID = Tables.TOPIC_STATES + ".user_id";

        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        String ASSET_ASSOCIATION_STATES_USER_ID = "asset_association_states.user_id";
        String ASSET_ASSOCIATION_STATES_ASSET_ASSOCIATION_ID = "asset_association_states.asset_association_id";
        String ASSET_ASSOCIATION_STATES_STATE = "asset_association_states.state";

        String TODO_LIST_ITEM_STATES_USER_ID = Tables.TODO_LIST_ITEM_STATES + ".user_id";
        String TODO_LIST_ITEM_STATES_TODO_LIST_ITEM_ID = Tables.TODO_LIST_ITEM_STATES + ".todo_list_item_id";

        String TODO_LIST_ITEMS_ID = Tables.TODO_LIST_ITEMS + ".id";

        String USER_QUIZZES_QUIZ_ID = Tables.USER_QUIZZES + ".quiz_id";
        String USER_QUIZZES_CATEGORY_ID = Tables.USER_QUIZZES + ".category_id";

        String USER_QUIZZES_PRODUCT_ASSOCIATIONS_PRODUCT_ASSOCIATION_ID = Tables.USER_QUIZZES_PRODUCT_ASSOCIATIONS + "." + UserQuizzesProductAssociations.PRODUCT_ASSOCIATION_ID;
        String USER_QUIZZES_PRODUCT_ASSOCIATIONS_USER_QUIZ_QUIZ_ID = Tables.USER_QUIZZES_PRODUCT_ASSOCIATIONS + "." + UserQuizzesProductAssociations.USER_QUIZ_QUIZ_ID;

        /**
         * Built from FlashcardStatesAnswers.FLASHCARD_STATE_ID, so renaming that column in the
         * interface also changes this qualified name.
         */
        String FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID = "flashcard_states_answers." + FlashcardStatesAnswers.FLASHCARD_STATE_ID;
    }

    /** Foreign key reference clauses. */
    public interface References {
        String CATEGORY_ID = "REFERENCES categories(id)";
        String FLASHCARD_ID = "REFERENCES flashcards(id)";
        String ANSWER_ID = "REFERENCES answers(id)";
        String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
        String LEARNING_MODULE_ID = "REFERENCES learning_modules(id)";
        String APP_DASHBOARD_ID = "REFERENCES app_dashboards(id)";
        String CATALOG_ID = "REFERENCES catalogs(id)";
        String CATALOG_SECTION_ID = "REFERENCES catalog_sections(id)";
        String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
        String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
        String CLASSIFICATION_ID = "REFERENCES classifications(id)";
        String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
        String PURCHASE_ORDER_TYPE_ID = "REFERENCES purchase_order_types(id)";
        /**
         * ATTACHMENTS_ID and ATTACHMENT_ID hold the same clause.
         */
        String ATTACHMENTS_ID = "REFERENCES attachments(id)";
        String CATALOG_PAGE_ID = "REFERENCES catalog_pages(id)";
        String ATTACHMENT_ID = "REFERENCES attachments(id)";
        String PRODUCT_ASSOCIATION_ID = "REFERENCES product_associations(id)";
        String TAG_ID = "REFERENCES " + Tables.TAGS + "(id)";
        /**
         * Points at quiz_id, not the _id primary key of user_quizzes.
         */
        String USER_QUIZ_QUIZ_ID = "REFERENCES " + Tables.USER_QUIZZES + "(quiz_id)";
        String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
        String THEME_ID = "REFERENCES " + Tables.THEMES + "(id)";
    }

    /** Common base for the corresponding tables. */
    public interface BaseFtsColumns {
        /**
         * docid is the FTS4 rowid. For these external-content tables it has to equal the source
         * table's rowid, which is the id primary key of flashcards, categories, topics or
         * attachments.
         */
        String DOCID = "docid";
    }

    /** Purchase Orders Categories. */
    public interface PurchaseOrdersCategories {
        /**
         * Column names of purchase_orders_categories; Qualified prefixes them with the table name
         * for use in joins.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String CATEGORY_ID = "category_id";
    }

    /** Purchase Orders Learning Modules. */
    public interface PurchaseOrdersLearningModules {
        /**
         * Column names of purchase_orders_learning_modules, prefixed in Qualified the same way.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String LEARNING_MODULE_ID = "learning_module_id";
    }

    /** Purchase Orders Features. */
    public interface PurchaseOrdersFeatures {
        /**
         * Column names of purchase_orders_features, whose rows the purchase_orders_features_delete
         * trigger removes with their order.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String FEATURE = "feature";
    }

    /** Purchase Orders App Dashboards. */
    public interface PurchaseOrdersAppDashboards {
        /**
         * Column names of purchase_orders_app_dashboards, prefixed in Qualified for joins.
         */
        String APP_DASHBOARD_ID = "app_dashboard_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    /** App Dashboard. */
    public interface AppDashboardsDashboardWidgets {
        /**
         * Column names of app_dashboards_dashboard_widgets; SORT_ORDER and HIDDEN belong to the
         * link row, not to the widget.
         */
        String APP_DASHBOARD_ID = "app_dashboard_id";
        String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
        String SORT_ORDER = "sort_order";
        String HIDDEN = "hidden";
    }

    public interface FlashcardsAttachments {
        /**
         * Column names of flashcards_attachments, used in Qualified and matched by the flashcard
         * delete triggers.
         */
        String FLASHCARD_ID = "flashcard_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    public interface TagsAssets {
        /**
         * Column names of tags_assets; TAGS_ASSETS_JOIN_ASSETS_USER_ID_X builds its ON clauses
         * from ASSET_ID and ASSET_TYPE.
         */
        String ASSET_ID = "asset_id";
        String ASSET_TYPE = "asset_type";
        String TAG_ID = "tag_id";
        String ASSET_TITLE = "asset_title";
        String ASSET_LAST_UPDATED_AT = "asset_last_updated_at";
    }

    /** Purchase Orders Attachments. */
    public interface PurchaseOrdersAttachments {
        /**
         * Column names of purchase_orders_attachments, prefixed in Qualified.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    /** Questionnaire state. */
    public interface QuestionnaireState {
        String QUESTIONNAIRE_ID = "questionnaire_id";
        String QUESTION_ID = "question_id";
        String RESPONSE = "response";
        String TIMESTAMP = "timestamp";
        /**
         * Column names of questionnaire_state, including hlt_user_id as it stands in the table.
         */
        String HLT_USER_ID = "hlt_user_id";
    }

    /** User Quizzes Product Associations. */
    public interface UserQuizzesProductAssociations {
        String PRODUCT_ASSOCIATION_ID = "product_association_id";
        /**
         * Column names of user_quizzes_product_associations; USER_QUIZ_QUIZ_ID holds a
         * user_quizzes.quiz_id value.
         */
        String USER_QUIZ_QUIZ_ID = "user_quiz_quiz_id";
    }

    /** Purchase Orders Navigation Items. */
    public interface PurchaseOrdersNavigationItems {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
    }

    public interface FlashcardStatesAnswers {
        /**
         * Column names of flashcard_states_answers; FLASHCARD_STATE_ID holds a
         * flashcard_states._id.
         */
        String FLASHCARD_STATE_ID = "flashcard_state_id";
        String ANSWER_ID = "answer_id";
    }
}
