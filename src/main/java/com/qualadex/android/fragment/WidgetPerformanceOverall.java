/*
 * Performance widget that shows four summary tiles: questions answered, percent correct, average
 * time per question and longest streak. A categories view model is loaded on every resume, and its
 * observer calls updateStats. updateStats derives the figures from the overall correct, incorrect
 * and time totals, then rebuilds the tile holder from scratch. The whole widget opens the progress
 * screen when clicked.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.WidgetPerformanceOverallItemView;
import com.qualadex.android.viewmodel.CategoriesViewModel;

import java.text.NumberFormat;

public class WidgetPerformanceOverall extends WidgetPerformanceBase
{
    /**
     * Assigned in onCreateView; updateStats writes into it, so it must be set before data arrives.
     */
    private ViewGroup mItemHolderView;

    private CategoriesViewModel mCategoryViewModel;

    public static WidgetPerformanceOverall newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                       @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetPerformanceOverall widgetPerformanceOverall = new WidgetPerformanceOverall();
        setArguments(widgetPerformanceOverall, navigationItemAsset, dashboardWidgetAsset);

        return widgetPerformanceOverall;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCategoryViewModel = CategoriesViewModel.getFactory().create(CategoriesViewModel.class, CategoriesViewModel.creationExtras(new CategoriesViewModel.RepositoryImpl()));

        mCategoryViewModel.getData().observe(this, (data) -> updateStats(data));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        Debug.v();
        mainView = inflater.inflate(R.layout.fragment_widget_performance_overall, container, false);

        mItemHolderView = mainView.findViewById(R.id.item_holder);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Debug.v();
        mainView.findViewById(R.id.widget_click).setOnClickListener(createClickListenerProgress());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mCategoryViewModel.loadData(activityContext, createNavigationItem(), "flashcard_categories", "flashcards", "flashcard_quickstart");
    }

    private void updateStats(CategoryInfoHolder data)
    {
        // A null result leaves the tiles from the last update unchanged.
        Debug.v("data: %s", data);

        if(data == null) {
            return;
        }

        // For example, 30 correct and 10 incorrect give 40 questions answered.
        int questionsAnswered = data.allCorrectTotal + data.allIncorrectTotal;

        int percentCorrect = 0;
        // This guard avoids dividing by zero; with nothing answered, the tile shows 0%.
        if(questionsAnswered != 0) {
            // For example, 100 / 40 * 30 = 75.0 gives 75, and 1 correct out of 3 gives 33.33,
            // which rounds to 33.
            percentCorrect = Math.round(100.0f / questionsAnswered * data.allCorrectTotal);
        }

        int avgTimePerQuestion = 0;
        if(questionsAnswered != 0) {
            // The cast truncates toward zero. The result is later split into avg / 60 and avg %
            // 60, so 125 becomes 2 and 5.
            avgTimePerQuestion = (int) (data.allTime / questionsAnswered);
        }

        int longestStreak = AssetHelper.getLongestStreak(activityContext, null);

        // Clearing first stops the tiles from stacking up, since each resume can post new data.
        mItemHolderView.removeAllViews();

        // NumberFormat uses the default locale, so 12345 may show as "12,345".
        mItemHolderView.addView(new WidgetPerformanceOverallItemView(activityContext)
                .setData("questions_answered", R.string.performance_widget_questions_answered, R.drawable.ic_questions_answered, R.color.mastery_blue_500, activityContext.getString(R.string.x_value, NumberFormat.getInstance().format(questionsAnswered))));

        mItemHolderView.addView(new WidgetPerformanceOverallItemView(activityContext)
                .setData("percent_correct", R.string.performance_widget_percent_correct, R.drawable.ic_percent_correct, R.color.mastery_green, activityContext.getString(R.string.value_percent, percentCorrect)));

        // The whole quotient and the remainder of dividing by 60 fill the two fields of the time
        // format.
        mItemHolderView.addView(new WidgetPerformanceOverallItemView(activityContext)
                .setData("time_per_question", R.string.performance_widget_time_per_question, R.drawable.ic_time_per_question, R.color.mastery_navy, activityContext.getString(R.string.performance_widget_time_format, avgTimePerQuestion / 60, avgTimePerQuestion % 60)));

        // The singular string is used only when the streak is exactly 1; zero and larger values
        // use the plural.
        mItemHolderView.addView(new WidgetPerformanceOverallItemView(activityContext)
                .setData("longest_streak", R.string.performance_widget_longest_streak, R.drawable.ic_longest_streak, R.color.mastery_orange, activityContext.getString(longestStreak == 1 ? R.string.performance_x_question : R.string.performance_x_questions, longestStreak)));
    }
}
