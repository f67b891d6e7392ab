/*
 * Lets the user add, edit or delete one time-tracker entry for a project, task, contact and date.
 * onCreate picks the mode from the intent extras: a TimeCard extra fills the form and turns on
 * edit mode, a Meeting extra pre-fills a new entry, and no extras start an empty form with default
 * values. The project and task choices come back through ProjectSelectionView callbacks, and the
 * date is set through DatePickerFragment. Saving and deleting both go through the one shared
 * ProjectController. The controller's response listener is set just before each request, so each
 * response reaches the matching handler, which closes the screen and starts a time-entry sync.
 */
package com.torvevex.devcomm.view.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.controller.ProjectController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.model.TaskModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncProjectService
import com.torvevex.devcomm.services.SyncTimeEntryService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.adapter.ContactBaseAdapter
import com.torvevex.devcomm.view.dialog.DatePickerCallback
import com.torvevex.devcomm.view.dialog.DatePickerFragment
import com.torvevex.devcomm.widget.ProjectSelectionView
import com.torvevex.networklib.listener.ResponseListener

import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_time_card.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddTimeCardActivity : CoreActivity(), DatePickerCallback, ProjectSelectionView.ProjectSelectionListener {
    private lateinit var projectController: ProjectController

    /**
     * Set by whichever of loadTimeCard, loadMeeting or onCreateView runs, before checkUserRole
     * reads it; a manager can replace it from the contact dropdown.
     */
    private lateinit var selectedContact: Contact
    private var selectedProject: Project? = null
    private var selectedTask: TaskModel? = null
    /**
     * Id of the entry being edited; it stays 0 for new entries and is sent as time_tracker_id on
     * update and passed to the delete request.
     */
    private var mTaskId: Long = 0
    /**
     * Read by onPrepareOptionsMenu to show the delete action and by saveTimeCard and the
     * add/update listener to pick update behaviour.
     */
    private var isEditMode: Boolean = false

    companion object {

        const val EXTRA_TIME_CARD = "EXTRA_TIME_CARD"

        const val EXTRA_MEETING_BUNDLE = "EXTRA_MEETING_BUNDLE"
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_time_card
    }

    override fun onCreate() {
        // Starts a project sync; the form's title and hours fields are enabled when its
        // EVENT_PROJECT_SYNC event arrives in onEvent.
        SyncProjectService.startService(mActivity)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)

        //Set the Title
        setToolbarTitle(R.string.title_add_time_card)

        val rlToolbarCustomView = findViewById<RelativeLayout>(R.id.rlToolbarCustomView)
        rlToolbarCustomView.setVisibility(View.GONE)

        viewProjectSelection.setProjectSelectionListener(this)
        projectController = NetworkFactory.getProjectController(mActivity)
        viewProjectSelection.setProjectController(projectController)

        val bundle = intent.extras
        if (bundle != null && !bundle.isEmpty) {
            edtTaskTitle.setEnabled(true)
            edtTaskDesc.setEnabled(true)
            actTaskNo.setEnabled(true)
            if (bundle.containsKey(EXTRA_TIME_CARD)) {
                isEditMode = true
                loadTimeCard(bundle.getSerializable(EXTRA_TIME_CARD) as TimeCard)
            } else if (bundle.containsKey(EXTRA_MEETING_BUNDLE)) {
                isEditMode = false
                loadMeeting(bundle.getSerializable(EXTRA_MEETING_BUNDLE) as Meeting)
                // The notification id defaults to 0 when the extra is absent, and that id is then
                // cancelled.
                val notificationId = bundle.getInt("notification_id", 0)
                NotificationManager.Channel_2.cancel(mActivity, notificationId)
            }
        } else {
            onCreateView()
        }


        // The date picker opens only on ACTION_UP, so one tap opens one dialog. It is seeded with
        // the field's current text, parsed with mddyyyyFormat.
        edtTaskDate.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    val selectedDate: String = edtTaskDate.getText().toString().trim()
                    val fragment =
                        DatePickerFragment().setDatePickerCallback(this@AddTimeCardActivity)
                            .setDefault(
                                selectedDate,
                                CalendarUtils.mddyyyyFormat
                            )
                    fragment.show(this@AddTimeCardActivity)
                }

                // Returning false leaves the touch unconsumed, so the EditText still handles it as
                // usual.
                return false
            }
        })
    }

    private fun loadMeeting(meetingModel: Meeting) {
        // update logged in contact in text view
        selectedContact = ProfileHelper.getMyContact(mActivity)!!
        checkUserRole()
        mTaskId = 0

        selectedProject =
            RepositoryFactory.getProjectRepository(mActivity).getProjectById(meetingModel.projectId)

        val taskId = meetingModel.taskId
        val taskTitle: String = meetingModel.taskTitle!!
        // The task number is the title text before the first "(", so "ABC-12(Fix login)" gives
        // "ABC-12"; a title with no "(" is used whole.
        val taskNo = taskTitle.substringBefore("(")
        selectedTask = TaskModel(taskId, taskTitle, taskNo)

        edtTaskDate.setText(
            CalendarUtils.format(
                meetingModel.localStartTime.time,
                CalendarUtils.mddyyyyFormat
            )
        )
        edtTaskHours.setText(meetingModel.duration.toString())
        // The project fields and the selection view are filled only when the meeting's project
        // exists in the local repository.
        if (selectedProject != null) {
            actProjectName.setText(selectedProject!!.name)
            actTaskNo.setText(selectedTask?.shortName)
            edtTaskTitle.setText(selectedTask?.title)
            viewProjectSelection.loadProject(selectedProject!!.id)
        }
        // When agenda and purpose are equal, the text is shown once; otherwise the description is
        // the agenda, a newline, then the purpose.
        if (meetingModel.agenda == meetingModel.purpose) {
            edtTaskDesc.setText(meetingModel.agenda)
        } else {
            edtTaskDesc.setText("${meetingModel.agenda}\n${meetingModel.purpose}")
        }
    }

    private fun loadTimeCard(timeCard: TimeCard) {
        // update logged in contact in text view
        selectedContact = DatabaseHelper.getContact(mActivity, timeCard.tskUserId)!!
        checkUserRole()

        // The stored date is in yyyyMMddFormat and is converted to mddyyyyFormat for display;
        // saveTimeCard converts it back.
        edtTaskDate.setText(
            CalendarUtils.format(
                CalendarUtils.yyyyMMddFormat,
                timeCard.taskDate, CalendarUtils.mddyyyyFormat
            )
        )
        edtTaskHours.setText(timeCard.taskHours)
        edtProjectClientName.setText(timeCard.clientname)
        actProjectName.setText(timeCard.projectName)
        actTaskNo.setText(timeCard.taskTitle.substringBefore("("))
        edtTaskDesc.setText(timeCard.taskDescription)
        edtTaskTitle.setText(timeCard.taskTitle)
        mTaskId = timeCard.taskId
        selectedProject = Project(timeCard.projectId, timeCard.projectName, null)
        // The task id comes from trackertaskId, while mTaskId above holds the time card's own
        // taskId.
        selectedTask = TaskModel(
            timeCard.trackertaskId,
            timeCard.taskTitle,
            timeCard.taskTitle.substringBefore("(")
        )
        if (selectedProject != null) {
            viewProjectSelection.loadProject(selectedProject!!.id)
        }
    }

    private fun onCreateView() {
        // update logged in contact in text view
        selectedContact = ProfileHelper.getMyContact(this)!!
        checkUserRole()

        // The inner format call gives the current date as a string in mddyyyyFormat, and the outer
        // call formats that string for the field.
        edtTaskDate.setText(CalendarUtils.format(CalendarUtils.format(CalendarUtils.mddyyyyFormat)))
        // The title stays disabled until the project sync event enables it.
        edtTaskTitle.setEnabled(false)

        // A threshold of 1 shows autocomplete suggestions after the first typed character.
        actProjectName.setThreshold(1)
        actTaskNo.setThreshold(1)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_time_card, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                onBackPressed()
            }
            R.id.action_save -> {

                saveTimeCard()
            }
            R.id.action_delete_time_card -> {
                confirmDelete()
            }
        }

        // Returns true for every item, including ids not matched above.
        return true
    }

    private fun confirmDelete() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.title_delete))
        builder.setMessage(R.string.message_delete_timecard)
        // The delete listener is set just before the request because the add/update path sets a
        // different listener on the same controller.
        builder.setPositiveButton(R.string.action_yes
        ) { dialog, _ ->
            projectController.setResponseListener(deleteTaskResponseListener)
            projectController.deleteTimeTrackerEntry(mTaskId)
        }
        builder.setNegativeButton(R.string.action_no
        ) { dialog, _ -> }
        builder.create().show()
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Delete is offered only when editing an existing entry, since mTaskId is 0 otherwise.
        menu?.findItem(R.id.action_delete_time_card)?.isVisible = isEditMode
        return true
    }


    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        when (event.action) {
            BaseJobIntentService.EVENT_PROJECT_SYNC -> {
                edtTaskTitle.setEnabled(true)
                edtTaskHours.setEnabled(true)
            }
            BaseJobIntentService.EVENT_CONTACT_SYNC -> {
                // A contact sync refreshes the displayed name and, for managers, rebuilds the
                // contact dropdown from the newly synced repository data.
                checkUserRole()
            }
        }
    }

    /**
     * Only managers may change the contact; for other users the field shows selectedContact and is
     * disabled.
     */
    private fun checkUserRole() {
        actContactName.setText(selectedContact.fullName)
        if (ProfileHelper.isManager(this)) {

            actContactName.setEnabled(true)
            activateRights()
        } else {
            actContactName.setEnabled(false)
        }
    }

    private fun activateRights() {
        actContactName.setThreshold(1)

        // A null contact list becomes an empty one, so the adapter is always given a list.
        val contacts = RepositoryFactory.getContactRepository(mActivity).getContacts().orEmpty().toMutableList()
        val contactAdapter = ContactBaseAdapter(mActivity, contacts)
        actContactName.setAdapter(contactAdapter)

        actContactName.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Picking a contact replaces selectedContact, which becomes the user_id sent on
                // save.
                selectedContact = adapterView.getItemAtPosition(position) as Contact
                actContactName.setText(selectedContact.fullName)
            }
        })
    }

    override fun onDateSelected(calendar: Calendar) {
        val selectedDate = CalendarUtils.format(calendar.time, CalendarUtils.mddyyyyFormat)
        edtTaskDate.setText(selectedDate)
    }

    private fun saveTimeCard() {
        // Project, project name, hours, title and description must all be filled; the task number
        // is optional.
        if (selectedProject != null && actProjectName.text.isNotBlank() && !edtTaskHours.text.isNullOrBlank() && !edtTaskTitle.text.isNullOrBlank()
            && !edtTaskDesc.text.isNullOrBlank()
        ) {
            val paramsMap = HashMap<String, Any>()
            paramsMap["user_id"] = selectedContact.id
            if (isEditMode) {
                val bundle = Bundle()
                bundle.putLong("time_tracker_id", mTaskId)
                bundle.putLong("user_id", selectedContact.id)
                FirebaseAnalyticsManager(mActivity)
                    .logEvent("time_entry_update", bundle)

                // time_tracker_id is present only for updates, and its absence marks the request
                // as a new entry.
                paramsMap["time_tracker_id"] = mTaskId
            } else {
                val bundle = Bundle()
                bundle.putLong("user_id", selectedContact.id)
                FirebaseAnalyticsManager(mActivity)
                    .logEvent("time_entry_add", bundle)
            }
            paramsMap["project_id"] = selectedProject!!.id
            paramsMap["task_date"] = CalendarUtils.format(
                CalendarUtils.mddyyyyFormat,
                edtTaskDate.text.toString(), CalendarUtils.yyyyMMddFormat
            )
            // Colons become dots, so "1:30" is sent as "1.30" and not as 1.5 hours.
            paramsMap["task_hours"] = edtTaskHours.text.toString().replace(":", ".")
            // task_id is sent only when a task is selected and the task number field is not empty,
            // so clearing that field drops the task link.
            if (selectedTask != null && actTaskNo.text.isNotEmpty()) {
                paramsMap["task_id"] = selectedTask!!.id
            }
            paramsMap["task_title"] = edtTaskTitle.text.toString()
            paramsMap["task_desc"] = edtTaskDesc.text.toString()

            projectController.setResponseListener(addUpdateResponseListener)
            projectController.addOrUpdateTimeTrackerEntry(paramsMap)

        } else {
            Toast.makeText(this, getString(R.string.error_empty_time_card_values), Toast.LENGTH_SHORT)
                .show()
        }
    }

    val addUpdateResponseListener = object : ResponseListener<BaseEntity> {
        override fun onResponse(entity: BaseEntity) {
            // Closes the form first, then starts a time-entry sync so the list reflects the saved
            // entry.
            onBackPressed()
            SyncTimeEntryService.startService(mActivity)
            var msg = getString(R.string.message_new_time_entry)
            if (isEditMode) {
                msg = getString(R.string.message_update_time_entry)

                // Posted sticky, so a subscriber that registers after this screen closes still
                // receives the edit event.
                EventBus.getDefault()
                    .postSticky(AppSyncEvent(BaseJobIntentService.EVENT_EDIT_TIME_CARD))
            }
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    val deleteTaskResponseListener = object : ResponseListener<BaseEntity> {
        override fun onResponse(entity: BaseEntity) {
            onBackPressed()
            SyncTimeEntryService.startService(mActivity)
            // Sticky for the same reason as the edit event, so the delete event reaches a later
            // subscriber.
            EventBus.getDefault().postSticky(
                AppSyncEvent(
                    BaseJobIntentService.EVENT_DELETE_TIME_CARD
                )
            )
        }
    }

    override fun onProjectSelected(selectedProject: Project) {
        this.selectedProject = selectedProject
        edtTaskDesc.setEnabled(true)
        // Any earlier task is cleared, so a task from a previously chosen project is not sent with
        // the new one.
        selectedTask = null
    }

    override fun onProjectTaskSelected(selectedTask: TaskModel) {
        this.selectedTask = selectedTask
        // Once a task is chosen, focus moves on to the description, the next field the user must
        // fill.
        edtTaskDesc?.requestFocus()
    }
}
