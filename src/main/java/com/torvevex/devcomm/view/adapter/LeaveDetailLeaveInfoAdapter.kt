/*
 * Shows leave info cards as rows of a label and a detail text, both tinted with the card's colour.
 * refresh copies the given list into the adapter's own list and redraws every row.
 */
package com.torvevex.devcomm.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.model.LeaveInfoCard
import com.torvevex.devcomm.utils.view.getColorRes

class LeaveDetailLeaveInfoAdapter :
	RecyclerView.Adapter<LeaveDetailLeaveInfoAdapter.LeaveDetailLeaveInfoViewHolder>() {
	/**
	 * Owned by the adapter; only refresh changes its contents.
	 */
	private val itemList = ArrayList<LeaveInfoCard>()

	/**
	 * Inflates with the parent's context, so the adapter needs no context of its own.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaveDetailLeaveInfoAdapter.LeaveDetailLeaveInfoViewHolder {
		val view = LayoutInflater
				.from(parent.context)
				.inflate(R.layout.adapter_leave_info_for_detail, parent, false)
		return LeaveDetailLeaveInfoViewHolder(view)
	}

	override fun getItemCount(): Int {
		return itemList.size
	}

	override fun onBindViewHolder(holder: LeaveDetailLeaveInfoAdapter.LeaveDetailLeaveInfoViewHolder, position: Int) {
		val leaveInfo = itemList[position]
		holder.tvLeaveTitle.setText(leaveInfo.title)
		holder.tvLeaveInfo.text = leaveInfo.leaveInfo
		// Title and detail use the same colour value, resolved through getColorRes with each
		// view's own context.
		holder.tvLeaveTitle.setTextColor(getColorRes(holder.tvLeaveTitle.context, leaveInfo.color))
		holder.tvLeaveInfo.setTextColor(getColorRes(holder.tvLeaveInfo.context, leaveInfo.color))
	}

	fun refresh(list: List<LeaveInfoCard>) {
		itemList.clear()
		itemList.addAll(list)
		this.notifyDataSetChanged()
	}

	/**
	 * Nested rather than inner, so holders keep no reference to the adapter.
	 */
	class LeaveDetailLeaveInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val tvLeaveTitle: AppCompatTextView = itemView.findViewById(R.id.tvLeaveTypeLabel)
		val tvLeaveInfo: AppCompatTextView = itemView.findViewById(R.id.tvLeaveCountDetail)
	}
}
