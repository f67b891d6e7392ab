/*
 * Shows meetings as agenda rows, each with purpose, agenda, a time, duration and location line,
 * and a status-tinted dot. refresh replaces the list and redraws every row. Tapping a row opens
 * the meeting's detail screen using the Meeting stored in the row's tag. getIndexByContactName
 * finds a row's position by its purpose.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setBackgroundTint
import com.torvevex.devcomm.view.activity.MeetingDetailActivity

class MeetingAgendaAdapter(private val context: Context) : RecyclerView.Adapter<MeetingAgendaAdapter.MeetingViewHolder>() {

    private val items = mutableListOf<Meeting>()
    /**
     * Set on every bind to the measured height of the row that was bound last.
     */
    private var mRowHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.adapter_meeting_agenda, parent, false)
        return MeetingViewHolder(context, inflatedView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {

        val meetingModel = items[position]

        with(holder) {
            // The click listener reads the meeting back from this tag, so the tag must be set for
            // the row to open its detail screen.
            this.itemView.tag = meetingModel
            this.meetingPurposeTxt.text = meetingModel.purpose
            this.meetingAgendaTxt.text = meetingModel.agenda

            // The "hh:mm a" pattern gives 12-hour time, for example "09:30 AM", so a line reads
            // like "09:30 AM | duration | location".
            val meetingTime = CalendarUtils.format(meetingModel.localStartTime.time, "hh:mm a")
            val meetingDuration = CalendarUtils.formatMeetingHours(meetingModel.duration)

            this.meetingInfoTxt.text = "$meetingTime | $meetingDuration | ${meetingModel.location}"

            this.itemView.setOnClickListener {
                MeetingDetailActivity.startActivity(context, it.tag as Meeting)
            }

            // The status is worked out by TodaysMeetingAdapter and tints the roundImg dot.
            val meetingStatus = TodaysMeetingAdapter.getMeetingStatus(meetingModel)
            itemView.findViewById<AppCompatImageView>(R.id.roundImg).apply {
                setBackgroundTint(this, meetingStatus)
            }

            // Measuring with 0, 0 (an unspecified size) gives the row's natural height, not its
            // size inside the list.
            itemView.measure(0, 0)
            mRowHeight = itemView.measuredHeight

        }
    }

    fun refresh(meetings: List<Meeting>) {
        items.apply {
            clear()
            addAll(meetings)
        }

        notifyDataSetChanged()
    }

    /**
     * Matches on purpose, not on any contact field. first throws NoSuchElementException when
     * nothing matches, and when several match the earliest one wins.
     */
    fun getIndexByContactName(name: String) : Int {

        val meeting = items.first { it.purpose == name }
        return items.indexOf(meeting)
    }

    /**
     * Holds the context alongside the views that are looked up once when the holder is created.
     */
    class MeetingViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        val meetingPurposeTxt: AppCompatTextView = itemView.findViewById(R.id.meetingPurposeTxt)
        val meetingInfoTxt: AppCompatTextView = itemView.findViewById(R.id.meetingInfoTxt)
        val meetingAgendaTxt: AppCompatTextView = itemView.findViewById(R.id.meetingAgendaTxt)

    }
}
