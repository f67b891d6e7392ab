/*
 * Lists time-off requests along with who asked for them. The contacts map is fetched once when the
 * adapter is created, and each bind looks up the requester's picture, department and role in it by
 * requestedBy. setData refills the same ArrayList that was passed to the constructor and redraws
 * all rows. Tapping a row opens TimeOffDetailActivity for the item at that holder's current
 * adapter position, with no leave info attached.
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

import com.bumptech.glide.Glide
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.TimeOffConstant
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.TimeOffDetailActivity
import com.google.android.material.chip.Chip

class TimeOffRequestAdapter(internal val mActivity: Activity,
                            private val mActivityFactory: ActivityFactory,
                            internal val mItems: ArrayList<TimeOffModel>)
    : androidx.recyclerview.widget.RecyclerView.Adapter<TimeOffRequestAdapter.TimeReqReceiveViewHolder>() {
    /**
     * This is fetched once at construction; binds only read from it. The keys are nullable, so a
     * null requestedBy is simply looked up like any other key.
     */
    private val mContactsMap: Map<Long?, Contact?> = RepositoryFactory.getContactRepository(mActivity).getContactsMap()

    /**
     * mItems is the caller's own list object, so clearing it here also empties and refills the
     * list the caller holds.
     */
    fun setData(items: List<TimeOffModel>) {
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeReqReceiveViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_timeoff_request, parent, false)
        return TimeReqReceiveViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: TimeReqReceiveViewHolder, position: Int) {
        with(mItems[position]) {
            holder.chipStatus.text = status
            holder.tvEmpName.text = user_name
            // A requester missing from the contacts map (a freelancer, whom the contact sync leaves
            // out) shows without picture and department, as on the detail screen.
            mContactsMap[requestedBy]?.let { contact ->
                holder.ivUserProfile.setImageResource(contact.image, true)
                // Builds "department | role" from the contact, for example "Design | Lead".
                holder.tvEmpDepartment.text = contact.department + " | " + contact.userRole
            } ?: run {
                // Clearing the Glide target cancels any pending load and removes the previous
                // contact's picture from a recycled view.
                Glide.with(mActivity).clear(holder.ivUserProfile)
                holder.tvEmpDepartment.text = ""
            }
            // details must be non-null, or the !! throws.
            holder.tvApplyStatusBy.text = TextUtil.getPlainText(details!!)
            val statusColor = TimeOffConstant.getStatusColor(status)
            holder.chipStatus.setChipBackgroundColor(
                    ColorStateList.valueOf(mActivity.getColorRes(statusColor)))
            // startDate must be non-null. It is parsed with CalendarUtils.yyyyMMddFormat and
            // rewritten in CalendarUtils.DMMMFormat, giving the date shown before the duration.
            var date=CalendarUtils.format(CalendarUtils.yyyyMMddFormat,this.startDate!!,CalendarUtils.DMMMFormat)
            // hours must be non-null and numeric. For example, "10" with leaveDay 2 shows "<date>
            // - 2 Day", while "3" shows "<date> - 3 Hrs".
            if(hours!!.toFloat()>=9.0){
                holder.tvDateDuration.text ="$date - $leaveDay Day"
            }else{
                holder.tvDateDuration.text ="$date - $hours Hrs"
            }
            // Only "SL" shows the sick-leave row. The attachment icon needs a non-empty
            // documentFile, and both states are reset on each bind so recycled rows stay correct.
            if (this.leaveType!=null&&this.leaveType == "SL") {
                holder.llsickLeaveinfo.setVisibility(true)
                if (this.documentFile != null && this.documentFile != "") {
                    holder.ivLeaveAttachment.setVisibility(true)
                } else {
                    holder.ivLeaveAttachment.setVisibility(false)
                }
            } else {
                holder.llsickLeaveinfo.setVisibility(false)
            }
        }
    }

    inner class TimeReqReceiveViewHolder(itemView: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val ivUserProfile = itemView.findViewById<AppCompatImageView>(R.id.imgLeaveAppliedBy)
        val tvEmpName = itemView.findViewById<AppCompatTextView>(R.id.tvLeaveAppliedByName)
        val tvEmpDepartment = itemView.findViewById<AppCompatTextView>(R.id.tvLeaveAppliedDepartment)
        val tvApplyStatusBy = itemView.findViewById<AppCompatTextView>(R.id.tvLeaveApplyStatusBy)
        val tvDateDuration = itemView.findViewById<AppCompatTextView>(R.id.tvDateDuration)
        val chipStatus = itemView.findViewById<Chip>(R.id.chipStatus)
        val llsickLeaveinfo = itemView.findViewById<LinearLayout>(R.id.llsickLeaveinfo)
        val ivLeaveAttachment = itemView.findViewById<AppCompatImageView>(R.id.ivleaveAttachment)

        init {
            // The item is taken from mItems by adapterPosition at click time, not by a tag, so the
            // click opens whatever currently sits at that position.
            itemView.setOnClickListener {
                TimeOffDetailActivity.startActivity(mActivity,
                        mItems[adapterPosition])
            }
        }
    }

}
