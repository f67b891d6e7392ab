// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_tracker.xml (the plugin is gone from Kotlin 2): the ids TimeTrackerActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_tracker

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.fabAddTimeCard: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabAddTimeCard)
/**
 * filter_time_sheet returns only the FrameLayout container. Any view placed inside it has to be
 * looked up separately.
 */
val Activity.filter_time_sheet: android.widget.FrameLayout
    get() = findViewById(R.id.filter_time_sheet)
val Activity.frameNotifications: android.widget.FrameLayout
    get() = findViewById(R.id.frameNotifications)
val Activity.imgToolbarUserProfile: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.imgToolbarUserProfile)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
/**
 * rvTimeCards must be the project's MaterialRecyclerView, not the plain RecyclerView. The cast to
 * that subclass happens at the call site on every read, so a plain RecyclerView under this id
 * fails when read.
 */
val Activity.rvTimeCards: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rvTimeCards)
val Activity.tvTotalHoursCount: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvTotalHoursCount)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
