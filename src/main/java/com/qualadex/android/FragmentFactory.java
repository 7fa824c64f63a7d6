package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.FullscreenActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.dialog.SubscriptionOptionsBottomSheetDialogFragment;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.AssetDescriptionListFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CatalogFragment;
import com.qualadex.android.fragment.CatalogPageFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.ContentSourceFragment;
import com.qualadex.android.fragment.CustomQuizBuilderStepOneFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionsListFragment;
import com.qualadex.android.fragment.GroupingListFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.ProfileAccountFragment;
import com.qualadex.android.fragment.ProfileAdditionalSettingsFragment;
import com.qualadex.android.fragment.ProfileAssistantFragment;
import com.qualadex.android.fragment.ProfileEditFragment;
import com.qualadex.android.fragment.ProfileFragment;
import com.qualadex.android.fragment.ProfileHelpAndSupportFragment;
import com.qualadex.android.fragment.ProfileNameEditFragment;
import com.qualadex.android.fragment.ProfileNotificationsFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.QuizReviewFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ScenarioReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.SocialProofDetailsFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.fragment.TodoListFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.fragment.WidgetStartExpandedFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPOConfig;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.viewmodel.WidgetCarouselViewModel;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The FragmentFactory class is responsible for replacing the current fragment with a new one based on the specified
 * NavigationItemAsset object.
 */
public class FragmentFactory {

    /**
     * Bundle key under which buildIntentBundle stores the navigation item itself.
     */
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Bundle key for the optional asset list that paging activities receive; buildIntentBundle
     * writes it even when the list is null.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Prefix for the varargs extras: each extra is stored under this prefix followed by its index,
     * so a single ProgressMeterData passed to setFragment lands under "key_extras0".
     */
    public static final String KEY_EXTRAS = "key_extras";

    /**
     * Intent extra key under which startActivity and startUserAccountActivityForResults place the
     * whole bundle from buildIntentBundle as one nested Bundle.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";

    /**
     * Extra-bundle key read by the "category" case of setFragment; only the value "flashcards"
     * makes that case open anything.
     */
    public static final String KEY_EXTRA_NAVIGATION_DESTINATION = "key_extra_navigation_destination";
    public static final String KEY_EXTRA_ITEM_UNLOCKED = "key_extra_item_unlocked";
    /**
     * Extra-bundle key for the asset a destination is about: a catalog page or purchase order for
     * the upgrade screens, a topic, a category, or a question of the day, depending on the
     * destination.
     */
    public static final String KEY_EXTRA_BUNDLE_ASSET = "key_extra_bundle_asset";

    /**
     * Returns a Bundle object containing the NavigationItemAsset object and optionally an ArrayList of assets.
     *
     * @param navigationItemAsset The NavigationItemAsset object representing the navigation path.
     * @param assets An optional ArrayList of assets.
     * @return A Bundle object with the NavigationItemAsset object and ArrayList of assets if it was not null.
     */
    public static Bundle buildIntentBundle(@NonNull NavigationItemAsset navigationItemAsset, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable ... extras) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // Bundle.putParcelableArrayList accepts null, so the key is still written with a null
        // value when no assets are given.
        bundle.putParcelableArrayList(KEY_ASSETS, assets);
        // With no extras passed, the varargs array is empty rather than null, so the loop just
        // does not run; null only arrives if a caller passes an explicit null array.
        if (extras != null) {
            for (int i = 0, length = extras.length; i < length; i++) {
                Parcelable extra = extras[i];
                // Position is kept in the key, so a receiver reads extras back by index; a null
                // element is stored as a null value under its key.
                bundle.putParcelable(KEY_EXTRAS + i, extra);
            }
        }
        return bundle;
    }

    /**
     * Picks one of three upgrade paths from how many catalog pages unlock the asset and whether
     * the base plan unlocks it too. Worked cases: two pages give the selection dialog; one page
     * plus the base plan also gives the dialog so the user can choose between them; one page
     * without the base plan opens that page directly; zero pages open the base upgrade path with a
     * null page, whatever isBasePlan is.
     */
    private static void checkCatalogOptionsAndStartSpecificUpgradeNavigation(@NonNull final Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean isBasePlan) {
        Debug.v();
        if (catalogPageAssets.size() > 1 || (isBasePlan && catalogPageAssets.size() > 0)) {
            // Catalogs are available and the user has an option to choose, display a dialog.
            Debug.v("Multiple catalog options OR base plan + catalogs");
            displayUserSelectionUpgradeScreen(activity, navigationItemAsset, userAsset, catalogPageAssets, isBasePlan);
        } else if (catalogPageAssets.size() == 1) {
            // Catalogs are available and the user does not have they option to choose, start the upgrade navigation with the catalogPage.
            Debug.v("Only one catalog option, opening catalog upgrade screen");
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, catalogPageAssets.get(0));
        } else {
            // A catalog is not available, start the base upgrade navigation.
            Debug.v("No catalogs");
            // A null catalog page makes setupNavigationUpgradeFragment fall back to the tiered,
            // preferred or base upgrade destination.
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, null);
        }
    }

    /**
     * Commits the specified Fragment to the specified FragmentManager, replacing the fragment in the container view.
     *
     * @param fragmentManager The FragmentManager for committing the fragment transaction.
     * @param fragment The Fragment to replace the current fragment.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        Debug.v(fragment);
        if (fragment != null) {
            // Replace whatever is in the fragment container view with this fragment, and add the transaction to the back stack.
            // Note: The Fragment name is used as the unique tag identifier and to determine if a new Fragment is being replaced.
            String name = fragment.getClass().getSimpleName();
            // The tag and the back stack entry name are both the fragment's simple class name, so
            // a lookup by that name finds the latest instance of that class.
            // commitAllowingStateLoss does not throw when the activity state is already saved, but
            // such a transaction can be lost if the activity is later restored. The activity's
            // layout must contain R.id.container.
            fragmentManager.beginTransaction().replace(R.id.container, fragment, name).addToBackStack(name).commitAllowingStateLoss();
        } else {
            // Reached when getFragment maps no fragment, for example for an unlisted destination
            // or for the subscription options case, which shows a dialog instead of returning a
            // fragment.
            Debug.v("No fragment specified");
        }
    }

    /**
     * Shows a cancelable dialog that lists the catalog pages, with the base plan flag passed
     * through, and continues the upgrade only from the selection callback; cancelling the dialog
     * starts nothing further here. The activity must be a FragmentActivity because of the cast in
     * show.
     */
    private static void displayUserSelectionUpgradeScreen(@NonNull final Activity activity, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final UserAsset userAsset, @NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean basePlan) {
        Debug.v();

        UpgradePlanSectionDialogFragment fragment = UpgradePlanSectionDialogFragment.newInstance(catalogPageAssets, basePlan);
        fragment.setCancelable(true);
        fragment.setOnItemSelectedNotification(asset -> {
            Debug.v("itemSelected: %s", asset);
            // The selected page is passed on as given; startSpecificUpgradeNavigation treats a
            // null page as the base upgrade path.
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, asset);
        });
        fragment.show((FragmentActivity)activity);
    }

    /**
     * Collects flashcards from every category that passes the type filter and is accessible,
     * meaning free or bought as premium. A type id of 0 on the original disables the filter;
     * otherwise only categories of the same type pass. Example: a quickstart original with type 7
     * keeps only type 7 categories, while a flashcard_category original has type 0, so every
     * loaded category is considered.
     */
    private static ArrayList<FlashcardAsset> getFlashcardsForCategories(@NonNull Context context, @NonNull CategoryAsset originalAsset, @NonNull ArrayList<CategoryAsset> categoryAssets, boolean unansweredOnly) {
        Debug.v();

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        for (CategoryAsset categoryAsset : categoryAssets) {
            if (originalAsset.getCategoryTypeId() == 0 || originalAsset.getCategoryTypeId() == categoryAsset.getCategoryTypeId()) {
                if (categoryAsset.isPurchaseOrderFree(context) || categoryAsset.isPurchaseOrderPremiumPurchased()) {
                    // Get only unanswered flashcards.
                    if (unansweredOnly) {
                        // First pass of the caller: only flashcards whose status is the unanswered
                        // status id are added.
                        flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(context, null, categoryAsset.getId(), FlashcardStatus.getInstance(context).unanswered, true));
                    }
                    // Get all flashcards for the category.
                    else {
                        // Second pass of the caller: every flashcard of the category is added,
                        // whatever its status.
                        flashcards.addAll(AssetHelper.loadFlashcards(context, categoryAsset.getId(), false));
                    }
                }
            }
        }
        // The list is created here, so the result is never null; an empty list means no accessible
        // category produced any flashcards.
        return flashcards;
    }

    /**
     * Returns a Fragment object based on the specified NavigationItemAsset object.
     *
     * @param context The Activity to show the UI dialog from.
     * @param navigationItemAsset The NavigationItemAsset object used to determine which fragment to replace.
     */
    @Nullable
    public static Fragment getFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("NavigationItem: %s", navigationItemAsset);

        // Stays null for any destination not listed below; commitFragment then logs and commits
        // nothing.
        Fragment fragment = null;
        switch (navigationItemAsset.getNavigationDestination()) {
            case "home":
            case "dashboard":
            case "home_reference":
                fragment = DashboardWidgetFragment.newInstance(navigationItemAsset); // A navigation item that uses a Home Dashboard spec.
                break;
            case "attachment_categories":
            case "quiz_categories":
            case "quizzes":
            case "learning_module_categories":
                fragment = CategoriesFragment.newInstance(navigationItemAsset); // A navigation item that uses a Category Grid spec.
                break;
            case "interactive_case_studies":
            case "grouping_categories":
                fragment = GroupingListFragment.newInstance(navigationItemAsset); // A navigation item that uses a Grouping List spec.
                break;
            case "library":
                fragment = LibraryFragment.newInstance(navigationItemAsset);
                break;
            case "flashcard_categories":
            case "term_categories":
            case "scenario_categories":
                fragment = CategoriesHeaderFragment.newInstance(navigationItemAsset); // Show a Categories Header fragment for the specified category type.
                break;
            case "catalog":
                fragment = CatalogFragment.newInstance(navigationItemAsset);
                break;
            case "catalog_page":
                fragment = CatalogPageFragment.newInstance(navigationItemAsset);
                break;
            case "internal_player":
                fragment = PlayerFragment.newInstance(navigationItemAsset);
                break;
            case "internal_upgrade_fragment_subs_options":
                // Shows a bottom sheet dialog straight away instead of returning a fragment, so
                // the result stays null and no transaction is committed; the context must be a
                // FragmentActivity for the cast.
                SubscriptionOptionsBottomSheetDialogFragment.newInstance(navigationItemAsset).show((FragmentActivity) context);
                break;
            case "internal_upgrade_fragment_subs_preferred":
                // Reads the purchase order that setupNavigationUpgradeFragment put under
                // KEY_EXTRA_BUNDLE_ASSET; that value may be null when no preferred purchase order
                // was found.
                fragment = SubscriptionPreferredFragment.newInstance(navigationItemAsset, navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "internal_upgrade_fragment_inapp_catalog":
                // Reads the catalog page that setupNavigationUpgradeFragment stored for the in-app
                // catalog destination.
                fragment = CatalogPricingFragment.newInstance(navigationItemAsset, navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET));
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_asset_description_list":
                fragment = AssetDescriptionListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_library_list":
                fragment = LibraryListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_content_source":
                fragment = ContentSourceFragment.newInstance(navigationItemAsset);
                break;
            case "internal_start_widget_expanded":
                fragment = WidgetStartExpandedFragment.newInstance(navigationItemAsset);
                break;
            case "internal_social_proof_details":
                fragment = SocialProofDetailsFragment.newInstance(navigationItemAsset);
                break;
            case "user_account":
                // Determine which user action to display.
                if (navigationItemAsset.getExtraBundle().getInt("key_user_action") == 0) {
                    navigationItemAsset.getExtraBundle().putInt("key_user_action", 106);
                }
                // Any action value not listed here leaves the fragment null, so nothing is
                // committed.
                switch (navigationItemAsset.getExtraBundle().getInt("key_user_action")) {
                    case 105:
                        fragment = WelcomeFragment.newInstance(navigationItemAsset);
                        break;
                    case 100:
                        fragment = SignInFragment.newInstance(navigationItemAsset);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(navigationItemAsset);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(navigationItemAsset);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(navigationItemAsset);
                        break;
                    case 106:
                        fragment = ProfileFragment.newInstance(navigationItemAsset);
                        break;
                }
                break;
            case "internal_profile_edit":
                fragment = ProfileEditFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_name_edit":
                fragment = ProfileNameEditFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_additional_settings":
                fragment = ProfileAdditionalSettingsFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_assistant":
                fragment = ProfileAssistantFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_notifications":
                fragment = ProfileNotificationsFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_account":
                fragment = ProfileAccountFragment.newInstance(navigationItemAsset);
                break;
            case "internal_profile_help_and_support":
                fragment = ProfileHelpAndSupportFragment.newInstance(navigationItemAsset);
                break;
            case "progress_grouping":
            case "progress":
                // The second argument is passed as null for both progress destinations.
                fragment = ProgressFragment.newInstance(navigationItemAsset, null);
                break;
            case "todo_list":
                fragment = TodoListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_checklist":
                fragment = ChecklistFragment.newInstance(navigationItemAsset);
                break;
            case "internal_scenario_review":
                fragment = ScenarioReviewFragment.newInstance(navigationItemAsset);
                break;
            case "internal_quiz_review":
            case "internal_quiz_grouping_review":
            case "internal_custom_quiz_review":
                fragment = QuizReviewFragment.newInstance(navigationItemAsset);
                break;
            case "custom_quiz":
            case "custom_quiz_grouping":
                fragment = CustomQuizListFragment.newInstance(navigationItemAsset);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderStepOneFragment.newInstance(navigationItemAsset);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItemAsset);
                break;
            case "topic":
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(navigationItemAsset);
                break;
            case "discussions":
                fragment = DiscussionsListFragment.newInstance(navigationItemAsset);
                break;
            case "navigation_group":
                // The item's resource id is passed as a separate second argument to
                // NavigationFragment.
                fragment = NavigationFragment.newInstance(navigationItemAsset, navigationItemAsset.getResourceId());
                break;
        }

        Debug.v(fragment);

        TodoListHelper.updateTodoListItemStatesForTodoItemType(context, "view_navigation_item",
                navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());

        return fragment;
    }

    @NonNull
    public static String getNavigationBaseUpgradeFragmentDestination(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        // Compare the user's classification id with the tiered subscription classification id to decide which
        // upgrade fragment should be displayed.
        String destination;
        int classificationId = AssetHelper.loadProductVar(context, context.getString(R.string.tiered_subscription_classification_id), 0);
        Debug.v("classificationId: %d", classificationId);
        if ((classificationId > 0) && (userAsset.getClassificationId() == classificationId)) {
            Debug.v("Tiered subscription upgrade screen");
            destination = "internal_upgrade_fragment_subs_tiered";
        } else {
            Debug.v("Subscription upgrade screen");
            destination = "internal_upgrade_fragment_subs_options";
        }
        Debug.v("navigationDestination: %s", destination);
        return destination;
    }

    /**
     * Returns the Class of the Activity that the specified NavigationItemAsset object represents.
     *
     * @param activity The Activity instance.
     * @param navigationItemAsset The NavigationItemAsset object used to determine which Activity class to return.
     */
    public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @Nullable ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItemAsset);

        // A null result tells setFragment to do nothing more; the messages, email and upgrade
        // cases do their own work here and return null.
        Class<?> activityClass = null;

        // A non-null assets list requires a ViewPagerActivity.
        if (assets != null) {
            if ("internal_exhibit".equals(navigationItemAsset.getNavigationDestination())) {
                activityClass = ExhibitTabActivity.class;
            } else {
                activityClass = ViewPagerActivity.class;
            }
        } else if (navigationItemAsset.getNavigationDestination() != null) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "messages":
                    // Opens the message center directly and tracks the event; no activity class is
                    // returned.
                    MessageCenter.shared().showMessageCenter();
                    Analytics.trackEvent(activity, activity.getString(R.string.event_opened_message_center));
                    break;
                case "learning_module":
                    activityClass = LearningModuleActivity.class;
                    break;
                case "home":
                case "dashboard":
                case "home_reference":
                    activityClass = HomeWidgetActivity.class;
                    break;
                case "questionnaire":
                    activityClass = QuestionnaireOnboardingActivity.class;
                    break;
                case "quiz":
                case "scenario":
                    activityClass = ViewPagerActivity.class;
                    break;
                case "email":
                    // Starts the support email intent directly; no activity class is returned.
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    break;
                case "user_account":
                case "internal_profile_edit":
                case "internal_profile_notifications":
                case "internal_profile_account":
                case "internal_profile_assistant":
                case "internal_profile_name_edit":
                case "internal_profile_additional_settings":
                case "internal_profile_help_and_support":
                    // Every profile destination shares UserAccountActivity, so when that activity
                    // is already current and no request code applies, setFragment commits the
                    // matching profile fragment in place.
                    activityClass = UserAccountActivity.class;
                    break;
                case "internal_upgrade_fragment_subs_options":
                case "internal_upgrade_fragment_subs_preferred":
                case "internal_upgrade_fragment_inapp_catalog":
                    // These three upgrade destinations share UpgradeActivity; getFragment picks
                    // the dialog or fragment for each.
                    activityClass = UpgradeActivity.class;
                    break;
                case "internal_upgrade_fragment_subs_tiered":
                    activityClass = TieredSubscriptionActivity.class;
                    break;
                case "internal_upgrade_fragment_inapp_tiers":
                    activityClass = TiersUpgradeActivity.class;
                    break;
                case "upgrade":
                case "upgrade_subscription":
                case "purchase_order":
                    // The upgrade navigation is started here, no activity class is returned.
                    UserAsset userAsset = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (userAsset != null) {
                        // Without a catalog asset in the purchase data, catalog pages are not
                        // looked up and the base upgrade path starts with a null page.
                        if (PurchaseOrderHelper.getInstance(activity).getPurchaseData().catalogAsset != null) {
                            // Look up the catalog pages that unlock the specified asset.
                            BaseAsset baseAsset = (BaseAsset) navigationItemAsset.getExtraBundle().get(KEY_EXTRA_BUNDLE_ASSET);
                            Debug.v("baseAsset: %s", baseAsset);
                            if ("purchase_order".equals(navigationItemAsset.getNavigationDestination())) {
                                // For a purchase_order deeplink the bundle asset is replaced by
                                // the purchase order with the item's resource id; if that load
                                // yields null, the final else branch runs.
                                baseAsset = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItemAsset.getResourceId());
                            }
                            // A catalog page is used directly and a purchase order is mapped to
                            // one catalog page; the remaining asset types look up a list of pages
                            // plus a base plan flag and let
                            // checkCatalogOptionsAndStartSpecificUpgradeNavigation choose.
                            if (baseAsset instanceof CatalogPageAsset) {
                                Debug.v("CatalogPageAsset");
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, (CatalogPageAsset) baseAsset);
                            } else if (baseAsset instanceof PurchaseOrderAsset) {
                                Debug.v("PurchaseOrderAsset");
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(activity, (PurchaseOrderAsset) baseAsset, userAsset.getId()));
                            } else if (baseAsset instanceof CategoryAsset) {
                                Debug.v("CategoryAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPagesForAssetTypeCategory(activity, baseAsset.getId(), userAsset.getId()),
                                        CatalogHelper.isBasePlanAssetTypeCategory(activity, baseAsset.getId(),
                                                PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification()));
                            } else if (baseAsset instanceof LearningModuleAsset) {
                                Debug.v("LearningModuleAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPagesForAssetTypeLearningModule(activity, baseAsset.getId(), userAsset.getId()),
                                        CatalogHelper.isBasePlanAssetTypeLearningModule(activity, baseAsset.getId(),
                                                PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification()));
                            } else if (baseAsset instanceof NavigationItemAsset) {
                                Debug.v("NavigationItemAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPagesForAssetTypeNavigationItem(activity, baseAsset.getId(), userAsset.getId()),
                                        CatalogHelper.isBasePlanAssetTypeNavigationItem(activity, baseAsset.getId(),
                                                PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification()));
                            } else if (baseAsset instanceof AttachmentAsset) {
                                Debug.v("AttachmentAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPagesForAssetTypeAttachment(activity, baseAsset.getId(), userAsset.getId()),
                                        CatalogHelper.isBasePlanAssetTypeAttachment(activity, baseAsset.getId(),
                                                PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification()));
                            } else if (baseAsset instanceof TopicAsset) {
                                Debug.v("TopicAsset");
                                // Same lookup as the branches above, split into locals so the base
                                // plan flag can be logged.
                                ArrayList<CatalogPageAsset> topicCatalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeTopic(activity, baseAsset.getId(), userAsset.getId());
                                boolean basePlan = CatalogHelper.isBasePlanAssetTypeTopic(activity, baseAsset.getId(),
                                        PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification());
                                Debug.v("basePlan: %b", basePlan);
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, topicCatalogPageAssets, basePlan);
                            } else if (baseAsset instanceof FlashcardAsset) {
                                Debug.v("FlashcardAsset");
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset,
                                        CatalogHelper.getCatalogPagesForAssetTypeFlashcard(activity, baseAsset.getId(), userAsset.getId()),
                                        CatalogHelper.isBasePlanAssetTypeFlashcard(activity, baseAsset.getId(),
                                                PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchaseOrderTypeName, userAsset.getClassification()));
                            } else {
                                Debug.v("Other");
                                // Any other asset type, or no asset, takes the base upgrade path
                                // with a null catalog page.
                                startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, null);
                            }
                        } else {
                            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, null);
                        }
                    }
                    break;
                case "internal_asset_description":
                    activityClass = AssetDescriptionActivity.class;
                    break;
                case "internal_start_widget_expanded":
                    activityClass = FullscreenActivity.class;
                    break;
                case "search":
                case "topics":
                case "topic_categories":
                case "bookmarks":
                    activityClass = SearchActivity.class;
                    break;
                case "topic":
                    // The topic asset is needed to determine if the onclick will be a textbook asset or interactive case study.
                    // A case study topic opens the InteractiveCaseStudyActivity, all other topics open the ViewActivity.
                    TopicAsset topicAsset = navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);
                    // The topic comes from the extra bundle; when it is missing, or its type is
                    // anything other than exactly "Case Study", ViewActivity is used.
                    if ((topicAsset != null) && "Case Study".equals(topicAsset.getTopicType())) {
                        activityClass = InteractiveCaseStudyActivity.class;
                    }
                    else {
                        activityClass = ViewActivity.class;
                    }
                    break;
                case "interactive_case_study":
                    activityClass = InteractiveCaseStudyActivity.class;
                    break;
                default:
                    // Any other non-null destination opens ViewActivity. Example: "attachments" is
                    // not listed here, so from a ViewActivity setFragment commits the
                    // AttachmentsListFragment that getFragment returns, and from any other
                    // activity it starts ViewActivity.
                    activityClass = ViewActivity.class;
                    break;
            }
        }
        return activityClass;
    }

    /**
     * A nonzero code makes startActivity use startActivityForResult, and setFragment also uses it
     * to decide whether to start a new activity. The codes are listed here without meaning
     * attached; all seven upgrade destinations share one code, so the caller's result handling
     * treats them alike. A null item or destination gives 0.
     */
    private static int getRequestCode(@Nullable NavigationItemAsset navigationItemAsset) {
        int requestCode = 0; // 0 starts the activity without expecting a result.
        if ((navigationItemAsset != null) && (navigationItemAsset.getNavigationDestination() != null)) {
            Debug.v("navigationItemAsset: %s", navigationItemAsset.getNavigationDestination());
            switch (navigationItemAsset.getNavigationDestination()) {
                case "questionnaire":
                    requestCode = 79;
                    break;
                case "internal_catalog_questionnaire":
                    requestCode = 81;
                    break;
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
                case "upgrade":
                case "upgrade_subscription":
                case "internal_upgrade_fragment_inapp_catalog":
                case "internal_upgrade_fragment_inapp_tiers":
                case "internal_upgrade_fragment_subs_options":
                case "internal_upgrade_fragment_subs_preferred":
                case "internal_upgrade_fragment_subs_tiered":
                    requestCode = 83;
                    break;
            }
        }
        return requestCode;
    }

    /**
     * Returns true as soon as one category passes the same type filter as
     * getFlashcardsForCategories, without checking purchase state, so a matching but locked
     * category counts. An empty list returns false.
     */
    private static boolean hasAvailableCategories(@NonNull Context context, @NonNull CategoryAsset originalAsset, @NonNull ArrayList<CategoryAsset> categoryAssets) {
        Debug.v();

        for (CategoryAsset categoryAsset : categoryAssets) {
            if (originalAsset.getCategoryTypeId() == 0 || originalAsset.getCategoryTypeId() == categoryAsset.getCategoryTypeId()) {
                // Category has category type for purchase.
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the current fragment with a new one based on the specified NavigationItemAsset object.
     * This is the master call to replace a fragment from a different activity.
     */
    public static void setFragment(@NonNull final Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // The destination must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (navigationItemAsset.getNavigationDestination()) {
            // Both custom quiz destinations fall through to the quiz start shared with "scenario"
            // and "quiz".
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                // Custom quiz item or quiz from list.
            case "scenario":
            case "quiz":
                QuizUtils.checkForQuizStart(activity, navigationItemAsset);
                break;
            case "internal_rete_limit_questions":
                // For this destination the resource id is a category type id, and it is carried
                // over to a new "flashcard_categories" item.
                int categoryTypeId = navigationItemAsset.getResourceId();
                Debug.v("categoryTypeId: %d", categoryTypeId);
                ArrayList<FlashcardAsset> testQuestionAssets = AssetHelper.loadFlashcardsRateLimit(activity, categoryTypeId);

                NavigationItemAsset flashcardCategoriesNavigationItemAsset = new NavigationItemAsset();
                flashcardCategoriesNavigationItemAsset.setNavigationDestination("flashcard_categories");
                flashcardCategoriesNavigationItemAsset.setResourceId(categoryTypeId);
                Utils.copyDashboardNameBundleExtra(navigationItemAsset, flashcardCategoriesNavigationItemAsset);

                if (testQuestionAssets.size() == 0) {
                    // With no questions, the new item recurses into this method, reaches the
                    // default case and is routed without assets, so getFragment can show the
                    // categories header for the type.
                    setFragment(activity, flashcardCategoriesNavigationItemAsset);
                } else {
                    // The arguments follow the order named in the flashcard_category case below:
                    // total, correct, incorrect, skipped, themed flag and answer status id.
                    ProgressMeterData progressMeterData = new ProgressMeterData(activity, testQuestionAssets.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered);
                    Collections.shuffle(testQuestionAssets);
                    // The non-null list routes to ViewPagerActivity, and the progress data travels
                    // as extra index 0.
                    setFragment(activity, flashcardCategoriesNavigationItemAsset, testQuestionAssets, progressMeterData);
                }
                break;
            case "internal_discussion_flashcard":
            case "flashcard":
            case "term":
                // A stub flashcard holding only the id and the category id is enough to page one
                // card; the category id is 0 when "extra_flashcard_category_id" is missing.
                FlashcardAsset flashcardAsset = new FlashcardAsset();
                flashcardAsset.setId(navigationItemAsset.getResourceId());
                flashcardAsset.setCategoryId(navigationItemAsset.getExtraBundle().getInt("extra_flashcard_category_id"));
                ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
                flashcardAssets.add(flashcardAsset);

                setFragment(activity, navigationItemAsset, flashcardAssets);
                break;
            case "flashcard_quickstart":
            case "flashcard_category":
                int resourceId = navigationItemAsset.getResourceId();
                // A missing resource id means no category or type, so the method returns without
                // showing anything.
                if (resourceId == 0) {
                    return;
                }

                CategoryAsset originalCategoryAsset = new CategoryAsset();
                // The two destinations read the resource id differently: quickstart treats it as a
                // category type id and uses id 0, flashcard_category treats it as a category id
                // and sets type 0, which turns the type filter off.
                switch (navigationItemAsset.getNavigationDestination()) {
                    case "flashcard_quickstart":
                        originalCategoryAsset.setId(0); // set category_id as 0 to get flashcards for categoryTypeId
                        originalCategoryAsset.setCategoryTypeId(resourceId);
                        break;
                    case "flashcard_category":
                        originalCategoryAsset.setId(resourceId);
                        originalCategoryAsset.setCategoryTypeId(0);
                        break;
                }
                Debug.v("categoryId: %d, categoryTypeId: %d", originalCategoryAsset.getId(), originalCategoryAsset.getCategoryTypeId());

                // Find out if this category has sub-categories, cache a copy of all the categories that are part of this request.
                ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(activity, originalCategoryAsset.getId());
                // An original with id 0 is only a type filter, so it is not itself added as a
                // category. The category itself is loaded, so that its purchase state is known.
                if (originalCategoryAsset.getId() != 0) {
                    // If the category cannot be loaded, the stub with only its id is added
                    // instead, and the purchase checks in getFlashcardsForCategories then run on
                    // that stub.
                    CategoryAsset loadedCategoryAsset = AssetHelper.loadCategory(activity, originalCategoryAsset.getId(), false, false);
                    categoryAssets.add(loadedCategoryAsset != null ? loadedCategoryAsset : originalCategoryAsset);
                }
                // First pass collects only unanswered flashcards from the accessible categories.
                ArrayList<FlashcardAsset> questionAssets = getFlashcardsForCategories(activity, originalCategoryAsset, categoryAssets, true);
                // With no unanswered flashcards, all flashcards of the accessible categories are loaded;
                // only when none are accessible do matching categories lead to the upgrade screen.
                if (questionAssets.size() == 0) {
                    // Load all flashcards of the categories.
                    questionAssets = getFlashcardsForCategories(activity, originalCategoryAsset, categoryAssets, false);
                    // The upgrade screen needs both passes to be empty and at least one category
                    // to pass the type filter. Example: quickstart type 3 where every type 3
                    // category is locked shows the upgrade screen; a type with no categories at
                    // all goes on with an empty list, which still routes to ViewPagerActivity
                    // because the list is not null.
                    if (questionAssets.size() == 0 && hasAvailableCategories(activity, originalCategoryAsset, categoryAssets)) {
                        // No accessible flashcards are available, show the upgrade screen.
                        showUpgradeScreen(activity);
                        return;
                    }
                }

                // Check if tour is enabled for this category and add it to the intent so the view pager activity can display the right popups.
                if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItemAsset.getResourceId())) {
                    // The flag is written into the item's extra bundle, which buildIntentBundle
                    // carries into the started activity along with the item.
                    navigationItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);
                }

                questionAssets = Utils.randomizeFlashcards(activity, questionAssets);

                // The total is counted after randomizing, so it matches the size of the list that
                // is actually paged.
                int total = questionAssets.size();
                int correct = 0;
                int incorrect = 0;
                int skipped = 0;
                boolean isThemed = false;
                int answerStatusId = FlashcardStatus.getInstance(activity).unanswered;
                ProgressMeterData progressMeterData = new ProgressMeterData(activity, total, correct, incorrect, skipped, isThemed, answerStatusId);

                setFragment(activity, navigationItemAsset, questionAssets, progressMeterData);
                break;
            case "attachment":
                // The attachment is loaded by resource id; if none is found, nothing opens.
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity, navigationItemAsset.getResourceId());
                if (attachmentAsset != null) {
                    MediaHelper.startMediaAttachments(activity, attachmentAsset, null);
                }
                break;
            case "deck":
                DeckAsset deckAsset = AssetHelper.loadDeckAsset(activity, navigationItemAsset.getResourceId(), false);
                if (deckAsset != null) {
                    // ImmutableList.of rejects null elements, so the null check must come first;
                    // the immutable list is copied into an ArrayList because
                    // startAssetDescriptionActivity takes one and pages from index 0.
                    startAssetDescriptionActivity(activity, new ArrayList<>(ImmutableList.of(deckAsset)), 0);
                }
                break;
            case "card":
                Utils.openCardAsset(activity, AssetHelper.loadCardAsset(activity, navigationItemAsset.getResourceId()));
                break;
            case "qotd":
                // The stored question of the day provides only its date, which is used to load the
                // matching flashcard.
                com.qualadex.android.model.QuestionOfTheDayAsset questionOfTheDayAsset = navigationItemAsset.getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET);
                if (questionOfTheDayAsset != null) {
                    FlashcardAsset qotdAsset = AssetHelper.loadQuestionOfTheDay(activity, questionOfTheDayAsset.getDate());
                    if (qotdAsset != null) {
                        // The anonymous ArrayList subclass with an instance initializer builds a
                        // one-element list and is still an ArrayList for the parameter type;
                        // qotdAsset is effectively final, so the initializer can capture it.
                        setFragment(activity, navigationItemAsset, new ArrayList<FlashcardAsset>() {
                            {
                                this.add(qotdAsset);
                            }
                        });
                    }
                }
                break;
            case "category":
                // Open the flashcards of the category and its subcategories when requested.
                final String realNavigationDestination = navigationItemAsset.getExtraBundle().getString(FragmentFactory.KEY_EXTRA_NAVIGATION_DESTINATION);
                CategoryAsset categoryAsset = AssetHelper.loadCategory(activity, navigationItemAsset.getResourceId(), false, false);
                Debug.v("navigationDestination: %s, categoryAsset: %s", realNavigationDestination, categoryAsset);
                if (categoryAsset != null) {
                    if ("flashcards".equals(realNavigationDestination)) {
                        ArrayList<FlashcardAsset> assets = AssetHelper.loadFlashcardsForCategoryRecursive(activity.getContentResolver(), categoryAsset.getId());
                        Debug.v("flashcards size: %s", assets.size());
                        if (!assets.isEmpty()) {
                            // A fresh item is built, so the original item's extra bundle is not
                            // carried over; its resource id is the category's type id, not the
                            // category id.
                            NavigationItemAsset newNavigationItem = new NavigationItemAsset();
                            newNavigationItem.setNavigationDestination("flashcards");
                            newNavigationItem.setResourceId(categoryAsset.getCategoryTypeId());
                            Collections.shuffle(assets);
                            ProgressMeterData categoryProgressMeterData = new ProgressMeterData(activity, assets.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered);

                            setFragment(activity, newNavigationItem, assets, categoryProgressMeterData);
                        }
                    }
                }
                break;
            case "flashcards":
            case "terminology":
                // A carousel card (practice questions or terms): the questions of the purchased categories it holds.
                ArrayList<Integer> carouselCategoryIds = navigationItemAsset.getExtraBundle().getIntegerArrayList(WidgetCarouselViewModel.EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS);
                ArrayList<FlashcardAsset> carouselAssets = new ArrayList<>();
                if (carouselCategoryIds != null) {
                    for (int carouselCategoryId : carouselCategoryIds) {
                        carouselAssets.addAll(AssetHelper.loadFlashcards(activity, carouselCategoryId, false));
                    }
                }
                // Unlike flashcard_category, an empty result here shows no upgrade screen and
                // simply does nothing.
                if (!carouselAssets.isEmpty()) {
                    Collections.shuffle(carouselAssets);
                    setFragment(activity, navigationItemAsset, carouselAssets, new ProgressMeterData(activity, carouselAssets.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered));
                }
                break;
            case "topics":
            case "topic_categories":
            case "bookmarks":
                // Starts SearchActivity even when it is already the current activity; these
                // destinations have no request code, so no result is expected.
                FragmentFactory.startSearchActivity(activity, navigationItemAsset);
                break;
            default:
                // Every other destination is routed with no assets, so getNewActivityClass chooses
                // the activity from the destination alone.
                setFragment(activity, navigationItemAsset, null);
                break;
        }
    }

    /**
     * Sets the upgrade navigation destination based on the catalog page, the purchase order type and the user's
     * upgrade status.
     */
    @VisibleForTesting
    public static void setupNavigationUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // Precedence of the result: a given catalog page first, then tiered pricing, then the
        // preferred onboarding purchase order, then the preferred purchase order by upgrade
        // status, and finally the base destination. The item is changed in place: its destination,
        // the KEY_EXTRA_BUNDLE_ASSET value and, in one branch, its resource id.
        if (catalogPageAsset != null) {
            // Use the catalogPage list only if it is specified.
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_catalog");
            // The catalog page is read back by CatalogPricingFragment in getFragment.
            navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        } else {
            // The app's purchase order type name must match "Tiered Pricing" exactly; this branch
            // stores no asset in the bundle.
            if ("Tiered Pricing".equals(App.getInstance(context).getPurchaseOrderTypeName())) {
                // User has the option to choose a tier plan.
                navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_tiers");
            } else {
                // Get the preferred purchase order configured for onboarding.
                PurchaseOrderAsset purchaseOrderAsset = null;
                // getBoolean is false when the key is missing, so the onboarding lookup only runs
                // when a caller set the flag.
                boolean isPreferredPOOnboarding = navigationItemAsset.getExtraBundle().getBoolean("key_extra_preferred_po_onboarding");
                if (isPreferredPOOnboarding) {
                    // The product var is parsed as JSON into PreferredPOConfig, with an anonymous
                    // Guava TypeToken subclass supplying the target Type to Gson.
                    PreferredPOConfig preferredPOConfig = new Gson()
                            .fromJson(AssetHelper.loadProductVar(context,
                                    context.getString(R.string.onboarding_upgrade_screen), ""), new TypeToken<PreferredPOConfig>() {
                            }.getType());
                    // A null config or a purchase_order_id of 0 skips the load and leaves
                    // purchaseOrderAsset null.
                    if (preferredPOConfig != null && preferredPOConfig.purchase_order_id != 0) {
                        purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), preferredPOConfig.purchase_order_id);
                    }
                }
                Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);

                if (purchaseOrderAsset != null) {
                    // Preferred upgrade screen
                    navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
                    navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, purchaseOrderAsset);
                    // The resource id is set to the purchase order's id so it matches the asset
                    // stored in the bundle.
                    navigationItemAsset.setResourceId(purchaseOrderAsset.getId());
                } else {
                    // Show the preferred upgrade screen when an upgrade and a preferred purchase order are available,
                    // otherwise the base upgrade screen.
                    UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
                    Debug.v("upgradeStatus: %s", upgradeStatus.status);

                    PurchaseOrderAsset preferredPurchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context, userAsset);
                    Debug.v("preferred po: %s", preferredPurchaseOrderAsset);

                    // The base destination is used when no upgrade is available or no preferred
                    // purchase order exists; otherwise the preferred screen is shown.
                    if (UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) || preferredPurchaseOrderAsset == null) {
                        String destination = getNavigationBaseUpgradeFragmentDestination(context, userAsset);
                        navigationItemAsset.setNavigationDestination(destination);
                    } else {
                        navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
                    }
                    // The preferred purchase order is stored in both branches, as null when none
                    // was found, replacing any asset the item carried before.
                    navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, preferredPurchaseOrderAsset);
                }
            }
        }

        Debug.v("navigationItemAsset: %s", navigationItemAsset);
    }

    /**
     * Shows the upgrade screen.
     */
    public static void showUpgradeScreen(@NonNull final Context context) {
        // Delegates with no source type or source id, so both are stored as null extras.
        showUpgradeScreen(context, null, null);
    }

    private static void startActivity(@NonNull final Activity fromActivity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull Class<?> targetActivity, ActivityOptions options) {
        Debug.v();
        // The bundle carries the item but no assets, and the request code is derived from the
        // item's destination.
        startActivity(fromActivity, buildIntentBundle(navigationItemAsset, null), navigationItemAsset, targetActivity, options);
    }

    public static void startAssetDescriptionActivity(@NonNull final Context context, @NonNull ArrayList<AssetDescription> assetDescriptions, int fromIndex) {
        Debug.v();

        // Shows at most 25 descriptions starting at fromIndex. Example: 60 items with fromIndex 50
        // give items 50 to 59; with fromIndex 70, toIndex is 60 and subList throws
        // IndexOutOfBoundsException, so fromIndex must lie between 0 and the list size.
        int toIndex = Math.min(fromIndex + 25, assetDescriptions.size());
        // subList returns a view, and putParcelableArrayList needs an ArrayList, so the slice is
        // copied.
        ArrayList<AssetDescription> subAssetDescriptions = new ArrayList<>(assetDescriptions.subList(fromIndex, toIndex));

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_asset_description");
        // The index is relative to the slice, so the first shown item is always element fromIndex
        // of the full list.
        navigationItemAsset.getExtraBundle().putInt("key_index", 0);
        navigationItemAsset.getExtraBundle().putParcelableArrayList("key_asset_descriptions", subAssetDescriptions);

        // The context must be an Activity for the cast; "internal_asset_description" has no
        // request code, so a plain startActivity is used.
        FragmentFactory.startActivity((Activity) context, navigationItemAsset, AssetDescriptionActivity.class, null);
    }

    public static void startCatalogQuestionnaireForResults(@NonNull Activity activityFrom, @NonNull CatalogPageAsset catalogPageAsset, @NonNull HashMap<String, String> analyticsProperties) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(catalogPageAsset.getTitle());
        navigationItemAsset.setNavigationDestination("internal_catalog_questionnaire");
        // The catalog page's questionnaire id becomes the resource id, and the
        // "internal_catalog_questionnaire" destination makes getRequestCode return a nonzero code,
        // so the activity is started for a result.
        navigationItemAsset.setResourceId(catalogPageAsset.getQuestionnaireId());
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        navigationItemAsset.getExtraBundle().putString("key_type", "Catalog");
        // HashMap is Serializable, so the analytics properties can go into the bundle as they are.
        navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_properties", analyticsProperties);

        FragmentFactory.startActivity(activityFrom, navigationItemAsset, QuestionnaireCatalogActivity.class, null);
    }

    /**
     * Opens the specified deeplink navigation item, adding the source information for the upgrade deeplinks.
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // Add source information to launch event.
        navigationItemAsset.getExtraBundle().putInt(activity.getString(R.string.property_source_id), navigationItemAsset.getResourceId());

        switch (navigationItemAsset.getNavigationDestination()) {
            case "quiz":
            case "scenario":
                Debug.v("Quiz Category");
                // Quizzes and scenarios are fully handled by QuizUtils, so setFragment is skipped.
                QuizUtils.checkForQuizStart(activity, navigationItemAsset);
                return;

            case "flashcard_categories":
                Debug.v("Flashcard Category");
                CategoryAsset categoryAsset = navigationItemAsset.getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET);
                Debug.v("categoryAsset: %s", categoryAsset);
                // With a stored category the deeplink always returns here, even if the category
                // cannot be reloaded; only an item without a stored category breaks out to
                // setFragment.
                if (categoryAsset != null) {
                    categoryAsset = AssetHelper.loadCategory(activity, categoryAsset.getId(), false, false);
                    if (categoryAsset != null) {
                        ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcards(activity, categoryAsset.getId(), true);
                        AppWidgetResumeHelper.startFlashcardCategories(activity, navigationItemAsset, categoryAsset, flashcardAssets);
                    }
                    return;
                }
                break;

            case "purchase_order":
                // The upgrade deeplinks only add a source type here and then continue to
                // setFragment, which reaches the upgrade branch of getNewActivityClass.
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;

            case "upgrade_subscription":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;

            case "upgrade":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;

            case "topic":
                // Validate that the specified topic exists.
                TopicAsset topicAsset = AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId());
                // A topic id that cannot be loaded ends the deeplink without navigating.
                if (topicAsset == null) {
                    return;
                }
                break;
        }

        // Continue with setting up the specified fragment.
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Starts the HomeWidgetActivity for the navigation item of the specified intent, or for the landing destination
     * if the intent has none.
     */
    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent sourceIntent, @Nullable SplashResults splashResults, @Nullable ActivityOptions options) {
        Debug.v();

        // The item read from the intent decides the first screen; without one, "internal_landing"
        // is used.
        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromIntent(activity, sourceIntent);
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        if (navigationItemAsset == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_landing");
        } else if ("com.qualadex.hesi.shortcuts".equalsIgnoreCase(sourceIntent.getAction())) {
            Debug.v("Opening app shortcut");
            // Track the opened app shortcut.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(sourceIntent.getData()));

            Analytics.trackEvent(activity, activity.getString(R.string.event_opened_app_shortcut), properties);
        }

        Bundle intentBundle = buildIntentBundle(navigationItemAsset, null);
        // The splash results, possibly null, are added to the same bundle after it is built.
        intentBundle.putParcelable("args_splash_results", splashResults);

        startActivity(activity, intentBundle, null, HomeWidgetActivity.class, options);
    }

    public static void startOnboardingQuestionnaireForResults(@NonNull Activity activityFrom, @NonNull NavigationItemAsset navigationItemAsset, @Nullable ActivityOptions options) {
        Debug.v();
        // The activity is started for a result only when the item's destination yields a nonzero
        // code, such as "questionnaire".
        FragmentFactory.startActivity(activityFrom, navigationItemAsset, QuestionnaireOnboardingActivity.class, options);
    }

    public static void startSearchActivity(@NonNull Activity activity, @NonNull NavigationItemAsset sourceNavigationItemAsset) {
        Debug.v();

        // Starts SearchActivity with the caller's item; these destinations have no request code,
        // so no result comes back.
        FragmentFactory.startActivity(activity, sourceNavigationItemAsset, SearchActivity.class, null);
    }

    private static void startSpecificUpgradeNavigation(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // Both calls mutate the caller's item: the destination is rewritten first, then
        // setFragment routes it to the activity for the new destination.
        setupNavigationUpgradeFragment(activity, navigationItemAsset, userAsset, catalogPageAsset);
        setFragment(activity, navigationItemAsset);
    }

    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent sourceIntent, @Nullable ActivityOptions options, @Nullable String message, int userAction) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.getExtraBundle().putInt("key_user_action", userAction);
        navigationItemAsset.getExtraBundle().putString("key_message", message);

        Bundle intentBundle = buildIntentBundle(navigationItemAsset, null);

        // Uses a fixed request code of its own instead of getRequestCode, so this start always
        // expects a result.
        Intent newIntent = new Intent(activity, UserAccountActivity.class);
        newIntent.setData(sourceIntent.getData());
        // The source intent's extras are copied first, so the KEY_INTENT_EXTRA put afterwards
        // replaces any value of the same key from the source.
        newIntent.putExtras(sourceIntent);
        newIntent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, intentBundle);

        activity.startActivityForResult(newIntent, 71, options != null ? options.toBundle() : null);
    }

    /**
     * Shows the upgrade screen with the specified source information.
     */
    public static void showUpgradeScreen(@NonNull final Context context, @Nullable String sourceType, @Nullable String sourceId) {
        // Delegates with no asset and no extra bundle, so the resource id stays 0.
        showUpgradeScreen(context, null, sourceType, sourceId, null);
    }

    /**
     * Shows the upgrade screen for the specified asset and tracks the upgrade tap.
     */
    public static void showUpgradeScreen(@NonNull final Context context, @Nullable BaseAsset baseAsset, @Nullable String sourceType, @Nullable String sourceId, @Nullable Bundle extraBundle) {
        Debug.v("baseAsset: %s", baseAsset);

        // Only a PurchaseOrderAsset sets a resource id and an analytics property; any other asset,
        // or none, leaves the id at 0 and the properties empty.
        int purchaseOrderId = 0;

        HashMap<String, String> properties = new HashMap<>();
        if (baseAsset instanceof PurchaseOrderAsset) {
            purchaseOrderId = baseAsset.getId();
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        navigationItemAsset.setResourceId(purchaseOrderId);
        // Caller extras are copied first, so the asset and source keys written afterwards override
        // any same-named keys in extraBundle.
        if (extraBundle != null) {
            navigationItemAsset.getExtraBundle().putAll(extraBundle);
        }
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, baseAsset);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), sourceType);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_id), sourceId);

        // The context must be an Activity for the cast; the "upgrade" destination reaches the
        // default case of setFragment and then the upgrade branch of getNewActivityClass.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);

        // The tap is tracked after navigation is requested, and also when that navigation did
        // nothing, for example when no user is loaded.
        Analytics.trackEvent(context, context.getString(R.string.event_tapped_on_upgrade), properties);
    }

    /**
     * Starts the target activity with the specified intent bundle, for a result when the navigation item requires one.
     */
    private static void startActivity(@NonNull final Activity fromActivity, @NonNull Bundle bundle, @Nullable NavigationItemAsset navigationItemAsset, @NonNull Class<?> targetActivity, ActivityOptions options) {
        Debug.v();

        Intent intent = new Intent(fromActivity, targetActivity);
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);
        // HomeWidgetActivity is started with NEW_TASK together with CLEAR_TASK, which clears the
        // existing task so home becomes its root.
        if (targetActivity == HomeWidgetActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Bundle bundleOptions = options != null ? options.toBundle() : null;
        int requestCode = getRequestCode(navigationItemAsset);
        Debug.v("requestCode: %d", requestCode);
        // A nonzero code from getRequestCode means the caller expects a result; a null item gives
        // 0.
        if (requestCode != 0) {
            fromActivity.startActivityForResult(intent, requestCode, bundleOptions);
        } else {
            fromActivity.startActivity(intent, bundleOptions);
        }

        if (navigationItemAsset != null) {
            TodoListHelper.updateTodoListItemStatesForTodoItemType(fromActivity, "view_navigation_item",
                    navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        }
    }

    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // The activity must be a FragmentActivity; the fragment is built from the same item that
        // was used to choose the activity.
        commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), getFragment(activity, navigationItemAsset));
    }

    /**
     * Shows the destination of the specified NavigationItemAsset object, either by committing its fragment to the
     * current activity or by starting the activity that the destination requires.
     *
     * @param activity The activity referenced to commit the fragment transition.
     * @param navigationItemAsset The NavigationItemAsset object used to determine which activity to return.
     * @param assets List of assets for paging an activity.
     */
    public static void setFragment(@Nullable Activity activity, @Nullable NavigationItemAsset navigationItemAsset, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable ... extras) {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItemAsset);
        // A null activity or item, or the "internal_undefined" destination, ends the call without
        // any effect.
        if ((activity != null) && (navigationItemAsset != null) && !"internal_undefined".equals(navigationItemAsset.getNavigationDestination())) {
            // getNewActivityClass may already have acted itself (messages, email, upgrade) and
            // returned null, in which case nothing more happens here.
            Class<?> newActivity = getNewActivityClass(activity, navigationItemAsset, assets);
            Debug.v("class: %s, target: %s", activity.getClass(), newActivity);
            if (newActivity != null) {
                boolean isViewPager = activity instanceof ViewPagerActivity;
                // A new activity is started when the current one is a ViewPagerActivity, when the
                // target class differs, or when the destination needs a result but the current
                // activity was not started for one. Example: in UserAccountActivity,
                // "internal_profile_edit" targets the same class with code 0, so
                // ProfileEditFragment is committed in place; an upgrade destination reached in an
                // UpgradeActivity opened without a result starts a new UpgradeActivity for a
                // result. On the commit path the assets and extras are not passed on.
                if (isViewPager || (activity.getClass() != newActivity) || ((getRequestCode(navigationItemAsset) != 0) && activity.getCallingActivity() == null)) {
                    // The target Activity is not the current Activity.
                    FragmentFactory.startActivity(activity, buildIntentBundle(navigationItemAsset, assets, extras), navigationItemAsset, newActivity, null);
                } else {
                    // Commits the requested Fragment directly to the Fragment Manager of the current Activity.
                    FragmentFactory.commitFragment(activity, navigationItemAsset);
                }
            }
        }
    }
}
