/*
 * Values reach these fields in two ways: from the arguments in onCreate, or later through
 * setCategory and setQuestion. Values read from the arguments set no pending flag, so this class
 * fires no callback for them; a subclass must read the fields itself when it builds its views. The
 * pending flags carry a setter call made with no view through to onViewStateRestored, so each
 * callback runs exactly once for that value. renderTagButtons reads mFlashcardAsset to mark the
 * current status.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

/**
 * One side of a flashcard page: holds the flashcard and its category (arguments "key_flashcard"
 * and "key_category") and passes every new value to the subclass through
 * {@link #onFlashcardUpdated()} and {@link #onCategoryUpdated()}.
 *
 * A value set before the view exists is kept and passed on as soon as the view has been created,
 * since the subclasses update their views in those callbacks.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {

    /**
     * Starts as the "key_flashcard" argument and is replaced by every setQuestion call, null
     * included.
     */
    @Nullable
    protected FlashcardAsset mFlashcardAsset;

    /**
     * Starts as the "key_category" argument and is replaced by every setCategory call, null
     * included.
     */
    @Nullable
    protected CategoryAsset mCategoryAsset;

    /**
     * True while a value set without a view still awaits its callback; each flag is independent of
     * the other.
     */
    private boolean mFlashcardUpdatePending;
    private boolean mCategoryUpdatePending;

    public abstract void onCategoryUpdated();

    public abstract void onFlashcardUpdated();

    public void setCategory(@Nullable CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        mCategoryAsset = categoryAsset;
        if (getView() != null) {
            // Clears any flag left from an earlier call made without a view, so
            // onViewStateRestored does not repeat the callback.
            mCategoryUpdatePending = false;
            onCategoryUpdated();
        } else {
            mCategoryUpdatePending = true;
        }
    }

    public void setQuestion(@Nullable FlashcardAsset flashcardAsset) {
        Debug.v(flashcardAsset);
        mFlashcardAsset = flashcardAsset;
        if (getView() != null) {
            // Clears any flag left from an earlier call made without a view, so
            // onViewStateRestored does not repeat the callback.
            mFlashcardUpdatePending = false;
            onFlashcardUpdated();
        } else {
            mFlashcardUpdatePending = true;
        }
    }

    /**
     * Sets up the red, yellow and green tag buttons (ids btn_red, btn_yellow, btn_green): their
     * clicks go to onClick, and the button of the flashcard's current status is shown selected.
     */
    public void renderTagButtons() {
        Debug.v();
        final FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(activityContext);
        // A missing flashcard reads as status 0, and the non-zero test below keeps every button
        // unselected in that case.
        final int statusId = mFlashcardAsset != null ? mFlashcardAsset.getFlashcardStatusId() : 0;
        renderTagButton(R.id.btn_red, statusId != 0 && statusId == flashcardStatus.red);
        renderTagButton(R.id.btn_yellow, statusId != 0 && statusId == flashcardStatus.yellow);
        renderTagButton(R.id.btn_green, statusId != 0 && statusId == flashcardStatus.green);
    }

    private void renderTagButton(int id, boolean selected) {
        // Uses mainView and skips ids the layout lacks, so a subclass without some tag buttons can
        // still call this.
        final View button = mainView.findViewById(id);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setSelected(selected);
            // Every tag button reports its clicks to this fragment's onClick.
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the fields are set here; no callback fires and no flag is set for these values.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mFlashcardAsset = arguments.getParcelable("key_flashcard");
            mCategoryAsset = arguments.getParcelable("key_category");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the subclass's onViewCreated, once its views are bound.
        if (mCategoryUpdatePending) {
            // The category callback runs before the flashcard one, so onFlashcardUpdated can rely
            // on the category already having been applied.
            mCategoryUpdatePending = false;
            onCategoryUpdated();
        }
        if (mFlashcardUpdatePending) {
            mFlashcardUpdatePending = false;
            onFlashcardUpdated();
        }
    }
}
