/*
 * Lists meetings as rows showing purpose, agenda, a duration and location line, and a status dot
 * colored by invitee confirmations. Tapping a row opens the meeting detail screen. `refresh`
 * replaces the internal list. `getMeetingStatus` is in the companion object, so it can be called
 * without an adapter instance.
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

import java.util.ArrayList

class TodaysMeetingAdapter(val context: Context) : RecyclerView.Adapter<TodaysMeetingAdapter.MeetingViewHolder>() {
    private val items = ArrayList<Meeting>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_meeting_agenda, parent, false)
        return MeetingViewHolder(context, view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        val model = items[position]

        // The model is stored on the row so the click handler reads whichever meeting is currently
        // bound to this recycled view.
        holder.itemView.tag = model

        holder.meetingPurposeTxt.text = model.purpose
        holder.meetingAgendaTxt.text = model.agenda

        val time = CalendarUtils.formatMeetingHours(model.duration)

        // Shows the formatted duration, then " | ", then the location.
        holder.meetingInfoTxt.text = "$time | ${model.location}"

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                MeetingDetailActivity.startActivity(context, view!!.tag as Meeting)
            }
        })

        val meetingStatus: Int = getMeetingStatus(model)

        // `getMeetingStatus` returns a color resource ID, not a resolved color value.
        holder.itemView.findViewById<AppCompatImageView>(R.id.roundImg)
                .setBackgroundTint(meetingStatus)

        // Measures the row without constraints and keeps only the height of the most recently
        // bound row.
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        mRowHeight = holder.itemView.measuredHeight;
    }

    /**
     * Returns the index of the first meeting whose purpose equals `name`; `first` throws
     * NoSuchElementException when none matches.
     */
    fun getIndexByContactName(name: String): Int =
            items.indexOf(items.first { meeting -> meeting.purpose == name })

    fun refresh(meetings: List<Meeting>) {
        items.clear()
        items.addAll(meetings)
        notifyDataSetChanged()
    }

    class MeetingViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val meetingPurposeTxt: AppCompatTextView = itemView.findViewById(R.id.meetingPurposeTxt)
        val meetingInfoTxt: AppCompatTextView = itemView.findViewById(R.id.meetingInfoTxt)
        val meetingAgendaTxt: AppCompatTextView = itemView.findViewById(R.id.meetingAgendaTxt)
    }

    companion object {

        /**
         * Collects the distinct confirmation flags of every member except the creator, so the set
         * holds zero, one or two values. An empty set or {true} gives green, {false} gives red,
         * and {true, false} gives orange. For example, one confirmed and one unconfirmed invitee
         * produce orange.
         */
        fun getMeetingStatus(meeting: Meeting): Int {
            val memberList = meeting.members
            val collect = mutableSetOf<Boolean>()

            memberList.forEach { meetingMember ->
                if (meetingMember.memberId != meeting.createdBy) {
                    collect.add(meetingMember.isConfirmed)
                }
            }

            val color: Int = if (collect.isEmpty()) {
                R.color.green_300
            } else if (collect.size == 1) {
                // The set has exactly one element here, so index 0 is that element.
                if (collect.sorted()[0]) {
                    R.color.green_300
                } else {
                    R.color.red_300
                }

            } else {
                R.color.orange_300
            }

            return color
        }
    }

    private var mRowHeight = 0
}
