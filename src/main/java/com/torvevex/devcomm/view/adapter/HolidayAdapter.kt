/*
 * Lists holiday events with a formatted date and a coloured dot, and shows a snack bar message
 * through the owning fragment when a row is tapped. The dot colour comes from the millisecond gap
 * to the moment the adapter was built. The tap message instead counts calendar days between local
 * dates, so the two can differ for the same event. refresh replaces the rows in the list given to
 * the constructor.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.view.fragment.CoreFragment
import com.google.android.material.circularreveal.cardview.CircularRevealCardView

import org.threeten.bp.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.TimeUnit

class HolidayAdapter(val fragment: CoreFragment, private val itemList: MutableList<DevTrackerEvent>) :
	RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder>() {

	/**
	 * This throws if the fragment has no context when the adapter is built, so the adapter must be
	 * created while the fragment is attached.
	 */
	private val context: Context = fragment.context!!
	/**
	 * Taken once at construction, so every later bind and tap measures against this moment and not
	 * the current time.
	 */
	val today = Date()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolidayViewHolder {
		val view = LayoutInflater
				.from(context)
				.inflate(R.layout.adapter_holiday, parent, false)
		return HolidayViewHolder(view)
	}

	override fun getItemCount(): Int {
		return itemList.size
	}

	override fun onBindViewHolder(holder: HolidayViewHolder, position: Int) {
		val event = itemList[position]
		val eventDate = Date(event.start!!)
		holder.tvHolidayTitle.text = event.titleText
		holder.tvHolidayDate.text = CalendarUtils.format(eventDate, "EEEE, MMMM dd")

		val timeDifference = eventDate.time - today.time
		// convert truncates toward zero. An event 36 hours ahead gives 1, and one 20 hours past
		// gives 0, which still counts as upcoming.
		val dayDifference = TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS)

		// The click listener in the holder reads the event from this tag, so a recycled row acts
		// on the event it currently shows.
		holder.lytHolidayView.tag = event

		// For example, an event 10 days ahead gets green_500, one 45 days ahead gets green_200,
		// and one two days past gets red_200.
		val colorRes = when {
			dayDifference < 0 -> R.color.red_200
			dayDifference < 30 -> R.color.green_500
			else -> R.color.green_200
		}
		holder.imgDot.setColorFilter(getColorRes(context, colorRes), PorterDuff.Mode.SRC_IN)
	}

	fun refresh(list: List<DevTrackerEvent>) {
		// Clears and refills the list passed to the constructor, so the caller's list changes too.
		this.itemList.clear()
		this.itemList.addAll(list)
		this.notifyDataSetChanged()
	}

	inner class HolidayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val tvHolidayTitle = itemView.findViewById<AppCompatTextView>(R.id.tvHolidayTitle)
		val tvHolidayDate = itemView.findViewById<AppCompatTextView>(R.id.tvHolidayDate)
		val imgDot = itemView.findViewById<AppCompatImageView>(R.id.imgDot)
		val lytHolidayView = itemView.findViewById<CircularRevealCardView>(R.id.lytHolidayView)

		init {
			// The listener is attached once per holder rather than on each bind, which is why the
			// event is taken from the view's tag.
			lytHolidayView.setOnClickListener { view ->
				val event = view.tag as DevTrackerEvent
				val dayDifference = ChronoUnit.DAYS.between(CalendarUtils.toLocalDate(today.time), CalendarUtils.toLocalDate(event.start!!))

				// Compares calendar days, so today's holiday gives 0 and tomorrow's 1.
				when {
					dayDifference < 0 -> {
						fragment.showSnackBar(context.getString(R.string.holiday_past_event))
					}
					dayDifference == 0L -> {
						fragment.showSnackBar(context.getString(R.string.holiday_today_event))
					}
					else -> {
						fragment.showSnackBar(context.getString(R.string.holiday_future_event, dayDifference, event.title))
					}
				}
			}
		}
	}
}
