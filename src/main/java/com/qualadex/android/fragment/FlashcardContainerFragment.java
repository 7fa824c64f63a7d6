/*
 * Base for a pager page that shows a flashcard. It reads the flashcard, index and size from its
 * arguments, restores the flipped flag, and keeps two ViewModels that load the flashcard and its
 * category. onCreate registers observers before starting both loads. Each result is stored in
 * mAsset or mCategoryAsset before the subclass hook runs. Subclasses supply the tip steps, which
 * the main-thread handler runs through the two runnables. They also report status, move the pager
 * and reset answers through the helpers here.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.viewmodel.BaseViewModel;

import java.util.HashMap;

/**
 * The state of one pager page that holds a flashcard: the flashcard (argument "key_id"), its index
 * in the pager and the pager's size ("key_index", "key_size"), the flashcard's category, whether
 * the page shows the back side, the analytics properties that the page's child fragments share,
 * and the handler that schedules the page's tips.
 *
 * The flashcard (with its state, answers and asset trays) and its category are loaded from the
 * database when the page is created and again on request. Each load is delivered through
 * {@link #onFlashcardUpdated()} and {@link #onCategoryUpdated()} once the page is started, so the
 * child fragment the subclass adds in onViewCreated is there to receive it.
 *
 * The host activity must implement {@link PagerNavigationCallbacks}.
 */
public abstract class FlashcardContainerFragment extends BaseFragment {

    /**
     * Bundle key of mFlipped in the saved state; the arguments never carry it.
     */
    private static final String KEY_FLIPPED = "key_flipped";

    /**
     * The page's flashcard; replaced by each load.
     */
    protected BaseAsset mAsset;

    /**
     * The flashcard's category, or null until loaded (and for a flashcard without a category).
     */
    @Nullable
    protected CategoryAsset mCategoryAsset;

    /**
     * This page's position, compared with the pager's current index by isCurrentIndex.
     */
    protected int mIndex;
    /**
     * The pager's page count as passed in the arguments.
     */
    protected int mSize;

    /**
     * True while the page shows the back side; kept across recreation.
     */
    protected boolean mFlipped;

    /**
     * Set in onAttach only when the host implements PagerNavigationCallbacks; nextModel and
     * previousModel call through it.
     */
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;

    /**
     * Its categoryId is set from the flashcard before the first load in onCreate.
     */
    protected CategoryAssetViewModel mCategoryAssetViewModel;
    private FlashcardAssetViewModel mFlashcardAssetViewModel;

    /**
     * Analytics properties of the page's events, shared with its front and back fragments.
     */
    protected final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    protected Handler mHandler;
    /**
     * Fixed instances, so onDestroy can remove exactly the callbacks posted with them.
     */
    protected final Runnable mRunnableShowTip = () -> showTip();
    protected final Runnable mRunnableHideTip = () -> hideTip();

    public abstract void hideTip();

    public abstract void showTip();

    /**
     * Called after mCategoryAsset was loaded.
     */
    public abstract void onCategoryUpdated();

    /**
     * Called after mAsset was loaded.
     */
    public abstract void onFlashcardUpdated();

    /**
     * Resets the user's answer to the flashcard: a new flashcard state that keeps the status but
     * has no answer, and no answer selected.
     *
     * @param save whether to save the new state too; otherwise only the flashcard in memory
     *             changes, and the state is saved when the question is answered.
     */
    public static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean save) {
        Debug.v("flashcard: %d, save: %b", flashcardAsset.getId(), save);
        AssetHelper.resetFlashcardState(context, flashcardAsset, false, save);
    }

    protected void addAnalyticsProperty(@StringRes int keyResId, @Nullable String value) {
        // The map key is the string the resource resolves to; a null value is stored as a null
        // entry.
        mAnalyticsProperties.put(getString(keyResId), value);
    }

    /**
     * Whether this page is the one the pager shows.
     */
    protected boolean isCurrentIndex() {
        // A host that is not a BasePagerActivity never counts as showing this page.
        return activityContext instanceof BasePagerActivity
                && ((BasePagerActivity) activityContext).getCurrentIndex() == mIndex;
    }

    /**
     * Loads the flashcard again, with its state, answers and asset trays; the result replaces
     * mAsset and is delivered through onFlashcardUpdated, even when nothing changed.
     */
    protected void loadFlashcard() {
        Debug.v();
        // Only a FlashcardAsset is loaded; for any other asset nothing happens and no update is
        // delivered.
        if (mAsset instanceof FlashcardAsset) {
            final String navigationDestination = navigationItemAsset.getNavigationDestination();
            mFlashcardAssetViewModel.flashcardAsset = (FlashcardAsset) mAsset;
            // Both flags are worked out from the navigation destination on every call, so a null
            // destination clears them.
            mFlashcardAssetViewModel.isCategoryIndifferentFlashcard = navigationDestination != null
                    && NavigationDestination.isCategoryIndifferentDestination(navigationDestination);
            mFlashcardAssetViewModel.isNoCategoryFlashcard = navigationDestination != null
                    && NavigationDestination.isNoCategoryDestination(navigationDestination);
            // The fields are set before loadData because doWork reads them. They are volatile, so
            // the values written here are visible to whichever thread runs doWork.
            mFlashcardAssetViewModel.loadData(activityContext, true);
        }
    }

    public void nextModel() {
        Debug.v();
        mPagerNavigationCallbacks.modelNext();
    }

    public void previousModel() {
        Debug.v();
        mPagerNavigationCallbacks.modelPrevious();
    }

    /**
     * Tags the flashcard with the status (FlashcardStatus red, yellow or green) and saves it.
     */
    protected void updateFlashcardStatus(int flashcardStatusId) {
        Debug.v("flashcardStatusId: %d", flashcardStatusId);
        if (mAsset instanceof FlashcardAsset) {
            final FlashcardAsset flashcardAsset = (FlashcardAsset) mAsset;
            // Set in memory first so the page shows the new status without a reload; the state
            // write below stores it.
            flashcardAsset.setFlashcardStatusId(flashcardStatusId);
            AssetHelper.updateFlashcardState(activityContext, flashcardAsset, flashcardStatusId, null, null, null, null);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mAsset = arguments.getParcelable(KEY_ID);
            mIndex = arguments.getInt("key_index");
            mSize = arguments.getInt("key_size");
        }
        if (savedInstanceState != null) {
            // Only the flipped flag is restored from saved state; the flashcard always comes from
            // the arguments and is loaded again.
            mFlipped = savedInstanceState.getBoolean(KEY_FLIPPED);
        }

        // Bound to the main looper, so the tip runnables run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        final ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        mFlashcardAssetViewModel = viewModelProvider.get(FlashcardAssetViewModel.class);
        mCategoryAssetViewModel = viewModelProvider.get(CategoryAssetViewModel.class);

        // Observed with the fragment as owner: values arrive once the page is started, after the
        // child fragment added in onViewCreated exists.
        mFlashcardAssetViewModel.getData().observe(this, flashcardAsset -> {
            // A null result is ignored and the previous flashcard kept; doWork returns null only
            // when no flashcard was given.
            if (flashcardAsset != null) {
                mAsset = flashcardAsset;
                onFlashcardUpdated();
            }
        });
        mCategoryAssetViewModel.getData().observe(this, categoryAsset -> {
            // Unlike the flashcard, a null category is passed on to the subclass.
            mCategoryAsset = categoryAsset;
            onCategoryUpdated();
        });

        if (mAsset instanceof FlashcardAsset) {
            // Set before the category load below. For a non-flashcard asset it keeps its current
            // value, 0 for a new ViewModel, which loads nothing.
            mCategoryAssetViewModel.categoryId = ((FlashcardAsset) mAsset).getCategoryId();
        }
        // Both loads start on every creation, recreation included.
        loadFlashcard();
        mCategoryAssetViewModel.loadData(activityContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending tips are removed so they do not run after the page is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableShowTip);
            mHandler.removeCallbacks(mRunnableHideTip);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FLIPPED, mFlipped);
    }

    /**
     * Loads the page's flashcard with its state (answer selections restored from it), answers,
     * attachments and asset tray groupings. A flashcard that cannot be loaded comes back as it
     * was given, so the page still shows it.
     */
    public static class FlashcardAssetViewModel extends BaseViewModel<FlashcardAsset> {

        volatile FlashcardAsset flashcardAsset;
        volatile boolean isCategoryIndifferentFlashcard;
        volatile boolean isNoCategoryFlashcard;

        @Nullable
        @Override
        public FlashcardAsset doWork(@NonNull Context context) {
            // Read once into a local, so the check and the load use the same flashcard even if the
            // field is written meanwhile.
            final FlashcardAsset given = flashcardAsset;
            if (given == null) {
                return null;
            }
            final FlashcardAsset loaded = AssetHelper.loadFlashcard(context, null, given, true, true,
                    isCategoryIndifferentFlashcard, isNoCategoryFlashcard);
            Debug.v("flashcard %d loaded: %b", given.getId(), loaded != null);
            // Falling back to the given flashcard keeps the page showing it, without the state and
            // answers a load would add.
            return loaded != null ? loaded : given;
        }
    }

    /**
     * Loads the category with its state; nothing for a category id of 0 or less.
     */
    public static class CategoryAssetViewModel extends BaseViewModel<CategoryAsset> {

        volatile int categoryId;

        @Nullable
        @Override
        public CategoryAsset doWork(@NonNull Context context) {
            // For example, categoryId 12 loads that category, while 0 yields null, which the
            // observer passes on as it is.
            return categoryId > 0 ? AssetHelper.loadCategory(context, categoryId, false, true) : null;
        }
    }
}
