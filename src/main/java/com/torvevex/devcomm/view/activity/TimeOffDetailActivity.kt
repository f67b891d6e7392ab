/*
 * Shows one time-off request and lets the viewer act on it: the requester may cancel it, the first
 * approver in the workflow may approve or deny it and pick a next approver, and anyone can
 * download a sick-leave attachment. A request arrives either as a serialized model or as an id.
 * processIntentBundle sends the id case through a network fetch, and both paths end in setData,
 * which stores the model, fills the views and decides which action controls appear. The access
 * checks, validate and cancelTimeOffRequest all read that stored model, so setData must have run
 * before any of them. Approve, deny and cancel post a map to the time-off service and close the
 * screen when the response status is 1.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.TimeOffConstant
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.ManagerEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeOffDetailEntity
import com.torvevex.devcomm.data.network.entity.model.ManagerModel
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.adapter.LeaveInfoAdapter
import com.torvevex.devcomm.view.adapter.TimeOffWorkFlowAdapter
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_time_off_detail.*

import retrofit2.Call

class TimeOffDetailActivity : CoreActivity(), View.OnClickListener {

    /**
     * Null until setData runs; the later methods dereference it with !!, so they depend on setData
     * having run first.
     */
    private var mTimeOffModel: TimeOffModel? = null
    private var mLeaveDetailLeaveInfoAdapter: LeaveInfoAdapter? = null
    /**
     * Filled only by a successful getManager call; validate uses it to turn the manager name
     * chosen in the spinner back into an id.
     */
    private var mManagerList: List<ManagerModel>? = null
    /**
     * Holds -1 until download enqueues a request; onDownloadComplete compares each broadcast's id
     * with it so that only this screen's download shows the toast.
     */
    private var downloadID: Long = -1

    /**
     * The adapter is attached before processIntentBundle because setData ends by refreshing it.
     */
    override fun onCreate() {
        initToolbar()

        mLeaveDetailLeaveInfoAdapter = LeaveInfoAdapter()
        rvLeaveInfoInDetail.adapter = mLeaveDetailLeaveInfoAdapter

        processIntentBundle(intent)
        mbtnReject.setOnClickListener(this)
        mbtnApprove.setOnClickListener(this)
    }

    private fun initToolbar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        tvToolbarTitle.text = getString(R.string.title_time_off_apply_details)
        rlToolbarCustomView.setVisibility(false)
    }

    /**
     * A new intent for an already running instance loads its request into the same screen,
     * replacing the one shown.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        processIntentBundle(intent)
    }

    /**
     * When the extras hold both keys, the id key wins and the data is fetched. Otherwise the
     * serialized model is used. If there are no extras, nothing is loaded.
     */
    private fun processIntentBundle(intent: Intent?) {
        intent?.extras?.run {
            if (containsKey("extra.timeoff_id")) {
                fetchTimeOffDetailsById(getLong("extra.timeoff_id"))
            } else {
                val timeOffModel = getSerializable("extra.timeoff") as TimeOffModel
                setData(timeOffModel)
            }
        }
    }

    private fun setData(timeOffModel: TimeOffModel) {

        mTimeOffModel = timeOffModel

        fabCancelTimeOffRequest.setOnClickListener(this)

        // The requester's contact comes from the local repository. If no contact is found, the
        // header views keep whatever they showed before.
        val contactModel =
            RepositoryFactory.getContactRepository(this).getContactById(timeOffModel.requestedBy)

        contactModel?.let {
            imgEmpAppliedTimeOff.setImageResource(it.image, true)
            tvEmpDepartment.text = "${it.department} | ${it.userRole}"
            tvEmpNameApplied.text = "${it.firstName} ${it.lastName}"
        }

        // Whether the viewer owns this request decides every visibility choice below.
        val currentUserTimeOff = ProfileHelper.getUserId(mActivity) == timeOffModel.requestedBy

        timeOffModel.startDate?.let {
            // Dates are stored as yyyyMMdd text and reformatted for display. A null date leaves
            // its label unchanged.
            tvFormValue.text = CalendarUtils.format(CalendarUtils.yyyyMMddFormat, it, CalendarUtils.MMMdyyyyFormat)
        }
        timeOffModel.endDate?.let {
            tvToValue.text = CalendarUtils.format(CalendarUtils.yyyyMMddFormat, it, CalendarUtils.MMMdyyyyFormat)
        }
        tvRequestedOnDate.text =
            CalendarUtils.format(timeOffModel.createdOn_2.time, CalendarUtils.MMMMddyyyy_hhmmaFormat)
        tvTimeoffReason.text = timeOffModel.details

        setChipStatusWithColor(timeOffModel)
        // The leave-balance card is shown only to someone viewing another person's request.
        cardLeaveInfo.setVisibility(!currentUserTimeOff)

        // The requester gets the cancel button only when hasCancelAccess allows it. Anyone else
        // gets the action card only as the first approver, and only then are the managers for the
        // spinner fetched.
        if (currentUserTimeOff) {
            fabCancelTimeOffRequest.setVisibility(hasCancelAccess())
            cardTakeAction.setVisibility(false)
        } else {
            fabCancelTimeOffRequest.setVisibility(false)
            val hasApproveAccess = hasApproveAccess()
            cardTakeAction.setVisibility(hasApproveAccess)

            if (hasApproveAccess)
                getManager()
        }

        timeOffModel.leaveInfo?.let { leaveInfo ->
            tvTotalLeaves.text = "${leaveInfo.totalLeaves}"
            tvUsedLeave.text = "${leaveInfo.usedLeaves}"
            tvRemainLeave.text = "${leaveInfo.balanceLeaves}"
        }

        val workFlow = timeOffModel.workflow
        // Both a null and an empty workflow hide the card.
        if (workFlow.isNullOrEmpty()) {
            cardWorkFlow.visibility = View.GONE
        } else {
            cardWorkFlow.visibility = View.VISIBLE

            rvWorkFlow.setHasFixedSize(true)
            // Steps are sorted by creation time, oldest first, so the list reads in the order the
            // steps happened.
            rvWorkFlow.adapter = TimeOffWorkFlowAdapter(workFlow.sortedBy { it.getCreatedOn() })
        }

        // Leave type "SL" shows the sick-leave icon. The attachment row appears only when
        // documentFile is neither null nor empty.
        if (timeOffModel.leaveType != null && timeOffModel.leaveType == "SL") {
            ivSickLeave.setVisibility(true)
            if (timeOffModel.documentFile != null && timeOffModel.documentFile != "") {
                lnrAttachment.setVisibility(true)
                ivAttachFile.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The completion receiver is registered on the tap, before the download is
                        // enqueued, so the completion broadcast cannot arrive before it is
                        // listening.
                        registerReceiver(
                            onDownloadComplete,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        )
                        download(timeOffModel.documentFile)
                    }
                })

            } else {
                lnrAttachment.setVisibility(false)
            }
        } else {
            ivSickLeave.setVisibility(false)
        }

        // leaveInfo must be non-null here. Unlike the guarded block above, this !! throws when it
        // is null.
        mLeaveDetailLeaveInfoAdapter?.refresh(
            LeaveInfoAdapter.getLeaveInfoCards(
                this,
                timeOffModel.leaveInfo!!
            )
        )
    }

    // Only the first approver in the workflow may act on a pending request
    private fun hasApproveAccess(): Boolean {

        // The status is compared with the text of R.string.pending, so the server's status must
        // match that string exactly. For example, with workflow [A, B] and a pending status, user
        // A gets true and user B gets false.
        val workFlowList = mTimeOffModel?.workflow

        if(mTimeOffModel?.status == getString(R.string.pending)){
            if(workFlowList != null
                && workFlowList.isNotEmpty()
                && workFlowList[0].userId == ProfileHelper.getUserId(mActivity)) {
                return true
            }
        }
        return false
    }

    // A request that has already started can no longer be cancelled
    private fun hasCancelAccess(): Boolean {
        // startDate is parsed as midnight of that day and compared with now. A request that starts
        // today therefore already counts as started and cannot be cancelled. startDate must be
        // non-null.
        return if( CalendarUtils.parse(mTimeOffModel?.startDate!!, CalendarUtils.yyyyMMddFormat).before(Date())) {
            false
        } else{
            (mTimeOffModel?.status == getString(R.string.pending)
                    || mTimeOffModel?.status == getString(R.string.approved))
        }
    }

    /**
     * If hours is 9 or more, the chip shows leaveDay as days; otherwise it shows the hours. For
     * example, hours 4.5 gives "4.5 Hour(s)" and hours 9 gives the leaveDay count in days. hours
     * must be non-null.
     */
    private fun setChipStatusWithColor(timeOffModel: TimeOffModel) {
        chipDaysLeave.text = "${timeOffModel.leaveDay} Day(s)"

        if(timeOffModel.hours!!.toFloat() >= 9f){
            chipDaysLeave.text = "${timeOffModel.leaveDay} Day(s)"
        } else {
            chipDaysLeave.text = "${timeOffModel.hours} Hour(s)"
        }

        chipTimeoffStatus.text = timeOffModel.status

        // The status text is mapped to a colour resource by TimeOffConstant, and that colour fills
        // the status chip.
        TimeOffConstant.getStatusColor(timeOffModel.status).let {
            chipTimeoffStatus.chipBackgroundColor =
                ColorStateList.valueOf(mActivity.getColorRes(it))
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_time_off_detail

    /**
     * Only a success listener is attached. The same list is stored and shown, so the spinner
     * entries and mManagerList come from one source.
     */
    private fun getManager() {
        val call: Call<ManagerEntity> = RetrofitClient.getTimeOffService().getManagers()

        ResponseManager(this).handleCall(call).addOnSuccessListener(object :
            OnSuccessListener<ManagerEntity> {
            override fun onSuccess(it: ManagerEntity) {
                mManagerList = it.values
                setUpSpinnerData(it.values)

            }
        })
    }

    private fun setUpSpinnerData(values: List<ManagerModel>?) {
        if( values != null ) {
            // Names keep the list order. validate matches by name, so when two managers share a
            // name, the first one is chosen.
            var list = values.map {
                it.name
            }

            val adapter = ArrayAdapter<String>(
                mActivity,
                R.layout.simple_spinner_item,
                list
            )

            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            spnrNextApprover.setAdapter(adapter)
        }

    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                Toast.makeText(
                    this@TimeOffDetailActivity,
                    R.string.msg_download_completed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds the approve or deny body with the key names the service reads. request_action carries
     * the localized approved or denied string that onClick passes in.
     */
    private fun callTimeOffAction(
        tl_hod: String?,
        request_id: Long,
        request_act: String,
        details: String,
        req_user_id: Long
    ) {

        val map = HashMap<String, Any?>().apply {
            put("tl_hod", tl_hod)
            put("request_action", request_act)
            put("request_id", request_id)
            put("details", details)
            put("requsted_user_id", req_user_id)
        }

        val call: Call<BaseEntity> =
            RetrofitClient.getTimeOffService().approveRejectTimeOffRequest(map)

        ResponseManager(mActivity)
            .handleCall(call)
            .addOnSuccessListener(object : OnSuccessListener<BaseEntity> {
                override fun onSuccess(response: BaseEntity) {
                    // Status 1 means success: the screen shows the message and closes. Any other
                    // status shows the server message in an error dialog and keeps the screen
                    // open.
                    if (response.status != 1) {
                        DialogFactory.showErrorDialog(
                            mActivity,
                            response.message,
                            object : DialogListener {
                                override fun onClick(result: Boolean) {

                                }
                            }
                        )
                    } else {
                        mActivity.showToast(response.message)
                        mActivity.onBackPressed()

                    }
                }
            })
    }

    /**
     * Sends the current user's id together with the request id. Like callTimeOffAction, it closes
     * the screen only when the status is 1.
     */
    private fun cancelTimeOffRequest() {

        val map = HashMap<String, Any?>().apply {
            put("user_id", ProfileHelper.getUserId(mActivity))
            put("id", mTimeOffModel!!.timeoffId)
        }

        val call: Call<BaseEntity> =
            RetrofitClient.getTimeOffService().cancelTimeOff(map)

        ResponseManager(mActivity)
            .handleCall(call)
            .addOnSuccessListener(object : OnSuccessListener<BaseEntity> {
                override fun onSuccess(response: BaseEntity) {
                    if (response.status != 1) {
                        DialogFactory.showErrorDialog(
                            mActivity,
                            R.string.app_name,
                            response.message,
                            null
                        )

                    } else {
                        mActivity.showToast(response.message)
                        mActivity.onBackPressed()

                    }
                }
            })
    }

    /**
     * If the spinner has a selection, tl_hod becomes that manager's id and no comment is needed.
     * With no selection, tl_hod stays "" and an empty or whitespace-only comment stops the
     * request, with an error shown on the field.
     */
    private fun validate(takenActString: String) {
        var tl_hod: String? = ""

        if (spnrNextApprover.getSelectedItem() != null) {
            val item: String =
                spnrNextApprover.getSelectedItem().toString()
            // The lookup depends on mManagerList still holding the list the spinner was built
            // from, since it takes the first entry whose name equals the selected text.
            tl_hod = mManagerList!!.filter {
                it.name.equals(item)
            }.toList()[0].id!!
        } else {
            val details: String = edtTimeOffActionDetails.text.toString()
            if (TextUtils.isEmpty(details.trim())) {
                edtTimeOffActionDetails.error =
                    getString(R.string.error_please_enter_comment)
                return
            }

        }
        val request_id: Long = mTimeOffModel!!.timeoffId
        // The comment is read again so it is sent in both cases. When an approver is selected, it
        // may be empty.
        val details: String = edtTimeOffActionDetails.text.toString()
        val req_user_id: Long = mTimeOffModel!!.requestedBy

        callTimeOffAction(
            tl_hod,
            request_id,
            takenActString,
            details,
            req_user_id
        )
    }

    /**
     * On failure, the screen shows a long toast and closes, because without the model there is
     * nothing to display.
     */
    private fun fetchTimeOffDetailsById(timeoffId: Long) {
        val call: Call<TimeOffDetailEntity> =
            RetrofitClient.getTimeOffService().getTimeOffDetailsById(timeoffId)

        ResponseManager(mActivity).handleCall(call)
            .addOnSuccessListener(object : OnSuccessListener<TimeOffDetailEntity> {
                override fun onSuccess(response: TimeOffDetailEntity) {
                    setData(response.timeOffModel)
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Toast.makeText(
                        mActivity,
                        getString(R.string.error_failed_to_fetch_time_off_details),
                        Toast.LENGTH_LONG
                    ).show()
                    onBackPressed()
                }
            })
    }

    /**
     * Approve and deny differ only in the action string passed to validate. The cancel button goes
     * straight to the cancel call, with no confirmation.
     */
    public override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mbtnApprove -> {
                validate(getString(R.string.approved))
            }
            R.id.mbtnReject -> {
                validate(getString(R.string.denied))
            }
            R.id.fabCancelTimeOffRequest -> {
                cancelTimeOffRequest()
            }
        }
    }

    /**
     * Each file is saved to the public Downloads folder under a name with a timestamp prefix, so
     * repeated downloads do not collide. The id returned by enqueue is stored for the receiver to
     * match.
     */
    private fun download(url: String?) {
        val request: DownloadManager.Request =
            DownloadManager.Request(Uri.parse(url))
        request.setDescription(getString(R.string.msg_plz_wait_attachment_downloading))
        request.setTitle(getString(R.string.title_download_attachment))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "DevComm_" + System.currentTimeMillis()
        )

        val manager: DownloadManager =
            getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadID = manager.enqueue(request)

        Toast.makeText(this, R.string.msg_attachment_downloading, Toast.LENGTH_SHORT).show()
    }

    companion object {

        /**
         * Opens the screen with a model already in hand, so no network fetch is needed.
         */
        fun startActivity(activity: Activity, timeOff: TimeOffModel) {
            ActivityFactory(activity).startActivity(
                TimeOffDetailActivity::class.java,
                Bundle().apply {
                    putSerializable("extra.timeoff", timeOff)
                }
            )
        }

        /**
         * Opens the screen with only an id. processIntentBundle sees this key and fetches the
         * details before anything is shown.
         */
        fun startActivity(activity: Activity, timeOffId: Long) {
            ActivityFactory(activity).startActivity(
                TimeOffDetailActivity::class.java,
                Bundle().apply {
                    putLong("extra.timeoff_id", timeOffId)
                }
            )
        }

    }

}
