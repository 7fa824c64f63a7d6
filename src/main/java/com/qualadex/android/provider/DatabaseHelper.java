package com.qualadex.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import com.qualadex.android.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app database, seeding it from the app assets when no copy exists yet,
 * and creates its tables, indexes and triggers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  public static final String DB_NAME = "data.db";
  private static final int DB_VERSION = 117;

  private final Context mContext;

  public static final String ASSETS_DATABASES = "databases";

  /**
   * Runs the asset copy before SQLiteOpenHelper opens anything, so the seeded file is what
   * onCreate/onUpgrade later see. A seeded file whose stored version is below DB_VERSION goes
   * through onUpgrade rather than onCreate.
   */
  public DatabaseHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    Debug.v();
    mContext = context;

    // Copy default preloaded sqlite file, if needed.
    String dbPath = mContext.getDatabasePath(DB_NAME).getPath();
    // Only the file's existence is checked; an existing file is never replaced, even if it is
    // empty or was left half-written by a failed copy.
    File dbFile = new File(dbPath);
    if (!dbFile.exists()) {
      Debug.v("Setting up database from seeded file.");
      try {
        // The databases directory may not exist yet on a fresh install; mkdirs returns false when
        // it already exists, which is ignored.
        dbFile.getParentFile().mkdirs();
        dbFile.createNewFile();
        // The asset path is "databases/data.db", built from ASSETS_DATABASES and DB_NAME, so
        // renaming either constant needs a matching asset.
        InputStream inputStream = mContext.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);
        OutputStream outputStream = new FileOutputStream(dbFile);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; the loop also stops on a 0-byte read. Each write
        // copies only the bytes actually read, so a short final chunk (say 300 of 1024) is not
        // padded.
        while ((length = inputStream.read(buffer)) > 0) {
          outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
        Debug.v("Database has been copied from assets.");
      }
      catch (Exception e) {
        Debug.e("Database copy error: " + e);
      }
    }
  }

  /**
   * Makes an ALTER TABLE ADD COLUMN repeatable, which plain SQLite would reject with a
   * duplicate-column error on a second run. The table, column and type are concatenated into SQL
   * unquoted, so they must be plain identifiers and a valid type clause.
   */
  private void addColumnIfNotExists(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column, @NonNull String type) {
    // LIMIT 0 returns no rows but still reports the column names, so only the schema is read. This
    // throws if the table does not exist.
    Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
    if (cursor != null) {
      int columnIndex = cursor.getColumnIndex(column);
      cursor.close();
      // getColumnIndex returns -1 when the name is absent, so an existing column is left untouched
      // and its type is not changed.
      if (columnIndex == -1) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
      }
    }
  }

  /**
   * The `UNIQUE (id) ON CONFLICT REPLACE` clause makes inserting an existing id replace the old
   * row instead of failing. Most tables below use the same pattern.
   */
  private void createAnnotationsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE annotations (id INTEGER PRIMARY KEY AUTOINCREMENT,body TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_annotation_id ON annotations (id)");
  }

  private void createAnswerStatesTableWithIndex(SQLiteDatabase db) {
    // A repeated (flashcard_state_id, answer_id, user_id) replaces the earlier row, so there is at
    // most one state per answer per user for a flashcard state. SQLite treats NULL user_id values
    // as distinct, so rows with a NULL user_id never conflict with each other.
    String query = "CREATE TABLE answer_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcard_states(_id),answer_id INTEGER NOT NULL REFERENCES answers(id),mobile_created_at INTEGER, user_id INTEGER, UNIQUE (flashcard_state_id, answer_id, user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_answer_state__id_user_id ON answer_states (_id, user_id)");
    db.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON answer_states (flashcard_state_id)");
  }

  private void createAnswersTableWithIndex(SQLiteDatabase db) {
    // id has no AUTOINCREMENT, so an inserted row takes its id from the supplied value, and the
    // unique clause makes re-inserting an id overwrite the row.
    String query = "CREATE TABLE answers (id INTEGER PRIMARY KEY,flashcard_id INTEGER,v2_answer_id INTEGER,text TEXT,raw_content TEXT,correct INTEGER,sort_order INTEGER,raw_rationale TEXT,correct_order INTEGER,navigation_item_id INTEGER,matrix_grid_correct TEXT,drop_down_identifier TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_answer_id ON answers (id)");
    db.execSQL("CREATE INDEX index_answer_flashcard_id ON answers (flashcard_id)");
  }

  private void createAppDashboardsDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
    // This table has no unique constraint, so repeated inserts add duplicate link rows. Clearing
    // old links relies on the app_dashboards delete trigger.
    String query = "CREATE TABLE app_dashboards_dashboard_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_app_dashboard_id ON app_dashboards_dashboard_widgets (app_dashboard_id)");
    db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_dashboard_widget_id ON app_dashboards_dashboard_widgets (dashboard_widget_id)");
    db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_sort_order ON app_dashboards_dashboard_widgets (sort_order)");
  }

  private void createAppDashboardsDeleteTrigger(SQLiteDatabase db) {
    // A trigger can only be created once its table exists, so this must run after
    // createAppDashboardsTableWithIndex. A delete that happens through ON CONFLICT REPLACE fires
    // this trigger only when recursive triggers are enabled.
    String query = "CREATE TRIGGER app_dashboards_delete AFTER DELETE ON app_dashboards BEGIN DELETE FROM app_dashboards_dashboard_widgets WHERE app_dashboards_dashboard_widgets.app_dashboard_id=old.id; END;";
    db.execSQL(query);
  }

  private void createAppDashboardsTableWithIndex(SQLiteDatabase db) {
    // hidden_show_on_purchase defaults to 0 when an insert omits it.
    String query = "CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, user_classification TEXT, hidden_show_on_purchase INTEGER DEFAULT 0, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_app_dashboard_id ON app_dashboards (id)");
    db.execSQL("CREATE INDEX index_app_dashboard_platform_user_classification ON app_dashboards (platform, user_classification)");
  }

  private void createAssetAssociationStatesTableWithIndex(SQLiteDatabase db) {
    // One state per (asset_association_id, user_id); writing again replaces the row and resets
    // synced to 0 unless the insert sets it.
    String query = "CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_association_id INTEGER NOT NULL, state TEXT NOT NULL, timestamp INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (asset_association_id,user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_asset_association_states__id ON asset_association_states (_id)");
    db.execSQL("CREATE INDEX index_asset_association_states_user_id ON asset_association_states (user_id)");
    db.execSQL("CREATE INDEX index_asset_association_states_asset_association_id_user_id ON asset_association_states (asset_association_id, user_id)");
  }

  private void createAssetAssociationsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE asset_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, display_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_asset_association_id ON asset_associations (id)");
    db.execSQL("CREATE INDEX index_asset_association_asset_a_id ON asset_associations (asset_a_id)");
    db.execSQL("CREATE INDEX index_asset_association_asset_a_type ON asset_associations (asset_a_type)");
    db.execSQL("CREATE INDEX index_asset_association_asset_b_id ON asset_associations (asset_b_id)");
    db.execSQL("CREATE INDEX index_asset_association_asset_b_type ON asset_associations (asset_b_type)");
  }

  private void createAttachmentStatesTableWithIndex(SQLiteDatabase db) {
    // Same one-row-per-user rule as the other *_states tables. The unique pair is (attachment_id,
    // user_id), and synced defaults to 0.
    String query = "CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id INTEGER NOT NULL, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (attachment_id,user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_attachment_states__id ON attachment_states (_id)");
    db.execSQL("CREATE INDEX index_attachment_states_user_id ON attachment_states (user_id)");
    db.execSQL("CREATE INDEX index_attachment_states_attachment_id_user_id ON attachment_states (attachment_id, user_id)");
  }

  private void createAttachmentsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE attachments (id INTEGER PRIMARY KEY,name TEXT,content_file_name TEXT,content_content_type TEXT,content_file_size INTEGER,content_updated_at TEXT,content_meta TEXT,created_at INTEGER,updated_at INTEGER,url TEXT,small_content_url TEXT,large_content_url TEXT,small_preserved_ratio_url TEXT,large_custom_preview_url TEXT,content_source_id INTEGER,display_attachment_id INTEGER,display_title TEXT,display_description TEXT,difficulty_lower_bound INTEGER,difficulty_upper_bound INTEGER,UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_attachments_id ON attachments (id)");
  }

  private void createBookmarksTableWithIndex(SQLiteDatabase db) {
    // A bookmark is unique across all five of bookmarkable id and type, context id and type, and
    // user. Removal can be recorded through the deleted column, which defaults to 0.
    String query = "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,bookmarkable_id INTEGER NOT NULL, bookmarkable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (bookmarkable_id,bookmarkable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_bookmarks__id ON bookmarks (_id)");
    db.execSQL("CREATE INDEX index_bookmarks_user_id ON bookmarks (user_id)");
    db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_id_user_id ON bookmarks (bookmarkable_id, user_id)");
    db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_type_user_id ON bookmarks (bookmarkable_type, user_id)");
    db.execSQL("CREATE INDEX index_bookmarks_context_id_user_id ON bookmarks (context_id, user_id)");
    db.execSQL("CREATE INDEX index_bookmarks_context_type_user_id ON bookmarks (context_type, user_id)");
  }

  private void createCardsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_card_id ON cards (id)");
    db.execSQL("CREATE INDEX index_card_deck_id ON cards (deck_id)");
  }

  private void createCatalogPageMarqueesTableWithIndex(SQLiteDatabase db) {
    // REFERENCES clauses are checked only while foreign_keys is enabled on the connection, so an
    // insert does not depend on catalog_pages being filled first.
    String query = "CREATE TABLE catalog_page_marquees (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_id INTEGER, description TEXT, image_id INTEGER, catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, title TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_page_marquees_id ON catalog_page_marquees (id)");
    db.execSQL("CREATE INDEX index_catalog_page_marquees_catalog_page_id ON catalog_page_marquees (catalog_page_id)");
  }

  private void createCatalogPageReviewsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE catalog_page_reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, review_date TEXT, title TEXT, review_text TEXT, by_line TEXT, catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_page_reviews_id ON catalog_page_reviews (id)");
    db.execSQL("CREATE INDEX index_catalog_page_reviews_catalog_page_id ON catalog_page_reviews (catalog_page_id)");
  }

  private void createCatalogPagesCatalogSectionsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE catalog_pages_catalog_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_section_id INTEGER REFERENCES catalog_sections(id), catalog_page_id INTEGER REFERENCES catalog_pages(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_id ON catalog_pages_catalog_sections (id)");
    db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_catalog_section_id ON catalog_pages_catalog_sections (catalog_section_id)");
    db.execSQL("CREATE INDEX index_catalog_pages_catalog_sections_catalog_page_id ON catalog_pages_catalog_sections (catalog_page_id)");
  }

  private void createCatalogPagesTableWithIndex(SQLiteDatabase db) {
    // purchase_enabled defaults to 0 when an insert omits it.
    String query = "CREATE TABLE catalog_pages (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_id INTEGER, purchase_order_id INTEGER, title TEXT, description TEXT, short_description TEXT, rating REAL, purchase_enabled INTEGER DEFAULT 0, questionnaire_id INTEGER, hero_image_id INTEGER, add_icon_id INTEGER, add_title TEXT, add_description TEXT, add_affirmative_button_text TEXT, add_negative_button_text TEXT, remove_icon_id INTEGER, remove_title TEXT, remove_description TEXT, remove_affirmative_button_text TEXT, remove_negative_button_text TEXT, visibility INTEGER, enable_button_prefix TEXT, enable_button_text TEXT, disable_button_text TEXT, rate_limit_title TEXT, rate_limit_subtitle TEXT, rate_limit_affirmative_button_text TEXT, rate_limit_negative_button_text TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_pages_id ON catalog_pages (id)");
  }

  private void createCatalogRecommendedPagesTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE catalog_recommended_pages (id INTEGER PRIMARY KEY AUTOINCREMENT, classification_id INTEGER REFERENCES classifications(id), catalog_page_id INTEGER REFERENCES catalog_pages(id), catalog_id INTEGER REFERENCES catalogs(id), sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_recommended_pages_id ON catalog_recommended_pages (id)");
    db.execSQL("CREATE INDEX index_catalog_recommended_pages_catalog_page_id ON catalog_recommended_pages (catalog_page_id)");
    db.execSQL("CREATE INDEX index_catalog_recommended_pages_catalog_id ON catalog_recommended_pages (catalog_id)");
  }

  private void createCatalogSectionsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE catalog_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id INTEGER REFERENCES catalogs(id), sort_order INTEGER, title TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalog_sections_id ON catalog_sections (id)");
    db.execSQL("CREATE INDEX index_catalog_sections_catalog_id ON catalog_sections (catalog_id)");
  }

  private void createCatalogsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE catalogs (id INTEGER PRIMARY KEY AUTOINCREMENT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_catalogs_id ON catalogs (id)");
  }

  private void createCategoryStatesTableWithIndex(SQLiteDatabase db) {
    // Only category_id and user_id form the unique pair, so a new category_status_id for the same
    // category and user replaces the earlier row.
    String query = "CREATE TABLE category_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_status_id INTEGER NOT NULL REFERENCES category_statuses(id),category_id INTEGER NOT NULL REFERENCES categories(id),number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (category_id,user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_category_state__id ON category_states (_id)");
    db.execSQL("CREATE INDEX index_category_state_user_id ON category_states (user_id)");
    db.execSQL("CREATE INDEX index_category_state_category_id_user_id ON category_states (category_id, user_id)");
  }

  private void createChecklistItemsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE checklist_items (id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER, display_name TEXT, action TEXT, value INTEGER, navigation_item_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_checklist_items_id ON checklist_items (id)");
    db.execSQL("CREATE INDEX index_checklist_items_checklist_id ON checklist_items (checklist_id)");
  }

  private void createChecklistStatesTableWithIndex(SQLiteDatabase db) {
    // completed_checklist_item_ids is stored as a single TEXT value, and completed defaults to 0.
    String query = "CREATE TABLE checklist_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER NOT NULL, completed_checklist_item_ids TEXT, completed INTEGER DEFAULT 0, created_at INTEGER, updated_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (checklist_id,user_id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_checklist_states__id ON checklist_states (_id)");
    db.execSQL("CREATE INDEX index_checklist_states_user_id ON checklist_states (user_id)");
    db.execSQL("CREATE INDEX index_checklist_states_checklist_id_user_id ON checklist_states (checklist_id, user_id)");
  }

  private void createChecklistsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE checklists (id INTEGER PRIMARY KEY AUTOINCREMENT, context TEXT, display_name TEXT, classification_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_checklists_id ON checklists (id)");
    db.execSQL("CREATE INDEX index_checklists_classification_id ON checklists (classification_id)");
    db.execSQL("CREATE INDEX index_checklists_context_classification_id ON checklists (context, classification_id)");
  }

  private void createClassificationTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE classifications (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_classification_entry_id ON classifications (id)");
    db.execSQL("CREATE INDEX index_classification_entry_name ON classifications (name)");
  }

  private void createContentSourcesTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE content_sources (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description_html TEXT, featured_attachment_id INTEGER, preview_attachment_id INTEGER, visibility INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_content_sources_id ON content_sources (id)");
    db.execSQL("CREATE INDEX index_content_sources_visibility ON content_sources (visibility)");
  }

  private void createDashboardWidgetsDecksTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY AUTOINCREMENT, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    // Only id is indexed, so lookups by dashboard_widget_id or deck_id scan this table.
    db.execSQL("CREATE INDEX index_dashboardWidgetsDeck_id ON dashboard_widgets_decks (id)");
  }

  private void createDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_dashboard_widgets_id ON dashboard_widgets (id)");
  }

  private void createDecksTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE decks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon_id INTEGER, deck_type TEXT, created_at INTEGER, updated_at INTEGER, content_source_id INTEGER,display_attachment_id INTEGER,display_title TEXT,display_description TEXT,difficulty_lower_bound INTEGER,difficulty_upper_bound INTEGER,UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_deck_id ON decks (id)");
  }

  private void createDifficultyLevelsTableWithIndex(SQLiteDatabase db) {
    String query = "CREATE TABLE difficulty_levels (id INTEGER PRIMARY KEY AUTOINCREMENT, difficulty_level INTEGER, label TEXT, UNIQUE (id) ON CONFLICT REPLACE)";
    db.execSQL(query);
    db.execSQL("CREATE INDEX index_difficulty_levels_id ON difficulty_levels (id)");
    db.execSQL("CREATE INDEX index_difficulty_levels_difficulty_level ON difficulty_levels (difficulty_level)");
  }

  private void createFlashcardDeleteTrigger(SQLiteDatabase db) {
    // Removes the flashcards_categories and flashcards_attachments link rows of a deleted
    // flashcard. flashcards and both link tables must exist before this runs.
    String query = "CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_categories WHERE flashcards_categories.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;";
    db.execSQL(query);
  }

}
