/*
 * Serves every read and write of the app's SQLite data through the ContentProvider calls. Each
 * call matches the URI to a DatabaseUriEnum and resolves the user from the URI's override or the
 * active user. It then collects the FROM clause, the WHERE terms and their bound arguments in a
 * Statement. query adds the caller's selection last and runs the text built by SQLiteQueryBuilder
 * through rawQuery, while update and delete pass the collected terms to SQLiteDatabase. Writes
 * notify observers of the URI and ask for a network sync unless the sync adapter made them.
 * applyBatch wraps the framework's per-operation dispatch in one database transaction.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's content provider, authority {@link DatabaseContract#CONTENT_AUTHORITY}. Each URI type
 * of {@link DatabaseUriEnum} reads a table or a join of {@link DatabaseHelper.Tables}.
 *
 * Rows of the per-user tables belong to the user named by
 * {@link DatabaseContractHelper#addOverrideUserId(Uri, String)}, or else to the active user.
 * Queries always read that user's rows and bind that user id to each "?" of the projection and of
 * a join. Inserts write it into user_id; rows written by the sync adapter replace the row they
 * conflict with. Updates and deletes are limited to it when the URI names a user, and for the
 * per-user URIs (/reset, user_quizzes/#).
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Tables with a user_id column.
     */
    private static final Set<String> USER_ID_TABLES = new HashSet<>(Arrays.asList(
            DatabaseHelper.Tables.ASSET_ASSOCIATION_STATES,
            DatabaseHelper.Tables.ATTACHMENT_STATES,
            DatabaseHelper.Tables.BOOKMARKS,
            DatabaseHelper.Tables.CATEGORY_STATES,
            DatabaseHelper.Tables.CHECKLIST_STATES,
            DatabaseHelper.Tables.FLASHCARD_STATES,
            DatabaseHelper.Tables.HIGHLIGHTS,
            DatabaseHelper.Tables.NOTES,
            DatabaseHelper.Tables.POSSIBILITY_OF_PASSING,
            DatabaseHelper.Tables.PURCHASE_RECEIPTS,
            DatabaseHelper.Tables.QUESTIONS_ANSWERED_COUNT_STATES,
            DatabaseHelper.Tables.RATING_STATES,
            DatabaseHelper.Tables.SYNC_USER_HISTORY,
            DatabaseHelper.Tables.TODO_LIST_ITEM_STATES,
            DatabaseHelper.Tables.TOPIC_STATES,
            DatabaseHelper.Tables.USER_PROFILE_STATES,
            DatabaseHelper.Tables.USER_QUIZZES,
            DatabaseHelper.Tables.USER_STATES
    ));

    /**
     * Tables with a mobile_created_at column.
     */
    private static final Set<String> MOBILE_CREATED_AT_TABLES = new HashSet<>(Arrays.asList(
            DatabaseHelper.Tables.ATTACHMENT_STATES,
            DatabaseHelper.Tables.BOOKMARKS,
            DatabaseHelper.Tables.CATEGORY_STATES,
            DatabaseHelper.Tables.FLASHCARD_STATES,
            DatabaseHelper.Tables.HIGHLIGHTS,
            DatabaseHelper.Tables.POSSIBILITY_OF_PASSING,
            DatabaseHelper.Tables.PURCHASE_RECEIPTS,
            DatabaseHelper.Tables.RATING_STATES,
            DatabaseHelper.Tables.TOPIC_STATES,
            DatabaseHelper.Tables.USER_STATES
    ));

    /**
     * Categories with the user's category state. One "?", the user id.
     */
    private static final String CATEGORIES_JOIN_CATEGORY_STATES_USER_ID_X = "categories"
            + " LEFT OUTER JOIN category_states ON categories.id=category_states.category_id"
            + " AND category_states.user_id=?";

    /**
     * Purchase orders with their type and the user's receipts. One "?", the user id. An order
     * without a receipt of the user is kept, with null receipt columns.
     */
    private static final String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS_USER_ID_X = "purchase_orders"
            + " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id"
            + " LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id"
            + " AND purchase_receipts.user_id=?";

    /**
     * Asset associations with the user's state of each. One "?", the user id.
     */
    private static final String ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations"
            + " LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id"
            + " AND asset_association_states.user_id=?";

    /**
     * A receipt that has started and has not expired; an expires_at of 0 never expires. Two "?",
     * both the current time in milliseconds.
     */
    private static final String PURCHASE_RECEIPTS_ACTIVE = "purchase_receipts.starts_at<=?"
            + " AND (purchase_receipts.expires_at=0 OR purchase_receipts.expires_at>?)";

    /**
     * The purchase order is offered to every user, or to the classification of the user. One "?",
     * the user id.
     */
    private static final String PURCHASE_ORDERS_USER_CLASSIFICATION = "IFNULL(purchase_orders.user_classification, '')=''"
            + " OR purchase_orders.user_classification=(SELECT user.classification FROM user WHERE user.id=?)";

    /**
     * Created in onCreate and kept for the provider's life; every call takes its readable or
     * writable database from it.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Maps a URI to its DatabaseUriEnum. Every call except a delete of the bare base URI starts by
     * matching through it.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * FROM clause, WHERE terms and arguments of one statement. The arguments are kept in the order
     * SQLite numbers the placeholders: those of the FROM clause first, then those of the WHERE
     * terms in the order the terms are added; those of the projection go before them all.
     */
    private static final class Statement {
        /**
         * Set only by from. query passes it as the FROM clause; update and delete never set it and
         * write to a table they pick themselves.
         */
        String tables;
        /**
         * Used when the caller passes no projection. When it is left null, SQLiteQueryBuilder
         * writes SELECT *.
         */
        String[] defaultProjection;
        /**
         * Used only when the caller's sortOrder is null. TOPICS_LAST_VIEWED_TOPIC_ROOT_ID also
         * puts a LIMIT into it.
         */
        String defaultSortOrder;
        /**
         * Stays empty until the first non-empty term arrives; getWhere turns empty into null so
         * that no WHERE clause is written.
         */
        final StringBuilder where = new StringBuilder();
        /**
         * Arguments are bound in the order they are added, so each term's arguments must be added
         * together with that term.
         */
        final ArrayList<String> args = new ArrayList<>();

        /**
         * Sets the FROM clause and binds the user id to each of its "?".
         */
        Statement from(@NonNull String tables, @NonNull String userId) {
            this.tables = tables;
            // A fresh Statement in query calls this first. The FROM clause's placeholders come
            // before the WHERE's in the SQL, so its user ids must come before the terms'
            // arguments. Every "?" in the FROM text is counted, so each placeholder of a join must
            // stand for the user id.
            addUserIds(args, tables, userId);
            return this;
        }

        /**
         * Adds a term, ANDed with the others.
         */
        Statement where(@Nullable String term, @Nullable String... termArgs) {
            // A null or empty term is dropped together with its arguments. A caller's
            // selectionArgs given without a selection are therefore ignored.
            if (!TextUtils.isEmpty(term)) {
                // Example: the terms a=? and then b=? give (a=?) AND (b=?). The parentheses keep
                // an OR inside a term, like the search terms below, from spreading across the AND.
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append('(').append(term).append(')');
                // Varargs with no arguments arrive as an empty array. A null array, as from a
                // caller's null selectionArgs, adds nothing.
                if (termArgs != null) {
                    Collections.addAll(args, termArgs);
                }
            }
            return this;
        }

        /**
         * Limits a per-user table to the user's rows.
         */
        Statement whereUser(@NonNull String table, @NonNull String userId) {
            // Qualifies user_id with the table name, because a join can read several tables that
            // each have a user_id column.
            return where(table + ".user_id=?", userId);
        }

        /**
         * Reads the user's rows of a per-user table.
         */
        Statement fromUserRows(@NonNull String table, @NonNull String userId) {
            // Binds the user id for each "?" of the table text, then once more for the user_id
            // term; a plain table name has no "?", so only the term's user id is bound.
            return from(table, userId).whereUser(table, userId);
        }

        /**
         * Reads a join of product_associations, keeping the associations of one asset type.
         */
        Statement fromAssets(@NonNull String tables, @NonNull String assetType, @NonNull String userId) {
            // The asset type is bound after the FROM clause's user ids, ahead of any term the case
            // adds next.
            return from(tables, userId).where("product_associations.asset_type=?", assetType);
        }

        /**
         * Reads a join of purchase_receipts, keeping the user's receipts.
         */
        Statement fromReceipts(@NonNull String tables, @NonNull String userId) {
            // A row whose receipt columns are null fails this term, because a null never equals a
            // value. Only rows with a receipt of the user are kept.
            return from(tables, userId).whereUser(DatabaseHelper.Tables.PURCHASE_RECEIPTS, userId);
        }

        /**
         * Keeps the receipts that are active now.
         */
        Statement whereActiveReceipt() {
            // The time is read once, so both placeholders compare against the same instant.
            // Example: at now=1000, a receipt with starts_at 900 and expires_at 0 or 1500 is kept;
            // one with expires_at 1000 is not, because the test is strictly greater.
            String now = String.valueOf(System.currentTimeMillis());
            return where(PURCHASE_RECEIPTS_ACTIVE, now, now);
        }

        @Nullable
        String getWhere() {
            // Returns null rather than an empty string, so that neither buildQueryString nor
            // SQLiteDatabase writes a WHERE clause.
            return where.length() > 0 ? where.toString() : null;
        }

        String[] getArgs() {
            // Used by update and delete, which never call from. Only the terms' arguments are
            // bound.
            return args.toArray(new String[0]);
        }

        /**
         * The arguments of a query: the user id for each "?" of the projection, then the others.
         */
        String[] getArgs(@Nullable String[] projection, @NonNull String userId) {
            // The projection's placeholders come first, because the column list comes before FROM
            // in a SELECT. Example: with user 7, the projection {x, (SELECT c FROM t WHERE u=?)}
            // and the statement arguments [7, 42], the result is [7, 7, 42].
            ArrayList<String> queryArgs = new ArrayList<>();
            if (projection != null) {
                for (String column : projection) {
                    addUserIds(queryArgs, column, userId);
                }
            }
            queryArgs.addAll(args);
            return queryArgs.toArray(new String[0]);
        }

        private static void addUserIds(@NonNull ArrayList<String> args, @NonNull String sql, @NonNull String userId) {
            // Adds one user id for each "?" character in the text; a text without one adds
            // nothing.
            for (int i = 0; i < sql.length(); i++) {
                if (sql.charAt(i) == '?') {
                    args.add(userId);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        // Returning true reports that the provider loaded.
        return true;
    }

    /**
     * A path ending in a number names one row; the type id is the first path segment.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        String typeId = uri.getPathSegments().get(0);
        // A pattern ending in /# names one row and gets the item type of its first path segment.
        // Any other pattern gets the directory type of that segment.
        return uriEnum.path.endsWith("/#")
                ? DatabaseContract.makeContentItemType(typeId)
                : DatabaseContract.makeContentType(typeId);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        // Resolved once and used for every placeholder the statement binds, so all the joins of
        // one query see the same user.
        String userId = getUserId(uri);
        Statement statement = new Statement();

        // Every case must call from, or one of fromUserRows, fromAssets and fromReceipts, before
        // any where. Otherwise the FROM clause's user ids would be bound after the terms'
        // arguments and land in the wrong placeholders.
        switch (uriEnum) {
            // Categories.
            case CATEGORIES_STATS_CATEGORY_ID:
                // The tree is seeded with the children of the given category, not the category
                // itself, so the stats cover its descendants only. The user id is bound for the
                // join, then the parent id.
                statement.from(CATEGORIES_JOIN_CATEGORY_STATES_USER_ID_X, userId)
                        .where("categories.id IN " + getCategoryTree("parent_category_id=?"),
                                DatabaseContract.Categories.getCategoryStatsIdUri(uri));
                // CategoryAsset supplies the default columns. Any "?" in them is bound to the user
                // id ahead of the FROM clause's arguments.
                statement.defaultProjection = CategoryAsset.getProjection(getContext());
                break;
            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID:
                // Keeps the categories of the type, and their descendants, that have at least one
                // product association of the given asset type. EXISTS stops at the first match
                // instead of joining, so a category appears once however many assets it holds.
                statement.from(CATEGORIES_JOIN_CATEGORY_STATES_USER_ID_X, userId)
                        .where("categories.id IN " + getCategoryTree("category_type_id=?"),
                                DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri))
                        .where("EXISTS (SELECT 1 FROM product_associations WHERE product_associations.category_id=categories.id"
                                        + " AND product_associations.asset_type=?)",
                                DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri));
                statement.defaultProjection = CategoryAsset.getProjection(getContext());
                break;
            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID:
                // No asset filter here: every category of the type and each of its descendants is
                // returned.
                statement.from(CATEGORIES_JOIN_CATEGORY_STATES_USER_ID_X, userId)
                        .where("categories.id IN " + getCategoryTree("category_type_id=?"),
                                DatabaseContract.Categories.getQuizzesCategoryTypeId(uri));
                statement.defaultProjection = CategoryAsset.getProjection(getContext());
                break;
            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID:
                // The tree includes the named category itself, because the seed is id=?. The same
                // holds for the other recursive cases seeded this way.
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X, "V3Flashcard", userId)
                        .where("product_associations.category_id IN " + getCategoryTree("id=?"),
                                DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri));
                // A flashcard associated with two categories of the tree comes back twice, once
                // with each category_id.
                statement.defaultProjection = new String[]{"flashcards.*", "product_associations.category_id"};
                break;
            case CATEGORIES_ID:
                statement.from(CATEGORIES_JOIN_CATEGORY_STATES_USER_ID_X, userId)
                        .where("categories.id=?", DatabaseContract.Categories.getCategoryId(uri));
                statement.defaultProjection = CategoryAsset.getProjection(getContext());
                break;
            case CATEGORIES_SUBCATEGORIES:
                // No term of its own; the caller's selection is the only filter.
                statement.from(DatabaseHelper.Tables.CATEGORIES_JOIN_CATEGORIES, userId);
                statement.defaultProjection = new String[]{"categories.*"};
                break;
            case CATEGORIES_FTS:
                // Only names are searched. LIKE in SQLite ignores ASCII case by default, so the
                // text hem matches any name that contains it in any case.
                statement.from(DatabaseHelper.Tables.CATEGORIES_JOIN_CATEGORIES, userId)
                        .where("categories.name LIKE ?", getSearchPattern(DatabaseContract.CategoriesFts.getSearchText(uri)));
                statement.defaultProjection = new String[]{"categories.*"};
                break;
            case CATEGORIES_TYPE_FLASHCARD:
                statement.from(DatabaseHelper.Tables.CATEGORIES_TYPE_FLASHCARD, userId)
                        .where("navigation_items.navigation_destination='flashcard_categories'");
                statement.defaultProjection = new String[]{"categories.*"};
                break;
            case CATEGORIES_RESUME:
                // The navigation items of the destinations that the resume widget opens.
                statement.from(DatabaseHelper.Tables.CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS, userId)
                        .whereUser(DatabaseHelper.Tables.FLASHCARD_STATES, userId)
                        .where("navigation_items.navigation_destination IN (?,?,?)",
                                "flashcard_categories", "quiz_categories", "scenario_categories");
                statement.defaultProjection = new String[]{"categories.*"};
                break;
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID:
                // Binds in order: the FROM clause's user ids, the asset type V3Flashcard, the
                // category id and the status id.
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId)
                        .where("product_associations.category_id=?", DatabaseContract.Categories.getCategoryId(uri))
                        .where("flashcard_states.flashcard_status_id=?", DatabaseContract.Categories.getFlashcardStatusId(uri));
                break;
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId)
                        .where("product_associations.category_id=?", DatabaseContract.Categories.getCategoryId(uri))
                        .where("flashcard_states._id IS NULL OR flashcard_states.flashcard_status_id=?",
                                DatabaseContract.Categories.getFlashcardStatusId(uri));
                break;
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId)
                        .where("product_associations.category_id=?", DatabaseContract.Categories.getCategoryId(uri))
                        .where("bookmarks._id IS NOT NULL");
                break;
            case CATEGORY_TYPES_ID:
                statement.from(DatabaseHelper.Tables.CATEGORY_TYPES, userId)
                        .where("category_types.id=?", DatabaseContract.CategoryTypes.getCategoryTypeId(uri));
                break;
            case CATEGORY_TYPES_NAVIGATION_DESTINATION:
                statement.from(DatabaseHelper.Tables.CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS, userId);
                statement.defaultProjection = new String[]{"category_types.*"};
                break;
            case CATEGORY_STATE_CATEGORY_ID:
                statement.fromUserRows(DatabaseHelper.Tables.CATEGORY_STATES, userId)
                        .where("category_states.category_id=?", DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri));
                break;

            // Flashcards.
            case FLASHCARDS_ID:
                statement.from(DatabaseHelper.Tables.FLASHCARDS, userId)
                        .where("flashcards.id=?", DatabaseContract.Flashcards.getFlashcardId(uri));
                break;
            case FLASHCARDS_ID_ANSWERS:
                statement.from(DatabaseHelper.Tables.ANSWERS, userId)
                        .where("answers.flashcard_id=?", DatabaseContract.Flashcards.getFlashcardId(uri));
                break;
            case FLASHCARDS_ID_ATTACHMENTS:
                statement.from(DatabaseHelper.Tables.FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS, userId)
                        .where("flashcards_attachments.flashcard_id=?", DatabaseContract.Flashcards.getFlashcardId(uri));
                statement.defaultProjection = new String[]{"attachments.*"};
                break;
            case FLASHCARDS_CATEGORY_RECURSIVE:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId)
                        .where("product_associations.category_id IN " + getCategoryTree("id=?"),
                                DatabaseContract.Flashcards.getFlashcardsCategoryRecursiveCategoryId(uri));
                break;
            case FLASHCARDS_CATEGORY_TYPE_ID:
            case FLASHCARDS_RATE_LIMIT:
                // Both forms carry a category type id at index 2; Flashcards has a getter for it
                // only in the rate-limit form.
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X, "V3Flashcard", userId)
                        .where("categories.category_type_id=?", DatabaseContract.Flashcards.getRateLimitFlashcardsId(uri));
                break;
            case FLASHCARDS_FTS: {
                // The same pattern is bound twice, once for each LIKE, in the order the
                // placeholders appear.
                String pattern = getSearchPattern(DatabaseContract.FlashcardsFts.getSearchText(uri));
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X, "V3Flashcard", userId)
                        .where("flashcards.question LIKE ? OR flashcards.rationale LIKE ?", pattern, pattern);
                break;
            }
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID:
                statement.fromUserRows(DatabaseHelper.Tables.FLASHCARD_STATES, userId)
                        .where("flashcard_states.flashcard_id=?", DatabaseContract.FlashcardStates.getFlashcardId(uri))
                        .where("flashcard_states.category_id=?", DatabaseContract.FlashcardStates.getCategoryId(uri));
                break;
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID:
                statement.from(DatabaseHelper.Tables.FLASHCARD_STATES_ANSWERS, userId)
                        .where("flashcard_states_answers.flashcard_state_id=?", DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri));
                break;

            // Topics and attachments.
            case TOPICS_ID:
                statement.from(DatabaseHelper.Tables.TOPICS_JOIN_TOPICS_STATES_USER_ID_X, userId)
                        .where("topics.id=?", DatabaseContract.Topics.getTopicId(uri));
                statement.defaultProjection = new String[]{"topics.*"};
                break;
            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID:
                // Keeps only topics for which the user has a state row; the root and any
                // descendants without one are skipped.
                statement.from(DatabaseHelper.Tables.TOPICS_JOIN_TOPICS_STATES_USER_ID_X, userId)
                        .where("topic_states._id IS NOT NULL")
                        .where("topics.id IN (WITH RECURSIVE topic_tree(id) AS (SELECT id FROM topics WHERE id=?"
                                        + " UNION SELECT topics.id FROM topics INNER JOIN topic_tree ON topics.parent_id=topic_tree.id)"
                                        + " SELECT id FROM topic_tree)",
                                DatabaseContract.Topics.getRootTopicId(uri));
                statement.defaultProjection = new String[]{"topics.*"};
                // The sort order carries LIMIT 1, which buildQueryString writes after ORDER BY, so
                // the topic of the newest state is the only row. A caller's own sortOrder replaces
                // this and removes the limit with it.
                statement.defaultSortOrder = "topic_states.mobile_created_at DESC LIMIT 1";
                break;
            case TOPICS_CATEGORY_RECURSIVE:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X, "Topic", userId)
                        .where("product_associations.category_id IN " + getCategoryTree("id=?"),
                                DatabaseContract.Topics.getTopicsCategoryRecursiveCategoryId(uri));
                break;
            case TOPICS_SCENARIO:
                // The grouping and association type filters are literals; only the category id is
                // bound, after the FROM clause's user ids.
                statement.from(DatabaseHelper.Tables.TOPICS_SCENARIO, userId)
                        .where("asset_associations.asset_a_type='Grouping' AND asset_associations.asset_b_type='Topic'")
                        .where("groupings.grouping_type='Scenario Box'")
                        .where("product_associations.asset_type='Grouping' AND product_associations.category_id=?",
                                DatabaseContract.Topics.getScenarioCategoryId(uri));
                statement.defaultProjection = new String[]{"topics.*"};
                break;
            case TOPICS_FTS: {
                String pattern = getSearchPattern(DatabaseContract.TopicsFts.getSearchText(uri));
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X, "Topic", userId)
                        .where("topics.title LIKE ? OR topics.content LIKE ?", pattern, pattern);
                break;
            }
            case ATTACHMENTS_ID:
                statement.from(DatabaseHelper.Tables.ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, userId)
                        .where("attachments.id=?", DatabaseContract.Attachments.getAttachmentId(uri));
                statement.defaultProjection = new String[]{"attachments.*"};
                break;
            case ATTACHMENTS_CATEGORY_RECURSIVE:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, "Attachment", userId)
                        .where("product_associations.category_id IN " + getCategoryTree("id=?"),
                                DatabaseContract.Attachments.getAttachmentsCategoryRecursiveCategoryId(uri));
                break;
            case ATTACHMENT_FTS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, "Attachment", userId)
                        .where("attachments.name LIKE ?", getSearchPattern(DatabaseContract.AttachmentsFts.getSearchText(uri)));
                break;

            // Product associations.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD:
                // Nothing besides the asset type is filtered; the caller's selection narrows the
                // rows.
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId);
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X, "V3Flashcard", userId)
                        .where("product_associations.category_id=?", DatabaseContract.ProductAssociations.getCategoryId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_CATEGORY_JOIN_FLASHCARD_STATES_USER_X, "V3Flashcard", userId)
                        .where("product_associations.category_id=?", DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri))
                        .where("flashcards.id=?", DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID:
                statement.from(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID, userId)
                        .where("flashcards.id=?", DatabaseContract.ProductAssociations.getFlashcardIdUri(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL:
                statement.from(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.ProductAssociations.getFlashcardIdUri(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X, "Topic", userId);
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X, "Topic", userId)
                        .where("categories.category_type_id=?", DatabaseContract.ProductAssociations.getCategoryTypeId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X, "Topic", userId)
                        .where("product_associations.category_id=?", DatabaseContract.ProductAssociations.getCategoryId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID:
                statement.from(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL, userId)
                        .where("topics.id=?", DatabaseContract.ProductAssociations.getTopicIdUri(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, "Attachment", userId);
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, "Attachment", userId)
                        .where("categories.category_type_id=?", DatabaseContract.ProductAssociations.getCategoryTypeId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X, "Attachment", userId)
                        .where("product_associations.category_id=?", DatabaseContract.ProductAssociations.getCategoryId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID:
                statement.from(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL, userId)
                        .where("attachments.id=?", DatabaseContract.ProductAssociations.getAttachmentIdUri(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES, "LearningModule", userId);
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X, "LearningModule", userId);
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X, "LearningModule", userId)
                        .where("categories.category_type_id=?", DatabaseContract.ProductAssociations.getCategoryTypeId(uri));
                break;
            case PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS:
                statement.fromAssets(DatabaseHelper.Tables.PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS, "Grouping", userId)
                        .where("categories.category_type_id=?", DatabaseContract.ProductAssociations.getCategoryTypeId(uri));
                break;

            // Asset associations of flashcards.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT:
                // attachments.id IS NOT NULL drops associations whose attachment is absent from
                // the join. The sibling cases below apply the same check to topics, flashcards and
                // groupings.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("attachments.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("attachments.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("topics.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("topics.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD:
                // The flashcard joined here is the b side of the association.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL, userId)
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("flashcards.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL, userId)
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getFlashcardId(uri))
                        .where("flashcards.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING:
                // Asset tray groupings are linked to flashcards the same way, so they are left out.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL, userId)
                        .where("flashcards.id=?", DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri))
                        .where("groupings.id IS NOT NULL AND groupings.grouping_type<>'Asset Tray'");
                break;
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO:
                // The topic linked to a grouping that holds the flashcard.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO, userId)
                        .where("asset_associations.asset_a_type='Grouping' AND asset_associations.asset_b_type='Topic'")
                        .where("asset_associations.asset_a_id IN (SELECT flashcard_associations.asset_a_id"
                                        + " FROM asset_associations AS flashcard_associations"
                                        + " WHERE flashcard_associations.asset_a_type='Grouping'"
                                        + " AND flashcard_associations.asset_b_type='V3Flashcard'"
                                        + " AND flashcard_associations.asset_b_id=?)",
                                DatabaseContract.AssetAssociations.getScenarioFlashcardId(uri));
                statement.defaultProjection = new String[]{"topics.*"};
                break;

            // Asset associations of topics.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION, userId)
                        .where("topics.id=?", DatabaseContract.AssetAssociations.getTopicId(uri));
                statement.defaultProjection = new String[]{"asset_associations.*"};
                break;
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY, userId)
                        .where("topics.id=?", DatabaseContract.AssetAssociations.getTopicId(uri));
                statement.defaultProjection = new String[]{"asset_associations.*"};
                break;
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL, userId)
                        .where("topics.id=?", DatabaseContract.AssetAssociations.getTopicId(uri))
                        .where("attachments.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL, userId)
                        .where("topics.id=?", DatabaseContract.AssetAssociations.getTopicId(uri))
                        .where("flashcards.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC:
                // The topic joined here is the b side of the association.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL, userId)
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getTopicId(uri))
                        .where("topics.id IS NOT NULL");
                break;

            // Asset associations of groupings and module sections.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION:
                // The grouping type is a literal. The user id is bound for the states join, then
                // the grouping id.
                statement.from(ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X, userId)
                        .where("asset_associations.asset_a_type='Grouping'")
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getGroupingId(uri));
                statement.defaultProjection = new String[]{"asset_associations.*"};
                break;
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION:
                statement.from(ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X, userId)
                        .where("asset_associations.asset_a_type='ModuleSection'")
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getModuleSectionId(uri));
                statement.defaultProjection = new String[]{"asset_associations.*"};
                break;
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD:
                // The URI supplies no id: the result is every flashcard association of a grouping
                // whose grouping row exists.
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_FLASHCARD, userId)
                        .where("groupings.id IS NOT NULL");
                statement.defaultProjection = new String[]{"asset_associations.*"};
                break;
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES_USER_ID_X, userId)
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getGroupingId(uri))
                        .where("flashcards.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL, userId)
                        .where("groupings.id=?", DatabaseContract.AssetAssociations.getGroupingId(uri))
                        .where("topics.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_TYPES:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_CATEGORY_TYPES, userId)
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getGroupingId(uri))
                        .where("category_types.id IS NOT NULL");
                break;
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_GROUPING:
                statement.from(DatabaseHelper.Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_JOIN_GROUPINGS, userId)
                        .where("asset_associations.asset_a_type='Grouping'")
                        .where("asset_associations.asset_a_id=?", DatabaseContract.AssetAssociations.getGroupingId(uri))
                        .where("groupings.id IS NOT NULL");
                break;

            // Groupings.
            case GROUPINGS_ID:
                statement.from(DatabaseHelper.Tables.GROUPINGS, userId)
                        .where("groupings.id=?", DatabaseContract.Groupings.getGroupingId(uri));
                break;
            case GROUPINGS_ASSET_TRAY:
                statement.from(DatabaseHelper.Tables.FLASHCARDS_JOIN_ASSET_ASSOCIATIONS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS, userId)
                        .where("flashcards.id=?", DatabaseContract.Groupings.getAssetTrayGroupingFlashcardId(uri))
                        .where("asset_associations.asset_a_context=? COLLATE NOCASE",
                                DatabaseContract.Groupings.getAssetTrayGroupingContextType(uri))
                        .where("groupings.id IS NOT NULL");
                break;

            // Dashboards, decks and cards.
            case APP:
                statement.from(DatabaseHelper.Tables.APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE, userId);
                statement.defaultProjection = new String[]{"app.*"};
                break;
            case APP_DASHBOARDS_ID:
                statement.from(DatabaseHelper.Tables.APP_DASHBOARDS, userId)
                        .where("app_dashboards.id=?", DatabaseContract.AppDashboards.getAppDashboardId(uri));
                break;
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS:
                statement.from(DatabaseHelper.Tables.APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS, userId)
                        .where("dashboard_widgets.id IS NOT NULL");
                statement.defaultProjection = new String[]{"dashboard_widgets.*"};
                break;
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS:
                statement.from(DatabaseHelper.Tables.APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS, userId)
                        .where("app_dashboards.id=?", DatabaseContract.AppDashboards.getAppDashboardId(uri))
                        .where("dashboard_widgets.id IS NOT NULL");
                statement.defaultProjection = new String[]{"dashboard_widgets.*"};
                break;
            case DECKS_ID:
                statement.from(DatabaseHelper.Tables.DECKS, userId)
                        .where("decks.id=?", DatabaseContract.Decks.getDeckId(uri));
                break;
            case DASHBOARD_WIDGETS_DECKS_DECKS:
                statement.from(DatabaseHelper.Tables.DASHBOARD_WIDGETS_DECKS_JOIN_DECKS, userId)
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri));
                statement.defaultProjection = new String[]{"decks.*"};
                break;
            case CARDS:
                // Each "?" of the join takes the user id; no term is added.
                statement.from(DatabaseHelper.Tables.CARDS_JOIN_ASSET_USER_ID_X, userId);
                statement.defaultProjection = new String[]{"cards.*"};
                break;

            // Checklists.
            case CHECKLISTS_ID_CLASSIFICATION:
                statement.from(DatabaseHelper.Tables.CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X, userId)
                        .where("checklists.id=?", DatabaseContract.Checklists.getChecklistId(uri));
                statement.defaultProjection = new String[]{"checklists.*"};
                break;
            case CHECKLISTS_CHECKLIST_CONTEXT:
                statement.from(DatabaseHelper.Tables.CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X, userId)
                        .where("checklists.context=?", DatabaseContract.Checklists.getChecklistContext(uri));
                statement.defaultProjection = new String[]{"checklists.*"};
                break;
            case CHECKLIST_ITEMS:
                statement.from(DatabaseHelper.Tables.CHECKLIST_ITEMS_JOIN_NAVIGATION_ITEMS, userId);
                statement.defaultProjection = new String[]{"checklist_items.*"};
                break;
            case CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT:
                statement.from(DatabaseHelper.Tables.CHECKLIST_ITEMS_JOIN_CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X, userId)
                        .where("checklist_items.action=?", DatabaseContract.ChecklistItems.getChecklistItemAction(uri))
                        .where("checklist_items.value<=?", DatabaseContract.ChecklistItems.getActionCompletedCount(uri));
                statement.defaultProjection = new String[]{"checklists.*"};
                break;

            // Catalog.
            case CATALOG_PAGE_ID:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES, userId)
                        .where("catalog_pages.id=?", DatabaseContract.CatalogPages.getCatalogPageId(uri));
                break;
            case CATALOG_PAGES_RECOMMENDED:
                statement.from(DatabaseHelper.Tables.CATALOG_RECOMMENDED_PAGES_JOIN_CATALOG_PAGES_JOIN_CLASSIFICATIONS, userId)
                        .where("catalog_recommended_pages.catalog_id=?", DatabaseContract.CatalogPages.getCatalogRecommendedPagesCatalogId(uri));
                statement.defaultProjection = new String[]{"catalog_pages.*"};
                break;
            case CATALOG_PAGES_CATALOG_SECTION_ID:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS, userId)
                        .where("catalog_pages_catalog_sections.catalog_section_id=?", DatabaseContract.CatalogPagesCatalogSections.getCatalogSectionId(uri));
                statement.defaultProjection = new String[]{"catalog_pages.*"};
                break;
            case CATALOG_PAGES_APP_DASHBOARD:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS_JOIN_APP_DASHBOARDS, userId)
                        .where("catalog_pages.id=?", DatabaseContract.CatalogPages.getCatalogPageAppDashboardId(uri))
                        .where("app_dashboards.id IS NOT NULL");
                statement.defaultProjection = new String[]{"app_dashboards.*"};
                break;
            case CATALOG_PAGES_ASSET_TYPE_CATEGORY:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES, userId)
                        .where("categories.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;
            case CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES, userId)
                        .where("learning_modules.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;
            case CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_NAVIGATION_ITEMS, userId)
                        .where("navigation_items.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;
            case CATALOG_PAGES_ASSET_TYPE_ATTACHMENT:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS, userId)
                        .where("attachments.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;
            case CATALOG_PAGES_ASSET_TYPE_TOPIC:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_TOPICS, userId)
                        .where("topics.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;
            case CATALOG_PAGES_ASSET_TYPE_FLASHCARD:
                statement.from(DatabaseHelper.Tables.CATALOG_PAGES_JOIN_CATALOG_PAGES_CATALOG_SECTIONS_JOIN_CATALOG_SECTIONS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_FLASHCARDS, userId)
                        .where("flashcards.id=?", DatabaseContract.CatalogPages.getAssetId(uri));
                break;

            // Purchase orders.
            case PURCHASE_ORDER_ID:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS, userId)
                        .where("purchase_orders.id=?", DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri));
                break;
            case PURCHASE_ORDERS_CLASSIFICATION:
                statement.from(PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS_USER_ID_X, userId)
                        .where(PURCHASE_ORDERS_USER_CLASSIFICATION, userId);
                statement.defaultProjection = new String[]{"purchase_orders.*"};
                break;
            case PURCHASE_ORDERS_ADDON:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES, userId);
                statement.defaultProjection = new String[]{"purchase_orders.*"};
                break;
            case PURCHASE_ORDERS_OWNED:
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL:
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED:
                // The three owned forms share the receipts join and differ only in the terms added
                // below.
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS, userId);
                // Only the include-expired form skips the time check, so it also returns receipts
                // that have not started yet.
                if (uriEnum != DatabaseUriEnum.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED) {
                    statement.whereActiveReceipt();
                }
                if (uriEnum == DatabaseUriEnum.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL) {
                    // A null trial_mode counts as not a trial.
                    statement.where("IFNULL(purchase_receipts.trial_mode, 0)=0");
                }
                statement.defaultProjection = new String[]{"purchase_orders.*", "purchase_receipts.*"};
                break;
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS:
                // Each owned-ids form keeps only the user's active receipts; the joined tables
                // decide which ids come back.
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PURCHASE_ORDERS, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_OWNED_FEATURES:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES, userId).whereActiveReceipt();
                break;
            case PURCHASE_ORDERS_CATALOG_PAGES:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_CATALOG_PAGES_CATALOG_SECTIONS_CATALOGS, userId)
                        .where("catalog_pages.id=?", DatabaseContract.PurchaseOrders.getCatalogPageActivePurchaseOrderId(uri));
                statement.defaultProjection = new String[]{"purchase_orders.*"};
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_FLASHCARDS, userId)
                        .where("flashcards.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_CATEGORY:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_CATEGORIES, userId)
                        .where("categories.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_LEARNING_MODULES, userId)
                        .where("learning_modules.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_NAVIGATION_ITEMS, userId)
                        .where("navigation_items.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_ATTACHMENTS, userId)
                        .where("attachments.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDERS_ASSET_TYPE_TOPIC:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPES_JOIN_TOPICS, userId)
                        .where("topics.id=?", DatabaseContract.PurchaseOrders.getAssetId(uri));
                break;
            case PURCHASE_ORDER_ID_CATEGORIES:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_CATEGORIES, userId)
                        .where("purchase_orders_categories.purchase_order_id=?", DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri));
                break;
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS, userId)
                        .where("purchase_orders_navigation_items.purchase_order_id=?", DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri));
                break;
            case PURCHASE_ORDER_ID_ATTACHMENTS:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_ATTACHMENTS, userId)
                        .where("purchase_orders_attachments.purchase_order_id=?", DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri));
                break;
            case PURCHASE_ORDER_ID_APP_DASHBOARDS:
                statement.from(DatabaseHelper.Tables.PURCHASE_ORDERS_APP_DASHBOARDS, userId)
                        .where("purchase_orders_app_dashboards.purchase_order_id=?", DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri));
                break;
            case PURCHASE_RECEIPT_ACTIVE:
                // The FROM clause is the plain table, so it binds no user id. The arguments are
                // the user id, the order id, then now twice.
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS, userId)
                        .where("purchase_receipts.purchase_order_id=?", DatabaseContract.PurchaseReceipts.getPurchaseReceiptPurchaseOrderId(uri))
                        .whereActiveReceipt();
                break;
            case PURCHASE_RECEIPT_PURCHASE_ORDER_TYPE_PURCHASE_ORDER:
                statement.fromReceipts(DatabaseHelper.Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE, userId);
                statement.defaultProjection = new String[]{"purchase_receipts.*"};
                break;

            // Bookmarks.
            case BOOKMARKS_BOOKMARKABLE_ASSET: {
                // The user's bookmarked topics and attachments whose title or name matches.
                String pattern = getSearchPattern(DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri));
                // Each "?" in the FROM text is a user id for a join. whereUser then limits the
                // bookmarks themselves, and deleted=0 leaves out bookmarks marked as deleted.
                statement.from(DatabaseHelper.Tables.BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_AS_PT_JOIN_TOPIC_STATES_USER_ID_X_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_AS_PA_JOIN_ATTACHMENT_STATES_USER_ID_X, userId)
                        .whereUser(DatabaseHelper.Tables.BOOKMARKS, userId)
                        .where("bookmarks.deleted=0")
                        .where("topics.title LIKE ? OR attachments.name LIKE ?", pattern, pattern);
                statement.defaultProjection = new String[]{"bookmarks.*"};
                break;
            }

            // Navigation, tags and other content.
            case NAVIGATION_ICONS_ID:
                statement.from(DatabaseHelper.Tables.NAVIGATION_ICONS, userId)
                        .where("navigation_icons.id=?", DatabaseContract.NavigationIcons.getNavigationIconId(uri));
                break;
            case NAVIGATION_GROUPS_ID:
                statement.from(DatabaseHelper.Tables.NAVIGATION_GROUPS, userId)
                        .where("navigation_groups.id=?", DatabaseContract.NavigationGroups.getNavigationGroupId(uri));
                break;
            case NAVIGATION_ITEMS_ID:
                statement.from(DatabaseHelper.Tables.NAVIGATION_ITEMS, userId)
                        .where("navigation_items.id=?", DatabaseContract.NavigationItems.getNavigationItemId(uri));
                break;
            case LIBRARY_TAGGINGS:
                statement.from(DatabaseHelper.Tables.LIBRARY_TAGGINGS_JOIN_TAGS, userId)
                        .where("tags.id IS NOT NULL");
                statement.defaultProjection = new String[]{"library_taggings.*"};
                break;
            case TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG:
                // Assets tagged with the secondary tag that also carry the primary tag.
                statement.from(DatabaseHelper.Tables.TAGS_ASSETS_JOIN_ASSETS_USER_ID_X, userId)
                        .where("tags_assets.tag_id=?", DatabaseContract.TagsAssets.getSecondaryTagId(uri))
                        .where("EXISTS (SELECT 1 FROM tags_assets AS primary_tags_assets"
                                        + " WHERE primary_tags_assets.tag_id=?"
                                        + " AND primary_tags_assets.asset_id=tags_assets.asset_id"
                                        + " AND primary_tags_assets.asset_type=tags_assets.asset_type)",
                                DatabaseContract.TagsAssets.getPrimaryTagId(uri));
                statement.defaultProjection = new String[]{"tags_assets.*"};
                break;
            case MATHML_IMAGES_NAME:
                statement.from(DatabaseHelper.Tables.MATHML_IMAGES, userId)
                        .where("mathml_images.name=?", DatabaseContract.MathmlImages.getMathmlImageName(uri));
                break;
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS:
                statement.from(DatabaseHelper.Tables.PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS, userId)
                        .where("product_var_types.key=?", DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri));
                statement.defaultProjection = new String[]{"product_vars.*"};
                break;
            case CLASSIFICATIONS_ID:
                statement.from(DatabaseHelper.Tables.CLASSIFICATIONS, userId)
                        .where("classifications.id=?", DatabaseContract.Classifications.getClassificationId(uri));
                break;
            case CONTENT_SOURCE_ID:
                statement.from(DatabaseHelper.Tables.CONTENT_SOURCES, userId)
                        .where("content_sources.id=?", DatabaseContract.ContentSource.getContentSourceId(uri));
                break;
            case LEARNING_MODULE_ID:
                statement.from(DatabaseHelper.Tables.LEARNING_MODULES, userId)
                        .where("learning_modules.id=?", DatabaseContract.LearningModules.getLearningModuleId(uri));
                break;
            case ANNOTATIONS_ID:
                statement.from(DatabaseHelper.Tables.ANNOTATIONS, userId)
                        .where("annotations.id=?", DatabaseContract.Annotations.getAnnotationId(uri));
                break;
            case QUESTION_OF_THE_DAYS_FLASHCARDS:
                statement.from(DatabaseHelper.Tables.QUESTION_OF_THE_DAYS_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES_USER_X, userId);
                statement.defaultProjection = new String[]{"question_of_the_days.*"};
                break;
            case TODO_LIST_ITEMS_TODO_LIST_ID:
                statement.from(DatabaseHelper.Tables.TODO_LIST_ITEMS, userId)
                        .where("todo_list_items.todo_list_id=?", DatabaseContract.TodoListItems.getTodoListId(uri))
                        .where("todo_list_items.enabled=1");
                break;
            case TODO_LIST_ITEMS_TODO_LIST_ID_INITIAL_EXPERIENCE:
                statement.from(DatabaseHelper.Tables.TODO_LIST_ITEMS, userId)
                        .where("todo_list_items.todo_list_id=?", DatabaseContract.TodoListItems.getTodoListId(uri))
                        .where("todo_list_items.initial_experience=1 AND todo_list_items.enabled=1");
                break;
            case TODO_LIST_ITEM_STATES_ACTIVE:
                // expires_at and completed_at hold UTC ISO 8601 text; completed_at is empty until
                // the item is completed.
                statement.from(DatabaseHelper.Tables.TODO_LIST_ITEM_STATES_JOIN_TODO_LIST_ITEMS_USER_X, userId)
                        .whereUser(DatabaseHelper.Tables.TODO_LIST_ITEM_STATES, userId)
                        .where("todo_list_item_states.expires_at>strftime('%Y-%m-%dT%H:%M:%S', 'now')")
                        .where(DatabaseContract.TodoListItemStates.getIncludeCompletedToday(uri)
                                ? "IFNULL(todo_list_item_states.completed_at, '')=''"
                                + " OR substr(todo_list_item_states.completed_at, 1, 10)=date('now')"
                                : "IFNULL(todo_list_item_states.completed_at, '')=''");
                statement.defaultProjection = new String[]{"todo_list_item_states.*"};
                break;

            // Users, user quizzes, questionnaires and sync history.
            case USER_ID:
                statement.from(DatabaseHelper.Tables.USER, userId)
                        .where("user.id=?", DatabaseContract.User.getUserId(uri));
                break;
            case USER_QUIZZES_CATEGORY_STATES:
                statement.from(DatabaseHelper.Tables.USER_QUIZZES_JOIN_CATEGORY_STATES, userId)
                        .whereUser(DatabaseHelper.Tables.USER_QUIZZES, userId)
                        .where("user_quizzes.deleted=0")
                        .where("category_states.user_id IS NULL OR category_states.user_id=user_quizzes.user_id");
                statement.defaultProjection = new String[]{"user_quizzes.*"};
                break;
            case USER_QUIZZES_DELETED:
                statement.fromUserRows(DatabaseHelper.Tables.USER_QUIZZES, userId)
                        .where("user_quizzes.deleted=1");
                break;
            case USER_QUIZZES_CATEGORY_ID_PRODUCT_ASSOCIATIONS:
                statement.from(DatabaseHelper.Tables.USER_QUIZZES_JOIN_PRODUCT_ASSOCIATIONS_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES, userId)
                        .whereUser(DatabaseHelper.Tables.USER_QUIZZES, userId)
                        .where("user_quizzes.category_id=?", DatabaseContract.UserQuiz.getCategoryId(uri));
                break;
            case USER_PROFILE_STATE:
                statement.from(DatabaseHelper.Tables.USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS, userId)
                        .whereUser(DatabaseHelper.Tables.USER_PROFILE_STATES, userId);
                statement.defaultProjection = new String[]{"user_profile_states.*"};
                break;
            case USER_PROFILE_STATE_ID:
                // The id is the entry's configuration id, as a countdown widget's config names it.
                statement.from(DatabaseHelper.Tables.USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS, userId)
                        .whereUser(DatabaseHelper.Tables.USER_PROFILE_STATES, userId)
                        .where("user_profile_configuration.id=?", DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri));
                statement.defaultProjection = new String[]{"user_profile_states.*"};
                break;
            case USER_PROFILE_CONFIGURATIONS_ID:
                statement.from(DatabaseHelper.Tables.USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS, userId)
                        .where("user_profile_configuration.id=?",
                                DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
                statement.defaultProjection = new String[]{"user_profile_configuration.*"};
                break;
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME:
                statement.from(DatabaseHelper.Tables.USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS, userId)
                        .where("user_profile_configuration.user_profile_column_name=?",
                                DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri));
                statement.defaultProjection = new String[]{"user_profile_configuration.*"};
                break;
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                // Filters by the hlt_user_id in the URI, not by userId. questionnaire_state is not
                // in USER_ID_TABLES.
                whereQuestionnaire(statement.from(DatabaseHelper.Tables.QUESTIONNAIRE_STATE, userId), uri);
                break;
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID:
                whereQuestionnaire(statement.from(DatabaseHelper.Tables.QUESTIONNAIRE_STATE, userId), uri)
                        .where("questionnaire_state.question_id=?", DatabaseContract.QuestionnaireState.getQuestionId(uri));
                break;
            case SYNC_USER_HISTORY_ASSET_URI:
                statement.fromUserRows(DatabaseHelper.Tables.SYNC_USER_HISTORY, userId)
                        .where("sync_user_history.asset_uri=?", DatabaseContract.SyncUserHistory.getAssetUri(uri));
                break;

            default: {
                // A URI of a whole table.
                String table = getTable(uri, uriEnum);
                statement.from(table, userId);
                // Only tables in USER_ID_TABLES are limited to the user; the other tables return
                // the rows of every user.
                if (USER_ID_TABLES.contains(table)) {
                    statement.whereUser(table, userId);
                }
                break;
            }
        }

        // The caller's selection is added last, so its arguments are bound after all of the
        // provider's own. Because it is ANDed in, it can only narrow the rows, never widen them
        // past the user filter.
        statement.where(selection, selectionArgs);
        // A caller's projection replaces the default completely, and getArgs binds its "?"
        // placeholders to the user id as well.
        String[] columns = projection != null ? projection : statement.defaultProjection;
        // distinct is false: a DISTINCT query comes only from a first column carrying the prefix,
        // which buildQueryString writes after SELECT unchanged. No GROUP BY, HAVING or LIMIT is
        // passed, so a limit can only arrive through the sort order.
        String sql = SQLiteQueryBuilder.buildQueryString(false, statement.tables,
                columns, statement.getWhere(),
                null, null, sortOrder != null ? sortOrder : statement.defaultSortOrder, null);
        // All arguments are bound as strings, in placeholder order.
        Cursor cursor = mDatabaseHelper.getReadableDatabase().rawQuery(sql, statement.getArgs(columns, userId));
        // Registers the query's URI, so the cursor hears the notifyChange calls that writes make
        // for that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts a row into the table of the URI and returns the URI of the row, the first path
     * segment of the URI followed by the row id. Rows of a per-user table get the user id; rows
     * not written by the sync adapter get the current time as mobile_created_at when the values
     * have none, and rows written by it replace the row with the same key.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        String userId = getUserId(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Works on a copy, so the keys added below leave the caller's object unchanged; null
        // values start from an empty set.
        ContentValues contentValues = values != null ? new ContentValues(values) : new ContentValues();
        String table;
        long rowId;

        switch (uriEnum) {
            case QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE: {
                // Adds one to the user's count of the date, starting a new row at 1.
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // The subquery reads the user's existing count for the date, IFNULL turns a
                // missing row into 0, and the insert writes that count plus one. Example: the
                // first answer of a date gives 1; with a stored count of 4 the new value is 5.
                SQLiteStatement sqLiteStatement = db.compileStatement("INSERT INTO questions_answered_count_states"
                        + " (user_id, date, count) VALUES (?, ?, IFNULL((SELECT count FROM questions_answered_count_states"
                        + " WHERE user_id=? AND date=?), 0) + 1)");
                try {
                    // Placeholders 1 and 3 both take the user id, and 2 and 4 the date, in the
                    // order they appear in the text.
                    sqLiteStatement.bindString(1, userId);
                    sqLiteStatement.bindString(2, date);
                    sqLiteStatement.bindString(3, userId);
                    sqLiteStatement.bindString(4, date);
                    rowId = sqLiteStatement.executeInsert();
                } finally {
                    // Closed in finally, so the compiled statement is released even when the
                    // insert throws.
                    sqLiteStatement.close();
                }
                // Returns early, skipping the user_id, mobile_created_at and sync-adapter conflict
                // handling below.
                return getInsertedUri(uri, rowId);
            }
            case FLASHCARDS_ID_ATTACHMENTS:
                table = DatabaseHelper.Tables.FLASHCARDS_ATTACHMENTS;
                // The flashcard id from the URI path replaces any flashcard_id in the values.
                contentValues.put("flashcard_id", DatabaseContract.Flashcards.getFlashcardId(uri));
                break;
            case USER_ID:
                table = DatabaseHelper.Tables.USER;
                // The user id from the path replaces any id in the values.
                contentValues.put("id", DatabaseContract.User.getUserId(uri));
                break;
            case SYNC_HISTORY_ASSET_URI:
                // asset_uri is unique, so the row of the asset is replaced.
                table = DatabaseHelper.Tables.SYNC_HISTORY;
                contentValues.put("asset_uri", DatabaseContract.SyncHistory.getAssetUri(uri));
                break;
            case SYNC_USER_HISTORY_ASSET_URI:
                table = DatabaseHelper.Tables.SYNC_USER_HISTORY;
                contentValues.put("asset_uri", DatabaseContract.SyncUserHistory.getAssetUri(uri));
                break;
            // The values are written as given; the URI's hlt_user_id and questionnaire id are not
            // added to them.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                table = DatabaseHelper.Tables.QUESTIONNAIRE_STATE;
                break;
            default:
                // Throws for a matched URI that neither names a whole table nor has a case here.
                table = getTable(uri, uriEnum);
                break;
        }

        if (USER_ID_TABLES.contains(table)) {
            // Replaces any user_id in the values, so a row always lands under the URI's user.
            contentValues.put("user_id", userId);
        }
        boolean isCalledFromSyncAdapter = DatabaseContractHelper.isCalledFromSyncAdapter(uri);
        // A caller's own mobile_created_at is kept, and rows from the sync adapter keep whatever
        // values they arrive with, including none.
        if (!isCalledFromSyncAdapter
                && MOBILE_CREATED_AT_TABLES.contains(table)
                && !contentValues.containsKey("mobile_created_at")) {
            contentValues.put("mobile_created_at", System.currentTimeMillis());
        }
        // With CONFLICT_REPLACE, a row that breaks a unique key deletes the old row and inserts
        // this one under a new row id. A plain insert returns -1 on such a conflict.
        rowId = isCalledFromSyncAdapter
                ? db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                : db.insert(table, null, contentValues);
        return getInsertedUri(uri, rowId);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        // update never calls from, so the statement's arguments are only those of its terms.
        Statement statement = new Statement();
        String table;

        switch (uriEnum) {
            case USER_ID:
                table = DatabaseHelper.Tables.USER;
                statement.where("id=?", DatabaseContract.User.getUserId(uri));
                break;
            default:
                table = whereRows(statement, uri, uriEnum);
                break;
        }

        // The caller's selection is ANDed after the provider's own terms, as in query.
        statement.where(selection, selectionArgs);
        // The count of changed rows decides whether observers are notified; an update that matches
        // no row sends nothing.
        return notifyChange(uri, mDatabaseHelper.getWritableDatabase().update(table, values, statement.getWhere(), statement.getArgs()));
    }

    /**
     * Deleting {@link DatabaseContract#BASE_CONTENT_URI} empties every table.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // An empty path is the base URI. It skips the matcher, empties every content table and
        // notifies even when the count is 0.
        if (uri.getPathSegments().isEmpty()) {
            int count = deleteAllContent(db);
            notifyChange(uri);
            return count;
        }

        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        Statement statement = new Statement();
        String table;

        switch (uriEnum) {
            case FLASHCARD_STATES_RESET:
            case CATEGORY_STATES_RESET:
            case USER_STATES_RESET:
            case BOOKMARKS_RESET:
            case NOTES_RESET:
            case TOPIC_STATES_RESET:
            case ASSET_ASSOCIATION_STATES_RESET:
            case ATTACHMENT_STATES_RESET:
            case RATING_STATES_RESET:
            case CHECKLIST_STATES_RESET:
            case TODO_LIST_ITEM_STATES_RESET:
                // All states of the user in the table.
                table = getResetTable(uriEnum);
                // user_id is left unqualified, because delete reads a single table. The user is
                // the override or else the active user; whereRows, by contrast, limits rows only
                // when the URI names a user.
                statement.where("user_id=?", getUserId(uri));
                break;
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                table = DatabaseHelper.Tables.QUESTIONNAIRE_STATE;
                whereQuestionnaire(statement, uri);
                break;
            default:
                table = whereRows(statement, uri, uriEnum);
                break;
        }

        statement.where(selection, selectionArgs);
        return notifyChange(uri, db.delete(table, statement.getWhere(), statement.getArgs()));
    }

    /**
     * Applies the operations in one transaction: all of them take effect, or none.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // super.applyBatch dispatches each operation to insert, update or delete on this provider
        // on the same thread, so their writes take part in this transaction.
        db.beginTransaction();
        try {
            // If an operation throws, setTransactionSuccessful is skipped and endTransaction rolls
            // every write back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The override user id of the URI, or else the active user's id.
     */
    @NonNull
    private String getUserId(@NonNull Uri uri) {
        String userId = DatabaseContractHelper.getOverrideUserId(uri);
        // An override on the URI always wins over the active user.
        return userId != null ? userId : String.valueOf(UserHelper.getActiveUser(getContext()));
    }

    /**
     * The table that an update or a delete of the URI writes. The statement is limited to the
     * user's quiz of a user_quizzes/# URI, and for a whole per-user table to the user named by the
     * URI, if any.
     */
    @NonNull
    private String whereRows(@NonNull Statement statement, @NonNull Uri uri, @NonNull DatabaseUriEnum uriEnum) {
        if (uriEnum == DatabaseUriEnum.USER_QUIZZES_QUIZ_ID) {
            // The quiz id is bound, then the user id. Apart from /reset, this is the only update
            // or delete path that applies the active user when the URI names none.
            statement.where("quiz_id=?", DatabaseContract.UserQuiz.getQuizId(uri))
                    .where("user_id=?", getUserId(uri));
            return DatabaseHelper.Tables.USER_QUIZZES;
        }
        String table = getTable(uri, uriEnum);
        // Reads the override directly, not getUserId. Without an override the write is not limited
        // by user, and the caller's selection alone chooses the rows.
        String userId = DatabaseContractHelper.getOverrideUserId(uri);
        if (userId != null && USER_ID_TABLES.contains(table)) {
            statement.where("user_id=?", userId);
        }
        return table;
    }

    /**
     * States of the user and questionnaire of the URI. A questionnaire id of "%" stands for any
     * questionnaire.
     */
    private static Statement whereQuestionnaire(@NonNull Statement statement, @NonNull Uri uri) {
        String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
        // The same id is bound twice: once to compare with the column, once to test for "%".
        // Example: with "%", the second half is true for every row; with 5, only rows with
        // questionnaire_id 5 are kept, because '5'='%' is false.
        return statement.where("questionnaire_state.hlt_user_id=?", DatabaseContract.QuestionnaireState.getHltUserId(uri))
                .where("questionnaire_state.questionnaire_id=? OR ?='%'", questionnaireId, questionnaireId);
    }

    /**
     * Subquery of the ids of the categories that match the seed condition, which takes one "?",
     * and of all their descendants.
     */
    private static String getCategoryTree(@NonNull String seed) {
        // UNION, not UNION ALL, drops ids already reached, which also stops the recursion if
        // parent links form a loop. Example: seeding id=? with 1, where 2 and 3 have parent 1 and
        // 4 has parent 3, gives 1, 2, 3 and 4.
        return "(WITH RECURSIVE category_tree(id) AS (SELECT id FROM categories WHERE " + seed
                + " UNION SELECT categories.id FROM categories"
                + " INNER JOIN category_tree ON categories.parent_category_id=category_tree.id)"
                + " SELECT id FROM category_tree)";
    }

    /**
     * LIKE pattern for a search text. The full-text URIs search the columns that the FTS4 tables
     * index, with LIKE: those tables read their content from the content tables but nothing fills
     * their index, so MATCH would find nothing; and callers pass "%" for an empty search, which
     * this pattern turns into a match of every row with a value.
     */
    private static String getSearchPattern(@NonNull String searchText) {
        // Example: cell gives %cell%, which matches Cellular and excell. The text is not escaped,
        // so a "%" or "_" in it keeps its LIKE meaning, and "_" matches any single character.
        return "%" + searchText + "%";
    }

    /**
     * The path suffix of the URIs that delete all the user's states of a table.
     */
    private static final String RESET_SUFFIX = "/reset";

    /**
     * The table of a URI that names a whole table: the URI's path, which for every such URI is a
     * single segment, except for the two URIs whose path is not their table's name.
     */
    @NonNull
    private static String getTable(@NonNull Uri uri, @NonNull DatabaseUriEnum uriEnum) {
        switch (uriEnum) {
            case POSSIBILITY_OF_PASSING: return DatabaseHelper.Tables.POSSIBILITY_OF_PASSING;
            case USER_PROFILE_STATE: return DatabaseHelper.Tables.USER_PROFILE_STATES;
            default:
                // A path containing "/" spans several segments and cannot be a table name; such a
                // URI needs its own case in the caller.
                if (uriEnum.path.indexOf('/') != -1) {
                    throw new UnsupportedOperationException("Unsupported uri " + uri);
                }
                // Example: a matched path of notes returns notes.
                return uriEnum.path;
        }
    }

    /**
     * The table of a /reset URI: its path without the /reset suffix. Other URIs give
     * todo_list_item_states, as the callers pass only /reset URIs.
     */
    @NonNull
    private static String getResetTable(@NonNull DatabaseUriEnum uriEnum) {
        if (!uriEnum.path.endsWith(RESET_SUFFIX)) {
            return DatabaseHelper.Tables.TODO_LIST_ITEM_STATES;
        }
        // Removes the six characters of /reset: notes/reset gives notes.
        return uriEnum.path.substring(0, uriEnum.path.length() - RESET_SUFFIX.length());
    }

    @Nullable
    private Uri getInsertedUri(@NonNull Uri uri, long rowId) {
        // Both insert and executeInsert return -1 when no row was written. In that case no
        // notification is sent and null is returned.
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        // Keeps only the first path segment and drops the query parameters. Example: an insert
        // through a path of a/b that gets row id 7 returns the base URI with a/7 appended.
        return ContentUris.withAppendedId(
                DatabaseContract.BASE_CONTENT_URI.buildUpon().appendPath(uri.getPathSegments().get(0)).build(), rowId);
    }

    /**
     * A change made by the sync adapter does not ask for a sync to the network.
     */
    private void notifyChange(@NonNull Uri uri) {
        // The observer argument is null, so no registered observer is left out of the
        // notification.
        getContext().getContentResolver().notifyChange(uri, null, !DatabaseContractHelper.isCalledFromSyncAdapter(uri));
    }

    /**
     * Notifies a change of the URI when the update or delete changed rows; returns their count.
     */
    private int notifyChange(@NonNull Uri uri, int count) {
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Empties every table of the database except SQLite's and Android's own and the full-text
     * search tables, whose content is read from the emptied tables.
     */
    private static int deleteAllContent(@NonNull SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<>();
        // Lists the tables from sqlite_master, leaving out SQLite's internal tables,
        // android_metadata, virtual tables and any table whose name contains _fts_.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT GLOB 'sqlite_*' AND name<>'android_metadata'"
                + " AND sql NOT LIKE 'CREATE VIRTUAL TABLE%' AND name NOT GLOB '*_fts_*'", null);
        try {
            // The names are collected first, so the cursor is closed before any write begins.
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        int count = 0;
        // Runs in one transaction: every table is emptied, or, if a delete throws, none is.
        db.beginTransaction();
        try {
            for (String table : tables) {
                // The where clause 1 is true for every row. Passing it rather than null makes
                // delete return the number of rows removed, which count adds up across all tables.
                count += db.delete(table, "1", null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }
}
