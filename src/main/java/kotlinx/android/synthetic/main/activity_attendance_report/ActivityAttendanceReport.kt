// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_attendance_report.xml (the plugin is gone from Kotlin 2): the ids AttendanceReportActivity.kt uses.
package kotlinx.android.synthetic.main.activity_attendance_report

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.fabFilterAttendance: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabFilterAttendance)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
/**
 * These property names match the snake_case R.id names they read.
 */
val Activity.lyt_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById(R.id.lyt_swipe_refresh)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rv_attendance: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_attendance)
/**
 * rv_basic is typed as the project's MaterialRecyclerView, while rv_attendance is a plain
 * RecyclerView; each cast must match the view in the layout.
 */
val Activity.rv_basic: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_basic)
/**
 * This is the only nullable property here: a layout without this id yields null, so callers reach
 * the title with safe calls.
 */
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView?
    get() = findViewById(R.id.tvToolbarTitle)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
