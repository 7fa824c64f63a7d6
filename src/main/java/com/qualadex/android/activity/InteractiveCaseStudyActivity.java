/*
 * onCreate wires the button and commits the fragment of the navigation item once; if
 * FragmentFactory has no fragment for it, the screen closes instead. onResume reloads the grouping
 * for an "interactive_case_study" destination and sets the button's label and visibility from it.
 * A click then works from the mGroupingAsset stored by the last resume, so startQuestions depends
 * on onResume having run. For any other destination mGroupingAsset stays null, and the button
 * stays hidden and inert.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

/**
 * An interactive case study. For "interactive_case_study" (resource id = the "Case Study"
 * grouping) it shows the case, the grouping's topics, over a button that opens the case's
 * questions in order; the button reads begin, continue or review after the grouping's state.
 * For a "topic" whose type is "Case Study" it shows that topic.
 */
public class InteractiveCaseStudyActivity extends BaseActivity {

    /**
     * Card states of a case study (see InteractiveCaseStudyHelper).
     */
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Both values are compared with the grouping's getState() in onResume; any other value gets
     * the begin label.
     */
    private static final int STATE_COMPLETED = 4;

    private Button mBeginButton;
    /**
     * Null when the destination is not a case study grouping or when the grouping no longer loads.
     */
    private GroupingAsset mGroupingAsset;

    @Override
    public int getContentView() {
        return R.layout.activity_interactive_case_study;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mBeginButton = findViewById(R.id.begin_button);
        mBeginButton.setOnClickListener(view -> startQuestions());

        // After a recreation the fragment manager restores the case.
        if (savedInstanceState == null) {
            final Fragment fragment = FragmentFactory.getFragment(this, mNavigationItemAsset);
            // A destination FragmentFactory cannot build closes the screen instead of leaving it
            // empty; the return skips the commit.
            if (fragment == null) {
                finish();
                return;
            }
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The state is read again on every resume, so the button follows the answered questions.
        mGroupingAsset = null;
        if ("interactive_case_study".equals(mNavigationItemAsset.getNavigationDestination())) {
            mGroupingAsset = AssetHelper.loadGrouping(mContext, mNavigationItemAsset.getResourceId());
            if (mGroupingAsset != null) {
                // Case study info is loaded before getAssets and getState are read below.
                InteractiveCaseStudyHelper.loadCaseStudyInfo(mContext, mGroupingAsset);
            }
        }
        Debug.v("grouping: %s", mGroupingAsset);

        // A missing grouping, or one with no assets, hides the button because there is nothing to
        // open.
        if (mGroupingAsset == null || mGroupingAsset.getAssets().isEmpty()) {
            mBeginButton.setVisibility(View.GONE);
        } else {
            // For example, state 4 shows review, 2 shows continue, and 0 or any other value shows
            // begin.
            switch (mGroupingAsset.getState()) {
                case STATE_COMPLETED:
                    mBeginButton.setText(R.string.content_review);
                    break;
                case STATE_IN_PROGRESS:
                    mBeginButton.setText(R.string.continue_text);
                    break;
                default:
                    mBeginButton.setText(R.string.content_begin);
                    break;
            }
            mBeginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the case's questions in the pager, as a quiz grouping, in association order.
     */
    private void startQuestions() {
        if (mGroupingAsset == null) {
            return;
        }
        // Only flashcards are kept, in the grouping's order; if none remain, the click does
        // nothing.
        ArrayList<FlashcardAsset> flashcardAssets = getFlashcardAssets(mGroupingAsset);
        Debug.v("groupingId: %d, flashcards: %d", mGroupingAsset.getId(), flashcardAssets.size());
        if (flashcardAssets.isEmpty()) {
            return;
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(mGroupingAsset.getName());
        navigationItemAsset.setNavigationDestination("internal_quiz_grouping");
        navigationItemAsset.setResourceId(mGroupingAsset.getId());

        // The meter is sized by the number of flashcards, and the other arguments are fixed
        // starting values used whatever the grouping's state, so review also starts from them.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, flashcardAssets.size(), 0, 0, 0, false,
                FlashcardStatus.getInstance(mContext).unanswered);
        // The pager receives exactly these flashcards, in this order.
        FragmentFactory.setFragment(this, navigationItemAsset, flashcardAssets, progressMeterData);
    }

    @NonNull
    private static ArrayList<FlashcardAsset> getFlashcardAssets(@NonNull GroupingAsset groupingAsset) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        for (Object asset : groupingAsset.getAssets()) {
            if (asset instanceof FlashcardAsset) {
                flashcardAssets.add((FlashcardAsset) asset);
            }
        }
        return flashcardAssets;
    }
}
