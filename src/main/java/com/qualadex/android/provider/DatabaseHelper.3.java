package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;

public class DatabaseHelper extends SQLiteOpenHelper {

    /** The context. */
    private final Context mContext;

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
        // This table, like the other V100 variants, carries no UNIQUE constraint, so inserting the
        // same purchase_order_id and learning_module_id pair twice leaves two rows; these indexes
        // only speed lookups and do not stop duplicates.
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
        // The UNIQUE (purchase_order_id,navigation_item_id) ON CONFLICT REPLACE constraint means a
        // repeated pair deletes the old row and inserts a new one with a fresh _id, so _id values
        // of this table are not stable across re-inserts.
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
        // Same table name and index names as the constrained variant, so only one of the two
        // creators can run against a given database; running both fails because the table already
        // exists.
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
        // The composite index lists starts_at first, so it helps queries that filter on starts_at
        // or on starts_at with expires_at; a filter on expires_at or trial_mode alone cannot use
        // it.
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
        // Differs from the version 15 table only in keying receipts by user_id instead of
        // account_name, which also changes the UNIQUE key, so a receipt for the same order and
        // platform receipt is kept once per user.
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
        // The auto_renew and unrealized columns default to 0, so rows inserted without them read
        // as not auto-renewing and not unrealized.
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
        // The id index repeats what the INTEGER PRIMARY KEY already provides; the date index
        // serves lookups by date string.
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
        // questionnaire_state has no UNIQUE constraint, so every response insert adds a row,
        // including repeated answers to the same question by the same user.
        db.execSQL("CREATE INDEX index_questionnaire_state_hlt_user_id ON questionnaire_state (hlt_user_id)");
        // questionnaire_id is TEXT while question_id is INTEGER, so comparisons against
        // questionnaire_id must use string values.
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
        // UNIQUE (date, user_id) ON CONFLICT REPLACE keeps a single count row per user per day;
        // writing a new count replaces the old row instead of adding to it.
        db.execSQL("CREATE INDEX index_questions_answered_count_states_user_id ON questions_answered_count_states (user_id)");
        // Matches the column order of the UNIQUE key so lookups by date, or by date and user, can
        // use it.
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
        // IF NOT EXISTS on the table and every index lets this method run again on a database that
        // already has rating_states without failing.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_rating_states_user_id ON rating_states (user_id)");
        // Mirrors the UNIQUE key, under which a repeated rating by the same user for the same
        // rateable and rating type replaces the earlier one.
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
        // tag_id references tags(id), but SQLite checks that reference only when foreign keys are
        // switched on for the connection.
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
        // completed_at defaults to an empty string, not NULL, so an uncompleted item takes part in
        // the UNIQUE key as '' and two uncompleted rows with the same item, expiry and user
        // replace each other.
        db.execSQL("CREATE INDEX index_todo_list_item_states_user_id ON todo_list_item_states (user_id)");
        // Supports queries that filter by expires_at, or by expires_at and completed_at, in that
        // column order.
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
        db.execSQL("CREATE INDEX index_todo_list_items_todo_list_id_initial_experience_enabled ON todo_list_items (todo_list_id,initial_experience,enabled)");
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
        // type is indexed so lists can be picked by type without a table scan.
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
        // UNIQUE (topic_id,user_id) ON CONFLICT REPLACE keeps one state per topic per user; the
        // deleted flag marks removal instead of dropping the row.
        db.execSQL("CREATE INDEX index_topic_states_user_id ON topic_states (user_id)");
        // Mirrors the UNIQUE key column order.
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
        // parent_id is indexed for walking the topic tree from a parent to its children.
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
        // classification_id is indexed so the configuration rows for one classification can be
        // found directly.
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_classification_id ON user_profile_configuration (classification_id)");
        // user_profile_column_name is indexed for lookups by column name.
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
        // Both ends are indexed so the association can be read from either the quiz side or the
        // product side; the delete trigger on user_quizzes removes rows here by user_quiz_quiz_id.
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
        // Unlike most tables, the UNIQUE (quiz_id,user_id) key uses ON CONFLICT IGNORE, so a
        // second insert for the same quiz and user is silently dropped and the first row is kept.
        db.execSQL("CREATE INDEX index_user_quizzes_quiz_id ON user_quizzes (quiz_id)");
        // Supports listing a user's quizzes filtered by the deleted flag.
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
        // UNIQUE (user_id) ON CONFLICT REPLACE keeps exactly one state row per user.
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

    /** Deletes the database. */
    public static void deleteDatabase(Context context) {
        // Logs entry into the method before the deletion so the following result line can be
        // matched to it.
        Debug.v();
        // Deletes the file named "data.db" together with its journal files through
        // Context.deleteDatabase; the result is false when there was nothing to delete, which is
        // logged but otherwise ignored.
        boolean result = context.deleteDatabase("data.db");
        // A false result is not treated as an error; callers get no indication of it beyond this
        // log line.
        Debug.v("deleted: %b", result);
    }

    /**
     * Queues a sync of the given asset by resetting its entry in the sync history.
     * @param db SQLiteDatabase
     * @param asset the asset for which we request sync to be done
     * @param isPriority indicates if the sync is a priority one
     */
    private void requestModelSync(SQLiteDatabase db, Class<? extends BaseAsset> asset, boolean isPriority) {
        // Holds the extra column list that is appended after "asset_uri,updated_at"; it begins
        // with a comma so the concatenation stays valid SQL.
        String columns = "";
        String values = "";
        // Both strings start empty so the non-priority statement has exactly two columns and two
        // values. The priority branch adds one column and one value together; they must stay
        // paired or the INSERT fails with a column/value count mismatch.
        if (isPriority) {
            // notify any listeners that this is a priority/upgrading asset
            sendUpgradingAssetBroadcast();

            // The leading comma joins this column onto the fixed column list; the matching value
            // ", 1" below marks the row as priority.
            columns = ",priority";
            values = ", 1";
        }
        // Writes a row whose asset_uri is the asset's simple class name and whose updated_at is 0,
        // so the next sync treats the asset as never fetched. Because asset_uri is UNIQUE with ON
        // CONFLICT REPLACE, an existing row for the same class is deleted and replaced, not
        // duplicated. When isPriority is false the priority column is left out of the insert, so
        // the replacement row takes the column default of 0; a non-priority request therefore
        // clears an earlier priority flag for that asset. The class name is spliced into the SQL
        // text unquoted, so it must never contain a single quote.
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
        // The action string matches the preference key written just above, so receivers can react
        // to the broadcast and later code can read the same flag after the broadcast has been
        // missed. LocalBroadcastManager delivers only inside this app's process.
        Intent intent = new Intent("SYNC_PRIORITY_ASSETS");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
