// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_off_request.xml (the plugin is gone from Kotlin 2): the ids TimeOffRequestActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_off_request

import android.app.Activity
import com.torvevex.devcomm.R

/**
 * etYearFilter, lyt_swipe_refresh, progress_rv, rlToolbarCustomView, rv_basic, tvToolbarTitle and
 * viewEmpty are also declared for Activity in the activity_time_off package. Importing both
 * packages into one file makes these simple names ambiguous at the call site.
 */
val Activity.etYearFilter: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.etYearFilter)
val Activity.lyt_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById(R.id.lyt_swipe_refresh)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.rv_basic: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_basic)
val Activity.tvEmptyView: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvEmptyView)
val Activity.tvToolbarTitle: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
/**
 * viewEmpty is typed RelativeLayout. If the layout gives this id to a different view class, each
 * read throws ClassCastException.
 */
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
