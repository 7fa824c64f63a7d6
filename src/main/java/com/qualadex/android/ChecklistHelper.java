/*
 * Tracks the user's progress on checklists, whose items are finished by actions done elsewhere in
 * the app. An action report loads the checklists that have an item for that action and count, adds
 * the item's id to each checklist's state, and saves the state. The completed flag is set
 * separately by checkForCompletedState once every item is in. Each change goes through
 * saveChecklistState, which stamps the time and marks the state unsynced for upload. States are
 * created on demand when an action arrives, or ahead of time per checklist context for the user's
 * classification.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checklists: lists of items the user completes by doing an action in the app (answering a number
 * of practice questions, setting a study goal...). The user's progress on a checklist is its
 * ChecklistState, saved locally unsynced and uploaded by the sync.
 */
public class ChecklistHelper {

    /**
     * The actions that the app completes; items with any other action are not shown.
     */
    private static final List<String> SUPPORTED_CHECKLIST_ACTIONS = Arrays.asList(
            "Answer Practice Questions",
            "Complete Mobile Mini Sim",
            "Complete Tooltips Tour",
            "Set Study Goal");

    /**
     * A null or unlisted action gives false; the match is exact and case-sensitive.
     */
    public static boolean isSupportedChecklistAction(@Nullable String action) {
        return SUPPORTED_CHECKLIST_ACTIONS.contains(action);
    }

    /**
     * Whether every item of the checklist is in its state's completed ids.
     */
    public static boolean hasCompletedEveryItem(@NonNull ChecklistAsset checklistAsset) {
        final ChecklistState checklistState = checklistAsset.getChecklistState();
        // A missing state or id list counts as not completed rather than as an error.
        if (checklistState == null || checklistState.getCompletedChecklistItemIds() == null) {
            return false;
        }
        // With no items the loop never runs and the result is true, which is why
        // checkForCompletedState checks for empty items first.
        for (ChecklistItemAsset checklistItemAsset : checklistAsset.getChecklistItems()) {
            if (!checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the state of the checklist completed once every item of it is, and saves that.
     */
    public static void checkForCompletedState(@NonNull Context context, @NonNull ChecklistAsset checklistAsset) {
        final ChecklistState checklistState = checklistAsset.getChecklistState();
        // Returns early when there is no state, the state is already completed (so it is not saved
        // again), the checklist has no items, or some item is still missing.
        if (checklistState == null || checklistState.isCompleted() || checklistAsset.getChecklistItems().isEmpty()
                || !hasCompletedEveryItem(checklistAsset)) {
            return;
        }
        Debug.v("Checklist completed: %d", checklistAsset.getId());
        checklistState.setCompleted(true);
        // Only the completed flag changes here; the item ids were saved when each item was
        // completed.
        saveChecklistState(context, checklistState);
    }

    /**
     * The action was done once more; see {@link #completedChecklistAction(Context, String, int)}.
     */
    public static void completedChecklistAction(@NonNull Context context, @NonNull String action) {
        // Passes a count of 1, so only items requiring a single occurrence of the action are
        // matched.
        completedChecklistAction(context, action, 1);
    }

    /**
     * Completes the items of the action whose required count (their value) is reached by
     * actionCompletedCount, in every checklist of the user that has such an item.
     */
    public static void completedChecklistAction(@NonNull Context context, @NonNull String action, int actionCompletedCount) {
        Debug.v("action: %s, count: %d", action, actionCompletedCount);
        // Nothing is recorded without an active user.
        if (AssetHelper.loadUser(context, UserHelper.getActiveUser(context)) == null) {
            return;
        }
        // Each returned checklist carries the id of its matching item in getChecklistItemId, and
        // one checklist is visited per match.
        for (ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithAction(context, action, actionCompletedCount)) {
            ChecklistState checklistState = checklistAsset.getChecklistState();
            if (checklistState == null) {
                // A checklist with no state yet gets a fresh empty one, which is then saved only
                // if its item gets added.
                checklistState = newChecklistState(checklistAsset);
            }
            final ArrayList<Integer> completedChecklistItemIds = checklistState.getCompletedChecklistItemIds();
            // A repeated report of an already completed item changes nothing and saves nothing.
            if (!completedChecklistItemIds.contains(checklistAsset.getChecklistItemId())) {
                completedChecklistItemIds.add(checklistAsset.getChecklistItemId());
                // The list is set back explicitly after the add, so the state holds the updated
                // ids even if the getter returned a copy.
                checklistState.setCompletedChecklistItemIds(completedChecklistItemIds);
                saveChecklistState(context, checklistState);

                // Reloading with the items marks the checklist completed if this was its last one.
                final ChecklistAsset loadedChecklistAsset = AssetHelper.loadChecklist(context, checklistAsset.getId());
                Debug.v("Checklist item completed: %d, checklist: %s", checklistAsset.getChecklistItemId(), loadedChecklistAsset);
            }
        }
    }

    /**
     * Starts an empty state for each checklist of the context (for example "Onboarding" or
     * "AddOn") that belongs to the user's classification, or to every classification, and that
     * the user has no state for yet.
     */
    public static void createNewClassificationChecklistState(@NonNull Context context, @NonNull String checklistContext) {
        Debug.v("checklistContext: %s", checklistContext);
        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset == null) {
            return;
        }
        for (ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithContext(context, checklistContext)) {
            // A classification id of 0 means the checklist applies to every classification.
            final boolean forUser = checklistAsset.getClassificationId() == 0
                    || checklistAsset.getClassificationId() == userAsset.getClassificationId();
            // A state with id 0 is treated like no state, so a new empty one is saved in its
            // place.
            if (forUser && (checklistAsset.getChecklistState() == null || checklistAsset.getChecklistState().getId() == 0)) {
                Debug.v("New checklist state: %d", checklistAsset.getId());
                saveChecklistState(context, newChecklistState(checklistAsset));
            }
        }
    }

    /**
     * Opens the navigation item of a checklist item.
     */
    public static void startChecklistItem(@NonNull Context context, @NonNull ChecklistItemAsset checklistItemAsset) {
        Debug.v("checklistItem: %s", checklistItemAsset);
        // Items with no navigation item id (0 or below) do nothing when started.
        if (checklistItemAsset.getNavigationItemId() > 0) {
            final NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, checklistItemAsset.getNavigationItemId());
            if (navigationItemAsset != null) {
                // The quiz screen completes this item when the quiz it opens is finished.
                if ("Complete Mobile Mini Sim".equals(checklistItemAsset.getAction())) {
                    // The flag name is the action text itself, set in the extra bundle of the
                    // loaded item before it is opened.
                    navigationItemAsset.getExtraBundle().putBoolean("Complete Mobile Mini Sim", true);
                }
                // Precondition: context must be an Activity, or the cast throws.
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            }
        }
    }

    @NonNull
    private static ChecklistState newChecklistState(@NonNull ChecklistAsset checklistAsset) {
        final ChecklistState checklistState = new ChecklistState();
        checklistState.setChecklistId(checklistAsset.getId());
        checklistState.setCompletedChecklistItemIds(new ArrayList<>());
        checklistState.setCompleted(false);
        return checklistState;
    }

    /**
     * Saves the state for the active user as changed, for the next upload.
     */
    private static void saveChecklistState(@NonNull Context context, @NonNull ChecklistState checklistState) {
        // The update time is in whole seconds since the epoch, truncated by integer division.
        checklistState.setUpdatedAt(System.currentTimeMillis() / 1000);
        checklistState.setSynced(false);
        // Marking it unsynced is what leaves the change for the next sync upload.
        AssetHelper.saveState(context, checklistState);
    }
}
