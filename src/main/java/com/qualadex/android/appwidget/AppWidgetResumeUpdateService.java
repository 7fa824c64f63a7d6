/*
 * Redraws resume home screen widgets from a JobScheduler job. schedule queues one job under a
 * fixed id, carrying the widget ids and a resize flag, unless a job with that id is already
 * pending. onStartJob runs buildWidget on a one-off background thread and reports the job finished
 * when it returns. For each widget id, buildWidget resets a RemoteViews tree and converts the
 * widget's minimum size into cells. It then fills either a get-started empty state or the
 * category, title, progress bars and lock icon from the active user's resume data. Each widget
 * gets a click PendingIntent that launches the app, with a deep link when a category is shown, and
 * a resize event is sent when the job was scheduled with new options.
 */
package com.qualadex.android.appwidget;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppWidgetResumeUpdateService extends JobService {

    /**
     * The fixed id schedule uses to look for a pending job, so a call made while a job waits is
     * dropped along with its widget ids.
     */
    private static final int JOB_ID = 3000;
    /**
     * Extras key for the flag that schedule sets when it received new widget options.
     */
    private static final String WIDGET_RESIZED = "widget_resized";

    /**
     * Runs on the job's background thread. Reads the widget ids the job was scheduled with and
     * does nothing when they are missing or empty.
     */
    private void buildWidget(JobParameters params) {
        Context context = AppWidgetResumeUpdateService.this.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = params.getExtras().getIntArray("appWidgetIds");
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                // Build the widget update for widget ID
                RemoteViews updateViews = new RemoteViews(AppWidgetResumeUpdateService.this.getApplicationContext().getPackageName(), R.layout.appwidget_resume);
                // Every optional part is hidden and the dynamic holders are emptied first, so only
                // the branch taken below decides what becomes visible.
                updateViews.setViewVisibility(R.id.category, View.GONE);
                updateViews.setViewVisibility(R.id.empty_state, View.GONE);
                updateViews.setViewVisibility(R.id.lock_icon, View.GONE);
                updateViews.setViewVisibility(R.id.loading, View.GONE);
                updateViews.removeAllViews(R.id.progress_holder_vertical);
                updateViews.removeAllViews(R.id.progress_holder_horizontal);
                updateViews.setViewVisibility(R.id.progress_holder_vertical, View.GONE);
                updateViews.setViewVisibility(R.id.progress_holder_horizontal, View.GONE);
                updateViews.removeAllViews(R.id.title_holder);

                // Launch the app when the widget is clicked
                Intent intent = AppWidgetResumeUpdateService.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.qualadex.hesi");
                // Flags make the launch start a new task and clear any existing one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Track resize
                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Only the minimum width and height feed the cell counts; the maximums are only
                // logged.
                final int minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                final int maxWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                final int minHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                final int maxHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                Debug.v("minWidth: %d, maxWidth: %d, minHeight: %d, maxHeight: %d", minWidth, maxWidth, minHeight, maxHeight);
                int widthInCells = calculateSize(minWidth);
                int heightInCells = calculateSize(minHeight);
                Debug.v("widthInCells: %d, heightInCells: %d", widthInCells, heightInCells);
                // The same map is carried in the click intent and reused for the resize event at
                // the end of the loop.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(AppWidgetResumeUpdateService.this.getApplicationContext().getString(R.string.property_widget_type), AppWidgetResumeUpdateService.this.getApplicationContext().getString(R.string.value_resume));
                properties.put(AppWidgetResumeUpdateService.this.getApplicationContext().getString(R.string.property_width_in_cells), String.valueOf(widthInCells));
                properties.put(AppWidgetResumeUpdateService.this.getApplicationContext().getString(R.string.property_height_in_cells), String.valueOf(heightInCells));
                intent.putExtra("bundle_extras_analytics_resume_app_widget_click", properties);

                // If there is no user, or the user has no authentication token, the widget shows
                // the get-started empty state and the intent stays a plain app launch with no
                // data.
                final int userId = UserHelper.getActiveUser(AppWidgetResumeUpdateService.this.getApplicationContext());
                UserAsset userAsset = AssetHelper.loadUser(AppWidgetResumeUpdateService.this.getApplicationContext(), userId);
                if (userAsset == null || userAsset.getAuthenticationToken() == null) {
                    updateViews.setViewVisibility(R.id.empty_state, View.VISIBLE);
                    updateViews.setTextViewText(R.id.header, AppWidgetResumeUpdateService.this.getString(R.string.appwidget_header_get_started));
                } else {
                    // The empty state is also shown when there is no category to resume.
                    final AppWidgetResumeHelper.ResumeData resumeData = AppWidgetResumeHelper.getResumeData(AppWidgetResumeUpdateService.this.getApplicationContext());
                    Debug.v("Category: %s", resumeData.categoryAsset);
                    if (resumeData.categoryAsset == null) {
                        updateViews.setViewVisibility(R.id.empty_state, View.VISIBLE);
                        updateViews.setTextViewText(R.id.header, AppWidgetResumeUpdateService.this.getString(R.string.appwidget_header_get_started));
                    } else {
                        updateViews.setViewVisibility(R.id.category, View.VISIBLE);
                        // A height of more than one cell gets the multi-line title and the
                        // vertical progress holder, while one cell gets the one-line title and the
                        // horizontal holder. For example, a minimum height of 110 gives 2 cells,
                        // so the vertical variants are used.
                        RemoteViews titleHolder = new RemoteViews(AppWidgetResumeUpdateService.this.getApplicationContext().getPackageName(),
                                heightInCells > 1 ? R.layout.appwidget_resume_title_multi_line : R.layout.appwidget_resume_title_one_line);
                        updateViews.addView(R.id.title_holder, titleHolder);
                        titleHolder.setTextViewText(R.id.title, resumeData.title);

                        RemoteViews progressHolder = new RemoteViews(AppWidgetResumeUpdateService.this.getApplicationContext().getPackageName(), R.layout.appwidget_resume_progress_holder);
                        if (heightInCells > 1) {
                            updateViews.addView(R.id.progress_holder_vertical, progressHolder);
                            updateViews.setViewVisibility(R.id.progress_holder_vertical, View.VISIBLE);
                        } else {
                            updateViews.addView(R.id.progress_holder_horizontal, progressHolder);
                            updateViews.setViewVisibility(R.id.progress_holder_horizontal, View.VISIBLE);
                        }
                        // Widths above three cells get the long header; narrower widgets get the
                        // short one.
                        String header = AppWidgetResumeUpdateService.this.getString(widthInCells > 3 ? R.string.appwidget_header_long : R.string.appwidget_header_short);
                        updateViews.setTextViewText(R.id.header, header);

                        final String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
                        Debug.v("navigationDestination: %s", navigationDestination);
                        // Stays 0 for destinations other than the three named below, and in that
                        // case the bars keep whatever the layout defines.
                        int resourceId = 0;
                        // Quiz and scenario categories use one bar showing answered out of total,
                        // and link by category id.
                        if ("quiz_categories".equals(navigationDestination)
                                || "scenario_categories".equals(navigationDestination)) {
                            progressHolder.setProgressBar(R.id.progress_bar, resumeData.total, resumeData.totalAnswered, false);
                            progressHolder.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                            progressHolder.setViewVisibility(R.id.progress_bar_red, View.GONE);
                            progressHolder.setViewVisibility(R.id.progress_bar_yellow, View.GONE);
                            progressHolder.setViewVisibility(R.id.progress_bar_green, View.GONE);
                            resourceId = resumeData.categoryAsset.getId();
                        } else if ("flashcard_categories".equals(navigationDestination)) {
                            // Flashcard bars are cumulative: red shows red, yellow shows red plus
                            // yellow, green shows all three. For example, a total of 20 with 3
                            // red, 5 yellow and 4 green sets the bars to 3, 8 and 12 out of 20.
                            // These categories link by category type id.
                            progressHolder.setProgressBar(R.id.progress_bar_red, resumeData.total, resumeData.red, false);
                            progressHolder.setProgressBar(R.id.progress_bar_yellow, resumeData.total,
                                    resumeData.red + resumeData.yellow, false);
                            progressHolder.setProgressBar(R.id.progress_bar_green, resumeData.total,
                                    resumeData.red + resumeData.yellow + resumeData.green, false);
                            progressHolder.setViewVisibility(R.id.progress_bar, View.GONE);
                            progressHolder.setViewVisibility(R.id.progress_bar_red, View.VISIBLE);
                            progressHolder.setViewVisibility(R.id.progress_bar_yellow, View.VISIBLE);
                            progressHolder.setViewVisibility(R.id.progress_bar_green, View.VISIBLE);
                            resourceId = resumeData.categoryAsset.getCategoryTypeId();
                        }
                        // Whatever the destination, the text shows answered out of total.
                        progressHolder.setTextViewText(R.id.progress_text,
                                getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));

                        updateViews.setViewVisibility(R.id.lock_icon, resumeData.locked ? View.VISIBLE : View.GONE);

                        // Builds the deep link target from the category. A locked category
                        // switches only the destination to upgrade; the name, resource id and
                        // attached category asset stay as set.
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setName(resumeData.categoryAsset.getName());
                        navigationItemAsset.setNavigationDestination(navigationDestination);
                        navigationItemAsset.setResourceId(resourceId);
                        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", resumeData.categoryAsset);
                        if (resumeData.locked) {
                            navigationItemAsset.setNavigationDestination("upgrade");
                        }
                        Uri data = Utils.createDeeplinkUri(navigationItemAsset);
                        intent.setData(data);
                    }
                }
                // Each widget uses its own id as the request code. FLAG_CANCEL_CURRENT replaces any matching
                // earlier PendingIntent so the new extras and data take effect.
                PendingIntent pendingIntent = PendingIntent.getActivity(AppWidgetResumeUpdateService.this.getApplicationContext(), appWidgetId,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                updateViews.setOnClickPendingIntent(R.id.appwidget_resume, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);

                // Track the resize
                if (params.getExtras().getBoolean(WIDGET_RESIZED)) {
                    // Sent once for each widget id in the job, each time with that widget's own
                    // cell counts.
                    Analytics.trackEvent(AppWidgetResumeUpdateService.this.getApplicationContext(),
                            AppWidgetResumeUpdateService.this.getApplicationContext().getString(R.string.event_resized_widget_on_home_screen), properties);
                }
            }
        }
    }

    /**
     * Inverts the formula in the comment below using integer division. For example, a minimum of
     * 180 dp gives (180 + 30) / 70 = 3 cells, 100 gives 1, and anything under 40 gives 0.
     */
    private int calculateSize(int minSize) {
        // The number of cells a widget has is calculated like this: (n * 70) - 30
        Debug.v("minSize: %d", minSize);
        int numOfCells = (minSize + 30) / 70;
        Debug.v("numOfCells: %d", numOfCells);
        return numOfCells;
    }

    /**
     * Schedules the service to build the resume widget, unless a job for it is already pending.
     */
    public static void schedule(@NonNull Context context, int[] appWidgetIds, @Nullable Bundle newOptions) {
        Debug.v();
        // Nothing is scheduled when the JobScheduler service is unavailable.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Check if this job is already pending
            JobInfo jobInfo = jobScheduler.getPendingJob(JOB_ID);
            Debug.v("pendingJob: %s", jobInfo);
            // Schedules only when no job is pending. The resize flag is true whenever new options
            // were passed, even if that bundle is empty.
            if (jobInfo == null) {
                PersistableBundle extras = new PersistableBundle();
                extras.putIntArray("appWidgetIds", appWidgetIds);
                extras.putBoolean(WIDGET_RESIZED, newOptions != null);
                // Zero minimum latency and no other constraints let the job run as soon as the
                // scheduler allows.
                jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), AppWidgetResumeUpdateService.class))
                        .setMinimumLatency(0L)
                        .setExtras(extras)
                        .build();
                Debug.v("scheduling job");
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v("Work completed");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("params: %s", params);
        // A new single-thread executor is created per job and shut down from inside its own task
        // after buildWidget, so its thread ends once that task returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Start buildWidget in a background thread
            buildWidget(params);
            executor.shutdown();
            // Tell the JobScheduler that the work has completed and doesn't need to be re-scheduled
            jobFinished(params, false);
        });
        // Return true as there is still work being executed by this method on another thread
        return true;
    }

    /**
     * Returns false so the stopped job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);
        return false;
    }

}
