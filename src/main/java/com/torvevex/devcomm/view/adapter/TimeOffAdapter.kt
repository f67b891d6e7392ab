/*
 * Shows a list of time-off entries as cards, each opening a detail screen when tapped. refresh
 * copies the given items into the adapter's own list and redraws every row. onBindViewHolder fills
 * one card from its TimeOffModel and stores that model in the card's tag. The click listener,
 * attached once per holder, reads the tag, attaches the leave info last passed to
 * setLeaveInfoModel, and starts TimeOffDetailActivity.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.TimeOffConstant
import com.torvevex.devcomm.data.network.entity.model.LeaveInfoModel
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.TimeOffDetailActivity
import com.google.android.material.chip.Chip
import com.google.android.material.circularreveal.cardview.CircularRevealCardView

class TimeOffAdapter(internal val mActivity: Activity) : RecyclerView.Adapter<TimeOffAdapter.UpcomingViewHolder>() {
    private val mItems = ArrayList<TimeOffModel>()
    /**
     * This is null until setLeaveInfoModel is called. It is read only when a card is clicked, so
     * the value current at click time is attached to the opened model.
     */
    internal var mLeaveInfoModel: LeaveInfoModel?=null

    fun setLeaveInfoModel(leaveInfoModel: LeaveInfoModel?){
        mLeaveInfoModel = leaveInfoModel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_time_off, parent, false)
        return UpcomingViewHolder(view)
    }

    override fun getItemCount() = mItems.size

    override fun onBindViewHolder(holder: UpcomingViewHolder, position: Int) {
        with(mItems[position]) {
            // The click listener reads this tag, so a recycled holder always opens the entry it is
            // showing now.
            holder.lytTimeOff.tag = this
            holder.chipTimeOffStatus.text = status
            // details must be non-null here, or the !! throws.
            holder.txtTimeOffComment.text = TextUtil.getPlainText(details!!)
            // The hours string is parsed as a float. For example, "9" gives 9.0, which is 9 or
            // more, so leaveDay is shown with "Day(s)". "4.5" shows "4.5 Hour(s)".
            if(hours!!.toFloat()>=9){
                holder.txtTimeOffDuration.text = "$leaveDay"
                holder.txtTimeOffDurationType.text = "Day(s)"
            }else {
                holder.txtTimeOffDuration.text = "$hours"
                holder.txtTimeOffDurationType.text = "Hour(s)"
            }
            ViewCompat.setBackgroundTintList(holder.txtTimeOffDuration,
                ColorStateList.valueOf(mActivity.getColorRes(R.color.cardBackgroundColor)))
            // Both startDate and endDate must be non-null.
            holder.txtTimeOffTime.text = CalendarUtils.getFormattedLeaveDuration(startDate!!,endDate!!)
            // The chip colour is a resource picked from the status text, then resolved against the
            // activity.
            val statusColor = TimeOffConstant.getStatusColor(status)
            holder.chipTimeOffStatus.setChipBackgroundColor(
                    ColorStateList.valueOf(mActivity.getColorRes(statusColor)))
            // The sick-leave row is shown only for leaveType "SL". Inside it, the attachment icon
            // shows only when documentFile is neither null nor empty. Each branch sets visibility
            // explicitly so a recycled card doesn't keep the last entry's state.
            if (this.leaveType!=null&&this.leaveType == "SL") {
                holder.llSickLeaveInfoTimeOff.setVisibility(true)
                if (this.documentFile != null && this.documentFile != "") {
                    holder.ivLeaveAttachment.setVisibility(true)
                } else {
                    holder.ivLeaveAttachment.setVisibility(false)
                }
            } else {
                holder.llSickLeaveInfoTimeOff.setVisibility(false)
            }
        }
    }

    /**
     * The items are copied, so later changes to the caller's list are not shown until the next
     * refresh. notifyDataSetChanged redraws every row.
     */
    fun refresh(items: List<TimeOffModel>) {
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    inner class UpcomingViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val lytTimeOff = itemView.findViewById<CircularRevealCardView>(R.id.lytTimeOff)
        val txtTimeOffDuration = itemView.findViewById<AppCompatTextView>(R.id.txtTimeOffDuration)
        val txtTimeOffDurationType = itemView.findViewById<AppCompatTextView>(R.id.txtTimeOffDurationType)
        val txtTimeOffTime = itemView.findViewById<AppCompatTextView>(R.id.txtTimeOffTime)
        val chipTimeOffStatus = itemView.findViewById<Chip>(R.id.chipTimeOffStatus)
        val txtTimeOffComment = itemView.findViewById<AppCompatTextView>(R.id.txtTimeOffComment)
        val llSickLeaveInfoTimeOff = itemView.findViewById<LinearLayout>(R.id.llsickLeaveinfotimeoff)
        val ivSickLeave = itemView.findViewById<AppCompatImageView>(R.id.ivleavetype)
        val ivLeaveAttachment = itemView.findViewById<AppCompatImageView>(R.id.ivLeaveAttachment)

        init {
            lytTimeOff.setOnClickListener{
                // The tag is the TimeOffModel bound most recently to this card. Its leaveInfo is
                // overwritten on each click.
                val timeOffModel = it.tag as TimeOffModel
                timeOffModel.leaveInfo = mLeaveInfoModel
                TimeOffDetailActivity.startActivity(mActivity, timeOffModel)

            }
        }
    }
}
