/*
 * Binds a fixed list of workflow entries to rows showing who acted, when, their comment and a
 * status badge. onCreateViewHolder inflates the row layout and the holder looks up its views once.
 * onBindViewHolder then fills those views from the entry at the given position. The list is never
 * changed here, so the row count is simply its size.
 */
package com.torvevex.devcomm.view.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.TimeOffConstant
import com.torvevex.devcomm.data.network.entity.model.WorkflowModel
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.TextUtil

class TimeOffWorkFlowAdapter(private val workFlowList: List<WorkflowModel>) :
    RecyclerView.Adapter<TimeOffWorkFlowAdapter.WorkFlowViewHolder>() {
    class WorkFlowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvActionTakerName: AppCompatTextView = itemView.findViewById(R.id.tvActionTakerName)
        val tvComment: AppCompatTextView = itemView.findViewById(R.id.tvActionComment)
        val tvTakenTime: AppCompatTextView = itemView.findViewById(R.id.tvActionTime)
        val ivUserProfilePic: AppCompatImageView = itemView.findViewById(R.id.ivWorkFlowEmployee)
        val ivWorkflowStatus: AppCompatImageView = itemView.findViewById(R.id.ivWorkflowStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkFlowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_timeoff_work_flow, parent, false)
        return WorkFlowViewHolder(view)
    }

    override fun getItemCount(): Int = workFlowList.size

    override fun onBindViewHolder(holder: WorkFlowViewHolder, position: Int) {
        val model = workFlowList[position]
        // userName and details are force-unwrapped, so a null in either throws while binding.
        holder.tvActionTakerName.text = model.userName!!
        holder.ivUserProfilePic.setImageResource(
            model.userImage,
            true
        )

        // Within a week of now this gives a relative phrase down to seconds plus the time. Older
        // entries get an abbreviated absolute date and time instead.
        val relativeDateTimeString = DateUtils.getRelativeDateTimeString(
            holder.tvTakenTime.context,
            model.getUpdatedOn().timeInMillis,
            DateUtils.SECOND_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL
        )
        holder.tvTakenTime.text = relativeDateTimeString
        // An empty details string means no action has been taken yet, so a fixed label replaces
        // the blank comment.
        if (model.details!!.isEmpty()) {
            holder.tvComment.text =
                holder.tvComment.context.getString(R.string.label_yet_to_take_action)
        } else {
            holder.tvComment.text = TextUtil.getPlainText(model.details)
        }


        val context = holder.itemView.context
        // The same status value picks both the badge icon and the tint behind it, keeping the two
        // in step.
        val colorId = TimeOffConstant.getStatusColor(model.status)
        val iconId = TimeOffConstant.getStatusIcon(model.status)
        holder.ivWorkflowStatus.setImageResource(iconId)
        holder.ivWorkflowStatus.backgroundTintList = ContextCompat.getColorStateList(
            context,
            colorId
        )
    }


}
