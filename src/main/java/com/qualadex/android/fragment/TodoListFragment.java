package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;

import java.util.ArrayList;

/**
 * A to-do list ("todo_list", resource id = the to-do list): the user's active items, in list
 * order, with those completed today; each is checked once completed and shows its steps done of
 * those needed. A tap on an open item starts it (opens what it asks for); doing it there records
 * the step, and the list is loaded again on every resume so it shows the saved state.
 */
public class TodoListFragment extends ContentListFragment {

    /**
     * Created once with the fragment and returned by getAdapter, so every reload in onResume
     * replaces the items of this same adapter.
     */
    private final TodoListItemsAdapter mAdapter = new TodoListItemsAdapter();

    public static TodoListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        TodoListFragment fragment = new TodoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.content_your_todo_list);

        // Starts empty so a list id with no asset still yields zero rows and shows the empty state
        // rather than failing.
        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();
        TodoListAsset todoListAsset = AssetHelper.loadTodoListAsset(activityContext, navigationItemAsset.getResourceId());
        if (todoListAsset != null) {
            todoListItemStates = AssetHelper.loadActiveTodoListItemStatesForListId(activityContext, todoListAsset, true, true, false);
        }
        Debug.v("todoListItemStates: %d", todoListItemStates.size());

        mAdapter.setItems(todoListItemStates);
        setEmptyStateVisible(todoListItemStates.isEmpty());
    }

    private class TodoListItemsAdapter extends ItemsAdapter<TodoListItemState, TodoListItemsAdapter.TodoListItemHolder> {

        @NonNull
        @Override
        public TodoListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TodoListItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkable, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TodoListItemHolder holder, int position) {
            // Holders are recycled, so bind sets every view and the click listener again for each
            // position.
            holder.bind(mItems.get(position));
        }

        class TodoListItemHolder extends RecyclerView.ViewHolder {

            private final CheckBox mCheckBox;
            private final TextView mTitle;
            private final TextView mDescription;

            TodoListItemHolder(@NonNull View itemView) {
                super(itemView);
                mCheckBox = itemView.findViewById(R.id.checkbox);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull TodoListItemState todoListItemState) {
                // An item counts as completed whenever it has any completedAt text; null or empty
                // means open.
                boolean completed = !TextUtils.isEmpty(todoListItemState.getCompletedAt());
                TodoListItemAsset todoListItemAsset = todoListItemState.getTodoListItemAsset();

                mTitle.setText(todoListItemState.getDisplayName());
                mCheckBox.setChecked(completed);

                // Steps are shown only for items that need more than one.
                int required = todoListItemAsset != null ? todoListItemAsset.getNum() : 0;
                // A missing asset gives required 0, which hides the steps; with num 3 and progress
                // 1 the description is formatted from 1 and 3, and it is hidden again once the
                // item completes.
                if (!completed && required > 1) {
                    mDescription.setText(getString(R.string.progress_number_x_x, todoListItemState.getProgress(), required));
                    mDescription.setVisibility(View.VISIBLE);
                } else {
                    mDescription.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind; taps on completed rows or rows without
                // an asset do nothing, and activityContext must be an Activity for the cast.
                itemView.setOnClickListener(view -> {
                    if (!completed && todoListItemAsset != null) {
                        TodoListHelper.startTodoListItem((Activity) activityContext, todoListItemAsset);
                    }
                });
            }
        }
    }
}
