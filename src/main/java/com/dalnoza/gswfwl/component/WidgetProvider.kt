package com.dalnoza.gswfwl.component

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.dalnoza.gswfwl.R

/**
 * The app's home-screen widget, which AppWidgetHelper asks the launcher to pin and looks for: it
 * shows the app's name.
 */
class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Every id in appWidgetIds gets the same fixed layout. Nothing is set per widget or per
        // update.
        appWidgetManager.updateAppWidget(appWidgetIds, RemoteViews(context.packageName, R.layout.widget_provider))
    }
}
