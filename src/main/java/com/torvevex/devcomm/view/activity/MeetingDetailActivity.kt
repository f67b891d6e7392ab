/*
 * Shows one meeting in detail. The id comes either from the tail of a VIEW deep link or from a
 * long extra, and is looked up in the local meeting repository first, then on the server, whose
 * reply is stored locally before display. The loaded meeting lives in mMeeting, which every later
 * step reads. setData decides from the creator id and start time whether the edit button, delete
 * item or yes/no/maybe row is shown. Responses, returns from the edit or copy screen and meeting
 * sync events all end in fetchData again, so the screen is rebuilt from the repository each time.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.adapter.ContactChipAdapter
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.devcomm.workmanager.reminder.MeetingReminderWorker
import com.google.android.flexbox.FlexboxLayoutManager

import java.util.Date

import kotlinx.android.synthetic.main.activity_meeting_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeetingDetailActivity : CoreActivity(), View.OnClickListener {

    /**
     * Null until fetchData finds the meeting locally or the server call succeeds; most later
     * methods use !! on it, so they expect a meeting to be loaded.
     */
    private var mMeeting: Meeting? = null

    /**
     * Kept so setData can change the delete item's visibility after the menu has been built.
     */
    private var mDeleteMenuItem: MenuItem? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_meeting_detail
    }

    override fun onCreate() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE
        setToolbarTitle(R.string.title_activity_view_meeting)

        rvMeetingContactsView.layoutManager = FlexboxLayoutManager(mActivity)

        // Passes the current meeting, serialized, to the add/update screen; its result comes back
        // through onActivityResult.
        fabEditMeeting.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("extra.meeting_model", mMeeting)
            mActivityFactory.startActivityForResult(AddOrUpdateMeetingActivity::class.java, bundle)
        }

        mIconBtnYes.setOnClickListener(this)
        mIconBtnNo.setOnClickListener(this)
        mIconBtnMayBe.setOnClickListener(this)

        // Loading starts from the launch intent here; onNewIntent repeats it when the activity is
        // reused with a new intent.
        parseMeeting(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseMeeting(intent)
    }

    private fun parseMeeting(intent: Intent?) {
        var meetingId: Long? = null

        val data = intent?.data

        if (Intent.ACTION_VIEW == intent?.action && data != null) {
            // Deep link: the meeting id is the last path segment
            val path = data.encodedPath
            // For a path such as /a/42 the text after the last slash is "42" and toLongOrNull
            // gives 42; a non-numeric tail gives null, which fetchData reports as not found.
            val idStr = path!!.substring(path.lastIndexOf('/') + 1)
            meetingId = idStr.toLongOrNull()

        } else if (intent != null) {
            // A missing extra defaults to 0, which fetchData treats like null.
            meetingId = intent.getLongExtra(EXTRA_MEETING_ID, 0)
        }
        fetchData(meetingId)
    }

    private fun fetchData(meetingId: Long?) {
        // The login check runs before the id check, so a logged-out user gets this message even
        // for a valid id.
        if (!AuthPref.isLoggedIn(mActivity)) {
            showToast("You're not logged in!")
            mActivity.onBackPressed()
            return
        }

        if (meetingId == null || meetingId == 0L) {
            showToast("Meeting not found")
            mActivity.onBackPressed()
            return
        }

        // The stored copy is preferred; the network is used only when the repository has no
        // meeting for this id.
        val repository = RepositoryFactory.getMeetingRepository(mActivity)

        mMeeting = repository.getMeetingById(meetingId)

        if (mMeeting != null) {
            setData()

        } else {
            fetchMeeting(meetingId)
        }
    }

    private fun fetchMeeting(meetingId: Long) {
        val service = RetrofitClient.meetingService
        val call = service.getById(meetingId)

        val manager = ResponseManager(mActivity);
        // Error handling is switched off on the manager here, and the failure listener supplies
        // its own not-found message and closes the screen.
        manager.handleError = false
        manager.handleCall(call)
            .addOnSuccessListener {
                val repository = RepositoryFactory.getMeetingRepository(mActivity)
                // The server copy replaces any stored one and is read back from the repository, so
                // the screen shows the same form that local lookups return.
                repository.replace(it.meeting)
                mMeeting = repository.getMeetingById(meetingId)

                setData()
            }
            .addOnFailureListener {
                showToast("Meeting not found")
                mActivity.onBackPressed()
            }
    }

    private fun setData() {
        // Only the creator may edit or delete; everyone else gets the response row instead.
        val canEdit = mMeeting?.createdBy == ProfileHelper.getUserId(mActivity)

        // Past meetings hide both the edit button and the response row, so a creator viewing
        // yesterday's meeting sees neither; the delete item follows canEdit alone.
        fabEditMeeting.setVisibility(canEdit && !isPastMeeting())
        lytGoingToMeeting.setVisibility(!canEdit && !isPastMeeting())
        mDeleteMenuItem?.setVisible(canEdit)

        if (!canEdit && mMeeting != null) {
            // Finds the current user's entry among the members to highlight their saved answer; if
            // they are not a member the buttons keep their current tint.
            val member = mMeeting?.members?.filter { it.memberId == ProfileHelper.getUserId(mActivity) }

            if (member?.isNotEmpty() == true) {
                setMeetingStatus(member[0].status)
            }
        }

        txtMeetingPurpose.text = mMeeting!!.purpose
        txtMeetingAgenda.text = mMeeting!!.agenda
        txtMeetingLocation.text = mMeeting!!.location
        txtMeetingHours.text = CalendarUtils.formatMeetingHours(mMeeting!!.duration)

        // A projectId of 0 means no project, so the project and task rows are hidden.
        if (mMeeting!!.projectId != 0L) {
            lytMeetingProject.setVisibility(true)

            val repository = RepositoryFactory.getProjectRepository(mActivity)
            val project = repository.getProjectById(mMeeting!!.projectId)
            // If the project is not in the local project repository, the name is left blank.
            txtMeetingProject.text = project?.name
            txtMeetingTask.text = mMeeting!!.taskTitle

        } else {
            lytMeetingProject.setVisibility(false)
        }

        val time = CalendarUtils.format(
            mMeeting!!.localStartTime.time,
            CalendarUtils.MMMMddyyyy_hhmmaFormat
        )
        txtMeetingTime.text = time

        updateMemberInfo()
    }

    private fun updateMemberInfo() {
        // A new adapter is built on every setData call from a mutable copy of the member list.
        val adapter = ContactChipAdapter(
            mActivity,
            mMeeting!!.members.toMutableList(),
            false,
            mMeeting!!.createdBy
        )
        rvMeetingContactsView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action_save, menu)

        // The shared save menu is reused: save is hidden, copy is shown and delete is shown only
        // to the creator.
        menu?.findItem(R.id.action_save)?.setVisible(false)
        menu?.findItem(R.id.action_copy)?.setVisible(true)

        mDeleteMenuItem = menu?.findItem(R.id.action_delete)
        val canEdit = mMeeting?.createdBy == ProfileHelper.getUserId(mActivity)
        // If the meeting is not loaded yet, setData later applies the same rule to the stored
        // item, so delete appears once it loads.
        mDeleteMenuItem?.setVisible(canEdit)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch still reaches the superclass call; copy and delete act only after the user
        // confirms in the dialog.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.action_copy -> {
                DialogFactory.showCopyConfirmationDialog(
                    this,
                    R.string.message_copy_meeting,
                    object : DialogListener {
                        override fun onClick(result: Boolean) {
                            if (result) {
                                copyMeeting()
                            }
                        }
                    })
            }

            R.id.action_delete -> {
                DialogFactory.showDeleteConfirmationDialog(
                    this,
                    R.string.message_delete_meeting,
                    object : DialogListener {
                        override fun onClick(result: Boolean) {
                            if (result) {
                                deleteMeeting(mMeeting!!.id)
                            }
                        }
                    })
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        // Responses are ignored once the meeting has started, matching the hidden response row.
        if (isPastMeeting()) {
            return;
        }
        // Any other view falls back to MAYBE.
        val status: MeetingMemberStatus = when (v) {
            mIconBtnYes -> MeetingMemberStatus.YES
            mIconBtnNo -> MeetingMemberStatus.NO
            mIconBtnMayBe -> MeetingMemberStatus.MAYBE

            else -> MeetingMemberStatus.MAYBE
        }

        // Nothing to send when the current user already has this status
        for (member in mMeeting!!.members) {
            if (member.memberId == ProfileHelper.getUserId(mActivity) &&
                member.status == status
            ) {
                return
            }
        }

        val service = RetrofitClient.meetingService
        // The status is sent by its enum name, so YES goes out as "YES".
        val call = service.updateConfirmation(mMeeting!!.id, status.name)

        val manager = ResponseManager(mActivity);
        manager.handleCall(call)
            .addOnSuccessListener {
                val repository = RepositoryFactory.getMeetingRepository(mActivity)
                // The returned meeting is stored, then fetchData reads it back and reruns setData,
                // so the new tint shows.
                repository.replace(it.meeting)

                fetchData(it.meeting.id)
            }
    }

    private fun isPastMeeting(): Boolean {
        // A meeting counts as past once its local start time is before now, so one in progress
        // counts too. Each call also switches the edit button icon for past meetings, and setData
        // calls it twice.
        val isPastMeeting = mMeeting?.localStartTime?.time?.before(Date()) == true
        if (isPastMeeting) {
            fabEditMeeting.setIconResource(R.drawable.ic_update_white_24dp)
        }
        return isPastMeeting
    }

    private fun setMeetingStatus(status: MeetingMemberStatus) {

        // All three buttons are reset to grey first so that only the saved answer is highlighted.
        mIconBtnYes.setTint(R.color.grey_700)
        mIconBtnNo.setTint(R.color.grey_700)
        mIconBtnMayBe.setTint(R.color.grey_700)

        when (status) {
            MeetingMemberStatus.YES -> mIconBtnYes.setTint(R.color.colorPrimary)
            MeetingMemberStatus.NO -> mIconBtnNo.setTint(R.color.colorPrimary)
            MeetingMemberStatus.MAYBE -> mIconBtnMayBe.setTint(R.color.colorPrimary)
            else -> {}
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An OK result flagged as deleted closes this screen; any other result, including cancel,
        // reloads this meeting's id, since the edit or copy screen may have changed the stored
        // data.
        if (resultCode == RESULT_OK) {
            if (data?.getBooleanExtra(
                    "extra.is_deleted",
                    false
                ) == true
            ) {
                mActivity.onBackPressed()
            } else {
                fetchData(mMeeting!!.id)
            }
        } else {
            fetchData(mMeeting!!.id)
        }
    }

    private fun deleteMeeting(meetingId: Long) {
        val service = RetrofitClient.meetingService
        val call = service.delete(meetingId)

        val manager = ResponseManager(mActivity)
        manager.showProgress = true
        manager.handleCall(call)
            .addOnSuccessListener {
                val repository = RepositoryFactory.getMeetingRepository(mActivity)
                // The stored meeting and its reminder are removed only after the server call
                // succeeds; mMeeting is still set, so the reminder cancel can use it.
                repository.delete(meetingId)
                MeetingReminderWorker.cancelMeetingReminder(mActivity, mMeeting!!)
                mFirebaseAnalyticsManager.logEvent("meeting_delete")

                mActivity.showToast(R.string.msg_meeting_delete_success)
                mActivity.onBackPressed()
            }
    }

    private fun copyMeeting() {
        val bundle = Bundle()
        // Opens the same screen with the same meeting as the edit button, told apart only by this
        // duplicate flag.
        bundle.putBoolean("extra.duplicate_meeting_model", true)
        bundle.putSerializable("extra.meeting_model", mMeeting)

        mActivityFactory.startActivityForResult(AddOrUpdateMeetingActivity::class.java, bundle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        if (event.action == BaseJobIntentService.EVENT_MEETING_SYNC) {
            // With no meeting loaded yet there is nothing to reload; the pending fetch fills it in.
            mMeeting?.let { fetchData(it.id) }
        }
    }

    companion object {
        /**
         * Key read by parseMeeting and written by both starters below.
         */
        const val EXTRA_MEETING_ID = "extra.meeting_id"

        /**
         * Both starters cast the context to Activity, so they need an Activity context; this one
         * takes the id from the meeting.
         */
        fun startActivity(context: Context, meeting: Meeting) {
            val bundle = Bundle()
            bundle.putLong(EXTRA_MEETING_ID, meeting.id)
            ActivityFactory(context as Activity).startActivity(
                MeetingDetailActivity::class.java,
                bundle
            )
        }

        fun startActivity(context: Context, meetingId: Long) {
            val bundle = Bundle()
            bundle.putLong(EXTRA_MEETING_ID, meetingId)
            ActivityFactory(context as Activity).startActivity(
                MeetingDetailActivity::class.java,
                bundle
            )
        }
    }
}
