package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.TimeZone;

/**
 * To-do lists: each list (by type, for example "main") offers the user up to its maximum number of
 * active to-do items at a time. An item is done by doing what its type names ("answer_question",
 * "view_navigation_item", ...) as often as its num says; the user's progress on an item is a
 * TodoListItemState. Dates in the states are UTC ISO 8601 text; completed_at is empty until the
 * item is completed.
 */
public class TodoListHelper {

    /**
     * Fills the to-do list of the given type up to its maximum of active items with new items the
     * user has not reached the occurrence or completion limits of. The initial experience takes
     * the list's initial items in their order; otherwise items are drawn at random, weighted by
     * their probability.
     */
    public static void generateTodoList(@NonNull Context context, @NonNull String todoListType, boolean isInitialExperience) {
        Debug.v("todoListType: %s, isInitialExperience: %b", todoListType, isInitialExperience);

        TodoListAsset todoListAsset = AssetHelper.loadTodoListAsset(context, todoListType);
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (todoListAsset == null || !todoListAsset.isEnabled() || userAsset == null) {
            return;
        }

        ArrayList<TodoListItemState> activeStates =
                AssetHelper.loadActiveTodoListItemStatesForListId(context, todoListAsset, false, false, false);
        // Example: a maximum of 3 with 1 active state leaves 2 open slots. A list already at or
        // over its maximum gives 0 or less, and the method stops here.
        int openSlots = todoListAsset.getMaxActiveTodoListItems() - activeStates.size();
        Debug.v("openSlots: %d", openSlots);
        if (openSlots <= 0) {
            return;
        }

        // Items already active are left out of the candidates below, so generating never offers an
        // item that is already open.
        HashSet<Integer> activeItemIds = new HashSet<>();
        for (TodoListItemState todoListItemState : activeStates) {
            activeItemIds.add(todoListItemState.getTodoListItemId());
        }

        // How often each item was given to the user and how often completed.
        HashMap<Integer, Integer> occurrences = new HashMap<>();
        HashMap<Integer, Integer> completions = new HashMap<>();
        // Every state loaded for the user counts as one occurrence of its item. Each state with a
        // non-empty completed_at also counts as one completion.
        for (TodoListItemState todoListItemState : AssetHelper.loadTodoListItemStates(context, userAsset, false)) {
            int todoListItemId = todoListItemState.getTodoListItemId();
            occurrences.put(todoListItemId, getCount(occurrences, todoListItemId) + 1);
            if (!TextUtils.isEmpty(todoListItemState.getCompletedAt())) {
                completions.put(todoListItemId, getCount(completions, todoListItemId) + 1);
            }
        }

        ArrayList<TodoListItemAsset> candidates = new ArrayList<>();
        // In the initial experience the loader's order matters, because the loop below takes
        // candidates from the front.
        for (TodoListItemAsset todoListItemAsset : AssetHelper.loadTodoListItemAssets(context, todoListAsset.getId(), isInitialExperience)) {
            int todoListItemId = todoListItemAsset.getId();
            if (activeItemIds.contains(todoListItemId)) {
                continue;
            }
            // A limit of 0 means no limit.
            if (todoListItemAsset.getMaxOccurrences() > 0 && getCount(occurrences, todoListItemId) >= todoListItemAsset.getMaxOccurrences()) {
                continue;
            }
            // Example: with maxCompletions 1, one completed state drops the item. An earlier state
            // that was not completed counts only toward maxOccurrences.
            if (todoListItemAsset.getMaxCompletions() > 0 && getCount(completions, todoListItemId) >= todoListItemAsset.getMaxCompletions()) {
                continue;
            }
            candidates.add(todoListItemAsset);
        }

        Random random = new Random();
        // Stops early when candidates run out, so the list can stay below its maximum. Each chosen
        // item is removed from candidates, so it is never created twice in one run.
        for (int i = 0; i < openSlots && !candidates.isEmpty(); i++) {
            TodoListItemAsset todoListItemAsset;
            if (isInitialExperience) {
                todoListItemAsset = candidates.remove(0);
            } else {
                todoListItemAsset = candidates.remove(pickWeighted(candidates, random));
            }
            // Each pick is saved at once as its own new state.
            createTodoListItemState(context, todoListItemAsset);
        }
    }

    /**
     * Opens what the to-do item asks for: its navigation destination with its asset.
     */
    public static void startTodoListItem(@NonNull Activity activity, @NonNull TodoListItemAsset todoListItemAsset) {
        Debug.v("todoListItem: %d", todoListItemAsset.getId());
        // An item with no navigation destination opens nothing and is not tracked.
        if (TextUtils.isEmpty(todoListItemAsset.getNavigationDestination())) {
            return;
        }

        // The to-do item's name, destination and asset id are copied into a new navigation item,
        // so FragmentFactory opens it like any other navigation entry.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(todoListItemAsset.getDisplayName());
        navigationItemAsset.setNavigationDestination(todoListItemAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(todoListItemAsset.getAssetId());

        Analytics.trackEvent(activity, activity.getString(R.string.event_selected_todo_checklist_item));

        FragmentFactory.setFragment(activity, navigationItemAsset);
    }

    /**
     * Records one more step on every active to-do item of the type; see
     * {@link #updateTodoListItemStatesForTodoItemType(Context, String, String, int)}.
     */
    public static void updateTodoListItemStatesForTodoItemType(@NonNull Context context, @NonNull String todoItemType) {
        updateTodoListItemStatesForTodoItemType(context, todoItemType, null, 0);
    }

    /**
     * Records one more step on every active (not completed, not expired) to-do item of the type;
     * an item is completed once its progress reaches its num.
     *
     * @param navigationDestination only items with this navigation destination; null for any.
     * @param assetId               only items with this asset id; 0 for any.
     */
    public static void updateTodoListItemStatesForTodoItemType(@NonNull Context context,
                                                               @NonNull String todoItemType,
                                                               @Nullable String navigationDestination,
                                                               int assetId) {
        // The loader decides which states count as active and applies the filters. Every state it
        // returns gets exactly one step here.
        ArrayList<TodoListItemState> todoListItemStates =
                AssetHelper.loadActiveTodoListItemStatesForTodoItemType(context, todoItemType, navigationDestination, assetId);
        if (todoListItemStates.isEmpty()) {
            return;
        }
        Debug.v("todoItemType: %s, states: %d", todoItemType, todoListItemStates.size());

        // One timestamp serves every state completed in this call. It is in UTC ISO 8601 text,
        // like the other dates in the states.
        String now = Utils.formatCalendarAsISO8601(Calendar.getInstance(TimeZone.getTimeZone("UTC")), true, false);
        for (TodoListItemState todoListItemState : todoListItemStates) {
            TodoListItemAsset todoListItemAsset = todoListItemState.getTodoListItemAsset();
            // A missing item asset, or a num of 0 or less, still needs one step, so such items
            // complete on their first step. Example: num 3 completes on the third call.
            int required = todoListItemAsset != null ? Math.max(1, todoListItemAsset.getNum()) : 1;

            todoListItemState.setProgress(todoListItemState.getProgress() + 1);
            if (todoListItemState.getProgress() >= required) {
                todoListItemState.setCompletedAt(now);
                Analytics.trackEvent(context, context.getString(R.string.event_todo_checklist_item_completed));
            }
            // updated_at is in epoch seconds, unlike the ISO text dates. setSynced(false) flags
            // the row as changed on the device.
            todoListItemState.setUpdatedAt(System.currentTimeMillis() / 1000);
            todoListItemState.setSynced(false);

            // Updated in place: completed_at is part of the table's unique key, so an insert
            // would leave the uncompleted row behind.
            context.getContentResolver().update(DatabaseContract.TodoListItemStates.CONTENT_URI,
                    todoListItemState.getContentValues(),
                    "_id=?",
                    new String[]{String.valueOf(todoListItemState.getId())});
        }
    }

    /**
     * Builds and saves a new state for the item with progress 0 and an empty completed_at, which
     * marks it as not completed. Its created and updated times are now, in epoch seconds.
     */
    private static void createTodoListItemState(@NonNull Context context, @NonNull TodoListItemAsset todoListItemAsset) {
        // Items without a number of days expire at the end of one day.
        Calendar expiresAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Counts whole days from this moment, not from midnight. Example: expiresInDays 7 expires
        // seven days from now, and 0 or a negative value expires one day from now.
        expiresAt.add(Calendar.DAY_OF_MONTH, Math.max(1, todoListItemAsset.getExpiresInDays()));

        long nowSeconds = System.currentTimeMillis() / 1000;
        TodoListItemState todoListItemState = new TodoListItemState();
        todoListItemState.setTodoListItemId(todoListItemAsset.getId());
        todoListItemState.setDisplayName(todoListItemAsset.getDisplayName());
        todoListItemState.setProgress(0);
        todoListItemState.setExpiresAt(Utils.formatCalendarAsISO8601(expiresAt, true, false));
        todoListItemState.setCompletedAt("");
        todoListItemState.setCreatedAt(nowSeconds);
        todoListItemState.setUpdatedAt(nowSeconds);
        Debug.v("New todo list item state: %s", todoListItemState);
        AssetHelper.saveState(context, todoListItemState);
    }

    /**
     * A missing id counts as 0, so the maps need no filling in advance.
     */
    private static int getCount(@NonNull HashMap<Integer, Integer> counts, int todoListItemId) {
        Integer count = counts.get(todoListItemId);
        return count != null ? count : 0;
    }

    /**
     * Index of an item drawn at random with its probability as weight; items without a positive
     * probability are drawn only when no item has one.
     */
    private static int pickWeighted(@NonNull ArrayList<TodoListItemAsset> candidates, @NonNull Random random) {
        // Negative probabilities count as 0. Example: weights 1, 3, 0 give a total of 4. A draw of
        // 0 picks index 0, draws 1 to 3 pick index 1, and index 2 is never picked.
        int totalWeight = 0;
        for (TodoListItemAsset todoListItemAsset : candidates) {
            totalWeight += Math.max(0, todoListItemAsset.getProbability());
        }
        if (totalWeight <= 0) {
            return random.nextInt(candidates.size());
        }
        int value = random.nextInt(totalWeight);
        for (int i = 0; i < candidates.size(); i++) {
            value -= Math.max(0, candidates.get(i).getProbability());
            if (value < 0) {
                return i;
            }
        }
        // A fallback that still returns a valid index if the loop ends without a pick.
        return candidates.size() - 1;
    }
}
