package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The learning modules of the "learning_modules" destination: those of the categories the
 * navigation item carries under "extra_learning_modules_category_ids" (several categories picked
 * in a category list), or else those of the category type its resource id names. Each row shows
 * the module's title and number of items; a tap opens the module ("learning_module").
 */
public class LearningModulesListFragment extends ContentListFragment {

    /**
     * Read with Bundle.getIntArray, which yields null when the key is absent; that null is passed
     * straight to loadLearningModuleAssets together with the resource id.
     */
    private static final String EXTRA_LEARNING_MODULES_CATEGORY_IDS = "extra_learning_modules_category_ids";

    private final LearningModulesAdapter mAdapter = new LearningModulesAdapter();

    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment fragment = new LearningModulesListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once per fragment instance, not per resume, with the type "view_asset_type" and this
        // item's destination and resource id.
        TodoListHelper.updateTodoListItemStatesForTodoItemType(activityContext, "view_asset_type",
                navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.learning_modules);

        // Read on every resume rather than cached, so the same extra bundle decides the set of
        // modules each time the list is reloaded.
        int[] categoryIds = navigationItemAsset.getExtraBundle().getIntArray(EXTRA_LEARNING_MODULES_CATEGORY_IDS);
        ArrayList<LearningModuleAsset> learningModuleAssets =
                AssetHelper.loadLearningModuleAssets(activityContext, navigationItemAsset.getResourceId(), categoryIds);
        Debug.v("learningModules: %d", learningModuleAssets.size());

        mAdapter.setItems(learningModuleAssets);
        setEmptyStateVisible(learningModuleAssets.isEmpty());
    }

    private class LearningModulesAdapter extends ItemsAdapter<LearningModuleAsset, LearningModulesAdapter.LearningModuleHolder> {

        @NonNull
        @Override
        public LearningModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LearningModuleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LearningModuleHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        class LearningModuleHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;
            private final TextView mDescription;

            LearningModuleHolder(@NonNull View itemView) {
                super(itemView);
                // The row's icon is unused here and is hidden once, when the holder is created.
                itemView.findViewById(R.id.icon).setVisibility(View.GONE);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull LearningModuleAsset learningModuleAsset) {
                mTitle.setText(learningModuleAsset.getTitle());
                // The total is passed twice: first to choose the plural form, then as the format
                // argument, so a module with 1 item and one with 5 items get different forms of
                // the same string.
                mDescription.setText(getResources().getQuantityString(R.plurals.content_x_items,
                        learningModuleAsset.getTotalItems(), learningModuleAsset.getTotalItems()));
                mDescription.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(view -> {
                    // A fresh item per tap carries the module's title as its name, the
                    // "learning_module" destination and the module id as resource id; nothing from
                    // this list's own navigation item is passed on.
                    NavigationItemAsset learningModuleNavigationItemAsset = new NavigationItemAsset();
                    learningModuleNavigationItemAsset.setName(learningModuleAsset.getTitle());
                    learningModuleNavigationItemAsset.setNavigationDestination("learning_module");
                    learningModuleNavigationItemAsset.setResourceId(learningModuleAsset.getId());
                    setFragment(learningModuleNavigationItemAsset);
                });
            }
        }
    }
}
