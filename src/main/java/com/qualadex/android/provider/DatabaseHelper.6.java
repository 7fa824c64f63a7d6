package com.qualadex.android.provider;

import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table names and the join clauses used in queries.
    public interface Tables {

        /**
         * Dashboards without widgets still return one row, with null widget columns. A dashboard
         * with several widgets returns one row per link.
         */
        String APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS = "app_dashboards " +
                "LEFT OUTER JOIN app_dashboards_dashboard_widgets " +
                "ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id " +
                "LEFT OUTER JOIN dashboard_widgets " +
                "ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id"; // [app_dashboards, app_dashboards_dashboard_widgets, dashboard_widgets]

        /**
         * Either foreign key may be missing. The app row is still returned, with null theme or
         * order type columns.
         */
        String APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE = "app " +
                "LEFT OUTER JOIN themes " +
                "ON app.theme_id=themes.id " +
                "LEFT OUTER JOIN purchase_order_types " +
                "ON app.purchase_order_type_id=purchase_order_types.id"; // [app, themes, purchase_order_types]

        /**
         * The type and context conditions are in the ON clause, so asset_associations rows that
         * fail them are kept with null flashcards columns rather than dropped. "IS 0" matches only
         * rows whose category_id equals 0. Unlike "IS NULL", it does not match a NULL category_id.
         * COLLATE NOCASE applies only to the context comparison it follows, so 'Question' also
         * matches.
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
         * Here the flashcard joined is the b side of the association, unlike the attachment,
         * grouping and topic variants, which join flashcards on asset_a_id. The
         * product_associations join therefore keys on the b-side flashcard.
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
         * The grouping is reached by asset_b_id. The product_associations join keys on the
         * grouping, so it is null whenever the type filters above it failed.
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
         * Same shape as the grouping variant, with topics on the b side and the question context.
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
         * Same as the question attachment join, but the context must equal 'rationale', ignoring
         * case.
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
         * As in the question variant, the flashcard joined is the b side, and both sides must be
         * 'V3Flashcard'.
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
         * Rationale counterpart of the question topic join. Topics are keyed by asset_b_id.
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
         * The grouping only attaches when both contexts are NULL, the b side is 'V3Flashcard' and
         * grouping_type is 'Standard'. Otherwise the association row remains, with null grouping
         * columns.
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
         * The category type is the b side. There is no groupings join, so the a side is tested
         * only by its type string.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_CATEGORY_TYPES = "asset_associations " +
                "LEFT OUTER JOIN category_types " +
                "ON asset_associations.asset_b_id=category_types.id AND " +
                "asset_associations.asset_a_type='Grouping' AND " +
                "asset_associations.asset_a_context IS NULL AND " +
                "asset_associations.asset_b_type='CategoryType'"; // [asset_associations, category_types]

        /**
         * One "?" argument, the user id. flashcard_states.category_id is matched against
         * asset_associations.id, not a categories id. A flashcard with no state row for that user
         * and association still appears, with null state columns.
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
         * product_associations is keyed by the grouping on the a side, not by the joined topic.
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
         * grouping_type is tested in ON, so associations to other grouping types still return
         * rows, with null grouping columns.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_JOIN_GROUPINGS = "asset_associations " +
                "LEFT OUTER JOIN groupings " +
                "ON asset_associations.asset_b_id=groupings.id AND " +
                "asset_associations.asset_b_type='Grouping' AND " +
                "groupings.grouping_type='Asset Tray Tab'"; // [asset_associations, groupings]

        /**
         * The context match ignores case, so 'Asset Tray' also qualifies.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "asset_associations.asset_a_context='asset tray' COLLATE NOCASE"; // [asset_associations, topics]

        /**
         * The topic is the a side with context 'content'. The attachment on the b side supplies
         * the product_associations key.
         */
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

        /**
         * Same shape as the attachment variant, with flashcards on the b side.
         */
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

        /**
         * Both sides are topics. The joined topic and its product_associations key come from the b
         * side.
         */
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
         * The parentheses are needed because AND binds tighter than OR. Without them, a 'primary
         * action' context would match regardless of the id and type conditions.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND " +
                "asset_associations.asset_a_type='Topic' AND " +
                "(asset_associations.asset_a_context IS NULL OR " +
                "asset_associations.asset_a_context='primary action' COLLATE NOCASE)"; // [asset_associations, topics]

        /**
         * There is no type or context filter, so any association whose asset_b_id equals a topic
         * id joins that topic. Callers must restrict asset_b_type themselves.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO = "asset_associations " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id"; // [asset_associations, topics]

        /**
         * Each "?" is bound positionally, so this string needs four arguments, all the user id, in
         * this order: the topic bookmark, topic_states, the attachment bookmark,
         * attachment_states. Because every filter sits inside an ON clause of a LEFT OUTER JOIN,
         * it never removes a bookmarks row. It only leaves the joined columns null, so callers
         * must filter in WHERE. product_associations is joined twice, once per asset kind, and the
         * aliases pt and pa keep those columns apart.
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
         * Takes two "?" arguments, both the user id: the first for bookmarks, the second for
         * topic_states. Only topic_states rows with status 'viewed' and deleted=0 attach. A topic
         * with no such row still appears, with null state columns.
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
         * asset_type is left unqualified, so SQLite resolves it to the one joined table that has
         * such a column. If another joined table gains an asset_type column, this string will fail
         * as an ambiguous column name. The single "?" is the user id for attachment_states. Each
         * card matches at most one asset kind, so the other asset joins come back null.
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
         * Each card attaches to at most one of learning_modules and groupings, depending on
         * cards.asset_type.
         */
        String CARDS_JOIN_LEARNING_MODULES_JOIN_GROUPS = "cards " +
                "LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND cards.asset_type='LearningModule' " +
                "LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND cards.asset_type='Grouping'"; // [cards, learning_modules, groupings]

        /**
         * Section, type and attachment joins all go through link tables, so a page appears once
         * per section and attachment combination. A page with no purchase order keeps null columns
         * for everything after it.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id " +
                "LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_attachments, attachments]

        /**
         * As above, with categories through purchase_orders_categories. Rows multiply per section
         * and category.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_categories, categories]

        /**
         * Flashcards are reached through each category's product_associations of type
         * 'V3Flashcard', so rows multiply per section, category and flashcard.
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
         * Learning modules come through purchase_orders_learning_modules. One row per section and
         * module.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id " +
                "LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id " +
                "LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections, purchase_orders, purchase_order_types, purchase_orders_learning_modules, learning_modules]

        /**
         * Navigation items come through purchase_orders_navigation_items. One row per section and
         * item.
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
         * One "?" argument, the user id. Attachments without a state row for that user come back
         * with null state columns.
         */
        String ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "attachments " +
                "LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?"; // [attachments, attachment_states]
        String BOOKMARKS = "bookmarks";
        String CARDS = "cards";
        String CATALOGS = "catalogs";
        String CATALOG_PAGES = "catalog_pages";
        String CATALOG_PAGES_CATALOG_SECTIONS = "catalog_pages_catalog_sections";
        /**
         * A page returns one row per linked section, or a single row with null section columns
         * when it has none.
         */
        String CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS = "catalog_pages " +
                "LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id " +
                "LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id"; // [catalog_pages, catalog_pages_catalog_sections, catalog_sections]
    }
    
}
