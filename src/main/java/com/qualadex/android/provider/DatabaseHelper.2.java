package com.qualadex.android.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Deleting a flashcard drops its attachment links, matched on old.id, the server id. The
     * attachment rows themselves are not touched.
     */
    private void createFlashcardDeleteTriggerV65(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * Removes a state's answer rows when the state is deleted. The key is old._id, the row's local
     * autoincrement id, not the flashcard id. Rows that ON CONFLICT REPLACE removes fire this
     * trigger only when recursive_triggers is enabled, so replacing a state can leave its old
     * answer rows behind.
     */
    private void createFlashcardStateDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM answer_states WHERE answer_states.flashcard_state_id=old._id; END;");
    }

    /**
     * Uses the same trigger name as createFlashcardStateDeleteTrigger but clears
     * flashcard_states_answers instead of answer_states. Creating both in one database fails,
     * because CREATE TRIGGER has no IF NOT EXISTS.
     */
    private void createFlashcardStateDeleteTriggerDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM flashcard_states_answers WHERE flashcard_states_answers.flashcard_state_id=old._id; END;");
    }

    private void createFlashcardStatesAnswersTableWithIndexDBVersion38(SQLiteDatabase db) {
        // UNIQUE (_id) on the autoincrement key adds no deduplication, so the same state/answer
        // pair can be stored many times.
        db.execSQL("CREATE TABLE flashcard_states_answers (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_state_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "answer_id INTEGER NOT NULL REFERENCES answers(id)," +
                "UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_flashcard_state_id ON flashcard_states_answers (flashcard_state_id)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_answer_id ON flashcard_states_answers (answer_id)");
    }

    private void createFlashcardStatesTableWithIndexAndTrigger(SQLiteDatabase db) {
        // One state per (flashcard_id, category_id, user_id). Inserting a second state for the
        // same triple replaces the first, and the new row gets a new _id. SQLite treats NULLs as
        // distinct in UNIQUE, so rows with a NULL user_id never replace each other.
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
        // The trigger is created after the table because CREATE TRIGGER fails if flashcard_states
        // does not exist yet.
        createFlashcardStateDeleteTrigger(db);
    }

    private void createFlashcardStatesTableWithIndexDBVersion38(SQLiteDatabase db) {
        // Has correct and last_reset_at but no answer_status_id, and creates no trigger. Pair it
        // with createFlashcardStateDeleteTriggerDBVersion38 when a delete should cascade.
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

    private void createFlashcardsAttachmentsTableWithIndex(SQLiteDatabase db) {
        // Each (flashcard_id, attachment_id) link is stored once. These rows are cleared by the
        // flashcard_delete trigger.
        db.execSQL("CREATE TABLE flashcards_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_id INTEGER NOT NULL REFERENCES flashcards(id)," +
                "attachment_id INTEGER NOT NULL REFERENCES attachments(id)," +
                "UNIQUE (flashcard_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON flashcards_attachments (flashcard_id)");
    }

    private void createFlashcardsTableAndIndex(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases the rowid and, without AUTOINCREMENT, takes the id
        // supplied on insert. Re-inserting an existing id replaces the whole row, so any column
        // left out of the insert becomes NULL.
        db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY,v2_flashcard_id INTEGER,question TEXT,rationale TEXT," +
                "question_type TEXT,blank_text_columns INTEGER,seconds_per_question_delta INTEGER," +
                "column_headers TEXT,key_takeaway TEXT,exam_tip TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_id ON flashcards (id)");
    }

    /**
     * External-content FTS4 table. The index reads column text from attachments, and the column
     * names listed must match columns there. SQLite does not update the index when attachments
     * changes, so rows must be inserted or rebuilt separately. IF NOT EXISTS lets this run again
     * without failing.
     */
    private void createFtsTableAttachments(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS attachments_fts USING fts4 ( content='attachments',name)");
    }

    private void createFtsTableCategories(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS categories_fts USING fts4 ( content='categories', name)");
    }

    /**
     * Indexes flashcards.question and flashcards.rationale. The same sync rule applies: edits to
     * flashcards are invisible to searches until the FTS index is updated.
     */
    private void createFtsTableFlashcards(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS flashcards_fts USING fts4 ( content='flashcards', question, rationale)");
    }

    private void createFtsTableTopics(SQLiteDatabase db) {
        // The second "content" is a column named content from topics. It is separate from the
        // content= option, which names the source table.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS topics_fts USING fts4 ( content='topics',title, content)");
    }

    private void createGroupingsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE groupings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grouping_type TEXT," +
                " created_at INTEGER, updated_at INTEGER, completion_time INTEGER," +
                " UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_groupings_id ON groupings (id)");
    }

    private void createHighlightsTableWithIndex(SQLiteDatabase db) {
        // A highlight's identity is its text plus its occurrence number within the section. For
        // example, the second "aspirin" in section 4 has occurrence 2, so it is stored separately
        // from the first. The deleted flag lets a removed highlight stay as a row, and the same
        // key re-inserted replaces it.
        db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "highlight_text TEXT NOT NULL,occurrence INTEGER NOT NULL," +
                "section_id INTEGER NOT NULL,resource_id INTEGER NOT NULL," +
                "resource_type TEXT NOT NULL,mobile_created_at INTEGER," +
                "deleted INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0," +
                "UNIQUE (highlight_text,occurrence,section_id,resource_id,resource_type,user_id) ON CONFLICT REPLACE)");
        // Serves lookups of a user's rows by synced state.
        db.execSQL("CREATE INDEX index_user_id_synced ON highlights (user_id,synced)");
        // Column order matches lookups by resource first, then type, deleted flag and user.
        // Queries that filter on only the later columns cannot use this index.
        db.execSQL("CREATE INDEX index_resource_id_resource_type_deleted_user_id ON highlights (resource_id,resource_type,deleted,user_id)");
    }

    private void createHotspotsTableWithIndex(SQLiteDatabase db) {
        // Coordinates are stored as integers: x1,y1 and x2,y2 are the corners and width is a
        // separate column. Rows are found by v3_flashcard_id and attachment_id, which both have
        // indexes.
        db.execSQL("CREATE TABLE hotspots (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "v3_flashcard_id INTEGER,attachment_id INTEGER,x1 INTEGER,y1 INTEGER,x2 INTEGER,y2 INTEGER,width INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_hotspot_id ON hotspots (id)");
        db.execSQL("CREATE INDEX index_hotspot_v3_flashcard_id ON hotspots (v3_flashcard_id)");
        db.execSQL("CREATE INDEX index_hotspot_attachment_id ON hotspots (attachment_id)");
    }

    private void createLearningModulesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE learning_modules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT,"
                + " featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER,"
                + " completion_time INTEGER,"
                + " UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_learning_modules_id ON learning_modules (id)");
    }

    private void createLibraryTaggingsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library_taggings (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER, sort_order INTEGER,"
                + " parent_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_library_taggings_id ON library_taggings (id)");
    }

    private void createModuleSectionsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE module_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER," +
                " updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_module_sections_id ON module_sections (id)");
    }

    /**
     * Must run after createNavigationGroupsTable, since CREATE INDEX fails on a missing table.
     */
    private void createNavigationGroupsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_group_id ON navigation_groups (id)");
    }

    private void createNavigationGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY,name TEXT,created_at INTEGER," +
                "updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Must run after createNavigationIconsTable.
     */
    private void createNavigationIconsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_icon_id ON navigation_icons (id)");
    }

    private void createNavigationIconsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY,filename TEXT,url TEXT," +
                "created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Must run after one of the navigation_items table builders. Both V1 and V2 create the table
     * name this index targets.
     */
    private void createNavigationItemsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_item_id ON navigation_items (id)");
    }

    private void createNavigationItemsTableV1(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,navigation_icon_id INTEGER," +
                "resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER," +
                "sort_order INTEGER,created_at INTEGER,updated_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * V2 adds active_name, active_navigation_icon_id and theme_color_key. It cannot run in a
     * database that already has the V1 table.
     */
    private void createNavigationItemsTableV2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,active_name TEXT,navigation_icon_id INTEGER," +
                "active_navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER," +
                "sort_order INTEGER,created_at INTEGER,updated_at INTEGER,theme_color_key TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNotesTableWithIndex(SQLiteDatabase db) {
        // One note per notable/context pair per user. Saving again replaces the note, and a NULL
        // user_id never matches another row.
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
        // UNIQUE (user_id) keeps a single row per user, and each new calculation replaces the
        // previous one. segments is stored as TEXT.
        db.execSQL("CREATE TABLE possibility_of_passing (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "calculated_at INTEGER, confidence INTEGER, next_adjustment INTEGER, possibility_of_passing INTEGER," +
                " questions_answered INTEGER, questions_considered INTEGER, total_adjustments INTEGER," +
                " segments TEXT, synced INTEGER DEFAULT 0, mobile_created_at INTEGER," +
                "user_id INTEGER, UNIQUE (user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_possibility_of_passing_state_user_id ON possibility_of_passing (user_id)");
    }

    private void createProductAssociationsTableWithIndex(SQLiteDatabase db) {
        // asset_id and asset_type together identify the linked item. The two index names at the
        // end are plain column names, and index names share one namespace with tables across the
        // schema.
        db.execSQL("CREATE TABLE product_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER,"
                + " asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER,"
                + " updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_product_association_id ON product_associations (id)");
        db.execSQL("CREATE INDEX index_product_association_category_id ON product_associations (category_id)");
        db.execSQL("CREATE INDEX asset_type ON product_associations (asset_type)");
        db.execSQL("CREATE INDEX asset_id ON product_associations (asset_id)");
    }

    private void createPurchaseOrderTableAndIndex(SQLiteDatabase db) {
        // background_color_alpha is REAL while the red, green and blue channels are INTEGER.
        // Re-syncing an existing id replaces the entire row.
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
        // Supports lookup of an order by its store product id.
        db.execSQL("CREATE INDEX index_purchase_order_google_product_id ON purchase_orders (google_product_id)");
    }

    /**
     * Must run after createPurchaseOrderTypesTable.
     */
    private void createPurchaseOrderTypesIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_purchase_order_type_id ON purchase_order_types (id)");
        db.execSQL("CREATE INDEX index_purchase_order_type_name ON purchase_order_types (name)");
    }

    private void createPurchaseOrderTypesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createPurchaseOrdersAppDashboardsTableWithIndex(SQLiteDatabase db) {
        // The NOT NULL REFERENCES columns reject rows with a missing id. The pair
        // (purchase_order_id, app_dashboard_id) is stored once; a duplicate replaces the existing
        // link.
        db.execSQL("CREATE TABLE purchase_orders_app_dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "app_dashboard_id INTEGER NOT NULL REFERENCES app_dashboards(id)," +
                "UNIQUE (purchase_order_id,app_dashboard_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_purchase_order_id ON purchase_orders_app_dashboards (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_app_dashboard_id ON purchase_orders_app_dashboards (app_dashboard_id)");
    }

    private void createPurchaseOrdersAppDashboardsTableWithIndexV100(SQLiteDatabase db) {
        // Same table and index names as the constrained variant, but with no NOT NULL or UNIQUE.
        // Duplicate or NULL links are kept as separate rows.
        db.execSQL("CREATE TABLE purchase_orders_app_dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,app_dashboard_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_purchase_order_id ON purchase_orders_app_dashboards (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_app_dashboard_id ON purchase_orders_app_dashboards (app_dashboard_id)");
    }

    private void createPurchaseOrdersAttachmentsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "attachment_id INTEGER NOT NULL REFERENCES attachments(id)," +
                "UNIQUE (purchase_order_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    private void createPurchaseOrdersAttachmentsTableWithIndexV100(SQLiteDatabase db) {
        // Unconstrained layout: the same attachment can be linked to an order any number of times.
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,attachment_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    private void createPurchaseOrdersCategoriesTableAndIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "category_id INTEGER NOT NULL REFERENCES categories(id)," +
                "UNIQUE (purchase_order_id,category_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    private void createPurchaseOrdersCategoriesTableAndIndexV100(SQLiteDatabase db) {
        // Unconstrained layout: duplicate or NULL order/category pairs are accepted.
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER,category_id INTEGER)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    private void createPurchaseOrdersFeaturesTableWithIndexAndTrigger(SQLiteDatabase db) {
        // Each feature string appears at most once per order, and NOT NULL rejects a missing
        // feature.
        db.execSQL("CREATE TABLE purchase_orders_features (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "feature TEXT NOT NULL ," +
                "UNIQUE (purchase_order_id,feature) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_purchase_order_id ON purchase_orders_features (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_feature ON purchase_orders_features (feature)");
        // The trigger sits on purchase_orders, not on the features table, so deleting an order
        // removes its features. It must come after both tables exist.
        db.execSQL("CREATE TRIGGER purchase_orders_features_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_features WHERE purchase_orders_features.purchase_order_id=old.id; END;");
    }

    private void createPurchaseOrdersLearningModulesTableWithIndex(SQLiteDatabase db) {
        // Each module is linked once per order. A duplicate link replaces the existing row and
        // gets a new _id.
        db.execSQL("CREATE TABLE purchase_orders_learning_modules (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id)," +
                "learning_module_id INTEGER NOT NULL REFERENCES learning_modules(id)," +
                "UNIQUE (purchase_order_id,learning_module_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");
    }

}
