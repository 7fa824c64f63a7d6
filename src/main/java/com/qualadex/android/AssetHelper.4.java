package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AssetHelper {

    //region Groupings
    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        GroupingAsset groupingAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId)),
                null, null, null, null);
        if (cursor != null) {
            // Only the first row is used; an absent id yields null.
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }

        return groupingAsset;
    }

    private static ArrayList<AssetAssociation> loadGroupingAssetAssociations(@NonNull ContentResolver contentResolver, int groupingId, @Nullable String... assetTypesToFilter) {
        // Setup
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();

        // Show all asset types if no filter is supplied
        StringBuilder selection = new StringBuilder();
        // With a null filter the selection stays empty, which is passed as an empty string rather
        // than null, and all asset types are returned.
        if (assetTypesToFilter != null) {
            for (String assetType : assetTypesToFilter) {
                selection.append("asset_associations").append(".").append("asset_b_type")
                        .append("='").append(assetType).append("'");
                // indexOf finds the first match, so a duplicated type makes this test use the
                // earlier position and add " OR " after the last term as well; e.g. {"A","A"}
                // gives "...='A' OR ...='A' OR ". The type values are put into the SQL text as
                // quoted literals rather than bound arguments.
                if (ArrayUtils.indexOf(assetTypesToFilter, assetType) < assetTypesToFilter.length - 1) {
                    selection.append(" OR ");
                }
            }
        }

        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(groupingId)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES, selection.toString(), null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                assetAssociations.add(new AssetAssociation(cursor));
            }
            cursor.close();
        }

        return assetAssociations;
    }

    @NonNull
    public static ArrayList<CategoryTypeAsset> loadGroupingCategoryTypeAssets(@NonNull Context context, int groupingId) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeGroupingCategoryTypeUri(String.valueOf(groupingId)),
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, null, null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    public static ArrayList<GroupingAsset> loadGroupings(@NonNull Context context, int parentCategoryTypeId) {
        Debug.v();

        // Setup
        ArrayList<GroupingAsset> groupings = new ArrayList<>();

        // Load groupings
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildGroupingCategoryTypeIdUri(String.valueOf(parentCategoryTypeId)),
                GroupingAsset.getProjectionCategories(context), null, null, "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Get grouping type
                int groupingTypeIndex = cursor.getColumnIndex("grouping_type");
                // Rows with no grouping_type column or a null value are skipped, since switching
                // on a null string would throw.
                if (groupingTypeIndex != -1 && !cursor.isNull(groupingTypeIndex)) {
                    String groupingType = cursor.getString(groupingTypeIndex);

                    // Create grouping asset
                    GroupingAsset groupingAsset = null;
                    // Only "Quiz" and "Case Study" groupings are built; any other type leaves
                    // groupingAsset null and the row is skipped.
                    switch (groupingType) {
                        case "Quiz":
                            groupingAsset = new QuizGroupingAsset(cursor);
                            // The cast holds because the asset was created as a QuizGroupingAsset
                            // on the line above.
                            loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                            break;
                        case "Case Study":
                            groupingAsset = new GroupingAsset(cursor);
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                    }

                    // Add grouping to list if valid
                    if (groupingAsset != null) {
                        groupings.add(groupingAsset);
                    }
                }
            }
            cursor.close();
        }

        return groupings;
    }
    //endregion

    //region Highlights
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset activeUserAsset, boolean unsyncedHighlightsOnly) {
        // Setup
        ArrayList<HighlightState> userSpecificHighlightStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        // Only get highlights that haven't been synced yet (optional)
        if (unsyncedHighlightsOnly) {
            // The synced flag is stored as 0 or 1 and compared as text through a bound argument.
            // Deleted highlights are not filtered out here, so unsynced deletions are included.
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }

        // Load highlights
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(activeUserAsset.getId())),
                null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userSpecificHighlightStates.add(new HighlightState(cursor));
            }
            cursor.close();
        }

        return userSpecificHighlightStates;
    }

    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver, @Nullable UserAsset activeUserAsset, @NonNull Syncable highlightableAsset) {
        // Setup
        HashMap<String, ArrayList<HighlightState>> highlightStatesByHighlightableId = new HashMap<>();
        String highlightableAssetType = highlightableAsset.getType();

        // If highlightable asset was initialized properly
        if (highlightableAssetType != null) {
            // Get initial highlights URI
            Uri highlightsUri = DatabaseContract.Highlights.CONTENT_URI;
            // Without a user, the plain highlights URI is queried and no user override is added.
            if (activeUserAsset != null) {
                highlightsUri = DatabaseContractHelper.addOverrideUserId(highlightsUri, String.valueOf(activeUserAsset.getId()));
            }

            // Load highlights
            Cursor cursor = contentResolver.query(highlightsUri, null, "resource_id=? AND resource_type=? AND deleted=?",
                    new String[]{String.valueOf(highlightableAsset.getId()), highlightableAssetType, "0"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);

                    // Highlights are grouped by section id; a section's list is created on its
                    // first highlight, so the map holds no empty lists.
                    ArrayList<HighlightState> highlightStates = highlightStatesByHighlightableId.get(highlightState.getSectionId());
                    if (highlightStates == null) {
                        highlightStates = new ArrayList<>();
                        highlightStatesByHighlightableId.put(highlightState.getSectionId(), highlightStates);
                    }
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }

        return highlightStatesByHighlightableId;
    }

    /**
     * This loads all non-deleted highlight states in the database for a given user/asset/section.
     *
     * @param contentResolver The resolver that will be used to communicate with the database.
     * @param activeUserAsset The user associated to the loading of the current asset.
     * @param highlightableAsset The asset the highlights belong to.
     * @param assetFragmentId The id of the section within the asset.
     * @return List of HighlightState for the given section id.
     */
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStatesForHighlightableId(@NonNull ContentResolver contentResolver, @Nullable UserAsset activeUserAsset, @NonNull Syncable highlightableAsset, @NonNull String assetFragmentId) {
        // Setup
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        String highlightableAssetType = highlightableAsset.getType();

        // If highlightable asset was initialized properly
        if (highlightableAssetType != null) {
            // Get initial highlights URI
            Uri highlightsUri = DatabaseContract.Highlights.CONTENT_URI;
            if (activeUserAsset != null) {
                highlightsUri = DatabaseContractHelper.addOverrideUserId(highlightsUri, String.valueOf(activeUserAsset.getId()));
            }

            // Load highlights
            Cursor cursor = contentResolver.query(highlightsUri, null, "resource_id=? AND resource_type=? AND section_id=? AND deleted=?",
                    new String[]{String.valueOf(highlightableAsset.getId()), highlightableAssetType, assetFragmentId, "0"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }

        return highlightStates;
    }
    //endregion

    //region Hotspots
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        HotspotAsset hotspotAsset = null;

        // If several hotspots share a flashcard id, only the first row returned is used, with no
        // defined order.
        Cursor cursor = contentResolver.query(DatabaseContract.Hotspots.CONTENT_URI, null, "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }

        return hotspotAsset;
    }
    //endregion

    //region Topics
    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        // Setup
        TopicAsset topicAsset = null;

        // Load last viewed topic in node tree
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(rootTopicId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }

        return topicAsset;
    }
    //endregion

    //region Learning Modules
    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver contentResolver, int learningModuleId) {
        LearningModuleAsset learningModuleAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
                // Sections, and each section's assets, are loaded only when the module row exists;
                // each section runs a further query, so cost grows with the section count.
                learningModuleAsset.setModuleSectionAssets(loadModuleSectionAssets(contentResolver, learningModuleId));
            }
            cursor.close();
        }

        return learningModuleAsset;
    }

    @Nullable
    public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull Context context, int learningModuleId) {
        // Setup
        LearningModuleAsset learningModuleAsset = null;

        // Load learning module state
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES, LearningModuleAsset.getProjection(context),
                "learning_modules.id=?",
                new String[]{String.valueOf(learningModuleId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(cursor);
            }
            cursor.close();
        }

        return learningModuleAsset;
    }

    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull Context context, int parentCategoryId, @Nullable int[] childCategoryIds) {
        // Setup
        ArrayList<LearningModuleAsset> learningModuleAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(parentCategoryId));
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();

        // Set learning modules in selected child categories
        if (childCategoryIds != null && childCategoryIds.length != 0) {
            contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;

            for (int childCategoryId : childCategoryIds) {
                selection.append("categories").append(".").append("id").append("=?");
                selectionArgs.add(String.valueOf(childCategoryId));
                // indexOf finds the first match, so a repeated child id makes this test use the
                // earlier position and append a trailing " OR ", e.g. {5,5} gives "categories.id=?
                // OR categories.id=? OR ".
                if (ArrayUtils.indexOf(childCategoryIds, childCategoryId) < childCategoryIds.length - 1) {
                    selection.append(" OR ");
                }
            }
        }

        // Load learning modules
        Cursor cursor = context.getContentResolver().query(contentUri, LearningModuleAsset.getProjection(context),
                selection.toString(), selectionArgs.toArray(new String[]{}), "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                learningModuleAssets.add(new LearningModuleAsset(cursor));
            }
            cursor.close();
        }

        return learningModuleAssets;
    }

    public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context, @NonNull TagAsset parentTagAsset, @NonNull TagAsset tagAsset, @Nullable Integer assetLimit) {
        // Setup
        ArrayList<Taggable> libraryTaggableAssets = new ArrayList<>();

        // Load taggable assets
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(parentTagAsset.getId()), String.valueOf(tagAsset.getId())),
                Taggable.getProjection(context), null, null, assetLimit != null ? "tags_assets.asset_last_updated_at DESC" : "tags_assets.asset_title COLLATE NOCASE");
        if (cursor != null) {
            // Set total asset count
            tagAsset.setTotalAssetCount(cursor.getCount());

            // Load taggable assets
            while (cursor.moveToNext() && (assetLimit == null || assetLimit != libraryTaggableAssets.size())) {
                int assetTypeIndex = cursor.getColumnIndex("asset_type");
                if (assetTypeIndex != -1) {
                    String assetType = cursor.getString(assetTypeIndex);
                    if (assetType != null) {
                        switch (assetType) {
                            case "Deck":
                                libraryTaggableAssets.add(new DeckAsset(cursor, true));
                                break;
                            case "Topic":
                                libraryTaggableAssets.add(new TopicAsset(cursor, true));
                                break;
                            case "Attachment":
                                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor, true);
                                if (MediaHelper.isSupportedMediaType(attachmentAsset.getContentContentType())) {
                                    libraryTaggableAssets.add(attachmentAsset);
                                } else {
                                    // Unsupported attachments are still counted by
                                    // cursor.getCount() above, so each one skipped here is
                                    // subtracted to keep the total equal to what can be shown.
                                    // Only rows the loop reaches are subtracted; with a limit,
                                    // unsupported attachments past the cutoff stay in the total.
                                    tagAsset.setTotalAssetCount(tagAsset.getTotalAssetCount() - 1);
                                }
                                break;
                        }
                    }
                }
            }
            cursor.close();

            // With a limit the most recently updated assets were loaded; show them sorted by display title
            if (assetLimit != null) {
                // With a limit, rows arrive newest first so the loop keeps the most recently
                // updated assets; re-sorting by display title here only changes display order, not
                // which assets were kept. Without a limit the query already orders by title, so no
                // sort is needed.
                libraryTaggableAssets.sort((o1, o2) -> StringUtils.compareIgnoreCase(o1.getDisplayTitle(), o2.getDisplayTitle()));
            }
        }

        return libraryTaggableAssets;
    }

    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
        // Setup
        ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

        // Load module sections
        Cursor cursor = contentResolver.query(DatabaseContract.ModuleSections.CONTENT_URI, null, "learning_module_id=?",
                new String[]{String.valueOf(learningModuleId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset(cursor);
                // One extra query per section for its asset associations.
                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));
                moduleSectionAssets.add(moduleSectionAsset);
            }
            cursor.close();
        }

        return moduleSectionAssets;
    }
    //endregion

    //region Navigation
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context, int navigationGroupId) {
        NavigationGroupAsset navItemsGroupAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navItemsGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navItemsGroupAsset;
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context, @NonNull String navGroupName) {
        NavigationGroupAsset navItemsGroupAsset = null;

        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationGroups.CONTENT_URI,
                null, "name=?", new String[]{navGroupName}, null);
        if (cursor != null) {
            // Names are not assumed unique; the first matching group is returned.
            if (cursor.moveToFirst()) {
                navItemsGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navItemsGroupAsset;
    }

    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navIconId) {
        NavigationIconAsset navigationIconAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.buildNavigationIconUri(navIconId),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationIconAsset = new NavigationIconAsset(cursor);
            }
            cursor.close();
        }

        return navigationIconAsset;
    }

    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationIconAsset> navigationIconAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(DatabaseContract.NavigationIcons.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            // moveToFirst returns false for an empty cursor, so the do-while never builds an asset
            // from an empty result.
            if (cursor.moveToFirst()) {
                do {
                    navigationIconAssets.add(new NavigationIconAsset(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navigationIconAssets;
    }

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context, int navItemId) {
        // Setup
        NavigationItemAsset navigationItemAsset = null;

        // Load navigation item
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.buildNavigationItemUri(String.valueOf(navItemId)),
                NavigationItemAsset.getProjection(context), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                NavigationItemAsset navItemAsset = new NavigationItemAsset(cursor);
                // An item whose destination is unsupported on this device is treated as not found
                // and null is returned.
                if (NavigationDestination.isSupported(context, navItemAsset.getNavigationDestination())) {
                    navigationItemAsset = navItemAsset;
                }
            }
            cursor.close();
        }

        return navigationItemAsset;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        // Setup
        ArrayList<NavigationItemAsset> navItems = new ArrayList<>();

        // Load navigation items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI,
                null, null, null, "sort_order");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Add to list if this nav item is supported
                    NavigationItemAsset navItemAsset = new NavigationItemAsset(cursor);
                    if (NavigationDestination.isSupported(context, navItemAsset.getNavigationDestination())) {
                        navItems.add(navItemAsset);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navItems;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context, int navItemsGroupId, @Nullable List<Integer> navItemsToIgnore) {
        // Setup
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        // Load navigation items
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI, NavigationItemAsset.getProjection(context),
                "navigation_group_id=?", new String[]{String.valueOf(navItemsGroupId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Add to list if this nav item is supported and not ignored
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);
                // Items are dropped if their destination is unsupported or their id is in the
                // ignore list; a null list ignores nothing.
                if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())
                        && (navItemsToIgnore == null || !navItemsToIgnore.contains(navigationItemAsset.getId()))) {
                    navigationItemAssets.add(navigationItemAsset);
                }
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navItemsGroupId, @Nullable List<Integer> navItemsToIgnore, @Nullable String... navDestinationsToIgnore) {
        // Setup
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        // A set makes each destination lookup constant time; a null varargs array ignores no
        // destinations.
        Set<String> destinationsToIgnoreSet = new HashSet<>();
        if (navDestinationsToIgnore != null) {
            destinationsToIgnoreSet.addAll(Arrays.asList(navDestinationsToIgnore));
        }

        // Skip nav items whose destination is ignored
        for (NavigationItemAsset navigationItemAsset : loadNavigationItemsByGroupId(context, navItemsGroupId, navItemsToIgnore)) {
            if (!destinationsToIgnoreSet.contains(navigationItemAsset.getNavigationDestination())) {
                navigationItemAssets.add(navigationItemAsset);
            }
        }

        return navigationItemAssets;
    }
    //endregion
}
