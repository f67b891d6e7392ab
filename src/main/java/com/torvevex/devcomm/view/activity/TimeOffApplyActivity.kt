/*
 * Collects a time-off request from the user and submits it to the server as a multipart form. On
 * creation it sets up the toolbar and form, then loads the manager list. A failed load closes the
 * screen, and an empty list hides the manager spinner. Picking either date re-decides whether half
 * day is allowed and asks the server for the hours in that range, which then overwrite the hours
 * field. The save menu item runs validateForm; if the form passes, it sends the dates, hours,
 * full-day flag, manager id, details, leave type and an optional document, then returns RESULT_OK
 * and finishes.
 */
package com.torvevex.devcomm.view.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.ManagerModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.data.retrofit.services.TimeOffService
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.dialog.DatePickerCallback
import com.torvevex.devcomm.view.dialog.DatePickerFragment
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import kotlinx.android.synthetic.main.activity_time_off_apply.*
import okhttp3.RequestBody
import java.util.Calendar
import java.util.HashMap

class TimeOffApplyActivity : CoreActivity() {

    /**
     * Filled by getManager and null until that call succeeds; the manager at index i is shown at
     * spinner position i + 1.
     */
    private var mManagerList: List<ManagerModel>? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_time_off_apply
    }

    /**
     * getManager runs last, so until its success callback the spinner has no adapter and reports
     * position -1.
     */
    override fun onCreate() {
        initToolbar()
        setUpViews()
        getManager()
    }

    private fun initToolbar() {
        // The !! throws if the activity has no action bar; the title is shown in the custom
        // TextView instead of the bar's own title.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.title_time_off_apply)
        rlToolbarCustomView.setVisibility(false)
    }

    private fun setUpViews() {
        // Both dates start at today in mddyyyyFormat, and every later read of these fields parses
        // that same format.
        val date = CalendarUtils.format(Calendar.getInstance().time, CalendarUtils.mddyyyyFormat)
        edtFromDate.setText(date)
        edtToDate.setText(date)
        edtFromDate.setOnClickListener {
            val defaultDate = edtFromDate.text.toString().trim()
            setUpDatePicker(defaultDate, onFromDateSelect)
        }
        edtToDate.setOnClickListener {
            // The To picker opens on the From date and uses it as its minimum, so the end date
            // cannot precede the start; the current To value is not read.
            val defaultDate = edtFromDate.text.toString().trim()
            val minDate = CalendarUtils.toCalendar(defaultDate, CalendarUtils.mddyyyyFormat)
            setUpDatePicker(defaultDate, onToDateSelect, minDate)
        }
        // The hours field is read-only; its text changes only through the day checkboxes or the
        // server's hours reply.
        edttimeOffHours.isEnabled = false
        edttimeOffHours.setText("9.0")
        // Only checking a box sets the hours (full day 9.0, half day 4.5); unchecking leaves the
        // last value in place.
        chkFullDay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                edttimeOffHours.setText("9.0")
            }
        }
        chkHalfDay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                edttimeOffHours.setText("4.5")
            }
        }
        uploadPrescription()
        setLeaveTypeSelection()
        // When this group is hidden, getLeaveType still reads rbtnSickLeave's checked state.
        leaveTypeRadioGroup.setVisibility(ProfileHelper.fromBarodaOffice(this))
    }

    private fun setLeaveTypeSelection() {
        rbtnSickLeave.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lnrSickLeaveDocContainer.visibility = View.VISIBLE
            }
        }

        // Hiding the document container does not clear mDocumentUri; only ivMedReportClose does
        // that.
        rbtnCasualLeave.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lnrSickLeaveDocContainer.visibility = View.GONE
            }
        }
        ivMedReportClose.setOnClickListener {
            lnrMedReportContainer.visibility = View.GONE
            // With the uri cleared, callAddTimeOffAPI sends an empty document_file part.
            mDocumentUri = null
        }
    }

    private fun uploadPrescription() {
        ivAddFile.setOnClickListener {
            checkStoragePermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action_save, menu)
        return true
    }

    /**
     * Save runs validateForm; every other item, such as the up arrow, falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> validateForm()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun getManager() {
        val managerCall = RetrofitClient.timeOffService.getManagers()
        ResponseManager(this).handleCall(managerCall)
            .addOnSuccessListener {
                mManagerList = it.values
                if (mManagerList.isNullOrEmpty()) {
                    spnHodTl.visibility = View.GONE
                } else {
                    setUpSpinnerData()
                }
            }
            .addOnFailureListener {
                // After the toast the screen closes, so no request can be made unless the manager
                // list has loaded.
                mActivity.showToast(
                    "Failed to find Manager information. Please contact app team if issue persist!"
                )
                mActivity.finish()
            }
    }

    private fun setUpSpinnerData() {
        // The adapter holds a hint at position 0 followed by the manager names. With managers A
        // and B it holds [hint, A, B], and choosing B (position 2) maps to mManagerList[1].
        mManagerList?.let { managers ->
            val arrayAdapter = ArrayAdapter(
                this,
                R.layout.simple_spinner_item,
                listOf(getString(R.string.please_select_tl_hod)) + managers.map {
                    it.name
                }
            )
            arrayAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            spnHodTl.adapter = arrayAdapter
        }
    }

    private fun setUpDatePicker(
        dateString: String,
        callBack: DatePickerCallback,
        minCal: Calendar? = null
    ) {
        // Each call builds a fresh picker that has past dates disabled, opens on dateString parsed
        // as mddyyyyFormat, and applies minCal only when it is given.
        val calendarFragment = DatePickerFragment()
        calendarFragment.setDatePickerCallback(callBack)
        calendarFragment.disablePastDates()
        calendarFragment.setDefault(
            dateString,
            CalendarUtils.mddyyyyFormat
        )
        minCal?.let {
            calendarFragment.setMinDate(it)
        }
        calendarFragment.show(this)
    }

    private val onFromDateSelect: DatePickerCallback = object : DatePickerCallback {
        override fun onDateSelected(calendar: Calendar) {
            val date =
                CalendarUtils.format(
                    calendar.time,
                    CalendarUtils.mddyyyyFormat
                )

            edtFromDate.setText(date)
            // A new From date also resets To to the same day, so the range becomes a single day
            // until To is changed again.
            edtToDate.setText(date)
            validateDate()
        }
    }

    private val onToDateSelect: DatePickerCallback = object : DatePickerCallback {
        override fun onDateSelected(calendar: Calendar) {
            val date =
                CalendarUtils.format(
                    calendar.time,
                    CalendarUtils.mddyyyyFormat
                )

            edtToDate.setText(date)
            validateDate()
        }
    }

    private fun validateDate() {
        val startDate = edtFromDate.text.toString()
        val endDate = edtToDate.text.toString()
        // Equal text means a one-day request; the comparison is on formatted strings, so both
        // fields must keep the same format.
        setHoursEnable(startDate == endDate)
        fetchLeaveHours(startDate, endDate)
    }

    /**
     * Both branches check full day, which fires its listener and sets 9.0 until the server's reply
     * arrives. A multi-day range disables half day, and a single day re-enables both boxes.
     */
    private fun setHoursEnable(status: Boolean) {
        if (status) {
            chkFullDay.isChecked = true
            chkFullDay.isEnabled = true
            chkHalfDay.isEnabled = true
        } else {
            chkFullDay.isChecked = true
            chkHalfDay.isEnabled = false
        }
    }

    /**
     * Converts both dates from mddyyyyFormat to yyyyMMddFormat before the request. There is no
     * failure listener, so on error the field keeps its earlier value.
     */
    private fun fetchLeaveHours(startCal: String, endCal: String) {
        val fromDate = CalendarUtils.format(
            CalendarUtils.mddyyyyFormat,
            startCal,
            CalendarUtils.yyyyMMddFormat
        )
        val toDate = CalendarUtils.format(
            CalendarUtils.mddyyyyFormat,
            endCal,
            CalendarUtils.yyyyMMddFormat
        )
        val leaveHoursEntityCall =
            RetrofitClient.timeOffService.getTimeOffHours(
                fromDate,
                toDate
            )

        ResponseManager(mActivity).handleCall(leaveHoursEntityCall)
            .addOnSuccessListener {
                it?.let {
                    val hours = it.values.hours
                    // A reply of 0 or more than 9 hours disables half day even for a single day;
                    // for example, a three-day range returning 27 disables half day.
                    if (hours == 0 || hours > 9) {
                        setHoursEnable(false)
                    }
                    // Shown with one decimal to match the checkbox values, e.g. 18 becomes "18.0".
                    edttimeOffHours.setText(hours.toDouble().toString())
                    chkFullDay.isChecked = true
                }
            }
    }

    /**
     * Makes the hours field editable and empties it, leaving full day checked and enabled.
     */
    private fun resetFullDayAndHours() {
        edttimeOffHours.isEnabled = true
        chkFullDay.isEnabled = true
        chkFullDay.isChecked = true
        edttimeOffHours.setText("")
    }

    private fun validateForm() {
        var isValid = true
        if (edttimeOffHours.text.toString().trim().isEmpty()) {
            edttimeOffHours.error = getString(R.string.error_please_enter_timeoff_hours)
            isValid = false
        }
        if (edtTimeOffDetails.text.toString().trim().isEmpty()) {
            edtTimeOffDetails.error = getString(R.string.error_please_enter_timeoff_details)
            isValid = false
        }
        val startDate = edtFromDate.text.toString().trim()
        val endDate = edtToDate.text.toString().trim()
        // The 9-hour cap applies only to a single full day: one day at 10 hours is rejected, while
        // a two-day range at 18 passes.
        if (isValid && chkFullDay.isChecked && startDate == endDate && edttimeOffHours.text.toString()
                .toDouble() > 9
        ) {
            edttimeOffHours.error = getString(R.string.error_enter_max_hours)
            isValid = false
        }
        // Rejects zero hours, such as a server reply of 0 for the chosen range.
        if (isValid && edttimeOffHours.text.toString().toDouble() == 0.0) {
            edttimeOffHours.error = getString(R.string.error_please_enter_timeoff_hours)
            isValid = false
        }

        (spnHodTl.selectedView as? TextView)?.error = null
        // A hidden spinner (no managers) skips this check. Position 0 (the hint) and -1 (no adapter
        // yet, while the managers load) count as no selection.
        if (spnHodTl.visibility == View.VISIBLE && spnHodTl.selectedItemPosition <= 0) {
            (spnHodTl.selectedView as? TextView)?.error = getString(R.string.please_select_tl_hod)
            isValid = false
        }
        if (isValid) {
            // This branch is taken when the list is empty, because the spinner is then hidden and
            // its check is skipped; an empty tl_hod id is sent.
            if (mManagerList.isNullOrEmpty()) {
                callAddTimeOffAPI("")
            } else {
                // Position 0 of the spinner is its hint, so manager indices are shifted by one
                val tlHodId = mManagerList!![spnHodTl.selectedItemPosition - 1].id!!
                callAddTimeOffAPI(tlHodId)
            }
        }
    }

    private fun callAddTimeOffAPI(tlHodId: String) {
        // Keys are the server's form field names, and both dates are sent in yyyyMMddFormat
        // through getServerDate.
        val fullPartMap = HashMap<String, RequestBody>()

        fullPartMap["start_date"] =
            TimeOffService.getRequestBody(getServerDate(edtFromDate.text.toString()))
        fullPartMap["end_date"] =
            TimeOffService.getRequestBody(getServerDate(edtToDate.text.toString()))

        fullPartMap["hours"] =
            TimeOffService.getRequestBody(edttimeOffHours.text.toString().trim())
        fullPartMap["full_day"] =
            TimeOffService.getRequestBody(chkFullDay.isChecked)
        fullPartMap["tl_hod"] =
            TimeOffService.getRequestBody(tlHodId)
        fullPartMap["details"] =
            TimeOffService.getRequestBody(edtTimeOffDetails.text.toString().trim())
        fullPartMap["leave_type"] = TimeOffService.getRequestBody(getLeaveType())

        // A document_file part is always present: it is empty with no document, or it comes from
        // the map built from the uri and merged in.
        if (mDocumentUri == null) {
            fullPartMap["document_file"] = TimeOffService.getRequestBody("")
        } else {
            fullPartMap.putAll(
                TimeOffService.getRequestBody(
                    this, "document_file",
                    mDocumentUri!!
                )
            )
        }

        val leaveHoursEntityCall = RetrofitClient.timeOffService.addTimeOff(fullPartMap)

        // Only the success path is handled here: it shows the server's message, reports RESULT_OK
        // to the caller and closes.
        ResponseManager(mActivity).handleCall(leaveHoursEntityCall).addOnSuccessListener {
            mActivity.showToast(it.message)
            setResult(RESULT_OK)
            mActivity.finish()
        }
    }

    /**
     * Sends "SL" only when sick leave is checked, and "CL" in every other case, including when
     * neither button is checked.
     */
    private fun getLeaveType() = if (rbtnSickLeave.isChecked) "SL" else "CL"

    /**
     * Uses the same mddyyyyFormat to yyyyMMddFormat conversion as fetchLeaveHours.
     */
    private fun getServerDate(date: String): String {
        return CalendarUtils.format(
            CalendarUtils.mddyyyyFormat,
            date, CalendarUtils.yyyyMMddFormat
        )
    }

    /**
     * The file chooser opens only after READ_EXTERNAL_STORAGE is granted; on denial nothing
     * happens here beyond TedPermission's denied message.
     */
    private fun checkStoragePermission() {
        TedPermission.with(this)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    chooseFile()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>?) {

                }

            })
            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .setDeniedMessage("Storage permission is required to choose document")
            .check()
    }

    private fun chooseFile() {
        val mimestypes = arrayOf(
            "image/*",
            "application/pdf"
        )
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimestypes)
        startActivityForResult(
            Intent.createChooser(
                intent, "Choose a document"
            ),
            PICK_DOCUMENT_RESULT_CODE
        )
    }

    /**
     * Set from the chooser result, cleared by the close icon and read when the form is submitted.
     */
    private var mDocumentUri: Uri? = null

    /**
     * Only an OK result for this request code that carries a data uri is kept; a cancelled pick
     * leaves any earlier document in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_DOCUMENT_RESULT_CODE) {
                if (data != null && data.data != null) {
                    lnrMedReportContainer.setVisibility(true)
                    mDocumentUri = data.data!!
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the document chooser, checked again in onActivityResult.
         */
        const val PICK_DOCUMENT_RESULT_CODE = 1601
    }
}
