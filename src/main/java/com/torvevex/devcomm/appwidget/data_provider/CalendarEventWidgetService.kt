package com.torvevex.devcomm.appwidget.data_provider

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Serves the rows of the calendar events widget list (CalendarEventWidgetProvider sets it as the
 * list's remote adapter).
 */
class CalendarEventWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return StackRemoteViewsFactory(applicationContext, intent)
    }
}
