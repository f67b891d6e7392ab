/*
 * Turns a leave summary into a list of titled, coloured cards and shows them in a RecyclerView. A
 * caller builds the cards with the companion's getLeaveInfoCards and passes them to refresh, which
 * replaces the adapter's list and redraws every row. Each card holds a string resource id for its
 * title, a ready-made text value and a colour resource id. The cards that are built depend on
 * whether the profile check reports the Baroda office.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.model.LeaveInfoCard
import com.torvevex.devcomm.data.network.entity.model.LeaveInfoModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.view.getColorRes

class LeaveInfoAdapter : RecyclerView.Adapter<LeaveInfoAdapter.LeaveInfoViewHolder>() {

    /**
     * Only refresh changes this list, and it always replaces the whole contents.
     */
    private val itemList: MutableList<LeaveInfoCard> = mutableListOf()

    class LeaveInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvLeaveTitle: AppCompatTextView = itemView.findViewById(R.id.tvLeaveTitle)
        val tvLeaveInfo: AppCompatTextView = itemView.findViewById(R.id.tvLeaveInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaveInfoViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_leave_info, parent, false)
        return LeaveInfoViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
      return itemList.size
    }

    override fun onBindViewHolder(holder: LeaveInfoViewHolder, position: Int) {

        val leaveInfoCard = itemList[position]

        with(holder) {
            // The title is a string resource id, so it is resolved through setText, not assigned
            // as text.
            this.tvLeaveTitle.setText(leaveInfoCard.title)
            this.tvLeaveInfo.text = leaveInfoCard.leaveInfo
            // The card's colour resource id is turned into an actual colour using the row's own
            // context.
            this.tvLeaveTitle.setTextColor(getColorRes(this.tvLeaveTitle.context, leaveInfoCard.color))
        }
    }

    /**
     * Replaces every item and calls notifyDataSetChanged, so all rows are rebound with no item
     * animations.
     */
    fun refresh(list: List<LeaveInfoCard>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    companion object {

        /**
         * Returns a new list on each call, and the adapter keeps no reference to it.
         */
        fun getLeaveInfoCards(context: Context, leaveInfoModel: LeaveInfoModel): List<LeaveInfoCard> {

            val itemList : MutableList<LeaveInfoCard> = mutableListOf()

            // Office profiles get a card for each leave type, showing used plus pending against
            // the allowance. With 3 used, 1 pending and 12 total, the total card shows the sum 4
            // over 12.
            if (ProfileHelper.fromBarodaOffice(context)) {
               itemList.add(LeaveInfoCard(R.string.leave_type_total, "${leaveInfoModel.totalUsed + leaveInfoModel.totalPending}/${leaveInfoModel.totalLeaves}", R.color.light_blue_300))
               itemList.add(LeaveInfoCard(R.string.leave_type_sick, "${leaveInfoModel.usedSickLeaves + leaveInfoModel.pendingSickLeaves}/${leaveInfoModel.sickLeave}", R.color.red_300))

               // The earned card is added only for an allowance above zero, and the carry-forward
               // card below follows the same rule.
               if (leaveInfoModel.paidLeave > 0F)
                    itemList.add(LeaveInfoCard(R.string.leave_type_earned, "${leaveInfoModel.usedPaidLeaves + leaveInfoModel.pendingPaidLeaves}/${leaveInfoModel.paidLeave}", R.color.green_300))

                itemList.add(LeaveInfoCard(R.string.leave_type_casual, "${leaveInfoModel.usedCasualLeaves + leaveInfoModel.pendingCasualLeaves}/${leaveInfoModel.casualLeave}", R.color.orange_300))

                if (leaveInfoModel.balance > 0F)
                    itemList.add(LeaveInfoCard(R.string.leave_type_carry_forward, "${leaveInfoModel.usedBalance + leaveInfoModel.pendingBalance}/${leaveInfoModel.balance}", R.color.indigo_300))

            } else {
                // All other profiles get three cards that show the raw totals without any pending
                // amounts.
                itemList.add(LeaveInfoCard(R.string.leave_type_total, leaveInfoModel.totalLeaves.toString(), R.color.light_blue_300))
                itemList.add(LeaveInfoCard(R.string.leave_type_used_leave, leaveInfoModel.usedLeaves.toString(),  R.color.green_300))
                itemList.add(LeaveInfoCard(R.string.leave_type_balance_leaves, leaveInfoModel.balanceLeaves.toString(), R.color.orange_300))
            }

            return itemList
        }
    }
}
