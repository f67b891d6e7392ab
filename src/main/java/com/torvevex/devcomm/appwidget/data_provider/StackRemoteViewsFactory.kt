/*
 * Supplies the rows of a collection app widget that lists today's tracker events. The constructor
 * loads an album map once and then calls onDataSetChanged, which fills the event list that
 * getCount and getViewAt read; later reloads replace only that list. Each row shows the trimmed
 * title and a dot tinted with the event's colour, then picks its description and click extras by
 * event kind: album events, calendar events carrying extras text, or others linked to an employee
 * id.
 */
package com.torvevex.devcomm.appwidget.data_provider

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.fragment.CalendarEventFilters

class StackRemoteViewsFactory(
    private val mContext: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
     */
    private val mAppWidgetId =
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * Read only once, in init, so albums stored after the factory is built are not found until it
     * is created again.
     */
    private val mAlbumMap: Map<Long, Album>
    private var mCalendarList: List<DevTrackerEvent>? = null

    /**
     * Calling onDataSetChanged here sets mCalendarList before the host asks for getCount, whose !!
     * relies on it being non-null.
     */
    init {
        mAlbumMap = RepositoryFactory.getAlbumRepository(mContext).getAlbumMap()
        onDataSetChanged()
    }

    override fun onCreate() {}

    override fun onDestroy() {}

    override fun getCount(): Int {
        return mCalendarList!!.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        // The position comes from the host and ranges over 0 until getCount(); a null title throws
        // at the !! below.
        val mEvent = mCalendarList!![position]
        val views =
            RemoteViews(mContext.packageName, R.layout.app_widget_calendar_event_item)
        views.setTextViewText(R.id.tvCalendarEventSummary, mEvent.titleText!!.trim())

        // The circle drawable is decoded for each row and tinted with the event colour;
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
        val mDrawable = BitmapFactory.decodeResource(
            mContext.resources,
            R.drawable.baseline_brightness_1_black_24
        )
        views.setImageViewBitmap(
            R.id.imgEventColor,
            AttendanceBaseWidgetProvider.tintImage(mDrawable, Color.parseColor(mEvent.backgroundColor))
        )

        // Albums is matched ignoring case, while the calendar branch below needs the lowercased
        // enum name exactly, so a mixed-case calendar event falls through to the employee branch.
        if (CalendarEventFilters.Albums.name.equals(mEvent.event, true)) {
            views.setViewVisibility(R.id.tvCalendarEventDesc, View.VISIBLE)
            views.setTextViewText(R.id.tvCalendarEventDesc, "Rediscover this day")
            // For album events the extras hold the album id
            val mAlbumEntity = mAlbumMap[mEvent.extras?.toLongOrNull()]
            // Extras that are absent or not numeric give a null key, so no album is found, no
            // click is set and the description stays the plain text.
            mAlbumEntity?.let {
                if (!mEvent.extras.isNullOrBlank() && TextUtils.isDigitsOnly(mEvent.extras)) {
                    views.setTextViewText(
                        R.id.tvCalendarEventDesc,
                        "Rediscover this day | ${CalendarUtils.getYearDifference(mAlbumEntity.startTimeMillis)}"
                    )
                }
                // When the row is tapped, these extras are merged into the pending intent template
                // given to the collection view, carrying the album action and its link.
                val fillInIntent = Intent().apply {
                    putExtra(
                        "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.action_click",
                        "extra.action_album"
                    )
                    putExtra(
                        "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.extra.album_link",
                        it.albumLink
                    )
                }
                views.setOnClickFillInIntent(R.id.lytCalendarEventWidget, fillInIntent)
            }
        } else if (mEvent.event == CalendarEventFilters.GoogleEvents.name.lowercase()) {
            // Blank or missing extras hide the description line rather than leaving it empty.
            if (mEvent.extras.isNullOrBlank()) {
                views.setViewVisibility(R.id.tvCalendarEventDesc, View.GONE)
            } else {
                views.setViewVisibility(R.id.tvCalendarEventDesc, View.VISIBLE)
                views.setTextViewText(R.id.tvCalendarEventDesc, mEvent.extras?.trim())
            }
        } else {
            // Only a positive employee id makes the row open a profile; the description is hidden
            // either way.
            if (mEvent.employeeId > 0) {
                views.setViewVisibility(R.id.tvCalendarEventDesc, View.GONE)
                val fillInIntent = Intent().apply {
                    putExtra(
                        "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.action_click",
                        "extra.action_profile"
                    )
                    putExtra(
                        "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.extra.user_id",
                        mEvent.employeeId
                    )
                }
                views.setOnClickFillInIntent(R.id.lytCalendarEventWidget, fillInIntent)
            } else {
                views.setViewVisibility(R.id.tvCalendarEventDesc, View.GONE)
            }
        }
        return views
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are list positions and are declared stable, so after a reload the same id can name a
     * different event.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * The host calls this after the widget's data is marked changed; it swaps in a fresh list of
     * today's events.
     */
    override fun onDataSetChanged() {
        mCalendarList = RepositoryFactory.getDevTracerEventRepository(mContext).getTodaysEvents()
    }
}
