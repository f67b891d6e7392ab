// Stands in for the view binding the kotlin-android-extensions plugin generated for
// layout/activity_time_zone_picker.xml (the plugin is gone from Kotlin 2): the ids TimeZonePickerActivity.kt uses.
package kotlinx.android.synthetic.main.activity_time_zone_picker

import android.app.Activity
import com.torvevex.devcomm.R

val Activity.edtSearchTimezone: androidx.appcompat.widget.AppCompatEditText
    get() = findViewById(R.id.edtSearchTimezone)
val Activity.lyt_swipe_refresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById(R.id.lyt_swipe_refresh)
val Activity.progress_rv: com.airbnb.lottie.LottieAnimationView
    get() = findViewById(R.id.progress_rv)
val Activity.rlToolbarCustomView: android.widget.RelativeLayout
    get() = findViewById(R.id.rlToolbarCustomView)
val Activity.rv_basic: com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
    get() = findViewById(R.id.rv_basic)
val Activity.viewEmpty: android.widget.RelativeLayout
    get() = findViewById(R.id.viewEmpty)
