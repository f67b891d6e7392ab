/*
 * Drives the attendance home-screen widgets in three sizes from the attendance state kept in
 * AttendanceHelper. An update request rebuilds each widget id with only a click handler. setWidget
 * then repaints every size: a progress bar while attendance is in progress, otherwise the stored
 * attendance text in its colour, or a grey tinted touch icon when nothing is stored. Each click
 * comes back as an explicit ACTION_CLICK broadcast to the provider class, and onReceive passes it
 * to AttendanceLargeWidgetProvider with Attendance.P.
 */
package com.torvevex.devcomm.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes

abstract class AttendanceBaseWidgetProvider : AppWidgetProvider() {

    /**
     * This is an overload, not the framework override, and it takes the layout and provider class
     * so one routine serves every size. The fresh per-id views reset each widget to its layout, so
     * setWidget must run afterwards to restore the attendance content.
     */
    fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        layoutId: Int,
        widgetProvider: Class<*>
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, layoutId, widgetProvider)
        }

        setWidget(context);
        AttendanceLargeWidgetProvider.refreshAttendanceStatus(context)
    }

    companion object {
        const val ACTION_CLICK = "com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider.action_click"

        fun showMessage(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }

        fun showMessage(context: Context, msg: Int) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }

        fun getCurrentDate(): String {
            return CalendarUtils.format("yyyy-MM-dd")
        }

        /**
         * Set click listener
         *
         * @param views
         */
        private fun setClickListener(context: Context, views: RemoteViews, mClass: Class<*>) {
            // The intent names the given provider explicitly, so each size receives its own
            // clicks. Request code 0 is shared, but PendingIntents for different classes still do
            // not match each other.
            val intent = Intent(context, mClass)
            intent.action = ACTION_CLICK
            val clickPendingIntent: PendingIntent
            // FLAG_IMMUTABLE exists only from API 23, so older devices get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clickPendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                clickPendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, 0)
            }
            views.setOnClickPendingIntent(R.id.lytAttendanceWidget, clickPendingIntent)
        }

        fun setWidget(context: Context) {
            //Set tiny widget
            setWidget(context, R.layout.app_widget_attendance_sheet_small, AttendanceSmallWidgetProvider::class.java)

            //Set small widget
            setWidget(context, R.layout.app_widget_attendance_sheet, AttendanceWidgetProvider::class.java)

            //Set large widget
            AttendanceLargeWidgetProvider.setWidget(context)
        }

        /**
         * Set attendance
         *
         * @param context
         */
        private fun setWidget(context: Context, layoutId: Int, mClass : Class<*>) {
            val views = RemoteViews(context.packageName, layoutId)
            // While attendance is in progress, only the progress bar is shown. The icon and label
            // are hidden, and no text or colour is set in this branch.
            if (AttendanceHelper.isAttendanceInProgress(context)) {
                views.setViewVisibility(R.id.pbrWidget, View.VISIBLE)
                views.setViewVisibility(R.id.imgTouchApp, View.GONE)
                views.setViewVisibility(R.id.lblAttendance, View.GONE)
            } else {
                views.setViewVisibility(R.id.pbrWidget, View.GONE)
                val attendance = AttendanceHelper.getAttendance(context)
                // A missing or empty value maps to grey_500. Any other string is looked up through
                // Attendance.getAttendance for its colour resource, which is resolved to a colour
                // int before use.
                val attendanceColor =
                    if (attendance == null || attendance == "") R.color.grey_500 else Attendance.getAttendance(
                        attendance
                    ).color
                if (attendance == null || TextUtils.isEmpty(attendance)) {
                    views.setViewVisibility(R.id.imgTouchApp, View.VISIBLE)
                    views.setViewVisibility(R.id.lblAttendance, View.GONE)
                    var mBitmap =
                        BitmapFactory.decodeResource(context.resources, R.drawable.ic_baseline_touch_app_grey_48)
                    // The decoded icon is recoloured with the same grey, so the drawable's own
                    // colour does not show.
                    mBitmap = tintImage(mBitmap, context.getColorRes(attendanceColor))
                    views.setImageViewBitmap(R.id.imgTouchApp, mBitmap)
                } else {
                    views.setViewVisibility(R.id.imgTouchApp, View.GONE)
                    views.setViewVisibility(R.id.lblAttendance, View.VISIBLE)
                    views.setTextViewText(R.id.lblAttendance, attendance)
                    views.setTextColor(R.id.lblAttendance, context.getColorRes(attendanceColor))
                }
            }
            setClickListener(context, views=views, mClass = mClass)

            //Widget view to be updated
            val thisWidget = ComponentName(context, mClass)
            // Updating by ComponentName replaces the views of every placed widget of this provider
            // class, not just one id.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.updateAppWidget(thisWidget, views)
        }

        /**
         * Tint image
         *
         * @param src    bitmap
         * @param color  color
         * @return image with tint
         */
        fun tintImage(src: Bitmap, color: Int): Bitmap {
            // SRC_IN keeps each source pixel's alpha and replaces its colour. A pixel with alpha
            // 128 comes out as the given colour at alpha 128, and transparent pixels stay
            // transparent. The source is drawn into a new ARGB_8888 bitmap of the same size and is
            // not changed.
            val paint = Paint()
            paint.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
            val bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(src, 0f, 0f, paint)
            return bitmap
        }
    }

    /**
     * Attaches only the click handler to blank views for one widget id; the visible content comes
     * from setWidget.
     */
    protected fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        layoutId: Int,
        widgetProvider: Class<*>
    ) {
        // Construct the RemoteViews object
        val remoteViews = RemoteViews(context.packageName, layoutId)

        //Listen widget click
        setClickListener(context, views=remoteViews, mClass = widgetProvider)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // super runs first, so the framework's standard widget broadcasts still reach onUpdate and
        // the other callbacks. A click from any size is handled the same way, with Attendance.P,
        // and a null intent matches nothing.
        super.onReceive(context, intent)
        if (ACTION_CLICK == intent?.action) {
            AttendanceLargeWidgetProvider.handleWidgetClick(context, Attendance.P)
        }
    }
}
