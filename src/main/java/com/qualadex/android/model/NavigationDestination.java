/*
 * Defines the string keys for every screen or content destination the app can navigate to, plus
 * static tests that sort a key into groups. isSupported decides whether a key can be opened at
 * all. Most keys are accepted outright. Discussion keys depend on DiscussionHelper, and catalog
 * keys depend on the current purchase data holding a catalog asset. The is* helpers group related
 * keys into families such as quiz, flashcard and topic, and several call one another, so editing
 * one family can change another: adding a key to isQuizReview also makes isQuiz true for it.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.DiscussionHelper;
import com.qualadex.android.PurchaseOrderHelper;

/**
 * Declared abstract and holding only static members, so it works as a namespace and cannot be
 * created with new directly.
 */
public abstract class NavigationDestination {
    /**
     * Together scheme, host and path give the parts of an https deep-link URI whose path starts
     * with /deeplinks/. KEY is a separate string constant named deeplink.
     */
    public static final class Deeplink {
        public static final String KEY = "deeplink";
        public static final String host = "app.vendor.example";
        public static final String scheme = "https";
        public static final String path = "/deeplinks/";
    }

    /**
     * A sentinel key. isSupported has no case for it, so it returns false.
     */
    public static final String UNDEFINED = "internal_undefined";

    /**
     * Every test in this class compares keys by exact, case-sensitive String equality. A value
     * that differs in case, spacing or prefix matches nothing, and isSupported returns false for
     * it.
     */
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String ATTACHMENT = "attachment";
    public static final String DECK = "deck";
    public static final String CARD = "card";
    public static final String LIBRARY = "library";
    public static final String LIBRARY_LIST = "internal_library_list";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String TOPIC = "topic";
    public static final String ATTACHMENTS = "attachments";
    public static final String TOPICS = "topics";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String LEARNING_MODULES = "learning_modules";
    /**
     * Counted by isLearningModule, isFlashcard and isNoCategoryDestination, but it has no case in
     * isSupported, which returns false for it.
     */
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String TERM_CATEGORIES = "term_categories";
    /**
     * isTerminology groups TERMINOLOGY and TERM, but only TERM_CATEGORIES has a case in
     * isSupported. These two fall through to false there.
     */
    public static final String TERMINOLOGY = "terminology";
    public static final String TERM = "term";
    public static final String SEARCH = "search";
    public static final String CATALOG = "catalog";
    public static final String CATALOG_PAGE = "catalog_page";
    public static final String USER_ACCOUNT = "user_account";
    public static final String LOGIN = "login";
    public static final String EMAIL = "email";
    public static final String GROUPING_CATEGORIES = "grouping_categories";
    public static final String CATEGORY = "category";

    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    /**
     * Unlike the other flashcard keys, FLASHCARDS has no case in isSupported, although isFlashcard
     * and isPlainPracticeQuestion both count it.
     */
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String DISCUSSIONS = "discussions";
    /**
     * Counted by isFlashcard and isCategoryIndifferentDestination. isSupported accepts it only
     * while discussions are enabled.
     */
    public static final String DISCUSSION_FLASHCARD = "internal_discussion_flashcard";
    /**
     * isFlashcard also counts this key, through isQuestionOfTheDay.
     */
    public static final String QOTD = "qotd";

    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ = "quiz";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String CUSTOM_QUIZ_GROUPING = "custom_quiz_grouping";
    /**
     * Counted by isQuiz, isQuizGrouping and isNoCategoryDestination.
     */
    public static final String QUIZ_GROUPING = "internal_quiz_grouping";
    /**
     * Counted by isQuizGrouping and isQuizReview, so isQuiz and isNoCategoryDestination are also
     * true for it.
     */
    public static final String QUIZ_GROUPING_REVIEW = "internal_quiz_grouping_review";

    public static final String SCENARIO_CATEGORIES = "scenario_categories";
    public static final String SCENARIO = "scenario";
    /**
     * isScenario counts this key through isScenarioReview. It has no case in isSupported.
     */
    public static final String SCENARIO_REVIEW = "internal_scenario_review";

    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";

    public static final String BOOKMARKS = "bookmarks";

    public static final String DASHBOARD = "dashboard";
    public static final String DASHBOARD_GROUP = "dashboard_group";

    public static final String START_WIDGET_EXPANDED = "internal_start_widget_expanded";

    public static final String PROGRESS = "progress";
    public static final String PROGRESS_GROUPING = "progress_grouping";
    public static final String MESSAGES = "messages";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String TODO_LIST = "todo_list";

    /**
     * USER_QUIZ_BUILDER appears in none of the tests here. USER_QUIZ_ITEM_QUESTIONS_STYLE is
     * counted by both isUserQuiz and isFlashcard, so isQuiz and isFlashcard are both true for it.
     */
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";

    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String CREATE_NOTE = "create_note";

    public static final String SUGGEST_TOPIC = "suggest_topic";

    public static final String NAVIGATION_GROUP = "navigation_group";

    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String CONTENT_SOURCE = "internal_content_source";
    public static final String ALL_CATEGORIES = "internal_all_categories";
    public static final String PURCHASE_ORDER = "purchase_order";

    public static final String CATALOG_QUESTIONNAIRE = "internal_catalog_questionnaire";
    public static final String SOCIAL_PROOF_DETAILS = "internal_social_proof_details";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String PLAYER = "internal_player";
    public static final String RATE_LIMIT_QUESTIONS = "internal_rete_limit_questions";
    public static final String LANDING = "internal_landing";
    public static final String CHECKLIST = "internal_checklist";
    public static final String ASSISTANT_NOTIFICATION = "internal_assistant_notification";
    public static final String ASSET_DESCRIPTION = "internal_asset_description";
    public static final String ASSET_DESCRIPTION_LIST = "internal_asset_description_list";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";

    /**
     * No test in this class names the PROFILE_ keys, so isSupported returns false for each of them
     * and isNavigationItemSupportedInsideTab returns true.
     */
    public static final String PROFILE_ACCOUNT = "internal_profile_account";
    public static final String PROFILE_EDIT = "internal_profile_edit";
    public static final String PROFILE_NAME_EDIT = "internal_profile_name_edit";
    public static final String PROFILE_ADDITIONAL_SETTINGS = "internal_profile_additional_settings";
    public static final String PROFILE_NOTIFICATIONS = "internal_profile_notifications";
    public static final String PROFILE_HELP_AND_SUPPORT = "internal_profile_help_and_support";
    public static final String PROFILE_ASSISTANT = "internal_profile_assistant";

    /**
     * isUpgradeDestination covers only UPGRADE and UPGRADE_SUBSCRIPTION, so none of these keys
     * counts as an upgrade destination by that test.
     */
    public static final String UPGRADE_FRAGMENT_SUBS_PREFERRED = "internal_upgrade_fragment_subs_preferred";
    public static final String UPGRADE_FRAGMENT_SUBS_TIERED = "internal_upgrade_fragment_subs_tiered";
    public static final String UPGRADE_FRAGMENT_SUBS_OPTIONS = "internal_upgrade_fragment_subs_options";
    public static final String UPGRADE_FRAGMENT_INAPP_TIERS = "internal_upgrade_fragment_inapp_tiers";
    public static final String UPGRADE_FRAGMENT_INAPP_CATALOG = "internal_upgrade_fragment_inapp_catalog";

    /**
     * Returns whether a destination key can be handled. The null check comes first because a Java
     * switch on a null String throws NullPointerException. Any key without a case label, including
     * UNDEFINED and most internal_ keys, ends at the final return false.
     */
    public static boolean isSupported(@NonNull final Context context,
                                      @Nullable final String navigationDestination) {
        if (navigationDestination == null) {
            return false;
        }

        // The labels are stacked so that each one falls through to the shared return below it. A
        // new key needs its own label here, or it is reported as unsupported.
        switch (navigationDestination) {
            case HOME:
            case HOME_REFERENCE:
            case ATTACHMENTS:
            case ATTACHMENT_CATEGORIES:
            case ATTACHMENT:
            case DECK:
            case CARD:
            case LIBRARY:
            case LIBRARY_LIST:
            case TOPIC_CATEGORIES:
            case TOPIC:
            case TOPICS:
            case LEARNING_MODULE_CATEGORIES:
            case LEARNING_MODULES:
            case LEARNING_MODULE:
            case TERM_CATEGORIES:
            case SEARCH:
            case USER_ACCOUNT:
            case LOGIN:
            case EMAIL:
            case CATEGORY:
            case GROUPING_CATEGORIES:
            case QUIZ_CATEGORIES:
            case QUIZZES:
            case QUIZ:
            case SCENARIO_CATEGORIES:
            case SCENARIO:
            case INTERACTIVE_CASE_STUDIES:
            case INTERACTIVE_CASE_STUDY:
            case BOOKMARKS:
            case DASHBOARD:
            case PROGRESS:
            case MESSAGES:
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case FLASHCARD_CATEGORIES:
            case FLASHCARD:
            case FLASHCARD_QUICKSTART:
            case FLASHCARD_CATEGORY:
            case CUSTOM_QUIZ:
            case CUSTOM_QUIZ_GROUPING:
            case SUGGEST_TOPIC:
            case CREATE_BOOKMARK:
            case CREATE_NOTE:
            case QOTD:
            case QUESTIONNAIRE:
            case PURCHASE_ORDER:
            case NAVIGATION_GROUP:
            case PROGRESS_GROUPING:
            case DASHBOARD_GROUP:
                return true;
            // Discussion destinations depend on the discussion setting read from the given
            // Context.
            case DISCUSSION_FLASHCARD:
            case DISCUSSIONS:
                return DiscussionHelper.isDiscussionEnabled(context);
            // Catalog keys are accepted only when the purchase data holds a catalog asset.
            // PurchaseOrderHelper's instance is queried on each call, not cached in this class.
            case CATALOG:
            case CATALOG_PAGE:
                return PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset != null;
            // Kept as its own case, with the same result as the large group above.
            case ASSISTANT_NOTIFICATION:
                return true;
        }

        // Reached for any key without a case, for example TERM, FLASHCARDS or PROFILE_EDIT.
        return false;
    }

    /**
     * Calling equals on the constant means a null argument gives false instead of throwing.
     * DASHBOARD_GROUP does not match.
     */
    public static boolean isDashboard(@NonNull final String navigationDestination) {
        return DASHBOARD.equals(navigationDestination);
    }

    /**
     * True for the category, list and single-attachment keys.
     */
    public static boolean isAttachment(@NonNull final String navigationDestination) {
        return ATTACHMENT_CATEGORIES.equals(navigationDestination)
                || ATTACHMENTS.equals(navigationDestination)
                || ATTACHMENT.equals(navigationDestination);
    }

    /**
     * Unlike the other family tests, this one includes the internal learning-module asset key,
     * which also counts as a flashcard.
     */
    public static boolean isLearningModule(@NonNull final String navigationDestination) {
        return LEARNING_MODULE_CATEGORIES.equals(navigationDestination)
                || LEARNING_MODULES.equals(navigationDestination)
                || LEARNING_MODULE.equals(navigationDestination)
                || LEARNING_MODULE_ASSET.equals(navigationDestination);
    }

    /**
     * Groups all three term keys, though isSupported accepts only TERM_CATEGORIES.
     */
    public static boolean isTerminology(@NonNull final String navigationDestination) {
        return TERM_CATEGORIES.equals(navigationDestination)
                || TERMINOLOGY.equals(navigationDestination)
                || TERM.equals(navigationDestination);
    }

    /**
     * True for the category, list and single-topic keys.
     */
    public static boolean isTopic(@NonNull final String navigationDestination) {
        return TOPIC_CATEGORIES.equals(navigationDestination)
                || TOPICS.equals(navigationDestination)
                || TOPIC.equals(navigationDestination);
    }

    /**
     * Broader than isPlainPracticeQuestion. Beyond its five plain keys it also counts the
     * discussion, question-style user quiz, learning-module asset and question-of-the-day keys.
     * Example: QOTD is true here through isQuestionOfTheDay, but false in isPlainPracticeQuestion.
     */
    public static boolean isFlashcard(@NonNull final String navigationDestination) {
        return FLASHCARD_CATEGORIES.equals(navigationDestination)
                || FLASHCARDS.equals(navigationDestination)
                || FLASHCARD.equals(navigationDestination)
                || FLASHCARD_QUICKSTART.equals(navigationDestination)
                || FLASHCARD_CATEGORY.equals(navigationDestination)
                || DISCUSSION_FLASHCARD.equals(navigationDestination)
                || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(navigationDestination)
                || LEARNING_MODULE_ASSET.equals(navigationDestination)
                || isQuestionOfTheDay(navigationDestination);
    }

    /**
     * CUSTOM_QUIZ_REVIEW is counted here and in isQuizReview, so it reaches isQuiz by two paths.
     */
    public static boolean isUserQuiz(@NonNull final String navigationDestination) {
        return USER_QUIZ_ITEM_QUIZ_STYLE.equals(navigationDestination)
                || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(navigationDestination)
                || CUSTOM_QUIZ_REVIEW.equals(navigationDestination);
    }

    /**
     * The user quiz keys plus the discussion flashcard key. This set differs from
     * isNoCategoryDestination, which has no keys in common with it.
     */
    public static boolean isCategoryIndifferentDestination(@NonNull final String navigationDestination) {
        return isUserQuiz(navigationDestination)
                || DISCUSSION_FLASHCARD.equals(navigationDestination);
    }

    /**
     * CUSTOM_QUIZ_REVIEW is not included here, although it is a user quiz and a quiz review.
     */
    public static boolean isCustomQuizzes(@NonNull final String navigationDestination) {
        return CUSTOM_QUIZ.equals(navigationDestination)
                || CUSTOM_QUIZ_GROUPING.equals(navigationDestination);
    }

    /**
     * The union of the base quiz keys, QUIZ_GROUPING, every review key and every user quiz key.
     * CUSTOM_QUIZ and CUSTOM_QUIZ_GROUPING are not in it, so isQuiz(CUSTOM_QUIZ) is false.
     */
    public static boolean isQuiz(@NonNull final String navigationDestination) {
        return QUIZ_CATEGORIES.equals(navigationDestination)
                || QUIZZES.equals(navigationDestination)
                || QUIZ.equals(navigationDestination)
                || QUIZ_GROUPING.equals(navigationDestination)
                || isQuizReview(navigationDestination)
                || isUserQuiz(navigationDestination);
    }

    /**
     * Covers the grouping key and its review form. isNoCategoryDestination builds on this test.
     */
    public static boolean isQuizGrouping(@NonNull final String navigationDestination) {
        return QUIZ_GROUPING.equals(navigationDestination)
                || QUIZ_GROUPING_REVIEW.equals(navigationDestination);
    }

    /**
     * Includes the grouping review key, so that key is both a review and a grouping.
     */
    public static boolean isQuizReview(@NonNull final String navigationDestination) {
        return QUIZ_REVIEW.equals(navigationDestination)
                || CUSTOM_QUIZ_REVIEW.equals(navigationDestination)
                || QUIZ_GROUPING_REVIEW.equals(navigationDestination);
    }

    /**
     * The review key is reached through isScenarioReview, so editing that test changes this one as
     * well.
     */
    public static boolean isScenario(@NonNull final String navigationDestination) {
        return SCENARIO_CATEGORIES.equals(navigationDestination)
                || SCENARIO.equals(navigationDestination)
                || isScenarioReview(navigationDestination);
    }

    /**
     * Only the internal review key matches. isScenario builds on it.
     */
    public static boolean isScenarioReview(@NonNull final String navigationDestination) {
        return SCENARIO_REVIEW.equals(navigationDestination);
    }

    /**
     * DASHBOARD_GROUP is not counted here, though PROGRESS_GROUPING is.
     */
    public static boolean isProgress(@NonNull final String navigationDestination) {
        return PROGRESS.equals(navigationDestination)
                || PROGRESS_GROUPING.equals(navigationDestination);
    }

    /**
     * HOME_REFERENCE counts as home alongside HOME.
     */
    public static boolean isHome(@NonNull final String navigationDestination) {
        return HOME.equals(navigationDestination)
                || HOME_REFERENCE.equals(navigationDestination);
    }

    /**
     * isFlashcard builds on this test.
     */
    public static boolean isQuestionOfTheDay(@NonNull final String navigationDestination) {
        return QOTD.equals(navigationDestination);
    }

    /**
     * The reverse default of isSupported: every key, including unknown ones, gives true, and only
     * the four labels below give false. Unlike the equals-based tests, a null argument throws
     * NullPointerException from the switch.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull final String navigationDestination) {
        switch (navigationDestination) {
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case SEARCH:
            case BOOKMARKS:
                return false;
        }

        return true;
    }

    /**
     * Only the five flashcard keys, without the discussion, user quiz, asset or
     * question-of-the-day keys that isFlashcard adds.
     */
    public static boolean isPlainPracticeQuestion(@NonNull final String navigationDestination) {
        return FLASHCARD_CATEGORIES.equals(navigationDestination)
                || FLASHCARDS.equals(navigationDestination)
                || FLASHCARD.equals(navigationDestination)
                || FLASHCARD_QUICKSTART.equals(navigationDestination)
                || FLASHCARD_CATEGORY.equals(navigationDestination);
    }

    /**
     * True for the plural category list key and the single flashcard category key.
     */
    public static boolean isPracticeQuestionCategory(@NonNull final String navigationDestination) {
        return FLASHCARD_CATEGORIES.equals(navigationDestination)
                || FLASHCARD_CATEGORY.equals(navigationDestination);
    }

    /**
     * True for the learning-module asset key and both quiz grouping keys.
     */
    public static boolean isNoCategoryDestination(@NonNull final String navigationDestination) {
        return LEARNING_MODULE_ASSET.equals(navigationDestination)
                || isQuizGrouping(navigationDestination);
    }

    /**
     * Covers only the two public upgrade keys, not the internal UPGRADE_FRAGMENT_ keys.
     */
    public static boolean isUpgradeDestination(@NonNull final String navigationDestination) {
        return UPGRADE.equals(navigationDestination)
                || UPGRADE_SUBSCRIPTION.equals(navigationDestination);
    }
}
