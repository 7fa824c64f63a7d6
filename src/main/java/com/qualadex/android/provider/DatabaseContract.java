/*
 * Defines the shared schema vocabulary for a content provider and its callers. It holds
 * column-name interfaces, path-segment constants, MIME type helpers, and one nested class per
 * table or view. Each nested class mixes in a column interface, usually with BaseColumns or
 * BaseStateColumns. It also fixes a CONTENT_TYPE_ID, names its SQLite indexes, and derives
 * CONTENT_URI from BASE_CONTENT_URI plus one path segment. Its build methods append further
 * segments through Uri.Builder, and its get methods read them back by position from
 * getPathSegments, so each getter's index must track the shape its builder produces. Every field
 * is a static final constant, so there is no mutable state and no required call order.
 */
package com.qualadex.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.Calendar;

/**
 * Defines the database contract
 */
public class DatabaseContract {

    public static final String CONTENT_INDEX_BASE = "index_";

    /**
     * Columns shared by per-user state tables; classes such as FlashcardStates and Notes implement
     * it beside their own column interface. If a class also mixed in an interface that declares
     * its own ID, an unqualified ID reference would be ambiguous and fail to compile. None of the
     * state column interfaces in this file declares ID.
     */
    public interface BaseStateColumns {
        /**
         * "_id" is the same text as BaseColumns._ID. In a class implementing both interfaces, ID
         * and _ID therefore name one column, so UserQuiz and ChecklistStates get the same index
         * text whichever constant they use.
         */
        String ID = "_id";
        String USER_ID = "user_id";
        /**
         * Row flags for tables using this interface; UserQuiz.CONTENT_INDEX_USER_ID_DELETED and
         * Highlights.CONTENT_INDEX_USER_ID_SYNCED name indexes over these together with user_id.
         */
        String DELETED = "deleted";
        String SYNCED = "synced";
        String MOBILE_CREATED_AT = "mobile_created_at";
    }

    /**
     * Column names for DashboardWidgets. ID here is "id", a different string from the
     * BaseColumns._ID that DashboardWidgets also inherits, and its index name is built from ID:
     * "index_dashboard_widgets_id".
     */
    public interface DashboardWidgetsColumns {
        String ID = "id";
        String ICON_ATTACHMENT_ID = "icon_attachment_id";
        String NAME = "name";
        String CONFIG = "config";
        String NAVIGATION_GROUP_ID = "navigation_group_id";
        String WIDGET_TYPE = "widget_type";
        String QUESTION_ID = "question_id";
    }

    /**
     * Mixed into LearningModules, whose index constant (spelled CONTEXT_INDEX_ID there) evaluates
     * to "index_learning_modules_id".
     */
    public interface LearningModulesColumns {
        String ID = "id";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String ADDITIONAL_INFORMATION_HTML = "additional_information_html";
        String COMPLETION_PAGE_HTML = "completion_page_html";
        String FEATURED_ATTACHMENT_ID = "featured_attachment_id";
        String LEARNING_MODULE_TYPE = "learning_module_type";
        String COMPLETION_TIME = "completion_time";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
    }

    /**
     * Mixed into ModuleSections; its CONTEXT_INDEX_ID evaluates to "index_module_sections_id".
     */
    public interface ModuleSectionsColumns {
        String ID = "id";
        String LEARNING_MODULE_ID = "learning_module_id";
        String TITLE  = "title";
        String DESCRIPTION  = "description";
        String COMPLETION_PAGE_HTML = "completion_page_html";
        String SORT_ORDER = "sort_order";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
    }

    /**
     * Mixed only into App. App declares no index name and no id builder, so this table is reached
     * only through App.CONTENT_URI.
     */
    public interface AppColumns {
        String ID = "id";
        String NAME = "name";
        String PRODUCT_NAME = "product_name";
        String LAST_FORCED_MOBILE_DATA_RESET_AT = "last_forced_mobile_data_reset_at";
        String RATE_LIMITING_CYCLE_CREDITS = "rate_limiting_cycle_credits";
        String RATE_LIMITING_CYCLE_DAY = "rate_limiting_cycle_day";
        String PRODUCT_WEBSITE = "product_website";
        String PRODUCT_PHONE = "product_phone";
        String PRODUCT_EMAIL = "product_email";
        String FACEBOOK_LINK = "facebook_link";
        String TWITTER_LINK = "twitter_link";
        String GOOGLE_PLAY_LINK = "google_play_link";
        String DEFAULT_CUSTOM_QUIZ_IMAGE_ATTACHMENT_ID = "default_custom_quiz_image_attachment_id";
        String PURCHASE_ORDER_TYPE_ID = "purchase_order_type_id";
        String DEFAULT_TRIAL_DURATION = "default_trial_duration";
        String THEME_ID = "theme_id";
    }

    /**
     * Annotations pairs these two columns with BaseColumns and names its single index with the
     * literal "index_annotation_id".
     */
    public interface AnnotationsColumns {
        String ID = "id";
        String BODY = "body";
    }

    /**
     * Carries both ID and V2_ANSWER_ID as separate strings. Answers indexes ID and FLASHCARD_ID
     * under the literals "index_answer_id" and "index_answer_flashcard_id".
     */
    public interface AnswersColumns {
        String ID = "id";
        String V2_ANSWER_ID = "v2_answer_id";
        String FLASHCARD_ID = "flashcard_id";
        String TEXT = "text";
        String CORRECT = "correct";
        String SORT_ORDER = "sort_order";
        String RAW_RATIONALE = "raw_rationale";
        String RAW_CONTENT = "raw_content";
        String DROP_DOWN_IDENTIFIER = "drop_down_identifier";
        String CORRECT_ORDER = "correct_order";
        String MATRIX_GRID_CORRECT = "matrix_grid_correct";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
    }

    /**
     * AppDashboards names an index after PLATFORM and USER_CLASSIFICATION together,
     * "index_app_dashboard_platform_user_classification", besides its id index.
     */
    public interface AppDashboardsColumns {
        String ID = "id";
        String PLATFORM = "platform";
        String USER_CLASSIFICATION = "user_classification";
        String NAME = "name";
        String HIDDEN_SHOW_ON_PURCHASE = "hidden_show_on_purchase";
    }

    /**
     * Each row pairs an A side and a B side, each with its own id, type and context column.
     * AssetAssociations declares one index name for each A and B id and type, four besides its id
     * index.
     */
    public interface AssetAssociationColumns {
        String ID = "id";
        String ASSET_A_ID  = "asset_a_id";
        String ASSET_A_TYPE = "asset_a_type";
        String ASSET_A_CONTEXT  = "asset_a_context";
        String ASSET_B_ID  = "asset_b_id";
        String ASSET_B_TYPE = "asset_b_type";
        String ASSET_B_CONTEXT  = "asset_b_context";
        String DISPLAY_TYPE = "display_type";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
        String BUTTON_TEXT = "button_text";
        /**
         * The constant is ORDER, but the column is "sort_order", because a bare "order" column
         * would clash with the SQL ORDER keyword. Every *Columns interface here that declares
         * ORDER maps it to "sort_order".
         */
        String ORDER = "sort_order";
    }

    /**
     * Has no id column of its own. AssetAssociationStates takes _id from BaseStateColumns and
     * BaseColumns and names a composite index
     * "index_asset_association_states_asset_association_id_user_id".
     */
    public interface AssetAssociationStatesColumns {
        String ASSET_ASSOCIATION_ID = "asset_association_id";
        String STATE = "state";
        String TIMESTAMP = "timestamp";
    }

    /**
     * Shared by Attachments and AttachmentsFts, so the search class exposes the same column names
     * as the main attachments table.
     */
    public interface AttachmentsColumns {
        String ID = "id";
        String CONTENT_CONTENT_TYPE = "content_content_type";
        String CONTENT_FILE_NAME = "content_file_name";
        String CREATED_AT = "created_at";
        String CONTENT_META = "content_meta";
        String CONTENT_SOURCE_ID = "content_source_id";
        String CONTENT_UPDATED_AT = "content_updated_at";
        String UPDATED_AT = "updated_at";
        String URL = "url";
        String CONTENT_FILE_SIZE = "content_file_size";
        String LARGE_CONTENT_URL = "large_content_url";
        String SMALL_CONTENT_URL = "small_content_url";
        String SMALL_PRESERVED_RATIO_URL = "small_preserved_ratio_url";
        String DISPLAY_TITLE = "display_title";
        String DISPLAY_DESCRIPTION = "display_description";
        String DIFFICULTY_LOWER_BOUND = "difficulty_lower_bound";
        String DIFFICULTY_UPPER_BOUND = "difficulty_upper_bound";
        String DISPLAY_ATTACHMENT_ID = "display_attachment_id";
        String NAME = "name";
        String LARGE_CUSTOM_PREVIEW_URL = "large_custom_preview_url";
    }

    /**
     * AttachmentStates pairs ATTACHMENT_ID with BaseStateColumns.USER_ID in
     * "index_attachment_states_attachment_id_user_id".
     */
    public interface AttachmentStatesColumns {
        String ATTACHMENT_ID = "attachment_id";
        String TOTAL_TIME = "total_time";
        String CURRENT_TIMESTAMP = "current_timestamp";
        String ELAPSED_SECONDS = "elapsed_seconds";
    }

    /**
     * No id column here; Bookmarks gets one from BaseStateColumns and names one index for each of
     * these four columns paired with user_id.
     */
    public interface BookmarksColumns {
        String BOOKMARKABLE_TYPE = "bookmarkable_type";
        String BOOKMARKABLE_ID = "bookmarkable_id";
        String CONTEXT_TYPE = "context_type";
        String CONTEXT_ID = "context_id";
    }

    /**
     * Cards names its indexes with literals, "index_card_id" and "index_card_deck_id", rather than
     * through CONTENT_INDEX_BASE.
     */
    public interface CardsColumns {
        String ID = "id";
        String DECK_ID  = "deck_id";
        String DESCRIPTION = "description";
        String TITLE  = "title";
        String ASSET_ID  = "asset_id";
        String ASSET_TYPE  = "asset_type";
        String FEATURED_IMAGE_ID  = "featured_image_id";
        String CONFIG = "config";
        /**
         * Maps to "sort_order" like every other ORDER constant in this file.
         */
        String ORDER  = "sort_order";
    }

    /**
     * Decks declares only the literal "index_deck_id"; no other column here has an index name in
     * this contract.
     */
    public interface DecksColumns {
        String ID = "id";
        String TITLE = "title";
        String DECK_TYPE = "deck_type";
        String ICON_ID = "icon_id";
        String DISPLAY_TITLE = "display_title";
        String DISPLAY_DESCRIPTION = "display_description";
        String DISPLAY_ATTACHMENT_ID = "display_attachment_id";
        String DIFFICULTY_LOWER_BOUND = "difficulty_lower_bound";
        String DIFFICULTY_UPPER_BOUND = "difficulty_upper_bound";
        String CONTENT_SOURCE_ID = "content_source_id";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * DashboardWidgetsDecks uses these columns with the camel-case type id "dashboardWidgetsDeck"
     * and the literal index "index_dashboardWidgetsDeck_id".
     */
    public interface DashboardWidgetsDecksColumns {
        String ID = "id";
        String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
        String DECK_ID = "deck_id";
        String ORDER = "sort_order";
    }

    /**
     * Single column; Catalogs builds "index_catalogs_id" from it.
     */
    public interface CatalogColumns {
        String ID = "id";
    }

    /**
     * CatalogSections names indexes for ID and CATALOG_ID; the second evaluates to
     * "index_catalog_sections_catalog_id".
     */
    public interface CatalogSectionsColumns {
        String ID = "id";
        String CATALOG_ID  = "catalog_id";
        String TITLE  = "title";
        String ORDER  = "sort_order";
    }

    /**
     * Flat column set for catalog pages. Blank lines separate the core fields from the text sets
     * for the add, remove and rate-limit prompts and from the purchase button texts. CatalogPages
     * names an index only for ID.
     */
    public interface CatalogPagesColumns {
        String ID = "id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String TITLE = "title";
        String VISIBILITY = "visibility";
        String ICON_ID = "icon_id";
        String HERO_IMAGE_ID = "hero_image_id";
        String DESCRIPTION = "description";
        String SHORT_DESCRIPTION = "short_description";
        String RATING = "rating";
        String QUESTIONNAIRE_ID = "questionnaire_id";

        String ADD_TITLE = "add_title";
        String ADD_DESCRIPTION = "add_description";
        String ADD_ICON_ID = "add_icon_id";
        String ADD_AFFIRMATIVE_BUTTON_TEXT = "add_affirmative_button_text";
        String ADD_NEGATIVE_BUTTON_TEXT = "add_negative_button_text";

        String REMOVE_TITLE = "remove_title";
        String REMOVE_DESCRIPTION = "remove_description";
        String REMOVE_ICON_ID = "remove_icon_id";
        String REMOVE_AFFIRMATIVE_BUTTON_TEXT = "remove_affirmative_button_text";
        String REMOVE_NEGATIVE_BUTTON_TEXT = "remove_negative_button_text";

        String RATE_LIMIT_TITLE = "rate_limit_title";
        String RATE_LIMIT_SUBTITLE = "rate_limit_subtitle";
        String RATE_LIMIT_AFFIRMATIVE_BUTTON_TEXT = "rate_limit_affirmative_button_text";
        String RATE_LIMIT_NEGATIVE_BUTTON_TEXT = "rate_limit_negative_button_text";

        String PURCHASE_ENABLED = "purchase_enabled";
        String DISABLE_BUTTON_TEXT = "disable_button_text";
        String ENABLE_BUTTON_PREFIX = "enable_button_prefix";
        String ENABLE_BUTTON_TEXT = "enable_button_text";
    }

    /**
     * CatalogPageReviews names indexes for ID and CATALOG_PAGE_ID, the latter
     * "index_catalog_page_reviews_catalog_page_id".
     */
    public interface CatalogPageReviewsColumns {
        String ID = "id";
        String CATALOG_PAGE_ID  = "catalog_page_id";
        String REVIEW_TEXT = "review_text";
        String TITLE = "title";
        String BY_LINE = "by_line";
        String REVIEW_DATE = "review_date";
        String ORDER = "sort_order";
    }

    /**
     * CatalogPageMarquees follows the same pattern, giving
     * "index_catalog_page_marquees_catalog_page_id".
     */
    public interface CatalogPageMarqueesColumns {
        String ID = "id";
        String CATALOG_PAGE_ID  = "catalog_page_id";
        String IMAGE_ID = "image_id";
        String DESCRIPTION = "description";
        String ICON_ID = "icon_id";
        String TITLE = "title";
        String ORDER = "sort_order";
    }

    /**
     * CatalogRecommendedPages names indexes for ID, CATALOG_ID and CATALOG_PAGE_ID, but none for
     * CLASSIFICATION_ID.
     */
    public interface CatalogRecommendedPagesColumns {
        String ID = "id";
        String CATALOG_ID = "catalog_id";
        String CATALOG_PAGE_ID = "catalog_page_id";
        String CLASSIFICATION_ID = "classification_id";
        String ORDER = "sort_order";
    }

    /**
     * Link columns; CatalogPagesCatalogSections names a separate index for each of the two id
     * columns.
     */
    public interface CatalogPageCatalogSectionColumns {
        String ID = "id";
        String CATALOG_PAGE_ID = "catalog_page_id";
        String CATALOG_SECTION_ID = "catalog_section_id";
        String ORDER = "sort_order";
    }

    /**
     * Shared by Topics and TopicsFts. Topics indexes PARENT_ID under the literal
     * "index_topic_parent_id".
     */
    public interface TopicsColumns {
        String ID = "id";
        String UPDATED_AT = "updated_at";
        String CONTENT = "content";
        String CREATED_AT = "created_at";
        String TITLE = "title";
        String PARENT_ID = "parent_id";
        String ORDER = "sort_order";
        String PATH = "path";
        String DISPLAY_TITLE = "display_title";
        String DISPLAY_DESCRIPTION = "display_description";
        String FEATURED_ATTACHMENT_ID = "featured_attachment_id";
        String DIFFICULTY_LOWER_BOUND = "difficulty_lower_bound";
        String DIFFICULTY_UPPER_BOUND = "difficulty_upper_bound";
        String DISPLAY_ATTACHMENT_ID = "display_attachment_id";
        String TOPIC_TYPE = "topic_type";
        String CONTENT_SOURCE_ID = "content_source_id";
    }

    /**
     * Shared by Categories and CategoriesFts; Categories names only "index_category_id".
     */
    public interface CategoriesColumns {
        String ID = "id";
        String NUMBER = "number";
        String NAME = "name";
        String PARENT_CATEGORY_ID = "parent_category_id";
        String CHILD_ID = "child_id";
        String SMALL_IMAGE_URL = "small_image_url";
        String LARGE_IMAGE_URL = "large_image_url";
        String IMAGE_ATTACHMENT_ID = "image_attachment_id";
        String PUBLISHED = "published";
        String RANDOMIZE_ANSWERS = "randomize_answers";
        String CATEGORY_TYPE_ID = "category_type_id";
    }

    /**
     * CategoryTypes names a single index, "index_category_type_id".
     */
    public interface CategoryTypesColumns {
        String ID = "id";
        String NAME = "name";
        String DISPLAY_NAME_SINGULAR = "display_name_singular";
        String DISPLAY_NAME_PLURAL = "display_name_plural";
    }

    /**
     * ContentSource builds "index_content_sources_id" and "index_content_sources_visibility" from
     * these columns.
     */
    public interface ContentSourcesColumns {
        String ID = "id";
        String NAME = "name";
        String DESCRIPTION_HTML = "description_html";
        String VISIBILITY = "visibility";
        String PREVIEW_ATTACHMENT_ID = "preview_attachment_id";
        /**
         * The constant name says FEATURE but the column text is "featured_attachment_id", so SQL
         * must go through this constant rather than a name guessed from it.
         */
        String FEATURE_ATTACHMENT_ID = "featured_attachment_id";
    }

    /**
     * CategoryStatuses uses these columns with only a CONTENT_URI, with no index names or
     * builders.
     */
    public interface CategoryStatusesColumns {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * DifficultyLevels names indexes for ID and DIFFICULTY_LEVEL, e.g.
     * "index_difficulty_levels_difficulty_level".
     */
    public interface DifficultyLevelsColumns {
        String ID = "id";
        String DIFFICULTY_LEVEL = "difficulty_level";
        String LABEL = "label";
    }

    /**
     * Tags names an index only for ID.
     */
    public interface TagsColumns{
        String ID = "id";
        String NAME = "name";
        String VISIBILITY = "visibility";
    }

    /**
     * Like CategoryStatuses, FlashcardStatuses exposes only a CONTENT_URI over these columns.
     */
    public interface FlashcardStatusesColumns {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * Shared by Flashcards and FlashcardsFts.
     */
    public interface FlashcardsColumns{
        String ID = "id";
        String QUESTION = "question";
        String COLUMN_HEADERS = "column_headers";
        String RATIONALE = "rationale";
        String KEY_TAKEAWAY = "key_takeaway";
        String BLANK_TEXT_COLUMNS = "blank_text_columns";
        String QUESTION_TYPE = "question_type";
        String EXAM_TIP = "exam_tip";
        String SECONDS_PER_QUESTION_DELTA = "seconds_per_question_delta";
        String V2_FLASHCARD_ID = "v2_flashcard_id";
    }

    /**
     * Has no id column. FlashcardStates names three composite indexes over flashcard_id,
     * category_id and flashcard_status_id in different combinations, and each one ends in user_id.
     */
    public interface FlashcardStatesColumns {
        String FLASHCARD_ID = "flashcard_id";
        String CATEGORY_ID = "category_id";
        String RAW_ANSWER_DATA = "raw_answer_data";
        String CORRECT = "correct";
        String TIME_IN_SECONDS = "time_in_seconds";
        String LAST_RESET_AT = "last_reset_at";
        String FLASHCARD_STATUS_ID = "flashcard_status_id";
    }

    /**
     * LibraryTaggings names an index only for ID.
     */
    public interface LibraryTaggingsColumns{
        String ID = "id" ;
        String PARENT_ID = "parent_id" ;
        String TAG_ID = "tag_id" ;
        String ORDER = "sort_order" ;
    }

    /**
     * CategoryStates indexes CATEGORY_ID with user_id as
     * "index_category_state_category_id_user_id". LONGEST_STREAK has the same text as in
     * UserStatesColumns and UserColumns.
     */
    public interface CategoryStatesColumns {
        String CATEGORY_ID = "category_id";
        String NUMBER = "number";
        String CATEGORY_STATUS_ID = "category_status_id";
        String LONGEST_STREAK = "longest_streak";
    }

    /**
     * The one extra column; UserStates takes the rest from BaseStateColumns.
     */
    public interface UserStatesColumns {
        String LONGEST_STREAK = "longest_streak";
    }

    /**
     * Themes names its single index "index_theme_id".
     */
    public interface ThemeColumns {
        String ID = "id";
        String NAME = "name";
        String CONTENT_CSS = "content_css";
    }

    /**
     * Mixed into User, which does not implement BaseColumns, so User has ID ("id") but no _ID; its
     * index is "index_user_id".
     */
    public interface UserColumns {
        String ID = "id";
        String MARKETING_SEGMENT = "marketing_segment";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String INSTITUTION = "institution";
        String PREVIEWER = "previewer";
        String TESTER = "tester";
        String CLASSIFICATION = "classification";
        String PHONE = "phone";
        String ZIP_CODE = "zip_code";
        String EMAIL = "email";
        String CREATED_AT = "created_at";
        String RESET_PASSWORD_TOKEN = "reset_password_token";
        String SIGN_IN_COUNT = "sign_in_count";
        String ACCOUNT_TYPE = "account_type";
        String ESTIMATED_TEST_DATE = "estimated_test_date";
        String EXPECTED_GRADUATION_DATE = "expected_graduation_date";
        String LONGEST_STREAK = "longest_streak";
        String LAST_RESET_AT = "last_reset_at";
        String TRIAL_STARTS_AT = "trial_starts_at";
        String TRIAL_EXPIRES_AT = "trial_expires_at";
        String TRIAL_MODE = "trial_mode";
        String CREDITS_UPDATED_AT = "credits_updated_at";
        String CREDITS_RESET_AT = "credits_reset_at";
        String CURRENT_CREDITS = "current_credits";
        String LAST_FORCED_MOBILE_DATA_RESET_AT = "last_forced_mobile_data_reset_at";
        String CATALOG_PRICING_ENABLED = "catalog_pricing_enabled";
        String LAST_SHOWN_SHARE_MESSAGE = "last_shown_share_message";
        String BANNED_FROM_DISCUSSIONS = "banned_from_discussions";
        String RATE_LIMITING_ENABLED = "rate_limiting_enabled";
        String AB_TEST_OPT_OUT = "ab_test_opt_out";
        String FACEBOOK_AUTHENTICATION_TOKEN = "facebook_authentication_token";
        String GOOGLE_AUTHENTICATION_TOKEN = "google_authentication_token";
        String AUTHENTICATION_TOKEN = "authentication_token";
        String AVATAR_THUMB_URL = "avatar_thumb_url";
        String AVATAR_MEDIUM_URL = "avatar_medium_url";
        String AVATAR_ORIGINAL_URL = "avatar_original_url";
    }

    /**
     * Classifications names indexes for ID and NAME with the literals
     * "index_classification_entry_id" and "index_classification_entry_name".
     */
    public interface ClassificationColumns {
        String ID = "id";
        String NAME = "name";
        String DISPLAY_NAME = "display_name";
        String PREFERRED_PURCHASE_ORDER_ID = "preferred_purchase_order_id";
    }

    /**
     * Groupings names only "index_groupings_id".
     */
    public interface GroupingsColumns {
        String ID = "id";
        String NAME = "name";
        String GROUPING_TYPE = "grouping_type";
        String COMPLETION_TIME = "completion_time";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * NavigationGroups names only "index_navigation_group_id".
     */
    public interface NavigationGroupsColumns {
        String ID = "id";
        String NAME = "name";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * NavigationIcons names only "index_navigation_icon_id".
     */
    public interface NavigationIconsColumns {
        String ID = "id";
        String FILENAME = "filename";
        String URL = "url";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * NavigationItems names only "index_navigation_item_id"; the class builds no URI from
     * NAVIGATION_GROUP_ID.
     */
    public interface NavigationItemsColumns {
        String ID = "id";
        String NAME = "name";
        String NAVIGATION_GROUP_ID = "navigation_group_id";
        String NAVIGATION_ICON_ID = "navigation_icon_id";
        String ACTIVE_NAVIGATION_ICON_ID = "active_navigation_icon_id";
        String RESOURCE_ID = "resource_id";
        String SORT_ORDER = "sort_order";
        String THEME_COLOR_KEY = "theme_color_key";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String NAVIGATION_DESTINATION = "navigation_destination";
        String ACTIVE_NAME = "active_name";
    }

    /**
     * Has no id column. PurchaseReceipts implements BaseStateColumns but not BaseColumns, so "_id"
     * reaches it only through BaseStateColumns.ID. It names one index over STARTS_AT, EXPIRES_AT
     * and TRIAL_MODE together.
     */
    public interface PurchaseReceiptsColumns {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String STARTS_AT = "starts_at";
        String EXPIRES_AT = "expires_at";
        String PLATFORM = "platform";
        String PURCHASED_AT = "purchased_at";
        String PAYMENT_METHOD = "payment_method";
        String PURCHASED_PRICE = "purchased_price";
        String PURCHASED_CURRENCY = "purchased_currency";
        String AUTO_RENEW = "auto_renew";
        String SUBSCRIPTION_DATA = "subscription_data";
        String PLATFORM_RECEIPT = "platform_receipt";
        String TRIAL_MODE = "trial_mode";
        String UNREALIZED = "unrealized";
    }

    /**
     * Checklists names indexes on CLASSIFICATION_ID alone and on CONTEXT with CLASSIFICATION_ID:
     * "index_checklists_context_classification_id".
     */
    public interface ChecklistsColumns {
        String ID = "id";
        String DISPLAY_NAME = "display_name";
        String CLASSIFICATION_ID = "classification_id";
        String CONTEXT = "context";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * ChecklistItems names indexes for ID and CHECKLIST_ID.
     */
    public interface ChecklistItemsColumns {
        String ID = "id";
        String CHECKLIST_ID = "checklist_id";
        String DISPLAY_NAME = "display_name";
        String ACTION = "action";
        String VALUE = "value";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
        String SORT_ORDER = "sort_order";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * UserProfileConfigurations names indexes for ID, CLASSIFICATION_ID and
     * USER_PROFILE_COLUMN_NAME. The last column is also addressable through
     * buildUserProfileConfigurationColumnNameUri.
     */
    public interface UserProfileConfigurationColumns {
        String ID = "id";
        String DISPLAY_NAME = "display_name";
        String USER_PROFILE_COLUMN_NAME = "user_profile_column_name";
        String CLASSIFICATION_ID = "classification_id";
        String DATA_TYPE = "data_type";
        String ORDER = "sort_order";
    }

    /**
     * Key/value pairs; UserProfileStateEntries adds BaseStateColumns and indexes KEY as
     * "index_user_profile_state_entry_key".
     */
    public interface UserProfileStateEntryColumns {
        String KEY = "key";
        String VALUE = "value";
    }

    public interface TodoListsColumns {
        String ID = "id";
        String DISPLAY_NAME = "display_name";
        String TYPE = "type";
        String MAX_ACTIVE_TODO_LIST_ITEMS = "max_active_todo_list_items";
        String ENABLED = "enabled";
    }

    public interface TodoListItemsColumns {
        String ID = "id";
        String TODO_LIST_ID = "todo_list_id";
        String CATEGORY_ID = "category_id";
        String DISPLAY_NAME = "display_name";
        String NUM = "num";
        String SORT_ORDER = "sort_order";
        String PROBABILITY = "probability";
        String MAX_OCCURRENCES = "max_occurrences";
        String MAX_COMPLETIONS = "max_completions";
        String INITIAL_EXPERIENCE = "initial_experience";
        String NAVIGATION_DESTINATION = "navigation_destination";
        String ASSET_ID = "asset_id";
        String TODO_ITEM_TYPE = "todo_item_type";
        String ENABLED = "enabled";
        String EXPIRES_IN_DAYS = "expires_in_days";
        String ATTACHMENT_IDS = "attachment_ids";
    }

    public interface TodoListItemStatesColumns {
        String TODO_LIST_ITEM_ID = "todo_list_item_id";
        String DISPLAY_NAME = "display_name";
        String PROGRESS = "progress";
        String UPDATED_AT = "updated_at";
        String EXPIRES_AT = "expires_at";
        String CREATED_AT = "created_at";
        String COMPLETED_AT = "completed_at";
    }

    /**
     * PossibilityOfPassingState names only one index, on user_id.
     */
    public interface PossibilityOfPassingColumns {
        String CALCULATED_AT = "calculated_at";
        String SEGMENTS = "segments";
        String QUESTIONS_CONSIDERED = "questions_considered";
        String QUESTIONS_ANSWERED = "questions_answered";
        String POSSIBILITY_OF_PASSING = "possibility_of_passing";
        String TOTAL_ADJUSTMENTS = "total_adjustments";
        String CONFIDENCE = "confidence";
        String NEXT_ADJUSTMENT = "next_adjustment";
    }

    /**
     * QuestionOfTheDays names indexes for ID and DATE, e.g. "index_question_of_the_days_date".
     */
    public interface QuestionOfTheDaysColumns {
        String ID = "id";
        String CATEGORY_ID = "category_id";
        String V3_FLASHCARD_ID = "v3_flashcard_id";
        String DATE = "date";
    }

    /**
     * ProductVarTypes indexes KEY, which is also the value buildProductVarDirUri places in the
     * path.
     */
    public interface ProductVarTypesColumns {
        String ID = "id";
        String KEY = "key";
    }

    /**
     * ProductVars names only "index_product_var_id".
     */
    public interface ProductVarsColumns {
        String ID = "id";
        String PRODUCT_VAR_TYPE_ID = "product_var_type_id";
        String VALUE = "value";
    }

    /**
     * ProductAssociations names four literal indexes, one each for ID, ASSET_TYPE, ASSET_ID and
     * CATEGORY_ID.
     */
    public interface ProductAssociationColumns {
        String ID = "id";
        String ASSET_TYPE = "asset_type";
        String ASSET_ID = "asset_id";
        String CATEGORY_ID = "category_id";
        String ORDER = "sort_order";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String VISIBILITY = "visibility";
    }

    /**
     * Hotspots indexes V3_FLASHCARD_ID under the literal "index_hotspot_v3_flashcard_id" and
     * ATTACHMENT_ID under "index_hotspot_attachment_id".
     */
    public interface HotspotColumns {
        String ID = "id";
        String V3_FLASHCARD_ID = "v3_flashcard_id";
        String X1 = "x1";
        String X2 = "x2";
        String Y1 = "y1";
        String Y2 = "y2";
        String ATTACHMENT_ID = "attachment_id";
        String WIDTH = "width";
    }

    /**
     * UserQuiz mixes these with BaseStateColumns and BaseColumns and indexes QUIZ_ID alone and
     * user_id with deleted.
     */
    public interface UserQuizColumns {
        String CATEGORY_ID = "category_id";
        String QUIZ_ID = "quiz_id";
        String QUIZ_NAME = "quiz_name";
        String REVIEW_AFTER_FINISH = "review_after_finish";
    }

    /**
     * MathmlImages indexes NAME and addresses single rows by name, not by id.
     */
    public interface MathmlImagesColumns {
        String ID = "id";
        String NAME = "name";
        String CONTENT = "content";
        String URL_CONTENT = "url_content";
    }

    /**
     * PurchaseOrderTypes names indexes for ID and NAME.
     */
    public interface PurchaseOrderTypesColumns {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * SyncHistory indexes ASSET_URI as "index_sync_history_asset_uri".
     */
    public interface SyncHistoryColumns {
        String ID = "id";
        String ASSET_URI = "asset_uri";
        String UPDATED_AT = "updated_at";
        String PRIORITY = "priority";
    }

    /**
     * SyncUserHistory indexes ASSET_URI with USER_ID as
     * "index_sync_user_history_asset_uri_user_id".
     */
    public interface SyncUserHistoryColumns {
        String ID = "id";
        String ASSET_URI = "asset_uri";
        String UPDATED_AT = "updated_at";
        String USER_ID = "user_id";
    }

    /**
     * PurchaseOrders names indexes for ID and GOOGLE_PRODUCT_ID; the four BACKGROUND_COLOR columns
     * hold the color channels separately.
     */
    public interface PurchaseOrdersColumns {
        String ID = "id";
        String GOOGLE_PRODUCT_ID = "google_product_id";
        String NAME = "name";
        String APP_ID = "app_id";
        String SORT_ORDER = "sort_order";
        String BACKGROUND_COLOR_ALPHA = "background_color_alpha";
        String BACKGROUND_COLOR_RED = "background_color_red";
        String BACKGROUND_COLOR_GREEN = "background_color_green";
        String BACKGROUND_COLOR_BLUE = "background_color_blue";
        String EXTEND_BANNER_ACTION_TEXT = "extend_banner_action_text";
        String EXTEND_BANNER_SHOW_DAYS = "extend_banner_show_days";
        String EXPIRED_BANNER_ACTION_TEXT = "expired_banner_action_text";
        String SHOW_ON_MOBILE = "show_on_mobile";
        String EXPIRED_BANNER_SHOW_DAYS = "expired_banner_show_days";
        String EXTEND_BANNER_TEXT_TEMPLATE = "extend_banner_text_template";
        String EXPIRED_BANNER_TEXT_TEMPLATE = "expired_banner_text_template";
        String DAYS_UNTIL_EXPIRATION = "days_until_expiration";
        String TAGLINE = "tagline";
        String DESCRIPTION = "description";
        String UPGRADE_IMAGE_URL = "upgrade_image_url";
        String TAGLINE_HTML = "tagline_html";
        String DESCRIPTION_HTML = "description_html";
        String USER_CLASSIFICATION = "user_classification";
        String PURCHASE_ORDER_TYPE_ID = "purchase_order_type_id";
        String ONE_TIME_SUB = "one_time_sub";
        String NUMBER_OF_QUIZZES = "number_of_quizzes";
        String NUMBER_OF_QUESTIONS = "number_of_questions";
        String IS_FREE = "is_free";
        String PARENT_ID = "parent_id";
    }

    /**
     * Has no id column. Notes takes one from BaseStateColumns and names one index for each of
     * CONTEXT_ID, CONTEXT_TYPE, NOTABLE_ID and NOTABLE_TYPE paired with user_id.
     */
    public interface NotesColumns {
        String CONTENT = "content";
        String CONTEXT_TYPE = "context_type";
        String CONTEXT_ID = "context_id";
        String NOTABLE_TYPE = "notable_type";
        String NOTABLE_ID = "notable_id";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
    }

    /**
     * ChecklistStates indexes CHECKLIST_ID with user_id.
     */
    public interface ChecklistStatesColumns {
        String CHECKLIST_ID = "checklist_id";
        String COMPLETED_CHECKLIST_ITEM_IDS = "completed_checklist_item_ids";
        String COMPLETED = "completed";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * RatingStates names one index across RATEABLE_ID, RATEABLE_TYPE, RATING_TYPE and user_id, in
     * that order.
     */
    public interface RatingStatesColumns {
        String RATEABLE_ID = "rateable_id";
        String RATEABLE_TYPE = "rateable_type";
        String RATING_TYPE = "rating_type";
        String RATING = "rating";
    }

    /**
     * QuestionsAnsweredCountStates indexes DATE with user_id.
     */
    public interface QuestionsAnsweredCountStatesColumns {
        String DATE = "date";
        String COUNT = "count";
    }

    /**
     * TopicStates indexes TOPIC_ID with user_id.
     */
    public interface TopicStatesColumns {
        String TOPIC_ID = "topic_id";
        String STATUS = "status";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * Highlights names an index over resource id, resource type, deleted and user id, using a
     * literal without the table name.
     */
    public interface HighlightsColumns {
        String RESOURCE_TYPE = "resource_type";
        String RESOURCE_ID = "resource_id";
        String SECTION_ID = "section_id";
        String OCCURRENCE = "occurrence";
        String HIGHLIGHT_TEXT = "highlight_text";
    }

    /**
     * Content provider authority.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.hesi.provider.DatabaseProvider";

    /**
     * Base URI. (content://com.qualadex.hesi.provider.DatabaseProvider)
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * MIME prefix for single-row results. makeContentItemType appends the type id, so "topic"
     * gives "vnd.android.cursor.item/vnd.qualadex.topic".
     */
    public static final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/vnd.qualadex.";

    /**
     * A bare name prefix with no MIME family in front of it, unlike CONTENT_TYPE_BASE and
     * CONTENT_ITEM_TYPE_BASE.
     */
    public static final String CONTENT_TYPE_APP_BASE = "qualadex.";

    /**
     * Directory MIME prefix used by makeContentType; the "dir" form marks multi-row results, and
     * CONTENT_ITEM_TYPE_BASE marks single rows.
     */
    public static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/vnd.qualadex.";

    /**
     * Path segments serve two roles: the first segment of each table URI, and literal markers
     * inside longer URIs, such as PATH_ACTIVE in /purchase_receipts/active/[id]. The getters here
     * read by position, not by value, so renaming a value changes the built URIs without changing
     * what any getter returns.
     */
    public static final String PATH_ACTIVE = "active";
    public static final String PATH_ADDON = "addon";
    public static final String PATH_ALL = "all";
    public static final String PATH_ANNOTATIONS = "annotations";
    public static final String PATH_ANSWERS = "answers";
    public static final String PATH_APP = "app";
    public static final String PATH_APP_DASHBOARDS = "app_dashboards";
    /**
     * Also the table path and the CONTENT_TYPE_ID of AppDashboardsDashboardWidgets.
     */
    public static final String PATH_APP_DASHBOARDS_DASHBOARD_WIDGETS = "app_dashboards_dashboard_widgets";
    public static final String PATH_ASSET = "asset";
    public static final String PATH_ASSET_ASSOCIATIONS = "asset_associations";
    public static final String PATH_ASSET_ASSOCIATION_STATES = "asset_association_states";
    public static final String PATH_ASSET_TRAY = "asset_tray";
    public static final String PATH_ASSET_TYPE = "asset_type";
    public static final String PATH_ATTACHMENTS = "attachments";
    /**
     * FTS paths put the search text in segment 1; see the getSearchText methods of the *Fts
     * classes.
     */
    public static final String PATH_ATTACHMENTS_FTS = "attachments_fts";
    public static final String PATH_ATTACHMENT_STATES = "attachment_states";
    public static final String PATH_BOOKMARKS = "bookmarks";
    public static final String PATH_CARDS = "cards";
    public static final String PATH_CATALOGS = "catalogs";
    public static final String PATH_CATALOG_PAGES = "catalog_pages";
    public static final String PATH_CATALOG_PAGES_CATALOG_SECTIONS = "catalog_pages_catalog_sections";
    public static final String PATH_CATALOG_PAGE_MARQUEES = "catalog_page_marquees";
    public static final String PATH_CATALOG_PAGE_REVIEWS = "catalog_page_reviews";
    public static final String PATH_CATALOG_RECOMMENDED_PAGES = "catalog_recommended_pages";
    public static final String PATH_CATALOG_SECTIONS = "catalog_sections";
    public static final String PATH_CATEGORIES = "categories";
    public static final String PATH_CATEGORIES_FTS = "categories_fts";
    public static final String PATH_CATEGORIES_TYPE_FLASHCARD = "categories_type_flashcard";
    public static final String PATH_CATEGORY_ID = "category_id";
    /**
     * Literal marker appended after a flashcard id in
     * ProductAssociations.buildFlashcardIdCategoryNullUri.
     */
    public static final String PATH_CATEGORY_NULL = "category_null";
    public static final String PATH_CATEGORY_RECURSIVE_ASSETS = "category_recursive_assets";
    public static final String PATH_CATEGORY_RECURSIVE_FLASHCARDS = "category_recursive_flashcards";
    public static final String PATH_CATEGORY_STATES = "category_states";
    public static final String PATH_CATEGORY_STATS = "category_stats";
    public static final String PATH_CATEGORY_STATUSES = "category_statuses";
    public static final String PATH_CATEGORY_TYPES = "category_types";
    public static final String PATH_CATEGORY_TYPE_ID = "category_type_id";
    public static final String PATH_CHECKLISTS = "checklists";
    public static final String PATH_CHECKLIST_CONTEXT = "checklist_context";
    public static final String PATH_CHECKLIST_ITEMS = "checklist_items";
    public static final String PATH_CHECKLIST_ITEM_ACTION = "checklist_item_action";
    /**
     * Marker preceding the count segment in ChecklistItems.buildChecklistItemActionUri.
     */
    public static final String PATH_CHECKLIST_ITEM_ACTION_COMPLETED_COUNT = "checklist_item_action_completed_count";
    public static final String PATH_CHECKLIST_STATES = "checklist_states";
    public static final String PATH_CLASSIFICATION = "classification";
    public static final String PATH_CLASSIFICATIONS = "classifications";
    public static final String PATH_CONTENT_SOURCES = "content_sources";
    public static final String PATH_CONTEXT_ASSET_TRAY = "context_asset_tray";
    public static final String PATH_CONTEXT_CONTENT = "context_content";
    public static final String PATH_CONTEXT_PRIMARY_ACTION = "context_primary_action";
    public static final String PATH_CONTEXT_QUESTION = "context_question";
    public static final String PATH_CONTEXT_RATIONALE = "context_rationale";
    public static final String PATH_DASHBOARD_WIDGETS = "dashboard_widgets";
    public static final String PATH_DASHBOARD_WIDGETS_DECKS = "dashboard_widgets_decks";
    public static final String PATH_DECKS = "decks";
    public static final String PATH_DELETED = "deleted";
    public static final String PATH_DIFFICULTY_LEVELS = "difficulty_levels";
    public static final String PATH_EXHIBITS = "exhibits";
    public static final String PATH_FEATURES = "features";
    public static final String PATH_FLASHCARDS = "flashcards";
    public static final String PATH_FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
    public static final String PATH_FLASHCARDS_FTS = "flashcards_fts";
    public static final String PATH_FLASHCARD_ID = "flashcard_id";
    /**
     * Final segment of Categories.buildFlashcardsDirSavedStatusUri; no id follows it.
     */
    public static final String PATH_FLASHCARD_SAVED_STATUS = "flashcard_saved_status";
    public static final String PATH_FLASHCARD_STATE = "flashcard_state";
    public static final String PATH_FLASHCARD_STATES = "flashcard_states";
    public static final String PATH_FLASHCARD_STATES_ANSWERS = "flashcard_states_answers";
    public static final String PATH_FLASHCARD_STATE_UNANSWERED = "flashcard_state_unanswered";
    public static final String PATH_FLASHCARD_STATUSES = "flashcard_statuses";
    public static final String PATH_FLASHCARD_STATUS_ID = "flashcard_status_id";
    public static final String PATH_GROUPINGS = "groupings";
    public static final String PATH_HIGHLIGHTS = "highlights";
    public static final String PATH_HOTSPOTS = "hotspots";
    public static final String PATH_LAST_VIEWED_TOPIC = "last_viewed_topic";
    public static final String PATH_LEARNING_MODULES = "learning_modules";
    public static final String PATH_LIBRARY_TAGGINGS = "library_taggings";
    public static final String PATH_MATHML_IMAGES = "mathml_images";
    public static final String PATH_MODULE_SECTIONS = "module_sections";
    public static final String PATH_NAVIGATION_DESTINATION = "navigation_destination";
    public static final String PATH_NAVIGATION_GROUPS = "navigation_groups";
    public static final String PATH_NAVIGATION_ICONS = "navigation_icons";
    public static final String PATH_NAVIGATION_ITEMS = "navigation_items";
    public static final String PATH_NOTES = "notes";
    /**
     * Marker for owned purchase orders, used directly under PurchaseOrders.CONTENT_URI and after a
     * navigation item id.
     */
    public static final String PATH_OWNED = "owned";
    public static final String PATH_OWNED_APP_DASHBOARD_IDS = "owned_app_dashboard_ids";
    public static final String PATH_OWNED_ATTACHMENT_IDS = "owned_attachment_ids";
    public static final String PATH_OWNED_CATEGORY_IDS = "owned_category_ids";
    /**
     * The constant says EXCLUDE_TRIAL but the segment is "owned_trial"; only the segment text
     * reaches the URI.
     */
    public static final String PATH_OWNED_EXCLUDE_TRIAL = "owned_trial";
    public static final String PATH_OWNED_FEATURES = "owned_features";
    /**
     * The constant says INCLUDE_EXPIRED but the segment is "owned_expired".
     */
    public static final String PATH_OWNED_INCLUDE_EXPIRED = "owned_expired";
    public static final String PATH_OWNED_LEARNING_MODULE_IDS = "owned_learning_module_ids";
    public static final String PATH_OWNED_NAVIGATION_ITEM_IDS = "owned_navigation_item_ids";
    public static final String PATH_OWNED_TOPIC_IDS = "owned_topic_ids";
    public static final String PATH_POSSIBILITY_OF_PASSING_STATE = "possibility_of_passing_state";
    public static final String PATH_PRODUCT_ASSOCIATIONS = "product_associations";
    public static final String PATH_PRODUCT_VARS = "product_vars";
    public static final String PATH_PRODUCT_VAR_TYPES = "product_var_types";
    public static final String PATH_PURCHASE_ORDERS = "purchase_orders";
    public static final String PATH_PURCHASE_ORDERS_APP_DASHBOARDS = "purchase_orders_app_dashboards";
    public static final String PATH_PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
    public static final String PATH_PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
    public static final String PATH_PURCHASE_ORDERS_FEATURES = "purchase_orders_features";
    public static final String PATH_PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";
    public static final String PATH_PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
    public static final String PATH_PURCHASE_ORDER_TYPES = "purchase_order_types";
    public static final String PATH_PURCHASE_RECEIPTS = "purchase_receipts";
    public static final String PATH_QUESTION = "question";
    public static final String PATH_QUESTIONNAIRE = "questionnaire";
    public static final String PATH_QUESTIONNAIRE_STATE = "questionnaire_state";
    public static final String PATH_QUESTIONS_ANSWERED_COUNT_STATES = "questions_answered_count_states";
    public static final String PATH_QUESTION_OF_THE_DAYS = "question_of_the_days";
    public static final String PATH_QUIZZES = "quizzes";
    public static final String PATH_RATE_LIMIT = "rate_limit";
    public static final String PATH_RATING_STATES = "rating_states";
    /**
     * Appended to a state class's CONTENT_URI to form its CONTENT_URI_RESET. On such a URI the
     * class's id getter would return "reset".
     */
    public static final String PATH_RESET = "reset";
    /**
     * Used with appendEncodedPath in Categories.RESUME; it contains no characters that need
     * escaping, so the result matches appendPath.
     */
    public static final String PATH_RESUME = "resume";
    public static final String PATH_SCENARIO = "scenario";
    public static final String PATH_STATES = "states";
    public static final String PATH_SUBCATEGORIES = "subcategories";
    public static final String PATH_SYNC_HISTORY = "sync_history";
    public static final String PATH_SYNC_USER_HISTORY = "sync_user_history";
    public static final String PATH_TAGS = "tags";
    public static final String PATH_TAGS_ASSETS = "tags_assets";
    public static final String PATH_TAG_PRIMARY = "tag_primary";
    public static final String PATH_TAG_SECONDARY = "tag_secondary";
    public static final String PATH_THEMES = "themes";
    public static final String PATH_TODO_LISTS = "todo_lists";
    public static final String PATH_TODO_LIST_ITEMS = "todo_list_items";
    public static final String PATH_TODO_LIST_ITEMS_INITIAL_EXPERIENCE = "initial_experience";
    public static final String PATH_TODO_LIST_ITEM_STATES = "todo_list_item_states";
    public static final String PATH_TODO_LIST_ITEM_STATES_COMPLETED_TODAY = "completed_today";
    public static final String PATH_TOPICS = "topics";
    public static final String PATH_TOPICS_FTS = "topics_fts";
    public static final String PATH_TOPIC_STATES = "topic_states";
    public static final String PATH_USER = "user";
    public static final String PATH_USER_PROFILE_CONFIGURATION = "user_profile_configuration";
    public static final String PATH_USER_PROFILE_STATE_ENTRY = "user_profile_state_entry";
    public static final String PATH_USER_QUIZZES = "user_quizzes";
    public static final String PATH_USER_QUIZZES_PRODUCT_ASSOCIATIONS = "user_quizzes_product_associations";
    /**
     * Table path of UserStates, whose CONTENT_TYPE_ID is the singular "user_state".
     */
    public static final String PATH_USER_STATES = "user_states";

    /**
     * Returns null for a null id instead of building "…qualadex.null". Callers must handle a null
     * type.
     */
    public static String makeContentType(String id) {
        // Non-null ids are concatenated, so makeContentType("topic") returns CONTENT_TYPE_BASE
        // followed by "topic".
        return (id != null) ? CONTENT_TYPE_BASE + id : null;
    }

    /**
     * Item-type counterpart of makeContentType, with the same null passthrough, so the caller must
     * null-check here as well.
     */
    public static String makeContentItemType(String id) {
        return (id != null) ? CONTENT_ITEM_TYPE_BASE + id : null;
    }

    public static class TodoListItemStates implements TodoListItemStatesColumns, BaseStateColumns {
        public static final String CONTENT_TYPE_ID = PATH_TODO_LIST_ITEM_STATES;

        /**
         * Evaluates to "index_todo_list_item_states__id": "index_" + path + "_" + "_id", which
         * gives the double underscore.
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEM_STATES +
                "_" + TodoListItemStates.ID;

        /**
         * Evaluates to "index_todo_list_item_states_user_id".
         */
        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEM_STATES +
                "_" + TodoListItemStates.USER_ID;

        /**
         * Evaluates to "index_todo_list_item_states_expires_at_completed_at".
         */
        public static final String CONTENT_INDEX_EXPIRES_AT_COMPLETED_AT = CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEM_STATES +
                "_" + TodoListItemStates.EXPIRES_AT + "_" + TodoListItemStates.COMPLETED_AT;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TODO_LIST_ITEM_STATES).build();

        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /todo_list_item_states/[_id]/
         */
        public static Uri buildTodoListItemStateIdUri(String todoListItemStateId) {
            // appendPath percent-encodes the id, so an id containing "/" still occupies one
            // segment, and getPathSegments returns it decoded.
            return CONTENT_URI.buildUpon().appendPath(todoListItemStateId).build();
        }

        /**
         * Matches: /todo_list_item_states/active/completed_today/[true|false]/
         */
        public static Uri buildTodoListItemStatesActive(boolean includeCompletedToday) {
            // String.valueOf turns the flag into "true" or "false". The segments are 0 table, 1
            // "active", 2 "completed_today", 3 the flag.
            return CONTENT_URI.buildUpon().appendPath(PATH_ACTIVE).appendPath(PATH_TODO_LIST_ITEM_STATES_COMPLETED_TODAY).appendPath(String.valueOf(includeCompletedToday)).build();
        }

        /**
         * Will match {@link #buildTodoListItemStateIdUri(String)}.
         */
        public static String getTodoListItemStateId(Uri uri) {
            // Index 1 holds the id for the id URI. On the bare CONTENT_URI the list has one
            // element and get(1) throws IndexOutOfBoundsException; on the active URI it returns
            // "active".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildTodoListItemStatesActive(boolean)}.
         */
        public static boolean getIncludeCompletedToday(Uri uri) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
            // text in segment 3 reads as false instead of failing.
            return Boolean.parseBoolean(uri.getPathSegments().get(3));
        }
    }

    public static class TodoListItems implements TodoListItemsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_TODO_LIST_ITEMS;

        /**
         * Built from ID, not _ID: "index_todo_list_items_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEMS +
                "_" + TodoListItems.ID;

        /**
         * Evaluates to
         * "index_todo_list_items_todo_list_id_probability_max_occurrences_max_completions_enabled";
         * the column order in the name follows the concatenation order.
         */
        public static final String CONTENT_INDEX_TODO_LIST_ID_PROBABILITY_MAX_OCCURRENCES_MAX_COMPLETIONS_ENABLED =
                CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEMS + "_" +
                        TodoListItems.TODO_LIST_ID + "_" +
                        TodoListItems.PROBABILITY + "_" +
                        TodoListItems.MAX_OCCURRENCES + "_" +
                        TodoListItems.MAX_COMPLETIONS + "_" +
                        TodoListItems.ENABLED;

        /**
         * Evaluates to "index_todo_list_items_todo_list_id_initial_experience_enabled".
         */
        public static final String CONTENT_INDEX_TODO_LIST_ID_INITIAL_EXPERIENCE_ENABLED =
                CONTENT_INDEX_BASE + PATH_TODO_LIST_ITEMS + "_" +
                        TodoListItems.TODO_LIST_ID + "_" +
                        TodoListItems.INITIAL_EXPERIENCE + "_" +
                        TodoListItems.ENABLED;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TODO_LIST_ITEMS).build();

        /**
         * Matches: /todo_list_items/[_id]/
         */
        public static Uri buildTodoListItemUri(String todoListItemId) {
            // Single-item URI; segment 1 carries the id.
            return CONTENT_URI.buildUpon().appendPath(todoListItemId).build();
        }

        /**
         * Matches: /todo_list_items/todo_lists/[todo_list_id]/
         */
        public static Uri buildTodoListItemsUri(int todoListId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TODO_LISTS).appendPath(String.valueOf(todoListId)).build();
        }

        /**
         * Matches: /todo_list_items/todo_lists/[todo_list_id]/initial_experience/
         */
        public static Uri buildTodoListItemsInitialExperienceUri(int todoListId) {
            // Same first three segments as buildTodoListItemsUri plus "initial_experience" at
            // index 3, so getTodoListId also reads the list id here.
            return CONTENT_URI.buildUpon().appendPath(PATH_TODO_LISTS).appendPath(String.valueOf(todoListId)).appendPath(PATH_TODO_LIST_ITEMS_INITIAL_EXPERIENCE).build();
        }

        /**
         * Will match {@link #buildTodoListItemUri(String)}.
         */
        public static String getTodoListItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildTodoListItemsUri(int)}.
         */
        public static String getTodoListId(Uri uri) {
            // Reads index 2, the list id, from both list-scoped builders; an int id comes back as
            // its decimal string.
            return uri.getPathSegments().get(2);
        }
    }

    public static class TodoLists implements TodoListsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_TODO_LISTS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_TODO_LISTS +
                "_" + TodoLists.ID;

        /**
         * Evaluates to "index_todo_lists_type".
         */
        public static final String CONTENT_INDEX_TYPE = CONTENT_INDEX_BASE + PATH_TODO_LISTS +
                "_" + TodoLists.TYPE;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TODO_LISTS).build();

        /**
         * Matches: /todo_lists/[_id]/
         */
        public static Uri buildTodoListUri(String todoListId) {
            return CONTENT_URI.buildUpon().appendPath(todoListId).build();
        }

        /**
         * Will match {@link #buildTodoListUri(String)}.
         */
        public static String getTodoListId(Uri uri) {
            // Reads segment 1; on the bare CONTENT_URI this index is out of range.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Question-of-the-day rows; implements BaseColumns as well.
     */
    public static class QuestionOfTheDays implements QuestionOfTheDaysColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_QUESTION_OF_THE_DAYS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_QUESTION_OF_THE_DAYS +
                "_" + QuestionOfTheDays.ID;

        /**
         * Evaluates to "index_question_of_the_days_date".
         */
        public static final String CONTENT_INDEX_DATE = CONTENT_INDEX_BASE + PATH_QUESTION_OF_THE_DAYS +
                "_" + QuestionOfTheDays.DATE;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_QUESTION_OF_THE_DAYS).build();

        /**
         * Path /question_of_the_days/flashcards. getQuestionOfTheDayId would return "flashcards"
         * for it, so callers must tell this URI apart from an id URI.
         */
        public static final Uri CONTENT_URI_FLASHCARDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARDS).build();

        /**
         * Matches: /question_of_the_days/[_id]/
         */
        public static Uri buildQuestionOfTheDayUri(String questionOfTheDayId) {
            // One segment after the table path.
            return CONTENT_URI.buildUpon().appendPath(questionOfTheDayId).build();
        }

        /**
         * Will match {@link #buildQuestionOfTheDayUri(String)}.
         */
        public static String getQuestionOfTheDayId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The class name is singular, but the path and index names use "content_sources".
     */
    public static class ContentSource implements ContentSourcesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CONTENT_SOURCES;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CONTENT_SOURCES +
                "_" + ContentSource.ID;

        /**
         * Evaluates to "index_content_sources_visibility".
         */
        public static final String CONTENT_INDEX_VISIBILITY = CONTENT_INDEX_BASE + PATH_CONTENT_SOURCES +
                "_" + ContentSource.VISIBILITY;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CONTENT_SOURCES).build();

        /**
         * Matches: /content_sources/[_id]/
         */
        public static Uri buildContentSourceUri(String contentSourceId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(contentSourceId).build();
        }

        /**
         * Will match {@link #buildContentSourceUri(String)}.
         */
        public static String getContentSourceId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Difficulty level rows with BaseColumns.
     */
    public static class DifficultyLevels implements DifficultyLevelsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_DIFFICULTY_LEVELS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_DIFFICULTY_LEVELS +
                "_" + DifficultyLevels.ID;

        /**
         * Evaluates to "index_difficulty_levels_difficulty_level".
         */
        public static final String CONTENT_INDEX_DIFFICULTY_LEVEL = CONTENT_INDEX_BASE + PATH_DIFFICULTY_LEVELS +
                "_" + DifficultyLevels.DIFFICULTY_LEVEL;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DIFFICULTY_LEVELS).build();

        /**
         * Matches: /difficulty_levels/[_id]/
         */
        public static Uri buildDifficultyLevelUri(String difficultyLevelId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(difficultyLevelId).build();
        }

        /**
         * Will match {@link #buildDifficultyLevelUri(String)}.
         */
        public static String getDifficultyLevelId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Review rows for catalog pages.
     */
    public static class CatalogPageReviews implements CatalogPageReviewsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_PAGE_REVIEWS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGE_REVIEWS +
                "_" + CatalogPageReviews.ID;

        /**
         * Evaluates to "index_catalog_page_reviews_catalog_page_id".
         */
        public static final String CONTENT_INDEX_CATALOG_PAGE_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGE_REVIEWS +
                "_" + CatalogPageReviews.CATALOG_PAGE_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_PAGE_REVIEWS).build();

        /**
         * Matches: /catalog_page_reviews/[_id]/
         */
        public static Uri buildCatalogPageReviewUri(String catalogPageReviewId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(catalogPageReviewId).build();
        }

        /**
         * Will match {@link #buildCatalogPageReviewUri(String)}.
         */
        public static String getCatalogPageReviewId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Marquee rows for catalog pages.
     */
    public static class CatalogPageMarquees implements CatalogPageMarqueesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_PAGE_MARQUEES;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGE_MARQUEES +
                "_" + CatalogPageMarquees.ID;

        /**
         * Evaluates to "index_catalog_page_marquees_catalog_page_id".
         */
        public static final String CONTENT_INDEX_CATALOG_PAGE_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGE_MARQUEES +
                "_" + CatalogPageMarquees.CATALOG_PAGE_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_PAGE_MARQUEES).build();

        /**
         * Matches: /catalog_page_marquees/[_id]/
         */
        public static Uri buildCatalogPageMarqueeUri(String catalogPageMarqueeId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(catalogPageMarqueeId).build();
        }

        /**
         * Will match {@link #buildCatalogPageMarqueeUri(String)}.
         */
        public static String getCatalogPageMarqueeId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Recommended-page rows linking a catalog to catalog pages.
     */
    public static class CatalogRecommendedPages implements CatalogRecommendedPagesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_RECOMMENDED_PAGES;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_RECOMMENDED_PAGES +
                "_" + CatalogRecommendedPages.ID;

        /**
         * Evaluates to "index_catalog_recommended_pages_catalog_id".
         */
        public static final String CONTENT_INDEX_CATALOG_ID = CONTENT_INDEX_BASE + PATH_CATALOG_RECOMMENDED_PAGES +
                "_" + CatalogRecommendedPages.CATALOG_ID;

        /**
         * Evaluates to "index_catalog_recommended_pages_catalog_page_id".
         */
        public static final String CONTENT_INDEX_CATALOG_PAGE_ID = CONTENT_INDEX_BASE + PATH_CATALOG_RECOMMENDED_PAGES +
                "_" + CatalogRecommendedPages.CATALOG_PAGE_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_RECOMMENDED_PAGES).build();

        /**
         * Matches: /catalog_recommended_pages/[_id]/
         */
        public static Uri buildCatalogRecommendedPageUri(String catalogRecommendedPageId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(catalogRecommendedPageId).build();
        }

        /**
         * Will match {@link #buildCatalogRecommendedPageUri(String)}.
         */
        public static String getCatalogRecommendedPageId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Link rows between catalog pages and catalog sections.
     */
    public static class CatalogPagesCatalogSections implements CatalogPageCatalogSectionColumns, BaseColumns {
        /**
         * The type id is the combined path "catalog_pages_catalog_sections".
         */
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_PAGES_CATALOG_SECTIONS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGES_CATALOG_SECTIONS +
                "_" + CatalogPagesCatalogSections.ID;

        /**
         * Evaluates to "index_catalog_pages_catalog_sections_catalog_page_id".
         */
        public static final String CONTENT_INDEX_CATALOG_PAGE_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGES_CATALOG_SECTIONS +
                "_" + CatalogPagesCatalogSections.CATALOG_PAGE_ID;

        /**
         * Evaluates to "index_catalog_pages_catalog_sections_catalog_section_id".
         */
        public static final String CONTENT_INDEX_CATALOG_SECTION_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGES_CATALOG_SECTIONS +
                "_" + CatalogPagesCatalogSections.CATALOG_SECTION_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_PAGES_CATALOG_SECTIONS).build();

        /**
         * Matches: /catalog_pages_catalog_sections/[_id]/
         */
        public static Uri buildCatalogPagesCatalogSectionsUri(String catalogPagesCatalogSectionsId) {
            // Id URI for a link row; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(catalogPagesCatalogSectionsId).build();
        }

        /**
         * Matches: /catalog_pages_catalog_sections/catalog_sections/[_id]/
         */
        public static Uri buildCatalogSectionUri(String catalogSectionId) {
            // Segments: 0 "catalog_pages_catalog_sections", 1 "catalog_sections", 2 the section
            // id. CatalogSections has a method with the same name that builds a different, shorter
            // URI.
            return CONTENT_URI.buildUpon().appendPath(DatabaseContract.PATH_CATALOG_SECTIONS).appendPath(catalogSectionId).build();
        }

        /**
         * Will match {@link #buildCatalogPagesCatalogSectionsUri(String)}.
         */
        public static String getCatalogPagesCatalogSectionsId(Uri uri) {
            // On a section URI this returns "catalog_sections", because it reads position 1
            // regardless of shape.
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildCatalogSectionUri(String)}.
         */
        public static String getCatalogSectionId(Uri uri) {
            // Reads index 2, the section id, from buildCatalogSectionUri.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Catalog page rows plus builders that scope catalog pages by dashboard, catalog, or an asset
     * type and id.
     */
    public static class CatalogPages implements CatalogPagesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_PAGES;

        /**
         * Evaluates to "index_catalog_pages_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_PAGES +
                "_" + CatalogPages.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_PAGES).build();

        /**
         * Matches: /catalog_pages/[_id]/
         */
        public static Uri buildCatalogPageUri(String catalogPageId) {
            // Id URI; segment 1 is the page id.
            return CONTENT_URI.buildUpon().appendPath(catalogPageId).build();
        }

        /**
         * Matches: /catalog_pages/app_dashboards/[_id]/
         */
        public static Uri buildCatalogPageAppDashboardUri(String catalogPageId) {
            // Segments: 0 "catalog_pages", 1 "app_dashboards", 2 the value passed in.
            return CONTENT_URI.buildUpon().appendPath(PATH_APP_DASHBOARDS).appendPath(catalogPageId).build();
        }

        /**
         * Matches: /catalog_pages/catalog_recommended_pages/[catalog_id]/
         */
        public static Uri buildCatalogRecommendedPagesUri(String catalogId) {
            // Segments: 0 "catalog_pages", 1 "catalog_recommended_pages", 2 the catalog id.
            return CONTENT_URI.buildUpon().appendPath(DatabaseContract.PATH_CATALOG_RECOMMENDED_PAGES).appendPath(catalogId).build();
        }

        /**
         * Matches: /catalog_pages/topics/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeTopicUri(String topicId) {
            // Asset-type URIs share one shape: 0 "catalog_pages", 1 the asset type path, 2 the
            // asset id. getAssetId therefore reads index 2 for each of them.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(topicId).build();
        }

        /**
         * Matches: /catalog_pages/categories/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeCategoryUri(String categoryId) {
            // Same shape with "categories" at index 1.
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).appendPath(categoryId).build();
        }

        /**
         * Matches: /catalog_pages/attachments/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeAttachmentUri(String attachmentId) {
            // Same shape with "attachments" at index 1.
            return CONTENT_URI.buildUpon().appendPath(PATH_ATTACHMENTS).appendPath(attachmentId).build();
        }

        /**
         * Matches: /catalog_pages/flashcards/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeFlashcardUri(String flashcardId) {
            // Same shape with "flashcards" at index 1.
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(flashcardId).build();
        }

        /**
         * Matches: /catalog_pages/learning_modules/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeLearningModuleUri(String learningModuleId) {
            // Same shape with "learning_modules" at index 1.
            return CONTENT_URI.buildUpon().appendPath(PATH_LEARNING_MODULES).appendPath(learningModuleId).build();
        }

        /**
         * Matches: /catalog_pages/navigation_items/[_id]/
         */
        public static Uri buildCatalogPagesAssetTypeNavigationItemUri(String navigationItemId) {
            // Same shape with "navigation_items" at index 1, so getAssetId reads this one as well.
            return CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_ITEMS).appendPath(navigationItemId).build();
        }

        /**
         * Will match {@link #buildCatalogPageUri(String)}.
         */
        public static String getCatalogPageId(Uri uri) {
            // Reads index 1. On an asset-type URI this returns the type path, e.g. "topics", not
            // an id.
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildCatalogPageAppDashboardUri(String)}.
         */
        public static String getCatalogPageAppDashboardId(Uri uri) {
            // Reads index 2, the value passed to buildCatalogPageAppDashboardUri.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildCatalogRecommendedPagesUri(String)}.
         */
        public static String getCatalogRecommendedPagesCatalogId(Uri uri) {
            // Reads index 2, the catalog id.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildCatalogPagesAssetTypeCategoryUri(String)}
         * and {@link #buildCatalogPagesAssetTypeAttachmentUri(String)}
         * and {@link #buildCatalogPagesAssetTypeFlashcardUri(String)}
         * and {@link #buildCatalogPagesAssetTypeLearningModuleUri(String)}.
         */
        public static String getAssetId(Uri uri) {
            // Reads index 2. The topic and navigation-item builders place their ids at the same
            // index, so this getter returns those ids too.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Catalog section rows.
     */
    public static class CatalogSections implements CatalogSectionsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOG_SECTIONS;

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOG_SECTIONS +
                "_" + CatalogSections.ID;

        /**
         * Evaluates to "index_catalog_sections_catalog_id".
         */
        public static final String CONTENT_INDEX_CATALOG_ID = CONTENT_INDEX_BASE + PATH_CATALOG_SECTIONS +
                "_" + CatalogSections.CATALOG_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOG_SECTIONS).build();

        /**
         * Matches: /catalog_sections/[_id]/
         */
        public static Uri buildCatalogSectionUri(String catalogSectionId) {
            // /catalog_sections/[id]. The same-named method in CatalogPagesCatalogSections returns
            // a three-segment URI under a different table.
            return CONTENT_URI.buildUpon().appendPath(catalogSectionId).build();
        }

        /**
         * Will match {@link #buildCatalogSectionUri(String)}.
         */
        public static String getCatalogSectionId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Catalog rows, with ID as their only column besides BaseColumns.
     */
    public static class Catalogs implements CatalogColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CATALOGS;

        /**
         * Evaluates to "index_catalogs_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CATALOGS +
                "_" + Catalogs.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATALOGS).build();

        /**
         * Matches: /catalogs/[_id]/
         */
        public static Uri buildCatalogUri(String catalogId) {
            // Id URI; segment 1 is the catalog id.
            return CONTENT_URI.buildUpon().appendPath(catalogId).build();
        }

        /**
         * Will match {@link #buildCatalogUri(String)}.
         */
        public static String getCatalogId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Tag-to-asset links. Its column names come from DatabaseHelper.TagsAssets rather than from an
     * interface in this file.
     */
    public static class TagsAssets implements DatabaseHelper.TagsAssets, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_TAGS_ASSETS;

        /**
         * Literal index name that does not go through CONTENT_INDEX_BASE.
         */
        public static final String CONTENT_INDEX_TAG_ID = "index_tags_assets_tag_id";

        /**
         * Literal name for the combined asset id and asset type index.
         */
        public static final String CONTENT_INDEX_ASSET_ID_ASSET_TYPE = "index_tags_assets_asset_id_asset_type";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TAGS_ASSETS).build();

        /**
         * Matches: /tags_assets/tag_id/[tag_id]/
         */
        public static Uri buildTagUri(String tagId) {
            // The marker "tag_id" is a literal, not a PATH_ constant. Segments: 0 "tags_assets", 1
            // "tag_id", 2 the tag id.
            return CONTENT_URI.buildUpon().appendPath("tag_id").appendPath(tagId).build();
        }

        /**
         * Matches: /tags_assets/tag_primary/[tag_primary]/tag_secondary/[tag_secondary]/
         */
        public static Uri buildAssetsDirUri(String primaryTagId, String secondaryTagId) {
            // Segments: 0 "tags_assets", 1 "tag_primary", 2 primary id, 3 "tag_secondary", 4
            // secondary id.
            return CONTENT_URI.buildUpon().appendPath(PATH_TAG_PRIMARY).appendPath(primaryTagId).appendPath(PATH_TAG_SECONDARY).appendPath(secondaryTagId).build();
        }

        /**
         * Read primaryTagId from {@link TagsAssets} {@link Uri}.
         * Will match {@link #buildAssetsDirUri(String, String)}.
         */
        public static String getPrimaryTagId(Uri uri) {
            // Index 2 holds the primary tag id; on a buildTagUri URI the same index holds the
            // single tag id.
            return uri.getPathSegments().get(2);
        }

        /**
         * Read secondaryTagId from {@link TagsAssets} {@link Uri}.
         * Will match {@link #buildAssetsDirUri(String, String)}.
         */
        public static String getSecondaryTagId(Uri uri) {
            // Index 4 exists only in the five-segment directory URI; a shorter URI makes get(4)
            // throw IndexOutOfBoundsException.
            return uri.getPathSegments().get(4);
        }
    }

    /**
     * Library tagging rows.
     */
    public static class LibraryTaggings implements LibraryTaggingsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_LIBRARY_TAGGINGS;

        /**
         * Evaluates to "index_library_taggings_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_LIBRARY_TAGGINGS +
                "_" + LibraryTaggings.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LIBRARY_TAGGINGS).build();

        /**
         * Matches: /library_taggings/[_id]/
         */
        public static Uri buildLibraryTaggingUri(String libraryTaggingId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(libraryTaggingId).build();
        }

        /**
         * Will match {@link #buildLibraryTaggingUri(String)}.
         */
        public static String getLibraryTaggingId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Tag rows.
     */
    public static class Tags implements TagsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_TAGS;

        /**
         * Evaluates to "index_tags_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_TAGS +
                "_" + Tags.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TAGS).build();

        /**
         * Matches: /tags/[_id]/
         */
        public static Uri buildTagUri(String tagId) {
            // /tags/[id]; distinct from TagsAssets.buildTagUri, which nests the id under
            // "tags_assets/tag_id".
            return CONTENT_URI.buildUpon().appendPath(tagId).build();
        }

        /**
         * Will match {@link #buildTagUri(String)}.
         */
        public static String getTagId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Checklist item rows, addressed by id or by action and completed count.
     */
    public static class ChecklistItems implements ChecklistItemsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CHECKLIST_ITEMS;

        /**
         * Evaluates to "index_checklist_items_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CHECKLIST_ITEMS +
                "_" + ChecklistItems.ID;

        /**
         * Evaluates to "index_checklist_items_checklist_id".
         */
        public static final String CONTENT_INDEX_CHECKLIST_ID = CONTENT_INDEX_BASE + PATH_CHECKLIST_ITEMS +
                "_" + ChecklistItems.CHECKLIST_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CHECKLIST_ITEMS).build();

        /**
         * Matches: /checklist_items/checklist_item_action/[action]/checklist_item_action_completed_count/[count]/
         */
        public static Uri buildChecklistItemActionUri(String checklistItemAction, String actionCompletedCount) {
            // Segments: 0 table, 1 "checklist_item_action", 2 the action, 3
            // "checklist_item_action_completed_count", 4 the count string.
            return CONTENT_URI.buildUpon().appendPath(PATH_CHECKLIST_ITEM_ACTION).appendPath(checklistItemAction)
                    .appendPath(PATH_CHECKLIST_ITEM_ACTION_COMPLETED_COUNT).appendPath(actionCompletedCount).build();
        }

        /**
         * Matches: /checklist_items/[_id]/
         */
        public static Uri buildChecklistItemUri(String checklistItemId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(checklistItemId).build();
        }

        /**
         * Reads index 4, the count, as a String; the caller does any numeric parsing.
         */
        public static String getActionCompletedCount(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        /**
         * Reads index 2, the action text from buildChecklistItemActionUri.
         */
        public static String getChecklistItemAction(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 1. On an action URI this returns "checklist_item_action".
         */
        public static String getChecklistItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Checklist rows, addressed by id, by id plus classifications, or by context.
     */
    public static class Checklists implements ChecklistsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CHECKLISTS;

        /**
         * Evaluates to "index_checklists_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CHECKLISTS +
                "_" + Checklists.ID;

        /**
         * Evaluates to "index_checklists_classification_id".
         */
        public static final String CONTENT_INDEX_CLASSIFICATION_ID = CONTENT_INDEX_BASE + PATH_CHECKLISTS +
                "_" + Checklists.CLASSIFICATION_ID;

        /**
         * Evaluates to "index_checklists_context_classification_id"; context comes first in the
         * name.
         */
        public static final String CONTENT_INDEX_CONTEXT_CLASSIFICATION_ID = CONTENT_INDEX_BASE + PATH_CHECKLISTS +
                "_" + Checklists.CONTEXT + "_" + Checklists.CLASSIFICATION_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CHECKLISTS).build();

        /**
         * Matches: /checklists/[_id]/classifications/
         */
        public static Uri buildChecklistClassificationUri(String checklistId) {
            // Segments: 0 "checklists", 1 the id, 2 "classifications"; getChecklistId reads the id
            // here too.
            return CONTENT_URI.buildUpon().appendPath(checklistId).appendPath(PATH_CLASSIFICATIONS).build();
        }

        /**
         * Matches: /checklists/checklist_context/[context]/
         */
        public static Uri buildChecklistContextUri(String checklistContext) {
            // Segments: 0 "checklists", 1 "checklist_context", 2 the context value.
            return CONTENT_URI.buildUpon().appendPath(PATH_CHECKLIST_CONTEXT).appendPath(checklistContext).build();
        }

        /**
         * Matches: /checklists/[_id]/
         */
        public static Uri buildChecklistUri(String checklistId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(checklistId).build();
        }

        /**
         * Reads index 2. On the classification URI the same index holds "classifications".
         */
        public static String getChecklistContext(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 1 for both the plain and classification URIs; on a context URI it returns
         * "checklist_context".
         */
        public static String getChecklistId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user pass-possibility rows. It implements BaseStateColumns and BaseColumns; neither
     * declares ID twice, so the constants resolve without qualification.
     */
    public static class PossibilityOfPassingState implements PossibilityOfPassingColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_POSSIBILITY_OF_PASSING_STATE;

        /**
         * Qualified as BaseStateColumns.USER_ID; evaluates to
         * "index_possibility_of_passing_state_user_id".
         */
        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_POSSIBILITY_OF_PASSING_STATE +
                "_" + BaseStateColumns.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_POSSIBILITY_OF_PASSING_STATE).build();

        /**
         * Matches: /possibility_of_passing_state/[_id]/
         */
        public static Uri buildPossibilityOfPassingUri(String possibilityOfPassingId) {
            // Segments: 0 "possibility_of_passing_state", 1 the id.
            return CONTENT_URI.buildUpon().appendPath(possibilityOfPassingId).build();
        }
    }

    /**
     * Widget-to-deck link rows.
     */
    public static class DashboardWidgetsDecks implements DashboardWidgetsDecksColumns, BaseColumns {
        /**
         * Camel-case type id; makeContentType yields a MIME suffix that differs from the
         * snake-case URI path.
         */
        public static final String CONTENT_TYPE_ID = "dashboardWidgetsDeck";

        /**
         * Literal index name built around the camel-case type id.
         */
        public static final String CONTENT_INDEX_ID = "index_dashboardWidgetsDeck_id";

        /**
         * The path uses the snake-case PATH_DASHBOARD_WIDGETS_DECKS.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DASHBOARD_WIDGETS_DECKS).build();

        /**
         * Matches: /dashboard_widgets_decks/[_id]/
         */
        public static Uri buildDashboardWidgetsDeckUri(String dashboardWidgetsDeckId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(dashboardWidgetsDeckId).build();
        }

        /**
         * Matches: /dashboard_widgets_decks/decks/[dashboardWidgetId]
         */
        public static Uri buildDashboardWidgetsDeckDecksUri(String dashboardWidgetId) {
            // Segments: 0 table, 1 "decks", 2 the dashboard widget id.
            return CONTENT_URI.buildUpon().appendPath(PATH_DECKS).appendPath(dashboardWidgetId).build();
        }

        /**
         * Will match {@link #buildDashboardWidgetsDeckUri(String)}.
         */
        public static String getDashboardWidgetsDeckId(Uri uri) {
            // Reads index 1. On a decks URI this returns "decks".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildDashboardWidgetsDeckDecksUri(String)}.
         */
        public static String getDashboardWidgetId(Uri uri) {
            // Reads index 2, the widget id.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Card rows belonging to decks.
     */
    public static class Cards implements CardsColumns, BaseColumns {
        /**
         * Singular type id "card", while the path is "cards".
         */
        public static final String CONTENT_TYPE_ID = "card";

        /**
         * Literal built on the singular type id, not on the path.
         */
        public static final String CONTENT_INDEX_ID = "index_card_id";

        /**
         * Literal index name for DECK_ID.
         */
        public static final String CONTENT_INDEX_DECK_ID = "index_card_deck_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CARDS).build();

        /**
         * Read card ID item from {@link Cards} {@link Uri}. Will match {@link #buildCardUri(String)}.
         */
        public static String getCardId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }

        /**
         * Matches: /cards/[_id]
         */
        public static Uri buildCardUri(String cardId) {
            // Id URI; segment 1 is the card id.
            return CONTENT_URI.buildUpon().appendPath(cardId).build();
        }
    }

    /**
     * Deck rows.
     */
    public static class Decks implements DecksColumns, BaseColumns {
        /**
         * Singular type id "deck", while the path is "decks".
         */
        public static final String CONTENT_TYPE_ID = "deck";

        /**
         * Literal index name on the singular type id.
         */
        public static final String CONTENT_INDEX_ID = "index_deck_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DECKS).build();

        /**
         * Read deck ID item from {@link Decks} {@link Uri}. Will match {@link #buildDeckUri(String)}.
         */
        public static String getDeckId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }

        /**
         * Matches: /decks/[_id]
         */
        public static Uri buildDeckUri(String deckId) {
            // Id URI; segment 1 is the deck id.
            return CONTENT_URI.buildUpon().appendPath(deckId).build();
        }
    }

    /**
     * Module section rows.
     */
    public static class ModuleSections implements ModuleSectionsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_MODULE_SECTIONS;

        /**
         * This class names its index constant CONTEXT_INDEX_ID, not CONTENT_INDEX_ID, so code
         * written for other classes must use this spelling here.
         */
        public static final String CONTEXT_INDEX_ID = CONTENT_INDEX_BASE + PATH_MODULE_SECTIONS +
                "_" + ModuleSections.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MODULE_SECTIONS).build();

        /**
         * Matches: /module_sections/[_id]/
         */
        public static Uri buildModuleSectionUri(String moduleSectionId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(moduleSectionId).build();
        }

        /**
         * Will match {@link #buildModuleSectionUri(String)}.
         */
        public static String getModuleSectionId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Learning module rows.
     */
    public static class LearningModules implements LearningModulesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_LEARNING_MODULES;

        /**
         * Spelled CONTEXT_INDEX_ID like in ModuleSections; evaluates to
         * "index_learning_modules_id".
         */
        public static final String CONTEXT_INDEX_ID = CONTENT_INDEX_BASE + PATH_LEARNING_MODULES +
                "_" + LearningModules.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LEARNING_MODULES).build();

        /**
         * Matches: /learning_modules/[_id]/
         */
        public static Uri buildLearningModuleUri(String learningModuleId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(learningModuleId).build();
        }

        /**
         * Will match {@link #buildLearningModuleUri(String)}.
         */
        public static String getLearningModuleId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-classification profile field configuration, addressed by id or by profile column name.
     */
    public static class UserProfileConfigurations implements UserProfileConfigurationColumns, BaseColumns {
        /**
         * The type id "user_profile_configuration_entry" differs from the path
         * "user_profile_configuration".
         */
        public static final String CONTENT_TYPE_ID = "user_profile_configuration_entry";

        /**
         * Literal index names built on the type id, not on the path.
         */
        public static final String CONTENT_INDEX_ID = "index_user_profile_configuration_entry_id";

        public static final String CONTENT_INDEX_CLASSIFICATION_ID = "index_user_profile_configuration_entry_classification_id";

        public static final String CONTENT_INDEX_USER_PROFILE_COLUMN_NAME = "index_user_profile_configuration_entry_user_profile_column_name";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_PROFILE_CONFIGURATION).build();

        /**
         * Matches: /user_profile_configuration/user_profile_column_name/[name]/
         */
        public static Uri buildUserProfileConfigurationColumnNameUri(String userProfileColumnName) {
            // The marker "user_profile_column_name" is a literal. Segments: 0 table, 1 marker, 2
            // the column name.
            return CONTENT_URI.buildUpon().appendPath("user_profile_column_name").appendPath(userProfileColumnName).build();
        }

        /**
         * Matches: /user_profile_configuration/[_id]/
         */
        public static Uri buildUserProfileConfigurationUri(String userProfileConfigurationId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(userProfileConfigurationId).build();
        }

        /**
         * Reads index 1. On a column-name URI this returns the marker text.
         */
        public static String getUserProfileConfigurationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the column name.
         */
        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Classification rows.
     */
    public static class Classifications implements ClassificationColumns, BaseColumns {
        /**
         * The type id "classification_entry" differs from the path "classifications".
         */
        public static final String CONTENT_TYPE_ID = "classification_entry";

        /**
         * Literal index names built on "classification_entry".
         */
        public static final String CONTENT_INDEX_ID = "index_classification_entry_id";

        public static final String CONTENT_INDEX_NAME = "index_classification_entry_name";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CLASSIFICATIONS).build();

        /**
         * Matches: /classifications/[_id]/
         */
        public static Uri buildClassificationUri(String classificationId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(classificationId).build();
        }

        /**
         * Reads index 1.
         */
        public static String getClassificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user profile key/value rows, with BaseStateColumns supplying _id and the user and flag
     * columns.
     */
    public static class UserProfileStateEntries implements UserProfileStateEntryColumns, BaseStateColumns {
        public static final String CONTENT_TYPE_ID = PATH_USER_PROFILE_STATE_ENTRY;

        /**
         * Evaluates to "index_user_profile_state_entry_key".
         */
        public static final String CONTENT_INDEX_KEY = CONTENT_INDEX_BASE + PATH_USER_PROFILE_STATE_ENTRY +
                "_" + UserProfileStateEntries.KEY;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_PROFILE_STATE_ENTRY).build();

        /**
         * Matches: /user_profile_state_entry/[_id]/
         */
        public static Uri buildUserProfileStateEntryUri(String userProfileStateEntryId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(userProfileStateEntryId).build();
        }

        /**
         * Reads index 1.
         */
        public static String getUserProfileStateEntryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Grouping rows, addressed by id or through an asset tray lookup.
     */
    public static class Groupings implements GroupingsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_GROUPINGS;

        /**
         * Evaluates to "index_groupings_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_GROUPINGS +
                "_" + Groupings.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_GROUPINGS).build();

        /**
         * Matches: /groupings/asset_tray/[flashcard_id]/[context_type]/
         */
        public static Uri buildAssetTrayGroupingUri(String flashcardId, String contextType) {
            // Segments: 0 "groupings", 1 "asset_tray", 2 flashcard id, 3 context type.
            return CONTENT_URI.buildUpon().appendPath(PATH_ASSET_TRAY).appendPath(flashcardId).appendPath(contextType).build();
        }

        /**
         * Matches: /groupings/[_id]/
         */
        public static Uri buildGroupingUri(String groupingId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(groupingId).build();
        }

        /**
         * Reads index 3, the context type.
         */
        public static String getAssetTrayGroupingContextType(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 2, the flashcard id.
         */
        public static String getAssetTrayGroupingFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 1. On an asset-tray URI this returns "asset_tray".
         */
        public static String getGroupingId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Questionnaire answer state. Its column names come from DatabaseHelper.QuestionnaireState.
     */
    public static class QuestionnaireState implements DatabaseHelper.QuestionnaireState, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_QUESTIONNAIRE_STATE;

        /**
         * Literal index names; the first is named after an hlt_user_id column.
         */
        public static final String CONTENT_INDEX_HLT_USER_ID = "index_questionnaire_state_hlt_user_id";

        public static final String CONTENT_INDEX_QUESTIONNAIRE_ID = "index_questionnaire_state_questionnaire_id";

        public static final String CONTENT_INDEX_QUESTION_ID = "index_questionnaire_state_question_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_QUESTIONNAIRE_STATE).build();

        /**
         * Matches: /questionnaire_state/user/[user_id]/questionnaire/[questionnaire_id]/
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId) {
            // Segments: 0 table, 1 "user", 2 user id, 3 "questionnaire", 4 questionnaire id.
            return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendPath(hltUserId).appendPath(PATH_QUESTIONNAIRE)
                    .appendPath(questionnaireId).build();
        }

        /**
         * Reads index 2 from either buildStateUri overload.
         */
        public static String getHltUserId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 6, which only the three-argument overload produces; on the five-segment form
         * get(6) throws IndexOutOfBoundsException.
         */
        public static String getQuestionId(Uri uri) {
            return uri.getPathSegments().get(6);
        }

        /**
         * Reads index 4 from either overload.
         */
        public static String getQuestionnaireId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        /**
         * Matches: /questionnaire_state/user/[user_id]/questionnaire/[questionnaire_id]/question/[question_id]/
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId, String questionId) {
            // Extends the two-argument shape with 5 "question" and 6 the question id.
            return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendPath(hltUserId).appendPath(PATH_QUESTIONNAIRE)
                    .appendPath(questionnaireId).appendPath(PATH_QUESTION).appendPath(questionId).build();
        }
    }

    /**
     * Link rows ordering widgets on dashboards. The columns come from
     * DatabaseHelper.AppDashboardsDashboardWidgets.
     */
    public static class AppDashboardsDashboardWidgets implements DatabaseHelper.AppDashboardsDashboardWidgets, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_APP_DASHBOARDS_DASHBOARD_WIDGETS;

        /**
         * Three literal index names: dashboard id, widget id and sort order.
         */
        public static final String CONTENT_INDEX_APP_DASHBOARD_ID = "index_app_dashboards_dashboard_widgets_app_dashboard_id";

        public static final String CONTENT_INDEX_DASHBOARD_WIDGET_ID = "index_app_dashboards_dashboard_widgets_dashboard_widget_id";

        public static final String CONTENT_INDEX_ORDER = "index_app_dashboards_dashboard_widgets_sort_order";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_APP_DASHBOARDS_DASHBOARD_WIDGETS).build();

        /**
         * Matches: /app_dashboards_dashboard_widgets/app_dashboard_id/[app_dashboard_id]/
         */
        public static Uri buildAppDashboardUri(String appDashboardId) {
            // The marker "app_dashboard_id" is a literal. Segments: 0 table, 1 marker, 2 the id.
            return CONTENT_URI.buildUpon().appendPath("app_dashboard_id").appendPath(appDashboardId).build();
        }
    }

    /**
     * Dashboard widget rows.
     */
    public static class DashboardWidgets implements DashboardWidgetsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_DASHBOARD_WIDGETS;

        /**
         * Evaluates to "index_dashboard_widgets_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_DASHBOARD_WIDGETS +
                "_" + DashboardWidgets.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DASHBOARD_WIDGETS).build();

        /**
         * Matches: /dashboard_widgets/[_id]/
         */
        public static Uri buildDashboardWidgetUri(String dashboardWidgetId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(dashboardWidgetId).build();
        }

        /**
         * Will match {@link #buildDashboardWidgetUri(String)}.
         */
        public static String getDashboardWidgetId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Dashboard rows, with URIs for one dashboard, its widgets, or the widgets of all dashboards.
     */
    public static class AppDashboards implements AppDashboardsColumns, BaseColumns {
        /**
         * Singular type id "app_dashboard", while the path is "app_dashboards".
         */
        public static final String CONTENT_TYPE_ID = "app_dashboard";

        public static final String CONTENT_INDEX_ID = "index_app_dashboard_id";

        /**
         * Literal covering platform and user classification.
         */
        public static final String CONTENT_INDEX_PLATFORM_USER_CLASSIFICATION = "index_app_dashboard_platform_user_classification";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_APP_DASHBOARDS).build();

        /**
         * Path /app_dashboards/all/dashboard_widgets. getAppDashboardId on it would return "all",
         * so a caller must tell it apart from a single-dashboard URI.
         */
        public static final Uri CONTENT_URI_ALL_DASHBOARD_WIDGETS = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_APP_DASHBOARDS)
                .appendPath(PATH_ALL)
                .appendPath(PATH_DASHBOARD_WIDGETS).build();

        /**
         * Matches: /app_dashboards/[_id]/
         */
        public static Uri buildAppDashboardUri(String appDashboardId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(appDashboardId).build();
        }

        /**
         * Matches: /app_dashboards/[app_dashboard_id]/dashboard_widgets
         */
        public static Uri buildAppDashboardDashboardWidgetsUri(String appDashboardId) {
            // Segments: 0 table, 1 dashboard id, 2 "dashboard_widgets".
            return CONTENT_URI.buildUpon().appendPath(appDashboardId).appendPath(PATH_DASHBOARD_WIDGETS).build();
        }

        /**
         * Will match {@link #buildAppDashboardUri(String)}
         * and {@link #buildAppDashboardDashboardWidgetsUri(String)}.
         */
        public static String getAppDashboardId(Uri uri) {
            // Reads index 1, the id, for both builders above.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Product association rows, with typed sub-URIs per asset kind and builders that scope them by
     * category, category type or asset id.
     */
    public static class ProductAssociations implements ProductAssociationColumns, BaseColumns {
        /**
         * Singular type id "product_association", while the path is plural.
         */
        public static final String CONTENT_TYPE_ID = "product_association";

        /**
         * Four literal index names, one per indexed column.
         */
        public static final String CONTENT_INDEX_ID = "index_product_association_id";

        public static final String CONTENT_INDEX_ASSET_TYPE = "index_product_association_asset_type";

        public static final String CONTENT_INDEX_ASSET_ID = "index_product_association_asset_id";

        public static final String CONTENT_INDEX_CATEGORY_ID = "index_product_association_category_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PRODUCT_ASSOCIATIONS).build();

        /**
         * /product_associations/attachments; the base for the attachment builders below.
         */
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = CONTENT_URI.buildUpon()
                .appendPath(PATH_ATTACHMENTS).build();

        public static final Uri CONTENT_URI_TYPE_TOPICS = CONTENT_URI.buildUpon()
                .appendPath(PATH_TOPICS).build();

        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARDS).build();

        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = CONTENT_URI.buildUpon()
                .appendPath(PATH_LEARNING_MODULES).build();

        /**
         * Three segments: "product_associations", "learning_modules", "states".
         */
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES_STATES = CONTENT_URI_TYPE_LEARNING_MODULES.buildUpon()
                .appendPath(PATH_STATES).build();

        public static final Uri CONTENT_URI_TYPE_GROUPINGS = CONTENT_URI.buildUpon()
                .appendPath(PATH_GROUPINGS).build();

        /**
         * Segments: 0 table, 1 "attachments", 2 "categories", 3 the category id, which
         * getCategoryId reads.
         */
        public static Uri buildAttachmentsCategoryIdUri(String categoryId) {
            return CONTENT_URI_TYPE_ATTACHMENTS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORIES)
                    .appendPath(categoryId).build();
        }

        /**
         * Segments: 0 table, 1 "attachments", 2 "category_types", 3 the type id, which
         * getCategoryTypeId reads.
         */
        public static Uri buildAttachmentsCategoryTypeIdUri(String categoryTypeId) {
            return CONTENT_URI_TYPE_ATTACHMENTS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORY_TYPES)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Same shape with "topics" at index 1.
         */
        public static Uri buildTopicsCategoryTypeIdUri(String categoryTypeId) {
            return CONTENT_URI_TYPE_TOPICS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORY_TYPES)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Same shape with "groupings" at index 1.
         */
        public static Uri buildGroupingCategoryTypeIdUri(String categoryTypeId) {
            return CONTENT_URI_TYPE_GROUPINGS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORY_TYPES)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Topic variant of the category URI; the category id sits at index 3.
         */
        public static Uri buildTopicsCategoryIdUri(String categoryId) {
            return CONTENT_URI_TYPE_TOPICS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORIES)
                    .appendPath(categoryId).build();
        }

        /**
         * Adds a trailing "flashcards", giving 0 table, 1 "flashcards", 2 "categories", 3 id, 4
         * "flashcards".
         */
        public static Uri buildFlashcardsCategoryIdUri(String categoryId) {
            return CONTENT_URI_TYPE_FLASHCARDS.buildUpon()
                    .appendPath(DatabaseContract.PATH_CATEGORIES)
                    .appendPath(categoryId)
                    .appendPath(DatabaseContract.PATH_FLASHCARDS).build();
        }

        /**
         * Segments: 0 table, 1 "flashcards", 2 the flashcard id, with no category part.
         */
        public static Uri buildFlashcardIdCategoryIndifferentUri(String flashcardId) {
            return CONTENT_URI_TYPE_FLASHCARDS.buildUpon()
                    .appendPath(flashcardId).build();
        }

        /**
         * Segments: 0 table, 1 "flashcards", 2 "category_id", 3 category id, 4 "flashcard_id", 5
         * flashcard id. The parameter order is flashcard first, but the path puts the category
         * first.
         */
        public static Uri buildFlashcardIdCategoryIdUri(String flashcardId, String categoryId) {
            return CONTENT_URI_TYPE_FLASHCARDS.buildUpon()
                    .appendPath(PATH_CATEGORY_ID)
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARD_ID)
                    .appendPath(flashcardId).build();
        }

        /**
         * Segments: 0 table, 1 "flashcards", 2 the flashcard id, 3 "category_null";
         * getFlashcardIdUri reads index 2.
         */
        public static Uri buildFlashcardIdCategoryNullUri(String flashcardId) {
            return CONTENT_URI_TYPE_FLASHCARDS.buildUpon()
                    .appendPath(flashcardId)
                    .appendPath(PATH_CATEGORY_NULL).build();
        }

        /**
         * Same category-type shape with "learning_modules" at index 1; the id sits at index 3.
         */
        public static Uri buildLearningModulesCategoryTypeIdUri(String categoryTypeId) {
            return CONTENT_URI_TYPE_LEARNING_MODULES.buildUpon()
                    .appendPath(PATH_CATEGORY_TYPES)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Id URI; segment 1 is the association id.
         */
        public static Uri buildProductAssociationUri(String productAssociationId) {
            return CONTENT_URI.buildUpon().appendPath(productAssociationId).build();
        }

        /**
         * Segments: 0 table, 1 "attachments", 2 the attachment id.
         */
        public static Uri buildAttachmentIdUri(String attachmentId) {
            return CONTENT_URI_TYPE_ATTACHMENTS.buildUpon().appendPath(attachmentId).build();
        }

        /**
         * Segments: 0 table, 1 "topics", 2 the topic id.
         */
        public static Uri buildTopicIdUri(String topicId) {
            return CONTENT_URI_TYPE_TOPICS.buildUpon().appendPath(topicId).build();
        }

        /**
         * Reads index 1. On a typed URI this returns the type path, e.g. "attachments".
         */
        public static String getProductAssociationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the attachment id from buildAttachmentIdUri.
         */
        public static String getAttachmentIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 2, the topic id from buildTopicIdUri.
         */
        public static String getTopicIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 2, which holds the flashcard id in the category-indifferent and
         * category-null shapes.
         */
        public static String getFlashcardIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 3, the category id in the category-scoped shapes.
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 3, the category type id in any category-types shape.
         */
        public static String getCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 3 of buildFlashcardIdCategoryIdUri, the category id.
         */
        public static String getFlashcardCategoryCategoryId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 5, which only buildFlashcardIdCategoryIdUri produces; shorter URIs make
         * get(5) throw IndexOutOfBoundsException.
         */
        public static String getFlashcardCategoryFlashcardId(Uri uri) {
            return uri.getPathSegments().get(5);
        }
    }

    /**
     * Association rows linking two assets. Most builders follow the pattern type path, context
     * marker, owning id, then the target type path.
     */
    public static class AssetAssociations implements AssetAssociationColumns, BaseColumns {
        /**
         * Singular type id, while the path is "asset_associations".
         */
        public static final String CONTENT_TYPE_ID = "asset_association";

        /**
         * Literal index names, one per association id and per A and B side id and type.
         */
        public static final String CONTENT_INDEX_ID = "index_asset_association_id";

        public static final String CONTENT_INDEX_ASSET_A_ID = "index_asset_association_asset_a_id";

        public static final String CONTENT_INDEX_ASSET_A_TYPE = "index_asset_association_asset_a_type";

        public static final String CONTENT_INDEX_ASSET_B_ID = "index_asset_association_asset_b_id";

        public static final String CONTENT_INDEX_ASSET_B_TYPE = "index_asset_association_asset_b_type";

        /**
         * Base of every URI below; segment 0 is always "asset_associations".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ASSET_ASSOCIATIONS).build();

        /**
         * Matches: /asset_associations/[_id]/
         */
        public static Uri buildAssetAssociationUri(String assetAssociationId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(assetAssociationId).build();
        }

        /**
         * Matches: /asset_associations/topics/context_content/[topic_id]/topics/
         */
        public static Uri buildTypeTopicContextContentIdTopicsUri(String topicId) {
            // Segments: 0 table, 1 "topics", 2 "context_content", 3 topic id, 4 "topics";
            // getTopicId reads index 3.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_CONTEXT_CONTENT).appendPath(topicId).appendPath(PATH_TOPICS).build();
        }

        /**
         * Matches: /asset_associations/topics/context_asset_tray/[topic_id]/
         */
        public static Uri buildTypeTopicAssetTrayUri(String topicId) {
            // Segments: 0 table, 1 "topics", 2 "context_asset_tray", 3 topic id.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_CONTEXT_ASSET_TRAY).appendPath(topicId).build();
        }

        /**
         * Matches: /asset_associations/topics/context_primary_action/[topic_id]/
         */
        public static Uri buildTypeTopicPrimaryActionUri(String topicId) {
            // Segments: 0 table, 1 "topics", 2 "context_primary_action", 3 topic id.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_CONTEXT_PRIMARY_ACTION).appendPath(topicId).build();
        }

        /**
         * Matches: /asset_associations/topics/context_content/[topic_id]/flashcards/
         */
        public static Uri buildTypeTopicContextContentIdFlashcardsUri(String topicId) {
            // Content-context shape with "flashcards" at index 4.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_CONTEXT_CONTENT).appendPath(topicId).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Matches: /asset_associations/topics/context_content/[topic_id]/attachments/
         */
        public static Uri buildTypeTopicContextContentIdAttachmentsUri(String topicId) {
            // Content-context shape with "attachments" at index 4.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_CONTEXT_CONTENT).appendPath(topicId).appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_question/[flashcard_id]/attachments/
         */
        public static Uri buildTypeFlashcardContextQuestionIdAttachmentsUri(String flashcardId) {
            // Segments: 0 table, 1 "flashcards", 2 "context_question", 3 flashcard id, 4
            // "attachments"; getFlashcardId reads index 3.
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_QUESTION).appendPath(flashcardId).appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_question/[flashcard_id]/topics/
         */
        public static Uri buildTypeFlashcardContextQuestionIdTopicsUri(String flashcardId) {
            // Question-context shape ending in "topics".
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_QUESTION).appendPath(flashcardId).appendPath(PATH_TOPICS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_question/[flashcard_id]/flashcards/
         */
        public static Uri buildTypeFlashcardContextQuestionIdFlashcardsUri(String flashcardId) {
            // Question-context shape ending in "flashcards".
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_QUESTION).appendPath(flashcardId).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_rationale/[flashcard_id]/topics/
         */
        public static Uri buildTypeFlashcardContextRationaleIdTopicsUri(String flashcardId) {
            // Segments: 0 table, 1 "flashcards", 2 "context_rationale", 3 flashcard id, 4
            // "topics".
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_RATIONALE).appendPath(flashcardId).appendPath(PATH_TOPICS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_rationale/[flashcard_id]/flashcards/
         */
        public static Uri buildTypeFlashcardContextRationaleIdFlashcardsUri(String flashcardId) {
            // Rationale-context shape ending in "flashcards".
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_RATIONALE).appendPath(flashcardId).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Matches: /asset_associations/flashcards/context_rationale/[flashcard_id]/attachments/
         */
        public static Uri buildTypeFlashcardContextRationaleIdAttachmentsUri(String flashcardId) {
            // Rationale-context shape ending in "attachments".
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).appendPath(PATH_CONTEXT_RATIONALE).appendPath(flashcardId).appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * Matches: /asset_associations/groupings/flashcards/
         */
        public static Uri buildTypeGroupingAssetAssociationTypeFlashcardUri() {
            // Fixed three-segment URI with no id: "asset_associations", "groupings", "flashcards".
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Matches: /asset_associations/groupings/[grouping_id]/asset_associations/
         */
        public static Uri buildTypeGroupingAssetAssociationUri(String groupingId) {
            // Segments: 0 table, 1 "groupings", 2 grouping id, 3 "asset_associations";
            // getGroupingId reads index 2.
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(groupingId).appendPath(PATH_ASSET_ASSOCIATIONS).build();
        }

        /**
         * Matches: /asset_associations/groupings/[grouping_id]/category_types/
         */
        public static Uri buildTypeGroupingCategoryTypeUri(String groupingId) {
            // Grouping shape ending in "category_types".
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(groupingId).appendPath(PATH_CATEGORY_TYPES).build();
        }

        /**
         * Matches: /asset_associations/groupings/[grouping_id]/groupings/
         */
        public static Uri buildTypeGroupingGroupingUri(String groupingId) {
            // Grouping shape ending in "groupings".
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(groupingId).appendPath(PATH_GROUPINGS).build();
        }

        /**
         * Matches: /asset_associations/groupings/[grouping_id]/topics/
         */
        public static Uri buildTypeGroupingTopicUri(String groupingId) {
            // Grouping shape ending in "topics".
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(groupingId).appendPath(PATH_TOPICS).build();
        }

        /**
         * Matches: /asset_associations/module_sections/[module_section_id]/asset_associations
         */
        public static Uri buildTypeModuleSectionAssetAssociationUri(String moduleSectionId) {
            // Segments: 0 table, 1 "module_sections", 2 section id, 3 "asset_associations";
            // getModuleSectionId reads index 2.
            return CONTENT_URI.buildUpon().appendPath(PATH_MODULE_SECTIONS).appendPath(moduleSectionId).appendPath(PATH_ASSET_ASSOCIATIONS).build();
        }

        /**
         * Matches: /asset_associations/exhibits/groupings/[flashcard_id]/
         */
        public static Uri buildTypeExhibitGroupingUri(String flashcardId) {
            // Segments: 0 table, 1 "exhibits", 2 "groupings", 3 flashcard id.
            return CONTENT_URI.buildUpon().appendPath(PATH_EXHIBITS).appendPath(PATH_GROUPINGS).appendPath(flashcardId).build();
        }

        /**
         * Matches: /asset_associations/groupings/[quiz_grouping_id]/flashcards
         */
        public static Uri buildTypeQuizGroupingFlashcardUri(String quizGroupingId) {
            // Same shape as the other grouping builders with "flashcards" at index 3, so
            // getGroupingId returns the quiz grouping id.
            return CONTENT_URI.buildUpon().appendPath(PATH_GROUPINGS).appendPath(quizGroupingId).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Matches: /asset_associations/topics/scenario/[flashcard_id]
         */
        public static Uri buildTypeTopicScenarioUri(String flashcardId) {
            // Segments: 0 table, 1 "topics", 2 "scenario", 3 flashcard id.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(PATH_SCENARIO).appendPath(flashcardId).build();
        }

        /**
         * Read topic ID item from {@link AssetAssociations} {@link Uri}.
         * Will match {@link #buildTypeTopicContextContentIdTopicsUri(String)}
         * and {@link #buildTypeTopicContextContentIdFlashcardsUri(String)}
         * and {@link #buildTypeTopicContextContentIdAttachmentsUri(String)}
         * and {@link #buildTypeTopicAssetTrayUri(String)}
         * and {@link #buildTypeTopicPrimaryActionUri(String)}.
         *
         * @return topic ID String.
         */
        public static String getTopicId(Uri uri) {
            // Index 3 holds the id in every topic builder listed, since each puts a context marker
            // at index 2.
            return uri.getPathSegments().get(3);
        }

        /**
         * Will match {@link #buildTypeTopicScenarioUri(String)}.
         */
        public static String getScenarioFlashcardId(Uri uri) {
            // Reads index 3, like getTopicId, but returns a flashcard id because the scenario
            // builder stores one there.
            return uri.getPathSegments().get(3);
        }

        /**
         * Will match {@link #buildTypeExhibitGroupingUri(String)}.
         */
        public static String getExhibitFlashcardId(Uri uri) {
            // Reads index 3, the flashcard id after "exhibits/groupings".
            return uri.getPathSegments().get(3);
        }

        /**
         * Read grouping ID item from {@link AssetAssociations} {@link Uri}.
         * Will match {@link #buildTypeGroupingAssetAssociationUri(String)}
         * and {@link #buildTypeGroupingCategoryTypeUri(String)}
         * and {@link #buildTypeGroupingGroupingUri(String)}
         * and {@link #buildTypeGroupingTopicUri(String)}
         * and {@link #buildTypeQuizGroupingFlashcardUri(String)}.
         */
        public static String getGroupingId(Uri uri) {
            // On buildTypeGroupingAssetAssociationTypeFlashcardUri, index 2 holds "flashcards"
            // rather than an id.
            return uri.getPathSegments().get(2);
        }

        /**
         * Read flashcard ID item from {@link AssetAssociations} {@link Uri}.
         * Will match {@link #buildTypeFlashcardContextQuestionIdAttachmentsUri(String)}
         * and {@link #buildTypeFlashcardContextQuestionIdTopicsUri(String)}
         * and {@link #buildTypeFlashcardContextQuestionIdFlashcardsUri(String)}
         * and {@link #buildTypeFlashcardContextRationaleIdAttachmentsUri(String)}
         * and {@link #buildTypeFlashcardContextRationaleIdFlashcardsUri(String)}
         * and {@link #buildTypeFlashcardContextRationaleIdTopicsUri(String)}.
         */
        public static String getFlashcardId(Uri uri) {
            // Reads index 3 of every flashcard-context shape; the same index also serves the
            // exhibit and scenario builders.
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 2, the module section id from buildTypeModuleSectionAssetAssociationUri.
         */
        public static String getModuleSectionId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildAssetAssociationUri(String)}.
         */
        public static String getAssetAssociationId(Uri uri) {
            // Reads index 1. On typed URIs this returns the type path, such as "topics".
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Topic rows, addressable by id, by category, by last-viewed root, or by scenario category.
     */
    public static class Topics implements TopicsColumns, BaseColumns {
        /**
         * Singular type id "topic", while the path is "topics".
         */
        public static final String CONTENT_TYPE_ID = "topic";

        public static final String CONTENT_INDEX_ID = "index_topic_id";

        /**
         * Literal index name for PARENT_ID.
         */
        public static final String CONTENT_INDEX_PARENT_ID = "index_topic_parent_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TOPICS).build();

        /**
         * Matches: /topics/[_id]/
         */
        public static Uri buildTopicUri(String topicId) {
            // Id URI; segment 1 is the topic id.
            return CONTENT_URI.buildUpon().appendPath(topicId).build();
        }

        /**
         * Matches: /topics/category_id/[category_id]/
         */
        public static Uri buildTopicsCategoryRecursiveUri(String categoryId) {
            // Segments: 0 "topics", 1 "category_id", 2 the category id.
            return CONTENT_URI.buildUpon().appendPath(DatabaseContract.PATH_CATEGORY_ID).appendPath(categoryId).build();
        }

        /**
         * Matches: /topics/last_viewed_topic/[_id]/
         */
        public static Uri buildLastViewedTopicUri(String rootTopicId) {
            // Segments: 0 "topics", 1 "last_viewed_topic", 2 the root topic id.
            return CONTENT_URI.buildUpon().appendPath(PATH_LAST_VIEWED_TOPIC).appendPath(rootTopicId).build();
        }

        /**
         * Matches: /topics/scenario/[category_id]/
         */
        public static Uri buildScenarioUri(String categoryId) {
            // Segments: 0 "topics", 1 "scenario", 2 the category id.
            return CONTENT_URI.buildUpon().appendPath(PATH_SCENARIO).appendPath(categoryId).build();
        }

        /**
         * Will match {@link #buildTopicsCategoryRecursiveUri(String)}.
         */
        public static String getTopicsCategoryRecursiveCategoryId(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildScenarioUri(String)}.
         */
        public static String getScenarioCategoryId(Uri uri) {
            // Reads index 2, the category id after "scenario".
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildTopicUri(String)}.
         */
        public static String getTopicId(Uri uri) {
            // Reads index 1. On the other shapes this returns a marker such as "scenario".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildLastViewedTopicUri(String)}.
         */
        public static String getRootTopicId(Uri uri) {
            // Reads index 2, the root topic id.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Annotation rows.
     */
    public static class Annotations implements AnnotationsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "annotation";

        public static final String CONTENT_INDEX_ID = "index_annotation_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ANNOTATIONS).build();

        /**
         * Matches: /annotations/[_id]/
         */
        public static Uri buildAnnotationUri(String annotationId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(annotationId).build();
        }

        /**
         * Will match {@link #buildAnnotationUri(String)}.
         */
        public static String getAnnotationId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * {@link Themes} contains Theme data.
     */
    public static class Themes implements ThemeColumns, BaseColumns {
        /**
         * Singular type id "theme", while the path is "themes".
         */
        public static final String CONTENT_TYPE_ID = "theme";

        public static final String CONTENT_INDEX_ID = "index_theme_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_THEMES).build();

        /**
         * Matches: /themes/[_id]/
         */
        public static Uri buildThemeUri(String themeId) {
            // Id URI; segment 1 is the theme id.
            return CONTENT_URI.buildUpon().appendPath(themeId).build();
        }

        /**
         * Will match {@link #buildThemeUri(String)}.
         */
        public static String getThemeId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links user quizzes to product associations. The columns come from
     * DatabaseHelper.UserQuizzesProductAssociations.
     */
    public static class UserQuizzesProductAssociations implements DatabaseHelper.UserQuizzesProductAssociations, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_USER_QUIZZES_PRODUCT_ASSOCIATIONS;

        /**
         * Literal index names for the two link columns.
         */
        public static final String CONTENT_INDEX_PRODUCT_ASSOCIATIONS_ID = "index_user_quizzes_product_associations_product_association_id";

        public static final String CONTENT_INDEX_USER_QUIZ_QUIZ_ID = "index_user_quizzes_product_associations_user_quiz_quiz_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_QUIZZES_PRODUCT_ASSOCIATIONS).build();

        /**
         * Matches: /user_quizzes_product_associations/user_quiz_quiz_id/[quiz_id]
         */
        public static Uri buildUserQuizUri(String quizId) {
            // The marker "user_quiz_quiz_id" is a literal. Segments: 0 table, 1 marker, 2 quiz id.
            return CONTENT_URI.buildUpon().appendPath("user_quiz_quiz_id")
                    .appendPath(quizId).build();
        }
    }

    /**
     * Per-user quiz rows. BaseStateColumns supplies user_id and deleted, and BaseColumns supplies
     * _ID.
     */
    public static class UserQuiz implements UserQuizColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_USER_QUIZZES;

        /**
         * Built from _ID; evaluates to "index_user_quizzes__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_USER_QUIZZES +
                "_" + UserQuiz._ID;

        /**
         * Evaluates to "index_user_quizzes_quiz_id".
         */
        public static final String CONTENT_INDEX_QUIZ_ID = CONTENT_INDEX_BASE + PATH_USER_QUIZZES +
                "_" + UserQuiz.QUIZ_ID;

        /**
         * Evaluates to "index_user_quizzes_user_id_deleted".
         */
        public static final String CONTENT_INDEX_USER_ID_DELETED = CONTENT_INDEX_BASE + PATH_USER_QUIZZES +
                "_" + UserQuiz.USER_ID + "_" + UserQuiz.DELETED;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_QUIZZES).build();

        /**
         * Path /user_quizzes/category_states.
         */
        public static final Uri CONTENT_URI_JOIN_CATEGORY_STATE_URI = CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORY_STATES).build();

        /**
         * Path /user_quizzes/deleted.
         */
        public static final Uri CONTENT_URI_DELETED = CONTENT_URI.buildUpon()
                .appendPath(PATH_DELETED).build();

        /**
         * Matches: /user_quizzes/[quiz_id]
         */
        public static Uri buildUserQuizUri(String quizId) {
            // Segments: 0 "user_quizzes", 1 the quiz id.
            return CONTENT_URI.buildUpon().appendPath(quizId).build();
        }

        /**
         * Matches: /user_quizzes/[category_id]/product_associations
         */
        public static Uri buildProductAssociationsDirUri(String categoryId) {
            // Segments: 0 "user_quizzes", 1 category id, 2 "product_associations".
            return CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_PRODUCT_ASSOCIATIONS).build();
        }

        /**
         * Reads index 1. It is identical to getCategoryId, so the meaning depends on which builder
         * produced the URI.
         */
        public static String getQuizId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 1, the category id of buildProductAssociationsDirUri; on a quiz URI it
         * returns the quiz id.
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Hotspot rows.
     */
    public static class Hotspots implements HotspotColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "hotspot";

        public static final String CONTENT_INDEX_ID = "index_hotspot_id";

        /**
         * Literal index name naming the v3_flashcard_id column.
         */
        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_hotspot_v3_flashcard_id";

        public static final String CONTENT_INDEX_ATTACHMENT_ID = "index_hotspot_attachment_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_HOTSPOTS).build();

        /**
         * Matches: /hotspots/[_id]/
         */
        public static Uri buildHotspotUri(String hotspotId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(hotspotId).build();
        }

        /**
         * Will match {@link #buildHotspotUri(String)}.
         */
        public static String getHotspotId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Purchase-order-to-dashboard link table. It has only index names and a URI, and its columns
     * come from DatabaseHelper.PurchaseOrdersAppDashboards.
     */
    public static class PurchaseOrdersAppDashboards implements DatabaseHelper.PurchaseOrdersAppDashboards, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_APP_DASHBOARDS;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_app_dashboards_purchase_order_id";

        public static final String CONTENT_INDEX_APP_DASHBOARD_ID = "index_purchase_orders_app_dashboards_app_dashboard_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_APP_DASHBOARDS).build();
    }

    /**
     * Link table for purchase orders and learning modules, with literal index names and no
     * builders.
     */
    public static class PurchaseOrdersLearningModules implements DatabaseHelper.PurchaseOrdersLearningModules, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_LEARNING_MODULES;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_learning_modules_purchase_order_id";

        public static final String CONTENT_INDEX_LEARNING_MODULE_ID = "index_purchase_orders_learning_modules_learning_module_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_LEARNING_MODULES).build();
    }

    /**
     * Link table for purchase orders and features; its second index names a "feature" column.
     */
    public static class PurchaseOrdersFeatures implements DatabaseHelper.PurchaseOrdersFeatures, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_FEATURES;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_features_purchase_order_id";

        public static final String CONTENT_INDEX_FEATURE = "index_purchase_orders_features_feature";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_FEATURES).build();
    }

    /**
     * Link table for purchase orders and attachments.
     */
    public static class PurchaseOrdersAttachments implements DatabaseHelper.PurchaseOrdersAttachments, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_ATTACHMENTS;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_attachments_purchase_order_id";

        public static final String CONTENT_INDEX_ATTACHMENT_ID = "index_purchase_orders_attachments_attachment_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_ATTACHMENTS).build();
    }

    /**
     * Attachment rows, addressable by id or recursively by category.
     */
    public static class Attachments implements AttachmentsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_ATTACHMENTS;

        /**
         * Evaluates to "index_attachments_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_ATTACHMENTS +
                "_" + Attachments.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ATTACHMENTS).build();

        /**
         * Matches: /attachments/[_id]/
         */
        public static Uri buildAttachmentUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Matches: /attachments/category_id/[category_id]/
         */
        public static Uri buildAttachmentsCategoryRecursiveUri(String categoryId) {
            // Segments: 0 "attachments", 1 "category_id", 2 the category id.
            return CONTENT_URI.buildUpon().appendPath(DatabaseContract.PATH_CATEGORY_ID).appendPath(categoryId).build();
        }

        /**
         * Will match {@link #buildAttachmentsCategoryRecursiveUri(String)}.
         */
        public static String getAttachmentsCategoryRecursiveCategoryId(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildAttachmentUri(String)}.
         */
        public static String getAttachmentId(Uri uri) {
            // Reads index 1. On a category URI this returns "category_id".
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * {@link NavigationItems} contains NavigationItem data.
     */
    public static class NavigationItems implements NavigationItemsColumns, BaseColumns {
        /**
         * Singular type id "navigation_item", while the path is plural.
         */
        public static final String CONTENT_TYPE_ID = "navigation_item";

        /**
         * Literal index name.
         */
        public static final String CONTENT_INDEX_ID = "index_navigation_item_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NAVIGATION_ITEMS).build();

        /**
         * Matches: /navigation_items/[_id]/
         */
        public static Uri buildNavigationItemUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Matches: /navigation_items/[_id]/purchase_orders/
         */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            // Segments: 0 table, 1 item id, 2 "purchase_orders".
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).appendPath(PATH_PURCHASE_ORDERS).build();
        }

        /**
         * Matches: /navigation_items/[_id]/purchase_orders/owned/
         */
        public static Uri buildPurchaseOrderOwnedDirUri(String navigationItemId) {
            // Adds "owned" at index 3.
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).appendPath(PATH_PURCHASE_ORDERS).appendPath(PATH_OWNED).build();
        }

        /**
         * Will match {@link #buildNavigationItemUri(String)}
         * and {@link #buildPurchaseOrderDirUri(String)} and {@link #buildPurchaseOrderOwnedDirUri(String)}.
         */
        public static String getNavigationItemId(Uri uri) {
            // Index 1 holds the item id in all three builders' shapes.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Navigation group rows.
     */
    public static class NavigationGroups implements NavigationGroupsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "navigation_group";

        public static final String CONTENT_INDEX_ID = "index_navigation_group_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NAVIGATION_GROUPS).build();

        /**
         * Matches: /navigation_groups/[_id]/
         */
        public static Uri buildNavigationGroupUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildNavigationGroupUri(String)}.
         */
        public static String getNavigationGroupId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Navigation icon rows.
     */
    public static class NavigationIcons implements NavigationIconsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "navigation_icon";

        public static final String CONTENT_INDEX_ID = "index_navigation_icon_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NAVIGATION_ICONS).build();

        /**
         * Matches: /navigation_icons/[_id]/
         */
        public static Uri buildNavigationIconUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildNavigationIconUri(String)}.
         */
        public static String getNavigationIconId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user checklist completion rows.
     */
    public static class ChecklistStates implements ChecklistStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_CHECKLIST_STATES;

        /**
         * Evaluates to "index_checklist_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_CHECKLIST_STATES +
                "_" + ChecklistStates._ID;

        /**
         * Evaluates to "index_checklist_states_user_id".
         */
        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_CHECKLIST_STATES +
                "_" + ChecklistStates.USER_ID;

        /**
         * Evaluates to "index_checklist_states_checklist_id_user_id".
         */
        public static final String CONTENT_INDEX_CHECKLIST_ID_USER_ID = CONTENT_INDEX_BASE + PATH_CHECKLIST_STATES +
                "_" + ChecklistStates.CHECKLIST_ID + "_" + ChecklistStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CHECKLIST_STATES).build();

        /**
         * Path /checklist_states/reset; getChecklistStateId would read "reset" from it.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /checklist_states/[_id]/
         */
        public static Uri buildChecklistStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Reads index 1.
         */
        public static String getChecklistStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user rating rows.
     */
    public static class RatingStates implements RatingStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_RATING_STATES;

        /**
         * Evaluates to "index_rating_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_RATING_STATES +
                "_" + RatingStates._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_RATING_STATES +
                "_" + RatingStates.USER_ID;

        /**
         * The constant name spells RATABLE, but the string uses the column text "rateable_id". It
         * evaluates to "index_rating_states_rateable_id_rateable_type_rating_type_user_id".
         */
        public static final String CONTENT_INDEX_RATABLE_ID_RATEABLE_TYPE_RATING_TYPE_USER_ID = CONTENT_INDEX_BASE + PATH_RATING_STATES +
                "_" + RatingStates.RATEABLE_ID + "_" + RatingStates.RATEABLE_TYPE + "_" +
                RatingStates.RATING_TYPE + "_" + RatingStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_RATING_STATES).build();

        /**
         * Path /rating_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /rating_states/[_id]/
         */
        public static Uri buildRatingStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Reads index 1.
         */
        public static String getRatingStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user attachment progress rows.
     */
    public static class AttachmentStates implements AttachmentStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_ATTACHMENT_STATES;

        /**
         * Evaluates to "index_attachment_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_ATTACHMENT_STATES +
                "_" + AttachmentStates._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_ATTACHMENT_STATES +
                "_" + AttachmentStates.USER_ID;

        /**
         * The constant mentions STATE_ID, but the name is built from ATTACHMENT_ID:
         * "index_attachment_states_attachment_id_user_id".
         */
        public static final String CONTENT_INDEX_ATTACHMENT_STATE_ID_USER_ID = CONTENT_INDEX_BASE + PATH_ATTACHMENT_STATES +
                "_" + AttachmentStates.ATTACHMENT_ID + "_" + AttachmentStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ATTACHMENT_STATES).build();

        /**
         * Path /attachment_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();
        /**
         * Matches: /attachment_states/[_id]/
         */
        public static Uri buildAttachmentStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildAttachmentStateUri(String)}.
         */
        public static String getAttachmentStateId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user daily answered-question counters, addressed by id or by date key.
     */
    public static class QuestionsAnsweredCountStates implements QuestionsAnsweredCountStatesColumns, BaseStateColumns, BaseColumns {
        /**
         * Qualified reference to the same path constant the other classes use unqualified; the
         * value is identical.
         */
        public static final String CONTENT_TYPE_ID = DatabaseContract.PATH_QUESTIONS_ANSWERED_COUNT_STATES;

        /**
         * Evaluates to "index_questions_answered_count_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_QUESTIONS_ANSWERED_COUNT_STATES +
                "_" + QuestionsAnsweredCountStates._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + DatabaseContract.PATH_QUESTIONS_ANSWERED_COUNT_STATES +
                "_" + QuestionsAnsweredCountStates.USER_ID;

        /**
         * Evaluates to "index_questions_answered_count_states_date_user_id".
         */
        public static final String CONTENT_INDEX_DATE_USER_ID = CONTENT_INDEX_BASE + DatabaseContract.PATH_QUESTIONS_ANSWERED_COUNT_STATES +
                "_" + QuestionsAnsweredCountStates.DATE + "_" + QuestionsAnsweredCountStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(DatabaseContract.PATH_QUESTIONS_ANSWERED_COUNT_STATES).build();

        /**
         * Matches: /questions_answered_count_states/[_id]/
         */
        public static Uri buildQuestionsAnsweredCountStateUri(String questionsAnsweredCountStateId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(questionsAnsweredCountStateId).build();
        }

        /**
         * Matches: /questions_answered_count_states/date/[formatted_date]/
         */
        public static Uri buildIncrementDateCountUri(Calendar currentDate) {
            // The key comes from QuestionsAnsweredCountState.getFormattedDate, so the date format
            // is defined there and shared with that model class.
            String dateKey = QuestionsAnsweredCountState.getFormattedDate(currentDate);
            // The marker "date" is a literal. Segments: 0 table, 1 "date", 2 the formatted key.
            return CONTENT_URI.buildUpon().appendPath("date").appendPath(dateKey).build();
        }

        /**
         * Will match {@link #buildQuestionsAnsweredCountStateUri(String)}.
         */
        public static String getQuestionsAnsweredCountStateId(Uri uri) {
            // Reads index 1. On a date URI this returns "date".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildIncrementDateCountUri(Calendar)}.
         */
        public static String getQuestionsAnsweredCountStateDate(Uri uri) {
            // Reads index 2, the formatted date key, as a String.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Per-user state rows for asset associations.
     */
    public static class AssetAssociationStates implements AssetAssociationStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_ASSET_ASSOCIATION_STATES;

        /**
         * Evaluates to "index_asset_association_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_ASSET_ASSOCIATION_STATES +
                "_" + AssetAssociationStates._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_ASSET_ASSOCIATION_STATES +
                "_" + AssetAssociationStates.USER_ID;

        /**
         * Evaluates to "index_asset_association_states_asset_association_id_user_id".
         */
        public static final String CONTENT_INDEX_ASSET_ASSOCIATION_ID_USER_ID = CONTENT_INDEX_BASE + PATH_ASSET_ASSOCIATION_STATES +
                "_" + AssetAssociationStates.ASSET_ASSOCIATION_ID + "_" + AssetAssociationStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ASSET_ASSOCIATION_STATES).build();

        /**
         * Path /asset_association_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();
        /**
         * Matches: /asset_association_states/[_id]/
         */
        public static Uri buildAssetAssociationStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildAssetAssociationStateUri(String)}.
         */
        public static String getAssetAssociationStateId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user topic progress rows.
     */
    public static class TopicStates implements TopicStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_TOPIC_STATES;

        /**
         * Evaluates to "index_topic_states__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_TOPIC_STATES +
                "_" + TopicStates._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_TOPIC_STATES +
                "_" + TopicStates.USER_ID;

        /**
         * Evaluates to "index_topic_states_topic_id_user_id".
         */
        public static final String CONTENT_INDEX_TOPIC_ID_USER_ID = CONTENT_INDEX_BASE + PATH_TOPIC_STATES +
                "_" + TopicStates.TOPIC_ID + "_" + TopicStates.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TOPIC_STATES).build();

        /**
         * Path /topic_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /topic_states/[_id]/
         */
        public static Uri buildTopicStateUri(String topicStateId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(topicStateId).build();
        }

        /**
         * Will match {@link #buildTopicStateUri(String)}.
         */
        public static String getTopicStateId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user notes.
     */
    public static class Notes implements NotesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_NOTES;

        /**
         * Evaluates to "index_notes__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes.USER_ID;

        /**
         * Each composite here pairs one note column with user_id, e.g.
         * "index_notes_context_id_user_id".
         */
        public static final String CONTENT_INDEX_CONTEXT_ID_USER_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes.CONTEXT_ID + "_" + Notes.USER_ID;

        public static final String CONTENT_INDEX_CONTEXT_TYPE_USER_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes.CONTEXT_TYPE + "_" + Notes.USER_ID;

        public static final String CONTENT_INDEX_NOTABLE_ID_USER_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes.NOTABLE_ID + "_" + Notes.USER_ID;

        public static final String CONTENT_INDEX_NOTABLE_TYPE_USER_ID = CONTENT_INDEX_BASE + PATH_NOTES +
                "_" + Notes.NOTABLE_TYPE + "_" + Notes.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NOTES).build();

        /**
         * Path /notes/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /notes/[_id]/
         */
        public static Uri buildNoteUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildNoteUri(String)}.
         */
        public static String getNoteId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user highlight rows.
     */
    public static class Highlights implements HighlightsColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_HIGHLIGHTS;

        /**
         * Literal without the table name: "index_user_id_synced". SQLite index names share one
         * namespace per database, so another table cannot reuse this name.
         */
        public static final String CONTENT_INDEX_USER_ID_SYNCED = "index_user_id_synced";

        /**
         * Literal without the table name as well, covering resource id, resource type, deleted and
         * user id.
         */
        public static final String CONTENT_INDEX_RESOURCE_ID_RESOURCE_TYPE_DELETED_USER_ID = "index_resource_id_resource_type_deleted_user_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_HIGHLIGHTS).build();

        /**
         * Matches: /highlights/[_id]/
         */
        public static Uri buildHighlightsUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildHighlightsUri(String)}.
         */
        public static String getHighlightId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user bookmark rows, addressed by id or by a search query scoped to topics or assets.
     */
    public static class Bookmarks implements BookmarksColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_BOOKMARKS;

        /**
         * Evaluates to "index_bookmarks__id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks._ID;

        public static final String CONTENT_INDEX_USER_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks.USER_ID;

        /**
         * Each composite pairs one bookmark column with user_id, e.g.
         * "index_bookmarks_bookmarkable_type_user_id".
         */
        public static final String CONTENT_INDEX_CONTEXT_ID_USER_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks.CONTEXT_ID + "_" + Bookmarks.USER_ID;

        public static final String CONTENT_INDEX_CONTEXT_TYPE_USER_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks.CONTEXT_TYPE + "_" + Bookmarks.USER_ID;

        public static final String CONTENT_INDEX_BOOKMARKABLE_ID_USER_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks.BOOKMARKABLE_ID + "_" + Bookmarks.USER_ID;

        public static final String CONTENT_INDEX_BOOKMARKABLE_TYPE_USER_ID = CONTENT_INDEX_BASE + PATH_BOOKMARKS +
                "_" + Bookmarks.BOOKMARKABLE_TYPE + "_" + Bookmarks.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_BOOKMARKS).build();

        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /bookmarks/[_id]/
         */
        public static Uri buildBookmarksUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildBookmarksUri(String)}.
         */
        public static String getBookmarkId(Uri uri) {
            // Reads index 1. On a query URI this returns "topics" or "asset".
            return uri.getPathSegments().get(1);
        }

        /**
         * Matches: /bookmarks/topics/[query]/
         */
        public static Uri buildBookmarkableTypeTopic(String query) {
            // Segments: 0 "bookmarks", 1 "topics", 2 the query. appendPath encodes spaces and
            // slashes, so the whole query stays one segment.
            return CONTENT_URI.buildUpon().appendPath(PATH_TOPICS).appendPath(query).build();
        }

        /**
         * Matches: /bookmarks/asset/[query]
         */
        public static Uri buildBookmarkableAsset(String query) {
            // Segments: 0 "bookmarks", 1 "asset", 2 the query.
            return CONTENT_URI.buildUpon().appendPath(PATH_ASSET).appendPath(query).build();
        }

        /**
         * Will match {@link #buildBookmarkableAsset(String)} and {@link #buildBookmarkableTypeTopic(String)}.
         */
        public static String getBookmarkableSearchQuery(Uri uri) {
            // Reads index 2, decoded back to the original query text.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Per-user streak rows.
     */
    public static class UserStates implements UserStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "user_state";

        /**
         * Literal "index_user_state__id", with a double underscore from the "_id" column name.
         */
        public static final String CONTENT_INDEX_ID = "index_user_state__id";

        public static final String CONTENT_INDEX_USER_ID = "index_user_state_user_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER_STATES).build();

        /**
         * Path /user_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /user_states/[_id]/
         */
        public static Uri buildUserStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildUserStateUri(String)}.
         */
        public static String getUserStateId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Per-user category progress rows.
     */
    public static class CategoryStates implements CategoryStatesColumns, BaseStateColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "category_state";

        /**
         * Literal with a double underscore, as in UserStates.
         */
        public static final String CONTENT_INDEX_ID = "index_category_state__id";

        public static final String CONTENT_INDEX_USER_ID = "index_category_state_user_id";

        /**
         * Literal composite over category_id and user_id.
         */
        public static final String CONTENT_INDEX_CATEGORY_ID_USER_ID = "index_category_state_category_id_user_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORY_STATES).build();

        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /category_states/[_id]/
         */
        public static Uri buildCategoryStateUri(String id) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Matches: /category_states/category_id/[category_id]/
         */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            // Segments: 0 "category_states", 1 "category_id", 2 the category id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_ID).appendPath(categoryId).build();
        }

        /**
         * Will match {@link #buildCategoryStateUri(String)}.
         */
        public static String getCategoryStateId(Uri uri) {
            // Reads index 1. On a category URI this returns "category_id".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildCategoryStateCategoryIdUri(String)}.
         */
        public static String getCategoryStateCategoryId(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Answers chosen within a flashcard state. It implements BaseStateColumns but not BaseColumns,
     * and its other columns come from DatabaseHelper.FlashcardStatesAnswers.
     */
    public static class FlashcardStatesAnswers implements DatabaseHelper.FlashcardStatesAnswers, BaseStateColumns {
        public static final String CONTENT_TYPE_ID = PATH_FLASHCARD_STATES_ANSWERS;

        /**
         * Literal index names for the state id and answer id.
         */
        public static final String CONTENT_INDEX_FLASHCARD_STATE_ID = "index_flashcard_states_answers_flashcard_state_id";

        public static final String CONTENT_INDEX_ANSWER_ID = "index_flashcard_states_answers_answer_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARD_STATES_ANSWERS).build();

        /**
         * Matches: /flashcard_states_answers/flashcard_state/[flashcard_state_id]
         */
        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            // Segments: 0 table, 1 "flashcard_state", 2 the flashcard state id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_FLASHCARD_STATE)
                    .appendPath(flashcardStateId).build();
        }

        /**
         * Will match {@link #buildFlashcardStateDirUri(String)}.
         */
        public static String getFlashcardStateId(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Per-user flashcard answer rows, addressed by state id or by flashcard and category.
     */
    public static class FlashcardStates implements FlashcardStatesColumns, BaseStateColumns, BaseColumns {
        /**
         * Singular type id, while the path is "flashcard_states".
         */
        public static final String CONTENT_TYPE_ID = "flashcard_state";

        public static final String CONTENT_INDEX_ID = "index_flashcard_state__id";

        public static final String CONTENT_INDEX_USER_ID = "index_flashcard_state_user_id";

        /**
         * Three literal composites, each ending in user_id.
         */
        public static final String CONTENT_INDEX_FLASHCARD_ID_CATEGORY_ID_USER_ID = "index_flashcard_state_flashcard_id_category_id_user_id";

        public static final String CONTENT_INDEX_FLASHCARD_STATUS_ID_USER_ID = "index_flashcard_state_flashcard_status_id_user_id";

        public static final String CONTENT_INDEX_CATEGORY_ID_FLASHCARD_STATUS_ID_USER_ID = "index_flashcard_state_category_id_flashcard_status_id_user_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARD_STATES).build();

        /**
         * Path /flashcard_states/reset.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon()
                .appendPath(PATH_RESET).build();

        /**
         * Matches: /flashcard_states/[_id]
         */
        public static Uri buildFlashcardStateUri(String id) {
            // Id URI; segment 1 is the state id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Matches: /flashcard_states/flashcard_id/+/category_id/+
         */
        public static Uri buildFlashcardStateUri(String flashcardId, String categoryId) {
            // Overload. Segments: 0 table, 1 "flashcard_id", 2 flashcard id, 3 "category_id", 4
            // category id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_FLASHCARD_ID).appendPath(flashcardId)
                    .appendPath(PATH_CATEGORY_ID).appendPath(categoryId).build();
        }

        /**
         * Will match {@link #buildFlashcardStateUri(String)}.
         */
        public static String getFlashcardStateId(Uri uri) {
            // Reads index 1. On the two-argument shape this returns "flashcard_id".
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildFlashcardStateUri(String, String)}.
         */
        public static String getFlashcardId(Uri uri) {
            // Reads index 2, the flashcard id.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildFlashcardStateUri(String, String)}.
         */
        public static String getCategoryId(Uri uri) {
            // Reads index 4, present only in the two-argument shape.
            return uri.getPathSegments().get(4);
        }
    }

    /**
     * Per-user sync history. It implements neither BaseColumns nor BaseStateColumns, so ID ("id")
     * is its only id constant.
     */
    public static class SyncUserHistory implements SyncUserHistoryColumns {
        public static final String CONTENT_TYPE_ID = PATH_SYNC_USER_HISTORY;

        /**
         * Evaluates to "index_sync_user_history_asset_uri_user_id".
         */
        public static final String CONTENT_INDEX_ASSET_URI_USER_ID
                = DatabaseContract.CONTENT_INDEX_BASE + PATH_SYNC_USER_HISTORY + "_" + SyncUserHistory.ASSET_URI + "_"
                + SyncUserHistory.USER_ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SYNC_USER_HISTORY).build();

        /**
         * Matches: /sync_user_history/[_id]/
         */
        public static Uri buildSyncUserHistoryUri(String syncUserHistoryId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(syncUserHistoryId).build();
        }

        /**
         * Matches: /sync_user_history/asset_uri/[asset_uri]/
         */
        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            // The marker "asset_uri" is a literal. appendPath percent-encodes the whole asset URI,
            // slashes and colon included, so it occupies only segment 2.
            return CONTENT_URI.buildUpon().appendPath("asset_uri").appendPath(assetUri).build();
        }

        /**
         * Will match {@link #buildSyncUserHistoryAssetUri(String)}.
         */
        public static String getAssetUri(Uri uri) {
            // Reads index 2. getPathSegments decodes it, returning the original asset URI string.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Sync history keyed by asset URI, with no user column.
     */
    public static class SyncHistory implements SyncHistoryColumns {
        public static final String CONTENT_TYPE_ID = PATH_SYNC_HISTORY;

        /**
         * Evaluates to "index_sync_history_asset_uri".
         */
        public static final String CONTENT_INDEX_ASSET_URI =
                DatabaseContract.CONTENT_INDEX_BASE + PATH_SYNC_HISTORY + "_" + SyncHistory.ASSET_URI;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SYNC_HISTORY).build();

        /**
         * Matches: /sync_history/[_id]/
         */
        public static Uri buildSyncHistoryUri(String syncHistoryId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(syncHistoryId).build();
        }

        /**
         * Matches: /sync_history/asset_uri/[asset_uri]/
         */
        public static Uri buildSyncHistoryAssetUri(String assetUri) {
            // Encodes the asset URI into one segment, as SyncUserHistory does.
            return CONTENT_URI.buildUpon().appendPath("asset_uri").appendPath(assetUri).build();
        }

        /**
         * Will match {@link #buildSyncHistoryAssetUri(String)}.
         */
        public static String getAssetUri(Uri uri) {
            // Reads index 2, decoded.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * User rows. Only UserColumns is mixed in, so there is no _ID constant.
     */
    public static class User implements UserColumns {
        public static final String CONTENT_TYPE_ID = PATH_USER;

        /**
         * Evaluates to "index_user_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + PATH_USER +
                "_" + User.ID;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USER).build();

        /**
         * Matches: /user/+/
         */
        public static Uri buildUserIdUri(String id) {
            // Id URI; segment 1 is the user id.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Will match {@link #buildUserIdUri(String)}.
         */
        public static String getUserId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Status lookup table with only a type id and URI.
     */
    public static class FlashcardStatuses implements FlashcardStatusesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "flashcard_status";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARD_STATUSES).build();
    }

    /**
     * Status lookup table with only a type id and URI.
     */
    public static class CategoryStatuses implements CategoryStatusesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "category_status";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORY_STATUSES).build();
    }

    /**
     * Per-user purchase receipts, addressed by id or as active receipts of one purchase order.
     */
    public static class PurchaseReceipts implements PurchaseReceiptsColumns, BaseStateColumns {
        public static final String CONTENT_TYPE_ID = "purchase_receipt";

        /**
         * Literal with a double underscore from "_id".
         */
        public static final String CONTENT_INDEX_ID = "index_purchase_receipt__id";

        /**
         * Literal composite over starts_at, expires_at and trial_mode.
         */
        public static final String CONTENT_INDEX_STARTS_AT_EXPIRES_AT_TRIAL_MODE = "index_purchase_receipt_starts_at_expires_at_trial_mode";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_RECEIPTS).build();

        /**
         * Path /purchase_receipts/purchase_orders.
         */
        public static final Uri PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER = CONTENT_URI
                .buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS)
                .build();

        /**
         * Matches: /purchase_receipts/[_id]/
         */
        public static Uri buildPurchaseReceiptUri(String purchaseReceiptId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(purchaseReceiptId).build();
        }

        /**
         * Matches: /purchase_receipts/active/[purchase_order_id]/
         */
        public static Uri buildPurchaseReceiptActiveUri(String purchaseOrderId) {
            // Segments: 0 "purchase_receipts", 1 "active", 2 the purchase order id.
            return CONTENT_URI.buildUpon().appendPath(PATH_ACTIVE).appendPath(purchaseOrderId).build();
        }

        /**
         * Will match {@link #buildPurchaseReceiptUri(String)}.
         */
        public static String getPurchaseReceiptId(Uri uri) {
            // Reads index 1. On an active URI this returns "active".
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the purchase order id.
         */
        public static String getPurchaseReceiptPurchaseOrderId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Link table for purchase orders and navigation items.
     */
    public static class PurchaseOrdersNavigationItems implements DatabaseHelper.PurchaseOrdersNavigationItems, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_NAVIGATION_ITEMS;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_navigation_items_purchase_order_id";

        public static final String CONTENT_INDEX_NAVIGATION_ITEM_ID = "index_purchase_orders_navigation_items_navigation_item_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_NAVIGATION_ITEMS).build();
    }

    /**
     * Link table for purchase orders and categories.
     */
    public static class PurchaseOrdersCategories implements DatabaseHelper.PurchaseOrdersCategories, BaseColumns {
        public static final String CONTENT_TYPE_ID = PATH_PURCHASE_ORDERS_CATEGORIES;

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_categories_purchase_order_id";

        public static final String CONTENT_INDEX_CATEGORY_ID = "index_purchase_orders_categories_category_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS_CATEGORIES).build();
    }

    /**
     * {@link PurchaseOrderTypes} contains PurchaseOrderType data.
     */
    public static class PurchaseOrderTypes implements PurchaseOrderTypesColumns, BaseColumns {
        /**
         * Singular type id, while the path is "purchase_order_types".
         */
        public static final String CONTENT_TYPE_ID = "purchase_order_type";

        public static final String CONTENT_INDEX_ID = "index_purchase_order_type_id";

        /**
         * Literal index name for NAME.
         */
        public static final String CONTENT_INDEX_NAME = "index_purchase_order_type_name";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDER_TYPES).build();

        /**
         * Matches: /purchase_order_types/+/
         */
        public static Uri buildPurchaseOrderTypeUri(String purchaseOrderTypeId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderTypeId).build();
        }

        /**
         * Will match {@link #buildPurchaseOrderTypeUri(String)}.
         */
        public static String getPurchaseOrderTypeId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Purchase order rows, with fixed ownership URIs and builders scoping orders by catalog page,
     * asset, or purchased contents.
     */
    public static class PurchaseOrders implements PurchaseOrdersColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "purchase_order";

        /**
         * Literal index names for ID and GOOGLE_PRODUCT_ID.
         */
        public static final String CONTENT_INDEX_ID = "index_purchase_order_id";

        public static final String CONTENT_INDEX_GOOGLE_PRODUCT_ID = "index_purchase_order_google_product_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PURCHASE_ORDERS).build();

        /**
         * Two-segment fixed URIs follow: "purchase_orders" plus one marker each.
         */
        public static final Uri PURCHASE_ORDERS_CLASSIFICATION = CONTENT_URI.buildUpon()
                .appendPath(PATH_CLASSIFICATION).build();

        public static final Uri PURCHASE_ORDERS_ADDON = CONTENT_URI.buildUpon()
                .appendPath(PATH_ADDON).build();

        /**
         * Path /purchase_orders/owned.
         */
        public static final Uri PURCHASE_ORDERS_OWNED = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED).build();

        /**
         * Path /purchase_orders/owned_expired.
         */
        public static final Uri PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_INCLUDE_EXPIRED).build();

        /**
         * Path /purchase_orders/owned_trial.
         */
        public static final Uri PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_EXCLUDE_TRIAL).build();

        /**
         * Owned-id URIs, one per asset kind, each a single marker segment after the table.
         */
        public static final Uri PURCHASE_ORDERS_OWNED_CATEGORY_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_CATEGORY_IDS).build();

        public static final Uri PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_NAVIGATION_ITEM_IDS).build();

        public static final Uri PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_ATTACHMENT_IDS).build();

        public static final Uri PURCHASE_ORDERS_OWNED_TOPIC_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_TOPIC_IDS).build();

        public static final Uri PURCHASE_ORDERS_OWNED_FEATURES = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_FEATURES).build();

        public static final Uri PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_LEARNING_MODULE_IDS).build();

        public static final Uri PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS = CONTENT_URI.buildUpon()
                .appendPath(PATH_OWNED_APP_DASHBOARD_IDS).build();

        /**
         * Id URI; segment 1 is the id.
         */
        public static Uri buildPurchaseOrderUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).build();
        }

        /**
         * Segments: 0 "purchase_orders", 1 "catalog_pages", 2 the catalog page id.
         */
        public static Uri buildCatalogPageActivePurchaseOrderDirUri(String catalogPageId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOG_PAGES)
                    .appendPath(catalogPageId).build();
        }

        /**
         * Asset-type URIs share one shape: 0 "purchase_orders", 1 "catalogs", 2 the type path, 3
         * the id; getAssetId reads index 3.
         */
        public static Uri buildAssetTypeTopicUri(String topicId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_TOPICS)
                    .appendPath(topicId).build();
        }

        /**
         * Same shape with "categories" at index 2.
         */
        public static Uri buildAssetTypeCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_CATEGORIES)
                    .appendPath(categoryId).build();
        }

        /**
         * Same shape with "flashcards" at index 2.
         */
        public static Uri buildAssetTypeFlashcardUri(String flashcardId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(flashcardId).build();
        }

        /**
         * Same shape with "attachments" at index 2.
         */
        public static Uri buildAssetTypeAttachmentUri(String attachmentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_ATTACHMENTS)
                    .appendPath(attachmentId).build();
        }

        /**
         * Same shape with "learning_modules" at index 2.
         */
        public static Uri buildAssetTypeLearningModuleUri(String learningModuleId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_LEARNING_MODULES)
                    .appendPath(learningModuleId).build();
        }

        /**
         * Same shape with "navigation_items" at index 2.
         */
        public static Uri buildAssetTypeNavigationItemUri(String navigationItemId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATALOGS)
                    .appendPath(PATH_NAVIGATION_ITEMS)
                    .appendPath(navigationItemId).build();
        }

        /**
         * Directory URIs share one shape: 0 "purchase_orders", 1 order id, 2 a contents path;
         * getPurchaseOrderId reads index 1.
         */
        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_CATEGORIES).build();
        }

        /**
         * Contents path "learning_modules".
         */
        public static Uri buildLearningModulesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_LEARNING_MODULES).build();
        }

        /**
         * Contents path "navigation_items".
         */
        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_NAVIGATION_ITEMS).build();
        }

        /**
         * Contents path "features".
         */
        public static Uri buildFeaturesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_FEATURES).build();
        }

        /**
         * Contents path "attachments".
         */
        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * Contents path "app_dashboards".
         */
        public static Uri buildAppDashboardsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(purchaseOrderId)
                    .appendPath(PATH_APP_DASHBOARDS).build();
        }

        /**
         * Reads index 2. On /purchase_orders/catalog_pages/9 it returns "9", the value passed as
         * catalogPageId.
         */
        public static String getCatalogPageActivePurchaseOrderId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 1. On the fixed and asset-type URIs this returns a marker such as "owned" or
         * "catalogs".
         */
        public static String getPurchaseOrderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 3, present only in the asset-type shape.
         */
        public static String getAssetId(Uri uri) {
            return uri.getPathSegments().get(3);
        }
    }

    /**
     * {@link App} contains General App meta data.
     */
    public static class App implements AppColumns, BaseColumns {
        /**
         * App metadata exposed only through CONTENT_URI, with no id builder.
         */
        public static final String CONTENT_TYPE_ID = PATH_APP;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_APP).build();
    }

    /**
     * Product variable type rows, addressed by id or by key.
     */
    public static class ProductVarTypes implements ProductVarTypesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "product_var_type";

        public static final String CONTENT_INDEX_ID = "index_product_var_type_id";

        /**
         * Literal index name for KEY.
         */
        public static final String CONTENT_INDEX_KEY = "index_product_var_type_key";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PRODUCT_VAR_TYPES).build();

        /**
         * Matches: /product_var_types/[key]/product_vars/
         */
        public static Uri buildProductVarDirUri(String productVarTypeKey) {
            // Segments: 0 table, 1 the key, 2 "product_vars".
            return CONTENT_URI.buildUpon().appendPath(productVarTypeKey).appendPath(PATH_PRODUCT_VARS).build();
        }

        /**
         * Matches: /product_var_types/+/
         */
        public static Uri buildProductVarTypeUri(String productVarTypeID) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon()
                    .appendPath(productVarTypeID).build();
        }

        /**
         * Will match {@link #buildProductVarTypeUri(String)}.
         */
        public static String getProductVarTypeId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildProductVarDirUri(String)}.
         */
        public static String getProductVarTypeKey(Uri uri) {
            // Also reads index 1. It is identical to getProductVarTypeId, so the caller's choice
            // of builder decides whether the value is a key or an id.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Product variable rows.
     */
    public static class ProductVars implements ProductVarsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "product_var";

        public static final String CONTENT_INDEX_ID = "index_product_var_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PRODUCT_VARS).build();

        /**
         * Matches: /product_vars/+/
         */
        public static Uri buildProductVarUri(String productVarId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon()
                    .appendPath(productVarId).build();
        }

        /**
         * Will match {@link #buildProductVarUri(String)}.
         */
        public static String getProductVarId(Uri uri) {
            // Reads index 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full-text search over attachments, reusing the attachment column names.
     */
    public static class AttachmentsFts implements AttachmentsColumns, BaseColumns {
        /**
         * Type id "attachment_fts", while the path is "attachments_fts".
         */
        public static final String CONTENT_TYPE_ID = "attachment_fts";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ATTACHMENTS_FTS).build();

        /**
         * Matches: /attachments_fts/+/
         */
        public static Uri buildAttachmentFts(String searchText) {
            // appendPath encodes the search text, so "heart rate" is stored as heart%20rate in one
            // segment.
            return CONTENT_URI.buildUpon().appendPath(searchText).build();
        }

        /**
         * Will match {@link #buildAttachmentFts(String)}.
         */
        public static String getSearchText(Uri uri) {
            // Reads index 1 and returns the decoded text, e.g. "heart rate".
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full-text search over topics, reusing the topic column names.
     */
    public static class TopicsFts implements TopicsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "topic_fts";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TOPICS_FTS).build();

        /**
         * Matches: /topics_fts/+/
         */
        public static Uri buildTopicsFts(@NonNull String searchText) {
            // @NonNull only flags null arguments to lint tools; the other Fts builders build the
            // same shape without it.
            return CONTENT_URI.buildUpon().appendPath(searchText).build();
        }

        /**
         * Will match {@link #buildTopicsFts(String)}.
         */
        public static String getSearchText(Uri uri) {
            // Reads index 1, decoded.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full-text search over categories, reusing the category column names.
     */
    public static class CategoriesFts implements CategoriesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "category_fts";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORIES_FTS).build();

        /**
         * Matches: /categories_fts/+/
         */
        public static Uri buildCategoriesFts(String searchText) {
            // Search text becomes one encoded segment.
            return CONTENT_URI.buildUpon().appendPath(searchText).build();
        }

        /**
         * Will match {@link #buildCategoriesFts(String)}.
         */
        public static String getSearchText(Uri uri) {
            // Reads index 1, decoded.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full-text search over flashcards, reusing the flashcard column names.
     */
    public static class FlashcardsFts implements FlashcardsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "flashcard_fts";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARDS_FTS).build();

        /**
         * Matches: /flashcards_fts/+/
         */
        public static Uri buildFlashcardFts(String searchText) {
            // Search text becomes one encoded segment.
            return CONTENT_URI.buildUpon().appendPath(searchText).build();
        }

        /**
         * Will match {@link #buildFlashcardFts(String)}.
         */
        public static String getSearchText(Uri uri) {
            // Reads index 1, decoded.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Rendered MathML images, keyed by name.
     */
    public static class MathmlImages implements MathmlImagesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "mathml_image";

        /**
         * The only index name, on NAME.
         */
        public static final String CONTENT_INDEX_NAME = "index_mathml_image_name";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MATHML_IMAGES).build();

        /**
         * Matches: /mathml_images/+/
         */
        public static Uri buildMathmlImageUri(String mathmlImageName) {
            // Segment 1 carries the image name, encoded by appendPath.
            return CONTENT_URI.buildUpon().appendPath(mathmlImageName).build();
        }

        /**
         * Will match {@link #buildMathmlImageUri(String)}.
         *
         * @return mathmlImageName String
         */
        public static String getMathmlImageName(Uri uri) {
            // Reads index 1, the decoded name.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Answer rows, addressable alone or with their flashcards.
     */
    public static class Answers implements AnswersColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "answer";

        public static final String CONTENT_INDEX_ID = "index_answer_id";

        /**
         * Literal index name for FLASHCARD_ID.
         */
        public static final String CONTENT_INDEX_FLASHCARDS_ID = "index_answer_flashcard_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ANSWERS).build();

        /**
         * Matches: /answers/+/
         */
        public static Uri buildAnswerUri(String answerId) {
            // Id URI; segment 1 is the answer id.
            return CONTENT_URI.buildUpon().appendPath(answerId).build();
        }

        /**
         * Matches: /answers/+/flashcards
         */
        public static Uri buildFlashcardsDirUri(String answerId) {
            // Segments: 0 "answers", 1 answer id, 2 "flashcards".
            return CONTENT_URI.buildUpon()
                    .appendPath(answerId)
                    .appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * Will match {@link #buildAnswerUri(String)} and {@link #buildFlashcardsDirUri(String)}.
         */
        public static String getAnswerId(Uri uri) {
            // Reads index 1, the answer id in both shapes.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * {@link CategoryTypes} contains CategoryType data.
     */
    public static class CategoryTypes implements CategoryTypesColumns, BaseColumns {
        /**
         * Singular type id, while the path is "category_types".
         */
        public static final String CONTENT_TYPE_ID = "category_type";

        public static final String CONTENT_INDEX_ID = "index_category_type_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORY_TYPES).build();

        /**
         * Path /category_types/navigation_destination.
         */
        public static final Uri CONTENT_NAVIGATION_DESTINATION_URI = CONTENT_URI.buildUpon()
                .appendPath(PATH_NAVIGATION_DESTINATION).build();

        /**
         * Matches: /category_types/+/
         */
        public static Uri buildCategoryTypeUri(String categoryTypeId) {
            // Id URI; segment 1 is the id.
            return CONTENT_URI.buildUpon().appendPath(categoryTypeId).build();
        }

        /**
         * Matches: /category_types/navigation_destination/+/
         */
        public static Uri buildCategoryTypesNavigationDestination(String navigationDestination) {
            // Segments: 0 table, 1 "navigation_destination", 2 the destination value.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_NAVIGATION_DESTINATION)
                    .appendPath(navigationDestination).build();
        }

        /**
         * Reads index 1. On a destination URI this returns "navigation_destination".
         */
        public static String getCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the destination value.
         */
        public static String getCategoryTypesNavigationDestination(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Flashcard-to-attachment link table with columns from DatabaseHelper.FlashcardsAttachments
     * and one literal index name.
     */
    public static class FlashcardsAttachments implements DatabaseHelper.FlashcardsAttachments, BaseColumns {
        public static final String CONTENT_TYPE_ID = "flashcard_attachment";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_attachment_flashcard_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARDS_ATTACHMENTS).build();
    }

    /**
     * Category rows, with many sub-URIs for recursive lookups, stats, quizzes and flashcard
     * filters.
     */
    public static class Categories implements CategoriesColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "category";

        public static final String CONTENT_INDEX_ID = "index_category_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CATEGORIES).build();

        /**
         * Path /categories/subcategories.
         */
        public static final Uri CATEGORIES_SUBCATEGORIES = CONTENT_URI.buildUpon()
                .appendPath(PATH_SUBCATEGORIES).build();

        /**
         * appendEncodedPath skips escaping. "resume" needs none, so this yields
         * /categories/resume, the same as appendPath would.
         */
        public static final Uri RESUME = CONTENT_URI.buildUpon()
                .appendEncodedPath(PATH_RESUME).build();

        /**
         * Matches: /categories/+/
         */
        public static Uri buildCategoryUri(String categoryId) {
            // Id URI; segment 1 is the category id.
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        /**
         * Matches: /categories/categories_type_flashcard
         */
        public static Uri buildCategoriesTypeFlashcardUri() {
            // Fixed path /categories/categories_type_flashcard.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORIES_TYPE_FLASHCARD).build();
        }

        /**
         * Matches: /categories/category_recursive_flashcards/category_id/+
         */
        public static Uri buildCategoryRecursiveFlashcardsUri(String categoryId) {
            // Segments: 0 "categories", 1 "category_recursive_flashcards", 2 "category_id", 3 the
            // id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_RECURSIVE_FLASHCARDS)
                    .appendPath(PATH_CATEGORY_ID)
                    .appendPath(categoryId).build();
        }

        /**
         * Matches: /categories/category_recursive_assets/category_type_id/+/asset_type/+
         */
        public static Uri buildCategoryTypeRecursiveAssetsUri(String categoryTypeId, String assetType) {
            // Segments: 0 "categories", 1 "category_recursive_assets", 2 "category_type_id", 3
            // type id, 4 "asset_type", 5 asset type.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_RECURSIVE_ASSETS)
                    .appendPath(PATH_CATEGORY_TYPE_ID)
                    .appendPath(categoryTypeId)
                    .appendPath(PATH_ASSET_TYPE)
                    .appendPath(assetType).build();
        }

        /**
         * Matches: /categories/category_stats/+
         */
        public static Uri buildCategoryStatsUri(String categoryId) {
            // Segments: 0 "categories", 1 "category_stats", 2 the id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_STATS)
                    .appendPath(categoryId).build();
        }

        /**
         * Matches: /categories/+/flashcards/flashcard_status_id/+
         */
        public static Uri buildFlashcardsDirStateUri(String categoryId, String flashcardStatusId) {
            // Segments: 0 "categories", 1 category id, 2 "flashcards", 3 "flashcard_status_id", 4
            // status id.
            return CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(PATH_FLASHCARD_STATUS_ID)
                    .appendPath(flashcardStatusId).build();
        }

        /**
         * Matches: /categories/+/flashcards/flashcard_state_unanswered/+
         */
        public static Uri buildFlashcardsDirStateUnansweredUri(String categoryId, String unansweredFlashcardStatusId) {
            // Same shape with "flashcard_state_unanswered" at index 3, so getFlashcardStatusId
            // also reads its index 4.
            return CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(PATH_FLASHCARD_STATE_UNANSWERED)
                    .appendPath(unansweredFlashcardStatusId).build();
        }

        /**
         * Matches: /categories/+/flashcards/flashcard_saved_status
         */
        public static Uri buildFlashcardsDirSavedStatusUri(String categoryId) {
            // Segments: 0 "categories", 1 category id, 2 "flashcards", 3 "flashcard_saved_status".
            return CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(PATH_FLASHCARD_SAVED_STATUS).build();
        }

        /**
         * Matches: /categories/quizzes/+
         */
        public static Uri buildQuizzesUri(String categoryTypeId) {
            // Segments: 0 "categories", 1 "quizzes", 2 the category type id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_QUIZZES)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Will match {@link #buildCategoryUri(String)}.
         */
        public static String getCategoryId(Uri uri) {
            // Index 1 is the category id for buildCategoryUri and the three flashcard filter
            // shapes; on the other shapes it is a marker.
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildCategoryRecursiveFlashcardsUri(String)}.
         */
        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) {
            // Reads index 3.
            return uri.getPathSegments().get(3);
        }

        /**
         * Will match {@link #buildCategoryStatsUri(String)}.
         */
        public static String getCategoryStatsIdUri(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildCategoryTypeRecursiveAssetsUri(String, String)}.
         */
        public static String getCategoryTypeRecursiveAssetsTypeUri(Uri uri) {
            // Reads index 5, the asset type.
            return uri.getPathSegments().get(5);
        }

        /**
         * Will match {@link #buildCategoryTypeRecursiveAssetsUri(String, String)}.
         */
        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) {
            // Reads index 3, the category type id.
            return uri.getPathSegments().get(3);
        }

        /**
         * Will match {@link #buildFlashcardsDirStateUri(String, String)}.
         */
        public static String getFlashcardStatusId(Uri uri) {
            // Reads index 4, the status id in either flashcard filter shape.
            return uri.getPathSegments().get(4);
        }

        /**
         * Will match {@link #buildQuizzesUri(String)}.
         */
        public static String getQuizzesCategoryTypeId(Uri uri) {
            // Reads index 2.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Flashcard rows with sub-URIs for answers, attachments, category scoping and rate limits.
     */
    public static class Flashcards implements FlashcardsColumns, BaseColumns {
        public static final String CONTENT_TYPE_ID = "flashcard";

        public static final String CONTENT_INDEX_ID = "index_flashcard_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FLASHCARDS).build();

        /**
         * Matches: /flashcards/+/
         */
        public static Uri buildFlashcardUri(String flashcardId) {
            // Id URI; segment 1 is the flashcard id.
            return CONTENT_URI.buildUpon().appendPath(flashcardId).build();
        }

        /**
         * Matches: /flashcards/+/answers
         */
        public static Uri buildAnswersDirUri(String flashcardId) {
            // Segments: 0 "flashcards", 1 flashcard id, 2 "answers".
            return CONTENT_URI.buildUpon()
                    .appendPath(flashcardId)
                    .appendPath(PATH_ANSWERS).build();
        }

        /**
         * Matches: /flashcards/+/attachments
         */
        public static Uri buildAttachmentsDirUri(String flashcardId) {
            // Segments: 0 "flashcards", 1 flashcard id, 2 "attachments".
            return CONTENT_URI.buildUpon()
                    .appendPath(flashcardId)
                    .appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * Matches: /flashcards/category_id/+
         */
        public static Uri buildFlashcardsCategoryRecursiveUri(String categoryId) {
            // Segments: 0 "flashcards", 1 "category_id", 2 the category id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_ID)
                    .appendPath(categoryId).build();
        }

        /**
         * Matches: /flashcards/category_type_id/+
         */
        public static Uri buildCategoryTypeIdFlashcardsUri(String categoryTypeId) {
            // Segments: 0 "flashcards", 1 "category_type_id", 2 the type id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_CATEGORY_TYPE_ID)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Matches: /flashcards/rate_limit/+
         */
        public static Uri buildRateLimitFlashcardsUri(String categoryTypeId) {
            // Segments: 0 "flashcards", 1 "rate_limit", 2 the category type id.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_RATE_LIMIT)
                    .appendPath(categoryTypeId).build();
        }

        /**
         * Will match {@link #buildFlashcardUri(String)} and {@link #buildAnswersDirUri(String)}
         * and {@link #buildAttachmentsDirUri(String)}.
         *
         * @return flashcardId String
         */
        public static String getFlashcardId(Uri uri) {
            // Reads index 1. On /flashcards/category_id/5 this returns "category_id", so it
            // applies only to the three listed shapes.
            return uri.getPathSegments().get(1);
        }

        /**
         * Will match {@link #buildRateLimitFlashcardsUri(String)}.
         */
        public static String getRateLimitFlashcardsId(Uri uri) {
            // Reads index 2, which holds the category type id passed to
            // buildRateLimitFlashcardsUri.
            return uri.getPathSegments().get(2);
        }

        /**
         * Will match {@link #buildFlashcardsCategoryRecursiveUri(String)}.
         */
        public static String getFlashcardsCategoryRecursiveCategoryId(Uri uri) {
            // Reads index 2, the category id.
            return uri.getPathSegments().get(2);
        }
    }
}
