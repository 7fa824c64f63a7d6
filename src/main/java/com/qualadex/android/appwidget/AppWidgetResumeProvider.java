/*
 * Forwards the system's widget callbacks to AppWidgetResumeUpdateService: a regular update
 * schedules every given widget id with no options, and an options change schedules only the
 * resized widget along with its new options. Nothing is built in these callbacks.
 */
package com.qualadex.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.qualadex.android.Debug;

/**
 * The "resume" home screen widget (res/xml/appwidget_info_resume.xml). The widgets are built off
 * the main thread by AppWidgetResumeUpdateService, which this provider schedules.
 */
public class AppWidgetResumeProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Debug.v("appWidgetIds: %d", appWidgetIds.length);
        AppWidgetResumeUpdateService.schedule(context, appWidgetIds, null);
    }

    /**
     * A resize: the widget is rebuilt for its new size, and the options make the service track
     * the resize.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Debug.v("appWidgetId: %d", appWidgetId);
        AppWidgetResumeUpdateService.schedule(context, new int[]{appWidgetId}, newOptions);
    }
}
