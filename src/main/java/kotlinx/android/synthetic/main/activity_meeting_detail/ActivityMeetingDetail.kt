// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_meeting_detail.xml (the plugin is gone from Kotlin 2): the ids MeetingDetailActivity.kt uses.
package kotlinx.android.synthetic.main.activity_meeting_detail

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * Each getter here calls Activity.findViewById on every read and caches nothing, so reading
 * fabEditMeeting twice walks the content view twice.
 */
val Activity.fabEditMeeting: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabEditMeeting)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.lytGoingToMeeting: android.widget.LinearLayout
    get() = findViewById(R.id.lytGoingToMeeting)
val Activity.lytMeetingProject: android.widget.LinearLayout
    get() = findViewById(R.id.lytMeetingProject)
/**
 * The type argument of findViewById is inferred from the declared type, so the found view is cast
 * to MaterialIconButton at the call site. If the layout puts another view class under this id, the
 * read throws ClassCastException.
 */
val Activity.mIconBtnMayBe: com.torvevex.devcomm.widget.MaterialIconButton
    get() = findViewById(R.id.mIconBtnMayBe)
val Activity.mIconBtnNo: com.torvevex.devcomm.widget.MaterialIconButton
    get() = findViewById(R.id.mIconBtnNo)
val Activity.mIconBtnYes: com.torvevex.devcomm.widget.MaterialIconButton
    get() = findViewById(R.id.mIconBtnYes)
/**
 * If setContentView has not yet installed a layout that holds this id, or the layout lacks it,
 * findViewById yields null. Because the property type is non-null, the read then fails with an
 * exception rather than returning null.
 */
val Activity.rvMeetingContactsView: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvMeetingContactsView)
val Activity.txtMeetingAgenda: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingAgenda)
val Activity.txtMeetingHours: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingHours)
val Activity.txtMeetingLocation: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingLocation)
val Activity.txtMeetingProject: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingProject)
val Activity.txtMeetingPurpose: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingPurpose)
val Activity.txtMeetingTask: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingTask)
val Activity.txtMeetingTime: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.txtMeetingTime)
