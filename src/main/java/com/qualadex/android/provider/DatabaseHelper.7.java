package com.qualadex.android.provider;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema helper. Table names and join expressions are kept together here so that queries all build
 * on the same FROM strings.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Fields of an interface are implicitly public, static and final, with or without those
     * modifiers written. Plain names are single tables. The longer constants are complete FROM
     * clauses built from LEFT OUTER JOINs, so every row of the first table is kept and unmatched
     * joined columns come back NULL. Constants ending in X contain ? placeholders that must be
     * bound before any WHERE args.
     */
    public interface Tables {

        /**
         * Each many-to-many link multiplies rows. A page in 2 sections whose order has 3 topic
         * associations yields 6 rows, so callers need grouping or DISTINCT to count pages. Only
         * product associations of type 'Topic' reach the topics join.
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
         * An order linked to several dashboards repeats the page once for each dashboard.
         */
        static final String CATALOG_PAGES_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS_JOIN_APP_DASHBOARDS =
                "catalog_pages" +
                        " LEFT OUTER JOIN purchase_orders_app_dashboards ON catalog_pages.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id" +
                        " LEFT OUTER JOIN app_dashboards ON purchase_orders_app_dashboards.app_dashboard_id=app_dashboards.id";

        String CATALOG_PAGE_MARQUEES = "catalog_page_marquees";

        String CATALOG_PAGE_REVIEWS = "catalog_page_reviews";

        String CATALOG_RECOMMENDED_PAGES = "catalog_recommended_pages";

        /**
         * Recommended pages are kept even when the page or classification is missing.
         */
        String CATALOG_RECOMMENDED_PAGES_JOIN_CATALOG_PAGES_JOIN_CLASSIFICATIONS = "catalog_recommended_pages" +
                " LEFT OUTER JOIN catalog_pages ON catalog_recommended_pages.catalog_page_id=catalog_pages.id" +
                " LEFT OUTER JOIN classifications ON catalog_recommended_pages.classification_id=classifications.id";

        String CATALOG_SECTIONS = "catalog_sections";

        String CATEGORIES = "categories";

        String CATEGORIES_CHILD = "categories_child";

        String CATEGORIES_FTS = "categories_fts";

        /**
         * The self join needs the alias categories_child, which equals the CATEGORIES_CHILD
         * constant, so child columns can be qualified with that name. A category with no children
         * returns one row with NULL child columns. A category with n children returns n rows.
         */
        static final String CATEGORIES_JOIN_CATEGORIES =
                "categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id";

        /**
         * The join order matters here. The product_associations condition reads
         * flashcard_states.flashcard_id, so flashcard_states must stay joined before it. A
         * category with no state row gets NULL there, and then product_associations never matches
         * for that row.
         */
        static final String CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS =
                "categories" +
                        " LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id" +
                        " LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id" +
                        " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id";

        /**
         * Matches navigation items on resource_id against the category type. Several matching
         * items repeat the category.
         */
        static final String CATEGORIES_TYPE_FLASHCARD =
                "categories" +
                        " LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id";

        String CATEGORY_STATES = "category_states";

        String CATEGORY_STATUSES = "category_statuses";

        String CATEGORY_TYPES = "category_types";

        /**
         * category_types.id is compared with navigation_items.resource_id. Types with no item
         * return NULL item columns.
         */
        static final String CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS =
                "category_types" +
                        " LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id";

        String CHECKLISTS = "checklists";

        /**
         * The ? binds the user id. Putting it in the ON clause keeps checklists that have no state
         * for that user, with NULL state columns. Moving it into WHERE would drop those
         * checklists.
         */
        static final String CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X =
                "checklists" +
                        " LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";

        String CHECKLIST_ITEMS = "checklist_items";

        /**
         * The ? is the user id and must lead the selection args. Items are kept even when the user
         * has no checklist state.
         */
        static final String CHECKLIST_ITEMS_JOIN_CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X =
                "checklist_items" +
                        " LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id" +
                        " LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";

        /**
         * Items without a navigation item are kept.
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
         * Widget deck links are kept even if the deck row is missing.
         */
        static final String DASHBOARD_WIDGETS_DECKS_JOIN_DECKS =
                "dashboard_widgets_decks" +
                        " LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id";

        String DECKS = "decks";

        String DIFFICULTY_LEVELS = "difficulty_levels";

        String FLASHCARDS = "flashcards";

        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";

        /**
         * Links are kept even if the attachment row is missing.
         */
        static final String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS =
                "flashcards_attachments" +
                        " LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id";

        String FLASHCARDS_FTS = "flashcards_fts";

        /**
         * The grouping join accepts only 'Asset Tray' groupings linked as 'Grouping'. Flashcards
         * without such a tray keep one row with NULL grouping and association columns. A flashcard
         * in several trays repeats once per tray.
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

        String GROUPING_ASSET_ASSOCIATIONS = "grouping_asset_associations";

        String HIGHLIGHTS = "highlights";

        String HOTSPOTS = "hotspots";

        String LEARNING_MODULES = "learning_modules";

        String LIBRARY_TAGGINGS = "library_taggings";

        /**
         * The visibility test is in the ON clause, so taggings of tags not marked visible still
         * return, with NULL tag columns. Filter on a tags column to drop them.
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
         * The ? binds the user id and comes before any WHERE args. Because the asset_type test is
         * part of the flashcards ON clause, associations of other types stay in the result with
         * NULL flashcard columns. Callers that want only flashcards must filter on that
         * themselves.
         */
        static final String PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X =
                "product_associations" +
                        " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=categories.id AND flashcard_states.user_id=?";

        /**
         * IS 0 matches only rows whose category_id equals 0. A NULL category_id is not matched,
         * whatever the constant's name says. Every filter sits in the ON clause, so each
         * attachment still comes back once, with NULL association columns when nothing matches.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL =
                "attachments" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "attachments.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='Attachment' AND " +
                        "product_associations.category_id IS 0";

        /**
         * The ? is the user id for attachment_states. Non-Attachment associations keep their row
         * with NULL attachment and state columns.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'" +
                        " LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";

        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID =
                "flashcards" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "flashcards.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='V3Flashcard'";

        /**
         * The same IS 0 rule applies: only category_id 0 matches, not NULL. Each flashcard is kept
         * even when it has no uncategorised association.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL =
                "flashcards" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "flashcards.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='V3Flashcard' AND " +
                        "product_associations.category_id IS 0";

        /**
         * The IS 0 test guards only the flashcards join. The categories join is unfiltered, so
         * every association row appears, and flashcard columns are NULL unless the row is a
         * V3Flashcard with category_id 0.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS =
                "product_associations" +
                        " LEFT OUTER JOIN categories" +
                        " ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN flashcards" +
                        " ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";

        /**
         * The three ? placeholders sit in the FROM clause, so SQLite numbers them before any ? in
         * the WHERE clause. Selection args must therefore start with the user id three times: for
         * flashcard_states, category_states and bookmarks, in that order. Any WHERE arguments
         * follow after those three.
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
         * Only associations of type 'Grouping' reach groupings. Categories and category types are
         * joined for every association type.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id" +
                        " LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'";

        /**
         * Only 'LearningModule' associations fill the learning_modules columns. All other
         * association rows remain with NULLs.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'";

        /**
         * The second asset_associations join reuses the same table under the alias
         * grouping_asset_associations. That alias is the same string as
         * GROUPING_ASSET_ASSOCIATIONS, so column references written with that constant resolve to
         * this alias. The ? is the user id and must be the first selection arg. Because the states
         * join matches either association id through OR, one row can meet several state rows and
         * be repeated.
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
         * The same IS 0 rule applies to topics: only category_id 0 matches. Every topic is kept,
         * with NULL association columns when none matches.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL =
                "topics" +
                        " LEFT OUTER JOIN product_associations ON " +
                        "topics.id=" +
                        "product_associations.asset_id AND " +
                        "product_associations.asset_type='Topic' AND " +
                        "product_associations.category_id IS 0";

        /**
         * A topic_states row only joins when it is the user's 'viewed' row and is not deleted. A
         * NULL topic_states column therefore marks a topic that is unviewed for that user. The ?
         * is the user id and is the first selection arg.
         */
        static final String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X =
                "product_associations" +
                        " LEFT OUTER JOIN categories ON product_associations.category_id=categories.id" +
                        " LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic'" +
                        " LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";

        String PRODUCT_VARS = "product_vars";

        String PRODUCT_VAR_TYPES = "product_var_types";

        /**
         * A type repeats once for each of its vars. A type with no vars returns one row with NULL
         * var columns.
         */
        static final String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS =
                "product_var_types" +
                        " LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id";

        String PURCHASE_ORDERS = "purchase_orders";

        String PURCHASE_ORDERS_APP_DASHBOARDS = "purchase_orders_app_dashboards";

        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";

        /**
         * An order fans out per catalog page and per section, so one order can appear many times.
         * Orders without pages stay, with NULL catalog columns.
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

        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

        /**
         * An order repeats once for each attached attachment.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id" +
                        " LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id";

        /**
         * An order repeats once for each linked category.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id";

        /**
         * Rows repeat for each category and each flashcard association under the order. Only
         * V3Flashcard associations join flashcards.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_FLASHCARDS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id" +
                        " LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard'" +
                        " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id";

        /**
         * An order repeats once for each linked learning module.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id" +
                        " LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id";

        /**
         * An order repeats once for each linked navigation item.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_NAVIGATION_ITEMS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id" +
                        " LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";

        /**
         * Rows repeat for each category and each Topic association under the order.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_TOPICS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id" +
                        " LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic'" +
                        " LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id";

        /**
         * An order repeats once for each receipt. An order with no receipt returns NULL receipt
         * columns.
         */
        static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS =
                "purchase_orders" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";

        String PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";

        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";

        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";

        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";

        /**
         * A link row repeats once for each receipt of its order.
         */
        static final String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS =
                "purchase_orders_navigation_items" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id" +
                        " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
                        " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";

        String PURCHASE_ORDER_TYPES = "purchase_order_types";

        String PURCHASE_RECEIPTS = "purchase_receipts";

        /**
         * A receipt repeats once for each dashboard of its order.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id";

        /**
         * A receipt repeats once for each attachment of its order.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id";

        /**
         * Only Topic associations are joined. A receipt repeats once for each category topic.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'";

        /**
         * purchase_orders is reached through purchase_orders_categories. A receipt whose order has
         * no category rows therefore gets NULL order columns, and a receipt repeats per category.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PURCHASE_ORDERS =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id" +
                        " LEFT OUTER JOIN purchase_orders ON purchase_orders_categories.purchase_order_id=purchase_orders.id";

        /**
         * A receipt repeats once for each feature of its order.
         */
        static final String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES =
                "purchase_receipts" +
                        " LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id";
    }

}
