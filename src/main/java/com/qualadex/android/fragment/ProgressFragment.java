/*
 * Runs the progress list on top of ContentListFragment. newInstance stores the navigation item and
 * a parcelable repository in the arguments. onCreate rebuilds the adapter and a
 * CategoriesViewModel from that repository and starts observing its data. onResume asks the view
 * model to load, and each result reaches updateCategories, which fills the adapter and toggles the
 * empty state. getAdapter hands out the adapter that onCreate built, so it depends on onCreate
 * having run first.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.CategoriesViewModel;

/**
 * The user's progress per category ("progress": the categories of the category type the resource
 * id names, or of every practice question navigation item when it is 0; "progress_grouping": the
 * category types of the grouping the resource id names). Each row shows a category's answered
 * count of its total and its red, yellow and green share; a tap opens the category's questions.
 * The data is loaded again on every resume, so it follows the questions answered meanwhile.
 */
public class ProgressFragment extends ContentListFragment {

    /**
     * Arguments key for the repository, kept apart from the navigation item key so both travel in
     * the same bundle.
     */
    private static final String ARGS_REPOSITORY = "args_progress_repository";

    private CategoriesViewModel mCategoriesViewModel;
    private ProgressAdapter mProgressAdapter;

    /**
     * @param repository the category repository of the view model; null makes a new one. It is
     *                   kept in the arguments so it survives a recreation.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoriesViewModel.RepositoryImpl repository) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // A null repository is replaced here, so arguments built through newInstance always carry
        // one.
        args.putParcelable(ARGS_REPOSITORY, repository != null ? repository : new CategoriesViewModel.RepositoryImpl());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments that lack this key, because they were not built by newInstance, read as null
        // and fall through to a fresh repository below.
        CategoriesViewModel.RepositoryImpl repository = requireArguments().getParcelable(ARGS_REPOSITORY);
        if (repository == null) {
            repository = new CategoriesViewModel.RepositoryImpl();
        }

        // The parent fragment manager is handed to the adapter, so whatever the rows open is added
        // alongside this fragment rather than inside it.
        mProgressAdapter = new ProgressAdapter(activityContext, navigationItemAsset, getParentFragmentManager());

        // The repository reaches the view model only through the creation extras given to the
        // factory's create call.
        mCategoriesViewModel = CategoriesViewModel.getFactory().create(CategoriesViewModel.class, CategoriesViewModel.creationExtras(repository));
        // The owner is the fragment itself, not its view, so the observer outlives a view
        // recreation; updateCategories therefore checks for the empty-state view before touching
        // anything.
        mCategoriesViewModel.getData().observe(this, this::updateCategories);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mProgressAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.content_my_progress);

        // The same supported destinations as the performance widgets, so the screen matches the
        // widget that opens it.
        mCategoriesViewModel.loadData(activityContext, navigationItemAsset, "flashcard_categories", "flashcards", "flashcard_quickstart");
    }

    private void updateCategories(@Nullable CategoryInfoHolder categoryInfoHolder) {
        Debug.v();
        // Drops a null holder, and also any result that arrives while mEmptyState does not yet
        // exist, since setEmptyStateVisible below needs it.
        if (categoryInfoHolder == null || mEmptyState == null) {
            return;
        }
        mProgressAdapter.updateData(categoryInfoHolder.categoryInfoList, false, 0);
        // An empty category list shows the empty state; a non-empty one hides it again after a
        // later reload.
        setEmptyStateVisible(categoryInfoHolder.categoryInfoList.isEmpty());
    }
}
