/*
 * Creates, edits, duplicates or deletes a meeting through a form screen that talks to the meeting
 * web service and keeps the local meeting repository and reminders in step with the server.
 * onCreate reads the meeting and duplicate flag from the intent and fills the form, and three
 * picker screens send their choices back through onActivityResult. Two view tags hold shared
 * state: the time zone field's tag holds the selected zone id used by every time conversion, and
 * the link button's tag holds a Boolean saying whether a project is linked. Saving runs isValid
 * first, then addUpdateMeeting, which converts the entered time from the selected zone before
 * sending it.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.MeetingEntity
import com.torvevex.devcomm.data.network.entity.model.TaskModel
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.model.TimeZoneModel
import com.torvevex.devcomm.utils.getOffSet
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.hideKeyboard
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.adapter.ContactChipAdapter
import com.torvevex.devcomm.view.dialog.DateTimePickerDialog
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.devcomm.workmanager.reminder.MeetingReminderWorker
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_add_or_update_meeting.*
import java.util.Calendar
import java.util.TimeZone

/**
 * Start times are stored shifted by the selected zone's offset and displayed shifted back, so the
 * time conversion in onCreate and the one in addUpdateMeeting must stay exact inverses.
 */
class AddOrUpdateMeetingActivity : CoreActivity() {

    /**
     * Holds the chosen members as MeetingMember chips; its items are both the member_ids sent on
     * save and the members checked by validation.
     */
    private lateinit var mContactChipAdapter: ContactChipAdapter
    /**
     * True when the meeting from the intent is a template for a new meeting rather than one to
     * edit; it turns saves into adds and hides delete.
     */
    private var isDuplicateMeeting = false
    /**
     * Null means a brand new meeting; otherwise the meeting being edited or duplicated.
     */
    private var mMeeting: Meeting? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_or_update_meeting
    }

    /**
     * Fills the form from the intent and wires the click handlers. setTimezoneModel must run
     * before the time is shown, because that code reads the zone id from the time zone field's
     * tag.
     */
    override fun onCreate() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE

        // With no extras both reads fall back, to null and false, giving the empty add form.
        mMeeting = intent?.getSerializableExtra(EXTRA_MEETING_MODEL) as Meeting?
        isDuplicateMeeting = intent?.getBooleanExtra(EXTRA_DUPLICATE, false) ?: false

        edtMeetingLocalTimeZone.visibility = View.GONE
        edtMeetingLocalTimeZone.setText(TimeZone.getDefault().displayName)
        val contacts = ArrayList<MeetingMember>()
        // Every branch below sets the link button's tag, because setLinkProjectImage and the click
        // handler cast it to Boolean.
        if (mMeeting == null) {
            fabLinkProject.setTag(false)
            setToolbarTitle(R.string.title_activity_add_meeting)
            setTimezoneModel(TimeZonePickerActivity.getTimeZoneModel(TimeZone.getDefault()))
        } else {
            // Resetting the id to 0 and marking every member PENDING lets the copy be sent as a
            // fresh meeting with fresh invitations.
            if (isDuplicateMeeting) {
                mMeeting!!.id = 0
                setToolbarTitle(R.string.title_activity_add_meeting)
                for (item in mMeeting!!.members) {
                    item.status = MeetingMemberStatus.PENDING
                }
            } else {
                setToolbarTitle(R.string.title_activity_edit_meeting)
            }
            contacts.addAll(mMeeting!!.members)
            edtMeetingAgenda.setText(mMeeting!!.agenda)
            edtMeetingPurpose.setText(mMeeting!!.purpose)
            edtMeetingLocation.setText(mMeeting!!.location)
            val timeZone = TimeZone.getTimeZone(mMeeting!!.timezone)
            setTimezoneModel(TimeZonePickerActivity.getTimeZoneModel(timeZone))
            // A duplicate keeps agenda, place, zone and members but clears time and duration, so
            // validation makes the user enter new ones.
            if (isDuplicateMeeting) {
                edtMeetingTime.setText(null)
                edtMeetingHours.setText(null)
            } else {
                // Adds the selected zone's offset to the stored time, undoing the subtraction done
                // on save; for example, if getOffSet gives 19800000 ms, a stored 04:30 is shown as
                // 10:00.
                val date =
                    CalendarUtils.parse(mMeeting!!.startTime, CalendarUtils.yyyyMMddHHmmssFormat)
                val offSetTimeZone = TimeZone.getTimeZone(edtMeetingTimeZone.tag.toString())
                val offSet = offSetTimeZone.getOffSet()
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.add(Calendar.MILLISECOND, offSet)
                edtMeetingTime.setText(CalendarUtils.format(calendar.time, CalendarUtils.MMMddyyyy_HHmmFormat))
                edtMeetingHours.setText(mMeeting!!.duration.toString())
            }
            // Set project details
            if (mMeeting!!.projectId != 0L) {
                // A projectId of 0 means no linked project. The task model is rebuilt from the
                // stored title, whose text before the first "(" is also passed; for "Login (API)"
                // that is "Login ", and a title with no "(" is passed whole.
                mSelectedProject = RepositoryFactory.getProjectRepository(mActivity)
                    .getProjectById(mMeeting!!.projectId)
                mSelectedTask = TaskModel(
                    mMeeting!!.taskId,
                    mMeeting!!.taskTitle!!, mMeeting!!.taskTitle!!.substringBefore("(")
                )
                llProjectDetails.setVisibility(true)
                edtProjectName.setText(mSelectedProject!!.name)
                edtTaskTitle.setText(mSelectedTask!!.title)
                fabLinkProject.setTag(true)
            } else {
                llProjectDetails.setVisibility(false)
                fabLinkProject.setTag(false)
            }
            setLinkProjectImage()
        }
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The button works as a toggle: when linked it asks before clearing the project and task,
        // and when unlinked it opens the project picker.
        fabLinkProject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (fabLinkProject.tag as Boolean) {
                    DialogFactory.showDeleteConfirmationDialog(
                        mActivity,
                        R.string.message_remove_linked_project,
                        object : DialogListener {
                            override fun onClick(result: Boolean) {
                                if (result) {
                                    fabLinkProject.setTag(false)
                                    edtProjectName.setText(null)
                                    edtTaskTitle.setText(null)
                                    mSelectedProject = null
                                    mSelectedTask = null
                                    setLinkProjectImage()
                                }
                            }
                        })
                } else {
                    mActivityFactory.startActivityForResult(
                        ProjectPickerActivity::class.java, reqCode = PICK_PROJECT_REQ_CODE
                    )
                }
            }
        })
        edtMeetingTimeZone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mActivityFactory.startActivityForResult(
                    TimeZonePickerActivity::class.java, reqCode = PICK_TIMEZONE_REQ_CODE
                )
            }
        })
        // Only chips whose memberId matches a contact in the local repository are sent to the
        // picker; unknown ids are dropped from this preselection.
        edtMeetingMembers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                val contacts = ArrayList<Contact>()
                val contactRepository = RepositoryFactory.getContactRepository(mActivity)
                for (item in mContactChipAdapter.items) {
                    val contact = contactRepository.getContactById(item.memberId)
                    if (contact != null) contacts.add(contact)
                }
                bundle.putSerializable("CONTACT_MODEL_EXTRA", contacts)
                // Tells the picker whether an existing meeting is being edited.
                bundle.putSerializable("IS_EDIT_MODE", mMeeting != null)
                mActivityFactory.startActivityForResult(
                    ContactPickerActivity::class.java, bundle, PICK_CONTACT_REQ_CODE
                )
            }
        })
        // The picker opens at the time already in the field, or at the current time when the field
        // is empty.
        edtMeetingTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val calendar = Calendar.getInstance()
                val dateStr = edtMeetingTime.text.toString()
                if (dateStr.isNotEmpty()) {
                    val date = CalendarUtils.parse(dateStr, CalendarUtils.MMMddyyyy_HHmmFormat)
                    calendar.time = date
                }
                DateTimePickerDialog(mActivity, false, true, calendar,
                    object : ResultListener<Calendar> {
                        override fun onResult(result: Calendar) {
                            edtMeetingTime.setText(
                                CalendarUtils.format(
                                    calendar.time,
                                    CalendarUtils.MMMddyyyy_HHmmFormat
                                )
                            )
                        }
                    }).showDialog()
            }
        })
        // Flexbox lets the member chips wrap across lines.
        rvMeetingContacts.setLayoutManager(FlexboxLayoutManager(mActivity))
        mContactChipAdapter = ContactChipAdapter(mActivity, contacts)
        rvMeetingContacts.setAdapter(mContactChipAdapter)
    }

    /**
     * Delete is shown only when editing an existing meeting, never for a new meeting or a
     * duplicate.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action_save, menu)
        val deleteMenu = menu?.findItem(R.id.action_delete)
        if (mMeeting != null && !isDuplicateMeeting) {
            deleteMenu?.let {
                it.setVisible(true)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // Returning true here stops the save when validation fails; isValid has already
                // put the errors on the fields.
                if (!isValid()) return true
                addUpdateMeeting()
            }
            R.id.action_delete -> {
                DialogFactory.showDeleteConfirmationDialog(
                    this,
                    R.string.message_delete_meeting,
                    object : DialogListener {
                        override fun onClick(result: Boolean) {
                            if (result) deleteMeeting(mMeeting!!.id)
                        }
                    })
            }
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the form parameters and sends an add or an update request; on success it stores the
     * server's copy, schedules a reminder and leaves the screen.
     */
    private fun addUpdateMeeting() {
        // Add for a new meeting and for a duplicate, update only for an existing meeting that is
        // not a duplicate.
        val isAdd = !(mMeeting != null && !isDuplicateMeeting)
        val params: MutableMap<String, Any> = mutableMapOf()
        params["agenda"] = edtMeetingAgenda.text.toString().trim()
        params["purpose"] = edtMeetingPurpose.text.toString().trim()
        params["location"] = edtMeetingLocation.text.toString().trim()
        val strTime = edtMeetingTime.text.toString().trim()
        //convert selected date/time into UTC
        val date = CalendarUtils.parse(strTime, CalendarUtils.MMMddyyyy_HHmmFormat)
        // Subtracts the selected zone's offset from the entered time, so with an offset of
        // 19800000 ms an entered 10:00 is sent as 04:30 in the yyyyMMddHHmmss format.
        val selectedTimeZone = TimeZone.getTimeZone(edtMeetingTimeZone.tag.toString())
        val utcOffSet = selectedTimeZone.getOffSet()
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MILLISECOND, -1 * utcOffSet)
        params["start_time"] =
            CalendarUtils.format(calendar.time, CalendarUtils.yyyyMMddHHmmssFormat)
        params["duration"] = edtMeetingHours.text.toString().trim()
        params["timezone"] = edtMeetingTimeZone.getTag().toString().trim()
        // project_id and task_id are sent only while a project is linked, so unlinking drops them
        // from the request.
        mSelectedProject?.let { params["project_id"] = it.id }
        mSelectedTask?.let { params["task_id"] = it.id }
        val contacts = mContactChipAdapter.items
        // Member ids are joined with commas, so chips with ids 3 and 7 send "3,7".
        params["member_ids"] = contacts.map { it.memberId }.joinToString(",")
        val call = when (isAdd) {
            true -> RetrofitClient.meetingService.add(params)
            false -> {
                // The update call also needs the meeting's id.
                params["meeting_id"] = mMeeting?.id!!
                RetrofitClient.meetingService.update(params)
            }
        }
        ResponseManager(mActivity).handleCall(call).addOnSuccessListener(object :
            OnSuccessListener<MeetingEntity> {
            override fun onSuccess(entity: MeetingEntity) {
                val meeting = entity.meeting
                // The server's returned meeting replaces the local row, so ids and fields the
                // server set are kept locally.
                RepositoryFactory.getMeetingRepository(mActivity).replace(meeting)
                val bundle = Bundle()
                bundle.putLong("id", meeting.id)
                bundle.putLong("user_id", meeting.createdBy)
                bundle.putString("agenda", meeting.agenda)
                if (isAdd) {
                    mFirebaseAnalyticsManager.logEvent("meeting_add", bundle)
                    mActivity.showToast(R.string.msg_meeting_success)
                } else {
                    mFirebaseAnalyticsManager.logEvent("meeting_update", bundle)
                    mActivity.showToast(R.string.msg_meeting_update_success)
                }
                mActivity.hideKeyboard()
                // The reminder is scheduled from the saved meeting before the screen goes back.
                MeetingReminderWorker.addMeetingReminder(mActivity, meeting)
                mActivity.onBackPressed()
            }
        })
    }

    /**
     * Sends the delete with a progress indicator; only after the server confirms does it remove
     * the local row and cancel the reminder.
     */
    private fun deleteMeeting(id: Long) {
        val call = RetrofitClient.meetingService.delete(id)
        val manager = ResponseManager(mActivity)
        manager.setShowProgress(true)
        manager.handleCall(call).addOnSuccessListener(object : OnSuccessListener<BaseEntity> {
            override fun onSuccess(entity: BaseEntity) {
                RepositoryFactory.getMeetingRepository(mActivity).delete(id)
                MeetingReminderWorker.cancelMeetingReminder(mActivity, mMeeting!!)
                mFirebaseAnalyticsManager.logEvent("meeting_delete")
                mActivity.showToast(R.string.msg_meeting_delete_success)
                val intent = Intent()
                // The caller reads EXTRA_IS_DELETED from the RESULT_OK intent to learn the meeting
                // is gone.
                intent.putExtra(EXTRA_IS_DELETED, true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, leave the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_TIMEZONE_REQ_CODE -> {
                    val model =
                        data?.getSerializableExtra("TIMEZONE_MODEL_EXTRA")
                    setTimezoneModel(model as TimeZoneModel)
                }
                PICK_CONTACT_REQ_CODE -> {
                    val contact =
                        data?.getSerializableExtra("CONTACT_MODEL_EXTRA")
                    val items = ArrayList<MeetingMember>()
                    // The returned contacts replace all chips; each becomes a new PENDING member
                    // with zeroed ids, so earlier member statuses are not kept.
                    for (item in contact as MutableList<Contact>) {
                        items.add(MeetingMember(0, 0, item.id, MeetingMemberStatus.PENDING))
                    }
                    mContactChipAdapter.refresh(items)
                }
                // The picker returns both a project and a task; storing them sets the link state
                // used on save.
                PICK_PROJECT_REQ_CODE -> {
                    this.mSelectedProject =
                        data?.getSerializableExtra(ProjectPickerActivity.BUNDLE_EXTRA_PROJECT) as Project
                    this.mSelectedTask =
                        data!!.getSerializableExtra(ProjectPickerActivity.BUNDLE_EXTRA_TASK) as TaskModel
                    edtProjectName.setText(mSelectedProject!!.name)
                    edtTaskTitle.setText(mSelectedTask!!.title)
                    llProjectDetails.setVisibility(true)
                    fabLinkProject.setTag(true)
                    setLinkProjectImage()
                }
            }
        }
    }

    /**
     * Shows the unlink label and icon while the tag is true, and the link ones otherwise.
     */
    internal fun setLinkProjectImage() {
        if (fabLinkProject.tag as Boolean) {
            fabLinkProject.setText(R.string.action_unlink)
            fabLinkProject.setIconResource(R.drawable.outline_link_off_24)
        } else {
            fabLinkProject.setText(R.string.action_link)
            fabLinkProject.setIconResource(R.drawable.outline_link_24)
        }
    }

    /**
     * Stores the zone id as the field's tag for later conversions. The local time zone row shows
     * only when the chosen zone's display name differs from the device default's.
     */
    private fun setTimezoneModel(model: TimeZoneModel) {
        edtMeetingTimeZone.setText(model.displayName)
        edtMeetingTimeZone.setTag(model.timeZone)
        val localTimeZone = TimeZone.getDefault()
        if (localTimeZone.displayName == model.displayName) {
            edtMeetingLocalTimeZone.visibility = View.GONE
        } else {
            edtMeetingLocalTimeZone.visibility = View.VISIBLE
        }
    }

    /**
     * Checks every required field on its own so all field errors show together, then checks
     * members and that the start time is in the future.
     */
    private fun isValid(): Boolean {
        val agenda = edtMeetingAgenda.text.toString().trim()
        val purpose = edtMeetingPurpose.text.toString().trim()
        val location = edtMeetingLocation.text.toString().trim()
        val startTime = edtMeetingTime.text.toString().trim()
        val hours = edtMeetingHours.text.toString().trim()
        var isValid = true
        if (TextUtils.isEmpty(location)) {
            edtMeetingLocation.setError(getString(R.string.error_location))
            isValid = false
        } else {
            edtMeetingLocation.setError(null)
        }
        if (TextUtils.isEmpty(purpose)) {
            edtMeetingPurpose.setError(getString(R.string.error_purpose))
            isValid = false
        } else {
            edtMeetingPurpose.setError(null)
        }
        if (TextUtils.isEmpty(agenda)) {
            edtMeetingAgenda.setError(getString(R.string.error_agenda))
            isValid = false
        } else {
            edtMeetingAgenda.setError(null)
        }
        if (TextUtils.isEmpty(startTime)) {
            edtMeetingTime.setError(getString(R.string.error_empty_start_date))
            isValid = false
        } else {
            edtMeetingTime.setError(null)
        }
        if (TextUtils.isEmpty(hours)) {
            edtMeetingHours.setError(getString(R.string.error_hours))
            isValid = false
        } else {
            // Duration must parse as a number: "1.5" passes, "1h" fails.
            if (hours.toFloatOrNull() != null) {
                edtMeetingHours.setError(null)
            } else {
                edtMeetingHours.setError(getString(R.string.error_invalid_hours))
                isValid = false
            }
        }
        // Member counts are checked only when all fields are filled. A new meeting needs at least
        // one member; an existing or duplicated one needs at least two.
        if (isValid) {
            if (mMeeting == null) {
                if (mContactChipAdapter.items.size == 0) {
                    Snackbar.make(edtMeetingAgenda, R.string.error_existing_employee, 0)
                        .show()
                    isValid = false
                }
            }
            if (mMeeting != null) {
                if (mContactChipAdapter.items.size <= 1) {
                    Snackbar.make(edtMeetingAgenda, R.string.error_existing_employee, 0)
                        .show()
                    isValid = false
                }
            }
        }
        // Reject a start time that is not in the future
        if (isValid) {
            // The entered time is read in the selected zone and compared to the current time in
            // that zone; a time equal to now is rejected too.
            val selectedTime =
                CalendarUtils.parse(startTime, CalendarUtils.MMMddyyyy_HHmmFormat, edtMeetingTimeZone.getTag() as String)
            if (selectedTime <= CalendarUtils.getDate(edtMeetingTimeZone.getTag() as String)) {
                Snackbar.make(
                    edtMeetingAgenda,
                    "You can not attend meeting in PAST! Try to schedule meeting in future.",
                    0
                ).show()
                isValid = false
            }
        }
        return isValid
    }

    /**
     * The three request codes tell onActivityResult which picker answered, and the extra keys are
     * shared with the screens that start this one.
     */
    companion object {
        const val EXTRA_IS_DELETED = "extra.is_deleted"
        const val EXTRA_MEETING_MODEL = "extra.meeting_model"
        const val EXTRA_DUPLICATE = "extra.duplicate_meeting_model"
        const val PICK_TIMEZONE_REQ_CODE = 101
        const val PICK_CONTACT_REQ_CODE = 102
        const val PICK_PROJECT_REQ_CODE = 103
    }

    /**
     * Null means no linked project or task; the values come from the stored meeting or the project
     * picker and are cleared when the link is removed.
     */
    internal var mSelectedProject: Project? = null
    internal var mSelectedTask: TaskModel? = null
}
