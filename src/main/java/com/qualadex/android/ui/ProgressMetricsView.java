/*
 * Builds a per-day bar chart of answered questions for a 7- or 30-day period ending today, plus
 * the period's total. The host passes a map of counts keyed by formatted date to refreshChartData
 * and calls setupChart to add the drawing view. Both of these, and the period menu's listener,
 * lead to updateChart. It walks the days from oldest to today, fills a count array and a label
 * array, writes the total and hands the arrays to the inner ChartView. Data may arrive before
 * setupChart: the total shows at once and the bars follow when the chart is created.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;
import com.qualadex.android.model.QuestionsAnsweredCountState;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Bar chart of the questions answered per day over the last 7 or 30 days, ending today, with the
 * period's total above it. A menu above the chart switches the period.
 */
public class ProgressMetricsView extends LinearLayout {

    private static final int PERIOD_WEEK = 7;
    private static final int PERIOD_MONTH = 30;

    private final View mMenuView;
    private final ViewGroup mChartHolder;
    private final TextView mTotalView;

    @Nullable
    private ChartView mChartView;
    /**
     * Never null; an empty map gives all-zero bars and a total of 0.
     */
    @NonNull
    private Map<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();
    /**
     * Number of days, and so of bars, drawn; only the radio menu changes it.
     */
    private int mPeriodDays = PERIOD_WEEK;

    public ProgressMetricsView(Context context) {
        this(context, null);
    }

    public ProgressMetricsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_progress_metrics, this, true);
        mMenuView = findViewById(R.id.progress_metrics_menu);
        mChartHolder = findViewById(R.id.progress_metrics_chart);
        mTotalView = findViewById(R.id.progress_metrics_total);

        RadioButton weekButton = findViewById(R.id.progress_metrics_week);
        RadioButton monthButton = findViewById(R.id.progress_metrics_month);
        weekButton.setText(context.getString(R.string.x_days, PERIOD_WEEK));
        monthButton.setText(context.getString(R.string.x_days, PERIOD_MONTH));
        ((RadioGroup) mMenuView).setOnCheckedChangeListener((group, checkedId) -> {
            // Runs on every change of selection, including the one setMenuVisibility forces, so
            // the chart is rebuilt with the new number of days.
            mPeriodDays = checkedId == R.id.progress_metrics_month ? PERIOD_MONTH : PERIOD_WEEK;
            updateChart();
        });
    }

    /**
     * Shows or hides the period menu; without it the chart shows the last 7 days.
     */
    public void setMenuVisibility(boolean visible) {
        mMenuView.setVisibility(visible ? VISIBLE : GONE);
        // Hiding the menu resets it to the week button; RadioGroup.check reaches the listener
        // above only when the selection actually changes, which then redraws a 7-day chart.
        if (!visible) {
            ((RadioGroup) mMenuView).check(R.id.progress_metrics_week);
        }
    }

    /**
     * Creates the chart, empty until data arrives.
     */
    public void setupChart() {
        // Stops a second ChartView being added when this is called again; later calls only refresh
        // the data.
        if (mChartView == null) {
            mChartView = new ChartView(getContext());
            mChartHolder.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Pushes any data already stored to the newly created chart.
        updateChart();
    }

    /**
     * Replaces the data: answered question counts keyed by
     * {@link QuestionsAnsweredCountState#getFormattedDate(Calendar)}; null clears the chart.
     */
    public void refreshChartData(@Nullable HashMap<String, Integer> questionsAnsweredCounts) {
        // Copies the map so that later changes by the caller don't show until the next refresh.
        mQuestionsAnsweredCounts = questionsAnsweredCounts != null ? new HashMap<>(questionsAnsweredCounts) : new HashMap<>();
        updateChart();
    }

    /**
     * Each call makes fresh arrays, so the ChartView, which keeps them by reference, never sees
     * them change under it.
     */
    private void updateChart() {
        int[] counts = new int[mPeriodDays];
        String[] labels = new String[mPeriodDays];
        int total = 0;

        // Oldest day first, today last.
        Calendar day = Calendar.getInstance();
        // Steps back to the first day of the period: for a month, today minus 29 days, so the 30
        // bars end with today.
        day.add(Calendar.DAY_OF_YEAR, -(mPeriodDays - 1));
        for (int i = 0; i < mPeriodDays; i++) {
            // Days missing from the map count as 0; the key must match the format the host used
            // when it built the map.
            Integer count = mQuestionsAnsweredCounts.get(QuestionsAnsweredCountState.getFormattedDate(day));
            counts[i] = count != null ? count : 0;
            total += counts[i];
            // A week is labelled by weekday; a month by day of the month, once a week.
            if (mPeriodDays == PERIOD_WEEK) {
                labels[i] = DateFormatUtils.format(day, "EEE");
            } else {
                // Counts back from today in steps of seven: for 30 days, i = 29 (today), 22, 15, 8
                // and 1 get a day-of-month label, and the rest get null, which ChartView skips.
                labels[i] = (mPeriodDays - 1 - i) % PERIOD_WEEK == 0 ? DateFormatUtils.format(day, "d") : null;
            }
            // Calendar.add rolls over month and year ends, so the keys stay right across them.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The total uses the default locale's grouping, so 1234 shows as 1,234 in English.
        mTotalView.setText(getContext().getString(R.string.key_value_w_colon,
                getContext().getString(R.string.performance_widget_questions_answered),
                NumberFormat.getInstance().format(total)));
        if (mChartView != null) {
            mChartView.setData(counts, labels);
        }
    }

    /**
     * Draws one bar per day, scaled to the largest count, with the labels under the bars.
     */
    private static class ChartView extends View {

        private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mEmptyBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private final float mDensity;

        private int[] mCounts = new int[0];
        private String[] mLabels = new String[0];

        ChartView(Context context) {
            super(context);
            mDensity = getResources().getDisplayMetrics().density;
            mBarPaint.setColor(ContextCompat.getColor(context, R.color.mastery_blue_500));
            mEmptyBarPaint.setColor(ContextCompat.getColor(context, R.color.mastery_grey_xlight));
            mLabelPaint.setColor(ContextCompat.getColor(context, R.color.mastery_grey));
            mLabelPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setData(@NonNull int[] counts, @NonNull String[] labels) {
            // The arrays are kept as given; counts and labels must have the same length, since
            // onDraw indexes both with one index.
            mCounts = counts;
            mLabels = labels;
            StringBuilder description = new StringBuilder();
            for (int count : counts) {
                description.append(count).append(' ');
            }
            // Screen readers get the counts oldest first, separated by spaces, for example "0 3
            // 5".
            setContentDescription(description.toString().trim());
            invalidate();
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before the first setData.
            if (mCounts.length == 0) {
                return;
            }

            int max = 0;
            for (int count : mCounts) {
                max = Math.max(max, count);
            }

            // Reserves a strip at the bottom for the labels: the text size plus 4dp.
            float labelHeight = mLabelPaint.getTextSize() + 4 * mDensity;
            float chartHeight = getHeight() - labelHeight;
            float slotWidth = (float) getWidth() / mCounts.length;
            float barWidth = slotWidth * 0.6f;
            float minBarHeight = 2 * mDensity;
            // Corners are rounded by at most 4dp and never by more than half the bar width.
            float radius = Math.min(barWidth / 2, 4 * mDensity);

            for (int i = 0; i < mCounts.length; i++) {
                float centerX = slotWidth * i + slotWidth / 2;
                // Bars scale to the largest count: with a 100px chart and a maximum of 6, a count
                // of 3 gives 50px; all-zero data gives every bar no height.
                float barHeight = max > 0 ? chartHeight * mCounts[i] / max : 0;
                // Bars under 2dp, zero counts included, are drawn as a 2dp grey stub, so every day
                // keeps a visible slot.
                boolean empty = barHeight < minBarHeight;
                mRect.set(centerX - barWidth / 2, chartHeight - (empty ? minBarHeight : barHeight), centerX + barWidth / 2, chartHeight);
                canvas.drawRoundRect(mRect, radius, radius, empty ? mEmptyBarPaint : mBarPaint);
                if (mLabels[i] != null) {
                    // Each label is centred under its bar, on a baseline 2dp above the bottom
                    // edge.
                    canvas.drawText(mLabels[i], centerX, getHeight() - 2 * mDensity, mLabelPaint);
                }
            }
        }
    }
}
