package com.qualadex.android.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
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
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.sync.SyncUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Runs the table, column, index and trigger steps for each old version in sequence;
    // every case falls through to the next one, then a content sync is requested.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

        // Every case falls through on purpose; a break anywhere above case 116 would leave later
        // schema steps unrun for every older install. Steps run in ascending version order, so
        // each step can rely on tables and columns that earlier cases created. Example: upgrading
        // from 113 runs cases 113, 114, 115 and 116, in that order.
        switch (oldVersion) {
            case 1:
                addColumnIfNotExists(db, "user", "trial_mode", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_starts_at", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_expires_at", "INTEGER");
                addColumnIfNotExists(db, "app", "default_trial_duration", "INTEGER");

            case 2:
            case 3:
            case 4:
                // Add v2_answer_id to answers
                addColumnIfNotExists(db, "answers", "v2_answer_id", "INTEGER");

            case 5:
                // Add last_forced_mobile_data_reset_at to app and url_content to mathml_images
                addColumnIfNotExists(db, "app", "last_forced_mobile_data_reset_at", "INTEGER");
                addColumnIfNotExists(db, "mathml_images", "url_content", "TEXT");

            case 6:
                // Add question_type and blank_text_columns to flashcards, raw_answer_data to flashcard_states
                addColumnIfNotExists(db, "flashcards", "question_type", "TEXT");
                addColumnIfNotExists(db, "flashcards", "blank_text_columns", "INTEGER");
                // Clear the flashcards sync history so that flashcards are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                addColumnIfNotExists(db, "flashcard_states", "raw_answer_data", "TEXT");

            case 7:
                // The trigger is created here without a prior drop. Cases 21, 32 and 64 drop it by
                // name before re-creating it, so those later steps must stay ordered after this
                // one.
                createFlashcardDeleteTrigger(db);
                // Clear the flashcards sync history so that flashcards are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");

            case 8:
                // Add first_name and last_name to user
                addColumnIfNotExists(db, "user", "first_name", "TEXT");
                addColumnIfNotExists(db, "user", "last_name", "TEXT");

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

            case 12:
                // Re-create the purchase order and receipt tables and add purchase_order_types
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_categories'");
                // Re-creating this table in case 14 means an upgrade from 12 or lower builds
                // purchase_receipts twice. The second build replaces the first with the same
                // table, so the rows are empty either way.
                db.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseOrderTableAndIndex(db);
                createPurchaseOrdersCategoriesTableAndIndex(db);
                // The purchase_receipts columns added in case 9 are dropped with the table here.
                // The table built here is the one later steps extend, such as auto_renew in case
                // 54 and unrealized in case 97.
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);
                createPurchaseOrderTypesTable(db);
                createPurchaseOrderTypesIndex(db);

                // Clear the purchase orders sync history so that purchase orders are fetched again
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");

            case 13:
                // DEFAULT 1 gives every existing category row published = 1 until the categories
                // sync, cleared just below, overwrites it.
                addColumnIfNotExists(db, "categories", "published", "INTEGER DEFAULT 1");
                // Clear the sync history of answers, flashcards and categories
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");

            case 14:
                db.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);

                createNavigationIconsTable(db);
                createNavigationIconsIndex(db);
                createNavigationItemsTableV1(db);
                createNavigationItemsIndex(db);
                createNavigationGroupsTable(db);
                createNavigationGroupsIndex(db);
                createPurchaseOrdersNavigationItemsTableAndIndex(db);
                // Dropping sync_history wipes every sync marker, including the per-asset deletes
                // earlier cases ran for flashcards, answers and categories. Requests made before
                // this point in the same upgrade are lost, so model syncs are queued only after
                // the table is re-created.
                db.execSQL("DROP TABLE IF EXISTS 'sync_history'");
                createSyncHistoryTable(db);
                createSyncHistoryIndex(db);
                // These requests must follow createSyncHistoryTable. Requests placed before it
                // would be discarded by the drop above.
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
                // event_history is dropped with no replacement, so its rows are lost on upgrade
                // from 17 or lower.
                db.execSQL("DROP TABLE IF EXISTS 'event_history'");
                requestModelSync(db, ProductVarTypeAsset.class, true);
                requestModelSync(db, ProductVarAsset.class, true);

            case 18:
                // Re-create purchase_orders and force a sync of all purchase orders
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                // Dropping purchase_orders loses the local rows. The forced PurchaseOrderAsset
                // sync below is what fills the table again.
                createPurchaseOrderTableAndIndex(db);

                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 19:
            case 20:
                // Drop the opened table
                db.execSQL("DROP TABLE IF EXISTS 'opened'");

            case 21:
                /**
                 * - Added attachments table and its join tables for purchase orders and flashcards.
                 * - Drop existing trigger and re-add trigger on flashcards
                 */
                createAttachmentsTableWithIndex(db);
                createPurchaseOrdersAttachmentsTableWithIndex(db);
                createFlashcardsAttachmentsTableWithIndex(db);
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(db);

            case 22:
                /**
                 * - Added column raw_rationale to answers
                 * - Sync of answers
                 */
                addColumnIfNotExists(db, "answers", "raw_rationale", "TEXT");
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
                // This single step covers the per-user schema change for version 34. Later cases
                // may assume its output, so it has to stay ahead of them.
                updateTablesForUniqueUserIdDBVersion34(db);

            case 34:
            case 35:
                createThemeTableWithIndex(db);

                // The column references themes(id), so it must be added after
                // createThemeTableWithIndex above.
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
                db.execSQL("DROP TABLE IF EXISTS 'answer_statuses'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_states'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcard_states'");

                // The states table and the answers join table are created before the delete
                // trigger, because the trigger refers to both.
                createFlashcardStatesTableWithIndexDBVersion38(db);
                createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
                createFlashcardStateDeleteTriggerDBVersion38(db);

            case 38:
                /**
                 * Create the flashcards fts table for full text searches
                 */
                createFtsTableFlashcards(db);

            case 39:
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
                // The categories full text table is created after the image columns above, so it
                // sees the current categories schema.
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
                // This builder also installs a trigger, so a later case that drops purchase order
                // triggers has to account for it.
                createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
                requestModelSync(db, PurchaseOrderAsset.class, false);

            case 50:
                createHighlightsTableWithIndex(db);

            case 51:
                createTopicsTableWithIndex(db);
                requestModelSync(db, TopicAsset.class, false);

            case 52:
                createFtsTableTopics(db);

            case 53:
                createTopicStatesTableWithIndex(db);

            case 54:
                // DEFAULT 0 marks existing receipts as not auto-renewing until they are written
                // again.
                addColumnIfNotExists(db, "purchase_receipts", "auto_renew", "INTEGER DEFAULT 0");

            case 55:
            case 56:
            case 57:
                createQuestionsAnsweredCountStatesTableWithIndex(db);

            case 58:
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
                addColumnIfNotExists(db, "asset_associations", "sort_order", "INTEGER");
                requestModelSync(db, AssetAssociation.class, false);

            case 64:
                // Drop and recreate the flashcard_delete trigger, then drop flashcards_categories
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                // The V65 trigger replaces the one from createFlashcardDeleteTrigger.
                // flashcards_categories is dropped after the trigger is replaced, so no remaining
                // trigger still refers to it.
                createFlashcardDeleteTriggerV65(db);
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_categories'");

            case 65:
            case 66:
                addColumnIfNotExists(db, "user", "expected_graduation_date", "INTEGER");

            case 67:
                addColumnIfNotExists(db, "user", "classification", "TEXT");
                addColumnIfNotExists(db, "purchase_orders", "user_classification", "TEXT");
                addColumnIfNotExists(db, "answers", "navigation_item_id", "INTEGER");
                // The dashboards and widgets tables come before the join table that links them.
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
                createLearningModulesTableWithIndex(db);
                createModuleSectionsTableWithIndex(db);
                createAssetAssociationStatesTableWithIndex(db);
                createPurchaseOrdersLearningModulesTableWithIndex(db);

                requestModelSync(db, LearningModuleAsset.class, true);
                requestModelSync(db, ModuleSectionAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);

            case 74:
                addColumnIfNotExists(db, "classifications", "preferred_purchase_order_id", "INTEGER");
                requestModelSync(db, ClassificationAsset.class, true);

            case 75:
                // This column goes on the user table. Case 5 added a column with the same name to
                // app, and the two are separate columns.
                addColumnIfNotExists(db, "user", "last_forced_mobile_data_reset_at", "INTEGER");

            case 76:
                addColumnIfNotExists(db, "flashcard_states", "last_reset_at", "INTEGER");

            case 77:
                addColumnIfNotExists(db, "user", "phone", "TEXT");

            case 78:
                // The trigger is added only after app_dashboards and its join table exist, from
                // cases 67 and 70.
                createAppDashboardsDeleteTrigger(db);

            case 79:
                addColumnIfNotExists(db, "dashboard_widgets", "icon_attachment_id", "INTEGER");
                requestModelSync(db, DashboardWidgetAsset.class, false);

            case 80:
                // The decks and cards tables are created before the dashboard widgets decks join
                // table, which relates widgets to decks.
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
                // The tags table is created before the two tagging tables that point to it.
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
                // The defaults give existing rows 0 in the two new flag columns, without waiting
                // for a sync.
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
                // The index can only be built after attachment_id exists, so it follows the column
                // step. IF NOT EXISTS lets the statement run again without failing.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_hotspot_attachment_id ON hotspots (attachment_id)");
                requestModelSync(db, HotspotAsset.class, true);

            case 99:
                // Refactor all purchase order array join model tables
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_delete'");
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_learning_modules_delete'");
                db.execSQL("DROP TRIGGER IF EXISTS 'purchase_orders_app_dashboards_delete'");

                // purchase_orders_categories and purchase_orders_navigation_items were created in
                // cases 12 and 14. Those versions are replaced here for every install at version
                // 99 or lower.
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_app_dashboards'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_attachments'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_categories'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_learning_modules'");
                db.execSQL("DROP TABLE IF EXISTS 'purchase_orders_navigation_items'");

                // The V100 builders are called only after all five old tables are gone, so an
                // older table with the same name never stays in place.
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
                // DEFAULT 0 applies to existing purchase orders until the sync below refreshes
                // them.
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

            case 115:
                // Upload legacy user quizzes before their tables are dropped
                uploadLegacyUserQuizzes(db);
                // Drop existing user_quizzes, user_quizzes_flashcards, and the delete trigger
                db.execSQL("DROP TRIGGER IF EXISTS user_quizzes_delete");
                db.execSQL("DROP TABLE IF EXISTS 'user_quizzes_flashcards'");
                db.execSQL("DROP TABLE IF EXISTS user_quizzes");
                // Re-create user_quizzes, user_quizzes_product_associations, and the delete trigger
                createUserQuizzesTableWithIndex(db);
                createUserQuizzesProductAssociationsTableWithIndex(db);
                createUserQuizDeleteTrigger(db);
                // Add default_custom_quiz_image_attachment_id to app table
                addColumnIfNotExists(db, "app", "default_custom_quiz_image_attachment_id", "INTEGER");
                // Add categories.image_attachment_id column
                addColumnIfNotExists(db, "categories", "image_attachment_id", "INTEGER");

            case 116:
                // The rating states table was already created in case 84. The IfNotExists builder
                // lets this step run on installs that already have the table, and also on installs
                // that lack it.
                createRatingStatesTableWithIndexIfNotExists(db);
                // This is the last upgrade step. A newer schema version needs its own case placed
                // before this break, and the step currently here needs to fall through into it.
                break;

            // Any oldVersion with no case label runs no schema step. Content sync is still
            // requested below.
            default:
                break;
        }

        // The content sync runs once after all the schema steps, whatever oldVersion was. The
        // model syncs queued above are picked up from the sync state, not run one by one here.
        SyncUtils.syncContent();
    }

}
