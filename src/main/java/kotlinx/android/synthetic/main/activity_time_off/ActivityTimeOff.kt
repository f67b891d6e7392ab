// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_off.xml (the plugin is gone from Kotlin 2): the ids TimeOffActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_off

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.etYearFilter: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.etYearFilter)
val Activity.fabAddTimeOff: com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
    get() = findViewById(R.id.fabAddTimeOff)
val Activity.ivLeaveBalance: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(R.id.ivLeaveBalance)
/**
 * lyt_swipe_refresh, progress_rv, rv_basic and viewEmpty are also declared, with the same ids and
 * types, in other activity packages here. A call site gets whichever one it imports, and both do
 * the same lookup by the same R.id value.
 */
val Activity.lyt_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById(R.id.lyt_swipe_refresh)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
/**
 * rvLeaveInfo is typed as the plain androidx RecyclerView, while rv_basic is the project's
 * MaterialRecyclerView. Only rv_basic's result can be passed where a MaterialRecyclerView is
 * required.
 */
val Activity.rvLeaveInfo: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rvLeaveInfo)
val Activity.rv_basic: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_basic)
val Activity.tvLeaveRequest: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvLeaveRequest)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvYearFilter: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvYearFilter)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
