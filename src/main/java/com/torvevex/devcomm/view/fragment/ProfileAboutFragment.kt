/*
 * Fills a profile's about tab from the contact whose id newInstance stored in the arguments:
 * designation, birth date, hire date and office. A leave card is shown only when
 * ProfileHelper.isSelf is true for that id, with totals from ProfileHelper. A detail list of leave
 * cards is then built by fetchTimeOffData. Because that step runs last, it hides the card whenever
 * no leave info is stored, even on the user's own profile.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.os.Bundle
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.LeaveInfoAdapter
import kotlinx.android.synthetic.main.content_profile_about.view.*

class ProfileAboutFragment : CoreFragment() {

    companion object {
        /**
         * The id is stored under the key "id", which onCreateView reads back.
         */
        fun newInstance(id: Long): ProfileAboutFragment {
            val fragment = ProfileAboutFragment()
            val args = Bundle().apply {
                putLong("id", id)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var mLeaveInfoAdapter: LeaveInfoAdapter? = null

    override fun getLayoutRes(): Int {
        return R.layout.content_profile_about
    }

    override fun onCreateView() {

        // Without arguments every contact field is left as in the layout, but the leave list below
        // is still set up.
        arguments?.let {
            val id = it.getLong("id")
            val contact = DatabaseHelper.getContact(mActivity as Context, id)

            // Throws if no contact has this id; the birth and hire dates below must also be
            // non-null.
            rootView.tvDesignation.text = contact!!.designation

            // The birth year is only shown in developer mode
            if (ProfileHelper.isDeveloperModeEnabled(mActivity as Context)) {
                val birthDate = CalendarUtils.format(
                    CalendarUtils.yyyyMMddFormat,
                    contact.birthDate!!,
                    CalendarUtils.MMMMdyyyyFormat
                )
                rootView.tvBirthDate.text = birthDate
            } else {
                val birthDate = CalendarUtils.format(
                    CalendarUtils.yyyyMMddFormat,
                    contact.birthDate!!,
                    CalendarUtils.MMMMdFormat
                )
                // The formatted date gets a fixed ", XXXX" suffix in place of a year.
                rootView.tvBirthDate.text = "$birthDate, XXXX"
            }

            val hireDate = CalendarUtils.format(
                CalendarUtils.yyyyMMddFormat,
                contact.hireDate!!,
                CalendarUtils.MMMMdyyyyFormat
            )
            rootView.tvJoiningDate.text = hireDate

            rootView.tvOfficeLocation.text = contact.officeName

            val isSelf = ProfileHelper.isSelf(mActivity as Context, id)
            // This visibility can still be turned off by fetchTimeOffData when no leave info
            // exists.
            rootView.cardLeaveInfo.setVisibility(isSelf)

            val leaveInfo = ProfileHelper.getLeaveInfo(mActivity as Context)
            // If no leave info is stored, each of these shows the text "null".
            rootView.tvTotalLeaves.text = leaveInfo?.totalLeaves.toString()
            rootView.tvUsedLeave.text = leaveInfo?.usedLeaves.toString()
            rootView.tvRemainLeave.text = leaveInfo?.balanceLeaves.toString()
        }

        mLeaveInfoAdapter = LeaveInfoAdapter()
        rootView.rvLeaveInfoInDetail.adapter = mLeaveInfoAdapter

        fetchTimeOffData()
    }

    // Builds the leave cards from the stored leave info, or hides the leave card when there is
    // none.
    private fun fetchTimeOffData() {
        val leaveInfo = ProfileHelper.getLeaveInfo(mActivity as Context)
        if (leaveInfo != null) {
            val leaveInfoCards = LeaveInfoAdapter
                .getLeaveInfoCards(mActivity as Context, leaveInfo)
            mLeaveInfoAdapter?.refresh(leaveInfoCards)
        } else {
            rootView.cardLeaveInfo.setVisibility(false)
        }
    }

}
