/*
 * Refreshes this provider's widgets by passing the inherited onUpdate overload the small
 * attendance layout and this provider's class.
 */
package com.torvevex.devcomm.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import com.torvevex.devcomm.R

/**
 * The tiny attendance widget: one tap marks attendance as P.
 */
class AttendanceSmallWidgetProvider : AttendanceBaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds,
            R.layout.app_widget_attendance_sheet_small, AttendanceSmallWidgetProvider::class.java)
    }
}
