/*
 * Builds a lookup table, once, from each DatabaseUriEnum constant's ordinal to a fixed small
 * integer. Code that holds a constant can read SWITCH_MAP[constant.ordinal()] and get a number
 * from 1 to 276. The static block fills the array from top to bottom with one guarded assignment
 * per named constant. Any slot that is never written keeps Java's default of 0. Each assignment
 * has its own try, so a constant missing from the enum at run time loses only its own entry and
 * the rest still load. The array is the only state, static and shared by any code in the package
 * that reads it.
 */
package com.qualadex.android.provider;

/**
 * Maps each {@link DatabaseUriEnum} ordinal to the case index used when switching over URI types
 * in {@link DatabaseProvider}. Constants missing at runtime are skipped and stay 0.
 */
class DatabaseUriEnumSwitchMap
{
    /**
     * Sizing from values().length makes DatabaseUriEnum initialize first and gives exactly one
     * slot per constant, so the ordinal of any loaded constant is a valid index. Slots start at 0,
     * and because the numbers written below begin at 1, a 0 read back means the constant got no
     * number here. Example: with 300 constants the array spans indices 0 to 299, and at most 276
     * of those slots become nonzero.
     */
    static final int[] SWITCH_MAP = new int[DatabaseUriEnum.values().length];

    /**
     * Runs once, when the class is first initialized. The JVM's class-initialization locking makes
     * the filled array visible to any thread that reads SWITCH_MAP afterwards. Each target slot is
     * a different constant's ordinal, and enum ordinals never coincide, so the order of the blocks
     * does not change the final contents. An error other than NoSuchFieldError escapes and fails
     * initialization, and later uses of the class then get NoClassDefFoundError.
     */
    static
    {
        // The try covers resolving the named constant. If the DatabaseUriEnum loaded at run time
        // has no constant of this name, the access throws NoSuchFieldError. The empty catch drops
        // it, nothing is written, and that slot stays 0. Only NoSuchFieldError is caught. An index
        // error cannot come from a constant that resolves, because the array was sized from the
        // same enum.
        try {
            // Worked example: if CATEGORIES_STATS_CATEGORY_ID has ordinal 4, this writes 1 into
            // SWITCH_MAP[4], and SWITCH_MAP[CATEGORIES_STATS_CATEGORY_ID.ordinal()] then returns
            // 1. The index is the constant's position in the enum, not the number being stored, so
            // slot 1 is not necessarily the one written here.
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_STATS_CATEGORY_ID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // The numbers rise by one per block, and the number written is tied to the constant's
        // name, not to the enum's declaration order. Reordering DatabaseUriEnum changes ordinals
        // but not lookups. If this constant moved from ordinal 9 to ordinal 2, the next
        // initialization would write 2 into SWITCH_MAP[2] instead of SWITCH_MAP[9], and a lookup
        // through the constant would still give 2.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_QUIZZES_CATEGORY_TYPE_ID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The first few numbers go to long qualified names, ahead of plain ones such as FLASHCARDS
        // (20) and CATEGORIES (22). The size of a number therefore says nothing about how general
        // or specific its name is, and a reader of the table has to match numbers exactly rather
        // than by range.
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS_LAST_VIEWED_TOPIC_ROOT_ID.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_CATEGORY_RECURSIVE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS_CATEGORY_RECURSIVE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENTS_CATEGORY_RECURSIVE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // A base name and its variants can be far apart. CATEGORY_STATES gets 9, while
        // CATEGORY_STATE_ID gets 124 and CATEGORY_STATES_RESET gets 126. Nearness of numbers in
        // this table does not line up with families of names, so no range of numbers can stand in
        // for a group of related URIs.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATES.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        // PURCHASE_ORDERS takes 12, and the blocks after it continue through 19 with other names
        // that start with PURCHASE_ORDER or NAVIGATION_ITEMS. Many further PURCHASE_ORDER names
        // are numbered much later, from 34 onward, so this prefix is spread over several separate
        // stretches of numbers.
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_CLASSIFICATION.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID_PURCHASE_ORDERS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        // If a constant were named in two blocks, both would write the same slot. The later block
        // would win because the blocks run in written order, and the earlier number could then
        // never be read back. Distinct constants can never collide, since each has its own ordinal
        // and therefore its own slot.
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        // FLASHCARDS gets 20, while FLASHCARDS_ID gets 112 and FLASHCARDS_ID_ANSWERS gets 192.
        // Each is resolved separately, so if one of these three were missing from the enum at run
        // time, the other two would still receive their numbers.
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID_ATTACHMENTS.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        // Worked example of a skipped entry: if ANSWERS were absent at run time, number 24 would
        // appear nowhere in the array. MATHML_IMAGES would still get 25 in the next block, because
        // the failure is confined to this try. No other slot takes over the skipped number.
        try {
            SWITCH_MAP[DatabaseUriEnum.ANSWERS.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.MATHML_IMAGES.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.SYNC_HISTORY_ASSET_URI.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.SYNC_HISTORY.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.SYNC_USER_HISTORY_ASSET_URI.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.SYNC_USER_HISTORY.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        // PRODUCT_VAR_TYPES (30), PRODUCT_VARS (31) and PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS (32)
        // take consecutive numbers. Their _ID variants come much later, at 117 and 118. The table
        // only links names to numbers and keeps no ordering between a list URI and its single-item
        // form.
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_VARS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        // APP takes 33. Short names are resolved like any other: a missing constant throws
        // NoSuchFieldError here, and its slot stays 0 without affecting the neighbouring entries.
        try {
            SWITCH_MAP[DatabaseUriEnum.APP.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_CATEGORIES.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_NAVIGATION_ITEMS.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ATTACHMENTS.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_FEATURES.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_LEARNING_MODULES.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_APP_DASHBOARDS.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_TYPES.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        // CATEGORY_STATUSES (41) and FLASHCARD_STATUSES (42) sit next to each other in number.
        // They still occupy unrelated slots, since each slot is chosen by the constant's own
        // ordinal, whatever position it holds in the enum.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATUSES.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATUSES.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_ID.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPTS.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_STATES.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        // The state-related names BOOKMARKS, HIGHLIGHTS, NOTES and TOPIC_STATES take 47 to 50 in
        // this stretch. Their _ID and _RESET variants are numbered between 131 and 137, so
        // splitting one name into several constants means adding a block for each new constant.
        try {
            SWITCH_MAP[DatabaseUriEnum.BOOKMARKS.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.HIGHLIGHTS.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NOTES.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPIC_STATES.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATES.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTIONS_ANSWERED_COUNT_STATES.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.RATING_STATES.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_ANSWERS.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        // The NAVIGATION_ICONS, NAVIGATION_GROUPS and NAVIGATION_ITEMS pairs alternate between a
        // base name and its _ID form, giving 58 to 63. Here, unlike elsewhere in the table, each
        // _ID form directly follows its base name.
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ICONS.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ICONS_ID.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_GROUPS.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_GROUPS_ID.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        // ATTACHMENTS gets 64 and ATTACHMENTS_ID gets 65. ATTACHMENTS_CATEGORY_RECURSIVE was
        // numbered much earlier, at 8. Lookups are by exact constant, so these three never share a
        // slot or a number.
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENTS.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENTS_ID.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.HOTSPOTS.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_PRODUCT_ASSOCIATIONS.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.THEMES.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.THEMES_ID.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ANNOTATIONS.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        // TOPICS takes 72 and TOPICS_ID takes 147, while TOPICS_CATEGORY_RECURSIVE,
        // TOPICS_LAST_VIEWED_TOPIC_ROOT_ID, TOPICS_FTS and TOPICS_SCENARIO are spread across 7, 5,
        // 203 and 244. These are six separate slots, each filled only if its own name resolves.
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_DASHBOARD_WIDGETS.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.GROUPINGS.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_STATE.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_STATE_ID.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CLASSIFICATIONS.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        // LEARNING_MODULES through the CATALOGS group cover 84 to 104 with mostly plain plural
        // names. Their singular _ID forms appear in order later, from 154 to 171. A new constant
        // receives no number until a block naming it is present here.
        try {
            SWITCH_MAP[DatabaseUriEnum.LEARNING_MODULES.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.MODULE_SECTIONS.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CARDS.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DECKS.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.POSSIBILITY_OF_PASSING.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLISTS.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TAGS.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.LIBRARY_TAGGINGS.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TAGS_ASSETS.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        // CATALOGS and the CATALOG_ names take 95 to 101, and CATALOG_PAGES_CATALOG_SECTIONS gets
        // 98. CATALOG_PAGES_CATALOG_SECTION_ID, which differs only in its ending, gets 255, so
        // names that look alike can have widely separated numbers.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOGS.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_SECTIONS.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_CATALOG_SECTIONS.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_RECOMMENDED_PAGES.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_MARQUEES.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_REVIEWS.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DIFFICULTY_LEVELS.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CONTENT_SOURCES.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LISTS.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_FEATURES.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FEATURES.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ATTACHMENTS.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        // Most numbers from 112 to 175 go to names ending in _ID or _RESET. A few, such as
        // MATHML_IMAGES_NAME (116) and FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID (123), carry
        // longer endings.
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES_ID.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ANSWERS_ID.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.MATHML_IMAGES_NAME.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES_ID.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_VARS_ID.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_TYPES_ID.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_ID.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATE_ID.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        // FLASHCARD_STATES_RESET takes 122, after FLASHCARD_STATE_ID at 121. Singular and plural
        // name forms are separate constants here, so each has its own slot and is resolved
        // independently.
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_RESET.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATE_ID.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATE_CATEGORY_ID.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATES_RESET.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_STATE_ID.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_STATES_RESET.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.HOTSPOTS_ID.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_QUIZ_ID.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.BOOKMARK_ID.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_RESET.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.HIGHLIGHT_ID.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NOTE_ID.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.NOTES_RESET.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPIC_STATE_ID.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPIC_STATES_RESET.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATES_RESET.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATE_ID.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES_RESET.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES_ID.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.RATING_STATES_RESET.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.RATING_STATES_ID.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES_RESET.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES_ID.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        // ANNOTATIONS_ID (146) and TOPICS_ID (147) follow the _RESET and _ID pairs for the state
        // names. Their base names ANNOTATIONS and TOPICS were numbered 71 and 72, so the gap
        // between a base name and its _ID form is 75 in both cases.
        try {
            SWITCH_MAP[DatabaseUriEnum.ANNOTATIONS_ID.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS_ID.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_ID.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_ID.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.GROUPINGS_ID.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CLASSIFICATIONS_ID.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS_ID.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.LEARNING_MODULE_ID.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.MODULE_SECTION_ID.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CARDS_ID.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DECKS_ID.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS_ID.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_ID.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS_ID.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TAGS_ID.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.LIBRARY_TAGGINGS_ID.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_ID.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_SECTION_ID.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_ID.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_RECOMMENDED_PAGE_ID.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_MARQUEE_ID.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_REVIEW_ID.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DIFFICULTY_LEVEL_ID.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CONTENT_SOURCE_ID.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS_ID.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LISTS_ID.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_ID.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_RESET.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_ID.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        // From 176 onward the numbers go to longer compound names, beginning with
        // CATEGORY_TYPES_NAVIGATION_DESTINATION. They are filled exactly like the earlier blocks:
        // the name is resolved, its ordinal is taken, and the next number in sequence is stored.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES_NAVIGATION_DESTINATION.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ADDON.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_CATEGORY_IDS.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_TOPIC_IDS.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS.ordinal()] = 184;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER.ordinal()] = 185;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_ACTIVE.ordinal()] = 186;
        } catch (NoSuchFieldError e) {}
        // CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID,
        // CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS and
        // CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED take 187 to 189. Names that share a
        // long prefix still map to distinct numbers, because each name is a separate constant.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID.ordinal()] = 187;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS.ordinal()] = 188;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED.ordinal()] = 189;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_SUBCATEGORIES.ordinal()] = 190;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_TYPE_FLASHCARD.ordinal()] = 191;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID_ANSWERS.ordinal()] = 192;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_CATEGORIES.ordinal()] = 193;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_NAVIGATION_ITEMS.ordinal()] = 194;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_ATTACHMENTS.ordinal()] = 195;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_LEARNING_MODULES.ordinal()] = 196;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_APP_DASHBOARDS.ordinal()] = 197;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_CATEGORY_STATES.ordinal()] = 198;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_DELETED.ordinal()] = 199;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_CATEGORY_ID_PRODUCT_ASSOCIATIONS.ordinal()] = 200;
        } catch (NoSuchFieldError e) {}
        // FLASHCARDS_FTS, ATTACHMENT_FTS, TOPICS_FTS and CATEGORIES_FTS take 201 to 204 in a
        // single run. Each resolves on its own, so if one were missing, the others in the run
        // would keep their numbers and only that one slot would read 0.
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_FTS.ordinal()] = 201;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_FTS.ordinal()] = 202;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS_FTS.ordinal()] = 203;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_FTS.ordinal()] = 204;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC.ordinal()] = 205;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_ASSET.ordinal()] = 206;
        } catch (NoSuchFieldError e) {}
        // The PRODUCT_ASSOCIATIONS_TYPE names fill 207 to 223. Several of them differ only in
        // their final words, for example 213, 215, 222 and 223 for the FLASHCARD forms, and each
        // receives its own number.
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC.ordinal()] = 207;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS.ordinal()] = 208;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS.ordinal()] = 209;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT.ordinal()] = 210;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS.ordinal()] = 211;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS.ordinal()] = 212;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD.ordinal()] = 213;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS.ordinal()] = 214;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID.ordinal()] = 215;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE.ordinal()] = 216;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES.ordinal()] = 217;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES.ordinal()] = 218;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS.ordinal()] = 219;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID.ordinal()] = 220;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID.ordinal()] = 221;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL.ordinal()] = 222;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID.ordinal()] = 223;
        } catch (NoSuchFieldError e) {}
        // The ASSET_ASSOCIATIONS_TYPE names fill 224 to 243, which is the longest run sharing one
        // prefix. Every block follows the same pattern as the first one, so a missing name in the
        // middle of the run leaves a gap of one number without shifting the numbers after it.
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT.ordinal()] = 224;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT.ordinal()] = 225;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC.ordinal()] = 226;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC.ordinal()] = 227;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD.ordinal()] = 228;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD.ordinal()] = 229;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION.ordinal()] = 230;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY.ordinal()] = 231;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT.ordinal()] = 232;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD.ordinal()] = 233;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC.ordinal()] = 234;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING.ordinal()] = 235;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS.ordinal()] = 236;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION.ordinal()] = 237;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION.ordinal()] = 238;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS.ordinal()] = 239;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD.ordinal()] = 240;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_TYPES.ordinal()] = 241;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_GROUPING.ordinal()] = 242;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO.ordinal()] = 243;
        } catch (NoSuchFieldError e) {}
        // TOPICS_SCENARIO takes 244, right after ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO at 243.
        // The two names share a suffix but are separate constants with separate ordinals, so their
        // slots and numbers are independent.
        try {
            SWITCH_MAP[DatabaseUriEnum.TOPICS_SCENARIO.ordinal()] = 244;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS.ordinal()] = 245;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARD_ID_DASHBOARD_WIDGETS.ordinal()] = 246;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME.ordinal()] = 247;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS_DECKS.ordinal()] = 248;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RESUME.ordinal()] = 249;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_ID_CLASSIFICATION.ordinal()] = 250;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_CHECKLIST_CONTEXT.ordinal()] = 251;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT.ordinal()] = 252;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG.ordinal()] = 253;
        } catch (NoSuchFieldError e) {}
        // The CATALOG_PAGES names with asset-type endings take 254 to 263. A matching set of
        // PURCHASE_ORDERS names with the same endings follows at 264 to 269, and each set is
        // numbered in the same order of endings.
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_RECOMMENDED.ordinal()] = 254;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_CATALOG_SECTION_ID.ordinal()] = 255;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_CATALOG_PAGES.ordinal()] = 256;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_CATEGORY.ordinal()] = 257;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE.ordinal()] = 258;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM.ordinal()] = 259;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_ATTACHMENT.ordinal()] = 260;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_TOPIC.ordinal()] = 261;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_FLASHCARD.ordinal()] = 262;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_APP_DASHBOARD.ordinal()] = 263;
        } catch (NoSuchFieldError e) {}
        // PURCHASE_ORDERS_ASSET_TYPE_CATEGORY through PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD take
        // 264 to 269. They follow the same order of endings as the CATALOG_PAGES set directly
        // before them, so each ending's number here is 10 higher than in that set.
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_CATEGORY.ordinal()] = 264;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE.ordinal()] = 265;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM.ordinal()] = 266;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT.ordinal()] = 267;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_TOPIC.ordinal()] = 268;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD.ordinal()] = 269;
        } catch (NoSuchFieldError e) {}
        // QUESTION_OF_THE_DAYS_FLASHCARDS (270) and FLASHCARDS_RATE_LIMIT (271) continue the
        // sequence. If either constant is missing at run time, its number goes unused, and the
        // rest of the table is unaffected.
        try {
            SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS_FLASHCARDS.ordinal()] = 270;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_RATE_LIMIT.ordinal()] = 271;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_CATEGORY_TYPE_ID.ordinal()] = 272;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.GROUPINGS_ASSET_TRAY.ordinal()] = 273;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_TODO_LIST_ID_INITIAL_EXPERIENCE.ordinal()] = 274;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_TODO_LIST_ID.ordinal()] = 275;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_ACTIVE.ordinal()] = 276;
        } catch (NoSuchFieldError e) {}
    }
}
