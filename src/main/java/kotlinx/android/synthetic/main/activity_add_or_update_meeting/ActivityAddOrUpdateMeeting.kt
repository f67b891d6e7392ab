// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_add_or_update_meeting.xml (the plugin is gone from Kotlin 2): the ids AddOrUpdateMeetingActivity.kt uses.
package kotlinx.android.synthetic.main.activity_add_or_update_meeting

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * Each property runs a fresh Activity.findViewById on every read, with no caching. It therefore
 * finds nothing until the activity's content view is set, and it works on any Activity, not only
 * the one whose layout has the id.
 */
val Activity.edtMeetingAgenda: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingAgenda)
val Activity.edtMeetingHours: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingHours)
/**
 * The declared type is cast at each use, so the view with this id must be an AppCompatEditText. A
 * TextInputEditText, the type of its neighbours, also qualifies, since it extends
 * AppCompatEditText.
 */
val Activity.edtMeetingLocalTimeZone: androidx.appcompat.widget.AppCompatEditText
    get() = findViewById(R.id.edtMeetingLocalTimeZone)
val Activity.edtMeetingLocation: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingLocation)
val Activity.edtMeetingMembers: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingMembers)
val Activity.edtMeetingPurpose: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingPurpose)
val Activity.edtMeetingTime: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingTime)
val Activity.edtMeetingTimeZone: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtMeetingTimeZone)
val Activity.edtProjectName: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtProjectName)
val Activity.edtTaskTitle: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(R.id.edtTaskTitle)
val Activity.fabLinkProject: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabLinkProject)
/**
 * frameNotifications and imgToolbarUserProfile are also declared in other
 * kotlinx.android.synthetic packages, so a file importing two of those packages must pick one by
 * explicit import.
 */
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.llProjectDetails: android.widget.LinearLayout
    get() = findViewById(R.id.llProjectDetails)
val Activity.rvMeetingContacts: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvMeetingContacts)
