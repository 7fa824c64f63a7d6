/*
 * Static helpers for the resume widgets. getResumeData loads the last answered category and its
 * flashcards with their states, then tallies colour tags and answered questions into a ResumeData.
 * requestUpdate finds the resume widgets placed on the home screen and schedules
 * AppWidgetResumeUpdateService to rebuild them. startFlashcardCategories turns a category's
 * flashcards into the question list the pager opens with.
 */
package com.qualadex.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the "resume" home screen widget and dashboard widget show: the category the user last
 * answered a question in, with its progress, and how to resume it.
 */
public class AppWidgetResumeHelper {

    /**
     * The category to resume and its progress. A new instance is empty (no category), which hides
     * the widget.
     */
    public static class ResumeData {
        /**
         * The category of the most recent flashcard state, or null when nothing was answered yet.
         */
        @Nullable
        public CategoryAsset categoryAsset;
        /**
         * Set to the category's name whenever categoryAsset is set, and null otherwise.
         */
        @Nullable
        public String title;
        /** Number of flashcards in the category. */
        public int total;
        /** Flashcards answered: tagged red, yellow or green for flashcards, answered for quizzes. */
        public int totalAnswered;
        /**
         * Counts of flashcards whose state has the matching status id; a flashcard with no state,
         * or with another status, adds to none of them.
         */
        public int red;
        public int yellow;
        public int green;
        /** Whether the category is neither free nor purchased. */
        public boolean locked;
        /** The category's flashcards with their states. */
        @NonNull
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        public ResumeData() {
        }

        @Override
        public String toString() {
            // Leaves out the flashcard list, so the logged text stays short whatever the size of
            // the category.
            return "ResumeData{categoryAsset=" + categoryAsset + ", title=" + title + ", total=" + total
                    + ", totalAnswered=" + totalAnswered + ", red=" + red + ", yellow=" + yellow
                    + ", green=" + green + ", locked=" + locked + "}";
        }
    }

    /**
     * Loads the category to resume and counts its progress. Runs queries, so call it off the main
     * thread.
     */
    @NonNull
    public static ResumeData getResumeData(@NonNull Context context) {
        // Created first, so the early return hands back an empty result with zero counts rather
        // than null.
        ResumeData resumeData = new ResumeData();

        CategoryAsset categoryAsset = AssetHelper.loadCategoryResume(context);
        Debug.v("categoryAsset: %s", categoryAsset);
        if (categoryAsset == null) {
            return resumeData;
        }

        resumeData.categoryAsset = categoryAsset;
        resumeData.title = categoryAsset.getName();
        // Locked only when both checks fail; for example, a free category that was never purchased
        // is unlocked.
        resumeData.locked = !categoryAsset.isPurchaseOrderFree(context) && !categoryAsset.isPurchaseOrderPremiumPurchased();
        resumeData.flashcardAssets = AssetHelper.loadFlashcards(context, categoryAsset.getId(), true);
        // The total is the size of the loaded list, so it matches the flashcards the loop below
        // walks.
        resumeData.total = resumeData.flashcardAssets.size();

        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        int answered = 0;
        for (FlashcardAsset flashcardAsset : resumeData.flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();
            // A flashcard that has no state is treated as unanswered, which matches none of the
            // three colour branches.
            int flashcardStatusId = flashcardState != null ? flashcardState.getFlashcardStatusId() : flashcardStatus.unanswered;
            if (flashcardStatusId == flashcardStatus.red) {
                resumeData.red++;
            } else if (flashcardStatusId == flashcardStatus.yellow) {
                resumeData.yellow++;
            } else if (flashcardStatusId == flashcardStatus.green) {
                resumeData.green++;
            }
            // Counted apart from the tags: an answered but untagged question counts here, and a
            // tagged one whose correct value is null does not.
            if (flashcardAsset.getCorrect() != null) {
                answered++;
            }
        }

        // Flashcards count as answered once tagged; quiz questions once answered.
        if ("flashcard_categories".equals(categoryAsset.getNavigationDestination())) {
            // Example: 3 red, 1 yellow and 2 green give 6 answered for a flashcard category,
            // whatever the answered tally is.
            resumeData.totalAnswered = resumeData.red + resumeData.yellow + resumeData.green;
        } else {
            resumeData.totalAnswered = answered;
        }

        return resumeData;
    }

    /**
     * Asks every resume widget on the home screen to rebuild, for example after a state was saved.
     */
    public static void requestUpdate(@NonNull Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // With no widget manager there is nothing to rebuild.
        if (appWidgetManager == null) {
            return;
        }

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidgetResumeProvider.class));
        Debug.v("resume widgets: %s", Arrays.toString(appWidgetIds));

        // Nothing is scheduled when no resume widget is placed; the null options ask for a plain
        // rebuild, not for a resize.
        if (appWidgetIds.length > 0) {
            AppWidgetResumeUpdateService.schedule(context, appWidgetIds, null);
        }
    }

    /**
     * Resumes a flashcard category: opens the pager on its unanswered flashcards, or on all of
     * them when every one is answered. With no flashcards it opens the category list instead.
     */
    public static void startFlashcardCategories(@NonNull Activity activity,
                                                @NonNull NavigationItemAsset navigationItemAsset,
                                                @NonNull CategoryAsset categoryAsset,
                                                @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v("categoryAsset: %s, flashcards: %d", categoryAsset, flashcardAssets.size());

        // A flashcard counts as unanswered when it has no state or when its state has this status
        // id.
        int unansweredStatusId = FlashcardStatus.getInstance(activity).unanswered;
        ArrayList<FlashcardAsset> questionAssets = new ArrayList<>();
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();
            if (flashcardState == null || flashcardState.getFlashcardStatusId() == unansweredStatusId) {
                questionAssets.add(flashcardAsset);
            }
        }
        // Example: of 10 flashcards with 4 unanswered, the pager starts on those 4; with all 10
        // tagged, all 10 are used, so a finished category is gone through again.
        if (questionAssets.isEmpty()) {
            questionAssets.addAll(flashcardAssets);
        }

        // Still empty only when the category has no flashcards at all.
        if (questionAssets.isEmpty()) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
            return;
        }

        // The randomized list replaces the local one before its size is read for the meter.
        questionAssets = Utils.randomizeFlashcards(activity, questionAssets);
        // The meter starts with no red, yellow or green counts and a total equal to the number of
        // questions handed to the pager.
        ProgressMeterData progressMeterData = new ProgressMeterData(activity, questionAssets.size(), 0, 0, 0, false, unansweredStatusId);
        FragmentFactory.setFragment(activity, navigationItemAsset, questionAssets, progressMeterData);
    }
}
