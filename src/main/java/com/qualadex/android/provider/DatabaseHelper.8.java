package com.qualadex.android.provider;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/** Table names and join clauses. */
	public interface Tables {
		/**
		 * The product_associations filter sits in the ON clause, not in a WHERE, so receipts with
		 * no matching flashcard association still appear with null association columns instead of
		 * being dropped.
		 */
		String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD = "purchase_receipts"
				+ " LEFT OUTER JOIN purchase_orders"
				+ " ON purchase_receipts.purchase_order_id=purchase_orders.id"
				+ " LEFT OUTER JOIN purchase_orders_categories"
				+ " ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id"
				+ " LEFT OUTER JOIN product_associations"
				+ " ON purchase_orders_categories.category_id=product_associations.category_id"
				+ " AND product_associations.asset_type='V3Flashcard'";

		String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_receipts"
				+ " LEFT OUTER JOIN purchase_orders"
				+ " ON purchase_receipts.purchase_order_id=purchase_orders.id"
				+ " LEFT OUTER JOIN purchase_order_types"
				+ " ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

		String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES = "purchase_receipts"
				+ " LEFT OUTER JOIN purchase_orders_learning_modules"
				+ " ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id";

		String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_receipts"
				+ " LEFT OUTER JOIN purchase_orders_navigation_items"
				+ " ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id";

		String QUESTION_OF_THE_DAYS = "question_of_the_days";

		/**
		 * Holds one "?" placeholder, so the caller must bind exactly one argument, the user id, in
		 * the selection args before any placeholders of its own selection, because SQLite numbers
		 * them in text order.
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
		 * Joins on user_profile_states.key matching a column name stored as data in
		 * user_profile_configuration, so renaming a profile key without updating the configuration
		 * rows leaves its classification columns null.
		 */
		String USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = USER_PROFILE_STATES
				+ " LEFT OUTER JOIN " + USER_PROFILE_CONFIGURATION
				+ " ON " + USER_PROFILE_STATES + ".key=" + USER_PROFILE_CONFIGURATION + ".user_profile_column_name"
				+ " LEFT OUTER JOIN classifications"
				+ " ON " + USER_PROFILE_CONFIGURATION + ".classification_id=classifications.id";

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
		 * Joins on category_id alone, so a category with several category_states rows repeats each
		 * quiz once per state row.
		 */
		String USER_QUIZZES_JOIN_CATEGORY_STATES = USER_QUIZZES
				+ " LEFT OUTER JOIN category_states"
				+ " ON " + USER_QUIZZES + ".category_id=category_states.category_id";

		/**
		 * Holds one "?" for the user id, bound before any selection placeholders. The state join
		 * is also keyed by the quiz's category, so one flashcard answered in two categories shows
		 * only the state for this quiz's category.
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
		String TOPICS_ROOT = "topics_root";
		String TOPIC_STATES = "topic_states";

		/**
		 * Joins topics to itself under the alias topics_root, so columns of the root topic must be
		 * named through Qualified.TOPICS_ROOT_ID and the like. Unqualified root_id resolves to
		 * topics.root_id only while topics_root has the same columns, which makes it ambiguous;
		 * keep it qualified if the join changes.
		 */
		String TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES = TOPICS
				+ " LEFT OUTER JOIN " + TOPICS + " AS " + TOPICS_ROOT
				+ " ON root_id=" + TOPICS_ROOT + ".id"
				+ " LEFT OUTER JOIN product_associations"
				+ " ON root_id=product_associations.asset_id"
				+ " AND product_associations.asset_type='Topic'"
				+ " LEFT OUTER JOIN categories"
				+ " ON product_associations.category_id=categories.id"
				+ " LEFT OUTER JOIN " + TOPIC_STATES + " ON " + TOPICS + ".id=" + TOPIC_STATES + ".topic_id"
				+ " AND " + TOPIC_STATES + ".user_id=?"
				+ " AND " + TOPIC_STATES + ".status='viewed'"
				+ " AND " + TOPIC_STATES + ".deleted=0";

		/**
		 * Same state filter as the join above without the root and category joins; holds one "?"
		 * for the user id.
		 */
		String TOPICS_JOIN_TOPICS_STATES_USER_ID_X = TOPICS
				+ " LEFT OUTER JOIN " + TOPIC_STATES
				+ " ON " + Tables.TOPICS + ".id=" + Tables.TOPIC_STATES + ".topic_id"
				+ " AND " + TOPIC_STATES + ".user_id=?"
				+ " AND " + TOPIC_STATES + ".status='viewed'"
				+ " AND " + TOPIC_STATES + ".deleted=0";

		/**
		 * No asset type filters on these joins, so an id shared by assets of different types can
		 * match rows that belong to another type, and each extra association repeats the topic
		 * row.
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
		 * Holds two "?" placeholders, the first for attachment_states and the second for
		 * topic_states, so the user id must be bound twice, ahead of any selection arguments.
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
		 * Names used in CREATE TRIGGER and DROP TRIGGER statements; changing one leaves a trigger
		 * under the old name in existing databases.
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
		 * Qualified names keep columns unambiguous in the joins above, where several tables have
		 * id, user_id or category_id.
		 */
		String CATEGORIES_ID = "categories.id";
		/**
		 * Refers to the alias categories_child, which exists only in queries that join categories
		 * to itself under that name.
		 */
		String CATEGORIES_CHILD_PARENT_CATEGORY_ID = "categories_child.parent_category_id";
		String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
		String QUESTION_OF_THE_DAYS_CATEGORY_ID = Tables.QUESTION_OF_THE_DAYS + ".category_id";
		String QUESTION_OF_THE_DAYS_V3_FLASHCARD_ID = Tables.QUESTION_OF_THE_DAYS + ".v3_flashcard_id";
		/**
		 * DECKS_ID and DECK_ID hold the same string, so either may be used.
		 */
		String DECKS_ID = "decks.id";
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
		 * PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID resolve to the same column.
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
		 * Valid only inside the topics self join, where topics_root is an alias and not a table.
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
		 * The column is sort_order, not order, which is an SQL keyword.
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

		String FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID = "flashcard_states_answers." + FlashcardStatesAnswers.FLASHCARD_STATE_ID;
	}

	/** Foreign key reference clauses. */
	public interface References {
		/**
		 * Appended after a column type in CREATE TABLE; SQLite enforces these only when foreign
		 * key support is turned on for the connection.
		 */
		String CATEGORY_ID = "REFERENCES categories(id)";
		String FLASHCARD_ID = "REFERENCES flashcards(id)";
		String ANSWER_ID = "REFERENCES answers(id)";
		String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
		String LEARNING_MODULE_ID = "REFERENCES learning_modules(id)";
		String APP_DASHBOARD_ID = "REFERENCES app_dashboards(id)";
		String CATALOG_ID = "REFERENCES catalogs(id)";
		String CATALOG_SECTION_ID = "REFERENCES catalog_sections(id)";
		/**
		 * Points at _id, not id, unlike the other references, so flashcard_states_answers is tied
		 * to the local row id of flashcard_states.
		 */
		String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
		String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
		String CLASSIFICATION_ID = "REFERENCES classifications(id)";
		String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
		String PURCHASE_ORDER_TYPE_ID = "REFERENCES purchase_order_types(id)";
		String ATTACHMENTS_ID = "REFERENCES attachments(id)";
		String CATALOG_PAGE_ID = "REFERENCES catalog_pages(id)";
		String ATTACHMENT_ID = "REFERENCES attachments(id)";
		String PRODUCT_ASSOCIATION_ID = "REFERENCES product_associations(id)";
		String TAG_ID = "REFERENCES " + Tables.TAGS + "(id)";
		/**
		 * Points at user_quizzes(quiz_id), so quiz_id must be unique or primary in user_quizzes
		 * for SQLite to accept the key when it is enforced.
		 */
		String USER_QUIZ_QUIZ_ID = "REFERENCES " + Tables.USER_QUIZZES + "(quiz_id)";
		String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
		String THEME_ID = "REFERENCES " + Tables.THEMES + "(id)";
	}

	/** Common base for the corresponding tables. */
	public interface BaseFtsColumns {
		/**
		 * The implicit row id of an SQLite full text search table, used to match FTS rows with
		 * topics rows.
		 */
		String DOCID = "docid";
	}

	/** Purchase Orders Categories. */
	public interface PurchaseOrdersCategories {
		String PURCHASE_ORDER_ID = "purchase_order_id";
		String CATEGORY_ID = "category_id";
	}

	/** Purchase Orders Learning Modules. */
	public interface PurchaseOrdersLearningModules {
		String PURCHASE_ORDER_ID = "purchase_order_id";
		String LEARNING_MODULE_ID = "learning_module_id";
	}

	/** Purchase Orders Features. */
	public interface PurchaseOrdersFeatures {
		String PURCHASE_ORDER_ID = "purchase_order_id";
		String FEATURE = "feature";
	}

	/** Purchase Orders App Dashboards. */
	public interface PurchaseOrdersAppDashboards {
		String APP_DASHBOARD_ID = "app_dashboard_id";
		String PURCHASE_ORDER_ID = "purchase_order_id";
	}

	/** App Dashboard. */
	public interface AppDashboardsDashboardWidgets {
		String APP_DASHBOARD_ID = "app_dashboard_id";
		String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
		String SORT_ORDER = "sort_order";
		String HIDDEN = "hidden";
	}

	public interface FlashcardsAttachments {
		String FLASHCARD_ID = "flashcard_id";
		String ATTACHMENT_ID = "attachment_id";
	}

	public interface TagsAssets {
		String ASSET_ID = "asset_id";
		String ASSET_TYPE = "asset_type";
		String TAG_ID = "tag_id";
		String ASSET_TITLE = "asset_title";
		String ASSET_LAST_UPDATED_AT = "asset_last_updated_at";
	}

	/** Purchase Orders Attachments. */
	public interface PurchaseOrdersAttachments {
		String PURCHASE_ORDER_ID = "purchase_order_id";
		String ATTACHMENT_ID = "attachment_id";
	}

	/** Questionnaire state. */
	public interface QuestionnaireState {
		String QUESTIONNAIRE_ID = "questionnaire_id";
		String QUESTION_ID = "question_id";
		String RESPONSE = "response";
		String TIMESTAMP = "timestamp";
		String HLT_USER_ID = "hlt_user_id";
	}

	/** User Quizzes Product Associations. */
	public interface UserQuizzesProductAssociations {
		String PRODUCT_ASSOCIATION_ID = "product_association_id";
		String USER_QUIZ_QUIZ_ID = "user_quiz_quiz_id";
	}

	/** Purchase Orders Navigation Items. */
	public interface PurchaseOrdersNavigationItems {
		String PURCHASE_ORDER_ID = "purchase_order_id";
		String NAVIGATION_ITEM_ID = "navigation_item_id";
	}

	public interface FlashcardStatesAnswers {
		String FLASHCARD_STATE_ID = "flashcard_state_id";
		String ANSWER_ID = "answer_id";
	}
}
